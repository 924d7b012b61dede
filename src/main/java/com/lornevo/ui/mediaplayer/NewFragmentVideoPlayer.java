/*
 * Full-screen activity that pages through a list of video documents with ViewPager2, one
 * NewAcuVideoFragment per page. startVideoPlayer puts the list, start position and team id into
 * the intent; onCreate reads them, builds the pager and jumps to the start page. Clicks from every
 * page come back through VideoCoverClickCallBackImpl, which acts on the document at curViewPos:
 * left closes, share forwards the document as a video topic, and save either copies a complete
 * cached file to the gallery folder or queues a DownloadManager download. Queued downloads are
 * tracked in downloadMap and downloadUrl, and a completion-broadcast subscription reports success
 * and frees the URL for another save.
 */
package com.lornevo.ui.mediaplayer;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lornevo.R;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.lornevo.view.RxBroadcastReceiver;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewFragmentVideoPlayer extends AppCompatActivity {

    private static final String TAG = "FragmentVideoPlayer";
    public static final String EXTRA_CLICKED_TOPICID = "clickedTopicId";
    private List<MediaFileData.DocumentsBean> mDocumentsBeans;
    private int mPos;
    private String mTeid;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Maps the id returned by DownloadManager.enqueue to the file name and URL that the completion
     * handler needs.
     */
    private HashMap<Long, DownloadInfo> downloadMap = new HashMap<>();
    /**
     * URLs with a queued download not yet reported complete; saving the same URL again only shows
     * the already-downloading toast.
     */
    private List<String> downloadUrl = new ArrayList<>();

    /**
     * Index of the selected page, updated by onPageSelected; callbacks from any page act on this
     * index rather than on the fragment that raised them.
     */
    private int curViewPos = 0;
    /**
     * Passed to every page as its header-icon flag.
     */
    private boolean isNeedShowGalleryIcon;
    public static final String EXTRA_ISNEEDSHOW_GALLERYICON = "isNeedShowGalleryIcon";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On Android P and later, content may extend into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.new_video_player_pager);
        // Listens for download-complete broadcasts until onDestroy clears the subscription; ids
        // not in downloadMap are ignored.
        Disposable downloadComplete = RxBroadcastReceiver.create(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                .subscribe(intent -> {
                    // -1 when the broadcast carries no id.
                    long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                    if (downloadMap.containsKey(downId)) {
                        DownloadInfo downloadInfo = downloadMap.get(downId);
                        if (downloadInfo != null) {
                            // The toast appears only on success, but the URL is removed either
                            // way, so a failed download can be saved again.
                            if (Utils.isDownloadSuccessful(NewFragmentVideoPlayer.this, downId)) {
                                Toast.makeText(NewFragmentVideoPlayer.this, downloadInfo.getFileName() + getResources().getString(R.string.download_success), Toast.LENGTH_SHORT).show();
                            }
                            downloadUrl.remove(downloadInfo.getUrl());
                        }
                    }
                });
        mCompositeDisposable.add(downloadComplete);
        // The list must be read before initView, because the adapter is built from it.
        getDataFromIntent();

        initView();
        // Registered in the shared activity list and removed again in onDestroy.
        AppBuffer.appStackList.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //隐藏虚拟按键
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky mode hides the status and navigation bars; it is applied on each
            // start because the bars can return while the activity is away.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);}
        else{
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);}
    }

    /*
     * 初始化传递数据
     * */
    private void getDataFromIntent(){
        Intent intent  = getIntent();
        // Defaults to the first page when no position is given.
        mPos = intent.getIntExtra("pos",0);
        // Null when the extra is missing, which gives the adapter zero pages.
        mDocumentsBeans = (List<MediaFileData.DocumentsBean>)intent.getSerializableExtra("documentsBeans");
        mTeid = intent.getStringExtra("teid");
    }

    private void initView(){
        ViewPager2 viewPager = findViewById(R.id.pager);
        NewFragmentVideoPlayer.ImagePagerAdapter pagerAdapter = new NewFragmentVideoPlayer.ImagePagerAdapter(this,mDocumentsBeans);
        viewPager.setAdapter(pagerAdapter);
        // Registered before setCurrentItem, so jumping to mPos updates curViewPos: with mPos 3,
        // curViewPos becomes 3 before any click, and for 0 the initial value already matches.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                curViewPos = position;
            }
        });
        // false jumps to the start page without a scroll animation.
        viewPager.setCurrentItem(mPos,false);
    }


    /**
     * The target is the video folder under the SD root plus "<rid>.mp4". An existing file whose
     * size equals the document length counts as already saved and is not copied again; otherwise
     * the cache file is copied. Only on success is the gallery told about the file and the saved
     * toast shown.
     */
    private void saveVideoFileLogicalEx(MediaFileData.DocumentsBean bean, String mediaCachePath) {
        boolean copyFlag = false;
        String galleryDstPath = DataUtil.getVedioPath(Utils.getSDAbsPath()) + bean.getContent().getRid() + ".mp4";
        File file = new File(galleryDstPath);

        if (file.exists() && file.length() == bean.getContent().getLength()){
            copyFlag = true;
        } else {
            // Copy original media file to gallery
            copyFlag = Utils.copyFile(mediaCachePath, galleryDstPath);
        }

        if(copyFlag) {
            Utils.refreshOnefileInGallery(NewFragmentVideoPlayer.this, galleryDstPath);
            Toast.makeText(NewFragmentVideoPlayer.this, getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_SHORT).show();
        }

        Log.d(TAG, "saveVideoFileLogical: copyFlag = " + copyFlag);
    }



    /**
     * Only the last path component of the server name is kept, so the file lands directly in the
     * Downloads folder. For example, "a/b/clip.mp4" gives "clip.mp4". Null, empty, "." or ".."
     * fall back to <rid>.mp4.
     */
    private static String getDownloadFileName(MediaFileData.DocumentsBean bean) {
        String name = bean.getContent().getName();
        if (name == null) {
            return bean.getContent().getRid() + ".mp4";
        }
        String fileName = new File(name).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            return bean.getContent().getRid() + ".mp4";
        }
        return fileName;
    }

    //转发
    private void forwardTopicsLogical(MediaFileData.DocumentsBean data) {
        // Builds a one-item list holding a new video topic with the resource id, thumbnail
        // resource id and name, and forwards it within the document's team. The cast needs
        // createTopicTemplate("video") to return a ThumbnailMediaTopic.
        List<Topic> list = new ArrayList<>(1);
        ThumbnailMediaTopic topic = (ThumbnailMediaTopic) DataUtil.createTopicTemplate("video");
        topic.setResourceId(data.getContent().getRid());
        topic.settResourceId(data.getContent().getTrid());
        topic.setName(data.getContent().getName());
        list.add(topic);
        ChatUtils.forwardTopicsLogical(this, data.getTeid(), list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the broadcast subscription so completions stop arriving after destroy.
        mCompositeDisposable.clear();
        AppBuffer.appStackList.remove(this);
    }

    /**
     * The keys match getDataFromIntent; the list's implementation must be Serializable or the cast
     * throws.
     */
    public static void startVideoPlayer(Context context,List<MediaFileData.DocumentsBean> list,int pos,String teid){
        Intent intent  = new Intent(context, NewFragmentVideoPlayer.class);
        intent.putExtra("pos",pos);
        intent.putExtra("documentsBeans",(Serializable) list);
        intent.putExtra("teid",teid);
        context.startActivity(intent);
    }

    /*
     * fragment viewpager2
     * */
    private class ImagePagerAdapter extends FragmentStateAdapter {

        /**
         * The same list object as mDocumentsBeans, so a position here and curViewPos index the
         * same document.
         */
        List<MediaFileData.DocumentsBean> topicList;
        ImagePagerAdapter(FragmentActivity fa,List<MediaFileData.DocumentsBean> docList) {
            super(fa);
            topicList = docList;
        }

        /**
         * A new page per position; the callback is set here because the fragment does not keep it
         * in its arguments.
         */
        @Override
        public Fragment createFragment(int position) {
            NewAcuVideoFragment fragment = NewAcuVideoFragment.newInstance(topicList.get(position),isNeedShowGalleryIcon);
            fragment.setVideoCoverClickCallBack(new VideoCoverClickCallBackImpl());
            return fragment;
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty pager.
            return topicList==null ? 0 : topicList.size();
        }
    }

    /**
     * One instance per page, all reading the shared curViewPos of the activity.
     */
    class VideoCoverClickCallBackImpl implements VideoCoverClickCallBack {

        @Override
        public void onClickHeaderLeft() {
            // Finishing detaches the pages, and each one releases its player in onDetach.
            finish();
        }

        @Override
        public void onClickHeaderRith() {
            if(curViewPos >= 0) {
                int curMediaPos = curViewPos;

                int size = mDocumentsBeans.size();
            }
        }



        @Override
        public void onClickShareBtn() {

            // The bounds check keeps a stale or out-of-range index from reaching the list.
            if(curViewPos >= 0 && curViewPos < mDocumentsBeans.size()) {
                MediaFileData.DocumentsBean curMediaTopic = mDocumentsBeans.get(curViewPos);
                forwardTopicsLogical(curMediaTopic);
            }

        }

        @Override
        public void onClickSaveBtn(String localPath, String url) {
            if(curViewPos >= 0 && curViewPos < mDocumentsBeans.size()) {
                MediaFileData.DocumentsBean curMediaTopic = mDocumentsBeans.get(curViewPos);
                File file = new File(localPath);
                // A cache file whose size equals the document length counts as complete: a
                // 5000000-byte document with a 5000000-byte cache file is copied directly, while a
                // shorter partial cache falls through to a new download.
                if (file.exists() && file.length() == curMediaTopic.getContent().getLength()){
                    saveVideoFileLogicalEx(curMediaTopic,localPath);
                }else {
                    // One download per URL at a time; the entry is removed by the completion
                    // handler.
                    if (downloadUrl.contains(url)){
                        Toast.makeText(NewFragmentVideoPlayer.this, getResources().getString(R.string.is_downloading), Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        downloadUrl.add(url);
                    }
                    Toast.makeText(NewFragmentVideoPlayer.this, getResources().getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // Adds the same headers that the player and image loader use to the download
                    // request.
                    Map<String, String> authorization = DataUtil.getHttpRequestHeader4ImageLoader();
                    Iterator<Map.Entry<String, String>> iterator = authorization.entrySet().iterator();
                    while (iterator.hasNext()){
                        Map.Entry<String, String> entry = iterator.next();
                        request.addRequestHeader(entry.getKey(),entry.getValue());
                    }
                    request.setTitle(curMediaTopic.getContent().getName());
                    request.setDescription(getResources().getString(R.string.file_download));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saves into the app's external Downloads folder under the name from
                    // getDownloadFileName.
                    request.setDestinationInExternalFilesDir(NewFragmentVideoPlayer.this, Environment.DIRECTORY_DOWNLOADS, getDownloadFileName(curMediaTopic));

                    //通过downloadManager的enqueue方法获得下载id
                    long downloadId = downloadManager != null ? downloadManager.enqueue(request) : 0;
                    DownloadInfo downloadInfo = new DownloadInfo();
                    downloadInfo.setFileName(curMediaTopic.getContent().getName());
                    downloadInfo.setUrl(url);
                    // The completion handler looks up this entry by id to build its toast and free
                    // the URL.
                    downloadMap.put(downloadId,downloadInfo);
                }
            }

        }
    }
}
