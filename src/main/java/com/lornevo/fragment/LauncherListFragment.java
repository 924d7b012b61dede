/*
 * Shows a list of UrlEntity entries from the runtime, optionally limited to one type and reordered
 * by MixComparator, and lets the user open, delete, terminate or hand over admin of an entry. The
 * adapter, the command callbacks and event notifications all reach the fragment as messages to one
 * Handler, whose handleMessage does the UI work: reloading the list, opening the context menu and
 * reacting to command results. A long press records longClickedUe, which the context menu and the
 * delete dialogs then act on. When the entry carries permissions, deletion first runs an
 * isLastAdmin command, and its answer picks which dialog is shown. A local broadcast of type 13
 * removes a deleted entry, and onDestroyView undoes the registrations made while the view was set
 * up.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.SetAdminActivity;
import com.lornevo.activities.UeMemberListActivity;
import com.lornevo.activities.WebViewActivity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.adapter.LauncherFragmentAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.MixComparator;
import com.lornevo.util.ServicePerUtil;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Registered for SpringboardChangedEvent through initListener; onEvent only schedules a reload.
 */
public class LauncherListFragment extends ListFragment implements EventListener<SpringboardChangedEvent> {
    private final static String TAG = LauncherListFragment.class.getName();
    /**
     * Host activity, set in onAttach and cleared in onDetach; it is the Context for dialogs,
     * toasts, intents and the broadcast manager.
     */
    private Activity activity;
    /**
     * Anchor view for the context menu; message 172 opens the menu through this view rather than
     * through a row.
     */
    private View cmTempView;
    /**
     * Unfiltered map from Runtime, stored by initData; later reloads re-filter this same reference
     * rather than asking Runtime again.
     */
    private SortedMap<String, UrlEntity> runtimeList;
    /**
     * Starts as an empty map so initListView can give the adapter a non-null map before initData
     * runs.
     */
    private SortedMap<String, UrlEntity> dataList = new SortedMap<String, UrlEntity>();
    /**
     * Entity of the last long-pressed row; the context menu and both delete dialogs act on it.
     */
    private UrlEntity longClickedUe;
    private LauncherFragmentAdapter adapter;
    private ActionReciverUrlEntry reciverUrlEntry;
    /**
     * Entity type to show; null means no filtering.
     */
    private String type;

    /**
     * Message codes for handleMessage; they must stay distinct from 171 and 172, which the adapter
     * sends.
     */
    private final static int LOAD_DATA_SUCCESS = 0;
    private final static int DELETE_LAUNCHER_FAILED = 1;
    private final static int DELETE_LAUNCHER_SUCCESS = 2;
    private final static int CHECK_ISLASTADMIN_SUCCESS = 3;
    private final static int CHECK_ISLASTADMIN_FAILED = 4;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so posting here moves command-callback and event work onto that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Boolean flag;
            UrlEntity ue;
            switch (msg.what) {
                // sent by the adapter: show the context menu of the list item
                case 172:
                    cmTempView.showContextMenu();
                    break;
                // sent by the adapter: a list item was clicked
                case 171:
                    ue = (UrlEntity) msg.obj;
                    dealWithListViewItemOnClickedLogical(ue);
                    break;
                // Re-filters runtimeList on every load, so a reload reflects whatever that map
                // holds now; while runtimeList is null nothing changes. The filtered map is passed
                // to cloneMap with a fresh map, and that fresh map becomes both dataList and the
                // adapter data.
                case LOAD_DATA_SUCCESS:
                    if (runtimeList != null) {
                        SortedMap<String, UrlEntity> map = new SortedMap<String, UrlEntity>();
                        SortedMap<String, UrlEntity> _dataList = filterDataByType(type, runtimeList);
                        _dataList.cloneMap(map);
                        dataList = map;
                        adapter.setLauncherData(dataList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case DELETE_LAUNCHER_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String error = (String) msg.obj;
                    // A Failed result with no error leaves msg.obj null, so a fixed fallback text
                    // is shown.
                    if (error == null) {
                        error = "unknow error";
                    }
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    break;
                case DELETE_LAUNCHER_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    break;

                case CHECK_ISLASTADMIN_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    flag = (Boolean) msg.obj;
                    // A null answer only dismisses the loading dialog; true opens the last-admin
                    // dialog and false the plain delete dialog, both for longClickedUe.
                    if (flag != null) {
                        if (flag) {
                            showUeDeleteDialog(longClickedUe, true);
                        } else {
                            showUeDeleteDialog(longClickedUe, false);
                        }
                    }
                    break;
                case CHECK_ISLASTADMIN_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String delErrMsg = (String) msg.obj;
                    Toast.makeText(activity, delErrMsg, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public LauncherListFragment() {
    }

    /**
     * A null type makes filterDataByType return the runtime map itself, unfiltered and unsorted.
     */
    public LauncherListFragment(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_list, null);
        cmTempView = view.findViewById(R.id.context_menu_temp_view);
        // Registering cmTempView lets its showContextMenu() call reach onCreateContextMenu and
        // onContextItemSelected below.
        registerForContextMenu(cmTempView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initListView must create the adapter before initData's LOAD_DATA_SUCCESS
        // is handled and before the receiver can call deelWithServiceNo, because both use adapter.
        initListener();
        initListView();
        initData();
        initBroadcastReceiver();
    }

    private void initBroadcastReceiver() {
        // Skipped when the fragment is not attached, which leaves reciverUrlEntry null.
        if (isAdded() && activity != null) {
            IntentFilter intentFilter = new IntentFilter(AppBuffer.TABBADGE);
            reciverUrlEntry = new ActionReciverUrlEntry();
            LocalBroadcastManager.getInstance(activity).registerReceiver(reciverUrlEntry, intentFilter);
        }
    }

    /**
     * Handles only the "delete" action. When ServicePerUtil's list is null or empty, the whole
     * list is reloaded; otherwise the entry is removed from ServicePerUtil and, if shown, from
     * dataList, and the adapter is only notified, with no new setLauncherData call.
     */
    private void deelWithServiceNo(String action, String ueId) {
        if (action.equals("delete")) {
            List<String> serviceList = new ArrayList<String>();
            boolean flag = false;
            serviceList = ServicePerUtil.getList(flag);
            if (serviceList == null || serviceList.size() == 0) {
                initData();
            } else {
                ServicePerUtil.removeEntryById(ueId);
                if (dataList.keySet().contains(ueId)) {
                    dataList.remove(ueId);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initData() {
        // dataList is set synchronously here, then LOAD_DATA_SUCCESS replaces it with a fresh copy
        // for the adapter.
        runtimeList = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity();
        dataList = filterDataByType(type, runtimeList);
        handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
    }

    private void initListener() {
        try {
            // Registers this fragment for SpringboardChangedEvent; on MException the failure is
            // only printed and setup goes on.
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener", this, SpringboardChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    private void initListView() {
        // The adapter gets the handler so it can send messages 171 and 172 back; it starts with
        // the empty dataList.
        adapter = new LauncherFragmentAdapter(activity, handler);
        adapter.setLauncherData(dataList);
        setListAdapter(adapter);
        // Row clicks arrive as message 171 from the adapter, so this listener does nothing.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an index into dataList, so dataList must keep the same
                // order as the adapter's data. This records which entity the context menu will act
                // on, and returning true consumes the long press, so releasing it clicks nothing.
                longClickedUe = dataList.get(position);
                return true;
            }
        });
    }

    /**
     * Builds one of two dialogs for ue. With isLastAdmin true, the text is
     * delete_islastadmin_notice with a phrase for eventurl, survey or web (null for any other
     * type); positive opens SetAdminActivity and neutral terminates the entity. Otherwise the text
     * follows getPerm().getDelete(): 3 gives the terminate notice, 1 the group chat notice, and
     * any other value or no perm leaves no message; positive deletes the launcher.
     */
    private void showUeDeleteDialog(final UrlEntity ue, boolean isLastAdmin) {
        AlertDialog.Builder builder = null;
        String msg = null;
        String action = getString(R.string.dialog_positive);
        String cancle = getString(R.string.dialog_cancel);
        String newAdmin = null;
        String errMsg = null;

        if (isLastAdmin) {
            action = getString(R.string.dialog_confirm);
            newAdmin = getString(R.string.dialog_neutral);
            if ("eventurl".equals(ue.getType())) {
                errMsg = getString(R.string.delete_islastadmin_type_event);
            }
            if ("survey".equals(ue.getType())) {
                errMsg = getString(R.string.delete_islastadmin_type_survey);
            }
            if ("web".equals(ue.getType())) {
                errMsg = getString(R.string.delete_islastadmin_type_link);
            }
            msg = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, new String[]{errMsg, errMsg});
        } else {
            if (ue.getPerm() != null && ue.getPerm().getDelete() == 3) {
                msg = I18nUtils.formatString(activity, R.string.dialog_url_terminate_notice,
                        new String[]{"\"" + ue.getTitle() + "\""});
            } else if (ue.getPerm() != null && ue.getPerm().getDelete() == 1) {
                msg = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice,
                        new String[]{"\"" + ue.getTitle() + "\""});
            }
        }

        if (isLastAdmin) {
            builder = new AlertDialog.Builder(activity).setCancelable(true).setMessage(msg).setPositiveButton(
                    action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // getPerm() is not null-checked because isLastAdmin is true only after
                            // the isLastAdmin command, which preShowUeDialog sends only for
                            // entities with a non-null perm; a delete value of 0 shows the
                            // cannot-delete toast instead.
                            if (ue.getPerm().getDelete() != 0) {
                                Intent intent = new Intent(activity, SetAdminActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("entityId", ue.getId());
                                intent.putExtra("action", 1);
                                startActivity(intent);
                            } else {
                                Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNegativeButton(cancle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNeutralButton(newAdmin, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (ue.getPerm().getDelete() != 0) {
                        showLoadingDialog();
                        // Terminate shares the DELETE_LAUNCHER_* message codes, so its success and
                        // failure are handled like a delete.
                        terminateUrlEntity(ue);
                    } else {
                        Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });
        } else {
            builder = new AlertDialog.Builder(activity).setCancelable(true).setMessage(msg).setPositiveButton(
                    action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // With perm null, as after preShowUeDialog's fallback, this branch
                            // always shows the cannot-delete toast.
                            if (ue.getPerm() != null && ue.getPerm().getDelete() != 0) {
                                showLoadingDialog();
                                deleteLauncher(ue);
                            } else {
                                Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).setNegativeButton(cancle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        builder.create().show();
    }

    /**
     * Keeps entries whose getType() equals type, put by id, then sorts them; for example, type
     * "web" over entries typed web, survey and web yields the two web entries in MixComparator
     * order.
     */
    private SortedMap<String, UrlEntity> filterDataByType(String type,
                                                          SortedMap<String, UrlEntity> map) {
        SortedMap<String, UrlEntity> data = new SortedMap<String, UrlEntity>();
        if (type == null) {
            return map;
        }
        // map is read by index here, not by key.
        for (int i = 0; i < map.size(); i++) {
            UrlEntity ue = map.get(i);
            if (type.equals(ue.getType())) {
                data.put(ue.getId(), ue);
            }
        }
        return sortData(data);
    }

    /**
     * sort ue list
     *
     * @return the entities ordered by MixComparator, keyed by id
     */
    private SortedMap<String, UrlEntity> sortData(SortedMap<String, UrlEntity> data) {
        // Copies the entries out by index so they can be sorted as a list.
        List<UrlEntity> list = new ArrayList<UrlEntity>();
        for (int i = 0; i < data.size(); i++) {
            list.add(data.get(i));
        }
        // System.setProperty sets a process-wide property, so it stays set for every later sort in
        // the process, not only this one.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(list, new MixComparator());
        SortedMap<String, UrlEntity> urlEntities = new SortedMap<String, UrlEntity>();
        Iterator iter = list.iterator();

        while (iter.hasNext()) {
            UrlEntity ue = (UrlEntity) iter.next();
            // Null entries are dropped instead of being put under a key.
            if (ue != null) {
                urlEntities.put(ue.getId(), ue);
            }
        }
        return urlEntities;
    }

    /**
     * Sends the delete command; its outcome is posted as DELETE_LAUNCHER_SUCCESS or
     * DELETE_LAUNCHER_FAILED, and handleMessage dismisses the loading dialog the caller showed.
     */
    public void deleteLauncher(UrlEntity ue) {
        final Command deleteCmd = Command.create("/lornevo/ILauncherModule/deleteLauncher", ue, null);
        deleteCmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult cr) {
                // Result types other than Success and Failed post no message, so the loading
                // dialog stays open.
                switch (cr.getResultType()) {
                    case Success:
                        handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                        break;
                    case Failed:
                        Message mg = handler.obtainMessage();
                        if (cr.getError() != null) {
                            mg.obj = cr.getError().getMessage();
                        }

                        mg.what = DELETE_LAUNCHER_FAILED;
                        handler.sendMessage(mg);
                        break;
                }
            }
        });
        try {
            // If sending throws, the failure takes the same DELETE_LAUNCHER_FAILED path as a
            // Failed result.
            CommandCenter.getInstance().sendCommand(deleteCmd);
        } catch (MException e) {
            e.printStackTrace();
            Message mg = handler.obtainMessage();
            mg.obj = e.getMessage().toString();
            mg.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(mg);
        }
    }

    @SuppressWarnings("unchecked")
    protected void terminateUrlEntity(final UrlEntity entity) {
        final Command terminateCmd = Command.create("/lornevo/ILauncherModule/terminateUrlEntity",
                entity);
        terminateCmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult cr) {
                switch (cr.getResultType()) {
                    case Success:
                        handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                        break;
                    case Failed:
                        Message mg = handler.obtainMessage();
                        if (cr.getError() != null) {
                            mg.obj = cr.getError().getMessage();
                        }

                        mg.what = DELETE_LAUNCHER_FAILED;
                        handler.sendMessage(mg);
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(terminateCmd);
        } catch (MException e) {
            e.printStackTrace();
            Message mg = handler.obtainMessage();
            mg.obj = e.getMessage().toString();
            mg.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(mg);
        }
    }

    /**
     * Runs the isLastAdmin command for entityId. A Success result is posted as a Boolean, possibly
     * null, with CHECK_ISLASTADMIN_SUCCESS, and a failure or send exception with
     * CHECK_ISLASTADMIN_FAILED.
     */
    private void checkIsLastUeAdmin(String entityId) {
        final Command isLastAdminCmd = Command.create("/lornevo/ILauncherModule/isLastAdmin",
                entityId);
        isLastAdminCmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult cr) {
                switch (cr.getResultType()) {
                    case Success:
                        Boolean isLastAdmin = (Boolean) cr.getResult();
                        Message m = handler.obtainMessage();
                        m.obj = isLastAdmin;
                        m.what = CHECK_ISLASTADMIN_SUCCESS;
                        handler.sendMessage(m);
                        break;
                    case Failed:
                        Message mg = handler.obtainMessage();
                        if (cr.getError() != null) {
                            mg.obj = cr.getError().getMessage();
                        }

                        mg.what = CHECK_ISLASTADMIN_FAILED;
                        handler.sendMessage(mg);
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(isLastAdminCmd);
        } catch (MException e) {
            e.printStackTrace();
            Message mg = handler.obtainMessage();
            mg.obj = e.getMessage().toString();
            mg.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(mg);
        }
    }

    /**
     * handleMessage dismisses this dialog on any delete, terminate or isLastAdmin result.
     */
    public void showLoadingDialog() {
        ProgressDialogUtil.showLoading(activity, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // The pattern cancels every command under /lornevo/ that is in flight, not only the
                // one this dialog waits for.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

    /**
     * With permission data, a loading dialog is shown and the isLastAdmin answer picks the dialog
     * later; without it, the plain delete dialog opens at once for longClickedUe.
     */
    private void preShowUeDialog(UrlEntity ue) {
        if (ue != null && ue.getPerm() != null) {
            showLoadingDialog();
            checkIsLastUeAdmin(ue.getId());
        } else {
            showUeDeleteDialog(longClickedUe, false);
        }
    }

    /**
     * A web entry with a url opens in the browser through Utils.callForBrowser. Any other entry,
     * including a web entry with a null url, opens in WebViewActivity with the url from
     * DataUtil.formatUeUrl. All notifications are cancelled after either path.
     */
    private void dealWithListViewItemOnClickedLogical(UrlEntity ue) {
        if (ue == null) {
            return;
        }
        if ("web".equals(ue.getType()) && ue.getUrl() != null) {
            Utils.callForBrowser(activity, ue.getUrl());
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("modelType", "openweblink");
            intent.putExtra("url", DataUtil.formatUeUrl(activity, ue));
            intent.putExtra("ueId",ue.getId());
            startActivity(intent);
        }
        NotificationManagerCtl.getInstance().cancelAllNotify();
    }

    @Override
    public void onEvent(List<SpringboardChangedEvent> events) {
        handler.sendEmptyMessage(LOAD_DATA_SUCCESS);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogEx.d(TAG, "onContextItemSelected()");
        int itemId = item.getItemId();
        // The delete item goes through preShowUeDialog, and the edit item opens
        // UeMemberListActivity for longClickedUe; the result of super is returned for every item.
        if (itemId == R.id.mainf_delete) {
            preShowUeDialog(longClickedUe);
        } else if (itemId == R.id.mainf_link_edit) {
            Intent intent = new Intent(activity, UeMemberListActivity.class);
            intent.putExtra("ueId", longClickedUe.getId());
            startActivity(intent);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        LogEx.d(TAG, "onCreateContextMenu()");
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.ue_fragment_cotextmenu, menu);
        // The item at index 0 is visible only for a web entity whose getEditParticipants() is 1;
        // for example, a web entity with value 0 or any survey entity hides it.
        MenuItem item = menu.getItem(0);
        if (longClickedUe != null && "web".equals(longClickedUe.getType()) && longClickedUe.getPerm() != null
                && longClickedUe.getPerm().getEditParticipants() == 1) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onAttach(Activity activity) {
        LogEx.d(TAG, "call onAttach");
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        LogEx.d(TAG, "call onDetach");
        this.activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        LogEx.d(TAG, "onDestroyView: ");
        super.onDestroyView();
        // Undoes the context menu, broadcast and event registrations made in onCreateView and
        // onActivityCreated, so a rebuilt view registers each only once.
        unregisterForContextMenu(cmTempView);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(reciverUrlEntry);
        // initListener registers again when the next view is built.
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterEventListener", this);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles AppBuffer.TABBADGE broadcasts whose int extra type is 13 by passing the ueAction and
     * ueId extras to deelWithServiceNo; a missing type extra reads as -1 and is ignored.
     */
    class ActionReciverUrlEntry extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppBuffer.TABBADGE)) {
                int type = intent.getIntExtra("type", -1);
                if (type == 13) {
                    String ueAction = intent.getStringExtra("ueAction");
                    String ueId = intent.getStringExtra("ueId");
                    deelWithServiceNo(ueAction, ueId);
                }
            }
        }
    }
}
