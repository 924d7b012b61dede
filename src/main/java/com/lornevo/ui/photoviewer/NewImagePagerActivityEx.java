/*
 * Shows chat image documents full screen in a swipeable pager, one ImageDragDetailFragmentEx per
 * download URL. The documents arrive through the intent, are turned into server download URLs, and
 * are shown in reverse order; as the user nears the start of that reversed list, more documents
 * are fetched, appended and the pager is rebuilt around the image already on screen. curViewPos is
 * shared by the edit, share and save actions. Editing goes out to IMGEditActivity and returns
 * through onActivityResult with request code 10. Saving copies a Glide download on an AsyncTask,
 * and results come back through MyHandler; a local broadcast of type 260 closes pager pages.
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.ChatApplication;
import com.lornevo.R;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.activities.module.MediaModule;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.photoviewer.event.ImageEvent;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.Utils;
import com.lornevo.view.RxLifeCycleObserver;
import com.lornevo.view.util.StorageCacheUtils;
import com.bumptech.glide.Glide;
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
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import me.alnerix.imaging.IMGEditActivity;

import org.util.SortedMap;

import uk.co.senab.photoview.data.TransitionData;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

/**
 * Serves as the drag and tap callback for every page fragment and as the click listener for the
 * share and save footer views.
 */
public class NewImagePagerActivityEx extends AppCompatActivity
        implements ImageDragDetailFragmentEx.DragViewCallBack, View.OnClickListener {

    public static final String EXTRA_GETDATE_FROMSERVER = "getDataFromServer";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_NOT_SHOW = "not_show_edit";
    public static final String EXTRA_MEMORY_TOPICS = "memoryTopics";
    public static final String EXTRA_CURREADEDSEQ = "curReadedSeq";
    public static final String EXTRA_IMAGE_TOPIC = "image_topic";
    /**
     * Holds the same string that startNewPagerActivity writes literally, so getDataFromIntent
     * finds the transition data under this key.
     */
    public static final String EXTRA_TRANSITIONDATA = "TransitionData";
    public static final String EXTRA_ISDESTRUCT = "isDestruct";
    public static final String EXTRA_ISNEEDSHOW_GALLERYICON = "isNeedShowGalleryIcon";
    private static final String TAG = NewImagePagerActivityEx.class.getName();
    /**
     * Bundle keys written by onSaveInstanceState for the current page, topics and URLs.
     */
    private static final String STATE_TOPICLIST = "STATE_topicList";
    private static final String STATE_URLLIST = "STATE_urlList";
    private static final String STATE_POSITION = "STATE_POSITION";

    private HackyViewPager mPager;
    //刚进来时的pagerPosition值和Intent传过来的值是一样的
    private int pagerPosition = 0;
    //实际的当前页码
    private int curViewPos = 0;
    private TextView indicator;
    private TextView captionTv; //显示图片详情文本
    private ImagePagerAdapter mAdapter;
    private int limit = 10;

    /**
     * Id of the topic on screen when GETTOPICS_SUCCESSED is handled, used to find its page again
     * after topicList grows.
     */
    private String curViewTId;

    private boolean isNeedDataFromServer;
    private boolean isNeedShowGalleryIcon;//是否需要显示标签页上的相册图标
    private boolean exitFlag;

    /**
     * Download URLs in the same order as mImages; mStrings holds the reverse of this list, and
     * that reverse is what the pager shows.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    /**
     * Read both by position (showCurCationLogical, MyHandler) and by topic id (MyHandler); filled
     * only by GETTOPICS_SUCCESSED messages.
     */
    private SortedTopicMap<String, Topic> topicList = new SortedTopicMap<>();
    private boolean isGettingBack = false;
    private boolean isBackDataDone = false;
    private boolean isGEttingForward = false;
    private boolean isForwardDataDone = false;
    private TransitionData td;

    private boolean isNetworkAvailable;//网络是否可用
    /**
     * Holds the activity weakly, so a message handled after the activity is gone is dropped
     * instead of touching it.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Message codes for MyHandler; SAVE_SUCCESS is sent from MyAsyncTask's background thread.
     */
    private static final int GETTOPICS_SUCCESSED = 0;
    private static final int GETTOPICS_FAILED = 1;
    private static final int SAVE_SUCCESS = 2;
    /**
     * Set on the first drag event and cleared on the next tap, so a drag hides the bars only once.
     */
    boolean dragJudgedFlag = false;//用于判断当前是否是拖拽事件
    //标示当前页面是否在加载
    private boolean isLoading = false;

    //标题栏控件
    private MediaHeader header;
    //编辑按钮所在布局
    private LinearLayout mLlEdit;

    //底部分享和存储布局
    private RelativeLayout mediaButtomLayout;
    //屏幕上的分享按钮
    private ImageView shareIv;
    //分享按钮文字
    private TextView shareTv;
    //屏幕上的保存按钮
    private ImageView saveIv;
    //保存按钮文字
    private TextView saveTv;
    //倒序后的图片地址列表
    private ArrayList<String> mStrings;
    //Intent传过来的media数据
    private List<MediaFileData.DocumentsBean> mImages;
    //第几张media
    private int mPos;
    //媒体类型 0 为普通多媒体文件
    private int mShowType;
    //当前聊天id
    private String mTeid;
    //发送网络请求类
    private MediaModule mMediaModule;
    //不能显示编辑
    private boolean mNotShowEdit;
    //当前图片地址
    private String mCurrentUrl;
    //用于在Activity结束时取消订阅
    private RxLifeCycleObserver mRxLifeCycleObserver;

    /**
     * Uses literal extra keys that getDataFromIntent reads back; images must be a Serializable
     * List, and pos indexes it in its given order. EXTRA_NOT_SHOW is not set here, so the edit
     * button stays hidden.
     */
    public static void startNewPagerActivity(Context context,
                                             List<MediaFileData.DocumentsBean> images,
                                             int pos,
                                             TransitionData transitionData, int type, String teid) {
        Intent intent = new Intent(context, NewImagePagerActivityEx.class);
        intent.putExtra("pos", pos);
        if (transitionData != null) {
            intent.putExtra("TransitionData", transitionData);
        }
        intent.putExtra("images", (Serializable) images);
        intent.putExtra("type", type);
        intent.putExtra("teid", teid);
        context.startActivity(intent);
    }

    /**
     * Runs on every start, so the immersive full-screen flags are set again after returning from
     * the editor or another activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 在代码中设置全屏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private ActionReciver receiver;//全局消息监听
    private File mImageFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Cutout mode only exists from Android 9, hence the version check before touching
        // layoutInDisplayCutoutMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //android 9以上适配刘海屏 使Activity显示在刘海屏区域
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // requestWindowFeature above must run before setContentView, or Android throws.
        setContentView(R.layout.new_image_detail_pager);
        mRxLifeCycleObserver = new RxLifeCycleObserver();
        mMediaModule = new MediaModule();
        // The observer disposes subscriptions added to it when the lifecycle ends, such as the
        // edit-button download.
        getLifecycle().addObserver(mRxLifeCycleObserver);
        //判断网络是否可用
        isNetworkAvailable = Utils.isNetworkAvailable(getApplicationContext());
        //从Intent获取要展示的数据
        getDataFromIntent();
        // initView reads mImages, mPos and mNotShowEdit, so getDataFromIntent must run first.
        initView();
        registerBroadcastReceiver();
        // Added to the shared activity stack; onDestroy removes it again.
        AppBuffer.appStackList.add(this);
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        //当前在第几张
        mPos = intent.getIntExtra("pos", 0);
        // The images extra must be present; initView iterates mImages without a null check.
        mImages = (List<MediaFileData.DocumentsBean>) intent.getSerializableExtra("images");
        //是否不显示编辑按钮
        mNotShowEdit = getIntent().getBooleanExtra(EXTRA_NOT_SHOW, true);
        //媒体文件类型
        mShowType = intent.getIntExtra("type", 0);
        //当前会话id
        mTeid = intent.getStringExtra("teid");
        td = (TransitionData) getIntent().getSerializableExtra(EXTRA_TRANSITIONDATA);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(STATE_POSITION, curViewPos);
        savedInstanceState.putSerializable(STATE_TOPICLIST, topicList);
        savedInstanceState.putSerializable(STATE_URLLIST, urlList);
    }

    /**
     * Request code 10 comes only from the edit button; mImageFile was set there before the editor
     * started, and the editor was told to save into that path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) { //判断是从哪里回来的
            case 10:
                if (resultCode == RESULT_CANCELED) {//用户取消编辑
                    return;
                }
                // When the result is not cancelled but carries no data, no event is posted and the
                // activity still finishes.
                if (data != null) {
                    String path = mImageFile.getAbsolutePath();
                    // 提取编辑文件的Caption
                    String caption = data.getStringExtra("caption");
                    ImageEvent event = new ImageEvent();
                    event.setFilePath(path);
                    event.setCaption(caption);
                    //将修改后的图片发送出去
                    RxBus.create().postE(event);
                }
                //自己结束Activity
                finish();
                break;
        }
    }

    /*
    初始化界面元素
     */
    private void initView() {
        mLlEdit = findViewById(R.id.ll_edit);
        //编辑按钮
        ImageButton editBtn = findViewById(R.id.btn_edit);
        //对方编辑按钮不显示
        if (mNotShowEdit) {
            editBtn.setVisibility(View.GONE);
        } else {
            editBtn.setVisibility(View.VISIBLE);
        }
        //初始化地址
        for (MediaFileData.DocumentsBean item : mImages) {
            try {
                //name 中会出现 中文或特殊字符 如()--# 等，所以必须要转utf-8，否则url就是不合法的
                String nameEncode = URLEncoder.encode(item.getContent().getName(), "UTF-8");
                // Example: rid abc and name a b.jpg give the server prefix plus
                // /rest/acweb/resource/download/abc?fn=a+b.jpg, since URLEncoder turns a space
                // into a plus sign.
                String url = Conf.getAcuChatServer() + "/rest/acweb/resource/download/" + item.getContent().getRid() + "?fn=" + nameEncode;
                urlList.add(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // mPos counts in mImages order; after the reversal below, the same URL sits at index
        // size-1-mPos, e.g. mPos 1 of 5 becomes index 3.
        mCurrentUrl = urlList.get(mPos);
        //复制地址列表
        mStrings = new ArrayList<>(urlList);
        //反转集合顺序
        Collections.reverse(mStrings);
        //点击编辑按钮进入图片编辑页面
        editBtn.setOnClickListener(v -> {
            //当前图片地址
            String filePath = mStrings.get(curViewPos);
            File file = new File(filePath);

            // A new random cache file per click; the editor writes the result there and
            // onActivityResult reads the path back.
            mImageFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            //判断本地是否有文件,本地有文件那就直接编辑图片，如果没有就缓存下载图片在编辑
            if (file.exists()) {
                Intent intent = new Intent(this, IMGEditActivity.class);
                intent.putExtra("IMAGE_URI", Uri.fromFile(file).toString());
                intent.putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath());
                intent.putExtra(IMGEditActivity.ACTIVITY_FROM, "image");
                startActivityForResult(intent, 10);
            } else {
                //下载图片 添加RxLifeCycle 监听 当Activity销毁时不再下载
                Disposable subscribe = Observable.create((ObservableEmitter<File> emitter) -> {
                    File downloadFile = Glide.with(this)
                            .load(filePath)
                            .downloadOnly(SIZE_ORIGINAL, SIZE_ORIGINAL)
                            .get();
                    emitter.onNext(downloadFile);
                }).throttleFirst(2, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(downloadFile -> {
                            Intent intent = new Intent(this, IMGEditActivity.class);
                            intent.putExtra("IMAGE_URI", Uri.fromFile(downloadFile).toString());
                            intent.putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath());
                            intent.putExtra(IMGEditActivity.ACTIVITY_FROM, "image");
                            startActivityForResult(intent, 10);
                        }, throwable -> {
                            Toast.makeText(this, "on error", Toast.LENGTH_SHORT).show();
                            Logger.e(throwable, "");
                        });

                //将当前监听事件在组件生命周期结束时退订
                mRxLifeCycleObserver.addCompositeDisposable(subscribe);
            }
        });

        initHeaderVeiw();
        initFooterView();

        indicator = (TextView) findViewById(R.id.indicator);
        // Also copies mPos into pagerPosition; the visibility chosen here is replaced below by the
        // network check.
        if ((pagerPosition = mPos) < 0) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }

        /*设置msg下方Caption内容*/
        captionTv = (TextView) findViewById(R.id.media_caption_tv);
        // The first caption comes from the intent data; later pages take theirs from topicList in
        // showCurCationLogical.
        String caption = mImages.get(mPos).getContent().getCaption();
        if (!TextUtils.isEmpty(caption)) {
            captionTv.setVisibility(View.VISIBLE);
            captionTv.setText(caption);
        } else {
            captionTv.setVisibility(View.GONE);
        }

        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mStrings);
        mPager.setAdapter(mAdapter);
        // Selects the page by URL: indexOf finds the first match, and a -1 result is clamped by
        // ViewPager to page 0.
        mPager.setCurrentItem(mStrings.indexOf(mCurrentUrl));//直接显示当前页
        // Reads back the page ViewPager actually settled on rather than trusting the computed
        // index.
        curViewPos = mPager.getCurrentItem();

        // Offline, the indicator is visible but empty until the first page change fills it in.
        if (!isNetworkAvailable) {
            //如果没有网络，就显示相应的页码
            indicator.setVisibility(View.VISIBLE);
            indicator.setText("");
            Toast.makeText(this, this.getString(R.string.gallery_cache_notice), Toast.LENGTH_LONG).show();
        } else { //有网络就关闭相应的页码显示
            indicator.setVisibility(View.GONE);
        }

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //页面选中时更新当前页码
            @Override
            public void onPageSelected(int pos) {
                // Every action that depends on the visible page (edit, share, save, caption) reads
                // curViewPos, so it must be updated first.
                curViewPos = pos;

                if (!isNetworkAvailable && mPager.getAdapter() != null) { //如果没有网络，更新相应的页码
                    // The resource gets the 1-based page and the total, e.g. pos 2 of 10 pages
                    // passes 3 and 10.
                    String text = getString(R.string.viewpager_indicator, pos + 1, mPager.getAdapter().getCount());
                    indicator.setText(text);
                }
                showCurCationLogical();
                //加载更多图片
                preGetDataLogical(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Pads the footer by the bottom system inset so its buttons sit above the navigation
            // bar in the full-screen layout.
            mediaButtomLayout.setOnApplyWindowInsetsListener((v, insets) -> {
                v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
                return insets;
            });
        }
    }

    /*显示当前页图片下的Caption信息*/
    private void showCurCationLogical() {
        captionTv.setText(null);
        if (curViewPos >= 0 && curViewPos < topicList.size()) {
            Topic msgTopic = topicList.get(curViewPos);
            // Every entry in topicList must be a MediaTopic, or this cast throws.
            String caption = ((MediaTopic) msgTopic).getCaption();
            if (!TextUtils.isEmpty(caption)) {
                captionTv.setVisibility(View.VISIBLE);
                captionTv.setText(caption);
            } else {
                captionTv.setVisibility(View.GONE);
            }
        }
    }

    private void initHeaderVeiw() {
        header = (MediaHeader) this.findViewById(R.id.media_header_layout);
        header.setVisibility(View.VISIBLE);
        header.showLeft(true);
        // The right-hand gallery icon follows isNeedShowGalleryIcon, which also gates closing in
        // ActionReciver.
        header.showRight(isNeedShowGalleryIcon);
        header.showTitle(false);
        //后退事件
        header.setLeftOnClickListener(v -> {
            // Tells other pager pages to close before this one finishes.
            sendBroadCast2ClosePicPageWithGalleryIcon();
            finish();
        });
    }

    private void initFooterView() {
        // Both the icon and the label of each button route to onClick, which compares the clicked
        // view with these fields.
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

    @Override
    public void onPhotoTapClicked() {
        //每次图片点击都去除拖拽的标识
        dragJudgedFlag = false;
        // Once a drag exit has started, taps no longer toggle the bars.
        if (exitFlag) return;
        //将隐藏的"x"状态栏显示出来，再次点击隐藏
        if (header.getVisibility() == View.VISIBLE) {
            //隐藏调
            header.setVisibility(View.GONE);
            mLlEdit.setVisibility(View.GONE);
            if (TextUtils.isEmpty(captionTv.getText())) {
                captionTv.setVisibility(View.GONE);
            } else {
                captionTv.setVisibility(View.GONE);
            }
        } else {
            //显示
            header.setVisibility(View.VISIBLE);
            mLlEdit.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(captionTv.getText())) {
                captionTv.setVisibility(View.VISIBLE);
            } else {
                captionTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPhotoDragDownStart() {
        //拖动的过程默认隐藏状态栏
        if (!dragJudgedFlag) {
            if (header.getVisibility() == View.VISIBLE) {
                //隐藏
                header.setVisibility(View.GONE);
                mLlEdit.setVisibility(View.GONE);
            }
            dragJudgedFlag = true;
        }
    }

    @Override
    public void onDragPhotoExit() {
        // Set before finishing, so a tap arriving during the fade-out is ignored by
        // onPhotoTapClicked.
        exitFlag = true;
        finish();
        //淡出退出
        overridePendingTransition(0, R.anim.fade_out);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key repeats with a count above zero, so the close broadcast and finish happen
        // once per press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            sendBroadCast2ClosePicPageWithGalleryIcon();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending save-success and error callbacks so none run after destruction.
        handler.removeCallbacksAndMessages(null);
        if (AppBuffer.appStackList.contains(this)) {
            AppBuffer.appStackList.remove(this);
        }
        //取消注册广播
        if (receiver != null) {
            // Only unregisters when registerBroadcastReceiver has run and set receiver.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Pages over a list of URLs; preGetDataLogical swaps fileList for the rebuilt list before
     * notifying.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        ImagePagerAdapter(FragmentManager supportManager, ArrayList<String> fileList) {
            super(supportManager);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so no
            // page keeps the image of its old position when loaded images shift the list.
            if (fileList != null) {
                LogEx.d(TAG, "getItemPosition return POSITION_NONE");
                return PagerAdapter.POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its URL, the flag true and the shared transition data, and reports
            // drags and taps back to this activity.
            ImageDragDetailFragmentEx fragment = ImageDragDetailFragmentEx.newInstance(fileList.get(position), true, td);
            fragment.setDragViewCallBack(NewImagePagerActivityEx.this);
            return fragment;
        }

    }


    @Override
    public void onClick(View v) {
        //分享按钮
        if (v == shareIv || v == shareTv) {
            if (curViewPos >= 0 && curViewPos < mImages.size()) {
                // Maps the reversed pager position back to mImages order, e.g. with 5 images page
                // 0 is mImages index 4.
                MediaFileData.DocumentsBean item = mImages.get(mImages.size() - 1 - curViewPos);
                // Only type 0 builds and forwards an image topic; for other types the share click
                // does nothing.
                if (mShowType == 0) { //普通文件，分享图片
                    ThumbnailMediaTopic topic = (ThumbnailMediaTopic) DataUtil.createTopicTemplate("image");
                    topic.settResourceId(item.getContent().getTrid());
                    topic.setResourceId(item.getContent().getRid());
                    // 广播转发消息
                    forwardTopicsLogical(topic);
                }
            }
        } else if (v == saveIv || v == saveTv) {//保存按钮
            if (mStrings != null && curViewPos > -1 && curViewPos < mStrings.size()) {
                // Saves the URL of the visible page, which is the same index in mStrings as in the
                // pager.
                savaImageLogical(mStrings.get(curViewPos));
            }
        }
    }

    /*转发消息*/
    private void forwardTopicsLogical(Topic msgTopic) {
        // Wraps the single topic in a list because the forwarding helper takes a list of topics.
        List<Topic> topics = new ArrayList<>(1);
        topics.add(msgTopic);
        ChatUtils.forwardTopicsLogical(this, msgTopic.getTopicEntityId(), topics);
    }

    /*保存当前图片*/
    private void savaImageLogical(String resUrl) {
        if (resUrl == null) {
            return;
        }
        // Strings that do not start with http are treated as already stored, so only the notice is
        // shown and nothing is copied.
        if (!resUrl.startsWith("http")) { //已经缓存的图片
            Toast.makeText(this, this.getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_SHORT).show();
        } else {//网络图片先缓存，再保存
            saveImageFromGlide(resUrl);
        }
    }

    // 展示图片保存成功提示信息
    private void showSaveSuccessToast() {
        Toast.makeText(this, this.getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_SHORT).show();
    }


    /*使用Glide加载图片到本地,并保存图片到本地*/
    private void saveImageFromGlide(final String resUrl) {
        // Each save click starts a separate task.
        new MyAsyncTask(this, resUrl).execute();
    }

    /**
     * Holds the activity weakly so a long download does not keep it alive; the task checks for a
     * null activity before using it.
     */
    private static class MyAsyncTask extends AsyncTask {

        private WeakReference<NewImagePagerActivityEx> weakReference;
        private String imageUri;

        private MyAsyncTask(NewImagePagerActivityEx messageViewerActivity, String imageUri) {
            weakReference = new WeakReference<>(messageViewerActivity);
            this.imageUri = imageUri;
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            //由于前面已经指定了图片资源的具体名称，因此取出文件名即可
            String fileName = imageUri.substring(imageUri.lastIndexOf("/") + 1,
                    imageUri.length() - 5);
            // Glide is given the application-wide context, so the download itself does not depend
            // on the activity.
            Context context = com.lornevo.runtime.Runtime.getInstance().getContext();
            NewImagePagerActivityEx newImagePagerActivityEx = weakReference.get();
            //Glide获取本地缓存Chat图片
            try {
                //Glide本地缓存的文件
                File resultFile =
                        Glide.with(context).load(imageUri).downloadOnly(SIZE_ORIGINAL,
                                SIZE_ORIGINAL).get();

                //要保存的图片为jpg格式
                Uri uri = StorageCacheUtils.createImageUri(fileName + ".jpg");
                try (FileInputStream fis = new FileInputStream(resultFile);
                     BufferedInputStream bis = new BufferedInputStream(fis)) {
                    int i = 0;
                    byte[] buf = new byte[1024];
                    // Bytes are written, and the saved notice sent, only when a target uri was
                    // created and the activity still exists. The input stream is closed either way.
                    if (uri != null && newImagePagerActivityEx != null) {
                        OutputStream os = newImagePagerActivityEx.getContentResolver().openOutputStream(uri);
                        if (os != null) {
                            try (BufferedOutputStream bos = new BufferedOutputStream(os)) {
                                // read returns -1 at end of stream, which ends the loop; each
                                // chunk of up to 1024 bytes is written and flushed.
                                while ((i = bis.read(buf)) >= 0) {
                                    bos.write(buf, 0, i);
                                    bos.flush();
                                }
                            }
                            // The handler was created on the main thread, so the success toast is
                            // shown there.
                            newImagePagerActivityEx.handler.sendEmptyMessage(SAVE_SUCCESS);
                        }
                    }
                }
            } catch (InterruptedException | ExecutionException | IOException e) {
                e.printStackTrace();
                if (newImagePagerActivityEx != null) {
                    // Posted through the handler because a toast cannot be shown from this
                    // background thread.
                    newImagePagerActivityEx.handler.post(() -> Toast.makeText(newImagePagerActivityEx, "on error", Toast.LENGTH_SHORT).show());
                }
            }

            return null;
        }
    }

    //提前取数据
    protected void preGetDataLogical(int position) {
        // Fetches only near the front of the reversed list and only when no request is pending.
        if (position <= 3 && !isLoading) {
            isLoading = true;
            // Requests up to 14 more image documents for this chat, starting at the count already
            // shown.
            mMediaModule.getDocumentsNoLoading(this, "",
                    "image", mTeid, mStrings.size(), 14,
                    new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
                        @Override
                        public void onSuccess(boolean success, List<MediaFileData.DocumentsBean> data) {
                            isLoading = false;
                            //当前图片位置
                            int curPager = mPager.getCurrentItem();
                            //更新当前显示的mCurrentUrl
                            if (curPager > -1 && curPager < mStrings.size()) {
                                // Remembers the visible URL before the list changes, so the same
                                // image can be selected afterwards.
                                mCurrentUrl = mStrings.get(curPager);
                            }
                            // New documents go at the end of mImages, matching their URLs being
                            // appended to urlList below.
                            ArrayList<MediaFileData.DocumentsBean> tempImages = new ArrayList<>(mImages);
                            tempImages.addAll(data);
                            mImages = tempImages;
                            //初始化地址
                            for (MediaFileData.DocumentsBean item : data) {
                                try {
                                    //name 中会出现 中文或特殊字符 如()--# 等，所以必须要转utf-8，否则url就是不合法的
                                    String nameEncode = URLEncoder.encode(item.getContent().getName(), "UTF-8");
                                    String url = Conf.getAcuChatServer() + "/rest/acweb/resource/download/" + item.getContent().getRid() + "?fn=" + nameEncode;
                                    urlList.add(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ArrayList<String> tempStrings = new ArrayList<>(urlList);
                            //反转集合顺序
                            Collections.reverse(tempStrings);
                            // Reversing again puts the newly appended items at the front, shifting
                            // every existing page back by the number added.
                            mStrings = tempStrings;
                            mAdapter.fileList = mStrings;
                            //通知适配器更新
                            mAdapter.notifyDataSetChanged();
                            //重新定位到当前的索引值。设为false就不会出现切换的动画
                            int curIndex = mStrings.indexOf(mCurrentUrl);
                            mPager.setCurrentItem(curIndex, false);


                        }

                        @Override
                        public void onError(String msg) {
                            isLoading = false;
                        }
                    });
        }

    }


    /*注册广播，关闭图片大图浏览*/
    private void registerBroadcastReceiver() {
        // Listens for the same action that sendBroadCast2ClosePicPageWithGalleryIcon sends, so
        // instances can close each other.
        IntentFilter intentFilter = new IntentFilter(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION);
        intentFilter.setPriority(100);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();
            if (intentAction != null && intentAction.equals(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                // Type 260 closes this page only when the gallery icon is shown; any other type or
                // a missing type (-1) is ignored.
                if (type == 260 && isNeedShowGalleryIcon) {
                    finish();
                }
            }
        }
    }


    //--------------------------------给其他上级页面发送图片页面关闭广播---------------------

    /*给其他上级页面发送图片页面关闭广播*/
    private void sendBroadCast2ClosePicPageWithGalleryIcon() {
        // Uses the application context so the broadcast goes through the process-wide
        // LocalBroadcastManager.
        Context context = ChatApplication.getContext();
        Intent intent0 = new Intent(AppBuffer.PICPAGER_SHOW_RECEIVER_ACTION);
        // Type 260 is the value ActionReciver checks for before finishing.
        intent0.putExtra("type", 260);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent0);
    }


    //--------------------处理数据更新及图片保存结果的消息---------------
    private static class MyHandler extends Handler {
        private WeakReference<NewImagePagerActivityEx> weakReference;

        MyHandler(NewImagePagerActivityEx newImagePagerActivityEx) {
            weakReference = new WeakReference<>(newImagePagerActivityEx);
        }

        @Override
        public void handleMessage(Message message) {

            NewImagePagerActivityEx pagerActivityEx = weakReference.get();
            if (pagerActivityEx == null) {
                LogEx.d(TAG, "handleMessage: activity is null we will drop it");
                return;
            }
            switch (message.what) {
                case GETTOPICS_SUCCESSED:
                    int curPager = pagerActivityEx.mPager.getCurrentItem();
                    if (curPager > -1 && curPager < pagerActivityEx.topicList.size()) {
                        // Captures the on-screen topic id before merging, since the merge can
                        // change positions.
                        pagerActivityEx.curViewTId = pagerActivityEx.topicList.get(curPager).getId();
                    }
                    SortedMap<String, Topic> temTopics = (SortedMap<String, Topic>) message.obj;
                    for (int i = 0; i < temTopics.size(); i++) {
                        Topic topic = temTopics.get(i);
                        // put by id, so a topic already present is replaced rather than added
                        // twice.
                        pagerActivityEx.topicList.put(topic.getId(), topic);
                    }

                    // urlList is rebuilt from all topics, in topicList order, after the merge.
                    pagerActivityEx.urlList.clear();
                    for (int i = 0; i < pagerActivityEx.topicList.size(); i++) {
                        String url = DataUtil.filterImageUrlFromTopic(pagerActivityEx.topicList.get(i));
                        pagerActivityEx.urlList.add(url);
                    }
                    pagerActivityEx.mAdapter.notifyDataSetChanged();

                    String curUrl = DataUtil.filterImageUrlFromTopic(pagerActivityEx.topicList.get(pagerActivityEx.curViewTId));
                    // Re-selects the remembered topic's page without animation, only if an id was
                    // captured and its URL is in the rebuilt list.
                    if (pagerActivityEx.curViewTId != null && pagerActivityEx.urlList.contains(curUrl)) {
                        int index = pagerActivityEx.urlList.indexOf(curUrl);
                        LogEx.d(TAG, "GETTOPICS_SUCCESSED index ==== " + index + "   curViewTeId === " + pagerActivityEx.curViewTId);
                        pagerActivityEx.mPager.setCurrentItem(index, false);

                    }
                    break;
                case GETTOPICS_FAILED:
                    break;
                case SAVE_SUCCESS:
                    pagerActivityEx.showSaveSuccessToast();
                    break;
                default:
                    break;
            }
        }
    }


}
