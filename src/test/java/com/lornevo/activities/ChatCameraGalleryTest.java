package com.lornevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.OsDupShadow;
import com.lornevo.ProgramStart;
import com.lornevo.activities.camera.CameraActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

/**
 * The camera of the chat's options panel: a picture of its gallery edited comes back as
 * Result_Capture, two picked and sent as an ImageEvent of Imgs; Photos of the panel: two picked, sent
 * from their editor (ImageEditEvent) with a caption. The chat sends each as an image topic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OsDupShadow.class)
public class ChatCameraGalleryTest {

    @After
    public void end() {
        ProgramStart.end();
    }

    @Test
    public void aliceSendsPicturesOfTheCameraGalleryAndOfPhotos() throws Exception {
        Activity main = UiSteps.loginAs("alice", "alice123");
        UiSteps.tap(UiSteps.shown(main, "Bob Chen"));
        SessionActivity chat = (SessionActivity) UiSteps.next(main);
        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        // the device's media store holds two pictures: a red and a blue one
        for (Color colour : new Color[]{Color.RED, Color.BLUE}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            png(colour, chat.getContentResolver().openOutputStream(chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)));
        }

        // a picture tapped in the camera's gallery strip (a date header, then the two) opens the editor;
        // what the editor saves (a green picture) comes back to the chat as Result_Capture
        Intent asked = cameraAsked(chat);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, asked).setup().get();
        UiSteps.tap(strip(camera).getChildAt(1));
        Intent editor = shadowOf(camera).getNextStartedActivityForResult().intent;
        png(Color.GREEN, new FileOutputStream(editor.getStringExtra("IMAGE_SAVE_PATH")));
        shadowOf(camera).receiveResult(editor, Activity.RESULT_OK, new Intent());
        shadowOf(chat).receiveResult(asked, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // in the camera opened again: hold the first picture, tap the second, send
        camera = Robolectric.buildActivity(CameraActivity.class, cameraAsked(chat)).setup().get();
        UiSteps.longTap(strip(camera).getChildAt(1));
        UiSteps.tap(strip(camera).getChildAt(2));
        UiSteps.tap(ProgramStart.find(camera, "sendButton"));
        assertTrue(camera.isFinishing());

        // the server keeps three image topics, their uploaded pictures green, red and blue
        List<String> sent = new ArrayList<>();
        UiSteps.waitFor("three image topics on the server", () -> picturesOnServer(sent) == 3);
        Collections.sort(sent);
        assertEquals("[blue, green, red]", sent.toString());

        // Photos of the options panel: the media store's folder, both pictures picked, their preview
        // in the editor, a caption on the first, Send (the camera's screens above were opened by hand)
        while (shadowOf(chat).getNextStartedActivity() != null) {
        }
        UiSteps.tap(ProgramStart.find(chat, "session_option"));
        UiSteps.tap(UiSteps.shown(chat, "Photos"));
        Activity folders = UiSteps.next(chat);
        UiSteps.tap(((ViewGroup) ProgramStart.find(folders, "gr_folder")).getChildAt(0));
        Activity picker = UiSteps.next(folders);
        ViewGroup grid = (ViewGroup) ProgramStart.find(picker, "gr_imagepicker");
        UiSteps.tap(grid.getChildAt(0));
        UiSteps.tap(grid.getChildAt(1));
        shadowOf(picker).clickMenuItem(picker.getResources().getIdentifier("actionbar_image_preview", "id", picker.getPackageName()));
        Activity pages = UiSteps.next(picker);
        ((EditText) ProgramStart.find(pages, "et_caption")).setText("two colours");
        UiSteps.tap(ProgramStart.find(pages, "btn_send"));
        UiSteps.waitFor("five image topics on the server", () -> picturesOnServer(sent) == 5);
        Collections.sort(sent);
        String shown = sent.toString();
        assertEquals("[blue, blue, green, red, red]", shown.replace(" \"two colours\"", ""));
        assertTrue(shown, shown.contains("\"two colours\"") && shown.indexOf("two colours") == shown.lastIndexOf("two colours"));
    }

    private static Intent cameraAsked(SessionActivity chat) {
        UiSteps.tap(ProgramStart.find(chat, "session_option"));
        UiSteps.tap(UiSteps.shown(chat, "Camera"));
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    private static ViewGroup strip(CameraActivity camera) throws InterruptedException {
        ViewGroup strip = (ViewGroup) ProgramStart.find(camera, "instantRecyclerView");
        UiSteps.waitFor("the gallery strip", () -> strip.getChildCount() == 3);
        return strip;
    }

    private static void png(Color colour, OutputStream out) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 40, 30, IntStream.generate(colour::getRGB).limit(40 * 30).toArray(), 0, 40);
        try (out) {
            ImageIO.write(image, "png", out);
        }
    }

    /** The colours of the uploaded pictures of the image topics between alice and bob, each named image.jpg. */
    private static int picturesOnServer(List<String> colours) {
        colours.clear();
        try {
            for (JsonElement e : UiSteps.server("bob", "/rest/apis/chat/p2p-u1-u2/topics?o=1000000&l=50").getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                if ("image".equals(t.get("contentType").getAsString())) {
                    JsonElement c = t.get("content");
                    c = c.isJsonPrimitive() ? JsonParser.parseString(c.getAsString()) : c;
                    assertEquals("image.jpg", c.getAsJsonObject().get("name").getAsString());
                    BufferedImage picture = ImageIO.read(new URL("https://" + ProgramStart.server().host()
                            + "/rest/acweb/resource/download/" + c.getAsJsonObject().get("rid").getAsString()));
                    Color centre = new Color(picture.getRGB(picture.getWidth() / 2, picture.getHeight() / 2));
                    String caption = c.getAsJsonObject().has("caption") ? c.getAsJsonObject().get("caption").getAsString() : "";
                    colours.add((centre.getRed() > 200 ? "red" : centre.getGreen() > 200 ? "green" : centre.getBlue() > 200 ? "blue" : centre.toString())
                            + (caption.isEmpty() ? "" : " \"" + caption + "\""));
                }
            }
            return colours.size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
