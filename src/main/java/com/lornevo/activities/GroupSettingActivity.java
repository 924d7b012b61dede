/*
 * Runs the settings screen for one conversation, loaded from the Runtime topic map by the "teId"
 * intent extra, where the user can rename it, change its icon, toggle do-not-disturb and open the
 * admin and media screens. A rename or icon change is sent as a Command through CommandCenter, and
 * each result listener posts a message to MyHandler, which updates the views and closes the
 * loading dialog on the thread that created it. An icon change takes a chain of steps: a context
 * menu, then PhotoByCameraOrLocalActivity for a result, then a compressed copy, then an
 * UploadModule upload, then the updateSessionIcon command. A successful rename or icon change sets
 * isGroupInfoChanged, and goBackLogic reports it to the caller through setResult when the user
 * presses back or home.
 */
package com.lornevo.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.RxHelper;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.ui.util.IContextMenu;
import com.lornevo.ui.util.IPhotoMentuItemClickInterface;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Set;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

/**
 * 群聊设置页面
 */
public class GroupSettingActivity extends BaseNewActivity implements
        View.OnClickListener, IPhotoMentuItemClickInterface
{

    /** 会话图片设置对话框 id */
    public static final int UPDATE_SESSIONICON_DIALOG = 0;

    /** 会话名称对话框 id */
    public static final int UPDATE_SESSIONTITLE_DIALOG = 1;

    /** 没有权限 的对话框 id。 */
    private static final int NOPERM_COFIRM_DIALOG = 2;

    /** 对话者信息(会话名称、图标、免打扰、应用设置) 模块布局。 */
    private RelativeLayout groupInfoLayout;

    /** 群图标 。 */
    private RoundedImageView groupIc;

    /** 群名称。 */
    private TextView groupTitle;

    /** 免打扰模块布局。 */
    private RelativeLayout setDisturnLayout;

    /** 免打扰开关。 */
    private ImageView setDisturbIv;

    /** 成员设置模块布局。 */
    private RelativeLayout setAdminLayout;

    /** 多媒体文件模块布局。 */
    private RelativeLayout mediaImageLayout;

    /**
     * Row that opens the all-media gallery with media type 1 through turn2MediaByType.
     */
    private RelativeLayout mediaVideoLayout;

    /**
     * Row that opens MediaGalleryFileActivity for this conversation.
     */
    private RelativeLayout mediaFileLayout;

    /** 当前会话信息实体 。 */
    private TopicEntity curTe;

    /** 会话默认图标。 */
    private int defaultDrawableId;

    /** 该Activity持有一个handler对象 。 */
    private MyHandler handler;

    /** 图标存储路径。 */
    private String iconStorePath;

    /**
     * Bundle key under which updateGroupIcon attaches the local icon path to its
     * UPDATEICON_SUCCESS message.
     */
    private static final String TYPE_MIDDLE = "type_middle";

    /**
     * 加载icon成功处理
     */
    private static final int LOADICON_SUCCESS = 0;

    /**
     * 修改会话名称成功
     */
    public static final int UPDATE_SESSIONTITLE_SUCCESS = 2;

    /**
     * 修改会话名称失败
     */
    public static final int UPDATE_SESSIONTITLE_FAILED = 3;

    /**
     * 更新会话图像的request 请求码
     */
    public static final int REQUESTCODE_UPDATEICON = 4;

    /**
     * 更新群组图标成功
     */
    private static final int UPDATEICON_SUCCESS = 5;

    /**
     * 更新群组图标失败
     */
    private static final int UPDATEICON_FAILED = 6;

    /**
     * 这块没权限了, activity finish
     */
    public static final int UPDATE_FAILED_NO_PERM = 7;

    /**
     * 上传资源成功
     */
    private static final int UPLOADRES_SUCCESS = 8;

    /**
     * 上传资源失败
     */
    private static final int UPLOADRES_FAILED = 9;

    /**
     * 是否群信息改变了 。
     */
    private boolean isGroupInfoChanged = false;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState)
    {

        // Window features have to be requested before the content view is set, so this call comes
        // ahead of super and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.group_setting);

        // The handler is created here, on the thread running onActivityCreate, so every message
        // posted from a command listener is handled on this same thread.
        handler = new MyHandler(this);

        String teId = (String) getIntent().getSerializableExtra("teId");

        // If the id is not in the map, finish() only schedules the close and execution goes on, so
        // initActionBar and initView still run with curTe null; that is why initView and the
        // permission checks test curTe for null.
        if (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(teId))
        {
            curTe = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(teId);
        } else
        {
            finish();
        }

        iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());

        initActionBar();
        initView();
    }

    /**
     * 初始化组件。
     */
    private void initView()
    {
        groupInfoLayout = (RelativeLayout) findViewById(R.id.group_info_root_layout);
        groupIc = (RoundedImageView) findViewById(R.id.group_ic);
        ImageView picImageView = (ImageView) findViewById(R.id.gr_icon_mark);
        groupTitle = (TextView) findViewById(R.id.group_title_tv);
        ImageView textImageView = (ImageView) findViewById(R.id.title_shock_iv);

        setDisturnLayout = (RelativeLayout) findViewById(R.id.setdisturb_layout);
        setDisturbIv = (ImageView) findViewById(R.id.setdisturb_iv);
        setAdminLayout = (RelativeLayout) findViewById(R.id.setadmin_layout);

        mediaImageLayout = (RelativeLayout) findViewById(R.id.media_image_layout);
        mediaVideoLayout = (RelativeLayout) findViewById(R.id.media_video_layout);
        mediaFileLayout = (RelativeLayout) findViewById(R.id.media_file_layout);

        // Rounds the icon corners before any image is loaded into it.
        ImageUtil.initIv2RoundCorner(groupIc);

        groupInfoLayout.setOnClickListener(this);
        groupIc.setOnClickListener(this);

        setDisturnLayout.setOnClickListener(this);
        setDisturbIv.setOnClickListener(this);
        setAdminLayout.setOnClickListener(this);
        // The admin row starts hidden and is shown further down only for a conversation that is
        // not "singlechat" whose permission has addadmin equal to 1.
        setAdminLayout.setVisibility(View.GONE);

        mediaImageLayout.setOnClickListener(this);
        mediaVideoLayout.setOnClickListener(this);
        mediaFileLayout.setOnClickListener(this);

        // Without update permission the two edit marks beside the icon and the title are hidden,
        // but the rows stay clickable and show a toast instead.
        if (!isPerCanEdit())
        {
            picImageView.setVisibility(View.GONE);
            textImageView.setVisibility(View.GONE);
        }

        if (null != curTe)
        {
            // An explicit title wins; otherwise DataUtil builds a display title from the entity
            // and the current user.
            if (null != curTe.getTitle())
            {
                groupTitle.setText(curTe.getTitle());
            }else
            {
                String title = DataUtil.getTeTileLogical(curTe, com.lornevo.runtime.Runtime.getInstance().getCurrentUser());
                groupTitle.setText(title);
            }

            if (!"singlechat".equals(curTe.getType())
                    && isPermCanSetAdmin(curTe))
            {
                setAdminLayout.setVisibility(View.VISIBLE);
            }

            defaultDrawableId = DataUtil.getTeDefaultIcon(curTe);
            String icon = DataUtil.getTeIconLogical(curTe, com.lornevo.runtime.Runtime.getInstance().getCurrentUser());
            userIconShowLogical(groupIc, icon, defaultDrawableId);

            Set<String> doNotDisturbSet = com.lornevo.runtime.Runtime
                    .getInstance().getDoNotDisturbSet();
            // The switch state lives in the view tag; it is set to true only when the id is in the
            // do-not-disturb set, and otherwise stays null, which changeSwicherState reads as off.
            if (doNotDisturbSet.contains(curTe.getId()))
            {
                setDisturbIv.setImageResource(R.drawable.btn_check_on_normal);
                setDisturbIv.setTag(true);
            }
        }
    }

    /**
     * 初始化actionbar。
     */
    private void initActionBar()
    {
        // getSupportActionBar can return null, for example under a theme without an action bar, so
        // all styling is skipped in that case.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, GroupSettingActivity.this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * 当前用户是否有给管理员的权限。
     *
     * @param te
     *            当前会话
     * @return 有则返回true、否则返回false。
     */
    private boolean isPermCanSetAdmin(TopicEntity te)
    {
        // Returns true only when the entity and its permission object both exist and getAddadmin()
        // is exactly 1; any other value, including 0, means no admin row.
        return null != te && null != te.getPerm()
                && 1 == te.getPerm().getAddadmin();
    }

    /**
     * 这个方法一般应用于开关的操作。
     *
     * @param iv
     *            开关的ImageView。
     */
    private void changeSwicherState(ImageView iv)
    {
        // A null tag counts as off. For example, an untouched switch has a null tag, so the else
        // branch runs, shows the on image, tags it true and, for the do-not-disturb switch, stores
        // true for curTe's id.
        Boolean tag = (Boolean) iv.getTag();
        if (null != tag && tag)
        {
            iv.setImageResource(R.drawable.btn_check_off_normal);
            iv.setTag(false);
            if (iv == setDisturbIv)
            {
                // Only the do-not-disturb switch is persisted; DataUtil writes the new value to
                // both preferences and Runtime so later screens see it.
                DataUtil.updateDoNotDistrubValue2SpAndRuntime(curTe.getId(),
                        false);
            }
        } else
        {
            iv.setImageResource(R.drawable.btn_check_on_normal);
            iv.setTag(true);
            if (iv == setDisturbIv)
            {
                DataUtil.updateDoNotDistrubValue2SpAndRuntime(curTe.getId(),
                        true);
            }
        }
    }

    /**
     * 将url转化为ImageView中进行显示。
     *
     * @param iv
     *            ImageView
     * @param resId
     *            默认显示的图标。
     * @param url
     *            url。
     */
    private void simplePicShowLogic(ImageView iv, int resId, String url)
    {
        // An empty or null url is replaced by a fixed path so the loader always gets a non-empty
        // string; resId serves as both placeholder and error image.
        if (TextUtils.isEmpty(url))
        {
            url = "/iconisnull";
        }

        String readUrl = url;

        // Urls that do not start with "http" are treated as server-relative and passed through
        // DataUtil.formatImageUrl; full http or https urls are loaded as they are.
        if (!url.startsWith("http"))
        {
            readUrl = DataUtil.formatImageUrl(url);
        }

        ImageOptions options = new ImageOptions.Builder()
                .targetView(iv)
                .url(readUrl).placeHodler(resId).error(resId)
                .withCustomHeader(true).requestListener(new MyRequestListener() {
                    @Override
                    public boolean onLoadFailed(String msg) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady() {
                        return false;
                    }
                })
                .build();
        AcuImageLoader.getInstance().loadImage(GroupSettingActivity.this, options);
    }

    /**
     * 用户icon显示的图片加载处理
     *
     * @param iv
     *            ImageView
     * @param icon
     *            ic
     * @param defaultId
     *            default icon
     */
    private void userIconShowLogical(ImageView iv, String icon, int defaultId)
    {
        // Only reorders the arguments for simplePicShowLogic, which takes the default drawable
        // before the url.
        simplePicShowLogic(iv, defaultId, icon);
    }

    /**
     * 更新会话标题。
     *
     * @param teId
     *            会话id
     * @param newTitle
     *            新标题
     */
    private void updateSessionTitle(String teId, String newTitle)
    {
        // Builds the rename command with the session id and the new title as its arguments;
        // nothing on screen changes until the result reaches the handler.
        Command command = Command.create("/lornevo/ISessionModule/updateSessonInfo",
                teId, newTitle);
        // The listener does not touch views itself; it only posts messages to handler, which
        // applies them on the handler's thread.
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    handler.sendEmptyMessage(UPDATE_SESSIONTITLE_SUCCESS);
                    break;
                case Failed:
                    Message message = handler.obtainMessage();
                    // Error code 1248 is sent as UPDATE_FAILED_NO_PERM with no text, which leads
                    // to the no-permission dialog; any other error carries its message to
                    // UPDATE_SESSIONTITLE_FAILED for a toast.
                    if (result.getError().getCode() == 1248) {
                        message.what = UPDATE_FAILED_NO_PERM;
                    } else {
                        message.obj = result.getError().getMessage();
                        message.what = UPDATE_SESSIONTITLE_FAILED;
                    }
                    handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        });

        try
        {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e)
        {
            // A send that throws is reported through the same failure message, so the loading
            // dialog opened before this call is still dismissed.
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = UPDATE_SESSIONTITLE_FAILED;
            handler.sendMessage(message);
        }
    }

    /**
     * 弹出对话框。
     */
    protected void showLoadingDialog()
    {
        ProgressDialogUtil.showLoading(GroupSettingActivity.this,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // The pattern matches every command path under /lornevo/, so cancelling the
                        // dialog cancels all pending commands, not just the title or icon update.
                        CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                        dialogInterface.dismiss();
                    }
                });
    }

    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The no-permission and title cases build and show their dialogs here and then return what
        // super.onCreateDialog returns; only the icon case returns the dialog it made.
        switch (id)
        {
            case NOPERM_COFIRM_DIALOG:
                // The dialog cannot be cancelled, so leaving it means pressing the positive
                // button, which runs dealWithNoPermLogical and finishes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupSettingActivity.this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.no_perm_dialog_notice));

                builder.setPositiveButton(getString(R.string.dialog_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                dealWithNoPermLogical();
                            }
                        });

                builder.create().show();
                break;
            case UPDATE_SESSIONTITLE_DIALOG:
                // The edit box starts with the current title and the cursor at its end, so the
                // user can append or delete straight away.
                final EditText editText = new EditText(GroupSettingActivity.this);
                editText.setText(groupTitle.getText().toString());
                editText.setSelection(groupTitle.getText().toString().length());

                AlertDialog.Builder builder2 = new AlertDialog.Builder(GroupSettingActivity.this)
                        .setMessage(getString(R.string.group_set_new_title))
                        .setView(editText)
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.dialog_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                }
                        );

                builder2.setPositiveButton(getString(R.string.dialog_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The input is trimmed first, so a title of only spaces counts as
                                // empty and gets the notice toast without any command being sent.
                                String newTitle = editText.getText().toString().trim();
                                if (TextUtils.isEmpty(newTitle)) {
                                    Toast.makeText(
                                            GroupSettingActivity.this,
                                            getString(R.string.session_info_input_notice),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The loading dialog is opened before the command is sent, so
                                    // the handler's dismiss in both the success and the failure
                                    // case has a dialog to close.
                                    showLoadingDialog();
                                    updateSessionTitle(curTe.getId(), newTitle);
                                }
                            }
                        });

                builder2.create().show();
                break;
            case UPDATE_SESSIONICON_DIALOG:
                // Offers two string items; this activity is passed as the item callback, and its
                // onMenuItemMultiCamera and onMenuItemMultiLocalPhoto start the picker.
                Integer[] items = new Integer[]{R.string.session_camera,
                        R.string.session_localphoto};
                return (new IContextMenu(GroupSettingActivity.this,
                        GroupSettingActivity.this, 1))
                        .showContextMenu(UPDATE_SESSIONICON_DIALOG,
                                items, null);
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * 没有权限的时候执行此方法。
     */
    protected void dealWithNoPermLogical()
    {
        // Broadcasts SESSIONINFORECEIVER_ACTION with type 109 through the in-process
        // LocalBroadcastManager, then closes this screen.
        Intent intent = new Intent(
                AppBuffer.SESSIONINFORECEIVER_ACTION);
        intent.putExtra("type",
                109);
        LocalBroadcastManager.getInstance(GroupSettingActivity.this).sendBroadcast(intent);

        finish();
    }

    /**
     * 返回的处理方法。
     */
    private void goBackLogic()
    {
        // Sets the result only when something changed, and also raises the shared AppBuffer flag.
        // Both callers run this before super, which finishes the activity, so the result is in
        // place before the screen closes.
        if (this.isGroupInfoChanged)
        {
            AppBuffer.isGroupInfoChanged = true;
            Intent intent = new Intent();
            intent.putExtra("isGroupInfoChanged", isGroupInfoChanged);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * 这个方法只用来发送图片资源到服务器。
     *
     * @param iconPath
     *            裁剪好之后的路径
     */
    private void uploadRes(final String iconPath)
    {
        // The single key "icon_200_200" is both the upload field name and the key read back from
        // the response.
        final HashMap<String, String> uploadMap = new HashMap<>();
        uploadMap.put("icon_200_200", iconPath);

        UploadModule
                .getInstance()
                .uploadRes(uploadMap)
                .compose(RxHelper.<JsonObject>applySchedulers())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        showLoadingDialog();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        ProgressDialogUtil.dismiss(GroupSettingActivity.this);
                    }
                })
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        // For each upload key the response must hold an object under that key with
                        // an optional "rid". For example, {"icon_200_200":{"rid":"abc"}} gives
                        // ridMap {icon_200_200=abc} and rid "abc". When "rid" is absent, rid stays
                        // null and updateGroupIcon is still called with null.
                        if (null != jsonObject && !jsonObject.isJsonNull()) {
                            HashMap<String, String> ridMap = new HashMap<>();
                            for (String key : uploadMap.keySet()) {
                                JsonObject object = jsonObject.get(key).getAsJsonObject();
                                JsonElement jsonElement = object.get("rid");

                                if (null != jsonElement) {
                                    ridMap.put(key, jsonElement.getAsString());
                                }
                            }

                            String rid = null;

                            if (ridMap.containsKey("icon_200_200")) {
                                rid = ridMap.get("icon_200_200");
                            }

                            updateGroupIcon(curTe.getId(), iconPath, rid);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An upload error only shows its message as a toast; no command is sent
                        // and isGroupInfoChanged stays false.
                        Toast.makeText(
                                GroupSettingActivity.this,
                                throwable.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * 更新群组icon。
     *
     * @param teId
     *            会话id
     */
    private void updateGroupIcon(String teId, final String localIconPath, String rid) {
        // Arguments are the session id, null, and the uploaded resource id; the icon file itself
        // is not sent here.
        Command command = Command.create(
                "/lornevo/ISessionModule/updateSessionIcon",
                teId, null, rid);
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    // On success the local compressed copy is deleted before the handler repaints,
                    // since the handler loads the icon from curTe.getIcon(), not from this path.
                    Utils.deleteFile(localIconPath);
                    TopicEntity entity = (TopicEntity) result.getResult();

                    Message message = handler.obtainMessage();
                    message.what = UPDATEICON_SUCCESS;
                    message.obj = entity;
                    Bundle data = new Bundle();
                    data.putString(TYPE_MIDDLE, localIconPath);
                    message.setData(data);
                    handler.sendMessage(message);
                    break;
                case Failed:
                    Message message1 = handler.obtainMessage();
                    // The same split as in updateSessionTitle: 1248 leads to the no-permission
                    // dialog, any other error to a toast with its message.
                    if (result.getError().getCode() == 1248) {
                        message1.what = UPDATE_FAILED_NO_PERM;
                    } else {
                        message1.obj = result.getError().getMessage();
                        message1.what = UPDATEICON_FAILED;
                    }
                    handler.sendMessage(message1);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message message = handler.obtainMessage();
            message.what = UPDATEICON_FAILED;
            message.obj = e.getMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * 判断当前用户是否有打开编辑对话框权限，如没有则发出toast提醒。
     *
     * @return true:当前权限可以编辑 , false : 否则。。。
     */
    private boolean isPerCanEditWithToast()
    {
        // Permission means getUpdate() is exactly 1. When it is not, a toast is shown only for
        // conversations that are not "singlechat", so a single chat is refused silently.
        if (null != curTe && 1 == curTe.getPerm().getUpdate())
        {// 表示当前用户可以更改群组信息。
            return true;
        }

        if (null != curTe && !TextUtils.equals("singlechat", curTe.getType()))
        {// 提醒当前用户没有权限编辑。
            Toast.makeText(this,
                    getString(R.string.group_set_nopem_edit), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * 是否有群组信息更改权限。
     *
     * @return true：表示有更改权限，false:否则无。。。
     */
    private boolean isPerCanEdit()
    {
        // Same test as isPerCanEditWithToast but with no toast; initView uses it only to hide the
        // edit marks.
        if (null != curTe && 1 == curTe.getPerm().getUpdate())
        {
            // 表示当前用户可以更改群组信息。
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityDestroy()
    {
        super.onActivityDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == groupInfoLayout) {
            // The title dialog opens only for a conversation that is not "singlechat", with edit
            // permission and no related topic id; the soft keyboard is requested before the dialog
            // opens.
            if (isPerCanEditWithToast() && !"singlechat".equals(curTe.getType())) {
                if (curTe.getRelateTeId() == null) {
                    Utils.showSoftKeyboard(GroupSettingActivity.this);
                    GroupSettingActivity.this.showDialog(UPDATE_SESSIONTITLE_DIALOG);
                }
            }
        } else
        if (view == groupIc) {
            if (isPerCanEditWithToast()) {
                GroupSettingActivity.this.showDialog(UPDATE_SESSIONICON_DIALOG);
            }
        } else
        if (view == setDisturnLayout || view == setDisturbIv) {
            // The row and the switch image both toggle setDisturbIv, so tapping either one has the
            // same effect.
            changeSwicherState(setDisturbIv);
        } else
        if (view == setAdminLayout) {
            Intent intent = new Intent(GroupSettingActivity.this, SetAdminActivity.class);
            // Opens SetAdminActivity with type 0 and this conversation's id under "entityId".
            intent.putExtra("type", 0);
            intent.putExtra("entityId", curTe.getId());
            startActivity(intent);
        } else if (view == mediaImageLayout) {
            // Media type 0 here and 1 for the video row; both go through
            // MediaGalleryForAllActivity.startMediaGalleryActivity with this conversation's id.
            turn2MediaByType(0);
        } else if (view == mediaVideoLayout) {
            turn2MediaByType(1);
        } else if (view == mediaFileLayout) {
            Intent intent = new Intent(GroupSettingActivity.this, MediaGalleryFileActivity.class);
            intent.putExtra("teId", curTe.getId());
            startActivity(intent);
        }
    }

    private void turn2MediaByType(int mediaType)
    {
        MediaGalleryForAllActivity.startMediaGalleryActivity(GroupSettingActivity.this,
                mediaType, curTe.getId());
    }

    @Override
    public void onMenuItemMultiDeletePhoto() {

    }

    @Override
    public void onMenuItemMultiCamera() {
        // The picker starts only when both checks pass; if either fails, nothing else happens in
        // this method.
        if (Utils.isSDCardExist(GroupSettingActivity.this)
                && Utils.checkPerssionLogic(Manifest.permission.CAMERA, GroupSettingActivity.this)) {
            Intent intent = new Intent(GroupSettingActivity.this, PhotoByCameraOrLocalActivity.class);
            // This menu item sends type 1 and the local-photo item sends type 2; both ask for
            // clipping and return to onActivityResult under REQUESTCODE_UPDATEICON.
            intent.putExtra("type", 1);
            intent.putExtra("isNeedClip", true);
            startActivityForResult(intent, REQUESTCODE_UPDATEICON);
        }
    }

    @Override
    public void onMenuItemMultiLocalPhoto() {

        if (Utils.isSDCardExist(GroupSettingActivity.this)
                && Utils.checkPerssionLogic(Manifest.permission.READ_EXTERNAL_STORAGE, GroupSettingActivity.this)) {
            Intent intent = new Intent(GroupSettingActivity.this, PhotoByCameraOrLocalActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("isNeedClip", true);
            startActivityForResult(intent, REQUESTCODE_UPDATEICON);
        }
    }

    @Override
    public void onMenuItemMultiPreview() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode) {
            case REQUESTCODE_UPDATEICON:
                // Processing depends only on a non-null intent carrying "bigFilePath" and
                // "smallFilePath"; the compressed copy is made from the big file.
                if (null != intent) {
                    String bigFilePath = intent
                            .getStringExtra("bigFilePath");
                    String newPathSmall = intent
                            .getStringExtra("smallFilePath");

                    // The output name is the thumbnail directory plus the current millis and
                    // "_200"; for example, millis 1234 gives storePath + "1234_200".
                    long currentTimeMillis = System.currentTimeMillis();
                    String storePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());
                    String fileName = currentTimeMillis + "_200";
                    fileName = storePath + fileName;

                    // With no SD card the method returns here, before AppBuffer.photoPath is
                    // cleared and before super.onActivityResult runs.
                    if (Utils.isSDCardExist(GroupSettingActivity.this)) {
                        Utils.compressAndSaveImage(bigFilePath, fileName,
                                9,
                                ImageUtil.getExifOrientationAttribute(bigFilePath));
                    } else {
                        return;
                    }

                    // The upload is given only the compressed copy at fileName, so deleting the
                    // picker's two files right after does not affect what is sent.
                    uploadRes(fileName);

                    Utils.deleteFile(bigFilePath);
                    Utils.deleteFile(newPathSmall);
                }
                // Clears the shared photo path on every REQUESTCODE_UPDATEICON result, including
                // one with a null intent.
                AppBuffer.photoPath = null;
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow counts as back: the result is set before super handles the item.
        if (item.getItemId() == android.R.id.home) {
            goBackLogic();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts, so a held key with a repeat count above 0 does not run
        // goBackLogic again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            goBackLogic();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * handler
     */
    private static class MyHandler extends Handler
    {
        /**
         * The handler keeps only a weak reference, so pending command results do not hold the
         * activity in memory.
         */
        private WeakReference<GroupSettingActivity> weakReference;

        MyHandler(GroupSettingActivity activity)
        {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final GroupSettingActivity activity = weakReference.get();

            // Once the activity has been collected, any late message is dropped without touching
            // views.
            if (null == activity)
                return;

            switch (msg.what)
            {
                case LOADICON_SUCCESS:

                    // Recomputes the icon url from curTe and the current user, then reloads it
                    // with the default drawable as fallback.
                    String icon = DataUtil.getTeIconLogical(activity.curTe, com.lornevo.runtime.Runtime.getInstance().getCurrentUser());
                    activity.userIconShowLogical(activity.groupIc, icon, activity.defaultDrawableId);

                    break;
                case UPDATE_SESSIONTITLE_SUCCESS:
                    activity.isGroupInfoChanged = true;
                    ProgressDialogUtil.dismiss(activity);
                    // Reads the title back from curTe instead of using the text the user typed.
                    activity.groupTitle.setText(activity.curTe.getTitle());
                    break;
                case UPDATE_SESSIONTITLE_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case UPDATEICON_SUCCESS:
                    activity.isGroupInfoChanged = true;
                    ProgressDialogUtil.dismiss(activity);
                    // Loads curTe.getIcon() directly rather than the DataUtil-derived icon used in
                    // initView.
                    activity.userIconShowLogical(activity.groupIc, activity.curTe.getIcon(), activity.defaultDrawableId);
                    break;
                case UPDATEICON_FAILED:
                case UPLOADRES_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case UPLOADRES_SUCCESS:
                    Bundle dataBundle = msg.getData();
                    if (null != dataBundle) {
                        // Both "newRid" and "fileAbsoPath_200" must be in the message data; if
                        // either is missing, the icon command is not sent.
                        if (dataBundle.containsKey("newRid") && dataBundle.containsKey("fileAbsoPath_200")) {
                            String rid = (String) dataBundle.get("newRid");
                            String smallIconPath = (String) dataBundle.get("fileAbsoPath_200");
                            activity.updateGroupIcon(activity.curTe.getId(), smallIconPath, rid);
                        }
                    }
                    break;
                case UPDATE_FAILED_NO_PERM:
                    ProgressDialogUtil.dismiss(activity);
                    // Dismisses any loading dialog first, then shows the non-cancellable confirm
                    // dialog that ends with dealWithNoPermLogical.
                    activity.showDialog(NOPERM_COFIRM_DIALOG);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
