/*
 * Handles contact, SMS and share intents from other apps without showing any screen of its own,
 * and finishes in onCreate. onCreate turns each intent into a phone number, text or local file
 * path, and turnLogic checks it against type and size rules. turnLogic then forwards it by whether
 * Runtime reports the app as running in front: straight to a chat or to the forward picker, or
 * otherwise through SplashActivity with the same data as extras. Content URIs become paths in two
 * ways: first from the URI's own path or the MediaStore DATA column, then by copying the content
 * into a temp directory. AppBuffer.contactMap and Runtime's picked-image list are shared with the
 * rest of the app.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends Activity {
	private static final String TAG = "ProfileActivity";
	private List<String> eList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogEx.d(TAG, "Current activity (onCreate) = " + this + ". isNatural = " + Runtime.getInstance().isNatural());
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String action = intent.getAction();
		String type = intent.getType();
		LogEx.d(TAG, "action == " + action + "  type == " + type);
		boolean canShare = true;
		// A contact row was opened: the phone number is read from the DATA3 column of the first
		// row and normalised with the current country code, so it can match the keys of
		// AppBuffer.contactMap.
		if(Intent.ACTION_VIEW.equals(action)){//通讯录点击
			if(intent.getData() != null){
				Cursor cur = managedQuery(getIntent().getData(), null, null,null, null);
				if(cur != null && cur.moveToNext()){
					String pnum  = Utils.formatPhoneNum(cur.getString(cur.getColumnIndex("DATA3")), AppBuffer.curCountryCode);

					LogEx.d(TAG, "from account phone = " + pnum);
					turnLogic("account", pnum);
				}
			}
			
		}else if (Intent.ACTION_SENDTO.equals(action) ){//短信点击
    		// The number is the URI's scheme-specific part, which is still percent-encoded, so it
    		// is URL-decoded before being formatted into the same form as the contact map keys.
    		String phoneStr = intent.getData().getEncodedSchemeSpecificPart();
    		try {
				phoneStr = URLDecoder.decode(phoneStr, "utf8");
				phoneStr = Utils.formatPhoneNum(phoneStr, AppBuffer.curCountryCode);
				// The contact map is loaded lazily: the logged-in user is read from preferences
				// first, then the contacts are read from the database.
				if(AppBuffer.contactMap == null){
	    			DataUtil.getLoginerFromSP(this);
	    			AppBuffer.contactMap = DataUtil.getContactFromDB();
	    		}
	    		if(AppBuffer.contactMap != null){
	    			// Known contacts go to a chat; any other number gets an invitation text
	    			// through the system SMS app instead.
	    			if(AppBuffer.contactMap.containsKey(phoneStr)){
	    				turnLogic("sms", phoneStr);
	    			}else{
	    				String content = "Hi, check out LorneVo for iPhone and Android. Get it now from AppStore and PlayStore!";
	    				Utils.call4SysSendSmsMessage(this,phoneStr, content);
	    			}
	    		}else{
	    			LogEx.w(TAG, "------------>>>>>>>>>>>>>Somthing wrong has happend in share smsToPhone!!!");
	    		}
    		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    		
		}else if (Intent.ACTION_SEND.equals(action)) {//文件分享
			// stream is null when EXTRA_STREAM is absent; only the image branch checks for the
			// key.
			Uri stream = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
			if (extras.containsKey(Intent.EXTRA_STREAM) && type != null && type.contains("image/")) {//图片
				dealWithSendLogic(stream, "picture");

			} else  {
				// Plain text carrying EXTRA_TEXT is shared as the text itself. Other text types
				// and octet-stream go through dealWithSendTextFileLogic, which accepts any
				// non-null path. All remaining types go through dealWithSendLogic, which needs the
				// path to exist.
				if(type.startsWith("text/")){//文本文件
					if(type.equals("text/plain") && extras.containsKey(Intent.EXTRA_TEXT)){
						turnLogic("text", extras.getString(Intent.EXTRA_TEXT));
					}else{
						dealWithSendTextFileLogic(stream, "file");
					}
				}else if(type.startsWith("application/")){//普通文件
					if(type.contains("octet-stream")){
						dealWithSendTextFileLogic(stream, "file");
					}else{
						dealWithSendLogic(stream, "file");
					}
				}else if(type.startsWith("video/")){//视频文件
					dealWithSendLogic(stream, "file");
				}else if (type.startsWith("audio/")){//语音文件
					dealWithSendLogic(stream, "file");
				}else{//其它文件
					dealWithSendLogic(stream, "file");
				}
				
			}
		}else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {//多图片
			// Stale picks are cleared first, and the list is then filled with resolved paths. URIs
			// that resolve to null are skipped. The first picture that fails the checks stops the
			// loop, and then nothing is shared.
			ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if(imageUris != null && imageUris.size() > 0){
				if(Runtime.getInstance().getImagePickedList().size() > 0){
					Runtime.getInstance().getImagePickedList().clear();
				}
				for(int i = 0; i < imageUris.size(); i++){
					Uri imageUri = imageUris.get(i);
					String imagePath = getRealPathFromURI_1(imageUri);
					if(imagePath != null){
						if(judegeFileCanShare("picture", imagePath)){
							Runtime.getInstance().getImagePickedList().add(imagePath);
							LogEx.d(TAG, " ACTION_SEND_MULTIPLE i = " + i + " imagePath == " + imagePath);
						}else{
							canShare = false;
							break;
						}
					}
				}
				if(canShare){
					// The paths travel in Runtime's list, so the content is "", which still passes
					// turnLogic: it is not null, and File("").length() is 0.
					turnLogic("picture_multy", "");
				}
			}
		}
		
		// Called on every path, so this activity never stays visible; any activity started above
		// still runs.
		finish();
	}

	/**
	 * Tries the direct resolver first and falls back to the copying resolver only when the first
	 * path is not an existing file. If both fail, nothing happens and no toast is shown.
	 */
	private void dealWithSendLogic(Uri stream, String type) {
		String path = getRealPathFromURI_1(stream);
		LogEx.d(TAG, "the "+ type +" path = " + path);
		if(!Utils.isFileIsExist(path)){
			path = getRealPathFromURI_2(stream);
			if(Utils.isFileIsExist(path)){
				turnLogic(type, path);	
			}
		}else{
			turnLogic(type, path);
		}
	}
	
	/**
	 * Unlike dealWithSendLogic, this checks only for null, not that the file exists.
	 */
	private void dealWithSendTextFileLogic(Uri stream, String type) {
		String path = getPathFromURI(stream);
		LogEx.d(TAG, "the "+type+" path = " + path);
		if (path != null){
			turnLogic(type, path);
		}
	}
	
	/**
	 * Rejected or null content shows a toast and stops here. Any type other than the listed ones
	 * is dropped silently.
	 */
	private void turnLogic(String type, String content) {
		if(content == null || !judegeFileCanShare(type, content)){
			Toast.makeText(this, getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG).show();
			return ;
		}
		if(Runtime.getInstance().isNatural()){//前台
			if("account".equals(type) || "sms".equals(type)){
				appIsFrontLogic(content);
			}else if("picture".equals(type) || "text".equals(type) || "file".equals(type) || "picture_multy".equals(type)){
				turn2ShareSelectActivity(type, content);//分享文件跳转到fromshare界面
			}
		}else{//后台
			if("account".equals(type) || "sms".equals(type)){
				appUnFrontLogic(content);
			}else if("picture".equals(type) || "text".equals(type) || "file".equals(type) || "picture_multy".equals(type)){
		      	turnLauncherShare(type, content);
			}	
		}

	}
	
	/**
	 * "file" rejects names ending in a forbidden suffix, and "picture" needs one of the allowed
	 * suffixes. Every type then gets a size limit. Content that is not a real file, such as shared
	 * text or a phone number, has length 0 and passes. Any exception counts as a rejection.
	 */
	private boolean judegeFileCanShare(String type, String filePath) {
		boolean canShare = true;
		if(filePath == null){
			return false ;
		}
	
		
		try {
			File file = new File(filePath);
			String fileName = file.getName();
			if("file".equals(type)){
				List<String> fileForbiddenFileList = getFileForbiddenFileList();
				for(String str : fileForbiddenFileList){
					if(fileName.endsWith(str)){
				      	Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG).show();
						canShare = false;
						break;
					}
				}
				
				
				if(canShare){
					// Integer division in KB, then MB: 52,428,800 bytes gives k = 51200, and
					// 51200/1024 = 50, so it is allowed. 53,477,376 bytes gives k = 52224, which
					// is 51 MB, so it is rejected. In effect the limit is just under 51 MiB.
					long k = file.length()/1024;//KB
					if(k <=1024){
						canShare = true;
					}else{
						if((k/1024) <= 50){
							canShare = true;
						}else{
					      	Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.share_file_size_toolarge_notice), Toast.LENGTH_LONG).show();
							canShare = false;
						}
					}
				}
		
			}else if("picture".equals(type)){
				canShare = false;
				List<String> pictureFixList = getPictureFixList();
				for(String str : pictureFixList){
					if(fileName.endsWith(str)){
						canShare = true;
						break;
					}
				}
				if(!canShare){
			      	Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG).show();
				}
			}else if("text".equals(type)){
				canShare = true;
			}
			if(canShare){
				long k = file.length()/1024;//KB
				if(k <=1024){
					canShare = true;
				}else{
					if((k/1024) <= 50){
						canShare = true;
					}else{
				      	Toast.makeText(ProfileActivity.this, ProfileActivity.this.getString(R.string.share_file_size_toolarge_notice), Toast.LENGTH_LONG).show();
						canShare = false;
					}
				}
			}
		} catch (Exception e) {
			canShare = false;
			LogEx.d(TAG, "judegeFileCanShare filePath == " + filePath + " error == " + e.getMessage());
		}
		
		return canShare;
	}

	/**
	 * A new list is built on every call. The suffix match is case-sensitive.
	 */
	private List<String> getFileForbiddenFileList() {//禁止分享的文件
		List<String> fileForbbidenList = new ArrayList<String>();
		fileForbbidenList.add(".exe");
		fileForbbidenList.add(".bat");
		fileForbbidenList.add(".msi");
		fileForbbidenList.add(".cfg");
		fileForbbidenList.add(".ini");
		fileForbbidenList.add(".dmg");
		return fileForbbidenList;
	}

	/**
	 * Also case-sensitive, so a name ending in ".JPG" does not match any of these suffixes.
	 */
	private List<String> getPictureFixList() {//支持分享的图片fix
		List<String> pictureFixList = new ArrayList<String>();
		pictureFixList.add(".jpg");
		pictureFixList.add(".png");
		pictureFixList.add(".gif");
		pictureFixList.add(".jpeg");
		pictureFixList.add(".bmp");
		return pictureFixList;
	}
	
	/**
	 * Numbers not in the contact map are ignored. If no topic exists yet for the friend's user id,
	 * a single session is created first, and the chat is opened only when creation returns a
	 * session.
	 */
	private void appIsFrontLogic(String phoneStr) {
		if(AppBuffer.contactMap != null && AppBuffer.contactMap.containsKey(phoneStr)){
			String friendID = AppBuffer.contactMap.get(phoneStr).getUserId();
			if(Runtime.getInstance().getAllTopicEntity().containsKey(friendID)){
				turn2SessionActivity(friendID);
			}else{
				SimpleUser simpleUser = DataUtil.getSimpleUserFromNode(AppBuffer.contactMap.get(phoneStr));
				LogEx.d(TAG, "simpleUser name = " +simpleUser.getName());
				Session session = DataUtil.createSingleSession(simpleUser);
				if(session != null){
					LogEx.d(TAG, "session title = " + session.getTitle());
					turn2SessionActivity(friendID);
				}
			}
		}
	}
	
	/**
	 * The app is not in front, so the number goes to the splash screen as extras, letting startup
	 * open the chat.
	 */
	private void appUnFrontLogic(String phoneStr) {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("accountPhone", phoneStr);
		intent.putExtra("fromAccount", true);
		startActivity(intent);
	}

	private void turn2SessionActivity(String friendID) {			
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra("sessionId", friendID);
		intent.putExtra("fromAccount", true);
		startActivity(intent);
	}
	
	/**
	 * The forward picker receives the share type and the path or text under the same extra keys
	 * that turnLauncherShare uses.
	 */
	private void turn2ShareSelectActivity(String type, String content) {
		Intent intent = new Intent(this, TopicForwardActivity.class);
		intent.putExtra("type", "shareFile");
		intent.putExtra("from_share", true);
		intent.putExtra("share_type", type);
		intent.putExtra("share_content", content);
		startActivity(intent);
	}
	
	private void turnLauncherShare(String type, String content) {
      	Intent i = new Intent(this, SplashActivity.class);
      	i.putExtra("from_share", true);
      	i.putExtra("share_type", type);
      	i.putExtra("share_content", content);
      	startActivity(i);	
	}

	/**
	 * A null URI gives null. The copying fallback runs only when the direct resolver returns null,
	 * not when its path is missing on disk.
	 */
	private String getPathFromURI(Uri stream) {
		String path = null;
		if(stream == null)
			return path;
		path = getRealPathFromURI_1(stream);
		if(path == null){
			path = getRealPathFromURI_2(stream);
		}
		return path;
	}
	
	/**
	 * Compares canonical paths, so links or ".." segments cannot make a file in the app's own data
	 * directory look outside it.
	 */
	private boolean isPrivatePath(String path) {
		return path != null && isInsideDir(new File(getApplicationInfo().dataDir), new File(path));
	}

	/**
	 * The URI's own path is returned only when it names an existing file outside the app's data
	 * directory. Otherwise the content resolver is asked for the DATA column of the first row. A
	 * null cursor, a missing column or an empty result throws, and the catch turns that into null.
	 */
	private String getRealPathFromURI_1(Uri contentUri) {
		String path = contentUri.getPath();
		if (Utils.isFileIsExist(path) && !isPrivatePath(path)) {
			return path;
		}
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getContentResolver().query(contentUri, proj, null, null,
					null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			LogEx.d(TAG, "getRealPathFromURI: error == " + e.getMessage());
			return null;
		}finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}
	
	/**
	 * file URIs into the app's data directory give null. For others, the last path segment names a
	 * copy in the temp directory under external storage. A name such as ".." resolves outside that
	 * directory and is refused. The absolute path is returned only if the copy exists afterwards.
	 */
	private String getRealPathFromURI_2(Uri uri) {
		if ("file".equals(uri.getScheme()) && isPrivatePath(uri.getPath())) {
			return null;
		}
		String filename = getFileName(uri);
		if (!TextUtils.isEmpty(filename)) {
			String destinationPath = DataUtil.getTempPath(Utils.getSDAbsPath());
			File targetFile = new File(destinationPath + File.separator
					+ filename);
			if (!isInsideDir(new File(destinationPath), targetFile)) {
				LogEx.d(TAG, "getRealPathFromURI_2: invalid file name == " + filename);
				return null;
			}
			copy(this, uri, targetFile);
			return targetFile.exists() ? targetFile.getAbsolutePath() : null;
		}
		return null;
	}

	/**
	 * Both paths are made canonical, and a trailing separator is added to the directory path. So
	 * "/a/bc" is not inside "/a/b", and "/a/b" is not inside itself. An IOException counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return filePath.startsWith(prefix) && filePath.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 读取文件名称
	 */
	private static String getFileName(Uri uri) {
		// A path with no '/' gives null, and a path ending in '/' gives "". Both are treated as no
		// name by getRealPathFromURI_2.
		if (uri == null){
			return null;
		}
		String filename = null;
		String path = uri.getPath();
		int index =  path.lastIndexOf('/');
		if (index != -1) {
			filename = path.substring(index + 1);
		}
		return filename;
	}
	
	/**
	 * If the resolver returns no stream, no file is created. The output is closed before the
	 * input. Any IOException, including failure to open the target, deletes the partial file, so
	 * the caller's exists() check then returns null.
	 */
	private static void copy(Context context, Uri uri, File targetFile) {
		try {
			ContentResolver resolver = context.getContentResolver();
			InputStream inputstream = resolver.openInputStream(uri);
			if (inputstream == null) {
				return;
			}
			try {
				OutputStream outputStream = new FileOutputStream(targetFile);
				try {
					Utils.copy(inputstream, outputStream);
				} finally {
					outputStream.close();
				}
			} finally {
				inputstream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			targetFile.delete();
		}
	}


}
