/*
 * Lists the user's sticker suits by merging a server fetch with suits already downloaded on the
 * device, and keeps the list's progress display current. The fetch's result listener passes its
 * outcome to the Handler as a message. The Handler does the list merging, dismisses the dialog and
 * refreshes the adapter. The same Handler is given to the adapter, and onEvent turns sticker-suit
 * change events into refresh messages for it. When the activity is destroyed, the event listener
 * registered at creation is unregistered, and the pending fetch and queued messages are dropped.
 */
package com.lornevo.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.StickerSuit;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.StickerSuitChangedEvent;
import com.lornevo.ui.adapter.StickerSuitAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.LogEx;

import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class MyStickerListActivity extends BaseNewActivity implements EventListener<StickerSuitChangedEvent>{

	private static final String TAG = "MyStickerListActivity";
	private RecyclerView listView;
	private StickerSuitAdapter adapter;
	/**
	 * Keyed by suit id. It is handed to the adapter once in initView, and each later merge is
	 * followed by notifyDataSetChanged.
	 */
	private SortedMap<String, StickerSuit> dataList = new SortedMap<String, StickerSuit>();

	/**
	 * What values for the shared Handler: the first two report the fetch outcome,
	 * UPDATE_DOWNLOAD_PROGRESS carries a suit id and a progress number in its Bundle, and
	 * REFRESH_PRONUM only redraws.
	 */
	private final static int GETMYSTICKERS_SUCESS = 0;
	private final static int GETMYSTICKERS_FAILED = 1;
	private final static int UPDATE_DOWNLOAD_PROGRESS = 2;
	private final static int REFRESH_PRONUM = 3;
	private String categoryId;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.mystickers_list);
		// Set before initView because the adapter is built with it; initView must in turn precede
		// initData, since the fetch result updates the adapter.
		categoryId = "my";
		initActionBar();
		initView();
		initData();
		initListener();
	}

	
	private void initActionBar() {

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);

			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(getString(R.string.actionbar_title_mysticker));
		}
	}

	private void initView() {

		listView = findViewById(R.id.mystickers_list);
		listView.setLayoutManager(new LinearLayoutManager(this));

		adapter = new StickerSuitAdapter(this, handler, categoryId);
		adapter.setSuitData(dataList);
		listView.setAdapter(adapter);
	}

	private void initData() {
		showLoadingDialog();
		getMyStickers();
	}
	
	private void initListener() {

		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener",
					this, StickerSuitChangedEvent.class);
		} catch (MException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created on the thread that constructs the activity, so its messages run on that thread's
	 * looper; the command listeners and onEvent post here instead of touching the list or views
	 * themselves.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case GETMYSTICKERS_SUCESS:
					ProgressDialogUtil.dismiss(MyStickerListActivity.this);

					SortedMap<String, StickerSuit> tempList = (SortedMap<String, StickerSuit>) msg.obj;
					if (tempList != null) {
						dataList.putAll(tempList);
					}

					LogEx.d(TAG,"getMySticker success dataList size = " + dataList.size());

					// Downloaded suits are merged after the server list, and the empty-list toast
					// appears only if both sources gave nothing.
					SortedMap<String, StickerSuit> localStickerList = scanLocalSticker();
					if (localStickerList != null) {
						dataList.putAll(localStickerList);
					}

					adapter.notifyDataSetChanged();
					if (dataList.size() == 0) {
						Toast.makeText(MyStickerListActivity.this, getString(R.string.sticker_own_none), Toast.LENGTH_LONG).show();
					}
					break;

				case GETMYSTICKERS_FAILED:
					ProgressDialogUtil.dismiss(MyStickerListActivity.this);
					String errorMsg =  (String) msg.obj;
					Toast.makeText(MyStickerListActivity.this, errorMsg, Toast.LENGTH_LONG).show();

					// Even when the fetch fails, suits already on the device are still listed.
					SortedMap<String, StickerSuit> stickerList = scanLocalSticker();
					if (stickerList != null) {
						dataList.putAll(stickerList);
					}
					adapter.notifyDataSetChanged();
					break;
					
				case UPDATE_DOWNLOAD_PROGRESS:
					Bundle data = msg.getData();
					if (null != data) {
						String suitId = data.getString("suitId");
						int progress = data.getInt("progressNum");
						// Progress for a suit that is not in the list is ignored.
						if (dataList.containsKey(suitId)) {
							StickerSuit tmpSuit = dataList.get(suitId);
							tmpSuit.setProgress(progress);
							adapter.notifyDataSetChanged();
						}
					}
					break;
					
				case REFRESH_PRONUM:
					adapter.notifyDataSetChanged();
					break;
					
				// show the submit dialog
				case 158:
					showLoadingDialog();
					break;
					
				// remove the submit dialog
				case 159:
					ProgressDialogUtil.dismiss(MyStickerListActivity.this);
					break;
					
				default:
					break;
			}
		};

	};
	
	/**
	 * Cancelling the dialog cancels every command matching "/lornevo/.*", not only the request this
	 * screen started.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}


	/**
	 * Sends the fetch asynchronously; a success, a failure, or an exception while sending each
	 * ends as a message to the Handler, which dismisses the loading dialog opened in initData.
	 */
	private void getMyStickers() {
		Command command = Command.create("/lornevo/ISessionModule/getMyStickers");
		command.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:
					SortedMap<String, StickerSuit> tempList = (SortedMap<String, StickerSuit>) result.getResult();
					LogEx.d(TAG,"getMySticker success tempList size = " + tempList.size());

					Message msg = handler.obtainMessage();
					msg.what = GETMYSTICKERS_SUCESS;
					msg.obj = tempList;
					handler.sendMessage(msg);
					break;
				case Failed:
					Message msg1 = new Message();
					msg1.obj = result.getError().getMessage();
					msg1.what = GETMYSTICKERS_FAILED;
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
			Message msg = new Message();
			msg.obj = e.getMessage();
			msg.what = GETMYSTICKERS_FAILED;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs the download query synchronously on the caller's thread and returns an empty map if it
	 * throws; a null returned by the command is passed through, so callers check for null.
	 */
	public SortedMap<String, StickerSuit> scanLocalSticker() {

		LogEx.d(TAG,"befor call scanLocalSticker");

		SortedMap<String, StickerSuit> tempList = new SortedMap<>();

		try {
			return (SortedMap<String, StickerSuit>) CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getDownloadStickers");
		} catch (MException e) {
			e.printStackTrace();
			LogEx.d(TAG,"after call scanLocalSticker");
			return tempList;
		}
	}

	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
		try {
			CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterEventListener", this);
		} catch (MException e) {
			e.printStackTrace();
		}
		// A fetch still running no longer reports here, and a result already queued is dropped.
		CommandCenter.getInstance().cancelCommand("/lornevo/ISessionModule/getMyStickers");
		// A null token clears every pending message, including progress updates and dialog
		// toggles, so nothing reaches the views after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onEvent(List<StickerSuitChangedEvent> params) {
		// Sends one refresh message per matching event, so a batch that touches several listed
		// suits redraws several times.
		for (StickerSuitChangedEvent stickerSuitChangedEvent : params) {
			LogEx.d(TAG,"In MyStickerListActivity CallBack categoryId= " + stickerSuitChangedEvent.getCategoryId()
					+ " suitId= " + stickerSuitChangedEvent.getSuitId() + " proNum= " + stickerSuitChangedEvent.getProNum());
			String suitId = stickerSuitChangedEvent.getSuitId();
			if (dataList != null && dataList.containsKey(suitId)) {
				handler.sendEmptyMessage(REFRESH_PRONUM);
			}
		}
	}
}
