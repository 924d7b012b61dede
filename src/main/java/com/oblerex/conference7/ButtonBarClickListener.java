/*
 * Handles taps on the conference screen's button bar and builds the popups those taps open.
 * onClick posts each tap to a Handler, toggles the bar through the activity, then picks a handler
 * by view id: speak, presenter, exit, video quality, participants or more. Most of these handlers
 * end in MainActivity.SendCommand. The participants popup lists mParticipantList under a count
 * header. Tapping a participant asks the conference mediator for a JSON menu, and if this user is
 * a speaker, a second list popup shows that menu beside the first; its item clicks send the chosen
 * command with that participant's id. The popups share mUserListWnd, mOperationListWnd and
 * mUserOperatioImteList, so the participants popup must be shown before a participant tap can open
 * the operation list.
 */
package com.oblerex.conference7;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.ui.util.VoipConstant;
import com.oblerex.conference7.util.ConfConstValueDefine.VIDEO_STREAM_QUALITY;
import com.oblerex.conference7.util.ConfConstValueDefine.commd_id;
import com.oblerex.conference7.util.ConfModeBtnListener;
import com.oblerex.conference7.util.ConferenceSession;
import com.oblerex.conference7.util.ParticipantAdapter;
import com.oblerex.conference7.util.ParticipantEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ButtonBarClickListener implements View.OnClickListener {
    private MainActivity mainActivity = null;
    private View mSpeakBtn = null;
    /**
     * Held by reference, not copied, so the header count and the row indexes reflect whatever the
     * caller has put in the list when a popup opens or a row is tapped.
     */
    private List<ParticipantEntity> mParticipantList = null;
    private PopupWindow mPopupWindow = null;
    /**
     * Set in OnParticipantClick together with mUserOperatioImteList and read by
     * userOperationCommandListner, which relies on the adapter and that list holding the same
     * items in the same order.
     */
    private ListPopupWindow mOperationListWnd = null;
    private ArrayList<UserOperationItem> mUserOperatioImteList = null;
    /**
     * Participants popup; its width sets how far right the operation list is placed.
     */
    private PopupWindow mUserListWnd = null;
    /**
     * Filled once in the constructor, so it keeps the display size from construction time;
     * getDisplayMetrics reads fresh values instead.
     */
    private DisplayMetrics mDisplay = new DisplayMetrics();

    public ButtonBarClickListener(MainActivity mainActivity, View speakBtn, List<ParticipantEntity> parList) {
        this.mainActivity = mainActivity;
        mSpeakBtn = speakBtn;
        mParticipantList = parList;
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplay);
    }

    /*
     * Speak button is clicked
     */
    protected void OnSpeakBtnClicked(View view) {
        // Apply for speaking, or stop speaking if already a speaker
        if (!mainActivity.IsSpeaker()) {
            // Works as a toggle: a non-speaker asks to become speaker and a speaker gives up
            // speaking, both with an empty parameter string.
            mainActivity.SendCommand(commd_id.cmd_request_become_speaker, "");
        }
        else {
            mainActivity.SendCommand(commd_id.cmd_give_up_speaking, "");
        }
    }

    /*
     * Presenter button is clicked
     */
    protected void OnPresenterBtnClicked() {
        // Disabled before the request goes out, so a second tap cannot send another request in the
        // meantime.
        mainActivity.EnablePresentButton(false);
        mainActivity.SendCommand(commd_id.cmd_ask_become_presenter, "");
    }

    /**
     * Queried on every call, unlike mDisplay, so it reflects the display size at the moment of the
     * call.
     */
    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /*
     * Video quality button is clicked
     */
    protected void OnVideoQualityBtnClicked() {
        CheckBox videoQualityBtn = mainActivity.findViewById(R.id.main_buttonbar_video_quality_btn);

        // The CheckBox has already flipped its own checked state by the time this posted task
        // runs, so checked means the user just chose HD and unchecked means SD.
        if (videoQualityBtn.isChecked()) {
            mainActivity.ChangeVideoStreamQuality(VIDEO_STREAM_QUALITY.HD);
        }
        else {
            mainActivity.ChangeVideoStreamQuality(VIDEO_STREAM_QUALITY.SD);
        }
    }

    /*
     * More button is clicked
     */
    private void OnMoreButtonClicked(View view) {
        LayoutInflater inflater = (LayoutInflater) mainActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View popView =
                inflater.inflate(R.layout.conf_more_menu_bar, null);
        View anchorView = mainActivity.findViewById(R.id.ButtonBar);

        if (popView == null) {
            return;
        }

        // measure(0, 0) uses UNSPECIFIED specs and so gives the layout's natural size; that width
        // then replaces MATCH_PARENT, so the popup fits its content.
        popView.measure(0, 0);
        mPopupWindow = new PopupWindow(
                popView, MATCH_PARENT, WRAP_CONTENT, true);
        mPopupWindow.setWidth(popView.getMeasuredWidth());

        // Add popup buttons click listener
        MoreButtonListener moreListener =
                new MoreButtonListener(mainActivity, mPopupWindow, popView);

        // Update the menu items according to user's role
        if (mainActivity.IsModerator()) {
            // The conference mode and video quality entries are for moderators only; for other
            // users they are removed from the layout with GONE.
            popView.findViewById(R.id.conf_mode_frame_layout).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.video_quality_frame_layout).setVisibility(View.VISIBLE);
        }
        else {
            popView.findViewById(R.id.conf_mode_frame_layout).setVisibility(View.GONE);
            popView.findViewById(R.id.video_quality_frame_layout).setVisibility(View.GONE);
        }

        ((ImageButton) popView.findViewById(R.id.video_mode))
                .setImageResource(mainActivity.IsHDMode() ? R.drawable.button_sd_c :
                        R.drawable.button_sd);
        popView.findViewById(R.id.video_mode).refreshDrawableState();

        // The icon and the label both follow IsHDMode, so they show the current stream mode each
        // time the menu opens.
        TextView videomode = popView.findViewById(R.id.text_video_mode);
        videomode.setText(mainActivity.IsHDMode() ? R.string.rev_video_quality_hd :
                R.string.rev_video_quality_standard);

        // All three entries share one MoreButtonListener, which was handed this popup and its
        // view.
        popView.findViewById(R.id.conf_mode).setOnClickListener(moreListener);
        popView.findViewById(R.id.video_mode).setOnClickListener(moreListener);
        popView.findViewById(R.id.video_quality).setOnClickListener(moreListener);

        // Set animation for popup window
        mPopupWindow.setAnimationStyle(R.style.conf_anim_menu_bar);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for touches outside it to dismiss it; a drawable
        // with no bitmap supplies one while drawing nothing.
        mPopupWindow.setBackgroundDrawable(
                new BitmapDrawable(mainActivity.getResources(),
                        (Bitmap) null));
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);

        // Gravity.BOTTOM makes y an offset up from the screen bottom, and half the spare height
        // centres the menu; for example, a 1920 px screen and a 400 px menu give y = 760.
        int y = (mDisplay.heightPixels - popView.getMeasuredHeight()) / 2;
        mPopupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, y);
    }

    /*
     * User operation list item click listener
     */
    private AdapterView.OnItemClickListener userOperationCommandListner
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            // Closes the menu first, then maps position straight into mUserOperatioImteList, the
            // same list the adapter shows.
            mOperationListWnd.dismiss();
            UserOperationItem item = mUserOperatioImteList.get(position);
            // The command payload is a JSON object whose only key, user_id, carries the target
            // participant's id.
            JSONObject params = new JSONObject();
            params.put("user_id", item.mUserId);
            mainActivity.SendCommand(item.mCmdId, JSONValue.toJSONString(params));
        }
    };

    /**
     * Builds one participant's menu from the mediator's JSON text. Returns null for an empty
     * string or for text that fails to parse; otherwise returns one item per array element, in
     * array order, and an empty list for [].
     */
    ArrayList<UserOperationItem> getUserOperationList(ParticipantEntity parinticpant) {
        ArrayList<UserOperationItem> operationList =
                new ArrayList<UserOperationItem>();

        String operationText =
                ConferenceSession.m_confMediator.GetMenuOption(parinticpant.id);

        if (operationText.isEmpty()) {
            return null;
        }

        JSONParser parser = new JSONParser();
        JSONArray array = null;
        try {
            // A value that parses but is not an array throws ClassCastException here instead of
            // returning null.
            array = (JSONArray) (parser.parse(operationText));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (array == null) {
            return null;
        }

        Iterator operations = array.iterator();

        while(operations.hasNext()) {
            // Each element must be an object whose menu_comm_id and menu_res_id print as integers;
            // for example, {"menu_comm_id":5,"menu_res_id":12} becomes an item with resource 12,
            // command 5 and this participant's id. A missing key or a non-numeric value throws
            // instead of being skipped.
            JSONObject operation = (JSONObject) operations.next();
            int cmdId = Integer.parseInt(operation.get("menu_comm_id").toString());
            int resId = Integer.parseInt(operation.get("menu_res_id").toString());
            UserOperationItem item = new UserOperationItem(resId, cmdId, parinticpant.id);
            operationList.add(item);
        }

        return operationList;
    }

    final private AdapterView.OnItemClickListener OnParticipantClick =
            new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {

            /**
             * Get User's Information from the list item, MUST skip the header
             */
            if (position > 0) {
                // Row 0 is the count header added in OnUsersBtnClicked, so row 1 maps to
                // participant 0.
                ParticipantEntity item = mParticipantList.get(position - 1);

                // An open operation list is closed before the new menu is looked up, so it also
                // closes when the tapped user has no menu or this user is not a speaker.
                if (mOperationListWnd != null) {
                    mOperationListWnd.dismiss();
                }

                mUserOperatioImteList = getUserOperationList(item);
                /**
                 * If there is no operations for this user, just return
                 */
                if (mUserOperatioImteList == null || mUserOperatioImteList.size() == 0) {
                    return;
                }

                /**
                 * Only speaker can do operations
                 */
                if (!mainActivity.IsSpeaker()) {
                    return;
                }

                /**
                 * Show the Operation window we have all the operations
                 */
                mOperationListWnd = new ListPopupWindow(mainActivity.getApplicationContext());
                mOperationListWnd.setAdapter(
                        new UserContextMenuItemAdapter(mainActivity, mUserOperatioImteList)
                );
                // Fixed pixel sizes: 500 wide and two thirds of the current screen height,
                // truncated; for example, 1920 gives 1267.
                mOperationListWnd.setWidth(500);
                mOperationListWnd.setHeight((int) (getDisplayMetrics().heightPixels * 0.66));
                mOperationListWnd.setAnchorView(
                        mainActivity.findViewById(R.id.ButtonBar));
                // Offset by the participants popup's width plus 10, for example 600 + 10 = 610 px,
                // so the list sits just right of that popup; this reads mUserListWnd, which was
                // set when that popup opened.
                mOperationListWnd.setHorizontalOffset(mUserListWnd.getWidth() + 10);
                // Non-modal, so touches outside this list can still reach the participants popup.
                mOperationListWnd.setModal(false);
                mOperationListWnd.setBackgroundDrawable(new ColorDrawable(0xb0323232));
                // Context.getDrawable(int) exists only from Lollipop on; older releases load the
                // selector through Resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mOperationListWnd.setListSelector(
                            mainActivity.getApplicationContext().getDrawable(
                                    R.drawable.list_item_selector));
                }else {
                    mOperationListWnd.setListSelector(
                            mainActivity.getApplicationContext().getResources().getDrawable(
                                    R.drawable.list_item_selector));
                }
                mOperationListWnd.setOnItemClickListener(userOperationCommandListner);
                mOperationListWnd.show();
            }
        }
    };

    /*
     * Participants button is clicked
     */
    protected void OnUsersBtnClicked(View view) {
        LayoutInflater inflater = (LayoutInflater) mainActivity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View popView =
                inflater.inflate(R.layout.participant_view, null);
        View anchorView = mainActivity.findViewById(R.id.ButtonBar);

        if (popView == null) {
            return;
        }

        ListView list = popView.findViewById(R.id.user_list_view);

        /**
         * Setup the list header
         */
        ViewGroup listheader = (ViewGroup) inflater.inflate(
                R.layout.participant_list_header, null, false);
        // Both counts are set once here when the popup opens.
        TextView count = listheader.findViewById(R.id.header_user_count);
        count.setText(String.valueOf(mParticipantList.size()));
        TextView handsups = listheader.findViewById(R.id.header_hand_up_count);
        handsups.setText(String.valueOf(mainActivity.getHandUpNumber()));
        // The header takes position 0, which shifts every participant row down by one;
        // OnParticipantClick undoes that shift.
        list.addHeaderView(listheader);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            list.setSelector(mainActivity.getApplicationContext().getDrawable(
                    R.drawable.list_item_selector));
        }else{
            list.setSelector(mainActivity.getApplicationContext().getResources().getDrawable(
                    R.drawable.list_item_selector));
        }
        list.setOnItemClickListener(OnParticipantClick);

        list.setAdapter(new ParticipantAdapter(mainActivity.getApplicationContext(),
                mParticipantList));

        // Measured for its natural size; the width and height are then set explicitly below.
        popView.measure(0, 0);

        mUserListWnd = new PopupWindow(
                popView, MATCH_PARENT, WRAP_CONTENT, true);

        ConfModeBtnListener popButtonListener = new ConfModeBtnListener(mainActivity, mUserListWnd);

        // Set animation for popup window
        mUserListWnd.setAnimationStyle(R.style.conf_anim_menu_bar);
        mUserListWnd.setTouchable(true);
        mUserListWnd.setOutsideTouchable(true);
        mUserListWnd.setBackgroundDrawable(new ColorDrawable(0xb0323232));
        mUserListWnd.getContentView().setFocusableInTouchMode(true);
        mUserListWnd.getContentView().setFocusable(true);
        // 600 px wide and as tall as the screen minus the tapped button's height; for example, a
        // 1920 px screen and a 120 px button give 1800.
        mUserListWnd.setWidth(600);
        mUserListWnd.setHeight(getDisplayMetrics().heightPixels - view.getHeight());

        // Placed at the bar's left edge, 50 px up from the bottom.
        int x = anchorView.getLeft();
        mUserListWnd.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, x, 50);
    }

    @Override
    public void onClick(final View view) {
        // Posted instead of run inline, so the work happens after the current click dispatch
        // returns; new Handler() binds to the calling thread's looper, which for a click is the UI
        // thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The bar is toggled before every action, and ids not matched below only get this
                // toggle.
                mainActivity.ShowHideButtonBar();
                int id = view.getId();
                if (id == R.id.main_button_bar_speak_btn) {
                    OnSpeakBtnClicked(view);
                } else if (id == R.id.main_buttonbar_button3) {
                    OnPresenterBtnClicked();
                } else if (id == R.id.main_button_bar_exit) {
                    // The exit reason is sent before Exit(false) is called.
                    mainActivity.SendExitMsg(VoipConstant.CONF_EXTI_CODE_MYSELF_HANG_UP);
                    mainActivity.Exit(false);
                } else if (id == R.id.main_buttonbar_video_quality_btn) {
                    OnVideoQualityBtnClicked();
                } else if (id == R.id.main_users_button) {
                    OnUsersBtnClicked(view);
                } else if (id == R.id.main_more_button) {
                    OnMoreButtonClicked(view);
                }
            }
        });

    }
}
