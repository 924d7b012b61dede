package com.lornevo.util;

import static org.junit.Assert.assertEquals;

import com.lornevo.R;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.TreeSet;

/** The rules the chat list rests on: a chat's title, its icon and the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilChatListTest {

    private SimpleUser me;

    private static ContactUserGroup member(String id, String name, String icon) {
        ContactUserGroup m = new ContactUserGroup();
        m.setId(id);
        m.setName(name);
        m.setIcon(icon);
        m.setType(ContactUserGroup.VIEWTYPE_USER);
        return m;
    }

    private static TopicEntity chat(String id, String type, String title, String icon, ContactUserGroup... members) {
        TopicEntity te = new TopicEntity();
        te.setId(id);
        te.setType(type);
        te.setTitle(title);
        te.setIcon(icon);
        te.setParticipants(members);
        return te;
    }

    @Before
    public void setUp() {
        Runtime rt = Runtime.getInstance();
        rt.setContext(RuntimeEnvironment.getApplication());
        rt.setLornevoServer("https://chat.test");
        me = new SimpleUser();
        me.setId("me");
        me.setName("Me");
        rt.setCurrentUser(me);
        rt.getAllTopicEntity().clear();
        rt.setDoNotDisturbSet(new TreeSet<String>());
    }

    @Test
    public void titlesAndIconsComeFromTheOtherMembersUnlessTheChatHasItsOwn() {
        ContactUserGroup self = member("me", "Me", "/icons/me"), ann = member("ann", "Ann", "/icons/ann"),
                bob = member("bob", "Bob", null);
        TopicEntity single = chat("t1", TopicEntity.ENTITYTYPE_SINGLECHAT, null, "/icons/chat", self, ann);
        TopicEntity group = chat("t2", TopicEntity.ENTITYTYPE_FREECHAT, null, "/icons/group", ann, self, bob);
        TopicEntity named = chat("t3", TopicEntity.ENTITYTYPE_ADMINCHAT, "Team", null, self, ann);

        assertEquals("Ann", DataUtil.getTeTileLogical(single, me));
        assertEquals("Ann, Bob", DataUtil.getTeTileLogical(group, me));
        assertEquals("Team", DataUtil.getTeTileLogical(named, me));

        assertEquals("/icons/ann", DataUtil.getTeIconLogical(single, me));
        assertEquals("/icons/group", DataUtil.getTeIconLogical(group, me));
        // a single chat whose partner has no icon falls back to the chat's own
        assertEquals("/icons/chat", DataUtil.getTeIconLogical(chat("t4", TopicEntity.ENTITYTYPE_SINGLECHAT, null, "/icons/chat", bob, self), me));
        assertEquals(R.drawable.icon_singlechat, DataUtil.getTeDefaultIcon(single));
        assertEquals(R.drawable.icon_groupchat, DataUtil.getTeDefaultIcon(group));

        // icons are server paths or resource ids, made into URLs on the chat server
        assertEquals("https://chat.test/icons/ann", DataUtil.formatImageUrl("/icons/ann"));
        assertEquals("https://chat.test/rest/acweb/resource/download/r42", DataUtil.formatImageUrl("r42"));
        assertEquals("https://cdn.test/a.png", DataUtil.formatImageUrl("https://cdn.test/a.png"));
    }

    @Test
    public void theBadgeCountsUnreadAndTemporaryUnreadOfChatsThatAreNotMuted() {
        TopicEntity a = chat("a", TopicEntity.ENTITYTYPE_SINGLECHAT, null, null);
        a.setLastestSequence(10L);
        a.setCurrentSequence(7L);
        TopicEntity b = chat("b", TopicEntity.ENTITYTYPE_FREECHAT, null, null);
        b.setLastestSequence(5L);
        b.setCurrentSequence(5L);
        b.setTempUnread(2);
        TopicEntity muted = chat("c", TopicEntity.ENTITYTYPE_FREECHAT, null, null);
        muted.setLastestSequence(4L);
        muted.setCurrentSequence(0L);
        for (TopicEntity te : new TopicEntity[]{a, b, muted}) {
            Runtime.getInstance().getAllTopicEntity().put(te.getId(), te);
        }
        DataUtil.updateDoNotDisturb(new TreeSet<>(Collections.singleton("c")));

        assertEquals(5, DataUtil.getAllTopicEntryUnreadNo());

        DataUtil.updateDoNotDistrubValue2SpAndRuntime("c", false);
        assertEquals(9, DataUtil.getAllTopicEntryUnreadNo());
        // the temporary unread of b is dropped
        ChatUtils.dealWithTempUnreadLogical("b", 0, false);
        assertEquals(7, DataUtil.getAllTopicEntryUnreadNo());
    }
}
