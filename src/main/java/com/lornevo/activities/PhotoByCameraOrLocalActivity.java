/*
 * Gets one image for a caller, either from the camera (type 1) or the gallery (type 2), optionally
 * crops it square with UCrop, and returns paths and sizes through setResult before finishing.
 * Results come back to onActivityResult through request codes 0 (camera), 1 (gallery), 2 (viewer
 * or clip screen) and UCrop's crop code. A second path compresses every path in Runtime's picked
 * list on a worker thread into a big and a small copy. The handler then collects those copies and
 * broadcasts them locally to the chat or post receiver. compressedList and compressErrorList are
 * filled by the worker thread and read on the main thread only after the handler's message
 * arrives.
 */
package com.lornevo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Toast;

import androidx.core.os.EnvironmentCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ImageData;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.lornevo.view.util.StorageCacheUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.dradeza.CommandCenter;
import org.util.SortedMap;

/**
 * 图片压缩产生了两张图片缓存，一种是等比例的小图，给客户端做展示，另一种是压缩率不大的大图，做原图发送。
 */
public class PhotoByCameraOrLocalActivity extends BaseNewActivity {
	private static final String TAG = "PhotoByCameraOrLocalActivity";
	// 1 拍照, 2 选择本地照片
	private int type;
	/**
	 * Extra key under which the camera capture URI is returned when no cropping is requested.
	 */
	public static String IMAGE_URI = "imageUri";
	/**
	 * When true, both camera and gallery images go through turn2ClipPicture1 instead of being
	 * returned directly.
	 */
	private boolean isNeedClip = false;
	/**
	 * Chooses the broadcast target in sendBroadCast2Chat: 0 or 1 goes to the session receiver, 2
	 * to the post receiver, and any other value sends nothing.
	 */
	private int typeFrom;
	private String groupName;
	private boolean isFromWallBoartPostActivity;

	/**
	 * The camera writes to this URI through EXTRA_OUTPUT, so request 0 reads the image location
	 * from here rather than from the result intent.
	 */
	private Uri mImageUri;

	// 存放缩略图结果的
	private SortedMap<String, ImageData> compressedList = new SortedMap<>();
	// 压缩出错的图片地址集合
	private List<String> compressErrorList = new ArrayList<String>();

	/**
	 * 默认情况 最多选择10张照片
	 */
	int curMaxRemainingNum = 10;

	private static final int COMPRESS_FINISHED = 2;

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity, and
	 * the worker thread's message is handled on the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COMPRESS_FINISHED) {
				LogEx.d(TAG, "compressErrorList size == " + compressErrorList.size() + " compressedList size == "
						+ compressedList.size());
				// 带压缩的文件数目 == （失败的+成功的）
				if (compressErrorList.size() + compressedList.size() == Runtime.getInstance().getImagePickedList()
						.size()) {
					if (compressErrorList.size() > 0) {
						// Builds a space-separated list of the failed source paths for one long
						// toast.
						String text = "";
						for (String string : compressErrorList) {
							text += " " + string;
						}
						Toast.makeText(PhotoByCameraOrLocalActivity.this, text, Toast.LENGTH_LONG).show();
					}
					// 结束了 close dialog
					ProgressDialogUtil.dismiss(PhotoByCameraOrLocalActivity.this);

					// Clearing the shared picked list and captions before sendBroadCast2Chat is
					// harmless, because that method reads only compressedList.
					Runtime.getInstance().getImagePickedList().clear();
					Runtime.getInstance().getImagePickedListText().clear();
					// 关掉imageview的preview界面
					sendBroadCast2ClosePreUIBySend();

					// 如果是给chat界面发 然后关掉自己
					sendBroadCast2Chat();

					finish();
				}
			}
		}
	};

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The caller must supply extras, since getExtras() is dereferenced at once and "type"
		// drives the whole flow.
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		typeFrom = bundle.getInt("typeFrom");
		// 是否需要剪切图片
		isNeedClip = bundle.getBoolean("isNeedClip", false);
		// 获取组名
		groupName = bundle.getString("groupName", null);
		// 是否来自posst分享界面
		isFromWallBoartPostActivity = getIntent().getBooleanExtra("isFromWallBoartPostActivity", false);
		// A type other than 1 or 2 launches nothing and leaves this activity open.
		switch (type) {
		// 拍照
		case 1:
			takePhoto();
			break;
		// 选择本地照片
		case 2:
			getFilePhoto();
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 相机
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no app handles image capture, nothing is started and the activity remains open.
		if (intent.resolveActivity(getPackageManager()) != null) {
			// Create the Uri where the photo should go
			String fileName = "acuchat"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
			// The file name carries a timestamp with one-second resolution.
			mImageUri = StorageCacheUtils.createImageUri(fileName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, 0);
		}
	}

	// 创建一个以当前时间为名称的文件
	private File createImageFile() throws IOException {
		// Returns a file named only by timestamp, with no extension, in the app's pictures
		// directory, or null when that storage is not mounted.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		File tFile = null;
		File tDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (!tDir.exists()) {
			tDir.mkdir();
		}
		tFile = new File(tDir, timeStamp);
		if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(tFile))) {
			return null;
		}

		return tFile;
	}

	// 获得本地照片
	private void getFilePhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	/**
	 * Any result other than RESULT_OK finishes at once. A crop result is handled before the
	 * switch, and handleCropResult finishes the activity itself.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消退出
		if (resultCode == RESULT_OK) {

			if (requestCode == UCrop.REQUEST_CROP) {
				handleCropResult(data);
			}

			switch (requestCode) {
			case 0:

				/**
				 * no picture uri, cancel
				 */
				Uri localUri = mImageUri;
				// Without a target uri there is nothing to return, so RESULT_CANCELED is set.
				if (localUri == null) {
					// Without a capture target there is nothing to return, so the caller gets
					// RESULT_CANCELED.
					setResult(RESULT_CANCELED);
					finish();
					return;
				}

				// 判断是否需要剪切这步
				if (isNeedClip) {
					// 进入剪切图片的操作
					turn2ClipPicture1(localUri, true);
				} else {
					// 默认直接返回uri这个地址就行了
					Intent intent = new Intent();// 获取图片之后，返回调用intent
					intent.putExtra(IMAGE_URI, mImageUri);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			case 1:
				if (data != null) {
					Uri uri = data.getData();

					// The file path is resolved from the picked item's data column, and the file
					// must exist before it is cropped or shown.
					String path = ImageUtil.getPathfromDataByType(this, data, MediaStore.Images.Media.DATA);
					if (Utils.isFileIsExist(path)) {
						if (isNeedClip) {
							turn2ClipPicture1(uri, false);
						} else {
							// The viewer is started with request code 2, so its result comes back
							// to case 2 below.
							Intent intent = new Intent(this, CommonImageViewerActivity.class);
							intent.putExtra("imagePath", path);
							startActivityForResult(intent, 2);
						}
					} else {
						Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
						finish();
					}
				} else {
					finish();
				}
				break;

			case 2:
				if (data != null) {
					Intent intent = new Intent();// 获取图片之后，返回调用intent
					// The five extras are copied unchanged from the viewer or clip screen into
					// this activity's own result.
					String sourceFilePath = data.getStringExtra("sourceFilePath");
					String bigFilePath = data.getStringExtra("bigFilePath");
					String smallFilePath = data.getStringExtra("smallFilePath");
					int[] smallWH = data.getIntArrayExtra("smallWH");
					int[] bigWH = data.getIntArrayExtra("bigWH");
					intent.putExtra("sourceFilePath", sourceFilePath);
					intent.putExtra("bigFilePath", bigFilePath);
					intent.putExtra("smallFilePath", smallFilePath);
					intent.putExtra("smallWH", smallWH);
					intent.putExtra("bigWH", bigWH);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					finish();
				}
				break;
			default:
				break;
			}
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handleCropResult(Intent result) {

		// The crop output URI is turned into a file path, first through the media data column and
		// otherwise through the URI's own path.
		final Uri resultUri = UCrop.getOutput(result);
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		String path = null;
		Cursor cursor = managedQuery(resultUri, filePathColumn, null, null, null);
		try {
			if (cursor != null) {

				int column_index = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				// moveToNext places the cursor on the first row; its return value is not checked
				// before the read.
				cursor.moveToNext();
				path = cursor.getString(column_index);
			} else {
				path = resultUri.getPath();
			}
		} finally {
			// managedQuery cursors are tied to the activity, and this closes them manually only
			// below ICE_CREAM_SANDWICH.
			if ((cursor != null) && (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				cursor.close();
			}
		}

		Intent intent = new Intent();// 获取图片之后，返回调用intent

		// The three path extras get the same cropped file and both size extras get the same
		// cropped size, so a caller reading any of them receives the crop.
		intent.putExtra("sourceFilePath", path);
		intent.putExtra("bigFilePath", path);
		intent.putExtra("smallFilePath", path);
		int[] croppedWH = { UCrop.getOutputImageWidth(result), UCrop.getOutputImageHeight(result) };
		intent.putExtra("smallWH", croppedWH);
		intent.putExtra("bigWH", croppedWH);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 新的图片剪切功能 跳转到UCrop剪切界面
	 * 
	 * @param picturePath
	 *            原图地址
	 * @param isNeedDeleteSource
	 *            是否需要删除源地址的图片
	 */
	private void turn2ClipPicture1(Uri picturePath, boolean isNeedDeleteSource) {
		// The crop target is a timestamped "_cliped.jpg" file in the temp directory under the SD
		// root.
		String clippedSourceFileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + "_cliped"
				+ ".jpg";
		String clippedSourceFilePath = DataUtil.getTempPath(Utils.getSDAbsPath()) + clippedSourceFileName;
		File clippedSourceFile = new File(clippedSourceFilePath);

		// Locks a 1:1 aspect ratio and caps output at 500x500. start(this) returns the result to
		// onActivityResult under UCrop's crop request code.
		UCrop.of(picturePath, Uri.fromFile(clippedSourceFile)).withAspectRatio(1, 1).withMaxResultSize(500, 500)
				.start(this);
	}

	/**
	 * 
	 * @param picturePath
	 *            原图地址
	 * @param isNeedDeleteSource
	 *            是否需要删除源地址的图片
	 */
	private void turn2ClipPicture(Uri picturePath, boolean isNeedDeleteSource) {
		// Uses request code 2, so the clip screen's result is relayed exactly like the viewer's.
		Intent clipIntent = new Intent(this, ClipPictureActivity.class);
		clipIntent.putExtra("imagePath", picturePath);
		clipIntent.putExtra("isNeedDeleteSource", isNeedDeleteSource);
		startActivityForResult(clipIntent, 2);
	}

	/** 压缩程序的处理逻辑start **/

	/**
	 * 对图片进行压缩
	 */
	private void dealWithImageCompress() {
		// 先清空缓存
		showLoadingDialog();
		// The lists are emptied before the worker starts, because the handler's completion test
		// counts their sizes.
		compressedList.clear();
		compressErrorList.clear();
		final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

		LogEx.d(TAG, "dealWithImageCompress() BEGAIN image counts == " + Runtime.getInstance().getImagePickedList().size());

		// 开启线程来循环处理图片
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A failure on one image adds its path to compressErrorList, and the loop
				// continues with the next one.
				for (String imgData : Runtime.getInstance().getImagePickedList()) {
					try {

						doImageCompress(imgData, sDateFormat);
					} catch (Throwable e) {
						e.printStackTrace();

						compressErrorList.add(imgData);
					}
				}
				// 图片都处理完了,发送信号通知size相等的时候,说明已经压缩完毕的
				handler.sendEmptyMessage(COMPRESS_FINISHED);
			}
		}).start();
		// The thread runs asynchronously, so this log usually runs before compression finishes.
		LogEx.d(TAG, "dealWithImageCompress() END image counts == " + Runtime.getInstance().getImagePickedList().size());
	}

	/**
	 * 实际调用图片压缩的处理
	 */
	protected void doImageCompress(String imgData, SimpleDateFormat sDateFormat) throws Throwable {
		try {
			// 产生大缓存图和小缓存图的名字/路径
			int index = Runtime.getInstance().getImagePickedList().indexOf(imgData);
			String currentTime = sDateFormat.format(new Date());
			String bitmapName = currentTime + "_bigger" + index + ".jpg";
			String smallerName = currentTime + "_small" + index + ".jpg";
			String bitmapPath = DataUtil.getImagePath(Utils.getSDAbsPath()) + bitmapName;
			String smallerPath = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + smallerName;
			LogEx.d(TAG, "before compress image ");
			// 先压缩较大的缓存图片,根据原图路径的图片角度计算旋转角度
			int[] bigWH = ImageUtil.compressAndSaveImage(imgData, bitmapPath, 10,
					ImageUtil.getExifOrientationAttribute(imgData));

			// 再压缩生成一张小图
			int[] smallWH = ImageUtil.compressAndSaveImage(bitmapPath, smallerPath, 0, -1);
			LogEx.d(TAG, "end compress image ");
			// 将压缩结果生成一个ImageData放入compressedList，一会儿通过广播发送出去
			ImageData data = new ImageData();
			data.setImagePath(imgData);
			data.setBigFilePath(bitmapPath);
			data.setSmallFilePath(smallerPath);
			data.setBigWH(bigWH);
			data.setSmallWH(smallWH);
			// A caption is attached only when the picked-text map has an entry for this exact
			// source path.
			if (Runtime.getInstance().getImagePickedListText().containsKey(imgData))
				data.setCaption(Runtime.getInstance().getImagePickedListText().get(imgData));
			// The key "key"+index is the only way sendBroadCast2Chat later reads entries back in
			// order.
			compressedList.put("key" + index, data);
		} catch (Throwable e) {
			// Rethrowing lets the worker loop record this path in compressErrorList.
			throw e;
		}
	}

	/**
	 * 显示loading界面
	 */
	protected void showLoadingDialog() {
		// Cancelling the loading dialog cancels every command matching "/lornevo/.*" in
		// CommandCenter before dismissing the dialog.
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// 取消所有图片的发送
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}

	private void sendBroadCast2ClosePreUIBySend() {
		// Type 182 tells the image-picker receiver to close its preview screen.
		Intent intent = new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
		intent.putExtra("type", 182);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 处理完毕后要发送的广播
	 */
	private void sendBroadCast2Chat() {
		// 将压缩好的图片集放入list并传入广播，在聊天中发送
		List<ImageData> multiImgList = new ArrayList<>();
		// Only keys key0 through key9 are read, in index order; e.g. with 12 images compressed,
		// indexes 10 and 11 are not broadcast.
		for (int i = 0; i < curMaxRemainingNum; i++) {
			if (compressedList.containsKey("key" + i)) {
				ImageData data = compressedList.get("key" + i);
				if (data != null) {
					multiImgList.add(data);
				}
			}
		}
		Bundle multiImgBundle = new Bundle();
		multiImgBundle.putSerializable("multiImage", (Serializable) multiImgList);
		String filter = null;
		int msgType = -1;
		// Cases 0 and 1 send message type 98 to the session receiver, and case 2 sends 200 to the
		// post receiver.
		switch (typeFrom) {
		case 0:
		case 1:
			filter = AppBuffer.SESSIONRECEIVER_ACTION;
			// 需要发送图片了
			msgType = 98;
			break;

		case 2: {
			filter = AppBuffer.POST_RECEIVER_ACTION;
			msgType = 200;
		}
			break;
		}
		// 发送广播
		if (null != filter) {
			Intent intent = new Intent(filter);
			intent.putExtra("type", msgType);
			intent.putExtra("multiImageBundle", multiImgBundle);
			// The caller's "isFromCamera" flag is forwarded as "isNeedDeleteSourceFile" for the
			// receiver.
			boolean deleteSource = getIntent().getBooleanExtra("isFromCamera", false);
			intent.putExtra("isNeedDeleteSourceFile", deleteSource);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}
}
