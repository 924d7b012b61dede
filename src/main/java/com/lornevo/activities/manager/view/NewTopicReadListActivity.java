/*
 * Lists the users who read a topic, which is identified by the teId and tSeq extras of the
 * launching Intent. The RecyclerView pages in readers through a load-more footer: each request
 * uses the current list size as its offset. The JSON array that comes back is parsed into
 * SimpleUser objects, added to the list shared with the adapter, and the adapter is then
 * refreshed. A page shorter than limit ends the paging. If the final total is larger than the
 * viewReadCounts extra, a local broadcast asks for read counts to be refreshed. Tapping a reader
 * opens their profile.
 */
package com.lornevo.activities.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.manager.widget.LoadMoreAdapter;
import com.lornevo.activities.manager.widget.LoadMoreWrapper;
import com.lornevo.data.SimpleUser;
import com.lornevo.http.message.MessageModule;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class NewTopicReadListActivity extends BaseNewActivity {

    private static final String TAG = "TopicReadListActivity";
    /**
     * Holds every reader request so onDestroy can drop pending ones at once.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    /**
     * The same instance is given to the adapter, so rows appended here are the rows the adapter
     * shows.
     */
    private List<SimpleUser> list = new ArrayList<>();
    private NewTopicReadUserAdapter adapter;
    private String teId;
    private long tSeq;
    private int viewReadCounts;
    /**
     * Assigned by the load-more listener; the response handlers null-check it because it is only
     * set once the listener has fired.
     */
    private LoadMoreAdapter.Enabled mEnabled;
    private boolean isCanChatInChat;
    /**
     * Becomes true after a short page and is never reset.
     */
    private boolean allUsersDone;
    /**
     * Number of readers asked for per request, and the size below which a page counts as the last
     * one.
     */
    private int limit = 15;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.new_topic_whoread_list);
        teId = getIntent().getStringExtra("teId");
        // -1 and 0 are the defaults when the Intent lacks these extras.
        tSeq = getIntent().getLongExtra("tSeq", -1L);
        viewReadCounts = getIntent().getIntExtra("viewReadCounts", 0);
        isCanChatInChat = getIntent().getBooleanExtra("chatInChat", false);
        LogEx.d(TAG, "onActivityCreate() teId == " + teId
                + " tSeq == " + tSeq + " viewReadCounts == " + viewReadCounts
                + " isCanChatInChat ==" + isCanChatInChat);
        initActionBar();
        initListView();
    }

    private void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            actionBar.setDisplayHomeAsUpEnabled(true);//将图标作为backbutton使用
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            String titleStr = "Who read";
            actionBar.setTitle(titleStr);
        }
    }
    private void initListView() {
        RecyclerView recyclerView = findViewById(R.id.whoread_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewTopicReadUserAdapter(this, list);
        recyclerView.setAdapter(adapter);
        LoadMoreWrapper.with(adapter)
                .setFooterView(R.layout.loading_footer)
                .setShowNoMoreEnabled(true)
                .setListener(enabled -> {
                    // The offset equals the number of readers loaded so far, e.g. after two full
                    // pages it asks for offset 30 with limit 15.
                    getReaders(teId, tSeq, list.size(), limit);
                    mEnabled = enabled;
                })
                .into(recyclerView);

        adapter.setReaderClickListener(new NewTopicReadUserAdapter.ReaderClickListener() {
            @Override
            public void onClick(SimpleUser simpleUser) {
                Intent userProfileIntent = new Intent();
                userProfileIntent.putExtra("fromTeId", teId);
                userProfileIntent.putExtra("userId", simpleUser.getId());
                // 是否可以跟圈子里面的人聊天的标识
                userProfileIntent.putExtra("chatInChat", isCanChatInChat);
                userProfileIntent.setClass(NewTopicReadListActivity.this, UserProfileActivity.class);
                // Request code 152 is what this activity receives back with any result from the
                // profile screen.
                startActivityForResult(userProfileIntent, 152);
            }

            @Override
            public boolean onLongClick(SimpleUser simpleUser) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    private void getReaders(String teId, long tSeq, int offset, int limit) {
        // No scheduler is set here, so the thread the handlers run on depends on the Observable
        // returned by getTopicReaders.
        Disposable subscribe = MessageModule.getInstance().getTopicReaders(teId, tSeq, offset, limit).doOnSubscribe(disposable ->{

        }).doFinally(()->{

        }).subscribe(element -> {
            Logger.t(TAG).d(element);
            // If the response is not a JSON array this throws, and RxJava passes the exception to
            // the error handler below.
            JsonArray array = element.getAsJsonArray();
            List<SimpleUser> list;
            if (array.size() > 0) {
                list = new ArrayList<>(array.size());
            } else {
                list = new ArrayList<>();
            }
            for (int i = 0; i < array.size(); i++) {
                JsonElement itemElement = array.get(i);
                // Entries that are null or not objects are skipped, so one bad entry in a 15-item
                // page leaves 14 users and ends paging.
                if (itemElement != null && itemElement.isJsonObject()) {
                    SimpleUser simpleUser = new SimpleUser();
                    simpleUser.fromJsonObject(itemElement.getAsJsonObject());
                    list.add(simpleUser);
                }
            }
            // Uses the count after skipping, compared with the requested limit.
            if (list.size() < limit) {
                allUsersDone = true;
            }
            this.list.addAll(list);
            if (mEnabled != null) {
                // The literal 15 equals limit, so a short page both marks the list done and turns
                // off further load-more.
                if (list.size() < 15) {
                    mEnabled.setLoadMoreEnabled(false);
                }
                // A successful response clears any earlier failure state.
                mEnabled.setLoadFailed(false);
            }
            // this.list is already the adapter's list, so this reassigns the same reference;
            // notifyDataSetChanged is what redraws the rows.
            adapter.setDataList(this.list);
            adapter.notifyDataSetChanged();
            if (allUsersDone) {
                // Compares the accumulated total of readers with viewReadCounts.
                if (this.list.size() > viewReadCounts) {
                    // E.g. viewReadCounts 10 with 12 readers loaded in total sends the broadcast;
                    // 10 or fewer does not.
                    sendBoradCast2RefreshReadCounts(teId);
                }
            }
        }, throwable -> {
            // On failure the list is left as it was and only the load state is marked failed.
            if (mEnabled != null) {
                mEnabled.setLoadFailed(true);
            }
            Logger.t(TAG).e(throwable, "");
            Toast.makeText(NewTopicReadListActivity.this, throwable.getMessage(), Toast.LENGTH_LONG).show();
        });
        mDisposable.add(subscribe);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes pending requests so their handlers do not touch the destroyed activity.
        mDisposable.clear();
    }

    protected void sendBoradCast2RefreshReadCounts(String teId) {
        LogEx.d(TAG, "sendBoradCast2RefreshReadCounts() teId == " + teId);
        // Sent through LocalBroadcastManager, so only receivers in this app see it; type 97 and
        // teId tell the receiver what to refresh.
        Intent boradCastIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
        boradCastIntent.putExtra("type", 97);
        boradCastIntent.putExtra("teId", teId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(boradCastIntent);
    }
}
