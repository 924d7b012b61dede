/*
 * Shows a grid of one conversation's image or video messages, filled from a local media table and
 * from the server, and opens a viewer when an item is tapped. onActivityCreate reads the show
 * type, conversation id and starting topic from the intent, then builds the header, the
 * pull-to-refresh layout and a four-column grid, and picks a starting sequence. The load-more
 * footer drives loading. With an empty list it calls getMediaData, which runs the local query and
 * then the network request under a loading dialog. Otherwise it asks the server for items beyond
 * the last shown topic. Every result goes through precessSuccessData, which merges it into
 * topicList, sorts it newest first and republishes it. All subscriptions share
 * mCompositeDisposable, which is cleared when the dialog is cancelled or the activity is
 * destroyed.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lornevo.R;
import com.lornevo.activities.manager.widget.LoadMoreAdapter;
import com.lornevo.activities.manager.widget.LoadMoreWrapper;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.message.MessageService;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.adapter.NewMediaGalleryListAdapter;
import com.lornevo.ui.mediaplayer.FragmentVideoPlayer;
import com.lornevo.ui.photoviewer.ImagePagerActivityEx;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.LogEx;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.util.SortedMap;

import uk.co.senab.photoview.data.TransitionData;
import uk.co.senab.photoview.data.TransitionUtil;

public class MediaGalleryActivity extends BaseActivity {
    /*** 展示的类型，当前是全部图片 */
    public static final int SHOW_TYPE_IMAGE = 0;
    /*** 展示的类型，当前是全部视频 */
    public static final int SHOW_TYPE_VIDEO = 1;
    /*** intent 用来传递此话题属于哪个人或者群聊 */
    public static final String EXTRA_KEY_TEID = "teId";
    /*** intent 用来传递 首次进入是从某一个时间点进入此页面*/
    public static final String EXTRA_KEY_TOPIC = "topic";
    /*** intent 用来传递 展示的类型， 0 是全部图片，1是全部视频 */
    public static final String EXTRA_KEY_SHOWTYPE = "showType";
    /*** 图片 请求 lable */
    private static final String REQUEST_TYPE_IMAGE = "image";
    /*** 视频 请求 lable */
    private static final String REQUEST_TYPE_VIDEO = "video";
    /*** 初始 请求 lable */
    private static final String WAY_INITIAL = "i";
    /*** 往前 请求 lable */
    private static final String WAY_FORWARD = "f";
    /*** 往后 请求 lable */
    private static final String WAY_BACK = "b";
    private static final int GETDATA_SUCCESS = 0;
    private static final int GETDATA_FAILED = 1;
    private static final String TAG = "MediaGalleryActivity";
    /**
     * Sequence the first page is anchored on; it stays null when neither the intent topic nor the
     * cached topic entity supplies one.
     */
    private Long mISeq;
    private String teId;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private NewMediaGalleryListAdapter adapter;
    private RecyclerView gridView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page size for footer follow-up requests, while limit (24) is used for the first load and for
     * pull-to-refresh.
     */
    private int subLimit = 12;
    private int limit = 24;
    private boolean firstGetData = true;
    private int showType = SHOW_TYPE_IMAGE;
    private Topic inCommingT;
    /**
     * Accumulates every topic received across pages and refreshes, with no duplicates, sorted
     * newest first after each merge; it is copied into Runtime before a viewer is opened.
     */
    private List<Topic> topicList = new ArrayList<>();
    /**
     * Handed over by the footer's load-more callback, so it stays null until that callback first
     * fires; every use checks for null.
     */
    private LoadMoreAdapter.Enabled mEnabled;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls come before
        // super and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.new_media_gallery_layout);
        showType = getIntent().getIntExtra(EXTRA_KEY_SHOWTYPE, SHOW_TYPE_IMAGE);
        teId = getIntent().getStringExtra(EXTRA_KEY_TEID);
        inCommingT = (Topic) getIntent().getSerializableExtra(EXTRA_KEY_TOPIC);
        initView();
        initData();
    }

    private void initView() {
        initHeaderBarVeiw();
        mSwipeRefreshLayout = findViewById(R.id.swipe_ly);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Maps the show type to the server label; any value other than the two known types
            // gives null.
            String requestType = showType == SHOW_TYPE_IMAGE ?REQUEST_TYPE_IMAGE:showType == SHOW_TYPE_VIDEO ? REQUEST_TYPE_VIDEO : null;
            // Refresh goes only to the network with WAY_INITIAL from mISeq and does not clear
            // topicList, so its results merge with what is shown; doFinally stops the spinner on
            // both success and error.
            mCompositeDisposable.add(getNetData(requestType, mISeq, limit, WAY_INITIAL)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> mSwipeRefreshLayout.setRefreshing(false))
                    .subscribe(topicSortedMap -> precessSuccessData(limit, topicSortedMap), t -> processError(true)));

        });

        gridView =findViewById(R.id.media_gr);
        gridView.setLayoutManager(new GridLayoutManager(this, 4));

        initAdapter();
    }

    private void dealWithMediaClick(Topic t, TransitionData data) {
        if (showType == SHOW_TYPE_IMAGE) {
            turn2ImageBrower(t, data);
        } else if (SHOW_TYPE_VIDEO == showType) {
            turn2VideoPlaer(t);
        }
    }

    private void turn2ImageBrower(Topic t, TransitionData transitionData) {
        // The shared gallery list is emptied and refilled in display order so the pager, started
        // with getDataFromServer false, pages through exactly the grid's items.
        Runtime.getInstance().getMediaGalleryTopics().clear();
        for (int i = 0 ; i < topicList.size(); i ++) {
            Topic topic = topicList.get(i);
            Runtime.getInstance().getMediaGalleryTopics().add(topic);
        }
        // 把transitionData传到ImagePagerActivityEx
        Intent intent = new Intent(MediaGalleryActivity.this, ImagePagerActivityEx.class);
        intent.putExtra("image_topic", t);
        intent.putExtra("getDataFromServer", false);
        intent.putExtra("isNeedShowGalleryIcon", false);
        if (transitionData != null) {
            intent.putExtra("TransitionData", transitionData);
        }
        startActivity(intent);
        // Zero animation ids switch off the default activity transition.
        overridePendingTransition(0, 0);
    }

    private void turn2VideoPlaer(Topic t) {
        for (int i = 0 ; i < topicList.size(); i ++) {
            Topic topic = topicList.get(i);
            // The player is given only the clicked id, so it looks the topic up in this id-keyed
            // map.
            Runtime.getInstance().getMediaGalleryVideoTopics().put(topic.getId(), topic);
            Log.d(TAG, "turn2VideoPlaer: t seq == " + t.getSequence());
        }
        Intent intent = new Intent(this, FragmentVideoPlayer.class);
        intent.putExtra("isNeedShowGalleryIcon", false);
        intent.putExtra("clickedTopicId", t.getId());
        startActivity(intent);
    }

    private void initHeaderBarVeiw() {
        MediaHeader baseHeaderView = findViewById(R.id.media_gallery_header);
        baseHeaderView.showLeft(true);
        baseHeaderView.showRight(false);
        baseHeaderView.showTitle(true);
        baseHeaderView.setTitle(showType == SHOW_TYPE_IMAGE ?getString(R.string.title_allimage): showType == SHOW_TYPE_VIDEO ? getString(R.string.title_allvideo) : null);
        baseHeaderView.setLeftOnClickListener(v -> {
            Log.d(TAG, "onClick: left");
            finish();
        });
    }

    private void initData() {
        Log.d(TAG, "initData: incommingT seq == " + (inCommingT != null ? inCommingT.getSequence() : null));
        // Precedence: the topic passed in the intent, then the cached entity's latest sequence for
        // teId, otherwise null.
        mISeq = null;
        if (inCommingT != null) {
            mISeq = inCommingT.getSequence();
        } else if (Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
            TopicEntity topicEntity = Runtime
                    .getInstance().getAllTopicEntity().get(teId);
            mISeq = topicEntity != null ? topicEntity.getLastestSequence() : null;
        }
    }


    public Observable<SortedMap<String, Topic>> getLocalData(String type, Long sequence, int limit) {

        // The sequence argument is not used here; the query always starts at offset 0. Read errors
        // are printed and swallowed, and a map with no entries emits nothing, so concat goes
        // straight on to the network.
        return Observable.create((ObservableOnSubscribe<SortedMap<String, Topic>>) e -> {
            SortedMap<String, Topic> data = new SortedMap<>();
            try {
                readLocalGalleryMessage(data, teId, 0, limit, type);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (data.size() > 0) {
                e.onNext(data);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io());

    }


    private void readLocalGalleryMessage(SortedMap<String, Topic> mediaTopics,
                                         String teId, long sequence, int limit, String type)
            throws DAOException {
        // Rows come newest first by SEQ, capped at limit and skipped by offset.
        String sqlText = "SELECT * FROM MediaTopic_V_4 WHERE SID =? AND TYPE =? "
                + " ORDER  BY SEQ DESC  limit ? offset ?";
        // sequence is passed as the query offset
        String[] selectionArgs = new String[]{teId, type, String.valueOf(limit),
                String.valueOf(sequence)};
        ((TopicDAO) DAOFactory.getInstance().getDAO(TopicDAO.class)).queryBySQL(sqlText, selectionArgs,
                object -> {
                    TopicDAOObject topicDAOObject = (TopicDAOObject) object;
                    Topic message = topicDAOObject.toTopic();
                    // Keyed by topic id, so a repeated id overwrites the earlier entry.
                    mediaTopics.put(message.getId(), message);
                    LogEx.d(TAG, "readLocalGalleryMessage teId = " + message.getTopicEntityId() + " topic Id= " + message.getId() + " seq = " + message.getSequence());
                    return true;
                });

    }



    public Observable<SortedMap<String, Topic>> getNetData(String type, Long sequence, int limit, String way) {
        return NetClient.create(MessageService.class)
                .getMediaTopic(teId, sequence, limit, type, way)
                .compose(RxHelper.handleResult()).flatMap((Function<JsonArray, Observable<SortedMap<String, Topic>>>) array -> {
                    SortedMap<String, Topic> data = new SortedMap<>();

                    // The array is walked from its last element to its first. Entries that are not
                    // objects or lack contentType are skipped, and a topic whose parsing or saving
                    // throws is dropped without failing the stream.
                    for (int i = array.size() - 1; i >= 0; i--) {
                        JsonElement item = array.get(i);
                        if ((item != null) && item.isJsonObject()) {
                            JsonObject jo = item.getAsJsonObject();
                            JsonElement typeV3 = jo.get("contentType");
                            if (typeV3 != null) {
                                Topic t = Topic.createInstanceByContentType(typeV3.getAsString());
                                try {
                                    t.fromJsonObject(jo);

                                    ChatUtils.saveMediaTopic(t);
                                    data.put(t.getId(), t);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Emits the map even when it is empty, unlike getLocalData, so
                    // precessSuccessData still runs and can switch paging off.
                    return Observable.create((ObservableOnSubscribe<SortedMap<String, Topic>>) e -> {
                        e.onNext(data);
                        e.onComplete();
                    });

                }).subscribeOn(Schedulers.io());
    }


    public void getMediaData(Long msgSeq, String way, int limit, String type) {
        // concat subscribes to the network only after the local source completes, so the grid can
        // update twice: local rows first, then server rows. The true flag delays errors until
        // items already queued are delivered. The dialog appears on subscribe and is dismissed on
        // success, error or dispose.
        Disposable disposable = Observable.concat(getLocalData(type, msgSeq, limit), getNetData(type, msgSeq, limit, way))
                .observeOn(AndroidSchedulers.mainThread(), true)
                .doOnSubscribe(disposable1 -> {
                    showLoadingDialog();
                })
                .doFinally(() -> ProgressDialogUtil.dismiss(MediaGalleryActivity.this))
                .subscribe(topicSortedMap -> {
                        precessSuccessData(limit, topicSortedMap);
                }, t -> {
                    processError(true);
                    Log.e(TAG, "getMediaData: ", t);
                });
        mCompositeDisposable.add(disposable);

    }

    /**
     * true marks the footer as failed; precessSuccessData passes false to clear that state.
     */
    private void processError(boolean isError) {
        if (mEnabled != null) {
            mEnabled.setLoadFailed(isError);
        }
    }

    private void precessSuccessData(int limit, SortedMap<String, Topic> topicSortedMap) {
        processError(false);
        // Topics already in the list, as judged by Topic equality, are not added again, so
        // overlapping local and network pages do not duplicate items.
        for (int i = 0; i < topicSortedMap.size(); i++) {
            Topic t = topicSortedMap.get(i);
            if (!topicList.contains(t)) {
                topicList.add(t);
            }
        }

        // Sorts by descending sequence, e.g. 5, 9, 7 becomes 9, 7, 5, which leaves the lowest
        // sequence last, where the footer takes its anchor.
        Collections.sort(topicList, (o1, o2) -> Long.compare(o2.getSequence(), o1.getSequence()));
        // The adapter gets a new list instance each time, separate from topicList.
        ArrayList<Topic> showTopics = new ArrayList<>(topicList);

        Log.d(TAG, "handleMessage: after sorted topic bellow");
        // A page shorter than the size requested means the server has nothing older, so the footer
        // stops asking for more. An empty result also lands here and disables paging. A full page
        // turns paging back on, so a short local page does not end it before the network page.
        if (mEnabled != null) {
            mEnabled.setLoadMoreEnabled(topicSortedMap.size() >= limit);
        }
        adapter.submitList(showTopics);
        adapter.notifyDataSetChanged();


    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new NewMediaGalleryListAdapter(this, showType);
            gridView.setAdapter(adapter);
            LoadMoreWrapper.with(adapter).setFooterView(R.layout.media_header_progressbar).setShowNoMoreEnabled(true)
                    .setListener(enabled -> {
                        mEnabled = enabled;
                        // With items shown, the last (lowest-sequence) topic is the anchor:
                        // subLimit items are requested from the network with WAY_BACK and no
                        // dialog, and subLimit is passed on so a page shorter than 12 turns paging
                        // off.
                        if (topicList.size() >= 1) {
                            Topic showTopic = topicList.get(topicList.size() - 1);
                            String requestType = showType == SHOW_TYPE_IMAGE ?REQUEST_TYPE_IMAGE:showType == SHOW_TYPE_VIDEO ? REQUEST_TYPE_VIDEO : null;
                            mCompositeDisposable.add(getNetData(requestType, showTopic.getSequence(), subLimit, WAY_BACK)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(topicSortedMap -> precessSuccessData(subLimit, topicSortedMap), t -> processError(true)));
                        } else {
                            String requestType = showType == SHOW_TYPE_IMAGE ?REQUEST_TYPE_IMAGE:showType == SHOW_TYPE_VIDEO ? REQUEST_TYPE_VIDEO : null;
                            // With nothing shown yet, the first page is loaded from mISeq through
                            // the local-then-network path, with a full limit page.
                            getMediaData(mISeq, WAY_BACK, limit, requestType);
                        }
                    })
                    .into(gridView);
            // The transition data is built from the tapped view and the topic id, and only the
            // image path uses it.
            adapter.setOnClickMediaGalleryListener((v, t) ->
                    dealWithMediaClick(t, TransitionUtil.getTransitionFromView(v, t.getId())));
            // The grid starts with an empty list until the first load delivers data.
            adapter.submitList(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // Cancelling the dialog disposes every pending request in the composite, including
            // refresh and footer loads, not just the one that showed it.
            mCompositeDisposable.clear();
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        // Disposes pending requests so their callbacks do not update views after the activity is
        // gone.
        mCompositeDisposable.clear();
    }
}
