/*
 * Sticker shop screen that loads the user's downloaded suits from the session module into the
 * runtime, then fetches all sticker categories asynchronously and builds one tab and fragment per
 * category. The category result is posted to a Handler that runs on the main thread, which closes
 * the loading dialog and either builds the tabs with an "All" entry added or shows the error in a
 * toast. A loading dialog is shown until that result arrives; canceling it cancels pending
 * /lornevo/ commands. onDestroy cancels the category command and drops queued messages so a late
 * result does not reach the finished screen.
 */
package com.lornevo.activities.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.MyStickerListActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.manager.dummy.StickerViewPagerAdapter;
import com.lornevo.data.StickerCategory;
import com.lornevo.data.StickerSuit;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.google.android.material.tabs.TabLayout;
import com.orhanobut.logger.Logger;
import com.obralia.ui.event.StickerDownloadUIManager;

import java.util.ArrayList;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class NewStickerShopActivity extends AppCompatActivity {

    private static final String TAG = "NewStickerShopActivity";

    private TabLayout mTab;
    private ViewPager mVp;
    /**
     * Categories shown as tabs, rebuilt on each successful fetch with the "All" entry put before
     * the server categories.
     */
    private SortedMap<String, StickerCategory> categoryList = new SortedMap<>();

    public SortedMap<String, PagedList<StickerSuit>> mPagedListSortedMap = new SortedMap();

    private static final int GETCATEGORY_SUCCESS = 0;
    private static final int GETCATEGORY_FAILED = 1;
    private ArrayList<String> mTitleList;
    private ArrayList<Fragment> mFragments;
    /**
     * Also read by DownLoadManager to pick the download URL for suits the user already owns.
     */
    public static final String CATEGORYID_MY = "my";
    public static final String CATEGORYID_ALL = "All";
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sticker_shop);
        initActionBar();
        initView();
        // initData shows the loading dialog, so it runs after initView and before any result can
        // dismiss it.
        initData();
        initEvent();

    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.sticker_shop_title));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stickershop_actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.menu_mysticker:
                Intent intent = new Intent(this, MyStickerListActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initEvent() {
        StickerDownloadUIManager.getInstance().registCallBack();
    }


    private void initData() {
        // The dialog is dismissed by the handler on either a success or a failure message.
        showLoadingDialog();
        getLocalMyStickerSuit();
        getStickerCatorgory();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPagedListSortedMap.clear();
        // A category fetch still running no longer reports here, and a result already queued is
        // dropped, so the handler never touches the closed screen.
        CommandCenter.getInstance().cancelCommand("/lornevo/ISessionModule/getAllStickerCategory");
        handler.removeCallbacksAndMessages(null);

    }

    public void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, dialog -> {
            // The pattern covers every /lornevo/ command, not only the category fetch.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }


    private void getLocalMyStickerSuit() {
        try {
            // This call is synchronous; a null result leaves the runtime's cached suits as they
            // were.
            SortedMap sessionStickerSuitList = (SortedMap) CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getDownloadStickers");
            if (sessionStickerSuitList != null) {
                // Cleared and refilled rather than merged, so suits absent from the session result
                // drop out.
                com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().clear();
                com.lornevo.runtime.Runtime.getInstance().getMyStickerSuit().putAll(sessionStickerSuitList);
            }
        } catch (MException MException) {
            MException.printStackTrace();
        }

    }

    private void getStickerCatorgory() {
        Log.d(TAG, "getStickerCatorgory: ");

        Command command = Command.create("/lornevo/ISessionModule/getAllStickerCategory");
        // The listener does no UI work itself; it only hands the result to the handler.
        command.addOnCommandResultListener(result -> {
            final CommandResult.ResultType result1 = result.getResultType();
            switch (result1) {
                case Success:
                    SortedMap<String, StickerCategory> category = (SortedMap<String, StickerCategory>) result.getResult();
                    Message message = handler.obtainMessage();
                    message.what = GETCATEGORY_SUCCESS;
                    message.obj = category;
                    handler.sendMessage(message);
                    break;
                case Failed:
                    // This reuses the message variable declared in the Success case, which switch
                    // scope allows.
                    message = new Message();
                    message.obj = result.getError().getMessage();
                    message.what = GETCATEGORY_FAILED;
                    handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException MException) {
            MException.printStackTrace();
            Message message = new Message();
            message.obj = MException.getMessage();
            message.what = GETCATEGORY_FAILED;
            handler.sendMessage(message);
        }
    }

    private void initView() {
        mTab = (TabLayout) findViewById(R.id.tab);
        mVp = (ViewPager) findViewById(R.id.vp);
    }


    /**
     * Created during construction on the main thread with the no-argument constructor, so it is
     * bound to the main looper and its messages run there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETCATEGORY_SUCCESS:
                    Logger.d("success");
                    ProgressDialogUtil.dismiss(NewStickerShopActivity.this);
                    categoryList.clear();
                    StickerCategory categoryhead = new StickerCategory();
                    categoryhead.setId(CATEGORYID_ALL);
                    categoryhead.setName(CATEGORYID_ALL);
                    categoryList.put(categoryhead.getId(), categoryhead);
                    // The fetch result is cast back from the message object set in the Success
                    // listener case.
                    SortedMap<String, StickerCategory> category = (SortedMap<String, StickerCategory>) msg.obj;
                    categoryList.putAll(category);
                    // The shared buffer receives the server categories only, without the "All"
                    // entry.
                    AppBuffer.myCategoryList.clear();
                    AppBuffer.myCategoryList.putAll(category);
                    setTabLayout(categoryList);
                    break;
                case GETCATEGORY_FAILED:
                    Logger.d("failed");
                    ProgressDialogUtil.dismiss(NewStickerShopActivity.this);
                    String message = (String) msg.obj;
                    Logger.d(message);
                    Log.d(TAG, "handleMessage: " + message);
                    Toast.makeText(NewStickerShopActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        private void setTabLayout(SortedMap<String, StickerCategory> categoryList) {
            mTitleList = new ArrayList<>();
            mFragments = new ArrayList<>();
            // Entries are read by position; each gives a tab title from its name and a
            // StickerFragment built from its name and id.
            for (int i = 0; i < categoryList.size(); i++) {
                StickerCategory categoryBean = categoryList.get(i);
                mTitleList.add(categoryBean.getName());
                StickerFragment f = StickerFragment.newInstance(categoryBean.getName(), categoryBean.getId());
                mFragments.add(f);

            }
            StickerViewPagerAdapter adapter = new StickerViewPagerAdapter(getSupportFragmentManager(), mTitleList, mFragments);
            mVp.setAdapter(adapter);
            // The tabs are filled from the adapter and then tied to the pager so swiping and tab
            // selection stay in sync.
            mTab.setTabsFromPagerAdapter(adapter);
            mTab.setupWithViewPager(mVp, true);
        }
    };


}
