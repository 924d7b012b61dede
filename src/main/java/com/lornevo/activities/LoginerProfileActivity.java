/*
 * Shows and edits the signed-in user's profile. It reads the current user from the runtime, fills
 * the views, then fetches the full profile through a command and redraws when the result arrives.
 * Text edits open an editor activity and come back through onActivityResult. The photo goes
 * through a picker, compression, an upload that returns a resource id, and a command that stores
 * that id. Command listeners post numbered messages to the handler instead of touching views, and
 * the handler updates the views, the locally saved user and the icon cache. The fields user and
 * acuUser are shared by all of these paths, and init must run before anything reads them.
 */
package com.lornevo.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.AcuUser;
import com.lornevo.data.SimpleUser;
import com.lornevo.http.RxHelper;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.IContextMenu;
import com.lornevo.ui.util.IPhotoMentuItemClickInterface;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.google.gson.JsonElement;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.dradeza.Command;
import org.dradeza.Command.OnCommandResultListener;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.dradeza.CommandResult.ResultType;
import org.exception.MException;

/**
 * Acts as the click listener for every row and as the photo menu's item callback, so one instance
 * receives both the row taps and the menu choices.
 */
public class LoginerProfileActivity extends BaseNewActivity implements
        View.OnClickListener,IPhotoMentuItemClickInterface {
    private RelativeLayout photoLayout;
    private RoundedImageView userIv;
    private RelativeLayout nickNameLayout;
    private TextView nickNameTv;
    private RelativeLayout accountLayout;
    private TextView accountTv;
    private RelativeLayout loginIDLayout;
    private TextView loginIDTv;
    private RelativeLayout firNameLayout;
    private TextView firstNameTv;
    private RelativeLayout lastNameLayout;
    private TextView lastNameTv;
    private RelativeLayout descLayout;
    private TextView despTv;
    private RelativeLayout changePwdLayout;
    private RelativeLayout jobLayout;
    private TextView jobTv;
    private RelativeLayout departmentLayout;
    private AcuTextView mobileTv;
    private TextView departmentTv;
    private RelativeLayout mobilelayout;
    private RelativeLayout emailLayout;
    private AcuTextView emailTv;
    private LinearLayout addressLayout;
    private TextView addressTv;
    private RelativeLayout commentLayout;

    /**
     * Message codes for the handler. Each success/failed pair is posted by one method below: the
     * profile fetch, the icon update or the icon delete. The UPLOADRES pair instead carries its
     * data in the message Bundle.
     */
    private static final int UPDATEICON_FAILED = 2;
    private static final int UPDATEICON_SUCCESS = 1;
    private static final int LOADICON_SUCCESS = 0;
    private static final int GET_ACUUSER_SUCESS = 3;
    private static final int GET_ACUUSER_FAILED = 4;
    private static final int DELETE_PHOTO_SUCCESS = 5;
    private static final int DELETE_PHOTO_FAILED = 6;
    private static final int UPLOADRES_SUCCESS = 7;
    private static final int UPLOADRES_FAILED = 8;

    /**
     * These strings select the requested size in getIconUrlStrByType. TYPE_BIGGER is also the
     * Bundle key that carries the compressed file path from updateUserIconEx to the handler.
     */
    private static final String TYPE_SMALLER = "type_smaller";
    private static final String TYPE_MIDDLE = "type_middle";
    private static final String TYPE_BIGGER = "type_bigger";

    /**
     * onActivityResult switches on these request codes. They are not the same numbers as the
     * updateType extras sent to the editor: for example, first name uses request code 8 with
     * updateType 7.
     */
    private static final int REQUESTCODE_UPDATE_ICON = 0;
    private static final int REQUESTCODE_UPDATE_NAME = 1;
    private static final int REQUESTCODE_UPDATE_DESC = 2;
    private static final int REQUESTCODE_UPDATE_JOBTITLE = 3;
    private static final int REQUESTCODE_UPDATE_DEPARTMENT = 4;
    private static final int REQUESTCODE_UPDATE_MOBILE = 5;
    private static final int REQUESTCODE_UPDATE_EMAIL = 6;
    private static final int REQUESTCODE_UPDATE_ADDRESS = 7;
    private static final int REQUESTCODE_UPDATE_FIRSTNAME = 8;
    private static final int REQUESTCODE_UPDATE_LASTNAME = 9;

    /**
     * Dialog id passed to showDialog, removeDialog and onCreateDialog for the photo menu.
     */
    private static final int DIALOG_PHOTO = 11;
    /**
     * Directory that holds cached icon files, set in onActivityCreate.
     * DataUtil.getIconStorePathByUrl maps an icon URL to a file inside it, so each cache path
     * depends on the exact URL string used.
     */
    private String iconStorePath;

    /**
     * The handler is created while the activity is constructed on the main thread, so it runs on
     * the main looper and every case may touch views. Command results arrive here as messages, and
     * each case that closes a request dismisses the loading dialog first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String vaule;
            switch (msg.what) {
                // Redraws the icon from the URL user currently holds.
                case LOADICON_SUCCESS:
                    userIconShowLogical(userIv, user.getIcon());
                    break;
                // The new icon version arrives as the message object, and the local path of the
                // compressed 1000x1000 file arrives in the Bundle. When the version is null or
                // empty, the case only dismisses the dialog.
                case UPDATEICON_SUCCESS:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    vaule = (String) msg.obj;
                    Bundle bundle = msg.getData();
                    String newThumbnailFilePath = null;
                    if (bundle != null) {
                        newThumbnailFilePath = bundle.getString(TYPE_BIGGER);
                    }
                    if (vaule != null && !"".equals(vaule)) {
                        String oldIcon = null;
                        // Only an icon URL that already has a t= parameter is rewritten in place
                        // and has its cached file renamed. Otherwise the URL is built from the
                        // user id and no rename is attempted.
                        if (user.getIcon() != null
                                && user.getIcon().contains("t=")) {
                            oldIcon = user.getIcon();
                        }
                        String newIcon = null;
                        if (oldIcon == null) {
                            // Example: id 42 and version v9 give
                            // /rest/apis/user/icon/user/42?t=v9.
                            newIcon = "/rest/apis/user/icon/user/"
                                    + user.getId() + "?t=" + vaule;
                        } else {
                            // Everything before the last t= is kept and the new version is
                            // appended, so an old .../42?t=v1 becomes .../42?t=v9.
                            StringBuilder builder = new StringBuilder(oldIcon.substring(0,
                                    oldIcon.lastIndexOf("t=")));
                            builder.append("t=").append(vaule);
                            newIcon = builder.toString();
                            // 修改本地文件名称
                            reNameLocalThumbnail(oldIcon, newIcon, newThumbnailFilePath, TYPE_BIGGER);
                        }
                        // The new URL is stored on user and saved locally before the redraw and
                        // the user-updated broadcast.
                        user.setIcon(newIcon);
                        saveUpdate2Sp(user);
                        SimpleUser curUser = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
                        // The redraw reads the icon from the runtime's current user, not from the
                        // user field.
                        userIconShowLogical(userIv, curUser.getIcon());
                        DataUtil.sendBroadCast2UserUpdated();
                    }
                    break;

                // Each failure case dismisses the dialog and shows the error text from the message
                // object as a long toast.
                case UPDATEICON_FAILED:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    vaule = (String) msg.obj;
                    Toast.makeText(LoginerProfileActivity.this, vaule,
                            Toast.LENGTH_LONG).show();
                    break;
                // The fetched profile replaces the seeded acuUser only when it is non-null. A null
                // result still redraws, using the values seeded in init.
                case GET_ACUUSER_SUCESS:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    AcuUser acuUser = (AcuUser) msg.obj;

                    if (acuUser != null) {
                        LoginerProfileActivity.this.acuUser = acuUser;
                    }
                    profileShowLogica();
                    break;
                case GET_ACUUSER_FAILED:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    vaule = (String) msg.obj;
                    Toast.makeText(LoginerProfileActivity.this, vaule,
                            Toast.LENGTH_LONG).show();
                    break;
                // deleteOlderPhotoFromLocal needs the old URL, so it must run before the icon is
                // set to null. After that, userIconShowLogical receives null and shows only the
                // placeholder.
                case DELETE_PHOTO_SUCCESS:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    // 删除本地以前的图像
                    deleteOlderPhotoFromLocal(user.getIcon());
                    user.setIcon(null);
                    saveUpdate2Sp(user);
                    userIconShowLogical(userIv, user.getIcon());
                    DataUtil.sendBroadCast2UserUpdated();
                    break;
                case DELETE_PHOTO_FAILED:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    vaule = (String) msg.obj;
                    Toast.makeText(LoginerProfileActivity.this, vaule,
                            Toast.LENGTH_LONG).show();
                    break;

                // Reads the resource id and the 1000x1000 file path from the keys newRid and
                // fileAbsoPath_1000, then goes straight to updateUserIconEx. If either key is
                // missing nothing happens, and the dialog is not dismissed here.
                case UPLOADRES_SUCCESS:
                    Bundle data = msg.getData();
                    if(data != null && data.containsKey("newRid") && data.containsKey("fileAbsoPath_1000")){
                        String newRid = (String) data.get("newRid");
                        String fileAbsoPath1000 = (String)data.get("fileAbsoPath_1000");
                        //调用修改用户信息
                        updateUserIconEx(newRid,fileAbsoPath1000);
                    }
                    break;
                case UPLOADRES_FAILED:
                    ProgressDialogUtil.dismiss(LoginerProfileActivity.this);
                    vaule = (String) msg.obj;
                    Toast.makeText(LoginerProfileActivity.this, vaule,
                            Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };
    /**
     * Full profile shown in the detail rows. init seeds it from user, and the fetch result
     * replaces it. The first name, last name and simple-field edits write only into this object.
     */
    private AcuUser acuUser;
    /**
     * Current session user taken from the runtime in init. Name, description and icon changes are
     * written to it and saved with saveUpdate2Sp.
     */
    private SimpleUser user;

    /**
     * 修改本地缩略图名称
     */
    protected void reNameLocalThumbnail(String oldimageUrl, String newImageUrl, String newThumbnailFilePath, String type) {
        // Both URLs are turned into size-specific URLs and then into cache paths. The freshly
        // compressed file takes the name the cache uses for the new URL, and the file for the old
        // version is deleted.
        oldimageUrl = getIconUrlStrByType(oldimageUrl,type);
        newImageUrl = getIconUrlStrByType(newImageUrl,type);
        String oldAbosPath = DataUtil.getIconStorePathByUrl(iconStorePath, oldimageUrl);
        String newAbosPath = DataUtil.getIconStorePathByUrl(iconStorePath, newImageUrl);
        // The boolean returned by renameTo is ignored. Any exception, including one from a null
        // path, is only printed, so the icon update itself continues.
        try {
            File file = new File(newThumbnailFilePath);
            if (file.exists()) {
                file.renameTo(new File(newAbosPath));
            }
            Utils.deleteFile(oldAbosPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates the server address, the given path and size parameters: smaller and middle give
     * 200x200, bigger gives 1000x1000, and any other type gives w=0&h=0. Example: .../42?t=v9 with
     * TYPE_BIGGER becomes <server>.../42?t=v9?w=1000&h=1000. Within this class the result is only
     * turned into a cache path, never loaded.
     */
    private String getIconUrlStrByType(String oldimageUrl, String type) {
        int width = 0,height=0;
        if(TYPE_SMALLER.equals(type)|| TYPE_MIDDLE.equals(type)){
            width = 200;
            height = 200;
        }else if(TYPE_BIGGER.equals(type)){
            width = 1000;
            height = 1000;
        }
        return  Conf.getAcuChatServer()+oldimageUrl+"?w="+width+"&h="+height;
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.loginerprofile);
        iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());
        initActionBar();
        // init assigns user, so it must run before the fetch below reads user.getId().
        init();
        getUserProfileById(user.getId());
    }

    /**
     * Sets the back arrow and background, and uses the current user's name as the title. The title
     * falls back to an empty string when the runtime has no current user.
     */
    private void initActionBar() {
        SimpleUser currentUser = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);  // 设置 home 按钮
            AppBarNewUtil.setBackgroundDrawable(actionBar,this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(currentUser != null ? currentUser.getName():"");
        }
    }

    /**
     * Binds the views, wires the click listeners and seeds the header from the runtime user. The
     * name, account, description and icon therefore show before the network fetch returns.
     */
    private void init() {
        this.photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
        this.userIv = (RoundedImageView) findViewById(R.id.photo_iv);
        ImageUtil.initIv2RoundCorner(userIv);
        this.nickNameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
        this.nickNameTv = (TextView) findViewById(R.id.nickname_tv);
        this.accountLayout = (RelativeLayout) findViewById(R.id.account_layout);
        this.accountTv = (TextView) findViewById(R.id.account_tv);
        this.loginIDLayout = (RelativeLayout) findViewById(R.id.loginId_layout);
        this.loginIDTv = (TextView) findViewById(R.id.loginId_tv);
        this.firNameLayout = (RelativeLayout) findViewById(R.id.firstname_layout);
        this.firstNameTv = (TextView) findViewById(R.id.firstname_tv);
        this.lastNameLayout = (RelativeLayout) findViewById(R.id.lastname_layout);
        this.lastNameTv = (TextView) findViewById(R.id.lastname_tv);
        this.descLayout = (RelativeLayout) findViewById(R.id.desp_layout);
        this.despTv = (TextView) findViewById(R.id.desp_tv);
        this.changePwdLayout = (RelativeLayout) findViewById(R.id.changepwd_layout);
        this.jobLayout = (RelativeLayout) findViewById(R.id.jobtitle_layout);
        this.jobTv = (TextView) findViewById(R.id.jobtitle_tv);
        this.departmentLayout = (RelativeLayout) findViewById(R.id.department_layout);
        departmentTv = (TextView) findViewById(R.id.department_tv);
        this.mobilelayout = (RelativeLayout) findViewById(R.id.mobile_layout);
        mobileTv = (AcuTextView) findViewById(R.id.mobile_tv);
        this.emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        emailTv = (AcuTextView) findViewById(R.id.email_tv);
        this.addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        addressTv = (TextView) findViewById(R.id.address_tv);
        // commentLayout is bound to the same id as descLayout, so both fields hold one view. A tap
        // on it still matches the descLayout branch of onClick.
        this.commentLayout = (RelativeLayout) findViewById(R.id.desp_layout);

        nickNameLayout.setVisibility(View.GONE);
        photoLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        firNameLayout.setOnClickListener(this);
        lastNameLayout.setOnClickListener(this);
        descLayout.setOnClickListener(this);
        userIv.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        mobilelayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        // Everything from here on assumes the runtime already has a current user. The account and
        // description fields are copied into a new acuUser for the first draw.
        user = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        acuUser = new AcuUser();
        acuUser.setName(user.getName());
        acuUser.setAccount(user.getAccount());
        acuUser.setComment(user.getDescription());
        // The account row is hidden when the account is null or empty and shown with its text
        // otherwise.
        if (TextUtils.isEmpty(user.getAccount())) {
            accountLayout.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.VISIBLE);
            accountTv.setText(user.getAccount());
        }
        nickNameTv.setText(acuUser.getName());
        despTv.setText(acuUser.getComment());
        userIconShowLogical(userIv, user.getIcon());
    }

    /**
     * Redraws the detail rows from acuUser. Most rows are overwritten even when the fetched value
     * is null. The address keeps its previous text when the fetched address is empty.
     */
    protected void profileShowLogica() {
        if (acuUser == null) return;

        // The login id row is hidden when the id is null or empty.
        if (TextUtils.isEmpty(acuUser.getLoginID())) {
            loginIDLayout.setVisibility(View.GONE);
        } else {
            loginIDLayout.setVisibility(View.VISIBLE);
            loginIDTv.setText(acuUser.getLoginID());
        }
        firstNameTv.setText(acuUser.getFirstName());
        lastNameTv.setText(acuUser.getLastName());
        despTv.setText(acuUser.getComment());
        jobTv.setText(acuUser.getJobTitle());
        departmentTv.setText(acuUser.getDepartment());
        mobileTv.setText(acuUser.getMobile());
        emailTv.setText(acuUser.getEmail());

        if (!TextUtils.isEmpty(acuUser.getComment())) {
            despTv.setText(acuUser.getComment());
        }

        if (!TextUtils.isEmpty(acuUser.getAddress())) {
            addressTv.setText(acuUser.getAddress());
        }
    }

    /**
     * Deletes both cached copies of an icon: the file keyed by the 1000x1000 URL, and the file
     * keyed by the formatted URL that userIconShowLogical passes to the loader. A null URL means
     * there is no icon, so nothing is deleted.
     */
    protected void deleteOlderPhotoFromLocal(String imageurl) {
        if (imageurl == null) {
            return;
        }
        // 本地缩略图地址
        String bigUrl = getIconUrlStrByType(imageurl,TYPE_BIGGER);
        String bigPath =  DataUtil.getIconStorePathByUrl(iconStorePath, bigUrl);
        String url = DataUtil.formatImageUrl(imageurl);
        String path = DataUtil.getIconStorePathByUrl(iconStorePath, url);
        Utils.deleteFile(path);
        Utils.deleteFile(bigPath);
    }

    /**
     * Sets the placeholder first, so a null or empty URL leaves the placeholder showing and a
     * reused view does not keep the old picture while loading. Otherwise the loader fetches the
     * formatted URL, with the placeholder and the custom-header option.
     */
    private void userIconShowLogical(ImageView userIv, String imageurl) {
        userIv.setImageResource(R.drawable.icon_singlechat);
        if (imageurl != null && !"".equals(imageurl)) {
            String url = DataUtil.formatImageUrl(imageurl);
            ImageOptions options = new ImageOptions
                    .Builder()
                    .targetView(userIv)
                    .placeHodler(R.drawable.icon_singlechat)
                    .url(url)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(LoginerProfileActivity.this, options);
        }
    }

    /**
     * Shows the loading dialog, then sends the profile command. The asynchronous result and a
     * synchronous MException both end in a handler message, and that message dismisses the dialog.
     */
    protected void getUserProfileById(String id) {
        showLoadingDialog();
        Command command = Command.create(
                "/lornevo/IUserModule/getUserProfileById", id);
        // Only the Success and Failed result types post a message. Any other type leaves the
        // dialog up until the user cancels it.
        command.addOnCommandResultListener(result -> {
            ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    AcuUser bean = (AcuUser) result.getResult();
                    Message msg = handler.obtainMessage();
                    msg.obj = bean;
                    msg.what = GET_ACUUSER_SUCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    msg1.obj = result.getError().getMessage();
                    msg1.what = GET_ACUUSER_FAILED;
                    handler.sendMessage(msg1);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg1 = handler.obtainMessage();
            msg1.obj = e.getMessage();
            msg1.what = GET_ACUUSER_FAILED;
            handler.sendMessage(msg1);
        }
    }

    /**
     * Uploads the compressed file under the key icon_1000_1000 and passes the returned resource id
     * to updateUserIconEx. The loading dialog is shown on subscription and dismissed when the
     * stream finishes or fails. Errors appear as a toast with the exception message.
     */
    private void uploadRes(String localIconFilePath) {
        Map<String, String> uploadMap = new HashMap<>();
        uploadMap.put("icon_1000_1000", localIconFilePath);
        UploadModule.getInstance().uploadRes(uploadMap)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe((Disposable disposable) -> showLoadingDialog())
                .doFinally(() -> ProgressDialogUtil.dismiss(LoginerProfileActivity.this))
                .subscribe(result -> {
                    // A null or JSON-null response stops here, and the icon stays unchanged.
                    if (result == null || result.isJsonNull()) {
                        return;
                    }
                    // For each uploaded key, the response is read as an object holding a rid
                    // member. A missing rid leaves that key out of newRids.
                    Set<String> keys = uploadMap.keySet();
                    Map<String, String> newRids = new HashMap<>();
                    for (String key : keys) {
                        JsonElement jsonElement = result.get(key).getAsJsonObject().get("rid");
                        if (jsonElement != null) {
                            newRids.put(key, jsonElement.getAsString());
                        }
                    }
                    // When no rid came back for icon_1000_1000, null is sent as the resource id.
                    updateUserIconEx(newRids.containsKey("icon_1000_1000") ? newRids.get("icon_1000_1000") : null, localIconFilePath);
                }, e -> Toast.makeText(LoginerProfileActivity.this, e.getMessage(), Toast.LENGTH_LONG).show());
    }

    /**
     * Sends the new resource id to the server. On success, the returned string becomes the icon's
     * t= version, and the local 1000x1000 path goes in the Bundle so the handler can rename the
     * cached file. A synchronous MException is only printed, and no handler message is posted for
     * it.
     */
    private void updateUserIconEx(String newRid,String fileAbsoPath1000) {
        Command command = Command.create(
                "/lornevo/IUserModule/updateUserIconEx", newRid);
        command.addOnCommandResultListener(result -> {
            ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    String id = (String) result.getResult();
                    Message msg = handler.obtainMessage();
                    msg.what = UPDATEICON_SUCCESS;
                    msg.obj = id;
                    Bundle data = new Bundle();
                    data.putString(TYPE_BIGGER, fileAbsoPath1000);
                    msg.setData(data);
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    msg1.what = UPDATEICON_FAILED;
                    msg1.obj = result.getError().getMessage();
                    handler.sendMessage(msg1);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog and sends the positional user-info command. Success posts
     * DELETE_PHOTO_SUCCESS, and the handler then removes the cached files and clears the icon
     * locally. A send failure is reported like a command failure.
     */
    private void deleteUserIcon() {
        showLoadingDialog();
        String icon = "";
        Command command = Command.create(
                "/lornevo/IUserModule/updateUsaerInfo", null, null, null, null,
                null, null, null, null, null, icon, null, null);
        command.addOnCommandResultListener(new OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                ResultType resultType = result.getResultType();
                switch (resultType) {
                    case Success:
                        handler.sendEmptyMessage(DELETE_PHOTO_SUCCESS);
                        break;
                    case Failed:
                        Message msg1 = handler.obtainMessage();
                        msg1.what = DELETE_PHOTO_FAILED;
                        msg1.obj = result.getError().getMessage();
                        handler.sendMessage(msg1);
                        break;
                    default:
                        break;
                }

            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg1 = handler.obtainMessage();
            msg1.what = DELETE_PHOTO_FAILED;
            msg1.obj = e.getMessage();
            handler.sendMessage(msg1);
        }
    }

    /**
     * 把修改或更新的用户信息保存到本地
     *
     * @param user
     */
    protected void saveUpdate2Sp(SimpleUser user) {
        // Persists the given user through a command path that starts with /acucom, so the
        // /lornevo/.* cancel in showLoadingDialog does not match it. An MException is only
        // printed.
        try {
            CommandCenter.getInstance().executeCommand(
                    "/acucom/IUserModule/updateUser2Sp", user);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示进度条的提示信息
     */
    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this,(dialog -> {
            // Cancelling the loading dialog cancels every command whose path matches "/lornevo/.*",
            // not only the one this screen started.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        }));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the photo menu from the current icon. Preview and delete appear only when user
        // has an icon; camera and local photo always appear. This is why onMenuItemMultiPreview
        // can read the icon without a null check.
        switch (id) {
            case DIALOG_PHOTO:
                Integer[] menuIds = null;
                if (user != null && user.getIcon() != null) {
                    menuIds = new Integer[]{R.string.contexmenu_preview_usericon, R.string.session_camera, R.string.session_localphoto,
                            R.string.contexmenu_delete_usericon};
                } else {
                    menuIds = new Integer[]{R.string.session_camera, R.string.session_localphoto};
                }
                // The activity is passed both as the context and as the menu's listener.
                IContextMenu contexMenu = new IContextMenu(this, this, 1);
                return contexMenu.showContextMenu(0, menuIds, null);
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onClick(View v) {
        if (v == photoLayout || v == userIv) {
            // showDialog calls onCreateDialog only the first time for an id and reuses that dialog
            // afterwards, so the cached menu is removed first and its items follow the current icon.
            this.removeDialog(DIALOG_PHOTO);
            this.showDialog(DIALOG_PHOTO);
        } else if (v == nickNameLayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserInfoActivity.class);
            intent.putExtra("updateType", 0);
            intent.putExtra("text",
                    nickNameTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_NAME);
        } else if (v == firNameLayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserInfoActivity.class);
            intent.putExtra("updateType", 7);
            intent.putExtra("text",
                    firstNameTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_FIRSTNAME);
        } else if (v == lastNameLayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserInfoActivity.class);
            intent.putExtra("updateType", 8);
            intent.putExtra("text",
                    lastNameTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_LASTNAME);
        } else if (v == descLayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserInfoActivity.class);
            intent.putExtra("updateType", 1);
            intent.putExtra("text",
                    despTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_DESC);
        } else if (v == changePwdLayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserPwdActivity.class);
            startActivity(intent);
        } else if (v == jobLayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserInfoActivity.class);
            intent.putExtra("updateType", 2);
            intent.putExtra("text",
                    jobTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_JOBTITLE);
        } else if (v == departmentLayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserInfoActivity.class);
            intent.putExtra("updateType",
                    3);
            intent.putExtra("text",
                    departmentTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_DEPARTMENT);
        } else if (v == mobilelayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserInfoActivity.class);
            intent.putExtra("updateType", 4);
            intent.putExtra("text",
                    mobileTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_MOBILE);
        } else if (v == emailLayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserInfoActivity.class);
            intent.putExtra("updateType", 5);
            intent.putExtra("text",
                    emailTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_EMAIL);
        } else if (v == addressLayout) {
            Intent intent = new Intent(LoginerProfileActivity.this,
                    UpdateUserInfoActivity.class);
            intent.putExtra("updateType", 6);
            intent.putExtra("text",
                    addressTv.getText().toString());
            startActivityForResult(intent, REQUESTCODE_UPDATE_ADDRESS);
        }

    }

    /**
     * Routes each editor or picker result by request code. The icon case runs whenever data is
     * present. The text cases also require RESULT_OK. super is called after the switch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUESTCODE_UPDATE_ICON:
                if (data != null) {
                    // The picker returns two file paths. Only the big one is compressed and
                    // uploaded, and both are deleted afterwards.
                    String bigFilePath = data.getStringExtra("bigFilePath");
                    String smallFilePath = data.getStringExtra("smallFilePath");
                    // 对图片进行压缩处理
                    long currentTimeMillis = System.currentTimeMillis();
                    String thumbnailPath = DataUtil.getThumbnailPath(Utils
                            .getSDAbsPath());
                    // Example: a clock reading of 12345 gives <thumbnail dir>12345_1000, so each
                    // pick gets a new file name.
                    String fileName = currentTimeMillis + "_1000"; // 保存到本地的文件名
                    String localIconFilePath = thumbnailPath + fileName;
                    // Without external storage this returns before compressing, which also skips
                    // the AppBuffer reset and the super call below.
                    if (!Utils.isSDCardExist(this)) {
                        return;
                    }
                    // The compression takes the EXIF orientation of the big file into account when
                    // it saves the copy.
                    Utils.compressAndSaveImage(bigFilePath, localIconFilePath, 10, ImageUtil.getExifOrientationAttribute(bigFilePath));
                    // uploadRes reads the compressed copy, not the picker's files, so the picker's
                    // files can be deleted right after the upload starts.
                    uploadRes(localIconFilePath);
                    /** 删除缓存文件 **/
                    Utils.deleteFile(bigFilePath);
                    Utils.deleteFile(smallFilePath);
                }
                // Cleared on every icon result that reaches this line, whether or not a photo came
                // back.
                AppBuffer.photoPath = null;
                break;
            // A name change updates the view, the title, user, the runtime's current user and the
            // local store, then sends the user-updated broadcast.
            case REQUESTCODE_UPDATE_NAME:
                if (data != null && resultCode == RESULT_OK) {
                    String text = data
                            .getStringExtra("resultKey");
                    nickNameTv.setText(text);
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(text);
                    }
                    user.setName(text);
                    com.lornevo.runtime.Runtime.getInstance().setCurrentUser(user);
                    saveUpdate2Sp(user);
                    DataUtil.sendBroadCast2UserUpdated();
                }
                break;
            // The description change saves user and the runtime copy but leaves the title alone
            // and sends no broadcast.
            case REQUESTCODE_UPDATE_DESC:
                if (data != null && resultCode == RESULT_OK) {
                    String text = data
                            .getStringExtra("resultKey");
                    despTv.setText(text);
                    user.setDescription(text);
                    saveUpdate2Sp(user);
                    com.lornevo.runtime.Runtime.getInstance().setCurrentUser(user);
                }
                break;
            case REQUESTCODE_UPDATE_JOBTITLE:
            case REQUESTCODE_UPDATE_DEPARTMENT:
            case REQUESTCODE_UPDATE_MOBILE:
            case REQUESTCODE_UPDATE_EMAIL:
            case REQUESTCODE_UPDATE_ADDRESS:
                dealWithProfileAfterUpdate(requestCode, data, resultCode);
                break;
            // First and last name changes only update acuUser and the title, not user or the local
            // store. The title joins the two parts: first name X and last-name text Y give "X Y".
            case REQUESTCODE_UPDATE_FIRSTNAME:
                if (data != null && resultCode == RESULT_OK) {
                    String text = data
                            .getStringExtra("resultKey");
                    firstNameTv.setText(text);
                    acuUser.setFirstName(text);
                    // The other part is trimmed, so an empty last name leaves a trailing space in
                    // the title.
                    String s = text + " " + lastNameTv.getText().toString().trim();
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(s);
                    }
                }
                break;

            case REQUESTCODE_UPDATE_LASTNAME:
                if (data != null && resultCode == RESULT_OK) {
                    String text = data
                            .getStringExtra("resultKey");
                    lastNameTv.setText(text);
                    acuUser.setLastName(text);
                    String s = firstNameTv.getText().toString().trim() + " " + text;
                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(s);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared code for the five simple fields. It updates only the view and acuUser, and does
     * nothing unless the result is RESULT_OK and has data.
     */
    private void dealWithProfileAfterUpdate(int requestcode, Intent data, int resultCode) {
        if (data != null && resultCode == RESULT_OK) {
            String text = data.getStringExtra("resultKey");
            switch (requestcode) {
                case REQUESTCODE_UPDATE_JOBTITLE:
                    jobTv.setText(text);
                    acuUser.setJobTitle(text);
                    break;
                case REQUESTCODE_UPDATE_DEPARTMENT:
                    departmentTv.setText(text);
                    acuUser.setDepartment(text);
                    break;
                case REQUESTCODE_UPDATE_MOBILE:
                    mobileTv.setText(text);
                    acuUser.setMobile(text);
                    break;
                case REQUESTCODE_UPDATE_EMAIL:
                    emailTv.setText(text);
                    acuUser.setEmail(text);
                    break;
                case REQUESTCODE_UPDATE_ADDRESS:
                    addressTv.setText(text);
                    acuUser.setAddress(text);
                default:
                    break;
            }
        }


    }

    /**
     * Returns silently when there is no external storage or when checkPerssionLogic rejects the
     * camera permission. Otherwise it opens the picker with type 1 and cropping requested, and the
     * result arrives as REQUESTCODE_UPDATE_ICON.
     */
    @Override
    public void onMenuItemMultiCamera() {
        if(!Utils.isSDCardExist(this))return;
        if(!Utils.checkPerssionLogic(Manifest.permission.CAMERA,this))return;
        Intent intent = new Intent(this, PhotoByCameraOrLocalActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("isNeedClip", true);
        startActivityForResult(intent, REQUESTCODE_UPDATE_ICON);

    }

    /**
     * Same as the camera path but with type 2, after a storage-read permission check.
     */
    @Override
    public void onMenuItemMultiLocalPhoto() {
        if(!Utils.isSDCardExist(this))return;
        if(!Utils.checkPerssionLogic(Manifest.permission.READ_EXTERNAL_STORAGE,this))return;
        Intent intent = new Intent(this,
                PhotoByCameraOrLocalActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("isNeedClip", true);
        startActivityForResult(intent, REQUESTCODE_UPDATE_ICON);
    }

    /**
     * Starts the delete right away, with no confirmation step in this class.
     */
    @Override
    public void onMenuItemMultiDeletePhoto() {
        deleteUserIcon();
    }

    /**
     * Builds the cache path of the 1000x1000 icon and passes 0, plus the image list built from
     * user and that path, to the image browser.
     */
    @Override
    public void onMenuItemMultiPreview() {
        String userIcon = getIconUrlStrByType(user.getIcon(), TYPE_BIGGER);
        String iconStorePathByUrl = DataUtil.getIconStorePathByUrl(iconStorePath, userIcon);
        Utils.call4ImageBrower(this, 0,DataUtil.filterImageUrlFromSimpleUser(user,iconStorePathByUrl));
    }
}
