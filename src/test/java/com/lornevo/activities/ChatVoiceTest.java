package com.lornevo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lornevo.ProgramStart;
import com.lornevo.R;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.util.DataUtil;
import com.lornevo.util.TopicSendUtil;
import com.lornevo.util.Utils;
import com.lornevo.view.media.PlayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A voice message: bob (a plain client) uploads a recording and sends it as an audio topic; alice
 * taps the play control of its row, the recording is downloaded into the audio folder and plays,
 * and a second tap stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {

    private WebSocket bob;

    @After
    public void end() {
        if (bob != null) {
            bob.abort();
        }
        ProgramStart.end();
    }

    @Test
    public void alicePlaysAVoiceMessageThatBobSent() throws Exception {
        Activity main = UiSteps.loginAs("alice", "alice123");
        String sid = "bob-" + UUID.randomUUID();
        bob = UiSteps.pushClient("bob", sid);
        byte[] bytes = UUID.randomUUID().toString().getBytes();
        MediaTopic voice = (MediaTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_AUDIO);
        voice.setResourceId(ChatRowTapTest.upload(sid, "voice.mp3", bytes));
        voice.setLength((long) bytes.length);
        voice.setDuration(5);
        voice.setContentType(Topic.CONTENTTYPE_AUDIO);
        voice.setCid(UUID.randomUUID().toString());
        voice.setTopicEntityId("p2p-u1-u2");
        bob.sendText(TopicSendUtil.getSendTopicJson(voice), true).get(10, TimeUnit.SECONDS);

        UiSteps.tap(UiSteps.shown(main, "Bob Chen"));
        SessionActivity chat = (SessionActivity) UiSteps.next(main);
        UiSteps.waitFor("the voice row", () -> ProgramStart.find(chat, "chat_voice_iv") != null);
        File file = new File(DataUtil.getAudioPath(Utils.getSDAbsPath()) + voice.getResourceId() + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        View play = (View) ProgramStart.find(chat, "chat_voice_iv").getParent();
        press(play);
        UiSteps.waitFor("the voice playing", () -> PlayManager.getInstance().getMediaPlayer() != null
                && shadowOf(PlayManager.getInstance().getMediaPlayer()).getState() == ShadowMediaPlayer.State.STARTED);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        assertTrue(playingShown(chat));

        press(play);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(PlayManager.getInstance().getMediaPlayer()).getState());
        assertFalse(playingShown(chat));

        // a phone call takes the audio focus for a while and gives it back: the stopped voice stays stopped
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) chat.getSystemService(
                Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(PlayManager.getInstance().getMediaPlayer()).getState());
    }

    /** A finger's tap: down and up, the click running while the view is pressed. */
    private static void press(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        UiSteps.idle();
    }

    /** Whether the voice row, drawn afresh, shows its topic as playing. */
    private static boolean playingShown(Activity chat) {
        ListView list = (ListView) ProgramStart.find(chat, "listView");
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((ToggleButton) row.findViewById(R.id.chat_voice_iv)).isChecked();
    }
}
