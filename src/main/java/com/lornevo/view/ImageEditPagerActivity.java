/*
 * Hosts a swipeable pager of image-edit fragments, one per photo in Result.photos, and routes the
 * shared mode buttons, colour picker, caption box and undo button to whichever fragment is on
 * screen. onCreate fills Result from the runtime's picked list, then initData builds the fragments
 * and sets mCurrentFragment, and initEvent wires the adapter and listeners; setFragmentListener
 * needs mCurrentFragment set first. Sending calls onDoneClick on every fragment on an io thread,
 * posts the path and caption pairs on RxBus as one ImageEditEvent, then broadcasts locally and
 * finishes. Removing a page drops the same index from mFragmentList and Result.photos so their
 * positions stay aligned.
 */
package com.lornevo.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.image.ImageInfo;
import com.lornevo.mediascan.album.entity.Photo;
import com.lornevo.mediascan.album.result.Result;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.photoviewer.event.ImageEditEvent;
import com.lornevo.util.AppBuffer;
import com.lornevo.view.util.StorageCacheUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.alnerix.imaging.core.IMGMode;
import me.alnerix.imaging.core.ImageEditFragment;
import me.alnerix.imaging.core.ImageEditInfo;
import me.alnerix.imaging.core.adapter.ImageEditPagerAdapter;
import me.alnerix.imaging.view.IMGColorGroup;

/**
 * Acts as the click listener for the doodle and mosaic buttons; the pager adapter is given the
 * same list object as mFragmentList, so removals show up in the pager after notifyDataSetChanged.
 */
public class ImageEditPagerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ImageEditPagerActivity";
    private CustomeViewPager mVp;
    private FrameLayout mFlEdit;
    private IMGColorGroup mCgColors;
    private ImageButton mBtnUndo;
    private ImageButton mBtnSend;
    private LinearLayout mFlEditBottom;
    private TextView mImgCount;
    private ImageButton mBtnUndoAll;
    /**
     * One fragment per photo, in Result.photos order; the pager's current index is used directly
     * as an index into this list.
     */
    List<ImageEditFragment> mFragmentList;
    /**
     * Fragment of the visible page; mode, colour, undo and clip actions go to it. It is set to
     * page 0 in initData and updated on page change and at the start of onClick.
     */
    private ImageEditFragment mCurrentFragment;
    private String mDir;
    private ToggleRadioButton mRbDoodle;
    private ToggleRadioButton mRbMosaic;
    public RadioGroup mRgModes;
    private EditText mEtCaption;
    private ImageEditPagerAdapter mImageEditPagerAdapter;
    private ProgressDialog mProgressDialog;
    private CompositeDisposable mCompositeDisposable;
    private InputMethodManager mInputMethodManager;
    /**
     * Gathers one path and caption pair per fragment during a send; cleared on failure so a retry
     * does not append a second set.
     */
    private List<ImageEditInfo> imageEditInfoss = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the disposable container and the fragment list before onCreate, so initData and
     * initEvent can fill them.
     */
    public ImageEditPagerActivity() {
        mCompositeDisposable = new CompositeDisposable();
        mFragmentList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_pager);
        mDir = StorageCacheUtils.getCacheImagePath();
        Logger.d("image_path:" + mDir);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
        // Result must be filled before initData, which reads Result.photos to build the fragments.
        Result.setPaths(Runtime.getInstance().getImagePickedList());
        // initData must run before initEvent, because initEvent calls setFragmentListener, which
        // dereferences mCurrentFragment.
        initData();
        initEvent();
    }

    protected void hide() {
        // Closes the soft keyboard through the caption box's window token; flag 0 sets no extra
        // hide conditions.
        mInputMethodManager.hideSoftInputFromWindow(mEtCaption.getWindowToken(), 0);
    }

    private void initEvent() {
        mImageEditPagerAdapter = new ImageEditPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mCgColors.setOnCheckedChangeListener((group, checkedId) -> onColorChanged(mCgColors.getCheckColor()));
        mVp.setAdapter(mImageEditPagerAdapter);
        // Keeps up to nine pages on each side alive, so with up to ten photos (indexes 0 to 9) no
        // fragment is torn down while swiping.
        mVp.setOffscreenPageLimit(9);
        mVp.setCurrentItem(0);
        mVp.setOnClickListener(v -> hide());
        mEtCaption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the caption on the fragment of the current page, so each photo keeps its
                // own caption; setText calls elsewhere in this class trigger this too.
                int index = mVp.getCurrentItem();
                mFragmentList.get(index).setCaption(s.toString());
            }
        });
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Rebinds the listeners to the newly shown fragment and loads its caption and undo
                // state into the shared controls.
                mCurrentFragment = mFragmentList.get(i);
                setFragmentListener();
                mEtCaption.setText(mCurrentFragment.getCaption());
                if (mCurrentFragment.inUndoShow()) {
                    mBtnUndo.setVisibility(View.VISIBLE);
                } else {
                    mBtnUndo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mRbMosaic.setOnClickListener(this);
        mRbDoodle.setOnClickListener(this);
        // Binds the initial fragment, page 0, which initData set.
        setFragmentListener();
        mBtnSend.setOnClickListener(v -> {
            // Stays disabled until the send fails or the screen finishes, so a second tap cannot
            // start another send.
            mBtnSend.setEnabled(false);
            // Runs on an io thread: each fragment's onDoneClick saves its edit, then its save path
            // is paired with the caption read just before, in page order.
            Disposable disposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                long startTime = System.currentTimeMillis();
                for (ImageEditFragment fragment : mFragmentList) {
                    String caption = fragment.getCaption();
                    fragment.onDoneClick();
                    String path = fragment.getSaveFilePath();
                    ImageEditInfo imageEditInfo = new ImageEditInfo(path, caption);
                    Log.d(TAG, "initEvent: ");
                    imageEditInfoss.add(imageEditInfo);
                }
                long savedTime = System.currentTimeMillis();
                Log.d("SendImage", "initEvent: add photo edit" + (savedTime - startTime) + imageEditInfoss);
                ImageEditEvent event = new ImageEditEvent();
                event.setImageEditInfos(imageEditInfoss);
                RxBus.create().postE(event);
                Log.d(TAG, "initEvent: post" + (System.currentTimeMillis() - savedTime));
                // Emits a single true and never calls onComplete, so doFinally runs only on error
                // or disposal; the success path dismisses the dialog itself.
                emitter.onNext(true);
            })
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // doOnSubscribe runs on the subscribing thread, the main thread of the
                            // click handler, so the dialog can be shown from here.
                            mProgressDialog = ProgressDialog.show(ImageEditPagerActivity.this, null, "sending...");
                        }
                    })
                    .doFinally(() -> {
                        // The null and isShowing checks make it harmless if the success path
                        // already dismissed the dialog.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    })
                    .subscribe(rows -> {
                        // Tells the picker screens by local broadcast to close, then closes this
                        // screen.
                        sendBroadCast2ClosePreUIBySend();
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        finish();
                    }, throwable -> {
                        Log.e(TAG, "initEvent: send failed", throwable);
                        // Drops partial pairs so a retry starts empty, and re-enables the send
                        // button for that retry.
                        imageEditInfoss.clear();
                        mBtnSend.setEnabled(true);
                    });
            // Cleared in onDestroy, which disposes a send still in flight.
            mCompositeDisposable.add(disposable);
        });
    }

    private void onColorChanged(int checkedColor) {
        mCurrentFragment.onColorChanged(checkedColor);
    }

    private void setFragmentListener() {
        // Undo visibility follows the fragment's canUndo report; it is set INVISIBLE here but GONE
        // in onPageSelected.
        mCurrentFragment.setOnEditListner(canUndo -> mBtnUndo.setVisibility(canUndo ? View.VISIBLE : View.INVISIBLE));
        mCurrentFragment.setViewVisibleListener(visible -> {
            // When the fragment asks to show its views, the bottom bar slides in and paging is
            // turned back on, undoing what CLIP mode in onModeClick turned off.
            mFlEditBottom.setAnimation(AnimationUtils.loadAnimation(ImageEditPagerActivity.this, R.anim.popup_anim_in));
            mFlEditBottom.setVisibility(View.VISIBLE);
            mFlEdit.setVisibility(View.VISIBLE);
            mVp.setSlide(true);
        });
        mCurrentFragment.setClickListener(() -> ImageEditPagerActivity.this.hide());
        mCurrentFragment.setKeyboardListener(() -> ImageEditPagerActivity.this.hide());
        mCurrentFragment.setShowEditView(show -> {
            mFlEdit.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mFlEditBottom.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        });
    }

    private void sendBroadCast2ClosePreUIBySend() {
        // LocalBroadcastManager delivers only within this app's process, to receivers registered
        // for this action.
        Intent broadcastIntent = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        broadcastIntent.putExtra("type", 182);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    private void initData() {
        // With a single photo the remove button is hidden, so it cannot empty the pager.
        if (Result.photos.size() == 1) {
            mBtnUndoAll.setVisibility(View.GONE);
        }
        for (int i = 0; i < Result.photos.size(); i++) {
            Photo photoPath = Result.photos.get(i);
            // The index given is the photo's position at creation and is not renumbered when pages
            // are removed later.
            mFragmentList.add(ImageEditFragment.newInstance(photoPath.path, photoPath.uri, i));
            // Makes each photo's path a key in the picked map: an existing value is put back
            // unchanged, a missing one is stored as null.
            if (Runtime.getInstance().getImagePickedLists().get(photoPath.path) != null) {
                Runtime.getInstance().getImagePickedLists().put(photoPath.path, Runtime.getInstance().getImagePickedLists().get(photoPath.path));
            } else {
                Runtime.getInstance().getImagePickedLists().put(photoPath.path, null);
            }
        }
        mImgCount.setText(String.format("%d", Result.count()));
        // Requires at least one photo: get(0) throws IndexOutOfBoundsException on an empty list.
        mCurrentFragment = mFragmentList.get(0);
        // Prefills the caption from the first photo's stored ImageInfo when the map holds one for
        // its path.
        ImageInfo imageInfo = (ImageInfo) Runtime.getInstance().getImagePickedLists().get(Result.photos.get(0).path);
        if (imageInfo != null) {
            mEtCaption.setText(imageInfo.getCaption());
        }
    }

    private void initView() {
        mVp = findViewById(R.id.vp);
        mFlEdit = findViewById(R.id.fl_edit);
        mBtnUndoAll = findViewById(R.id.btn_undo_all);
        LinearLayout bottomBar = findViewById(R.id.bottom_bar);
        mImgCount = findViewById(R.id.img_count);
        mRgModes = findViewById(R.id.rg_modes);
        mEtCaption = findViewById(R.id.et_caption);
        mBtnSend = findViewById(R.id.btn_send);

        mFlEditBottom = findViewById(R.id.fl_edit_bottom);
        mCgColors = findViewById(R.id.cg_colors);
        mBtnUndo = findViewById(R.id.btn_undo);
        mRbDoodle = findViewById(R.id.rb_doodle);
        mRbMosaic = findViewById(R.id.rb_mosaic);
    }

    @Override
    public void onClick(View v) {
        // Re-reads the fragment from the pager before dispatching, so every action targets the
        // visible page.
        mCurrentFragment = mFragmentList.get(mVp.getCurrentItem());
        int id = v.getId();
        if (id == R.id.btn_add) {
            // Finishes any edit in progress and points the Photo with the same original path at
            // the saved file; captions are saved for every fragment.
            for (ImageEditFragment fragment : mFragmentList) {
                if (fragment.inOnEdit()) {
                    fragment.onDoneClick();
                    String file = fragment.getFilePath();
                    if (!TextUtils.isEmpty(file)) {
                        for (Photo photo : Result.photos) {
                            if (photo.path.equals(file)) {
                                photo.uri = Uri.fromFile(new File(fragment.getSaveFilePath()));
                                break;
                            }
                        }
                    }
                }
                fragment.saveCaption();
            }
            finish();
        } else if (id == R.id.rb_doodle) { // 涂鸦按钮
            onModeClick(IMGMode.DOODLE);
        } else if (id == R.id.btn_text) {
            onTextModeClick();
        } else if (id == R.id.rb_mosaic) { // 马赛克按钮
            onModeClick(IMGMode.MOSAIC);
        } else if (id == R.id.btn_clip) { // 裁剪按钮
            onModeClick(IMGMode.CLIP);
        } else if (id == R.id.btn_undo) { // 撤销按钮
            onUndoClick();
        } else if (id == R.id.tv_cancel) {
            onCancelClick();
        } else if (id == R.id.ib_clip_cancel) { // 取消裁剪按钮
            onCancelClipClick();
        } else if (id == R.id.ib_clip_done) { // 完成裁剪按钮
            onDoneClipClick();
        } else if (id == R.id.tv_clip_reset) { // 重置裁剪按钮
            onResetClipClick();
        } else if (id == R.id.ib_clip_rotate) { // 旋转裁剪区域按钮
            onRotateClipClick();
        } else if (id == R.id.btn_undo_all) { // 撤销所有按钮
            // The last remaining page cannot be removed, so the screen closes instead.
            if (mFragmentList.size() == 1) {
                finish();
            } else {
                mRgModes.clearCheck();
                mCgColors.setVisibility(View.GONE);
                // Both reads of getCurrentItem come before notifyDataSetChanged, so they get the
                // same index: with 3 photos on page 1, each list loses item 1 and keeps 2.
                mFragmentList.remove(mVp.getCurrentItem());
                Result.photos.remove(mVp.getCurrentItem());

                // With one photo left the remove button hides, as in initData.
                if (Result.count() == 1) {
                    mBtnUndoAll.setVisibility(View.GONE);
                }

                mImgCount.setText(String.format("%d", mFragmentList.size()));
                for (ImageEditFragment fragment : mFragmentList) {
                    if (fragment.inOnEdit()) {
                        fragment.onDoneClick();
                    }
                    fragment.saveCaption();
                }
                // After the refresh the pager can move its current item, e.g. removing page 2 of 3
                // leaves it on 1, so the fragment is re-read afterwards.
                mImageEditPagerAdapter.notifyDataSetChanged();
                mCurrentFragment = mFragmentList.get(mVp.getCurrentItem());
                setFragmentListener();
                mEtCaption.setText(mCurrentFragment.getCaption());
                mBtnUndo.setVisibility(mCurrentFragment.inUndoShow() ? View.VISIBLE : View.GONE);
            }

        }
    }

    private void onCancelClick() {
        mCurrentFragment.onCancelClick();
        finish();
    }

    private void onCancelClipClick() {
        mCurrentFragment.onCancelClipClick();
    }

    private void onDoneClipClick() {
        mCurrentFragment.onDoneClipClick();
    }

    private void onResetClipClick() {
        mCurrentFragment.onResetClipClick();
    }

    private void onRotateClipClick() {
        mCurrentFragment.onRotateClipClick();
    }

    private void onUndoAllClick() {
        mCurrentFragment.onUndoAllClick();
    }

    private void onUndoClick() {
        mCurrentFragment.onUndoClick();
    }

    private void onTextModeClick() {
        mCgColors.setVisibility(View.INVISIBLE);
        mRgModes.clearCheck();
        mCurrentFragment.onTextModeClick();
    }

    private void onModeClick(IMGMode mode) {
        mCurrentFragment.onModeClick(mode);
        // Clip mode also hides the colour and bottom bars with a fade; the switch below then
        // clears the mode checks.
        if (mode == IMGMode.CLIP) { // 裁剪模式下禁止滚动
            mVp.setSlide(false);
            mFlEdit.setVisibility(View.INVISIBLE);
            mFlEditBottom.setAnimation(AnimationUtils.loadAnimation(this, R.anim.tc_image_fade_out));
            mFlEditBottom.setVisibility(View.INVISIBLE);
        }
        // The UI follows the mode the fragment reports after onModeClick, not the mode that was
        // requested.
        switch (mCurrentFragment.getMode()) {
            case DOODLE:
                // Painting modes stop paging, so drags on the image are not taken as swipes.
                mVp.setSlide(false);
                mRgModes.check(R.id.rb_doodle);
                mCgColors.setVisibility(View.VISIBLE);
                break;
            case MOSAIC:
                mVp.setSlide(false);
                mRgModes.check(R.id.rb_mosaic);
                mCgColors.setVisibility(View.INVISIBLE);
                break;
            case NONE:
                // With no mode active, paging is turned back on.
                mVp.setSlide(true);
                mRgModes.clearCheck();
                mCgColors.setVisibility(View.INVISIBLE);
                break;
            // Paging stays off, as set by the clip block above.
            case CLIP:
                mRgModes.clearCheck();
                mCgColors.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes a send still in flight, so its callbacks do not run against this destroyed
        // activity.
        mCompositeDisposable.clear();
        Logger.d("onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
