/*
 * Shows one list that merges the chat topics and URL entities held in the Runtime singleton, and
 * rebuilds it from Runtime whenever the message center reports a session or springboard change.
 * List rebuilds and the outcome of every server command go through MyHandler, which reaches the
 * fragment through a weak reference and drops messages once the fragment is detached. A long click
 * stores the item in longClickedObj, and the context menu, delete dialogs, do-not-disturb and pin
 * actions all read that field, so it must be set before any of them runs. A delete first asks the
 * server whether the user is the last admin, and the answer decides which dialog appears.
 * onDoubleClicked walks through topics with unread messages using curTopUnreadTePos, which the
 * user's own scrolling also moves.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.ListFragment;

import com.lornevo.R;
import com.lornevo.activities.CreateChatGroupActivity;
import com.lornevo.activities.SearchFunctionActivity;
import com.lornevo.activities.SessionActivity;
import com.lornevo.activities.SetAdminActivity;
import com.lornevo.activities.ThirdPartySession;
import com.lornevo.activities.UeMemberListActivity;
import com.lornevo.activities.WebViewActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopEntity;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.messagecenter.event.UIEvent;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.adapter.MixDataAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.MixComparator;
import com.lornevo.util.Utils;
import com.lornevo.view.RxBroadcastReceiver;
import com.lornevo.view.util.NetUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Implements EventListener<UIEvent> so the message center can deliver change batches to onEvent;
 * the onClick implementation does nothing.
 */
public class MixListFragment extends ListFragment implements EventListener<UIEvent>,View.OnClickListener {

    private static final String TAG = "MixListFragment";

    /**
     * Message codes for MyHandler. Each asynchronous outcome or refresh request posts one of these
     * and is handled on the handler's thread.
     */
    private static final int LOAD_NETDATA_SUCCESS = 0;
    private static final int REFRESH_LISTVIEW_FORCHANGE = 2;
    private static final int DELETE_SESSION_SUCCESS = 3;
    private static final int DELETE_SESSION_FAILED = 4;
    private static final int DELETE_LAUNCHER_FAILED = 5;
    private static final int DELETE_LAUNCHER_SUCCESS = 6;
    private static final int CHECK_ISLAST_TE_ADMIN_SUCCESS = 7;
    private static final int CHECK_ISLASTADMIN_FAILED = 8;
    private static final int CHECK_ISLAST_UE_ADMIN_SUCCESS = 9;
    private static final int UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS = 10;
    private static final int UPDATEDONOTDISTRUBVALUE2SERVER_FAILED = 11;

    /**
     * mixdata source
     */
    private SortedMap<String, DataObject> mixList = new SortedMap<>();
    /**
     * Created only in initListView while the fragment is attached. After every refresh it holds
     * the same map instance as mixList.
     */
    private MixDataAdapter mixAdapter;
    /**
     * Host activity, set in onAttach and cleared in onDetach. The UI paths check it for null
     * together with isAdded() before touching views or starting activities.
     */
    private AcuMain1Activity activity;
    /**
     * The one view registered for the context menu. Message 168 opens the menu on it, so the menu
     * is not tied to a list row and longClickedObj is what identifies the target.
     */
    private View cmTempView;
    /**
     * Item under the most recent long click. It is overwritten by every long click and never
     * cleared, so the async admin checks read it again when their answer arrives.
     */
    private DataObject longClickedObj;
    private TextView errorText;
    /**
     * Holds the connectivity broadcast subscription made in onActivityCreated; onDestroyView
     * clears it.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Container for the network error row. It stays null until onCreateView runs, and
     * onActivityCreated adds the row's view into it.
     */
    private FrameLayout mFlErrorItem;

    /**
     * Hides the error row directly, without looking at the network state. It needs onCreateView to
     * have run, because before that mFlErrorItem is null and the call throws.
     */
    public void updataNetstatus(){
        mFlErrorItem.setVisibility(View.GONE);
    }

    /**
     * 用户登录信息
     */
    private SimpleUser loginer;

    /**
     * Position of the unread topic last scrolled to by double click, so the search can loop.
     */
    private int curTopUnreadTePos = 0;

    /**
     * Touch positions used to detect whether the user scrolled the list.
     */
    private int mStartY = 0;
    private int mLastY = 0;
    /**
     * Built with the no-argument Handler constructor when the fragment is constructed, so it runs
     * on that thread's looper. The same instance is passed to MixDataAdapter.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Static nested class, so it holds no implicit reference to the fragment. The weak reference
     * means queued messages do not keep a destroyed fragment alive.
     */
    private static final class MyHandler extends Handler {

        private WeakReference<MixListFragment> weakReference;

        public MyHandler(MixListFragment mixListFragment) {
            this.weakReference = new WeakReference<MixListFragment>(mixListFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MixListFragment mixListFragment = weakReference.get();
            // Drops the message when the fragment was collected, is not added, or has no host.
            // This is why the branches below need no guards of their own.
            if (mixListFragment == null || !mixListFragment.isAdded() || mixListFragment.activity == null) {
                return;
            }

            switch (msg.what) {
                // Both refresh codes build a fresh map from Runtime and give it to the adapter.
                // mixList and the adapter data are replaced together, so positions from list
                // clicks index the same data that is on screen.
                case LOAD_NETDATA_SUCCESS: {
                    mixListFragment.mixList = mixListFragment.mixDataFromRuntime();
                    mixListFragment.mixAdapter.setMixData(mixListFragment.mixList);
                    mixListFragment.mixAdapter.notifyDataSetChanged();
                    break;
                }
                case REFRESH_LISTVIEW_FORCHANGE: {
                    mixListFragment.mixList = mixListFragment.mixDataFromRuntime();
                    mixListFragment.mixAdapter.setMixData(mixListFragment.mixList);
                    mixListFragment.mixAdapter.notifyDataSetChanged();
                    break;
                }
                // Success only closes the progress dialog. The list itself is rebuilt only by the
                // two refresh codes above.
                case DELETE_SESSION_SUCCESS: {
                    ProgressDialogUtil.dismiss(mixListFragment.activity);
                    break;
                }
                case DELETE_SESSION_FAILED: {
                    LogEx.d(TAG, "DELETE_SESSION_FAILED");
                    ProgressDialogUtil.dismiss(mixListFragment.activity);
                    // obj holds the error text from the command, or null when the command failed
                    // without an error object.
                    String error = (String) msg.obj;
                    Toast.makeText(mixListFragment.activity, error, Toast.LENGTH_LONG).show();
                    break;
                }
                case DELETE_LAUNCHER_SUCCESS: {
                    ProgressDialogUtil.dismiss(mixListFragment.activity);
                    break;
                }

                case DELETE_LAUNCHER_FAILED: {
                    LogEx.d(TAG, "DELETE_LAUNCHER_FAILED");
                    ProgressDialogUtil.dismiss(mixListFragment.activity);
                    String error = (String) msg.obj;
                    Toast.makeText(mixListFragment.activity, error, Toast.LENGTH_LONG).show();
                    break;
                }
                case CHECK_ISLASTADMIN_FAILED: {
                    ProgressDialogUtil.dismiss(mixListFragment.activity);
                    String error = (String) msg.obj;
                    Toast.makeText(mixListFragment.activity, error, Toast.LENGTH_LONG).show();
                    break;
                }
                case CHECK_ISLAST_TE_ADMIN_SUCCESS: {
                    ProgressDialogUtil.dismiss(mixListFragment.activity);
                    Boolean isLastAdmin = (Boolean) msg.obj;
                    // A null answer only closes the progress dialog. The instanceof check covers a
                    // long click on another kind of item while the request was pending; in that
                    // case no dialog opens.
                    if (isLastAdmin == null) {
                        break;
                    }
                    if (!(mixListFragment.longClickedObj instanceof TopicEntity)) {
                        break;
                    }

                    if (isLastAdmin) {
                        mixListFragment.showTeDialog((TopicEntity) mixListFragment.longClickedObj, true);
                    } else {
                        mixListFragment.showTeDialog((TopicEntity) mixListFragment.longClickedObj, false);
                    }
                    break;
                }
                case CHECK_ISLAST_UE_ADMIN_SUCCESS: {
                    ProgressDialogUtil.dismiss(mixListFragment.activity);
                    Boolean isLastAdmin = (Boolean) msg.obj;
                    // Same handling as the topic case, but the answer opens the URL-entity delete
                    // dialog for whatever longClickedObj holds now.
                    if (isLastAdmin == null) {
                        break;
                    }
                    if (!(mixListFragment.longClickedObj instanceof UrlEntity)) {
                        break;
                    }

                    if (isLastAdmin) {
                        mixListFragment.showUeDeleteDialog((UrlEntity) mixListFragment.longClickedObj, true);
                    } else {
                        mixListFragment.showUeDeleteDialog((UrlEntity) mixListFragment.longClickedObj, false);
                    }
                    break;
                }
                // The do-not-disturb outcome only closes the progress dialog. On success, the
                // command listener has already stored the new value locally.
                case UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS: {
                    ProgressDialogUtil.dismiss(mixListFragment.activity);
                    break;
                }
                case UPDATEDONOTDISTRUBVALUE2SERVER_FAILED: {
                    ProgressDialogUtil.dismiss(mixListFragment.activity);
                    break;
                }
                case 168: {
                    // show the context menu for the long-clicked item
                    mixListFragment.cmTempView.showContextMenu();
                    break;
                }
                case 167: {
                    // a list item was clicked
                    mixListFragment.dealWithListViewItemOnClickedLogical((DataObject) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Set when the clicked topic had unread messages.
     */
    public static boolean clickedHadUnread = false;
    /**
     * Set by the touch listener after a vertical drag of more than 10 px, and cleared after a
     * double-click scroll. curTopUnreadTePos moves when the list goes idle only while this is
     * true.
     */
    private boolean userScrolled;
    /**
     * Shared state for getNextUnreadTopPos: unreadNum counts unread topics seen and cycleFlag
     * marks that the search wrapped to the top. scroll2PosByDoubleClick resets both after each
     * search.
     */
    int unreadNum = 0;
    boolean cycleFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_session_list, container, false);
        cmTempView = inflate.findViewById(R.id.context_menu_temp_view);
        mFlErrorItem = (FrameLayout) inflate.findViewById(R.id.fl_error_item);
        // Registering cmTempView makes the system call onCreateContextMenu when message 168 calls
        // showContextMenu on it.
        registerForContextMenu(cmTempView);
        initActionBar();
        // initActionBar and getOverflowMenu return early unless the fragment is added and has a
        // host; onAttach has already set activity by the time onCreateView runs.
        this.getOverflowMenu();
        setHasOptionsMenu(true);
        return inflate;
    }

    private void initActionBar() {
        if (!isAdded() || activity == null)
            return;
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar == null) {
            return;
        }
        AppBarNewUtil.setBackgroundDrawable(supportActionBar,activity);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayHomeAsUpEnabled(false);

        supportActionBar.setTitle(getString(R.string.buttom_message));
    }


    /**
     * Forces the overflow menu to be shown, also on devices with a hardware menu key.
     */
    public void getOverflowMenu()
    {
        try
        {
            if (!isAdded()||activity == null)
                return;
            ViewConfiguration configuration = ViewConfiguration.get(getActivity());
            // Uses reflection to clear ViewConfiguration's private sHasPermanentMenuKey flag, so
            // the action bar shows its overflow button even on devices with a menu key. Any
            // failure, such as the field being absent, is only printed.
            Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            field.setAccessible(true);
            field.setBoolean(configuration, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_actionbar_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Each time the menu is prepared, the notify icon follows the host's isTimeLineHadNew
        // flag. The new-item icon depends on the oem_name string resource.
        MenuItem itemNotify = menu.findItem(R.id.menu_notify);
        MenuItem itemNew = menu.findItem(R.id.menu_new);
        if (isAdded() && activity != null) {
            if (activity.isTimeLineHadNew) {
                itemNotify.setIcon(R.drawable.header_icon_noti_new);
            } else {
                itemNotify.setIcon(R.drawable.header_icon_noti);
            }
            if (activity.getString(R.string.oem_name).equals("dga")){
                itemNew.setIcon(R.drawable.actionbar_chat_icon);
            }else {
                itemNew.setIcon(R.drawable.actionbar_add_icon);
            }

        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        // Without a host, the click goes straight to the superclass. Handled items also return the
        // superclass result rather than true.
        if (!isAdded() || activity == null)
            return super.onOptionsItemSelected(item);

        if (menuId == R.id.menu_notify) {
            startActivity(new Intent(getActivity(), AcuNotifyActivity.class));
        } else if (menuId == R.id.menu_search) {
            startActivity(new Intent(getActivity(), SearchFunctionActivity.class));
        } else if (menuId == R.id.menu_new) {
            turn2ChatCreateActivity();
        } else {
            Toast.makeText(getActivity(), "You clicked Other", Toast.LENGTH_LONG).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化ListView
        initListView();
        // 从Runtime中加载数据
        initData();
        // 注册消息中心
        initMixListener();

        // The error row comes from its own layout and is added into mFlErrorItem, which starts
        // empty for each new view.
        View root = View.inflate(getActivity(),R.layout.em_chat_neterror_item, null);
        mFlErrorItem.addView(root);
        errorText = ((TextView) root.findViewById(R.id.tv_connect_errormsg));
        // The current user, needed by showTeDialog to build topic titles. It is read here, before
        // any long click can open a dialog.
        loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        // Each connectivity broadcast re-reads the network state. -1 shows the error row, 0 or 1
        // hides it, and any other value leaves it as it is.
        Disposable disposable = RxBroadcastReceiver.create(getContext(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                                    .subscribe(intent -> {
                                        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                                            int netWorkState = NetUtil.getNetWorkState(getContext());
                                            if(netWorkState == -1){
                                                mFlErrorItem.setVisibility(View.VISIBLE);
                                            }else if(netWorkState == 0 || netWorkState == 1){
                                                mFlErrorItem.setVisibility(View.GONE);
                                            }
                                        }
                                    });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Loads the current Runtime data into mixList at once, then posts LOAD_NETDATA_SUCCESS so the
     * adapter gets a freshly built map on the next handler turn.
     */
    private void initData() {
        mixList = mixDataFromRuntime();
        // The loading dialog appears only right after a UI login that has nothing loaded yet.
        // onEvent closes it when change events arrive.
        if (AppBuffer.isFromUILogin && mixList.size() == 0)  {
            // 第一次登陆打开消息列表界面 显示加载对话框
            showLoadingDialog();
        }

        LogEx.d(TAG, "initData mixList.size()= " + mixList.size());
        handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
    }

    /**
     * Registers for SessionListChangedEvent and SpringboardChangedEvent separately, so a failure
     * for one class does not stop the other. onDestroyView removes the registrations.
     */
    private void initMixListener() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener", this,  SessionListChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }

        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener", this,  SpringboardChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns a new map on each call instead of editing mixList, so the map the adapter holds is
     * never changed while in use. Topics come first in Runtime order, URL entities may be added,
     * the combined list is sorted with MixComparator, and the items are then put in by id.
     */
    private SortedMap<String, DataObject> mixDataFromRuntime(){
        List<DataObject> mixCollections = new ArrayList<>();
        SortedMap<String, DataObject> result = new SortedMap<>();
        String oemName = com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.oem_name);

        for (int i = 0; i < com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().size(); i++) {
            TopicEntity entity = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(i);
            // Wallboard-type topics are dropped only for one oem_name value. For any other name
            // every entry, null ones included, is kept at this stage.
            if (!oemName.equals("dga") || entity == null || !"robotpost.wallboard".equals(entity.getType())) {
                mixCollections.add(com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(i));
            }
        }
        // URL entities are added only when oem_name equals the value the inner check tests.
        if(!TextUtils.equals("oblerex",oemName)) {
            if (TextUtils.equals("mixin",oemName)) {
                for (int j = 0; j < com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().size(); j++) {
                    mixCollections.add(com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().get(j));
                }
            }
        }
        // Sorting happens before the map is filled, so the map receives the items in MixComparator
        // order.
        Collections.sort(mixCollections, new MixComparator());

        for (DataObject mixEntity : mixCollections) {
            // Null entries are skipped here because each item's id is needed as its key.
            if (mixEntity != null) {
                result.put(mixEntity.getId(), mixEntity);
            }
        }
        mixCollections.clear();

        return result;
    }

    private void initListView() {
        // The adapter is created only while attached. It starts with the initial mixList and is
        // refilled when the LOAD_NETDATA_SUCCESS message posted by initData arrives.
        if (isAdded() && activity != null) {
            mixAdapter = new MixDataAdapter(activity,handler);
            mixAdapter.setMixData(mixList);
            setListAdapter(mixAdapter);
        }
        getListView().setOnItemLongClickListener((adapterView, view, i, l) -> {
            // Looks up mixList by the adapter position, which matches because the adapter always
            // holds the same map. Returning false leaves the long click unconsumed; the menu
            // itself opens through message 168.
            longClickedObj = mixList.get(i);
            return false;
        });

        //listener for double clicked event
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // the user's scroll has come to rest
                if (scrollState == SCROLL_STATE_IDLE && userScrolled) {
                    // Example: with curTopUnreadTePos at 5, a scroll that settles with row 4 or 5
                    // at the top keeps 5. One that settles at row 9 stores 9, so the next double
                    // click searches after row 9.
                    int topVisibleFirstPostion = getListView().getFirstVisiblePosition();
                    // keep the stored position if the list still starts at it or just above it
                    if (topVisibleFirstPostion != curTopUnreadTePos && (topVisibleFirstPostion + 1) != curTopUnreadTePos) {
                        curTopUnreadTePos = topVisibleFirstPostion;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // Compares the raw Y of the down and up events; a difference above 10 px sets
        // userScrolled. Returning false leaves the touch to the list, so scrolling and item clicks
        // still work.
        getListView().setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mStartY = (int) motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        mLastY = (int) motionEvent.getRawY();
                        if (Math.abs(mLastY - mStartY) > 10) {
                            userScrolled = true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Shows the progress dialog only while attached. Callers rely on a later handler message or
     * onEvent to close it.
     */
    public void showLoadingDialog() {
        if(isAdded() && activity != null){
            ProgressDialogUtil.showLoading(activity, dialog -> {
                // The pattern cancels every pending command under the /lornevo/ prefix, not only
                // the one that opened this dialog.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            });
        }
    }

    /**
     * Without a permission object, the delete dialog opens at once as the non-last-admin case.
     * Otherwise the progress dialog stays up while the server answers, and the handler then opens
     * the dialog for longClickedObj rather than for this argument.
     */
    private void preShowUeDialog(UrlEntity ue) {
        if (ue == null || null == ue.getPerm()) {
            showUeDeleteDialog(ue, false);
            return;
        }
        showLoadingDialog();
        checkIsLastUeAdmin(ue.getId());
    }

    /**
     * Builds one of two dialogs. As last admin, the confirm button opens SetAdminActivity with
     * type 1 and action 1, and the neutral button calls terminateUrlEntity. Otherwise the positive
     * button calls deleteLauncher.
     */
    private void showUeDeleteDialog(UrlEntity ue, boolean isLastAdmin) {
        String posiStr = getString(R.string.dialog_positive);
        String negativeStr = getString(R.string.dialog_cancel);
        String neutralStr = null;

        String msg = null;
        if (isLastAdmin) {
            posiStr = getString(R.string.dialog_confirm);
            neutralStr = getString(R.string.dialog_neutral);

            String extra = null;
            // The entity type picks the noun that fills both placeholders of the notice. A type
            // other than these three leaves extra null.
            if ("eventurl".equals(ue.getType())) {
                extra = getString(R.string.delete_islastadmin_type_event);
            }
            if ("survey".equals(ue.getType())) {
                extra = getString(R.string.delete_islastadmin_type_survey);
            }
            if ("web".equals(ue.getType())) {
                extra = getString(R.string.delete_islastadmin_type_link);
            }
            if (isAdded() && activity != null) {
                msg = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, extra, extra);
            }
        } else {
            // A delete permission of 3 picks the terminate notice and 1 the group-chat notice,
            // each with the quoted title. Any other value leaves msg null.
            if (ue.getPerm() != null && ue.getPerm().getDelete() == 3) {
                if (isAdded() && activity != null) {
                    msg = I18nUtils.formatString(activity, R.string.dialog_url_terminate_notice, "\"" + ue.getTitle() + "\"");
                }
            } else if (ue.getPerm() != null && ue.getPerm().getDelete() == 1) {
                if (isAdded() && activity != null) {
                    msg = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, "\"" + ue.getTitle() + "\"");
                }
            }
        }

        if (isLastAdmin) {
            if (isAdded() && activity != null) {
                new AlertDialog.Builder(activity).setCancelable(true).setMessage(msg).setPositiveButton(posiStr, (dialogInterface, i) -> {
                    // A delete value of 0 blocks both last-admin actions with a toast; any
                    // non-zero value lets them go ahead.
                    if (ue.getPerm().getDelete() != 0) {
                        Intent it = new Intent(activity, SetAdminActivity.class);
                        it.putExtra("type", 1);
                        it.putExtra("entityId", ue.getId());
                        it.putExtra("action", 1);
                        startActivity(it);
                    } else {
                        Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton(negativeStr, (dialogInterface, i) -> {

                }).setNeutralButton(neutralStr, (dialogInterface, i) -> {
                    if (ue.getPerm().getDelete() != 0) {
                        showLoadingDialog();
                        terminateUrlEntity(ue);
                    } else {
                        Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                    }
                }).create().show();
            }
        } else {
            if (isAdded() && activity != null) {
                new AlertDialog.Builder(activity).setCancelable(true).setMessage(msg).setPositiveButton(posiStr, (dialogInterface, i) -> {
                    // The null check is needed because preShowUeDialog opens this dialog directly
                    // when the entity has no permission object; such entities end at the toast.
                    if (ue.getPerm() != null && ue.getPerm().getDelete() != 0) {
                        showLoadingDialog();
                        deleteLauncher(ue);
                    } else {
                        Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                    }
                }).setNegativeButton(negativeStr, (dialogInterface, i) -> {

                }).create().show();
            }
        }
    }
    /**
     * Same split as preShowUeDialog. A topic without permissions goes straight to the non-admin
     * dialog, and the others wait for the last-admin answer.
     */
    private void preShowTeDialog(TopicEntity te) {
        if (te == null || null == te.getPerm()) {
            showTeDialog(te, false);
            return;
        }

        showLoadingDialog();
        checkIsLastTeAdmin(te.getId());
    }

    private void showTeDialog(TopicEntity te, boolean isLastAdmin) {
        // Returns early when detached, because the handler may call this after the asynchronous
        // check finishes.
        if (!isAdded() || activity == null)
            return;
        String posiStr = getString(R.string.dialog_positive);
        String negativeStr = getString(R.string.dialog_cancel);
        String neutralStr = null;

        String msg;
        if (isLastAdmin) {
            posiStr = getString(R.string.dialog_confirm);
            neutralStr = getString(R.string.dialog_neutral);

            // The last-admin notice reuses the shared string with the chat noun, while topic
            // handover passes type 0 where URL entities pass type 1.
            String extra = getString(R.string.delete_islastadmin_type_chat);
            msg = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, extra, extra);
        } else {
            // Single chats and assistant topics use the single-chat notice, and other topics use
            // the group-chat notice. A delete value of 3 uses the terminate notice in both cases.
            if (TextUtils.equals("singlechat", te.getType()) ||
                    TextUtils.equals("assistant", te.getType())) {
                if (te.getPerm() != null && te.getPerm().getDelete() == 3) {
                    msg = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, "\"" + DataUtil.getTeTileLogical(te, loginer) + "\"");
                } else {
                    msg = I18nUtils.formatString(activity, R.string.dialog_singlechat_notice, "\"" + DataUtil.getTeTileLogical(te, loginer) + "\"");
                }
            } else {
                if (te.getPerm() != null && te.getPerm().getDelete() == 3) {
                    msg = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, "\"" + DataUtil.getTeTileLogical(te, loginer) + "\"");
                } else {
                    msg = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, "\"" + DataUtil.getTeTileLogical(te, loginer) + "\"");
                }
            }
        }
        if (isLastAdmin) {
            new AlertDialog.Builder(activity).setCancelable(true).setMessage(msg).setPositiveButton(posiStr, (dialogInterface, i) -> {
                Intent it = new Intent(activity, SetAdminActivity.class);
                it.putExtra("type", 0);
                it.putExtra("entityId", te.getId());
                it.putExtra("action", 1);
                startActivity(it);
            }).setNegativeButton(negativeStr, (dialogInterface, i) -> {

            }).setNeutralButton(neutralStr, (dialogInterface, i) -> {
                // This branch is reached only through a last-admin answer, which preShowTeDialog
                // requests only when getPerm() is non-null.
                if (te.getPerm().getDelete() != 0) {
                    showLoadingDialog();
                    terminateTopicEntity(te);
                } else {
                    Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                }
            }).create().show();


        } else {
            new AlertDialog.Builder(activity).setCancelable(true).setMessage(msg).setPositiveButton(posiStr, (dialogInterface, i) -> {
                // No permission object or a delete value of 0 shows the no-permission toast.
                // Otherwise the progress dialog opens and deleteTopicEntity sends the request.
                if (te.getPerm() != null && te.getPerm().getDelete() != 0) {
                    showLoadingDialog();
                    deleteTopicEntity(te);
                } else {
                    Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                }
            }).setNegativeButton(negativeStr, (dialogInterface, i) -> {

            }).create().show();

        }
    }


    /**
     * Every outcome, including an exception while sending, becomes a handler message, so the
     * dialog always opens on the handler's thread. Success carries the Boolean answer and failure
     * carries the error text or null. Result types other than Success and Failed post nothing.
     */
    private void checkIsLastTeAdmin(String entityId) {
        Command createCommand = Command.create("/lornevo/ISessionModule/isLastTeAdmin", entityId);
        createCommand.addOnCommandResultListener(commandResult -> {
            switch (commandResult.getResultType()) {
                case Success:
                    Boolean result = (Boolean) commandResult.getResult();
                    Message msg = handler.obtainMessage();
                    msg.obj = result;
                    msg.what = CHECK_ISLAST_TE_ADMIN_SUCCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message msg2 = handler.obtainMessage();
                    if (commandResult.getError() != null) {
                        msg2.obj = commandResult.getError().getMessage();
                    }
                    msg2.what = CHECK_ISLASTADMIN_FAILED;
                    handler.sendMessage(msg2);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(createCommand);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(msg);
        }
    }


    /**
     * Same flow as checkIsLastTeAdmin, but asks the launcher module and answers with
     * CHECK_ISLAST_UE_ADMIN_SUCCESS. Both checks share one failure code.
     */
    private void checkIsLastUeAdmin(String entityId) {
        Command createCommand = Command.create("/lornevo/ILauncherModule/isLastAdmin", entityId);
        createCommand.addOnCommandResultListener(commandResult -> {
            switch (commandResult.getResultType()) {
                case Success:
                    Boolean result = (Boolean) commandResult.getResult();
                    Message msg = handler.obtainMessage();
                    msg.obj = result;
                    msg.what = CHECK_ISLAST_UE_ADMIN_SUCCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message msg2 = handler.obtainMessage();
                    if (commandResult.getError() != null) {
                        msg2.obj = commandResult.getError().getMessage();
                    }
                    msg2.what = CHECK_ISLASTADMIN_FAILED;
                    handler.sendMessage(msg2);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(createCommand);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(msg);
        }
    }
    /**
     * Sends the delete with a null second argument. Both outcomes reach the handler as
     * DELETE_SESSION codes, which close the progress dialog and, on failure, toast the error.
     */
    public void deleteTopicEntity(TopicEntity top) {
        Command command = Command.create("/lornevo/ISessionModule/deleteTopicEntity", top, null);
        command.addOnCommandResultListener(commandResult -> {
            switch (commandResult.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (commandResult.getError() != null) {
                        msg.obj = commandResult.getError().getMessage();
                    }
                    msg.what = DELETE_SESSION_FAILED;
                    handler.sendMessage(msg);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Uses the same DELETE_SESSION codes as deleteTopicEntity, so the handler treats a terminate
     * and a delete the same way.
     */
    public void terminateTopicEntity(TopicEntity top) {
        Command command = Command.create("/lornevo/ISessionModule/terminateTopicEntity", top);
        command.addOnCommandResultListener(commandResult -> {
            switch (commandResult.getResultType()) {

                case Success:
                    handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if(commandResult.getError() != null) {
                        msg.obj = commandResult.getError().getMessage();
                    }
                    msg.what = DELETE_SESSION_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg);
        }
    }


    /**
     * Launcher counterpart of deleteTopicEntity. Its outcomes arrive as DELETE_LAUNCHER codes.
     */
    public void deleteLauncher(UrlEntity entity) {
        Command command = Command.create("/lornevo/ILauncherModule/deleteLauncher", entity, null);
        command.addOnCommandResultListener(commandResult -> {
            switch (commandResult.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (commandResult.getError() != null) {
                        msg.obj = commandResult.getError().getMessage();
                    }
                    msg.what = DELETE_LAUNCHER_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Uses the same DELETE_LAUNCHER codes as deleteLauncher, so their results are handled
     * identically.
     */
    protected void terminateUrlEntity(UrlEntity entity) {
        Command command = Command.create("/lornevo/ILauncherModule/terminateUrlEntity", entity);
        command.addOnCommandResultListener(commandResult -> {
            switch (commandResult.getResultType()) {

                case Success:
                    handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (commandResult.getError() != null) {
                        msg.obj = commandResult.getError().getMessage();
                    }
                    msg.what = DELETE_LAUNCHER_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * Shows the progress dialog itself, whereas the delete paths rely on their callers to show it.
     * On success the new value is written locally through DataUtil before the handler is told; on
     * failure nothing local changes and the list is not refreshed here.
     */
    public void updateDoNotDistrubValue2Server(String entityId, final boolean oblivious) {
        showLoadingDialog();
        Command command = Command.create("/acucom/ISessionModule/updateDoNotDistrubValue2Server", entityId, oblivious);
        command.addOnCommandResultListener(commandResult -> {
            switch (commandResult.getResultType()) {
                case Success:
                    // 更新本地内存
                    DataUtil.updateDoNotDistrubValue2SpAndRuntime(entityId, oblivious);
                    handler.sendEmptyMessage(UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (commandResult.getError() != null) {
                        msg.obj = commandResult.getError().getMessage();
                    }
                    msg.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
                    handler.sendMessage(msg);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
            handler.sendMessage(msg);
        }

    }

    /**
     * Pins or unpins a topic in Runtime's top map, recording the pin time as the current
     * wall-clock time in milliseconds. Pinning an id that is already pinned, or unpinning one that
     * is absent, changes nothing.
     */
    private void dealWithSetOrCancelTopEntityLogical(String entityId, boolean settop) {
        boolean changed = false;

        if (settop) {
            if (!com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(entityId)) {
                TopEntity topEntity = new TopEntity();
                topEntity.seteId(entityId);
                topEntity.setTopTime(System.currentTimeMillis());
                com.lornevo.runtime.Runtime.getInstance().getTopDataMap().put(topEntity.geteId(), topEntity);
                changed = true;
            }
        } else {
            if (com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(entityId)) {
                com.lornevo.runtime.Runtime.getInstance().getTopDataMap().remove(entityId);
                changed = true;
            }
        }
        // The map is persisted and a refresh posted only when something changed. The refresh then
        // rebuilds the list from Runtime.
        if (changed) {
            DataUtil.updateTopEntity(com.lornevo.runtime.Runtime.getInstance().getTopDataMap());
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        }
    }

    /**
     * Opens the clicked item. Topics go to SessionActivity, or to ThirdPartySession for wallboard
     * topics, with the id as sessionId; URL entities open in the browser or in WebViewActivity.
     */
    private void dealWithListViewItemOnClickedLogical(DataObject clickedObj) {
        if (clickedObj == null) {
            return;
        }
        if (clickedObj instanceof TopicEntity) {
            Class<?> clazz = SessionActivity.class;
            TopicEntity topicEntity = (TopicEntity) clickedObj;
            if("robotpost.wallboard".equals(topicEntity.getType())){
                clazz = ThirdPartySession.class;
            }
            if (!isAdded() || activity == null)
                return;
            Intent it = new Intent(activity, clazz);
            // Adds the unread and temporary-unread counts. For example, 0 and 2 give 2 > 0, which
            // sets clickedHadUnread; this class sets the flag but never clears it.
            if ((topicEntity).getUnread() + ((TopicEntity) clickedObj).getTempUnread() > 0) {
                clickedHadUnread = true;
            }
            it.putExtra("sessionId", topicEntity.getId());
            startActivity(it);
        } else if (clickedObj instanceof UrlEntity) {
            UrlEntity ue = (UrlEntity) clickedObj;

            if (!isAdded() || activity == null)
                return;
            String ueType = ue.getType();
            if ("web".equals(ueType) && ue.getUrl() != null) {//如果url type 是web 那么直接用系统外部浏览器打开
                Utils.callForBrowser(activity, ue.getUrl());

            }else {// otherwise open it in the in-app web view
                Intent it = new Intent(activity, WebViewActivity.class);
                it.putExtra("modelType", "openweblink");
                it.putExtra("ueType", ueType);
                // The URL handed to the web view is built by DataUtil.formatUeUrl rather than
                // taken straight from ue.getUrl().
                String url = DataUtil.formatUeUrl(activity, ue);
                it.putExtra("url", url);
                it.putExtra("ueId", ue.getId());
                startActivity(it);
            }

            // Runs for every opened URL entity, whichever branch opened it.
            NotificationManagerCtl.getInstance().cancelAllNotify();
        }
    }


    @Override
    public void onClick(View view) {
    }
    
    @Override
    public void onEvent(List<UIEvent> eventList) {
        // While AppBuffer.isFromUILogin is set, each batch tries to close the loading dialog
        // opened by initData; a NullPointerException from that call is ignored.
        if (AppBuffer.isFromUILogin) {
            try {
                if (isAdded() && activity != null)
                    ProgressDialogUtil.dismiss(activity);
            } catch (NullPointerException e) {
                //ignore
            }
        }
        // Each matching event posts its own refresh. A batch with three session changes therefore
        // rebuilds the list three times.
        for (UIEvent event : eventList) {
            if (event == null) {
                continue;
            }
            if (event instanceof SessionListChangedEvent || event instanceof SpringboardChangedEvent) {
                // 刷新获取最新数据
                handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
            }
        }

    }

    /**
     * Every action works on longClickedObj. The alert and pin items carry the current state in
     * their titles, set in onCreateContextMenu, so the title decides the direction: a title equal
     * to cmenu_turn_off_alert sends true, and one equal to cmenu_settop pins.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogEx.d(TAG, "onContextItemSelected()");
        int id = item.getItemId();
        if (id == R.id.mainf_delete) {
            if (longClickedObj instanceof TopicEntity) {
                preShowTeDialog(((TopicEntity) longClickedObj));
            } else if (longClickedObj instanceof UrlEntity) {
                preShowUeDialog(((UrlEntity) longClickedObj));
            }
        } else if (id == R.id.mainf_te_turnalert) {
            if (longClickedObj instanceof TopicEntity) {
                updateDoNotDistrubValue2Server(((TopicEntity) longClickedObj).getId(), getString(R.string.cmenu_turn_off_alert).contentEquals(item.getTitle()));
            }

        } else if (id == R.id.mainf_link_edit) {
            if (!isAdded() || activity == null)
                return super.onContextItemSelected(item);
            // Opens the member list with the long-clicked entity's id as ueId.
            Intent it = new Intent(activity, UeMemberListActivity.class);
            it.putExtra("ueId", longClickedObj.getId());
            startActivity(it);

        } else if (id == R.id.mainf_te_settop) {
            if (longClickedObj instanceof TopicEntity) {
                String entityId = ((TopicEntity) longClickedObj).getId();
                dealWithSetOrCancelTopEntityLogical(entityId, getString(R.string.cmenu_settop).contentEquals(item.getTitle()));
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reads the first four items of mix_fragment_cotextmenu by position, so that menu must keep at
     * least four items in this order. Items 0 and 1 get titles that mirror the pin and
     * do-not-disturb state in Runtime, which onContextItemSelected compares later.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        LogEx.d(TAG, "onCreateContextMenu()");
        if (isAdded() && activity != null) {
            activity.getMenuInflater().inflate(R.menu.mix_fragment_cotextmenu, menu);
            MenuItem menuItem0 = menu.getItem(0);
            MenuItem menuItem1 = menu.getItem(1);
            MenuItem menuItem2 = menu.getItem(2);
            MenuItem menuItem3 = menu.getItem(3);
            if (longClickedObj instanceof TopicEntity) {
                TopicEntity top = ((TopicEntity) longClickedObj);

                if ("robotpost.wallboard".equals(top.getType())) {
                    // third-party posts have no menu items
                    menuItem0.setVisible(false);
                    menuItem1.setVisible(false);
                    menuItem2.setVisible(false);
                    menuItem3.setVisible(false);
                    // Returns before the superclass call, leaving the menu with all four items
                    // hidden.
                    return;
                } else {
                    menuItem2.setVisible(false);
                    //设置menu禁言和取适禁言字样
                    if (com.lornevo.runtime.Runtime.getInstance().getDoNotDisturbSet().contains(top.getId())) {
                        menuItem1.setTitle(getString(R.string.cmenu_turn_on_alert));
                    } else {
                        menuItem1.setTitle(getString(R.string.cmenu_turn_off_alert));
                    }
                    //设置menu置顶和取消置顶字样
                    if (com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(top.getId())) {
                        menuItem0.setTitle(getString(R.string.cmenu_canceltop));
                    } else {
                        menuItem0.setTitle(getString(R.string.cmenu_settop));
                    }
                }
            } else if (longClickedObj instanceof UrlEntity) {
                UrlEntity url = ((UrlEntity) longClickedObj);
                //for ue
                menuItem0.setVisible(false);
                menuItem1.setVisible(false);
                // item 2 is shown only for web links whose participants are editable
                if ("web".equals(url.getType()) && url.getPerm() != null && url.getPerm().getEditParticipants() == 1) {
                    menuItem2.setVisible(true);
                } else {
                    menuItem2.setVisible(false);
                }
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    // “创建群聊”按钮 单击事件处理
    private void turn2ChatCreateActivity() {
        Intent it = new Intent(getActivity(), CreateChatGroupActivity.class);
        it.putExtra("wherefrom", 101);
        it.putExtra("curIsRoot", true);
        startActivityForResult(it, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        LogEx.d(TAG, "call onAttach");
        // The host must be an AcuMain1Activity, or the cast throws ClassCastException. activity is
        // set before super.onAttach, so it is ready for the lifecycle calls that follow.
        this.activity = ((AcuMain1Activity) activity);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        LogEx.d(TAG, "call onDetach");
        // Once activity is null, later handler messages and the guarded methods return without
        // touching the UI.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        LogEx.d(TAG, "onDestroyView: ");
        super.onDestroyView();
        // Ends the connectivity subscription, so no broadcast reaches mFlErrorItem after its view
        // is gone.
        mCompositeDisposable.clear();
        unregisterForContextMenu(cmTempView);
        // initMixListener registers again when the next view is built. Each call takes the
        // fragment off one event class, and it is on two.
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterEventListener", this);
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterEventListener", this);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point that moves the list to the next topic with unread messages.
     */
    public void onDoubleClicked() {
        Log.d(TAG, "onDoubleClicked: ");
        scroll2PosByDoubleClick();
    }

    private void scroll2PosByDoubleClick() {
        // Returns without scrolling, and leaves the stored position as it is, when the fragment is
        // detached or the list is empty.
        if (activity == null || !isAdded() || mixList == null || mixList.size() == 0) {
            return;
        }
        // getNextUnreadTopPos adds to unreadNum and may set cycleFlag, so both are reset right
        // after each search.
        int nextPos2InsertUnreadTopMsg = getNextUnreadTopPos();
        unreadNum = 0;
        cycleFlag = false;
        Log.d(TAG, "scroll2PosByDoubleClick: preUnreadPos == " + curTopUnreadTePos + " get Pos == " + nextPos2InsertUnreadTopMsg);
        curTopUnreadTePos = nextPos2InsertUnreadTopMsg;
        // Scrolls with an 8 px gap above the row. Clearing userScrolled stops the idle state
        // reached by this scroll from overwriting the stored position.
        getListView().smoothScrollToPositionFromTop(curTopUnreadTePos, 8);
        userScrolled = false;

    }

    /**
     * Example: a five-item list with unread topics at 1 and 3. With curTopUnreadTePos at 1 the
     * loop stops at 3. With it at 3 there is no later unread row, so at the last index unreadNum
     * is 2, the position resets to 0, cycleFlag is set, and the recursive call stops at 1. With no
     * unread topics the result is 0.
     */
    private int getNextUnreadTopPos() {
        // position of the next topic with unread messages after curTopUnreadTePos
        Log.d(TAG, "getNextUnreadTopPos: ");
        int mostUnreadTePos = 0;
        for (int i = 0; i < mixList.size(); i++) {
            DataObject tempobj = mixList.get(i);
            // topics with unread messages
            if (tempobj instanceof TopicEntity && ((TopicEntity) tempobj).getUnread() > 0) {
                unreadNum++;
                // after the current position, or at it once the search has wrapped around
                if (i > curTopUnreadTePos || (cycleFlag && i == curTopUnreadTePos)) {
                    mostUnreadTePos = i;
                    break;
                }
            }
            // At the last index, if any unread topic was seen, the search restarts from the top.
            // The recursion ends because, with the position at 0 and cycleFlag set, any unread row
            // matches.
            if (i == mixList.size() - 1) {
                if (unreadNum > 0) {
                    // nothing found after the current position: restart from the top
                    curTopUnreadTePos = 0;
                    cycleFlag = true;
                    mostUnreadTePos = getNextUnreadTopPos();
                }
            }
        }
        return mostUnreadTePos;
    }
}
