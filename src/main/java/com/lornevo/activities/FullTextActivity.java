/*
 * Shows the text from the "content" extra as the only row of a list. The screen closes when the
 * empty area is tapped or when the adapter sends message 155 through the handler.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.adapter.FullTextAdapter;
import com.lornevo.util.AppBuffer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FullTextActivity extends BaseNewActivity implements View.OnClickListener {

	private View emptyView;
	/**
	 * Given to the adapter so it can ask this screen to close.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Static, holding only a weak reference, so a queued message does not keep a finished activity
	 * alive; messages arriving after collection are dropped.
	 */
	private static class MyHandler extends Handler{
		
		private WeakReference<FullTextActivity> weakReference;
		
		MyHandler(FullTextActivity activity){
			weakReference = new WeakReference<FullTextActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FullTextActivity activity = weakReference.get();
			
			if (activity == null) {
				return ;
			}
			
			switch (msg.what) {
			// sent by the adapter to close this screen
			case 155:
				activity.finish();
				break;
			}
		}
	}

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fulltext_ex);

		// The screen stays open only if it starts within 500 ms of
		// AppBuffer.textContentClickedTime; starting 800 ms after that click finishes it without
		// building the list.
		if (System.currentTimeMillis() - AppBuffer.textContentClickedTime > 500L){
			this.finish();
		}else {
			Intent intent = getIntent();
			initListView(intent.getStringExtra("content"));
		}
	}


	private void initListView(String content){
		List<String> list = new ArrayList<String>();
		list.add(content);
		emptyView = findViewById(R.id.empty_view);
		emptyView.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.fulltext_list);
		listView.setAdapter(new FullTextAdapter(this, handler, list));
	}

	@Override
	public void onClick(View v) {
		if (v == emptyView) {
			this.finish();
		}
	}


}
