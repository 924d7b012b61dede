/*
 * Shows the participants of one entity looked up by the "ueId" extra, loading its details through
 * CommandCenter and rebuilding the member grid and header count from them. The command callback
 * never touches the grid directly; it posts messages to the handler, which refreshes the shared
 * list, permission and views on the handler's thread. Broadcasts on AppBuffer.UERECIVER_ACTION and
 * results from the member-editing screen feed the same handler, either to reload from the server
 * or to drop removed ids locally. onActivityCreate must find the entity, register the receiver and
 * build the header before the grid and the first load, since later steps read those fields.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SerialiObj;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.HeaderGridView;
import com.lornevo.ui.adapter.GroupMembersAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class UeMemberListActivity extends BaseNewActivity implements View.OnClickListener {

    private static final String TAG = UeMemberListActivity.class.getName();
    /**
     * Request code for the member-editing screen, checked in onActivityResult; it shares the value
     * 0 with GETPARTICIPANTS_SUCCESS, but request codes and handler message codes are compared
     * separately.
     */
    private static final int REQUST_CODE_OPEN_EDITMEMBERVIEW = 0;
    private static final int GETPARTICIPANTS_SUCCESS = 0;
    private static final int GETPARTICIPANTS_FAILED = 1;
    private static final int ADD_GRMEMBERS_SUCCESS = 2;
    private static final int REFRESH_4_DATACHANGED = 3;
    private static final int REFRESH_4_GETDATA_FROMSERVER = 4;
    private static final int PERM_HAD_CHANGED = 5;
    private HeaderGridView gridView;
    private View headerView;
    private GroupMembersAdapter adapter;
    /**
     * Members keyed by id, in display order, with the "add member" placeholder at index 0 when
     * editing is allowed. The handler clears and refills this map instead of assigning a new one,
     * so the instance handed to adapter.setData stays the one being updated.
     */
    private SortedMap<String, ContactUserGroup> list = new SortedMap<String, ContactUserGroup>();
    private SortedMap<String, SimpleUser> admins = new SortedMap<String, SimpleUser>();
    private TextView grMemberNumTv;
    private TextView grMemberEditTv;
    private UrlEntity ue;
    private ActionBar actionBar;
    private UrlEntity.Permission permission;
    private UrlEntity tempUe;
    private UeMembersActionReciver reciver;
    private boolean needRefreshUIAfterPermChanged = false;
    /**
     * Built with no Looper argument while the activity is constructed, so it binds to the main
     * thread's looper and every message below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GETPARTICIPANTS_SUCCESS:
                ProgressDialogUtil.dismiss(UeMemberListActivity.this);
                SortedMap<String, ContactUserGroup> temp = (SortedMap<String, ContactUserGroup>) msg.obj;
                // tempUe is null when the last fetch returned no entity, so the previous
                // permission is kept in that case.
                if (tempUe != null) {
                    permission = tempUe.getPerm();
                }
                // Order matters: clear first, then checkAddPermission puts the placeholder at
                // index 0 using the permission just refreshed, then the fetched members are
                // appended after it.
                list.clear();
                checkAddPermission();
                list.putAll(temp);
                showPartiesNumLogical();
                LogEx.d(TAG, "GETPARTICIPANTS_SUCCESS list size = " + list.size());
                adapter.notifyDataSetChanged();
                refreshUIAfterNewPerm();
                break;
            case GETPARTICIPANTS_FAILED:
                ProgressDialogUtil.dismiss(UeMemberListActivity.this);
                String error = (String) msg.obj;
                Toast.makeText(UeMemberListActivity.this, error, Toast.LENGTH_LONG).show();
                break;
            case ADD_GRMEMBERS_SUCCESS:
                // The handler does not read the added ids in msg.obj; adding members always
                // reloads the whole list from the server.
                initData();
                break;
            case REFRESH_4_DATACHANGED:
                showPartiesNumLogical();
                adapter.notifyDataSetChanged();
                break;
            case REFRESH_4_GETDATA_FROMSERVER:
                initData();
                break;
            case PERM_HAD_CHANGED:
                // Set before reloading; refreshUIAfterNewPerm resets it once the new data arrives.
                needRefreshUIAfterPermChanged = true;
                initData();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.ue_member_list);
        String id = this.getIntent().getStringExtra("ueId");
        // The entity must already be known to the runtime; if the id is missing, absent from the
        // map or mapped to null, the activity finishes before any view is built.
        if (id != null && com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().containsKey(id)) {
            ue = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(id);
            if (ue == null) {
                LogEx.d(TAG, "ue is not exist in runtime anymore");
                finish();
                return;
            }
            permission = ue.getPerm();
        }
        if (ue == null) {
            finish();
            return;
        }
        // Registered before the first load so that broadcasts sent during it are not missed; it is
        // unregistered in onActivityDestroy.
        registerBroadcastReceiver();
        initActionBar();
        initHeaderView();
        initView();
        initData();
    }

    private void initActionBar() {
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(ue != null ? ue.getTitle() : "");
        }
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.group_member_header, null);
        grMemberNumTv = (TextView) headerView.findViewById(R.id.gr_members_num_tv);
        grMemberEditTv = (TextView) headerView.findViewById(R.id.gr_members_edit_btn);
        grMemberEditTv.setOnClickListener(this);
        // Initial visibility comes from the cached entity; after each fetch refreshUIAfterNewPerm
        // decides it again from the server copy.
        if (1 == ue.getPerm().getEditParticipants()) {
            grMemberEditTv.setVisibility(View.VISIBLE);
        } else {
            grMemberEditTv.setVisibility(View.INVISIBLE);
        }
    }

    private void initView() {
        gridView = (HeaderGridView) findViewById(R.id.member_gridv);
        gridView.addHeaderView(headerView);
        adapter = new GroupMembersAdapter(this, null, ue.getTitle(), ue.getPerm());
        adapter.setData(list, admins);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // positions before the first member belong to the header row
                int pos = arg2 - 3;
                // Example: grid position 5 gives list index 2, and positions 0 to 2 return here.
                // With edit permission, position 3 is the placeholder.
                if (pos < 0) {
                    return;
                }
                ContactUserGroup groupEntity = list.get(pos);
                // Type 40 is the placeholder built in checkAddPermission; types 20 and 10 open the
                // group screen and the profile screen, and any other type does nothing.
                if (groupEntity.getType() == 20) {
                    Intent intent = new Intent(UeMemberListActivity.this, SubUserGroupActivity.class);
                    intent.putExtra("userGroupId", groupEntity.getId());
                    intent.putExtra("userGroupName", groupEntity.getName());
                    intent.putExtra("chatInChat", false);
                    startActivity(intent);
                } else if (groupEntity.getType() == 10) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", groupEntity.getId());
                    intent.putExtra("chatInChat", false);
                    intent.setClass(UeMemberListActivity.this, UserProfileActivity.class);
                    startActivityForResult(intent, 152);
                } else if (groupEntity.getType() == 40) {
                    dealWithAddMemberLogical();
                }
            }
        });
    }

    private void initData() {
        LogEx.d(TAG, "initData");
        // Without view permission nothing is fetched, no loading dialog appears, and the grid
        // keeps whatever it already shows.
        if (permission.getViewParticipants() == 1) {
            showLoadingDialog();
            getParticipants(ue.getId());
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter(AppBuffer.UERECIVER_ACTION);
        reciver = new UeMembersActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(reciver, filter);
    }

    protected void refreshUIAfterNewPerm() {
        needRefreshUIAfterPermChanged = false;
        // Reads the permission of the last fetched entity; a null tempUe, for example after a
        // failed or empty fetch, hides the edit button.
        if (tempUe != null && 1 == tempUe.getPerm().getEditParticipants()) {
            grMemberEditTv.setVisibility(View.VISIBLE);
        } else {
            grMemberEditTv.setVisibility(View.INVISIBLE);
        }
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels every pending command whose path matches this
                // pattern, not only the participant fetch.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });

    }

    private void getParticipants(String id) {
        LogEx.d(TAG, "getParticipants");
        final Command command = Command.create("/lornevo/ILauncherModule/getDetailUeById", id);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                case Success:
                    // admins is changed directly in this callback, while list is changed only
                    // later in the handler from the copy sent in msg.obj.
                    UrlEntity ett = (UrlEntity) result.getResult();
                    tempUe = ett;
                    // When the result has no admins, the earlier admin entries are kept.
                    if (ett != null && ett.getAdmins() != null && ett.getAdmins().length > 0) {
                        admins.clear();
                        for (SimpleUser user : ett.getAdmins()) {
                            admins.put(user.getId(), user);
                        }
                    }
                    // The sorted result is copied into a fresh map keyed by member id, so the
                    // handler receives an empty map rather than null when the entity or its
                    // participants are missing.
                    SortedMap<String, ContactUserGroup> data = ett == null ? null : DataUtil
                            .sortTeAndUeParticipantsByLetter(ett.getParticipants(), ett.getAdmins(), null);
                    SortedMap<String, ContactUserGroup> temp = new SortedMap<String, ContactUserGroup>();
                    if (data != null && data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            ContactUserGroup entity = data.get(i);
                            temp.put(entity.getId(), entity);
                        }
                    }
                    LogEx.d(TAG, "getParticipants resutl temp size = " + temp.size());
                    Message msg = handler.obtainMessage();
                    msg.obj = temp;
                    msg.what = GETPARTICIPANTS_SUCCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    // The msg declared under the Success label is in scope for the whole switch
                    // block, so this branch assigns it without a new declaration.
                    msg = handler.obtainMessage();
                    msg.obj = result.getError().getMessage();
                    msg.what = GETPARTICIPANTS_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
                }
            }
        });
        // A send failure is reported through the same failed message as a failed result, so the
        // loading dialog is still dismissed and the error shown as a toast.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = GETPARTICIPANTS_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Must be called after list.clear() and before the members are added, or the placeholder would
     * not land at index 0 or would be duplicated.
     */
    private void checkAddPermission() {
        if (1 == permission.getEditParticipants()) {
            // placeholder entry shown as the "add member" cell
            ContactUserGroup entity = new ContactUserGroup();
            entity.setId("aaaaaaaaaa");
            entity.setType(40);
            // The placeholder uses a fixed id, so a real member with that same id would share its
            // key.
            list.insert(0, entity.getId(), entity);
        }
    }

    /**
     * The placeholder is not counted. Example: edit permission with 6 entries shows 5. A count of
     * 0 or less leaves the previous text unchanged.
     */
    private void showPartiesNumLogical() {
        int grMemberNum;
        if (1 == permission.getEditParticipants()) {
            grMemberNum = list.size() - 1;
        } else {
            grMemberNum = list.size();
        }
        LogEx.d(TAG, "showPartiesNumLogical list.size = " + list.size() + "  grMemberNum= " + grMemberNum);
        if (grMemberNum > 0) {
            grMemberNumTv.setText(grMemberNum + "");
        }
    }

    protected void dealWithAddMemberLogical() {
        // Opens the member-picker screen in add-participants mode for this entity; the list is not
        // reloaded here but after a type 130 or 131 broadcast.
        Intent intent = new Intent(this, CreateChatGroupActivity.class);
        intent.putExtra("wherefrom", 104);
        intent.putExtra("modleType", 1);
        intent.putExtra("curIsRoot", true);
        intent.putExtra("addPartiesAction", 1);
        intent.putExtra("sessionId", ue.getId());
        intent.putExtra("ueType", ue.getType());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings screen is opened with the same "ueId" extra this activity reads, and the
        // superclass still handles the item afterwards.
        if (item.getItemId() == R.id.actionbar_ue_setting) {
            Intent intent = new Intent(this, UeSettingActivity.class);
            intent.putExtra("ueId", ue.getId());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_ue_setting, menu);
        return true;
    }

    @Override
    protected void onActivityDestroy() {
        // Pairs with registerBroadcastReceiver in onActivityCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reciver);
        super.onActivityDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == grMemberEditTv) {
            Intent intent = new Intent(this, HandleMembersActivity.class);
            intent.putExtra("modelType", 1);
            intent.putExtra("entityId", ue.getId());
            intent.putExtra("entityCreatorId", ue.getCreator() != null ? ue.getCreator().getId() : null);
            // tempUe is null until the first fetch succeeds, so the editing screen may get no
            // entity when opened early.
            intent.putExtra("ue", tempUe);
            intent.putExtra("ueType", ue.getType());
            startActivityForResult(intent, REQUST_CODE_OPEN_EDITMEMBERVIEW);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removals reported by the editing screen are applied locally from "removedIds" without a
        // server round trip; nothing happens unless the result is OK, dataChanged is true and at
        // least one id is returned.
        if (requestCode == REQUST_CODE_OPEN_EDITMEMBERVIEW) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    boolean dataChaned = data.getBooleanExtra("dataChanged", false);
                    if (dataChaned) {
                        String[] idsArray = data.getStringArrayExtra("removedIds");
                        if (idsArray != null && idsArray.length > 0) {
                            for (String id : idsArray) {
                                if (list.containsKey(id)) {
                                    list.remove(id);
                                }
                                if (admins.containsKey(id)) {
                                    admins.remove(id);
                                }
                            }
                            // The count and grid are refreshed through the handler, the same path
                            // used after a fetch.
                            handler.sendEmptyMessage(REFRESH_4_DATACHANGED);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class UeMembersActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type" extra reads as -1 and, like any unknown type, is ignored.
            if (intent.getAction().equals(AppBuffer.UERECIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                // Members were added: the picked ids are attached, but the handler reloads
                // everything from the server.
                case 130:
                    SerialiObj addPartiesIdsArray = (SerialiObj) intent
                            .getSerializableExtra("addMembers");
                    Message msg = handler.obtainMessage();
                    msg.what = ADD_GRMEMBERS_SUCCESS;
                    msg.obj = addPartiesIdsArray;
                    handler.sendMessage(msg);
                    break;
                case 131:
                    // Asks for a plain reload of participants from the server.
                    handler.sendEmptyMessage(REFRESH_4_GETDATA_FROMSERVER);
                    break;
                case 132:
                    // Permissions changed: the flag is set, the data reloaded, and the edit button
                    // re-evaluated from the new entity.
                    handler.sendEmptyMessage(PERM_HAD_CHANGED);
                    break;
                default:
                    break;
                }
            }
        }

    }

}
