/*
 * Lists locally held topic entities and URL entities whose ids the caller passed in "idList",
 * highlights the search key, and opens whichever item is chosen. initData builds an id-keyed map
 * of every such entity held by Runtime, sorted with MixComparator, and copies into list only the
 * entries whose ids appear in idList. It then posts REFRESH_LISTVIEW so handler redraws the
 * adapter that list was handed to. A row tap, or a message with what 167 on handler, goes to
 * dealWithListViewItemOnClickedLogical, which opens a session screen for a topic and a browser or
 * web view for a URL.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornevo.R;
import com.lornevo.data.DataObject;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.adapter.MixDataAdapter;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.MixComparator;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.util.SortedMap;

public class SearchFunctionResultLocalActivity extends BaseActivity {

    private final static int REFRESH_LISTVIEW = 0;
    private final static String TAG = "SearchFunctionResultLocalActivity";
    private MixDataAdapter adapter;
    private ListView listView;
    /**
     * Keyed by entity id; holds only the idList matches, and row taps look entries up by row
     * position.
     */
    private SortedMap<String,DataObject> list = new SortedMap<String,DataObject>();

    private String searchKey;
    private String type;
    private String title;
    /**
     * Ids of the matching entities from the caller; when the extra is absent the list stays empty.
     */
    private ArrayList<String> idList;

    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
    setContentView(R.layout.searchfunction_resutl_local_list);
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        searchKey = getIntent().getStringExtra("searchKey");
        idList = getIntent().getStringArrayListExtra("idList");
        initActionBar();
        initView();
        initData();
    }


    private void initActionBar() {

        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackgroundDrawable(actionBar,this);
            ActionBarUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(title);
        }
    }

    private void initView() {
        listView = findViewById(R.id.search_resutl_local_list);
        // The adapter is given handler, which treats message 167 the same way as a row tap.
        adapter = new MixDataAdapter(this, handler);
        adapter.setMixData(list);
        adapter.setHilightKey(searchKey);
        adapter.setViewBgSelector(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                dealWithListViewItemOnClickedLogical(list.get(position));
            }
        });

    }

    private void initData(){
        SortedMap<String,DataObject> mixData = mixDataFromRuntime();
        LogEx.d(TAG,"idList size = " + (idList != null ? idList.size() : "is null"));
        // Ids with no entity in Runtime are skipped, so the list can have fewer rows than idList
        // has ids.
        if (idList != null) {
            for (String id : idList) {
                LogEx.d(TAG, "id = " + id);
                if (mixData.containsKey(id)) {
                    list.put(id, mixData.get(id));
                }
            }
        }

        // Posted rather than called directly, so the redraw runs after onActivityCreate has
        // returned.
        handler.sendEmptyMessage(REFRESH_LISTVIEW);

    }

    /**
     * Gathers every topic entity and then every URL entity from Runtime, sorts them together with
     * MixComparator, and puts each one into a new map under its id.
     */
    private SortedMap<String, DataObject> mixDataFromRuntime() {
        List<DataObject> tmp = new ArrayList<>();
        for (int i = 0; i < Runtime.getInstance().getAllTopicEntity().size(); i++) {
            TopicEntity te = Runtime.getInstance().getAllTopicEntity().get(i);
            tmp.add(Runtime.getInstance().getAllTopicEntity().get(i));

        }
      for (int i = 0; i < Runtime.getInstance().getAllUrlEntity().size(); i++) {
            tmp.add(Runtime.getInstance().getAllUrlEntity().get(i));
        }
        // Sets the property that asks Arrays sorting for the legacy merge sort before
        // MixComparator is used; once set, the property stays for the whole process.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(tmp, new MixComparator());
        SortedMap<String, DataObject> mixDataList = new SortedMap<String, DataObject>();
        for (DataObject object : tmp) {
            mixDataList.put(object.getId(), object);
        }
        // Only the temporary list is emptied; the entities remain reachable through the returned
        // map.
        tmp.clear();
        return mixDataList;
    }



    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LISTVIEW:
                    adapter.notifyDataSetChanged();
                    break;
                // Message 167 carries a DataObject in obj and is handled like a row tap.
                case 167:
                    DataObject obj = (DataObject) msg.obj;
                    dealWithListViewItemOnClickedLogical(obj);
                    break;
                default:
                    break;
            }

        }
    };

    private void dealWithListViewItemOnClickedLogical(DataObject obj) {
        // Null objects are ignored, so nothing opens.
        if (obj == null) {
            return;
        }
        if (obj instanceof TopicEntity) {
            TopicEntity te = (TopicEntity) obj;
            // Topics of type "robotpost.wallboard" open ThirdPartySession, and all other topics
            // open SessionActivity.
            Class<?> targetClass = te != null && "robotpost.wallboard".equals(te
                    .getType()) ? ThirdPartySession.class
                    : SessionActivity.class;
            Intent intent = new Intent(this, targetClass);
            intent.putExtra("sessionId", te.getId());
            startActivity(intent);
        } else if (obj instanceof UrlEntity) {
            UrlEntity ue = (UrlEntity) obj;
            // A "web" entity with a URL goes to the external browser; every other URL entity,
            // including a "web" one without a URL, opens WebViewActivity with a formatted URL.
            if ("web".equals(ue.getType()) && ue.getUrl() != null) {
                Utils.callForBrowser(this, ue.getUrl());
            } else {
                Intent intent = new Intent(this,
                        WebViewActivity.class);
                intent.putExtra("modelType", "openweblink");
                intent.putExtra("ueType", ue.getType());
                intent.putExtra("url", DataUtil.formatUeUrl(this,
                        ue));
                intent.putExtra("ueId", ue.getId());
                startActivity(intent);
            }
            // Runs after either URL path, but never for topic entities.
            NotificationManagerCtl.getInstance().cancelAllNotify();
        }
    }

}
