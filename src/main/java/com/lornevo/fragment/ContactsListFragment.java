/*
 * Shows a paged contact directory in a ListView whose single data source, list, is a SortedMap
 * holding assistants, groups and users keyed by id. On the root screen the first data comes from
 * the ContactsService query: when it returns exactly one group the screen descends into that group
 * and pages its subgroups, and when it returns several they are shown as one complete page. Later
 * pages, and every page on a child screen, come from CommandCenter commands whose listeners post
 * results to MyHandler, which merges them into list and refreshes the adapter. Where paging
 * applies, groups are fetched first in pages of limit entries until a short page arrives, then
 * users, and each next page is requested by scrolling to the end or tapping the footer. The root
 * list and its paging flags are cached in AppBuffer and reused for five minutes.
 */
package com.lornevo.fragment;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.ContactsActivity;
import com.lornevo.activities.SearchFunctionActivity;
import com.lornevo.activities.SessionActivity;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.contacts.ContactsService;
import com.lornevo.http.webrtc_conference.response.QueryAllUserResp;
import com.lornevo.ui.adapter.AddressListAdapter;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.ViewSkeletonScreen;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.lang.ref.WeakReference;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Relies on onAttach having stored the activity before onCreateView, since setup, toasts and
 * broadcasts all go through that field.
 */
public class ContactsListFragment extends Fragment {
    /**
     * Message code that pushes list into the adapter; it is sent after each merge so the rows are
     * redrawn from the updated map.
     */
    private static final int REFRESH_CURLIST= 2;
    private static final int ADD_TE_PARTIES_SUCCESS = 10;
    private static final int CHATDETAIL_REQUEST_CODE = 12;
    public static final int CLICKED_SHOCK_IV = 3;
    public static final int CLICKED_CHECKBOX = 13;
    private static final int ADD_UE_PARTIES_SUCCESS = 14;
    private static final int ADD_PARTIES_OR_CREATE_FAILED_NO_PERM = 16;
    /**
     * Read from the "addPartiesAction" argument and handed on to child screens; when it is 2,
     * turn2ChatList also broadcasts type 100 after opening the session.
     */
    private int addPartiesAction;
    private View footerView;
    private TextView loadmoreTv;
    private ProgressBar progressBar;
    /**
     * Group whose subgroups and users are paged. At the root it is replaced by the only group's id
     * when the query returns exactly one group, and it is restored from AppBuffer.userGroupId on a
     * cache hit.
     */
    private String userGroupId;
    private String parentName;
    /**
     * Sent with every subgroup and user query; a child screen receives the tapped group's company
     * relation here.
     */
    private String parentCRID;
    /**
     * True only for the top-level screen; it gates the options menu, the action bar title and
     * every write to the AppBuffer cache.
     */
    private boolean curIsRoot;
    private int whereFrom;//103、105:转发消息
    private String add4SessionId;
    private String ueType;
    private boolean mIsGetSubUser;//为true时取到的是唯一公司下的子部门列表
    /**
     * Paging flags: each is set when a page comes back with fewer than limit items. Both are set
     * at once when the root query returns several groups, because those are shown without paging.
     */
    private boolean allGroupsDone,allUsersDone;
    /** 小助手列表*/
    private List<ContactUser> mAssistants;

    private static final String TAG = "AddressListFragment";
    private static final int CREATE_CHATGROUP_SUCCESS = 8;
    private static final int GET_USERGROUPS_SUCCESS = 4;
    private static final int GET_USERS_SUCCESS = 6;
    private static final int GET_USERGROUPS_FAILED = 5;
    private static final int GET_USERS_FAILED = 7;
    private AppCompatActivity activity;
    private ListView listView;
    /**
     * Keyed by id, so an entry whose id is already present replaces it and does not grow size(),
     * which getSubData uses to compute paging offsets.
     */
    private SortedMap<String, Object> list = new SortedMap<>(); //ListView的数据源
    private AddressListAdapter adapter;
    /**
     * Every group page received on this screen; its size is what getSubData subtracts from
     * list.size() to find the user offset.
     */
    private SortedMap<String, ContactUserGroup> subGroupList = new SortedMap<>();
    /**
     * Every user page received, after the logged-in user has been removed.
     */
    private SortedMap<String, ContactUser> subUserList = new SortedMap<>();
    /**
     * Holds the root query subscription; cleared in onDestroyView so its callbacks no longer run
     * against a destroyed view.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Id of the current user, or null when there is none; that user is dropped from each user
     * page.
     */
    private String loginerUId;
    /** 每页加载14条*/
    private int limit = 14;

    /**
     * Command listeners post their results here instead of touching views themselves; the adapter
     * is also given this handler.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Static, so it holds no implicit reference to the fragment; it reaches the fragment through a
     * WeakReference, which lets a destroyed fragment be collected while messages are still queued.
     */
    private static class MyHandler extends Handler {
        //弱引用持有Fragment,GC回收时会被回收掉.
        private WeakReference<ContactsListFragment> weakReference;

        MyHandler(ContactsListFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            //弱引用持有的Fragment实例
            ContactsListFragment fragment = weakReference.get();
            // Drops the message when the fragment is gone, detached or without an activity, since
            // every case touches views, the adapter or the activity.
            if(fragment == null || !fragment.isAdded() || fragment.activity == null){
                return ;
            }
            switch (msg.what) {

                // Carries one subgroup page from getSubUserGroups, which has already added it to
                // subGroupList and set allGroupsDone if it was short.
                case GET_USERGROUPS_SUCCESS:
                    fragment.showFooterMoreState();
                    SortedMap<String, ContactUserGroup> groups = (SortedMap<String, ContactUserGroup>) msg.obj;
                    fragment.list.putAll(groups);
                    // A full page (size equal to limit, 14) may have more after it, so it is shown
                    // now and the next page waits for a scroll or footer tap. A shorter page is
                    // the last group page, so getSubData(false) moves straight on to the first
                    // user page, and the refresh arrives with those users.
                    if(groups.size() == fragment.limit){
                        if(fragment.curIsRoot){
                            // Only the root screen replaces the shared cache, storing the whole
                            // list with a new timestamp and the matching paging state for initData
                            // to reuse.
                            if(AppBuffer.addressList!=null&&AppBuffer.addressList.size()>0){
                                AppBuffer.addressList.clear();
                            }
                            AppBuffer.addressList.putAll(fragment.list);
                            AppBuffer.getAddressTime = System.currentTimeMillis();
                            fragment.cachePagingState();
                        }
                        fragment.hideLoading();
                        fragment.handler.sendEmptyMessage(REFRESH_CURLIST);
                    }else{
                        fragment.getSubData(false);
                    }
                    break;
                case GET_USERGROUPS_FAILED:
                    fragment.showFooterMoreState();
                    fragment.hideLoading();
                    String errMsg = (String) msg.obj;
                    Toast.makeText(fragment.activity, errMsg, Toast.LENGTH_LONG).show();
                    break;
                // Carries one user page, already stripped of the logged-in user; users are the
                // last stage of paging.
                case GET_USERS_SUCCESS:
                    fragment.hideLoading();
                    SortedMap<String, ContactUser> user = (SortedMap<String, ContactUser>) msg.obj;
                    fragment.list.putAll(user);
                    // Same cache replacement as for group pages, so a cached root list also
                    // includes the users loaded so far.
                    if(fragment.curIsRoot){
                        if(AppBuffer.addressList!=null&&AppBuffer.addressList.size()>0){
                            AppBuffer.addressList.clear();
                        }
                        if(AppBuffer.addressList!=null){
                            AppBuffer.addressList.putAll(fragment.list);
                        }
                        AppBuffer.getAddressTime = System.currentTimeMillis();
                        fragment.cachePagingState();
                    }
                    // With both stages finished there is nothing more to load, so the footer is
                    // removed; otherwise it goes back to offering more.
                    if(fragment.allGroupsDone&&fragment.allUsersDone){
                        if(fragment.listView.getFooterViewsCount()>0){
                            fragment.listView.removeFooterView(fragment.footerView);
                        }
                    }else{
                        fragment.showFooterMoreState();
                    }

                    fragment.handler.sendEmptyMessage(REFRESH_CURLIST);
                    break;
                case GET_USERS_FAILED:
                    // Refreshes anyway so that entries merged before the failure still appear.
                    fragment.handler.sendEmptyMessage(REFRESH_CURLIST);
                    fragment.showFooterMoreState();
                    fragment.hideLoading();
                    errMsg = (String) msg.obj;
                    Toast.makeText(fragment.activity, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case REFRESH_CURLIST:
                    // setDataList hands the adapter the same map, and notifyDataSetChanged makes
                    // the ListView redraw from it.
                    fragment.adapter.setDataList(fragment.list);
                    fragment.adapter.notifyDataSetChanged();
                    break;
                // Reports success, notifies receivers of the session info action with type 105,
                // then calls dealWithCloseActivityAndCacheLogic.
                case ADD_TE_PARTIES_SUCCESS:
                    fragment.hideLoading();
                    Toast.makeText(fragment.activity, fragment.activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
                    intent.putExtra("type", 105);
                    LocalBroadcastManager.getInstance(fragment.activity).sendBroadcast(intent);
                    fragment.dealWithCloseActivityAndCacheLogic();
                    break;
                case ADD_UE_PARTIES_SUCCESS:
                    fragment.hideLoading();
                    Toast.makeText(fragment.activity, fragment.activity.getString(R.string.add_user_success), Toast.LENGTH_LONG).show();
                    UrlEntity ue = (UrlEntity) msg.obj;
                    // The broadcast of type 130 goes out only when the message carries a
                    // UrlEntity; the toast and the closing call run either way.
                    if (ue != null) {

                        Intent intent1 = new Intent(AppBuffer.UERECIVER_ACTION);
                        intent1.putExtra("type", 130);
                        LocalBroadcastManager.getInstance(fragment.activity).sendBroadcast(intent1);
                    }
                    fragment.dealWithCloseActivityAndCacheLogic();
                    break;
                // Hands the created TopicEntity to turn2ChatList, which ignores a null entity.
                case CREATE_CHATGROUP_SUCCESS:
                    fragment.hideLoading();
                    TopicEntity entity = (TopicEntity) msg.obj;
                    fragment.turn2ChatList(entity);
                    break;
                // Only the skeleton is hidden; no message is shown in this case.
                case ADD_PARTIES_OR_CREATE_FAILED_NO_PERM:
                    fragment.hideLoading();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatgroup_createl_list, container, false);
        // When the bundle exists but a key is missing, whereFrom falls back to -1,
        // addPartiesAction to 1 and curIsRoot to false; with no bundle the fields keep their Java
        // defaults of 0, false and null.
        if (getArguments() != null) {
            whereFrom=getArguments().getInt("wherefrom", -1);
            addPartiesAction=getArguments().getInt("addPartiesAction", 1);
            userGroupId=getArguments().getString("userGroupId");
            parentName=getArguments().getString("parentName");
            parentCRID=getArguments().getString("parentCRID");
            curIsRoot=getArguments().getBoolean("curIsRoot",false);
            add4SessionId = getArguments().getString("sessionId");
            ueType = getArguments().getString("ueType");
        }
        // Null when getCurrentUser returns nobody, in which case no user is filtered out of user
        // pages.
        loginerUId = com.lornevo.runtime.Runtime.getInstance().getCurrentUser()!=null? com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId():null;
        // Only the root screen contributes the search menu.
        if(curIsRoot){
            setHasOptionsMenu(true);
        }

        // Order matters: arguments come first because the action bar reads curIsRoot and
        // parentName; the footer is built before initView adds it to the list; initView creates
        // the adapter and listView that initData and showLoadingDialog use.
        initActionBar();
        initFooterView();
        initView(view);
        initData();
        registerBroadcastReceiver();
        return view;
    }

    /**
     * 加载更多时的footerview，
     */
    private void initFooterView() {
        // Builds the footer only while attached with an activity, since it inflates from the
        // activity.
        if(isAdded()&&activity!=null){
            footerView = LayoutInflater.from(activity).inflate(
                    R.layout.loading_footer, null);
            loadmoreTv = (TextView) footerView.findViewById(R.id.loading_tv);
            progressBar = (ProgressBar) footerView.findViewById(R.id.loading_probar);

            footerView.setOnClickListener(v -> {
                // Acts only while the label reads "more"; during a load the label holds the
                // loading text, so repeated taps do not send duplicate requests.
                if (loadmoreTv.getText().equals(getString(R.string.more))) {
                    if(listView.getFooterViewsCount()>0){
                        showFooterLoadingState();
                    }
                    getSubData(false);
                }
            });
        }
    }

    private void initView(View view) {
        RelativeLayout actionLayout = view.findViewById(R.id.action_layout);
        actionLayout.setVisibility(View.GONE);
        listView= view.findViewById(R.id.chatcreate_list);
        // Added before setAdapter and kept hidden until a finished page decides whether more can
        // be loaded.
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        if(isAdded() && activity != null){
            // The adapter shares the same list and the handler, so later merges into list are what
            // it displays.
            adapter = new AddressListAdapter(activity, list,handler, false);
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener((parent, view1, position, id) -> {
            // The footer has its own click listener; for rows, the entry at the clicked position
            // in list decides the action: a group opens a child screen, a user opens that user's
            // profile.
            Object item = list.get(position);
            if (item instanceof ContactUserGroup) {
                turn2SubUserGroup((ContactUserGroup) item);
            } else if (item instanceof ContactUser) {
                ContactUser userInfo = (ContactUser) item;
                // Copies the fields the profile screen is given into a SimpleUser sent as the
                // "user" extra alongside the id.
                SimpleUser user = new SimpleUser();
                user.setId(userInfo.getId());
                user.setAccount(userInfo.getAccount());
                user.setDescription(userInfo.getDescription());
                user.setGender(userInfo.getGender());
                user.setIcon(userInfo.getIcon());
                user.setName(userInfo.getName());
                user.setUpdateTime(userInfo.getUpdateTime());
                user.setType(userInfo.getType());

                Intent intent1 = new Intent();
                intent1.putExtra("userId", userInfo.getId());
                intent1.putExtra("user", user);
                intent1.putExtra("chatInChat", true);
                if(isAdded() && activity != null){
                    intent1.setClass(activity, UserProfileActivity.class);
                    startActivity(intent1);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last row visible; getCount includes the
                // footer, so this means the footer has come into view.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // With both stages finished the footer is removed and nothing is fetched;
                    // otherwise the footer shows loading and the next page of the current stage is
                    // requested.
                    if(allGroupsDone&&allUsersDone){
                        if(listView.getFooterViewsCount()>0){
                            listView.removeFooterView(footerView);
                        }
                    }else{
                        if(listView.getFooterViewsCount()>0){
                            showFooterLoadingState();
                        }
                        getSubData(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initActionBar() {
        if(!isAdded() || activity == null){
            return;
        }
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setDisplayShowHomeEnabled(false);
        // The root shows a fixed title and no up arrow; a child screen shows the parent group's
        // name with an up arrow.
        if(curIsRoot){
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getString(R.string.buttom_addresslist));
        }else{
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(parentName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(isAdded() && activity != null){
            switch (id) {
                // The search item opens SearchFunctionActivity.
                case R.id.actionbar_createchatgroup_search:
                    Intent intent = new Intent(activity, SearchFunctionActivity.class);
                    startActivity(intent);
                    break;
            }
        }
        // Returns the superclass result even after handling the search item.
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        if(curIsRoot){
            long curTime = System.currentTimeMillis();
            // The cache counts only if it holds entries, has a timestamp and is under five minutes
            // old: 5 * 60 * 1000 = 300000 ms, so a list cached at time t is reused at t + 299999
            // ms and fetched again at t + 300000 ms.
            if (AppBuffer.addressList!=null && AppBuffer.addressList.size() > 0
                    && AppBuffer.getAddressTime != 0
                    && curTime - AppBuffer.getAddressTime < 5 * 60 * 1000) {
                if(list!=null&&list.size()>0){
                    list.clear();
                }
                if(list!=null){
                    list.putAll(AppBuffer.addressList);
                }
                // The cache also restores the group id that the single-company case descended
                // into, and the paging state kept with the list.
                userGroupId = AppBuffer.userGroupId;
                allGroupsDone = AppBuffer.addressGroupsDone;
                allUsersDone = AppBuffer.addressUsersDone;
                mIsGetSubUser = AppBuffer.addressIsGetSubUser;
                mAssistants = AppBuffer.addressAssistants;
                // Restoring subGroupList together with list keeps the user offset computed in
                // getSubData consistent with the restored entries.
                subGroupList = AppBuffer.addressSubGroups.clone();
                // The adapter update happens when MyHandler handles the message, not inline here.
                handler.sendEmptyMessage(REFRESH_CURLIST);
            } else {
                // A missing, empty or stale cache leads to a fresh root query.
                getAllUserGroup();
            }
        }else{
            // A child screen always starts from offset 0 of its group's subgroups.
            showLoadingDialog();
            getSubData(true);
        }

    }

    private void registerBroadcastReceiver() {
        //注册广播接收者
        IntentFilter intenFilter = new IntentFilter(AppBuffer.CREATECHATGROUPRECEIVER_ACTION);
        // Drops a registration left from an earlier onCreateView so this fragment never holds two
        // at once.
        if(receiver != null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intenFilter);
    }

    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(AppBuffer.CREATECHATGROUPRECEIVER_ACTION)) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    // Type 190 only redraws rows from the data already held; no page is fetched.
                    case 190:
                        //获取到状态改变时，就去刷新列表
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 加载完毕，footer显示更多
     */
    private void showFooterMoreState(){
        // With an empty list the footer is left unchanged, so an empty group does not show a
        // "more" prompt.
        if(list!=null&&list.size()>0){
            footerView.setVisibility(View.VISIBLE);
            if(isAdded() && activity != null){
                loadmoreTv.setText(activity.getString(R.string.more));
            }
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * 加载中
     */
    private void showFooterLoadingState(){
        footerView.setVisibility(View.VISIBLE);
        if(isAdded() && activity != null){
            loadmoreTv.setText(activity.getString(R.string.load_earlier_loading));
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public ActionReciver receiver;

    /**
     * Opens ContactsActivity for the tapped group, passing its id, name and company relation plus
     * this screen's action, origin, ueType and session id under the same keys onCreateView reads
     * from its arguments.
     */
    private void turn2SubUserGroup(ContactUserGroup userGroup) {
        Intent intent = new Intent(activity, ContactsActivity.class);
        intent.putExtra("userGroupId", userGroup.getId());
        intent.putExtra("parentName", userGroup.getName());
        intent.putExtra("parentCRID", userGroup.getCompanyRelation());
        intent.putExtra("addPartiesAction", addPartiesAction);
        intent.putExtra("wherefrom", whereFrom);
        intent.putExtra("ueType",ueType);
        intent.putExtra("sessionId", add4SessionId);
        startActivity(intent);
    }

    /**
     * isInit restarts the groups at offset 0. Otherwise groups page on from the number of entries
     * that are not assistants. Once groups are done, users page on from the number of entries that
     * are neither groups nor assistants.
     */
    private void getSubData(boolean isInit) {
        Logger.t(TAG).d("subusers:"+ userGroupId);
        if(isInit){
            showLoadingDialog();
            getSubUserGroups(userGroupId,0);
        }else{
            // Assistants sit in list only when mIsGetSubUser is set, so only then are they
            // subtracted. Example: 3 assistants and 14 groups give list.size() 17, so the next
            // group page starts at 17 - 3 = 14.
            int assistants = mIsGetSubUser && mAssistants != null ? mAssistants.size() : 0;
            // When both flags are set neither branch runs and no request is sent.
            if(!allGroupsDone){
                getSubUserGroups(userGroupId,list.size() - assistants);
            }else if(!allUsersDone){
                // Example: 3 assistants, 20 groups and 14 users give 37 entries and 23 non-users,
                // so users resume at offset 14; a negative difference is clamped to 0.
                int nonUsers = subGroupList.size() + assistants;
                int userOffset = list.size() - nonUsers > 0 ? (list.size() - nonUsers) : 0;
                getSubUsers(userGroupId,userOffset);
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //清除未完成的请求
        mCompositeDisposable.clear();
    }

    private void turn2ChatList(TopicEntity entity) {
        // A null entity ends here, before any flag or broadcast.
        if(entity == null){
            return;
        }
        // Set before the attachment check below, so the flag is raised even if the fragment is no
        // longer attached.
        AppBuffer.createdSessionSucess = true;
        if(isAdded() && activity != null){
            // Origins 101 and 102 open the new session directly; with addPartiesAction 2 the
            // session receiver is also told with type 100.
            if (whereFrom == 101 || whereFrom == 102) {
                Intent intent1 = new Intent(activity, SessionActivity.class);
                intent1.putExtra("sessionId", entity.getId());
                startActivity(intent1);
                if (addPartiesAction == 2) {
                    Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                    intent.putExtra("type", 100);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            } else if (whereFrom == 103 ||whereFrom == 105) {//转发消息到此会话
                Intent intent = new Intent(AppBuffer.FORWARDRECEIVER_ACTION);
                intent.putExtra("type", 103);
                intent.putExtra("te", entity);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
            dealWithCloseActivityAndCacheLogic();
        }
    }

    private void dealWithCloseActivityAndCacheLogic() {
    }

    /**
     * Hides any skeleton still showing before binding a new one over listView, so a second call
     * replaces the first rather than stacking on it.
     */
    protected void showLoadingDialog() {
        if(isAdded() && activity != null){
            hideLoading();
            mSkeletonScreen = Skeleton.bind(listView).load(R.layout.itemlist).duration(1000).shimmer(false).color(R.color.shimmer_color).angle(0).show();
        }

    }

    private ViewSkeletonScreen mSkeletonScreen;

    private void getAllUserGroup() {
        Disposable disposable = NetClient.create(ContactsService.class).queryAllUser(true)
                .flatMap((Function<QueryAllUserResp, Observable<QueryAllUserResp>>) queryAllUserResp -> {
                    // Anything other than code 1 with a non-null, non-empty group list becomes an
                    // HttpRuntimeException carrying the server code and description, which ends in
                    // the error consumer below.
                    if (queryAllUserResp.getCode() == 1) {//success
                        List<ContactUserGroup> userGroups = queryAllUserResp.getUserGroups();
                        if (userGroups != null) {
                            // Exactly one group: the screen descends into it, records its id here
                            // and in AppBuffer, and swaps the response for the first page (offset
                            // 0, limit entries) of that group's subgroups.
                            if (userGroups.size() == 1) {//往下取一层子组数据
                                //返回的小助手列表
                                mAssistants = queryAllUserResp.getAssistants();
                                mIsGetSubUser = true;
                                userGroupId = userGroups.get(0).getId();
                                AppBuffer.userGroupId = userGroupId;
                                //查询此公司下的子组
                                return NetClient.create(ContactsService.class).querySubUserGroup(userGroups.get(0).getId(), 0, limit, parentCRID);
                            } else if (userGroups.size() > 1) {//同一层的公司有多个
                                // Several groups: they are shown as one complete page, so both
                                // paging flags are set and the original response passes through
                                // unchanged.
                                mIsGetSubUser = false;
                                allGroupsDone = true;
                                allUsersDone = true;
                                return Observable.just(queryAllUserResp);
                            }
                        }
                    }
                    return Observable.error(new HttpRuntimeException(queryAllUserResp.getCode(), queryAllUserResp.getDescription()));
                })
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable1 -> showLoadingDialog())
                .subscribe(new Consumer<QueryAllUserResp>() {
                    @Override
                    public void accept(QueryAllUserResp userResq) throws Exception {
                        Logger.t(TAG).d("userResq：" + userResq);
                        List<ContactUserGroup> userGroups = userResq.getUserGroups();
                        // mIsGetSubUser tells which response arrived: true means the subgroup page
                        // produced in flatMap, false means the multi-group response.
                        if(mIsGetSubUser){//userResq是子组信息，显示数据
                            showFooterMoreState();
                            if (mAssistants != null) {
                                for (ContactUser assistant : mAssistants) {
                                    // Assistants are marked with type 6 before being added, and
                                    // they are placed in list ahead of the groups.
                                    assistant.setType(6);
                                    list.put(assistant.getId(), assistant);
                                }
                            }
                            if (userGroups != null) {
                                // A full first page keeps paging open and is shown now. A shorter
                                // one is the last group page, so allGroupsDone is set and
                                // getSubData(false) goes on to users; list then holds only
                                // assistants and groups, e.g. 2 assistants and 5 groups give 7
                                // entries and 7 non-users, so users start at offset 0.
                                if(userGroups.size() == limit){
                                    for (ContactUserGroup grp : userGroups) {
                                        list.put(grp.getId(), grp);
                                        subGroupList.put(grp.getId(), grp);
                                    }
                                    if (curIsRoot) {
                                        if (AppBuffer.addressList != null && AppBuffer.addressList.size() > 0) {
                                            AppBuffer.addressList.clear();
                                        }
                                        AppBuffer.addressList.putAll(list);
                                        AppBuffer.getAddressTime = System.currentTimeMillis();
                                        cachePagingState();
                                    }
                                    hideLoading();
                                    adapter.setDataList(list);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    for (ContactUserGroup grp : userGroups) {
                                        list.put(grp.getId(), grp);
                                        subGroupList.put(grp.getId(), grp);
                                    }
                                    allGroupsDone = true;
                                    getSubData(false);
                                }
                            }
                        } else if (userResq.getCode() == 1/*success*/) {//userResq是同一层的多个公司信息，显示数据
                            // Assistants are taken from this response only if none are held yet;
                            // either way each one is typed 6 and added to list.
                            if (mAssistants == null) {
                                mAssistants = userResq.getAssistants();
                                if (mAssistants != null) {
                                    for (ContactUser assistant : mAssistants) {
                                        assistant.setType(6);
                                        list.put(assistant.getId(), assistant);
                                    }
                                }
                            } else {
                                for (ContactUser assistant : mAssistants) {
                                    assistant.setType(6);
                                    list.put(assistant.getId(), assistant);
                                }
                            }
                            if (userGroups != null) {
                                for (ContactUserGroup grp : userGroups) {
                                    list.put(grp.getId(), grp);
                                }
                            }
                            // The root screen stores this complete list and its paging state, so
                            // the next visit within five minutes skips the query.
                            if (curIsRoot) {
                                if (AppBuffer.addressList != null && AppBuffer.addressList.size() > 0) {
                                    AppBuffer.addressList.clear();
                                }
                                AppBuffer.addressList.putAll(list);
                                AppBuffer.getAddressTime = System.currentTimeMillis();
                                cachePagingState();
                            }
                            adapter.setDataList(list);
                            hideLoading();
                            adapter.notifyDataSetChanged();
                        } else {
                            hideLoading();
                            Toast.makeText(activity, userResq.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        // The footer returns to "more" only when descending into a single group,
                        // where paging can continue.
                        if(mIsGetSubUser){
                            showFooterMoreState();
                        }
                        Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        Logger.t(TAG).e(throwable, "queryAllUser faild");
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void hideLoading(){
        // Does nothing when no skeleton has been shown yet.
        if(mSkeletonScreen != null){
            mSkeletonScreen.hide();
        }
    }

    /**
     * Keeps the paging state with the root list just cached in AppBuffer, for initData to restore.
     */
    private void cachePagingState() {
        // Each root cache write above calls this right after filling AppBuffer.addressList, so the
        // flags initData restores match that list.
        AppBuffer.addressGroupsDone = allGroupsDone;
        AppBuffer.addressUsersDone = allUsersDone;
        AppBuffer.addressIsGetSubUser = mIsGetSubUser;
        AppBuffer.addressAssistants = mAssistants;
        AppBuffer.addressSubGroups = subGroupList.clone();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.createchatgroup_actionbar_search, menu);
    }

    private void getSubUserGroups(String userGroupId,int offset) {
        Logger.t(TAG).d(userGroupId + "subusers:" + this.userGroupId);
        // Carries the group id, offset, limit and parentCRID; the listener posts the outcome to
        // MyHandler rather than touching views itself.
        Command command = Command.create("/lornevo/ISessionModule/getSubUserGroups",userGroupId, offset,limit,parentCRID);//查询其下属通讯录列表信息
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success: {
                    SortedMap<String,ContactUserGroup> items = (SortedMap<String,ContactUserGroup>) result.getResult();
                    // A page shorter than limit is the last one. The flag is set here, before the
                    // handler runs, so GET_USERGROUPS_SUCCESS already sees it when it calls
                    // getSubData(false).
                    if(items.size() < limit){//最后一页了
                        allGroupsDone = true;
                    }
                    subGroupList.putAll(items);
                    android.os.Message msgsuccess = handler.obtainMessage();
                    msgsuccess.what = GET_USERGROUPS_SUCCESS;
                    msgsuccess.obj = items;
                    handler.sendMessage(msgsuccess);
                }
                break;
                case Failed: {
                    android.os.Message msg = handler.obtainMessage();
                    msg.what = GET_USERGROUPS_FAILED;
                    msg.obj = result.getError().getMessage();
                    handler.sendMessage(msg);
                }
                break;
            }
        });
        // A send that throws is reported through the same failure message as a failed result.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            android.os.Message msg = handler.obtainMessage();
            msg.what = GET_USERGROUPS_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    private void getSubUsers(String userGroupId, int offset) {
        Logger.t(TAG).d("getSubUsers:" + userGroupId);
        Command command = Command.create("/lornevo/ISessionModule/getSubUsers", userGroupId, offset,limit,false,false,parentCRID );
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success: {
                    SortedMap<String, ContactUser> items = (SortedMap<String, ContactUser>) result.getResult();
                    LogEx.d(TAG, "getSubUsers result size = "+ items.size());
                    // Checked before the current user is removed, so a full page of 14 that
                    // contained that user still counts as full and paging continues.
                    if(items.size() < limit){//最后一页了
                        allUsersDone = true;
                    }
                    if(loginerUId != null && items.containsKey(loginerUId)){
                        items.remove(loginerUId);
                    }
                    subUserList.putAll(items);
                    android.os.Message msgsuccess = handler.obtainMessage();
                    msgsuccess.what = GET_USERS_SUCCESS;
                    msgsuccess.obj =  items;
                    handler.sendMessage(msgsuccess);
                }
                break;
                case Failed: {
                    android.os.Message msg = handler.obtainMessage();
                    msg.what = GET_USERS_FAILED;
                    msg.obj = result.getError().getMessage();
                    handler.sendMessage(msg);
                }
                break;
            }
        });

        // As with groups, a send that throws is reported as a failed user page.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            android.os.Message msg = handler.obtainMessage();
            msg.what = GET_USERS_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only while the activity is still set; pending handler messages are then
        // removed so none run after destruction.
        if(receiver != null && activity != null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Only a successful result with data from the request code CHATDETAIL_REQUEST_CODE is
        // handled; its "te" extra goes to turn2ChatList.
        if (requestCode == CHATDETAIL_REQUEST_CODE && data!=null) {
            if (resultCode == Activity.RESULT_OK) {
                TopicEntity entity=(TopicEntity) data.getSerializableExtra("te");
                turn2ChatList(entity);
            }
        }
    }
    @Override
    public void onAttach(Activity activity) {
        // Every view, toast and broadcast call goes through this field; onDetach sets it back to
        // null, which MyHandler and the guarded methods check for.
        this.activity = (AppCompatActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }
}
