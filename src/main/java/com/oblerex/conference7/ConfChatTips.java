package com.oblerex.conference7;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.oblerex.conference7.util.ChatEntity;
import com.oblerex.conference7.util.ConfConstValueDefine.commd_id;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The chat tip icon with its unread badge. Tapping it toggles the chat popup, and messages that
 * arrive while the popup is closed are cached until it opens.
 */
public class ConfChatTips {
    private MainActivity mContext = null;
    private View mRootView = null;
    private FrameLayout mRedCircle = null;
    private TextView mReceiptMsgCountText = null;
    private boolean mChatViewVisible = false;
    private int mUneadReceiptCount = 0;
    private PopupWindow mChatPopupWnd = null;
    private ConfGroupChatAdapter mChatAdapter = null;

    private EditText mMessageEditText = null;
    private Button mMessageSendButton = null;
    private View mCurrentEventLayout = null;
    private TextView mCurrentEventText = null;

    private RecyclerView mRecycleView = null;
    private ArrayList<ChatEntity> mCachedMessage = new ArrayList<ChatEntity>();
    private InputMethodManager mIMM = null;

    ConfChatTips(MainActivity context, ConfGroupChatAdapter adapter) {
        mContext = context;
        mChatAdapter = adapter;
        mIMM = (InputMethodManager) (mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    /**
     * Must run before ClearTips or UpdateReceiptMsgCout, which use views found here.
     */
    public void Load() {
        mRootView = mContext.findViewById(R.id.conf_chat_tips);
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggle the chat view
                if (mChatPopupWnd != null && mChatPopupWnd.isShowing()) {
                    mChatPopupWnd.dismiss();
                }
                else {
                    LayoutInflater inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @SuppressLint("InflateParams") View popView =
                            inflater.inflate(R.layout.conf_chat_view, null);
                    View anchorView = mContext.findViewById(R.id.ButtonBar);

                    if (popView == null) {
                        return;
                    }

                    mCurrentEventLayout = popView.findViewById(R.id.layout_group_chat_current_event);

                    mCurrentEventText = popView.findViewById(R.id.text_group_chat_current_event);

                    mMessageEditText = popView.findViewById(R.id.edittext_group_chat_message);

                    mMessageSendButton = popView.findViewById(R.id.button_group_chat_send);

                    // Message send button
                    mMessageSendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Send Conferencing Message
                            if (mMessageEditText.getText().toString().isEmpty()) {
                                return;
                            }

                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat df = new SimpleDateFormat("kk:mm:ss", Locale.getDefault());
                            String formattedDate = df.format(c.getTime());

                            if(mChatAdapter != null) {
                                // The sent message is added to the list locally, without waiting
                                // for the session.
                                mChatAdapter.AddMessage(
                                        new ChatEntity(mMessageEditText.getText().toString(),
                                                formattedDate, false, ""));
                            }


                            String message = mMessageEditText.getText().toString();
                            JSONObject chatmessage = new JSONObject();
                            chatmessage.put("receiver_id", Integer.valueOf(0));
                            chatmessage.put("text", message);
                            // The length is the Java string length, counted in UTF-16 units.
                            chatmessage.put("length", message.length());
                            mContext.SendCommand(commd_id.cmd_chat_message, JSONValue.toJSONString(chatmessage));

                            // The box is cleared only after the command has been sent.
                            mMessageEditText.setText("");
                        }});

                    popView.measure(0, 0);

                    mChatPopupWnd = new PopupWindow(
                            popView, MATCH_PARENT, WRAP_CONTENT, true);

                    // Initialize chat popup window
                    mChatPopupWnd.setBackgroundDrawable(new ColorDrawable(0x7dffffff));
                    mChatPopupWnd.setOutsideTouchable(true);
                    mChatPopupWnd.setTouchable(true);
                    mChatPopupWnd.getContentView().setFocusableInTouchMode(true);
                    mChatPopupWnd.getContentView().setFocusable(true);
                    mChatPopupWnd.setOnDismissListener(mDismissListener);

                    // Setup recycler view
                    mRecycleView = popView.findViewById(R.id.recycler_group_chat);
                    mRecycleView.setAdapter(mChatAdapter);
                    LinearLayoutManager lm = new LinearLayoutManager(mContext);
                    // Reverse layout draws position 0 at the bottom, which is the end
                    // scrollToPosition(0) moves to.
                    lm.setReverseLayout(true);
                    mRecycleView.setLayoutManager(lm);

                    DisplayMetrics dm = new DisplayMetrics();
                    mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // Set animation for popup window
                    mChatPopupWnd.setAnimationStyle(R.style.conf_anim_menu_bar);
                    // The screen width minus one and a half times the tip width, using integer
                    // division. With 1920 px and a tip of 120 this is 1920 - 120 - 60 = 1740.
                    mChatPopupWnd.setWidth(dm.widthPixels - v.getWidth() - v.getWidth() / 2);
                    // Hides the badge only. The stored unread count is reset only when
                    // UpdateReceiptMsgCout runs while the chat is visible.
                    ClearTips();
                    // This replaces mDismissListener, because a PopupWindow keeps only one dismiss
                    // listener. It also hides the whole tip view 500 ms after the popup closes.
                    mChatPopupWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            SetChatViewVisible(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRootView.setVisibility(View.INVISIBLE);
                                }
                            }, 500);
                        }
                    });
                    mChatPopupWnd.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, v.getLeft(), v.getBottom());

                    // Until this flag is set, AddReceiptMessage sends incoming messages to the
                    // cache.
                    SetChatViewVisible(true);

                    // Posted so the cached messages load after the popup is shown. The order is
                    // load, clear the cache, then scroll. Messages that arrive after the flag is
                    // set go straight to the adapter and never reach the cache.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(mCachedMessage.size() > 0) {
                                LoadReceitMessage(mCachedMessage);
                                mCachedMessage.clear();
                                mRecycleView.scrollToPosition(0);
                            }
                        }
                    });
                }
            }
        });

        mRedCircle = mRootView.findViewById(R.id.view_alert_red_circle);
        mReceiptMsgCountText = mRootView.findViewById(R.id.view_alert_count_textview);
    }

    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            SetChatViewVisible(false);
        }
    };

    public void ClearTips() {
        boolean redCircleVisible = (mRedCircle.getVisibility() == View.VISIBLE);

        if(redCircleVisible) {
            mRedCircle.setVisibility(View.GONE);
        }

        mReceiptMsgCountText.setText("");
    }

    /**
     * While the chat is visible, the badge is hidden and the running count goes back to zero.
     * Otherwise unreadCount is added to the total and shown.
     */
    public void UpdateReceiptMsgCout(int unreadCount) {
        boolean redCircleVisible = (mRedCircle.getVisibility() == View.VISIBLE);

        if(IsChatViewVisible()) {
            if(redCircleVisible) {
                mRedCircle.setVisibility(View.GONE);
            }
            mReceiptMsgCountText.setText("");
            mUneadReceiptCount = 0;
        } else {
            if(!redCircleVisible) {
                mRedCircle.setVisibility(View.VISIBLE);
            }
            mUneadReceiptCount += unreadCount;
            mReceiptMsgCountText.setText(String.valueOf(mUneadReceiptCount));
        }
    }

    /**
     * While the popup is closed, messages wait in the cache until it next opens.
     */
    public void AddReceiptMessage(ChatEntity chatMsg) {
        if(IsChatViewVisible()) {
            mChatAdapter.AddMessage(chatMsg);
        } else {
            mCachedMessage.add(chatMsg);
        }
    }

    public void SetChatViewVisible(boolean visible) {
        mChatViewVisible = visible;
    }

    public boolean IsChatViewVisible() {
        return mChatViewVisible;
    }

    public void LoadReceitMessage(List<ChatEntity> oldMsgList) {
        mChatAdapter.LoadMessageFrom(oldMsgList);
    }

    /**
     * Reports the popup's real showing state, which can differ from the mChatViewVisible flag.
     */
    public boolean isChatWndVisible() {
        if(null == mChatPopupWnd)
        {
            return false;
        }
        return mChatPopupWnd.isShowing();
    }
}
