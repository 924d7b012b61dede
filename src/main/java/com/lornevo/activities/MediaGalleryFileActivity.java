/*
 * Shows a team's documents of type "file" as a paged vertical list with keyword search, and opens
 * or downloads the entry the user taps. The first load, a search submit and load-more all ask
 * MediaModule for up to 24 items at an offset and change the shared mDocumentsBeans list that the
 * adapter reads directly, so each change is followed by notifyDataSetChanged. A tap opens the
 * local copy if one exists; otherwise it sends a download command through CommandCenter. Command
 * results and DownLoadUIManager progress reports become messages for MyHandler, which updates or
 * closes the download dialog and opens the finished file. curDownloadUrl ties those messages to
 * the most recent download.
 */
package com.lornevo.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.activities.module.MediaModule;
import com.lornevo.ui.adapter.MediaGalleryFileAdapter;
import com.lornevo.ui.util.CustomDialog;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.ethanhua.skeleton.ViewReplacer;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obralia.ui.event.DownLoadUICallBack;
import com.obralia.ui.event.DownLoadUIManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class MediaGalleryFileActivity extends BaseNewActivity implements MediaGalleryFileAdapter.ItemClickCallBack,DownLoadUICallBack {

    /**
     * Intent extra key; its string value becomes teId, which is sent with every document request,
     * download command and progress registration.
     */
    public static final String EXTRA_KEY_TEID = "teId";
    /**
     * Holds the list request subscriptions; it is cleared in onDestroy so their callbacks stop
     * after the activity goes away.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private ViewReplacer mReplacer;
    private MediaModule mMediaModule;
    private String teId;
    private XRecyclerView recyclerView;
    /**
     * The same instance is handed to the adapter in initView, so changes show only after a notify
     * call; its size is also the offset for load-more.
     */
    private List<MediaFileData.DocumentsBean> mDocumentsBeans = new ArrayList<>();
    private MediaGalleryFileAdapter adapter;
    /**
     * Page size for every request; the server's isLastPage flag, not this number, decides when
     * paging stops.
     */
    private int limit = 24;

    private CustomDialog dialog;
    /**
     * Created during field initialisation and set to null in onActivityDestroy, which is why the
     * command result listener checks it before use.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * URL of the latest download started; progress and success messages for any other URL are
     * ignored.
     */
    private String curDownloadUrl;
    /**
     * Set to zero fraction digits in onActivityCreate and used to round download percentages to
     * whole numbers.
     */
    private NumberFormat numberFormat;
    /**
     * What codes for MyHandler; progress updates use the literal 150.
     */
    private static final int LOADFILE_FAILED = 4;
    private static final int LOADFILE_SUCCESS = 3;

    /**
     * Current search text, empty when not searching; load-more sends it so later pages continue
     * the same search.
     */
    private String query = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Stored before the request so that load-more after a search keeps filtering by
                // this keyword.
                query = s;
                // A search restarts at offset 0 and replaces the list rather than appending to it.
                mCompositeDisposable.add(mMediaModule.getDocuments(MediaGalleryFileActivity.this, s, "file", teId, 0, limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
                    @Override
                    public void onSuccess(boolean isLastPage, List<MediaFileData.DocumentsBean> result) {
                        mDocumentsBeans.clear();
                        mDocumentsBeans.addAll(result);
                        // An empty result swaps the container for the empty-list layout; any
                        // result restores the normal view.
                        if (mDocumentsBeans.isEmpty()){
                            mReplacer.replace(R.layout.empty_file_list_file_picker);
                        }else {
                            mReplacer.restore();
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                        if (isLastPage){
                            recyclerView.setNoMore(true);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(MediaGalleryFileActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false keeps the default behaviour, so no request is sent while the
                // user types, only on submit.
                return false;
            }
        });
        // Closing search clears the keyword and the list, lets the footer load again, then reloads
        // the first unfiltered page; returning true consumes the close event.
        searchView.setOnCloseListener(() -> {
            MediaGalleryFileActivity.this.query = "";
            mDocumentsBeans.clear();
            adapter.notifyDataSetChanged();
            recyclerView.setNoMore(false);
            // initData appends, so the clear above is what keeps the old results from staying in
            // front of the new page.
            initData();
            return true;
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The content view must be set before findViewById, and teId must be read before initData
        // and the callback registration use it.
        setContentView(R.layout.media_gallery_file_layout);
        mReplacer = new ViewReplacer(findViewById(R.id.container));
        mMediaModule = new MediaModule();
        initActionBar();
        teId = getIntent().getStringExtra(EXTRA_KEY_TEID);
        // Example: 1500 of 4000 bytes gives 37.5, which this format (half-even rounding) prints as
        // "38" for downloadProgress.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
        initView();
        initData();
        // Receives download progress for this teId; the matching unregister is in
        // onActivityDestroy.
        DownLoadUIManager.getInstace().registerDownLoadUICallBack(teId,this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(this);
        linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearlayoutmanager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(22);
        // Pull-to-refresh is off, so the empty onRefresh below is never needed; only load-more at
        // the bottom fetches data.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(false);
        recyclerView.getDefaultFootView().setLoadingHint("");
        // Load-more starts when the user scrolls within 2 items of the end of the list.
        recyclerView.setLimitNumberToCallLoadMore(2);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() { }

            @Override
            public void onLoadMore() {
                // The offset is the number of items already shown; for example, with 24 loaded it
                // asks for items starting at 24, still filtered by query.
                Disposable disposable = mMediaModule.getDocumentsNoLoading(MediaGalleryFileActivity.this, query, "file", teId, mDocumentsBeans.size(), limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
                    @Override
                    public void onSuccess(boolean isLastPage, List<MediaFileData.DocumentsBean> result) {
                        mDocumentsBeans.addAll(result);
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                        if (isLastPage){
                            recyclerView.setNoMore(true);
                        }

                    }

                    @Override
                    public void onError(String errorMsg) {
                        // refreshComplete also runs on error so the footer leaves its loading
                        // state and the next scroll can try again.
                        recyclerView.refreshComplete();
                        Toast.makeText(MediaGalleryFileActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
                mCompositeDisposable.add(disposable);
            }
        });

        adapter = new MediaGalleryFileAdapter(this, mDocumentsBeans);
        adapter.setClickCallBack(this);
        recyclerView.setAdapter(adapter);
        recyclerView.refresh();
    }

    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar,this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.title_allfile));
        }
    }

    /**
     * Loads the first unfiltered page and appends it, so callers must clear mDocumentsBeans first;
     * it is empty in onCreate and cleared by the search close listener.
     */
    private void initData(){
        Disposable disposable = mMediaModule.getDocuments(this, "", "file", teId, 0, limit, new MediaModule.RequestResultListener<List<MediaFileData.DocumentsBean>>() {
            @Override
            public void onSuccess(boolean isLastPage, List<MediaFileData.DocumentsBean> result) {
                if (isLastPage){
                    recyclerView.setNoMore(true);
                }
                mDocumentsBeans.addAll(result);
                if (mDocumentsBeans.isEmpty()){
                    mReplacer.replace(R.layout.empty_file_list_file_picker);
                }else {
                    mReplacer.restore();
                }
                adapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(MediaGalleryFileActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Cancelling the dialog cancels every command whose path matches "/lornevo/.*", which includes
     * downloads sent by downloadFile.
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    @Override
    public void onItemClick(int pos) {
        // Ignores positions outside the list, for example a tap that arrives while the list is
        // being changed.
        if (pos<0 || pos>=mDocumentsBeans.size()){
            return;
        }
        dealWithClicked(mDocumentsBeans.get(pos));
    }

    private void dealWithClicked(MediaFileData.DocumentsBean bean){
        // Entries with no content have no name or resource id, so there is nothing to open or
        // download.
        if (bean.getContent() == null){
            return;
        }
        // The local name is built from the name and rid, and the download is saved to this same
        // path, so a later tap finds the file and opens it directly.
        String fileName = Utils.getFileNameByParame(bean.getContent().getName(), bean.getContent().getRid());
        String filePathTmp= DataUtil.getFilePath(Utils.getSDAbsPath()) + fileName;
        if (Utils.isFileIsExist(filePathTmp)){
            Utils.openFileMsg(MediaGalleryFileActivity.this, filePathTmp, bean.getContent().getRid());
        }else {
            try {
                // The name is URL-encoded for the query string; every Java platform must support
                // UTF-8, so the catch below is not reached in practice.
                String name = URLEncoder.encode(bean.getContent().getName(), "UTF-8");
                // The download URL is the server base plus the resource id, with the encoded file
                // name and the byte length as query parameters.
                String url = Conf.getAcuChatServer() + "/rest/acweb/resource/download/" + bean.getContent().getRid() +
                        "?fn=" + name + "&len=" + bean.getContent().getLength();
                downloadFile(url, filePathTmp, bean.getContentType());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the pending requests but leaves the container usable.
        mCompositeDisposable.clear();
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        // Releases the list view and drops queued messages; nulling the handler makes late command
        // results return early.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(teId,this);

    }

    private void downloadFile(String remoteUrl, String localPath, String type) {
        // Without external storage the tap does nothing: no dialog and no message.
        if (!Utils.isSDCardExist(MediaGalleryFileActivity.this)) {
            return;
        }
        // Recorded before the command is sent so the first progress report already matches.
        curDownloadUrl = remoteUrl;

        showDownloadDialog(getString(R.string.download_dialog_title));
        Command downloadCommand = Command.create("/lornevo/IDownloadModule/downloadFile", remoteUrl, localPath, this.teId, null);

        downloadCommand.addOnCommandResultListener((CommandResult result) -> {
            // Read fresh on each result because onActivityDestroy may have set the field to null
            // since the command was sent.
            MyHandler handler = MediaGalleryFileActivity.this.handler;
            if (handler == null) {
                return;
            }
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Failed: {
                    Message msg = handler.obtainMessage();
                    MException me = result.getError();
                    // A 404 error code shows a local "resource does not exist" text; any other
                    // code shows the exception's own message.
                    switch (me.getCode()) {
                        case 404:
                            msg.obj = getString(R.string.res_not_exist);
                            break;
                        default:
                            msg.obj = me.getMessage();
                            break;
                    }
                    msg.what = LOADFILE_FAILED;
                    handler.sendMessage(msg);
                }
                break;
                case Success: {
                    Message msg = handler.obtainMessage();
                    // The URL travels with the paths so the handler can ignore a success that
                    // belongs to an older download.
                    Bundle bundle = new Bundle();
                    bundle.putString("storePath", localPath);
                    bundle.putString("curUrl",remoteUrl);
                    bundle.putString("msgType",type);
                    msg.setData(bundle);
                    msg.what = LOADFILE_SUCCESS;
                    handler.sendMessage(msg);
                }
                break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(downloadCommand);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = LOADFILE_FAILED;
            handler.sendMessage(msg);
        }
    }

    protected void showDownloadDialog(String title) {
        // Each download gets a new dialog. Its cancel button only dismisses the dialog and leaves
        // the command running.
        dialog = null;
        dialog = new CustomDialog(this);
        dialog.setMessage(title);
        dialog.setCancelButtonOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void downloadProgress(String downloadUrl, long total, long loadedSize, String sender, String filename, String flag) {
        // Reports for other URLs, such as other downloads under the same teId, are ignored.
        if (curDownloadUrl != null && curDownloadUrl.equals(downloadUrl)) {
            Bundle bundle = new Bundle();
            bundle.putLong("contentLength", total);
            // A positive total means the length is known, so a percentage is shown; otherwise the
            // dialog switches to showing the raw number of bytes downloaded.
            if (total > 0) {
                int percent = Integer.parseInt(numberFormat.format((float) loadedSize / (float) total * 100));
                bundle.putInt("type", CustomDialog.MODEL_PROGRESS);
                bundle.putInt("progressNum", percent);
                LogEx.d("BaseNewActivity", "download url= " + downloadUrl + " percent= " + percent);
            } else {
                bundle.putInt("type", CustomDialog.MODEL_DLENGTH);
                bundle.putLong("downloadedSize", loadedSize);
            }
            Message msg = handler.obtainMessage();
            msg.setData(bundle);
            // download progress update
            msg.what = 150;
            handler.sendMessage(msg);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MediaGalleryFileActivity> weakReference;

        MyHandler(MediaGalleryFileActivity mediaGalleryFileActivity) {
            this.weakReference = new WeakReference<>(mediaGalleryFileActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaGalleryFileActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case LOADFILE_FAILED:
                    // A failure closes the dialog if it is still visible and shows the error text
                    // for a long toast.
                    if (activity.dialog != null && activity.dialog.isShowing())
                        activity.dialog.dismiss();
                    Toast.makeText(activity, (String)msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case LOADFILE_SUCCESS:
                    // The file opens only while the dialog is still showing, which means the user
                    // has not cancelled it, and only for the latest download URL.
                    if (activity.dialog != null && activity.dialog.isShowing()) {
                        activity.dialog.dismiss();
                        Bundle bundle = msg.getData();
                        String storePath = bundle.getString("storePath");
                        String downloadUrl = bundle.getString("curUrl");
                        if (storePath != null && downloadUrl != null && downloadUrl.equals(activity.curDownloadUrl)) {
                            Utils.call4SysOpenFile(activity, storePath);
                        }
                    }
                    break;
                case 150:
                    Bundle bundle = msg.getData();
                    int type = bundle.getInt("type");
                    // Switches the dialog to the progress bar or the byte-count view before
                    // updating the value for that mode.
                    activity.dialog.showSubViewByType(type);
                    if (type == CustomDialog.MODEL_PROGRESS) {
                        int percent = bundle.getInt("progressNum");
                        if (activity.dialog != null && activity.dialog.isShowing()) {
                            activity.dialog.updateProgressBar(percent);
                        }
                    } else if (type == CustomDialog.MODEL_DLENGTH) {
                        long size = bundle.getLong("downloadedSize");
                        if (activity.dialog != null && activity.dialog.isShowing()) {
                            activity.dialog.updateLength(size);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
