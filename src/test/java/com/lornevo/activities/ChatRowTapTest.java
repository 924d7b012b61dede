package com.lornevo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.ProgramStart;
import com.lornevo.R;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.mediaplayer.FragmentVideoPlayer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.TopicSendUtil;
import com.lornevo.util.Utils;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Taps on the rows of the chat: bob (a plain client) uploads a video and a file and sends them as
 * topics; alice taps the video row, which plays in FragmentVideoPlayer, and the file row beside its
 * bubble, which is downloaded from the server and opened; then she sends a file that the system picker
 * hands over from a provider, and it keeps the provider's name and size.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowTapTest {

    private WebSocket bob;

    @After
    public void end() {
        if (bob != null) {
            bob.abort();
        }
        ProgramStart.end();
    }

    @Test
    public void aliceTapsAVideoAndAFileThatBobSent() throws Exception {
        Activity main = UiSteps.loginAs("alice", "alice123");
        String sid = "bob-" + UUID.randomUUID();
        bob = UiSteps.pushClient("bob", sid);
        String name = "minutes-" + UUID.randomUUID().toString().substring(0, 8) + ".txt";
        byte[] bytes = ("minutes " + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8);
        ThumbnailMediaTopic video = (ThumbnailMediaTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_VIDEO);
        video.setResourceId(upload(sid, "clip.mp4", UUID.randomUUID().toString().getBytes()));
        video.settResourceId(upload(sid, "clip.jpg", new byte[]{1, 2, 3}));
        video.setSmall(new Integer[]{48, 48});
        video.setDuration(3);
        MediaTopic file = (MediaTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_FILE);
        file.setResourceId(upload(sid, name, bytes));
        file.setName(name);
        file.setLength((long) bytes.length);
        for (Topic t : new Topic[]{video, file}) {
            t.setContentType(t instanceof ThumbnailMediaTopic ? Topic.CONTENTTYPE_VIDEO : Topic.CONTENTTYPE_FILE);
            t.setCid(UUID.randomUUID().toString());
            t.setTopicEntityId("p2p-u1-u2");
            bob.sendText(TopicSendUtil.getSendTopicJson(t), true).get(10, TimeUnit.SECONDS);
        }

        UiSteps.tap(UiSteps.shown(main, "Bob Chen"));
        SessionActivity chat = (SessionActivity) UiSteps.next(main);
        UiSteps.waitFor(chat, name);

        UiSteps.tap(ProgramStart.find(chat, "chat_msg_video"));
        Intent played = shadowOf(chat).getNextStartedActivity();
        assertNotNull("nothing started", played);
        assertEquals(FragmentVideoPlayer.class.getName(), played.getComponent().getClassName());
        Topic clicked = Runtime.getInstance().getMediaGalleryVideoTopics().get(played.getStringExtra("clickedTopicId"));
        assertEquals(video.getResourceId(), ((MediaTopic) clicked).getResourceId());
        FragmentVideoPlayer player = Robolectric.buildActivity(FragmentVideoPlayer.class, played).setup().get();
        UiSteps.idle();
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING,
                (int) ReflectionHelpers.getField(player.findViewById(R.id.video_player), "mCurrentState"));

        // saving the video, which has no name, downloads it under its resource id
        ProgramStart.find(player, "save_btn").performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request saved = downloads.getRequest(downloads.getRequestCount() - 1);
        assertEquals(video.getResourceId() + ".mp4", shadowOf(saved).getDestination().getLastPathSegment());
        // a download that failed is not reported as saved
        shadowOf(saved).setStatus(DownloadManager.STATUS_FAILED);
        player.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(saved).getId()));
        UiSteps.idle();
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(player.getString(R.string.download_success)));

        // the file row tapped beside its bubble
        View row = UiSteps.shown(chat, name);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent[] opened = new Intent[1];
        UiSteps.waitFor("the file opened", () -> (opened[0] = shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals(name, opened[0].getData().getLastPathSegment());
        assertArrayEquals(bytes, Files.readAllBytes(new File(DataUtil.getFilePath(Utils.getSDAbsPath()), name).toPath()));

        // alice sends a file that the system picker hands over from a provider (a content uri named by its id)
        ContentValues values = new ContentValues();
        values.put(MediaStore.Downloads.DISPLAY_NAME, "agenda.txt");
        values.put(MediaStore.Downloads.SIZE, bytes.length);
        Uri picked = chat.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = chat.getContentResolver().openOutputStream(picked)) {
            out.write(bytes);
        }
        UiSteps.tap(ProgramStart.find(chat, "session_option"));
        UiSteps.tap(UiSteps.shown(chat, "File"));
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        JsonObject[] sent = new JsonObject[1];
        UiSteps.waitFor("the file on the server", () -> "alice".equals((sent[0] = lastTopic()).getAsJsonObject("user").get("account").getAsString()));
        assertEquals("agenda.txt", sent[0].getAsJsonObject("content").get("name").getAsString());
        assertEquals(bytes.length, sent[0].getAsJsonObject("content").get("length").getAsInt());
    }

    private static JsonObject lastTopic() {
        try {
            JsonArray topics = UiSteps.server("bob", "/rest/apis/chat/p2p-u1-u2/topics?o=1000000&l=50").getAsJsonArray("topics");
            return topics.get(topics.size() - 1).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The multipart upload of the login's "upload" address; the file's resource id. */
    static String upload(String sid, String fileName, byte[] data) throws Exception {
        String boundary = "b" + UUID.randomUUID();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> res = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("https://" + ProgramStart.server().host() + "/"))
                .header("Cookie", "aclsid=" + sid).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
        return JsonParser.parseString(res.body()).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("file").get("rid").getAsString();
    }
}
