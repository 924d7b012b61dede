/*
 * Previews the images held in the shared picked list kept by Runtime. It shows them in a full-size
 * pager above a grid of thumbnails, and the grid can end with an add tile. Deleting an image
 * changes that shared list and its caption map, then updates the pager, the thumbnails and the
 * highlight together. Confirming starts a background thread that writes a larger copy and a
 * thumbnail of each image. When that work is done, the UI thread learns of it through the weakly
 * held handler, and the results go out by local broadcast to a receiver chosen by typeFrom.
 */
package com.lornevo.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.camera.CameraActivity;
import com.lornevo.data.ImageData;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.ImagePickerPreViewAdapter;
import com.lornevo.ui.adapter.ImagePickerrThumbAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dradeza.CommandCenter;
import org.util.SortedMap;

/**
 * The pager, the thumbnail grid and the shared list all use the same positions, so position i in
 * one means image i in the others; curHilighPosition holds the image currently shown.
 */
public class ImagePickerPreViewActivity extends BaseNewActivity implements View.OnClickListener, View.OnLayoutChangeListener {

	private static final String TAG = "ImagePickerPre";

	/**
	 * Public, unlike the other message codes; when the handler gets it, the soft keyboard is
	 * hidden.
	 */
	public static final int CLICKED_SOFTKEYBOARD_NEXT = 3;

	private static final int INITDATA_SUCCESSED = 0;
	private static final int REFRESH_VIEWPAGE = 1;
	private static final int COMPRESS_FINISHED = 2;

	private String groupName;
	private ViewPager viewPager;
	private View actionLayout;
	private Button posBtn;
	private Button negBtn;
	private GridView gridView;
	private ImagePickerPreViewAdapter imagePickerPreViewAdapter;
	private ImagePickerrThumbAdapter imagePickerrThumbAdapter;
	/**
	 * Index into the shared picked list of the image shown in the pager and highlighted in the
	 * grid; the delete menu item acts on it.
	 */
	private int curHilighPosition;
	private int typeFrom;
	private boolean isFromCamera;
	private boolean isPreShowEidtText;

	private boolean isFromShare = false;
	private View rootView;
	private int screenHeight = 0;
	private int keyHeight = 0;

	/**
	 * Thumbnail entries keyed by image path, in the same order as the picked list, with the add
	 * tile (if any) last, so a grid position matches a pager position.
	 */
	private SortedMap<String, ImageData> thumbList = new SortedMap<String, ImageData>();
	/**
	 * Key of the add tile in thumbList; it is not an image path.
	 */
	private String addTipStr = "gr_member_add_icon";
	private ImageData addTipImageData;
	/**
	 * Filled by the background compress thread under the key "key" plus the image's index in the
	 * picked list; read back in that index order when broadcasting.
	 */
	private SortedMap<String, ImageData> compressedList = new SortedMap<String, ImageData>();
	/**
	 * Paths whose compression threw; together with compressedList it must cover every picked image
	 * before the result is sent.
	 */
	private List<String> compressErrorList = new ArrayList<String>();

	/**
	 * Upper limit used to decide whether the add tile is shown, and the number of "key" slots read
	 * when broadcasting: 9 for typeFrom 0, the post's remaining count (or 9) for typeFrom 2,
	 * otherwise 10.
	 */
	int curMaxRemainingNum = 10;
	/**
	 * Picked-list size saved when the screen opens and after each delete; page changes update the
	 * highlight only while the list still has this size.
	 */
	private int bigCounts;

	/**
	 * Pager heights in pixels; both are replaced in onActivityCreate by fractions of the device
	 * height.
	 */
	private int HIGHT_HEIGHT = 550;
	private int LOW_HEIGHT = 400;

	/**
	 * Created during construction on the main thread, so its messages, including those sent from
	 * the compress thread, are handled on the main looper.
	 */
	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// Must be requested before super and setContentView, because window features can't be
		// added once content exists.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onActivityCreate(savedInstanceState);
		setContentView(R.layout.imagepicker_preview);
		Logger.d("onActivityCreate: Runtime.getInstance().getImagePickedList().size() == " + Runtime.getInstance().getImagePickedList().size());

		groupName = getIntent().getStringExtra("groupName");
		typeFrom = getIntent().getIntExtra("typeFrom", -1);
		isFromCamera = getIntent().getBooleanExtra("isFromCamera", false);
		// The preview adapter shows caption editing only when opened with typeFrom 0 or 3.
		isPreShowEidtText = (typeFrom == 0 ||3 == typeFrom);

		isFromShare = getIntent().getBooleanExtra("from_share", false);

		initActionBar();
		bigCounts = Runtime.getInstance().getImagePickedList().size();

		// Example: with a device height of 2000, the pager is 1300 px tall for fewer than 5 images
		// and 1100 px otherwise.
		HIGHT_HEIGHT = (int) ((double) AppBuffer.DEVICE_HEIGHT * 0.65);
		LOW_HEIGHT = (int) ((double) AppBuffer.DEVICE_HEIGHT * 0.55);

		LogEx.d(TAG, "AppBuffer.DEVICE_HEIGHT == " + AppBuffer.DEVICE_HEIGHT + " HIGHT_HEIGHT == " + HIGHT_HEIGHT + " LOW_HEIGHT == " + LOW_HEIGHT);

		rootView = findViewById(R.id.ip_root_view);
		// 获取屏幕的高度
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// 阀值设置为屏幕高度的1/3
		keyHeight = screenHeight / 3;

		// Any typeFrom other than 0 or 2, including the default -1, keeps the field's starting
		// value of 10.
		if (typeFrom == 0) {
			curMaxRemainingNum = 9;
		} else if (typeFrom == 2) {
			curMaxRemainingNum = Runtime.getInstance().getPostRemainingPicNum() > 0 ? Runtime.getInstance().getPostRemainingPicNum() : 9;
		}

		LogEx.d(TAG, "onActivityCreate() typeFrom == " + typeFrom + " curMaxRemainingNum == " + curMaxRemainingNum);
		// initData must run before initView, because initView gives the already filled thumbList
		// to the thumbnail adapter.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 添加layout大小发生改变监听器
		rootView.addOnLayoutChangeListener(this);

	}

	private void initActionBar() {

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(ab, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(ab, R.drawable.actionbar_back);
			ab.setDisplayShowHomeEnabled(false);

			ab.setTitle(getString(R.string.imagepicker_pickedpreview_title));
			ab.setSubtitle(groupName);

		}
	}

	private void initView() {

		viewPager = (ViewPager) findViewById(R.id.imagepicker_viewpager);

		actionLayout = findViewById(R.id.action_layout);
		actionLayout.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.imagepicker_gridview);

		posBtn = (Button) findViewById(R.id.positive_btn);
		negBtn = (Button) findViewById(R.id.negative_btn);

		posBtn.setOnClickListener(this);
		negBtn.setOnClickListener(this);
		// The pager adapter gets the shared picked list itself, so removing from that list and
		// calling notifyDataSetChanged is enough to update the pages.
		imagePickerPreViewAdapter = new ImagePickerPreViewAdapter(this, Runtime.getInstance().getImagePickedList(), isPreShowEidtText, handler);
		// Sets the height before the adapter is attached; a delete calls it again because the
		// height depends on how many images there are.
		reSizeViewPageHeighByPickeedImageSize();
		viewPager.setAdapter(imagePickerPreViewAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				LogEx.d(TAG, "onPageSelected posotion == " + position);

				// Thumb highlight follows the pager only while the list size still equals
				// bigCounts, which is set when the screen is created and after each delete.
				if (bigCounts == (Runtime.getInstance().getImagePickedList().size())) {

					imagePickerrThumbAdapter.setCurSelect(Runtime.getInstance().getImagePickedList().get(position));
					imagePickerrThumbAdapter.notifyDataSetChanged();
					curHilighPosition = position;
					bigCounts = Runtime.getInstance().getImagePickedList().size();

				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				LogEx.d(TAG, "onPageScrollStateChanged arg0 == " + arg0);

			}
		});

		imagePickerrThumbAdapter = new ImagePickerrThumbAdapter(this, thumbList);

		gridView.setAdapter(imagePickerrThumbAdapter);
		// Needs the picked list to hold at least one image; an empty list would throw here.
		imagePickerrThumbAdapter.setCurSelect(Runtime.getInstance().getImagePickedList().get(0));
		curHilighPosition = 0;
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogEx.d(TAG, "gridView onItemClick position == " + position);
				ImageData curImageData = thumbList.get(position);
				// Type 0 is an image entry, and its grid position is also its pager position; type
				// 2 is the add tile, which opens the camera again only when this screen came from
				// it, and in both cases closes the preview.
				if (curImageData.getType() == 0) {

					imagePickerrThumbAdapter.setCurSelect(curImageData.getImagePath());
					imagePickerrThumbAdapter.notifyDataSetChanged();
					viewPager.setCurrentItem(position);
					curHilighPosition = position;

				} else if (2 == curImageData.getType()) {
					if (isFromCamera) {
						takePhotoFromCamera();
					}
					finish();

				}
			}

		});

	}

	/**
	 * Builds one type-0 entry for each picked path, in list order, then adds the add tile last
	 * when allowed.
	 */
	private void initData() {
		LogEx.d(TAG, "initData() begin initView");
        /* init set Data */
		for (String path : Runtime.getInstance().getImagePickedList()) {
			ImageData imageData = new ImageData();
			imageData.setType(0);
			imageData.setImagePath(path);
			thumbList.put(path, imageData);
		}

		// When opened from a share, there is no add tile at all, and addTipImageData stays null;
		// deleteImageLogical checks for that.
		if (!isFromShare) {
			addTipImageData = new ImageData();
			addTipImageData.setType(2);
			addTipImageData.setDrawableId(R.drawable.gr_member_add_icon);
			addTipImageData.setImagePath(addTipStr);

			// Example: with typeFrom 0 (limit 9) and 9 images picked, no tile is added; with 8
			// picked it is. It is never added for typeFrom 1.
			if (Runtime.getInstance().getImagePickedList().size() < curMaxRemainingNum) {
				if (typeFrom != 1) {

					thumbList.put(addTipImageData.getImagePath(), addTipImageData);
				}
			}
		}

		LogEx.d(TAG, "initData() end view");
		// The message is handled only after onActivityCreate returns, so both adapters created in
		// initView exist when it is processed.
		handler.sendEmptyMessage(INITDATA_SUCCESSED);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.imagepickerpreview_actionbar_menu, menu);
		return true;
	}

	/**
	 * Removing the only image clears the list and its captions and closes the screen, first
	 * reopening the camera if this screen came from it. Otherwise it picks a neighbour to show,
	 * removes the image and its caption, and updates pager height, pages, thumbnails and
	 * highlight.
	 */
	private void deleteImageLogical(int position) {

		int totalSize = Runtime.getInstance().getImagePickedList().size();
		if (totalSize == 1) {
			Runtime.getInstance().getImagePickedList().clear();
			Runtime.getInstance().getImagePickedListText().clear();
			if (isFromCamera) {
				takePhotoFromCamera();
			}
			ImagePickerPreViewActivity.this.finish();
		} else {
			String shoudDisplayImagePath;
			// The image to show next is chosen before removal. Example with [A, B, C]: deleting
			// position 2 picks B, which is at index 1 after removal; deleting position 0 also
			// picks B, now at index 0.
			if (position == (totalSize - 1)) {
				shoudDisplayImagePath = Runtime.getInstance().getImagePickedList().get(position - 1);
			} else {
				shoudDisplayImagePath = Runtime.getInstance().getImagePickedList().get(position + 1);
			}

			String deletePath = Runtime.getInstance().getImagePickedList().get(position);
			Runtime.getInstance().getImagePickedList().remove(position);
			// Resetting bigCounts to the new size lets onPageSelected keep the highlight in step
			// after this delete.
			bigCounts = Runtime.getInstance().getImagePickedList().size();
			if (Runtime.getInstance().getImagePickedListText().containsKey(deletePath)) {
				Runtime.getInstance().getImagePickedListText().remove(deletePath);
			}
			// Recomputed by path, because removal shifts the index of every later image down by
			// one.
			curHilighPosition = Runtime.getInstance().getImagePickedList().indexOf(shoudDisplayImagePath);

			reSizeViewPageHeighByPickeedImageSize();
			imagePickerPreViewAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(curHilighPosition);

			thumbList.remove(deletePath);

			// the add tip entry does not exist when opened from a share
			if (addTipImageData != null && Runtime.getInstance().getImagePickedList().size() < curMaxRemainingNum) {
				// The tile is put back at index size, which is just after the last image, so grid
				// positions still match pager positions.
				if (typeFrom != 1 && !thumbList.containsKey(addTipImageData.getImagePath())) {
					thumbList.insert(Runtime.getInstance().getImagePickedList().size(), addTipImageData.getImagePath(), addTipImageData);
				}
			}

			imagePickerrThumbAdapter.notifyDataSetChanged();
			// Sets the selection by the path at the new highlight index, so the highlighted
			// thumbnail is the page the pager was just moved to.
			imagePickerrThumbAdapter.setCurSelect(Runtime.getInstance().getImagePickedList().get(curHilighPosition));
		}
		if (!isFromCamera) {
			sendBroadCast2RefreshPreUI();
		}
	}

	/**
	 * Fewer than 5 images use the taller height; 5 or more use the shorter one, leaving room for
	 * the thumbnail grid.
	 */
	private void reSizeViewPageHeighByPickeedImageSize() {

		if (Runtime.getInstance().getImagePickedList().size() < 5) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, HIGHT_HEIGHT);
			viewPager.setLayoutParams(params);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LOW_HEIGHT);
			viewPager.setLayoutParams(params);
		}

	}

	/**
	 * Sent after a delete unless this screen came from the camera.
	 */
	private void sendBroadCast2RefreshPreUI() {
		Intent broadCast = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
		broadCast.putExtra("type", 180);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadCast);
	}

	private void sendBroadCast2ClosePreUIByCancel() {
		Intent broadCast = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
		broadCast.putExtra("type", 181);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadCast);
	}

	private void sendBroadCast2ClosePreUIBySend() {
		Intent broadCast = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
		broadCast.putExtra("type", 182);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadCast);
	}

	/**
	 * Collects results for indices 0 to curMaxRemainingNum - 1 in order, skipping failed ones. It
	 * then sends them in a Bundle to a receiver chosen by typeFrom: 0 or 1 to the session action
	 * (type 98), 2 to the post action (type 200), 3 to the topic-forward action (type 260). Any
	 * other typeFrom sends nothing.
	 */
	private void sendBroadCast2Chat() {

		List<ImageData> finalList = new ArrayList<ImageData>();

		for (int i = 0; i < curMaxRemainingNum; i++) {
			if (compressedList.containsKey("key" + i)) {
				ImageData data = compressedList.get("key" + i);
				if (data != null) {
					finalList.add(data);
				}
			}

		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("multiImage", (Serializable) finalList);

		int type = -1;
		String action = null;
		if (typeFrom == 0 || typeFrom == 1) {

			action = AppBuffer.SESSIONRECEIVER_ACTION;
			type = 98;
		} else if (typeFrom == 2) {

			action = AppBuffer.POST_RECEIVER_ACTION;
			type = 200;

		} else if (typeFrom == 3) {
			action = AppBuffer.TOPICFORWARD_ACTION;
			type = 260;

		}

		if (action != null) {
			Intent itent = new Intent(action);
			itent.putExtra("type", type);
			itent.putExtra("multiImageBundle", bundle);
			// Tells the receiver whether the source files should be deleted; this is true only for
			// images from the camera.
			itent.putExtra("isNeedDeleteSourceFile", isFromCamera);
			LocalBroadcastManager.getInstance(this).sendBroadcast(itent);
		}
	}


	/**
	 * Clears the results of any earlier run, shows the loading dialog, and compresses on a new
	 * thread so the UI is not blocked.
	 */
	private void dealWithImageCompress() {
		showLoadingDialog();
		compressedList.clear();
		compressErrorList.clear();

		// Uses a 24-hour clock; the index in each file name keeps the names of one run apart.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		LogEx.d(TAG, "dealWithImageCompress() BEGAIN image counts == " + Runtime.getInstance().getImagePickedList().size());

		new Thread(() -> {
			for (String path : Runtime.getInstance().getImagePickedList()) {
				try {
					doImageCompress(path, sdf);

				}  catch (Throwable e) {
					e.printStackTrace();
					// A failure on one image is recorded and the loop goes on, so every path is
					// counted as either compressed or failed.
					compressErrorList.add(path);
				}
			}

			// Always sent after the loop; the handler checks the counts before it finishes.
			handler.sendEmptyMessage(COMPRESS_FINISHED);
		}).start();
		LogEx.d(TAG, "dealWithImageCompress() END image counts == " + Runtime.getInstance().getImagePickedList().size());
	}

	protected void doImageCompress(String path, SimpleDateFormat sdf ) {
		// The index is taken from the path's position in the shared list and is used both in the
		// file names and in the compressedList key.
		int index = Runtime.getInstance().getImagePickedList().indexOf(path);

		String date = sdf.format(new Date());
		String biggerName = date + "_bigger" + index + ".jpg";
		String smallName = date + "_small" + index + ".jpg";
		String biggerPath = DataUtil.getImagePath(Utils.getSDAbsPath()) + biggerName;
		String smallPath = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + smallName;

		LogEx.d(TAG, "before compress image ");

		// The larger copy is made from the source file using its EXIF orientation value. The
		// thumbnail on the next line is made from that larger copy, passing -1 for the
		// orientation.
		int[] bigWH = ImageUtil.compressAndSaveImage(path, biggerPath, 10, ImageUtil.getExifOrientationAttribute(path) );
		int[] smallWH = ImageUtil.compressAndSaveImage(biggerPath, smallPath, 0, -1);

		LogEx.d(TAG, "end compress image ");

		ImageData data = new ImageData();
		data.setImagePath(path);
		data.setBigFilePath(biggerPath);
		data.setSmallFilePath(smallPath);
		data.setBigWH(bigWH);
		data.setSmallWH(smallWH);
		if (Runtime.getInstance().getImagePickedListText().containsKey(path)) {
			data.setCaption(Runtime.getInstance().getImagePickedListText().get(path));
		}

		// Keyed by list index rather than path, so sendBroadCast2Chat can rebuild the original
		// order even though results come in from another thread.
		compressedList.put("key" + index, data);

	}


	/**
	 * Opens the camera only when Utils reports that an SD card exists and that the camera
	 * permission is granted; otherwise it does nothing.
	 */
	private void takePhotoFromCamera() {
		boolean isExist = Utils.isSDCardExist(this);
		if (isExist) {
			boolean isHadPerssion = Utils.checkPerssionLogic(Manifest.permission.CAMERA, ImagePickerPreViewActivity.this);
			if (isHadPerssion) {
				Intent intent = new Intent(this, CameraActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("groupName", groupName);
				intent.putExtra("typeFrom", typeFrom);
				startActivity(intent);
			}

		}
	}

	private void goBackLogic() {
		LogEx.d(TAG, "goBackLogic() isFromCamera == " + isFromCamera);
 		// Only the camera and typeFrom 1 flows clear the picked list on back; other flows keep it
 		// for the screen underneath. Captions are not cleared here.
 		if (isFromCamera || typeFrom == 1) {
			Runtime.getInstance().getImagePickedList().clear();
		}
	}

	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, dialogInterface -> {

			// Dismissing the dialog cancels commands whose path matches "/lornevo/.*".
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialogInterface.dismiss();

		});
	}

	@Override
	public void onClick(View v) {

		// The positive button does the same as the done menu item.
		if (v == posBtn) {
			dealWithImageCompress();

		} else if (v == negBtn) {
			// Cancelling drops every picked image and caption before closing and telling the
			// picker screen.
			Runtime.getInstance().getImagePickedList().clear();
			Runtime.getInstance().getImagePickedListText().clear();
			ImagePickerPreViewActivity.this.finish();
			sendBroadCast2ClosePreUIByCancel();
		}

	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

		// A bottom change of more than a third of the screen height, in either direction, hides
		// the action layout. A zero bottom (no earlier layout) is ignored.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			actionLayout.setVisibility(View.GONE);
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
			actionLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press event counts; repeats from a held key are skipped. super still
		// handles the key and closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			LogEx.d(TAG, "onKeyDown()");

			goBackLogic();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();

		// Home runs the same cleanup as the back key, then falls through to super.
		if (itemID == android.R.id.home) {
			LogEx.d(TAG, "onOptionsItemSelected() itemId == android.R.id.home");

			goBackLogic();
		}
		// ******on select delete*****
		if (itemID == R.id.menu_delete) {
			// Deletes the image currently shown, as tracked through page changes and thumbnail
			// clicks.
			deleteImageLogical(curHilighPosition);

		} else if (itemID == R.id.menu_sendimage_done) {
			dealWithImageCompress();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
		LogEx.d(TAG, "onActivityDestroy: Runtime.getInstance().getImagePickedList().size() == " + Runtime.getInstance().getImagePickedList().size());

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogEx.d(TAG, "onNewIntent: Runtime.getInstance().getImagePickedList().size() == " + Runtime.getInstance().getImagePickedList().size());

	}

	// 使用静态内部类避免内存泄露
	private static class MyHandler extends Handler {
		/**
		 * Holds the activity weakly, so a message still queued after the activity is gone does not
		 * keep it alive; such messages are dropped.
		 */
		private WeakReference<ImagePickerPreViewActivity> weakReference;

		public MyHandler(ImagePickerPreViewActivity act) {
			weakReference = new WeakReference<ImagePickerPreViewActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			ImagePickerPreViewActivity act = weakReference.get();
			if (act == null) {
				return;
			} else {
				switch (msg.what) {
					case INITDATA_SUCCESSED:
						act.imagePickerPreViewAdapter.notifyDataSetChanged();
						act.imagePickerrThumbAdapter.notifyDataSetChanged();
						break;
					// Only logs the current state; it changes nothing.
					case REFRESH_VIEWPAGE:

						LogEx.d(TAG, "REFRESH_VIEWPAGE " + " Runtime.getInstance().getImagePickedList().size() == " + Runtime.getInstance().getImagePickedList().size() + " curHilighPosition == " + act.curHilighPosition);

						break;

					case COMPRESS_FINISHED:

						LogEx.d(TAG, "compressErrorList size == " + act.compressErrorList.size() + " compressedList size == " + act.compressedList.size());
						// Proceeds only when every picked image is counted. Example: with 3 images
						// and one failure, 1 error plus 2 compressed equals 3.
						if (act.compressErrorList.size() + act.compressedList.size() == Runtime.getInstance().getImagePickedList().size()) {
							if (act.compressErrorList.size() > 0) {
								String toastError = "";
								for (String errorPath : act.compressErrorList) {
									toastError += (" " + errorPath);
								}

								Toast.makeText(act, toastError, Toast.LENGTH_LONG).show();
							}

							ProgressDialogUtil.dismiss(act);
							// The shared list and captions are cleared here only when a group name
							// was passed in.
							if (!TextUtils.isEmpty(act.groupName)) {
								Runtime.getInstance().getImagePickedList().clear();
								Runtime.getInstance().getImagePickedListText().clear();
								act.imagePickerPreViewAdapter.notifyDataSetChanged();
							}
							// Results are broadcast before the screen finishes; compressedList is
							// still filled at that point.
							act.sendBroadCast2ClosePreUIBySend();
							act.sendBroadCast2Chat();
							act.finish();
						}

						break;

					case CLICKED_SOFTKEYBOARD_NEXT:
						Utils.hideSoftKeyboard(act);
						break;

					default:
						break;
				}
			}
		}
	}

}
