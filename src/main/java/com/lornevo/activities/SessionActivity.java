package com.lornevo.activities;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.Json;
import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.camera.CameraActivity;
import com.lornevo.activities.camera.CameraResultCode;
import com.lornevo.activities.manager.NewStickerShopActivity;
import com.lornevo.activities.manager.dummy.DownloadMedia;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.activities.memchoose.evnet.AtMemChooseEvent;
import com.lornevo.activities.view.ReplyView;
import com.lornevo.data.AtPeopleDraft;
import com.lornevo.data.ChatMsgType;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.DraftData;
import com.lornevo.data.ImageData;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.ShareDao;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.StickerSortInfo;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.StickerTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.data.reply.VideoReplyContent;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.mediascan.DurationUtils;
import com.lornevo.mesagemana.UpLoadWorkerManager;
import com.lornevo.mesagemana.UploadWorker;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.modules.net.impl.GetReplyMessage;
import com.lornevo.ui.ConnectPopWindow;
import com.lornevo.ui.adapter.ChatAdapter;
import com.lornevo.ui.adapter.ChatOptionNewAdapter;
import com.lornevo.ui.mediaplayer.FragmentVideoPlayer;
import com.lornevo.ui.util.AcuBoxCommandList;
import com.lornevo.ui.util.ChatOptionLayout;
import com.lornevo.ui.util.EmojiLayout;
import com.lornevo.ui.util.IContextMenu;
import com.lornevo.ui.util.ITextMenuItemClickInterface;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.ui.photoviewer.event.ImageEditEvent;
import com.lornevo.ui.photoviewer.event.ImageEvent;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ReadCountUtil;
import com.lornevo.util.RestoreDraftData;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.TopicSendHelper;
import com.lornevo.util.Utils;
import com.lornevo.util.WebRtcUtil;
import com.lornevo.view.media.PlayManager;
import com.lornevo.view.at.AtMethod;
import com.oblerex.conference7.JoinListActivity;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.MonitorSortedMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The chat screen of one session ("sessionId"): its topics, the first page from the local store
 * then the server, earlier pages when the list is scrolled to the top, pushed and recalled topics
 * as they arrive (SessionChangedEvent). Sends text (with a reply and @-mentions), pictures from the
 * picker or camera (broadcast type 98, ImageEvent, the editor's ImageEditEvent), files, stickers
 * (EmojiLayout message 146; its shop button, 157, opens the sticker shop), forwarded topics
 * ("fromForward") and shared files ("from_share"); a topic's long press offers
 * reply, copy, forward and recall of one's own.
 * The read position is reported to the server and the read marks of one's own topics are shown.
 */
public class SessionActivity extends BaseNewActivity implements ITextMenuItemClickInterface, EventListener<SessionChangedEvent> {

    private static final String TAG = "SessionActivity";
    private static final int LOAD_SUCCESS = 0;
    private static final int LOAD_FAILED = 1;
    private static final int REFRESH = 2;
    private static final int RECALL_SUCCESS = 3;
    private static final int SESSION_CHANGED = 4;
    private static final int LOAD_DB_DONE = 7;
    private static final int CALL_CONFIG = 8;
    private static final int CALL_FAILED = 9;
    private static final int CALL_TIMEOUT = 10;
    private static final int STICKER_CLICKED = 146;
    private static final int STICKER_SHOP = 157;
    private static final int READ_COUNTS_LOADED = 153;
    private static final int LIMIT = 20;
    private static final int REQUEST_FILE = 301;

    ListView listView;
    ChatAdapter chatAdapter;
    ReplyView mReply;

    private TopicEntity curSession;
    private SimpleUser loginer;
    private boolean isSingleChat;
    private boolean insertingAt; // an "@" that the code puts in (a member's icon long-pressed) picks no member
    private EditText inputEdit;
    private ChatOptionLayout optionLayout;
    private EmojiLayout emojiLayout;
    private boolean isLoadingEarlier;
    private ChatAdapter.LightTop goToTop; // the replied topic to show once an earlier page is loaded
    private Long goToFirstSeq; // the first sequence shown when that page was asked for
    private boolean firstPageShown;
    private String longClickMsgId;
    private final ArrayList<Integer> tempList = new ArrayList<>();
    private final SortedTopicMap<String, Topic> runtimeList = new SortedTopicMap<>();
    private final MonitorSortedMap<Long, TopicReadCount> readCountList = new MonitorSortedMap<>();
    private SortedTopicMap<String, Topic> dataList = new SortedTopicMap<>();
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private BroadcastReceiver receiver;
    private ConnectPopWindow connectPop;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_session);
        loginer = getRuntime().getCurrentUser();
        String sessionId = getIntent().getStringExtra("sessionId");
        curSession = sessionId == null ? null : getRuntime().getAllTopicEntity().get(sessionId);
        if (curSession == null && getIntent().getBooleanExtra("fromAccount", false)) {
            curSession = findSingleChatWith(sessionId);
        }
        if (curSession == null) {
            LogEx.e(TAG, "no session " + sessionId);
            finish();
            return;
        }
        isSingleChat = TopicEntity.ENTITYTYPE_SINGLECHAT.equals(curSession.getType());
        curSession.setTitle(DataUtil.getTeTileLogical(curSession, loginer));
        getRuntime().getActiveTopicEntitiess().put(curSession.getId(), runtimeList);
        getRuntime().getActiveTesReadCount().put(curSession.getId(), readCountList);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(curSession.getTitle());
        }

        initInputBar();
        initListView();
        registerReceivers();
        resetUnread();

        // a chat whose latest sequence is not known here opens on the latest page there is
        Long latest = curSession.getLastestSequence();
        getDBTopics(latest != null && latest > 0 ? latest : Integer.MAX_VALUE);
        if (getIntent().getBooleanExtra("fromForward", false)) {
            sendForwardTopics();
        }
        if (getIntent().getBooleanExtra("from_share", false)) {
            sendSharedFiles();
        }
    }

    /** The single chat with the user of that id (ProfileActivity and ShareActivity pass a user id). */
    private TopicEntity findSingleChatWith(String userId) {
        for (int i = 0; i < getRuntime().getAllTopicEntity().size(); i++) {
            TopicEntity te = getRuntime().getAllTopicEntity().get(i);
            if (te != null && TopicEntity.ENTITYTYPE_SINGLECHAT.equals(te.getType()) && te.getParticipants() != null) {
                for (ContactUserGroup p : te.getParticipants()) {
                    if (p != null && TextUtils.equals(p.getId(), userId)) {
                        return te;
                    }
                }
            }
        }
        return null;
    }

    private void initInputBar() {
        mReply = findViewById(R.id.session_reply_view);
        mReply.setOnReplyViewDismissListener(() -> mReply.clear());
        inputEdit = findViewById(R.id.session_input);
        restoreDraft();
        String shared = getIntent().getStringExtra("share_content");
        if (getIntent().getBooleanExtra("from_share", false) && shared != null) {
            inputEdit.setText(shared);
        }
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // typing "@" in a group chat picks a member to mention
                if (!isSingleChat && !insertingAt && count == 1 && s.charAt(start) == '@') {
                    MemberAtActivity.show(SessionActivity.this, "", curSession.getId(), "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.session_send).setOnClickListener(v -> sendText());

        optionLayout = findViewById(R.id.session_option_layout);
        List<ChatMsgType> options = new ArrayList<>();
        for (int id : new int[]{R.string.session_localphoto, R.string.session_camera, R.string.session_file}) {
            options.add(new ChatMsgType(id, getString(id)));
        }
        optionLayout.setData(options, 8, handler);
        findViewById(R.id.session_option).setOnClickListener(v -> {
            emojiLayout.isShowEmojiLayout(false);
            optionLayout.setVisibility(optionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });

        emojiLayout = findViewById(R.id.session_emoji_layout);
        emojiLayout.setHandler(handler);
        emojiLayout.setEmojiClickListenerl(new EmojiLayout.EmojiClickListener() {
            @Override
            public void clickDelete() {
                int end = inputEdit.getSelectionEnd();
                if (end > 0) {
                    inputEdit.getText().delete(end - 1, end);
                }
            }

            @Override
            public void clickEmoji(String unicodeStr) {
                inputEdit.getText().insert(inputEdit.getSelectionEnd(), unicodeStr);
            }
        });
        findViewById(R.id.session_sticker).setOnClickListener(v -> {
            optionLayout.setVisibility(View.GONE);
            emojiLayout.isShowEmojiLayout(!emojiLayout.isEmojiLayoutShow());
        });

        mCompositeDisposable.add(RxBus.create().toObservableE(AtMemChooseEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> addAtMember(event.getContactUserGroup())));
        // a photo taken with the camera (CameraActivity, ImagePagerActivityEx), or the pictures picked in its gallery
        mCompositeDisposable.add(RxBus.create().toObservableE(ImageEvent.class)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(event -> isOpenChat())
                .concatMap(event -> event.getFileImages() == null ? io.reactivex.Observable.just(compressImage(event.getFilePath(), event.getCaption()))
                        : io.reactivex.Observable.fromIterable(event.getFileImages()).map(img -> compressImage(img.getUrl(), null)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::sendImage, Throwable::printStackTrace));
        // the pictures picked with Photos, as their editor saved them, each with its caption (ImageEditPagerActivity)
        mCompositeDisposable.add(RxBus.create().toObservableE(ImageEditEvent.class)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(event -> isOpenChat())
                .concatMap(event -> io.reactivex.Observable.fromIterable(event.getImageEditInfos()).map(info -> compressImage(info.getFilePath(), info.getCaption())))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::sendImage, Throwable::printStackTrace));
    }

    /** The picture and its thumbnail as the picker makes them (ImagePickerActivity). */
    private ImageData compressImage(String path, String caption) {
        String name = System.currentTimeMillis() + ".jpg";
        String big = DataUtil.getImagePath(Utils.getSDAbsPath()) + "big_" + name;
        String small = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + "small_" + name;
        ImageData data = new ImageData();
        data.setImagePath(path);
        data.setBigFilePath(big);
        data.setSmallFilePath(small);
        data.setBigWH(ImageUtil.compressAndSaveImage(path, big, 10, ImageUtil.getExifOrientationAttribute(path)));
        data.setSmallWH(ImageUtil.compressAndSaveImage(big, small, 0, -1));
        data.setCaption(caption);
        return data;
    }

    /** Puts the picked member's name after the typed "@" and keeps the id for the topic's at list. */
    private void addAtMember(ContactUserGroup member) {
        if (member == null) {
            return;
        }
        inputEdit.getText().insert(inputEdit.getSelectionEnd(), TextUtils.concat(AtMethod.INSTANCE.newSpannableNoAt(member), " "));
        mReply.addAtId(member.getId());
    }

    /** The unsent text, its @-mentions and the reply stay with the session when the chat is left. */
    private void saveDraft() {
        Editable text = inputEdit.getText();
        getRuntime().getDraftMap().remove(curSession.getId());
        if (text.length() == 0 && mReply.getReplyInfoDraft() == null) {
            return;
        }
        DraftData draft = new DraftData();
        draft.setTeId(curSession.getId());
        draft.setText(text.toString());
        List<AtPeopleDraft> ats = new ArrayList<>();
        for (ContactUserGroup at : text.getSpans(0, text.length(), ContactUserGroup.class)) {
            ats.add(new AtPeopleDraft(text.getSpanStart(at), text.getSpanEnd(at), at.getId(), at.getName()));
        }
        draft.setAtPeopleDrafts(ats);
        draft.setReplyInfoDraft(mReply.getReplyInfoDraft());
        getRuntime().getDraftMap().put(curSession.getId(), draft);
    }

    /** The draft this chat was left with (saveDraft). */
    private void restoreDraft() {
        DraftData draft = getRuntime().getDraftMap().remove(curSession.getId());
        if (draft == null) {
            return;
        }
        inputEdit.setText(RestoreDraftData.highAtStr(draft.getText(), draft));
        inputEdit.setSelection(inputEdit.length());
        for (AtPeopleDraft at : draft.getAtPeopleDrafts()) {
            mReply.addAtId(at.getId());
        }
        DraftData.ReplyInfoDraft reply = draft.getReplyInfoDraft();
        if (reply != null) {
            showReply(Json.getInstance().fromJson(reply.getTopic(), Topic.createInstanceByContentType(reply.getContentType()).getClass()));
        }
    }

    private void initListView() {
        listView = findViewById(R.id.listView);
        chatAdapter = new ChatAdapter(this, curSession.getId(), isSingleChat, loginer, null, handler, curSession.getType());
        chatAdapter.setMessageDataList(dataList);
        // the members, so that "@name" in a topic shows as a link to that member (205)
        org.util.SortedMap<String, ContactUserGroup> members = new org.util.SortedMap<>();
        if (curSession.getParticipants() != null) {
            for (ContactUserGroup p : curSession.getParticipants()) {
                if (p != null && p.getId() != null) {
                    members.put(p.getId(), p);
                }
            }
        }
        chatAdapter.setUserGroupSortedMap(members);
        chatAdapter.setOnMessageClickListener(new ChatAdapter.OnMessageListener() {
            @Override
            public void onMessageClick(Topic topic, int position, View view) {
                String type = topic.getContentType();
                if (topic instanceof ThumbnailMediaTopic && "image".equals(type)) {
                    showImage((ThumbnailMediaTopic) topic);
                } else if (topic instanceof VoipTopic) {
                    callFromTopic(topic);
                } else if ("video".equals(type) && !topic.isLocalID()) {
                    getRuntime().getMediaGalleryVideoTopics().put(topic.getId(), topic);
                    startActivity(new Intent(SessionActivity.this, FragmentVideoPlayer.class)
                            .putExtra("isNeedShowGalleryIcon", true).putExtra("clickedTopicId", topic.getId()));
                } else if ("file".equals(type) || ("audio".equals(type) && !DataUtil.checkFloatViewLogical(SessionActivity.this))) {
                    openMedia((MediaTopic) topic);
                } else if ("location".equals(type)) {
                    LocationTopic location = (LocationTopic) topic;
                    Utils.call4SysLocation(SessionActivity.this, location.getLatitude(), location.getLongitude(), location.getName());
                } else if ("link".equals(type)) {
                    Utils.callForBrowser(SessionActivity.this, ((LinkTopic) topic).getUrl());
                }
            }

            @Override
            public boolean onMessageLongClick(Topic topic, int position) {
                return showTopicMenu(topic);
            }
        });
        // a reply's replied topic: its guide goes to it in the list, a tap opens it (not when recalled)
        chatAdapter.setOnClickGoToTopListener(this::goToTopic);
        chatAdapter.setOnClickItemListener(msg -> {
            RepliedMsg replied = msg.getRepliedMsg();
            if (replied.isRecall()) {
                return;
            }
            if (replied instanceof LocationReplyMsg) {
                LocationReplyMsg.LocationReplyContent location = ((LocationReplyMsg) replied).getContent();
                Utils.call4SysLocation(this, location.getLatitude(), location.getLongitude(), location.getName());
            } else if (replied instanceof LinkReplyMsg) {
                Utils.callForBrowser(this, ((LinkReplyMsg) replied).getContent().getUrl());
            } else if (replied instanceof VideoReplyMsg) {
                VideoReplyContent content = ((VideoReplyMsg) replied).getContent();
                ThumbnailMediaTopic video = new ThumbnailMediaTopic();
                video.setId(replied.getId());
                video.setTopicEntityId(replied.getTeid());
                video.setContentType("video");
                video.setLength(content.getLength());
                video.setDuration(content.getDuration());
                video.setResourceId(content.getRid());
                video.settResourceId(content.getTrid());
                video.setBig(content.getBig());
                getRuntime().getMediaGalleryVideoTopics().put(video.getId(), video);
                startActivity(new Intent(this, FragmentVideoPlayer.class)
                        .putExtra("isNeedShowGalleryIcon", true).putExtra("clickedTopicId", video.getId()));
            } else if (replied instanceof FileReplyMsg) {
                FileReplyMsg.FileReplyContent content = ((FileReplyMsg) replied).getContent();
                MediaTopic file = new MediaTopic();
                file.setId(replied.getId());
                file.setTopicEntityId(replied.getTeid());
                file.setContentType("file");
                file.setName(content.getName());
                file.setResourceId(content.getResourceId());
                file.setLocalPath(content.getLocalPath());
                file.setLength(content.getLength());
                openMedia(file);
            } else if (replied instanceof ImageRepliedMsg) {
                ImageRepliedMsg.ImageReplyContent content = ((ImageRepliedMsg) replied).getContent();
                ThumbnailMediaTopic image = new ThumbnailMediaTopic();
                image.setId(replied.getId());
                image.setTopicEntityId(replied.getTeid());
                image.setContentType("image");
                image.setSequence(replied.getSeq());
                image.setResourceId(content.getRid());
                image.setCaption(content.getCaption());
                image.setBig(content.getBig());
                image.setSmall(content.getSmall());
                showImage(image);
            } else if (replied instanceof TextReplyMsg) {
                AppBuffer.textContentClickedTime = System.currentTimeMillis();
                startActivity(new Intent(this, FullTextActivity.class).putExtra("content", ((TextReplyMsg) replied).getContent()));
            }
        });
        chatAdapter.setOnUserIconLongClickListener(entity -> {
            // a long press on a member's icon mentions that member
            if (isSingleChat || entity == null) {
                return false;
            }
            insertingAt = true;
            inputEdit.getText().insert(inputEdit.getSelectionEnd(), "@");
            insertingAt = false;
            addAtMember(entity);
            return true;
        });
        PlayManager.getInstance().initA(this);
        chatAdapter.setOnAudioPlayingListener(this::playAudio);
        chatAdapter.setOnSeekToChangeListener(new ChatAdapter.OnSeekToChangeListener() {
            @Override
            public void onSeekChange(int progress) {
                PlayManager.getInstance().seekTo(progress);
            }

            @Override
            public void onStopGetProgress() {
                PlayManager.getInstance().stopTimer();
            }
        });
        listView.setAdapter(chatAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && listView.getFirstVisiblePosition() == 0) {
                    loadEarlier();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** The page before the first topic shown, from the local store when it holds all of it. */
    void loadEarlier() {
        if (dataList.size() == 0 || isLoadingEarlier) {
            return;
        }
        Long firstSeq = dataList.get(0).getSequence();
        if (firstSeq != null && firstSeq > 1) {
            isLoadingEarlier = true;
            getTopics(firstSeq - 1, true);
        }
    }

    /** Highlights the replied topic for half a second where the list shows it, loading earlier pages until it is shown. */
    private void goToTopic(ChatAdapter.LightTop top) {
        int position = dataList.indexOf(top.getMsgId());
        Long firstSeq = dataList.size() > 0 ? dataList.get(0).getSequence() : null;
        goToTop = null;
        if (position >= 0) {
            chatAdapter.setSelectItem(position);
            chatAdapter.notifyDataSetChanged();
            listView.postDelayed(() -> {
                listView.setSelection(position);
                listView.postDelayed(() -> {
                    chatAdapter.setSelectItem(-1);
                    chatAdapter.notifyDataSetChanged();
                }, 500);
            }, 500);
        } else if (firstSeq != null && top.getSeq() < firstSeq) {
            goToTop = top;
            goToFirstSeq = firstSeq;
            loadEarlier();
        }
    }

    private void registerReceivers() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSessionBroadcast(intent);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(AppBuffer.SESSIONRECEIVER_ACTION));
        try {
            CommandCenter.getInstance().executeCommand(AcuBoxCommandList.EVENT_MODULE_REGISTEREVENTLISTENER_URI,
                    this, SessionChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /** The chat broadcasts by type (AppBuffer.SESSIONRECEIVER_ACTION). */
    @SuppressWarnings("unchecked")
    private void onSessionBroadcast(Intent intent) {
        switch (intent.getIntExtra("type", -1)) {
            case 101:
                Toast.makeText(this, R.string.topicentity_had_deleted, Toast.LENGTH_LONG).show();
                finish();
                break;
            case 102:
            case 104:
                // another chat opens in place of this one
                finish();
                break;
            case 97:
                ReadCountUtil.dealWithReadCounts(handler, curSession.getId(), dataList, loginer.getId(), curSession.getMyReadCountSeq());
                break;
            case 98:
                if (!isOpenChat()) {
                    break;
                }
                Bundle bundle = intent.getBundleExtra("multiImageBundle");
                List<ImageData> images = bundle == null ? null : (List<ImageData>) bundle.getSerializable("multiImage");
                if (images != null) {
                    for (ImageData image : images) {
                        sendImage(image);
                    }
                }
                break;
            case 100:
                // members were added: the title may name them
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(DataUtil.getTeTileLogical(curSession, loginer));
                }
                break;
            case 106:
            case 107:
                // a suit downloaded or removed (the sticker shop, My stickers): the panel's suits again
                emojiLayout.scanLocalSticker();
                emojiLayout.addAllStickerTitle();
                emojiLayout.doRefresh();
                break;
            case 80:
            case 81:
                // the called member refused (80, with the reason) or answered (81) this chat's call
                if (connectPop != null && connectPop.isShowing() && curSession.getId().equals(intent.getStringExtra("teId"))) {
                    if (intent.hasExtra("rejectReason")) {
                        Toast.makeText(this, intent.getStringExtra("rejectReason"), Toast.LENGTH_LONG).show();
                        getRuntime().setWebRTCConfig(null);
                    }
                    dismissConnectPop();
                }
                break;
            default:
                handler.sendEmptyMessage(REFRESH);
                break;
        }
    }

    /** Whether this screen is the session's open chat (the one whose topic map the runtime holds). */
    private boolean isOpenChat() {
        return !isFinishing() && getRuntime().getActiveTopicEntitiess().get(curSession.getId()) == runtimeList;
    }

    /** Session changes from the storage and push layers (sent, pushed, recalled, read). */
    @Override
    public void onEvent(List<SessionChangedEvent> events) {
        for (SessionChangedEvent event : events) {
            if (curSession != null && curSession.getId().equals(event.getSessionId())) {
                handler.obtainMessage(SESSION_CHANGED, event.getActionCode(), 0, event.getObj()).sendToTarget();
            }
        }
    }

    /** Puts the locally stored page up to curSeq into the topic map, then asks the server. */
    private void getDBTopics(long curSeq) {
        Command cmd = Command.create(AcuBoxCommandList.MESSAGE_MODULE_GETDBTOPICS_URI, curSession.getId(), curSeq, LIMIT,
                false, curSession.getCurrentSequence());
        cmd.addOnCommandResultListener(result -> handler.obtainMessage(LOAD_DB_DONE, curSeq).sendToTarget());
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            handler.obtainMessage(LOAD_DB_DONE, curSeq).sendToTarget();
        }
    }

    /** Asks the message module for up to LIMIT topics up to the sequence curSeq. */
    private void getTopics(long curSeq, boolean fromLoadMore) {
        Command cmd = Command.create(AcuBoxCommandList.MESSAGE_MODULE_GETTOPICS_URI, curSession.getId(), curSeq, LIMIT,
                false, curSession.getCurrentSequence(), fromLoadMore, false);
        cmd.addOnCommandResultListener(result -> {
            Message msg = handler.obtainMessage();
            if (result.getResultType() == CommandResult.ResultType.Success) {
                msg.what = LOAD_SUCCESS;
            } else {
                msg.what = LOAD_FAILED;
                msg.obj = result.getError() != null ? result.getError().getMessage() : null;
            }
            handler.sendMessage(msg);
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            Message msg = handler.obtainMessage(LOAD_FAILED, e.getMessage());
            handler.sendMessage(msg);
        }
    }

    /** The opened chat is read: its row in the session list loses its unread count (SessionStorage). */
    private void resetUnread() {
        try {
            CommandCenter.getInstance().sendCommand(Command.create(AcuBoxCommandList.SESSION_MODULE_RESETSESSIONUNREAD_URI, curSession));
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /** Reports the read position to the server (the other members see it as a read mark). */
    private void readTopic(long seq) {
        Command cmd = Command.create(AcuBoxCommandList.MESSAGE_MODULE_READTOPIC_URI, curSession.getId(), seq);
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /** Fills what every sent topic carries and shows it at once; the reply and @ list go with it. */
    private void prepareTopic(Topic topic) {
        DataUtil.setParam2Message(topic, null, curSession);
        topic.setTopicEntityId(curSession.getId());
        if (topic.getCid() == null) {
            topic.setCid(UUID.randomUUID().toString());
        }
        topic.setCreateTime(System.currentTimeMillis());
        topic.setSendingSeq(System.currentTimeMillis());
        if (mReply.isReplyState() && mReply.getReplyTopic() != null) {
            new GetReplyMessage().processReplyMsg(topic, mReply.getReplyTopic());
        }
        if (mReply.getAtList().size() > 0) {
            topic.setAts(new ArrayList<>(mReply.getAtList()));
        }
        mReply.clear();
        synchronized (runtimeList) {
            runtimeList.put(topic.getId(), topic);
        }
        handler.sendEmptyMessage(REFRESH);
    }

    /** Queues the input as a text topic of this session; blank input sends nothing. */
    private void sendText() {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        TextTopic topic = (TextTopic) DataUtil.createTopicTemplate(Topic.CONTENTTYPE_TEXT);
        topic.setText(text);
        prepareTopic(topic);
        TopicSendHelper.getInstance().addTask(topic);
        inputEdit.setText("");
        listView.post(new ScrollToPositionRunnable(this, dataList.size()));
    }

    /** A picked or taken picture: uploaded (picture and thumbnail), then sent as an image topic. */
    private void sendImage(ImageData data) {
        Integer[] wh = data.getBigWH() != null && data.getBigWH().length >= 2
                ? new Integer[]{data.getBigWH()[0], data.getBigWH()[1]} : null;
        Integer[] thumbWH = data.getSmallWH() != null && data.getSmallWH().length >= 2
                ? new Integer[]{data.getSmallWH()[0], data.getSmallWH()[1]} : null;
        ThumbnailMediaTopic topic = (ThumbnailMediaTopic) DataUtil.createTopicTemplate(Topic.CONTENTTYPE_IMAGE);
        DataUtil.getThumbNailMessage(topic, data.getBigFilePath(), data.getSmallFilePath(), thumbWH, wh, null,
                data.getCaption(), null, null);
        topic.setName("image" + DataUtil.getSuffixByPath(data.getBigFilePath()));
        prepareTopic(topic);
        upload(topic);
    }

    /** A file from the system picker (uri) or shared (path), uploaded and sent as a file topic. */
    private void sendFile(Uri uri, String path) {
        MediaTopic topic = (MediaTopic) DataUtil.createTopicTemplate(Topic.CONTENTTYPE_FILE);
        topic.setUri(uri);
        topic.setLocalPath(path);
        topic.setResourceId(UUID.randomUUID().toString());
        if (path != null) {
            topic.setName(new java.io.File(path).getName());
            topic.setLength(new java.io.File(path).length());
        } else {
            // the provider's name and size of the picked file (a content uri's last segment is only its id)
            topic.setName(uri.getLastPathSegment());
            try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    topic.setName(c.isNull(0) ? topic.getName() : c.getString(0));
                    topic.setLength(c.isNull(1) ? null : c.getLong(1));
                }
            }
        }
        prepareTopic(topic);
        upload(topic);
    }

    /** A video recorded with the camera, uploaded with its first frame as the thumbnail and sent as a video topic. */
    private void sendVideo(String path, String firstFrame) {
        mCompositeDisposable.add(io.reactivex.Observable.fromCallable(() -> compressImage(firstFrame, null))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(frame -> {
                    ThumbnailMediaTopic topic = (ThumbnailMediaTopic) DataUtil.createTopicTemplate(Topic.CONTENTTYPE_VIDEO);
                    Integer[] thumbWH = frame.getSmallWH() == null ? null : new Integer[]{frame.getSmallWH()[0], frame.getSmallWH()[1]};
                    DataUtil.getThumbNailMessage(topic, path, frame.getSmallFilePath(), thumbWH, null, null, null, null, null);
                    topic.setDuration((int) (DurationUtils.getDuration(path) / 1000));
                    prepareTopic(topic);
                    upload(topic);
                }, Throwable::printStackTrace));
    }

    /** Pictures and files shared into the chat (ShareActivity, TopicForwardNewActivity: "fileList"). */
    @SuppressWarnings("unchecked")
    private void sendSharedFiles() {
        List<ShareDao> files = (List<ShareDao>) getIntent().getSerializableExtra("fileList");
        if (files == null) {
            return;
        }
        for (ShareDao dao : files) {
            if ("image".equals(dao.getType())) {
                mCompositeDisposable.add(io.reactivex.Observable.fromCallable(() -> compressImage(dao.getPath(), null))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::sendImage, Throwable::printStackTrace));
            } else if (dao.getPath() != null) {
                sendFile(null, dao.getPath());
            }
        }
    }

    private void upload(MediaTopic topic) {
        UpLoadWorkerManager.getInstance().addMediaTopic(topic, new UploadWorker.UploadListener() {
            @Override
            public void success(Topic t) {
                handler.sendEmptyMessage(REFRESH);
            }

            @Override
            public void error(MediaTopic t) {
                getRuntime().getSendingTopic().remove(t.getId());
                handler.sendEmptyMessage(REFRESH);
            }
        });
    }

    /** A sticker chosen in the panel (EmojiLayout message 146). */
    private void sendSticker(StickerSortInfo info) {
        if (info == null) {
            return;
        }
        StickerTopic topic = (StickerTopic) DataUtil.createTopicTemplate(Topic.CONTENTTYPE_STICKER);
        topic.setSuitId(info.getSuitId());
        topic.setRid(info.getRid());
        // the title holds the suffix already (StickerSortInfo takes the suffix from it)
        topic.setName(info.getTitle() != null ? info.getTitle() : info.getRid() + (info.getSuffix() != null ? info.getSuffix() : ""));
        if (info.getS() != null && info.getS().length >= 2) {
            topic.setWidth(info.getS()[0]);
            topic.setHeight(info.getS()[1]);
        }
        prepareTopic(topic);
        TopicSendHelper.getInstance().addTask(topic);
    }

    /** The topics handed over by the forward screen ("forwardTopicsBundle"), sent to this chat. */
    @SuppressWarnings("unchecked")
    private void sendForwardTopics() {
        Bundle bundle = getIntent().getBundleExtra("forwardTopicsBundle");
        List<Topic> topics = bundle == null ? null : (List<Topic>) bundle.getSerializable("forwardTopics");
        if (topics == null) {
            return;
        }
        for (Topic topic : topics) {
            Topic newTopic = DataUtil.transform2ForwardTopic(topic, loginer);
            if (newTopic != null) {
                prepareTopic(newTopic);
                TopicSendHelper.getInstance().addTask(newTopic);
            }
        }
    }

    private void showImage(ThumbnailMediaTopic topic) {
        if (topic.getSequence() != null && topic.getSequence() > 0) {
            Utils.call4ImageBrower(this, topic, false,
                    curSession.getCurrentSequence() != null ? curSession.getCurrentSequence() : 0L, true);
        }
    }

    /**
     * Opens a file or voice topic: its download (a voice as resource id + ".mp3"), else the file it
     * was sent from, else downloads it first.
     */
    private void openMedia(MediaTopic topic) {
        String root = Utils.getSDAbsPath();
        String path = "audio".equals(topic.getContentType()) ? DataUtil.getAudioPath(root) + topic.getResourceId() + ".mp3"
                : DataUtil.getFilePath(root) + Utils.getFileNameByParame(topic.getName(), topic.getResourceId());
        if (!Utils.isFileIsExist(path) && Utils.isFileIsExist(topic.getLocalPath())) {
            path = topic.getLocalPath();
        }
        if (Utils.isFileIsExist(path)) {
            Utils.openFileMsg(this, path, topic.getResourceId());
            return;
        }
        String url = DataUtil.formatAcuDownloadUrl(DataUtil.getDownloadUrl(topic.getTopicEntityId(), topic.getId(), topic.getResourceId()), topic.getLength());
        mCompositeDisposable.add(DownloadMedia.downloadFile(this, topic, url, path, "normalfile", topic.getContentType(), curSession)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> Utils.openFileMsg(this, info.getStorePath(), topic.getResourceId()),
                        e -> Toast.makeText(this, e instanceof MException && ((MException) e).getCode() == 404
                                ? getString(R.string.res_not_exist) : e.getMessage(), Toast.LENGTH_SHORT).show()));
    }

    /** Plays a voice topic (downloaded first as resource id + ".mp3"), stopping the one playing; or stops it. */
    private void playAudio(boolean play, MediaTopic topic, int position) {
        PlayManager player = PlayManager.getInstance();
        if (!play) {
            player.stopPlayback();
            return;
        }
        String url = DataUtil.formatAcuDownloadUrl(DataUtil.getDownloadUrl(topic.getTopicEntityId(), topic.getId(), topic.getResourceId()), topic.getLength());
        mCompositeDisposable.add(DownloadMedia.downloadFile(this, topic, url, DataUtil.getAudioPath(Utils.getSDAbsPath()) + topic.getResourceId() + ".mp3",
                "normalfile", topic.getContentType(), curSession)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    if (player.isPlaying()) {
                        player.stopByAnother();
                    }
                    player.playRecording(topic, true, chatAdapter::notifyDataSetChanged,
                            (p, progress, duration) -> runOnUiThread(() -> showAudioProgress(p, progress, false)),
                            p -> showAudioProgress(p, 0, true), position);
                }, e -> {
                    if (!(e instanceof MException) || ((MException) e).getCode() == 404) {
                        Toast.makeText(this, e instanceof MException ? getString(R.string.res_not_exist) : "Play Audio Error", Toast.LENGTH_SHORT).show();
                    }
                    topic.setPlaying(false);
                    chatAdapter.notifyDataSetChanged();
                }));
    }

    /** The progress of the voice at that position on its row while the row is shown, or its play control off. */
    private void showAudioProgress(int position, int progress, boolean stopped) {
        View row = listView.getChildAt(listView.getHeaderViewsCount() + position - listView.getFirstVisiblePosition());
        if (row == null || row.findViewById(R.id.sb_audio) == null) {
            return;
        }
        if (stopped) {
            ((CompoundButton) row.findViewById(R.id.chat_voice_iv)).setChecked(false);
        } else {
            ((SeekBar) row.findViewById(R.id.sb_audio)).setProgress(progress);
            ((TextView) row.findViewById(R.id.chat_voice_length)).setText(TimeUtil.getNewVoiceLengthDateMill(this, progress));
        }
    }

    /** The long-press menu of a topic: reply, copy, forward, recall of one's own, read list. */
    private boolean showTopicMenu(Topic msg) {
        tempList.clear();
        if (msg.getSequence() == null || msg.getSequence() <= 0 || "system".equals(msg.getContentType())) {
            return false;
        }
        longClickMsgId = msg.getId();
        boolean mine = loginer != null && loginer.getId().equals(msg.getUserId());
        if (!msg.isRecalled()) {
            tempList.add(R.string.reply);
        }
        if (Topic.CONTENTTYPE_TEXT.equals(msg.getContentType()) && !msg.isRecalled()) {
            tempList.add(R.string.session_message_copy);
        }
        if (!msg.isLocalID() && !(msg instanceof VoipTopic) && !msg.isRecalled()) {
            tempList.add(R.string.session_message_forwarding);
        }
        if (mine && !msg.isRecalled()) {
            tempList.add(R.string.recall);
            if (!isSingleChat) {
                tempList.add(R.string.session_message_whoread);
            }
        }
        new IContextMenu(this, this, 0).showContextMenu(0, tempList.toArray(new Integer[0]), null).show();
        return true;
    }

    private Topic longClickTopic() {
        return longClickMsgId == null ? null : dataList.get(longClickMsgId);
    }

    @Override
    public void onMenuItemReply() {
        showReply(longClickTopic());
    }

    /** The reply bar for the topic, and the reply as a draft keeps it. */
    private void showReply(Topic topic) {
        if (topic != null) {
            mReply.setReplyTopic(topic);
            mReply.setReplyContent(topic instanceof TextTopic ? ((TextTopic) topic).getText()
                    : topic.getContentType());
            mReply.showDismissView();
            DraftData.ReplyInfoDraft reply = new DraftData.ReplyInfoDraft();
            reply.setContentType(topic.getContentType());
            reply.setTopic(topic);
            reply.getTopic().remove("mUri"); // a sent file's own uri: no Uri is made back from JSON
            mReply.setReplyInfoDraft(reply);
        }
    }

    @Override
    public void onMenuItemMultiCopy() {
        Topic topic = longClickTopic();
        if (topic instanceof TextTopic && !TextUtils.isEmpty(((TextTopic) topic).getText())) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("simple_text", ((TextTopic) topic).getText()));
        }
    }

    @Override
    public void onMenuItemMultiForward() {
        Topic topic = longClickTopic();
        if (topic == null) {
            return;
        }
        List<Topic> forwardTopics = new ArrayList<>();
        forwardTopics.add(topic);
        Bundle bundle = new Bundle();
        bundle.putSerializable("forwardTopics", (Serializable) forwardTopics);
        Intent intent = new Intent(this, TopicForwardNewActivity.class);
        intent.putExtra("type", "forwardTopic");
        intent.putExtra("teId", curSession.getId());
        intent.putExtra("forwardTopicsBundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onMenuItemMultiRecall() {
        Topic topic = longClickTopic();
        if (topic == null) {
            return;
        }
        Command cmd = Command.create(AcuBoxCommandList.SESSION_MODULE_RECALLTOPIC_URL, curSession, topic);
        cmd.addOnCommandResultListener(result -> {
            if (result.getResultType() == CommandResult.ResultType.Success) {
                handler.obtainMessage(RECALL_SUCCESS, result.getResult()).sendToTarget();
            } else {
                handler.obtainMessage(LOAD_FAILED, result.getError() != null ? result.getError().getMessage() : null).sendToTarget();
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            handler.obtainMessage(LOAD_FAILED, e.getMessage()).sendToTarget();
        }
    }

    @Override
    public void onMenuItemMultiWhoRead() {
        Topic topic = longClickTopic();
        if (topic != null) {
            TopicReadCount count = readCountList.get(topic.getSequence());
            showReadList(topic.getSequence(), count != null ? count.getCount() : 0);
        }
    }

    private void showReadList(Long seq, int viewReadCounts) {
        Intent intent = new Intent(this, TopicReadListActivity.class);
        intent.putExtra("teId", curSession.getId());
        intent.putExtra("tSeq", seq);
        intent.putExtra("viewReadCounts", viewReadCounts);
        intent.putExtra("chatInChat", curSession.getPerm() != null && curSession.getPerm().getChatInChat() == 1);
        startActivity(intent);
    }

    @Override
    public void onMenuItemMultiLocalPhoto() {
        Intent intent = new Intent(this, ImagePickerFolder.class);
        intent.putExtra("typeFrom", 0);
        intent.putExtra("groupName", curSession.getTitle());
        startActivity(intent);
    }

    /** The camera hands a photo or its gallery's picked pictures back as an ImageEvent, an edited picture as Result_Capture, a recorded video as Result_Record. */
    @Override
    public void onMenuItemMultiCamera() {
        if (Utils.checkPerssionLogic(android.Manifest.permission.CAMERA, this)) {
            startActivityForResult(new Intent(this, CameraActivity.class), 0);
        }
    }

    private void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            sendFile(data.getData(), null);
        } else if (resultCode == CameraResultCode.Result_Record && data != null) {
            sendVideo(data.getStringExtra("video_url"), data.getStringExtra(CameraActivity.PATH));
        } else if (resultCode == CameraResultCode.Result_Capture && data != null) {
            mCompositeDisposable.add(io.reactivex.Observable.fromCallable(() -> compressImage(data.getStringExtra(CameraActivity.PATH), data.getStringExtra("caption")))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::sendImage, Throwable::printStackTrace));
        } else if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("blocked", false)) {
            finish();
        } else if (data != null && data.getBooleanExtra("isGroupInfoChanged", false)) {
            TopicEntity te = getRuntime().getAllTopicEntity().get(curSession.getId());
            if (te != null && getSupportActionBar() != null) {
                curSession = te;
                getSupportActionBar().setTitle(DataUtil.getTeTileLogical(te, loginer));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.session_info, Menu.NONE, R.string.sessioninfo_chats_info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.session_info) {
            Intent intent;
            if (isSingleChat) {
                intent = new Intent(this, SessionInfoAcitvity.class);
                intent.putExtra("session", curSession);
            } else {
                intent = new Intent(this, GroupSettingActivity.class);
                intent.putExtra("teId", curSession.getId());
            }
            startActivityForResult(intent, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A member's profile, where the session lets members see each other's. */
    private void showProfile(String userId, SimpleUser user) {
        if (userId != null && curSession.getPerm() != null && curSession.getPerm().getParticipantProfile() == 1) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("fromTeId", curSession.getId());
            intent.putExtra("userId", userId);
            intent.putExtra("user", user);
            intent.putExtra("chatInChat", curSession.getPerm().getChatInChat() == 1);
            startActivityForResult(intent, 152);
        }
    }

    /** Copies the topic map into the list, keeps the read marks and reports newly seen topics. */
    private void refreshList() {
        SortedTopicMap<String, Topic> copy = new SortedTopicMap<>();
        synchronized (runtimeList) {
            runtimeList.cloneMap(copy);
        }
        dataList = copy;
        chatAdapter.setMessageDataList(dataList);
        chatAdapter.notifyDataSetChanged();
    }

    /** In a single chat the other member has read up to the highest own topic read by anyone. */
    private void showReadCounts() {
        if (isSingleChat) {
            Long other = null;
            for (int i = 0; i < readCountList.size(); i++) {
                TopicReadCount count = readCountList.get(i);
                if (count != null && count.getCount() > 0 && (other == null || count.getSeq() > other)) {
                    other = count.getSeq();
                }
            }
            if (other != null) {
                chatAdapter.setSingleOtherTopicReadSeq(other);
            }
        }
        chatAdapter.notifyDataSetChanged();
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_FAILED:
                    isLoadingEarlier = false;
                    if (msg.obj != null) {
                        Toast.makeText(SessionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOAD_DB_DONE:
                    refreshList();
                    getTopics((Long) msg.obj, false);
                    break;
                case LOAD_SUCCESS:
                    isLoadingEarlier = false;
                    refreshList();
                    Long first = dataList.size() > 0 ? dataList.get(0).getSequence() : null;
                    if (goToTop != null && first != null && first < goToFirstSeq) {
                        goToTopic(goToTop); // the page came: on to the replied topic
                    }
                    if (!firstPageShown && dataList.size() > 0) {
                        // the newest topic shown is read; rows bound later move the position on (160)
                        firstPageShown = true;
                        Long seq = dataList.get(dataList.size() - 1).getSequence();
                        if (seq != null && seq > 0) {
                            chatAdapter.setHadReadSeq(seq);
                            readTopic(seq);
                        }
                    }
                    ReadCountUtil.dealWithReadCounts(handler, curSession.getId(), dataList, loginer.getId(), curSession.getMyReadCountSeq());
                    break;
                case REFRESH:
                case 6:
                    refreshList();
                    break;
                case RECALL_SUCCESS:
                    Topic recalled = (Topic) msg.obj;
                    if (recalled != null) {
                        synchronized (runtimeList) {
                            runtimeList.put(recalled.getId(), recalled);
                        }
                        listView.post(new ClearReplyRunnable(SessionActivity.this, recalled));
                    }
                    refreshList();
                    break;
                case SESSION_CHANGED:
                    if (msg.arg1 == 101) {
                        // the session moved on: fetch what is newer than the topics shown
                        Long latest = curSession.getLastestSequence();
                        if (latest != null && latest > 0) {
                            getTopics(latest, false);
                        }
                    } else if (msg.arg1 == 21) {
                        ReadCountUtil.dealWithReadCounts(handler, curSession.getId(), dataList, loginer.getId(), curSession.getMyReadCountSeq());
                    }
                    refreshList();
                    Topic changed = msg.obj instanceof String ? dataList.get((String) msg.obj) : null;
                    if (changed != null && changed.isRecalled()) {
                        // the topic being replied to was recalled
                        listView.post(new ClearReplyRunnable(SessionActivity.this, changed));
                    }
                    break;
                case READ_COUNTS_LOADED:
                    showReadCounts();
                    break;
                case STICKER_CLICKED:
                    sendSticker((StickerSortInfo) msg.obj);
                    break;
                case STICKER_SHOP:
                    startActivity(new Intent(SessionActivity.this, NewStickerShopActivity.class));
                    break;
                case ChatOptionNewAdapter.MSG_OPTION_CLICKED:
                    optionLayout.setVisibility(View.GONE);
                    int nameId = ((ChatMsgType) msg.obj).getNameId();
                    if (nameId == R.string.session_localphoto) {
                        onMenuItemMultiLocalPhoto();
                    } else if (nameId == R.string.session_camera) {
                        onMenuItemMultiCamera();
                    } else if (nameId == R.string.session_file) {
                        pickFile();
                    }
                    break;
                case 50:
                    // re-edit a recalled text
                    inputEdit.setText((String) msg.obj);
                    inputEdit.setSelection(inputEdit.getText().length());
                    break;
                case 123: {
                    Topic failed = dataList.get((String) msg.obj);
                    if (failed != null) {
                        failed.setSendingSeq(System.currentTimeMillis());
                        if (failed instanceof MediaTopic && ((MediaTopic) failed).getResourceId() != null
                                && ((MediaTopic) failed).getResourceId().contains("-")) {
                            upload((MediaTopic) failed);
                        } else {
                            TopicSendHelper.getInstance().addTask(failed);
                        }
                    }
                    refreshList();
                    break;
                }
                case 124:
                    synchronized (runtimeList) {
                        runtimeList.remove(msg.obj);
                    }
                    refreshList();
                    break;
                case 125: {
                    Topic topic = dataList.get((String) msg.obj);
                    if (topic != null) {
                        showReadList(topic.getSequence(), msg.getData().getInt("viewReadCounts"));
                    }
                    break;
                }
                case 151: {
                    Topic topic = dataList.get((String) msg.obj);
                    if (topic != null) {
                        showProfile(topic.getUserId(), topic.getUser());
                    }
                    break;
                }
                case 205:
                    // an "@name" in a topic
                    showProfile((String) msg.obj, null);
                    break;
                case 155: {
                    if (msg.obj instanceof VoipTopic) {
                        callFromTopic((Topic) msg.obj);
                        break;
                    }
                    Intent intent = new Intent(SessionActivity.this, FullTextActivity.class);
                    intent.putExtra("content", ((TextTopic) msg.obj).getText());
                    startActivity(intent);
                    break;
                }
                case 160: {
                    long seq = msg.getData().getLong("hadReadTopicSeq");
                    if (!msg.getData().getBoolean("hadReadTopicIsSendFromLoginer")) {
                        readTopic(seq);
                    }
                    break;
                }
                case 165:
                    showImage((ThumbnailMediaTopic) msg.obj);
                    break;
                case CALL_CONFIG:
                    ProgressDialogUtil.dismiss(SessionActivity.this);
                    if (msg.obj instanceof WebRTCConfig) {
                        showConnectPop((WebRTCConfig) msg.obj);
                    } else if (msg.obj instanceof VoipConfig) {
                        VoipConfig config = (VoipConfig) msg.obj;
                        config.setRemoteTitle(curSession.getTitle());
                        config.setRemoteLocalIconPath(DataUtil.getIconStorePathByTe(curSession));
                        HailStormService service = (HailStormService) getRuntime().getServiceContext();
                        if (service != null) {
                            service.dealWithNewVideoCall(SessionActivity.this, config);
                        }
                    }
                    break;
                case CALL_FAILED:
                    ProgressDialogUtil.dismiss(SessionActivity.this);
                    Toast.makeText(SessionActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case CALL_TIMEOUT:
                    getRuntime().setWebRTCConfig(null);
                    dismissConnectPop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A call row calls again, as the topic search does: a single chat's call (but push-to-talk)
     * through WebRTC; other calls are started anew by their sender and joined by the others, a
     * voice call of a group is started.
     */
    private void callFromTopic(Topic topic) {
        if (!Utils.checkPerssionLogic(android.Manifest.permission.CAMERA)
                || !Utils.checkPerssionLogic(android.Manifest.permission.RECORD_AUDIO, this)
                || DataUtil.checkFloatViewLogical(this) || topic.getUserId() == null) {
            return;
        }
        String msgType = topic.getContentType();
        Command command;
        if (isSingleChat && !Topic.CONTENTTYPE_PTTCALL.equals(msgType)) {
            command = Command.create("/acucom/IMessageModule/joinWebRTC2Server", curSession.getId());
        } else if (!JoinListActivity.IsStartingConfEnabled()) {
            Toast.makeText(this, R.string.calling_try_again, Toast.LENGTH_LONG).show();
            return;
        } else if (Topic.CONTENTTYPE_VOICECALL.equals(msgType) || loginer.getId().equals(topic.getUserId())) {
            command = Command.create("/acucom/IMessageModule/startVoip2Server", curSession.getId(),
                    DataUtil.getVoipTypeByMsgType(isSingleChat, msgType, false));
        } else {
            command = Command.create("/acucom/IMessageModule/joinVoip2Server", curSession.getId(), topic.getUserId(),
                    DataUtil.getVoipTypeByMsgType(isSingleChat, msgType, false));
        }
        ProgressDialogUtil.showWaiting(this, null, true);
        command.addOnCommandResultListener(result -> {
            if (result.getResultType() == CommandResult.ResultType.Success) {
                handler.obtainMessage(CALL_CONFIG, result.getResult()).sendToTarget();
            } else if (result.getResultType() == CommandResult.ResultType.Failed) {
                handler.obtainMessage(CALL_FAILED, result.getError().getMessage()).sendToTarget();
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            handler.obtainMessage(CALL_FAILED, e.getMessage()).sendToTarget();
        }
    }

    /** The caller waits for the called member: cancel, a refusal, an answer or the expiry closes it. */
    private void showConnectPop(WebRTCConfig config) {
        getRuntime().setWebRTCConfig(config);
        if (connectPop == null) {
            connectPop = new ConnectPopWindow(this);
        }
        connectPop.setTitle(curSession.getTitle());
        connectPop.setCancelOnClickListener(v -> {
            getRuntime().setWebRTCConfig(null);
            WebRtcUtil.cancelWebRTC2Server(config, 0);
            dismissConnectPop();
        });
        connectPop.showPopWindow(listView, null);
        getRuntime().setWebRtcConnetting(true);
        handler.sendEmptyMessageDelayed(CALL_TIMEOUT, config.getExpireTime());
    }

    private void dismissConnectPop() {
        handler.removeMessages(CALL_TIMEOUT);
        if (connectPop != null && connectPop.isShowing()) {
            connectPop.dismiss();
            getRuntime().setWebRtcConnetting(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppBuffer.curViewTopicEntity = curSession;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppBuffer.curViewTopicEntity = null;
        saveDraft();
    }

    @Override
    protected void onActivityDestroy() {
        handler.removeCallbacksAndMessages(null);
        dismissConnectPop(); // the timeout that would close it is gone with the handler's messages
        mCompositeDisposable.clear();
        try {
            CommandCenter.getInstance().executeCommand(AcuBoxCommandList.EVENT_MODULE_URI + "unRegisterEventListener", this);
        } catch (MException e) {
            e.printStackTrace();
        }
        if (curSession != null) {
            getRuntime().getActiveTopicEntitiess().remove(curSession.getId());
            getRuntime().getActiveTesReadCount().remove(curSession.getId());
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onMenuItemMultiWallBoardPost() {
    }

    @Override
    public void onMenuItemMultiDowonload() {
    }

    @Override
    public void onMenuItemMultiWhisper() {
    }

    @Override
    public void onMenuItemMultiDelete() {
    }

    @Override
    public void onMenuItemMultiVedio() {
    }

    @Override
    public void onMenuItemMultiConotact() {
    }

    @Override
    public void onMenuItemMultiLocation() {
    }

    @Override
    public void onMenuItemMultiSharePhoto() {
    }

    @Override
    public void onMenuItemMultiShareAudio() {
    }

    @Override
    public void onMenuItemMultiShareVideo() {
    }

    @Override
    public void onMenuItemMultiVideoTake() {
    }

    @Override
    public void onMenuItemMultiVideoLocal() {
    }

    @Override
    public void onMenuItemMultiTopicLocation() {
    }
}
