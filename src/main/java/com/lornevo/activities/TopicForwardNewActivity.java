/*
 * Lets the user pick up to ten chats and then, depending on the "type" extra, returns the picks to
 * the caller, forwards chat topics, or shares text, images or files to them. Chat entities are
 * filtered and sorted into a list shown through ForwardNewAdapter; row taps and broadcasts post
 * CHECKTOPIC to MyHandler, which toggles the shared teList and refreshes the counter and done
 * button. Sharing to several chats first sends every local file to the resource server in one
 * multipart request and swaps the returned rids into the topics. It then posts each upload entry
 * to a batch URL one after another, chaining through CONTINUEUPLOAD until UPLOADED. Network
 * callbacks and worker threads reach the UI only through messages to MyHandler, and both broadcast
 * receivers live from creation until onActivityDestroy.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ForwardTopicDao;
import com.lornevo.data.ImageData;
import com.lornevo.data.ShareDao;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.UploadDao;
import com.lornevo.data.UploadDaoEx;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.fileupload.HttpMultipartPost;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.ui.adapter.ForwardNewAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.ui.util.UploadCustomDialog;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TeComparator;
import com.lornevo.util.TopicSendHelper;
import com.lornevo.util.TopicSendUtil;
import com.lornevo.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

public class TopicForwardNewActivity extends BaseNewActivity implements
        View.OnClickListener {
    private static final String TAG = "TopicForwardNewActivity";
    /**
     * What codes for MyHandler. Each network callback and worker thread reports through one of
     * these, so UI work stays on the handler's thread.
     */
    private static final int CONTINUEUPLOAD = 2;
    private static final int UPLOADED = 3;
    private static final int UPLOADERROR = 4;
    private static final int FORWARD_TOPIC_SUCESS = 5;
    private static final int FORWARDTOPICERROR = 6;
    private static final int FORWARDDIALOGSHOW = 7;
    private static final int UPLOADRES_SUCCESS = 8;
    private static final int UPLOADRES_FAILED = 9;

    /**
     * Entities whose type starts with this prefix are left out of the list by filterAllForwadTes.
     */
    public static final String FORWARD_EXCLUDE_PREFIX = "robot";
    /**
     * Public selection-toggle code; the handler is also passed to ForwardNewAdapter.
     */
    public static final int CHECKTOPIC = 44;
    private static final int RECIVERTOPIC = 45;
    /**
     * Values of the "type" extra. They pick which extras onActivityCreate reads and which branch
     * the done button takes.
     */
    public static final String TYPE_CREATENODE = "createNode";
    public static final String TYPE_FORWARDNODE = "forwardNode";
    public static final String TYPE_FORWARDTOPIC = "forwardTopic";
    public static final String TYPE_SHAREFILE = "shareFile";
    public static final String TYPE_VOIPCALL = "voipCall";
    /**
     * Batch upload URL with the comma-joined target ids. It is built in onClick and reused by
     * doSendTopic and each CONTINUEUPLOAD step.
     */
    private String url;
    /**
     * The request in flight. It is replaced on every upload step, and the dialog's cancel button
     * sets its flag and drops it.
     */
    private HttpMultipartPost post;
    private UploadCustomDialog uploadDialog;
    private ForwardNewAdapter adapter;
    private ListView listView;
    private Button doneTv;
    private TextView noTv;
    private SimpleUser loginer;
    /**
     * Ids of the selected chats, capped at ten by the click listener and by MyHandler. The same
     * list is handed to ForwardNewAdapter.
     */
    private ArrayList<String> teList;
    /**
     * Topics to forward, read from the nested "forwardTopicsBundle" extra. They stay null when
     * that extra or its "forwardTopics" key is absent.
     */
    private List<Topic> forwardTopics;
    /**
     * Source chat from the "teId" extra, reopened after forwarding to several chats.
     */
    private String currentSessionId;
    private String fromType;
    private String sType, sContent;
    /**
     * Share payload from the "fileList" extra. Entries typed "image" or "file" become upload
     * entries; any other type is skipped.
     */
    private List<ShareDao> fileList = new ArrayList<ShareDao>();
    private boolean isAllImage = false;
    private int voipType;

    private SearchView mSearchContact;
    private RelativeLayout createNewChatLayout;
    private TextView createNewChatTv;
    private View headerView;

    private MyHandler handler;
    private ActionReciver sendReceiver;
    private ActionReciver receiver;
    /**
     * Gate read by sendForwardTopic's worker thread. A failed send clears it, and either button of
     * the resend dialog sets it back.
     */
    private boolean isContinue = true;
    /**
     * Pending forward sends, one per target and topic, built by getForwardTopicSendList and
     * drained from the front on each success.
     */
    private List<ForwardTopicDao> topicDaoList = new ArrayList<ForwardTopicDao>();
    /**
     * Entities shown in the list. The FORWARDRECEIVER broadcast can insert a new one at the front.
     */
    private SortedMap<String, TopicEntity> list;

    /**
     * Creates teList and the handler at construction so both exist before onActivityCreate runs.
     * The no-argument Handler binds to the Looper of the constructing thread, the main thread for
     * an activity.
     */
    public TopicForwardNewActivity() {
        teList = new ArrayList<String>();
        handler = new MyHandler(this);
    }

    /**
     * Upload entries built from shared files or images. An entry's index is 1-based, and postTopic
     * uses index minus one to find it again in uploadDaoListEx.
     */
    List<UploadDao> uploadDaoList = new ArrayList<>();
    List<UploadDaoEx> uploadDaoListEx = new ArrayList<>();

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, which Android rejects
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        this.setContentView(R.layout.forward_new);
        loginer = Runtime.getInstance().getCurrentUser();
        fromType = this.getIntent().getStringExtra("type");
        LogEx.e(TAG, "In TopicFarwardActivity onCreate type ==== " + fromType);
        // Only the branch matching fromType reads its extras; the other fields keep their
        // defaults, for example an empty fileList and isAllImage false.
        if (TYPE_FORWARDTOPIC.equals(fromType)) {
            if (this.getIntent().getExtras() != null
                    && this.getIntent().getExtras()
                    .containsKey("forwardTopicsBundle")) {
                Bundle bundle = this.getIntent().getExtras()
                        .getBundle("forwardTopicsBundle");
                if (bundle != null && bundle.containsKey("forwardTopics")) {
                    forwardTopics = (List<Topic>) bundle
                            .get("forwardTopics");
                    currentSessionId = this.getIntent().getStringExtra("teId");
                    LogEx.d(TAG, "forwardTopics size == " + (forwardTopics != null ? forwardTopics.size() : 0));
                }
            }
        } else if (TYPE_SHAREFILE.equals(fromType)) {
            sType = getIntent().getStringExtra("share_type");
            sContent = getIntent().getStringExtra("share_content");
            // Replaces the initial empty list, and may set it to null if the extra is missing.
            fileList = (ArrayList<ShareDao>) getIntent().getSerializableExtra("fileList");
            isAllImage = getIntent().getBooleanExtra("isAllImage", false);
        } else if (TYPE_VOIPCALL.equals(fromType)) {
            voipType = getIntent().getIntExtra("voipType", -1);
        }


        // The filtered list must exist before initView, because the adapter is given it there.
        list = filterAllForwadTes(Runtime.getInstance().getAllTopicEntity());

        initActionBar();
        initHeaderView();
        initView();
        initUploadDialogView();
        // Registered after the views, since the receivers post to the handler, which touches
        // adapter, noTv and doneTv.
        registerSendBroadcastReceiver();

    }


    private void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(mActionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(mActionBar, R.drawable.actionbar_back);

            mActionBar.setTitle(getString(R.string.forward_title));
        }
    }

    private void initHeaderView() {
        headerView = getLayoutInflater().inflate(R.layout.forward_header, null);
        createNewChatLayout = (RelativeLayout) headerView.findViewById(R.id.create_new_layout);
        createNewChatTv = (TextView) headerView.findViewById(R.id.create_new_tv);

        createNewChatLayout.setOnClickListener(this);
        createNewChatTv.setOnClickListener(this);
    }

    private void initView() {

        listView = findViewById(R.id.forwardnew_listview);
        // The header is added as a non-selectable row, so adapter rows start at list position 1.
        listView.addHeaderView(headerView, null, false);
        listView.setTextFilterEnabled(true);

        noTv = findViewById(R.id.forwardnew_noTv);
        doneTv = findViewById(R.id.forwardnew_doneTv);
        doneTv.setOnClickListener(this);

        // The adapter gets the handler and the same teList, so selection changes made by MyHandler
        // show after notifyDataSetChanged.
        adapter = new ForwardNewAdapter(this, handler, teList);
        adapter.setSesseionData(list);
        listView.setAdapter(adapter);


        mSearchContact = findViewById(R.id.search_contact);
        // Submit and typing behave the same. An empty query clears the ListView text filter and
        // filters with "" to bring back the full list.
        mSearchContact.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                if (!TextUtils.isEmpty(query)) {
                    adapter.getFilter().filter(query);
                } else {
                    listView.clearTextFilter();
                    adapter.getFilter().filter("");
                }
                return true;
            }

            public boolean onQueryTextChange(String query) {
                if (!TextUtils.isEmpty(query)) {
                    adapter.getFilter().filter(query);
                } else {
                    listView.clearTextFilter();
                    adapter.getFilter().filter("");
                }
                return true;
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            //the first item is header
            TopicEntity te = adapter.getItem(position - 1);
            // A null item from the adapter ends the tap without changing the selection.
            if (te == null) {
                return;
            }
            // With ten chats already picked, a new id is refused with a toast, but a picked one
            // can still be unpicked. The check mark is flipped here at once, and CHECKTOPIC then
            // changes teList and redraws the list.
            if (teList.size() >= 10 && !teList.contains(te.getId())) {
                Toast.makeText(this,
                        getString(R.string.share_te_no_notice), Toast.LENGTH_LONG).show();
            } else {
                if (teList.contains(te.getId())) {
                    view.findViewById(R.id.forwardnew_checkIv)
                            .setBackgroundResource(com.lornevo.R.drawable.unchecked_mark);

                } else {
                    view.findViewById(R.id.forwardnew_checkIv)
                            .setBackgroundResource(com.lornevo.R.drawable.checked_mark);

                }
                Message msg = handler.obtainMessage();
                msg.what = CHECKTOPIC;
                msg.obj = te.getId();
                handler.sendMessage(msg);

            }

        });
    }

    //exclude the te whose type startwith "robot" or setting reply off
    private SortedMap<String, TopicEntity> filterAllForwadTes(SortedMap<String, TopicEntity> tes) {
        List<TopicEntity> tmpList = new ArrayList<>();
        for (int i = 0; i < tes.size(); i++) {
            TopicEntity tmp = tes.get(i);
            // The prefix is a non-null constant, so the startsWith check always runs, and getType
            // must not return null.
            boolean flag = FORWARD_EXCLUDE_PREFIX != null ? tmp.getType()
                    .startsWith(FORWARD_EXCLUDE_PREFIX) : false;
            if (tmp.getPerm().getReply() != 0 && !flag) {
                tmpList.add(tmp);
            }
        }
        // Sets the process-wide system property java.util.Arrays.useLegacyMergeSort just before
        // sorting; it stays set after this method returns.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(tmpList, new TeComparator());

        // Rebuilds a SortedMap by putting each entity under its id in comparator order, so the
        // adapter sees the sorted order.
        SortedMap<String, TopicEntity> tmp = new SortedMap<String, TopicEntity>();
        for (TopicEntity te : tmpList) {
            tmp.put(te.getId(), te);
        }
        // Only the temporary list is cleared; the entities now live in the returned map.
        tmpList.clear();
        return tmp;
    }

    /**
     * Two instances of the same receiver class, each registered for one action with the local
     * broadcast manager; onActivityDestroy unregisters both.
     */
    private void registerSendBroadcastReceiver() {
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction(AppBuffer.TOPICFORWARD_ACTION);
        // Priority 100 is set on the filter for the forward action only.
        sendFilter.setPriority(100);
        sendReceiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(sendReceiver,
                sendFilter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppBuffer.FORWARDRECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                filter);
    }


    protected void showLoadingDialog() {

        ProgressDialogUtil.showLoading(this, pd -> {
            // Cancelling the loading dialog cancels every command whose path matches "/lornevo/.*".
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            pd.dismiss();
        });

    }

    /**
     * Handles both registered actions. Type 260 on the forward action carries images to upload,
     * and type 103 on the receiver action carries a chat to add and select.
     */
    class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(AppBuffer.TOPICFORWARD_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                if (type == 260) {
                    LogEx.d("BaseNewActivity", "get reciver " + "AppBuffer.MULTI_IMAGE_SEND");
                    if (intent.getExtras() != null && intent.getExtras().containsKey("multiImageBundle")) {
                        Bundle bundle = intent.getExtras().getBundle("multiImageBundle");
                        if (bundle != null && bundle.containsKey("multiImage")) {
                            // Only a non-empty image list starts an upload; a missing bundle, key
                            // or list is ignored.
                            List<ImageData> imageDataList = (List<ImageData>) bundle.get("multiImage");
                            if (imageDataList != null && imageDataList.size() > 0) {
                                sendMultiImageLogical(imageDataList);
                            }
                        }
                    }
                }
            } else if (action.equals(AppBuffer.FORWARDRECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                if (type == 103) {
                    TopicEntity te = (TopicEntity) intent.getSerializableExtra("te");
                    // The new entity is inserted at the front only if its id is not listed. The
                    // CHECKTOPIC that follows toggles selection, so a new id is selected unless
                    // ten are already picked, while an id already in teList is unselected.
                    if (!list.containsKey(te.getId())) {
                        list.insert(0, te.getId(), te);
                    }
                    //refresh the list and select current added te
                    Message msg = handler.obtainMessage();
                    msg.what = CHECKTOPIC;
                    msg.obj = te.getId();
                    handler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * The images here are already compressed, since ImageData carries the big and small paths and
     * sizes, so each one only becomes a thumbnail topic. Indexes 1..n match list positions, which
     * the postTopic chain relies on. This relies on url having been set by an earlier multi-chat
     * share.
     */
    public void sendMultiImageLogical(List<ImageData> imageDataList) {
        uploadDaoListEx.clear();
        for (int i = 0; i < imageDataList.size(); i++) {
            ThumbnailMediaTopic topic = createThumbnailMediaTopic(imageDataList.get(i));
            UploadDaoEx uploadDao = new UploadDaoEx();
            uploadDao.type = "image";
            uploadDao.id = UUID.randomUUID().toString();
            uploadDao.index = i + 1;
            uploadDao.content = topic.getCaption();
            uploadDao.mediaTopic = topic;
            uploadDaoListEx.add(uploadDao);
        }
        uploadRes();
    }

    @Override
    public void onClick(View view) {
        // The header row and its label both open chat creation with fixed extras and request code
        // 0.
        if (view == createNewChatTv || view == createNewChatLayout) {
            Intent intent = new Intent(TopicForwardNewActivity.this, CreateChatGroupActivity.class);
            intent.putExtra("modleType", 0);
            intent.putExtra("wherefrom", 103);
            intent.putExtra("curIsRoot", true);
            startActivityForResult(intent, 0);
        } else if (view == doneTv) {
            // The forward map is cleared on every press of the done button, before the selection
            // is checked.
            Runtime.getInstance().getForwarMap().clear();
            // Nothing further happens with no chat selected.
            if (teList.size() > 0) {
                if (TextUtils.equals(fromType, TYPE_CREATENODE)) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("teList", teList);
                    // Result codes 12 and 57 tell the caller which mode returned the teList extra.
                    setResult(12, intent);
                    finish();
                } else if (TextUtils.equals(fromType, TYPE_FORWARDNODE)) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("teList", teList);
                    setResult(57, intent);
                    finish();
                } else if (TextUtils.equals(fromType, TYPE_FORWARDTOPIC)) {
                    // Forwarding to one chat hands the topics to that chat's SessionActivity
                    // through the "forwardTopicsBundle" extra instead of sending them here.
                    if (teList.size() == 1) {
                        //one to one forward
                        if (forwardTopics != null && forwardTopics.size() > 0) {
                            for (Topic topic : forwardTopics) {
                                // reset topic's id
                                topic.setId(UUID.randomUUID().toString());
                                topic.setCreateTime(System.currentTimeMillis());
                            }
                            // Broadcasts type 102 on the session action before the target session
                            // opens.
                            Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                            intent.putExtra("type", 102);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("forwardTopics", (Serializable) forwardTopics);
                            Intent sessionIntent = new Intent(this, SessionActivity.class);
                            sessionIntent.putExtra("sessionId", teList.get(0));
                            sessionIntent.putExtra("fromForward", true);
                            sessionIntent.putExtra("forwardTopicsBundle", bundle);
                            startActivity(sessionIntent);
                            // When forwardTopics is null or empty, neither branch starts anything
                            // and the activity stays open.
                            finish();
                        }
                    } else {
                        //one to multi forward
                        if (forwardTopics != null && forwardTopics.size() > 0) {
                            HailStormService service = (HailStormService) Runtime.getInstance().getServiceContext();
                            // Loops over targets, then topics. For two targets and three topics
                            // that is six sends, and the source topic gets a fresh id and time
                            // before each one.
                            for (String teid : teList) {
                                for (Topic topic : forwardTopics) {
                                    // reset topic's id
                                    topic.setId(UUID.randomUUID().toString());
                                    topic.setCreateTime(System.currentTimeMillis());

                                    // The target entity is looked up among all entities, not only
                                    // the filtered list.
                                    TopicEntity te = getRuntime().getAllTopicEntity().get(teid);
                                    // The transformed copy is what gets sent; the source topic is
                                    // passed along only as the old topic.
                                    Topic newTopic = DataUtil.transform2ForwardTopic(topic, loginer);
                                    DataUtil.setParam2Message(newTopic, null, te);


                                    newTopic.setTopicEntityId(te.getId());

                                    // A cid is generated only when the transformed topic has none.
                                    if (newTopic.getCid() == null) {
                                        newTopic.setCid(UUID.randomUUID().toString());
                                    }
                                    newTopic.setCreateTime(System.currentTimeMillis());
                                    newTopic.setSendingSeq(System.currentTimeMillis());

                                    LogEx.e(TAG, "newTopic  == " + newTopic.toString());
                                    // newTopic (the target chat, its own cid) is saved, tracked
                                    // and pushed.
                                    sendDataWithChannel(newTopic, topic, service);
                                }
                            }

                            // After all pushes, broadcasts type 251 on the service action and
                            // reopens the source session, not a target.
                            Intent intent = new Intent();
                            intent.setAction(AppBuffer.HAILSTORMSERVICE_ACTION);
                            intent.putExtra("type", 251);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            Intent sessionIntent = new Intent(this, SessionActivity.class);
                            sessionIntent.putExtra("sessionId", currentSessionId);
                            startActivity(sessionIntent);
                            finish();
                        }
                    }

                } else if (TextUtils.equals(fromType, TYPE_SHAREFILE)) {
                    // Sharing to one chat delegates to that chat's SessionActivity with the share
                    // extras, and this activity is not finished.
                    if (teList.size() == 1) {
                        Intent intent = new Intent(this, SessionActivity.class);
                        intent.putExtra("sessionId", teList.get(0));
                        intent.putExtra("from_share", true);
                        intent.putExtra("share_type", sType);
                        intent.putExtra("share_content", sContent);
                        intent.putExtra("fileList", (Serializable) fileList);
                        startActivity(intent);
                    } else {
                        // Example: targets "a" and "b" give "a,b", so the URL ends in
                        // "?teids=a,b".
                        String teids = getUrlPath(teList);
                        url = Conf.getAcuChatServer()
                                + "/rest/apis/chat/batch/uploadex?teids="
                                + teids;
                        // Text wins over images and files. isCommit is true, so the first
                        // successful reply goes straight to UPLOADED without chaining.
                        if (!TextUtils.isEmpty(sContent)) {
                            UploadDaoEx uploadDao = new UploadDaoEx();
                            uploadDao.type = "text";
                            uploadDao.id = UUID.randomUUID().toString();
                            uploadDao.content = sContent;
                            postTopic(url, uploadDao.getContentJsonElement4Upload(), 0, true);
                        } else if (isAllImage) {
                            // When every shared item is an image, the image preview screen is
                            // opened instead of uploading here.
                            Intent imageIntent = new Intent(this, ImagePickerPreViewActivity.class);
                            imageIntent.putExtra("typeFrom", 3);
                            imageIntent.putExtra("from_share", true);
                            startActivity(imageIntent);
                        } else {
                            if (fileList != null && fileList.size() > 0) {
                                // addFiles clears the entries on any failure, so uploadRes runs
                                // only when every entry was built.
                                addFiles();
                                if (!uploadDaoListEx.isEmpty()) {
                                    uploadRes();
                                }
                            }
                        }
                    }
                }
            }
        }


    }


    /**
     * index stays the position in fileList plus one, even when an entry of another type is
     * skipped. An image that fails to compress, or a file that no longer exists, reports
     * UPLOADERROR, clears the entries and stops adding further entries.
     */
    public void addFiles() {
        uploadDaoListEx.clear();
        for (int i = 0; i < fileList.size(); i++) {
            ShareDao shareDao = fileList.get(i);
            String filePath = shareDao.getPath();
            String type = shareDao.getType();
            if (TextUtils.equals(type, "image")) {
                // A new formatter is made per image; its seconds-resolution timestamp is combined
                // with the position to name the output files.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd-HH-mm-ss");
                try {
                    ImageData data = doImageCompress(filePath, dateFormat, i);
                    ThumbnailMediaTopic topic = createThumbnailMediaTopic(data);
                    UploadDaoEx uploadDao = new UploadDaoEx();
                    uploadDao.type = "image";
                    uploadDao.id = UUID.randomUUID().toString();
                    uploadDao.index = i + 1;
                    uploadDao.content = topic.getCaption();
                    uploadDao.mediaTopic = topic;
                    uploadDaoListEx.add(uploadDao);
                } catch (Throwable t) {
                    t.printStackTrace();
                    uploadDaoListEx.clear();
                    handler.sendEmptyMessage(UPLOADERROR);
                    return;
                }

            } else if (TextUtils.equals(type, "file")) {
                // A missing file makes createMediaTopic return null, which fails the whole batch.
                MediaTopic mediaTopic = createMediaTopic(filePath);
                if (mediaTopic == null) {
                    uploadDaoListEx.clear();
                    handler.sendEmptyMessage(UPLOADERROR);
                    return;
                }
                UploadDaoEx uploadDao = new UploadDaoEx();
                uploadDao.type = "file";
                uploadDao.id = UUID.randomUUID().toString();
                uploadDao.index = i + 1;
                uploadDao.mediaTopic = mediaTopic;
                uploadDaoListEx.add(uploadDao);
            }
        }
    }

    /**
     * Writes two JPEGs named from the timestamp and position i, for example a big file
     * "<time>_bigger2.jpg" and a thumbnail "<time>_small2.jpg". The position keeps names apart
     * within the same second. The big file is compressed from the source using its EXIF
     * orientation, and the thumbnail is compressed from that big file.
     */
    private ImageData doImageCompress(String filePath, SimpleDateFormat dateFormat, int i) throws Throwable {
        try {
            String timeStamp = dateFormat.format((Object) new Date());
            String bigFileName = timeStamp + "_bigger" + i + ".jpg";
            String smallFileName = timeStamp + "_small" + i + ".jpg";
            String bigger_destFile = DataUtil
                    .getImagePath(Utils.getSDAbsPath()) + bigFileName;
            String small_destFile = DataUtil
                    .getThumbnailPath(Utils.getSDAbsPath())
                    + smallFileName;


            LogEx.d(TAG, "before compress image ");
            int orientation = ImageUtil.getExifOrientationAttribute(filePath);
            int bigger_wh[] = ImageUtil.compressAndSaveImage(filePath,
                    bigger_destFile, 10, orientation);
            int small_wh[] = ImageUtil.compressAndSaveImage(bigger_destFile,
                    small_destFile, 0, -1);
            LogEx.d(TAG, "end compress image ");
            // The result keeps the original path together with both output paths and the
            // width/height arrays returned by each compression.
            ImageData newDate = new ImageData();
            newDate.setImagePath(filePath);
            newDate.setBigFilePath(bigger_destFile);
            newDate.setSmallFilePath(small_destFile);
            newDate.setBigWH(bigger_wh);
            newDate.setSmallWH(small_wh);
            return newDate;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Returns null when the path does not exist. Otherwise it builds a file topic with name, byte
     * length and a random resource id. That id is the key for the file in uploadRes's path map
     * until the server's rid replaces it.
     */
    private MediaTopic createMediaTopic(String filePath) {
        if (Utils.isFileIsExist(filePath)) {
            MediaTopic topic = (MediaTopic) DataUtil.createTopicTemplate("file");
            topic.setLocalPath(filePath);
            topic.setResourceId(UUID.randomUUID().toString());
            File file = new File(filePath);
            String fileName = file.getName();
            topic.setLength(file.length());
            LogEx.d("BaseNewActivity", "sendFileMsgTemplate() fileName= "
                    + fileName);
            topic.setName(fileName);
            DataUtil.setParam2Message(topic, null, null);
            if (topic.getCid() == null) {
                topic.setCid(UUID.randomUUID().toString());
            }
            return topic;
        }
        return null;

    }

    /**
     * Builds an image topic from compressed data. Each size array becomes an Integer pair only
     * when it has at least two elements; otherwise null is passed for that size.
     */
    public ThumbnailMediaTopic createThumbnailMediaTopic(ImageData data) {
        String caption = data.getCaption();
        int[] bigWH = data.getBigWH();
        int bigWidth = 0;
        int bigHeight = 0;
        int thumbnailWidth = 0;
        int thumbnailHeight = 0;
        int[] thumbnailWH = data.getSmallWH();
        Integer[] thumbWH = null;
        Integer[] WH = null;


        if (thumbnailWH != null && thumbnailWH.length >= 2) {
            thumbnailWidth = thumbnailWH[0];
            thumbnailHeight = thumbnailWH[1];
            thumbWH = new Integer[]{thumbnailWidth,
                    thumbnailHeight};
        }

        if (bigWH != null && bigWH.length >= 2) {
            bigWidth = bigWH[0];
            bigHeight = bigWH[1];
            WH = new Integer[]{bigWidth, bigHeight};
        }


        ThumbnailMediaTopic imageTopic = null;

        imageTopic = (ThumbnailMediaTopic) DataUtil
                .createTopicTemplate("image");
        DataUtil.setParam2Message(imageTopic, null, null);

        DataUtil.getThumbNailMessage(imageTopic, data.getBigFilePath(),
                data.getSmallFilePath(), thumbWH, WH, null, caption, null,
                null);

        // The topic name is "image" followed by the suffix taken from the big file's path.
        imageTopic.setName("image"
                + DataUtil.getSuffixByPath(data.getBigFilePath()));

        LogEx.e(TAG, "name::" + imageTopic.getName());

        // As with file topics, a cid is generated only when none was set.
        if (imageTopic.getCid() == null) {
            imageTopic.setCid(UUID.randomUUID().toString());
        }
        return imageTopic;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key and home (below) only log and leave handling to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            LogEx.d(TAG, "onKeyDown()");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            LogEx.d(TAG, "onOptionsItemSelected() itemId == android.R.id.home");
        }
        return super.onOptionsItemSelected(item);
    }


    private void doPostLogical() {

    }

    @Override
    protected void onActivityDestroy() {
        // Both receivers are unregistered before the base class tears down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onActivityDestroy();

    }


    /**
     * Joins ids with commas and no trailing separator: ["a","b","c"] gives "a,b,c", and an empty
     * list gives "".
     */
    public String getUrlPath(List<String> teids) {
        StringBuilder ids = new StringBuilder();
        boolean first = true;
        for (String id : teids) {
            if (!first) {
                ids.append(",");
            } else {
                first = false;
            }
            ids.append(id);
        }
        return ids.toString();
    }

    private void postWallBoardTopic(String url,
                                    HashMap<String, String> map, HashMap<String, String> path, final int index, boolean isCommit) {
        LogEx.e("TAG", "postWallBoardTopic send url = " + url);
        if (!uploadDialog.isShowing()) {
            uploadDialog.show();
        }
        post = new HttpMultipartPost(url, "POST", map, path);
        post.setCallBack(new HttpMultipartPost.CallBack() {
            @Override
            public void update(Integer msg) {
                LogEx.d(TAG, "upload percent = " + msg);

                uploadDialog.setTitle(index + "/" + uploadDaoListEx.size() + getString(R.string.note_posting));
                uploadDialog.updateProgressBar(msg);
            }
        });
        post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
            @Override
            public void msg(String msg) {
                LogEx.e("TAG", "postWallBoardTopic get msg = " + msg);
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                JsonObject jo = null;
                try {
                    jo = JsonUtil.parseResponseData(msg);
                    if (jo.get("code").getAsInt() == 1) {
                        if (isCommit) {
                            handler.sendEmptyMessage(UPLOADED);
                        } else {
                            try {
                                JsonObject o = jo.getAsJsonArray("topics").get(0).getAsJsonObject().getAsJsonObject("content");
                                MediaTopic mediaTopic = (MediaTopic) uploadDaoList.get(index - 1).getTopic();
                                String rid = o.get("rid").toString();
                                mediaTopic.setResourceId(cleanStr(rid));
                                if (TextUtils.equals(mediaTopic.getContentType(), "image")) {
                                    String trid = o.get("trid").toString();
                                    if (!TextUtils.isEmpty(trid)) {
                                        mediaTopic.settResourceId(cleanStr(trid));
                                    }
                                }
                            } catch (Exception e) {
                                LogEx.d(TAG, "upload back error::" + e.getLocalizedMessage());
                            }
                            if (index < uploadDaoList.size()) {
                                Message message = handler.obtainMessage();
                                message.what = CONTINUEUPLOAD;
                                message.obj = index;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(UPLOADED);
                            }
                        }


                    } else {
                        handler.sendEmptyMessage(UPLOADERROR);
                    }
                } catch (MException e) {
                    Message uploadErrorMsg = handler.obtainMessage();
                    uploadErrorMsg.what = UPLOADERROR;
                    uploadErrorMsg.obj = e.getMessage();
                    handler.sendMessage(uploadErrorMsg);
                }
            }
        });
        post.execute();


    }

    /**
     * Removes at most one double quote at each end, because JsonElement.toString on a string keeps
     * the quotes: "\"abc\"" becomes "abc", and a value without quotes comes back unchanged.
     */
    public String cleanStr(String str) {
        if (str.startsWith("\"")) {
            str = str.substring(1, str.length());
        }
        if (str.endsWith("\"")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;

    }

    /**
     * The cancel button acts only while a request exists. It dismisses the dialog, sets the
     * request's flag and drops the reference.
     */
    private void initUploadDialogView() {
        uploadDialog = new UploadCustomDialog(this);
        uploadDialog.setTitle(getString(R.string.note_posting));
        uploadDialog.setCancelButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (post != null) {
                    uploadDialog.dismiss();
                    LogEx.d(TAG, "has called post.cancel()");
                    post.setFlag(true);
                    post = null;
                }
            }
        });

    }


    /**
     * Builds the body for one forward send. The cid is the topic's id, not its cid, and la/lo are
     * added only when non-null. Text and voip content goes in as a plain string; other content is
     * a nested JSON element.
     */
    private String getChatTopic(String teid, Topic topic) {
        JsonObject jo = new JsonObject();
        jo.addProperty("cid", topic.getId());
        jo.addProperty("teid", teid);
        jo.addProperty("type", topic.getContentType());
        if (topic.getLa() != null) {
            jo.addProperty("la", topic.getLa());
        }
        if (topic.getLo() != null) {
            jo.addProperty("lo", topic.getLo());
        }
        if ((topic instanceof TextTopic) || (topic instanceof VoipTopic)) {
            jo.addProperty("content", topic.toContentJsonElement().getAsString());
        } else {
            jo.add("content", topic.toContentJsonElement());
        }
        return jo.toString();
    }


    /**
     * For FORWARDDIALOGSHOW it builds and shows the resend dialog directly. The superclass result
     * is returned for every id.
     */
    protected Dialog onCreateDialog(int paramInt) {
        switch (paramInt) {
            case FORWARDDIALOGSHOW:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getString(R.string.dialog_resend_msg));
                dialog.setCancelable(true);
                // This button, labelled dialog_positive, reopens the gate and resends the first
                // pending entry. The other button reopens the gate and only dismisses.
                dialog.setNegativeButton(R.string.dialog_positive, (dialogInterface, i) -> {
                    if (!isContinue) {
                        isContinue = true;
                    }
                    sendForwardTopic(topicDaoList.get(0));
                });
                dialog.setPositiveButton(getString(R.string.dialog_cancel), (dialogInterface, i) -> {
                    if (!isContinue) {
                        isContinue = true;
                    }
                    dialogInterface.dismiss();
                });
                dialog.create().show();
                break;

        }
        return super.onCreateDialog(paramInt);
    }

    /**
     * Rebuilds the pending list from the current teList, target-major, recording target index i
     * and topic index j. Example: two targets and three topics give six entries, (0,0)..(0,2),
     * then (1,0)..(1,2).
     */
    public void getForwardTopicSendList() {
        if (topicDaoList != null && topicDaoList.size() > 0) {
            topicDaoList.clear();
        }
        for (int i = 0; i < teList.size(); i++) {
            String toTeId = teList.get(i);
            for (int j = 0; j < forwardTopics.size(); j++) {
                Topic topic = forwardTopics.get(j);
                ForwardTopicDao dao = new ForwardTopicDao(topic.getTopicEntityId(), toTeId,
                        getChatTopic(toTeId, topic), false, i, j);
                topicDaoList.add(dao);
            }
        }
    }

    /**
     * Sends one entry on a new thread to the chat topic endpoint. Code 1 reports
     * FORWARD_TOPIC_SUCESS with the entry. Any other code or an exception closes the gate and
     * reports FORWARDTOPICERROR. While the gate is closed the thread does nothing.
     */
    public void sendForwardTopic(final ForwardTopicDao dao) {
        final String fileServer = Conf.getAcuChatServer()
                + "/rest/apis/chat/topic";

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isContinue) {
                    try {
                        String msg = HttpConnUtil.doPostRequest(fileServer,
                                null, dao.getContent());
                        JsonObject jo = JsonUtil.parseResponseData(msg);
                        LogEx.e(TAG, "sendForwardTopic jo == " + jo.toString());
                        if (jo.get("code").getAsInt() == 1) {
                            Message sucessMsg = handler.obtainMessage();
                            sucessMsg.what = FORWARD_TOPIC_SUCESS;
                            sucessMsg.obj = dao;
                            handler.sendMessage(sucessMsg);

                        } else {
                            isContinue = false;
                            handler.sendEmptyMessage(FORWARDTOPICERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isContinue = false;
                        handler.sendEmptyMessage(FORWARDTOPICERROR);
                    }
                }
            }
        }).start();
    }

    /**
     * Removes pending entries equal to the given one; a null entry or an empty list leaves the
     * list unchanged.
     */
    public void removeContent(ForwardTopicDao dao) {
        if (topicDaoList != null && topicDaoList.size() > 0) {
            if (dao == null) {
                return;
            }
            for (int i = 0; i < topicDaoList.size(); i++) {
                if (dao.equals(topicDaoList.get(i))) {
                    topicDaoList.remove(i);
                }
            }
        }
    }


    /**
     * Queues the topic on TopicSendHelper instead of the push thread.
     */
    private void sendDataWithThread(Topic topic) {
        TopicSendHelper.getInstance().addTask(topic);
    }

    /**
     * Saves the topic first; a save failure is printed and sending still goes on. The topic is
     * then tracked by id in the sending map when not already there, and by cid in the multi-select
     * map. Its JSON is pushed through the service when one exists.
     */
    private void sendDataWithChannel(Topic topic, Topic oldTopic, HailStormService service) {
        try {
            ChatUtils.saveTopic(topic);
        } catch (DAOException e) {
            e.printStackTrace();
        }

        if (Runtime.getInstance().getSendingTopic() != null
                && !Runtime.getInstance().getSendingTopic().containsKey(topic.getId())) {
            Runtime.getInstance().getSendingTopic().put(topic.getId(), topic);
        }

        if (Runtime.getInstance().getMultiSelectSendingTopic() != null) {
            Runtime.getInstance().getMultiSelectSendingTopic().put(topic.getCid(), topic);
        }


        String jsonTopic = TopicSendUtil.getSendTopicJson(topic);

        if (service != null) {
            service.sendDataByPushThread(jsonTopic, topic);
        }

    }

    /**
     * Static with a weak reference so queued messages do not hold the activity. Messages arriving
     * after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TopicForwardNewActivity> weakReference;

        public MyHandler(TopicForwardNewActivity forwardActivity) {
            weakReference = new WeakReference<TopicForwardNewActivity>(forwardActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final TopicForwardNewActivity contextTopicForwardActivity = weakReference.get();
            if (contextTopicForwardActivity == null) {
                return;
            }
            if (msg.what == CHECKTOPIC) {
                String teId = (String) msg.obj;
                // Toggles the id: remove if present, otherwise add unless ten are already picked.
                // The label then shows "Selected(n/10)", and done is enabled only for a non-empty
                // selection.
                if (contextTopicForwardActivity.teList.contains(teId)) {
                    contextTopicForwardActivity.teList.remove(teId);
                } else {
                    if (contextTopicForwardActivity.teList.size() >= 10) {
                        Toast.makeText(contextTopicForwardActivity,
                                contextTopicForwardActivity.getString(R.string.share_te_no_notice),
                                Toast.LENGTH_LONG).show();
                    } else {
                        contextTopicForwardActivity.teList.add(teId);
                    }
                }
                contextTopicForwardActivity.adapter.notifyDataSetChanged();
                contextTopicForwardActivity.noTv.setText("Selected("
                        + contextTopicForwardActivity.teList.size() + "/10)");
                if (contextTopicForwardActivity.teList.size() == 0) {
                    contextTopicForwardActivity.doneTv.setEnabled(false);
                } else {
                    contextTopicForwardActivity.doneTv.setEnabled(true);
                }
            } else if (msg.what == RECIVERTOPIC) {
                String teId = (String) msg.obj;
                if (!contextTopicForwardActivity.teList.contains(teId)) {
                    if (contextTopicForwardActivity.teList.size() >= 10) {
                        Toast.makeText(contextTopicForwardActivity,
                                contextTopicForwardActivity.getString(R.string.share_te_no_notice),
                                Toast.LENGTH_LONG).show();
                    } else {
                        contextTopicForwardActivity.teList.add(teId);
                    }
                }
                contextTopicForwardActivity.adapter.notifyDataSetChanged();
                contextTopicForwardActivity.noTv.setText("Selected("
                        + contextTopicForwardActivity.teList.size() + "/10)");
                contextTopicForwardActivity.doneTv.setClickable(true);
            } else {
                switch (msg.what) {
                    // obj holds the 1-based index of the entry just posted, which is also the
                    // 0-based position of the next one. With three entries: post index 1, then
                    // get(1) posts index 2, then get(2) posts index 3, and then UPLOADED.
                    case CONTINUEUPLOAD: {
                        int index = (Integer) msg.obj;
                        UploadDaoEx contentJsonElement = (UploadDaoEx) contextTopicForwardActivity.uploadDaoListEx.get(index);
                        contextTopicForwardActivity.postTopic(contextTopicForwardActivity.url, contentJsonElement.getContentJsonElement4Upload(), contentJsonElement.index, false);

                    }
                    break;
                    // Finishes a share: dismisses the dialog, broadcasts type 251, opens the main
                    // screen, empties the picked-image lists and finishes.
                    case UPLOADED:
                        contextTopicForwardActivity.uploadDialog.dismiss();
                        Toast.makeText(contextTopicForwardActivity,
                                contextTopicForwardActivity.getString(R.string.wallboard_post_success),
                                Toast.LENGTH_LONG).show();

                        Intent intent = new Intent();
                        intent.setAction(AppBuffer.HAILSTORMSERVICE_ACTION);
                        intent.putExtra("type", 251);
                        LocalBroadcastManager.getInstance(contextTopicForwardActivity).sendBroadcast(intent);


                        contextTopicForwardActivity.startActivity(new Intent(contextTopicForwardActivity, AcuMain1Activity.class));

                        if (Runtime.getInstance().getImagePickedList().size() > 0) {
                            Runtime.getInstance().getImagePickedList().clear();
                        }
                        if (Runtime.getInstance().getImagePickedListText().size() > 0) {
                            Runtime.getInstance().getImagePickedListText().clear();
                        }
                        contextTopicForwardActivity.finish();
                        break;
                    // Any message text in obj is not shown; the toast uses the fixed failure
                    // string.
                    case UPLOADERROR:
                        contextTopicForwardActivity.uploadDialog.dismiss();
                        Toast.makeText(contextTopicForwardActivity,
                                contextTopicForwardActivity.getString(R.string.wallboard_post_failed),
                                Toast.LENGTH_LONG).show();
                        break;
                    // Drops the sent entry. When its topic index is the last for its target, for
                    // example j=2 with three topics since (2+1)%3==0, that target leaves teList
                    // and the list is rebuilt. The remaining targets are renumbered from 0, so the
                    // front target is always at index 0. An empty rebuild opens the source
                    // session; otherwise the front entry is sent next.
                    case FORWARD_TOPIC_SUCESS:
                        ForwardTopicDao dao = (ForwardTopicDao) msg.obj;
                        contextTopicForwardActivity.removeContent(dao);

                        Intent intentP = new Intent();
                        intentP.setAction(AppBuffer.HAILSTORMSERVICE_ACTION);
                        intentP.putExtra("type", 251);
                        LocalBroadcastManager.getInstance(contextTopicForwardActivity).sendBroadcast(intentP);

                        int toListIndex = dao.getIndexInToTeidList();
                        if ((dao.getIndexInForwardTopicList() + 1) % contextTopicForwardActivity.forwardTopics.size() == 0) {
                            contextTopicForwardActivity.teList.remove(toListIndex);
                            contextTopicForwardActivity.adapter.notifyDataSetChanged();
                            contextTopicForwardActivity.getForwardTopicSendList();
                            if (contextTopicForwardActivity.topicDaoList.size() == 0) {
                                //all forwarded successfully
                                Intent sessionIntent = new Intent(contextTopicForwardActivity, SessionActivity.class);
                                sessionIntent.putExtra("sessionId", contextTopicForwardActivity.currentSessionId);
                                contextTopicForwardActivity.startActivity(sessionIntent);
                                contextTopicForwardActivity.finish();
                            } else {
                                contextTopicForwardActivity.sendForwardTopic(contextTopicForwardActivity.topicDaoList.get(0));
                            }
                        } else {
                            contextTopicForwardActivity.sendForwardTopic(contextTopicForwardActivity.topicDaoList.get(0));
                        }

                        break;
                    // Shows the resend dialog.
                    case FORWARDTOPICERROR:
                        contextTopicForwardActivity.onCreateDialog(FORWARDDIALOGSHOW);
                        break;
                    // All files are on the resource server, so posting of the upload entries
                    // begins.
                    case UPLOADRES_SUCCESS:
                        contextTopicForwardActivity.doSendTopic();
                        break;
                    case UPLOADRES_FAILED:
                        Toast.makeText(contextTopicForwardActivity,
                                contextTopicForwardActivity.getString(R.string.wallboard_post_failed),
                                Toast.LENGTH_LONG).show();
                        contextTopicForwardActivity.uploadDialog.dismiss();
                        break;
                }
            }
        }
    }

    /**
     * Sends every local file of the entries in one multipart request keyed by the topics'
     * temporary resource ids. An image adds two parts (local and thumbnail paths) and a file adds
     * one, so two images and one file make five parts. On success, each key's rid from "data"
     * replaces the matching id before UPLOADRES_SUCCESS.
     */
    private void uploadRes() {
        HashMap<String, String> pathMap = new HashMap<String, String>();
        for (UploadDaoEx uploadDaoEx : uploadDaoListEx) {
            if (TextUtils.equals("image", uploadDaoEx.type)) {
                ThumbnailMediaTopic tt = (ThumbnailMediaTopic) uploadDaoEx.mediaTopic;
                pathMap.put(tt.getResourceId(), tt.getLocalPath());
                String tResourceId = tt.gettResourceId();
                pathMap.put(tResourceId, tt.getThumbnailLocalPath());
            } else if (TextUtils.equals("file", uploadDaoEx.type)) {
                MediaTopic mediaTopic = (MediaTopic) uploadDaoEx.mediaTopic;
                pathMap.put(mediaTopic.getResourceId(), mediaTopic.getLocalPath());
            }
        }
        String fileServer = Runtime.getInstance().getResServer();

        uploadDialog.show();
        post = new HttpMultipartPost(fileServer, "POST", null, pathMap);
        post.setCallBack(new HttpMultipartPost.CallBack() {
            @Override
            public void update(Integer msg) {
                LogEx.d(TAG, "upload percent = " + msg);
                // The bar is held at 99 here; the later posting step sets it to 100.
                if (msg > 99) {
                    msg = 99;
                }
                uploadDialog.updateProgressBar(msg);

            }
        });
        post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
            @Override
            public void msg(String msg) {
                LogEx.d("TAG", "upload callback msg = " + msg);

                // A reply containing "20209" anywhere is read as an error, and its "msg" text goes
                // with UPLOADRES_FAILED. A null or missing "msg" returns without any handler
                // message.
                if (msg.contains("20209")) {
                    JsonObject json = new JsonObject();
                    json = new JsonParser().parse(msg).getAsJsonObject();
                    JsonElement errMsgElement = json.get("msg");
                    if (null != errMsgElement) {
                        if (errMsgElement.isJsonNull()) {
                            return;
                        }
                        String errorMsg = errMsgElement.getAsString();
                        Message uploadErrorMsg = handler.obtainMessage();
                        uploadErrorMsg.what = UPLOADRES_FAILED;
                        uploadErrorMsg.obj = errorMsg;
                        handler.sendMessage(uploadErrorMsg);
                    }
                    return;
                }


                try {
                    JsonObject jo = JsonUtil.parseResponseData(msg);
                    JsonElement dataElement = jo.get("data");

                    // A reply without a "data" object counts as a failed upload.
                    if (null != dataElement && dataElement.isJsonObject()) {
                        HashMap<String, String> result = new HashMap<>();
                        JsonObject jsonObject = dataElement.getAsJsonObject();
                        if (jsonObject != null && !jsonObject.isJsonNull()) {
                            for (String key : pathMap.keySet()) {
                                // Every key sent in pathMap must appear in the "data" object. A
                                // missing key makes get(key) return null, and the
                                // NullPointerException is caught below and reported as
                                // UPLOADRES_FAILED.
                                JsonObject value = jsonObject.get(key).getAsJsonObject();
                                JsonElement ridElement = value.get("rid");
                                if (null != ridElement) {
                                    result.put(key, ridElement.getAsString());
                                }

                            }
                        }
                        // Keys are compared against the ids still on the topics, so every id is
                        // swapped for its rid before the topics are posted.
                        for (UploadDaoEx uploadDaoEx : uploadDaoListEx) {
                            if (TextUtils.equals("image", uploadDaoEx.type)) {
                                ThumbnailMediaTopic tt = (ThumbnailMediaTopic) uploadDaoEx.mediaTopic;
                                if (result.containsKey(tt.getResourceId())) {
                                    tt.setResourceId(result.get(tt.getResourceId()));
                                }
                                if (result.containsKey(tt.gettResourceId())) {
                                    tt.settResourceId(result.get(tt.gettResourceId()));
                                }
                            } else if (TextUtils.equals("file", uploadDaoEx.type)) {
                                MediaTopic mediaTopic = (MediaTopic) uploadDaoEx.mediaTopic;
                                if (result.containsKey(mediaTopic.getResourceId())) {
                                    mediaTopic.setResourceId(result.get(mediaTopic.getResourceId()));
                                }
                            }
                        }

                        Message message = handler.obtainMessage();
                        message.what = UPLOADRES_SUCCESS;
                        handler.sendMessage(message);


                    } else {
                        Log.d(TAG, "msg: upload error");
                        handler.sendEmptyMessage(UPLOADRES_FAILED);
                    }

                } catch (MException e) {
                    String errorMsg = e.getMessage();
                    Message uploadErrorMsg = handler.obtainMessage();
                    uploadErrorMsg.what = UPLOADRES_FAILED;
                    uploadErrorMsg.obj = errorMsg;
                    handler.sendMessage(uploadErrorMsg);
                } catch (NullPointerException e) {
                    Log.d(TAG, "msg: " + e.getMessage());
                    handler.sendEmptyMessage(UPLOADRES_FAILED);
                }
            }
        });
        post.execute();
    }


    /**
     * Starts the posting chain with the first entry; it needs a non-empty uploadDaoListEx and the
     * url set in onClick.
     */
    private void doSendTopic() {
        postTopic(url, uploadDaoListEx.get(0).getContentJsonElement4Upload(), uploadDaoListEx.get(0).index, false);
    }


    /**
     * Posts one entry's form fields to the batch URL. The title reads like "2/3" followed by the
     * posting text, and the bar jumps to 100 on any progress. After a successful non-commit reply
     * it stores the returned rid (and trid for images) on entry index-1 and renames its local
     * file. It then chains to the next entry or reports UPLOADED.
     */
    private void postTopic(String url,
                           HashMap<String, String> map, final int index, boolean isCommit) {
        LogEx.e("TAG", "postWallBoardTopic send url = " + url);
        if (!uploadDialog.isShowing()) {
            uploadDialog.show();
        }
        post = new HttpMultipartPost(url, "POST", map, null);
        post.setCallBack(new HttpMultipartPost.CallBack() {
            @Override
            public void update(Integer msg) {
                LogEx.d(TAG, "upload percent = " + msg);

                uploadDialog.setTitle(index + "/" + uploadDaoListEx.size() + getString(R.string.note_posting));
                uploadDialog.updateProgressBar(100);
            }
        });
        post.setCallBackMsg(new HttpMultipartPost.CallBackMsg() {
            @Override
            public void msg(String msg) {
                LogEx.e("TAG", "postWallBoardTopic get msg = " + msg);
                // An empty reply returns without a handler message.
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                JsonObject jo = null;
                try {
                    jo = JsonUtil.parseResponseData(msg);
                    if (jo.get("code").getAsInt() == 1) {
                        if (isCommit) {
                            handler.sendEmptyMessage(UPLOADED);
                        } else {
                            // A failure while reading rid/trid or renaming is only logged; the
                            // chain still moves to the next entry.
                            try {
                                JsonObject o = jo.getAsJsonArray("topics").get(0).getAsJsonObject().getAsJsonObject("content");
                                MediaTopic mediaTopic = (MediaTopic) uploadDaoListEx.get(index - 1).mediaTopic;
                                String rid = o.get("rid").toString();
                                mediaTopic.setResourceId(cleanStr(rid));
                                if (TextUtils.equals(mediaTopic.getContentType(), "image")) {
                                    String trid = o.get("trid").toString();
                                    if (!TextUtils.isEmpty(trid)) {
                                        mediaTopic.settResourceId(cleanStr(trid));
                                    }
                                }
                                DataUtil.reNameLocalFileByTopic(mediaTopic);
                            } catch (Exception e) {
                                LogEx.d(TAG, "upload back error::" + e.getLocalizedMessage());
                            }
                            // index is 1-based, so equal to the size means the last entry was just
                            // posted.
                            if (index < uploadDaoListEx.size()) {
                                Message message = handler.obtainMessage();
                                message.what = CONTINUEUPLOAD;
                                message.obj = index;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(UPLOADED);
                            }
                        }


                    } else {
                        handler.sendEmptyMessage(UPLOADERROR);
                    }
                } catch (MException e) {
                    Message uploadErrorMsg = handler.obtainMessage();
                    uploadErrorMsg.what = UPLOADERROR;
                    uploadErrorMsg.obj = e.getMessage();
                    handler.sendMessage(uploadErrorMsg);
                }
            }
        });
        post.execute();

    }


}
