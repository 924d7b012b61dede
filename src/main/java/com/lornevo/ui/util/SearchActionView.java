package com.lornevo.ui.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornevo.R;

/**
 * A search bar: the text field, a cancel mark that clears it (shown while there is text) and a
 * search button. When the text becomes empty the SearchActionListener is told.
 */
public class SearchActionView extends LinearLayout {

    private final EditText editText;
    private final TextView textCancel;
    private final TextView searchBtn;
    private SearchActionListener searchActionListener;

    public SearchActionView(Context context) {
        this(context, null);
    }

    public SearchActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setId(R.id.search_action_edit);
        editText.setSingleLine(true);
        editText.setHint(R.string.search_hint);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        textCancel = new TextView(context);
        textCancel.setText(R.string.search_clear);
        textCancel.setPadding(16, 8, 16, 8);
        textCancel.setVisibility(GONE);
        addView(textCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchBtn = new TextView(context);
        searchBtn.setText(R.string.search_button);
        searchBtn.setPadding(16, 8, 16, 8);
        addView(searchBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textCancel.setOnClickListener(v -> editText.setText(""));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean empty = s.length() == 0;
                textCancel.setVisibility(empty ? GONE : VISIBLE);
                if (empty && searchActionListener != null) {
                    searchActionListener.onTextClearn();
                }
            }
        });
    }

    public void setSearchActionListener(SearchActionListener listener) {
        this.searchActionListener = listener;
    }

    public String getEditText() {
        return editText.getText().toString();
    }

    /** Sets the text and puts the cursor after it. */
    public void setEditText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setSearchBtnOnClickListener(View.OnClickListener listener) {
        searchBtn.setOnClickListener(listener);
    }

    public void setTextCancelOnClickListener(View.OnClickListener listener) {
        textCancel.setOnClickListener(listener);
    }

    public void setSoftKeyBoardOnClickListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
    }
}
