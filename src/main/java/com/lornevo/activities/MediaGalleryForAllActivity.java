/*
 * Shows a full-screen four-column grid of a team's images or videos, chosen by the showType extra,
 * and opens a tapped item in the image pager or the video player together with the whole list and
 * its position. Items are fetched from MediaModule 24 at a time into mDocumentsBeans. A
 * LoadMoreWrapper footer asks for the next page, and swipe-to-refresh reloads from offset 0. The
 * footer listener stores the mEnabled handle, which result callbacks use to stop or re-enable
 * loading at the last page. Requests are collected in mCompositeDisposable and cleared on destroy
 * or when the loading dialog is cancelled.
 */
package com.lornevo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lornevo.R;
import com.lornevo.activities.manager.widget.LoadMoreAdapter;
import com.lornevo.activities.manager.widget.LoadMoreWrapper;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.activities.module.MediaModule;
import com.lornevo.ui.MediaHeader;
import com.lornevo.ui.adapter.NewAllMediaGalleryListAdapter;
import com.lornevo.ui.mediaplayer.NewFragmentVideoPlayer;
import com.lornevo.ui.photoviewer.NewImagePagerActivityEx;
import com.lornevo.ui.util.ProgressDialogUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.data.TransitionData;
import uk.co.senab.photoview.data.TransitionUtil;

public class MediaGalleryForAllActivity extends BaseActivity{

    /**
     * Values of the showType extra; any other value leaves both the request type and the header
     * title null.
     */
    public static final int SHOW_TYPE_IMAGE = 0;
    public static final int SHOW_TYPE_VIDEO = 1;

    public static final String EXTRA_KEY_SHOWTYPE="showType";
    public static final String EXTRA_KEY_TEID="teId";
    public static final String EXTRA_KEY_TOPIC="topic";


    private static final String TAG = "MediaGalleryForAllActivity";


    /**
     * Type strings sent to MediaModule for the two show types.
     */
    private static final String REQUEST_TYPE_IMAGE="image";
    private static final String REQUEST_TYPE_VIDEO="video";

    private RecyclerView gridView;
    private NewAllMediaGalleryListAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private int showType = SHOW_TYPE_IMAGE;
    private String teId;
    private MediaModule mMediaModule;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private List<MediaFileData.DocumentsBean> mDocumentsBeans = new ArrayList<>();

    private int limit = 24;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Window features must be requested before super and setContentView add any content;
        // Android throws if they are requested later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.new_media_gallery_layout);
        mMediaModule = new MediaModule();
        // Defaults to images when the extra is missing.
        showType = getIntent().getIntExtra(EXTRA_KEY_SHOWTYPE,SHOW_TYPE_IMAGE);
        teId = getIntent().getStringExtra(EXTRA_KEY_TEID);
        initView();

    }

    private void initView(){
        initHeaderBarVeiw();
        mSwipeRefreshLayout = findViewById(R.id.swipe_ly);
        // A pull-down always reloads from the first page and replaces the list.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            String requestType = null;
            if (showType == SHOW_TYPE_IMAGE) {
                requestType = REQUEST_TYPE_IMAGE;
            } else if (showType == SHOW_TYPE_VIDEO) {
                requestType = REQUEST_TYPE_VIDEO;
            }
            getDocumentWithNoLoading(requestType, true);
        });
        gridView = findViewById(R.id.media_gr);
        gridView.setLayoutManager(new GridLayoutManager(this, 4));
        initAdapter();
    }


    /**
     * Images go to the pager with the transition from the tapped cell; videos go to the player.
     * Any other showType ignores the tap.
     */
    private void dealWithMediaClick(MediaFileData.DocumentsBean bean, TransitionData data, int pos){
        if(showType == SHOW_TYPE_IMAGE){
            turn2ImageBrower(bean, data,pos, 0, teId);
        }else if(SHOW_TYPE_VIDEO == showType){
            turn2VideoPlaer(bean,pos);
        }
    }

    /**
     * Sets only show type and teId.
     */
    public static void startMediaGalleryActivity(Context context, int showType, String teId){
        Intent intent = new Intent(context, MediaGalleryForAllActivity.class);
        intent.putExtra(MediaGalleryForAllActivity.EXTRA_KEY_SHOWTYPE, showType);
        intent.putExtra(MediaGalleryForAllActivity.EXTRA_KEY_TEID, teId);
        context.startActivity(intent);
    }

    private void turn2ImageBrower(MediaFileData.DocumentsBean bean, TransitionData data,int pos, int startPos, String teId){
        // The pager gets the whole loaded list and the tapped position, so it can page through all
        // loaded items.
        NewImagePagerActivityEx.startNewPagerActivity(this,mDocumentsBeans,pos,data, startPos, teId);
    }

    private void turn2VideoPlaer(MediaFileData.DocumentsBean bean, int position){
        NewFragmentVideoPlayer.startVideoPlayer(this,mDocumentsBeans,position,teId);
    }


    private void initHeaderBarVeiw(){
        MediaHeader mediaHeader = (MediaHeader)findViewById(R.id.media_gallery_header);
        mediaHeader.showLeft(true);
        mediaHeader.showRight(false);
        mediaHeader.showTitle(true);

        String title = null;
        if(showType == SHOW_TYPE_IMAGE){
            title = getString(R.string.title_allimage);
        }else if(showType == SHOW_TYPE_VIDEO){
            title = getString(R.string.title_allvideo);
        }
        mediaHeader.setTitle(title);
        mediaHeader.setLeftOnClickListener(view -> finish());
    }

    /**
     * Handle passed in by the LoadMoreWrapper listener; it stays null until the footer first asks
     * for data, and until then results cannot switch loading on or off.
     */
    private LoadMoreAdapter.Enabled mEnabled;

    public void getDocumentWithNoLoading(String type, boolean isRefresh) {
        // Refresh uses offset 0; load-more continues from the list size, for example requesting
        // offset 48 with limit 24 once 48 items are shown.
        long offset = 0;
        if (!isRefresh){
            offset = mDocumentsBeans.size();
        }
        Disposable disposable = mMediaModule.getDocumentsNoLoading(this, "", type, teId, offset, limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
            @Override
            public void onSuccess(boolean isLastPage, List<MediaFileData.DocumentsBean> result) {
                // Once the last page arrives, the footer stops asking for more; a refresh that is not
                // the last page lets it ask again.
                if (mEnabled!=null && (isLastPage || isRefresh)){
                    mEnabled.setLoadMoreEnabled(!isLastPage);
                }
                // Refresh replaces the contents and load-more appends; both resubmit the same list
                // instance and force a full rebind.
                if (isRefresh){
                    mDocumentsBeans.clear();
                    mDocumentsBeans.addAll(result);
                    adapter.submitList(mDocumentsBeans);
                    adapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                }else {
                    mDocumentsBeans.addAll(result);
                    adapter.submitList(mDocumentsBeans);
                    adapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onError(String errorMsg) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(MediaGalleryForAllActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        mCompositeDisposable.add(disposable);

    }

    /**
     * Used for the first page when nothing is loaded yet; it only disables loading at the last
     * page and never re-enables it.
     */
    public void getDocument(String type) {
        Disposable disposable = mMediaModule.getDocuments(this, "", type, teId, mDocumentsBeans.size(), limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
            @Override
            public void onSuccess(boolean isLastPage, List<MediaFileData.DocumentsBean> result) {
                if (isLastPage && mEnabled!=null){
                    mEnabled.setLoadMoreEnabled(false);
                }
                mDocumentsBeans.addAll(result);
                adapter.submitList(mDocumentsBeans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(MediaGalleryForAllActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        mCompositeDisposable.add(disposable);
    }

    private void initAdapter(){
        if (adapter == null){
            adapter = new NewAllMediaGalleryListAdapter(this, showType);
            gridView.setAdapter(adapter);
            // The footer listener is the only automatic first load, since onActivityCreate does
            // not fetch anything itself.
            LoadMoreWrapper.with(adapter).setFooterView(R.layout.media_header_progressbar).setShowNoMoreEnabled(true)
                    .setListener(enabled -> {
                mEnabled = enabled;
                String requestType = null;
                if (showType == SHOW_TYPE_IMAGE) {
                    requestType = REQUEST_TYPE_IMAGE;
                } else if (showType == SHOW_TYPE_VIDEO) {
                    requestType = REQUEST_TYPE_VIDEO;
                }
                // With items already loaded, the next page comes at an offset; an empty list gets
                // its first page through getDocument.
                if (!mDocumentsBeans.isEmpty()) {
                    getDocumentWithNoLoading(requestType, false);
                } else {
                    getDocument(requestType);
                }
            }).into(gridView);
            adapter.setOnClickMediaGalleryListener((v, bean, pos) -> {
                // Transition data is taken from the tapped view and keyed by the item id so the
                // image pager can animate from that cell.
                TransitionData data = TransitionUtil.getTransitionFromView(v, bean.getId());
                dealWithMediaClick(bean,data,pos);
            });
            // The grid starts empty, so the first page arrives only when the footer listener or a
            // swipe refresh asks for it.
            adapter.submitList(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }

    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // Cancelling the dialog drops every pending request, so no result callback runs for
            // them.
            mCompositeDisposable.clear();
            dialog.dismiss();
        });
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        // Stops pending requests so their callbacks no longer update views after destroy.
        mCompositeDisposable.clear();
    }
}
