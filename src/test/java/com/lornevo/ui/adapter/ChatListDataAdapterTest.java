package com.lornevo.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.DataObject;
import com.lornevo.data.msgs.TopicEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.util.SortedMap;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatListDataAdapterTest {

    private static TopicEntity topic(String id, String title, long latest, long read, String type) {
        TopicEntity te = new TopicEntity();
        te.setId(id);
        te.setTitle(title);
        te.setType(type);
        te.setLastestSequence(latest);
        te.setCurrentSequence(read);
        return te;
    }

    @Test
    public void topicsBecomeRowsWithTitleAndUnreadCount() {
        List<Message> sent = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }
        };
        SortedMap<String, DataObject> data = new SortedMap<>();
        data.put("t1", topic("t1", "Team", 10, 7, TopicEntity.ENTITYTYPE_FREECHAT));
        data.put("t2", topic("t2", "Busy", 300, 100, TopicEntity.ENTITYTYPE_FREECHAT));
        data.put("t3", topic("t3", "Read", 5, 5, TopicEntity.ENTITYTYPE_FREECHAT));
        data.put("t4", topic("t4", "Bot", 9, 1, TopicEntity.ENTITYTYPE_ROBOTPOST_WALLBOARD));
        ChatListDataAdapter adapter = new ChatListDataAdapter(RuntimeEnvironment.getApplication(), handler);
        adapter.setMixData(data);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        assertEquals(4, adapter.getItemCount());
        String[] titles = {"Team", "Busy", "Read", "Bot"};
        String[] unread = {"3", "99+", null, null};
        View first = null;
        for (int i = 0; i < 4; i++) {
            ChatListDataAdapter.Row row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, i);
            View item = row.itemView;
            first = first == null ? item : first;
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.session_title_tv)).getText().toString());
            TextView count = item.findViewById(R.id.session_unread_tv);
            if (unread[i] == null) {
                assertEquals(View.GONE, count.getVisibility());
            } else {
                assertEquals(View.VISIBLE, count.getVisibility());
                assertEquals(unread[i], count.getText().toString());
            }
        }

        first.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        assertEquals(ChatListDataAdapter.MSG_ITEM_CLICKED, sent.get(0).what);
        assertEquals("t1", ((TopicEntity) sent.get(0).obj).getId());
    }
}
