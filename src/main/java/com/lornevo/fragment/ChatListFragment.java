/*
 * Shows the current user's chat sessions and, on some OEM builds, link entries in one RecyclerView
 * list, built from Runtime data and rebuilt whenever a session-list or springboard event arrives.
 * Async commands for admin checks, deletes, terminates and do-not-disturb updates all report back
 * by posting a message to MyHandler. MyHandler then does the UI work: refreshing the list,
 * dismissing the loading dialog, and showing toasts or the delete dialogs. A long press stores the
 * item in longClickedObj and opens a context menu on a hidden anchor view. The menu handlers and
 * the admin-check results read that field, so it must stay unchanged until a flow finishes.
 * onDoubleClicked steps the list through sessions that have unread messages.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.adapter.ChatListDataAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.MixComparator;
import com.lornevo.util.Utils;
import com.lornevo.view.RxBroadcastReceiver;
import com.lornevo.view.util.NetUtil;
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.google.android.material.appbar.AppBarLayout;
import com.orhanobut.logger.Logger;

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
 * Implements EventListener so the event module can deliver UIEvents to onEvent; initMixListener
 * registers it and onDestroyView unregisters it. onClick has an empty body, so the OnClickListener
 * side has no effect.
 */
public class ChatListFragment extends Fragment implements EventListener<UIEvent>, View.OnClickListener {

    private static final String TAG = "ChatListFragment";

    /**
     * Message codes (the what values) handled by MyHandler. LOAD_NETDATA_SUCCESS and
     * REFRESH_LISTVIEW_FORCHANGE share one branch that rebuilds the list.
     */
    private static final int LOAD_NETDATA_SUCCESS = 0;
    private static final int REFRESH_LISTVIEW_FORCHANGE = 2;//session中有变化更新列表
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
     * 混合会话列表
     */
    private SortedMap<String, DataObject> mixList = new SortedMap<>();
    /**
     * 混合会话适配器
     */
    private ChatListDataAdapter mixAdapter;
    /**
     * Set in onAttach and cleared in onDetach. Most UI paths check it for null together with
     * isAdded(), because async results can arrive after the fragment has left its activity.
     */
    private AcuMain1Activity activity;

    /**
     * Hidden anchor view registered for the context menu. Calling showContextMenu on it opens the
     * menu for whatever item longClickedObj holds.
     */
    private View cmTempView;
    /**
     * 长按对象的持有者
     */
    private DataObject longClickedObj;
    /**
     * Current user, read in onActivityCreated. DataUtil.getTeTileLogical uses it to build session
     * titles in the topic delete dialogs.
     */
    private SimpleUser loginer;

    /**
     * Holds the connectivity broadcast subscription. onDestroyView clears it so the receiver does
     * not outlive the view.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * List position of the last unread session jumped to by a double click, or the first visible
     * position after the user scrolls. getNextUnreadTopPos searches from just past it.
     */
    private int curTopUnreadTePos = 0;
    /**
     * Set by the touch listener when a drag moves more than 10 pixels. Cleared after each
     * double-click jump, so only a later finger scroll lets the scroll listener move
     * curTopUnreadTePos.
     */
    private boolean userScrolled;
    /**
     * Raw Y at finger down and at finger up, compared to decide whether a gesture counts as a user
     * scroll.
     */
    private int mStartY = 0;
    private int mLastY = 0;
    /**
     * Placeholder rows shown by showSke while the first load is pending. The next list refresh in
     * MyHandler hides them.
     */
    private RecyclerViewSkeletonScreen mSkeletonScreen;
    private RecyclerView mRvList;
    private FrameLayout mFlErrorItem;
    private AppBarLayout mAppbar;
    private TextView errorText;
    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * fragment. It keeps only a weak reference back to this fragment.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers the anchor for the context menu and sets up the action bar before returning
        // the view. The list itself is wired later, in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_session_chat_list, container, false);
        cmTempView = view.findViewById(R.id.context_menu_temp_view);
        mRvList = view.findViewById(R.id.rv_list);
        mFlErrorItem = view.findViewById(R.id.fl_error_item);
        mAppbar = view.findViewById(R.id.appbar);
        registerForContextMenu(cmTempView);
        // Both calls need activity, which onAttach has set by the time the view is created; while
        // it is null they do nothing.
        initActionBar();
        getOverflowMenu();
        setHasOptionsMenu(true);
        return view;
    }


    /**
     * 标题栏设置
     */
    private void initActionBar() {
        // Titles the bar with the message string and turns off both the home icon and the up
        // arrow.
        if (this.isAdded() && activity != null) {
            //ActionBar 设置
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                AppBarNewUtil.setBackgroundDrawable(actionBar, activity);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setTitle(getString(R.string.buttom_message));
            }
        }
    }

    /**
     * Uses reflection to clear the private sHasPermanentMenuKey flag on ViewConfiguration, so the
     * action bar shows the overflow button even on devices with a hardware menu key. If the field
     * is missing or not writable, the exception is printed and the menu is left as the platform
     * decides.
     */
    private void getOverflowMenu() {
        try {
            if (this.isAdded() && activity != null) {
                ViewConfiguration config = ViewConfiguration.get(getActivity());
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);//强制显示溢出菜单
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only inflates the items; onPrepareOptionsMenu chooses their icons each time the menu is
        // prepared.
        inflater.inflate(R.menu.main_actionbar_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both ids must exist in main_actionbar_menu, because the items are used below without a
        // null check.
        MenuItem item_notify = menu.findItem(R.id.menu_notify);
        MenuItem item_new = menu.findItem(R.id.menu_new);
        if (this.isAdded() && activity != null) {
            // The notify icon switches to its "new" variant while the host activity's
            // isTimeLineHadNew flag is set. Invalidating the options menu re-runs this check.
            if (activity.isTimeLineHadNew) {
                item_notify.setIcon(R.drawable.header_icon_noti_new);
            } else {
                item_notify.setIcon(R.drawable.header_icon_noti);
            }
            // The oem_name resource picks the icon: "dga" builds get the chat icon and every other
            // value gets the add icon.
            if (activity.getString(R.string.oem_name).equals("dga")) {
                item_new.setIcon(R.drawable.actionbar_chat_icon);
            } else {
                item_new.setIcon(R.drawable.actionbar_add_icon);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Once detached, selections fall through to the default handling without starting
        // anything.
        if (!this.isAdded() || activity == null) {
            return super.onOptionsItemSelected(item);
        }
        if (id == R.id.menu_notify) {
            startActivity(new Intent(getActivity(), AcuNotifyActivity.class));
        } else if (id == R.id.menu_search) {
            startActivity(new Intent(getActivity(), SearchFunctionActivity.class));
        } else if (id == R.id.menu_new) {
            turn2ChatCreateActivity();
        } else {
            // Any other item only shows a fixed toast; the super call still runs for every id.
            Toast.makeText(getActivity(), "You clicked Other", Toast.LENGTH_LONG).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //init adapter data and listview
        initListView();
        // initListView has already built mixAdapter, which both showSke and the refresh branch of
        // MyHandler use. Event registration comes after, so refreshes find the adapter ready.
        initData();
        initMixListener();
        // The offline banner is inflated into mFlErrorItem here, and errorText keeps its message
        // view. updataNetstatus hides the container.
        View inflate = View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
        mFlErrorItem.addView(inflate);
        errorText = inflate.findViewById(R.id.tv_connect_errormsg);
        loginer = Runtime.getInstance().getCurrentUser();
        // Listens for connectivity broadcasts for as long as the view lives, and each one re-reads
        // the network state through NetUtil. The subscription goes into mCompositeDisposable,
        // which onDestroyView clears.
        Disposable networkDisposable = RxBroadcastReceiver.create(getContext(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .subscribe(intent -> {
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        NetUtil.getNetWorkState(activity);
                    }
                });
        mCompositeDisposable.add(networkDisposable);
    }

    /**
     * Fills mixList synchronously from Runtime. If the login came through the UI and nothing is
     * loaded yet, skeleton rows are shown until an event-driven refresh arrives. Otherwise a
     * refresh message is posted at once, and the handler rebuilds the list again from Runtime.
     */
    private void initData() {
        mixList.putAll(mixDataFromRuntime());
        if (AppBuffer.isFromUILogin && mixList.size() == 0) {
            showSke();
        } else {
            LogEx.d(TAG, "initData mixList.size()= " + mixList.size());
            handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
        }
    }

    /**
     * Registers this fragment twice with the event module, once per event class. A failure for one
     * class is printed and does not stop the other. onDestroyView removes both registrations.
     */
    private void initMixListener() {
        try {
            CommandCenter.getInstance().executeCommand(
                    "/lornevo/IEventModule/registerEventListener", this,
                    SessionListChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
        try {
            CommandCenter.getInstance().executeCommand(
                    "/lornevo/IEventModule/registerEventListener", this,
                    SpringboardChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * 合并会话和链接实体并排序
     */
    private SortedMap<String, DataObject> mixDataFromRuntime() {
        // Merges topics, and on some builds link entries, into one list, sorts it with
        // MixComparator, then keys it by id. For example, on a "dga" build a topic of type
        // robotpost.wallboard is skipped. On a "mixin" build every UrlEntity is appended too, and
        // on "oblerex" or any other name only topics are kept. The list is raw-typed because it
        // holds both entity types.
        List uList = new ArrayList<>();
        Context context = Runtime.getInstance().getContext();
        String oemName = context.getString(R.string.oem_name);
        for (int i = 0; i < Runtime.getInstance().getAllTopicEntity().size(); i++) {
            TopicEntity oldEntity = (TopicEntity) Runtime.getInstance().getAllTopicEntity().get(i);
            if (oemName.equals("dga") && oldEntity != null && "robotpost.wallboard".equals(oldEntity.getType())) {
                continue;
            } else {
                uList.add(Runtime.getInstance().getAllTopicEntity().get(i));
            }
        }
        if (TextUtils.equals("oblerex", oemName)) {
            //Nothing to do now
        } else if (TextUtils.equals("mixin", oemName)) {
            for (int i = 0; i < Runtime.getInstance().getAllUrlEntity().size(); i++) {
                uList.add(Runtime.getInstance().getAllUrlEntity().get(i));
            }
        }
        Collections.sort(uList, new MixComparator());
        // Null entries are skipped here. The new map replaces mixList on each refresh, so the list
        // mirrors Runtime as of that refresh.
        SortedMap<String, DataObject> map = new SortedMap<>();
        for (DataObject entity : (List<DataObject>) uList) {
            if (entity != null) {
                map.put(entity.getId(), entity);
            }
        }
        uList.clear();
        return map;
    }


    /**
     * The adapter is only built while attached, but the scroll and touch listeners below are set
     * either way.
     */
    private void initListView() {
        if (this.isAdded() && activity != null) {
            mixAdapter = new ChatListDataAdapter(activity, handler);
            // The long press stores the item before opening the menu, because onCreateContextMenu
            // and onContextItemSelected read longClickedObj rather than any menu info.
            mixAdapter.setOnItemLongClickListener(object -> {
                longClickedObj = object;
                cmTempView.showContextMenu();
            });
            // MyHandler calls setMixData again with a freshly built map whenever it rebuilds the
            // list.
            mixAdapter.setMixData(mixList);
            mLinearLayoutManager = new LinearLayoutManager(activity);
            mRvList.setLayoutManager(mLinearLayoutManager);
            mRvList.setAdapter(mixAdapter);
        }
        mRvList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a finger-driven scroll that has come to rest updates the double-click start
                // point. If the first visible row is the current target or the row just above it,
                // the target is kept. For example, with curTopUnreadTePos 7, coming to rest at 6
                // or 7 keeps 7, while coming to rest at 12 moves it to 12.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && userScrolled) {
                    int firstVisibleItemPos = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPos == curTopUnreadTePos || firstVisibleItemPos + 1 == curTopUnreadTePos) {
                        return;
                    }
                    curTopUnreadTePos = firstVisibleItemPos;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // 手指抬起时滑动距离超过10像素，视为用户手动滚动过
        mRvList.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    mLastY = (int) event.getRawY();
                    if (Math.abs(mLastY - mStartY) > 10) {
                        userScrolled = true;
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the RecyclerView, so scrolling and item clicks
            // still work.
            return false;
        });
    }

    /**
     * Hides the network error banner; nothing in this class makes it visible again.
     */
    public void updataNetstatus() {
        mFlErrorItem.setVisibility(View.GONE);
    }

    /**
     * Shows the shared loading dialog. Cancelling it cancels every command whose path matches
     * /lornevo/.* and then closes the dialog. Does nothing once detached.
     */
    public void showLoadingDialog() {
        if (!this.isAdded() || activity == null) {
            return;
        }
        ProgressDialogUtil.showLoading(activity, dialog -> {
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }

    /**
     * Binds ten shimmer placeholder rows over the list, with mixAdapter as the adapter to restore.
     * MyHandler hides them on the next list refresh.
     */
    private void showSke() {
        mSkeletonScreen = Skeleton.bind(mRvList)
                .count(10)
                .angle(20)
                .load(R.layout.item_skeleton_session)
                .adapter(mixAdapter)
                .duration(1000)
                .color(R.color.shimmer_color)
                .show();
    }

    /**
     * Without permission data there is nothing to check, so the ordinary dialog opens directly.
     * Otherwise the admin check runs async, and MyHandler reopens the dialog for longClickedObj,
     * not for this argument, so longClickedObj must still be this entry.
     */
    private void preShowUeDialog(UrlEntity ue) {
        if (ue == null || ue.getPerm() == null) {
            showUeDeleteDialog(ue, false);
        } else {
            showLoadingDialog();
            checkIsLastUeAdmin(ue.getId());
        }
    }

    /**
     * Builds one of two dialogs. For the last admin, confirm opens SetAdminActivity with type 1
     * and action 1, and the neutral button calls terminateUrlEntity. Otherwise, confirm calls
     * deleteLauncher. Either action is refused with a toast when getDelete() is 0.
     */
    private void showUeDeleteDialog(final UrlEntity ue, boolean isLastAdmin) {
        String message = null;
        String yesStr = getString(R.string.dialog_positive);
        String noStr = getString(R.string.dialog_cancel);
        String noStr2 = null;
        if (isLastAdmin) {
            yesStr = getString(R.string.dialog_confirm);
            noStr2 = getString(R.string.dialog_neutral);
            // The type label fills both placeholders of the notice. A type other than eventurl,
            // survey or web leaves it null.
            String singalString = null;
            if ("eventurl".equals(ue.getType())) {
                singalString = getString(R.string.delete_islastadmin_type_event);
            }
            if ("survey".equals(ue.getType())) {
                singalString = getString(R.string.delete_islastadmin_type_survey);
            }
            if ("web".equals(ue.getType())) {
                singalString = getString(R.string.delete_islastadmin_type_link);
            }
            if (this.isAdded() && activity != null) {
                message = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, new String[]{singalString, singalString});
            }
        } else {
            // A getDelete() of 3 selects the terminate notice and 1 selects the group notice. Any
            // other value leaves message null, so the dialog shows only its buttons.
            if ((ue.getPerm() != null) && (ue.getPerm().getDelete() == 3)) {
                if (this.isAdded() && activity != null) {
                    message = I18nUtils.formatString(activity, R.string.dialog_url_terminate_notice, new String[]{"\"" + ue.getTitle() + "\""});
                }
            } else if (((ue.getPerm() != null) && (ue.getPerm().getDelete() == 1)) && this.isAdded() && activity != null) {
                message = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, new String[]{"\"" + ue.getTitle() + "\""});
            }
        }
        if (isLastAdmin) {
            if (this.isAdded() && activity != null) {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(message)
                        .setPositiveButton(yesStr, (dialog, which) -> {
                            // This branch is reached only after preShowUeDialog found a non-null
                            // perm, so getPerm() is read without a check.
                            if (ue.getPerm().getDelete() != 0) {
                                Intent intent = new Intent(activity, SetAdminActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("entityId", ue.getId());
                                intent.putExtra("action", 1);
                                startActivity(intent);
                            } else {
                                Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(noStr, (dialog, which) -> {

                        })
                        .setNeutralButton(noStr2, (dialog, which) -> {
                            if (ue.getPerm().getDelete() != 0) {
                                showLoadingDialog();
                                terminateUrlEntity(ue);
                            } else {
                                Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                            }
                        })
                        .create()
                        .show();
            }
        } else {
            if (this.isAdded() && activity != null) {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(message)
                        .setPositiveButton(yesStr, (dialog, which) -> {
                            // Here perm may be null, because preShowUeDialog skips the admin check
                            // in that case, so it is tested before getDelete() is read.
                            if (ue.getPerm() != null && ue.getPerm().getDelete() != 0) {
                                showLoadingDialog();
                                deleteLauncher(ue);
                            } else {
                                Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(noStr, (dialog, which) -> {

                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Same split as preShowUeDialog: with no permission data there is no admin check. Otherwise
     * the result comes back as CHECK_ISLAST_TE_ADMIN_SUCCESS and reopens the dialog for
     * longClickedObj.
     */
    private void preShowTeDialog(TopicEntity entity) {
        if (entity == null || entity.getPerm() == null) {
            showTeDialog(entity, false);
        } else {
            showLoadingDialog();
            checkIsLastTeAdmin(entity.getId());
        }
    }

    /**
     * Returns early when detached, because every string and dialog below needs activity.
     */
    private void showTeDialog(final TopicEntity entity, boolean isLastAdmin) {
        if (!this.isAdded() || activity == null) {
            return;
        }
        String yesStr = getString(R.string.dialog_positive);
        String noStr = getString(R.string.dialog_cancel);
        String noStr2 = null;
        String message = "";
        // The last-admin notice uses the chat label for both placeholders.
        if (isLastAdmin) {
            yesStr = getString(R.string.dialog_confirm);
            noStr2 = getString(R.string.dialog_neutral);
            String signalString = getString(R.string.delete_islastadmin_type_chat);
            message = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, new String[]{signalString, signalString});
        } else {
            // Single and assistant chats use the single-chat notice, and every other type uses the
            // group notice. In both cases a getDelete() of 3 switches to the terminate notice. The
            // quoted title comes from DataUtil.getTeTileLogical with the current user.
            if (TextUtils.equals("singlechat", entity.getType()) || TextUtils.equals("assistant", entity.getType())) {
                //单聊
                if ((entity.getPerm() != null) && (entity.getPerm().getDelete() == 3)) {
                    message = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, new String[]{"\"" + DataUtil.getTeTileLogical(entity, loginer) + "\""});
                } else {
                    message = I18nUtils.formatString(activity, R.string.dialog_singlechat_notice, new String[]{"\"" + DataUtil.getTeTileLogical(entity, loginer) + "\""});
                }
            } else {
                //群聊
                if ((entity.getPerm() != null) && (entity.getPerm().getDelete() == 3)) {
                    message = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, new String[]{"\"" + DataUtil.getTeTileLogical(entity, loginer) + "\""});
                } else {
                    message = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, new String[]{"\"" + DataUtil.getTeTileLogical(entity, loginer) + "\""});
                }
            }
        }
        // For the last admin, confirm opens SetAdminActivity with type 0, and neutral terminates
        // the topic after a getDelete() check. Otherwise, confirm deletes it. The delete and
        // terminate paths show the loading dialog first, and MyHandler dismisses it when the
        // result message arrives.
        if (isLastAdmin) {
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(message)
                    .setPositiveButton(yesStr, (dialog, which) -> {
                        Intent intent = new Intent(activity, SetAdminActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("entityId", entity.getId());
                        intent.putExtra("action", 1);
                        startActivity(intent);
                    })
                    .setNegativeButton(noStr, (dialog, which) -> {

                    })
                    .setNeutralButton(noStr2, (dialog, which) -> {
                        if (entity.getPerm().getDelete() != 0) {
                            showLoadingDialog();
                            terminateTopicEntity(entity);
                        } else {
                            Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                        }
                    })
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setMessage(message)
                    .setPositiveButton(yesStr, (dialog, which) -> {
                        if (entity.getPerm() != null && entity.getPerm().getDelete() != 0) {
                            showLoadingDialog();
                            deleteTopicEntity(entity);
                        } else {
                            Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                        }
                    })
                    .setNegativeButton(noStr, (dialog, which) -> {

                    })
                    .create()
                    .show();
        }
    }

    /**
     * Asks the session module whether the current user is the last admin of topic id. Both the
     * command's result listener and an MException thrown by sendCommand end as a handler message.
     * Success posts CHECK_ISLAST_TE_ADMIN_SUCCESS with a Boolean; failure posts
     * CHECK_ISLASTADMIN_FAILED with the error text, which stays null when the result carries no
     * error.
     */
    private void checkIsLastTeAdmin(String id) {
        Command command = Command.create("/lornevo/ISessionModule/isLastTeAdmin", id);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    // If this Boolean is null, MyHandler dismisses the loading dialog and opens no
                    // dialog.
                    Boolean isLast = (Boolean) result.getResult();
                    Message msg2 = handler.obtainMessage();
                    msg2.obj = isLast;
                    msg2.what = CHECK_ISLAST_TE_ADMIN_SUCCESS;
                    handler.sendMessage(msg2);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    if (result.getError() != null) {
                        msg1.obj = result.getError().getMessage();
                    }
                    msg1.what = CHECK_ISLASTADMIN_FAILED;
                    handler.sendMessage(msg1);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg3 = handler.obtainMessage();
            msg3.obj = e.getMessage();
            msg3.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(msg3);
        }
    }

    /**
     * Same flow as checkIsLastTeAdmin but against the launcher module, reporting
     * CHECK_ISLAST_UE_ADMIN_SUCCESS. Failures share CHECK_ISLASTADMIN_FAILED.
     */
    private void checkIsLastUeAdmin(String id) {
        Command command = Command.create("/lornevo/ILauncherModule/isLastAdmin", id);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    Boolean isLast = (Boolean) result.getResult();
                    Message msg2 = handler.obtainMessage();
                    msg2.obj = isLast;
                    msg2.what = CHECK_ISLAST_UE_ADMIN_SUCCESS;
                    handler.sendMessage(msg2);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    if (result.getError() != null) {
                        msg1.obj = result.getError().getMessage();
                    }
                    msg1.what = CHECK_ISLASTADMIN_FAILED;
                    handler.sendMessage(msg1);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg3 = handler.obtainMessage();
            msg3.obj = e.getMessage();
            msg3.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(msg3);
        }
    }


    /**
     * Deletes a topic through the session module. On success the entry is removed from mixList
     * inside the listener, and DELETE_SESSION_SUCCESS then refreshes the adapter. A failure, from
     * the result or a thrown MException, posts DELETE_SESSION_FAILED with the message.
     */
    private void deleteTopicEntity(final TopicEntity entity) {
        Command command = Command.create("/lornevo/ISessionModule/deleteTopicEntity", entity, null);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    mixList.remove(entity.getId());
                    handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    if (result.getError() != null) {
                        msg1.obj = result.getError().getMessage();
                    }
                    msg1.what = DELETE_SESSION_FAILED;
                    handler.sendMessage(msg1);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg3 = handler.obtainMessage();
            msg3.obj = e.getMessage();
            msg3.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg3);
        }

    }

    /**
     * Same result handling as deleteTopicEntity, but sends the terminate command with only the
     * entity.
     */
    private void terminateTopicEntity(final TopicEntity entity) {
        Command command = Command.create("/lornevo/ISessionModule/terminateTopicEntity",
                entity);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {

                case Success:
                    mixList.remove(entity.getId());
                    handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    if (result.getError() != null) {
                        msg1.obj = result.getError().getMessage();
                    }
                    msg1.what = DELETE_SESSION_FAILED;
                    handler.sendMessage(msg1);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg3 = handler.obtainMessage();
            msg3.obj = e.getMessage();
            msg3.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg3);
        }

    }

    /**
     * Deletes a link entry. Unlike the topic paths it leaves mixList untouched, so success only
     * dismisses the loading dialog and notifies the adapter.
     */
    private void deleteLauncher(UrlEntity ue){
        Command command = Command.create("/lornevo/ILauncherModule/deleteLauncher",ue, null);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    if (result.getError() != null) {
                        msg1.obj = result.getError().getMessage();
                    }
                    msg1.what = DELETE_LAUNCHER_FAILED;
                    handler.sendMessage(msg1);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg3 = handler.obtainMessage();
            msg3.obj = e.getMessage();
            msg3.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(msg3);
        }
    }

    /**
     * Terminates a link entry, posting the same message codes as deleteLauncher.
     */
    private void terminateUrlEntity(UrlEntity ue) {
        Command command = Command.create("/lornevo/ILauncherModule/terminateUrlEntity", ue);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    if (result.getError() != null) {
                        msg1.obj = result.getError().getMessage();
                    }
                    msg1.what = DELETE_LAUNCHER_FAILED;
                    handler.sendMessage(msg1);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg3 = handler.obtainMessage();
            msg3.obj = e.getMessage();
            msg3.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(msg3);
        }
    }

    /**
     * Shows the loading dialog before sending, and both the Success and Failed branches post a
     * message that dismisses it. value is true when the menu item read the turn-off-alert text. On
     * success the value is saved locally through DataUtil before the success message refreshes the
     * list.
     */
    private void updateDoNotDistrubValue2Server(final String entityId, final boolean value) {
        showLoadingDialog();
        Command command = Command.create("/acucom/ISessionModule/updateDoNotDistrubValue2Server", entityId, value);

        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    //update doNotDistrubValue logical
                    DataUtil.updateDoNotDistrubValue2SpAndRuntime(entityId, value);
                    handler.sendEmptyMessage(UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    if (result.getError() != null) {
                        msg1.obj = result.getError().getMessage();
                    }
                    msg1.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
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
            Message msg3 = handler.obtainMessage();
            msg3.obj = e.getMessage();
            msg3.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
            handler.sendMessage(msg3);
        }
    }

    /**
     * Pins or unpins a topic in Runtime's top map, and persists the whole map only when it
     * actually changed. For example, setting top on an id already in the map does nothing: no save
     * and no refresh. Unpinning a pinned id removes it, saves, and posts
     * REFRESH_LISTVIEW_FORCHANGE so the list is rebuilt from Runtime.
     */
    private void dealWithSetOrCancelTopEntityLogical(String entityId, boolean isSetTop) {
        boolean isChange = false;
        if (isSetTop) {
            if (!Runtime.getInstance().getTopDataMap().containsKey(entityId)) {
                TopEntity entity = new TopEntity();
                entity.seteId(entityId);
                // The current time is stored as the pin time.
                entity.setTopTime(System.currentTimeMillis());
                Runtime.getInstance().getTopDataMap().put(entity.geteId(), entity);
                isChange = true;
            }

        } else {
            if (Runtime.getInstance().getTopDataMap().containsKey(entityId)) {
                Runtime.getInstance().getTopDataMap().remove(entityId);
                isChange = true;
            }
        }
        if (isChange) {
            DataUtil.updateTopEntity(Runtime.getInstance().getTopDataMap());
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        }
    }

    /**
     * Handles a tap forwarded by the adapter as MSG_ITEM_CLICKED. Topics open SessionActivity, or
     * ThirdPartySession for robotpost.wallboard, with the session id. A web link with a URL opens
     * in the browser, and any other link opens WebViewActivity with the URL formatted by DataUtil.
     * After a link opens, all notifications are cancelled.
     */
    private void dealWithListViewItemOnClickedLogical(DataObject object) {
        if (null == object) {
            return;
        }
        if (object instanceof TopicEntity) {
            TopicEntity entity = (TopicEntity) object;
            Class<?> gotoActivity = SessionActivity.class;
            if("robotpost.wallboard".equals(entity.getType())){
                gotoActivity = ThirdPartySession.class;
            }
            if (!this.isAdded() || activity == null) {
                return;
            }
            Intent intent = new Intent(activity, gotoActivity);
            // The static clickedHadUnread flag is set when unread plus temporarily unread counts
            // are above zero; for example, 0 + 2 sets it.
            if (entity.getUnread() + entity.getTempUnread() > 0) {
                clickedHadUnread = true;
            }
            intent.putExtra("sessionId", entity.getId());
            startActivity(intent);
        } else if (object instanceof UrlEntity) {
            UrlEntity entity = (UrlEntity) object;
            if (!this.isAdded() || activity == null) {
                return;
            }
            if ("web".equals(entity.getType()) && entity.getUrl() != null) {
                Utils.callForBrowser(activity, entity.getUrl());
            } else {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("modelType", "openweblink");
                intent.putExtra("ueType", entity.getType());
                intent.putExtra("url", DataUtil.formatUeUrl(activity, entity));
                intent.putExtra("ueId", entity.getId());
                startActivity(intent);
            }
            NotificationManagerCtl.getInstance().cancelAllNotify();
        }
    }

    @Override
    public void onEvent(List<UIEvent> events) {
        boolean isNormal = AppBuffer.isFromUILogin;
        if (isNormal) {
            try {
                this.isAdded();
            } catch (NullPointerException e) {

            }

        }
        // Only session-list and springboard events matter. However many arrive in one batch, a
        // single refresh message is posted, and the list is rebuilt on the handler's looper.
        ArrayList<UIEvent> nevents = new ArrayList<UIEvent>();
        for (UIEvent e : events) {
            if (e instanceof SessionListChangedEvent
                    || e instanceof SpringboardChangedEvent) {
                nevents.add(e);
            }
        }
        if (nevents.size() > 0) {
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        }
        Logger.d("send message sync: to ui");
    }

    //长按item上下文菜单处理
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Acts on longClickedObj, the item stored by the long-press listener. The alert and
        // set-top items are told apart from their opposites by their titles, which
        // onCreateContextMenu set for this item. Changing those titles there changes the choice
        // here.
        LogEx.d(TAG, "onContextItemSelected()");
        int id = item.getItemId();
        if (id == R.id.mainf_delete) {
            if (longClickedObj instanceof TopicEntity) {
                preShowTeDialog((TopicEntity) longClickedObj);
            } else if (longClickedObj instanceof UrlEntity) {
                preShowUeDialog((UrlEntity) longClickedObj);
            }
        } else if (id == R.id.mainf_te_turnalert) {
            if (longClickedObj instanceof TopicEntity) {
                // True when the title is the turn-off-alert text; that boolean is what gets sent
                // as the do-not-disturb value.
                boolean isTurnAlert = getString(R.string.cmenu_turn_off_alert).contentEquals(item.getTitle());
                updateDoNotDistrubValue2Server(((TopicEntity) longClickedObj).getId(), isTurnAlert);
            }
        } else if (id == R.id.mainf_link_edit) {
            if (this.isAdded() && activity != null) {
                Intent intent = new Intent(activity, UeMemberListActivity.class);
                // This item is visible only for UrlEntity items (see onCreateContextMenu), so
                // longClickedObj holds a link here.
                intent.putExtra("ueId", longClickedObj.getId());
                startActivity(intent);
            }
        } else if (id == R.id.mainf_te_settop) {
            if (longClickedObj instanceof TopicEntity) {
                String title = getString(R.string.cmenu_settop);
                boolean isSetTop = title.contentEquals(item.getTitle());
                dealWithSetOrCancelTopEntityLogical(((TopicEntity) longClickedObj).getId(), isSetTop);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        LogEx.d(TAG, "onCreateContextMenu()");
        if (this.isAdded() && activity != null) {
            // Items are fetched by position, so mix_fragment_cotextmenu must list set-top, alert,
            // link-edit and delete in that order.
            activity.getMenuInflater().inflate(R.menu.mix_fragment_cotextmenu, menu);
            MenuItem settop_item = menu.getItem(0);
            MenuItem alert_item = menu.getItem(1);
            MenuItem linkEdit_item = menu.getItem(2);
            MenuItem delete_item = menu.getItem(3);

            if (longClickedObj instanceof TopicEntity) {
                TopicEntity entity = (TopicEntity) longClickedObj;
                // Wallboard sessions get a menu with every item hidden, and the early return skips
                // the super call.
                if ("robotpost.wallboard".equals(entity.getType())) {
                    settop_item.setVisible(false);
                    alert_item.setVisible(false);
                    linkEdit_item.setVisible(false);
                    delete_item.setVisible(false);
                    return;
                }

                // Titles reflect the current state, so onContextItemSelected can read the intended
                // action back from them.
                if (Runtime.getInstance().getDoNotDisturbSet().contains(entity.getId())) {
                    alert_item.setTitle(getString(R.string.cmenu_turn_on_alert));
                } else {
                    alert_item.setTitle(getString(R.string.cmenu_turn_off_alert));
                }

                if (Runtime.getInstance().getTopDataMap().containsKey(entity.getId())) {
                    settop_item.setTitle(getString(R.string.cmenu_canceltop));
                } else {
                    settop_item.setTitle(getString(R.string.cmenu_settop));
                }
                linkEdit_item.setVisible(false);
            } else if (longClickedObj instanceof UrlEntity) {
                UrlEntity entity = (UrlEntity) longClickedObj;
                settop_item.setVisible(false);
                alert_item.setVisible(false);
                // Link items never offer pin or alert. Link edit appears only for web links whose
                // permission reports getEditParticipants() == 1.
                if ("web".equals(entity.getType()) && entity.getPerm() != null && entity.getPerm().getEditParticipants() == 1) {
                    linkEdit_item.setVisible(true);
                } else {
                    linkEdit_item.setVisible(false);
                }
            }

        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onAttach(Activity activity) {
        LogEx.d(TAG, "call onAttach");
        // The cast requires the host to be AcuMain1Activity; any other host throws
        // ClassCastException here.
        this.activity = (AcuMain1Activity) activity;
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
        // Clears the connectivity subscription and releases the menu anchor, since both belong to
        // this view.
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
     * Static and holding the fragment only weakly, so pending messages don't keep a destroyed
     * fragment alive. Each message is dropped once the fragment is gone, not added, or detached.
     */
    private static final class MyHandler extends Handler {
        private WeakReference<ChatListFragment> weakReference;

        MyHandler(ChatListFragment mActivity) {
            weakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatListFragment mFragment = weakReference.get();
            if (mFragment == null || !mFragment.isAdded() || mFragment.activity == null) {
                return;
            }
            switch (msg.what) {
                case LOAD_NETDATA_SUCCESS:
                case REFRESH_LISTVIEW_FORCHANGE:
                    // Rebuilds mixList from Runtime, hands it to the adapter, and hides the
                    // skeleton if one was shown.
                    mFragment.mixList = mFragment.mixDataFromRuntime();
                    mFragment.mixAdapter.setMixData(mFragment.mixList);
                    mFragment.mixAdapter.notifyDataSetChanged();
                    if (mFragment.mSkeletonScreen != null) {
                        mFragment.mSkeletonScreen.hide();
                    }
                    break;
                // Failures dismiss the loading dialog and toast the error text carried in msg.obj.
                case UPDATEDONOTDISTRUBVALUE2SERVER_FAILED:
                case DELETE_SESSION_FAILED:
                    ProgressDialogUtil.dismiss(mFragment.activity);
                    String deletefaileddes = (String) msg.obj;
                    Toast.makeText(mFragment.activity, deletefaileddes, Toast.LENGTH_LONG).show();
                    break;
                // Success paths only dismiss the dialog and re-render. Topic deletes have already
                // removed the entry from mixList in the command listener.
                case DELETE_SESSION_SUCCESS:
                case UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS:
                case DELETE_LAUNCHER_SUCCESS:
                    ProgressDialogUtil.dismiss(mFragment.activity);
                    mFragment.mixAdapter.notifyDataSetChanged();
                    break;
                case CHECK_ISLASTADMIN_FAILED:
                    ProgressDialogUtil.dismiss(mFragment.activity);
                    String failedMessage = (String) msg.obj;
                    Toast.makeText(mFragment.activity, failedMessage, Toast.LENGTH_LONG).show();
                    break;
                case DELETE_LAUNCHER_FAILED:
                    ProgressDialogUtil.dismiss(mFragment.activity);
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(mFragment.activity, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case CHECK_ISLAST_TE_ADMIN_SUCCESS:
                    ProgressDialogUtil.dismiss(mFragment.activity);
                    Boolean isLast = (Boolean) msg.obj;
                    // Reopens the delete dialog for the item still in longClickedObj. If that is
                    // no longer a topic, or the Boolean is null, nothing opens.
                    if (isLast != null && mFragment.longClickedObj instanceof TopicEntity) {
                        if (isLast) {
                            mFragment.showTeDialog((TopicEntity) mFragment.longClickedObj, true);
                        } else {
                            mFragment.showTeDialog((TopicEntity) mFragment.longClickedObj, false);
                        }
                    }
                    break;
                case CHECK_ISLAST_UE_ADMIN_SUCCESS:
                    ProgressDialogUtil.dismiss(mFragment.activity);
                    Boolean ueIsLast = (Boolean) msg.obj;
                    if (ueIsLast != null && mFragment.longClickedObj instanceof UrlEntity) {
                        if (ueIsLast) {
                            mFragment.showUeDeleteDialog((UrlEntity) mFragment.longClickedObj, true);
                        } else {
                            mFragment.showUeDeleteDialog((UrlEntity) mFragment.longClickedObj, false);
                        }
                    }
                    break;
                // Code 168 opens the context menu on the anchor view, the same way the long-press
                // listener does.
                case 168:
                    // 显示上下文菜单
                    mFragment.cmTempView.showContextMenu();
                    break;
                // Taps from ChatListDataAdapter carry the tapped DataObject in msg.obj.
                case ChatListDataAdapter.MSG_ITEM_CLICKED:
                    // 点击列表项
                    mFragment.dealWithListViewItemOnClickedLogical((DataObject) msg.obj);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void turn2ChatCreateActivity() {
        // Opens chat creation with wherefrom 101, curIsRoot true and request code 0.
        Intent intent = new Intent(getActivity(), CreateChatGroupActivity.class);
        intent.putExtra("wherefrom", 101);
        intent.putExtra("curIsRoot", true);
        startActivityForResult(intent, 0);
    }

    /**
     * Written when a tapped session had unread messages. Because it is static, every instance of
     * this fragment shares it.
     */
    static private boolean clickedHadUnread = false;
    /**
     * cycleFlag and unreadNum are scratch state for getNextUnreadTopPos; scroll2PosByDoubleClick
     * resets both after each search.
     */
    private boolean cycleFlag;
    private int unreadNum = 0;

    void onDoubleClicked() {
        Log.d(TAG, "onDoubleClicked: ");
        scroll2PosByDoubleClick();
    }

    /**
     * Collapses the app bar and puts the found position at the top of the list. It then clears
     * userScrolled so the scroll listener doesn't replace the new target with where the user had
     * been. With no unread sessions the search returns 0, and the list jumps to the top.
     */
    private void scroll2PosByDoubleClick() {
        if (activity == null || !this.isAdded() || mixList == null || mixList.size() == 0) {
            return;
        }
        int getPos = getNextUnreadTopPos();
        unreadNum = 0;
        cycleFlag = false;
        Log.d(TAG, "scroll2PosByDoubleClick: preUnreadPos == " + curTopUnreadTePos + " get Pos == " + getPos);
        curTopUnreadTePos = getPos;
        mAppbar.setExpanded(false, true);
        mLinearLayoutManager.scrollToPositionWithOffset(curTopUnreadTePos, 0);
        userScrolled = false;
    }

    // 查找下一个有未读消息的会话位置，到末尾后从头循环查找
    private int getNextUnreadTopPos() {
        Log.d(TAG, "getNextUnreadTopPos: ");
        // Example with unread topics at 2 and 5 in a list of 6, and curTopUnreadTePos 2: index 5
        // is past 2, so 5 is returned. On the next call, with 5, neither index is past it. At the
        // last index curTopUnreadTePos drops to 0, cycleFlag is set, and the recursive pass
        // returns 2.
        int result = 0;
        for (int i = 0; i < mixList.size(); i++) {
            DataObject object = mixList.get(i);
            // Only a TopicEntity counts, and only its getUnread() value, not the temporary unread
            // count used on tap.
            if (object instanceof TopicEntity && ((TopicEntity) object).getUnread() > 0) {
                unreadNum++;
                if (i > curTopUnreadTePos || (cycleFlag && i == curTopUnreadTePos)) {
                    result = i;
                    break;
                }
            }
            // At the last index the search wraps if any unread topic was seen; if none was, result
            // stays 0. The recursive pass stops at the first unread topic, since every index is at
            // least the reset value 0, so it wraps at most once.
            if (i == mixList.size() - 1) {
                if (unreadNum > 0) {
                    curTopUnreadTePos = 0;
                    cycleFlag = true;
                    result = getNextUnreadTopPos();
                }
                break;
            }
        }
        return result;
    }
}
