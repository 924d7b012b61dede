package a_vcard.android.syncml.pim.vcard;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Two contacts filled as ContactUtil.exportToVcard fills them, written and read back line by line. */
public class VCardComposerTest {

    private static String card(String name, String... phones) throws VCardException {
        ContactStruct contact = new ContactStruct();
        contact.name = name;
        contact.company = "";
        contact.notes = new ArrayList<String>();
        for (String phone : phones) {
            contact.addPhone(CommonDataKinds.Phone.TYPE_MOBILE, phone, null, true);
        }
        contact.addContactmethod(1, 0, name.toLowerCase().replace(' ', '.') + "@example.org", "email", false);
        return new VCardComposer().createVCard(contact, VCardComposer.VERSION_VCARD30_INT);
    }

    /** The FN and TEL values of each card in the text, in order. */
    private static List<List<String>> read(String text) {
        List<List<String>> cards = new ArrayList<>();
        List<String> current = null;
        for (String line : text.split("\r\n")) {
            if (line.equals("BEGIN:VCARD")) {
                current = new ArrayList<>();
            } else if (line.equals("END:VCARD")) {
                cards.add(current);
            } else if (line.startsWith("FN:") || line.startsWith("TEL")) {
                current.add(line.substring(line.indexOf(':') + 1));
            }
        }
        return cards;
    }

    @Test
    public void twoContactsAreWrittenWithTheirNamesAndNumbers() throws Exception {
        String text = card("Ann Lee", "+1 555 0100", "+1 555 0101") + card("Bob, Jr", "020 7946 0000");

        assertEquals(Arrays.asList(
                Arrays.asList("Ann Lee", "+1 555 0100", "+1 555 0101"),
                Arrays.asList("Bob\\, Jr", "020 7946 0000")), read(text));
        assertEquals(true, text.contains("TEL;TYPE=CELL,PREF:+1 555 0100\r\n"));
        assertEquals(true, text.contains("EMAIL;TYPE=INTERNET:ann.lee@example.org\r\n"));
    }
}
