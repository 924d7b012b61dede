package me.alnerix.imaging.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import me.alnerix.imaging.R;

/**
 * A pen color choice: a radio button tinted with its color (attribute image_color).
 */
public class IMGColorRadio extends AppCompatRadioButton {

    private int color = Color.WHITE;

    public IMGColorRadio(Context context) {
        this(context, null);
    }

    public IMGColorRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IMGColorRadio);
            color = a.getColor(R.styleable.IMGColorRadio_image_color, Color.WHITE);
            a.recycle();
        }
        setButtonTintList(ColorStateList.valueOf(color));
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        setButtonTintList(ColorStateList.valueOf(color));
    }
}
