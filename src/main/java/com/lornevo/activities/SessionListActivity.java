/*
 * Lists the chat sessions kept by the runtime, opens a session on tap, and asks for confirmation
 * before removing one on long press. The runtime's topic map is copied into a new map on each
 * refresh, and that copy is handed to the adapter. Every refresh is posted as a message to the
 * handler, so the list is rebuilt on the thread that created the handler. The sRunning flag
 * decides whether a session-list change event refreshes the list at once or sets
 * AppBuffer.sessionListChanged, which onResume then consumes.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.adapter.SessionAdapter;
import com.lornevo.ui.util.MobileHeader;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;

import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * 会话列表所在的页面<br>
 * 此页面显示多个会话（chat group） <br>
 * 点击会会话单元，进入会话页面
 * 
 */
public class SessionListActivity extends BaseActivity implements
		EventListener<SessionListChangedEvent> {
	private static final String tag = "ChatGroupActivity";
	/**
	 * 成功加载聊天组数据
	 */
	private static final int LOAD_NETDATA_SUCCESS = 0;
	/**
	 * 加载聊天组数据失败
	 */
	private static final int LOAD_NETDATA_FAILED = 1;
	/**
	 * 更新ListView数据
	 */
	private static final int REFRESH_LISTVIEW_FORCHANGE = 2;
	/**
	 * 删除群组成功
	 */
	private static final int DELETE_SESSION_SUCCESS = 3;

	/**
	 * 删除群组失败
	 */
	private static final int DELETE_SESSION_FAILED = 4;

	/**
	 * 从此页面点击进入有未读消息的会话时，置此标志为true
	 */
	public static boolean clickedHadUnread = false;
	private ListView listView;// 会话列表
	private ImageView emptyView;
	/**
	 * Set once in initData. Each handler refresh reads it and copies it, and a null or empty map
	 * makes the handler install the empty view.
	 */
	private SortedMap<String, TopicEntity> runtimeList;// runtime中保存的会话列表

	private SessionAdapter sessionAdapter;
	/** 此List保存显示在UI界面上的会话列表 */
	private SortedMap<String, TopicEntity> dataList = new SortedMap<String, TopicEntity>();

	/**
	 * Set true in onActivityCreate and onResume, and false in onPause and onActivityDestroy.
	 * onEvent reads it to choose between refreshing now and deferring the refresh.
	 */
	private boolean sRunning = false; // 表示此Activiy是否正在运行
	private boolean dataChanged = false;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.session_list);

		sRunning = true;
		// 初始化标题栏
		initHeaderPart();

		// 初始化ListView
		initListView();
		// Registers this activity for SessionListChangedEvent through the command center. A
		// failure is only printed, so the list is then refreshed only by the lifecycle and
		// activity-result paths.
		initListener();

		// 初始化数据
		initData();
	}

	@Override
	protected void onActivityDestroy() {
		sRunning = false;
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.chatgroup_list);
		// The image is added beside the ListView in the same parent and stays hidden until
		// setEmptyView gives it to the list to show when the adapter is empty.
		emptyView = new ImageView(this);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setScaleType(ImageView.ScaleType.FIT_XY);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);

		sessionAdapter = new SessionAdapter(this, handler);// 初始化 adapter
		listView.setAdapter(sessionAdapter);// 设置adapter

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SessionListActivity.this,
						SessionActivity.class);
				// The entry is read by row position from the current copy. Its unread count
				// decides whether onResume will force a refresh after the user returns.
				TopicEntity entity = dataList.get(position);
				if (entity != null && entity.getUnread() > 0) {
					clickedHadUnread = true;
				}
				intent.putExtra("sessionId", entity.getId());
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final TopicEntity topic = dataList.get(position);
				String dialogMsg = null;
				// The dialog text depends on the session type and the delete permission. A delete
				// value of 3 gives the terminate notice for either type. Otherwise "singlechat"
				// gives the single-chat notice and any other type, including one with a null perm,
				// gives the group notice. The title is wrapped in double quotes.
				if ("singlechat".equals(topic.getType())) {
					if ((topic.getPerm() != null)
							&& topic.getPerm().getDelete() == 3) {
						dialogMsg = I18nUtils.formatString(
								SessionListActivity.this,
								R.string.dialog_chat_terminate_notice, new String[] { "\""
										+ topic.getTitle() + "\"" });
					} else {
						dialogMsg = I18nUtils.formatString(
								SessionListActivity.this,
								R.string.dialog_singlechat_notice, new String[] { "\""
										+ topic.getTitle() + "\"" });
					}
				} else {
					if ((topic.getPerm() != null)
							&& topic.getPerm().getDelete() == 3) {
						dialogMsg = I18nUtils.formatString(
								SessionListActivity.this,
								R.string.dialog_chat_terminate_notice, new String[] { "\""
										+ topic.getTitle() + "\"" });
					} else {
						dialogMsg = I18nUtils.formatString(
								SessionListActivity.this,
								R.string.dialog_groupchat_notice, new String[] { "\""
										+ topic.getTitle() + "\"" });
					}
				}
				AlertDialog.Builder b = new AlertDialog.Builder(SessionListActivity.this)
						.setCancelable(true)
						.setMessage(dialogMsg)
						.setNegativeButton(
								getString(R.string.dialog_cancel),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								})
						.setPositiveButton(
								getString(R.string.dialog_positive),
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Uses the entry the dialog text was built from, so a
										// refresh in between cannot change which session this is.
										TopicEntity entity = topic;
										
										 // A delete value of 0, or a null perm, shows the
										 // no-permission toast. Any other value, such as 1 or 3,
										 // sends the delete command.
										 if (entity.getPerm() != null
												 && (entity.getPerm().getDelete()) != 0) {
												deleteTopicEntity(entity);
											}else {
												Toast.makeText(SessionListActivity.this,
														R.string.sessionlist_nopermission_for_leave,
														Toast.LENGTH_LONG).show();
											}
									}
								});
				b.create().show();
				// Returning true consumes the long press, so the item click that would open the
				// session does not also fire.
				return true;
			}
		});
	}

	private void initHeaderPart() {
		SimpleUser user = getRuntime().getCurrentUser();
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		// With no current user, the title falls back to an empty string.
		header.setTitleText(user != null ? user.getName() : "");// 设置标题为用户名称
		header.setLeftButtonImageBackgroundResource(R.drawable.title_button_selector);
		header.setLeftButtonText(getString(R.string.title_edit));
		header.setRightButtonText(getString(R.string.title_create));
		header.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		header.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SessionListActivity.this,
						CreateChatGroupActivity.class);
				// Request code 0 is the one onActivityResult checks to pick up a newly created
				// session.
				intent.putExtra("wherefrom", 101);
				intent.putExtra("curIsRoot", true);
				intent.putExtra("modleType", 0);
				startActivityForResult(intent, 0);
			}
		});

		header.setHeaderType(2);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		runtimeList = com.lornevo.runtime.Runtime.getInstance()
				.getAllTopicEntity();

		// A loading dialog appears only after a UI login that found no topics yet. onEvent
		// dismisses it when the first change event arrives.
		if (AppBuffer.isFromUILogin && runtimeList.size() == 0) {
			showLoadingDialog();
		}
		// The initial load always posts the success message, even with an empty map, so the
		// handler can show the empty view.
		handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
	}

	public void deleteTopicEntity(TopicEntity entity) {
		Command command = Command
				.create("/lornevo/ISessionModule/deleteTopicEntity", entity,
						null);

		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult commandResult) {
				// Only the Failed result is acted on. It posts DELETE_SESSION_FAILED with the
				// error's message, or with no text if the result carries no error.
				switch (commandResult.getResultType()) {
				case Failed:
					Message msg = handler.obtainMessage();
					if (commandResult.getError() != null) {
						msg.obj = commandResult.getError().getMessage();
					}
					msg.what = DELETE_SESSION_FAILED;
					handler.sendMessage(msg);

					break;

				default:
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			// A synchronous send failure takes the same handler path as an asynchronous Failed
			// result, so both show up as a toast.
			Message msgExp = handler.obtainMessage();
			msgExp.obj = e.getMessage().toString();
			msgExp.what = DELETE_SESSION_FAILED;
			handler.sendMessage(msgExp);
		}
	}

	/** 显示进度条 */
	protected void showLoadingDialog() {
		// Cancelling cancels every pending command whose path matches "/lornevo/.*", not just the
		// session load.
		ProgressDialogUtil.showLoading(this,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// The argument is a path pattern, so every command under "/lornevo/" is
						// cancelled.
						CommandCenter.getInstance()
								.cancelCommand("/lornevo/.*");
						dialog.dismiss();
					}
				});
	}

	/**
	 * A Handler built with no looper argument binds to the thread that creates the activity, so
	 * the adapter and views are touched only from that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_NETDATA_SUCCESS: {
				if (runtimeList != null) {
					SortedMap<String, TopicEntity> tempMap = new SortedMap<String, TopicEntity>();
					// Copying into a new map lets the adapter keep a stable copy while the runtime
					// map keeps changing.
					runtimeList.cloneMap(tempMap);
					dataList = tempMap;
					sessionAdapter.setSesseionData(dataList);
					sessionAdapter.notifyDataSetChanged();
					// Only the initial load updates the tab's unread badge here. Later refreshes
					// rely on onEvent to do it.
					DataUtil.updateTabSessionUnread(SessionListActivity.this);
				}
				// setEmptyView stays in force once set, so the image is shown whenever a later
				// refresh leaves the adapter empty.
				if (runtimeList == null || runtimeList.size() == 0) {
					listView.setEmptyView(emptyView);
				}
			}
				break;
			case LOAD_NETDATA_FAILED: {

			}
				break;
			case DELETE_SESSION_SUCCESS: {
				// A successful delete is turned into an ordinary list refresh.
				handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
			}
				break;
			case DELETE_SESSION_FAILED: {
				String msgInfo = (String) msg.obj;
				Toast.makeText(SessionListActivity.this, msgInfo,
						Toast.LENGTH_LONG).show();
			}
				break;
			case REFRESH_LISTVIEW_FORCHANGE: {
				if (runtimeList != null) {
					SortedMap<String, TopicEntity> tempMap = new SortedMap<String, TopicEntity>();
					runtimeList.cloneMap(tempMap);
					dataList = tempMap;
					sessionAdapter.setSesseionData(dataList);
					sessionAdapter.notifyDataSetChanged();
				}
				if (runtimeList == null || runtimeList.size() == 0) {
					listView.setEmptyView(emptyView);
				}
			}
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag here makes change events that arrive while the page is hidden defer
		// their refresh to onResume.
		sRunning = false;

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sRunning = true;
		// Coming back to the list clears every pending notification.
		NotificationManagerCtl.getInstance().cancelAllNotify();
		// Both flags can be set at the same time, which posts two refreshes. Each one simply
		// rebuilds the same copy again.
		if (AppBuffer.sessionListChanged) {
			AppBuffer.sessionListChanged = false;
			handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
		}
		if (clickedHadUnread) {
			clickedHadUnread = false;
			handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored. Only the create request with AppBuffer.createdSessionSucess
		// set triggers a refresh, and the flag is reset so the refresh happens once.
		if (requestCode == 0 && AppBuffer.createdSessionSucess) {
			AppBuffer.createdSessionSucess = false;
			handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
		}
	}

	private void initListener() {
		try {
			CommandCenter.getInstance().executeCommand(
					"/lornevo/IEventModule/registerEventListener", this,
					SessionListChangedEvent.class);
		} catch (MException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onEvent(List<SessionListChangedEvent> events) {
		if (AppBuffer.isFromUILogin) {
			ProgressDialogUtil.dismiss(this);
		}
		DataUtil.updateTabSessionUnread(this);
		// While the page is paused, the change is recorded in the static AppBuffer flag instead,
		// and the next onResume refreshes the list.
		if (sRunning) {
			handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
		} else {
			AppBuffer.sessionListChanged = true;
		}
	}
}
