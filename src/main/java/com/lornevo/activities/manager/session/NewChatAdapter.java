/*
 * Renders a chat thread in a RecyclerView, one row per Topic in a shared SortedTopicMap, with the
 * layout picked from the content type, the recalled flag and whether the logged-in user sent it.
 * onBindViewHolder first advances the read-tracking sequences and posts read reports to the chat
 * Handler given to the constructor, then hands the topic to the holder's bindData. Holders share
 * helpers for date headers, send and read status, unread dividers, selection checkboxes and image
 * sizing and loading, and they read adapter-wide state, so setters need a later notify to take
 * effect. User actions leave through listener interfaces or numbered Messages, and an inner weakly
 * bound Handler refreshes every row after a sticker download.
 */
package com.lornevo.activities.manager.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.ChatSettingActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.SimpleContact;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.ContactTopic;
import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ShareLocationTopic;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.StickerTopic;
import com.lornevo.data.msgs.TCTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.CustomLinkMovementMethod;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.ui.util.AcuTextViewUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.UserCacheManager;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

public class NewChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes understood by MyHandler. downloadFile posts LOADFILE_SUCCESS or LOADFILE_FAILED to it,
     * and REFRES_UI is also sent through the chat handler after a selection toggle. A success code
     * leads to a full notifyDataSetChanged, while the failure codes are accepted but change
     * nothing.
     */
    private static final int LOADRESOURCE_SUCCESS = 0;
    private static final int LOADRESOURCE_FAILED = 1;
    private static final int LOADFILE_SUCCESS = 2;
    private static final int LOADFILE_FAILED = 3;
    private static final int LOADICON_SUCCESS = 4;
    private static final int REFRES_UI = 6;

    private static final String TAG = "ChatAdapter";

    /**
     * Pixel bounds for image and video thumbnail boxes, taken from AppBuffer and fixed once the
     * class is loaded. setImageViewLayoutParam and setImageViewLayoutParamEx clamp or scale a
     * thumbnail's reported size against them.
     */
    private static final int IV_MAX_WIDTH = AppBuffer.MAX_CHAT_IMAGE_WIDTH;

    private static final int IV_MAX_HEIGHT = AppBuffer.MAX_CHAT_IMAGE_HEIGHT;

    private static final int IV_MIN_WIDTH = AppBuffer.MIN_CHAT_IMAGE_WIDTH;

    private static final int IV_MIN_HEIGHT = AppBuffer.MIN_CHAT_IMAGE_HEIGHT;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. They run from 0 to 26 and must stay distinct. Both switches must keep the
     * same pairing of id to holder class, because onBindViewHolder casts the holder it receives
     * according to the id.
     */
    private final int TYPE_1 = 0;

    private final int TYPE_2 = 1;

    private final int TYPE_3 = 2;

    private final int TYPE_4 = 3;

    private final int TYPE_5 = 4;

    private final int TYPE_6 = 5;

    private final int TYPE_7 = 6;

    private final int TYPE_8 = 7;

    private final int TYPE_9 = 8;

    private final int TYPE_10 = 9;

    private final int TYPE_11 = 10;

    private final int TYPE_12 = 11;

    private final int TYPE_13 = 12;

    private final int TYPE_14 = 13;

    private final int TYPE_15 = 14;

    private final int TYPE_16 = 15;

    private final int TYPE_17 = 16;

    private final int TYPE_18 = 17;

    /**
     * TYPE_19 is returned for others' sortrich messages, but both switches handle it together with
     * TYPE_18, so both senders share the chat_me_sortrich_item layout and ViewHolder18.
     */
    private final int TYPE_19 = 18;

    private final int TYPE_20 = 19;

    private final int TYPE_21 = 20;

    private final int TYPE_22 = 21;

    private final int TYPE_23 = 22;

    private final int TYPE_24 = 23;

    /**
     * TYPE_25 to TYPE_27 cover others' links, recalled messages from any sender, and the tccall
     * card that only others' rows have.
     */
    private final int TYPE_25 = 24;
    private final int TYPE_26 = 25;
    private final int TYPE_27 = 26;

    /**
     * Selection mode for all rows. A value of 1 shows each row's checkbox, turns off link handling
     * in message text and makes content taps add or remove the topic in the runtime forward map.
     * Any other value is treated as normal mode. setItemState only stores it, so rows already on
     * screen change only after the list is refreshed.
     */
    private int curItemState = 0;

    /**
     * Text sizes in sp applied by setFontSize. The constructor chooses one from the chat font
     * preference and keeps FONTSIZE_MEDIUM when the preference matches none of the three settings
     * or cannot be read.
     */
    private final Integer FONTSIZE_SMALL = 11;
    private final Integer FONTSIZE_MEDIUM = 17;

    private final Integer FONTSIZE_LARGE = 25;

    private Integer viewFontSize = FONTSIZE_MEDIUM;

    /**
     * Storage folders derived in the constructor from the SD card root. Holders append resource
     * ids and suffixes to them to predict where a downloaded image, thumbnail, audio clip, file or
     * sticker would be stored.
     */
    private String imageStorePath;

    private String thumbnailStorePath;

    private String audoStorePath;

    private String fileStorePath;

    private String emojiStorePath;

    private Context context;

    /**
     * Handler owned by this adapter. It is created on the thread that builds the adapter and turns
     * download results into full list refreshes. It is separate from the handler field, which
     * belongs to the owning screen.
     */
    private MyHandler myHandler;

    /**
     * Topics being shown, owned by the caller and kept by reference. Rows read it by position, and
     * the avatar long press reads it by topic id, so changes made by the owner show up on the next
     * bind or click.
     */
    private SortedTopicMap<String, Topic> list;

    /**
     * Group members whose names, prefixed with @, are turned into blue clickable mentions in
     * message text.
     */
    private SortedMap<String, ContactUserGroup> userGroupSortedMap;

    /**
     * Last progress reported by whichever audio seek bar moved most recently. All audio rows share
     * this one field, and onStopTrackingTouch reads it to seek or to store the position on the
     * topic.
     */
    private int mProgress;

    /**
     * In a single chat, sender names are hidden, own messages can show an unread label, the group
     * read-count badge styling is skipped, and audio progress bars get a fixed size.
     */
    private boolean isSingleChat;//是否是单聊

    /**
     * Logged-in user. Its id decides whether a topic is drawn as an own or an others' row, and
     * whether a read report concerns a message the user sent.
     */
    private SimpleUser loginer;

    /**
     * Highest sequence the other participant is known to have read in a single chat. It starts
     * from the constructor's lastReadSeq and only grows through setSingleOtherTopicReadSeq. It is
     * also raised while binding newer messages from the other side, and judgeUIStateLogic compares
     * each own message's sequence against it.
     */
    private Long singleOtherReadSeq;

    /**
     * Sequence of the single message whose text gets search highlighting, paired with
     * hightlisthKeyList. formatHightlightText paints the keys red only in the message with exactly
     * this sequence.
     */
    private Long hightListhSeq;

    private List<String> hightlisthKeyList;

    private LayoutInflater mInflater;

    /**
     * Default thumbnail box in pixels, read from dimension resources. The sizing methods use it
     * when no branch assigns a size.
     */
    private int ivDefWidth;

    private int ivDefHeight;

    /**
     * Chat handler supplied by the owning screen. The adapter posts numbered messages to it for
     * read reports, divider rows, taps on pictures, text, avatars, read counts and mentions,
     * resend and delete choices, and re-editing of recalled text. What each number does is decided
     * by that handler.
     */
    Handler handler;

    /**
     * Callbacks set by the owner. The message listener is called directly from many rows, so it
     * must be set before any row can be tapped. The audio item listener is null-checked and
     * therefore optional.
     */
    private OnAudioPlayinglistener mOnAudioPlayingListener;//语音播放接口对象
    private OnSeekToChangeListener mOnSeekToChangeListener;
    private OnMessageListener mOnMessageClickListener;
    private OnUserIconClickListener mOnUserIconLongClickListener;
    private AudioItemClickListener mAudioItemClickListener;

    /**
     * Passed unchanged to DataUtil.getUserNameByUIDAndOtherOption whenever a sender name is looked
     * up for an others' row.
     */
    private String teType;
    /**
     * Localized labels loaded once in the constructor: the group read-count prefix and the
     * single-chat read and unread labels.
     */
    private String readBy;
    private String singchatReadStr;
    private String singleChatUnreadStr;
    /**
     * Unread dividers. A row whose sequence is exactly one more than either value shows the
     * divider. readSpliteLimitMaxSeq gives the limit-reached notice and is checked before
     * readSpliteSeq, which gives the ordinary unread notice. A null value disables its divider.
     */
    private Long readSpliteLimitMaxSeq;

    private Long readSpliteSeq;

    /**
     * Read counts per message sequence for this conversation, taken from the runtime's map for
     * teid in the constructor. It is null when the runtime has no entry, and while null no group
     * read counts are shown.
     */
    private SortedMap<Long, TopicReadCount> readCountMap;

    /**
     * Null until setHadReadSeq is called, and while it is null no read reports are posted.
     */
    private Long hadReadSeq;//已通知过的最大已读消息序号

    /**
     * Static map key read from the manifest meta-data. It stays empty if the package info lookup
     * fails.
     */
    private String googleMapKayV1 = "";

    /**
     * Adapter-wide tap gate for message content. The first tap only sets it and schedules a reset
     * one second later, and taps made while it is set perform the action. Because this is a single
     * field, a tap on one row can arm it for a different row.
     */
    private boolean isClick = false;

    /**
     * Captures the conversation context and loads the read counts, labels, storage paths, map key,
     * chat font size and default thumbnail size. lastReadSeq seeds the other side's read position,
     * and chatHandler receives every numbered message this adapter posts.
     */
    public NewChatAdapter(Context context2, String teid, boolean isSingleChat2, SimpleUser loginer2, Long lastReadSeq, Handler chatHandler, String teType) {
        context = context2;
        isSingleChat = isSingleChat2;
        mInflater = LayoutInflater.from(context);
        myHandler = new MyHandler(this);
        this.loginer = loginer2;
        singleOtherReadSeq = lastReadSeq;
        this.handler = chatHandler;
        this.teType = teType;
        // Looks up this conversation's read counts by teid. readCountMap stays null when the
        // runtime has no map or no entry for teid.
        SortedMap<String, SortedMap<Long, TopicReadCount>> curReadCountMap = com.lornevo.runtime.Runtime.getInstance().getActiveTesReadCount();
        if (curReadCountMap != null) {
            if (curReadCountMap.containsKey(teid)) {
                readCountMap = curReadCountMap.get(teid);
            }
        }
        readBy = context.getString(R.string.session_message_readby);
        singchatReadStr = context.getString(R.string.session_message_singlechat_readed);
        singleChatUnreadStr = context.getString(R.string.session_message_singlechat_unread);
        // All five folders derive from the same SD root through DataUtil. The adapter keeps these
        // paths for its whole life.
        String root = Utils.getSDAbsPath();
        imageStorePath = DataUtil.getImagePath(root);
        thumbnailStorePath = DataUtil.getThumbnailPath(root);
        audoStorePath = DataUtil.getAudioPath(root);
        fileStorePath = DataUtil.getFilePath(root);
        emojiStorePath = DataUtil.getAmimenojiPath(root);
        // The key lookup reads application meta-data. A NameNotFoundException is only printed, and
        // googleMapKayV1 keeps its empty default.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            googleMapKayV1 = appInfo.metaData.getString("com.google.android.maps.v2.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reads the chat font size through the command center. The three equals checks map the
        // preference constants onto the sp sizes. Any other value keeps FONTSIZE_MEDIUM, and an
        // MException is printed and also keeps the default.
        try {
            Integer fontsize = (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
            if (fontsize.equals(ChatSettingActivity.CHAT_FONT_SIZE_MEDIUM)) {
                viewFontSize = FONTSIZE_MEDIUM;
            } else if (fontsize.equals(ChatSettingActivity.CHAT_FONT_SIZE_LARGE)) {
                viewFontSize = FONTSIZE_LARGE;
            } else if (fontsize.equals(ChatSettingActivity.CHAT_FONT_SIZE_SMALL)) {
                viewFontSize = FONTSIZE_SMALL;
            }
        } catch (MException e) {
            e.printStackTrace();
        }
        // Pixel sizes from dimension resources, used as the fallback box in the image sizing
        // methods.
        ivDefWidth = context.getResources().getDimensionPixelOffset(R.dimen.chat_thumbnail_default_width);
        ivDefHeight = context.getResources().getDimensionPixelOffset(R.dimen.chat_thumbnail_default_height);
    }

    /**
     * Replaces the data reference only; the caller has to notify the adapter afterwards.
     */
    public void setMessageDataList(SortedTopicMap<String, Topic> list2) {
        list = list2;
    }

    public void setUserGroupSortedMap(SortedMap<String, ContactUserGroup> userGroupSortedMap2) {
        userGroupSortedMap = userGroupSortedMap2;
    }

    /**
     * Only moves the other side's read position forward. With a current value of 10, a call with 8
     * is ignored and a call with 12 sets 12. When nothing is stored yet, any value is taken.
     */
    public void setSingleOtherTopicReadSeq(Long singleReadLast) {
        if (singleOtherReadSeq == null || singleReadLast > singleOtherReadSeq) {
            singleOtherReadSeq = singleReadLast;
        }
    }

    /**
     * Sets the read-report baseline directly, so it can also move backwards.
     * dealWithViewUnreadLogial then reports only bound messages above this value.
     */
    public void setHadReadSeq(Long maxSeq) {
        hadReadSeq = maxSeq;
        LogEx.d(TAG, "hadReadSeq = " + maxSeq);
    }

    /**
     * Sets the ordinary unread divider. The row with sequence seq + 1 shows it, and binding that
     * row posts code 164 to the chat handler.
     */
    public void setReadSpliteSeq(Long seq) {
        readSpliteSeq = seq;
        LogEx.d(TAG, "setReadSpliteSeq = " + seq);
    }

    /**
     * Sets the limit-reached divider, which takes priority over the ordinary one when both fall on
     * the same row.
     */
    public void setReadSpliteLimitMaxSeq(Long maxSeq) {
        readSpliteLimitMaxSeq = maxSeq;
        LogEx.d(TAG, "setReadSpliteLimitMaxSeq = " + maxSeq);
    }

    /**
     * Keys painted red in the message selected by setHightListhSeq. A null list turns highlighting
     * off, and an empty list paints nothing.
     */
    public void setHighlightKeys(List<String> hightlisthKeyList2) {
        hightlisthKeyList = hightlisthKeyList2;
    }

    public void setHightListhSeq(Long hightListhSeq2) {
        hightListhSeq = hightListhSeq2;
    }

    /**
     * @param itemState 0 don't show checkbox 1 show checkbox
     */
    public void setItemState(int itemState) {
        // Only stores the mode. Rows already bound keep their checkbox and listener state until
        // they are rebound.
        curItemState = itemState;
    }

    /**
     * Returns 0 while no list has been set or the list is empty, so the view asks for no rows.
     */
    @Override
    public int getItemCount() {
        if (list != null && list.size() > 0) {
            int size = list.size();
            return size;
        }
        return 0;
    }

    /**
     * Inflates the layout for the view type. Unknown ids fall back to the system row, and TYPE_18
     * and TYPE_19 share one layout. Every root view gets a click listener that looks up the row's
     * current position when tapped and forwards that topic. The holder is then stored as a tag on
     * its root view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView;
        RecyclerView.ViewHolder recyclerHolder = null;
        switch (viewType) {
            case TYPE_1: {
                convertView = mInflater.inflate(R.layout.chat_system_item, parent, false);
                recyclerHolder = new ViewHolder1(convertView);
            }
            break;
            case TYPE_2: {
                convertView = mInflater.inflate(R.layout.chat_me_text_item_ex, parent, false);
                recyclerHolder = new ViewHolder2(convertView);
            }
            break;
            case TYPE_3: {
                convertView = mInflater.inflate(R.layout.chat_me_pic_item_ex, parent, false);
                recyclerHolder = new ViewHolder3(convertView);
            }
            break;
            case TYPE_4: {
                convertView = mInflater.inflate(R.layout.chat_me_contact_item_ex, parent, false);
                recyclerHolder = new ViewHolder4(convertView);
            }
            break;
            case TYPE_5: {
                convertView = mInflater.inflate(R.layout.chat_me_voice_item_ex, parent, false);
                recyclerHolder = new ViewHolder5(convertView);
            }
            break;
            case TYPE_6: {
                convertView = mInflater.inflate(R.layout.chat_he_text_item_ex, parent, false);
                recyclerHolder = new ViewHolder6(convertView);
            }
            break;
            case TYPE_7: {
                convertView = mInflater.inflate(R.layout.chat_he_pic_item_ex, parent, false);
                recyclerHolder = new ViewHolder7(convertView);
            }
            break;
            case TYPE_8: {
                convertView = mInflater.inflate(R.layout.chat_he_contact_item_ex, parent, false);
                recyclerHolder = new ViewHolder8(convertView);
            }
            break;
            case TYPE_9: {
                convertView = mInflater.inflate(R.layout.chat_he_voice_item_ex, parent, false);
                recyclerHolder = new ViewHolder9(convertView);
            }
            break;
            case TYPE_10: {
                convertView = mInflater.inflate(R.layout.chat_me_video_item_ex, parent, false);
                recyclerHolder = new ViewHolder10(convertView);
            }
            break;
            case TYPE_11: {
                convertView = mInflater.inflate(R.layout.chat_he_video_item_ex, parent, false);
                recyclerHolder = new ViewHolder11(convertView);
            }
            break;
            case TYPE_12: {
                convertView = mInflater.inflate(R.layout.chat_me_file_item_ex, parent, false);
                recyclerHolder = new ViewHolder12(convertView);
            }
            break;
            case TYPE_13: {
                convertView = mInflater.inflate(R.layout.chat_he_file_item_ex, parent, false);
                recyclerHolder = new ViewHolder13(convertView);
            }
            break;
            case TYPE_14: {
                convertView = mInflater.inflate(R.layout.chat_me_location_item_ex, parent, false);
                recyclerHolder = new ViewHolder14(convertView);
            }
            break;
            case TYPE_15: {
                convertView = mInflater.inflate(R.layout.chat_he_location_item_ex, parent, false);
                recyclerHolder = new ViewHolder15(convertView);
            }
            break;
            case TYPE_16: {
                convertView = mInflater.inflate(R.layout.chat_me_sticker_item, parent, false);
                recyclerHolder = new ViewHolder16(convertView);
            }
            break;
            case TYPE_17: {
                convertView = mInflater.inflate(R.layout.chat_he_sticker_item, parent, false);
                recyclerHolder = new ViewHolder17(convertView);
            }
            break;
            case TYPE_18:
            case TYPE_19: {
                convertView = mInflater.inflate(R.layout.chat_me_sortrich_item, parent, false);
                recyclerHolder = new ViewHolder18(convertView);
            }
            break;
            case TYPE_20: {
                convertView = mInflater.inflate(R.layout.chat_me_voip_item, parent, false);
                recyclerHolder = new ViewHolder20(convertView);
            }
            break;
            case TYPE_21: {
                convertView = mInflater.inflate(R.layout.chat_he_voip_item, parent, false);
                recyclerHolder = new ViewHolder21(convertView);
            }
            break;
            case TYPE_22: {
                convertView = mInflater.inflate(R.layout.chat_me_sharelocation_item, parent, false);
                recyclerHolder = new ViewHolder22(convertView);
            }
            break;
            case TYPE_23: {
                convertView = mInflater.inflate(R.layout.chat_he_sharelocation_item, parent, false);
                recyclerHolder = new ViewHolder23(convertView);
            }
            break;
            case TYPE_24: {
                convertView = mInflater.inflate(R.layout.chat_me_link_item, parent, false);
                recyclerHolder = new ViewHolder24(convertView);
            }
            break;
            case TYPE_25: {
                convertView = mInflater.inflate(R.layout.chat_he_link_item, parent, false);
                recyclerHolder = new ViewHolder25(convertView);
            }
            break;
            case TYPE_26: {
                convertView = mInflater.inflate(R.layout.chat_recalled_layout, parent, false);
                recyclerHolder = new ViewHolder26(convertView);
            }
            break;
            case TYPE_27: {
                convertView = mInflater.inflate(R.layout.chat_assistant, parent, false);
                recyclerHolder = new ViewHolder27(convertView);
            }
            break;
            // A type id outside the table still gets a system row, so recyclerHolder is never left
            // null.
            default: {
                //return another new type View
                convertView = mInflater.inflate(R.layout.chat_system_item, parent, false);
                recyclerHolder = new ViewHolder1(convertView);
            }
            break;
        }
        // Effectively final copy of the holder for the lambda. getAdapterPosition is read at tap
        // time, so the forwarded topic follows the row's position after insertions or removals.
        RecyclerView.ViewHolder finalHolder = recyclerHolder;
        convertView.setOnClickListener((v) -> {
            int position = finalHolder.getAdapterPosition();
            mOnMessageClickListener.onMessageClick(list.get(position), position, null);
        });
        // Stores the holder under tag_recycler_holder, so code that has only the root view can
        // reach its holder.
        convertView.setTag(R.id.tag_recycler_holder, recyclerHolder);
        return recyclerHolder;
    }

    /**
     * Partial binding. The superclass is called first. With an empty payload list the full bind
     * below also runs. With any payload, the seek bar of an own or others' voice row is set from
     * the topic's stored progress. The payload objects are never inspected, so any payload
     * triggers this refresh.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof ViewHolder5) {
                ViewHolder5 viewHolder5 = (ViewHolder5) holder;
                // The cast assumes that audio topics, which getItemViewType routes to ViewHolder5
                // and ViewHolder9, are MediaTopic instances.
                MediaTopic topic = (MediaTopic) list.get(position);
                viewHolder5.mSbAudio.setProgress(topic.getProgress());
            } else if (holder instanceof ViewHolder9) {
                ViewHolder9 viewHolder9 = (ViewHolder9) holder;
                MediaTopic topic = (MediaTopic) list.get(position);
                viewHolder9.mSbAudio.setProgress(topic.getProgress());
            }
        }
    }

    /**
     * Full bind. Read tracking runs before any view work and on every bind, including rebinds of
     * rows already seen. The view type is then recomputed to choose which holder class to cast to,
     * and the topic is fetched by position again for bindData.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Topic msg = list.get(position);
        // Both updates run before bindData, so the holder sees the sequences as raised by this
        // message. Rows bound earlier keep their state until they are rebound.
        dealWithViewUnreadLogial(msg);
        dealWithSingleChatOtherReadLogical(msg);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_1: {
                ViewHolder1 holder1 = (ViewHolder1) holder;
                holder1.bindData(list.get(position), position);
            }
            break;
            case TYPE_2: {
                ViewHolder2 holder2 = (ViewHolder2) holder;
                holder2.bindData(list.get(position), position);
            }
            break;
            case TYPE_3: {
                ViewHolder3 holder3 = (ViewHolder3) holder;
                holder3.bindData(list.get(position), position);
            }
            break;
            case TYPE_4: {
                ViewHolder4 holder4 = (ViewHolder4) holder;
                holder4.bindData(list.get(position), position);
            }
            break;
            case TYPE_5: {
                ViewHolder5 holder5 = (ViewHolder5) holder;
                holder5.bindData(list.get(position), position);
            }
            break;
            case TYPE_6: {
                ViewHolder6 holder6 = (ViewHolder6) holder;
                holder6.bindData(list.get(position), position);
            }
            break;
            case TYPE_7: {
                ViewHolder7 holder7 = (ViewHolder7) holder;
                holder7.bindData(list.get(position), position);
            }
            break;
            case TYPE_8: {
                ViewHolder8 holder8 = (ViewHolder8) holder;
                holder8.bindData(list.get(position), position);
            }
            break;
            case TYPE_9: {
                ViewHolder9 holder9 = (ViewHolder9) holder;
                holder9.bindData(list.get(position), position);
            }
            break;
            case TYPE_10: {
                ViewHolder10 holder10 = (ViewHolder10) holder;
                holder10.bindData(list.get(position), position);
            }
            break;
            case TYPE_11: {
                ViewHolder11 holder11 = (ViewHolder11) holder;
                holder11.bindData(list.get(position), position);
            }
            break;
            case TYPE_12: {
                ViewHolder12 holder12 = (ViewHolder12) holder;
                holder12.bindData(list.get(position), position);
            }
            break;
            case TYPE_13: {
                ViewHolder13 holder13 = (ViewHolder13) holder;
                holder13.bindData(list.get(position), position);
            }
            break;
            case TYPE_14: {
                ViewHolder14 holder14 = (ViewHolder14) holder;
                holder14.bindData(list.get(position), position);
            }
            break;
            case TYPE_15: {
                ViewHolder15 holder15 = (ViewHolder15) holder;
                holder15.bindData(list.get(position), position);
            }
            break;
            case TYPE_16: {
                ViewHolder16 holder16 = (ViewHolder16) holder;
                holder16.bindData(list.get(position), position);
            }
            break;
            case TYPE_17: {
                ViewHolder17 holder17 = (ViewHolder17) holder;
                holder17.bindData(list.get(position), position);
            }
            break;
            case TYPE_18:
            case TYPE_19: {
                ViewHolder18 holder18 = (ViewHolder18) holder;
                holder18.bindData(list.get(position), position);
            }
            break;
            case TYPE_20: {
                ViewHolder20 holder20 = (ViewHolder20) holder;
                holder20.bindData(list.get(position), position);
            }
            break;
            case TYPE_21: {
                ViewHolder21 holder21 = (ViewHolder21) holder;
                holder21.bindData(list.get(position), position);
            }
            break;
            case TYPE_22: {
                ViewHolder22 holder22 = (ViewHolder22) holder;
                holder22.bindData(list.get(position), position);
            }
            break;
            case TYPE_23: {
                ViewHolder23 holder23 = (ViewHolder23) holder;
                holder23.bindData(list.get(position), position);
            }
            break;
            case TYPE_24: {
                ViewHolder24 holder24 = (ViewHolder24) holder;
                holder24.bindData(list.get(position), position);
            }
            break;
            case TYPE_25: {
                ViewHolder25 holder25 = (ViewHolder25) holder;
                holder25.bindData(list.get(position), position);
            }
            break;
            case TYPE_26: {
                ViewHolder26 holder26 = (ViewHolder26) holder;
                holder26.bindData(list.get(position), position);
            }
            break;
            case TYPE_27: {
                ViewHolder27 holder27 = (ViewHolder27) holder;
                holder27.bindData(list.get(position), position);
            } break;
            default: {
            }
        }
    }

    /**
     * Chooses the row kind. A null topic and the system content type both give TYPE_1. A recalled
     * topic of any other type gives TYPE_26 before the sender is considered. Otherwise the sender
     * id, compared with the logged-in user's id, picks the own or the others' table. For example,
     * a recalled own text gives TYPE_26, a normal own text gives TYPE_2, and the same text from
     * someone else gives TYPE_6.
     */
    @Override
    public int getItemViewType(int position) {
        //根据不同情况返回不同的ViewType值
        Topic msg = list.get(position);
        // Logs the list size and position, then draws the row as a system row instead of
        // dereferencing the null topic.
        if (msg == null) {
            LogEx.w(TAG, "getItemViewType() NullPointerException will happen msg is null !!!  list size == " + (list != null ? (list.size()) : null) + "  position == " + position);
            return TYPE_1;
        }
        String id = loginer.getId();
        String uid = msg.getUserId();
        String type = msg.getContentType();

        if ("system".equals(type)) {
            return TYPE_1;
        } else if (msg.isRecalled()) {
            return TYPE_26;
        }

        // The comparison is id.equals(uid), so a topic with a null sender id is treated as someone
        // else's.
        if (id.equals(uid)) {//代表是自己的消息
            if ("text".equals(type)) {
                return TYPE_2;
            } else if ("image".equals(type)) {
                return TYPE_3;
            } else if ("contact".equals(type)) {
                return TYPE_4;
            } else if ("audio".equals(type)) {
                return TYPE_5;
            } else if ("video".equals(type)) {
                return TYPE_10;
            } else if ("file".equals(type)) {
                return TYPE_12;
            } else if ("location".equals(type)) {
                return TYPE_14;
            } else if ("sticker".equals(type)) {
                return TYPE_16;
            } else if ("sortrich".equals(type)) {
                return TYPE_18;
            } else if ("videocall".equals(type) || "audiocall".equals(type) || "voicecall".equals(type) || "pttcall".equals(type)
                    || "videochat".equals(type)) {
                // Five call content types share one own call row. ViewHolder20 later picks the
                // icon by content type.
                return TYPE_20;
            } else if ("sharelocation".equals(type)) {
                return TYPE_22;
            } else if ("link".equals(type)) {
                return TYPE_24;
            }
        } else {//代表是对方的消息
            if ("text".equals(type)) {
                return TYPE_6;
            } else if ("image".equals(type)) {
                return TYPE_7;
            } else if ("contact".equals(type)) {
                return TYPE_8;
            } else if ("audio".equals(type)) {
                return TYPE_9;
            } else if ("video".equals(type)) {
                return TYPE_11;
            } else if ("file".equals(type)) {
                return TYPE_13;
            } else if ("location".equals(type)) {
                return TYPE_15;
            } else if ("sticker".equals(type)) {
                return TYPE_17;
            } else if ("sortrich".equals(type)) {
                return TYPE_19;
            } else if ("videocall".equals(type) || "audiocall".equals(type) || "voicecall".equals(type) || "pttcall".equals(type)
                    || "videochat".equals(type)) {
                return TYPE_21;
            } else if ("sharelocation".equals(type)) {
                return TYPE_23;
            } else if ("link".equals(type)) {
                return TYPE_25;
            } else if ("tccall".equals(type)) {
                // Only others' rows have a tccall layout; an own tccall falls through to TYPE_1.
                return TYPE_27;
            }
        }
        // Any content type not listed above, from either sender, is drawn with the system layout,
        // whose holder shows text only for a TextTopic.
        return TYPE_1;
    }

    /**
     * Hides the sender name in single chats and shows it in all other chats; the caller sets the
     * name text separately.
     */
    private void setUserNameVisible(TextView tv) {
        if (isSingleChat) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides whether the unread divider sits above this row. The limit notice wins: with
     * readSpliteLimitMaxSeq 41 and readSpliteSeq 41, the row with sequence 42 shows the limit
     * text. With only readSpliteSeq 41, row 42 shows the ordinary notice and every other row hides
     * the divider. Null views are skipped, and hiding leaves the text as it was.
     */
    private void judgeIsShowSpliteViewLogical(Long seq, RelativeLayout tabLayout, TextView tabTv) {
        if (readSpliteLimitMaxSeq != null && seq != null && (seq - 1) == readSpliteLimitMaxSeq) {
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            if (tabTv != null) {
                tabTv.setText(R.string.unread_msg_limitmax_notice);
            }
        } else if (readSpliteSeq != null && seq != null && (seq - 1) == readSpliteSeq) {
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            if (tabTv != null) {
                tabTv.setText(R.string.unread_msg_notice);
            }
        } else {
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paints the checkbox as checked when the topic id is in the runtime forward map. Outside
     * selection mode nothing changes here, because every caller sets the checkbox visibility
     * itself.
     */
    private void judgeCheckBoxStateLogical(ImageView imageView, String topicId) {
        if (curItemState == 1) {
            if (com.lornevo.runtime.Runtime.getInstance().getForwarMap().containsKey(topicId)) {
                imageView.setImageResource(R.drawable.imagepick_chekicon_pressed);
            } else {
                imageView.setImageResource(R.drawable.imagepick_chekicon_normal);
            }
        }
    }

    /**
     * Read reporting driven by binding. When a bound message has a positive sequence above
     * hadReadSeq, hadReadSeq jumps to it and code 160 goes to the chat handler with the sequence,
     * the topic id and whether the logged-in user sent it. For example, with hadReadSeq 100,
     * binding 103 reports 103, and binding 101 afterwards reports nothing. Binding the row just
     * after either divider also posts code 164, and it does so on every bind of that row.
     */
    private void dealWithViewUnreadLogial(Topic topic) {
        Long curMessageSeq = topic.getSequence();
        if (hadReadSeq != null && curMessageSeq != null && curMessageSeq > 0) {
            if (curMessageSeq > hadReadSeq) {
                hadReadSeq = curMessageSeq;
                Bundle bundle = new Bundle();
                bundle.putLong("hadReadTopicSeq", hadReadSeq);
                bundle.putString("hadReadTopicId", topic.getId());
                boolean isSendFromLoginerTmp = false;
                // Defaults to false when either id is missing, so a report for a topic without a
                // sender is marked as not sent by the user.
                if (topic.getUserId() != null && loginer != null && loginer.getId() != null) {
                    isSendFromLoginerTmp = topic.getUserId().equals(loginer.getId());
                }
                bundle.putBoolean("hadReadTopicIsSendFromLoginer", isSendFromLoginerTmp);
                Message message = handler.obtainMessage();
                message.setData(bundle);
                message.what = 160;
                handler.sendMessage(message);
            }
        }
        if (readSpliteSeq != null && curMessageSeq != null && ((curMessageSeq - 1) == readSpliteSeq)) {
            handler.sendEmptyMessage(164);
        }

        if (readSpliteLimitMaxSeq != null && curMessageSeq != null && ((curMessageSeq - 1) == readSpliteLimitMaxSeq)) {
            handler.sendEmptyMessage(164);
        }

    }

    /**
     * In a single chat, binding a message from the other participant whose sequence is above
     * singleOtherReadSeq raises the value to that sequence. Afterwards judgeUIStateLogic shows the
     * read label on own messages up to that sequence. Nothing happens while singleOtherReadSeq is
     * null, and own messages never raise it.
     */
    private void dealWithSingleChatOtherReadLogical(Topic topic) {
        if (isSingleChat && topic != null && singleOtherReadSeq != null && topic.getSequence() != null && topic.getSequence() > singleOtherReadSeq) {
            if (loginer != null && !loginer.getId().equals(topic.getUserId())) {
                singleOtherReadSeq = topic.getSequence();
            }
        }
    }

    /**
     * Sets the two time labels of a row. The short time is hidden with INVISIBLE, which keeps its
     * space, while the topic is still in the runtime sending map. The date header shows on the
     * first row and whenever this row and the previous one fall on different days according to
     * TimeUtil.isInOneDay.
     */
    private void TimeShowLogic(TextView timeTv, TextView chatDetailTv, Topic entity, int position) {
        if (com.lornevo.runtime.Runtime.getInstance().getSendingTopic().containsKey(entity.getId()) && chatDetailTv != null) {
            chatDetailTv.setVisibility(View.INVISIBLE);
        } else {
            if (chatDetailTv != null) {
                chatDetailTv.setText(TimeUtil.formatSimpleTime(entity.getCreateTime()));
                chatDetailTv.setVisibility(View.VISIBLE);
            }
        }
        Long curCreateTime = entity.getCreateTime();
        if (position == 0) {
            timeTv.setVisibility(View.VISIBLE);
            timeTv.setText(TimeUtil.formatYMDTime(curCreateTime));
        } else if (position > 0) {
            Topic lastTopic = list.get(position - 1);
            boolean isOneDay = TimeUtil.isInOneDay(curCreateTime, lastTopic.getCreateTime());
            if (!isOneDay) {
                timeTv.setVisibility(View.VISIBLE);
                timeTv.setText(TimeUtil.formatYMDTime(curCreateTime));
            } else {
                timeTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fits an image thumbnail box from its reported width and height, then sets the scale type.
     * Squares are clamped between the minimum and maximum sizes. Shapes whose whole-number aspect
     * ratio reaches the limit ratio get a fixed crop box. All other shapes are scaled by their
     * aspect ratio toward the limits. Nothing happens unless sizes holds exactly two values.
     */
    private void setImageViewLayoutParam(ImageView iv, Integer[] sizes) {
        if (iv != null && sizes != null && sizes.length == 2) {
            Log.d(TAG, "setImageViewLayoutParam: " + "maxWidth==" + IV_MAX_WIDTH + "  maxHeight==" + IV_MAX_HEIGHT + " minWidth==" + IV_MIN_WIDTH + "  minHeight==" + IV_MIN_HEIGHT);
            // Set only for the fixed-box cases, where the box does not follow the picture's shape,
            // so the picture is cropped rather than stretched.
            boolean isUnNormalImage = false;
            int sWidth = sizes[0];
            int sHeight = sizes[1];
            //如果发生异常我们就设置为默认的图片
            int targetWidth = ivDefWidth;
            int targetHeight = ivDefHeight;

            Log.d(TAG, "setImageViewLayoutParam:  sWidth==" + sWidth + "  sHeight==" + sHeight);

            // Square pictures: a side below IV_MIN_HEIGHT becomes an IV_MIN_WIDTH square, a side
            // above IV_MAX_HEIGHT becomes an IV_MAX_WIDTH square, and anything in between keeps
            // its own size.
            if (sWidth == sHeight) {//正方形
                if (sHeight < IV_MIN_HEIGHT) {
                    //图片太小了
                    targetWidth = IV_MIN_WIDTH;
                    targetHeight = IV_MIN_WIDTH;
                } else if (sHeight > IV_MAX_HEIGHT) {
                    //图片很大
                    targetWidth = IV_MAX_WIDTH;
                    targetHeight = IV_MAX_WIDTH;
                } else {//大小合适，保持原尺寸
                    targetWidth = sWidth;
                    targetHeight = sHeight;
                }
            } else if ((sWidth / sHeight) >= (IV_MAX_WIDTH / IV_MIN_HEIGHT)) {//过宽
                // Too wide. The ratio width / height is compared with IV_MAX_WIDTH /
                // IV_MIN_HEIGHT, both computed with int division. If those limits were 600 and
                // 100, the threshold would be 6. A 1300x200 picture (ratio 6) would then get the
                // fixed box of IV_MAX_WIDTH by IV_MIN_WIDTH and be cropped, while 1100x200 (ratio
                // 5) would go on to the proportional branch.
                targetWidth = IV_MAX_WIDTH;
                targetHeight = IV_MIN_WIDTH;
                isUnNormalImage = true;
            } else if ((sHeight / sWidth) >= (IV_MAX_HEIGHT / IV_MIN_WIDTH)) {//过长
                targetHeight = IV_MAX_HEIGHT;
                targetWidth = IV_MIN_WIDTH;
                isUnNormalImage = true;
            } else {//正常
                // Proportional case for landscape pictures. Each formula multiplies before
                // dividing, so integer division loses as little as possible.
                if (sWidth > sHeight) {//宽>高
                    if (sWidth < IV_MAX_WIDTH) {//宽小于最大宽度
                        // Too short: the height is raised to IV_MIN_HEIGHT and the width follows
                        // the ratio. If the minimum height were 100, a 300x80 picture would become
                        // 375x100.
                        if (sHeight < IV_MIN_HEIGHT) {//但是高度没达到最小高度限制
                            //就把这张图放大到最小高度
                            targetHeight = IV_MIN_HEIGHT;
                            targetWidth = sWidth * targetHeight / sHeight;
                        } else {//高度也满足条件，就不进行拉伸
                            // Already within the limits: the height stays, and the width formula
                            // gives back sWidth unchanged.
                            targetHeight = sHeight;
                            targetWidth = sWidth * targetHeight / sHeight;
                        }
                    } else {//宽超过最大限制，为了避免失真，高度不做限制，宽采用最大宽度
                        // Wider than the limit: the width becomes IV_MAX_WIDTH and the height
                        // follows the ratio with no cap. If the limit were 600, a 1000x500 picture
                        // would become 600x300.
                        targetWidth = IV_MAX_WIDTH;
                        targetHeight = sHeight * targetWidth / sWidth;
                    }
                } else if (sHeight > sWidth) {//高>宽
                    if (sWidth < IV_MAX_WIDTH) {//宽小于最大宽度
                        // Too narrow: the width is raised to IV_MIN_WIDTH. If that were 100, a
                        // 60x90 picture would become 100x150.
                        if (sWidth < IV_MIN_WIDTH) {//宽小于最小宽,设置最小宽作为动态宽
                            targetWidth = IV_MIN_WIDTH;
                            targetHeight = sHeight * targetWidth / sWidth;
                        } else {//宽大于最小宽,就不进行拉伸
                            targetWidth = sWidth;
                            targetHeight = sHeight * targetWidth / sWidth;
                        }
                    } else {//宽超过了最大限制，宽采用最大宽度
                        // Still portrait but wider than IV_MAX_WIDTH: the width is capped and the
                        // height scaled. For example, 800x1000 with a 600 limit becomes 600x750.
                        targetWidth = IV_MAX_WIDTH;
                        targetHeight = sHeight * targetWidth / sWidth;
                    }
                }
            }

            Log.d(TAG, "setImageViewLayoutParam: targetWidth==" + targetWidth + "  targetHeight==" + targetHeight);

            // The layout params created when the layout was inflated are edited in place and set
            // back, so other fields such as margins keep their XML values.
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            iv.setLayoutParams(layoutParams);

            Log.d(TAG, "setImageViewLayoutParam: isUnNormal==" + isUnNormalImage);
            // FIT_XY stretches the picture to the box, which matches its shape in the proportional
            // cases. CENTER_CROP fills the fixed boxes without distorting the picture.
            if (isUnNormalImage) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Alternative sizing that grows pictures toward the maximum sizes instead of keeping their own
     * size. Small pictures widen to IV_MIN_WIDTH, larger squares fill IV_MAX_WIDTH, landscape
     * pictures take the maximum width and portrait pictures the maximum height. The other side
     * follows the ratio and is then clamped. Pictures more than three times longer on one side
     * than the other, counted in whole numbers, are cropped.
     */
    private void setImageViewLayoutParamEx(ImageView iv, Integer[] sizes) {
        if (iv != null && sizes != null && sizes.length == 2) {
            Log.d(TAG, "setImageViewLayoutParam: " + "maxWidth==" + IV_MAX_WIDTH + "  maxHeight==" + IV_MAX_HEIGHT + " minWidth==" + IV_MIN_WIDTH + "  minHeight==" + IV_MIN_HEIGHT);
            boolean isUnNormalImage = false;
            int sWidth = sizes[0];
            int sHeight = sizes[1];
            //如果发生异常我们就设置为默认的图片
            int targetWidth = ivDefWidth;
            // The default box survives only when no branch below matches. That can happen for a
            // square whose side is above one minimum but not the other, for example a side of 120
            // with a minimum width of 100 and a minimum height of 150.
            int targetHeight = ivDefHeight;

            Log.d(TAG, "setImageViewLayoutParam:  sWidth==" + sWidth + "  sHeight==" + sHeight);

            // Both sides at or below the minimums: the width becomes IV_MIN_WIDTH and the height
            // follows the ratio. With a minimum width of 100, a 50x40 picture becomes 100x80.
            if (sWidth <= IV_MIN_WIDTH && sHeight <= IV_MIN_HEIGHT) {//缩略图比最小宽和最小高都要小
                targetWidth = IV_MIN_WIDTH;
                targetHeight = sHeight * targetWidth / sWidth;
                //宽高比例大于3的小图按裁剪方式显示
                if (sWidth > sHeight ? (sWidth / sHeight) > 3 : (sHeight / sWidth) > 3) {
                    // The ratio divides the longer side by the shorter in whole numbers. A 4:1
                    // picture is cropped, but 7:2 (3 in integer terms) is stretched to fit.
                    isUnNormalImage = true;
                }
            } else if (sWidth == sHeight && (sWidth > IV_MIN_WIDTH && sHeight > IV_MIN_HEIGHT)) {
                //正方形按最大宽度显示
                targetWidth = IV_MAX_WIDTH;
                // Squares larger than both minimums are shown at the largest square size, whatever
                // their own size.
                targetHeight = IV_MAX_WIDTH;
            } else if (sWidth > sHeight) {//宽>高
                targetWidth = IV_MAX_WIDTH;
                // Landscape: the height follows the ratio at full width; if the limit were 600, a
                // 1200x300 picture would give 150. Heights at or below IV_MIN_HEIGHT are raised to
                // it, and any larger height is kept, even one above IV_MAX_HEIGHT.
                int calculateHeight = targetWidth * sHeight / sWidth;
                Log.d(TAG, "setImageViewLayoutParam: calculateHeight==" + calculateHeight);
                if (calculateHeight <= IV_MIN_HEIGHT) {
                    targetHeight = IV_MIN_HEIGHT;
                } else if ((IV_MIN_HEIGHT < calculateHeight && calculateHeight <= IV_MAX_HEIGHT) || calculateHeight > IV_MAX_HEIGHT) {
                    targetHeight = calculateHeight;
                }

                // Crops landscape pictures more than three times as wide as tall in whole-number
                // terms, such as 1200x300 (ratio 4).
                if ((sWidth / sHeight) > 3) {//过宽
                    isUnNormalImage = true;
                }
            } else if (sWidth < sHeight) {//长>宽
                targetHeight = IV_MAX_HEIGHT;
                // Portrait: the width follows the ratio at full height. Widths at or below
                // IV_MIN_WIDTH become the minimum, and widths inside the limits are kept. A width
                // above IV_MAX_WIDTH is capped, and the height is recomputed from it. If the
                // limits were 800 high and 500 wide, 300x400 would give a computed width of 600,
                // so the box would become 500x666.
                int calculateWidth = targetHeight * sWidth / sHeight;
                Log.d(TAG, "setImageViewLayoutParam: calculateWidth==" + calculateWidth);
                if (calculateWidth <= IV_MIN_WIDTH) {
                    targetWidth = IV_MIN_WIDTH;
                } else if ((IV_MIN_WIDTH < calculateWidth && calculateWidth <= IV_MAX_WIDTH)) {
                    targetWidth = calculateWidth;
                } else if (calculateWidth > IV_MAX_WIDTH) {
                    //计算出的宽度超过最大宽度时，以最大宽度为基准重新计算高度
                    Log.d(TAG, "setImageViewLayoutParam: after calculateWidth > maxWidth we will base maxWidht reCalculate height");
                    targetWidth = IV_MAX_WIDTH;
                    targetHeight = sHeight * targetWidth / sWidth;
                }

                // Same whole-number crop rule, applied to portrait pictures more than three times
                // as tall as wide.
                if ((sHeight / sWidth) > 3) {//过长
                    isUnNormalImage = true;
                }
            }

            Log.d(TAG, "setImageViewLayoutParam: targetWidth==" + targetWidth + "  targetHeight==" + targetHeight);

            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = targetWidth;
            layoutParams.height = targetHeight;
            iv.setLayoutParams(layoutParams);

            Log.d(TAG, "setImageViewLayoutParam: isUnNormal==" + isUnNormalImage);
            if (isUnNormalImage) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Tapping the picture posts code 165 with the topic object itself to the chat handler. This is
     * separate from the row click path used for the rest of the row.
     */
    private void setImageViewClickListener(ImageView iv, ThumbnailMediaTopic msg) {
        if (iv != null) {
            iv.setOnClickListener((v) -> {
                Message message = handler.obtainMessage();
                message.what = 165;
                message.obj = msg;
                handler.sendMessage(message);
            });
        }
    }

    /**
     * Wires taps and long presses on a row's text. A tap acts only while isClick is set, so the
     * first tap just arms the gate for one second. In selection mode, an acting tap toggles the
     * topic in the runtime forward map and posts REFRES_UI to the chat handler; videocall,
     * audiocall, videochat and sharelocation topics are not toggled. In normal mode it records the
     * tap time in AppBuffer and posts code 155 with the topic.
     */
    private void setContentClickListener(TextView chatContentTv, String topicId, Topic entity, int position) {
        if (chatContentTv != null) {
            chatContentTv.setOnClickListener((v) -> {
                if (isClick) {
                    // A tap that AcuTextViewUtil reports as a touch error is dropped before the
                    // mode is checked.
                    if (AcuTextViewUtil.checkIfTouchEventError(chatContentTv)) {
                        return;
                    }
                    if (curItemState == 1) {//当前采用多选模式
                        if (!"videocall".equals(entity.getContentType()) && !"audiocall".equals(entity.getContentType()) && !"videochat".equals(entity.getContentType()) && !"sharelocation".equals(entity.getContentType())) {//语音通话处理
                            if (com.lornevo.runtime.Runtime.getInstance().getForwarMap().containsKey(topicId)) {
                                com.lornevo.runtime.Runtime.getInstance().getForwarMap().remove(topicId);
                            } else {
                                com.lornevo.runtime.Runtime.getInstance().getForwarMap().put(topicId, entity);
                            }
                            handler.sendEmptyMessage(REFRES_UI);
                        }
                    } else {//当前采用正常模式
                        AppBuffer.textContentClickedTime = System.currentTimeMillis();
                        Message mess = handler.obtainMessage();
                        mess.obj = entity;
                        mess.what = 155;
                        handler.sendMessage(mess);
                    }
                } else {
                    isClick = true;
                    // The reset is posted on the adapter's own handler and runs one second after
                    // the arming tap. Taps made within that second do not extend it.
                    myHandler.postDelayed(() -> isClick = false, 1000);
                }
            });
            // A long press marks AppBuffer as being in a long-click event, then returns the
            // listener's answer, which tells the view whether the press was consumed.
            chatContentTv.setOnLongClickListener((v) -> {
                AppBuffer.curIsLongClickeEvent = true;
                return mOnMessageClickListener.onMessageLongClick(entity, position);
            });
        }
    }

    /**
     * Chooses what sits beside an own message. The branches are tried in order: still sending;
     * read by the other side (singleOtherReadSeq at or above a positive sequence, checked in any
     * chat); unread in a single chat; single chat without a known read position; group count from
     * readCountMap while singleOtherReadSeq is null; failed local message without a positive
     * sequence; and otherwise both views hidden.
     */
    private void judgeUIStateLogic(TextView readCountTv, ImageView stateIv, String topicId, Long seq, boolean isLocalID) {
        // The tag says whether the failed-state dialog may open. Views are recycled, so the tag is
        // reset to false on every bind and only the failed branch sets it back to true. A click
        // listener left on a reused icon then does nothing.
        stateIv.setTag(false);
        // The count is looked up when the label is tapped, not when it is bound, so the latest
        // count is used. Code 125 carries the topic id and the count, and nothing is posted for a
        // missing or zero count.
        readCountTv.setOnClickListener((v) -> {
            LogEx.d(TAG, "int readCountTv.OnClickListener seq == " + seq);
            TopicReadCount readCountInfo = readCountMap != null ? readCountMap.get(seq) : null;
            if (readCountInfo != null && readCountInfo.getCount() > 0) {
                Message msg = handler.obtainMessage();
                msg.obj = topicId;
                Bundle bundle = new Bundle();
                bundle.putInt("viewReadCounts", readCountInfo.getCount());
                msg.setData(bundle);
                msg.what = 125;
                handler.sendMessage(msg);
            }
        });
        // Group chats get the selectable badge background and its padding; the padding values are
        // raw pixels.
        if (!isSingleChat) {
            readCountTv.setBackgroundResource(R.drawable.readby_selector);
            readCountTv.setPadding(10, 1, 10, 1);
        }
        // A topic still in the runtime sending map shows only the sending icon, ahead of any read
        // state.
        if (com.lornevo.runtime.Runtime.getInstance().getSendingTopic().containsKey(topicId)) {
            stateIv.setVisibility(View.VISIBLE);
            readCountTv.setVisibility(View.GONE);
            stateIv.setBackgroundResource(R.drawable.status_sending);
        } else {
            // Example for a single chat with singleOtherReadSeq 50: an own message with sequence
            // 48 or 50 shows the read label, and sequence 52 shows the unread label. A message
            // without a positive sequence falls through to the failed or hidden case.
            if (singleOtherReadSeq != null && seq != null && singleOtherReadSeq >= seq && seq > 0) {//可判断当前消息是否被对方读取，消息是服务器来的
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.VISIBLE);
                readCountTv.setText(singchatReadStr);
            } else if (isSingleChat && seq != null && seq > 0 && singleOtherReadSeq != null && singleOtherReadSeq < seq) {
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.VISIBLE);
                readCountTv.setText(singleChatUnreadStr);
            } else if (isSingleChat && singleOtherReadSeq == null) {//单聊未读取所有之前消息的查看用户
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
            } else if (singleOtherReadSeq == null && seq != null && seq > 0 && readCountMap != null && readCountMap.containsKey(seq)) {
                // Group case: both views start hidden, and the count label appears only for a
                // positive count, formatted as the read-by prefix, a space and the number.
                stateIv.setVisibility(View.GONE);
                readCountTv.setVisibility(View.GONE);
                TopicReadCount readCountInfo = readCountMap.get(seq);
                if (readCountInfo != null && readCountInfo.getCount() > 0) {
                    readCountTv.setVisibility(View.VISIBLE);
                    readCountTv.setText(String.format("%s %d", readBy, readCountInfo.getCount()));
                }
            } else {
                // A locally created message that never received a positive sequence is shown as
                // failed. Its cancelable dialog posts code 123 for the positive button or code 124
                // for the neutral button, each with the topic id. The negative button just closes
                // the dialog.
                if (isLocalID && (seq == null || seq <= 0)) {
                    stateIv.setVisibility(View.VISIBLE);
                    readCountTv.setVisibility(View.GONE);
                    stateIv.setBackgroundResource(R.drawable.status_failed);
                    stateIv.setTag(true);
                    stateIv.setOnClickListener((v) -> {
                        Boolean tag = (Boolean) v.getTag();
                        // Reads the tag at tap time, so an icon rebound into a state other than
                        // failed ignores this listener.
                        if (tag != null && tag == true) {
                            new AlertDialog.Builder(context)
                                    .setCancelable(true)
                                    .setMessage(context.getString(R.string.dialog_resend_msg))
                                    .setPositiveButton(context.getString(R.string.dialog_positive), (dailog, which) -> {
                                        Message msg = handler.obtainMessage();
                                        msg.obj = topicId;
                                        msg.what = 123;
                                        handler.sendMessage(msg);
                                    })
                                    .setNegativeButton(context.getString(R.string.dialog_cancel), (dailog, which) -> dailog.dismiss())
                                    .setNeutralButton(context.getString(R.string.dialog_delete), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Message msg = handler.obtainMessage();
                                            msg.obj = topicId;
                                            msg.what = 124;
                                            handler.sendMessage(msg);
                                        }
                                    })
                                    .create().show();
                        }
                    });
                } else {
                    // Remaining cases, such as an own group message with no read-count entry, show
                    // neither status view.
                    stateIv.setVisibility(View.GONE);
                    readCountTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Wires a sender avatar. A tap posts code 151 with the topic id. A long press looks the topic
     * up by id in the current list, converts its sender from the user cache into a
     * ContactUserGroup and returns the listener's answer. The picture loads from iconUrl with the
     * single-chat icon as placeholder, or that icon is used directly when no URL is given.
     */
    private void userIconShowLogicalEx(final String topicId, ImageView userIconIv, String iconUrl) {
        userIconIv.setOnClickListener((v) -> {
            Message msg1 = handler.obtainMessage();
            msg1.obj = topicId;
            msg1.what = 151;
            handler.sendMessage(msg1);
        });
        userIconIv.setOnLongClickListener((v) -> {
            // The topic is looked up by id at press time, so a topic removed since binding makes
            // the press return false.
            Topic topicEntity = list.get(topicId);
            if (topicEntity != null) {
                ContactUserGroup contactUserGroup = UserCacheManager.getInstance().getUserIfExist(topicEntity.getUserId()).toContactUserGroup();
                return mOnUserIconLongClickListener.onUserIconLongClickListener(contactUserGroup);
            }
            return false;
        });
        simplePicShowLogic(userIconIv, R.drawable.icon_singlechat, iconUrl);
    }

    /**
     * Loads a picture or sticker into imageView. Local files are preferred: first the thumbnail
     * path, then the original path, and the server URL only when neither exists. For stickers the
     * URL is the sticker URL itself. Images and videos use the thumbnail resource id and other
     * types the main resource id, each under the conversation's topic upload path with a .jpg
     * suffix.
     */
    private void picShowLogic(String topicType, String teid, final String topicId, String thumbnailFileLocalPath, String oringinalPathBegin, String resourceId, String tResourceId, ImageView imageView) {
        String thumbnailFileUrl;
        switch (topicType){
            case "sticker": {
                thumbnailFileUrl = resourceId;
            }break;
            case "image":
            case "video": {
                thumbnailFileUrl = Conf.getAcuChatServer() + "/rest/apis/chat/" + teid + "/topic/" + topicId + "/upload/" + tResourceId + ".jpg";
            }break;
            default: {
                thumbnailFileUrl = Conf.getAcuChatServer() + "/rest/apis/chat/" + teid + "/topic/" + topicId + "/upload/" + resourceId + ".jpg";
            }break;
        }
        int placeholderResId;
        switch (topicType){
            case "sticker": {
                // Stickers pass -1 instead of a drawable id. Location topics get the location
                // placeholder, and every other type gets the generic chat placeholder.
                placeholderResId = -1;
            }break;
            case "location": {
                placeholderResId = R.drawable.icon_location_default;
            } break;
            default: {
                placeholderResId = R.drawable.chat_iv_placeholder;
            }break;
        }

        // Example for an image whose thumbnail is missing locally but whose original exists: the
        // original file is loaded. If neither file exists, the server path
        // /rest/apis/chat/teid/topic/topicId/upload/tResourceId.jpg is requested.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        if (Utils.isFileIsExist(thumbnailFileLocalPath)) {//优先缩略图
            builder.file(new File(thumbnailFileLocalPath));
            Log.d(TAG, "picShowLogic: load from thumbFile");
        } else if (Utils.isFileIsExist(oringinalPathBegin)) {
            builder.file(new File(oringinalPathBegin));
            Log.d(TAG, "picShowLogic: load from sourceFile");
        } else {
            builder.url(thumbnailFileUrl);
        }
        ImageOptions options = builder.targetView(imageView).placeHodler(placeholderResId).withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(context, options);
    }

    /**
     * Shows an animated sticker. While the sticker URL is already downloading nothing is done, and
     * the caller's spinner stays visible. If the local file exists, it is loaded with disk cache
     * type 1 and animation on, and the spinner is hidden whether loading succeeds or fails.
     * Otherwise a download to the local path starts; on success MyHandler refreshes the whole
     * list, and the rebind then finds the file.
     */
    private void stickerShowLogic(String topicId, String stickerUrl, String stickerLocalPath, ImageView iv, ProgressBar progressBar) {
        if (!isFileDownloading(stickerUrl)) {
            if (Utils.isFileIsExist(stickerLocalPath)) {
                File stickerFile = new File(stickerLocalPath);
                ImageOptions.Builder builder = new ImageOptions.Builder();
                builder.file(stickerFile);
                builder.diskCacheType(1);
                builder.dontAnimate(false);
                ImageOptions options = builder.targetView(iv).withCustomHeader(true).requestListener(new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String errorMsg) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).build();
                AcuImageLoader.getInstance().loadImage(context, options);
            } else {
                LogEx.d(TAG, "sticker not exist begian download sticker topicId= " + topicId + " stickerUrl= " + stickerUrl + " stickerLocalPath= " + stickerLocalPath);
                //本地文件不存在则尝试下载当前url到本地路径
                downloadFile(topicId, stickerUrl, stickerLocalPath, "location");
            }
        }
    }

    /**
     * Loads a static map image by URL with the location placeholder. Unlike the other loads, it
     * asks for no custom header.
     */
    private void locationPicShowLogic(String mapUrl, ImageView imageView) {
        ImageOptions options = new ImageOptions.Builder().targetView(imageView).url(mapUrl).placeHodler(R.drawable.icon_location_default).withCustomHeader(false).build();
        AcuImageLoader.getInstance().loadImage(context, options);
    }

    /**
     * Loads a remote picture. Paths that already start with http are used as given, and others go
     * through DataUtil.formatImageUrl. A null or empty path sets resId as the view's background
     * rather than its image.
     */
    private void simplePicShowLogic(ImageView iv, int resId, String accessPath) {
        if (accessPath != null && !"".equals(accessPath)) {
            String fromProvider = accessPath.startsWith("http") ? accessPath : DataUtil.formatImageUrl(accessPath);
            ImageOptions options = new ImageOptions.Builder().targetView(iv).url(fromProvider).placeHodler(resId).withCustomHeader(true).requestListener(new MyRequestListener() {
                @Override
                public boolean onLoadFailed(String errorMsg) {
                    return false;
                }

                @Override
                public boolean onResourceReady() {
                    return false;
                }
            }).build();
            AcuImageLoader.getInstance().loadImage(context, options);
        }else {
            iv.setBackgroundResource(resId);
        }
    }

    /**
     * Shows a sortrich thumbnail from a local file. DataUtil.judgeLocalImageFile runs first with
     * the loading placeholder, and a bitmap from BitmapCache then replaces the image only when one
     * is returned.
     */
    private void sortRichThumbShowLogic(ImageView iv, String thumblocalPath) {
        DataUtil.judgeLocalImageFile(thumblocalPath, iv, R.drawable.launcher_loading_bg);
        Bitmap thumbbitmap = BitmapCache.getInstance().getBitmap(thumblocalPath, thumblocalPath, false, 5.0f, R.drawable.launcher_loading_bg, 9, true);
        if (thumbbitmap != null) {
            iv.setImageBitmap(thumbbitmap);
        }
    }

    /**
     * Asks the download module whether the resource id is being downloaded. An MException is
     * printed and reported as not downloading.
     */
    private boolean isDownLoading(String id) {
        try {
            return (boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isDownloading", id);
        } catch (MException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check keyed by the file URL, used for stickers; failures also answer false.
     */
    private boolean isFileDownloading(String filePath) {
        try {
            return (boolean) CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isFileDownloading", filePath);
        } catch (MException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the chosen size in sp, so the system font scale still applies on top of it.
     */
    private void setFontSize(TextView textViw) {
        if (viewFontSize != null) {
            textViw.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewFontSize);
        }
    }

    /**
     * In single chats the audio progress bar is forced to 40 by 40 raw pixels. Other chats keep
     * the layout's size.
     */
    private void setBarStyle(ProgressBar chatBar) {
        if (isSingleChat) {
            chatBar.getLayoutParams().height = 40;
            chatBar.getLayoutParams().width = 40;
        }
    }

    /**
     * Starts an asynchronous download through the command center. Without an SD card it returns at
     * once and posts nothing. A Success result posts LOADFILE_SUCCESS to MyHandler, which
     * refreshes every row. A Failed result, or an MException while sending, posts LOADFILE_FAILED
     * with the error message, which MyHandler accepts without action. Other result types post
     * nothing.
     */
    private void downloadFile(final String info, String fileUrl, String localPath, String type) {
        Log.d(TAG, "downloadFile: ");
        if (!Utils.isSDCardExist()) {
            return;
        }
        Command command = Command.create("/lornevo/IDownloadModule/downloadFile", fileUrl, localPath, null, null);
        // The result listener only posts to MyHandler, so the refresh runs on the adapter's
        // handler thread, whichever thread delivers the result.
        command.addOnCommandResultListener((result) -> {
            switch (result.getResultType()) {
                case Success: {
                    myHandler.sendEmptyMessage(LOADFILE_SUCCESS);
                }
                break;
                case Failed: {
                    Message mess = myHandler.obtainMessage();
                    mess.obj = result.getError().getMessage();
                    mess.what = LOADFILE_FAILED;
                    myHandler.sendMessage(mess);
                }
                break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message mess = myHandler.obtainMessage();
            mess.obj = e.getMessage();
            mess.what = LOADFILE_FAILED;
            myHandler.sendMessage(mess);
        }
    }

    /**
     * Builds a 200 by 200 static map URL. When the oem_name string resource equals the value
     * checked here, the amap.com static map service is used with zoom 13 and longitude first.
     * Otherwise Google Static Maps is used with zoom 16, latitude first, the manifest key, and %7C
     * as the encoded bar between marker options. For example, latitude 31.2 and longitude 121.4
     * give location=121.4,31.2 in the first form and center=31.2,121.4 in the second.
     */
    private String getStaticMapUrl(double latitude, double longitude) {
        return TextUtils.equals(context.getString(R.string.oem_name), "mixin") ?
                "https://restapi.amap.com/v3/staticmap?location=" + longitude + "," + latitude + "&zoom=13&size=200*200&markers=mid,,A:" + longitude + "," + latitude + "&key=YOUR_AMAP_KEY"
                :
                "https://maps.googleapis.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=16&size=200x200&markers=color:red%7Clabel:S%7C" + latitude + "," + longitude + "&key=" + googleMapKayV1;
    }

    private SpannableStringBuilder formatHightlightText(String message, Long chatSeq, String topicId) {
        SpannableStringBuilder ssb = formatHightlightText(message, chatSeq);
        if (ssb == null) {
            ssb = new SpannableStringBuilder(message);
        }
        if (userGroupSortedMap != null && userGroupSortedMap.size() > 0) {
            for (int i = 0; i < userGroupSortedMap.size(); i++) {
                // Members are checked in map order. A plain contains test skips members whose
                // @name never appears, before any regex is built.
                String contactName = "@" + userGroupSortedMap.get(i).getName();
                if (message.contains(contactName)) {
                    // Pattern.quote makes a name that contains regex characters match literally,
                    // so a name such as a.b matches only a.b.
                    Pattern pattern = Pattern.compile(Pattern.quote(contactName));
                    Matcher matcher = pattern.matcher(message);
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        ssb.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The index is captured, and the member is looked up again when the span
                        // is tapped.
                        final int index = i;
                        ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Message msg = handler.obtainMessage();
                                msg.obj = userGroupSortedMap.get(index).getId();
                                msg.what = 205;
                                handler.sendMessage(msg);
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return ssb;
    }

    /**
     * Copies message into a builder. Only for the message whose sequence equals hightListhSeq, it
     * paints every literal occurrence of each key red. For example, the key ab over abcab gives
     * spans 0-2 and 3-5. Any other sequence, a null sequence or a null key list returns the plain
     * copy.
     */
    private SpannableStringBuilder formatHightlightText(CharSequence message, Long chatSeq) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        if (chatSeq != null && hightListhSeq != null) {
            // Compares primitive values, because == on two Long objects compares references and
            // can fail for equal sequences outside the small boxed cache.
            if (hightListhSeq.longValue() == chatSeq.longValue()) {
                if (hightlisthKeyList == null) {
                    return ssb;
                }
                if (hightlisthKeyList.size() != 0) {
                    for (String key : hightlisthKeyList) {
                        Pattern pattern = Pattern.compile(Pattern.quote(key));
                        Matcher matcher = pattern.matcher(message);
                        while (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }

        return ssb;
    }

    /**
     * Row-level callbacks; every call in this adapter passes null as the view argument. The
     * long-click return value tells the view whether the press was consumed.
     */
    public interface OnMessageListener {
        void onMessageClick(Topic data, int position, View view);

        boolean onMessageLongClick(Topic data, int position);
    }

    public void setOnMessageClickListener(OnMessageListener onMessageClickListener) {
        mOnMessageClickListener = onMessageClickListener;
    }

    /**
     * Called on a long press of a sender avatar, with the sender as a ContactUserGroup built from
     * the user cache.
     */
    public interface OnUserIconClickListener {
        boolean onUserIconLongClickListener(ContactUserGroup entity);
    }

    public void setOnUserIconLongClickListener(OnUserIconClickListener onUserIconClickListener) {
        mOnUserIconLongClickListener = onUserIconClickListener;
    }

    /**
     * Points both the click and the long click of view at the message listener, using the topic
     * and position captured at bind time.
     */
    private void setOnMessageClick(View view, int position, Topic topic) {
        view.setOnClickListener((v) -> {
            mOnMessageClickListener.onMessageClick(topic, position, null);
        });
        view.setOnLongClickListener((v) -> {
            return mOnMessageClickListener.onMessageLongClick(topic, position);
        });
    }

    /**
     * 全角字符转半角字符
     */
    public static String ToDBC(String input) {
        // Walks the characters once and replaces them in place. The ideographic space U+3000
        // becomes an ASCII space. Characters from U+FF01 to U+FF5E move down by 65248 to the
        // matching ASCII character; for example U+FF21 (65313) becomes 65, the letter A. Other
        // characters are left alone, and input must not be null.
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {//全角空格
                chars[i] = ' ';
            } else if (chars[i] > '\uff00' && chars[i] < '\uff5f') {//其他全角字符
                chars[i] -= 65248;
            }
        }
        return new String(chars);
    }

    /**
     * Uses the position as the id, so an item's id changes whenever rows are inserted or removed
     * before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Refresh handler that holds the adapter only through a weak reference, so queued messages do
     * not keep the adapter reachable. Once the adapter has been collected, incoming messages are
     * ignored.
     */
    private static class MyHandler extends Handler {

        private WeakReference<NewChatAdapter> weakReference;

        MyHandler(NewChatAdapter adapter) {
            weakReference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            final NewChatAdapter chatAdapter = weakReference.get();
            if (chatAdapter == null) {
                return;
            }
            // Resource, file and icon success codes and REFRES_UI all redraw every row with
            // notifyDataSetChanged. Both failure codes fall through to no action.
            switch (msg.what) {
                case LOADRESOURCE_SUCCESS: {
                    chatAdapter.notifyDataSetChanged();
                }
                break;
                case LOADRESOURCE_FAILED: {
                }
                break;
                case LOADFILE_FAILED: {
                }
                break;
                case LOADFILE_SUCCESS: {
                    //缓存发生更新变化，UI也需要刷新
                    chatAdapter.notifyDataSetChanged();
                }
                break;
                case LOADICON_SUCCESS: {
                    chatAdapter.notifyDataSetChanged();
                }
                break;
                case REFRES_UI: {
                    chatAdapter.notifyDataSetChanged();
                }
                break;
                default: {
                }
            }
        }
    }

    /**
     * Base class for the own and others' voice rows, adding playback callbacks to a plain view
     * holder.
     */
    public abstract class AudioHolder extends RecyclerView.ViewHolder {
        public AudioHolder(View itemView) {
            super(itemView);
        }

        public abstract void onPlayStart();

        public abstract void onPlayStop();

        public abstract void onProgressChange(long progress);
    }

    public void setOnAudioPlayingListener(OnAudioPlayinglistener onPlayinglistener) {
        mOnAudioPlayingListener = onPlayinglistener;
    }

    public void setOnSeekToChangeListener(OnSeekToChangeListener onSeekChangeListener) {
        mOnSeekToChangeListener = onSeekChangeListener;
    }

    /**
     * Called from voice rows when the user toggles play, with the new checked state, the topic and
     * the bind-time position.
     */
    public interface OnAudioPlayinglistener {
        void onPlaying(boolean isPlaying, MediaTopic entity, int position);
    }

    /**
     * onStopGetProgress is called when dragging starts on a playing clip. onSeekChange receives
     * the shared mProgress when dragging ends on a playing clip.
     */
    public interface OnSeekToChangeListener {
        void onSeekChange(int progress);

        void onStopGetProgress();
    }

    /**
     * Optional extra callback, used only by own voice rows, given the holder and the topic right
     * after onPlaying.
     */
    public interface AudioItemClickListener {
        void clickAudio(ViewHolder5 viewHandle, MediaTopic entity);
    }

    public void setAudioItemClickListener(AudioItemClickListener onSeekChangeListener) {
        mAudioItemClickListener = onSeekChangeListener;
    }

    /**
     * System row, also used for unknown types. Only TextTopic content is drawn; any other topic
     * leaves the views as an earlier bind set them.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        TextView systemTv;

        TextView chatTime;

        RelativeLayout readSpliteLayout;

        TextView readpointTv;

        ViewHolder1(View itemView) {
            super(itemView);

            systemTv = itemView.findViewById(R.id.system_tv);
            chatTime = itemView.findViewById(R.id.chat_time);
            readSpliteLayout = itemView.findViewById(R.id.read_splite_layout);
            readpointTv = itemView.findViewById(R.id.readpoint_tv);
        }

        public void bindData(Topic topicEntity, int position) {
            if (topicEntity instanceof TextTopic) {
                TextTopic entity = (TextTopic) topicEntity;
                systemTv.setText(entity.getText());
                TimeShowLogic(chatTime, null, topicEntity, position);
                judgeIsShowSpliteViewLogical(topicEntity.getSequence(), readSpliteLayout, readpointTv);
            }
        }
    }

    /**
     * Own text message: highlighted, emoji-rendered text, date and time labels, send and read
     * status, a selection checkbox and click wiring.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {

        private final View mConvertView;

        RelativeLayout chatLayout;

        AcuTextView chatMsgTv;

        TextView chatTime;

        ImageView stateIv;

        TextView detailTime;

        TextView readCountTv;

        ImageView checkBoxIv;

        public ViewHolder2(View view) {
            super(view);
            mConvertView = view;
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatMsgTv = view.findViewById(R.id.chat_msg_tv);
            chatTime = view.findViewById(R.id.chat_time);
            stateIv = view.findViewById(R.id.chat_msg_state);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
            // Font size and maximum text length are set when the holder is created, not on each
            // bind.
            setFontSize(chatMsgTv);
            Utils.setMaxTvLength(chatMsgTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
        }

        public void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                // The cast assumes that every topic with the text content type is a TextTopic.
                TextTopic entity = (TextTopic) topicEntity;
                String text = entity.getText();
                SpannableStringBuilder ssb = formatHightlightText(text, topicEntity.getSequence(), entity.getId());
                // Emoji images are sized to the view's current text size in pixels, so they follow
                // the chosen font size.
                chatMsgTv.setText(EmojiUtil.handlerEmojiText(ssb, context, (int) chatMsgTv.getTextSize()));
                // In selection mode links are turned off, so a tap only selects. In normal mode
                // CustomLinkMovementMethod makes links in the text tappable.
                if (1 == curItemState) {
                    chatMsgTv.setMovementMethod(null);
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    chatMsgTv.setMovementMethod(CustomLinkMovementMethod.getInstance());
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeUIStateLogic(readCountTv, stateIv, entity.getId(), entity.getSequence(), entity.isLocalID());
                setContentClickListener(chatMsgTv, entity.getId(), entity, position);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                // Replaces the root listener set in onCreateViewHolder with one bound to this
                // topic and its bind-time position.
                mConvertView.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
            }
        }

    }

    /**
     * Own image message with an optional caption; the box is sized from the large image
     * dimensions.
     */
    class ViewHolder3 extends RecyclerView.ViewHolder {

        private final View mConvertView;

        FrameLayout chatLayout;

        ImageView chatMsgPicIv;

        AcuTextView chatImageCaption;

        TextView chatTime;

        ImageView stateIv;

        TextView readCountTv;

        TextView detailTime;

        ImageView checkBoxIv;

        public ViewHolder3(View view) {
            super(view);
            mConvertView = view;
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatMsgPicIv = view.findViewById(R.id.chat_msg_pic);
            chatImageCaption = view.findViewById(R.id.chat_image_caption);
            chatTime = view.findViewById(R.id.chat_time);
            stateIv = view.findViewById(R.id.chat_msg_state);
            readCountTv = view.findViewById(R.id.readcount_tv);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chatImageCaption);
        }

        public void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                chatMsgPicIv.setLongClickable(true);
                ThumbnailMediaTopic entity = (ThumbnailMediaTopic) topicEntity;

                String resourceId = entity.getResourceId();
                String localPath = entity.getLocalPath();//local path
                String tResourceId = entity.gettResourceId();
                String tLocalPath = entity.getThumbnailLocalPath();//local path
                String caption = entity.getCaption();
                // Paths stored on the topic win. Otherwise the expected store paths are built; for
                // example, thumbnail id t1 gives thumbnailStorePath + t1.jpg.
                String thumbFileLocalPath = (tLocalPath == null ? (thumbnailStorePath + tResourceId + ".jpg") : tLocalPath);//缩略图path优先本地
                String originalPathBegin = (localPath == null ? (imageStorePath + entity.getResourceId() + ".jpg") : localPath);//原始图片path优先本地

                // A null or empty caption hides the caption view. A caption's links are tappable
                // only outside selection mode.
                if (caption == null || caption.length() == 0) {
                    chatImageCaption.setVisibility(View.GONE);
                } else {
                    chatImageCaption.setVisibility(View.VISIBLE);
                    chatImageCaption.setText(caption);
                    if (1 == curItemState) {
                        chatImageCaption.setMovementMethod(null);
                    } else {
                        chatImageCaption.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }

                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                // Sizes the box before the load starts; getBig supplies the reported width and
                // height.
                setImageViewLayoutParam(chatMsgPicIv, entity.getBig());
                setImageViewClickListener(chatMsgPicIv, entity);
                setContentClickListener(chatImageCaption, entity.getId(), entity, position);
                picShowLogic(topicEntity.getContentType(), topicEntity.getTopicEntityId(), topicEntity.getId(), thumbFileLocalPath, originalPathBegin, resourceId, tResourceId, chatMsgPicIv);
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeUIStateLogic(readCountTv, stateIv, entity.getId(), entity.getSequence(), entity.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                mConvertView.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(topicEntity, position);
                });
            }
        }
    }

    /**
     * Own shared-contact message. It shows the contact's name, or the word default when the topic
     * carries no contact.
     */
    class ViewHolder4 extends RecyclerView.ViewHolder {

        private final View mConvertView;

        LinearLayout chatLayout;

        TextView chatTime;

        TextView chat_contact_name;

        ImageView stateIv;

        TextView detailTime;

        TextView readCountTv;

        ImageView checkBoxIv;

        public ViewHolder4(View view) {
            super(view);
            mConvertView = view;
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatTime = view.findViewById(R.id.chat_time);
            chat_contact_name = view.findViewById(R.id.chat_msg_contat_name);
            stateIv = view.findViewById(R.id.chat_msg_state);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chat_contact_name);
            Utils.setMaxTvLength(chat_contact_name, AppBuffer.MAX_ME_CONTACTNAME_LENGTH);
        }

        public void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                ContactTopic entity = (ContactTopic) topicEntity;
                String username = "default";
                SimpleContact simpleContact = entity.getSimpleContact();
                if (simpleContact != null) {
                    username = simpleContact.getName();
                }
                chat_contact_name.setText(username);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeUIStateLogic(readCountTv, stateIv, entity.getId(), entity.getSequence(), entity.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(topicEntity, position);
                });
            }
        }
    }

    /**
     * Own voice message with a seek bar. The bar's maximum is the duration in seconds times 1000,
     * so a 7 second clip gives 7000, and its progress comes from the topic. Dragging updates the
     * length label. Starting a drag on a playing clip stops progress updates, and ending it seeks
     * to the shared mProgress or, when the clip is not playing, stores that value on the topic.
     */
    public class ViewHolder5 extends AudioHolder {

        private final View mConvertView;

        LinearLayout chatLayout;

        public SeekBar mSbAudio;

        RelativeLayout chatMeAudioLayout;

        public ToggleButton chatVoiceIv;

        public TextView chatTime;

        public TextView chatVoiceLength;

        ImageView stateIv;

        ProgressBar chatBar;

        public TextView detailTime;

        public TextView readCountTv;

        ImageView checkBoxIv;

        public ViewHolder5(View view) {
            super(view);
            mConvertView = view;
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            mSbAudio = (SeekBar) view.findViewById(R.id.sb_audio);
            chatMeAudioLayout = view.findViewById(R.id.chat_me_audio_layout);
            chatVoiceIv = view.findViewById(R.id.chat_voice_iv);
            chatTime = view.findViewById(R.id.chat_time);
            chatVoiceLength = view.findViewById(R.id.chat_voice_length);
            stateIv = view.findViewById(R.id.chat_msg_state);
            chatBar = view.findViewById(R.id.chat_bar);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
            // Applies the single-chat progress bar size once per holder.
            setBarStyle(chatBar);
        }

        public void bindData(final Topic topicEntity, int position) {
            if (topicEntity != null) {
                final MediaTopic entity = (MediaTopic) topicEntity;

                String voiceLocalPath = entity.getLocalPath();//当前语音消息最优使用本地语音的path
                // Restores the play toggle from the topic. The check-change listener left from an
                // earlier bind may fire here, but it acts only while the bubble is pressed, so a
                // rebind does not start or stop playback.
                chatVoiceIv.setChecked(entity.isPlaying());
                // A local file path hides the progress bar, and both branches show the duration
                // label.
                if (voiceLocalPath != null) {//本地audio不为空
                    chatBar.setVisibility(View.GONE);
                    chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDate(context, entity.getDuration()));
                } else {
                    String filePath = audoStorePath + entity.getResourceId();
                    chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDate(context, entity.getDuration()));
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeUIStateLogic(readCountTv, stateIv, topicEntity.getId(), topicEntity.getSequence(), topicEntity.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());

                mSbAudio.setMax(entity.getDuration().intValue() * 1000);
                mSbAudio.setProgress(entity.getProgress());
                mSbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Stored in the adapter-wide mProgress, which all audio rows share.
                        mProgress = progress;
                        // The label follows the thumb only while the bar is pressed, not when
                        // playback moves it.
                        if (mSbAudio.isPressed()) {
                            chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        Logger.d("onStartTrackingTouch");
                        if (((MediaTopic) topicEntity).isPlaying()) {
                            mOnSeekToChangeListener.onStopGetProgress();
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (entity.isPlaying()) {
                            Log.d(TAG, "onStopTrackingTouch: ");
                            mOnSeekToChangeListener.onSeekChange(mProgress);
                        } else {
                            entity.setProgress(mProgress);
                        }
                    }
                });
                // A tap on the bubble flips the toggle. The toggle itself is made unclickable, so
                // taps on it alone do nothing.
                chatLayout.setOnClickListener(v -> chatVoiceIv.setChecked(!chatVoiceIv.isChecked()));

                chatVoiceIv.setClickable(false);
                chatVoiceIv.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // isPressed is true only during a user tap on the bubble, which separates a
                    // real tap from setChecked calls made while binding. On a tap, the label is
                    // reset to the stored progress, the playback listener gets the new state, and
                    // the optional audio listener is notified.
                    if (chatLayout.isPressed()) {
                        chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, entity.getProgress()));
                        mOnAudioPlayingListener.onPlaying(isChecked, entity, position);
                        if (mAudioItemClickListener != null) {
                            mAudioItemClickListener.clickAudio(ViewHolder5.this, entity);
                        }
                    }
                });
            }
        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onProgressChange(long progress) {
        }
    }

    /**
     * Others' text message: sender name and avatar, highlighted text, an unread divider, and the
     * same tap handling as own text, but no read status.
     */
    class ViewHolder6 extends RecyclerView.ViewHolder {

        private final View mConvertView;

        RelativeLayout chatLayout;

        RelativeLayout readSpliteLayout;

        TextView readpointTv;

        RoundedImageView chatIcon;

        TextView chatName;

        AcuTextView chatMsgTv;

        TextView chatTime;

        TextView detailTime;

        ImageView checkBoxIv;

        public ViewHolder6(View view) {
            super(view);
            mConvertView = view;
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatName = view.findViewById(R.id.chat_user_name);
            chatMsgTv = view.findViewById(R.id.chat_msg_tv);
            chatTime = view.findViewById(R.id.chat_time);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);

            setFontSize(chatMsgTv);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chatMsgTv, AppBuffer.MAX_HE_CHATTEXT_LENGTH);
        }

        public void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                TextTopic entity = (TextTopic) topicEntity;
                setUserNameVisible(chatName);
                // The name text is set in every chat; setUserNameVisible hides it only in single
                // chats.
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(topicEntity.getUserId(), teType));

                String message = entity.getText();
                SpannableStringBuilder ssb = formatHightlightText(message, topicEntity.getSequence(), entity.getId());
                EmojiUtil.handlerEmojiText(ssb, context);
                chatMsgTv.setText(EmojiUtil.handlerEmojiText(ssb, context, (int) (chatMsgTv.getTextSize())));
                if (1 == curItemState) {
                    chatMsgTv.setMovementMethod(null);
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    chatMsgTv.setMovementMethod(CustomLinkMovementMethod.getInstance());
                    checkBoxIv.setVisibility(View.GONE);
                }
                //用户头像，长按弹窗
                userIconShowLogicalEx(entity.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(topicEntity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                setContentClickListener(chatMsgTv, entity.getId(), entity, position);
                judgeIsShowSpliteViewLogical(topicEntity.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(topicEntity, position);
                });
            }


        }
    }

    /**
     * Others' image message. The thumbnail path is built under thumbnailStorePath from either the
     * stored thumbnail value or the thumbnail resource id, with .jpg added. The original path is
     * always derived from the resource id.
     */
    class ViewHolder7 extends RecyclerView.ViewHolder {

        RelativeLayout readSpliteLayout;

        FrameLayout chatLayout;

        TextView readpointTv;

        RoundedImageView chatIcon;

        AcuTextView chatImageCaption;

        TextView chatName;

        ImageView chatMsgPicIv;

        TextView chatTime;

        TextView detailTime;

        ImageView checkBoxIv;

        public ViewHolder7(View view) {
            super(view);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            chatLayout = view.findViewById(R.id.chat_show_fram_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatImageCaption = view.findViewById(R.id.chat_image_caption);
            chatName = view.findViewById(R.id.chat_user_name);
            chatMsgPicIv = view.findViewById(R.id.chat_msg_pic);
            chatTime = view.findViewById(R.id.chat_time);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            setFontSize(chatImageCaption);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        public void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                chatMsgPicIv.setLongClickable(true);
                ThumbnailMediaTopic entity = (ThumbnailMediaTopic) topicEntity;

                String resourceId = entity.getResourceId();
                String caption = entity.getCaption();
                // Unlike the own image row, a stored thumbnail value here is treated as a file
                // name under the store folder, not as a full path.
                String thumbFileLocalPath = (entity.getThumbnailLocalPath() == null ? (thumbnailStorePath + entity.gettResourceId() + ".jpg") : (thumbnailStorePath + entity.getThumbnailLocalPath() + ".jpg"));//缩略图path基于消息是否有tLocalPath
                String originalPathBegin = imageStorePath + entity.getResourceId() + ".jpg";//原始图片path基于消息的resourceID

                if (caption == null || caption.length() == 0) {
                    chatImageCaption.setVisibility(View.GONE);
                } else {
                    chatImageCaption.setVisibility(View.VISIBLE);
                    chatImageCaption.setText(caption);
                    if (1 == curItemState) {
                        chatImageCaption.setMovementMethod(null);
                    } else {
                        chatImageCaption.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(topicEntity.getUserId(), teType));
                setUserNameVisible(chatName);
                setImageViewLayoutParam(chatMsgPicIv, entity.getBig());
                picShowLogic(topicEntity.getContentType(), topicEntity.getTopicEntityId(), topicEntity.getId(), thumbFileLocalPath, originalPathBegin, resourceId, entity.gettResourceId(), chatMsgPicIv);
                setImageViewClickListener(chatMsgPicIv, entity);
                setContentClickListener(chatImageCaption, entity.getId(), entity, position);
                userIconShowLogicalEx(topicEntity.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(topicEntity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeIsShowSpliteViewLogical(topicEntity.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(topicEntity, position);
                });
            }
        }
    }

    /**
     * Others' shared-contact message with sender name, avatar and unread divider.
     */
    class ViewHolder8 extends RecyclerView.ViewHolder {

        RelativeLayout readSpliteLayout;

        TextView readpointTv;

        RelativeLayout chatLayout;

        RoundedImageView chatIcon;

        TextView chatName;

        TextView chat_contact_name;

        TextView chatTime;

        TextView detailTime;

        ImageView checkBoxIv;

        public ViewHolder8(View view) {
            super(view);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatName = view.findViewById(R.id.chat_user_name);
            chat_contact_name = view.findViewById(R.id.chat_msg_contat_name);
            chatTime = view.findViewById(R.id.chat_time);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            setFontSize(chat_contact_name);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chat_contact_name, AppBuffer.MAX_HE_CONTACTNAME_LENGTH);
        }

        public void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                ContactTopic entity = (ContactTopic) topicEntity;
                String username = "default";
                SimpleContact simpleContact = entity.getSimpleContact();
                if (simpleContact != null) {
                    username = simpleContact.getName();
                }
                chat_contact_name.setText(username);
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(topicEntity.getUserId(), teType));
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                userIconShowLogicalEx(topicEntity.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(topicEntity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeIsShowSpliteViewLogical(topicEntity.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(topicEntity, position);
                });
            }
        }
    }

    /**
     * Others' voice message. It behaves like the own voice row, but it swaps the seek thumb
     * drawable while a playing clip is dragged and does not call the audio item listener.
     */
    public class ViewHolder9 extends AudioHolder {

        RelativeLayout readSpliteLayout;

        public TextView readpointTv;

        LinearLayout chatLayout;

        RoundedImageView chatIcon;

        LinearLayout chatShowLayout;

        RelativeLayout chatHeAudioLayout;

        public TextView chatName;

        public TextView chatVoiceLength;

        public ToggleButton chatVoiceIv;

        public TextView chatTime;

        ProgressBar chatBar;

        public TextView detailTime;

        ImageView checkBoxIv;

        public SeekBar mSbAudio;

        public ViewHolder9(View view) {
            super(view);

            mSbAudio = (SeekBar) view.findViewById(R.id.sb_audio);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatIcon = view.findViewById(R.id.chat_user_icon);

            chatShowLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatHeAudioLayout = view.findViewById(R.id.chat_he_audio_layout);
            chatName = view.findViewById(R.id.chat_user_name);
            chatVoiceLength = view.findViewById(R.id.chat_voice_length);
            chatVoiceIv = view.findViewById(R.id.chat_voice_iv);
            chatTime = view.findViewById(R.id.chat_time);
            chatBar = view.findViewById(R.id.chat_bar);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            setBarStyle(chatBar);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        public void bindData(final Topic msg, int position) {
            if (msg != null) {
                final MediaTopic entity = (MediaTopic) msg;
                setUserNameVisible(chatName);
                chatVoiceIv.setChecked(entity.isPlaying());
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(msg.getUserId(), teType));
                String audioFileName = audoStorePath + entity.getResourceId();
                chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDate(context, entity.getDuration()));
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(msg.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, msg.getId());
                Log.d(TAG, "getView: " + entity.getDuration());

                mSbAudio.setMax(entity.getDuration().intValue() * 1000);
                mSbAudio.setProgress(entity.getProgress());
                mSbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        mProgress = progress;
                        if (mSbAudio.isPressed()) {
                            chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (((MediaTopic) msg).isPlaying()) {
                            mOnSeekToChangeListener.onStopGetProgress();
                            // The thumb changes to the circle drawable only when dragging starts
                            // on a playing clip, and it is set back to seek_o when any drag ends.
                            seekBar.setThumb(context.getResources().getDrawable(R.drawable.circle));
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        seekBar.setThumb(context.getResources().getDrawable(R.drawable.seek_o));
                        if (entity.isPlaying()) {
                            mOnSeekToChangeListener.onSeekChange(mProgress);
                        } else {
                            entity.setProgress(mProgress);
                        }
                    }
                });
                chatLayout.setOnClickListener((v) -> {//点击整个区域播放语音
                    chatVoiceIv.setChecked(!chatVoiceIv.isChecked());
                });
                chatVoiceIv.setClickable(false);
                chatVoiceIv.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (chatLayout.isPressed()) {
                        chatVoiceLength.setText(TimeUtil.getNewVoiceLengthDateMill(context, entity.getProgress()));
                        mOnAudioPlayingListener.onPlaying(isChecked, entity, position);
                    }
                });
            }
        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onProgressChange(long progress) {
        }
    }

    /**
     * Own video message: thumbnail box from the small size, play overlay, duration label and a
     * hidden progress bar. The thumbnail path prefers the stored value, and null is passed as the
     * original path.
     */
    class ViewHolder10 extends RecyclerView.ViewHolder {

        RelativeLayout chatLoadInfoLayout;

        ImageView chatMsgPicIv;

        ImageView chatOverlay;

        TextView chatTime;

        TextView chatLoadLength;

        ImageView stateIv;

        ProgressBar chatBar;

        TextView detailTime;

        TextView readCountTv;

        ImageView checkBoxIv;

        FrameLayout chatLayout;

        public ViewHolder10(View view) {
            super(view);
            chatLoadInfoLayout = view.findViewById(R.id.chat_show_loadinfo_layout);
            chatMsgPicIv = view.findViewById(R.id.chat_msg_video);
            chatOverlay = view.findViewById(R.id.chat_overlay);
            chatTime = view.findViewById(R.id.chat_time);
            chatLoadLength = view.findViewById(R.id.chat_load_length);
            stateIv = view.findViewById(R.id.chat_msg_state);
            chatBar = view.findViewById(R.id.chat_bar);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
        }

        public void bindData(Topic entity, int position) {
            if (entity != null) {
                ThumbnailMediaTopic entity2 = (ThumbnailMediaTopic) entity;
                String resourceId = entity2.getResourceId();
                String tLocalPath = entity2.getThumbnailLocalPath();
                String thumbFileLocalPath = tLocalPath == null ? (thumbnailStorePath + entity2.gettResourceId() + ".jpg") : tLocalPath;//缩略图path

                setImageViewLayoutParam(chatMsgPicIv, entity2.getSmall());
                chatOverlay.setImageResource(R.drawable.icon_play);
                chatLoadInfoLayout.setVisibility(View.VISIBLE);
                chatLoadLength.setText(String.format(context.getString(R.string.media_duration_sec_show), entity2.getDuration()));
                chatBar.setVisibility(View.GONE);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                picShowLogic(entity.getContentType(), entity.getTopicEntityId(), entity.getId(), thumbFileLocalPath, null, resourceId, entity2.gettResourceId(), chatMsgPicIv);
                TimeShowLogic(chatTime, detailTime, entity, position);
                judgeUIStateLogic(readCountTv, stateIv, entity.getId(), entity.getSequence(), entity.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(entity2, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(entity2, position);
                });
            }
        }
    }

    /**
     * Others' video message. The thumbnail path is always derived from the thumbnail resource id,
     * and the box keeps the layout's size because no sizing method is called.
     */
    class ViewHolder11 extends RecyclerView.ViewHolder {

        RelativeLayout readSpliteLayout;

        RelativeLayout chatLayout;

        TextView readpointTv;

        RoundedImageView chatIcon;

        RelativeLayout chatLoadInfoLayout;

        TextView chatName;

        ImageView chatMsgPicIv;

        ImageView chatOverlay;

        TextView chatTime;

        TextView chatLoadLength;

        ProgressBar chatBar;

        TextView detailTime;

        ImageView checkBoxIv;

        public ViewHolder11(View view) {
            super(view);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatLoadInfoLayout = view.findViewById(R.id.chat_show_loadinfo_layout);
            chatName = view.findViewById(R.id.chat_user_name);
            chatMsgPicIv = view.findViewById(R.id.chat_msg_video);
            chatOverlay = view.findViewById(R.id.chat_overlay);
            chatTime = view.findViewById(R.id.chat_time);
            chatLoadLength = view.findViewById(R.id.chat_load_length);
            chatBar = view.findViewById(R.id.chat_bar);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        public void bindData(Topic entity, int position) {
            if (entity != null) {
                ThumbnailMediaTopic entity2 = (ThumbnailMediaTopic) entity;
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(entity.getUserId(), teType));
                String showlocalUrl2 = entity2.getResourceId();
                String thumbFileLocalPath = thumbnailStorePath + entity2.gettResourceId() + ".jpg";
                chatLoadInfoLayout.setVisibility(View.VISIBLE);
                chatLoadLength.setText(String.format(context.getResources().getString(R.string.media_duration_sec_show), entity2.getDuration()));
                chatOverlay.setImageResource(R.drawable.icon_play);
                chatBar.setVisibility(View.GONE);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                picShowLogic(entity.getContentType(), entity.getTopicEntityId(), entity.getId(), thumbFileLocalPath, null, showlocalUrl2, entity2.gettResourceId(), chatMsgPicIv);
                userIconShowLogicalEx(entity.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(entity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, entity, position);
                judgeIsShowSpliteViewLogical(entity.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(entity2, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(entity2, position);
                });
            }
        }
    }

    /**
     * Own file message. The stored file name comes from Utils.getFileNameByParame with the display
     * name and resource id. The icon is chosen from the text after the last dot, so
     * report.final.pdf gives pdf and a name without a dot gives an empty suffix. The size label
     * and download spinner appear only while neither the stored file nor the topic's local path
     * exists.
     */
    class ViewHolder12 extends RecyclerView.ViewHolder {

        FrameLayout chatLayout;

        ImageView chat_file_icon;

        TextView chat_file_name;

        TextView chat_file_size;

        TextView chatTime;

        ProgressBar chatBar;

        ImageView stateIv;

        TextView detailTime;

        TextView readCountTv;

        ImageView checkBoxIv;

        public ViewHolder12(View view) {
            super(view);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chat_file_icon = view.findViewById(R.id.chat_file_icon);
            chat_file_name = view.findViewById(R.id.chat_msg_file_name);
            chat_file_size = view.findViewById(R.id.chat_msg_file_size);
            chatTime = view.findViewById(R.id.chat_time);
            chatBar = view.findViewById(R.id.chat_bar);
            stateIv = view.findViewById(R.id.chat_msg_state);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chat_file_name);
            Utils.setMaxTvLength(chat_file_name, AppBuffer.MAX_ME_FILENAME_LENGTH);
        }

        public void bindData(Topic entity, int position) {
            if (entity != null) {
                MediaTopic entity2 = (MediaTopic) entity;
                String name = "";
                if (entity2.getName() != null) {
                    name = entity2.getName();
                }
                String storeName = Utils.getFileNameByParame(name, entity2.getResourceId());
                String filePath = fileStorePath + storeName;
                String localUrl = entity2.getLocalPath();
                String fileSuffix = "";

                if (name.lastIndexOf(".") != -1) {
                    fileSuffix = name.substring(name.lastIndexOf(".") + 1);
                }
                Utils.setImageViewByFileExtension(chat_file_icon, fileSuffix);
                // Uses search highlighting only, without mention spans.
                SpannableStringBuilder ssb = formatHightlightText(name, entity.getSequence());
                if (ssb != null) {
                    chat_file_name.setText(ssb);
                } else {
                    chat_file_name.setText(name);
                }

                if (Utils.isFileIsExist(filePath) || Utils.isFileIsExist(localUrl)) {
                    chatBar.setVisibility(View.GONE);
                    chat_file_size.setVisibility(View.GONE);
                } else {
                    String sizeStr = Utils.getResourceKBLength(entity2.getLength());
                    chat_file_size.setText(sizeStr);
                    chat_file_size.setVisibility(View.VISIBLE);
                    // The spinner reflects the download module's state at bind time and changes
                    // only when the row is bound again.
                    if (isDownLoading(entity2.getResourceId())) {
                        chatBar.setVisibility(View.VISIBLE);
                    } else {
                        chatBar.setVisibility(View.GONE);
                    }
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, entity, position);
                judgeUIStateLogic(readCountTv, stateIv, entity.getId(), entity.getSequence(), entity.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(entity2, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(entity2, position);
                });
            }
        }
    }

    /**
     * Others' file message. It works like the own file row, but only the stored file path is
     * checked for presence.
     */
    class ViewHolder13 extends RecyclerView.ViewHolder {

        RelativeLayout readSpliteLayout;

        RelativeLayout chatLayout;

        TextView readpointTv;

        RoundedImageView chatIcon;

        TextView chatName;

        ImageView chat_file_icon;

        TextView chat_file_name;

        TextView chat_file_size;

        TextView chatTime;

        ProgressBar chatBar;

        TextView detailTime;

        ImageView checkBoxIv;

        ViewHolder13(View view) {
            super(view);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatName = view.findViewById(R.id.chat_user_name);
            chat_file_icon = view.findViewById(R.id.chat_file_icon);
            chat_file_name = view.findViewById(R.id.chat_msg_file_name);
            chat_file_size = view.findViewById(R.id.chat_msg_file_size);
            chatTime = view.findViewById(R.id.chat_time);
            chatBar = view.findViewById(R.id.chat_bar);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            setFontSize(chat_file_name);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chat_file_name, AppBuffer.MAX_HE_FILENAME_LENGTH);
        }

        void bindData(Topic entity, int position) {
            if (entity != null) {
                MediaTopic entity2 = (MediaTopic) entity;
                String name = "";
                if (entity2.getName() != null) {
                    name = entity2.getName();
                }
                String storeName = Utils.getFileNameByParame(name, entity2.getResourceId());
                String filePath = fileStorePath + storeName;
                String fileSuffix = "";
                if (name.lastIndexOf(".") != -1) {
                    fileSuffix = name.substring(name.lastIndexOf(".") + 1);
                }
                LogEx.d(TAG, "fileHe Suffix == " + fileSuffix + "   fileName == " + name);
                SpannableStringBuilder ssb = formatHightlightText(name, entity.getSequence());
                if (ssb != null) {
                    chat_file_name.setText(ssb);
                } else {
                    chat_file_name.setText(name);
                }
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(entity.getUserId(), teType));
                Utils.setImageViewByFileExtension(chat_file_icon, fileSuffix);
                if (Utils.isFileIsExist(filePath)) {
                    chatBar.setVisibility(View.GONE);
                    chat_file_size.setVisibility(View.GONE);
                } else {
                    String sizeStr = Utils.getResourceKBLength(entity2.getLength());
                    chat_file_size.setText(sizeStr);
                    chat_file_size.setVisibility(View.VISIBLE);
                    if (isDownLoading(entity2.getResourceId())) {
                        chatBar.setVisibility(View.VISIBLE);
                    } else {
                        chatBar.setVisibility(View.GONE);
                    }
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                userIconShowLogicalEx(entity.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(entity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, entity, position);
                judgeIsShowSpliteViewLogical(entity.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(entity2, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(entity2, position);
                });
            }
        }
    }

    /**
     * Own location message drawn as a static map image from the topic's coordinates; the progress
     * bar is always hidden.
     */
    class ViewHolder14 extends RecyclerView.ViewHolder {

        ImageView chatMsgPicIv;

        RelativeLayout chatLayout;

        TextView chatTime;

        ImageView stateIv;

        ProgressBar chatBar;

        TextView detailTime;

        TextView readCountTv;

        ImageView checkBoxIv;

        ViewHolder14(View view) {
            super(view);
            chatMsgPicIv = view.findViewById(R.id.chat_msg_pic);
            chatLayout = view.findViewById(R.id.chat_body_layout);
            chatTime = view.findViewById(R.id.chat_time);
            stateIv = view.findViewById(R.id.chat_msg_state);
            chatBar = view.findViewById(R.id.chat_bar);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
        }

        void bindData(Topic entity, int position) {
            if (entity != null) {
                LocationTopic locationEntity = (LocationTopic) entity;
                double latitude = locationEntity.getLatitude();
                double longitude = locationEntity.getLongitude();
                String imageUrl = getStaticMapUrl(latitude, longitude);
                locationPicShowLogic(imageUrl, chatMsgPicIv);
                chatBar.setVisibility(View.GONE);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, entity, position);
                judgeUIStateLogic(readCountTv, stateIv, entity.getId(), entity.getSequence(), entity.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(locationEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(locationEntity, position);
                });
            }
        }
    }

    /**
     * Others' location message with sender name, avatar and unread divider.
     */
    class ViewHolder15 extends RecyclerView.ViewHolder {

        RelativeLayout readSpliteLayout;

        FrameLayout chatLayout;

        TextView readpointTv;

        RoundedImageView chatIcon;

        TextView chatName;

        ImageView chatMsgPicIv;

        TextView chatTime;

        ProgressBar chatBar;

        TextView detailTime;

        ImageView checkBoxIv;

        ViewHolder15(View view) {
            super(view);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            chatLayout = view.findViewById(R.id.chat_show_fram_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatName = view.findViewById(R.id.chat_user_name);
            chatMsgPicIv = view.findViewById(R.id.chat_msg_pic);
            chatTime = view.findViewById(R.id.chat_time);
            chatBar = view.findViewById(R.id.chat_bar);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        void bindData(Topic entity, int position) {
            if (entity != null) {
                LocationTopic locationEntity = (LocationTopic) entity;
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(entity.getUserId(), teType));
                double latitude = locationEntity.getLatitude();
                double longitude = locationEntity.getLongitude();
                String imageUrl = getStaticMapUrl(latitude, longitude);
                locationPicShowLogic(imageUrl, chatMsgPicIv);
                chatBar.setVisibility(View.GONE);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                userIconShowLogicalEx(entity.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(entity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, entity, position);
                judgeIsShowSpliteViewLogical(entity.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(locationEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(locationEntity, position);
                });
            }
        }
    }

    /**
     * Own sticker. The box size comes from DataUtil for the sticker's reported width and height.
     * The local file lives under emojiStorePath/suitId/ as rid plus suffix, and the server URL is
     * built from the same suit and rid. Names ending in .gif go through the download path with a
     * spinner; others load through picShowLogic, local file first.
     */
    class ViewHolder16 extends RecyclerView.ViewHolder {

        FrameLayout chatLayout;

        ImageView chatMsgPicIv;

        TextView chatTime;

        ImageView stateIv;

        ProgressBar chatBar;

        TextView detailTime;

        TextView readCountTv;

        ImageView checkBoxIv;

        ViewHolder16(View view) {
            super(view);

            chatLayout = view.findViewById(R.id.chat_show_fram_layout);
            chatMsgPicIv = view.findViewById(R.id.chat_msg_pic);
            chatTime = view.findViewById(R.id.chat_time);
            stateIv = view.findViewById(R.id.chat_msg_state);
            chatBar = view.findViewById(R.id.chat_bar);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
        }

        void bindData(Topic topOriEntity, int position) {
            if (topOriEntity != null) {
                StickerTopic entity = (StickerTopic) topOriEntity;
                int[] sizes = DataUtil.getStickerImageSizeByDevice(entity.getWidth(), entity.getHeight());
                if (sizes != null && sizes.length == 2) {
                    // New RelativeLayout params replace the inflated ones, so the view's parent is
                    // expected to be a RelativeLayout, and any XML margins or rules on the view
                    // are replaced.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizes[0], sizes[1]);
                    chatMsgPicIv.setLayoutParams(layoutParams);
                }
                String iconLocalPath = emojiStorePath + entity.getSuitId() + "/" + entity.getRid() + entity.getSuffix();
                String url = Conf.getAcuChatServer() + "/rest/apis/sticker/" + entity.getSuitId() + "/image/" + entity.getRid();
                if (entity.getName() != null && entity.getName().endsWith(".gif")) {
                    chatBar.setVisibility(View.VISIBLE);
                    stickerShowLogic(topOriEntity.getId(), url, iconLocalPath, chatMsgPicIv, chatBar);
                } else {
                    chatBar.setVisibility(View.GONE);
                    // For non-GIF stickers the URL is passed as resourceId, which picShowLogic
                    // uses directly for the sticker type.
                    picShowLogic(topOriEntity.getContentType(), topOriEntity.getTopicEntityId(), topOriEntity.getId(), iconLocalPath, null, url, null, chatMsgPicIv);
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, topOriEntity, position);
                judgeUIStateLogic(readCountTv, stateIv, topOriEntity.getId(), topOriEntity.getSequence(), topOriEntity.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, topOriEntity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topOriEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(topOriEntity, position);
                });
            }
        }
    }

    /**
     * Others' sticker with sender name, avatar and unread divider; clicks go through
     * setOnMessageClick.
     */
    class ViewHolder17 extends RecyclerView.ViewHolder {

        RelativeLayout readSpliteLayout;

        TextView readpointTv;

        RelativeLayout chatLayout;

        RoundedImageView chatIcon;

        TextView chatName;

        ImageView chatMsgPicIv;

        TextView chatTime;

        ProgressBar chatBar;

        TextView detailTime;

        ImageView checkBoxIv;

        ViewHolder17(View view) {
            super(view);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatName = view.findViewById(R.id.chat_user_name);
            chatMsgPicIv = view.findViewById(R.id.chat_msg_pic);
            chatTime = view.findViewById(R.id.chat_time);
            chatBar = view.findViewById(R.id.chat_bar);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            ImageUtil.initIv2RoundCorner(chatIcon);
        }

        void bindData(Topic topOriEntity, int position) {
            if (topOriEntity != null) {
                StickerTopic entity = (StickerTopic) topOriEntity;
                int[] sizes = DataUtil.getStickerImageSizeByDevice(entity.getWidth(), entity.getHeight());
                if (sizes != null && sizes.length == 2) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizes[0], sizes[1]);
                    chatMsgPicIv.setLayoutParams(layoutParams);
                }
                String iconLocalPath = emojiStorePath + entity.getSuitId() + "/" + entity.getRid() + entity.getSuffix();
                String url = Conf.getAcuChatServer() + "/rest/apis/sticker/" + entity.getSuitId() + "/image/" + entity.getRid();
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(topOriEntity.getUserId(), teType));
                if (entity.getName() != null && entity.getName().endsWith(".gif")) {
                    chatBar.setVisibility(View.VISIBLE);
                    stickerShowLogic(topOriEntity.getId(), url, iconLocalPath, chatMsgPicIv, chatBar);
                } else {
                    chatBar.setVisibility(View.GONE);
                    picShowLogic(topOriEntity.getContentType(), topOriEntity.getTopicEntityId(), topOriEntity.getId(), iconLocalPath, null, url, null, chatMsgPicIv);
                }
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                userIconShowLogicalEx(topOriEntity.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(topOriEntity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, topOriEntity, position);
                judgeIsShowSpliteViewLogical(topOriEntity.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, topOriEntity.getId());
                setOnMessageClick(chatLayout, position, topOriEntity);
            }
        }
    }

    /**
     * Sortrich message card used for both senders: text, a media thumbnail with counter, a
     * location and a category line. Read status is always hidden, and no checkbox, avatar or
     * divider is handled.
     */
    class ViewHolder18 extends RecyclerView.ViewHolder {

        TextView chatTime;

        LinearLayout chatLayout;

        TextView detailTime;

        TextView readCountTv;

        ImageView stateIv;

        TextView sortTv;

        RelativeLayout mediaRootLayout;
        LinearLayout mediaInfoLayout;
        ImageView mediaIv;
        ImageView mediaPlayIv;
        ImageView mediaInfoIv;
        TextView mediaInfoTv;

        LinearLayout locatonLayout;
        TextView locationTv;

        TextView buttomTv;

        ViewHolder18(View view) {
            super(view);
            chatTime = view.findViewById(R.id.chat_time);
            chatLayout = view.findViewById(R.id.chat_body_layout);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            stateIv = view.findViewById(R.id.chat_msg_state);
            sortTv = view.findViewById(R.id.sortRich_tv);
            mediaRootLayout = view.findViewById(R.id.sortrich_media_layout);
            mediaInfoLayout = view.findViewById(R.id.sort_media_exinfo_layout);
            mediaIv = view.findViewById(R.id.sort_media_iv);
            mediaPlayIv = view.findViewById(R.id.sort_media_play);
            mediaInfoIv = view.findViewById(R.id.sort_media_exinfo_iv);
            mediaInfoTv = view.findViewById(R.id.sort_media_exinfo_tv);
            locatonLayout = view.findViewById(R.id.sort_location_layout);
            locationTv = view.findViewById(R.id.location_tv);
            buttomTv = view.findViewById(R.id.bottom_tv);
        }

        void bindData(Topic topOriEntity, int position) {
            if (topOriEntity != null) {
                SortRichTopic entity = (SortRichTopic) topOriEntity;

                String text = "";
                if (entity.getTextNode() != null) {
                    text = entity.getTextNode().getText();
                }
                sortTv.setText(text);

                List<ImageNode> mList = entity.getImageList();
                List<VideoNode> videoList = entity.getVideoList();
                // The media block shows when either list has entries. The thumbnail comes from the
                // first image if there is one, otherwise from the first video. The counter appears
                // when the total is more than one, with a picture icon when any image exists. The
                // play icon shows only when there are videos and no images. For example, two
                // images and one video give a counter of 3 with the picture icon, no play icon,
                // and the first image's thumbnail.
                if ((mList != null && mList.size() > 0) || (videoList != null && videoList.size() > 0)) {
                    mediaRootLayout.setVisibility(View.VISIBLE);

                    ImageNode imgNodeDto = null;
                    VideoNode videoNodeDto = null;
                    if (mList != null && mList.size() > 0) {
                        imgNodeDto = mList.get(0);
                    }
                    if (videoList != null && videoList.size() > 0) {
                        videoNodeDto = videoList.get(0);
                    }
                    int mediaNum = (mList != null ? mList.size() : 0) + (videoList != null ? videoList.size() : 0);
                    if (mediaNum == 1 || mediaNum == 0) {
                        mediaInfoLayout.setVisibility(View.GONE);
                    } else if (mediaNum > 1) {
                        mediaInfoLayout.setVisibility(View.VISIBLE);
                        if (imgNodeDto != null) {
                            mediaInfoIv.setImageResource(R.drawable.write_01_pic_icon_normal);
                        } else if (videoNodeDto != null){
                            mediaInfoIv.setImageResource(R.drawable.write_01_vod_icon_normal);
                        }
                        mediaInfoTv.setText(String.format(context.getResources().getString(R.string.sort_rich_medianum_text), mediaNum));
                    }
                    if (videoNodeDto != null && imgNodeDto == null) {
                        mediaPlayIv.setVisibility(View.VISIBLE);
                    } else {
                        mediaPlayIv.setVisibility(View.GONE);
                    }

                    String imagePath = null;
                    if (imgNodeDto != null) {
                        imagePath = thumbnailStorePath + imgNodeDto.getThumbRid() + ".jpg";
                    } else if (videoNodeDto != null) {
                        imagePath = thumbnailStorePath + videoNodeDto.getThumbRid() + ".jpg";
                    }
                    if (imagePath != null) {
                        sortRichThumbShowLogic(mediaIv, imagePath);
                    }

                } else {
                    mediaRootLayout.setVisibility(View.GONE);
                }

                LocationNode locaitonNode = entity.getLocaitonNode();
                if (locaitonNode != null) {
                    locatonLayout.setVisibility(View.VISIBLE);
                    if (locaitonNode.getName() != null) {
                        locationTv.setText(locaitonNode.getName());
                    } else {
                        // Without a name, the coordinates are shown longitude first, then
                        // latitude.
                        locationTv.setText(String.format("%s, %s", locaitonNode.getLongitude(), locaitonNode.getLatitude()));
                    }
                } else {
                    locatonLayout.setVisibility(View.GONE);
                }

                // A category name is inserted into the bottom text; a missing category or name
                // shows the uncategorized text.
                Category cat = entity.getCategory();
                if (cat != null && cat.getName() != null) {
                    String buttomText = I18nUtils.formatString(context, R.string.sort_rich_buttom_show_text, new String[]{cat.getName()});
                    buttomTv.setText(buttomText);
                } else {
                    buttomTv.setText(context.getString(R.string.sort_rich_buttom_show_uncategorized));
                }

                readCountTv.setVisibility(View.GONE);
                stateIv.setVisibility(View.GONE);
                TimeShowLogic(chatTime, detailTime, topOriEntity, position);
                setOnMessageClick(chatLayout, position, topOriEntity);
            }
        }
    }

    class ViewHolder19 extends RecyclerView.ViewHolder {

        public ViewHolder19(View view) {
            super(view);
        }
    }

    /**
     * Own call record for videocall, audiocall, voicecall, pttcall and videochat. The checkbox
     * stays hidden in both modes, and the icon depends on the content type. Taps go through both
     * the row listener and the text click gate.
     */
    class ViewHolder20 extends RecyclerView.ViewHolder {
        TextView chatMsgTv;
        RelativeLayout chatLayout;
        ImageView chatVoipIv;
        TextView chatTime;
        ImageView stateIv;
        TextView detailTime;
        TextView readCountTv;
        ImageView checkBoxIv;

        ViewHolder20(View view) {
            super(view);
            chatMsgTv = view.findViewById(R.id.chat_msg_tv);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatVoipIv = view.findViewById(R.id.chat_voip_icon);
            chatTime = view.findViewById(R.id.chat_time);
            stateIv = view.findViewById(R.id.chat_msg_state);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chatMsgTv);
            Utils.setMaxTvLength(chatMsgTv, AppBuffer.MAX_ME_VOIP_LENGTH);
        }

        void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                VoipTopic entity = (VoipTopic) topicEntity;
                final String type = topicEntity.getContentType();
                String text = entity.getText();
                chatMsgTv.setText(text);
                if (1 == curItemState) {
                    chatMsgTv.setMovementMethod(null);
                    checkBoxIv.setVisibility(View.GONE);
                } else {
                    chatMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
                    checkBoxIv.setVisibility(View.GONE);
                }
                // videochat reuses the voice call icon.
                if ("videocall".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_me_voip_vedio_icon);
                } else if ("audiocall".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_audio_icon);
                } else if ("voicecall".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                } else if ("pttcall".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_ptt_icon);
                } else if ("videochat".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                }
                setOnMessageClick(chatLayout, position, topicEntity);

                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeUIStateLogic(readCountTv, stateIv, entity.getId(), entity.getSequence(), entity.isLocalID());
                setContentClickListener(chatMsgTv, entity.getId(), entity, position);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
            }
        }
    }

    /**
     * Others' call record. Unlike the own row, pttcall uses the voice icon, and the sender name's
     * visibility is left as the layout sets it.
     */
    class ViewHolder21 extends RecyclerView.ViewHolder {

        RelativeLayout readSpliteLayout;

        TextView readpointTv;

        RoundedImageView chatIcon;

        TextView chatName;

        RelativeLayout chatLayout;

        TextView chatMsgTv;

        ImageView chatVoipIv;

        TextView chatTime;

        TextView detailTime;

        ImageView checkBoxIv;

        ViewHolder21(View view) {
            super(view);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatName = view.findViewById(R.id.chat_user_name);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatMsgTv = view.findViewById(R.id.chat_msg_tv);
            chatVoipIv = view.findViewById(R.id.chat_voip_icon);
            chatTime = view.findViewById(R.id.chat_time);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            setFontSize(chatMsgTv);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chatMsgTv, AppBuffer.MAX_HE_VOIP_LENGTH);
        }

        void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                VoipTopic entity = (VoipTopic) topicEntity;
                final String type = topicEntity.getContentType();
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(topicEntity.getUserId(), teType));
                String text = entity.getText();
                chatMsgTv.setText(text);
                if (1 == curItemState) {
                    chatMsgTv.setMovementMethod(null);
                    checkBoxIv.setVisibility(View.GONE);
                } else {
                    chatMsgTv.setMovementMethod(LinkMovementMethod.getInstance());
                    checkBoxIv.setVisibility(View.GONE);
                }
                if ("videocall".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_he_voip_vedio_icon);
                } else if ("audiocall".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_audio_icon);
                } else if ("voicecall".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                } else if ("pttcall".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                } else if ("videochat".equals(type)) {
                    chatVoipIv.setImageResource(R.drawable.chat_voip_voice_icon);
                }

                userIconShowLogicalEx(topicEntity.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(topicEntity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                setContentClickListener(chatMsgTv, entity.getId(), entity, position);
                judgeIsShowSpliteViewLogical(entity.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                setOnMessageClick(chatLayout, position, topicEntity);
            }
        }
    }

    /**
     * Own location-sharing message: plain text, status and time, with the checkbox hidden in both
     * modes.
     */
    class ViewHolder22 extends RecyclerView.ViewHolder {

        RelativeLayout chatLayout;

        TextView chatMsgTv;

        ImageView chatVoipIv;

        TextView chatTime;

        ImageView stateIv;

        TextView detailTime;

        TextView readCountTv;

        ImageView checkBoxIv;

        ViewHolder22(View view) {
            super(view);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatMsgTv = view.findViewById(R.id.chat_msg_tv);
            chatVoipIv = view.findViewById(R.id.chat_voip_icon);
            chatTime = view.findViewById(R.id.chat_time);
            stateIv = view.findViewById(R.id.chat_msg_state);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
            setFontSize(chatMsgTv);
            Utils.setMaxTvLength(chatMsgTv, AppBuffer.MAX_ME_VOIP_LENGTH);
        }

        void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                ShareLocationTopic entity = (ShareLocationTopic) topicEntity;
                String text = entity.getText();
                chatMsgTv.setText(text);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.GONE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeUIStateLogic(readCountTv, stateIv, entity.getId(), entity.getSequence(), entity.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                setOnMessageClick(chatLayout, position, topicEntity);
            }
        }
    }

    /**
     * Others' location-sharing message with sender name, avatar, unread divider and a hidden
     * checkbox.
     */
    class ViewHolder23 extends RecyclerView.ViewHolder {

        RelativeLayout readSpliteLayout;

        RelativeLayout chatLayout;

        TextView readpointTv;

        RoundedImageView chatIcon;

        TextView chatName;

        TextView chatMsgTv;

        ImageView chatVoipIv;

        TextView chatTime;

        TextView detailTime;

        ImageView checkBoxIv;

        ViewHolder23(View view) {
            super(view);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatName = view.findViewById(R.id.chat_user_name);
            chatMsgTv = view.findViewById(R.id.chat_msg_tv);
            chatVoipIv = view.findViewById(R.id.chat_voip_icon);
            chatTime = view.findViewById(R.id.chat_time);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            setFontSize(chatMsgTv);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chatMsgTv, AppBuffer.MAX_HE_VOIP_LENGTH);
        }

        void bindData(Topic msg, int position) {
            if (msg != null) {
                ShareLocationTopic entity = (ShareLocationTopic) msg;
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(entity.getUserId(), teType));
                String text = entity.getText();
                chatMsgTv.setText(text);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.GONE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                userIconShowLogicalEx(msg.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(entity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, msg, position);
                judgeIsShowSpliteViewLogical(msg.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                setOnMessageClick(chatLayout, position, msg);
            }
        }
    }

    /**
     * Own link preview with title, URL and icon. When the topic has no icon, the default link
     * drawable is set as the icon's background.
     */
    class ViewHolder24 extends RecyclerView.ViewHolder {

        TextView chatTime;

        RelativeLayout chatLayout;

        TextView chatLinkTitle;

        TextView chatLinkUrl;

        ImageView chatLinkIcon;

        ImageView stateIv;

        TextView detailTime;

        TextView readCountTv;

        ImageView checkBoxIv;

        ViewHolder24(View view) {
            super(view);
            chatTime = view.findViewById(R.id.chat_time);
            chatLayout = view.findViewById(R.id.chat_show_layoutchat_show_layout);
            chatLinkTitle = view.findViewById(R.id.chat_msg_link_title);
            chatLinkUrl = view.findViewById(R.id.chat_msg_link_url);
            chatLinkIcon = view.findViewById(R.id.chat_link_icon);
            stateIv = view.findViewById(R.id.chat_msg_state);
            detailTime = view.findViewById(R.id.detail_time);
            readCountTv = view.findViewById(R.id.readcount_tv);
            checkBoxIv = view.findViewById(R.id.chat_me_item_checkbox);
        }

        void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                LinkTopic entity = (LinkTopic) topicEntity;
                String title = entity.getTitle();
                String url = entity.getUrl();
                String icon = entity.getIcon();
                chatLinkTitle.setText(title);
                chatLinkUrl.setText(url);
                simplePicShowLogic(chatLinkIcon, R.drawable.chat_msg_link_default, icon);
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeUIStateLogic(readCountTv, stateIv, entity.getId(), entity.getSequence(), entity.isLocalID());
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(topicEntity, position);
                });
            }
        }
    }

    /**
     * Others' link preview. The clickable area is chat_sub_layout, and the title and URL share one
     * length limit.
     */
    class ViewHolder25 extends RecyclerView.ViewHolder {

        RelativeLayout readSpliteLayout;

        TextView readpointTv;

        RelativeLayout chatLayout;

        RoundedImageView chatIcon;

        TextView chatName;

        TextView chatLinkTitle;

        TextView chatLinkUrl;

        ImageView chatLinkIcon;

        TextView chatTime;

        TextView detailTime;

        ImageView checkBoxIv;

        ViewHolder25(View view) {
            super(view);
            readSpliteLayout = view.findViewById(R.id.read_splite_layout);
            readpointTv = view.findViewById(R.id.readpoint_tv);
            chatLayout = view.findViewById(R.id.chat_sub_layout);
            chatIcon = view.findViewById(R.id.chat_user_icon);
            chatName = view.findViewById(R.id.chat_user_name);
            chatLinkTitle = view.findViewById(R.id.chat_msg_link_title);
            chatLinkUrl = view.findViewById(R.id.chat_msg_link_url);
            chatLinkIcon = view.findViewById(R.id.chat_link_icon);
            chatTime = view.findViewById(R.id.chat_time);
            detailTime = view.findViewById(R.id.detail_time);
            checkBoxIv = view.findViewById(R.id.chat_item_checkbox);
            ImageUtil.initIv2RoundCorner(chatIcon);
            Utils.setMaxTvLength(chatLinkTitle, AppBuffer.MAX_HE_LINKTITLE_LENGTH);
            Utils.setMaxTvLength(chatLinkUrl, AppBuffer.MAX_HE_LINKTITLE_LENGTH);
        }

        void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                LinkTopic entity = (LinkTopic) topicEntity;
                String title = entity.getTitle();
                String url = entity.getUrl();
                String icon = entity.getIcon();
                chatLinkTitle.setText(title);
                chatLinkUrl.setText(url);
                simplePicShowLogic(chatLinkIcon, R.drawable.chat_msg_link_default, icon);
                setUserNameVisible(chatName);
                chatName.setText(DataUtil.getUserNameByUIDAndOtherOption(topicEntity.getUserId(), teType));
                if (1 == curItemState) {
                    checkBoxIv.setVisibility(View.VISIBLE);
                } else {
                    checkBoxIv.setVisibility(View.GONE);
                }
                userIconShowLogicalEx(topicEntity.getId(), chatIcon, UserCacheManager.getInstance().getUserIfExist(topicEntity.getUserId()).getIcon());
                TimeShowLogic(chatTime, detailTime, topicEntity, position);
                judgeIsShowSpliteViewLogical(entity.getSequence(), readSpliteLayout, readpointTv);
                judgeCheckBoxStateLogical(checkBoxIv, entity.getId());
                chatLayout.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                chatLayout.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(topicEntity, position);
                });
            }

        }
    }

    /**
     * Row for a recalled message. Nothing is drawn while the topic is still in the runtime sending
     * map. Otherwise the text names who recalled it, followed by the recall message. The user's
     * own topics use the own-user label and, for text, a re-edit action that posts code 50 with
     * the original text; others' topics use the cached sender name.
     */
    class ViewHolder26 extends RecyclerView.ViewHolder {

        TextView textView;

        TextView reEditTv;

        ViewHolder26(View view) {
            super(view);
            textView = view.findViewById(R.id.chat_recalled_tv);
            reEditTv = view.findViewById(R.id.chat_recalled_reEditTv);
        }

        public void bindData(Topic topicEntity, int position) {
            if (!com.lornevo.runtime.Runtime.getInstance().getSendingTopic().containsKey(topicEntity.getId())) {
                String collapse;
                if (TextUtils.equals(loginer.getId(), topicEntity.getUserId())) {
                    collapse = context.getString(R.string.recall_you);
                    if (TextUtils.equals(topicEntity.getContentType(), "text")) {
                        TextTopic entity = (TextTopic) topicEntity;
                        reEditTv.setVisibility(View.VISIBLE);
                        // The lambda captures this bind's TextTopic, so re-editing sends the text
                        // of the topic last bound to the row.
                        reEditTv.setOnClickListener((v) -> {
                            Message message = handler.obtainMessage();
                            message.obj = entity.getText();
                            message.what = 50;
                            handler.sendMessage(message);
                        });
                    } else {
                        reEditTv.setVisibility(View.GONE);
                    }
                } else {
                    String showname = UserCacheManager.getInstance().getUserIfExist(topicEntity.getUserId()).getName();
                    collapse = showname;
                    reEditTv.setVisibility(View.GONE);

                }
                // A space is added between the name and the message unless the language code ends
                // in zh. For en the result is name, space, recall text; for zh the two are joined
                // directly.
                String lang = context.getResources().getConfiguration().locale.getLanguage();
                if (!lang.endsWith("zh")) {
                    collapse = collapse + " ";
                }
                textView.setText(String.format("%s%s", collapse, context.getString(R.string.recall_msssage)));
            }
        }
    }

    /**
     * tccall card from others: title, description, icon, sender avatar, times and unread divider.
     * Taps anywhere on the root go to the message listener.
     */
    class ViewHolder27 extends RecyclerView.ViewHolder {

        private RoundedImageView mIvAvatar;
        private ConstraintLayout mRoot;
        private RoundedImageView mIvConferenceIcon;
        private TextView mTvTitle;
        private TextView mTvContent;
        private TextView mdetailTime;
        private TextView mChatTime;
        private RelativeLayout mSubSplitelayout;

        public ViewHolder27(View itemView) {
            super(itemView);
            mIvAvatar = itemView.findViewById(R.id.iv_avatar);
            mRoot = itemView.findViewById(R.id.root);
            mIvConferenceIcon = itemView.findViewById(R.id.iv_conference_icon);
            // The title id is resolved from a different generated R class than the other ids in
            // this holder.
            mTvTitle = itemView.findViewById(com.lornevo.cchat.R.id.tv_title);
            mTvContent = itemView.findViewById(R.id.tv_content);
            mdetailTime = itemView.findViewById(R.id.textView9);
            mChatTime = itemView.findViewById(R.id.chat_time);
            mSubSplitelayout = itemView.findViewById(R.id.read_splite_layout);
            ImageUtil.initIv2RoundCorner(mIvAvatar);
            Utils.setMaxTvLength(mTvTitle, AppBuffer.MAX_HE_LINKTITLE_LENGTH);
        }

        void bindData(Topic topicEntity, int position) {
            if (topicEntity != null) {
                TCTopic entity = (TCTopic) topicEntity;
                final String title = entity.getTitle();
                final String url = entity.getUrl();
                final String icon = entity.getIcon();
                final String desp = entity.getDesp();
                mTvTitle.setText(title);
                mTvContent.setText(desp);
                simplePicShowLogic(mIvConferenceIcon, R.drawable.chat_msg_link_default, icon);
                userIconShowLogicalEx(topicEntity.getId(), mIvAvatar, UserCacheManager.getInstance().getUserIfExist(topicEntity.getUserId()).getIcon());
                TimeShowLogic(mChatTime, mdetailTime, topicEntity, position);
                // Passes no text view, so only the divider's visibility changes and its text stays
                // as the layout defines it.
                judgeIsShowSpliteViewLogical(topicEntity.getSequence(), mSubSplitelayout, null);
                mRoot.setOnClickListener((v) -> {
                    mOnMessageClickListener.onMessageClick(topicEntity, position, null);
                });
                mRoot.setOnLongClickListener((v) -> {
                    return mOnMessageClickListener.onMessageLongClick(topicEntity, position);
                });
            }
        }
    }
}
