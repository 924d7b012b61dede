package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.lornevo.activities.SessionActivity;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A picture that bob sends: alice's chat row fetches its thumbnail from the server and shows it. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedPictureTest {

    @After
    public void tearDown() {
        ProgramStart.end();
    }

    /** A solid-colour PNG. */
    private static byte[] png(int w, int h, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void bobsPictureShowsItsThumbnailInAlicesChat() throws Exception {
        Activity login = ProgramStart.launch();
        ProgramStart.login(login, "alice", "alice123");
        Activity main = ProgramStart.follow(login, 5000);
        String rid = UUID.randomUUID().toString(), trid = UUID.randomUUID().toString(), chat;
        try (ReceivingTest.Bob bob = new ReceivingTest.Bob()) {
            chat = bob.newChatWithAlice("Picture from bob");
            // as UploadModule.uploadTopicFile sends it: the thumbnail under trid, the picture under rid
            MediaType octets = MediaType.parse("application/octet-stream");
            byte[] big = png(80, 60, 0xff0000);
            MultipartBody body = new MultipartBody.Builder()
                    .addPart(MultipartBody.Part.createFormData(trid, "red.png", RequestBody.create(octets, png(40, 30, 0xff0000))))
                    .addPart(MultipartBody.Part.createFormData(rid, "red.png", RequestBody.create(octets, big))).build();
            try (Response res = new OkHttpClient().newCall(new Request.Builder().url("https://" + bob.server.host() + "/")
                    .header("Cookie", "aclsid=" + bob.sid).post(body).build()).execute()) {
                assertEquals(trid, JsonParser.parseString(res.body().string()).getAsJsonObject()
                        .getAsJsonObject("data").getAsJsonObject(trid).get("rid").getAsString());
            }
            ThumbnailMediaTopic picture = new ThumbnailMediaTopic();
            picture.setContentType(Topic.CONTENTTYPE_IMAGE);
            picture.setTopicEntityId(chat);
            picture.setCid(UUID.randomUUID().toString());
            picture.setResourceId(rid);
            picture.settResourceId(trid);
            picture.setName("red.png");
            picture.setLength((long) big.length);
            picture.setSmall(new Integer[] {40, 30});
            picture.setBig(new Integer[] {80, 60});
            bob.send(picture);
            main = ReceivingTest.followUntil(main, m -> ReceivingTest.unread(ReceivingTest.row(m, "Picture from bob")) == 1);
        }

        ReceivingTest.row(main, "Picture from bob").performClick();
        SessionActivity session = (SessionActivity) ProgramStart.follow(main, 3000);
        ListView list = (ListView) ProgramStart.find(session, "listView");
        Drawable shown = null;
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !(shown instanceof BitmapDrawable
                && ((BitmapDrawable) shown).getBitmap().getWidth() == 40); session = (SessionActivity) ProgramStart.follow(session, 300)) {
            ImageView row = list.getChildAt(list.getChildCount() - 1).findViewById(
                    session.getResources().getIdentifier("chat_msg_pic", "id", session.getPackageName()));
            shown = row.getDrawable();
        }
        // the uploaded thumbnail (40x30, red), not the placeholder nor the picture itself
        assertTrue(String.valueOf(shown), shown instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        assertEquals(40 + "x" + 30, bitmap.getWidth() + "x" + bitmap.getHeight());
        assertEquals(0xffff0000, bitmap.getPixel(20, 15));

        // a non-member of the chat is not given the file
        String carol = "carol-" + UUID.randomUUID();
        ProgramStart.server().sessions().put(carol, ProgramStart.server().user("carol"));
        try (Response res = new OkHttpClient().newCall(new Request.Builder().header("aclsid", carol).url("https://" + ProgramStart.server().host()
                + "/rest/apis/chat/" + chat + "/topic/1/upload/" + trid + ".jpg").build()).execute()) {
            assertTrue(res.header("Content-Type"), res.header("Content-Type").startsWith("application/json"));
        }
    }
}
