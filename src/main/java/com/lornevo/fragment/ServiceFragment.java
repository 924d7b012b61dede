package com.lornevo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lornevo.R;
import com.lornevo.activities.LauncherListActivity;
import com.lornevo.activities.VedioActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.data.ServicePerDao;
import com.lornevo.ui.adapter.ServicePerAdapter;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ServicePerUtil;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.ViewSkeletonScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

/**
 * Services grid. It shows the cached AppBuffer.servicePerDaos entries at once, fetches a fresh
 * list on every view creation and writes the result back into the cache.
 */
public class ServiceFragment extends Fragment {
    private View mView;
    GridView gridView;
    private AppCompatActivity activity;
    private ViewSkeletonScreen mSkeletonScreen;
    boolean isFirstShow=true;
    List<ServicePerDao> list = new ArrayList<>();
    ServicePerAdapter adapter;
    private static final int GETSERVICEPER_SUCCESS=1;
    private static final int GETSERVICEPER_FAILE=2;
    private MyHandler handler = new MyHandler(this);

    /**
     * Static and holding the fragment weakly so pending messages do not keep a destroyed fragment
     * in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ServiceFragment> weakReference;

        MyHandler(ServiceFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ServiceFragment fragment = weakReference.get();
            if (fragment == null || !fragment.isAdded() || fragment.activity == null) {
                return;
            }

            // Any reply, success or failure, ends the first load and removes the skeleton.
            fragment.isFirstShow=false;
            // the skeleton is only shown when no cached data was available
            if (fragment.mSkeletonScreen != null) {
                fragment.mSkeletonScreen.hide();
            }
            switch (msg.what) {
                case GETSERVICEPER_FAILE:
                    String result = (String) msg.obj;
                    Toast.makeText(fragment.activity, result, Toast.LENGTH_LONG).show();
                    break;
                case GETSERVICEPER_SUCCESS:
                    // The command callback replaced list with a new object, so the adapter must be
                    // given the new reference, not only notified.
                    fragment.adapter.setDataList(fragment.list);
                    fragment.adapter.notifyDataSetChanged();
                    // The cache is refilled only when it already exists; a null cache stays null.
                    if(AppBuffer.servicePerDaos!=null){
                        AppBuffer.servicePerDaos.clear();
                        AppBuffer.servicePerDaos.addAll(fragment.list);
                    }
                    break;
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.servicefragment, container, false);
        initActionBar();
        gridView = (GridView) mView.findViewById(R.id.servicefragment_gridView);
        initView();
        initData();
        initPoint();
        return mView;
    }

    private void initView() {
        adapter=new ServicePerAdapter(activity,list);
        gridView.setAdapter(adapter);
        // The listener reads the list field on each click, so it sees the list the adapter
        // currently holds. "vd" opens VedioActivity, "ev" and "sv" open LauncherListActivity with
        // the item's type, and other logograms do nothing.
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent=new Intent();
            if(TextUtils.equals(list.get(position).getLogogram(),"vd")){
                intent.setClass(activity, VedioActivity.class);
                activity.startActivity(intent);
            }else {
                if(TextUtils.equals(list.get(position).getLogogram(),"ev")||TextUtils.equals(list.get(position).getLogogram(),"sv")){
                    intent.setClass(activity, LauncherListActivity.class);
                    intent.putExtra("type",list.get(position).getType());
                    // Hides the item's unread dot and removes its entry from ServicePerUtil before
                    // opening the list.
                    if(gridView.getChildAt(position).findViewById(R.id.serviceper_pointimg).getVisibility()==View.VISIBLE){
                        gridView.getChildAt(position).findViewById(R.id.serviceper_pointimg).setVisibility(View.GONE);
                        ServicePerUtil.removeEntryByType(list.get(position).getType());
                    }
                    activity.startActivity(intent);
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initPoint() {
        // A non-empty list shows the unread marker on the host. The host must be AcuMain1Activity
        // or the casts below throw.
        List<String> list = ServicePerUtil.getList(false);
        if (!isAdded() || activity == null) {
            return;
        }
        if(list!=null&&list.size()>0){
            ((AcuMain1Activity)activity).vedioUnreadIv.setVisibility(View.VISIBLE);

        }else {
            ((AcuMain1Activity)activity).vedioUnreadIv.setVisibility(View.GONE);
        }
    }

    private void initData() {
        if (!isAdded() || activity == null) {
            return;
        }

        // Cached entries replace the current contents so the grid has data before the request
        // returns.
        if(AppBuffer.servicePerDaos!=null&&AppBuffer.servicePerDaos.size()>0){
            if(list!=null&&list.size()>0){
                list.clear();
            }
            if(list!=null){
                list.addAll(AppBuffer.servicePerDaos);
            }

            adapter.notifyDataSetChanged();
        }

        // The skeleton is bound only when there is no cache. Otherwise mSkeletonScreen stays null,
        // and the handler checks for that.
        if(AppBuffer.servicePerDaos==null||AppBuffer.servicePerDaos.size()==0){
            mSkeletonScreen = Skeleton.bind(gridView)
                    .load(R.layout.service_skeleton_screen)
                    .duration(1000)
                    .color(R.color.shimmer_color)
                    .angle(0)
                    .show();
        }

        // Always refreshed, even when the cache was used.
        getServiceData();
    }

    private void getServiceData() {

        Command command =Command.create("/lornevo/ILauncherModule/getServicePerList");
        command.addOnCommandResultListener( result -> {
            System.out.println("result:"+result.toString());
            switch (result.getResultType()) {
                case Success :
                    list = (List<ServicePerDao>) result.getResult();
                    // Iterates backwards so a removal does not shift the items still to be
                    // visited. Example: with 3 items, removing index 2 leaves indices 0 and 1
                    // unchanged. Items with value 0 or less, which ServicePerAdapter would count
                    // but not bind, or logogram "ck" are dropped. If both apply,
                    // the second remove finds nothing and leaves the list as it is.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        ServicePerDao servicePerDao = list.get(i);
                        if (servicePerDao.getValue() <= 0) {
                            list.remove(servicePerDao);
                        }
                        if (servicePerDao.getLogogram().equals("ck")) {
                            list.remove(servicePerDao);
                        }
                    }
                   //加载数据
                   Message message=handler.obtainMessage();
                    message.what=GETSERVICEPER_SUCCESS;
                   handler.sendMessage(message);
                    break;
                case Failed :
                    Message message1=handler.obtainMessage();
                    message1.what=GETSERVICEPER_FAILE;
                    message1.obj=result.getError().getMessage();
                    handler.sendMessage(message1);
                    break;
            }
        });
        // An MException from sendCommand is reported like a failed result, so the skeleton is
        // still hidden and a toast is shown.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = GETSERVICEPER_FAILE;
            handler.sendMessage(message);
        }

    }

    private void initActionBar() {
        if (!isAdded() || activity == null) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            AppBarNewUtil.setBackgroundDrawable(actionBar, activity);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getString(R.string.slidemenu_services));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be an AppCompatActivity. It is set before super.onAttach so initActionBar,
        // initView and initData see it in onCreateView.
        this.activity = (AppCompatActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        activity=null;
        super.onDetach();
    }

}
