/*
 * Browses a directory one user group at a time, paging the group's sub-groups and then its users
 * into one list. Clicking a group opens a nested copy of this screen, and clicking a user opens
 * that user's profile. Requests go out as CommandCenter commands whose result listeners set the
 * done flags and sub-maps, then post messages to MyHandler, which merges pages into list, manages
 * the footer and loading dialog, and refreshes the adapter. Users are requested only after every
 * group page has arrived. Mode extras pass unchanged into nested screens, and turn2ChatList routes
 * a created topic by whereFrom.
 */
package com.lornevo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.ui.adapter.AddressListAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class ContactsActivity extends BaseNewActivity {
    public static String TAG = "ContactsActivity";
    RelativeLayout action_layout;
    EditText edittext;
    RelativeLayout searchLayout;
    private TextView loadmoreTv;
    private ProgressBar progressBar;
    private View footerView;
    private ListView listView;
    /**
     * Rows shown by the adapter, which receives this same map: group entries come first, then
     * users, because users are requested only once allGroupsDone is set. getSubData relies on that
     * order when it derives offsets from the size of this map.
     */
    private SortedMap<String, Object> list = new SortedMap<String, Object>();
    private AddressListAdapter adapter;
    private SortedMap<String, Object> tempList = new SortedMap<String, Object>();
    /**
     * Every group and user received so far; the size of subGroupList is subtracted from the size
     * of list to get the next user offset.
     */
    private SortedMap<String, ContactUserGroup> subGroupList = new SortedMap<>();
    private SortedMap<String, ContactUser> subUserList = new SortedMap<>();
    /**
     * Set by the command listeners when a page comes back with fewer than limit entries. Once both
     * are true the footer is removed and scrolling stops sending requests.
     */
    private boolean allGroupsDone;
    private boolean allUsersDone;
    private String userGroupId;
    private String loginerUId;
    /**
     * Page size sent with every request. A page of exactly 20 counts as possibly having more, so a
     * later request may return nothing before the matching flag is set.
     */
    private int limit = 20;
    private String parentName;
    private String parentCRID;

    /**
     * Holds the activity weakly so queued messages do not keep a closed screen alive. It is
     * created on the main thread along with the activity, so handleMessage runs there and can
     * touch views whatever thread the command listeners use.
     */
    private final MyHandler handler = new MyHandler(this);
    public ActionReciver receiver;
    private int whereFrom;

    /**
     * Message codes for handler. CHATDETAIL_REQUEST_CODE in the same run is an activity request
     * code instead, matched in onActivityResult.
     */
    private static final int GETALLUSERGROUP_SUCCESS = 0;
    private static final int GETALLUSERGROUP_FAILED = 1;
    private static final int REFRESH_CURLIST = 2;
    /**
     * Public, unlike the other codes; handleMessage accepts this and CLICKED_CHECKBOX and takes no
     * action for either.
     */
    public static final int CLICKED_SHOCK_IV = 3;
    private static final int GET_USERGROUPS_SUCCESS = 4;
    private static final int GET_USERGROUPS_FAILED = 5;
    private static final int GET_USERS_SUCCESS = 6;
    private static final int GET_USERS_FAILED = 7;
    private static final int CREATE_CHATGROUP_SUCCESS = 8;
    private static final int CREATE_CHATGROUP_FAILED = 9;
    private static final int ADD_TE_PARTIES_SUCCESS = 10;
    private static final int ADD_TE_PARTIES_FAILED = 11;
    private static final int CHATDETAIL_REQUEST_CODE = 12;
    public static final int CLICKED_CHECKBOX = 13;
    private static final int ADD_UE_PARTIES_SUCCESS = 14;
    private static final int ADD_UE_PARTIES_FAILED = 15;
    private static final int ADD_PARTIES_OR_CREATE_FAILED_NO_PERM = 16;
    private static final int NOPERM_COFIRM_DIALOG = 0;
    /**
     * Defaults to 1, and only the value 2 changes behaviour, by adding a broadcast in
     * turn2ChatList. turn2SubUserGroup carries this, whereFrom, ueType and add4SessionId unchanged
     * into nested screens.
     */
    private int addPartiesAction;
    private String add4SessionId;
    private String ueType;
    private int modleType;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        setContentView(R.layout.chatgroup_createl_list);
        // All extras are read before initActionBar, which uses parentName as the title. whereFrom
        // defaults to -1, which matches no branch in turn2ChatList.
        whereFrom = getIntent().getIntExtra("wherefrom", -1);
        addPartiesAction = getIntent().getIntExtra("addPartiesAction", 1);
        userGroupId = getIntent().getStringExtra("userGroupId");
        parentName = getIntent().getStringExtra("parentName");
        parentCRID = getIntent().getStringExtra("parentCRID");
        add4SessionId = getIntent().getStringExtra("sessionId");
        ueType = getIntent().getStringExtra("ueType");
        // With no current user, loginerUId stays null and getSubUsers keeps every user in its
        // pages.
        loginerUId = com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null
                ? com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId() : null;
        initActionBar();
        // initFooterView must run before initView, which adds footerView to the list.
        initFooterView();
        initView();
        initData();
        registerBroadcastReceiver();
    }

    private void initActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(parentName);
        }

    }

    private void initFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer,
                null);
        loadmoreTv = (TextView) footerView.findViewById(R.id.loading_tv);
        progressBar = (ProgressBar) footerView.findViewById(R.id.loading_probar);
    }

    private void initView() {
        action_layout = (RelativeLayout) this.findViewById(R.id.action_layout);
        action_layout.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.chatcreate_list);
        // The footer is attached before setAdapter, which older ListView versions require. It
        // stays hidden until showFooterMoreState finds rows to show.
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        adapter = new AddressListAdapter(this, list, handler, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes list directly. For a user, the fields are copied into a SimpleUser
            // that is passed along with the id.
            Object node = list.get(position);
            if (node instanceof ContactUserGroup) {
                turn2SubUserGroup((ContactUserGroup) node);
            } else if (node instanceof ContactUser) {
                ContactUser user = (ContactUser) node;
                SimpleUser simpleUser = new SimpleUser();
                simpleUser.setId(user.getId());
                simpleUser.setAccount(user.getAccount());
                simpleUser.setDescription(user.getDescription());
                simpleUser.setGender(user.getGender());
                simpleUser.setIcon(user.getIcon());
                simpleUser.setName(user.getName());
                simpleUser.setUpdateTime(user.getUpdateTime());

                Intent intent = new Intent();
                intent.putExtra("userId", user.getId());
                intent.putExtra("user", simpleUser);
                intent.putExtra("chatInChat", true);
                intent.setClass(ContactsActivity.this, UserProfileActivity.class);
                startActivity(intent);
            }


        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer, so this fires when the footer is on screen
                    // after scrolling stops, or the last row once the footer has been removed.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        LogEx.d(TAG, "onScroll Buttom "
                                + "  allGroupsDone= " + allGroupsDone + "   allUsersDone = " + allUsersDone);
                        // While either kind still has pages, show the spinner and fetch the next
                        // page; otherwise drop the footer so the end of the list is final.
                        if (!(allGroupsDone && allUsersDone)) {
                            if (listView.getFooterViewsCount() > 0) {
                                showFooterLoadingState();
                            }
                            getSubData();
                        } else {
                            if (listView.getFooterViewsCount() > 0) {
                                listView.removeFooterView(footerView);
                            }
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData() {
        // The dialog stays up until the handler dismisses it: after a full group page, after a
        // user page, or on a failure.
        showLoadingDialog();
        getSubUserGroups(userGroupId, 0);
    }

    private void registerBroadcastReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach it;
        // onActivityDestroy unregisters it.
        IntentFilter filter = new IntentFilter(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void showFooterMoreState() {
        // Skipped while list is empty, so a group with no entries never shows the more footer.
        if (list != null && list.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
            loadmoreTv.setText(getString(R.string.more));
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showFooterLoadingState() {
        footerView.setVisibility(View.VISIBLE);
        loadmoreTv.setText(getString(R.string.load_earlier_loading));
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        if (handler != null) {
            // Drops queued messages so no page is merged into a screen that is being destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CHATDETAIL_REQUEST_CODE:
                // Only the CHATDETAIL_REQUEST_CODE result is handled; its TopicEntity goes to
                // turn2ChatList, which ignores null.
                if (data != null && resultCode == RESULT_OK) {
                    TopicEntity te = (TopicEntity) data.getSerializableExtra("te");
                    turn2ChatList(te);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.createchatgroup_actionbar_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // Up navigation finishes through dealWithCloseActivityAndCacheLogic; the search item opens
        // SearchFunctionActivity.
        if (itemId == android.R.id.home) {
            dealWithCloseActivityAndCacheLogic();
        } else if (itemId == R.id.actionbar_createchatgroup_search) {
            Intent intent = new Intent(this, SearchFunctionActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // The pattern matches every /lornevo/ command path, so cancelling the dialog stops all
            // such pending commands, not only this screen's.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    /**
     * get more data
     */
    private void getSubData() {
        // Offsets count the rows already held. While groups are pending, list holds only groups,
        // so its size is the group offset. For users the groups are subtracted: 27 groups plus a
        // first user page of 20 gives 47 rows, and 47 - 27 = 20 is the next user offset. A
        // negative difference is clamped to 0.
        if (!allGroupsDone) {
            getSubUserGroups(userGroupId, list.size());
        } else if (allGroupsDone && !allUsersDone) {
            int diff = list.size() - subGroupList.size();
            int offset = diff > 0 ? diff : 0;
            getSubUsers(userGroupId, offset);
        } else if (allGroupsDone && allUsersDone) {
        }
    }

    private void getSubUserGroups(String userGroupId, int offset) {
        Command command = Command.create("/lornevo/ISessionModule/getSubUserGroups",
                userGroupId, offset, limit, parentCRID);
        command.addOnCommandResultListener((result) -> {
            CommandResult.ResultType resultType = result.getResultType();


            switch (resultType) {
                case Success:
                    SortedMap<String, ContactUserGroup> listResult = (SortedMap<String, ContactUserGroup>) result
                            .getResult();
                    // A page shorter than limit means no more groups. The flag is set here, before
                    // the handler sees the page, so the handler's getSubData call already goes to
                    // users.
                    if (listResult.size() < limit) {
                        allGroupsDone = true;
                    }
                    // subGroupList grows here on the listener, while list only grows later when
                    // the handler merges the same page.
                    subGroupList.putAll(listResult);
                    Message msg = handler.obtainMessage();
                    msg.what = GET_USERGROUPS_SUCCESS;
                    msg.obj = listResult;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    msg = handler.obtainMessage();
                    msg.what = GET_USERGROUPS_FAILED;
                    msg.obj = result.getError().getMessage();
                    handler.sendMessage(msg);
                    break;
            }


        });
        // A send that throws is reported with the same GET_USERGROUPS_FAILED message as a failed
        // result, so the handler treats both alike.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message msg = handler.obtainMessage();
            msg.what = GET_USERGROUPS_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    private void getSubUsers(String userGroupId, int offset) {

        LogEx.d(TAG, "getSubUsers offset = " + offset);
        Command command = Command.create(
                "/lornevo/ISessionModule/getSubUsers", userGroupId, offset,
                limit, false, false, parentCRID);
        command.addOnCommandResultListener((result) -> {
            CommandResult.ResultType resultType = result.getResultType();

            switch (resultType) {
                case Success:
                    SortedMap<String, ContactUser> listResult = (SortedMap<String, ContactUser>) result
                            .getResult();
                    LogEx.d(TAG, "getSubUsers result size = " + listResult.size());
                    // The done check uses the page size before the current user is removed, so a
                    // page of 20 that contains the current user still counts as full.
                    if (listResult.size() < limit) {
                        allUsersDone = true;
                    }
                    // The logged-in user is dropped from the page so they are not listed as their
                    // own contact.
                    if (listResult != null && loginerUId != null) {
                        if (listResult.containsKey(loginerUId)) {
                            listResult.remove(loginerUId);
                        }
                    }
                    subUserList.putAll(listResult);
                    Message msg = handler.obtainMessage();
                    msg.what = GET_USERS_SUCCESS;
                    msg.obj = listResult;
                    handler.sendMessage(msg);
                    break;

                case Failed:
                    msg = handler.obtainMessage();
                    msg.what = GET_USERS_FAILED;
                    msg.obj = result.getError().getMessage();
                    handler.sendMessage(msg);
                    break;
            }


        });
        // As for groups, a send that throws becomes a GET_USERS_FAILED message.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message msg = handler.obtainMessage();
            msg.what = GET_USERS_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }

    }

    /**
     * @param userGroup turn to sub
     */
    protected void turn2SubUserGroup(ContactUserGroup userGroup) {
        // The nested screen gets the clicked group's id, name and company relation, plus this
        // screen's mode extras unchanged, so a chat flow started at the top continues at every
        // depth.
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("userGroupId", userGroup.getId());
        intent.putExtra("parentName", userGroup.getName());
        intent.putExtra("parentCRID", userGroup.getCompanyRelation());
        intent.putExtra("addPartiesAction", addPartiesAction);
        intent.putExtra("wherefrom", whereFrom);
        intent.putExtra("ueType", ueType);
        intent.putExtra("sessionId", add4SessionId);
        startActivity(intent);
    }


    protected void turn2ChatList(TopicEntity te) {
        // A null topic does nothing; otherwise the shared created-session flag is set and the
        // topic is routed by whereFrom. For 101 and 102 SessionActivity is opened, 103 and 105
        // send the same forward broadcast of type 103 carrying the topic, and any other value only
        // finishes.
        if (te == null) {
            return;
        }
        AppBuffer.createdSessionSucess = true;
        if (whereFrom == 101 || whereFrom == 102) {
            Intent intent = new Intent(ContactsActivity.this, SessionActivity.class);
            intent.putExtra("sessionId", te.getId());
            startActivity(intent);
            // With addPartiesAction 2, a broadcast of type 100 on the session action is also sent.
            if (addPartiesAction == 2) {
                Intent intent2 = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                intent2.putExtra("type", 100);
                LocalBroadcastManager.getInstance(ContactsActivity.this).sendBroadcast(intent2);
            }
        } else if (whereFrom == 103) {
            Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
            intent.putExtra("type", 103);
            intent.putExtra("te", te);
            LocalBroadcastManager.getInstance(ContactsActivity.this).sendBroadcast(intent);
        } else if (whereFrom == 105) {
            Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
            intent.putExtra("type", 103);
            intent.putExtra("te", te);
            LocalBroadcastManager.getInstance(ContactsActivity.this).sendBroadcast(intent);
        }
        // Every non-null topic ends by finishing this screen.
        dealWithCloseActivityAndCacheLogic();
    }

    private void dealWithCloseActivityAndCacheLogic() {
        // Every close path here, including Up navigation, ends in this call.
        finish();
    }

    /**
     * Static and holding only a weak reference, so the handler keeps no implicit outer reference
     * to the activity; once the activity is collected, every message is a no-op.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ContactsActivity> weakReference;

        MyHandler(ContactsActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ContactsActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {

                case GET_USERGROUPS_SUCCESS:
                    activity.showFooterMoreState();
                    SortedMap<String, ContactUserGroup> temMap = (SortedMap<String, ContactUserGroup>) msg.obj;
                    activity.list.putAll(temMap);
                    // A full page of 20 may have more groups behind it, so the rows are shown and
                    // the next page waits for a scroll. A shorter page has already set
                    // allGroupsDone, so getSubData goes straight to users: 7 groups give
                    // getSubUsers an offset of 7 - 7 = 0. The dialog stays up and the list is
                    // refreshed when the users arrive.
                    if (temMap.size() == activity.limit) {
                        ProgressDialogUtil.dismiss(activity);
                        activity.handler.sendEmptyMessage(REFRESH_CURLIST);
                    } else {
                        activity.getSubData();
                    }

                    break;

                case GET_USERGROUPS_FAILED:
                    activity.showFooterMoreState();
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
                            .show();
                    break;

                case GET_USERS_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    SortedMap<String, ContactUser> usersMap = (SortedMap<String, ContactUser>) msg.obj;
                    activity.list.putAll(usersMap);
                    System.out
                            .println("AddressListFragment GET_USERS_SUCCESS list.size()="
                                    + activity.list.size());
                    // The footer is removed once both flags are set; otherwise it returns to the
                    // more state for the next scroll.
                    if (activity.allGroupsDone && activity.allUsersDone
                            && (activity.listView.getFooterViewsCount() > 0)) {
                        activity.listView.removeFooterView(activity.footerView);
                    } else {
                        activity.showFooterMoreState();
                    }
                    activity.handler.sendEmptyMessage(REFRESH_CURLIST);
                    break;

                case GET_USERS_FAILED:
                    // Refreshing here also shows groups merged from a short group page, which were
                    // waiting for the user page to trigger a refresh.
                    activity.handler.sendEmptyMessage(REFRESH_CURLIST);
                    activity.showFooterMoreState();
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
                            .show();
                    break;

                case REFRESH_CURLIST:
                    // The adapter built in initView is kept and only notified, so the scroll
                    // position survives each refresh.
                    if (activity.adapter == null) {
                        activity.adapter = new AddressListAdapter(activity, activity.list, activity.handler, false);
                        activity.listView.setAdapter(activity.adapter);
                    }
                    activity.adapter.setDataList(activity.list);
                    activity.adapter.notifyDataSetChanged();
                    break;

                // The created topic goes to turn2ChatList, which also finishes this screen.
                case CREATE_CHATGROUP_SUCCESS:
                    TopicEntity te = (TopicEntity) msg.obj;
                    ProgressDialogUtil.dismiss(activity);
                    activity.turn2ChatList(te);
                    break;

                case CREATE_CHATGROUP_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case ADD_TE_PARTIES_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
                    // Sends type 105 on the session info action before the screen closes.
                    Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
                    intent.putExtra("type", 105);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    activity.dealWithCloseActivityAndCacheLogic();
                    break;
                case ADD_TE_PARTIES_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case ADD_PARTIES_OR_CREATE_FAILED_NO_PERM:
                    ProgressDialogUtil.dismiss(activity);

                    break;

                case CLICKED_SHOCK_IV:

                    break;
                case CLICKED_CHECKBOX:

                    break;
                case ADD_UE_PARTIES_SUCCESS:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
                    UrlEntity ue = (UrlEntity) msg.obj;
                    // The broadcast of type 130 is sent only when a UrlEntity came with the
                    // message; the screen closes either way.
                    if (ue != null) {
                        Intent intent1 = new Intent(AppBuffer.UERECIVER_ACTION);
                        intent1.putExtra("type", 130);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent1);
                    }

                    activity.dealWithCloseActivityAndCacheLogic();
                    break;
                case ADD_UE_PARTIES_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    class ActionReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the create-chat-group action is registered. Type 190 redraws the rows from the
            // current list without reloading, and other types are ignored.
            if (action.equals(AppBuffer.CREATECHATGROUPRECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case 190:
                        adapter.notifyDataSetChanged();
                        break;

                }

            }
        }

    }
}
