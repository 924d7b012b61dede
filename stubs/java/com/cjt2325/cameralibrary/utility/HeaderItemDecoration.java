// Stand-in for CameraView (com.cjt2325.cameralibrary), which no registry serves:
// keeps the date label of the topmost visible group of the gallery grid drawn at its top.
package com.cjt2325.cameralibrary.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cjt2325.cameralibrary.adapter.MainImageAdapter;
import com.cjt2325.cameralibrary.util.Utility;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final MainImageAdapter adapter;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float height;
    private final float padding;

    public HeaderItemDecoration(Context context, MainImageAdapter adapter) {
        this.adapter = adapter;
        background.setColor(Color.WHITE);
        text.setColor(Color.DKGRAY);
        text.setTextSize(Utility.convertDpToPixel(14, context));
        padding = Utility.convertDpToPixel(8, context);
        height = text.getTextSize() + 2 * padding;
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View top = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(top);
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
            return;
        }
        canvas.drawRect(0, 0, parent.getWidth(), height, background);
        canvas.drawText(adapter.getHeaderDate(position), padding, padding + text.getTextSize(), text);
    }
}
