/*
 * Handles the layout button on the conference button bar. A click toggles the bar and opens a
 * popup of eight layout buttons, vertically centered, with the button for the layout currently in
 * force pre-checked. Checking a button dismisses the popup, maps the button to a local VIEWS value
 * and a numeric layout id, and switches the activity's view. It then posts a deferred step that
 * requests presenter rights if needed and sends the chosen layout id as a sync command. The popup
 * created in onClick is stored in a field that the check listener dismisses, so onClick must run
 * first.
 */
package com.oblerex.conference7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lornevo.R;
import com.oblerex.conference7.util.BaseView.VIEWS;
import com.oblerex.conference7.util.ConfConstValueDefine.ViewLayoutID;
import com.oblerex.conference7.util.ConfConstValueDefine.commd_id;
import com.oblerex.conference7.util.FakeViewHolder;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ConfLayoutButtonBarListener implements View.OnClickListener {
    private MainActivity mContext = null;
    private PopupWindow mPopupWindow = null;
    /**
     * Filled once in the constructor from the default display; only its height is read, to place
     * the popup.
     */
    private DisplayMetrics mDisplay = new DisplayMetrics();

    public ConfLayoutButtonBarListener(MainActivity context) {
        mContext = context;
        context.getWindowManager().getDefaultDisplay().getMetrics(mDisplay);
    }

    private class ButtonClickListener implements CheckableImageButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CheckableImageButton v, boolean isChecked) {
            mPopupWindow.dismiss();
            // Each branch pairs the local layout value with the numeric id sent out. An id outside
            // the chain leaves sel_view null and sel_view_ex 0, and both still flow on.
            int sel_view_ex = 0;
            VIEWS sel_view = null;
            int id = v.getId();
            if (id == R.id.slide_layout) {
                sel_view = VIEWS.VIEWS_0V_S;
                sel_view_ex = ViewLayoutID.e_0s_View;
            } else if (id == R.id.s1_video) {
                sel_view = VIEWS.VIEW_1V_S;
                sel_view_ex = ViewLayoutID.e_1s_View;
            } else if (id == R.id.s2_video) {
                sel_view = VIEWS.VIEW_2V_S;
                sel_view_ex = ViewLayoutID.e_2s_View;
            } else if (id == R.id.s3_video) {
                sel_view = VIEWS.VIEW_3V_S;
                sel_view_ex = ViewLayoutID.e_3S_View;
            } else if (id == R.id.s4_video) {
                sel_view = VIEWS.VIEW_4V_S;
                sel_view_ex = ViewLayoutID.e_4s_View;
            } else if (id == R.id.one_video) {
                sel_view = VIEWS.VIEW_1V;
                sel_view_ex = ViewLayoutID.e_1VideoView;
            } else if (id == R.id.two_video) {
                sel_view = VIEWS.VIEW_2V;
                sel_view_ex = ViewLayoutID.e_2VideoView;
            } else if (id == R.id.four_video) {
                sel_view = VIEWS.VIEW_4V;
                sel_view_ex = ViewLayoutID.e_4VideoView;
            }

            // For slide layouts, the holder remembers the real choice and a generated fake view is
            // switched to instead. The exception is when app sharing or second video is running,
            // in which case the real slide layout is used directly. Any other layout clears the
            // holder.
            if (FakeViewHolder.isSlideView(sel_view)) {
                if (mContext.getStateWatcher().isAppShareRunning() || mContext.getStateWatcher().isSecondVideoRunning()) {
                } else {
                    mContext.getFakeViewHolder().setView(sel_view);
                    sel_view = FakeViewHolder.generateFakeView(sel_view);
                }
            } else {
                mContext.getFakeViewHolder().clean();
            }

            mContext.SwitchViews(sel_view);

            // Copied into a final local so the posted Runnable can capture it.
            final int sel_view_ex1 = sel_view_ex;
            // Posting to a Handler on the current thread's looper runs the commands after this
            // callback returns, once the local view switch is done.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The presenter request is queued before the sync command, so a non-presenter
                    // asks for the role first. The payload has the form {"view_id": <layout id>}.
                    if (!mContext.IsPresenter())
                        mContext.SendCommand(commd_id.cmd_ask_become_presenter, "");

                    JSONObject obj = new JSONObject();
                    obj.put("view_id", sel_view_ex1);
                    mContext.SendCommand(commd_id.cmd_set_sync_view, JSONValue.toJSONString(obj));
                }
            });
        }
    }

    /**
     * One listener instance serves all eight buttons and branches on the button id.
     */
    private CheckableImageButton.OnCheckedChangeListener mButtonClickListener = new ButtonClickListener();

    @Override
    public void onClick(View v) {
        // The bar toggle is posted, so it runs after this handler finishes building the popup.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mContext.ShowHideButtonBar();
            }
        });

        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.conf_layout_view, null);

        final View button_bar = mContext.findViewById(R.id.ButtonBar);

        // Returning here skips the popup, but the bar toggle posted above still runs.
        if (popupView == null) {
            return;
        }

        // measure(0, 0) passes UNSPECIFIED for both dimensions, giving the popup's natural size.
        // That size is reused for the separator width, the popup width and the vertical offset.
        popupView.measure(0, 0);
        View vLineView = popupView.findViewById(R.id.layout_bar_spearator_line);
        vLineView.setMinimumWidth(popupView.getMeasuredWidth());

        // MATCH_PARENT is replaced by the measured width on the next line; the true flag makes the
        // window focusable.
        mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setWidth(popupView.getMeasuredWidth());

        final CheckableImageButton btnOne = (CheckableImageButton) popupView.findViewById(R.id.one_video);
        btnOne.setOnCheckedChangeListener(mButtonClickListener);

        final CheckableImageButton btnTwo = (CheckableImageButton) popupView.findViewById(R.id.two_video);
        btnTwo.setOnCheckedChangeListener(mButtonClickListener);

        final CheckableImageButton btnFour = (CheckableImageButton) popupView.findViewById(R.id.four_video);
        btnFour.setOnCheckedChangeListener(mButtonClickListener);

        final CheckableImageButton btnSlide = (CheckableImageButton) popupView.findViewById(R.id.slide_layout);
        btnSlide.setOnCheckedChangeListener(mButtonClickListener);

        final CheckableImageButton btnS1 = (CheckableImageButton) popupView.findViewById(R.id.s1_video);
        btnS1.setOnCheckedChangeListener(mButtonClickListener);

        final CheckableImageButton btnS2 = (CheckableImageButton) popupView.findViewById(R.id.s2_video);
        btnS2.setOnCheckedChangeListener(mButtonClickListener);

        final CheckableImageButton btnS3 = (CheckableImageButton) popupView.findViewById(R.id.s3_video);
        btnS3.setOnCheckedChangeListener(mButtonClickListener);

        final CheckableImageButton btnS4 = (CheckableImageButton) popupView.findViewById(R.id.s4_video);
        btnS4.setOnCheckedChangeListener(mButtonClickListener);

        mPopupWindow.setAnimationStyle(R.style.conf_anim_menu_bar);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);

        // Pre-checks the current layout's button before the popup is shown.
        setCurrSelView(popupView);

        // With Gravity.BOTTOM, y is the distance from the screen bottom. For a 1920-pixel display
        // and a 400-pixel popup, y = 760, leaving 760 pixels above and below, so the popup sits
        // vertically centered.
        int y = (mDisplay.heightPixels - popupView.getMeasuredHeight()) / 2;
        mPopupWindow.showAtLocation(button_bar, Gravity.BOTTOM, 0, y);
    }

    void setCurrSelView(View popupView) {
        VIEWS cur_selected_view = mContext.getCurView();
        // While a fake view is active, the current view is the generated substitute, so the
        // holder's remembered slide layout decides which button is checked.
        if (mContext.getFakeViewHolder().hasFakeView()) {
            cur_selected_view = mContext.getFakeViewHolder().getView();
        }

        switch (cur_selected_view) {
            case VIEWS_0V_S: {
                CheckableImageButton btn = popupView.findViewById(R.id.slide_layout);
                btn.setChecked(true);
            }
            break;
            case VIEW_1V_S: {
                CheckableImageButton btn = popupView.findViewById(R.id.s1_video);
                btn.setChecked(true);
            }
            break;
            case VIEW_1V: {
                CheckableImageButton btn = popupView.findViewById(R.id.one_video);
                btn.setChecked(true);
            }
            break;
            case VIEW_2V: {
                CheckableImageButton btn = popupView.findViewById(R.id.two_video);
                btn.setChecked(true);
            }
            break;
            case VIEW_4V: {
                CheckableImageButton btn = popupView.findViewById(R.id.four_video);
                btn.setChecked(true);
            }
            break;
            case VIEW_2V_S: {
                CheckableImageButton btn = popupView.findViewById(R.id.s2_video);
                btn.setChecked(true);
            }
            break;
            case VIEW_3V_S: {
                CheckableImageButton btn = popupView.findViewById(R.id.s3_video);
                btn.setChecked(true);
            }
            break;
            case VIEW_4V_S: {
                CheckableImageButton btn = popupView.findViewById(R.id.s4_video);
                btn.setChecked(true);
            }
            break;
            // Any other layout value leaves every button unchecked.
            default:
                break;
        }

    }
}
