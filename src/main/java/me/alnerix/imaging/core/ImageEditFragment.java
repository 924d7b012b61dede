/*
 * Hosts an image editor screen: onCreate reads a file path, content Uri and position from the
 * arguments, and initView decodes the image at no more than about 1024 pixels a side, turns it
 * upright from its EXIF orientation and hands it to the canvas view. A shared picked-images map,
 * keyed by the file path, holds each image's caption and saved-file path, so that state outlives
 * this fragment. Button and dialog callbacks drive clipping, rotation, undo, text and mode changes
 * on the canvas. onDoneClick renders the canvas to a new JPEG in the app's private "img"
 * directory. initView must run before any method that touches the canvas or the map entry.
 */
package me.alnerix.imaging.core;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.lornevo.data.image.ImageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import me.alnerix.imaging.IMGTextEditDialog;
import me.alnerix.imaging.R;
import me.alnerix.imaging.core.file.IMGDecoder;
import me.alnerix.imaging.core.file.IMGFileDecoder;
import me.alnerix.imaging.core.util.IMGUtils;
import me.alnerix.imaging.view.IMGColorRadio;
import me.alnerix.imaging.view.IMGView;

public class ImageEditFragment extends Fragment implements
    RadioGroup.OnCheckedChangeListener, IMGTextEditDialog.Callback, DialogInterface.OnShowListener,
    DialogInterface.OnDismissListener , View.OnClickListener{
  /**
   * Child indexes that setOpDisplay passes to the mVsOp switcher: the normal tool bar or the clip
   * controls.
   */
  public static final int OP_NORMAL = 0;
  public static final int OP_CLIP = 1;
  private final static String ARG_FILE_PATH = "param1";
  private final static String ARG_URI = "param2";
  private final static String ARG_INDEX = "index";

  private IMGView mImageCanvas;
  private IMGTextEditDialog mTextDialog;
  private ViewSwitcher mVsOp;
  private LinearLayout mLayoutOpSub;
  /**
   * Arguments for setOpSubDisplay: any negative value, such as OP_HIDE, hides the sub-tool layout,
   * and any other value shows it.
   */
  public static final int OP_SUB_DOODLE = 0;
  public static final int OP_SUB_MOSAIC = 1;
  public static final int OP_HIDE = -1;
  private ViewSwitcher mVsOpSub;
  private IMGColorRadio mCrRed;

  private ImageButton mIbClipRotate;
  private ImageButton mIbClipCancel;
  private TextView mTvClipReset;
  private ImageButton mIbClipDone;
  private IMGView.ShowEditView mShowEditView;
  private IMGImage.OnEditListner mOnEditListner;
  private ClickListener mClickListener;
  private ViewVisibleListener mViewVisibleListener;
  private KeyboardListener mKeyboardListener;
  private String caption;

  /**
   * Gives an empty string instead of null so callers can store or show the caption directly.
   */
  public String getCaption() {
    return caption==null?"":caption;
  }
  public String getFilePath() {
    return mFilePath == null?"":mFilePath;
  }

  public void setFilePath(String filePath) {
    this.mFilePath = filePath;
  }

  /**
   * The caption is written through to mImageInfo only once initView has set it; before that,
   * initView replaces this value with the caption of any existing map entry.
   */
  public void setCaption(String caption) {
    this.caption = caption;
    if (mImageInfo!=null)
      mImageInfo.setCaption(caption);
  }

  private String mParam1;
  private String mFilePath;
  private Uri uri;
  /**
   * Stays -1 only when no arguments bundle was set; the Uri-first factory stores no index, so
   * onCreate reads 0 instead.
   */
  private int index = -1;
  private String mSaveFilePath;
  private ImageInfo mImageInfo;

  /**
   * onCreate reads the path from ARG_FILE_PATH, the Uri from ARG_URI and the position from
   * ARG_INDEX.
   */
  public static ImageEditFragment newInstance(String filePath, Uri uri,int index) {
    ImageEditFragment fragment = new ImageEditFragment();
    Bundle args = new Bundle();
    args.putString(ARG_FILE_PATH, filePath);
    args.putParcelable(ARG_URI, uri);
    args.putInt(ARG_INDEX, index);
    fragment.setArguments(args);
    return fragment;
  }
  /**
   * Stores no index, so getIndex returns 0 for fragments made here.
   */
  public static ImageEditFragment newInstance(Uri uri,String filePath) {
    ImageEditFragment fragment = new ImageEditFragment();
    Bundle args = new Bundle();
    args.putString(ARG_FILE_PATH, filePath);
    args.putParcelable(ARG_URI, uri);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mFilePath = getArguments().getString(ARG_FILE_PATH);
      uri = getArguments().getParcelable(ARG_URI);
      // getInt gives 0 when the key is absent.
      index = getArguments().getInt(ARG_INDEX);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_image_edit, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
  }

  private void initView(View view) {
    mImageCanvas = view.findViewById(R.id.image_canvas);
    mVsOp = view.findViewById(R.id.vs_op);
    mLayoutOpSub = view.findViewById(R.id.layout_op_sub);
    mVsOpSub = view.findViewById(R.id.vs_op_sub);
    mCrRed = view.findViewById(R.id.cr_red);
    mIbClipRotate = view.findViewById(R.id.ib_clip_rotate);
    mIbClipCancel = view.findViewById(R.id.ib_clip_cancel);
    mTvClipReset = view.findViewById(R.id.tv_clip_reset);
    mIbClipDone = view.findViewById(R.id.ib_clip_done);
    mIbClipCancel.setOnClickListener(this);
    mIbClipRotate.setOnClickListener(this);
    mIbClipDone.setOnClickListener(this);
    mTvClipReset.setOnClickListener(this);
    mImageInfo = com.lornevo.runtime.Runtime.getInstance().getImagePickedLists().get(mFilePath);
    // An existing entry restores the earlier save path and caption; otherwise a new ImageInfo is
    // put into the map so that saveCaption and onDoneClick later update that same object.
    if (mImageInfo!=null){
      mSaveFilePath = mImageInfo.getSavePath();
      caption = mImageInfo.getCaption();
    }else {
      mImageInfo = new ImageInfo();
      com.lornevo.runtime.Runtime.getInstance().getImagePickedLists().put(mFilePath,mImageInfo);
      mSaveFilePath = null;
    }
    // A failed decode gives null and leaves the canvas without an image.
    Bitmap bitMap = getBitMap(uri);
    if (bitMap != null) {
      mImageCanvas.setImageBitmap(bitMap);
    }
    // The canvas callbacks forward to fields that are read at call time, so the host may set its
    // listeners before or after initView.
    mImageCanvas.setOnEditListner(edit -> {
      if (mOnEditListner != null) {
        mOnEditListner.onEdit(edit);
      }
    });
    mImageCanvas.setShowEditView(show -> {
      if (mShowEditView != null) {
        mShowEditView.onShowEditView(show);
      }
    });
    mImageCanvas.setOnClickListener(v -> {
      if (mClickListener != null) {
        mClickListener.onClick();
      }
    });
  }
  public void setOnEditListner(IMGImage.OnEditListner onEditListner) {
    mOnEditListner = onEditListner;
  }

  /**
   * CLIP has no case here, so entering clip mode leaves the sub-tool layout as it was.
   */
  public void updateModeUI() {
    switch (mImageCanvas.getMode()) {
      case DOODLE:
        setOpSubDisplay(OP_SUB_DOODLE);
        break;
      case MOSAIC:
        setOpSubDisplay(OP_SUB_MOSAIC);
        break;
      case NONE:
        setOpSubDisplay(OP_HIDE);
        break;
    }
  }
  public int  getIndex() {
    return index;
  }
  /**
   * Only visibility changes; the child value never selects a page of mVsOpSub.
   */
  public void setOpSubDisplay(int child) {
    if (child < 0) {
      mLayoutOpSub.setVisibility(View.GONE);
    } else {
      mLayoutOpSub.setVisibility(View.VISIBLE);
    }
  }
  /**
   * Returns 0, 90, 180 or 270 degrees; missing EXIF data, orientations other than the three
   * rotations, and an IOException all give 0. The finally block closes the descriptor on every
   * path.
   */
  private int readPictureDegree(Uri uri) {
    ExifInterface exif = null;
    ParcelFileDescriptor pfd = null;
    try {
      int rotation = 0;
      pfd = requireContext().getContentResolver().openFileDescriptor(uri,
          "r");
      // From API 24 the EXIF data is read through the opened descriptor; below that, the Uri's
      // path is handed to ExifInterface as a file path.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (pfd != null) {
          exif = new ExifInterface(pfd.getFileDescriptor());
        }
      } else {
        String path = uri.getPath();
        if (path != null) {
          exif = new ExifInterface(path);
        }
      }
      int orientation = 0;
      if (exif != null) {
        orientation  = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
      }
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotation = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotation = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotation = 270;
          break;
      }
      return rotation;
    } catch (IOException e) {

      e.printStackTrace();
    } finally {
      if (pfd != null) {
        try {
          pfd.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return 0;
  }

  /**
   * Rotates the bitmap by the given number of degrees.
   */
  public static Bitmap toturn(Bitmap img, int degrees) {
    // The rotation swaps the sides for 90 or 270 degrees: a 4000x3000 bitmap turned 90 degrees
    // comes out 3000x4000. The filter flag smooths the result.
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    int width = img.getWidth();
    int height = img.getHeight();
    return Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
  }
  /**
   * The first decode only fills outWidth and outHeight. For a 4000x3000 image, 4000/1024 ≈ 3.9
   * rounds to 4 and 3000/1024 ≈ 2.9 rounds to 3. Each is passed to IMGUtils.inSampleSize, and the
   * larger result is kept.
   */
  private Bitmap getBitMap(Uri uri) {
    IMGDecoder imgFileDecoder = new IMGFileDecoder(uri,requireContext());
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = 1;
    options.inJustDecodeBounds = true;
    imgFileDecoder.decode(options);
    int WIDTH = 1024;
    int HEIGHT = 1024;
    if (options.outWidth > WIDTH) {
      options.inSampleSize = IMGUtils.inSampleSize(
          Math.round(1.0f * options.outWidth / WIDTH));
    }
    if (options.outHeight > HEIGHT) {
      options.inSampleSize = Math.max(options.inSampleSize, IMGUtils.inSampleSize(
          Math.round(1.0f * options.outHeight / HEIGHT)));
    }
    // The second decode reads the pixels with the chosen sample size, and rotation is applied only
    // after it succeeds.
    options.inJustDecodeBounds = false;
    Bitmap bitmap = imgFileDecoder.decode(options);
    if (bitmap == null) {
      return null;
    }
    bitmap    = toturn(bitmap,readPictureDegree(uri));
    return  bitmap;
  }

  /**
   * Cancel and done end clipping and tell the host to show its views again, so a
   * ViewVisibleListener must be set before those buttons are used. Reset and rotate stay inside
   * clip mode.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.ib_clip_cancel) {
      onCancelClipClick();
      mViewVisibleListener.onVisible(true);
    } else if (id == R.id.ib_clip_done) {
      onDoneClipClick();
      mViewVisibleListener.onVisible(true);
    } else if (id == R.id.tv_clip_reset) {
      onResetClipClick();
    } else if (id == R.id.ib_clip_rotate) {
      onRotateClipClick();
    }
  }

  /**
   * With edits on the canvas, cancelling saves them through onDoneClick; with none, it does
   * nothing.
   */
  public void onCancelClick() {
    if (inOnEdit()) {
      onDoneClick();
    }
  }

  public void onCancelClipClick() {
    mImageCanvas.cancelClip();
    // The mode is read before it is reset to NONE, so the switcher choice reflects the mode the
    // clip ended in.
    setOpDisplay(mImageCanvas.getMode() == IMGMode.CLIP ? OP_CLIP : OP_NORMAL);
    mImageCanvas.setMode(IMGMode.NONE);
  }

  public void onDoneClipClick() {
    mImageCanvas.doClip();
    setOpDisplay(mImageCanvas.getMode() == IMGMode.CLIP ? OP_CLIP : OP_NORMAL);
    mImageCanvas.setMode(IMGMode.NONE);
  }

  public void onResetClipClick() {
    mImageCanvas.resetClip();
  }

  public void onRotateClipClick() {
    mImageCanvas.doRotate();
  }

  public void onUndoAllClick() {
    mImageCanvas.unDoAll();
  }

  public void onUndoClick() {
    mImageCanvas.undo();
  }

  /**
   * Clears any drawing mode and hides the sub tools first. The dialog is built once and reused,
   * and its show and dismiss callbacks hide and restore the tool bar.
   */
  public void onTextModeClick() {
    mImageCanvas.setMode(IMGMode.NONE);
    setOpSubDisplay(OP_HIDE);
    if (mTextDialog == null) {
      mTextDialog = new IMGTextEditDialog(getContext(), this);
      mTextDialog.setOnShowListener(this);
      mTextDialog.setOnDismissListener(this);
    }
    mTextDialog.show();
  }

  /**
   * Clicking the active mode again toggles it off: in DOODLE, a DOODLE click sets NONE and hides
   * the sub tools.
   */
  public void onModeClick(IMGMode mode) {
    if (mImageCanvas.getMode() == mode) {
      mode = IMGMode.NONE;
    }
    mImageCanvas.setMode(mode);
    updateModeUI();
    if (mode == IMGMode.CLIP) {
      setOpDisplay(OP_CLIP);
    }
  }
  public IMGMode getMode() {
    return mImageCanvas.getMode();
  }

  public void onColorChanged(int checkedColor) {
    mImageCanvas.setPenColor(checkedColor);
  }

  /**
   * Negative values are ignored, so the switcher keeps its current child.
   */
  public void setOpDisplay(int child) {
    if (child >= 0) {
      mVsOp.setDisplayedChild(child);
    }
  }
  public String getSaveFilePath(){
    return mSaveFilePath;
  }
  /**
   * Writes the current caption into the shared entry and puts it back under mFilePath; initView
   * must have run, or mImageInfo is null.
   */
  public void saveCaption(){
    mImageInfo.setCaption(getCaption());
    com.lornevo.runtime.Runtime.getInstance().getImagePickedLists().put(mFilePath,mImageInfo);
  }
  /**
   * Each call makes a new name from a random UUID followed by the current milliseconds, then
   * records caption and path in the map before writing. So the entry holds the new path even when
   * the canvas returns no bitmap or opening the file fails. The image is written as JPEG at
   * quality 80.
   */
  public void onDoneClick() {
    mSaveFilePath = com.lornevo.runtime.Runtime.getInstance().getContext().getDir("img", Context.MODE_PRIVATE) + File.separator + UUID.randomUUID().toString() + System.currentTimeMillis() + ".jpg";
    mImageInfo.setCaption(getCaption());
    mImageInfo.setSavePath(mSaveFilePath);
    com.lornevo.runtime.Runtime.getInstance().getImagePickedLists().put(mFilePath,mImageInfo);
    Log.d(TAG , "onDoneClick: "+mSaveFilePath);
    new File(mSaveFilePath);
    if (!TextUtils.isEmpty(mSaveFilePath)) {
      Bitmap bitmap = mImageCanvas.saveBitmap();
      if (bitmap != null) {
        FileOutputStream out = null;
        try {
          out = new FileOutputStream(mSaveFilePath);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } finally {
          if (out != null) {
            try {
              out.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
    }
  }
  private static final String TAG = "ImageEditFragment";
  @Override
  public void onText(IMGText text) {
    mImageCanvas.addStickerText(text);
  }

  @Override
  public void onShow(DialogInterface dialog) {
    mVsOp.setVisibility(View.GONE);
  }

  /**
   * Restores the tool bar and asks the host to hide the soft keyboard; a KeyboardListener must be
   * set before the text dialog is used.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    mVsOp.setVisibility(View.VISIBLE);
    mKeyboardListener.onHideSoftkeyBoard();
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {

  }

  public boolean inOnEdit() {
    return mImageCanvas.isEdit();
  }

  public boolean inUndoShow() {
    return mImageCanvas.isShowUndo();
  }

  /**
   * Called with true after a clip is finished or cancelled, so the host can show its own views
   * again.
   */
  public interface ViewVisibleListener {

    public void onVisible(boolean isVisible);
  }

  public void setViewVisibleListener(ViewVisibleListener viewVisibleListener) {
    mViewVisibleListener = viewVisibleListener;
  }

  /**
   * Called when the canvas itself is tapped.
   */
  public interface ClickListener {

    public void onClick();
  }

  public void setClickListener(ClickListener clickListener) {
    mClickListener = clickListener;
  }

  /**
   * Called when the text dialog closes.
   */
  public interface KeyboardListener {

    public void onHideSoftkeyBoard();
  }

  public void setKeyboardListener(KeyboardListener keyboardListener) {
    mKeyboardListener = keyboardListener;
  }

  public void setShowEditView(IMGView.ShowEditView showEditView) {
    mShowEditView = showEditView;
  }
}
