/*
 * Shows paged sticker suits in a RecyclerView and switches each row between download, in-progress,
 * owned and deletable states. Download events from RxBus find the row by suit id in the kept
 * pagedList and rebind it, fully or with a progress payload. A tap on download fetches the suit
 * from the server and queues it with DownloadWorkerManager. Another path downloads and unzips on a
 * single-thread pool, records the suit in the runtime maps, stores it to the database and
 * broadcasts the change. Toasts and broadcasts use mContext, which is captured when a view holder
 * is created.
 */
package com.lornevo.activities.manager.dummy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.StickerSuit;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.download.DownloadFailed;
import com.lornevo.http.download.DownloadProgress;
import com.lornevo.http.download.DownloadSuccess;
import com.lornevo.http.download.DownloadWorkerManager;
import com.lornevo.http.sticker.StickerServcie;
import com.lornevo.modules.net.impl.DownloadModuleImpl;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.StickerDownloadSingleThreadPoolHandler;
import com.lornevo.util.Utils;
import com.lornevo.util.ZipUtils;
import com.google.gson.JsonElement;
import com.orhanobut.logger.Logger;
import com.obralia.ui.event.StickerDownloadUIManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipException;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class StickerListAdapter extends PagedListAdapter<StickerSuit, StickerListAdapter.StickerViewHolder> {

    private static final String TAG = "StickerListAdapter";

    /**
     * Mapped to the broadcast "type" extra by sendBroadCast4StickerSuitChanged.
     */
    private static final int ADD_STICKER = 0;
    private static final int REMOVE_STICKER = 1;

    /**
     * Used by isDownloading to check both download URL forms.
     */
    private DownloadModuleImpl mDownloadModule = new DownloadModuleImpl();

    private ClickSuitListener mClickSuitListener;
    /**
     * The value "my" picks the delete button in owned rows and the plain download endpoint.
     */
    private final String mCategory;

    /**
     * Root folder computed once from the SD path; each suit gets a subfolder named after its id.
     */
    private final String stickerStoreFolderPath;
    /**
     * Set from the parent in onCreateViewHolder, so toasts and broadcasts need at least one holder
     * to have been created.
     */
    private Context mContext;

    /**
     * The same list given to the base class, kept so getIndex can scan loaded items by id.
     */
    private PagedList<StickerSuit> pagedList;

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void submitList(PagedList<StickerSuit> pagedList) {
        super.submitList(pagedList);
        this.pagedList = pagedList;
    }

    /**
     * Rows match by id, but contents compare only desc. For example, two suits with the same id
     * and desc but different titles count as unchanged, so the diff does not rebind that row.
     */
    private static final DiffUtil.ItemCallback<StickerSuit> DIFF_CALLBACK = new DiffUtil.ItemCallback<StickerSuit>() {
        @Override
        public boolean areItemsTheSame(StickerSuit oldStickerSuit, StickerSuit newStickerSuit) {
            return oldStickerSuit.getId().equals(newStickerSuit.getId());
        }

        @Override
        public boolean areContentsTheSame(StickerSuit oldStickerSuit, StickerSuit newStickerSuit) {
            return oldStickerSuit.getDesc().equals(newStickerSuit.getDesc());
        }
    };

    public StickerListAdapter(String category) {
        super(DIFF_CALLBACK);
        this.mCategory = category;
        stickerStoreFolderPath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
        // Subscribes here so events are handled even before the adapter is attached.
        subscribeEvents();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // After the constructor, the composite already holds three subscriptions, so the first
        // attach adds none. After a detach has cleared it, the size is 0 and the streams are
        // subscribed again.
        if (mDisposables.size() == 0) {
            subscribeEvents();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // clear disposes every subscription but leaves the composite usable for the next attach.
        mDisposables.clear();
    }

    /**
     * Success and failure events trigger a full rebind of the matching row. Progress events store
     * the value on the item and rebind with a payload, so only the progress views update. Only the
     * failure stream has an error handler.
     */
    private void subscribeEvents() {
        mDisposables.add(RxBus.create().toObservableE(DownloadSuccess.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadSuccess -> {
                    int index = getIndex(downloadSuccess.getId());
                    if (index != -1) {
                        notifyItemChanged(index);
                    }
                }));

        mDisposables.add(RxBus.create().toObservableE(DownloadProgress.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadProgress -> {
                    int index = getIndex(downloadProgress.getId());
                    if (index != -1) {
                        StickerSuit suit = getItem(index);
                        if (suit != null) {
                            suit.setProgress(downloadProgress.getProgress());
                            // The non-empty payload sends this rebind to the partial branch of the
                            // three-argument onBindViewHolder.
                            notifyItemChanged(index, downloadProgress.getProgress());
                        }
                    }
                }));

        mDisposables.add(RxBus.create().toObservableE(DownloadFailed.class)
                .compose(RxHelper.applySchedulers())
                .subscribe(downloadFailed -> {
                    int index = getIndex(downloadFailed.getId());
                    if (index != -1) {
                        notifyItemChanged(index);
                    }
                }, e ->{
                }));
    }

    /**
     * Linear scan that returns the last loaded position whose suit id matches, skipping null
     * placeholders. It returns -1 when the list is null or empty or has no match. For example, [a,
     * null, b] with id "b" gives 2.
     */
    private int getIndex(String id) {
        int index = -1;
        for (int i = 0; pagedList != null && i < pagedList.size(); i++) {
            StickerSuit suit = pagedList.get(i);
            if (suit != null && suit.getId().equals(id)) {
                index = i;
            }
        }
        return index;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Overwritten each time a holder is created.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stickersuit_item, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        // Throws if the position is still an unloaded placeholder.
        holder.bindData(position, Objects.requireNonNull(getItem(position)));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position, List<Object> payloads) {
        // The base implementation performs the full two-argument bind, so the payload branch below
        // runs after a full bind.
        super.onBindViewHolder(holder, position, payloads);
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Log.d(TAG, "onBindViewHolder: pos" + position);
            StickerSuit stickerSuit = getItem(position);
            if (stickerSuit != null) {
                holder.mStickerPar.setProgress(stickerSuit.getProgress());
                Log.d(TAG, "onBindViewHolder:progrss " + stickerSuit.getProgress());
                // Any value of 97 or above already shows the owned marker and hides the progress
                // bar and download button, e.g. 97 switches the row over.
                if (stickerSuit.getProgress() >= 97) {
                    holder.mStickerParLayout.setVisibility(View.GONE);
                    holder.mStickerExistBtn.setVisibility(View.VISIBLE);
                    holder.mStickerDownloadBtn.setVisibility(View.GONE);
                }
                // A Long first payload is only logged; it has no other effect.
                if (payloads.get(0) instanceof Long) {
                    Log.d(TAG, "onBindViewHolder: " + payloads.get(0));
                }
            }
        }
    }

    /**
     * Holders are reused, so bindData sets the visibility of every button on each bind.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView mStickerIconIv, mStickerDeleteBtn, mStickerExistBtn;
        private TextView mStickerTitle, mStickerDesc;
        private ImageButton mStickerDownloadBtn;
        private FrameLayout mStickerParLayout;
        private ProgressBar mStickerPar;

        StickerViewHolder(View view) {
            super(view);
            FrameLayout mIvFrame = view.findViewById(R.id.flayout);
            mStickerIconIv = view.findViewById(R.id.sticker_icon_iv);
            ImageView mRoundFrameIv = view.findViewById(R.id.round_frame_iv);
            RelativeLayout mItemLayout = view.findViewById(R.id.mobile_dating_item_layout1);
            mStickerTitle = view.findViewById(R.id.sticker_title);
            mStickerDesc = view.findViewById(R.id.sticker_desc);
            RelativeLayout mRightLayout = view.findViewById(R.id.right_layout);
            mStickerParLayout = view.findViewById(R.id.sticker_par_layout);
            mStickerPar = view.findViewById(R.id.sticker_par);
            mStickerDownloadBtn = view.findViewById(R.id.sticker_download_btn);
            mStickerDeleteBtn = view.findViewById(R.id.sticker_delete_btn);
            mStickerExistBtn = view.findViewById(R.id.sticker_exist_btn);
        }

        @SuppressLint("CheckResult")
        void bindData(int position, StickerSuit suit) {

            mStickerTitle.setText(suit.getTitle());
            mStickerDesc.setText(suit.getDesc());

            // A suit counts as busy if the worker manager reports it downloading or its id is in
            // the unzip map; otherwise the row shows its idle state.
            if (!DownloadWorkerManager.getInstance().isDownloading(suit.getId())
                    && !com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().containsKey(suit.getId())) {
                mStickerParLayout.setVisibility(View.GONE);
                // Owned suits show the delete button in the "my" category and the owned marker
                // elsewhere; suits not owned show only the download button.
                if (com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().containsKey(suit.getId())) {

                    mStickerDownloadBtn.setVisibility(View.GONE);
                    if ("my".equals(mCategory)) {
                        mStickerDeleteBtn.setVisibility(View.VISIBLE);
                        mStickerExistBtn.setVisibility(View.GONE);
                    } else {
                        mStickerExistBtn.setVisibility(View.VISIBLE);
                        mStickerDeleteBtn.setVisibility(View.GONE);
                    }

                } else {
                    mStickerDownloadBtn.setVisibility(View.VISIBLE);
                    mStickerExistBtn.setVisibility(View.GONE);
                    mStickerDeleteBtn.setVisibility(View.GONE);
                }
            } else {

                mStickerParLayout.setVisibility(View.VISIBLE);
                mStickerDownloadBtn.setVisibility(View.GONE);
                mStickerDeleteBtn.setVisibility(View.GONE);
                mStickerExistBtn.setVisibility(View.GONE);

                // The bar starts from the worker manager's stored progress, so a rebound row
                // resumes at its current value.
                int progress = DownloadWorkerManager.getInstance().progress(suit.getId());
                mStickerPar.setProgress(progress);
            }

            // The listener is set again on each bind, capturing this bind's suit and position. The
            // bar shows 0 at once, before the network request starts.
            mStickerDownloadBtn.setOnClickListener(view -> {

                mStickerDownloadBtn.setVisibility(View.GONE);
                mStickerParLayout.setVisibility(View.VISIBLE);
                mStickerPar.setVisibility(View.VISIBLE);
                mStickerPar.setProgress(0);

                beforDownloadStickerLogica(suit, position);
            });


            mStickerDeleteBtn.setOnClickListener(view -> {
            });

            String stickerThumByRid = DataUtil.getStickerThumByRid(suit.getId(), suit.getThumbnail());
            simplePicShowLogic(mStickerIconIv, stickerThumByRid);
        }

        private void simplePicShowLogic(ImageView targetView, String thum) {
            // A null or empty thumbnail gets the default background and no image load.
            if (thum == null || "".equals(thum)) {
                targetView.setBackgroundResource(R.drawable.chat_msg_link_default);
            } else {
                // Anything beginning with "http", including https, is used as is; other values are
                // formatted into a full URL.
                if (!thum.startsWith("http")) {
                    thum = DataUtil.formatImageUrl(thum);
                }

                ImageOptions options = new ImageOptions.Builder().targetView(targetView).url(thum)
                        .placeHodler(R.drawable.chat_msg_link_default).withCustomHeader(true).requestListener(new MyRequestListener() {
                            @Override
                            public boolean onLoadFailed(String url) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady() {
                                return false;
                            }
                        }).build();
                AcuImageLoader.getInstance().loadImage(targetView.getContext(), options);
            }
        }
    }

    /**
     * Runs on the sticker pool thread. The zip is checked right after the download command
     * returns; if it is absent, nothing further happens and no failure toast is shown.
     */
    private void downloadSticker(String downloadUrl, final String zipFilePath, final String folderPath, String type, String suitId, StickerSuit suit, int pos) {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/downloadFile", downloadUrl, zipFilePath, type, suitId);

            if (Utils.isFileIsExist(zipFilePath)) {
                try {
                    File file = new File(zipFilePath);
                    LogEx.d("StickerListAdapter", " success");
                    // While the id is in the unzip map, bindData shows the progress state. It is
                    // removed after extraction here, or by changeThread on failure.
                    com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().put(suit.getId(), suit.getTitle());

                    ZipUtils.upZipFile(file, folderPath, suit.getSortList());

                    com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().remove(suit.getId());

                    // 100 marks this suit's download as complete in the server-side list notice.
                    AcuServerUtils.notifyStickerSuitListChanged(type, suitId, 100);

                    StickerDownloadUIManager.getInstance().clearProNumBySuitId(suitId);
                    AppBuffer.stickerDownloadMap.remove(suit.getId());

                    // Adding the suit to the owned map makes the next bind show the owned marker
                    // or delete button.
                    com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().put(suit.getId(), suit);

                    // The database store and the broadcast are posted to the main thread because
                    // the broadcast also rebinds every row.
                    Observable.just(suit)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(stickerSuit -> {
                                storeStickerSuit2DB(stickerSuit);
                                sendBroadCast4StickerSuitChanged(ADD_STICKER, stickerSuit.getId());
                            });

                } catch (ZipException e) {
                    // ZipException extends IOException, so it has to be caught first. Both route
                    // to changeThread, which clears the maps and shows the toast on the main
                    // thread.
                    changeThread(suit.getId());
                    e.printStackTrace();
                } catch (IOException e) {
                    changeThread(suit.getId());
                    e.printStackTrace();
                }
            }

        } catch (MException e) {
            // A failed download command gets the same cleanup and toast as an unzip failure.
            e.printStackTrace();
            changeThread(suit.getId());
        }
    }

    /**
     * Sends the suit to the session module as a command; a send exception is only logged.
     */
    private void storeStickerSuit2DB(StickerSuit suit) {
        Command command = Command.create("/acucom/ISessionModule/storeStickerSuit2DB", suit);
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    break;

                case Failed:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            LogEx.d("stickerDB", "store 2 db exception = " + e.getMessage());
        }
    }

    /**
     * Type values other than ADD_STICKER and REMOVE_STICKER leave out the "type" extra. Rebinding
     * every row makes the new owned state visible, and the broadcast needs mContext.
     */
    private void sendBroadCast4StickerSuitChanged(int type, String suitId) {
        Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        if (type == ADD_STICKER) {
            intent.putExtra("type", 106);
        }

        if (type == REMOVE_STICKER) {
            intent.putExtra("type", 107);
        }
        intent.putExtra("suitId", suitId);
        notifyDataSetChanged();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Returns silently when there is no SD card. A leftover zip is deleted first, so the existence
     * check in downloadSticker only sees a fresh file. Work goes to a single-thread pool, so
     * downloads and extractions run one at a time.
     */
    private void downloadStickerLogica(StickerSuit suit, int pos) {

        if (!Utils.isSDCardExist(mContext)) {
            return;
        }

        final String folderPath = stickerStoreFolderPath + "/" + suit.getId() + "/";
        // For example, root "/r", id "42" and zip rid "z" give folder "/r/42/" and zip
        // "/r/42/z.zip".
        final String zipFilePath = stickerStoreFolderPath + "/" + suit.getId() + "/" + suit.getZipRid() + ".zip";
        final String downloadUrl = getStickDownloadUrl(suit.getId());
        File zipFile = new File(zipFilePath);

        if (zipFile.exists()) {
            LogEx.d(TAG, "title= " + suit.getTitle() + " zipFile had exist mybye not delete it befor suitId= " + suit.getId() + " downloadUrl= " + downloadUrl);
            zipFile.delete();
        }

        boolean isFileDownloading = DataUtil.isFileDownloading(downloadUrl);
        // If the URL is already downloading, only a log line is written and no second task starts.
        if (!isFileDownloading) {
            LogEx.d(TAG, "title= " + suit.getTitle() + " begian call download suitId= " + suit.getId() + " downloadUrl= " + downloadUrl);
            notifyItemChanged(pos);
            StickerDownloadSingleThreadPoolHandler.getPoolExecutor().execute(() -> {
                downloadSticker(downloadUrl, zipFilePath, folderPath, "sticker", suit.getId(), suit, pos);
            });
        } else {
            LogEx.d(TAG, "title= " + suit.getTitle() + "  isDownloading suitId= " + suit.getId() + " downloadUrl= " + downloadUrl);
        }
    }

    private String getStickDownloadUrl(String suitId) {
        String downloadUrl;
        // A null or other category uses the obtain-and-download endpoint; only "my" uses plain
        // download.
        if (mCategory != null && mCategory.equals("my")) {
            downloadUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/download/" + suitId;
        } else {
            downloadUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/obtain-and-download/" + suitId;
        }
        return downloadUrl;
    }

    /**
     * The request runs on the io scheduler, but flatMap comes after observeOn, so parsing happens
     * on the main thread. The parsed suit is then queued with DownloadWorkerManager.
     */
    private void getSuitLogic(String sid, int pos) {
        NetClient.create(StickerServcie.class)
                .getSuitById(sid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(jsonObject -> {
                    // Gson returns null for a missing "suit" key, so the next line throws inside
                    // flatMap and the error consumer runs.
                    JsonElement jsonElement = jsonObject.get("suit");
                    StickerSuit suit = new StickerSuit();
                    suit.fromJsonObject(jsonElement.getAsJsonObject());
                    Logger.t("StickerListAdapter").d("sticker suit:" + jsonObject);
                    return Observable.just(suit);
                })
                .subscribe(new Consumer<StickerSuit>() {
                    @Override
                    public void accept(StickerSuit suit) {

                        String downLoadUrl = getStickDownloadUrl(suit.getId());

                        DownloadWorkerManager.getInstance().AddTask(suit, downLoadUrl);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The toast and full rebind reset the progress state that the click
                        // showed.
                        Toast.makeText(mContext, "Download sticker failed", Toast.LENGTH_LONG).show();
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Cleans up after a failed download on the main thread: it clears the id from both maps, then
     * shows a toast and rebinds every row.
     */
    private void changeThread(String stickerSuitId) {
        Observable.just(stickerSuitId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(suitId -> {
                    if (suitId != null) {
                        AppBuffer.stickerDownloadMap.remove(suitId);
                        com.lornevo.runtime.Runtime.getInstance().getStickerUnZipingMap().remove(suitId);
                    }
                    Toast.makeText(mContext, "Download sticker failed", Toast.LENGTH_LONG).show();
                    notifyDataSetChanged();
                });
    }

    /**
     * Hands the id and position to getSuitLogic.
     */
    private void beforDownloadStickerLogica(StickerSuit suit, int pos) {

        getSuitLogic(suit.getId(), pos);
    }

    /**
     * Checks both endpoint forms, since getStickDownloadUrl picks one by category.
     */
    private boolean isDownloading(String suitId) {
        String downLoadUrl = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/download/" + suitId;
        String downLoadUrlObtain = Conf.getAcuChatServer() + "/rest/apis/sticker/suit/obtain-and-download/" + suitId;
        return mDownloadModule.isFileDownloading(downLoadUrl) || mDownloadModule.isFileDownloading(downLoadUrlObtain);
    }

    public void setClickSuitListener(ClickSuitListener clickSuitListener) {
        mClickSuitListener = clickSuitListener;
    }

    public interface ClickSuitListener {
        void onClickDownload(StickerSuit suit, int pos);
    }
}
