package me.alnerix.imaging;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import me.alnerix.imaging.core.IMGText;
import me.alnerix.imaging.view.IMGColorGroup;

/**
 * Asks for a line of text and its color; done hands it to the Callback, cancel drops it.
 */
public class IMGTextEditDialog extends Dialog {

    public interface Callback {
        void onText(IMGText text);
    }

    private final Callback callback;
    private EditText editText;
    private IMGColorGroup colorGroup;

    public IMGTextEditDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_text_dialog);
        editText = findViewById(R.id.et_text);
        colorGroup = findViewById(R.id.cg_colors);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_done).setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (callback != null && !text.trim().isEmpty()) {
                callback.onText(new IMGText(text, colorGroup.getCheckColor()));
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
        editText.setText("");
        editText.requestFocus();
    }
}
