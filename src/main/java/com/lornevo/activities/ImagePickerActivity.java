/*
 * Lets the user pick images from one folder in a grid and, on confirmation, either opens the
 * multi-image editor or compresses the picks and broadcasts them to the screen that started it.
 * The folder arrives as an intent extra. A worker thread lists and sorts its image files and hands
 * them to the main thread through MyHandler, and the grid adapter reads that same list. Each grid
 * click goes through MyHandler's CLICKED_CHECKBOX case, which edits the picked-path list and
 * caption map held by the Runtime singleton and posts add or remove events on RxBus. Compression
 * runs on a worker thread that fills compressedList and compressErrorList, and the
 * COMPRESS_FINISHED message ends the flow once every picked path is accounted for.
 */
package com.lornevo.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.ImageData;
import com.lornevo.data.ImageFolder;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.ImagePickerAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.lornevo.view.AddImageEvent;
import com.lornevo.view.ImageEditPagerActivity;
import com.lornevo.view.RemoveEvent;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.dradeza.CommandCenter;
import org.util.SortedMap;

public class ImagePickerActivity extends BaseNewActivity {

    private static final String TAG = "ImagePickerActivity";
    /**
     * Message codes handled by MyHandler: SCANIMAGE_FINISHED ends loading, CLICKED_CHECKBOX
     * toggles the path carried in msg.obj, and COMPRESS_FINISHED checks whether compression is
     * complete.
     */
    public static final int SCANIMAGE_FINISHED = 0;

    public static final int CLICKED_CHECKBOX = 1;

    private static final int COMPRESS_FINISHED = 2;

    private GridView gridView;
    private ImagePickerAdapter adapter;
    private MyHandler handler;
    private ImageFolder imageFolder;

    private File curFile;
    private ProgressDialog mProgressDialog;


    // 操作actionBar
    private ActionBar actionBar;

    private ActionReciver receiver;
    /**
     * Set from the intent; when true the title count includes earlier picks and the preview menu
     * item compresses instead of opening the editor.
     */
    private boolean isFromWallBoartPostActivity = false;
    /**
     * Computed in onActivityCreate as 9 minus Runtime's remaining count, so 4 remaining gives 5
     * already chosen.
     */
    private int choosedImageNo;//所选择的图片数量

    private int typeFrom;

    /**
     * Compression results keyed "key" plus the path's index in the picked list, so
     * sendBroadCast2Chat can rebuild them in pick order; compressErrorList holds the paths whose
     * compression threw.
     */
    private SortedMap<String, ImageData> compressedList = new SortedMap<>();
    private List<String> compressErrorList = new ArrayList<>();

    /**
     * Backing list shared with the adapter; initData appends to it on the main thread through a
     * posted runnable.
     */
    private List<String> list = new ArrayList<>();
    private String groupName = "";

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // 使用actionbar
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // requestWindowFeature must run before any content is added, which is why it comes before
        // super and setContentView.
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.imagepicker);

        initActionBar();

        LogEx.d(TAG, "onActivityCreate()");

        // The handler is created before initView because the adapter and the item click listener
        // both take it.
        handler = new MyHandler(this);

        imageFolder = (ImageFolder) getIntent().getSerializableExtra("imageFolder");
        groupName = getIntent().getStringExtra("groupName");
        typeFrom = getIntent().getIntExtra("typeFrom", -1);
        isFromWallBoartPostActivity = getIntent().getBooleanExtra("isFromWallBoartPostActivity", false);

        if (isFromWallBoartPostActivity) {
            choosedImageNo = 9 - Runtime.getInstance().getPostRemainingPicNum();
        }

        initView();
        initData();
        registerBroadcastReceiver();

        // Sets the pick cap enforced in CLICKED_CHECKBOX: chat allows 9, a note post allows
        // Runtime's remaining count, and any other source keeps the field default of 9.
        if (typeFrom == ImagePickerFolder.TYPE_FROM_CHAT) {
            curMaxRemainingNum = 9;
        } else if (typeFrom == ImagePickerFolder.TYPE_FROM_NOTEPOST) {
            curMaxRemainingNum = Runtime.getInstance().getPostRemainingPicNum();
        }
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 设置当前activity页面显示返回按钮
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            // 设置左上角返回按钮图标
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.action_bar_notedetail));
            // With a null title this changes the title only when picks already exist, replacing
            // the text set just above with the count.
            updateAcitionBarTitile(null);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Refreshing here makes the checkmarks and count follow Runtime's shared picked list,
        // which other code can change while this screen is hidden.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateAcitionBarTitile(imageFolder.getName());
    }


    private void initView() {
        gridView = (GridView) this.findViewById(R.id.gr_imagepicker);

        adapter = new ImagePickerAdapter(ImagePickerActivity.this, handler, list);
        gridView.setAdapter(adapter);
        // The click is routed through the handler instead of being handled inline, so all toggle
        // logic lives in the CLICKED_CHECKBOX case.
        gridView.setOnItemClickListener((parent, view, position, id) -> {

            // 重新过滤本地图片路径，是为了防止列表相邻图片被删除后列表中的图片地址不刷新

            DataUtil.filterImageUrlFromLocalImagePath(list);

            Message msg = handler.obtainMessage();
            msg.what = CLICKED_CHECKBOX;
            msg.obj = list.get(position);
            handler.sendMessage(msg);
        });
    }

    private void initData() {
        // Without a folder extra no scan starts and no dialog is shown, leaving the grid empty.
        if (imageFolder == null) {
            return;
        }
        updateAcitionBarTitile(imageFolder.getName());
        curFile = new File(imageFolder.getDir());
        mProgressDialog = ProgressDialog.show(
                this, null,
                getString(R.string.dialog_progress_loading));

        // The folder is listed and filtered on a worker thread so file reads and size checks stay
        // off the main thread.
        new Thread(() -> {
            final List<String> found = new ArrayList<>();
            try {
                LogEx.d(TAG, "begian list data()");
                File[] files = curFile.listFiles();
                LogEx.d(TAG, "begian sort data");
                if (files != null && files.length > 0) {
                    // Sorts newest first by lastModified: a file at 2000 compared with one at 1000
                    // returns -1, so it sorts ahead; equal times return 0.
                    Arrays.sort(files, (file0, file1) -> {
                        Long time0 = file0.lastModified();
                        Long time1 = file1.lastModified();
                        if (time0 > time1) {
                            return -1;
                        }
                        if (time0 < time1) {
                            return 1;
                        } else {
                            return 0;
                        }
                    });
                }
                LogEx.d(TAG, "begian fiter data by name");
                if (files != null) {
                    for (File file : files) {
                        String fileName = file.getName();
                        // Only names ending in .jpg, .png or .jpeg (endsWith is case-sensitive)
                        // are considered, and a file is kept only if it is non-empty and
                        // Utils.isDesturbed returns true for its path.
                        if (fileName.endsWith(".jpg")
                                || fileName.endsWith(".png")
                                || fileName.endsWith(".jpeg")) {
                            if (file.length() > 0 && Utils.isDesturbed(file.getAbsolutePath())) {
                                found.add(file.getAbsolutePath());
                            }
                        }
                    }
                }
                LogEx.d(TAG, "initData() list.size() == " + found.size());
            } catch (Exception e) {
                Log.e(TAG, "initData() run error ==  ", e);
            } finally {
                // Both steps sit in finally so the dialog is dismissed even after an exception;
                // whatever was found is appended on the main thread, and because
                // SCANIMAGE_FINISHED is delayed 500 ms it is handled after that append, so
                // notifyDataSetChanged sees the new paths.
                handler.post(() -> list.addAll(found));
                handler.sendEmptyMessageDelayed(SCANIMAGE_FINISHED, 500);
            }
        }).start();
    }

    private void registerBroadcastReceiver() {
        // 注册接收从更新界面发布的广播消息
        IntentFilter mFilter = new IntentFilter(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        receiver = new ActionReciver();
        // The receiver stays registered until onActivityDestroy unregisters it.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(receiver, mFilter);
    }

    /**
     * 更新actionbar标题
     *
     * @param title
     */
    private void updateAcitionBarTitile(String title) {
        // Example: from the wall-board post with choosedImageNo 5 and 2 picks, the format argument
        // is "7", otherwise it is "2"; the formatted text is always followed by "/9".
        if (Runtime.getInstance().getImagePickedList().size() > 0) {
            String txt = I18nUtils.formatString(this,
                    R.string.imagepicker_pickednum_title,
                    new String[]{
                            isFromWallBoartPostActivity ? String.valueOf(choosedImageNo + Runtime.getInstance()
                                    .getImagePickedList().size())
                                    : String.valueOf(Runtime.getInstance().getImagePickedList().size())
                    });

            actionBar.setTitle(txt + "/" + 9);
        } else {
            // With no picks, a null or empty title leaves the current title unchanged.
            if (title != null && !"".equals(title) && actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 加载actionbar菜单
        menu.clear();
        // Clearing first keeps items from piling up, since this runs every time the menu is
        // prepared.
        getMenuInflater().inflate(R.menu.imagepicker_actionbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        // Does nothing when nothing is picked; otherwise the wall-board path compresses and
        // broadcasts, and every other source opens ImageEditPagerActivity with the same folder.
        if (itemId == R.id.actionbar_image_preview) {
            if (Runtime.getInstance().getImagePickedList().size() > 0) {
                if (isFromWallBoartPostActivity) {
                    dealWithImageCompress();
                } else {
                    // 跳转到多图编辑页面
                    Intent intent = new Intent(this,
                            ImageEditPagerActivity.class);
                    intent.putExtra("imageFolder", imageFolder);
                    startActivity(intent);
                }
            }
        }
        // Reports every item as handled, including ids this method does not match.
        return true;
    }

    /**
     * Holds the activity weakly, so messages from the scan and compression threads that arrive
     * after the activity is gone are dropped by the null check instead of keeping it alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ImagePickerActivity> weakReference;

        public MyHandler(ImagePickerActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ImagePickerActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case SCANIMAGE_FINISHED:
                    activity.mProgressDialog.dismiss();
                    activity.adapter.notifyDataSetChanged();
                    break;
                case CLICKED_CHECKBOX:
                    String url = (String) msg.obj;
                    if (url != null && url.length() > 0) {
                        // A path already in the picked list is removed; otherwise it is added,
                        // subject to the cap.
                        if (Runtime.getInstance().getImagePickedList().contains(url)) {

                            //查找index位移
                            int indexTmp = Runtime.getInstance().getImagePickedList().indexOf(url);
                            Runtime.getInstance().getImagePickedList().remove(url);
                            RemoveEvent event = new RemoveEvent();
                            event.setIndex(indexTmp);

                            RxBus.create().postE(event);

                            if (Runtime.getInstance().getImagePickedListText().containsKey(url)) {
                                Runtime.getInstance().getImagePickedListText().remove(url);
                            }

                        } else {
                            // Adding stops with a toast once the picked count equals
                            // curMaxRemainingNum; with a cap of 9 and 9 picks, a tenth click only
                            // shows the message.
                            if (Runtime.getInstance().getImagePickedList().size() == activity.curMaxRemainingNum) {
                                Toast.makeText(activity, activity.getString(R.string.share_media_max_num_is1),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            Runtime.getInstance().getImagePickedList().add(url);

                            // The path was just appended, so this is the last position, e.g. 3
                            // when three were picked before.
                            int indexTmp = Runtime.getInstance().getImagePickedList().indexOf(url);

                            AddImageEvent event = new AddImageEvent();
                            event.setIndex(indexTmp);
                            event.setPath(url);

                            RxBus.create().postE(event);
                        }

                        // Both branches then refresh the grid checkmarks and the title count.
                        activity.adapter.notifyDataSetChanged();
                        activity.updateAcitionBarTitile(activity.imageFolder.getName());
                    }
                    break;
                case COMPRESS_FINISHED:
                /* 检查完成 */

                    LogEx.d(TAG, "compressErrorList size == " + activity.compressErrorList.size() + " compressedList size == " + activity.compressedList.size());
                    // Acts only once each picked path has either a result or an error entry; 3
                    // picks with 2 compressed and 1 failed counts as done.
                    if ((activity.compressErrorList.size() + activity.compressedList.size()) == Runtime.getInstance()
                            .getImagePickedList().size()) {

                        //如果有压缩失败的，提示用户
                        if (activity.compressErrorList.size() > 0) {
                            // Failed paths are joined, each preceded by a space, into one toast.
                            String text = "";
                            for (String failedPath : activity.compressErrorList) {
                                text += ' ' + failedPath;
                            }
                            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                        }

                        ProgressDialogUtil.dismiss(activity);

                        // Clearing before sendBroadCast2Chat is fine because that method reads
                        // compressedList, not the picked list; it leaves the next picking session
                        // starting empty.
                        Runtime.getInstance().getImagePickedList().clear();
                        Runtime.getInstance().getImagePickedListText().clear();

                        // The type 182 broadcast also matches this activity's own receiver, whose
                        // 182 case calls finish.
                        activity.sendBroadCast2ClosePreUIBySend();
                        activity.sendBroadCast2Chat();
                        activity.finish();
                    }
                    break;
            }
        }
    }

    /**
     * Loads paths by asking MediaStore for images whose DATA path contains the folder path, newest
     * modification first, then puts the folder's cover image first if the query missed it.
     */
    private void scanImageEx() {
        if (imageFolder == null) {
            return;
        }
        updateAcitionBarTitile(imageFolder.getName());
        curFile = new File(imageFolder.getDir());
        mProgressDialog = ProgressDialog.show(
                this, null, getString(R.string.dialog_progress_loading));
        new Thread(() -> {
            try {
                ContentResolver mContentResolver = getContentResolver();
                // The surrounding % lets LIKE match the folder path anywhere inside DATA.
                String imagefolerPath = "%" + imageFolder.getDir() + "%";

                LogEx.d(TAG, "begian scanImages() imagefolerPath == " + imagefolerPath);
                // Only DATA is projected, so getColumnIndex returns -1 for _ID, DISPLAY_NAME, SIZE
                // and DATE_MODIFIED and those logging blocks are skipped; only the path reaches
                // the list.
                String[] imageProjection = new String[]{
                        MediaStore.Images.Media.DATA};
                Cursor mCursor = mContentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        imageProjection, MediaStore.Images.Media.DATA
                                + " like ? ", new String[]{imagefolerPath},
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (mCursor != null) {
                    mCursor.moveToPosition(-1);
                    while (mCursor.moveToNext()) {
                        LogEx.d(TAG, "=========");
                        int index = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
                        if (index >= 0) {
                            String id = mCursor.getString(index);
                            LogEx.d(TAG, "id== " + id);
                        }
                        index = mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        if (index >= 0) {
                            String name = mCursor.getString(index);
                            LogEx.d(TAG, "name== " + name);
                        }
                        index = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (index >= 0) {
                            String data = mCursor.getString(index);
                            list.add(data);
                            LogEx.d(TAG, "data== " + data);
                        }
                        index = mCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                        if (index >= 0) {
                            String size = mCursor.getLong(index / 1024) + "kb";
                            LogEx.d(TAG, "size== " + size);
                        }
                        index = mCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                        if (index >= 0) {
                            String time = mCursor.getString(index);
                            long t = Long.parseLong(time);
                            LogEx.d(TAG, "modified== " + TimeUtil.formatLongTime(t));
                        }
                        LogEx.d(TAG, "=========");
                    }
                    mCursor.close();
                    LogEx.d(TAG, "cursor.close() list size == " + list.size());
                    // A missing cover path is inserted at position 0 so it leads the grid.
                    if (!list.contains(imageFolder.getFirstImagePath())) {
                        list.add(0, imageFolder.getFirstImagePath());
                        LogEx.d(TAG, "add missed coverImage and list size == " + list.size());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "run: error", e);
            } finally {
                // Sent without delay, unlike initData, because paths were added to the list
                // directly.
                handler.sendEmptyMessage(SCANIMAGE_FINISHED);
            }
        }).start();
    }

    /**
     * Pick cap checked in CLICKED_CHECKBOX and loop bound in sendBroadCast2Chat; defaults to 9 and
     * may be changed in onActivityCreate.
     */
    int curMaxRemainingNum = 9;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press while a progress dialog is showing only dismisses it and consumes
        // the key, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();

                return true;// 不在接着执行父类方法
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * broadcast receiver
     */
    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(AppBuffer.IMAGEPICKERRECEIVER_ACTION)) {
                    switch (intent.getIntExtra("type", -1)) {
                        // 180 refreshes the grid and title from the shared picked list; 181 and
                        // 182 both close this screen.
                        case 180:
                            adapter.notifyDataSetChanged();
                            updateAcitionBarTitile(imageFolder.getName());
                            break;
                        case 181:
                            finish();
                            break;
                        case 182:  // 用于关闭上一个界面,直接退出返回
                            finish();
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityDestroy() {
        // Unregisters the receiver added in registerBroadcastReceiver and dismisses the loading
        // dialog if one was created.
        super.onActivityDestroy();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(receiver);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 开始压缩选中的图片
     */
    private void dealWithImageCompress() {
        showLoadingDialog();
        // Both result collections are emptied before the worker starts, so COMPRESS_FINISHED's
        // count covers only this run.
        compressedList.clear();
        compressErrorList.clear();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        LogEx.d(TAG, "dealWithImageCompress() BEGAIN image counts == " + Runtime.getInstance().getImagePickedList().size());
        // 开始压缩图片
        new Thread(() -> {
            // Paths are compressed one after another; a throw records the path in
            // compressErrorList and the loop continues, and COMPRESS_FINISHED is sent once after
            // the loop.
            for (String imagePath : Runtime.getInstance().getImagePickedList()) {
                try {
                    doImageCompress(imagePath, sdf);
                } catch (Throwable e) {
                    e.printStackTrace();
                    compressErrorList.add(imagePath);
                }
            }
            handler.sendEmptyMessage(COMPRESS_FINISHED);
        }).start();
        // Runs right after the thread is started, so it logs before compression is done.
        LogEx.d(TAG, "dealWithImageCompress() END image counts == " + Runtime.getInstance().getImagePickedList().size());
    }

    protected void showLoadingDialog() {
        // Cancelling the loading dialog cancels commands matching "/lornevo/.*". This method does
        // not stop the compression thread.
        ProgressDialogUtil.showLoading(this, dialog -> {
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    protected void doImageCompress(String imagePath, SimpleDateFormat sdf) throws Throwable {
        try {
            // The path's position in the picked list names both output files and the
            // compressedList key, so paths compressed within the same second still get distinct
            // files; index 2 gives "<time>_bigger2.jpg", "<time>_small2.jpg" and key "key2".
            int index = Runtime.getInstance().getImagePickedList().indexOf(imagePath);
            String fileNameTime = sdf.format(new Date());
            String fileNameBigger = fileNameTime + "_bigger" + index + ".jpg";
            String fileNameSmall = fileNameTime + "_small" + index + ".jpg";
            String bigFilePath = DataUtil.getImagePath(Utils.getSDAbsPath()) + fileNameBigger;
            String smallFilePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + fileNameSmall;

            LogEx.d(TAG, "before compress image ");
            // The large copy is made from the source using the EXIF orientation read from it; the
            // thumbnail is then made from that large copy with arguments 0 and -1, and each
            // returned int array is stored on the ImageData.
            int[] wh = ImageUtil.compressAndSaveImage(imagePath, bigFilePath, 10,
                    ImageUtil.getExifOrientationAttribute(imagePath));

            int[] whithHeight = ImageUtil.compressAndSaveImage(bigFilePath, smallFilePath, 0, -1);
            LogEx.d(TAG, "end compress image ");

            ImageData imageData = new ImageData();

            imageData.setImagePath(imagePath);
            imageData.setBigFilePath(bigFilePath);
            imageData.setSmallFilePath(smallFilePath);
            imageData.setBigWH(wh);
            imageData.setSmallWH(whithHeight);

            // A caption entered for this path travels with the result.
            if (Runtime.getInstance().getImagePickedListText().containsKey(imagePath)) {

                String captionTxt = Runtime.getInstance().getImagePickedListText().get(imagePath);
                imageData.setCaption(captionTxt);
            }

            compressedList.put("key" + index, imageData);
        } catch (Throwable e) {
            throw e;
        }
    }

    private void sendBroadCast2ClosePreUIBySend() {
        Intent intent = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        intent.putExtra("type", 182);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Walks key0 through key(curMaxRemainingNum - 1) so results keep pick order and failed indexes
     * are skipped; with picks 0, 1 and 2 where 1 failed, results hold key0 then key2.
     */
    private void sendBroadCast2Chat() {
        List<ImageData> results = new ArrayList<>();
        for (int i = 0; i < curMaxRemainingNum; i++) {
            if (compressedList.containsKey("key" + i)) {
                ImageData imageData = compressedList.get("key" + i);
                if (imageData != null) {
                    results.add(imageData);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("multiImage", (Serializable) results);
        String action = null;
        int sendToWhatType = -1;
        // Chat and local-share sources go to the session receiver with type 98, a note post goes
        // to the post receiver with type 200, and any other source leaves action null so nothing
        // is sent.
        switch (typeFrom) {
            case ImagePickerFolder.TYPE_FROM_CHAT:
            case ImagePickerFolder.TYPE_FROM_CHAT_LOCALSHARE:
                action = AppBuffer.SESSIONRECEIVER_ACTION;
                sendToWhatType = 98;
                break;
            case ImagePickerFolder.TYPE_FROM_NOTEPOST:
                action = AppBuffer.POST_RECEIVER_ACTION;
                sendToWhatType = 200;
                break;
        }

        if (action != null) {
            Intent intent = new Intent(action);
            // 封装为一条消息
            // 发送此动态给客户端
            intent.putExtra("type", sendToWhatType);
            intent.putExtra("multiImageBundle", bundle);
            // Forwards the isFromCamera extra of the starting intent, false when absent.
            intent.putExtra("isNeedDeleteSourceFile", getIntent()
                    .getBooleanExtra("isFromCamera", false));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }
}
