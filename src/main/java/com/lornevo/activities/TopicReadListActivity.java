/*
 * Lists the users who have read one topic, identified by the "teId" and "tSeq" extras, loading
 * them in pages through the getTopicReaders command. The first page loads behind a cancelable
 * progress dialog. Later pages load when the list comes to rest at its last row or the footer is
 * tapped, using the current list size as the offset. handler appends each page, updates the footer
 * and dialog, and broadcasts a read-count refresh once all readers are loaded and there are more
 * than the caller's viewReadCounts. Tapping a user opens their profile.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.adapter.TopicReadUserAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class TopicReadListActivity extends BaseNewActivity {
	private static final String TAG = "TopicReadListActivity";

	/**
	 * Message codes for handler: 0 carries a page of users, 1 carries an error message.
	 */
	private static final int GETREADERS_SUCCESS = 0;
	private static final int GETREADERS_FAILED = 1;

	private CompositeDisposable mDisposable = new CompositeDisposable();

	private String teId;
	private long tSeq;
	private boolean isCanChatInChat;
	
	private ListView listView;
	private TopicReadUserAdapter adapter;
	private List<SimpleUser> list = new ArrayList<SimpleUser>();
	private View footerView;
	/**
	 * Page size. A page shorter than this marks allUsersDone.
	 */
	private int limit = 15;
	/**
	 * Blocks overlapping page requests. handler clears it on either outcome.
	 */
	private boolean isLoadingMore = false;
	private boolean allUsersDone;
	private TextView loadmoreTv;
	private ProgressBar progressBar;
	/**
	 * Reader count the caller displayed, compared with the full list once every page has arrived.
	 */
	private int viewReadCounts;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.topic_whoread_list);
		this.teId = getIntent().getStringExtra("teId");
		// tSeq is -1 when the extra is absent.
		this.tSeq = getIntent().getLongExtra("tSeq", -1);
		this.viewReadCounts = getIntent().getIntExtra("viewReadCounts", 0);
		this.isCanChatInChat = getIntent().getBooleanExtra("chatInChat", false);
		LogEx.d(TAG, "onActivityCreate() teId == " + teId + " tSeq == " + tSeq + 
				" viewReadCounts == " + viewReadCounts + " isCanChatInChat ==" + isCanChatInChat);
		initActionBar();
		initFooterView();
		initListView();
		showLoadingDialog();
		getReaders(teId, tSeq, 0, limit);
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle("Who read");
		}
	}
	
	private void initListView() {
		listView = findViewById(R.id.whoread_list);
		listView.addFooterView(footerView);
		adapter = new TopicReadUserAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// Positions are shifted by the header count so they index list directly. A non-null
			// user opens the profile with request code 152.
			int offset = 0 ;
			if (listView.getHeaderViewsCount() > 0) {
				offset = listView.getHeaderViewsCount();
			}
			position -= offset;
			if (position != -1 && list.size() > 0) {
				SimpleUser user = list.get(position);
				if (user != null) {
					Intent intent = new Intent();
					intent.putExtra("fromTeId", teId);
					intent.putExtra("userId", user.getId());
					intent.putExtra("chatInChat", isCanChatInChat);
					intent.setClass(TopicReadListActivity.this, UserProfileActivity.class);
					startActivityForResult(intent, 152);
				}
			}
			
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// Loads more only when idle with the last row (the footer) visible, not all
				// loaded, at least one full page held, and nothing in flight. For example, with 15
				// users, the footer sits at position 15 = getCount() - 1, and the next request
				// uses offset 15.
				if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& absListView.getLastVisiblePosition() == absListView.getCount() - 1 && 
						!allUsersDone && list.size() >= limit && !isLoadingMore) {
					if (listView.getFooterViewsCount() > 0) {
						showFooterLoadingState();
					}
					isLoadingMore = true;
					getReaders(teId, tSeq, list.size(), limit);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});
		
	}
	
	/**
	 * allUsersDone is set inside the listener before the message is posted, so handler already
	 * sees it. A null page does not set it.
	 */
	private void getReaders(String teId, long seq, int offset, int limit) {
		Command cmd = null;
		cmd = Command.create("/lornevo/IMessageModule/getTopicReaders", teId, seq, offset, limit);
		cmd.addOnCommandResultListener((CommandResult result) -> {
			CommandResult.ResultType rtype = result.getResultType();
			switch (rtype) {
				case Success:
					List<SimpleUser> readerList = (List<SimpleUser>) result.getResult();
					// For example, with limit 15, a page of 7 users marks the list complete.
					if(readerList != null && readerList.size() < limit) {
						allUsersDone = true;
					}
					Message satisfiedUserReport = handler.obtainMessage();
					satisfiedUserReport.what = GETREADERS_SUCCESS;
					satisfiedUserReport.obj = readerList;
					handler.sendMessage(satisfiedUserReport);
					break;
				case Failed:
					Message failedTopicReport = handler.obtainMessage();
					failedTopicReport.what = GETREADERS_FAILED;
					failedTopicReport.obj = result.getError().getMessage();
					handler.sendMessage(failedTopicReport);
					break;
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			// A send that throws is reported exactly like a Failed result.
			Message satisfiedUserReport = handler.obtainMessage();
			satisfiedUserReport.what = GETREADERS_FAILED;
			satisfiedUserReport.obj = e.getMessage();
			handler.sendMessage(satisfiedUserReport);
		}

	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			switch(msg.what) {
				// On failure the dialog is dismissed and the footer shows "more" or "retry"
				// depending on whether any users are loaded. A null message is shown as an empty
				// toast.
				case GETREADERS_FAILED:
					isLoadingMore = false;
					ProgressDialogUtil.dismiss(TopicReadListActivity.this);
					showFooterMoreState();
					String errorMessage = (String) msg.obj;
					if (errorMessage == null) {
						errorMessage = "";
					}
					Toast.makeText(TopicReadListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					break;
				case GETREADERS_SUCCESS:
					List<SimpleUser> tempList = (List<SimpleUser>) msg.obj;
					// On success the page is appended. Once all users are loaded, the footer is
					// removed so neither scrolling nor tapping can request again; otherwise it
					// returns to its "more" state.
					if (tempList != null) {
						list.addAll(tempList);
					}
					ProgressDialogUtil.dismiss(TopicReadListActivity.this);
					if (allUsersDone && listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(footerView);
					} else {
						showFooterMoreState();
					}
					isLoadingMore = false;

					adapter.setDataList(list);
					adapter.notifyDataSetChanged();
					//if reach the end, we need to notify view reached nums changed, and reread again.
					if (allUsersDone && list.size() > viewReadCounts) {
						sendBoradCast2RefreshReadCounts(teId);
					}
					
					break;
			}
			
		}

	};
	private void initFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
		loadmoreTv = footerView.findViewById(R.id.loading_tv);
		progressBar = footerView.findViewById(R.id.loading_probar);
		// Tapping the footer uses the same guards as scrolling except the full-page check, so it
		// can retry after a failed first page.
		footerView.setOnClickListener(view -> {
			if (!allUsersDone && !isLoadingMore) {
				isLoadingMore = true;
				getReaders(teId, tSeq, list.size(), limit);
			}
		});
	}

	private void showFooterMoreState() {
		// The label depends on whether any users are loaded: "more" if so, "retry" for an empty
		// list.
		if(list != null && list.size() > 0) {
			footerView.setVisibility(View.VISIBLE);
			loadmoreTv.setText(getString(R.string.more));
			progressBar.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
			loadmoreTv.setText(getString(R.string.retry_load));
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void showFooterLoadingState() {
		footerView.setVisibility(View.VISIBLE);
		loadmoreTv.setText(getString(R.string.load_earlier_loading));
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancelling the dialog passes the "/lornevo/.*" pattern to cancelCommand rather than this
	 * screen's exact command path.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}

	/**
	 * Sent on the same action ThirdPartySession listens to, with type 97 and the topic entity id.
	 * That receiver acts only on type 101.
	 */
	protected void sendBoradCast2RefreshReadCounts(String teId) {
		LogEx.d(TAG, "sendBoradCast2RefreshReadCounts() teId == " + teId);
		Intent intent = new Intent(
				AppBuffer.SESSIONRECEIVER_ACTION);
		// 97: refresh the topic read counts
		intent.putExtra("type",
				97);
		intent.putExtra("teId", teId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	

}
