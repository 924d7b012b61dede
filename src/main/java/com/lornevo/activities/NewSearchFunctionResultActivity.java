/*
 * Shows paged search results of one kind, chosen by the "type" extra, for the "searchKey" extra,
 * and opens the matching detail screen when a row is tapped. The load-more wrapper and the
 * footer's text both call doSearch with the current list size as the offset. The command listener
 * posts each page to the Handler, which appends it, updates the load-more state and redraws. For
 * user results the adapter also gets the Handler. A CREATE_SESSION message carrying a user id
 * starts a single chat; on success the activity opens that session, reports RESULT_OK, broadcasts
 * a session change and finishes.
 */
package com.lornevo.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.activities.manager.widget.LoadMoreAdapter;
import com.lornevo.activities.manager.widget.LoadMoreWrapper;
import com.lornevo.activities.searchfunc.NewSearchFunctionResultAdapter;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

/**
 * HandlerLeak lint is suppressed for the anonymous Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class NewSearchFunctionResultActivity extends BaseNewActivity {

	private RecyclerView listView;
	private NewSearchFunctionResultAdapter adapter;
	/**
	 * Accumulates every page in arrival order; its size is the offset for the next request, and
	 * the adapter is given it again after each page.
	 */
	private List<Object> list = new ArrayList<Object>();
	/**
	 * Page size sent with each search: after two full pages of 16, the next request asks for
	 * offset 32, limit 16.
	 */
	private int limit = 16;

	private final static int GETDATA_SUCCESS = 0;
	private final static int GETDATA_FAILED = 1;

	/**
	 * Values of the "type" extra; they select the action bar title, the search command and, for
	 * TYPE_TOPIC, how the result is unpacked.
	 */
	public static final int TYPE_USER = 0;
	public static final int TYPE_USERGROUP = 1;
	public static final int TYPE_TOPIC = 2;
	public static final int TYPE_ACCOUNT = 3;
	public static final int TYPE_NOTE = 4;
	public static final int TYPE_DOCUMENT = 5;

	/**
	 * Handler codes for starting a single chat from a user result, and for its success and failure
	 * outcomes.
	 */
	public static final int CREATE_SESSION = 6;
	public static final int GOTO_TARGET_WHISPER = 7;
	public static final int CREATE_SINGLESESSION_FAILED = 8;

	private int type;
	private String searchKey;
	private View footerView;
	private TextView loadmoreTv;
	private ProgressBar progressBar;
	private boolean allResultDone;
	/**
	 * Null until the load-more listener has run; while it is null, GETDATA_SUCCESS takes the other
	 * footer branch.
	 */
	private LoadMoreAdapter.Enabled mEnabled;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.new_searchfunction_result_list);
		// Read before initActionBar because the title depends on it; a missing extra gives -1,
		// which leaves the title empty and makes doSearch send nothing.
		type = getIntent().getIntExtra("type", -1);
		searchKey = getIntent().getStringExtra("searchKey");
		initActionBar();
		// Must run before initView, which hides this footer.
		initFooterView();
		initView();
		initData();
	}
	
	private void initView() {

		listView = findViewById(R.id.search_resutl_list);
		footerView.setVisibility(View.GONE);
		listView.setLayoutManager(new LinearLayoutManager(this));

		adapter = new NewSearchFunctionResultAdapter(this, list);
		if (type == TYPE_USER) {
			adapter.setHandler(handler);
		}
		listView.setAdapter(adapter);

		// Load-more requests continue from the rows already held, and the listener keeps the
		// wrapper's control so the Handler can later stop loading or flag a failure.
		LoadMoreWrapper.with(adapter)
				.setFooterView(R.layout.loading_footer)
				.setShowNoMoreEnabled(true)
				.setListener(enabled -> {
					doSearch(searchKey, list.size());
					mEnabled = enabled;
				})
				.into(listView);

		adapter.setOnClickItemListener(new NewSearchFunctionResultAdapter.OnClickItemListener() {

			@Override
			public void clickItem(Object obj) {
				// Dispatch goes by the runtime class of the tapped row; a row of any other class
				// does nothing.
				if(obj instanceof SimpleUser){
					SimpleUser mSimpleUser = (SimpleUser)obj;
					Intent it = new Intent(); 
					it.putExtra("userId", mSimpleUser.getId());
					it.putExtra("user", mSimpleUser);
					it.putExtra("chatInChat", true);
					it.setClass(NewSearchFunctionResultActivity.this, UserProfileActivity.class);
					startActivity(it);
				}else if(obj instanceof SimpleUserGroup){
					SimpleUserGroup mSimpleUserGroup = (SimpleUserGroup)obj;
					Intent it = new Intent();
					it.setClass(NewSearchFunctionResultActivity.this, CreateChatGroupDetailActivity.class);
					it.putExtra("typeFrom", 1);
					it.putExtra("groupId", mSimpleUserGroup.getId());
					startActivity(it);
				}else if(obj instanceof Topic){
					Topic mTopic = (Topic)obj;
					Intent intent = new Intent(NewSearchFunctionResultActivity.this, SearchTopicResutlActivity.class);
					intent.putExtra("sessionId", mTopic.getTopicEntityId());
					intent.putExtra("sessionTitle", mTopic.getSearchTeTitle());
					intent.putExtra("sessionIsDeleted", mTopic.isSearchDeleted());
					intent.putExtra("searchResulTopicId", mTopic.getId());
					intent.putExtra("searchResultSeq", mTopic.getSequence());
					intent.putExtra("searchKey", searchKey);
					startActivity(intent);
				}else if(obj instanceof NoteMessage){
					NoteMessage mNoteMessage = (NoteMessage)obj; 
					// A note message of any type other than 1 or 10 opens nothing.
					if(mNoteMessage.getType() == 1){//note
						Intent it = new Intent(); 
						it.putExtra("noteMsgId", mNoteMessage.getId());
						it.setClass(NewSearchFunctionResultActivity.this, NoteDetailActivity.class);
						if(mNoteMessage.getTeId() != null){
							it.putExtra("teId", mNoteMessage.getTeId());
						}
						it.putExtra("type_from", "from_searchresult");
						it.putExtra("searchKey", searchKey);
						startActivity(it);
					}else if(mNoteMessage.getType() == 10){//comment
						Intent it = new Intent(); 
						it.putExtra("teId", mNoteMessage.getTeId());
						it.putExtra("commentId", mNoteMessage.getcId());
						it.putExtra("noteId", mNoteMessage.getId());
						it.putExtra("searchKey", searchKey);
						it.setClass(NewSearchFunctionResultActivity.this, NoteCommentDetailActivity.class);
						startActivity(it);
					}
				}else if(obj instanceof DocumentDao){
					DocumentDao mDocumentDao = (DocumentDao)obj;
					// Document hits go to the note or topic screen by their index type; any other
					// index type opens nothing.
					if(mDocumentDao.getIndextype().equals("note")){
						Intent intent = new Intent(NewSearchFunctionResultActivity.this, NoteDetailActivity.class);
						intent.putExtra("noteMsgId", mDocumentDao.getId());
						if(mDocumentDao.getTeid() != null){
							intent.putExtra("teId", mDocumentDao.getTeid());
						}
						intent.putExtra("type_from", "from_searchresult");
						intent.putExtra("searchKey", searchKey);
						startActivity(intent);
					}else if(mDocumentDao.getIndextype().equals("topic")){
						Intent intent = new Intent(NewSearchFunctionResultActivity.this, SearchTopicResutlActivity.class);
						intent.putExtra("sessionId", mDocumentDao.getTeid());
						intent.putExtra("sessionTitle", mDocumentDao.getTitle());
						intent.putExtra("sessionIsDeleted",mDocumentDao.getIsDeleted());
						intent.putExtra("searchResulTopicId", mDocumentDao.getId());
						intent.putExtra("searchResultSeq", mDocumentDao.getSeq());
						intent.putExtra("searchKey", searchKey);
						startActivity(intent);
					}
				}
			}

			@Override
			public boolean longClickItem(Object obj) {
				return false;
			}

		});
	}

	private void initFooterView() {
		// Inflated without a parent and hidden in initView; tapping its text retries the search
		// from the current offset.
		footerView = LayoutInflater.from(this).inflate(R.layout.loading_footer, null);
		footerView.setBackgroundResource(R.drawable.transparent);

		loadmoreTv = footerView.findViewById(R.id.loading_tv);
		progressBar = footerView.findViewById(R.id.loading_probar);

		loadmoreTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSearch(searchKey, list.size());
			}
		});
	}
	
	private void showFooterLoadingState() {
		footerView.setVisibility(View.VISIBLE);
		loadmoreTv.setText(getString(R.string.load_earlier_loading));
		progressBar.setVisibility(View.VISIBLE);
	}

	private void showFooterMoreState() {
	}

	/**
	 * Runs on the thread that built the activity; every search and session outcome arrives here as
	 * a message.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case GETDATA_SUCCESS:

					// Users, groups, topics, notes or documents all arrive as plain objects; a
					// null page adds nothing and leaves the load-more enabled state unchanged.
					List<Object> userOrtopiclists = (List<Object>) msg.obj;

					if (userOrtopiclists != null) {
						list.addAll(userOrtopiclists);
					}

					ProgressDialogUtil.dismiss(NewSearchFunctionResultActivity.this);
					if(mEnabled != null){
						if(userOrtopiclists != null){
							// A short page means the results are exhausted: a page of 16 keeps
							// load-more on, and a page of 7 turns it off.
							if(userOrtopiclists.size() < 16){
								mEnabled.setLoadMoreEnabled(false);
							}
						}
						// Clears a failure flag left by an earlier GETDATA_FAILED.
						mEnabled.setLoadFailed(false);
					}else{
						showFooterMoreState();
					}

					adapter.setData(list);
					adapter.notifyDataSetChanged();

					break;
				case GETDATA_FAILED:
					ProgressDialogUtil.dismiss(NewSearchFunctionResultActivity.this);
					String errorMsg =  (String) msg.obj;
					if(mEnabled != null){
						// Items already loaded stay; only the wrapper's failure state and a toast
						// report the error.
						mEnabled.setLoadFailed(true);
					}
					Toast.makeText(NewSearchFunctionResultActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					break;

				// The dialog is shown first so that cancelling it can abort the pending chat
				// creation.
				case CREATE_SESSION:
					String targetUserId = (String) msg.obj;
					showLoadingDialog();
					createSingleSession(targetUserId);
					break;

				case GOTO_TARGET_WHISPER:
					ProgressDialogUtil.dismiss(NewSearchFunctionResultActivity.this);
					TopicEntity topic = (TopicEntity) msg.obj;

					Intent intent = new Intent(NewSearchFunctionResultActivity.this, SessionActivity.class);
					intent.putExtra("sessionId", topic.getId());
					startActivity(intent);
					// Tells the caller the search ended in a chat, broadcasts the change, then
					// finishes so that going back skips these results.
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					Intent sessionBroadcasterIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
					// topic created
					sessionBroadcasterIntent.putExtra("type", 104);
					LocalBroadcastManager.getInstance(NewSearchFunctionResultActivity.this).sendBroadcast(sessionBroadcasterIntent);
					finish();
					break;
					
				case CREATE_SINGLESESSION_FAILED:
					ProgressDialogUtil.dismiss(NewSearchFunctionResultActivity.this);
					String message = (String) msg.obj;
					Toast.makeText(NewSearchFunctionResultActivity.this,message,Toast.LENGTH_LONG).show();
					break;
					
				default:
					break;
			}

		};

	};

	/**
	 * The title follows the search type; an unknown type gets an empty title.
	 */
	private void initActionBar() {

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);

			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			switch (type) {
			case TYPE_USER:
				actionBar.setTitle(getString(R.string.actionbar_title_userresult));
				break;
			case TYPE_USERGROUP:
				actionBar.setTitle(getString(R.string.actionbar_title_usergroupresult));
				break;
			case TYPE_TOPIC:
				actionBar.setTitle(getString(R.string.actionbar_title_chatresult));
				break;
			case TYPE_ACCOUNT:
				actionBar.setTitle(getString(R.string.actionbar_title_user_account_result));
				break;
			case TYPE_NOTE:
				actionBar.setTitle(getString(R.string.actionbar_title_noteresult));
				break;
			case TYPE_DOCUMENT:
				actionBar.setTitle(getString(R.string.actionbar_title_documentresult));
				break;
			default:
				actionBar.setTitle("");
				break;
			}
		}
	}
	
	private void initData() {
	}

	/**
	 * Picks the command by type, with users and accounts sharing one command told apart by the
	 * final boolean. An unknown type returns before anything is sent, so no message reaches the
	 * Handler.
	 */
	private void doSearch(String searchKey, int offset) {
		Command c = null;
		switch (type) {
		case TYPE_USER:
			c = Command.create("/lornevo/ISessionModule/SearchUsersOrAccountsByKey", searchKey, offset, limit, false);
			break;
		case TYPE_USERGROUP:
			c = Command.create("/lornevo/ISessionModule/SearchUserGroupsByKey", searchKey, offset, limit);
			break;
		case TYPE_TOPIC:
			c = Command.create("/lornevo/ISessionModule/SearchTopicsByKey", searchKey, offset, limit);
			break;
		case TYPE_ACCOUNT:
			c = Command.create("/lornevo/ISessionModule/SearchUsersOrAccountsByKey", searchKey, offset, limit, true);
			break;
		case TYPE_NOTE:
			c = Command.create("/lornevo/ISessionModule/SearchNoteOrCommentByKey", searchKey, offset, limit);
			break;
		case TYPE_DOCUMENT:
			c = Command.create("/lornevo/ISessionModule/SearchDocumentByKey", searchKey, offset, limit);
			break;
		default:
			break;
		}

		if (null == c) {
			return;
		}

		c.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:
					List<Object> infoList = null;
					// Topic searches return a map whose "topics" entry holds the page; the other
					// types return the list itself.
					if (type == TYPE_TOPIC) {
						infoList = (List<Object>) ((HashMap<String, List<Object>>) result.getResult()).get("topics");
					} else {
						infoList = (List<Object>) result.getResult();
					}
					if (infoList != null && infoList.size() < limit) {
						allResultDone = true;
					}
					// The listener only posts messages; the list and views change on the Handler's
					// thread.
					Message msg = handler.obtainMessage();
					msg.what = GETDATA_SUCCESS;
					msg.obj = infoList;
					handler.sendMessage(msg);
					break;
				case Failed:
					Message msg1 = handler.obtainMessage();
					msg1.what = GETDATA_FAILED;
					msg1.obj = result.getError().getMessage();
					handler.sendMessage(msg1);
					break;
				default:
					break;
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(c);
		} catch (MException e) {
			// A send failure is reported like a failed search, so the dialog is dismissed and
			// load-more is marked failed.
			Message msg = handler.obtainMessage();
			msg.what = GETDATA_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels every command matching "/lornevo/.*", which includes a pending search or
				// session creation.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}

	protected void createSingleSession(String targetUserId) {
		// Requests a single chat whose one member is the tapped user; the success result is a
		// TopicEntity whose id opens SessionActivity.
		Command c = Command.create("/lornevo/ISessionModule/createChatByType", "singlechat", null, null, new String[] { targetUserId }, null);

		c.addOnCommandResultListener(result -> {
			switch (result.getResultType()) {
				case Success:
					TopicEntity result1 = (TopicEntity)result.getResult();
					Message msg = handler.obtainMessage();
					msg.obj = result1;
					msg.what = GOTO_TARGET_WHISPER;
					handler.sendMessage(msg);
					break;
				case Failed:
					Message msg1 = handler.obtainMessage();
					msg1.obj = result.getError().getMessage();
					msg1.what = CREATE_SINGLESESSION_FAILED;
					handler.sendMessage(msg1);
					break;
				default:
					break;
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(c);
		} catch (MException e) {
			// Takes the same path as a command failure: the dialog is dismissed and the message is
			// shown as a toast.
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = CREATE_SINGLESESSION_FAILED;
			handler.sendMessage(msg);
		}
	}

}
