/*
 * Shows a paged, pull-to-refresh list of notes, either a time line across topics or the notes of
 * one topic (curTe), inside a ListFragment. Every fetch, delete, share and download is a
 * CommandCenter command whose result listener posts a Message to the weakly held MyHandler, and
 * the handler applies all UI changes: it merges pages into the SortedMap `list` that the adapter
 * reads, toggles the footer, dismisses dialogs and starts activities. Local broadcasts on
 * AppBuffer.NOTERECEIVER_ACTION carry delete, update and change events back into the same handler.
 * Rows are keyed by note id in topic mode and by id + "_" + createTime in time-line mode, and
 * every lookup must build keys the same way.
 */
package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lornevo.R;
import com.lornevo.activities.EditNoteActivity;
import com.lornevo.activities.GroupSettingActivity;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.activities.TopicForwardNewActivity;
import com.lornevo.activities.WallBoardPostActivity;
import com.lornevo.data.FileNode;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.GroupNoteAdapter;
import com.lornevo.ui.util.CustomDialog;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.ethanhua.skeleton.ViewReplacer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obralia.ui.event.DownLoadUICallBack;
import com.obralia.ui.event.DownLoadUIManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * TimeLine、GroupNotes
 * 备注：其中的楼中楼的删除回调通知此面板需要刷新
 */
public class NoteListFragment extends ListFragment implements
	View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, DownLoadUICallBack {
	
	private static final String TAG = NoteListFragment.class.getName();
		
	/**
	 * Rows shown by the list. It is handed to the adapter when the adapter is built, and every
	 * update mutates it and then calls notifyDataSetChanged. It is created in onActivityCreated
	 * before initView, which the adapter construction depends on.
	 */
	private SortedMap<String, NoteMessage> list;
	
	/**
	 * Holds the fragment only through a WeakReference, so a queued message does not keep a
	 * destroyed fragment alive. Each message is dropped when the fragment is gone, not added, or
	 * has no activity.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<NoteListFragment> weakReference;
		
		MyHandler(NoteListFragment f) {
			weakReference = new WeakReference<>(f);
		} 
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			NoteListFragment nf = weakReference.get();
			if(nf == null || !nf.isAdded() || nf.activity == null) return;
			switch (msg.what) {
			// The row is not removed here. A type 120 broadcast carries the key in this list's
			// format, for example id "n1" and createTime 42 give "n1_42" on the time line.
			// ActionReciver turns that into DELETE_NOTE_EVENT_REVICED, so every registered list
			// drops the row.
			case DELETE_NOTE_SUCCESS:
				ProgressDialogUtil.dismiss(nf.activity);
				NoteMessage _note = (NoteMessage) msg.obj;
				if (!nf.isTimeLine) {
					Intent tt = new Intent(AppBuffer.NOTERECEIVER_ACTION);
					tt.putExtra("type", 120);
					tt.putExtra("noteId",
							_note != null ? _note.getId() : null);
					LocalBroadcastManager
							.getInstance(nf.activity).sendBroadcast(tt);
				} else {
					Intent tt = new Intent(AppBuffer.NOTERECEIVER_ACTION);
					tt.putExtra("type", 120);
					tt.putExtra("noteId",
							_note != null ? _note.getId() + "_"
									+ _note.getCreateTime() : null);
					LocalBroadcastManager
							.getInstance(nf.activity).sendBroadcast(tt);
				}
				break;
			case REFRESH_UIDATA:
				nf.adapter.notifyDataSetChanged();
				break;
			case GETNOTES_SUCCESS:
				ProgressDialogUtil.dismiss(nf.activity);
				// A true value comes only from DOREFRESH_ACTION, which replaces the rows. A false
				// value comes from the first load, paging and filtering, which append to whatever
				// is already in the list.
				boolean isFromRefresh = msg.getData().getBoolean("isFromRefresh", false);
				SortedMap<String,NoteMessage> temData =  (SortedMap<String, NoteMessage>) msg.obj;
				// On refresh, a null or empty result only stops the spinner. The old rows and the
				// cache stay as they are.
				if(isFromRefresh && nf != null){
					nf.mSwipeLayout.setRefreshing(false);
					if(temData!= null && temData.size()>0){
						nf.list.clear();
						nf.list.putAll(temData);
						if(nf.list.size() <= 0){
							nf.mReplacer.replace(R.layout.time_line_empty_layout);
						} else {
							nf.mReplacer.restore();
						}
						nf.handler.sendEmptyMessage(REFRESH_UIDATA);
						// With limit 10, a full page of 10 means more may exist, so the footer is
						// re-added and shows "more". A page of 7 means the end was reached, so the
						// footer is removed.
						nf.allDataDone = temData.size() >= nf.limit ? false : true;
						if(nf.allDataDone){
							if(nf.listView.getFooterViewsCount() > 0){
								nf.listView.removeFooterView(nf.footerView);
							}
						}else{
							if(nf.listView.getFooterViewsCount() == 0){
								nf.listView.addFooterView(nf.footerView);
							}
							nf.showFooterMoreState();
						}
					}
				} else {
					// Paging only ever sets allDataDone to true. It is reset to false by SHOW_ALL
					// and POPUP_DISMISS.
					if(temData != null){
						if(temData.size() < nf.limit) nf.allDataDone = true;
						if(nf.allDataDone && nf.listView.getFooterViewsCount() > 0){
							nf.listView.removeFooterView(nf.footerView);
						} else {
							nf.showFooterMoreState();
						}
						nf.list.putAll(temData);
						if(nf.list.size() <= 0){
							nf.mReplacer.replace(R.layout.time_line_empty_layout);
						} else {
							nf.mReplacer.restore();
						}
						nf.adapter.notifyDataSetChanged();
						// Topic lists copy their rows into AppBuffer.noteList so initData can show
						// them from cache next time. Time-line rows are cached by updateAppCache
						// instead.
						if(!nf.isTimeLine) {
							AppBuffer.noteList.putAll(nf.list);
						}
					}
				}
				// Runs after both paths, including a refresh that returned nothing.
				nf.updateAppCache();
				break;
			case GETNOTES_FAILED:
			case GET_TIMELINE_DATA_FAILED:
				ProgressDialogUtil.dismiss(nf.activity);
				nf.mSwipeLayout.setRefreshing(false);
				String errorMsg = (String) msg.obj;
				Toast.makeText(nf.activity, errorMsg, Toast.LENGTH_LONG).show();
				break;
			case SHARE_NOTE_SUCCESS:
				ProgressDialogUtil.dismiss(nf.activity);
				nf.initData();
				break;
			case SHARE_NOTE_FAILE:
			case DELETE_NOTE_FAILED:
				ProgressDialogUtil.dismiss(nf.activity);
				String _msg = (String) msg.obj;
				Toast.makeText(nf.activity, _msg, Toast.LENGTH_LONG).show();
				break;
			// Starts again from the newest page by passing Long.MAX_VALUE as the start time, with
			// the refresh flag set so the result replaces the rows. When the fragment has neither
			// time-line mode nor a topic, it only stops the spinner.
			case DOREFRESH_ACTION:
				if (nf.isTimeLine) {
					nf.getTimeLineDatas(Long.MAX_VALUE, 0L, true, nf.uid);
				} else if (nf.curTe != null) {
					nf.getNotes(nf.curTe.getId(), Long.MAX_VALUE, 0L, true, nf.uid);
				} else {
					nf.mSwipeLayout.setRefreshing(false);
				}
				break;
			case LOADFILE_SUCCESS:
				// The file is opened only while the download dialog is still showing, since its
				// cancel button dismisses it. The URL must also equal curDownloadUrl, so an
				// earlier download that finishes after a newer one has started opens nothing. A
				// video is not opened when DataUtil.checkFloatViewLogical returns true.
				if(nf.dialog != null && nf.dialog.isShowing()){
					nf.dialog.dismiss();
					Bundle stem = msg.getData();
					String path = stem.getString("storePath");
					String curUrl = stem.getString("curUrl");
					String msgType = stem.getString("msgType");
					if(curUrl != null && path != null){
						if(!curUrl.equals(nf.curDownloadUrl)) return;
						if("video".equals(msgType) && DataUtil.checkFloatViewLogical(nf.activity)){
							return;
						}
						Utils.call4SysOpenFile(nf.activity, path);
					}
				}
				break;
			case LOADFILE_FAILED:
				if(nf.dialog != null && nf.dialog.isShowing()){
					nf.dialog.dismiss();
				}
				// obj is a string resource id when the server answered 404 (see downloadFile), and
				// message text in every other case.
				errorMsg = msg.obj instanceof Integer ? nf.getString((Integer) msg.obj) : (String) msg.obj;
				Toast.makeText(nf.activity, errorMsg, Toast.LENGTH_LONG).show();
				break;
			case CLICKED_ITEM_ROOT_EVENT:
				NoteMessage clickedNote = (NoteMessage) msg.obj;
				Intent intent = new Intent();
				intent.setClass(nf.activity, NoteDetailActivity.class);
				// Notes of type 10 pass only their id to the detail screen. All other notes pass
				// the whole serialized object.
				if(clickedNote.getType() == 10){
					intent.putExtra("noteMsgId", clickedNote.getId());
				}else{
					intent.putExtra("noteMsg", clickedNote);
				}
				intent.putExtra("teId", clickedNote.getTeId());
				intent.putExtra("isFromTimeLine", nf.isTimeLine);
				intent.putExtra("type_from", "from_notelist");
				nf.startActivity(intent);
				break;
			case OPERATION_EDIT_CODE:
				// 处理回调得到消息数据
				clickedNote = (NoteMessage) msg.obj;
				Intent i = new Intent(nf.activity, EditNoteActivity.class);
				i.putExtra("note", clickedNote);
				nf.startActivityForResult(i, REQUST_CODE_CALL_EDITNOTE);
				break;
			case DELETE_NOTE_EVENT_REVICED :
				String dNoteId = (String) msg.obj;
				LogEx.d(TAG, "dNoteId:" + dNoteId);
				Log.d(TAG, "list:" + nf.list.containsKey(dNoteId));
				// dNoteId must use this list's key format, which the sender in DELETE_NOTE_SUCCESS
				// follows.
				if(dNoteId != null && nf.list.containsKey(dNoteId)){
					nf.list.remove(dNoteId);
					nf.handler.sendEmptyMessage(REFRESH_UIDATA);
				}
				break;
			case CHANGED_NOTE_EVENT_REVICED :
				NoteMessage note = (NoteMessage) msg.obj;
				// Builds the key the same way the list was keyed. replace_2 gets the same old and
				// new key, so the entry keeps its place and its value is swapped. The list is
				// redrawn only when the key was found.
				String noteKey = note == null ? null : (nf.isTimeLine ? note.getId() + "_" + note.getCreateTime() : note.getId());
				if(note != null && nf.list.containsKey(noteKey)){
					nf.list.replace_2(noteKey, noteKey, note);
					nf.handler.sendEmptyMessage(REFRESH_UIDATA);
				}
				break;
			// Same lookup as the changed-note case, but the redraw is requested even when no row
			// matched.
			case UPDATE_NOTE_EVENT_REVICED:
				note = (NoteMessage) msg.obj;
				if(nf.isTimeLine){
					if(note != null && nf.list.containsKey(note.getId() + "_" + note.getCreateTime())){
						nf.list.replace_2(note.getId() + "_" + note.getCreateTime(), note.getId() + "_" + note.getCreateTime(), note);
					}
				}else{
					if(note != null && nf.list.containsKey(note.getId())){
						nf.list.replace_2(note.getId(), note.getId(), note);
					}
				}
				nf.handler.sendEmptyMessage(REFRESH_UIDATA);
				break;
			// The topic picker returns only the chosen topic ids, so the note id is kept in the
			// field until onActivityResult calls shareNote.
			case SHARE_NOTE:
				// 获取选择的topic类型 并传递到下一步topicforward
				nf.noteId = (String) msg.obj;
				Intent tit = new Intent(nf.activity, TopicForwardNewActivity.class);
				tit.putExtra("type", "forwardNode");
				nf.startActivityForResult(tit, SHARENOTE_CODE);
				break;
			case OPERATION_DELETE_CODE:
				final NoteMessage deleteNote = (NoteMessage) msg.obj;
				String delAlert = nf.getString(deleteNote.getType() == 10 ? R.string.note_comment_delete_notice : R.string.note_delete_notice);
				// The dialog cannot be dismissed by tapping outside. Confirming shows the loading
				// dialog and sends the delete, whose result returns as DELETE_NOTE_SUCCESS or
				// DELETE_NOTE_FAILED.
				new AlertDialog.Builder(nf.activity).setMessage(delAlert).setCancelable(false)
				.setNegativeButton(R.string.dialog_no,  (dialog, which) ->  dialog.dismiss())
				.setPositiveButton(R.string.dialog_positive, (dialog, which) -> {
					nf.showLoadingDialog();
					nf.deleteNote(deleteNote);
				}).create().show();
				break;
			case CLICKED_ITEM_FILE_EVENT:
				// 本地已有文件则直接打开，否则先下载
				FileNode fileNode = (FileNode) msg.obj;
				Bundle fileData = msg.getData();
				String teId = fileData.getString("teId");
				String noteMsgId = (String) fileData.get("noteMsgId");
				if(fileNode != null && teId != null){
					// The local name is built from the file name and rid, so a file already
					// downloaded under the same rid is reused. The download group is "timeLine" or
					// the topic id, the strings under which registDownloadListener listens for
					// progress.
					String fileName = Utils.getFileNameByParame(fileNode.getName(), fileNode.getRid());
					String filePath = DataUtil.getFilePath(Utils.getSDAbsPath()) + fileName;
					if(Utils.isFileIsExist(filePath)){
						Utils.call4SysOpenFile(nf.activity, filePath);
						return;
					}
					String downloadUrl = DataUtil.getNoteFileDownloadUrl(noteMsgId, fileNode.getRid(), fileNode.getSize());
					nf.downloadFile(nf.isTimeLine ? "timeLine" : teId, downloadUrl, filePath, "normalfile", "files");
				}
				break;
			// Drops the person filter and reloads through initData, which first restores cached
			// rows and then fetches or refreshes.
			case SHOW_ALL :
				nf.adapter.setIsShowOnly(false);
				nf.list.clear();
				nf.adapter.notifyDataSetChanged();
				if(nf.listView.getFooterViewsCount() > 0){
					nf.footerView.setVisibility(View.GONE);
				}
				nf.allDataDone = false;
				nf.uid = null;
				nf.initData();
				break;
			// Filters by the person id in msg.obj. It clears the rows and fetches the first page
			// with the refresh flag off, so the result is appended to the now-empty list. In topic
			// mode it reads curTe without a null check.
			case POPUP_DISMISS:
				nf.adapter.setIsShowOnly(true);
				nf.list.clear();
				nf.adapter.notifyDataSetChanged();
				if(nf.listView.getFooterViewsCount() > 0){
					nf.footerView.setVisibility(View.GONE);
				}
				nf.allDataDone = false;
				nf.uid = (String) msg.obj;
				nf.showLoadingDialog();
				if(nf.isTimeLine){
					nf.getTimeLineDatas(Long.MAX_VALUE, 0L, false, nf.uid);
				}else{
					nf.getNotes(nf.curTe.getId(), Long.MAX_VALUE, 0L, false, nf.uid);
				}
				break;
			// Progress message posted by downloadProgress. With MODEL_PROGRESS it carries a
			// percentage, and with MODEL_DLENGTH, used when the total size is unknown, it carries
			// a byte count.
			case 150 :
				Bundle data = msg.getData();
				int type = data.getInt("type") ;
				nf.dialog.showSubViewByType(type);
				if(type == CustomDialog.MODEL_PROGRESS){
					int progressNum = data.getInt("progressNum");
					if(nf.dialog != null && nf.dialog.isShowing()){
						nf.dialog.updateProgressBar(progressNum);
					}
				}else if(type == CustomDialog.MODEL_DLENGTH){
					long downloadedSize = data.getLong("downloadedSize");
					if(nf.dialog != null && nf.dialog.isShowing()){
						nf.dialog.updateLength(downloadedSize);
					}
				}
				break;
			}
		}
	}
		
	/**
	 * Maps broadcast type 120 (note id) to delete, 121 (note) to update and 122 (note) to change.
	 * Each event is posted as a handler message, so list changes happen in the same place as every
	 * other list change.
	 */
	class ActionReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action == null || !action.equals(AppBuffer.NOTERECEIVER_ACTION)) return;
			int type = intent.getIntExtra("type", -1);
			switch(type){
			case 120 :
				String dNoteId = intent.getStringExtra("noteId");
				Message msg = handler.obtainMessage();
				msg.obj = dNoteId;
				msg.what = DELETE_NOTE_EVENT_REVICED;
				handler.sendMessage(msg);
				break;
			case 121 :
					NoteMessage note = (NoteMessage) intent.getSerializableExtra("note");
					Message nmsg = handler.obtainMessage();
					nmsg.obj = note;
					nmsg.what = UPDATE_NOTE_EVENT_REVICED;
					handler.sendMessage(nmsg);
				break;
			case 122 :
					NoteMessage nm = (NoteMessage) intent.getSerializableExtra("note");
					Message m = handler.obtainMessage();
					m.obj = nm;
					m.what = CHANGED_NOTE_EVENT_REVICED;
					handler.sendMessage(m);
				break;
			}
		}
	}
	
	/**
	 * Null in time-line mode. Topic-mode paths use its id for fetching, menus and download
	 * callbacks.
	 */
	private TopicEntity curTe;
	
	private ListView listView;
	
	private SwipeRefreshLayout mSwipeLayout;
	
	private FloatingActionButton noteWriteIv;
	
	private GroupNoteAdapter adapter;
	
	private ActionReciver receiver;
	
	private ProgressBar progressBar;
	
	private TextView loadmoreTv;
	
	private View footerView;
	
	private AppCompatActivity activity;
	
	/**
	 * Page size sent with every fetch. A page shorter than this marks the end of the data.
	 */
	private int limit = 10;
	
	private CustomDialog dialog;
	
	private String uid = null;//记录由于人员筛选时，人员的id;
	
	private String noteId = null;//用于转发时记录note的id;
	
	/**
	 * Only progress and completion for this URL are acted on. It is overwritten by each new
	 * download.
	 */
	private String curDownloadUrl;
	
	private boolean isLoading = false;
	
	private boolean allDataDone = false; //List指示没有更多数据了，优先级高于isloading,
	
	private boolean isTimeLine;
	
	/**
	 * Set to zero fraction digits, so a download fraction is rounded to a whole percent before
	 * parsing.
	 */
	private NumberFormat numberFormat;
	
	private MyHandler handler = new MyHandler(this);
	
	private ViewReplacer mReplacer;
	
	/**
	 * Codes 51–59 are public, and the adapter is given the handler when it is built. Private codes
	 * can only be posted from within this class.
	 */
	public static final int SHARE_NOTE = 56;
	public static final int SHARENOTE_CODE = 57;
	public static final int OPERATION_EDIT_CODE = 58;
	public static final int OPERATION_DELETE_CODE = 59;
	
	private static final int REQUSTCODE_SENDNOTE = 50;
	private static final int REQUST_CODE_CALL_EDITNOTE = 17;
		
	private static final int ADD_NEW_NOTEMSG = 2;
	private static final int REFRESH_UIDATA = 3;
	private static final int GETNOTES_SUCCESS = 4;
	private static final int GETNOTES_FAILED = 5;
	private static final int DOREFRESH_ACTION = 6;
	private static final int GET_TIMELINE_DATA_SUCCESS = 10;
	private static final int GET_TIMELINE_DATA_FAILED = 11;
	private static final int LOADFILE_SUCCESS = 12;
	private static final int LOADFILE_FAILED = 13;
	private static final int SHARE_NOTE_SUCCESS = 15;
	private static final int SHARE_NOTE_FAILE = 16;
	
	private static final int DELETE_NOTE_SUCCESS = 18;
	private static final int DELETE_NOTE_FAILED = 19;
	
	private static final int DELETE_NOTE_EVENT_REVICED = 7;
	private static final int UPDATE_NOTE_EVENT_REVICED = 8;
	private static final int CHANGED_NOTE_EVENT_REVICED = 9;
	
	public static final int SHOW_ALL = 54;
	
	public static final int POPUP_DISMISS = 55;
	
	public static final int CLICKED_ITEM_ROOT_EVENT = 51;
	private static final int CLICKED_ITEM_VIDEO_EVENT = 52;
	public static final int CLICKED_ITEM_FILE_EVENT = 53;
	
	
	/**
	 * The no-argument constructor leaves isTimeLine false and curTe null.
	 */
	NoteListFragment(boolean isTimeLine, TopicEntity curTe){
		this.curTe = curTe;
		this.isTimeLine = isTimeLine;
	}
	
	public NoteListFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_note_list,container, false);
		// Wraps the content view, so GETNOTES_SUCCESS can swap in the empty layout and restore the
		// list later.
		mReplacer = new ViewReplacer(view.findViewById(R.id.content));
		initActionBar();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(0);
		registDownloadListener();
		list = new SortedMap<>();
		setHasOptionsMenu(true);
		getOverflowMenu();
		initView();
		registerBroadcastReceiver();
		initData();
	}

	@Override
	public void onResume() {
		// The time line redraws only when AppBuffer.isGroupInfoChanged is set. It then clears the
		// flag so later resumes skip the redraw.
		super.onResume();
		if (isTimeLine) {
			if (AppBuffer.isGroupInfoChanged) {
				adapter.notifyDataSetChanged();
				AppBuffer.isGroupInfoChanged = false;
			}
		}
	}
	
	private void initView() {
		// The swipe layout and write button are looked up in the activity's layout, not the
		// fragment's view.
		initSwipeView();
		initFooterView();
		initListView();
		if(isAdded() && activity != null){
			noteWriteIv = activity.findViewById(R.id.note_write_iv);
			noteWriteIv.setOnClickListener(this);
			// The write button is shown only in topic mode with addNote == 1 and reply != 0. With
			// no topic it is hidden. Any other permission combination leaves the button's current
			// state untouched.
			if(curTe != null){
				TopicEntity.Permission perm = curTe.getPerm();
				if (!isTimeLine && (null != curTe) && perm.getAddNote() == 1) {
					if (!isTimeLine) {
						if (perm.getReply() != 0) {// 0 无权限 ，1有权限
							noteWriteIv.show();
						} else {
							noteWriteIv.hide();
						}
					}
				}
			}else{
				noteWriteIv.hide();
			}
		}
	}

	private void initActionBar(){
		if(!isAdded() || activity == null) return;
		ActionBar supportActionBar = activity.getSupportActionBar();
		if(supportActionBar == null) return;
		supportActionBar.setDisplayShowHomeEnabled(false);
		if(isTimeLine){
			supportActionBar.setDisplayShowHomeEnabled(false);
			supportActionBar.setTitle(R.string.acu_notify_title);
		}else{
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	
	private void initSwipeView(){
		if(!isAdded() || activity == null) return;
		mSwipeLayout = activity.findViewById(R.id.swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
	}
	
	private void showFooterMoreState(){
		// Does nothing on an empty list, so the footer stays hidden when there are no rows.
		if(list == null || list.size() <= 0) return;
		if( footerView != null){
			footerView.setVisibility(View.VISIBLE);
			if(isAdded() && activity != null) loadmoreTv.setText(activity.getString(R.string.more));
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void showFooterLoadingState(){
		if( footerView != null){
			footerView.setVisibility(View.VISIBLE);
			if(isAdded() && activity != null) loadmoreTv.setText(activity.getString(R.string.load_earlier_loading));
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void initFooterView(){
		if(!isAdded() || activity == null) return;
		// The footer is inflated without a parent. initListView adds it before setAdapter and
		// keeps it hidden until data arrives.
		footerView = LayoutInflater.from(activity).inflate(R.layout.loading_footer, null);
		loadmoreTv = footerView.findViewById(R.id.loading_tv);
		progressBar = footerView.findViewById(R.id.loading_probar);
	}
	
	private void initListView(){
		listView = getListView();
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
		if (isAdded() && activity != null) {
			adapter = new GroupNoteAdapter(activity, handler, list, isTimeLine);
			listView.setAdapter(adapter);
		}
		// Returning false leaves long presses unconsumed.
		listView.setOnItemLongClickListener((parent, view, position, id) -> false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads more when scrolling stops with the last position visible. The count
				// includes the footer, so with 10 rows and a footer, position 10 triggers the
				// load.
				if ((scrollState == SCROLL_STATE_IDLE)
						&& view.getLastVisiblePosition() == view.getCount() - 1){
					// Once all data is loaded, the footer is removed and no request is made.
					if(allDataDone || isLoading){
						if(listView.getFooterViewsCount() > 0){
							listView.removeFooterView(footerView);
						}
						return;
					}else{
						if(list != null && list.size() > 0){
							// The oldest loaded row is the paging cursor: its updateTime on the
							// time line, and its topic id and createTime in topic mode.
							NoteMessage tem = list.get(list.size() - 1);
							if(tem != null){
								if(listView.getFooterViewsCount() > 0){
									showFooterLoadingState();
								}
								if(isTimeLine){
									getTimeLineDatas(tem.getUpdateTime(), 0L, false, uid);
								}else{
									getNotes(tem.getTeId(), tem.getCreateTime(), 0L, false, uid);
								}
							}
						}
					}
				} 
					
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
				
		});
	}

	private void initData() {
		LogEx.d(TAG, "initData isTimeLine= " + isTimeLine);
		// Restores cached rows first. The time line then refreshes if the cache was non-empty, or
		// loads the first page if it was empty. A topic fetches only when the cache is empty, and
		// does nothing without curTe.
		addCacheDataLogical(isTimeLine ? AppBuffer.timeLineDataList : AppBuffer.noteList);
		if (isTimeLine) { // 虽然进了timeline 但内存中无timeline数据，才去获取数据，不然就刷新
			LogEx.d(TAG,"will call TestUtil.getNoteList()");
			if(AppBuffer.timeLineDataList == null || AppBuffer.timeLineDataList.size() == 0){
				showLoadingDialog();
				getTimeLineDatas(Long.MAX_VALUE,0L, false, uid);
			}else{
				doRefresh();
			}
		} else {// 内存无数据，则去获取
			LogEx.d(TAG,"will call TestUtil.getNoteList()");
			if(curTe != null && (AppBuffer.noteList == null || AppBuffer.noteList.size() == 0)){
				showLoadingDialog();
				getNotes(curTe.getId(),Long.MAX_VALUE,0L, false, uid);
			}
		}
	}
	
	protected void showDownloadDialog(String messageContent){
		if(!isAdded() || activity == null) return;
		dialog = null;
		// Replaces any previous dialog held in the field. Cancelling only dismisses it and the
		// download keeps running, but LOADFILE_SUCCESS then opens nothing because the dialog is no
		// longer showing.
		dialog = new CustomDialog(activity);
		dialog.setMessage(messageContent);
		dialog.setCancelButtonOnClickListener((View v) ->{
			dialog.dismiss();
		});
		dialog.show();
	}
	
	/**
	 * Cancelling the loading dialog cancels every pending command whose path matches "/lornevo/.*",
	 * not just the one it was shown for.
	 */
	protected void showLoadingDialog() {
		if(!isAdded() || activity == null) return;
		// The same loading dialog covers fetches and deletes. The handler dismisses it when the
		// matching result message arrives.
		ProgressDialogUtil.showLoading(activity,(dialog) -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}

	private void addCacheDataLogical(SortedMap<String, NoteMessage> data){
		// A null or empty cache leaves the current rows alone. Otherwise the rows are replaced by
		// the cache, which requires the adapter to exist already.
		if(data != null && data.size() > 0){
			if(list != null) {
				if(list.size() > 0){
					list.clear();
				}
				list.putAll(data);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public void getNotes(String teId, Long startTime, Long endTime, boolean isFromRefresh, String uid) {
		LogEx.d(TAG, "getNotes() teId= "  + teId + " startTime= " + startTime + " endtime= " + endTime);
		// Arguments are the topic id, start time (Long.MAX_VALUE for the newest page), end time,
		// page size and an optional person filter. Success carries isFromRefresh in the message
		// bundle so the handler knows whether to replace or append.
		Command command = Command.create("/lornevo/INoteModule/getNotes", teId, startTime,
				endTime, limit, uid);
		command.addOnCommandResultListener(result -> {
			CommandResult.ResultType rst = result.getResultType();
			switch (rst) {
			case Success:
				SortedMap<String, NoteMessage> data = (SortedMap<String, NoteMessage>) result
						.getResult();
				LogEx.d(TAG, "getNotes method result data size= " + data.size());
				Message msg = new Message();
				msg.what = GETNOTES_SUCCESS;
				msg.obj = data;
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFromRefresh", isFromRefresh);
				msg.setData(bundle);
				handler.sendMessage(msg);
				break;
			case Failed:
				msg = new Message();
				msg.obj = result.getError().getMessage();
				msg.what = GETNOTES_FAILED;
				handler.sendMessage(msg);
				break;
			}
		});
		// An MException thrown while sending is reported through the same GETNOTES_FAILED message
		// as a failed result, so the handler dismisses the dialog and shows the text.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = e.getMessage();
			msg.what = GETNOTES_FAILED;
			handler.sendMessage(msg);
		}
	}
	
	private void getTimeLineDatas(Long startTime, Long endTime, boolean isFromRefresh, String uid){
		LogEx.d(TAG, "getTimeLineDatas()   startTime= " + startTime + " endtime= " + endTime);
		Command command = Command.create("/lornevo/INoteModule/getNoteTimeLineData", startTime,
				endTime,limit, uid);
		command.addOnCommandResultListener(result -> {
			CommandResult.ResultType rst = result.getResultType();
			switch (rst) {
			case Success:
				SortedMap<String, NoteMessage> data = (SortedMap<String, NoteMessage>) result
						.getResult();
				LogEx.d(TAG, "getNotes method result data size= " + data.size());
				Message msg = new Message();
				// Success reuses GETNOTES_SUCCESS, so both modes share one merge path. Failure
				// uses its own code, which the handler treats the same way as a topic failure.
				msg.what = GETNOTES_SUCCESS;
				msg.obj = data;
				Bundle bundle = new Bundle();
				bundle.putBoolean("isFromRefresh", isFromRefresh);
				msg.setData(bundle);
				handler.sendMessage(msg);
				break;
			case Failed:
				msg = new Message();
				msg.obj = result.getError().getMessage();
				msg.what = GET_TIMELINE_DATA_FAILED;
				handler.sendMessage(msg);
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.obj = e.getMessage();
			msg.what = GET_TIMELINE_DATA_FAILED;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 下载走统一入口
	 */
	private void downloadFile(String groupItem,String fileUrl,String storePath,String reqFlag,String fileType){
		if(isAdded() && activity != null){
			// Returns before any dialog or state change when there is no SD card. The check runs
			// only while the fragment is attached.
			if (!Utils.isSDCardExist(activity)) return;
		}
		// Set before the dialog and the command, so progress callbacks that arrive at once already
		// match.
		curDownloadUrl = fileUrl;
		if(isAdded() && activity != null){
			showDownloadDialog(activity.getString(R.string.download_dialog_title));
		}
		Command command = Command.create("/lornevo/IDownloadModule/downloadFile", fileUrl,
				storePath, groupItem, null);
		command.addOnCommandResultListener(result -> {
			CommandResult.ResultType rst = result.getResultType();
			switch (rst) {
			case Success:
				// Success is reported only for "normalfile" requests. Video files are also
				// registered in the gallery before the message is sent.
				if("normalfile".equals(reqFlag)){
					if("video".equals(fileType)){
						 if(isAdded() && activity != null){
							 Utils.refreshOnefileInGallery(activity, storePath);
						 }
					}
					Message tmsg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("storePath", storePath);
					bundle.putString("curUrl", fileUrl);
					bundle.putString("msgType", fileType);
					tmsg.setData(bundle);
					tmsg.what = LOADFILE_SUCCESS;
					handler.sendMessage(tmsg);
				}
				break;
			case Failed:
				Message tmsg = handler.obtainMessage();
				MException e = result.getError();
				// A 404 becomes a string resource id, which the LOADFILE_FAILED case resolves
				// through getString.
				if(e.getCode() == 404){
					tmsg.obj = R.string.res_not_exist;
				}else{
					tmsg.obj = e.getMessage();
				}
				tmsg.what = LOADFILE_FAILED;
				handler.sendMessage(tmsg);
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = LOADFILE_FAILED;
			handler.sendMessage(msg);
		}
	}
	
	private void registerBroadcastReceiver() {
		if(!isAdded() || activity == null) return;
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
		// reach it. It is unregistered in onDestroy.
		IntentFilter timerFileter = new IntentFilter(AppBuffer.NOTERECEIVER_ACTION);
		receiver = new ActionReciver();
		LocalBroadcastManager.getInstance(activity)
				.registerReceiver(receiver, timerFileter);
	}
	
	private void registDownloadListener(){
		// Callbacks are keyed by the topic id or "timeLine", the same strings downloadFile passes
		// as its group. When there is neither a topic nor time-line mode, nothing is registered.
		if(curTe != null){
			DownLoadUIManager.getInstace().registerDownLoadUICallBack(curTe.getId(), this);
		}else if(isTimeLine){
			DownLoadUIManager.getInstace().registerDownLoadUICallBack("timeLine", this);
		}
	}
	
	private void unregistDownloadListener(){
		if(curTe != null){
			DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(curTe.getId(), this);
		}else if(isTimeLine){
			DownLoadUIManager.getInstace().unregisterDownLoadUICallBack("timeLine", this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUSTCODE_SENDNOTE:
			if(data != null && resultCode == Activity.RESULT_OK){
				 // A posted note refreshes the list only when the result is OK and carries data.
				 doRefresh();
			}
			break;
		case REQUST_CODE_CALL_EDITNOTE:
			if (data != null && resultCode == Activity.RESULT_OK) {
				// 处理修改过后的数据 ，通知adapter或list
				NoteMessage _item = (NoteMessage) data.getSerializableExtra("note");
				Intent tt = new Intent(AppBuffer.NOTERECEIVER_ACTION);
				tt.putExtra("type", 121);
				tt.putExtra("note", _item);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(tt);
			}
			break;
		case SHARENOTE_CODE:
			// 对note分享到多个topic
			if(data == null) break;
			ArrayList<String> selectedIds = data
					.getStringArrayListExtra("teList");
			shareNote(selectedIds);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void shareNote(List<String> _selectedIds){
		if(isAdded() && activity != null){
			ProgressDialogUtil.showLoading(activity);
		}
		// noteId is the value stored when SHARE_NOTE was handled. A true result reloads through
		// initData, while false, a failed result or a send error all show the failure text.
		Command command = Command.create("/lornevo/INoteModule/shareNote", noteId, _selectedIds);
		command.addOnCommandResultListener(result -> {
			CommandResult.ResultType rst = result.getResultType();
			switch (rst) {
			case Success:
				boolean ret = (Boolean) result.getResult();
				Message msg = handler.obtainMessage();
				if (ret) {
					// The text is filled in only while the fragment is attached. The success case
					// in the handler does not read it.
					if(isAdded() && activity != null) msg.obj = activity.getString(R.string.share_note_success);
					msg.what = SHARE_NOTE_SUCCESS;
				} else {
					msg.what = SHARE_NOTE_FAILE;
					if(isAdded() && activity != null) msg.obj = activity.getString(R.string.share_note_faile);
				}
				handler.sendMessage(msg);
				break;

			case Failed:
				msg = handler.obtainMessage();
				msg.obj = result.getError().getMessage();
				msg.what = SHARE_NOTE_FAILE;
				handler.sendMessage(msg);
				break;
			}

		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = SHARE_NOTE_FAILE;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only topic mode opens the writer from the floating button.
		if(v == noteWriteIv){
			if(!isTimeLine) jump2NoteWriteView();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and the download callback and closes the download dialog, so no
		// later event touches this instance.
		if(receiver != null && activity != null){
			LocalBroadcastManager.getInstance(activity)
					.unregisterReceiver(receiver);
		}
		unregistDownloadListener();
		Utils.dimissCustomDialog(dialog);
	}

	@Override
	public void onRefresh() {
		// On the time line, the activity's unread badge is hidden first. Clearing uid and the
		// show-only flag makes the refresh load the unfiltered list.
		if (isTimeLine) {
			if(isAdded()&& activity != null && ((AcuMain1Activity)activity).unreadNoIv.getVisibility() == View.VISIBLE){
				((AcuMain1Activity)activity).unreadNoIv.setVisibility(View.GONE);
			}
		}
		uid = null;
		adapter.setIsShowOnly(false);
		// The fetch starts from the handler rather than inline.
		handler.sendEmptyMessage(DOREFRESH_ACTION);	
	}


	@Override
	public void downloadProgress(String url, long contentLength,
			long downloadedSize, String reqFlag, String extra1, String extra2) {
		// Progress for other URLs is ignored.
		if(curDownloadUrl != null && curDownloadUrl.equals(url)){//表示此时正在显示这个文档的下载进度
			Message message = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putLong("contentLength", contentLength);
			if(contentLength > 0){//表示有content-length字段
				// With a known length, 512 of 2048 bytes gives 0.25 × 100 = 25.0, which formats as
				// "25" and parses to 25.
				int percent = Integer.parseInt(numberFormat.format(((float)downloadedSize / contentLength) * 100));
				data.putInt("type", CustomDialog.MODEL_PROGRESS);
				data.putInt("progressNum", percent);
				LogEx.d(TAG, "download url= "  + url + " percent= " + percent );
			}else{//未知总大小
				data.putInt("type", CustomDialog.MODEL_DLENGTH);
				data.putLong("downloadedSize", downloadedSize);
			}
			message.setData(data);
			message.what = 150;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is stored before super.onAttach and cleared in onDetach. Most methods check
		// it against null because of that window.
		this.activity = (AppCompatActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}
	
	 /**
	  * Like onRefresh, but it also shows the spinner itself. It posts the refresh only when the
	  * swipe layout has been found.
	  */
	 public void doRefresh(){
		if (isTimeLine) {
			if(isAdded() && activity != null) ((AcuMain1Activity)activity).ureadNoIvDismiss();
		}
		uid = null;
		adapter.setIsShowOnly(false);
		if(mSwipeLayout != null){
			mSwipeLayout.setRefreshing(true);
			handler.sendEmptyMessage(NoteListFragment.DOREFRESH_ACTION);
		}
	 }
	 
	 // 通过反射关闭实体菜单键标记，使溢出菜单始终显示
	 public void getOverflowMenu() {
     try {
    	 if(!isAdded() || activity == null) return;
         ViewConfiguration config = ViewConfiguration.get(activity);
         // Sets the private ViewConfiguration flag reflectively. Any failure is only printed and
         // the menu stays as the platform decides.
         Field sHasPermanentMenuKey = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
         sHasPermanentMenuKey.setAccessible(true);
         sHasPermanentMenuKey.setBoolean(config, false);
     } catch (Exception e) {
         e.printStackTrace();
     }
 }
	 
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The time line always gets the notelist_show menu. A topic gets the group-settings menu
		// only when its type is "assistant".
		if (isTimeLine) {
			inflater.inflate(R.menu.notelist_show, menu);
		} else {
			if(curTe != null && TextUtils.equals("assistant", curTe.getType())){
				inflater.inflate(R.menu.notelist_show_groupset, menu);
			}
		}
	}
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.notelist_show){
			 // Either option opens its screen, and the event is still passed to super.
			 jump2NoteWriteView();
		}else if(item.getItemId() == R.id.notelist_show_groupset){
			 jump2GroupSetView();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void jump2NoteWriteView(){
		if(isAdded() && activity != null){
			Intent intent = new Intent(activity,
					WallBoardPostActivity.class);
			// The topic id is sent only in topic mode. The result returns under
			// REQUSTCODE_SENDNOTE and triggers a refresh.
			if(curTe != null){
				intent.putExtra("teId", curTe.getId());
			}
			intent.putExtra("isTimeLine", isTimeLine);
			intent.putExtra("postType", "note");
			startActivityForResult(intent, REQUSTCODE_SENDNOTE);
		}
	}
	
	private void jump2GroupSetView(){
		if(isAdded() && activity != null && curTe != null){
			Intent intent = new Intent(activity, GroupSettingActivity.class);
			intent.putExtra("teId", curTe.getId());
			// Request code 0 has no case in onActivityResult, so the settings result is not read.
			startActivityForResult(intent, 0);
		}
	}
	
	private void updateAppCache(){
		// Only the time line is cached here, and the cache is replaced with the current rows. In
		// topic mode the cache is filled inside the paging branch of GETNOTES_SUCCESS.
		if(isTimeLine){
			if(AppBuffer.timeLineDataList != null && AppBuffer.timeLineDataList.size() > 0){
				AppBuffer.timeLineDataList.clear();
			}
			if(list != null){
				AppBuffer.timeLineDataList.putAll(list);
			}
		}
	}
	
	private void deleteNote(final NoteMessage note){
		// Only the id is sent. The whole note travels with the success message so the handler can
		// build the list key, including createTime on the time line.
		Command command = Command.create("/lornevo/INoteModule/deleteNote", note.getId());
		command.addOnCommandResultListener(result -> {
			CommandResult.ResultType rst = result.getResultType();
			Message msg = null;
			switch (rst) {
			case Success:
				msg = handler.obtainMessage();
				msg.what = DELETE_NOTE_SUCCESS;
				msg.obj = note;
				handler.sendMessage(msg);
				break;
			case Failed:
				msg = handler.obtainMessage();
				msg.obj = result.getError().getMessage();
				msg.what = DELETE_NOTE_FAILED;
				handler.sendMessage(msg);
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = DELETE_NOTE_FAILED;
			handler.sendMessage(msg);
		}
	}
		
}
