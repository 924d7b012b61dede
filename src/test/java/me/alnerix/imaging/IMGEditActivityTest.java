package me.alnerix.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMGEditActivityTest {

    @Test
    public void strokeDrawnInDoodleModeIsInTheSavedPicture() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File in = new File(dir, "white.png");
        File out = new File(dir, "edited.jpg");
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        try (FileOutputStream os = new FileOutputStream(in)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGEditActivity.class)
                .putExtra("IMAGE_URI", Uri.fromFile(in).toString())
                .putExtra("IMAGE_SAVE_PATH", out.getAbsolutePath())
                .putExtra(IMGEditActivity.ACTIVITY_FROM, "image");
        ActivityController<IMGEditActivity> controller = Robolectric.buildActivity(IMGEditActivity.class, intent).setup();
        IMGEditActivity activity = controller.get();
        View canvas = activity.findViewById(R.id.image_canvas);
        canvas.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 400, 200);

        activity.findViewById(R.id.rb_doodle).performClick();
        // the view shows the picture at twice its size: a line across the middle of the view
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 360, 100, 0));
        activity.findViewById(R.id.btn_send).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved;
        try (FileInputStream is = new FileInputStream(out)) {
            saved = BitmapFactory.decodeStream(is);
        }
        assertNotNull(saved);
        assertEquals(200, saved.getWidth());
        int onLine = saved.getPixel(100, 50);
        assertNotEquals(Color.WHITE, onLine);
        assertEquals(true, Color.red(onLine) > 200 && Color.green(onLine) < 100);
        assertEquals(true, Color.green(saved.getPixel(100, 5)) > 240);
    }

    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity);
    }
}
