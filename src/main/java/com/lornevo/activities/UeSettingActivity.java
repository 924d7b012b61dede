/*
 * Lets the user edit one ue entity's title, link and icon, where the entity is looked up by the
 * "ueId" extra in the runtime's map of all entities. A click on a row opens a dialog through
 * showDialog and onCreateDialog. Confirming a new value shows the loading dialog and sends a
 * "/lornevo/ILauncherModule/..." command through CommandCenter. Each command's result listener
 * turns the outcome into a Message for handler, which dismisses the loading dialog and then
 * updates the views, shows a toast, or opens the no-permission dialog. A new icon goes through the
 * photo menu, then PhotoByCameraOrLocalActivity, then onActivityResult, which compresses it into
 * two sizes, then updateUeIcon. A successful update sets isGroupInfoChanged, which goBackLogic
 * reports as the activity result when the user leaves by the back key or the home item.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.IContextMenu;
import com.lornevo.ui.util.IPhotoMentuItemClickInterface;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.util.HashMap;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

/**
 * Implements View.OnClickListener so onClick can route taps on the screen's rows. Implements the
 * photo menu interface so the icon context menu can call back into the camera and local-photo
 * handlers below.
 */
public class UeSettingActivity extends BaseNewActivity implements View.OnClickListener, IPhotoMentuItemClickInterface {

    private static final String TYPE_BIGGER = "type_bigger";
    private static final String TYPE_MIDDLE = "type_middle";
    private static final String TYPE_SMALLER = "type_smaller";

    private static final String TAG = UeSettingActivity.class.getName();

    /**
     * <p>
     * 通过呢称或链接变更来更新ue基础信息.
     * </p>
     *
     * @param type  ue类型
     * @param ueId  ueId
     * @param title ue呢称
     * @param url   ue链接
     */
    private void updateUeInfo(String type, String ueId, String title, String url) {

        // The command takes seven positional arguments. The title and url slots are the only
        // values that change between calls: the title dialog passes a title with a null url, and
        // the link dialog passes a url with a null title.
        Command command = Command.create("/lornevo/ILauncherModule/updateUeInfo", new Object[]{type, ueId, title, null, null,
                url, null});
        // The listener only posts messages to handler. Handler() is created as an activity field,
        // so it is bound to the thread that builds the activity, and every view change happens
        // later in handleMessage.
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {

                CommandResult.ResultType resType = result.getResultType();
                switch (resType) {
                    case Success: {
                        handler.sendEmptyMessage(UPDATE_UEINFO_SUCCESS);
                    }
                        break;
                    case Failed: {
                        Message msg = handler.obtainMessage();
                        // 1248: 无权限
                        if (result.getError().getCode() == 1248) {
                            msg.what = UPDATE_FAILED_NO_PERM;
                        } else {
                            msg.obj = result.getError().getMessage();
                            msg.what = UPDATE_UEINFO_FAILED;
                        }
                        handler.sendMessage(msg);
                    }
                        break;

                    default:
                        break;
                }
            }
        });

        try {
            // If sendCommand throws synchronously, the catch posts the same UPDATE_UEINFO_FAILED
            // message. The loading dialog shown by the caller is then dismissed on this path too.
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = UPDATE_UEINFO_FAILED;
            handler.sendMessage(msg);
        }
    }

    protected void showLoadingDialog() {

        // Callers show this dialog right before sending a command. Cancelling it is the only way
        // to stop a request from this screen.
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancelling the loading dialog cancels by the "/lornevo/.*" pattern, which both
                // command paths used in this class fall under.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                // The cancel pattern is a regular expression, so ".*" matches any command under
                // the "/lornevo/" prefix, not only the one this screen sent.
                dialog.dismiss();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case UPDATE_SESSIONTITLE_DIALOG: {
                // Pre-fills the field with the title currently on screen and puts the cursor at
                // its end, so the user edits the existing value instead of retyping it.
                final EditText editText = new EditText(this);
                editText.setText(groupTitle.getText().toString());
                editText.setSelection(groupTitle.getText().toString().length());
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
                                                   getString(R.string.group_set_new_title)).setView(editText).setCancelable(true);
                builder.setNegativeButton(getString(R.string.dialog_cancel),
                                          new DialogInterface.OnClickListener() {

                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {

                                                  dialog.dismiss();
                                              }
                                          });
                builder.setPositiveButton(getString(R.string.dialog_positive),
                                          new DialogInterface.OnClickListener() {

                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {

                                                  String text = editText.getText().toString().trim();
                                                  // Input is trimmed first, so a title of only spaces
                                                  // counts as empty and is rejected with a toast
                                                  // before any command is sent.
                                                  if ("".equals(text)) {
                                                      Toast.makeText(UeSettingActivity.this,
                                                                     getString(R.string.session_info_input_notice), Toast.LENGTH_LONG).show();

                                                      return;
                                                  }

                                                  // An unchanged title sends nothing and shows no
                                                  // loading dialog. For example, re-confirming "Team"
                                                  // while the label reads "Team" is a no-op.
                                                  if (!text.equals(groupTitle.getText().toString())) {
                                                      // 通知后台更新会话
                                                      showLoadingDialog();
                                                      updateUeInfo(curUe.getType(), curUe.getId(), text, null);
                                                  }
                                              }
                                          });
                builder.create().show();
            }
            break;

            case UPDATE_SESSIONICON_DIALOG: {
                // The menu items are string resource ids for the two choices. Passing this
                // activity as the callback means a pick lands in onMenuItemMultiCamera or
                // onMenuItemMultiLocalPhoto.
                Integer[] items = new Integer[]{R.string.session_camera, R.string.session_localphoto};
                IContextMenu contextMenu = new IContextMenu(this, this, 1);
                // This is the only case that returns its own dialog. The other cases build and
                // show their dialog directly and then fall through to super.onCreateDialog.
                return contextMenu.showContextMenu(0, items, null);
            }
            case NOPERM_COFIRM_DIALOG: {

                AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(true);
                // setCancelable(false) overrides the true set on the builder one line earlier. The
                // dialog can only be closed with the positive button, which always triggers
                // dealWithNoPermLogical.
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.no_perm_dialog_notice));
                builder.setPositiveButton(getString(R.string.dialog_positive),
                                          new DialogInterface.OnClickListener() {

                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {

                                                  dealWithNoPermLogical();
                                              }
                                          });
                builder.create().show();
            }
            break;
            // Works like the title dialog, but edits the link text and sends it in the url slot of
            // updateUeInfo. The same empty-input and unchanged-value checks apply.
            case UPDATE_UELINK_DIALOG:
                final EditText editText = new EditText(this);
                editText.setText(linkTv.getText().toString());
                editText.setSelection(linkTv.getText().toString().length());
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(
                                                   getString(R.string.ue_set_new_link)).setView(editText).setCancelable(true);
                builder.setNegativeButton(getString(R.string.dialog_cancel),
                                          new DialogInterface.OnClickListener() {

                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {
                                                  dialog.dismiss();
                                              }
                                          });
                builder.setPositiveButton(getString(R.string.dialog_positive),
                                          new DialogInterface.OnClickListener() {

                                              @Override
                                              public void onClick(DialogInterface dialog, int which) {

                                                  String text = editText.getText().toString().trim();
                                                  if ("".equals(text)) {
                                                      Toast.makeText(UeSettingActivity.this,
                                                                     getString(R.string.session_info_input_notice), Toast.LENGTH_LONG).show();

                                                      return;
                                                  }

                                                  if (!text.equals(linkTv.getText().toString())) {
                                                      // 通知后台更新会话
                                                      showLoadingDialog();
                                                      updateUeInfo(curUe.getType(), curUe.getId(), null, text);
                                                  }
                                              }
                                          });
                builder.create().show();

                break;
        }
        return super.onCreateDialog(id);
    }

    protected void dealWithNoPermLogical() {

        // The broadcast goes through LocalBroadcastManager, so it reaches only receivers
        // registered in this process for AppBuffer.UERECIVER_ACTION, with a fixed "type" extra.
        Intent intent = new Intent(AppBuffer.UERECIVER_ACTION);
        intent.putExtra("type", 132);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void thePicShowLogic(final UrlEntity entity, final ImageView targetIcon,
                                 final int defaultIc) {

        // The default icon is set before any loading starts. If the URL is missing or rejected
        // below, the view keeps the default rather than a previous entity's image.
        targetIcon.setImageResource(defaultIc);

        String finalStr = entity.getIcon();
        // Values already starting with "http" (which also covers "https") are used as they are.
        // Any other non-null value is passed through DataUtil.formatImageUrl first.
        if (finalStr != null && !finalStr.startsWith("http")) {
            finalStr = DataUtil.formatImageUrl(entity.getIcon());
        }

        if (finalStr != null && finalStr.contains("null")) {
            LogEx.d(TAG, "iconUrl.contains null str  ue title = " + entity.getTitle() + " icon = " + entity.getIcon());
        }
        // A null URL, or one containing the text "null" anywhere, skips the load, and the view
        // keeps defaultIc. For example, an icon value of null leaves finalStr null, so only the
        // default shows.
        if (finalStr != null && !finalStr.contains("null")) {
            ImageOptions options = new ImageOptions.Builder().targetView(targetIcon).placeHodler(defaultIc).url(finalStr)
                                   .withCustomHeader(true)
                                   .build();
            AcuImageLoader.getInstance().loadImage(this, options);
        }

    }

    private ActionBar actionBar;
    /**
     * Taken from the runtime map in onActivityCreate. It stays null if the id is missing, which
     * initView and isPerCanEdit both check for.
     */
    private UrlEntity curUe;
    private RelativeLayout groupInfoLayout;
    private RelativeLayout linkLayout;
    private TextView groupTitle;
    private TextView linkTv;
    private ImageView groupIc;
    private RelativeLayout setAdminLayout;
    private String iconStorePath;

    private void goBackLogic() {

        // Results are only set when an update succeeded. Otherwise the caller gets whatever result
        // was already set, and the global AppBuffer flag is left alone.
        if (isGroupInfoChanged) {
            AppBuffer.isGroupInfoChanged = true;

            Intent intent = new Intent();
            intent.putExtra("isGroupInfoChanged", isGroupInfoChanged);
            setResult(Activity.RESULT_OK, intent);
        }
    }

    private void initActionBar() {

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
        }
    }

    private boolean isPermCanSetAdmin(UrlEntity entity) {

        // Both the entity and its perm object must be non-null. The admin row shows only when
        // getAddadmin() is exactly 1, and any other value or a null hides it.
        boolean otherFlag = entity != null && entity.getPerm() != null;
        boolean isCanSetAdmin = otherFlag && 1 == entity.getPerm().getAddadmin();
        return isCanSetAdmin;
    }

    private void initView() {

        groupInfoLayout = (RelativeLayout) findViewById(R.id.group_info_root_layout);
        groupIc = (ImageView) findViewById(R.id.group_ic);
        groupTitle = (TextView) findViewById(R.id.group_title_tv);

        linkLayout = (RelativeLayout) findViewById(R.id.link_layout);
        linkTv = (TextView) findViewById(R.id.link_show);

        setAdminLayout = (RelativeLayout) findViewById(R.id.setadmin_layout);
        // The admin row starts hidden and is only made visible when the permission check passes,
        // so a missing entity or missing perm keeps it hidden.
        setAdminLayout.setVisibility(View.GONE);

        groupInfoLayout.setOnClickListener(this);
        groupIc.setOnClickListener(this);
        linkLayout.setOnClickListener(this);
        setAdminLayout.setOnClickListener(this);

        if (isPermCanSetAdmin(curUe)) {

            setAdminLayout.setVisibility(View.VISIBLE);
        }

        // The link row exists only for entities whose type is exactly "web". For every other type
        // it stays GONE, so its dialog cannot be reached.
        if (curUe != null && "web".equals(curUe.getType())) {
            linkLayout.setVisibility(View.VISIBLE);
            linkTv.setText(curUe.getUrl());
        } else {
            linkLayout.setVisibility(View.GONE);
        }

        if (curUe != null) {
            // A null title leaves the label's layout default in place instead of showing an empty
            // string.
            if (curUe.getTitle() != null) {
                groupTitle.setText(curUe.getTitle());
            }
            int defaultIc = DataUtil.getUeDefaultIcon(curUe);

            thePicShowLogic(curUe, groupIc, defaultIc);
        }
    }

    private boolean isGroupInfoChanged = false;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before any content is added, so it comes before
        // super.onActivityCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.ue_setting);

        String ueId = (String) getIntent().getSerializableExtra("ueId");
        if (com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().containsKey(ueId)) {
            this.curUe = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(ueId);
        } else {
            // finish() does not stop this method. The init calls below still run with curUe null,
            // which initView handles with its null checks.
            finish();
        }

        iconStorePath = DataUtil.getIconPath(Utils.getSDAbsPath());

        initActionBar();
        initView();
    }

    @Override
    protected void onActivityDestroy() {

        super.onActivityDestroy();
    }

    @Override
    public void onClick(View v) {

        // Views are compared by identity with the fields bound in initView. Title and icon edits
        // need isPerCanEdit, while the link row opens its dialog without that check.
        if (v == groupInfoLayout) {
            if (isPerCanEdit()) {
                Utils.showSoftKeyboard(UeSettingActivity.this);
                showDialog(UPDATE_SESSIONTITLE_DIALOG);
            }

        } else if (v == groupIc) {
            if (isPerCanEdit()) {
                showDialog(UPDATE_SESSIONICON_DIALOG);
            }
        } else if (v == setAdminLayout) {
            // Opens the admin screen for this entity, passing "type" 1 and "action" 0 as fixed
            // extras and the entity id as "entityId".
            Intent intent = new Intent(this, SetAdminActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("entityId", curUe.getId());
            intent.putExtra("action", 0);
            startActivity(intent);
        } else if (v == linkLayout) {
            showDialog(UPDATE_UELINK_DIALOG);
        }
    }

    /**
     * 判断是否有权限对群组资料进行编辑
     *
     * @return ture或false
     */
    private boolean isPerCanEdit() {

        // Editing is allowed only when the entity exists and its perm's update value is 1. Every
        // denial shows the same toast before returning false.
        if (curUe != null && 1 == curUe.getPerm().getUpdate().intValue()) {
            return true;
        } else {

            Toast.makeText(this, getString(R.string.group_set_nopem_edit), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    public void onMenuItemMultiDeletePhoto() {

    }

    @Override
    public void onMenuItemMultiCamera() {

        // The camera is used only when an SD card is present and the CAMERA permission check
        // passes. If either fails, the menu pick does nothing here.
        if (Utils.isSDCardExist(UeSettingActivity.this)) {
            if (Utils.checkPerssionLogic(android.Manifest.permission.CAMERA, UeSettingActivity.this)) {
                Intent intent = new Intent(this, PhotoByCameraOrLocalActivity.class);
                // A "type" of 1 here and 2 in the local-photo handler are the only difference
                // between the two launches. Both results come back under REQUESTCODE_UPDATEICON.
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUESTCODE_UPDATEICON);
            }
        }
    }

    @Override
    public void onMenuItemMultiLocalPhoto() {

        if (Utils.isSDCardExist(UeSettingActivity.this)) {

            if (Utils.checkPerssionLogic(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                         UeSettingActivity.this)) {
                Intent intent = new Intent(this, PhotoByCameraOrLocalActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, REQUESTCODE_UPDATEICON);
            }
        }
    }

    @Override
    public void onMenuItemMultiPreview() {

    }

    /**
     * onActivityResult only acts on this request code. Every other code goes straight to the
     * superclass.
     */
    private static final int REQUESTCODE_UPDATEICON = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUESTCODE_UPDATEICON) {
            // resultCode is not checked. A cancelled pick is recognised only by null data, which
            // skips processing but still clears AppBuffer.photoPath.
            if (data != null) {
                String bigFilePath = data.getStringExtra("bigFilePath");
                String smallFilePath = data.getStringExtra("smallFilePath");

                long timestamp = System.currentTimeMillis();
                String basePicPath = DataUtil.getThumbnailPath(Utils.getSDAbsPath());
                // Output names are the current millisecond time plus a size suffix appended
                // straight to the thumbnail directory. For example, a time of 12345 gives
                // basePicPath + "12345_200" and basePicPath + "12345_60".
                String pic200 = String.valueOf(timestamp) + "_200";
                String pic60 = String.valueOf(timestamp) + "_60";

                String icon200Path = basePicPath + pic200;
                String icon60Path = basePicPath + pic60;

                // If the SD card has gone away, this returns early. That skips the upload, the
                // deletes, the photoPath reset and the super call.
                if (!Utils.isSDCardExist(UeSettingActivity.this)) {
                    return;
                }

                // The orientation is read once from the original picture and applied to both
                // compressed copies.
                int orientation = ImageUtil.getExifOrientationAttribute(bigFilePath);

                // 图片压缩存储
                Utils.compressAndSaveImage(bigFilePath, icon200Path, 9,
                                           orientation);
                // The 60 version is made from the freshly written 200 file, not the original. The
                // first compression must finish before this call.
                Utils.compressAndSaveImage(icon200Path, icon60Path, 4,
                                           orientation);

                showLoadingDialog();
                updateUeIcon(curUe.getType(), curUe.getId(), icon200Path,
                             icon60Path);

                // The picked files are deleted once the command has been handed to CommandCenter.
                // The upload uses only the compressed copies.
                Utils.deleteFile(bigFilePath);
                Utils.deleteFile(smallFilePath);
            }

            AppBuffer.photoPath = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateUeIcon(String type, String ueId, final String icon200Path,
                              final String icon60Path) {

        HashMap<String, String> map = new HashMap<String, String>();
        // The two compressed file paths are sent under fixed size keys, "icon_200_200" and
        // "icon_60_60".
        map.put("icon_200_200", icon200Path);
        map.put("icon_60_60", icon60Path);
        Command command = Command.create("/lornevo/ILauncherModule/updateUeIcon", type, ueId, map);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {

                CommandResult.ResultType resType = result.getResultType();
                switch (resType) {
                    case Success: {

                        // On success only the 200 copy is deleted here.
                        Utils.deleteFile(icon200Path);

                        // The server's returned entity is forwarded as is. handler copies just its
                        // icon into curUe and redraws the image.
                        UrlEntity ue = (UrlEntity) result.getResult();
                        Message msg = handler.obtainMessage();
                        msg.what = UPDATEICON_SUCCESS;
                        msg.obj = ue;
                        handler.sendMessage(msg);
                    }
                        break;
                    case Failed: {

                        Message msg = handler.obtainMessage();
                        // 1248: 无权限
                        if (result.getError().getCode() == 1248) {
                            msg.what = UPDATE_FAILED_NO_PERM;
                        } else {
                            msg.what = UPDATEICON_FAILED;
                            msg.obj = result.getError().getMessage();
                        }
                        handler.sendMessage(msg);
                    }
                        break;

                    default:
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message msg = handler.obtainMessage();
            msg.what = UPDATEICON_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Dialog ids (0–3, used with showDialog) and handler message codes (1, 2, 4, 5, 6) are
     * separate sets. Equal values such as 1 and 2 never meet.
     */
    public static final int UPDATE_SESSIONTITLE_DIALOG = 0;
    public static final int UPDATE_SESSIONICON_DIALOG = 1;
    public static final int UPDATE_UELINK_DIALOG = 2;
    public static final int NOPERM_COFIRM_DIALOG = 3;
    public static final int UPDATE_UEINFO_SUCCESS = 1;
    public static final int UPDATE_UEINFO_FAILED = 2;
    private static final int UPDATEICON_SUCCESS = 4;
    private static final int UPDATEICON_FAILED = 5;
    public static final int UPDATE_FAILED_NO_PERM = 6;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Every case dismisses the loading dialog opened before the command was sent. Both
                // success cases set isGroupInfoChanged for goBackLogic.
                case UPDATE_UEINFO_SUCCESS:
                    isGroupInfoChanged = true;
                    ProgressDialogUtil.dismiss(UeSettingActivity.this);
                    // The labels are refreshed from curUe's current title and url, not from the
                    // text that was typed.
                    groupTitle.setText(curUe.getTitle());
                    linkTv.setText(curUe.getUrl());
                    break;
                case UPDATE_UEINFO_FAILED:
                    ProgressDialogUtil.dismiss(UeSettingActivity.this);
                    String error = (String) msg.obj;
                    Toast.makeText(UeSettingActivity.this, error, Toast.LENGTH_LONG).show();
                    break;
                case UPDATE_FAILED_NO_PERM:
                    ProgressDialogUtil.dismiss(UeSettingActivity.this);
                    showDialog(NOPERM_COFIRM_DIALOG);

                    break;
                case UPDATEICON_SUCCESS:
                    isGroupInfoChanged = true;
                    ProgressDialogUtil.dismiss(UeSettingActivity.this);
                    UrlEntity ue = (UrlEntity) msg.obj;
                    // A null entity from the server leaves curUe's icon and the shown image as
                    // they were.
                    if (ue != null) {
                        curUe.setIcon(ue.getIcon());
                        int defaultIc = DataUtil.getUeDefaultIcon(curUe);
                        thePicShowLogic(curUe, groupIc, defaultIc);
                    }
                    break;
                case UPDATEICON_FAILED:
                    ProgressDialogUtil.dismiss(UeSettingActivity.this);
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(UeSettingActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {
            // goBackLogic runs before the superclass handles the home item, so the result is set
            // first.
            case android.R.id.home:
                goBackLogic();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 means holding the back key runs goBackLogic only once. The key is
        // still passed on to super, which keeps the normal back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBackLogic();
        }
        return super.onKeyDown(keyCode, event);
    }
}
