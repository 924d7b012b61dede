/*
 * Shows a quoted file message with the file name, an icon picked from the name's extension and an
 * optional caption. While the file is not stored locally, it also shows the size, plus a progress
 * bar when a download for it is running. The font size is chosen once in initView from the chat
 * font preference fetched through CommandCenter, then applied to the three texts. Download state
 * is also queried through CommandCenter, by resource id.
 */
package com.lornevo.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import org.dradeza.CommandCenter;
import org.exception.MException;

public class ReplyFileItem extends FrameLayout {

    private Context mContext;
    private FrameLayout mChatShowFramLayout;
    private RelativeLayout mChatShowLayoutchatShowLayout;
    private ImageView mChatFileIcon;
    private TextView mChatMsgFileName;
    private TextView mChatMsgFileSize;
    private ProgressBar mChatBar;
    private ProgressBar mLoadBar;
    private TextView mLoadNum;
    private TextView mTvContent;

    private String fileStorePath;
    /**
     * Text sizes in sp for the small, medium and large chat font settings.
     */
    private final int FONTSIZE_SMALL = 11;
    private final int FONTSIZE_MEDIUM = 17;
    private final int FONTSIZE_LARGE = 25;

    /**
     * Stays at 17 if the preference matches none of the three settings or the command throws
     * MException.
     */
    private int viewFontSize = FONTSIZE_MEDIUM;

    public ReplyFileItem(Context context) {
        this(context, null);
    }

    public ReplyFileItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyFileItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        try {
            // The command result is expected to be an Integer holding one of the
            // ChatSettingActivity font constants.
            Integer currrentTextSize = (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");

            if (currrentTextSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_MEDIUM)) {
                viewFontSize = FONTSIZE_MEDIUM;
            } else if (currrentTextSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_LARGE)) {
                viewFontSize = FONTSIZE_LARGE;
            } else if (currrentTextSize.equals(ChatSettingActivity.CHAT_FONT_SIZE_SMALL)) {
                viewFontSize = FONTSIZE_SMALL;
            }

        } catch (MException e) {
            e.printStackTrace();
        }


        mContext = context;
        // Directory where downloaded files are expected; showContent appends the derived file name
        // to it.
        fileStorePath = DataUtil.getFilePath(Utils.getSDAbsPath());
        View view = LayoutInflater.from(context).inflate(R.layout.reply_file_item, this);
        mChatShowFramLayout = view.findViewById(R.id.chat_show_fram_layout);
        mChatShowLayoutchatShowLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
        mChatFileIcon = view.findViewById(R.id.chat_file_icon);
        mChatMsgFileName = view.findViewById(R.id.chat_msg_file_name);
        mChatMsgFileSize = view.findViewById(R.id.chat_msg_file_size);
        mChatBar = view.findViewById(R.id.chat_bar);

        mLoadBar = view.findViewById(R.id.load_bar);
        mLoadNum = view.findViewById(R.id.load_num);

        mTvContent = view.findViewById(R.id.tv_content);
        // Runs after viewFontSize has been settled above, so the chosen size is the one applied.
        setFontSize(mChatMsgFileName);
        setFontSize(mChatMsgFileSize);
        setFontSize(mTvContent);
    }

    public void showContent(FileReplyMsg fileReplyMsg) {
        FileReplyMsg.FileReplyContent content = fileReplyMsg.getContent();
        if (content != null) {
            // A null name becomes empty, so the extension and title steps below still run.
            String name = content.getName() != null ? content.getName() : "";
            String resId = content.getResourceId();
            String fileName = Utils.getFileNameByParame(name, resId);
            String filePath = fileStorePath + fileName;
            String extension = "";
            // Takes the text after the last dot, so 'report.final.pdf' gives 'pdf'. A name without
            // a dot, or one ending in a dot, gives an empty extension.
            if (name.lastIndexOf(".") != -1) {
                extension = name.substring(name.lastIndexOf(".") + 1);
            }
            mChatMsgFileName.setText(name);
            // The caption row is hidden only for null, so an empty caption still shows an empty
            // row.
            if (content.getCaption() == null) {
                mTvContent.setVisibility(View.GONE);
            } else {
                mTvContent.setVisibility(View.VISIBLE);
            }
            mTvContent.setText(content.getCaption());

            Utils.setImageViewByFileExtension(mChatFileIcon, extension);

            //文件是否存在
            if (Utils.isFileIsExist(filePath)) {
                mChatBar.setVisibility(GONE);
                mChatMsgFileSize.setVisibility(GONE);
            } else {
                String resourceKBLength = Utils.getResourceKBLength(content.getLength());
                mChatMsgFileSize.setText(resourceKBLength);
                mChatMsgFileSize.setVisibility(View.VISIBLE);

                //bar
                if (isDownLoading(content.getResourceId())) {
                    mChatBar.setVisibility(View.VISIBLE);
                } else {
                    mChatBar.setVisibility(View.GONE);
                }

            }
        }

    }

    private boolean isDownLoading(String resourceId) {
        boolean result = false;
        try {
            // Any MException leaves the result false, so the bar is hidden.
            result = (Boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isDownloading", resourceId);
        } catch (MException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setFontSize(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewFontSize);
    }
}
