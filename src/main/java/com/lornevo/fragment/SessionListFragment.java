/*
 * Shows the user's sessions in a list: with type "robot" only entries whose type starts with
 * "robot", otherwise all the rest. onActivityCreated takes the session map from Runtime and builds
 * the adapter, and every refresh then runs through the handler, which filters and sorts that map
 * into dataList and gives it to the adapter. Session-change events, item clicks and context-menu
 * requests all arrive as handler messages. Context-menu actions send delete, terminate, last-admin
 * and do-not-disturb commands through CommandCenter, or change the pinned map locally. Each
 * command reply comes back as a message code that dismisses the loading dialog and may show a
 * toast or a dialog.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.lornevo.R;
import com.lornevo.activities.SessionActivity;
import com.lornevo.activities.SetAdminActivity;
import com.lornevo.activities.ThirdPartySession;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopEntity;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.SessionAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.TeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Listens for SessionListChangedEvent so that the list is rebuilt whenever the runtime session set
 * changes.
 */
public class SessionListFragment extends ListFragment implements
        EventListener<SessionListChangedEvent> {
    private static final String TAG = "SessionListFragment";
    /**
     * @see #handler
     */
    private static final int LOAD_NETDATA_SUCCESS = 0;
    /**
     * Handler message codes. Each command callback posts one of them and the handler switches on
     * the value, so they must stay distinct from each other and from 169 and 170, which the same
     * switch also handles.
     */
    private static final int DELETE_SESSION_SUCCESS = 3;
    private static final int DELETE_SESSION_FAILED = 4;
    private static final int CHECK_ISLASTADMIN_SUCCESS = 5;
    private static final int CHECK_ISLASTADMIN_FAILED = 6;
    /**
     * Set by the long-click listener before the context menu opens. The menu, the delete flow and
     * the CHECK_ISLASTADMIN_SUCCESS branch read it later, so a long press on another row while a
     * reply is pending changes which session's dialog appears.
     */
    private TopicEntity longClickedTe;
    private static final int UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS = 7;
    private static final int UPDATEDONOTDISTRUBVALUE2SERVER_FAILED = 8;
    private static final int REFRESH_LISTVIEW_FORCHANGE = 2;
    /**
     * Fetched once in onActivityCreated and filtered again on every refresh. While it is null,
     * refresh messages do nothing.
     */
    private SortedMap<String, TopicEntity> runtimeList;
    /**
     * The filtered and sorted entries the adapter shows. Each refresh replaces the whole object,
     * which is why the adapter is handed the new map every time, and list positions from the
     * long-click listener index into it.
     */
    private SortedMap<String, TopicEntity> dataList = new SortedMap<String, TopicEntity>();
    SessionAdapter sessionAdapter;
    private SimpleUser loginer;
    private View cmTempView;
    /**
     * "robot" selects entries whose type starts with "robot", and any other value, null included,
     * selects the rest. Only the one-argument constructor sets it. The framework rebuilds
     * fragments through the no-argument constructor, so a recreated instance falls back to the
     * non-robot list.
     */
    private String type;
    /**
     * Static, so it is shared by every instance. This class only ever sets it to true, when a
     * session with unread messages is opened.
     */
    public static boolean clickedHadUnread = false;
    /**
     * Set in onAttach and cleared in onDestroy. The handler drops any message that arrives while
     * this is null.
     */
    private Activity activity;

    public SessionListFragment() {

    }

    public SessionListFragment(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogEx.d(TAG, "called onCreateView()");
        // With a null parent, the layout parameters on the layout's root element are not applied.
        View view = inflater.inflate(R.layout.fragment_session_list, null);
        // This placeholder view, not the list, is registered for the context menu. Code 170 opens
        // the menu on it, and the menu contents come from longClickedTe.
        cmTempView = (View) view.findViewById(R.id.context_menu_temp_view);
        registerForContextMenu(cmTempView);
        return view;
    }

    View viewSessionFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogEx.d(TAG, "called onActivityCreated");
        // initListView needs activity, which onAttach has already set. The LOAD_NETDATA_SUCCESS
        // message queued by initData is handled later and needs runtimeList and sessionAdapter to
        // exist by then.
        runtimeList = Runtime.getInstance().getAllTopicEntity();
        loginer = Runtime.getInstance().getCurrentUser();
        initListView();

        initData();
        initListener();
    }

    private void initData() {
        if (AppBuffer.isFromUILogin) {
            dataList.size();
        }

        LogEx.d(TAG, "initData() te list size = " + runtimeList.size());
        // Queuing the message instead of filtering here runs the refresh from the handler's queue,
        // on the looper of the thread that created this fragment.
        handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
    }

    private void initListView() {
        LogEx.d(TAG, "called initListView()");
        // The adapter gets the handler, so messages such as 169 and 170 can come back into the
        // handler's switch.
        sessionAdapter = new SessionAdapter(activity, handler);
        sessionAdapter.setSesseionData(dataList);
        this.setListAdapter(sessionAdapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                                           int position, long id) {
                // Takes the ListView position as a direct index into dataList. Returning false
                // leaves the long press unconsumed.
                longClickedTe = dataList.get(position);
                return false;
            }
        });
    }

    /**
     * removelist holds the entries that are kept, not the ones removed. For example, with type
     * "robot" and entries of types "robotpost.wallboard" and "singlechat", only the first is kept.
     * Null entries are skipped. The kept entries are sorted with TeComparator and then put into a
     * fresh map, keyed by id, in that order.
     */
    private SortedMap<String, TopicEntity> sortSessionList(
            SortedMap<String, TopicEntity> datalist) {
        List<TopicEntity> removelist = new ArrayList<TopicEntity>();
        for (int i = 0; i < datalist.size(); i++) {
            TopicEntity te = datalist.get(i);
            if (type != null && type.equals("robot")) {
                if (te != null && te.getType().startsWith("robot"))
                    removelist.add(datalist.get(i));
            } else {
                if (te != null && !te.getType().startsWith("robot"))
                    removelist.add(datalist.get(i));
            }

        }
        // This sets a process-wide system property, so it reaches every sort that reads it, not
        // only this one. Where the runtime honors it, the standard library uses its older merge
        // sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(removelist, new TeComparator());
        SortedMap<String, TopicEntity> data = new SortedMap<String, TopicEntity>();
        for (TopicEntity te : removelist) {
            if (te != null)
                data.put(te.getId(), te);
        }
        removelist.clear();
        return data;
    }

    /**
     * Posting the message instead of refreshing directly lets callers on any thread, including
     * onEvent, start the rebuild on the handler's thread.
     */
    public void myNotifyDataSetChanged() {

        handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
    }

    /**
     * Registration failure is only logged. The list then never refreshes on session changes.
     * onDestroy unregisters the fragment.
     */
    private void initListener() {
        // register event listener
        try {
            // The command center routes by path string. The arguments are this listener and the
            // event class it should receive.
            CommandCenter
                    .getInstance()
                    .executeCommand(
                            "/lornevo/IEventModule/registerEventListener",
                            this, SessionListChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(activity,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The argument is a pattern over command paths. As written it matches
                        // every /lornevo/ path, so cancelling the dialog here reaches all pending
                        // commands, not only this screen's.
                        CommandCenter.getInstance().cancelCommand(
                                "/lornevo/.*");
                        dialog.dismiss();
                    }

                });
    }

    /**
     * A missing entry or missing permission object skips the server check and shows the ordinary
     * dialog at once. Otherwise a loading dialog covers the last-admin query, and the reply later
     * shows the dialog for longClickedTe, not for the te passed here.
     */
    private void preShowTeDialog(TopicEntity te) {
        if (te == null || te.getPerm() == null) {
            showTeDialog(te, false);
            return;
        }
        showLoadingDialog();
        String teId = te.getId();
        checkIsLastTeAdmin(teId);

    }

    /**
     * Builds one of two dialogs. In the last-admin dialog, the positive button opens
     * SetAdminActivity and the neutral button terminates the session. In the other dialog, the
     * positive button always calls deleteTopicEntity. A delete permission of 3 only swaps the
     * wording to the terminate notice.
     */
    private void showTeDialog(final TopicEntity te, boolean islastadmin) {
        String message = null;
        String leftButtonText = getString(R.string.dialog_positive);
        String midButtonText = getString(R.string.dialog_cancel);
        String rightButtonText = null;
        if (islastadmin) {
            leftButtonText = getString(R.string.dialog_confirm);
            rightButtonText = getString(R.string.dialog_neutral);
            // The same type label fills both placeholders of the last-admin notice.
            String singlechat = getString(R.string.delete_islastadmin_type_chat);
            message = I18nUtils.formatString(activity,
                    R.string.delete_islastadmin_notice,
                    new String[]{singlechat, singlechat});
        } else {
            // Only the exact type "singlechat" gets the single-chat wording. Every other type,
            // robot types included, gets the group wording.
            if ("singlechat".equals(te.getType())) {
                if (te.getPerm() != null && te.getPerm().getDelete() == 3) {
                    // terminate chat
                    message = I18nUtils.formatString(activity,
                            R.string.dialog_chat_terminate_notice,
                            new String[]{"\""
                                    + DataUtil.getTeTileLogical(te, loginer)
                                    + "\""});
                } else {
                    // remove single chat
                    message = I18nUtils.formatString(activity,
                            R.string.dialog_singlechat_notice, new String[]{
                                    "\"" + DataUtil.getTeTileLogical(te, loginer)
                                            + "\""});
                }
            } else {
                if (te.getPerm() != null && te.getPerm().getDelete() == 3) {
                    // terminate chat
                    message = I18nUtils.formatString(activity,
                            R.string.dialog_chat_terminate_notice,
                            new String[]{"\""
                                    + DataUtil.getTeTileLogical(te, loginer)
                                    + "\""});
                } else {
                    // remove group chat
                    message = I18nUtils.formatString(activity,
                            R.string.dialog_groupchat_notice, new String[]{
                                    "\"" + DataUtil.getTeTileLogical(te, loginer)
                                            + "\""});
                }
            }
        }
        // rightButtonText is non-null only on the last-admin path, so only that dialog has the
        // neutral button.
        if (islastadmin) {
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(message)
                    .setPositiveButton(leftButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Intent intent = new Intent(activity,
                                            SetAdminActivity.class);
                                    // The extra keys and values must match what SetAdminActivity
                                    // reads, and their meaning is defined there.
                                    intent.putExtra("type", 0);
                                    intent.putExtra("entityId", te.getId());
                                    intent.putExtra("action", 1);
                                    startActivity(intent);

                                }
                            })
                    .setNegativeButton(midButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            })
                    .setNeutralButton(rightButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    // A delete permission of 0 blocks leaving, and any other value
                                    // lets the user terminate.
                                    if (te.getPerm().getDelete() != 0) {
                                        showLoadingDialog();
                                        terminateTopicEntity(te);
                                    } else {
                                        Toast.makeText(
                                                activity,
                                                R.string.sessionlist_nopermission_for_leave,
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                            })
                    .create().show();
        } else {
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(message)
                    .setPositiveButton(leftButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // This dialog is also reached when the permission object is
                                    // null, as preShowTeDialog shows, so null is checked here
                                    // before getDelete.
                                    if (te.getPerm() != null && te.getPerm().getDelete() != 0) {
                                        showLoadingDialog();
                                        deleteTopicEntity(te);
                                    } else {
                                        Toast.makeText(
                                                activity,
                                                R.string.sessionlist_nopermission_for_leave,
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                            })
                    .setNegativeButton(midButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).create().show();
        }
    }

    private void checkIsLastTeAdmin(String teid) {
        // The reply is a Boolean: true means the user is the session's last admin.
        Command command = Command.create("/lornevo/ISessionModule/isLastTeAdmin", teid);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                // The callback only forwards its result through the handler and touches no views.
                // Result types other than Success and Failed post nothing, so the loading dialog
                // stays until it is cancelled.
                switch (result.getResultType()) {
                    case Success:
                        Boolean islastadmin = (Boolean) result.getResult();
                        Message m = handler.obtainMessage();
                        m.obj = islastadmin;
                        m.what = CHECK_ISLASTADMIN_SUCCESS;
                        handler.sendMessage(m);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        // When the result has no error, obj stays null and the toast gets null
                        // text.
                        if (result.getError() != null)
                            msg.obj = result.getError().getMessage();
                        msg.what = CHECK_ISLASTADMIN_FAILED;
                        handler.sendMessage(msg);
                        break;

                }
            }
        });

        // A send that throws is reported with the same failure code, so the handler still
        // dismisses the loading dialog and shows the message.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage().toString();
            msg.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * The second argument is passed as null. On success the handler only dismisses the dialog, and
     * the list itself changes only when a refresh is triggered, for example by a
     * SessionListChangedEvent.
     */
    public void deleteTopicEntity(TopicEntity te) {
        Command command = Command.create("/lornevo/ISessionModule/deleteTopicEntity", te,
                null);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {
                switch (result.getResultType()) {
                    case Success:
                        handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        if (result.getError() != null)
                            msg.obj = result.getError().getMessage();
                        msg.what = DELETE_SESSION_FAILED;
                        handler.sendMessage(msg);
                        break;

                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage().toString();
            msg.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Reports through the same DELETE_SESSION codes as deleteTopicEntity, so the handler treats
     * terminate and delete results alike.
     */
    public void terminateTopicEntity(TopicEntity te) {

        Command command = Command.create("/lornevo/ISessionModule/terminateTopicEntity", te);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {

                switch (result.getResultType()) {
                    case Success:
                        handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        if (result.getError() != null)
                            msg.obj = result.getError().getMessage();
                        msg.what = DELETE_SESSION_FAILED;
                        handler.sendMessage(msg);
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage().toString();
            msg.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * The command path starts with /acucom/, so the "/lornevo/.*" pattern used when the loading
     * dialog is cancelled does not match this command.
     */
    public void updateDoNotDistrubValue2Server(final String teId,
                                               final boolean donotdisturb) {
        showLoadingDialog();
        Command command = Command.create("/acucom/ISessionModule/updateDoNotDistrubValue2Server",
                teId, donotdisturb);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {

            @Override
            public void onCommandResult(CommandResult result) {

                switch (result.getResultType()) {
                    case Success:
                        // The local do-not-disturb value is updated only after the server accepts
                        // the change. The next context menu reads Runtime's do-not-disturb set to
                        // pick its title.
                        DataUtil.updateDoNotDistrubValue2SpAndRuntime(teId,
                                donotdisturb);
                        handler.sendEmptyMessage(UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        if (result.getError() != null)
                            msg.obj = result.getError().getMessage();
                        // The handler only dismisses the dialog for this code and shows no error
                        // text.
                        msg.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
                        handler.sendMessage(msg);
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage().toString();
            msg.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Pinning is kept locally and no command is sent. flag true adds a TopEntity stamped with the
     * current time if the id is absent, and false removes it if present. Pinning an entry that is
     * already pinned changes nothing, so nothing is saved and the list is not refreshed.
     */
    private void dealWithSetOrCancelTopEntityLogical(String entityId,
                                                     boolean flag) {
        boolean dataChanged = false;
        if (flag) {
            if (!Runtime.getInstance().getTopDataMap()
                    .containsKey(entityId)) {
                TopEntity topEntity = new TopEntity();
                topEntity.seteId(entityId);
                topEntity.setTopTime(System.currentTimeMillis());
                Runtime.getInstance().getTopDataMap()
                        .put(topEntity.geteId(), topEntity);

                dataChanged = true;
            }
        } else {
            if (Runtime.getInstance().getTopDataMap()
                    .containsKey(entityId)) {

                Runtime.getInstance().getTopDataMap().remove(entityId);
                dataChanged = true;
            }
        }

        if (dataChanged) {
            // The whole pinned map is saved, and then the list is rebuilt so the comparator can
            // apply the new pin state.
            DataUtil.updateTopEntity(Runtime.getInstance().getTopDataMap());
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * fragment. Every command reply and adapter request passes through this switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This drops late replies after detach or onDestroy. A loading dialog that is still
            // showing is then not dismissed here.
            if (!isAdded() || activity == null) {
                LogEx.d(TAG, "handleMessage: activity == null will drop the msg");
                return;
            }

            switch (msg.what) {
                case UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    break;
                case UPDATEDONOTDISTRUBVALUE2SERVER_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    break;
                // Same rebuild as REFRESH_LISTVIEW_FORCHANGE: filter and sort runtimeList, then
                // reset the adapter.
                case LOAD_NETDATA_SUCCESS:
                    if (runtimeList != null) {
                        dataList = sortSessionList(runtimeList);
                        sessionAdapter.setSesseionData(dataList);
                        sessionAdapter.notifyDataSetChanged();
                    }
                    break;

                case DELETE_SESSION_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    break;
                case DELETE_SESSION_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String error = (String) msg.obj;
                    LogEx.d(TAG, "DELETE_SESSION_FAILED error= " + error);
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    break;
                case CHECK_ISLASTADMIN_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String errorCheckLastAdmin = (String) msg.obj;
                    Toast.makeText(activity, errorCheckLastAdmin,
                            Toast.LENGTH_LONG).show();
                    break;
                case CHECK_ISLASTADMIN_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    Boolean tmplastadmin = (Boolean) msg.obj;
                    // A null result shows no dialog at all, and the loading dialog has already
                    // been dismissed.
                    if (tmplastadmin != null) {
                        if (tmplastadmin) {
                            showTeDialog(longClickedTe, true);
                        } else {
                            showTeDialog(longClickedTe, false);
                        }
                    }
                    break;
                case REFRESH_LISTVIEW_FORCHANGE:
                    if (runtimeList != null) {
                        dataList = sortSessionList(runtimeList);
                        sessionAdapter.setSesseionData(dataList);
                        sessionAdapter.notifyDataSetChanged();
                    }
                    break;

                // obj must be the TopicEntity for the clicked row.
                case 169: // list item clicked in the adapter
                    TopicEntity te = (TopicEntity) msg.obj;
                    dealWithListViewItemOnClickedLogical(te);
                    break;
                // Opens the context menu on the placeholder view, and onCreateContextMenu then
                // fills it for longClickedTe.
                case 170: // context menu
                    cmTempView.showContextMenu();
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * The type "robotpost.wallboard" opens ThirdPartySession, and every other type opens
     * SessionActivity. Both receive the entry's id as "sessionId". The shared flag is raised when
     * unread plus temporary unread is above zero; for example, 0 + 2 sets it.
     */
    private void dealWithListViewItemOnClickedLogical(TopicEntity te) {
        if (te == null)
            return;
        Class targetActivityClass;

        if (te != null && "robotpost.wallboard".equals(te.getType()))
            targetActivityClass = ThirdPartySession.class;
        else
            targetActivityClass = SessionActivity.class;
        Intent intent = new Intent(activity, targetActivityClass);
        if (te != null && (te.getUnread() + te.getTempUnread()) > 0) {
            clickedHadUnread = true;
        }
        intent.putExtra("sessionId", te.getId());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogEx.d(TAG, "called onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        LogEx.d(TAG, "called onAttach");
        // Stored before super.onAttach. Dialogs, toasts and intents in this class use this
        // reference.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        LogEx.d(TAG, "called onDestroy");
        // Cleared first, so any message still queued when the handler runs is dropped instead of
        // using the finished activity.
        this.activity = null;
        try {
            // Pairs with the registration in initListener, so the event module stops calling
            // onEvent.
            CommandCenter.getInstance().executeCommand(
                    "/lornevo/IEventModule/unRegisterEventListener", this);
        } catch (MException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LogEx.d(TAG, "called onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        LogEx.d(TAG, "called onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogEx.d(TAG, "called onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        LogEx.d(TAG, "called onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        LogEx.d(TAG, "called onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LogEx.d(TAG, "called onDestroyView");
        super.onDestroyView();
        // Pairs with the registerForContextMenu call in onCreateView on the same placeholder view.
        unregisterForContextMenu(cmTempView);
    }

    /**
     * The event contents are ignored. Any change triggers a full filter and sort of runtimeList.
     */
    @Override
    public void onEvent(List<SessionListChangedEvent> topicEntities) {
        // the runtime topic entity list has changed
        myNotifyDataSetChanged();
    }

    /**
     * The toggle direction comes from the title that onCreateContextMenu set, so the title strings
     * compared here must match the ones set there. For example, if the entry is already in the
     * do-not-disturb set, the title is "turn on alert", the comparison is false, and donotdisturb
     * false is sent.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogEx.d(TAG, "onContextItemSelected()");
        int itemId = item.getItemId();
        if (itemId == R.id.mainf_delete) {
            preShowTeDialog(longClickedTe);
        } else if (itemId == R.id.mainf_te_turnalert) {
            boolean donotdisturb = getString(
                    R.string.cmenu_turn_off_alert).equals(item.getTitle());
            updateDoNotDistrubValue2Server(longClickedTe.getId(),
                    donotdisturb);
        } else if (itemId == R.id.mainf_te_settop) {
            boolean setTop = getString(R.string.cmenu_settop).equals(
                    item.getTitle());
            dealWithSetOrCancelTopEntityLogical(longClickedTe.getId(),
                    setTop);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        LogEx.d(TAG, "onCreateContextMenu()");
        // Depends on the menu resource's item order: index 0 is pin, 1 is alert and 2 is leave.
        // Reordering the resource would change the wrong items.
        activity.getMenuInflater().inflate(R.menu.te_fragment_cotextmenu, menu);
        MenuItem settop = menu.getItem(0);
        MenuItem turnAlert = menu.getItem(1);
        MenuItem resignGroup = menu.getItem(2);
        // Wallboard entries get no visible actions. super is called only on the other branch.
        if (longClickedTe != null
                && "robotpost.wallboard".equals(longClickedTe.getType())) {
            settop.setVisible(false);
            turnAlert.setVisible(false);
            resignGroup.setVisible(false);
        } else {
            if (longClickedTe != null
                    && Runtime
                    .getInstance()
                    .getDoNotDisturbSet()
                    .contains(
                            longClickedTe != null ? longClickedTe.getId()
                                    : null)) {
                turnAlert.setTitle(getString(R.string.cmenu_turn_on_alert));
            } else {
                turnAlert.setTitle(getString(R.string.cmenu_turn_off_alert));
            }
            if (longClickedTe != null
                    && Runtime
                    .getInstance()
                    .getTopDataMap()
                    .containsKey(
                            longClickedTe != null ? longClickedTe.getId()
                                    : null)) {
                settop.setTitle(getString(R.string.cmenu_canceltop));
            } else {
                settop.setTitle(getString(R.string.cmenu_settop));
            }
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }
}
