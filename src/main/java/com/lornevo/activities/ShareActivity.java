/*
 * Receives content that other apps hand over through VIEW, SENDTO, SEND and SEND_MULTIPLE intents,
 * and lets the user forward it to a chat or to a note. initData reads the intent once. It either
 * stores a single text-like payload in dao or collects files into list, copying them to a temp
 * folder when they have no readable path. It then posts a message to MyHandler, which swaps the
 * views between the text box and the file grid. A click on one of the two targets validates the
 * payload and routes it, either directly or through SplashActivity depending on the Runtime state,
 * passing list along as an intent extra.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.Session;
import com.lornevo.data.ShareDao;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.adapter.ShareAdapter;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseNewActivity implements View.OnClickListener
{

    private static final String TAG = "ShareActivity";
    /**
     * Files gathered from the incoming intent, one ShareDao per accepted file; the grid adapter,
     * the DELETE_FILE handling and every outgoing intent all share this same instance.
     */
    private List<ShareDao> list = new ArrayList<>();

    private GridView gridView;

    /**
     * Single non-file payload (shareType "account", "sms" or "text" plus its content); when it is
     * set, onClick routes it and ignores list.
     */
    private ShareDao dao;

    private EditText editText;

    /**
     * SHARE_TO_NOTE and SHARE_TO_CHAT are the intoType values chosen in onClick and forwarded as
     * the "toActivity" extra.
     */
    public static final int SHARE_TO_NOTE = 1;

    public static final int SHARE_TO_CHAT = 2;

    /**
     * SEND_TEXT through REFRESH_ADAPTER are the msg.what codes handled by MyHandler; initData
     * posts them during onCreate, and they are processed only after onCreate returns.
     */
    public static final int SEND_TEXT = 3;

    public static final int SEND_FILE = 4;

    public static final int DELETE_FILE = 5;

    public static final int REFRESH_ADAPTER = 6;

    private ShareAdapter adapter;

    /**
     * Created on the thread that builds the activity, so every message below runs on that thread
     * and may touch views directly.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * 用弱引用的方式引用Activity，避免内存泄漏
     */
    private static class MyHandler extends Handler
    {
        /**
         * Only a weak reference is held, so a message still queued after the activity is destroyed
         * finds null and is dropped.
         */
        private WeakReference<ShareActivity> weakReference;

        public MyHandler(ShareActivity shareActivity)
        {
            weakReference = new WeakReference<>(shareActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final ShareActivity activity = weakReference.get();
            if (activity == null)
            {
                return;
            }

            switch (msg.what)
            {
                // Text mode: the grid is hidden and the edit box shows the payload string, e.g.
                // the formatted phone number for "account" or "sms".
                case SEND_TEXT:
                    if (activity.dao != null)
                    {
                        activity.gridView.setVisibility(View.GONE);
                        activity.editText.setVisibility(View.VISIBLE);
                        activity.editText.setText(activity.dao.getContent());
                    }
                    break;
                case SEND_FILE:
                    // The grid is made visible again here because DELETE_FILE hides it once list
                    // becomes empty.
                    if (activity.gridView.getVisibility() == View.GONE)
                    {
                        activity.gridView.setVisibility(View.VISIBLE);
                        activity.editText.setVisibility(View.GONE);
                    }
                    // A fresh adapter is built over the shared list on each SEND_FILE; it must
                    // exist before REFRESH_ADAPTER runs, because that case dereferences
                    // activity.adapter.
                    activity.adapter = new ShareAdapter(activity, activity.list, activity.handler);
                    activity.gridView.setAdapter(activity.adapter);
                    activity.handler.sendEmptyMessage(REFRESH_ADAPTER);
                    break;
                // The height is recomputed before notifying, since setGridViewHeight samples item
                // views from the adapter to size the grid for the current row count.
                case REFRESH_ADAPTER:
                    activity.setGridViewHeight(activity.gridView);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case DELETE_FILE:
                    // The position is unboxed for remove, so remove(int) drops the entry at that
                    // index; passing the Integer itself would call remove(Object) and remove
                    // nothing.
                    Integer position = (Integer) msg.obj;
                    activity.list.remove(position.intValue());
                    activity.handler.sendEmptyMessage(REFRESH_ADAPTER);
                    // The refresh is only queued, so the grid is hidden first and the refresh runs
                    // afterwards over an empty list.
                    if (activity.list.size() == 0)
                    {
                        activity.gridView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views must be inflated before initView looks them up, and initView must run before
        // initData, whose messages use gridView and editText.
        setContentView(R.layout.share);

        initActionBar();

        initView();

        initData();
    }

    /**
     * Sets the back arrow and the title. The up button is handled in onOptionsItemSelected by a
     * confirmation dialog, not by finishing immediately.
     */
    private void initActionBar()
    {
        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);

            // 使左上角图标是否显示“<”
            actionBar.setDisplayHomeAsUpEnabled(true);
            // 设置返回图标
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            // 去掉logo
            actionBar.setDisplayShowHomeEnabled(false);

            actionBar.setTitle(getString(R.string.share));
        }
    }

    private void initView()
    {
        gridView = (GridView) findViewById(R.id.share_file_gridview);
        editText = (EditText) findViewById(R.id.share_file_edittext);

        RelativeLayout share_send2chat_layout = (RelativeLayout) findViewById(R.id.share_send2chat_layout);
        RelativeLayout share_send2note_layout = (RelativeLayout) findViewById(R.id.share_send2note_layout);
        share_send2chat_layout.setOnClickListener(this);
        share_send2note_layout.setOnClickListener(this);
    }

    private void initData()
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Bundle bundle = intent.getExtras();
        LogEx.d(TAG, "action == " + action + "  type == " + type);

        // ACTION_VIEW reads the phone number from column DATA3 of the first row that the data Uri
        // returns, formats it with the current country code and treats it as an "account" payload.
        if (Intent.ACTION_VIEW.equals(action))
        {
            if (intent.getData() != null)
            {
                Uri uri = getIntent().getData();
                Cursor c = managedQuery(uri, null, null, null, null);
                if (c != null && c.moveToNext())
                {
                    String lookup = c.getString(c.getColumnIndex("DATA3"));
                    String phoneNumber = Utils.formatPhoneNum(lookup, AppBuffer.curCountryCode);
                    LogEx.d(TAG, "from account phone = " + phoneNumber);
                    dao = getShaerDao("account", phoneNumber);
                    handler.sendEmptyMessage(SEND_TEXT);
                }
            }
        }
        else if (Intent.ACTION_SENDTO.equals(action))
        {
            // A SENDTO intent without data has nothing to act on, so the activity closes without
            // showing anything.
            Uri uri = intent.getData();
            if (uri == null)
            {
                finish();
                return;
            }
            // For an smsto-style Uri the scheme-specific part is the percent-encoded number; for
            // example "%2B15550100" decodes to "+15550100" before it is formatted.
            String encodedSchemeSpecificPart = uri.getEncodedSchemeSpecificPart();
            try
            {
                String decodeString = URLDecoder.decode(encodedSchemeSpecificPart, "utf8");
                String phoneNumber = Utils.formatPhoneNum(decodeString, AppBuffer.curCountryCode);
                // The contact map is loaded lazily and kept in AppBuffer, so later calls reuse it.
                if (AppBuffer.contactMap == null)
                {
                    AppBuffer.contactMap = DataUtil.getContactFromDB();
                }
                if (AppBuffer.contactMap != null)
                {
                    // A number found in the contact map becomes an "sms" payload. A number not
                    // found there is not shown here; it is handed to Utils.call4SysSendSmsMessage
                    // with a fixed invitation text.
                    if (AppBuffer.contactMap.containsKey(phoneNumber))
                    {
                        dao = getShaerDao("sms", phoneNumber);
                        handler.sendEmptyMessage(SEND_TEXT);
                    }
                    else
                    {
                        Utils.call4SysSendSmsMessage(this, phoneNumber, "Hi, check out LorneVo for iPhone and Android. Get it now from AppStore and PlayStore!");
                    }
                }
                else
                {
                    LogEx.w(TAG, "------------>>>>>>>>>>>>>Somthing wrong has happend in share smsToPhone!!!");
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        else if (Intent.ACTION_SEND.equals(action))
        {
            // Without extras there is neither a stream nor text to share, so the activity
            // finishes.
            if (bundle == null)
            {
                finish();
                return;
            }
            // getParcelable returns null when EXTRA_STREAM is absent, and getListData ignores a
            // null Uri, so the text and fallback branches below are harmless when no stream was
            // sent.
            Uri imageUri = bundle.getParcelable(Intent.EXTRA_STREAM);
            // Image streams, non-plain text types and all other types are all added to list as
            // files. Only text/plain with EXTRA_TEXT becomes a "text" payload.
            if (bundle.containsKey(Intent.EXTRA_STREAM)
                    && type != null
                    && type.contains("image/"))
            {
                getListData(imageUri, list);

                if (list != null && list.size() > 0)
                {
                    handler.sendEmptyMessage(SEND_FILE);
                }
            }
            else if (type != null && type.startsWith("text/"))
            {
                if (type.equals("text/plain") && bundle.containsKey(Intent.EXTRA_TEXT))
                {
                    dao = getShaerDao("text", bundle.getString(Intent.EXTRA_TEXT));
                    handler.sendEmptyMessage(SEND_TEXT);
                }
                else
                {
                    getListData(imageUri, list);
                    if (list != null && list.size() > 0)
                    {
                        handler.sendEmptyMessage(SEND_FILE);
                    }
                }
            }
            else
            {
                getListData(imageUri, list);
                if (list != null && list.size() > 0)
                {
                    handler.sendEmptyMessage(SEND_FILE);
                }
            }
        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
        {
            // Multiple images being sent
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // Every Uri goes through the same getListData path. Unreadable or private ones are
            // skipped silently, so list can end up shorter than imageUris or empty, in which case
            // no message is posted.
            if (imageUris != null && imageUris.size() > 0)
            {
                for (int i = 0; i < imageUris.size(); i++)
                {
                    getListData(imageUris.get(i), list);
                }

                if (list != null && list.size() > 0)
                {
                    handler.sendEmptyMessage(SEND_FILE);
                }
            }
        }
    }

    /**
     * 1. 判断文件是否是需要的类型
     * 2. 判断文件大小时候超出50M
     */
    private void turnLogic(String shareType, String content, int intoType)
    {
        // Besides this check, isFileCanShare may already have shown its own toast. For "account"
        // and "sms" the content is a phone number, which as a path has length 0, so it passes.
        if (content == null || !isFileCanShare(shareType, content))
        {
            Toast.makeText(this, getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG).show();
            return;
        }

        // Account and sms payloads open a chat session or a note. Picture, text and file payloads
        // go to the share selector. When Runtime.isNatural() is false, both kinds go through
        // SplashActivity instead.
        if (com.lornevo.runtime.Runtime.getInstance().isNatural())
        {
            if ("account".equals(shareType) || "sms".equals(shareType))
            {
                appIsFrontLogic(content, intoType);
            }
            else if ("picture".equals(shareType)
                    || "text".equals(shareType)
                    || "file".equals(shareType)
                    || "picture_multy".equals(shareType)
                    || "file_multy".equals(shareType))
            {
                turn2ShareSelectActivity(shareType, content, intoType);
            }
        }
        else
        {
            if ("account".equals(shareType) || "sms".equals(shareType))
            {
                appUnFrontLogic(content, intoType);
            }
            else if ("picture".equals(shareType)
                    || "text".equals(shareType)
                    || "file".equals(shareType)
                    || "picture_multy".equals(shareType)
                    || "file_multy".equals(shareType))
            {
                turnLauncherShare(shareType, content, intoType);
            }
        }
    }

    /**
     * Judges a path by its shareType. "file" rejects the suffixes from getFileForbiddenFileList,
     * and "picture" requires a suffix from Utils.getImageList. Any other type only gets the size
     * check at the end, as does "picture_multy" with content "", whose File has length 0.
     */
    private boolean isFileCanShare(String shareType, String filePath)
    {
        if (filePath == null)
        {
            return false;
        }
        File file = new File(filePath);
        String fileName = file.getName();
        boolean typeRight = true;
        if ("file".equals(shareType))
        {
            List<String> fileForbiddenFileList = getFileForbiddenFileList();
            typeRight = true;
            try
            {
                for (String fileForbiddenFileType : fileForbiddenFileList)
                {
                    if (fileName.endsWith(fileForbiddenFileType))
                    {
                        typeRight = false;
                        break;
                    }
                }
                if (!typeRight)
                {
                    Toast.makeText(this, getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The length is in whole KB and fails only when the whole-MB value exceeds 50.
                    // For example, a 60 MB file is 61440 KB and 60 MB, so it is rejected, while
                    // 52224 KB gives 51 and is also rejected.
                    long fileLength = file.length() / 1024;
                    if (fileLength > 1024 && fileLength / 1024 > 50)
                    {
                        typeRight = false;
                        Toast.makeText(this, getString(R.string.share_file_size_toolarge_notice), Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch (Exception e)
            {
                LogEx.d(TAG, "judegeFileCanShare filePath == " + filePath + " error == " + e.getMessage());
            }
        }
        else if ("picture".equals(shareType))
        {
            // Starts as false, so a name without any listed image suffix, including a name with no
            // dot, is refused.
            typeRight = false;
            List<String> imageList = Utils.getImageList();
            for (String suffix : imageList)
            {
                if (fileName.endsWith(suffix))
                {
                    typeRight = true;
                    break;
                }
            }
            if (!typeRight)
            {
                Toast.makeText(this, getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG).show();
            }
        }

        // Runs for every type that passed so far, so all accepted paths are held to the same 50 MB
        // rule.
        if (typeRight)
        {
            long fileLength = file.length() / 1024;
            if (fileLength > 1024 && fileLength / 1024 > 50)
            {
                typeRight = false;
                Toast.makeText(this, getString(R.string.share_file_size_toolarge_notice), Toast.LENGTH_LONG).show();
            }
        }

        return typeRight;
    }

    /**
     * A new list is built on each call and matched with endsWith against the file name, so
     * "setup.EXE" in upper case is not matched.
     */
    private List<String> getFileForbiddenFileList()
    {
        List<String> list = new ArrayList<>();

        list.add(".exe");
        list.add(".bat");
        list.add(".msi");
        list.add(".cfg");
        list.add(".ini");
        list.add(".dmg");

        return list;
    }

    /**
     * 其他应用跳转过来，并且app已经打开的情况
     */
    private void appIsFrontLogic(String content, int intoType)
    {
        // Content here is the phone number. For chat it must be a key of AppBuffer.contactMap;
        // otherwise nothing happens and this activity stays open.
        switch (intoType)
        {
            case SHARE_TO_NOTE:
                turn2WallBoardPostActivity(content);
                break;
            case SHARE_TO_CHAT:
                if (AppBuffer.contactMap != null && AppBuffer.contactMap.containsKey(content))
                {
                    String userId = AppBuffer.contactMap.get(content).getUserId();
                    // A contact without an existing topic first gets a single session created from
                    // its contact node, and the session screen is opened only if that creation
                    // returned a session.
                    if (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(userId))
                    {
                        turn2SessionActivity(userId);
                    }
                    else
                    {
                        SimpleUser simpleUser = DataUtil.getSimpleUserFromNode(AppBuffer.contactMap.get(content));
                        LogEx.d(TAG, "simpleUser name = " + simpleUser.getName());
                        Session session = DataUtil.createSingleSession(simpleUser);
                        if (session != null)
                        {
                            LogEx.d(TAG, "session title = " + session.getTitle());
                            turn2SessionActivity(userId);
                        }
                    }
                }
                break;
        }
    }

    private void turn2WallBoardPostActivity(String content)
    {
        Intent intent = new Intent(this, WallBoardPostActivity.class);
        intent.putExtra("fromShare", true);
        intent.putExtra("shareContent", content);
        // The list cast works because it is an ArrayList; the receiver gets a serialized copy of
        // the entries at the time of the call.
        intent.putExtra("fileList", (Serializable) list);
        startActivity(intent);
        finish();
    }

    /**
     * 其他应用跳转过来，并且app没有在运行的情况
     */
    private void appUnFrontLogic(String content, int intoType)
    {
        // The payload is passed in two extras, "accountPhone" and "share_content", together with
        // the target type, so SplashActivity can resume the share after startup. This path does
        // not finish the current activity.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("accountPhone", content);
        intent.putExtra("fromAccount", true);
        intent.putExtra("from_share", true);
        intent.putExtra("fileList", (Serializable) list);
        intent.putExtra("share_content", content);
        intent.putExtra("toActivity", intoType);
        startActivity(intent);
    }

    private void turn2SessionActivity(String userId)
    {
        Intent intent = new Intent(this, SessionActivity.class);
        intent.putExtra("sessionId", userId);
        intent.putExtra("fromAccount", true);
        startActivity(intent);
        finish();
    }

    /**
     * 从其他应用分享到AcuCom
     * 在自然的情况下
     */
    private void turn2ShareSelectActivity(String shareType, String content, int intoType)
    {
        // Any intoType other than the two constants starts nothing and leaves the activity open.
        switch (intoType)
        {
            case SHARE_TO_NOTE: // 分享到笔记
                Intent intent = new Intent(this, WallBoardPostActivity.class);
                intent.putExtra("from_share", true);
                intent.putExtra("share_type", shareType);
                intent.putExtra("share_content", content);
                intent.putExtra("fileList", (Serializable) list);
                startActivity(intent);
                finish();
                return;
            case SHARE_TO_CHAT: // 分享到聊天
                Intent intentShare = new Intent(this, TopicForwardNewActivity.class);
                intentShare.putExtra("type", "shareFile");
                intentShare.putExtra("from_share", true);
                intentShare.putExtra("share_type", shareType);
                intentShare.putExtra("share_content", content);
                intentShare.putExtra("fileList", (Serializable) list);
                // isAllImages lets the forward screen tell an all-image batch from a mixed one. An
                // empty list counts as all images.
                intentShare.putExtra("isAllImage", isAllImages(list));
                startActivity(intentShare);
                finish();
                return;
        }
    }

    /**
     * 从其他应用分享到AcuCom
     * 在不自然的情况下，先启动SplashActivity
     */
    private void turnLauncherShare(String shareType, String content, int intoType)
    {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("from_share", true);
        intent.putExtra("share_type", shareType);
        intent.putExtra("fileList", (Serializable) list);
        intent.putExtra("share_content", content);
        intent.putExtra("toActivity", intoType);
        intent.putExtra("isAllImage", isAllImages(list));

        startActivity(intent);
        finish();
    }

    /**
     * Returns a readable path or null. A Uri whose own path already names an existing file outside
     * the app's data directory is used as is; otherwise the provider's "_data" column is queried.
     */
    private String getRealPathFromURI_1(Uri contentUri)
    {
        String pathFromUri = contentUri.getPath();
        if (Utils.isFileIsExist(pathFromUri) && !isPrivateFile(pathFromUri))
        {
            return pathFromUri;
        }
        Cursor cursor = null;
        try
        {
            // Any failure, such as a provider without a "_data" column, is logged and yields null,
            // so getListData falls back to copying the stream.
            String[] proj = {"_data"};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null)
            {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String path = cursor.getString(column_index);

            // Paths inside the app's own data directory are never returned, so a shared Uri cannot
            // make the app treat its private files as shared content.
            return isPrivateFile(path) ? null : path;
        }
        catch (Exception e)
        {
            LogEx.d(TAG, "getRealPathFromURI: error == " + e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the Uri's content into the temp folder under the last segment of the Uri path and
     * returns the new absolute path; it returns null when there is no name or the name resolves
     * outside the temp folder.
     */
    private String getRealPathFromURI_2(Uri contentUri)
    {
        String fileName = getFileName(contentUri);
        if (!TextUtils.isEmpty(fileName))
        {
            String rootPath = DataUtil.getTempPath(Utils.getSDAbsPath());
            String extention = getExtention(contentUri);
            String extention_older = getOlderExtention(fileName);
            Intent intent = getIntent();
            String type = intent.getType();
            LogEx.d(TAG, "getRealPathFromURI_2: type == " + type + " extention== " + extention);
            // The extension implied by the MIME type is appended only when it differs from the
            // name's own suffix. For example, "report" with a MIME extension of pdf becomes
            // "report.pdf", while "a.pdf" stays unchanged.
            String full_path = rootPath + File.separator + fileName;
            if (!TextUtils.isEmpty(extention) && !TextUtils.equals(extention, extention_older))
            {
                full_path += "." + extention;
            }
            File file = new File(full_path);
            // Canonical resolution collapses segments such as "..", so a name that escapes
            // rootPath is refused before anything is written.
            if (!isInsideFolder(new File(rootPath), file))
            {
                LogEx.w(TAG, "getRealPathFromURI_2: invalid file name == " + fileName);
                return null;
            }
            copy(this, contentUri, file);
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * The trailing separator makes the prefix test match whole directories. "/data/app2/x" is not
     * inside "/data/app", while "/data/app/x" is. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try
        {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator))
            {
                folderPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * A null path is never private; otherwise the path is compared against the application's data
     * directory.
     */
    private boolean isPrivateFile(String path)
    {
        return path != null && isInsideFolder(new File(getApplicationInfo().dataDir), new File(path));
    }

    /**
     * The ContentResolver MIME type is mapped to an extension; a type that is unknown or missing
     * gives null, which getRealPathFromURI_2 treats as nothing to append.
     */
    private String getExtention(Uri uri)
    {
        String mimeType = getContentResolver().getType(uri);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extensionFromMimeType = mimeTypeMap.getExtensionFromMimeType(mimeType);
        return extensionFromMimeType;
    }

    /**
     * Returns the text after the last dot, for example "jpg" for "photo.jpg", or null when there
     * is no dot.
     */
    private String getOlderExtention(String fileName)
    {
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".") && fileName.length() > 1)
        {
            return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }
        return null;
    }

    /**
     * A provider that returns no stream leaves dstFile uncreated. Both streams are closed by
     * try-with-resources.
     */
    private static void copy(Context context, Uri srcUri, File dstFile)
    {
        try (InputStream inputStream = context.getContentResolver().openInputStream(srcUri))
        {
            if (inputStream == null)
            {
                return;
            }
            try (OutputStream outputStream = new FileOutputStream(dstFile))
            {
                Utils.copy(inputStream, outputStream);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // A partial copy is removed so that the existence check in getListData does not accept
            // a truncated file.
            dstFile.delete();
        }
    }

    /**
     * Uses the decoded path of the Uri, so "/docs/a%20b.txt" yields "a b.txt". A path without '/'
     * yields null.
     */
    private static String getFileName(Uri uri)
    {
        if (uri == null)
        {
            return null;
        }
        String fileName = null;
        String path = uri.getPath();

        if (path != null)
        {
            int cut = path.lastIndexOf('/');
            if (cut != -1)
            {
                fileName = path.substring(cut + 1);
            }
        }
        return fileName;
    }

    public void setGridViewHeight(GridView gridView)
    {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null)
        {
            return;
        }
        // One item per row is measured, stepping i by the column count. For example, 7 items in 3
        // columns measure items 0, 3 and 6, giving three row heights. measure(0, 0) uses
        // unspecified specs, so each view reports its natural height. The total is capped at 1026
        // pixels.
        int columns = gridView.getNumColumns();
        int totalHeight = 0;
        // 逐个获取Item的高度，并累加
        for (int i = 0; i < listAdapter.getCount(); i += columns)
        { // 每隔n（列数）取一个item的高度
            // 获取listItem对应的View
            View listItem = listAdapter.getView(i, null, gridView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // 高度上限
        if (totalHeight > 1026)
        {
            totalHeight = 1026;
        }
        // 重新设置高度
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Builds the single-payload DAO used for text, account and sms shares; file entries are built
     * in addListData instead.
     */
    public ShareDao getShaerDao(String shareType, String content)
    {
        ShareDao dao = new ShareDao();
        dao.setShareType(shareType);
        dao.setContent(content);

        return dao;
    }

    /**
     * Adds at most one entry per Uri. file-scheme Uris pointing into app data are skipped
     * outright. Otherwise a direct or queried path is tried first, and only when that does not
     * name an existing file is the content copied to the temp folder.
     */
    public void getListData(Uri uri, List<ShareDao> list)
    {
        if (uri == null)
        {
            return;
        }
        if ("file".equals(uri.getScheme()) && isPrivateFile(uri.getPath()))
        {
            return;
        }

        String filePath = getRealPathFromURI_1(uri);
        if (Utils.isFileIsExist(filePath))
        {
            addListData(filePath, list);
        }
        else
        {
            filePath = getRealPathFromURI_2(uri);
            if (Utils.isFileIsExist(filePath))
            {
                addListData(filePath, list);
            }
        }
    }

    /**
     * Classifies an existing file as "file" or "image" and appends it to list. A path that is not
     * a regular file adds nothing.
     */
    public void addListData(String filePath, List<ShareDao> list)
    {
        List<String> imageList = Utils.getImageList();
        String type = null;
        File file = new File(filePath);
        if (file.isFile())
        {
            // The suffix has no dot, e.g. "png" for "/x/a.png"; a path without any dot is compared
            // whole and therefore counts as a plain file.
            String suffix = filePath;
            if (filePath.contains("."))
            {
                suffix = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
            }
            if (!imageList.contains(suffix))
            {
                type = "file";
            }
            else
            {
                // An image suffix alone is not enough: an empty file or one Utils.isDesturbed
                // rejects is reported as damaged and left out.
                if (file.length() > 0
                        && Utils.isDesturbed(filePath))
                {
                    type = "image";
                }
                else
                {
                    type = null;
                    Toast.makeText(this
                            , getString(R.string.pictrue_damaged)
                            , Toast.LENGTH_LONG).show();
                }
            }

        }

        if (!TextUtils.isEmpty(type))
        {
            ShareDao dao = new ShareDao();
            dao.setPath(filePath);
            // The stored name is the last path segment, while path keeps the full location used
            // later for validation and the size checks.
            if (filePath.contains(File.separator))
            {
                filePath = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            }
            dao.setName(filePath);
            dao.setType(type);
            dao.setSize(file.length());

            list.add(dao);
        }
    }

    /**
     * The type checked here is set only by addListData, as "file" or "image". One "file" entry
     * makes the batch mixed.
     */
    public boolean isAllImages(List<ShareDao> list)
    {
        for (ShareDao dao : list)
        {
            if (!dao.getType().equals("image"))
            {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // The clicked view decides the target: the chat row gives SHARE_TO_CHAT, and any other
        // clicked view gives SHARE_TO_NOTE.
        int intoType = 2;
        if (id == R.id.share_send2chat_layout)
        {
            intoType = SHARE_TO_CHAT;
        }
        else
        {
            intoType = SHARE_TO_NOTE;
        }

        // Nothing to share means dao is null and list is empty; only then is the "nothing to
        // share" toast shown.
        if (dao == null)
        {
            if (list == null || list.size() == 0)
            {
                Toast.makeText(ShareActivity.this, getString(R.string.nothing_share), Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (dao != null)
        {
            turnLogic(dao.getShareType(), dao.getContent(), intoType);
        }
        else
        {
            // A batch is limited to 9 entries. Larger batches only show the limit toast and go
            // nowhere.
            if (list.size() <= 9)
            {
                if (isAllImages(list))
                {
                    // The global picked-image lists are emptied first, so they hold exactly this
                    // batch's paths for the receiving screen.
                    if (com.lornevo.runtime.Runtime.getInstance().getImagePickedList().size() > 0)
                    {
                        com.lornevo.runtime.Runtime.getInstance().getImagePickedList().clear();
                    }
                    if (com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().size() != 0)
                    {
                        com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().clear();
                    }
                    boolean imageOk = true;
                    for (int i = 0; i < list.size(); i++)
                    {
                        String imagePath = list.get(i).getPath();
                        if (imagePath != null)
                        {
                            // Each image must pass the picture suffix and 50 MB checks. The first
                            // failure stops the loop and the share, leaving the earlier paths
                            // already added to the picked list.
                            if (!isFileCanShare("picture", imagePath))
                            {
                                imageOk = false;
                                break;
                            }
                            else
                            {
                                com.lornevo.runtime.Runtime.getInstance().getImagePickedList().add(imagePath);
                                LogEx.d(TAG, " ACTION_SEND_MULTIPLE i = " + i + " imagePath == " + imagePath);
                            }
                        }
                    }
                    if (imageOk)
                    {
                        turnLogic("picture_multy", "", intoType);
                    }
                }
                else
                {
                    int fileLengthSum = 0;
                    for (int i = 0; i < list.size(); i++)
                    {
                        String imagePath = list.get(i).getPath();
                        File file = new File(imagePath);
                        // The size is in whole MB, so a file of 100.9 MB truncates to 100 and
                        // passes, and only 101 MB or more triggers the size toast.
                        long fileSize = file.length() / 1024 / 1024;
                        if (fileSize > 100)
                        {
                            fileLengthSum = 1;
                            break;
                        }
                    }

                    if (fileLengthSum != 0)
                    {
                        Toast.makeText(this, getString(R.string.share_max_size), Toast.LENGTH_LONG).show();
                        return;
                    }
                    else
                    {
                        turnLogic("file_multy", "", intoType);
                    }
                }
            }
            else
            {
                Toast.makeText(this, getString(R.string.share_max_No), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up arrow asks for confirmation; only the positive button finishes the
                // activity, and cancel just dismisses the dialog.
                AlertDialog.Builder aDialogBuilder = new AlertDialog.Builder(this);
                aDialogBuilder.setMessage(getString(R.string.video_call_exit_confirmation))
                        .setCancelable(true)
                        .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(getString(R.string.dialog_positive),
                                (dialog, which) -> finish()).create().show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
