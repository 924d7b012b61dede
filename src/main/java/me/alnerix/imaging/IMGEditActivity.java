package me.alnerix.imaging;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import me.alnerix.imaging.core.IMGMode;
import me.alnerix.imaging.core.IMGText;
import me.alnerix.imaging.core.file.IMGFileDecoder;
import me.alnerix.imaging.core.util.IMGUtils;
import me.alnerix.imaging.view.IMGColorGroup;
import me.alnerix.imaging.view.IMGView;

/**
 * Edits one picture: opens IMAGE_URI, lets the user draw, paint mosaic, add text, clip and
 * rotate, and on send writes the result as JPEG to IMAGE_SAVE_PATH and returns RESULT_OK with the
 * "caption" typed (the caption field is shown unless ACTIVITY_FROM is CAMERA).
 */
public class IMGEditActivity extends AppCompatActivity implements View.OnClickListener, IMGTextEditDialog.Callback {

    public static final String IMAGE_URI = "IMAGE_URI";
    public static final String IMAGE_SAVE_PATH = "IMAGE_SAVE_PATH";
    public static final String ACTIVITY_FROM = "ACTIVITY_FROM";
    public static final String CAMERA = "camera";
    private static final int MAX_SIDE = 1024;

    private IMGView canvas;
    private IMGColorGroup colors;
    private EditText caption;
    private View opBar;
    private View clipBar;
    private IMGTextEditDialog textDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_activity);
        canvas = findViewById(R.id.image_canvas);
        colors = findViewById(R.id.cg_colors);
        caption = findViewById(R.id.et_caption);
        opBar = findViewById(R.id.vs_op);
        clipBar = findViewById(R.id.layout_clip);
        caption.setVisibility(CAMERA.equals(getIntent().getStringExtra(ACTIVITY_FROM)) ? View.GONE : View.VISIBLE);
        for (int id : new int[]{R.id.rb_doodle, R.id.rb_mosaic, R.id.btn_text, R.id.btn_clip, R.id.btn_undo,
                R.id.btn_send, R.id.tv_cancel, R.id.ib_clip_cancel, R.id.ib_clip_done, R.id.ib_clip_rotate, R.id.tv_clip_reset}) {
            findViewById(id).setOnClickListener(this);
        }
        colors.setOnCheckedChangeListener((group, checkedId) -> canvas.setPenColor(colors.getCheckColor()));
        canvas.setOnEditListner(canUndo -> findViewById(R.id.btn_undo).setVisibility(canUndo ? View.VISIBLE : View.INVISIBLE));
        Bitmap bitmap = decode(getIntent().getStringExtra(IMAGE_URI));
        if (bitmap != null) {
            canvas.setImageBitmap(bitmap);
        }
    }

    /** Decoded with a sample size that brings the longer side near MAX_SIDE. */
    private Bitmap decode(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        IMGFileDecoder decoder = new IMGFileDecoder(Uri.parse(uri), this);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decoder.decode(options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = side > MAX_SIDE ? IMGUtils.inSampleSize(Math.round(1f * side / MAX_SIDE)) : 1;
        options.inJustDecodeBounds = false;
        return decoder.decode(options);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_doodle) {
            toggleMode(IMGMode.DOODLE);
        } else if (id == R.id.rb_mosaic) {
            toggleMode(IMGMode.MOSAIC);
        } else if (id == R.id.btn_clip) {
            toggleMode(IMGMode.CLIP);
        } else if (id == R.id.btn_text) {
            canvas.setMode(IMGMode.NONE);
            updateBars();
            if (textDialog == null) {
                textDialog = new IMGTextEditDialog(this, this);
            }
            textDialog.show();
        } else if (id == R.id.btn_undo) {
            canvas.undo();
        } else if (id == R.id.ib_clip_done) {
            canvas.doClip();
            updateBars();
        } else if (id == R.id.ib_clip_cancel) {
            canvas.cancelClip();
            updateBars();
        } else if (id == R.id.ib_clip_rotate) {
            canvas.doRotate();
        } else if (id == R.id.tv_clip_reset) {
            canvas.resetClip();
        } else if (id == R.id.btn_send) {
            onDone();
        } else if (id == R.id.tv_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void toggleMode(IMGMode mode) {
        canvas.setMode(canvas.getMode() == mode ? IMGMode.NONE : mode);
        updateBars();
    }

    private void updateBars() {
        IMGMode mode = canvas.getMode();
        colors.setVisibility(mode == IMGMode.DOODLE ? View.VISIBLE : View.INVISIBLE);
        clipBar.setVisibility(mode == IMGMode.CLIP ? View.VISIBLE : View.GONE);
        opBar.setVisibility(mode == IMGMode.CLIP ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onText(IMGText text) {
        canvas.addStickerText(text);
    }

    private void onDone() {
        String path = getIntent().getStringExtra(IMAGE_SAVE_PATH);
        Bitmap bitmap = canvas.saveBitmap();
        if (TextUtils.isEmpty(path) || bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("caption", caption.getText().toString()));
        finish();
    }
}
