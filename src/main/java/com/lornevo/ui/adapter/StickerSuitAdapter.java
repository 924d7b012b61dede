/*
 * Lists sticker suits in a RecyclerView, and bindData gives each row a title, description and
 * thumbnail plus one of a progress bar, download button, delete button or exists mark. That choice
 * comes from download, unzip and owned-suit state and from whether the category is "my". A
 * download click fetches the suit from the server and queues it with DownloadWorkerManager, and
 * progress, success and failure then arrive as RxBus events keyed by suit id. Deletion runs a
 * database command, deletes the suit's folder and posts a StickerDeleteEvent, while myHandler
 * updates the owned-suit map and broadcasts the change. The RxBus subscriptions in busDisposables
 * follow the RecyclerView's attach and detach.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.manager.dummy.StickerDeleteEvent;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.StickerSuit;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.download.DownloadFailed;
import com.lornevo.http.download.DownloadProgress;
import com.lornevo.http.download.DownloadSuccess;
import com.lornevo.http.download.DownloadWorkerManager;
import com.lornevo.http.sticker.StickerServcie;
import com.lornevo.runtime.Runtime;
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
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.obralia.ui.event.StickerDownloadUIManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipException;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class StickerSuitAdapter extends RecyclerView.Adapter<StickerSuitAdapter.ViewHolder> {

    private static final String TAG = "StickerSuitAdapter";

    /**
     * The constructor's context, used for the storage check, toasts from myHandler, image loads
     * and local broadcasts.
     */
    private Context context;

    /**
     * Set from the parent in onCreateViewHolder, so it stays null until the first row is created;
     * the error toast in getSuitLogic uses it.
     */
    private Context mContext;

    /**
     * The caller's handler: deleteExistLogic sends it 158 before a delete starts and 159 after a
     * successful one.
     */
    private Handler handler;

    /**
     * Holds the three RxBus subscriptions, and an empty container is the signal that they have to
     * be made again.
     */
    private final CompositeDisposable busDisposables = new CompositeDisposable();

    /**
     * Ties the subscriptions to the RecyclerView's window: detaching clears them, and reattaching
     * remakes them when none are held. clear() disposes the subscriptions but, unlike dispose(),
     * leaves the container able to take new ones, which this resubscribe depends on.
     */
    private final View.OnAttachStateChangeListener busAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (busDisposables.size() == 0) {
                subscribeDownloadEvents();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            busDisposables.clear();
        }
    };

    /**
     * Keyed by string but read by position through get(int) everywhere in this adapter.
     */
    SortedMap<String, StickerSuit> list;

    LayoutInflater mInflater;

    private String stickerStoreFolderPath;

    /**
     * Private what codes for myHandler, sent from the download worker, command callbacks and the
     * handler itself.
     */
    private static final int LOADICON_SUCCESS = 0;

    private static final int LOADICON_FAILED = 1;

    private static final int LOADEMOJI_SUCCESS = 2;

    private static final int LOADEMOJI_FAILED = 3;

    private static final int UPDATE_DOWNLOAD_PROGRESS = 4;

    private static final int REFRESH_DATA = 5;

    private static final int DELETESTICKER_SUCCESS = 6;

    private static final int GETSTICKERSUIT_FAILED = 8;

    private static final int DELETESTICKER_FAILED = 9;

    /**
     * Action codes for sendBroadCast4StickerSuitChanged, which maps them to the type extras 106
     * and 107.
     */
    public static final int ADD_STICKER = 0;

    public static final int REMOVE_STICKER = 1;

    /**
     * A value of "my" shows the delete button instead of the exists mark for owned suits and
     * selects the plain download URL.
     */
    private String categroyType;

    public StickerSuitAdapter(Context cx, Handler handler, String categroyType) {
        this.context = cx;
        this.mInflater = LayoutInflater.from(cx);
        this.stickerStoreFolderPath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
        this.handler = handler;
        this.categroyType = categroyType;
        // Subscribing here lets events update rows before attachment; onAttachedToRecyclerView
        // then finds a non-empty container and does not subscribe a second time.
        subscribeDownloadEvents();
    }

    private void subscribeDownloadEvents() {
        busDisposables.add(RxBus.create().toObservableE(DownloadSuccess.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    // getIndex returns -1 when no suit in the list has this id, and such events
                    // are dropped.
                    int index =getIndex(message.getId());
                    if (index != -1) {
                        // Success and failure notify without a payload, so bindData recomputes the
                        // whole row from download and owned-suit state.
                        notifyItemChanged(index);
                    }
                }));

        busDisposables.add(RxBus.create().toObservableE(DownloadProgress.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                   int index =getIndex(message.getId());
                    if (index != -1) {
                        StickerSuit stickerSuit = list.get(index);
                        if (stickerSuit != null) {
                            stickerSuit.setProgress(message.getProgress());
                            // Passing the progress as a payload sends the rebind through the
                            // payload branch of onBindViewHolder, which reads the progress stored
                            // on the suit just above.
                            notifyItemChanged(index, message.getProgress());
                        }
                    }
                }));

        busDisposables.add(RxBus.create().toObservableE(DownloadFailed.class)
                .compose(RxHelper.applySchedulers())
                .subscribe(message -> {
                    int index =getIndex(message.getId());
                    if (index != -1) {
                        notifyItemChanged(index);
                    }
                }, throwable -> {
                }));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnAttachStateChangeListener(busAttachListener);
        // Subscribes again only when nothing is held, for example after onDetachedFromRecyclerView
        // cleared the container.
        if (busDisposables.size() == 0) {
            subscribeDownloadEvents();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnAttachStateChangeListener(busAttachListener);
        busDisposables.clear();
    }

    /**
     * A linear scan that skips null entries and keeps going after a match, so with duplicate ids
     * the last position wins, and -1 means not found. It reads list without a null check, so
     * setSuitData must have been called before any download event arrives.
     */
    private int getIndex(String id) {
        int result = -1;
        for (int i = 0; i < list.size(); ++i) {
            StickerSuit suit = list.get(i);
            if (suit == null) {
                continue;
            }
            if (suit.getId().equals(id)) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Replaces the map without notifying, so rows change only after the caller calls a notify
     * method.
     */
    public void setSuitData(SortedMap<String, StickerSuit> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> list) {
        // The base implementation calls onBindViewHolder(holder, position), so the row is fully
        // bound first and the payload branch below only adjusts the progress views.
        super.onBindViewHolder(holder, position, list);
        if (list.isEmpty()) {
            onBindViewHolder(holder, position);
        }else {
            Log.d(TAG, "onBindViewHolder: pos" + position);
            StickerSuit suit = this.list.get(position);
            if (suit != null) {
                holder.par.setProgress(suit.getProgress());
                Log.d(TAG, "onBindViewHolder:progrss " + suit.getProgress());
                // At 97 or above the row switches to the owned look, with the progress hidden, the
                // exists mark shown and the download button hidden. For example, 98 switches the
                // row, while 96 only moves the bar. The delete button stays as the full bind left
                // it.
                if (suit.getProgress() >= 97) {//download success
                    holder.parLayout.setVisibility(View.GONE);
                    holder.existBtn.setVisibility(View.VISIBLE);
                    holder.downloadBtn.setVisibility(View.GONE);
                }
                // A Long payload is only logged.
                if (list.get(0) instanceof Long) {
                    Log.d(TAG, "onBindViewHolder: " + list.get(0));
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for the toast in getSuitLogic's error path.
        mContext = parent.getContext();
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        View v = mInflater.inflate(R.layout.stickersuit_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(list.get(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView stickerIv;

        TextView titleTv;

        TextView descTv;

        FrameLayout parLayout;

        ProgressBar par;

        ImageButton downloadBtn;

        ImageView deleteBtn;

        ImageView existBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            stickerIv = (ImageView)itemView.findViewById(R.id.sticker_icon_iv);
            titleTv = (TextView)itemView.findViewById(R.id.sticker_title);
            descTv = (TextView)itemView.findViewById(R.id.sticker_desc);
            parLayout = (FrameLayout) itemView.findViewById(R.id.sticker_par_layout);
            par = (ProgressBar) itemView.findViewById(R.id.sticker_par);
            downloadBtn = (ImageButton)itemView.findViewById(R.id.sticker_download_btn);
            deleteBtn = (ImageView) itemView.findViewById(R.id.sticker_delete_btn);
            existBtn = (ImageView) itemView.findViewById(R.id.sticker_exist_btn);
        }

        /**
         * Every branch sets all four of parLayout, downloadBtn, deleteBtn and existBtn, because a
         * recycled holder keeps whatever the previous suit left visible. A suit being downloaded
         * or unzipped shows the progress layout with the manager's current progress. Otherwise an
         * owned suit shows delete when categroyType is "my" and the exists mark elsewhere, and any
         * other suit shows the download button.
         */
        void bindData(StickerSuit suit) {
            titleTv.setText(suit.getTitle());
            descTv.setText(suit.getDesc());
            boolean downloading = DownloadWorkerManager.getInstance().isDownloading(suit.getId());
            if ((downloading || Runtime.getInstance().getStickerUnZipingMap().containsKey(suit.getId()))) {
                parLayout.setVisibility(View.VISIBLE);
                downloadBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                existBtn.setVisibility(View.GONE);
                int progress = DownloadWorkerManager.getInstance().progress(suit.getId());
                par.setProgress(progress);
            } else {
                parLayout.setVisibility(View.GONE);
                if (Runtime.getInstance().getMyStickerSuit().containsKey(suit.getId())) {
                    downloadBtn.setVisibility(View.GONE);
                    if ("my".equals(categroyType)) {
                        deleteBtn.setVisibility(View.VISIBLE);
                        existBtn.setVisibility(View.GONE);
                    } else {
                        existBtn.setVisibility(View.VISIBLE);
                        deleteBtn.setVisibility(View.GONE);
                    }
                } else {
                    downloadBtn.setVisibility(View.VISIBLE);
                    existBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                }
            }

            // Listeners are set again on every bind so they capture this row's current suit. The
            // click shows an empty progress bar at once, before getSuitLogic's server request
            // begins.
            downloadBtn.setOnClickListener(v -> {
                downloadBtn.setVisibility(View.GONE);
                parLayout.setVisibility(View.VISIBLE);
                par.setVisibility(View.VISIBLE);
                par.setProgress(0);
                beforDownloadStickerLogica(suit);
            });

            deleteBtn.setOnClickListener(v ->
                    deleteExistLogic(suit)
            );

            // The thumbnail address is derived from the suit id and its thumbnail field; an empty
            // result gets the default image in simplePicShowLogic.
            String thum = DataUtil.getStickerThumByRid(suit.getId(), suit.getThumbnail());
            simplePicShowLogic(stickerIv, thum);
        }
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the Looper of the thread
     * that built the adapter. The download worker and command callbacks post here so that adapter
     * notifications and broadcasts run on that thread.
     */
    private Handler myHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LOADICON_SUCCESS:
                    case REFRESH_DATA:
                        notifyDataSetChanged();
                        break;

                    case LOADICON_FAILED:
                        break;

                    case LOADEMOJI_SUCCESS:
                        // Queued rather than run now, so the refresh comes after this case has put
                        // the suit into the owned-suit map, and rows then show it as owned.
                        myHandler.sendEmptyMessage(REFRESH_DATA);
                        StickerSuit stickerSuit = (StickerSuit) msg.obj;
                        /**step 1 store 2 DB**/
                        storeStickerSuit2DB(stickerSuit);

                        /**step 2 store into my session**/
                        Runtime.getInstance().getMyStickerSuit().put(stickerSuit.getId(), stickerSuit);

                        if (AppBuffer.stickerDownloadMap.containsKey(stickerSuit.getId())) {
                            AppBuffer.stickerDownloadMap.remove(stickerSuit.getId());
                        }

                        sendBroadCast4StickerSuitChanged(ADD_STICKER, stickerSuit.getId());
                        break;

                    case LOADEMOJI_FAILED:

                        // On failure obj holds only the suit id, not the suit, and no row is
                        // refreshed here.
                        String suitId = (String) msg.obj;

                        if (suitId != null && AppBuffer.stickerDownloadMap.containsKey(suitId)) {

                            AppBuffer.stickerDownloadMap.remove(suitId);
                        }
                        break;

                    case DELETESTICKER_SUCCESS:
                        String suitId2 = (String) msg.obj;

                        // The id leaves the owned-suit map before the notify, so bindData redraws
                        // the row with the download button.
                        if (Runtime.getInstance().getMyStickerSuit().containsKey(suitId2)) {
                            Runtime.getInstance().getMyStickerSuit().remove(suitId2);
                        }

                        notifyDataSetChanged();

                        // Broadcast only after the local state is updated; REMOVE_STICKER becomes
                        // type 107.
                        sendBroadCast4StickerSuitChanged(REMOVE_STICKER, suitId2);

                        break;

                    case DELETESTICKER_FAILED:

                        break;

                    // Here obj is the suit id; its download-map entry is dropped and a toast is
                    // shown through the constructor's context.
                    case GETSTICKERSUIT_FAILED:
                        String suitId3 = (String) msg.obj;

                        if (suitId3 != null && AppBuffer.stickerDownloadMap.containsKey(suitId3)) {

                            AppBuffer.stickerDownloadMap.remove(suitId3);
                        }

                        Toast.makeText(context, "Download sticker failed", Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                }
            }
        };

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns without any message when no storage is present. Success with true deletes the
     * folder, drops the stickerDownloadMap entry, posts a successful StickerDeleteEvent, and sends
     * DELETESTICKER_SUCCESS to myHandler and 159 to the caller. Success with false or null does
     * nothing more. Failed posts an unsuccessful event and DELETESTICKER_FAILED. An MException
     * from sending the command sends DELETESTICKER_FAILED with no event, so after 158 the caller
     * sees 159 only on success.
     */
    private void deleteExistLogic(final StickerSuit stickerSuit) {

        if (!Utils.isSDCardExist(context)) {

            return;
        }

        handler.sendEmptyMessage(158);

        final String suitId = stickerSuit.getId();

        Command cmd = Command.create("/lornevo/ISessionModule/removeStickerSuitFromDB", suitId);

        cmd.addOnCommandResultListener(( result ) -> {

            final CommandResult.ResultType resultType = result.getResultType();

            switch (resultType) {

                case Success:
                    Boolean resultBoolean = (Boolean)result.getResult();
                    if (resultBoolean != null && resultBoolean) {
                        /*****delete dir*****/
                        Utils.delFolder(stickerStoreFolderPath+"/"+suitId);

                        AppBuffer.stickerDownloadMap.remove(suitId);

                        Message msg = myHandler.obtainMessage();
                        msg.what = DELETESTICKER_SUCCESS;
                        msg.obj = suitId;
                        StickerDeleteEvent event = StickerDeleteEvent.getInstance();
                        event.setDeleteId(suitId);
                        event.setDeleteSuccess(true);
                        RxBus.create().postE(event);
                        myHandler.sendMessage(msg);

                        handler.sendEmptyMessage(159);

                    }


                    break;
                case Failed:
                    LogEx.d("delete", "deleteExistLogic resutl failed ");

                    Message msgdeletefailed = new Message();

                    msgdeletefailed.obj = result.getError().getMessage();
                    StickerDeleteEvent event = StickerDeleteEvent.getInstance();
                    event.setDeleteId(suitId);
                    event.setDeleteSuccess(false);
                    RxBus.create().postE(event);
                    msgdeletefailed.what = DELETESTICKER_FAILED;

                    myHandler.sendMessage(msgdeletefailed);


                    break;

                case Cancelled:
                    break;
            }
        });

        try {

            CommandCenter.getInstance().sendCommand(cmd);

        } catch (MException e) {

            e.printStackTrace();

            LogEx.d("delete", "deleteExistLogic resutl MException ");
            Message msgdeletefailed = new Message();
            msgdeletefailed.obj = e.getMessage();
            msgdeletefailed.what = DELETESTICKER_FAILED;

            myHandler.sendMessage(msgdeletefailed);
        }
    }

    /**
     * Only fetches the suit through getSuitLogic, and the download itself is queued there.
     */
    private void beforDownloadStickerLogica(final StickerSuit suit) {
        getSuitLogic(suit.getId());
    }

    /**
     * Returns early without storage. With folder F, id "a" and zipRid "z", the zip goes to
     * F/a/z.zip and is unpacked into F/a/. An old zip at that path is deleted first so the
     * download writes a fresh file, and a URL already downloading is skipped. The download is then
     * handed to the executor from StickerDownloadSingleThreadPoolHandler.
     */
    private void downloadStickerLogica(final StickerSuit suit) {

        if (!Utils.isSDCardExist(context)) {

            return;
        }

        String unzipDataPath = stickerStoreFolderPath + "/" + suit.getId() + "/";

        String defPath = stickerStoreFolderPath + "/" + suit.getId() + "/" + suit.getZipRid() + ".zip";

        String url = getStickDownloadUrl(suit.getId());

        final File audiofile = new File(defPath);

        if (audiofile.exists()) {

            LogEx.d(TAG, "title= " + suit.getTitle() + " zipFile had exist mybye not delete it befor suitId= " + suit.getId() + " downloadUrl= " + url);
            audiofile.delete();
        }

        if (DataUtil.isFileDownloading( url )) {

            LogEx.d(TAG, "title= " + suit.getTitle() + "  isDownloading suitId= " + suit.getId() + " downloadUrl= " + url);

            return;
        }

        LogEx.d(TAG, "title= " + suit.getTitle() + " begian call download suitId= " + suit.getId() + " downloadUrl= " + url);

        myHandler.sendEmptyMessage(REFRESH_DATA);
        StickerDownloadSingleThreadPoolHandler.getPoolExecutor().execute(() ->
                downloadSticker(url, defPath, unzipDataPath, "sticker", suit.getId(), suit));

    }

    private void getSuitLogic(final String id) {
        // The request runs on the io scheduler, while the parsing in flatMap runs on the main
        // thread because observeOn comes before it. A missing "suit" element leaves element null,
        // and the getAsJsonObject call then throws, which reaches the error consumer just like a
        // network error.
        io.reactivex.Observable<JsonObject> resultObservable = NetClient.create( StickerServcie.class ).getSuitById(id);
        resultObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(jsonObject -> {
                    JsonElement element = jsonObject.get("suit");
                    StickerSuit stickerSuit = new StickerSuit();
                    stickerSuit.fromJsonObject(element.getAsJsonObject());
                    Logger.t("StickerSuitAdapter").d("sticker suit:" + jsonObject);
                    return io.reactivex.Observable.just(stickerSuit);
                })
                .subscribe(stickerSuit -> {
                    String url = getStickDownloadUrl(stickerSuit.getId());
                    // The task gets the suit parsed from the server response rather than the row's
                    // object, together with the URL chosen by categroyType.
                    DownloadWorkerManager.getInstance().AddTask(stickerSuit, url);
                }, (throwable) -> {
                    // The notify makes bindData redraw rows from current download and owned-suit
                    // state instead of keeping the progress bar that the click showed.
                    Toast.makeText(mContext, "Download sticker failed", Toast.LENGTH_LONG).show();

                    notifyDataSetChanged();
                });
    }

    /**
     * For example, categroyType "my" with id "a" gives the server address plus
     * "/rest/apis/sticker/suit/download/a", and any other value, including null, gives the
     * obtain-and-download path.
     */
    private String getStickDownloadUrl(String id) {
        if (categroyType != null && categroyType.equals("my")) {
            return Conf.getAcuChatServer() + "/rest/apis/sticker/suit/download/" + id;
        }
        return Conf.getAcuChatServer() + "/rest/apis/sticker/suit/obtain-and-download/" + id;
    }

    private void simplePicShowLogic(final ImageView iv, String thum) {

        // A null or empty thumbnail sets the default image as the background and skips the loader.
        if (thum == null || "".equals(thum)) {
            iv.setBackgroundResource(R.drawable.chat_msg_link_default);
            return;
        }

        if (thum != null) {
            // Anything not starting with "http" is passed through formatImageUrl before loading.
            if (!thum.startsWith("http")) {
                thum = DataUtil.formatImageUrl(thum);
            }
        }

        ImageOptions options = new ImageOptions.Builder()
                .targetView( iv )
                .url( thum )
                .placeHodler( R.drawable.chat_msg_link_default )
                .withCustomHeader( true )
                .requestListener( new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String url) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }
                } )
                .build();

        AcuImageLoader.getInstance().loadImage( context, options );
    }

    /**
     * Called from the executor task in downloadStickerLogica. After executeCommand, the presence
     * of the destination file decides success, and if the file is absent no message is sent at
     * all. If it is present, the suit is marked as unzipping, unpacked and unmarked, and
     * LOADEMOJI_SUCCESS is sent even when unzipping threw a ZipException or IOException, since
     * those are only printed. An MException from the command sends LOADEMOJI_FAILED with the suit
     * id.
     */
    private void downloadSticker(String downLoadUrl, String destination, String unzipfile, String type, String track, StickerSuit suit) {

        try {

            CommandCenter.getInstance().executeCommand( "/lornevo/IDownloadModule/downloadFile", downLoadUrl, destination,
                    type, track );

            if (Utils.isFileIsExist( destination )) {

                Message comMsg;

                File zipFile;

                try {

                    zipFile = new File( destination );
                    LogEx.d(TAG, " success");
                    // Marked before unzipping so bindData shows the progress layout for this suit
                    // while its files are written.
                    Runtime.getInstance().getStickerUnZipingMap().put(suit.getId(), suit.getTitle());
                    ZipUtils.upZipFile( zipFile, unzipfile, suit.getSortList() );

                } catch (ZipException e) {

                    e.printStackTrace();

                } catch (IOException e) {

                    e.printStackTrace();
                }

                // The mark is removed whether or not unzipping succeeded.
                if (Runtime.getInstance().getStickerUnZipingMap().containsKey(suit.getId())) {
                    Runtime.getInstance().getStickerUnZipingMap().remove(suit.getId());
                }

                // track holds the suit id as passed by downloadStickerLogica.
                StickerDownloadUIManager.getInstance().clearProNumBySuitId(track);

                AcuServerUtils.notifyStickerSuitListChanged(type, track, 100);

                comMsg = myHandler.obtainMessage();

                // obj is the whole suit here, unlike the failure message, which carries only the
                // id; LOADEMOJI_SUCCESS casts it back to StickerSuit.
                comMsg.obj = suit;
                comMsg.what = LOADEMOJI_SUCCESS;

                myHandler.sendMessage( comMsg );

            }

        } catch (MException e) {

            e.printStackTrace();

            Message comMsg = myHandler.obtainMessage();

            comMsg.obj = suit.getId();
            comMsg.what = LOADEMOJI_FAILED;
            myHandler.sendMessage( comMsg );
        }
    }

    /**
     * Sends the suit to storage by command without waiting: the result listener ignores every
     * outcome, and a send failure is only logged.
     */
    private void storeStickerSuit2DB(StickerSuit stickerSuit) {

        Command cmd = Command.create( "/acucom/ISessionModule/storeStickerSuit2DB", stickerSuit );

        cmd.addOnCommandResultListener( ( result ) -> {

            final CommandResult.ResultType resultType = result.getResultType();

            switch (resultType) {

                case Success:
                    break;
                case Failed:
                    break;

                case Cancelled:
                    break;
            }
        } );

        try {

            CommandCenter.getInstance().sendCommand( cmd );

        } catch (MException e) {

            e.printStackTrace();

            LogEx.d("stickerDB", "store 2 db exception = " + e.getMessage());

        }
    }

    /**
     * ADD_STICKER adds type 106 and REMOVE_STICKER type 107, while any other action sends no type
     * extra. suitId is added in every case, and LocalBroadcastManager delivers only to receivers
     * registered in this process.
     */
    protected void sendBroadCast4StickerSuitChanged(int action, String suitId) {

        Intent broadcast = new Intent( AppBuffer.SESSIONRECEIVER_ACTION );

        if (action == ADD_STICKER) {

            broadcast.putExtra( "type", 106 );
        }
        if (action == REMOVE_STICKER) {

            broadcast.putExtra( "type", 107 );
        }
        broadcast.putExtra("suitId", suitId);

        LocalBroadcastManager.getInstance( context ).sendBroadcast( broadcast );

    }
}
