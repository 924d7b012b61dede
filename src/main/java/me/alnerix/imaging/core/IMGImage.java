package me.alnerix.imaging.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

/**
 * The edits made to one picture: doodle and mosaic strokes and texts (all in the picture's own
 * pixel coordinates), a rotation in quarter turns and a clip rectangle in the rotated picture.
 * render() draws the edited picture; the source bitmap is never changed.
 */
public class IMGImage {

    public interface OnEditListner {
        /** canUndo: whether there is a stroke left to undo. */
        void onEdit(boolean canUndo);
    }

    private static final int MOSAIC_CELL = 16;

    private Bitmap image;
    private Bitmap mosaic;
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<IMGText> texts = new ArrayList<>();
    private int rotation;
    private RectF clip;

    static class Stroke {
        final Path path;
        final int color;
        final float width;
        final boolean mosaic;

        Stroke(Path path, int color, float width, boolean mosaic) {
            this.path = path;
            this.color = color;
            this.width = width;
            this.mosaic = mosaic;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        image = bitmap;
        mosaic = null;
        strokes.clear();
        texts.clear();
        rotation = 0;
        clip = null;
    }

    public Bitmap getBitmap() {
        return image;
    }

    public void addStroke(Path path, int color, float width, boolean isMosaic) {
        strokes.add(new Stroke(path, color, width, isMosaic));
    }

    public void addText(IMGText text) {
        if (text != null && !text.isEmpty()) {
            texts.add(text);
        }
    }

    /** Removes the last stroke; true when there was one. */
    public boolean undo() {
        if (strokes.isEmpty()) {
            return false;
        }
        strokes.remove(strokes.size() - 1);
        return true;
    }

    public void undoAll() {
        strokes.clear();
        texts.clear();
        rotation = 0;
        clip = null;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean isEdited() {
        return !strokes.isEmpty() || !texts.isEmpty() || rotation != 0 || clip != null;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int degrees) {
        rotation = ((degrees % 360) + 360) % 360;
    }

    /** The picture's size after rotation, before clipping. */
    public RectF getRotatedBounds() {
        if (image == null) {
            return new RectF();
        }
        boolean swap = rotation % 180 != 0;
        return new RectF(0, 0, swap ? image.getHeight() : image.getWidth(), swap ? image.getWidth() : image.getHeight());
    }

    /** The clip in rotated coordinates; the whole picture when there is none. */
    public RectF getClip() {
        return clip == null ? getRotatedBounds() : new RectF(clip);
    }

    public void setClip(RectF rect) {
        RectF bounds = getRotatedBounds();
        if (rect == null || rect.equals(bounds)) {
            clip = null;
        } else {
            clip = new RectF(rect);
            clip.intersect(bounds);
        }
    }

    /** Maps picture pixels to the output: rotated, then moved so the clip starts at 0,0. */
    public Matrix getImageMatrix() {
        Matrix m = new Matrix();
        if (image == null) {
            return m;
        }
        m.postRotate(rotation);
        RectF r = new RectF(0, 0, image.getWidth(), image.getHeight());
        m.mapRect(r);
        m.postTranslate(-r.left, -r.top);
        RectF c = getClip();
        m.postTranslate(-c.left, -c.top);
        return m;
    }

    /** Draws the edited picture into a canvas whose matrix maps output coordinates. */
    public void draw(Canvas canvas) {
        if (image == null) {
            return;
        }
        RectF c = getClip();
        canvas.save();
        canvas.clipRect(0, 0, c.width(), c.height());
        canvas.concat(getImageMatrix());
        canvas.drawBitmap(image, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Stroke s : strokes) {
            paint.setStrokeWidth(s.width);
            if (s.mosaic) {
                paint.setShader(new BitmapShader(getMosaic(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            } else {
                paint.setShader(null);
                paint.setColor(s.color);
            }
            canvas.drawPath(s.path, paint);
        }
        canvas.restore();
        drawTexts(canvas, c);
    }

    private void drawTexts(Canvas canvas, RectF c) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(Math.max(12, Math.min(c.width(), c.height()) / 12));
        paint.setTextAlign(Paint.Align.CENTER);
        float y = c.height() / 2;
        for (IMGText t : texts) {
            paint.setColor(t.getColor());
            canvas.drawText(t.getText(), c.width() / 2, y, paint);
            y += paint.getTextSize() * 1.2f;
        }
    }

    /** A copy of the picture in coarse cells, painted where the mosaic strokes go. */
    private Bitmap getMosaic() {
        if (mosaic == null) {
            int w = Math.max(1, image.getWidth() / MOSAIC_CELL);
            int h = Math.max(1, image.getHeight() / MOSAIC_CELL);
            Bitmap small = Bitmap.createScaledBitmap(image, w, h, false);
            mosaic = Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), false);
        }
        return mosaic;
    }

    /** The edited picture at the picture's own resolution. */
    public Bitmap render() {
        if (image == null) {
            return null;
        }
        RectF c = getClip();
        Bitmap out = Bitmap.createBitmap(Math.max(1, Math.round(c.width())), Math.max(1, Math.round(c.height())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        draw(canvas);
        return out;
    }
}
