/*
 * Runs a portrait, full-screen camera screen with a bottom-sheet gallery of recent device images,
 * where the user can shoot, record, edit one image or pick several. onCreate reads the launch
 * extras, binds views, wires the camera and button callbacks, then builds a horizontal strip
 * adapter and a grid adapter that a single background MediaStore query fills. Selection state
 * lives in selectionList and isLongSelection, which the shared selection listener, the back
 * handler and the send and check buttons read and change. Results leave in one of two ways:
 * setResult with a CameraResultCode value followed by finish, or an ImageEvent posted on RxBus
 * followed by finish. Editing goes through IMGEditActivity under request code 10. The editor's
 * output path is kept in mImageFile, which is saved and restored across recreation.
 */
package com.lornevo.activities.camera;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.ui.photoviewer.event.ImageEvent;
import com.cjt2325.cameralibrary.CaptureLayout;
import com.cjt2325.cameralibrary.Img;
import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.adapter.InstantImageAdapter;
import com.cjt2325.cameralibrary.adapter.MainImageAdapter;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.cjt2325.cameralibrary.util.Utility;
import com.cjt2325.cameralibrary.utility.HeaderItemDecoration;
import com.cjt2325.cameralibrary.viewlistener.OnSelectionListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import me.alnerix.imaging.IMGEditActivity;

public class CameraActivity extends AppCompatActivity {

    private static final String TAG = "CameraActivity";
    /**
     * Extra key for the file path returned to the caller: the video's first-frame thumbnail after
     * recording, or the editor's output file after editing.
     */
    public static String PATH = "path";

    static {
        // Runs once when the class loads, before any layout is inflated, so vector drawables
        // referenced from resources resolve through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private JCameraView jCameraView;
    private FrameLayout mMainFrameLayout;
    private CaptureLayout mCaptureLayout;

    private View mStatusBarBg;
    /**
     * Save path handed to the editor, which onActivityResult reads for request 10; it is stored
     * under "imageFile" in the saved state so it survives activity recreation.
     */
    private File mImageFile;

    /**
     * The values in this group are filled from the launch intent extras in onCreate; they stay 0,
     * false or null when the intent has no extras.
     */
    private int type;
    private int typeFrom;
    private boolean isNeedClip;
    private String groupName;

    private CoordinatorLayout mMainContent;
    private FrameLayout mSendButton;
    private TextView mImgCount;
    private FrameLayout mBottomSheet;
    private RecyclerView mRecyclerView;
    private TextView mFastscrollBubble;
    private FrameLayout mFastscrollScrollbar;
    private ImageView mFastscrollTrack;
    private ImageView mFastscrollHandle;
    private FrameLayout mTopbar;
    private ImageView mSelectionBack;
    private TextView mSelectionCount;
    private TextView mSelectionOk;
    private ImageView mSelectionCheck;
    private RecyclerView mInstantRecyclerView;
    /**
     * Set from the height of the soft navigation bar in initRecyclerView.
     */
    private int mBottomBarHeight;

    private MainImageAdapter mMainImageAdapter;
    private InstantImageAdapter mInstantImageAdapter;

    private BottomSheetBehavior<FrameLayout> mBottomSheetBehavior;
    /**
     * Images picked in multi-select mode, in tap order, capped at canSelectCount; each entry
     * records its adapter position so onBackPressed can unmark it later.
     */
    private ArrayList<Img> selectionList = new ArrayList<>();
    /**
     * While true, a tap toggles selection instead of opening the editor. Set by a long press or
     * the check button; cleared when the list empties or on back.
     */
    private boolean isLongSelection;
    private int colorPrimaryDark;
    /**
     * Holds the media-query subscription; onDestroy clears it so its result is not delivered to
     * the adapters after the screen is gone.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Maximum number of picks. The check `canSelectCount <= size` refuses the fourth pick: with 3
     * already selected, 3 <= 3 shows the limit toast.
     */
    private int canSelectCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so that a request-10 result delivered after recreation
        // still has a path to report.
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null) {
            mImageFile = new File(savedInstanceState.getString("imageFile"));
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        colorPrimaryDark = ResourcesCompat.getColor(getResources(), R.color.design_default_color_primary, getTheme());

        // On API 28 and later, content may extend into the display cutout on the short edges,
        // matching the immersive flags set in onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The layout must be inflated before initView, because findViewById only finds views in
        // the inflated content.
        setContentView(R.layout.activity_camera);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt("type");
            typeFrom = extras.getInt("typeFrom");
            isNeedClip = extras.getBoolean("isNeedClip", false);
            groupName = extras.getString("groupName", null);
        }
        // Order matters: initView binds the views that initEvent and initRecyclerView use, and
        // initRecyclerView creates the adapters before updateImage's subscriber adds items to
        // them.
        initView();
        initEvent();
        Log.i("CJT", DeviceUtil.getDeviceModel());

        initRecyclerView();
        updateImage();
        setBottomSheetBehivor();
    }

    /**
     * Attaches the bottom-sheet behaviour with a 320dp peek height converted to pixels; onSlide
     * drives the switch between the instant strip and the full grid.
     */
    private void setBottomSheetBehivor() {
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);
        mBottomSheetBehavior.setPeekHeight((int) Utility.convertDpToPixel(320, this));
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Called for every slide offset, so visibility of the strip, grid, status bar
                // background, top bar, send button and capture layout follows the drag
                // continuously.
                Utility.manipulateVisibility(CameraActivity.this, slideOffset, mInstantRecyclerView, mRecyclerView, mStatusBarBg, mTopbar, null, mSendButton, false, mCaptureLayout);
                // The exact float comparisons match only the end points. At 1.0 (fully open) the
                // grid is shown and refreshed so marks made in the strip appear, and the send
                // button is hidden; at 0 (collapsed) the strip is refreshed and the count updated.
                if (slideOffset == 1.0f) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mMainImageAdapter.notifyDataSetChanged();
                    mSendButton.setVisibility(View.GONE);
                } else if (slideOffset == 0f) {
                    mInstantImageAdapter.notifyDataSetChanged();
                    mImgCount.setText(String.valueOf(selectionList.size()));
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Clears the selection, then reads up to 100 images from the cursor on the IO scheduler,
     * builds a list with date header items inserted, and hands it to both adapters on the main
     * thread.
     */
    private void updateImage() {
        selectionList.clear();
        Disposable disposable = Observable.create(emitter -> {
            ArrayList<Img> imgList = null;
            String absolutePathOfFolder = "";
            Uri imgUri;
            String imgPath;
            String thumbPath;
            String imgName;
            Cursor cursor = Utility.getCursor(this);
            // With a null cursor the emitter returns without emitting anything, so both adapters
            // stay empty and no error is logged.
            if (cursor == null)
                return;
            imgList = new ArrayList<Img>();
            // Caps the rows read: a cursor with 40 rows gives limit 40, while one with 250 rows
            // gives 100.
            int limit = 100;
            if (cursor.getCount() < 100) {
                limit = cursor.getCount();
            }
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int columnPathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            String datetext_prev = "";
            for (int i = 0; i < limit; i++) {
                // The cursor starts before its first row, so it moves before each read; limit
                // never exceeds getCount, so it never moves past the end.
                cursor.moveToNext();
                // Builds the image's content URI by appending its _ID to the external images URI;
                // the DATA column gives the file path.
                imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + cursor.getInt(columnIndex));
                imgPath = cursor.getString(columnPathIndex);
                imgName = "";
                thumbPath = absolutePathOfFolder;
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(cursor.getLong(dataColumnIndex));
                // Rows are grouped by the label Utility.getDateDifference returns for the
                // DATE_TAKEN time, not by the raw date.
                String datetext = Utility.getDateDifference(this, cal);

                // a header item starts each new date group
                if (!datetext_prev.equalsIgnoreCase("" + datetext)) {
                    datetext_prev = "" + datetext;
                    // Only consecutive rows are grouped. Rows labelled A, A, B give five items:
                    // header A, image, image, header B, image. If labels alternate, the same label
                    // gets more than one header. A header Img has the label as its first argument
                    // and empty name and path.
                    Img img = new Img("" + datetext, imgName, thumbPath, "");
                    imgList.add(img);
                }
                Img img = new Img("" + datetext_prev, "" + imgUri, imgPath, "");
                imgList.add(img);
            }
            cursor.close();
            // Emits the whole list once; onComplete is never called.
            emitter.onNext(imgList);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            Logger.d(o);
            mMainImageAdapter.addImageList((ArrayList<Img>) o);
            mInstantImageAdapter.addImageList((ArrayList<Img>) o);
        }, throwable -> Logger.e(throwable, ""));
        mCompositeDisposable.add(disposable);
    }

    /**
     * The horizontal strip and the three-column grid both report to mOnSelectionListener, so a
     * pick in either updates the shared selectionList.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mInstantRecyclerView.setLayoutManager(linearLayoutManager);
        mInstantImageAdapter = new InstantImageAdapter(this);
        mInstantImageAdapter.addOnSelectionListener(mOnSelectionListener);
        mInstantRecyclerView.setAdapter(mInstantImageAdapter);

        mRecyclerView.addOnScrollListener(mOnScrollListener);

        mBottomBarHeight = Utility.getSoftButtonsBarSizePort(this);
        mMainImageAdapter = new MainImageAdapter(this);
        mMainImageAdapter.addOnSelectionListener(mOnSelectionListener);
        // With three spans, a header fills a whole row while images take one span each, so images
        // sit three to a row under each header.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 is a date header spanning the full row
                return mMainImageAdapter.getItemViewType(position) == 1
                        ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mMainImageAdapter);

        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration(this, mMainImageAdapter);
        mRecyclerView.addItemDecoration(headerItemDecoration);


    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };


    /**
     * Shared by both adapters. A tap toggles selection in selection mode and otherwise opens the
     * editor; a long press always enters selection mode and toggles the image.
     */
    private OnSelectionListener mOnSelectionListener = new OnSelectionListener() {
        @Override
        public void onClick(Img obj, View sharedView, int position) {
            if (isLongSelection) {
                // An image already in the list is removed and unmarked in both adapters at the
                // reported position.
                if (selectionList.contains(obj)) {
                    selectionList.remove(obj);
                    mInstantImageAdapter.select(false, position);
                    mMainImageAdapter.select(false, position);
                } else {
                    // Refuses a new pick once the cap is reached, showing the current count in the
                    // toast; nothing is changed.
                    if (canSelectCount <= selectionList.size()) {
                        Toast.makeText(CameraActivity.this, String.format(getResources().getString(R.string.selection_limiter_pix), selectionList.size()), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Stores the position so onBackPressed can find and unmark this item in both
                    // adapters.
                    obj.setPosition(position);
                    selectionList.add(obj);
                    mInstantImageAdapter.select(true, position);
                    mMainImageAdapter.select(true, position);
                }
                // Removing the last pick leaves selection mode: the top bar turns white, the back
                // arrow is tinted, the check button is shown again, and the send button scales
                // from 1 to 0 about its centre over 300 ms.
                if (selectionList.size() == 0) {
                    isLongSelection = false;
                    mSelectionCheck.setVisibility(View.VISIBLE);
                    DrawableCompat.setTint(mSelectionBack.getDrawable(), colorPrimaryDark);
                    mTopbar.setBackgroundColor(Color.parseColor("#ffffff"));
                    Animation mSlideOut = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mSlideOut.setFillAfter(true);
                    mSlideOut.setDuration(300);
                    mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mSendButton.setVisibility(View.GONE);
                            // Because fillAfter keeps the scaled-to-zero transform, the animation
                            // is cleared after hiding the button so a later scale-in starts from a
                            // clean state.
                            mSendButton.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mSendButton.startAnimation(mSlideOut);
                }
                // Refreshed after every change, including a removal, so the top-bar text and the
                // badge always match the list size.
                mSelectionCount.setText(String.format("%s %d", getResources().getString(R.string.pix_selected), selectionList.size()));
                mImgCount.setText(String.valueOf(selectionList.size()));
            } else {
                // Outside selection mode a tap opens the editor with a new random .jpg file in the
                // cache directory as the save path. The result comes back under request code 10,
                // and onActivityResult reports mImageFile.
                obj.setPosition(position);
                mImageFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
                String url = obj.getUrl();
                File file = new File(url);
                startActivityForResult(new Intent(CameraActivity.this, IMGEditActivity.class)
                        .putExtra("IMAGE_URI", obj.getContentUrl())
                        .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
                        .putExtra(IMGEditActivity.ACTIVITY_FROM, IMGEditActivity.CAMERA),10);
                DrawableCompat.setTint(mSelectionBack.getDrawable(), colorPrimaryDark);
                mTopbar.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }

        @Override
        public void onLongClick(Img obj, View sharedView, int position) {
            // Enters selection mode. The send button scales in only for the first pick, and only
            // while the sheet is not fully expanded, since onSlide hides it when expanded.
            Utility.vibe(CameraActivity.this, 50);
            isLongSelection = true;
            if (selectionList.size() == 0 && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                mSendButton.setVisibility(View.VISIBLE);
                Animation mSlideOut = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                mSlideOut.setFillAfter(true);
                mSlideOut.setDuration(300);
                mSendButton.startAnimation(mSlideOut);
            }

            if (selectionList.contains(obj)) {
                selectionList.remove(obj);
                mInstantImageAdapter.select(false, position);
                mMainImageAdapter.select(false, position);
            } else {
                // Same cap as in onClick: with canSelectCount 3, the fourth long press only shows
                // the toast.
                if (canSelectCount <= selectionList.size()) {
                    Toast.makeText(CameraActivity.this, String.format(getResources().getString(R.string.selection_limiter_pix), selectionList.size()), Toast.LENGTH_SHORT).show();
                    return;
                }
                obj.setPosition(position);
                selectionList.add(obj);
                mInstantImageAdapter.select(true, position);
                mMainImageAdapter.select(true, position);
            }

            // Switches the top bar to selection styling: the check button is hidden, the
            // background uses the primary colour, and the back arrow is tinted white.
            mSelectionCheck.setVisibility(View.GONE);
            mTopbar.setBackgroundColor(colorPrimaryDark);
            mSelectionCount.setText(String.format("%s %d", getResources().getString(R.string.pix_selected), selectionList.size()));
            mImgCount.setText(String.valueOf(selectionList.size()));
            DrawableCompat.setTint(mSelectionBack.getDrawable(), Color.parseColor("#ffffff"));
        }
    };

    private void initEvent() {
        //设置视频保存路径
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera");

        jCameraView.setFeatures(259);

        jCameraView.setMediaQuality(1600000);

        // The camera view reports its own visibility state, and the gallery frame is shown or made
        // invisible to match it.
        jCameraView.setOnCameraStateListener((isVisible) -> mMainFrameLayout.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE));
        jCameraView.setOnClickListener(view -> mMainContent.setVisibility(View.INVISIBLE));
        // Editing a just-taken photo passes its path to the editor as a file URI, under the same
        // request code 10 as editing from the gallery, so both paths share one result branch.
        jCameraView.onSetEditClickListener((path) -> {
            File file = new File(path);
            mImageFile = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
            startActivityForResult(new Intent(CameraActivity.this, IMGEditActivity.class)
                    .putExtra("IMAGE_URI", Uri.fromFile(file).toString())
                    .putExtra("IMAGE_SAVE_PATH", mImageFile.getAbsolutePath())
                    .putExtra(IMGEditActivity.ACTIVITY_FROM, IMGEditActivity.CAMERA),10);
        });
        //错误监听
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误回调
                Log.i("camera", "camera error");
                Intent intent = new Intent();
                // On a camera error the screen finishes with result code 103, a value not listed
                // in CameraResultCode.
                CameraActivity.this.setResult(103, intent);
                CameraActivity.this.finish();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(CameraActivity.this, "给点录音权限可以?", Toast.LENGTH_SHORT).show();
            }
        });
        //JCameraListener 拍照，拍下视频，录制
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                Log.d(TAG, "captureSuccess: ");
                String path = FileUtil.saveBitmap("JCamera", bitmap);
                ImageEvent imageEvent = new ImageEvent();
                imageEvent.setFilePath(path);
                RxBus.create().postE(imageEvent);
                CameraActivity.this.finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                Log.d(TAG, "recordSuccess: ");
                String fristPath = FileUtil.saveBitmap("JCamera", firstFrame);
                Log.i("CJT", "url = " + url + ", Bitmap = " + fristPath);
                Intent intent = new Intent();
                intent.putExtra(PATH, fristPath);
                intent.putExtra("video_url", url);
                CameraActivity.this.setResult(CameraResultCode.Result_Record, intent);
                CameraActivity.this.finish();
            }
        });

        //左边按钮点击事件
        jCameraView.setLeftClickListener(() -> finish());

        //右边按钮点击事件
        jCameraView.setRightClickListener(() -> {
            Toast.makeText(CameraActivity.this, "Right", Toast.LENGTH_SHORT).show();
        });

        // The back arrow in the top bar only collapses the sheet; it does not clear the selection.
        mSelectionBack.setOnClickListener((view) -> {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });

        // Applies selection styling, then at once posts the current selectionList as an ImageEvent
        // and finishes, so the styling is set just before the screen closes.
        mSelectionCheck.setOnClickListener((view) -> {
            mTopbar.setBackgroundColor(colorPrimaryDark);
            mSelectionCount.setText(getResources().getString(R.string.pix_tap_to_select));
            mImgCount.setText(String.valueOf(selectionList.size()));
            DrawableCompat.setTint(mSelectionBack.getDrawable(), Color.parseColor("#ffffff"));
            isLongSelection = true;
            mSelectionCheck.setVisibility(View.GONE);
            ImageEvent imageEvent = new ImageEvent();
            imageEvent.setFileImages(selectionList);
            RxBus.create().postE(imageEvent);
            CameraActivity.this.finish();
        });

        // Sends the current picks through RxBus rather than as an activity result, then closes.
        mSendButton.setOnClickListener((view) -> {
            ImageEvent imageEvent = new ImageEvent();
            imageEvent.setFileImages(selectionList);
            RxBus.create().postE(imageEvent);
            CameraActivity.this.finish();
        });
    }

    @Override
    public void onBackPressed() {
        if (selectionList.size() > 0) {
            for (Img img : selectionList) {
                mMainImageAdapter.getItemList().get(img.getPosition()).setSelected(false);
                mMainImageAdapter.notifyItemChanged(img.getPosition());
                mInstantImageAdapter.getItemList().get(img.getPosition()).setSelected(false);
                mInstantImageAdapter.notifyItemChanged(img.getPosition());
            }
            isLongSelection = false;
            // The check button returns only when more than one pick is allowed; with
            // canSelectCount at 3 it is always shown.
            if (canSelectCount > 1)
                mSelectionCheck.setVisibility(View.VISIBLE);
            DrawableCompat.setTint(mSelectionBack.getDrawable(), colorPrimaryDark);
            mTopbar.setBackgroundColor(Color.parseColor("#ffffff"));
            Animation mSlideOut = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mSlideOut.setFillAfter(true);
            mSlideOut.setDuration(300);
            mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSendButton.setVisibility(View.GONE);
                    mSendButton.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSendButton.startAnimation(mSlideOut);
            // Cleared only after the loop, because the loop iterates over this list.
            selectionList.clear();
        } else {
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else super.onBackPressed();
        }
    }

    /**
     * Binds the views. The camera view is given the capture layout and registered as a lifecycle
     * observer, so it follows the activity's lifecycle events.
     */
    private void initView() {
        Utility.getScreenSize(this);
        mSendButton = findViewById(R.id.sendButton);
        mMainFrameLayout = findViewById(R.id.mainFrameLayout);
        mStatusBarBg = findViewById(R.id.status_bar_bg);
        mImgCount = findViewById(R.id.img_count);
        mCaptureLayout = findViewById(R.id.capture_layout);
        jCameraView = findViewById(R.id.jcameraview);
        jCameraView.initCapture(mCaptureLayout);
        getLifecycle().addObserver(jCameraView);

        mMainContent = findViewById(R.id.main_content);
        mBottomSheet = findViewById(R.id.bottom_sheet);
        mRecyclerView = findViewById(R.id.recyclerView);
        mFastscrollBubble = findViewById(R.id.fastscroll_bubble);
        mFastscrollScrollbar = findViewById(R.id.fastscroll_scrollbar);
        mFastscrollTrack = findViewById(R.id.fastscroll_track);
        mFastscrollHandle = findViewById(R.id.fastscroll_handle);
        mTopbar = findViewById(R.id.topbar);
        mSelectionBack = findViewById(R.id.selection_back);
        mSelectionCount = findViewById(R.id.selection_count);
        mSelectionOk = findViewById(R.id.selection_ok);
        mSelectionCheck = findViewById(R.id.selection_check);
        mInstantRecyclerView = findViewById(R.id.instantRecyclerView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 copies the source, large and small file paths and their width/height arrays
        // into a new intent returned as Result_Capture; a null intent or a non-OK result is
        // ignored.
        if (requestCode == 2) {
            if ((data != null) && (resultCode == RESULT_OK)) {
                String sourceFilePath = data.getStringExtra("sourceFilePath");
                String bigFilePath = data.getStringExtra("bigFilePath");
                String smallFilePath = data.getStringExtra("smallFilePath");
                int[] smallWH = data.getIntArrayExtra("smallWH");
                int[] bigWH = data.getIntArrayExtra("bigWH");
                Intent intent = new Intent();
                intent.putExtra("sourceFilePath", sourceFilePath);
                intent.putExtra("bigFilePath", bigFilePath);
                intent.putExtra("smallFilePath", smallFilePath);
                intent.putExtra("smallWH", smallWH);
                intent.putExtra("bigWH", bigWH);
                setResult(CameraResultCode.Result_Capture, intent);
                finish();
            }
        } else if (requestCode == 10) {
            if (resultCode != RESULT_CANCELED) {
                // The editor may return no intent, so an empty one is created before the output
                // path is added.
                if (data == null) data = new Intent();
                // Reports the save path chosen when the editor was launched; this branch runs for
                // any result except RESULT_CANCELED.
                data.putExtra(PATH, mImageFile.getAbsolutePath());
                setResult(CameraResultCode.Result_Capture, data);
                finish();
            }
        }
        // Runs for every request code: a cancelled result puts the capture controls back into
        // their initial state so the user can shoot again.
        if (resultCode == RESULT_CANCELED) {
            jCameraView.resetCaptureLayout();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when an edit has been started; onCreate restores it from the "imageFile" key.
        if (mImageFile != null) outState.putString("imageFile", mImageFile.getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the media-query subscription so a late result does not reach the adapters of a
        // destroyed screen.
        mCompositeDisposable.clear();
    }
}
