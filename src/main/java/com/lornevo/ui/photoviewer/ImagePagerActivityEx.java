/*
 * Shows a full-screen, swipeable pager of chat images that starts from one image topic passed in
 * the intent and loads neighbouring image topics in pages of ten. The topic list and URL list are
 * kept in step: each merge of fetched topics rebuilds the URL list, and the pager adapter shares
 * that same list object. Fetches come from a command (server or local database, chosen by network
 * state) or from an in-memory gallery list, and results reach the UI thread through a handler that
 * merges them and keeps the current image on screen. Swiping near either end of the loaded range
 * requests the next page in that direction. Footer buttons share or save the current image, and an
 * edit button opens an editor whose result is posted as an event before the pager closes.
 */
package com.lornevo.ui.photoviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.ChatApplication;
import com.lornevo.R;
import com.lornevo.activities.MediaGalleryActivity;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.photoviewer.event.ImageEvent;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.Utils;
import com.lornevo.view.RxLifeCycleObserver;
import com.lornevo.view.util.StorageCacheUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import me.alnerix.imaging.IMGEditActivity;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

import uk.co.senab.photoview.data.TransitionData;

public class ImagePagerActivityEx extends AppCompatActivity implements ImageDragDetailFragmentEx.DragViewCallBack,
        View.OnClickListener {

    private static final String TAG = ImagePagerActivityEx.class.getName();
    //保存状态信息
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_TOPIC = "image_topic";
    public static final String EXTRA_NOT_SHOW = "not_show_edit";
    public static final String EXTRA_MEMORY_TOPICS = "memoryTopics";
    public static final String EXTRA_ISDESTRUCT = "isDestruct";
    public static final String EXTRA_CURREADEDSEQ = "curReadedSeq";
    public static final String EXTRA_ISNEEDSHOW_GALLERYICON = "isNeedShowGalleryIcon";
    public static final String EXTRA_GETDATE_FROMSERVER = "getDataFromServer";
    public final static String EXTRA_TRANSITIONDATA = "TransitionData";

    /**
     * Keys under which the topic map, URL list and editor output file are saved, so a recreated
     * activity can rebuild the pager without fetching again.
     */
    private final static String STATE_topicList = "STATE_topicList";
    private final static String STATE_urlList = "STATE_urlList";
    private final static String STATE_imageFile = "STATE_imageFile";
    /**
     * Direction codes sent with each fetch command: the initial load around the incoming topic,
     * then older ("b") or newer ("f") pages. updateBackOrForwardState tracks only the last two.
     */
    private static final String WAY_INITIAL = "i";
    private static final String WAY_BACK = "b";
    private static final String WAY_FORWARD = "f";
    /**
     * Message codes read by MyHandler. Only GETTOPICS_SUCCESSED and SAVE_SUCCESS lead to any work.
     */
    private static final int GETTOPICS_SUCCESSED = 0;
    private static final int GETTOPICS_FAILED = 1;
    private static final int SAVE_SUCCESS = 2;
    /**
     * pagerPosition is the page to open on (restored from saved state, otherwise 0). curViewPos
     * follows the page the user is on, and every button reads from it.
     */
    private int pagerPosition = 0;
    private int curViewPos = 0;
    /**
     * Page size sent with each fetch command. It is also the lower bound on the topic count before
     * any further page is requested, and a reply smaller than this marks that direction as
     * exhausted.
     */
    private int limit = 10;

    private MediaHeader header;

    private HackyViewPager mPager;
    private ImagePagerAdapter mAdapter;
    /**
     * Image URL for each page, index-aligned with topicList. The adapter holds this same object,
     * so the handler clears and refills it rather than replacing it.
     */
    private ArrayList<String> urlList = new ArrayList<String>();
    private SortedTopicMap<String, Topic> topicList = new SortedTopicMap<String, Topic>();
    /**
     * Id of the topic on screen, captured before a merge so the pager can return to the same image
     * afterwards.
     */
    private String curViewTId;

    private ActionReciver receiver;
    private TextView indicator;
    private TextView captionTv;
    private boolean exitFlag;

    /**
     * Each pair guards one direction. The "getting" flag blocks a second request while one is
     * pending, and the "done" flag stops requests once a short page has come back.
     */
    private boolean isGettingBack = false;//正在向后台请求数据,用来避免重复请求
    private boolean isBackDataDone = false;//向后获取数据已经到头，不需要再次发起请求
    private boolean isGEttingForward = false;
    private boolean isForwardDataDone = false;

    private boolean isNetworkAvailable;

    /**
     * Created while the activity is constructed, so it posts to the main looper. Both the command
     * listener and the save task use it to get back onto the UI thread.
     */
    private MyHandler handler = new MyHandler(this);
    private boolean isDestruct;
    private long curReadedSeq;
    private boolean isNeedShowGalleryIcon;
    private boolean isNeedDataFromServer;
    private Topic inCommingT;

    private RxLifeCycleObserver mRxLifeCycleObserver;

    private RelativeLayout mediaButtomLayout;
    private ImageView shareIv;
    private TextView shareTv;
    private ImageView saveIv;
    private TextView saveTv;

    private LinearLayout mLlEdit;

    private boolean mNotShowEdit;

    /**
     * Holds the activity only weakly, so queued messages don't keep a finished activity alive. A
     * message that arrives after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ImagePagerActivityEx> weakReference;

        MyHandler(ImagePagerActivityEx activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ImagePagerActivityEx activity = weakReference.get();
            if (activity == null) {
                LogEx.d(TAG, "handleMessage: activity is null we will drop it");
                return;
            }

            switch (msg.what) {
                // Merge order: remember the topic on screen, add the fetched topics by id, rebuild
                // urlList from topicList by index, refresh the adapter, then jump to the
                // remembered topic's new index without animation. For example, if the merge places
                // four topics before the one on page 0, its URL is now at index 4 and
                // setCurrentItem(4) keeps the same image showing.
                case GETTOPICS_SUCCESSED:
                    int currentItem = activity.mPager.getCurrentItem();
                    if (currentItem > -1 && currentItem < activity.topicList.size()) {
                        activity.curViewTId = activity.topicList.get(currentItem).getId();
                    }
                    SortedMap<String, Topic> tempmap = (SortedMap<String, Topic>) msg.obj;
                    for (int i = 0; i < tempmap.size(); i++) {
                        Topic t = tempmap.get(i);
                        activity.topicList.put(t.getId(), t);
                    }
                    // Cleared and refilled in place because the adapter shares this list.
                    // Assigning a new list here would leave the adapter showing the old one.
                    activity.urlList.clear();
                    for (int i = 0; i < activity.topicList.size(); i++) {
                        String temp = DataUtil.filterImageUrlFromTopic(activity.topicList.get(i));
                        activity.urlList.add(temp);
                    }
                    activity.mAdapter.notifyDataSetChanged();
                    String url = DataUtil.filterImageUrlFromTopic(activity.topicList.get(activity.curViewTId));
                    // 保持当前显示的图片不变
                    if (activity.curViewTId != null && activity.urlList.contains(url)) {
                        int index = activity.urlList.indexOf(url);
                        LogEx.d(TAG, "GETTOPICS_SUCCESSED index ==== " + index + "   curViewTeId === " + activity.curViewTId);
                        activity.mPager.setCurrentItem(index, false);
                    }
                    break;
                case GETTOPICS_FAILED:
                    break;
                case SAVE_SUCCESS:
                    activity.showSaveSuccessToast();
                    break;

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the immersive layout is reapplied after the activity returns to
        // the front, for example from the editor or gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On Android P and above the content is also allowed to draw into the display cutout along
        // the short edges.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.image_detail_pager);
        mRxLifeCycleObserver = new RxLifeCycleObserver();
        getLifecycle().addObserver(mRxLifeCycleObserver);
        // Network state is sampled only once. It decides between server and database fetches and
        // whether the offline page indicator is shown for the rest of the activity's life.
        isNetworkAvailable = Utils.isNetworkAvailable(getApplicationContext());
        // Must run before the topic check below, which depends on inCommingT.
        getDataFromIntent();

        // finish() only schedules the close, so onCreate returns right after it.
        if (inCommingT == null || !(inCommingT instanceof ThumbnailMediaTopic)) {
            finish();
            return;
        }
        // After recreation the lists and the pending editor file come back from the bundle and no
        // fetch is made. On a fresh start the pager is seeded with just the incoming topic, and
        // only if a URL can be taken from it.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            curViewPos = pagerPosition;
            urlList = (ArrayList<String>) savedInstanceState.getSerializable(STATE_urlList);
            topicList = (SortedTopicMap<String, Topic>) savedInstanceState.getSerializable(STATE_topicList);
            mImageFile = (File) savedInstanceState.getSerializable(STATE_imageFile);
        } else {
            String url = DataUtil.filterImageUrlFromTopic(inCommingT);
            if (url != null) {
                curViewTId = inCommingT.getId();
                topicList.put(inCommingT.getId(), inCommingT);
                urlList.add(url);
                LogEx.d(TAG, "onCreate() curViewTId===" + curViewTId + "  tId===" + inCommingT.getId() + " seq====" + inCommingT.getSequence());
            }
        }
        // initView builds the adapter over urlList and moves to pagerPosition, so both must
        // already be set by this point.
        initView();
        registerBroadcastReceiver();
        if (savedInstanceState == null) {
            initData();
        }
        // Paired with the removal in onDestroy.
        AppBuffer.appStackList.add(this);
    }

    /**
     * Transition data from the intent, handed unchanged to every page fragment.
     */
    private TransitionData td;

    private void getDataFromIntent() {
        inCommingT = (Topic) getIntent().getSerializableExtra(EXTRA_IMAGE_TOPIC);
        isDestruct = getIntent().getBooleanExtra(EXTRA_ISDESTRUCT, false);
        // Sequence number passed through to each fetch command, together with isDestruct. It
        // defaults to 0 when the intent doesn't carry it.
        curReadedSeq = getIntent().getLongExtra(EXTRA_CURREADEDSEQ, 0);
        isNeedShowGalleryIcon = getIntent().getBooleanExtra(EXTRA_ISNEEDSHOW_GALLERYICON, false);
        // Defaults to true, so the command-based fetch and edge prefetching apply unless the
        // caller opts out.
        isNeedDataFromServer = getIntent().getBooleanExtra(EXTRA_GETDATE_FROMSERVER, true);
        mNotShowEdit = getIntent().getBooleanExtra(EXTRA_NOT_SHOW, false);
        td = (TransitionData) getIntent().getSerializableExtra(EXTRA_TRANSITIONDATA);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current page is saved under STATE_POSITION, and onCreate reads it back as both
        // pagerPosition and curViewPos.
        outState.putInt(STATE_POSITION, curViewPos);
        outState.putSerializable(STATE_topicList, topicList);
        outState.putSerializable(STATE_urlList, urlList);
        outState.putSerializable(STATE_imageFile, mImageFile);
        LogEx.d(TAG, "onSaveInstanceState() CurrentItem == " + curViewPos + " topicList size == " + topicList.size() + " urlList size == " + urlList.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 10 is the one used for both editor launches in initView.
            case 10:
                // Cancelling the editor leaves the pager open. Any other result closes the pager,
                // and an image event is posted only when result data came back.
                if (resultCode == RESULT_CANCELED) {
                    return;
                } else if (data != null) {
                    // The editor was told to write to mImageFile. Because that field is saved and
                    // restored, the path is still known if the activity was recreated while the
                    // editor was open.
                    String path = mImageFile.getAbsolutePath();
                    String caption = data.getStringExtra("caption");

                    ImageEvent imageEvent = new ImageEvent();
                    imageEvent.setFilePath(path);
                    imageEvent.setCaption(caption);
                    RxBus.create().postE(imageEvent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void initView() {

        mLlEdit = (LinearLayout) findViewById(R.id.ll_edit);
        ImageButton imageButton = findViewById(R.id.btn_edit);
        if (mNotShowEdit) {
            imageButton.setVisibility(View.GONE);
        } else {
            imageButton.setVisibility(View.VISIBLE);
        }
        // Paths that exist as local files go straight to the editor. Anything else is downloaded
        // through Glide on an IO thread, and the cached file it returns is opened instead. Each
        // tap picks a new random output file in the cache directory.
        imageButton.setOnClickListener((v) -> {
            //show edit view
            if (curViewPos < 0 || curViewPos >= urlList.size()) {
                return;
            }
            String path = urlList.get(curViewPos);
            File file = new File(path);
            mImageFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            if (file.exists()) {
                startActivityForResult(new Intent(this, IMGEditActivity.class)
                        .putExtra("IMAGE_URI", Uri.fromFile(file).toString())
                        .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
                        .putExtra(IMGEditActivity.ACTIVITY_FROM, "image"), 10);
            } else {
                Disposable d = Observable
                        .create((ObservableEmitter<File> emitter) -> {
                            emitter.onNext(Glide.with(ImagePagerActivityEx.this).load(path).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get());
                        })
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((File pathFile) -> {
                            startActivityForResult(new Intent(ImagePagerActivityEx.this, IMGEditActivity.class)
                                    .putExtra("IMAGE_URI", Uri.fromFile(pathFile).toString())
                                    .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
                                    .putExtra(IMGEditActivity.ACTIVITY_FROM, "image"), 10);
                        }, throwable -> {
                            Toast.makeText(ImagePagerActivityEx.this, "on error", Toast.LENGTH_SHORT).show();
                            Logger.e(throwable, "");
                        });
                // Registering the subscription with the lifecycle observer ties it to this
                // activity's lifecycle.
                mRxLifeCycleObserver.addCompositeDisposable(d);
            }
        });

        initHeaderVeiw();
        initFooterView();

        indicator = (TextView) findViewById(R.id.indicator);
        if (pagerPosition < 0) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        captionTv = (TextView) findViewById(R.id.media_caption_tv);
        // The caption shown first is the incoming topic's caption. The cast holds because onCreate
        // has already checked that the topic is a ThumbnailMediaTopic.
        String captionStr = ((MediaTopic) inCommingT).getCaption();
        if (!TextUtils.isEmpty(captionStr)) {
            captionTv.setVisibility(View.VISIBLE);
            captionTv.setText(captionStr);
        } else {
            captionTv.setVisibility(View.GONE);
        }
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urlList);
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(pagerPosition);

        // Offline, the indicator stays visible with empty text until the first page change fills
        // it in. Online, it is hidden.
        if (!isNetworkAvailable) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setText("");
            Toast.makeText(this, this.getString(R.string.gallery_cache_notice), Toast.LENGTH_LONG).show();
        } else {
            indicator.setVisibility(View.GONE);
        }
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curViewPos = position;
                if ((!isNetworkAvailable) &&
                        (mPager.getAdapter() != null)) {
                    // Shows a one-based position against the adapter's current count, for example
                    // position 2 of 10 pages formatted with 3 and 10.
                    CharSequence text = ImagePagerActivityEx.this.getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                    indicator.setText(text);
                }
                showCurCationLogical();
                // Every page change may start a prefetch, so loading is driven by swiping alone.
                preGetDataLogical(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //因为设置了状态栏透明而导致内容被挡住,所以要动态的设置相应区域的padding
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            // Gives the footer bottom padding equal to the system window inset, so the share and
            // save buttons sit above the navigation bar.
            mediaButtomLayout.setOnApplyWindowInsetsListener((v, insets) -> {
                v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
                return insets;
            });
        }
    }

    /**
     * Clears the text first, so a position outside topicList leaves an empty caption while its
     * visibility stays as it was.
     */
    private void showCurCationLogical() {
        captionTv.setText(null);
        if (curViewPos >= 0 && curViewPos < topicList.size()) {
            String captionStr = ((MediaTopic) topicList.get(curViewPos)).getCaption();
            if (!TextUtils.isEmpty(captionStr)) {
                captionTv.setVisibility(View.VISIBLE);
                captionTv.setText(captionStr);
            } else {
                captionTv.setVisibility(View.GONE);
            }
        }
    }

    private void initHeaderVeiw() {
        header = (MediaHeader) findViewById(R.id.media_header_layout);
        header.setVisibility(View.VISIBLE);
        header.showLeft(true);
        header.showRight(isNeedShowGalleryIcon);
        header.showTitle(false);
        header.setLeftOnClickListener(v -> {
            // Closing from the header broadcasts first, so any other pager open with the gallery
            // icon also closes.
            sendBroadCast2ClosePicPageWithGalleryIcon();
            finish();
        });
        header.setRightOnClickListener(v -> {
            // Opens the gallery at the current topic and passes the incoming topic's entity id,
            // which all fetches here also use.
            if (curViewPos >= 0 && curViewPos < topicList.size()) {
                MediaTopic mediaTopic = (MediaTopic) topicList.get(curViewPos);
                Intent showMediaGalleryIntent = new Intent(ImagePagerActivityEx.this, MediaGalleryActivity.class);
                showMediaGalleryIntent.putExtra("showType", 0);
                showMediaGalleryIntent.putExtra("teId", inCommingT.getTopicEntityId());
                showMediaGalleryIntent.putExtra("topic", mediaTopic);
                startActivity(showMediaGalleryIntent);
            }
        });

    }

    private void initFooterView() {
        mediaButtomLayout = (RelativeLayout) findViewById(R.id.media_buttom_layout);
        shareIv = (ImageView) findViewById(R.id.media_share);
        shareTv = (TextView) findViewById(R.id.share_btn);
        shareIv.setOnClickListener(this);
        shareTv.setOnClickListener(this);

        saveIv = (ImageView) findViewById(R.id.save_icon);
        saveTv = (TextView) findViewById(R.id.save_btn);
        saveIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
    }

    /**
     * Makes sure a drag hides the header and edit bar only once. A tap resets it for the next
     * drag.
     */
    boolean dragJudgedFlag = false;

    @Override
    public void onPhotoTapClicked() {
        dragJudgedFlag = false;
        // After a drag-to-exit has begun finishing the activity, taps no longer toggle the
        // overlays.
        if (exitFlag) {
            return;
        }
        // The header's current visibility decides the new state, and the header, edit bar and
        // caption all change to it together.
        int visibility = header.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mLlEdit.setVisibility(visibility);
        header.setVisibility(visibility);
        if (TextUtils.isEmpty(captionTv.getText())) {
            captionTv.setVisibility(visibility);
        } else {
            captionTv.setVisibility(visibility);
        }
    }

    @Override
    public void onPhotoDragDownStart() {
        if (!dragJudgedFlag) {
            if (header.getVisibility() == View.VISIBLE) {
                header.setVisibility(View.GONE);
                mLlEdit.setVisibility(View.GONE);
            }
            dragJudgedFlag = true;
        }
    }

    @Override
    public void onDragPhotoExit() {
        // Set before finish so taps that arrive during the fade-out transition are ignored.
        exitFlag = true;
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down event of a back press acts. The event is still passed to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            sendBroadCast2ClosePicPageWithGalleryIcon();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        LogEx.d(TAG, "onDestroy: ");
        super.onDestroy();
        // Drops queued merge and save messages so none of them run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (AppBuffer.appStackList.contains(this)) {
            AppBuffer.appStackList.remove(this);
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

    }

    @Override
    public void onClick(View v) {
        // Share acts on the topic at the current position and save acts on the URL at that
        // position. Both check the position first, since the lists can be shorter than the pager
        // during updates.
        if (v == shareIv || v == shareTv) {
            if (curViewPos >= 0 && curViewPos < topicList.size()) {
                Topic temp = topicList.get(curViewPos);
                forwardTopicsLogical(temp);
            }

        } else if (v == saveIv || v == saveTv) {
            if (urlList != null && curViewPos > -1 && curViewPos < urlList.size()) {
                String temp = urlList.get(curViewPos);
                savaImageLogical(temp);
            }

        }
    }

    private void forwardTopicsLogical(Topic topic) {
        // Forwards a list holding only the current topic, under that topic's own entity id.
        List<Topic> tempTopicList = new ArrayList<>(1);
        tempTopicList.add(topic);
        ChatUtils.forwardTopicsLogical(this, topic.getTopicEntityId(), tempTopicList);
    }

    private void savaImageLogical(String source) {
        if (source == null) {
            return;
        }
        // Sources that don't start with "http" are not copied. The user only sees the saved notice
        // for them.
        if (!source.startsWith("http")) {
            Toast.makeText(this, this.getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_SHORT).show();
            return;
        }

        saveImageFromGlide(source);

    }

    private void saveImageFromGlide(final String imageUrl) {
        new MyAsyncTask(this, imageUrl).execute();
    }

    /**
     * Downloads the image through Glide off the main thread, copies it into a new image entry
     * created by StorageCacheUtils, and then asks the activity's handler to show the toast. The
     * activity is held weakly so a pending save doesn't keep it alive.
     */
    private static class MyAsyncTask extends AsyncTask {
        private WeakReference<ImagePagerActivityEx> weakReference;
        private String imageUri;

        private MyAsyncTask(ImagePagerActivityEx activity, String imageUrl) {
            weakReference = new WeakReference<>(activity);
            this.imageUri = imageUrl;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The file name is the last path segment with its final 5 characters removed. For
            // example, ".../img_0001.webp" is saved as "img_0001.jpg". A segment shorter than 5
            // characters is used whole.
            String imageSegment = imageUri.substring(imageUri.lastIndexOf("/") + 1);
            String imageName = imageSegment.length() >= 5 ? imageSegment.substring(0, imageSegment.length() - 5) : imageSegment;
            // The download uses the runtime's context, not the activity's. The activity is only
            // needed for its content resolver and handler.
            Context context = com.lornevo.runtime.Runtime.getInstance().getContext();
            ImagePagerActivityEx activity = weakReference.get();
            try {
                File imageFile = Glide.with(context)
                        .load(imageUri)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                Uri imageFileUri = StorageCacheUtils.createImageUri(imageName + ".jpg");
                FileInputStream fis = new FileInputStream(imageFile);
                BufferedInputStream input = new BufferedInputStream(fis);
                OutputStream output;
                boolean written = false;
                // When either the URI or the activity is null, nothing is written. The success
                // message further down is sent only after the image was written.
                try {
                    if (imageFileUri != null && activity != null) {
                        output = activity.getContentResolver().openOutputStream(imageFileUri);
                        if (output != null) {
                            BufferedOutputStream inputToOut = new BufferedOutputStream(output);
                            try {
                                // Copies 1 KB at a time until read returns -1. The output is
                                // flushed after each chunk and closed in the finally block even if
                                // a write fails.
                                byte[] buf = new byte[1024];
                                int len = input.read(buf);
                                while (len >= 0) {
                                    inputToOut.write(buf, 0, len);
                                    inputToOut.flush();
                                    len = input.read(buf);
                                }
                            } finally {
                                inputToOut.close();
                            }
                            // Set only after the whole stream has been copied and closed without
                            // an exception.
                            written = true;
                        }
                    }
                } finally {
                    input.close();
                }
                if (written) {
                    activity.handler.sendEmptyMessage(SAVE_SUCCESS);
                }
            } catch (InterruptedException | ExecutionException | IOException e) {
                // A failed download or copy ends the task quietly with no toast.
                e.printStackTrace();
            }
            return null;
        }
    }


    private void showSaveSuccessToast() {
        Toast.makeText(this, this.getString(
                R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_SHORT).show();

    }


    /**
     * 如果是从服务器获取数据，预先获取质点两边的图片
     *
     * @param position
     */
    protected void preGetDataLogical(int position) {
        if (isNeedDataFromServer) {
            // Triggers mirror each other. Below 10 URLs, reaching page 1 fetches older topics and
            // reaching page size-2 fetches newer ones. From 10 URLs up, the triggers move to page
            // 4 and page size-5. For example, with 12 URLs the triggers are pages 4 and 7, and
            // with 5 URLs they are pages 1 and 3. A single-image list never prefetches.
            if (urlList != null && urlList.size() != 1) {
                int forwardLine = urlList.size() - 2;
                int backLine = 1;
                if (urlList.size() >= 10) {
                    backLine = 4;
                    forwardLine = urlList.size() - 5;
                }
                if (position == backLine) {

                    // Older pages are requested from topicList's first topic and newer ones from
                    // its last. Nothing is requested until at least limit topics are loaded, so an
                    // initial reply shorter than a page never triggers more fetches.
                    if (!isGettingBack && !isBackDataDone && topicList.size() >= limit) {
                        Topic temp = topicList.get(0);
                        isGettingBack = true;
                        getTopicsByType(temp.getTopicEntityId(), temp.getSequence(), WAY_BACK);
                    }
                } else if (position == forwardLine) {

                    if (!isGEttingForward && !isForwardDataDone && topicList.size() >= limit) {
                        Topic temp = topicList.get(topicList.size() - 1);
                        isGEttingForward = true;
                        getTopicsByType(temp.getTopicEntityId(), temp.getSequence(), WAY_FORWARD);
                    }
                }
            }
        }
    }


    /**
     * Reacts only to type 260 on the pager action. An instance showing the gallery icon closes
     * itself, while other instances ignore the broadcast.
     */
    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action == null || !action.equals(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION)) {
                return;
            }
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 260:
                    if (isNeedShowGalleryIcon) {
                        ImagePagerActivityEx.this.finish();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION);
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app reach it. It is unregistered in onDestroy.
        filter.setPriority(100);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }


    private void initData() {
        // Runs only on a fresh start. It either asks the command center for the first page around
        // the incoming topic, or takes the prepared in-memory gallery list.
        if (isNeedDataFromServer) {
            getTopicsByType(inCommingT.getTopicEntityId(), inCommingT.getSequence(), WAY_INITIAL);
        } else {
            getTopicsFromMemory();
        }
    }

    private void getTopicsFromMemory() {
        // Copies the runtime's gallery topics into a map keyed by id and then clears the shared
        // runtime list. The result is posted with the same message as a server reply, so both
        // paths merge the same way.
        List<Topic> topics = com.lornevo.runtime.Runtime.getInstance().getMediaGalleryTopics();
        SortedMap<String, Topic> tempMap = new SortedMap<>(topics.size());
        for (Topic eachT : topics) {
            tempMap.put(eachT.getId(), eachT);
        }
        topics.clear();
        Message msg = new Message();
        msg.what = GETTOPICS_SUCCESSED;
        msg.obj = tempMap;
        handler.sendMessage(msg);
    }

    private void getTopicsByType(String teId, long sequence, final String way) {
        LogEx.d(TAG, "getTopicsByType() teId===" + teId + " seq===" + sequence + "  way===" + way + "  isDestruct===" + isDestruct + "  curReadedSeq===" + curReadedSeq + " isNetworkAvailable===" + isNetworkAvailable);
        //根据网络类型,获取数据来源,是访问数据库,还是从服务器获取
        Command cmd;
        // The command's arguments are the same for both sources. Only the path differs, depending
        // on the network state sampled in onCreate.
        if (isNetworkAvailable) {
            cmd = Command.create("/lornevo/IMessageModule/getTopicsByType",
                    teId, sequence, limit, "image", way, isDestruct, curReadedSeq);
        } else {
            cmd = Command.create("/lornevo/IMessageModule/getTopicsByTypeFromDB",
                    teId, sequence, limit, "image", way, isDestruct, curReadedSeq);
        }
        // On success the direction flags are updated with the reply size before the merge is
        // posted to the handler. On failure, or if sending throws MException, only the in-flight
        // flag for that direction is cleared, so the same direction can be requested again.
        cmd.addOnCommandResultListener(cmdResult -> {
            switch (cmdResult.getResultType()) {
                case Success: {
                    SortedMap<String, Topic> tempMap = (SortedMap<String, Topic>) cmdResult.getResult();
                    updateBackOrForwardState(way, tempMap.size());
                    Message msg = new Message();
                    msg.what = GETTOPICS_SUCCESSED;
                    msg.obj = tempMap;
                    handler.sendMessage(msg);
                }
                break;
                case Failed:
                    updateBackOrForwardState(way, null);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            updateBackOrForwardState(way, null);
            e.printStackTrace();
        }
    }

    /**
     * A null size means the request failed: the in-flight flag is cleared and the direction stays
     * open. A size below limit marks the direction done, so a reply of 7 with limit 10 stops
     * further requests that way. The initial direction changes neither pair of flags.
     */
    private void updateBackOrForwardState(String way, Integer size) {
        if (way.equals(WAY_BACK)) {
            isGettingBack = false;
            if (size != null) {
                if (size < limit) {
                    isBackDataDone = true;
                }
            }
        } else if (way.equals(WAY_FORWARD)) {
            isGEttingForward = false;
            if (size != null) {
                if (size < limit) {
                    isForwardDataDone = true;
                }
            }
        }
    }

    /**
     * Uses the application context, so the broadcast doesn't depend on this activity. Receivers in
     * other pager instances act on it as described in ActionReciver.
     */
    private void sendBroadCast2ClosePicPageWithGalleryIcon() {
        Context context = ChatApplication.getContext();
        Intent intent = new Intent(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION);
        intent.putExtra("type", 260);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Output path handed to the editor. It is read back in onActivityResult and kept across
     * recreation through STATE_imageFile.
     */
    private File mImageFile;

    /**
     * Builds one detail fragment per URL, and each fragment reports taps and drags back to this
     * activity through the DragViewCallBack methods. FragmentStatePagerAdapter may destroy and
     * recreate fragments as pages leave and return to the screen.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> fileList;

        ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            // Stores the caller's list itself, so changes the activity makes to urlList show up
            // here after notifyDataSetChanged.
            this.fileList = fileList;
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            // The second argument is always true, and every page receives the same transition
            // data.
            ImageDragDetailFragmentEx f = ImageDragDetailFragmentEx.newInstance(url, true, td);
            f.setDragViewCallBack(ImagePagerActivityEx.this);
            return f;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        /**
         * 用于返回改变，当url等数据发生变化时
         * fragment不会重新加载，新的图片还是使用原来的。
         * 返回none时可强制刷新。
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE is returned whenever there is a list, which forces every page
            // fragment to be rebuilt. This happens, for example, when a merge shifts positions,
            // so no fragment keeps an image from its old position.
            if (fileList != null) {
                LogEx.d(TAG, "getItemPosition return POSITION_NONE");
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

    }
}
