package com.lornevo.activities.manager.session;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.TextNode;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.StickerTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.SortedTopicMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every chat row that NewChatAdapter inflates holds the view classes that its holder casts to. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowLayoutsTest {

    @Test
    public void everyRowTypeInflatesAndPicturesAndStickersBind() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        com.lornevo.util.DataUtil.initMaxTvLengthData(activity); // as the main screen does
        SimpleUser me = new SimpleUser();
        me.setId("u1");
        me.setName("Me");
        Runtime.getInstance().setCurrentUser(me);
        NewChatAdapter adapter = new NewChatAdapter(activity, "te1", true, me, null, new Handler(Looper.getMainLooper()), "singlechat");
        FrameLayout parent = new FrameLayout(activity);
        for (int type = 0; type <= 26; type++) {
            assertNotNull(adapter.onCreateViewHolder(parent, type));
        }

        SortedTopicMap<String, Topic> topics = new SortedTopicMap<>();
        long seq = 1;
        for (String user : new String[]{"u1", "u2"}) {
            ThumbnailMediaTopic image = (ThumbnailMediaTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_IMAGE);
            image.setContentType(Topic.CONTENTTYPE_IMAGE);
            image.setResourceId("rid" + seq);
            image.setBig(new Integer[]{48, 48});
            image.setSmall(new Integer[]{48, 48});
            StickerTopic sticker = (StickerTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_STICKER);
            sticker.setContentType(Topic.CONTENTTYPE_STICKER);
            sticker.setSuitId("suit");
            sticker.setRid("smile");
            sticker.setName("smile.png");
            sticker.setWidth(120);
            sticker.setHeight(120);
            for (Topic t : new Topic[]{image, sticker}) {
                t.setId("topic-" + seq);
                t.setSequence(seq++);
                t.setUserId(user);
                t.setTopicEntityId("te1");
                t.setCreateTime(System.currentTimeMillis());
                topics.put(t.getId(), t);
            }
        }
        adapter.setMessageDataList(topics);
        for (int i = 0; i < topics.size(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
        }
    }

    @Test
    public void aRichTextPostOfAnotherUserShowsItsText() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        com.lornevo.util.DataUtil.initMaxTvLengthData(activity);
        SimpleUser me = new SimpleUser();
        me.setId("u1");
        Runtime.getInstance().setCurrentUser(me);
        NewChatAdapter adapter = new NewChatAdapter(activity, "te1", false, me, null, new Handler(Looper.getMainLooper()), "robotpost.wallboard");
        SortRichTopic post = (SortRichTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_SORTRICH);
        post.setContentType(Topic.CONTENTTYPE_SORTRICH);
        TextNode text = new TextNode();
        text.setText("Team lunch on Friday");
        post.setTextNode(text);
        post.setId("topic-1");
        post.setSequence(1L);
        post.setUserId("u2");
        post.setTopicEntityId("te1");
        post.setCreateTime(System.currentTimeMillis());
        SortedTopicMap<String, Topic> topics = new SortedTopicMap<>();
        topics.put(post.getId(), post);
        adapter.setMessageDataList(topics);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        android.widget.TextView shown = holder.itemView.findViewById(com.lornevo.R.id.sortRich_tv);
        assertNotNull(shown);
        org.junit.Assert.assertEquals("Team lunch on Friday", shown.getText().toString());
    }

    @Test
    public void chatTextFollowsTheFontSizeSetting() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        org.dradeza.CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/setChatFontSize", 3);
        NewChatAdapter adapter = new NewChatAdapter(activity, "te1", true, new SimpleUser(), null, new Handler(Looper.getMainLooper()), "singlechat");
        RecyclerView.ViewHolder text = adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        android.widget.TextView msg = text.itemView.findViewById(com.lornevo.R.id.chat_msg_tv);
        org.junit.Assert.assertEquals(25 * activity.getResources().getDisplayMetrics().scaledDensity, msg.getTextSize(), 0.1);
    }
}
