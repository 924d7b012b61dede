/*
 * Shows the device's folders that contain JPEG or PNG images in a grid, and opens the per-folder
 * picker when one is tapped. On create it reads the intent extras, builds the action bar and grid,
 * then scans MediaStore on a background thread. A weak-referencing handler passes the results back
 * to the main thread, where they fill the adapter's list and the grid is refreshed. A local
 * broadcast can close the screen. The app-wide picked-image lists in Runtime are cleared before a
 * scan and again on destroy.
 */
package com.lornevo.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ImageFolder;
import com.lornevo.ui.adapter.ImagePickerFolderAdapter;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImagePickerFolder extends BaseNewActivity{

    private static final String TAG = "ImagePickerFolder";

    private GridView gridView;
    private ImagePickerFolderAdapter adapter;
    private ProgressDialog mProgressDialog;
    /**
     * Passed through unchanged to each ImagePickerActivity this screen starts.
     */
    private boolean isFromWallBoartPostActivity = false;

    /**
     * Parent directories already handled during the scan, so each folder becomes at most one
     * entry. It is set to null once the scan ends.
     */
    private HashSet<String> mDirPaths = new HashSet<>();
    /**
     * The adapter's backing list. It is only changed on the main thread, through the handler,
     * because the adapter reads it there.
     */
    private List<ImageFolder> list = new ArrayList<>();
    private File maxNumImageFolder;
    /**
     * Image count of the largest folder seen so far. maxNumImageFolder holds that folder.
     */
    private int mPicsSize;
    private String groupName;
    private int typeFrom;
    /**
     * Of these typeFrom values, only TYPE_FROM_CHAT changes behaviour here: it selects the folder
     * title with the group name.
     */
    public static final int TYPE_FROM_CHAT = 0;
    public static final int TYPE_FROM_CHAT_LOCALSHARE = 1;
    public static final int TYPE_FROM_NOTEPOST=2;
    public static final int TYPE_FROM_SHARE=3;
    private static final int SCANIMAGS_FINISHED = 0;
    private static final int DISSMISS_DIALOG = 1;
    private ActionReciver receiver;
    /**
     * Running sum of image counts across the folders added to the list. Folders skipped by the
     * scan add nothing.
     */
    int totalCount=0;
    /**
     * Created while the activity is built on the main thread, so its messages and posted runnables
     * run on the UI thread.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onActivityCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before any content is set, so this comes ahead of
        // super and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.imagepicker_folder);
        groupName = getIntent().getStringExtra("groupName");
        // Defaults to -1 when the extra is missing, which falls into the non-chat title.
        typeFrom = getIntent().getIntExtra("typeFrom",-1);
        isFromWallBoartPostActivity = getIntent().getBooleanExtra("isFromWallBoartPostActivity",false);
        initActionBar();
        // initView must run before initData, because the scan's results feed the adapter created
        // there.
        initView();
        initData();
        registerBroadcastReceiver();
    }

    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            String title = null;

            // For example, group "Team" gives the folder title string, a space, then "Team".
            if(typeFrom == TYPE_FROM_CHAT){
                title = getString(R.string.imagepicker_folder_title) + " " + groupName;
            }else{
                title = getString(R.string.imagepicker_pickedpreview_title);
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    private void initView() {
        gridView = findViewById(R.id.gr_folder);
        adapter = new ImagePickerFolderAdapter(this,list);
        gridView.setAdapter(adapter);
        // Forwards the group, the caller type and the wall-post flag, so the next picker behaves
        // like this one.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            ImageFolder folder = list.get(position);
            Intent intent = new Intent(ImagePickerFolder.this, ImagePickerActivity.class);
            intent.putExtra("imageFolder",folder);
            intent.putExtra("groupName", groupName);
            intent.putExtra("typeFrom", typeFrom);
            intent.putExtra("isFromWallBoartPostActivity", isFromWallBoartPostActivity);
            startActivity(intent);
        });
    }

    private void initData() {
        // Without mounted storage no dialog or thread is started, and the grid stays empty.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(this,getString(R.string.sd_card_not_available),Toast.LENGTH_SHORT).show();
            return;
        }
        // clear imagepicker list
        com.lornevo.runtime.Runtime.getInstance().getImagePickedList().clear();
        com.lornevo.runtime.Runtime.getInstance().getImagePickedLists().clear();
        // 显示进度条
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog_progress_loading));
        new Thread(() -> {
        try {
            LogEx.d(TAG, "initData() run()");
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = ImagePickerFolder.this.getContentResolver();
            // Matches either MIME type, newest first. The first row seen for a folder is therefore
            // its most recently modified image, and that image becomes the folder's cover path.
            Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            if (mCursor == null){
                LogEx.d(TAG, "initData() run() mCursor is null!!!!");
                return;
            }
            String firstImage = null;
            final List<ImageFolder> scanned = new ArrayList<>();
            LogEx.d(TAG, "begian scan local imagefolder!!!");
            while (mCursor.moveToNext()) {
                // 获取图片的路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if (firstImage == null) {
                    firstImage = path;
                }
                // 获取该图片的父路径名
                File parentFile = new File(path).getParentFile();
                if (parentFile == null) {
                    LogEx.d(TAG, "move cursor path's parentFile is null !!! will move continue path == " + path);
                    continue;
                }
                String parentFileAbsPath = parentFile.getAbsolutePath();
                //利用一个HashSet防止多次扫描同一个文件夹，不加这个判断，图片多起来还是相当恐怖的~~
                if (mDirPaths.contains(parentFileAbsPath)) {
                    continue;
                } else {
                    mDirPaths.add(parentFileAbsPath);
                }
                // 初始化imageFloder，便于添加到list中
                ImageFolder imageFloder = new ImageFolder();
                imageFloder.setDir(parentFileAbsPath);
                imageFloder.setFirstImagePath(path);

                // list() returns null when the path cannot be read as a directory. The folder is
                // already in mDirPaths, so its remaining rows are skipped as well.
                if (parentFile.list() == null) {
                    LogEx.d(TAG, "parentFile.list() is null !!! will move continue parentFileAbsPath == " + parentFile.getAbsolutePath());
                    continue;
                }
                Log.d(TAG, "imagefolder path == " + path);
                // The extension check is case-sensitive. A folder holding a.jpg, b.png, c.gif and
                // D.JPG gets a count of 2.
                String[] fileList = parentFile.list((dir, filename) ->
                        filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg") );
                if (fileList == null || fileList.length == 0) {
                    LogEx.d(TAG, "imagefolder path == " + path + " imageArray is null !!! or length is 0 !!! will move continue");
                    continue;
                }
                int picSize = fileList.length;
                totalCount += picSize;
                imageFloder.setCount(picSize);
                LogEx.d(TAG, "imageFloder == " + imageFloder.getDir() + " imageCounts == " + imageFloder.getCount() + " firstImagePath == " + imageFloder.getFirstImagePath());
                scanned.add(imageFloder);
                // Strict comparison, so on a tie the folder reached first (the newer one) is kept.
                if (picSize > mPicsSize) {
                    mPicsSize = picSize;
                    maxNumImageFolder = parentFile;
                }
            }
             LogEx.d(TAG, "end scan local imagefolder!!! listSize == " + scanned.size());
             mCursor.close();

            // 扫描完成，辅助的HashSet也就可以释放内存了
            mDirPaths = null;
            // The runnable and the message go to the same main-thread queue in order. The list is
            // therefore filled before SCANIMAGS_FINISHED calls notifyDataSetChanged.
            handler.post(() -> list.addAll(scanned));
            handler.sendEmptyMessage(SCANIMAGS_FINISHED);
        }catch (Throwable e){
            Log.e(TAG, "initData() Thread run() error ==" , e);
        }finally {
            // The finally block also runs after the null-cursor return and after any throwable, so
            // the dialog is dismissed on every path.
            handler.sendEmptyMessage(DISSMISS_DIALOG);
        }
    }).start();
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Closes this screen on request through the local broadcast registered in
     * registerBroadcastReceiver.
     */
    class ActionReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action!=null&&action.equals(AppBuffer.IMAGEPICKERRECEIVER_ACTION)){
                // Types 181 and 182 both finish the activity. A missing type (-1) or any other
                // value is ignored.
                int mActionType = intent.getIntExtra("type", -1);
                switch (mActionType) {
                    case 181:
                        finish();
                        break;
                    case 182:
                        finish();
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        //clear imagepicker list
        com.lornevo.runtime.Runtime.getInstance().getImagePickedList().clear();
        com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().clear();
        com.lornevo.runtime.Runtime.getInstance().getImagePickedLists().clear();
        // Pairs with the registration made in onActivityCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // The dialog may still be showing if the activity is destroyed mid-scan.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private static class MyHandler extends Handler {

        private WeakReference<ImagePickerFolder> weakReference;

        MyHandler(ImagePickerFolder activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets a finished activity be collected. Messages arriving after
            // that are dropped.
            ImagePickerFolder activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case SCANIMAGS_FINISHED:
                    LogEx.d(TAG, "SCANIMAGS_FINISHED listSize == " + activity.list.size());
                    // Dismisses here as well; the finally block's DISSMISS_DIALOG follows right
                    // after on the same queue.
                    activity.mProgressDialog.dismiss();
                    activity.adapter.notifyDataSetChanged();
                    break;
                case DISSMISS_DIALOG:
                    LogEx.d(TAG, "DISSMISS_DIALOG listSize == " + activity.list.size());
                    activity.mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}
