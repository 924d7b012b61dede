package com.lornevo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.ProgramStart;
import com.lornevo.R;
import com.lornevo.activities.camera.CameraActivity;
import com.lornevo.activities.camera.CameraResultCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The camera of the chat's options panel: a recorded video comes back as CameraActivity's
 * Result_Record, and the chat uploads it with its first frame and sends it as a video topic.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoTest {

    @After
    public void end() {
        ProgramStart.end();
    }

    @Test
    public void aliceSendsARecordedVideo() throws Exception {
        Activity main = UiSteps.loginAs("alice", "alice123");
        UiSteps.tap(UiSteps.shown(main, "Bob Chen"));
        SessionActivity chat = (SessionActivity) UiSteps.next(main);
        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        UiSteps.tap(ProgramStart.find(chat, "session_option"));
        UiSteps.tap(UiSteps.shown(chat, "Camera"));
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        // what the camera screen hands back after recording (CameraActivity.recordSuccess)
        File frame = new File(chat.getCacheDir(), "frame-" + UUID.randomUUID() + ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", frame);
        File video = new File(chat.getCacheDir(), "video-" + UUID.randomUUID() + ".mp4");
        byte[] bytes = UUID.randomUUID().toString().getBytes();
        Files.write(video.toPath(), bytes);
        shadowOf(chat).receiveResult(camera, CameraResultCode.Result_Record,
                new Intent().putExtra(CameraActivity.PATH, frame.getPath()).putExtra("video_url", video.getPath()));

        // the server keeps a video topic naming the uploaded video and its thumbnail
        JsonObject[] content = new JsonObject[1];
        UiSteps.waitFor("the video topic on the server", () -> (content[0] = videoOnServer(video.getName())) != null);
        assertArrayEquals(bytes, download(content[0].get("rid").getAsString()));
        assertTrue(download(content[0].get("trid").getAsString()).length > 0);
        assertEquals(content[0].toString(), 2, content[0].getAsJsonArray("small").size());

        // the chat shows it in a video row
        ListView list = (ListView) ProgramStart.find(chat, "listView");
        ListAdapter adapter = list.getAdapter();
        assertNotNull(adapter.getView(adapter.getCount() - 1, null, list).findViewById(R.id.chat_msg_video));
    }

    private static JsonObject videoOnServer(String name) {
        try {
            JsonArray topics = UiSteps.server("bob", "/rest/apis/chat/p2p-u1-u2/topics?o=1000000&l=50").getAsJsonArray("topics");
            for (JsonElement e : topics) {
                JsonObject t = e.getAsJsonObject();
                JsonElement c = t.get("content");
                c = c.isJsonPrimitive() ? JsonParser.parseString(c.getAsString()) : c;
                if ("video".equals(t.get("contentType").getAsString()) && c.toString().contains(name)) {
                    return c.getAsJsonObject();
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] download(String rid) throws Exception {
        try (InputStream in = new URL("https://" + ProgramStart.server().host() + "/rest/acweb/resource/download/" + rid).openStream()) {
            return in.readAllBytes();
        }
    }
}
