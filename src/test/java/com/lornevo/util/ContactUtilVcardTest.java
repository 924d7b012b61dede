package com.lornevo.util;

import static org.junit.Assert.assertEquals;

import com.lornevo.data.Contact.Node;
import com.lornevo.runtime.Runtime;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.util.SortedMap;

/** ContactShowActivity's vCard export (ContactUtil over the a_vcard stand-in), read back. */
@RunWith(RobolectricTestRunner.class)
public class ContactUtilVcardTest {

    private static SortedMap<String, Node> nodes(String... phonesThenEmail) {
        SortedMap<String, Node> map = new SortedMap<>();
        for (int i = 0; i < phonesThenEmail.length; i++) {
            Node node = new Node();
            boolean email = phonesThenEmail[i].contains("@");
            node.setType(email ? ContactUtil.EMAIL_TYPE : ContactUtil.PHONE_TYPE);
            node.setValue(phonesThenEmail[i]);
            map.put("n" + i, node);
        }
        return map;
    }

    /** The name and numbers of each card in the file, in order. */
    private static List<List<String>> read(String path) throws Exception {
        List<List<String>> cards = new ArrayList<>();
        List<String> card = null;
        for (String line : new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.equals("BEGIN:VCARD")) {
                card = new ArrayList<>();
            } else if (line.equals("END:VCARD")) {
                cards.add(card);
            } else if (line.startsWith("FN:") || line.startsWith("TEL")) {
                card.add(line.substring(line.indexOf(':') + 1));
            }
        }
        return cards;
    }

    @Test
    public void twoExportedContactsReadBackWithTheirNamesAndNumbers() throws Exception {
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
        DataUtil.initFileDirs();

        String ann = ContactUtil.exportToVcard(RuntimeEnvironment.getApplication(),
                nodes("+1 555 0100", "ann@example.org", "+1 555 0101"), "Ann Lee");
        String bob = ContactUtil.exportToVcard(RuntimeEnvironment.getApplication(),
                nodes("020 7946 0000"), "Bob, Jr");

        assertEquals(Arrays.asList(Arrays.asList("Ann Lee", "+1 555 0100", "+1 555 0101")), read(ann));
        assertEquals(Arrays.asList(Arrays.asList("Bob\\, Jr", "020 7946 0000")), read(bob));
        assertEquals(true, new String(Files.readAllBytes(new File(ann).toPath()), StandardCharsets.UTF_8)
                .contains("EMAIL;TYPE=INTERNET:ann@example.org"));
    }
}
