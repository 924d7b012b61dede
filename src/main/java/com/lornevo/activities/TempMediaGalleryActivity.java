/*
 * Shows a full-screen grid of one topic entity's image or video topics and loads them in pages
 * through the command center. The first request asks for 24 topics starting at the incoming
 * topic's sequence, or at the entity's latest sequence. Scrolling to the top or bottom edge then
 * asks for 12 more, going "b" from the first loaded topic or "f" from the last. Each command
 * result becomes a message for MyHandler, which merges it into topicList, refreshes the adapter
 * and the edge spinners, and once scrolls toward the incoming topic. Tapping a cell copies the
 * loaded list into Runtime and opens the image pager or the video player.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.lornevo.R;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.adapter.MediaGalleryAdapter;
import com.lornevo.ui.mediaplayer.FragmentVideoPlayer;
import com.lornevo.ui.photoviewer.ImagePagerActivityEx;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.ref.WeakReference;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

import uk.co.senab.photoview.data.TransitionData;
import uk.co.senab.photoview.data.TransitionUtil;

/**
 * media gallery 界面
 */
public class TempMediaGalleryActivity extends BaseActivity {
    private static final String TAG = "MediaGalleryActivity";
    /**
     * Intent extra keys: which media type to show, the topic entity id, and the Topic the screen
     * was opened from.
     */
    public static final String EXTRA_KEY_SHOWTYPE = "showType";
    public static final String EXTRA_KEY_TEID = "teId";
    public static final String EXTRA_KEY_TOPIC = "topic";
    /**
     * Values of showType; they pick the title, the request type sent to the server and what a tap
     * opens.
     */
    public static final int SHOW_TYPE_IMAGE = 0;
    public static final int SHOW_TYPE_VIDEO = 1;
    private static final String REQUEST_TYPE_IMAGE = "image";
    private static final String REQUEST_TYPE_VIDEO = "video";
    /**
     * Message codes for MyHandler; the delayed scroll uses the literal code 3 instead of a named
     * constant.
     */
    private static final int GETDATA_SUCCESS = 0;
    private static final int GETDATA_FAILED = 1;
    /**
     * Paging direction sent with each request and echoed back in the message bundle: initial load,
     * backward from the first topic, forward from the last topic.
     */
    private static final String WAY_INITIAL = "i";
    private static final String WAY_FORWARD = "f";
    private static final String WAY_BACK = "b";

    /**
     * Topic entity id from the intent; sent with every request and used to look up the entity in
     * Runtime when no incoming topic is given.
     */
    private String teId;
    private GridViewWithHeaderAndFooter gridView;
    private MediaGalleryAdapter adapter;
    /**
     * Holds the activity only through a weak reference, so handleMessage drops messages once the
     * activity has been collected.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * subLimit is the page size for edge paging and limit is the page size for the first load; any
     * page shorter than the size it asked for marks that direction as finished.
     */
    private int subLimit = 12;
    private int limit = 24;
    /**
     * Set by updateBackOrForwardState; once a flag is true, reaching that edge sends no request
     * and the spinner for that edge stays hidden.
     */
    private boolean isBackDataDone = false;
    private boolean isForwardDataDone = false;
    /**
     * Stays true until the first successful load has reached scroll2InCommingTPos, so the
     * automatic scroll runs at most once.
     */
    private boolean firstGetData = true;
    private int showType = 0;
    /**
     * Shared with the adapter and keyed by topic id; its index order is the grid order, so merging
     * into it and notifying the adapter updates the grid.
     */
    private SortedTopicMap<String, Topic> topicList = new SortedTopicMap<>();
    /**
     * Topic the screen was opened from; it may be null.
     */
    private Topic inCommingT;
    /**
     * Loading spinners in the grid's header and footer, shown only while a page in that direction
     * is loading.
     */
    private View headerView;
    private View footerView;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // activity 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.temp_media_gallery_layout);
        // A missing extra defaults to 0, which means images.
        showType = getIntent().getIntExtra(EXTRA_KEY_SHOWTYPE, 0);
        teId = getIntent().getStringExtra(EXTRA_KEY_TEID);
        inCommingT = (Topic) getIntent().getSerializableExtra(EXTRA_KEY_TOPIC);
        // initView must run before initData, because the result handler uses the adapter and the
        // header and footer views that it creates.
        initView();
        initData();
    }

    private void initView() {
        initHeaderBarVeiw();
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.media_gr);
        // The adapter reads topicList directly, so the empty map is enough here and later puts
        // only need notifyDataSetChanged.
        adapter = new MediaGalleryAdapter(this, null, topicList, showType);
        LayoutInflater mInflater = LayoutInflater.from(this);
        headerView = mInflater.inflate(R.layout.media_header_progressbar_ex, null);
        footerView = mInflater.inflate(R.layout.media_header_progressbar, null);
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        gridView.addHeaderView(headerView);
        gridView.addFooterView(footerView);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Taps on the spinner rows are ignored; for other taps the position is used as an index
        // into topicList.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (view == headerView || view == footerView) {
                return;
            }
            Topic t = topicList.get(position);
            if (t != null) {
                Log.d(TAG, "onItemClick: t seq == " + t.getSequence());
                dealWithMediaClick(t, TransitionUtil.getTransitionFromView(view, t.getId()));
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When a scroll comes to rest at the top, a back page is requested from the first
                // topic's sequence. When it comes to rest at the last row, a forward page is
                // requested from the last topic's sequence. The spinner for that edge is shown
                // first.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.d(TAG, "onScrollStateChanged: firstViesiablePosition == "
                            + gridView.getFirstVisiblePosition()
                            + " LastVisiblePosition() =="
                            + gridView.getLastVisiblePosition()
                            + "  view.getCount() == "
                            + view.getCount());
                    if (gridView.getFirstVisiblePosition() == 0) {
                        Log.d(TAG, "onScrollStateChanged: scroll in top");
                        if (topicList.size() > 0 && !isBackDataDone) {
                            Topic first_t = topicList.get(0);
                            refreshHeaderView();
                            getTopicsByType(teId, first_t.getSequence(), subLimit, WAY_BACK);
                        }
                    } else if (gridView.getLastVisiblePosition() == (view.getCount() - 1)) {
                        Log.d(TAG, "onScrollStateChanged: scroll in bottom");
                        // Forward paging needs at least two loaded topics, while back paging needs
                        // only one.
                        if (topicList.size() > 1 && !isForwardDataDone) {
                            Topic last_t = topicList.get(topicList.size() - 1);
                            refreshFooterView();
                            getTopicsByType(teId, last_t.getSequence(), subLimit, WAY_FORWARD);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Called 500 ms after each successful load, but it acts only on the first one. If the incoming
     * topic is loaded and more than 20 topics are present, it scrolls four rows past it. For
     * example, the topic at index 10 gives smoothScrollToPosition(14).
     */
    private void scroll2InCommingTPos() {
        Log.d(TAG, "scroll2InCommingTPos: firstGetData == " + firstGetData);
        if (!firstGetData) { //只在第一次获取数据后滚动
            return;
        }
        if ((inCommingT != null) && topicList.containsKey(inCommingT.getId())
                && topicList.size() > 20) {
            int pos = topicList.indexOf(inCommingT.getId());
            gridView.smoothScrollToPosition(pos + 4);
            Log.d(TAG, "scroll2InCommingTPos: pos == " + pos);
        }
        // Cleared even when no scroll happened, so later pages never move the grid.
        firstGetData = false;
    }

    /**
     * 处理图片点击事件
     */
    private void dealWithMediaClick(Topic t, TransitionData transition) {
        if (showType == SHOW_TYPE_IMAGE) {
            turn2ImageBrower(t, transition);
        } else if (SHOW_TYPE_VIDEO == showType) {
            turn2VideoPlaer(t);
        }
    }

    /**
     * start ImagePagerActivity
     */
    private void turn2ImageBrower(Topic t, TransitionData transition) {
        // Rebuilds Runtime's shared gallery list in grid order so the pager receives the same
        // topics. The intent tells the pager not to fetch from the server, and
        // overridePendingTransition(0, 0) turns off the system animation.
        Runtime.getInstance().getMediaGalleryTopics().clear();
        for (int i = 0; i < topicList.size(); i++) {
            Topic list_t = topicList.get(i);
            Runtime.getInstance().getMediaGalleryTopics().add(list_t);
        }
        Intent intent = new Intent(this, ImagePagerActivityEx.class);
        intent.putExtra("image_topic", t);
        intent.putExtra("getDataFromServer", false);
        intent.putExtra("isNeedShowGalleryIcon", false);
        if (transition != null) {
            intent.putExtra("TransitionData", transition);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * start FragmentVideoPlayer
     */
    private void turn2VideoPlaer(Topic t) {
        // Adds every loaded topic to Runtime's video map keyed by id, without clearing the map
        // first, then passes only the tapped topic's id to the player.
        for (int i = 0; i < topicList.size(); i++) {
            Topic list_t = topicList.get(i);
            Runtime.getInstance().getMediaGalleryVideoTopics().
                    put(list_t.getId(), list_t);
            Log.d(TAG, "turn2VideoPlaer: t seq == " + t.getSequence());
        }
        Intent intent = new Intent(this, FragmentVideoPlayer.class);
        intent.putExtra("isNeedShowGalleryIcon", false);
        intent.putExtra("clickedTopicId", t.getId());
        startActivity(intent);
    }

    /**
     * init header view
     */
    private void initHeaderBarVeiw() {
        MediaHeader headerView = (MediaHeader) findViewById(R.id.media_gallery_header);
        headerView.showLeft(true);
        headerView.showRight(false);
        headerView.showTitle(true);
        String title = null;
        // Any showType other than image or video leaves the title null.
        if (showType == SHOW_TYPE_IMAGE) {
            title = getString(R.string.title_allimage);
        } else if (showType == SHOW_TYPE_VIDEO) {
            title = getString(R.string.title_allvideo);
        }
        headerView.setTitle(title);
        headerView.setLeftOnClickListener(v -> {
            Log.d(TAG, "onClick: left");
            finish();
        });
    }

    /**
     * Runs after every result and hides the spinner for the direction that just finished; an
     * initial load hides both, and an unknown way changes nothing.
     */
    private void refreshHeaderFooterView(String way) {
        Log.d(TAG, "refreshHeaderFooterView: way == " + way + " isBackDataDone ==" + isBackDataDone
                + "  isForwardDataDone ==" + isForwardDataDone);
        if (TextUtils.equals(WAY_INITIAL, way)) {
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        } else if (TextUtils.equals(WAY_BACK, way)) {
            headerView.setVisibility(View.GONE);
        } else if (TextUtils.equals(WAY_FORWARD, way)) {
            footerView.setVisibility(View.GONE);
        }
        reSetViewParame(headerView);
        reSetViewParame(footerView);
    }

    private void reSetViewParame(View view) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
    }

    private void refreshHeaderView() {
        // Shows the header spinner only while back paging is still possible.
        headerView.setVisibility(isBackDataDone ? View.GONE : View.VISIBLE);
    }

    private void refreshFooterView() {
        footerView.setVisibility(isForwardDataDone ? View.GONE : View.VISIBLE);
    }

    /**
     * initData
     */
    private void initData() {
        // Starts from the incoming topic's sequence. Without one, it uses the entity's latest
        // sequence from Runtime, or sends a null sequence if the entity is unknown.
        showLoadingDialog();
        Long inComint_sequence = inCommingT != null ? inCommingT.getSequence() : null;
        Log.d(TAG, "initData: incommingT seq == " + String.valueOf(inComint_sequence));
        Long sequence = null;
        if (inCommingT != null) {
            sequence = inCommingT.getSequence();
        } else { //if inCommingT is null ,use the lastest sequence to get data.
            if (Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
                TopicEntity topicEntity = Runtime.getInstance().getAllTopicEntity().get(teId);
                if (topicEntity != null) {
                    sequence = topicEntity.getLastestSequence();
                }
            }
        }
        getTopicsByType(teId, sequence, limit, WAY_INITIAL);
    }

    /**
     * get media data from service
     */
    private void getTopicsByType(String teId, Long sequence, int limit, final String way) {
        // Maps showType to the request type string; any other value sends null.
        String type = null;
        if (showType == SHOW_TYPE_IMAGE) {
            type = REQUEST_TYPE_IMAGE;
        } else if (showType == SHOW_TYPE_VIDEO) {
            type = REQUEST_TYPE_VIDEO;
        }
        // Arguments go in this order: entity id, start sequence, page size, media type, direction,
        // then a false flag and -1.
        Command command = Command.create("/lornevo/IMessageModule/getTopicsByType",
                teId, sequence, limit, type, way, false, -1L);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Failed:
                    // The failure message carries the error text and the direction, so the handler
                    // hides the right spinner.
                    Message message = new Message();
                    message.what = GETDATA_FAILED;
                    String errorMsg = result.getError().getMessage();
                    message.obj = errorMsg;
                    Bundle bundle = new Bundle();
                    bundle.putString("way", way);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    break;
                case Success:
                    SortedMap<String, Topic> resultMap = (SortedMap<String, Topic>) result.getResult();
                    printData(resultMap);
                    LogEx.d(TAG, "resultMap size == " + resultMap.size());
                    // The done flags are set here, before the message is posted. For example, a
                    // forward request for 12 that returns 7 sets isForwardDataDone.
                    updateBackOrForwardState(limit, way, resultMap.size());
                    Message msg = new Message();
                    msg.what = GETDATA_SUCCESS;
                    msg.obj = resultMap;
                    Bundle data = new Bundle();
                    data.putString("way", way);
                    msg.setData(data);
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        // If sending throws, the exception is only printed and no message reaches the handler.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * A short page ends paging in its own direction, and a short initial load ends both. For
     * example, asking for 24 and getting 10 sets both flags; getting exactly 24 sets neither.
     */
    private void updateBackOrForwardState(int limit, String way, int dataSize) {
        if (TextUtils.equals(way, WAY_INITIAL) && dataSize < limit) {
            isBackDataDone = true;
            isForwardDataDone = true;
        } else if (TextUtils.equals(way, WAY_BACK) && dataSize < limit) {
            isBackDataDone = true;
        } else if (TextUtils.equals(way, WAY_FORWARD) && dataSize < limit) {
            isForwardDataDone = true;
        }
    }

    /**
     * 展示loading dialog
     */
    protected void showLoadingDialog() {
        // Cancelling the dialog cancels every command whose path matches /lornevo/.*, not only this
        // screen's request.
        ProgressDialogUtil.showLoading(this, dialog -> {
            //取消所有的命令执行
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    protected Runtime getRuntime() {
        return super.getRuntime();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * handle get media data from service
     */
    private static class MyHandler extends Handler {
        private WeakReference<TempMediaGalleryActivity> weakReference;

        public MyHandler(TempMediaGalleryActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        /**
         * On success it dismisses the dialog, merges the page into topicList by id, notifies the
         * adapter, updates the spinners, and schedules code 3, which runs the one-time scroll 500
         * ms later. On failure it only updates the spinners and dismisses the dialog.
         */
        @Override
        public void handleMessage(Message msg) {
            TempMediaGalleryActivity tempMediaGalleryActivity = weakReference.get();
            if (tempMediaGalleryActivity == null) {
                return;
            }
            switch (msg.what) {
                case GETDATA_SUCCESS:
                    ProgressDialogUtil.dismiss(tempMediaGalleryActivity);
                    SortedMap<String, Topic> resultMap = (SortedMap) msg.obj;
                    // Reads the result map by position and stores each topic under its id.
                    for (int i = 0; i < resultMap.size(); i++) {
                        Topic t = resultMap.get(i);
                        tempMediaGalleryActivity.topicList.put(t.getId(), t);
                    }
                    Log.d(TAG, "handleMessage: after sorted topic bellow");
                    tempMediaGalleryActivity.printData(tempMediaGalleryActivity.topicList);
                    tempMediaGalleryActivity.adapter.notifyDataSetChanged();
                    tempMediaGalleryActivity.refreshHeaderFooterView(msg.getData().getString("way"));
                    tempMediaGalleryActivity.handler.sendEmptyMessageDelayed(3, 500);
                    break;
                case GETDATA_FAILED:
                    tempMediaGalleryActivity.refreshHeaderFooterView(msg.getData().getString("way"));
                    ProgressDialogUtil.dismiss(tempMediaGalleryActivity);
                    break;
                case 3:
                    tempMediaGalleryActivity.scroll2InCommingTPos();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Logs the sequence and id of every topic; there are two overloads because results and
     * topicList use different map types.
     */
    private void printData(SortedMap<String, Topic> list) {
        for (int i = 0; i < list.size(); i++) {
            Topic t = list.get(i);
            LogEx.d(TAG, "t seq=== " + t.getSequence() + " tid=== " + t.getId());
        }
    }

    private void printData(SortedTopicMap<String, Topic> list) {
        for (int i = 0; i < list.size(); i++) {
            Topic t = list.get(i);
            LogEx.d(TAG, "t seq=== " + t.getSequence() + " tid=== " + t.getId());
        }
    }
}
