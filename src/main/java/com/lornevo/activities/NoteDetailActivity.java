/*
 * Shows one note and its threaded comments, and lets the user reply to, copy, delete, edit and
 * share them. The note comes from the launching Intent, or is fetched first with getNote;
 * initAfterGetNote then fills the list header and starts loading comment pages. Every server call
 * is a CommandCenter command whose listener posts a Message to Myhandler, so all UI changes run in
 * its handleMessage on the main thread. The field list is the shared comment store: parent
 * comments keyed by id, each holding its own child map, read by the list adapter. tempCNum and the
 * note's update time are compared on exit to decide whether to broadcast the changed note.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.conference.CheckAppInstalledUtil;
import com.lornevo.data.FileNode;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LinkNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.MediaNode;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.SubNoteComment;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.ChildLiistView;
import com.lornevo.ui.MyGridView;
import com.lornevo.ui.adapter.NoteCommentParentAdapter;
import com.lornevo.ui.adapter.NoteMediaAdapter;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.CustomDialog;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.NoteUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView;
import com.obralia.ui.event.DownLoadUICallBack;
import com.obralia.ui.event.DownLoadUIManager;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Besides the activity lifecycle, it takes four callback roles: view clicks (send, location, link,
 * reply cancel), swipe-to-refresh, download progress from DownLoadUIManager, and layout changes of
 * the root view, which are used to guess whether the soft keyboard is showing.
 */
public class NoteDetailActivity extends BaseNewActivity
		implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, DownLoadUICallBack, View.OnLayoutChangeListener {
	private static final String TAG = NoteDetailActivity.class.getName();
	/**
	 * Intent extra key for the entry point. typeFrom is compared with TYPE_FROM_NOTIFY when
	 * leaving, and with TYPE_FROM_SEARCHRESULT to pick the fetch command and to decide whether to
	 * load highlight keys.
	 */
	public static final String TYPE_FROM_KEY = "type_from";

	public static final String TYPE_FROM_NOTELIST = "from_notelist";	/**显示该页面 点击返回按钮之后 应该返回到相应位置*/
	public static final String TYPE_FROM_TIMELINE = "from_timeline";
	public static final String TYPE_FROM_NOTIFY = "from_notify";
	public static final String TYPE_FROM_SEARCHRESULT = "from_searchresult";

	/**
	 * The private ints below are Handler message codes, dialog ids and activity request codes. The
	 * message codes are case labels in one switch in Myhandler, so two of them with the same value
	 * would not compile. The download progress message uses the literal 150 rather than a named
	 * constant.
	 */
	private static final int DOREFRESH_ACTION = 8;
	private static final int DELETE_NOTE_SUCCESS = 9;
	private static final int DELETE_NOTE_FAILED = 10;
	private static final int DIALOG_CONFIRM_DELETE_NOTE = 11;
	private static final int REQUST_CODE_CALL_EDITNOTE = 12;
	private static final int REQUST_UPDATED_NOTE = 13;


	private static final int SHOW_DELETE_COMMENTS_DIALOG = 14; // 删除评论
	private static final int DELETE_COMMENT_SUCCESS = 15;
	private static final int DELETE_COMMENT_FAILED = 16;

	private static final int REFRESH_NOTE_SUCCESS = 17;
	private static final int REFRESH_NOTE_FAILED = 18;

	private static final int DIALOG_NOTE_HAD_DELETED = 19;
	private static final int GENOTE_SUCCESS = 20;
	private static final int GENOTE_FAILED = 21;

	private static final int LOADFILE_SUCCESS = 22;
	private static final int LOADFILE_FAILED = 23;

	private static final int SEND_SUB_COMMENT_SUCCESS = 24;

	/**
	 * These five codes are public, unlike the others, so code outside this class that holds the
	 * handler can post them. The comment adapter is given the handler in initListView. The handler
	 * reads msg.obj as the tapped comment, or as the parent whose children should page in.
	 */
	public static final int CLICKED_PARENT_COMMENT_ITEM = 25;
	public static final int CLICKED_CHILD_COMMENT_ITEM = 26;
	public static final int LONG_CLICKED_PARENT_COMMENT_ITEM = 27;
	public static final int LONG_CLICKED_CHILD_COMMENT_ITEM = 28;
	public static final int CLICKED_CHILD_COMMENT_LOADMORE_BTN = 29;

	private static final int GET_CHILD_COMMENTS_SUCCESS = 30;
	private static final int GET_CHILD_COMMENTS_FAILED = 31;

	private static final int NEED_REFRESH_DATA_FROM_SERVER = 32;
	private static final int DIALOG_CONFIRM_DELETE_COMMENT = 33;
	private static final int GET_HIGHTLIGHTKEY_SUCCESS = 34;
	private static final int SHARENOTE_CODE = 35;
	private static final int SHARENOTE_SUCCESS = 36;
	private static final int SHARENOTE_FAILD = 37;

	/**
	 * Codes 2 to 7 sit below the ones above. The only rule for adding a code is that it must not
	 * equal any other case label in Myhandler.
	 */
	private static final int SEND_COMMENT_SUCCESS = 2; // add a acucomment success do refresh.
	private static final int SEND_COMMENT_FAILED = 3;
	private static final int GET_PARENT_COMMENTS_SUCCESS = 4;
	private static final int GET_PARENT_COMMENTS_FAILED = 5;
	private static final int REFRESH_COMMENTS_LISTVIEW = 6;

	private static final int TOO_LAGER_COMMENTS_NOTICE_DIALLOG = 7;

	/**
	 * Compared with error codes returned by note and comment commands. dealWithError turns it into
	 * the note-deleted dialog, and getComments ignores it during a refresh.
	 */
	public static final int NOTE_HAD_DELETED = 1239;

	/** 可编辑的文本最大字符数 */
	public static final int MAX_COMMENT_CHARACTERS = 1000;

	/**
	 * Scrolling to the list's end loads older parent comments. Pulling down reloads the note and
	 * the first page of comments.
	 */
	private SwipeRefreshLayout mSwipeLayout;
	private ListView listView;    //留言列表
	private NoteCommentParentAdapter adapter;   //留言列表adapter

	private TextView loadmoreTv;
	private ProgressBar progressBar;
	private View headView;    //留言列表顶部view
	private View footerView;
	/**
	 * Set to zero fraction digits in onActivityCreate, so downloadProgress can format a percentage
	 * and parse it back to an int.
	 */
	private NumberFormat numberFormat;
	/**
	 * URL of the download started most recently. Progress callbacks and the LOADFILE_SUCCESS
	 * handling ignore any URL that does not equal it.
	 */
	private String curDownloadUrl;
	private EditText commentEdit;
	private TextView sendBtn;
	RelativeLayout replyLayout;
	TextView replyTv;
	RelativeLayout replyDeleteLayout;

	private RelativeLayout produceLayout;

	/**
	 * noteDetailTempView shows nothing itself. It is the view registered for the context menu, and
	 * the handler calls showContextMenu on it to open the comment menu.
	 */
	private View rootView, noteDetailTempView;

	private boolean isFromTimeLine = false;   //是否为时间轨道

	private String typeFrom = TYPE_FROM_NOTELIST;

	private boolean isNeedShowKeyBorad; //是否需要显示输入框

	private CustomDialog dialog;   //显示下载文件的Dialog

	private String storePath;

	private NoteMessage noteMsg;      //当前Note
	private String noteMsgId;         //当前NoteID
	private String searchKey;

	private String teId;

	/**
	 * The same instance is handed to NoteCommentParentAdapter, so any put, insert, remove or clear
	 * here shows on screen after notifyDataSetChanged. The code reads it both by key (comment id)
	 * and by position, as when it takes the last entry for paging.
	 */
	private SortedMap<String, NoteComment> list = new SortedMap<String, NoteComment>();    //评论列表（父类下的子类在属性subCommentsList里）

	private RoundedImageView creatorIcon;
	private TextView creatorNameTv;
	private TextView notetimeTv;

	private MyGridView noteMediaGridView;
	private AcuTextView noteContentTv;

	private RelativeLayout noteLocationLayout;
	private TextView noteLocationTv;
	private RelativeLayout noteLinkLayout;
	private ImageView noteLinkIcon;
	private TextView noteLinkTitleTv, noteLinkDetailTv, noteLinkDesc;
	private TextView noteCommentMarkTv, noteMediaNumTv;

	private ChildLiistView fileListView;

	private TopicEntity.Permission perm;
	private String noteCreatorId;
	private String loginerId;

	private ActionReciver receiver;
	/**
	 * A page shorter than its limit means no more data. For example, 7 parent comments returned
	 * against a limit of 10 sets allDataDone, and 3 children against 5 marks the parent's children
	 * as done.
	 */
	private int parentCommentLimit = 10, childCommentLimit = 5;    //分页获取留言（父留言parentCommentLimit 子类留言childCommentLimit）
	/**
	 * allDataDone stops the scroll listener from requesting more pages. isLoading is read there as
	 * well.
	 */
	private boolean isLoading = false, allDataDone = false;
	/**
	 * tempCNum starts equal to originalCNum and follows parent-comment sends, deletes and
	 * refreshes. gobackLogical writes it back into the note and, when it differs from
	 * originalCNum, broadcasts the note.
	 */
	private int originalCNum;		//刚进页面CommentNum
	private int tempCNum;
	private Long originalUpdatetime;
	private boolean isNoteChanged = false, isRefreshCurNote = false, curNoteHasBeenDeleted = false;

	/**
	 * clickedNoteComment is the comment a reply will attach to while isSendChildCommentModel is
	 * true. longClickedComment is the one the context menu acts on. They can differ, and
	 * DELETE_COMMENT_SUCCESS clears both when they are the same comment.
	 */
	private NoteComment clickedNoteComment, longClickedComment;
	private boolean isSendChildCommentModel = false;

	/**
	 * keyHeight is a third of screenHeight. onLayoutChange treats a bottom-edge move larger than
	 * that as the keyboard opening or closing.
	 */
	private int screenHeight = 0;
	private int keyHeight = 0;
	private boolean isSoftKeyboardShowing = false;
	/**
	 * Ids of parent comments whose next page of children is being fetched. It is shared with the
	 * adapter, filled by the load-more click, and emptied by both the success and the failure
	 * message so the row's loading state ends.
	 */
	private List<String> loadingMoreParentCList = new ArrayList<>();
	/**
	 * Words to colour in the note text. The list stays null until the highlight search succeeds,
	 * and while it is null or empty the text is shown plain.
	 */
	private List<String> hightlisthKeyList = null;

	/**
	 * The handler holds the activity only weakly. A reply that arrives after the activity is gone
	 * is dropped.
	 */
	private Myhandler handler = new Myhandler(this);

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set. It also comes before
		// the base class's setup here.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onActivityCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_white));
		setContentView(R.layout.note_detail_llist);
		this.storePath = DataUtil.getIconPath(Utils.getSDAbsPath());
		// A full NoteMessage may arrive serialized. A separate noteMsgId extra wins over it, and
		// the serialized note's id is used only when that extra is absent.
		if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("noteMsg")) {
			this.noteMsg = (NoteMessage) this.getIntent().getExtras().getSerializable("noteMsg");
		}
		this.noteMsgId = this.getIntent().getExtras().getString("noteMsgId");
		if(this.noteMsg != null && this.noteMsgId == null) this.noteMsgId = this.noteMsg.getId();
		this.teId = getIntent().getStringExtra("teId");
		this.isFromTimeLine = this.getIntent().getBooleanExtra("isFromTimeLine", false);
		this.typeFrom = this.getIntent().getStringExtra(NoteDetailActivity.TYPE_FROM_KEY);
		this.searchKey = this.getIntent().getStringExtra("searchKey");

		this.numberFormat = NumberFormat.getInstance();
		this.numberFormat.setMaximumFractionDigits(0);
		// Both registrations must follow the Intent reads above: the download listener key depends
		// on isFromTimeLine and teId.
		this.registDownloadListener();
		this.registerBroadcastReceiver();

		/**
		 * 注册当前查看的Note
		 */
		com.lornevo.runtime.Runtime.getInstance().setActiveNoteDetailID(this.noteMsgId);
		// For example, a display 1920 pixels high gives keyHeight 640.
		this.screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
		// 阀值设置为屏幕高度的1/3
		this.keyHeight = screenHeight / 3;
		this.rootView = (View) this.findViewById(R.id.note_detail_root_view);
		//添加note菜单选项
		this.noteDetailTempView = (View) this.findViewById(R.id.note_detail_temp_view);
		// The comment menu is anchored to this hidden view, not to the list rows. That is why the
		// handler can open it for a comment picked by tap or long tap.
		this.registerForContextMenu(this.noteDetailTempView);

		this.initActionBar();
		this.initSwipeView();

		// Without a note object the header cannot be built, so the note is fetched first and
		// GENOTE_SUCCESS calls initAfterGetNote later. Otherwise the screen is built at once from
		// the Intent's note.
		if (noteMsg == null && noteMsgId != null) {
			this.showLoadingDialog();
			this.getNote(this.noteMsgId, null, false);
		} else {
			this.initAfterGetNote();
		}
	}

	private void registerBroadcastReceiver() {
		// Only broadcasts of type 123 are acted on in ActionReciver. The types 120, 121 and 122
		// that this activity sends on the same action reach this receiver but pass through it
		// unused.
		IntentFilter filter = new IntentFilter(AppBuffer.NOTERECEIVER_ACTION);
		this.receiver = new ActionReciver();
		LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, filter);
	}

	private void initAfterGetNote(){

		// perm stays null when teId is not in the runtime's topic map, and every can* check then
		// returns false. So no edit, note-delete or comment-delete rights are granted unless the
		// topic is known.
		if (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
			TopicEntity te = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity()
					.get(teId);
			if (te == null) {
				LogEx.w(TAG, "the note belongs te not existed! teId= " + teId);
			} else {
				this.perm = te.getPerm();
			}
		}

		// The baseline count and update time are taken from the note as it arrived, before any
		// comments load. gobackLogical later compares against them.
		this.tempCNum = this.originalCNum = this.noteMsg.getCommentNum();
		this.originalUpdatetime = this.noteMsg.getUpdateTime();
		// initListView must come before initData: initData shows the footer and reads noteMsgId to
		// load the first page into the adapter created here.
		this.initListView();    //ListView初始化
		if (this.isNeedShowKeyBorad) {
			this.showSoftInput4CommentEdit();    //显示输入键盘
		}
		this.initData();
		// These ids are set after initData starts loading, but that is enough. The comment results
		// arrive as later handler messages, and permission checks and tap handling only run after
		// this method returns.
		this.noteCreatorId = (this.noteMsg.getCreator() == null) ? null
				: this.noteMsg.getCreator().getId();
		this.loginerId = (com.lornevo.runtime.Runtime.getInstance().getCurrentUser() == null) ? null
				: com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId();
	}

	private void initSwipeView() {
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		// onRefresh only posts DOREFRESH_ACTION, so the reload starts from the handler like every
		// other step.
		mSwipeLayout.setOnRefreshListener(this);
	}

	/**
	 * 设置ActionBar
	 */
	private void initActionBar() {
		// The title and back arrow are set only when the theme supplies an action bar.
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar,this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(this.getString(R.string.action_bar_notedetail));
		}
	}

	private void registDownloadListener() {
		// The registration key must be the same string later passed as the first argument of
		// downloadFile ("timeLine" or teId). Otherwise progress for that download never reaches
		// downloadProgress. With neither source set, nothing is registered.
		if (this.isFromTimeLine) {
			DownLoadUIManager.getInstace().registerDownLoadUICallBack("timeLine", this);
		} else if (this.teId != null) {
			DownLoadUIManager.getInstace().registerDownLoadUICallBack(this.teId, this);
		}
	}

	private void unregistDownloadListener() {
		// Uses the same key choice as registDownloadListener, so the same callback entry is
		// removed.
		if (this.isFromTimeLine) {
			DownLoadUIManager.getInstace().unregisterDownLoadUICallBack("timeLine", this);
		} else if (this.teId != null) {
			DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(this.teId, this);
		}
	}

	/**
	 * 留言列表头部View初始化
	 * @param listView
	 */
	private void initHeaderView(ListView listView) {
		// Views are inflated and listeners attached only on the first call. Later calls, such as
		// the one after highlight keys arrive, only rebind the note's data into the existing
		// views.
		if (this.headView == null) {
			this.headView = LayoutInflater.from(this).inflate(
					R.layout.note_detail_header, listView, false);
			this.creatorIcon = this.headView
					.findViewById(R.id.creator_icon_iv);
			ImageUtil.initIv2RoundCorner(creatorIcon);
			this.creatorNameTv = this.headView
					.findViewById(R.id.creator_name);
			this.notetimeTv = this.headView.findViewById(R.id.note_time);

			this.noteMediaGridView = this.headView.findViewById(R.id.note_detail_media_gridview);
			this.noteContentTv = this.headView.findViewById(R.id.note_text);
			this.noteContentTv.setHighlightColor(this.getResources().getColor(R.color.text_copy_bg_color));
			this.noteLocationLayout = this.headView
					.findViewById(R.id.note_location_layout);
			this.noteLocationTv = this.headView
					.findViewById(R.id.note_location);
			this.noteLinkLayout = this.headView
					.findViewById(R.id.note_link_layout);

			this.noteLinkIcon = this.headView
					.findViewById(R.id.note_link_icon);
			this.noteLinkTitleTv = this.headView
					.findViewById(R.id.note_link_title);
			this.noteLinkDetailTv = this.headView
					.findViewById(R.id.note_link_detail);
			this.noteLinkDesc = this.headView
					.findViewById(R.id.note_link_desc);

			this.noteCommentMarkTv = this.headView
					.findViewById(R.id.note_comment_mark_tv);
			this.fileListView = this.headView.findViewById(R.id.notedetail_fileListView);

			Utils.setMaxTvLength(this.creatorNameTv, AppBuffer.MAX_ME_CHATTEXT_LENGTH);
			this.noteLocationLayout.setOnClickListener(this);
			this.noteLinkLayout.setOnClickListener(this);
			this.noteCommentMarkTv.setOnClickListener(this);
			// Taps on phone numbers, mail addresses and web links in the note text each go to the
			// matching helper, with this activity as the context.
			this.noteContentTv.setOnLinkClickListener(new QMUILinkTextView.OnLinkClickListener() {
				@Override
				public void onTelLinkClick(String phoneNumber) {
					CheckAppInstalledUtil.openPhoneNumber(NoteDetailActivity.this,phoneNumber);
				}

				@Override
				public void onMailLinkClick(String mailAddress) {
					CheckAppInstalledUtil.openMailNumber(NoteDetailActivity.this,mailAddress);
				}

				@Override
				public void onWebUrlLinkClick(String url) {
					CheckAppInstalledUtil.openUrl(NoteDetailActivity.this,url);
				}
			});
		}

		// The creator is read without a null check here.
		SimpleUser creator = this.noteMsg.getCreator();
		this.creatorNameTv.setText(creator.getName());
		this.notetimeTv.setText(TimeUtil.formatNoteTime(this.noteMsg.getCreateTime()));
		NoteDetailActivity.this.thePicShowLogic(
				NoteDetailActivity.this.creatorIcon,
				R.drawable.icon_singlechat,
				creator.getIcon());

		List<ImageNode> imageNodes = this.noteMsg.getImageList();
		List<VideoNode> videoNodes = this.noteMsg.getVideoList();

		// Images are added before videos, so a grid position below the image count is always an
		// image. For example, with 3 images and 2 videos, positions 0 to 2 are images and 3 to 4
		// are videos.
		if((imageNodes != null && imageNodes.size()>0) || (videoNodes != null && videoNodes.size()>0)){
			this.noteMediaGridView.setVisibility(View.VISIBLE);
			//合并媒体图层
			List<MediaNode> mediaNodes = new ArrayList<>();
			if(imageNodes != null && imageNodes.size()>0){
				mediaNodes.addAll(imageNodes);
			}
			if(videoNodes != null && videoNodes.size()>0){
				mediaNodes.addAll(videoNodes);
			}

			this.noteMediaGridView.setVisibility(View.VISIBLE);
			NoteMediaAdapter adapter = new NoteMediaAdapter(this,mediaNodes, this.noteMsgId);
			this.noteMediaGridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			this.noteMediaGridView.setOnItemClickListener((parent, view, position, id) -> {
				MediaNode clickNode = mediaNodes.get(position);
				if(clickNode instanceof ImageNode){
					// Because images come first, the grid position is also the index into the
					// image URL list given to the image browser.
					if ((imageNodes != null && imageNodes.size()>0)) {
						Utils.call4ImageBrower(this, position,
								NoteUtil.filterImageUrlFromImageNode(this.noteMsgId, imageNodes));
					}
				}else if(clickNode instanceof VideoNode){
					// A tapped video is handed to the player inside a list of its own, not with
					// the other media.
					List<MediaNode> singleNode = new ArrayList<>(1);
					singleNode.add(clickNode);
					NoteUtil.turn2NoteVideoPlaer(this, this.noteMsg.getId(), (VideoNode) clickNode,singleNode);
				}

			});

		}else {
			this.noteMediaGridView.setVisibility(View.GONE);
		}

		//note 文本内容渲染高亮部分
		this.refresh4NewContent(this.noteMsg.getTextNode() != null ? this.noteMsg.getTextNode().getText() : "");

		final List<FileNode> fileNodes = this.noteMsg.getFileList();
		if(fileNodes != null && fileNodes.size()>0){
			this.fileListView.setVisibility(View.VISIBLE);
			newListAdapter fileListAdapter = new newListAdapter(fileNodes);
			this.fileListView.setAdapter(fileListAdapter);
			this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FileNode fileNode = fileNodes.get(position);
					// The local copy's name comes from the file's name and rid. An existing file
					// opens directly; otherwise a download starts and is tracked by its URL.
					// Nothing happens without a teId.
					if(fileNode!=null && NoteDetailActivity.this.teId != null){
						String fileName = Utils.getFileNameByParame(fileNode.getName(),fileNode.getRid());
						String storePath =  DataUtil.getFilePath(Utils.getSDAbsPath()) + fileName;
						if (Utils.isFileIsExist(storePath)) {// 文件存在直接打开文件
							Utils.call4SysOpenFile(NoteDetailActivity.this, storePath);
						} else {
							String downnoteUrl = DataUtil.getNoteFileDownloadUrl(NoteDetailActivity.this.noteMsgId, fileNode.getRid(), fileNode.getSize());
							// This id must match the key used in registDownloadListener, so
							// progress callbacks for this download come back to this activity.
							String downloadFileId = NoteDetailActivity.this.isFromTimeLine ? "timeLine" : NoteDetailActivity.this.teId;
							NoteDetailActivity.this.downloadFile(downloadFileId, downnoteUrl, storePath, "normalfile","files");

						}
					}
				}
			});

		}else {
			this.fileListView.setVisibility(View.GONE);
		}

		LocationNode node4Location = this.noteMsg.getLocationNode();
		if (node4Location != null) {
			this.noteLocationLayout.setVisibility(View.VISIBLE);
			// With a place name the label reads "name address". Without one it shows "longitude,
			// latitude", in that order.
			if (node4Location.getName() != null) { //if note contains location content, set it to the location label.
				this.noteLocationTv.setText(node4Location.getName() + " "
						+ node4Location.getAddress());
			} else { // if note contains none location content, set its longitude and latitude to the location label.
				this.noteLocationTv.setText(node4Location.getLongitude()
						+ ", " + node4Location.getLatitude());
			}
		} else {
			this.noteLocationLayout.setVisibility(View.GONE);
		}
		LinkNode node4Link = this.noteMsg.getLinkNode();
		if (node4Link != null) {
			this.noteLinkLayout.setVisibility(View.VISIBLE);
			// The link icon, like the creator icon, shows its placeholder until the image loader
			// fills it.
			if (node4Link.getLinkIcon() != null) {
				this.noteLinkIcon.setVisibility(View.VISIBLE);
				NoteDetailActivity.this.thePicShowLogic(this.noteLinkIcon,R.drawable.launcher_loading_bg, node4Link.getLinkIcon());
			} else {
				this.noteLinkIcon.setVisibility(View.GONE);
			}
			this.noteLinkTitleTv.setText(node4Link.getLinkTitle());
			this.noteLinkDetailTv.setText(node4Link.getLinkDetail());
			if(node4Link.getLinkDesc() != null){
				this.noteLinkDesc.setVisibility(View.VISIBLE);
				this.noteLinkDesc.setText(node4Link.getLinkDesc());
			}else {
				this.noteLinkDesc.setVisibility(View.GONE);
			}


		} else {
			this.noteLinkLayout.setVisibility(View.GONE);
		}
	}

	protected void refresh4NewContent(String text) {
		// The text is trimmed before highlighting, so the match offsets refer to the same string
		// that is displayed. A null argument leaves the current text unchanged.
		if(text != null) {
			text = text.trim();
			SpannableStringBuilder spannableStringBuilder = this.formatHightlightText(text);
			if(spannableStringBuilder != null){
				this.noteContentTv.setText(spannableStringBuilder);
			}else {
				this.noteContentTv.setText(text);
			}
		}
	}

	/**
	 * Looked up from the activity layout, not the list header. For a note flagged deleted the
	 * whole input bar is hidden, and the reply banner starts hidden.
	 */
	private void initProductView() {
		this.produceLayout = (RelativeLayout) this.findViewById(R.id.note_product_layout);

		if (noteMsg != null && noteMsg.isDeleted()) {
			this.produceLayout.setVisibility(View.GONE);
		}

		this.replyLayout = (RelativeLayout) this.findViewById(R.id.notedetail_produce_replylayout);
		this.replyTv = (TextView) this.findViewById(R.id.notedetail_produce_replyTv);
		this.replyDeleteLayout = (RelativeLayout) this.findViewById(R.id.notedetail_produce_replyDeletedLayout);

		this.replyLayout.setVisibility(View.GONE);
		this.replyDeleteLayout.setOnClickListener(this);
		this.commentEdit = (EditText) this
				.findViewById(R.id.notecomment_content_et);
		this.sendBtn = (TextView) this
				.findViewById(R.id.notecomment_send_btn);
		this.sendBtn.setOnClickListener(this);
		this.commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Text longer than MAX_COMMENT_CHARACTERS after trimming opens the limit dialog
				// and leaves the send state as it was. Shorter text updates the send button.
				String string = NoteDetailActivity.this.commentEdit
						.getText().toString().trim();
				if (string.length() > NoteDetailActivity.MAX_COMMENT_CHARACTERS) {
					NoteDetailActivity.this.showDialog(NoteDetailActivity.TOO_LAGER_COMMENTS_NOTICE_DIALLOG);
				} else {
					NoteDetailActivity.this
							.changeSendStateByContent(string);
				}

			}
		});

	}

	/**
	 * commentEditText为空时sendBtn的逻辑设定
	 *
	 * @param content
	 */
	protected void changeSendStateByContent(String content) {
		// Empty text also leaves reply mode. That is how a successful send ends a reply: the
		// handler clears the box, this watcher sees the empty text, and it clears
		// isSendChildCommentModel and clickedNoteComment.
		if (content == null || content.length() <= 0) {
			this.sendBtn.setClickable(false);
			this.removeSendChildCommentState();
		} else {
			this.sendBtn.setClickable(true);
		}
	}

	/**
	 * 留言列表显示“加载更多”
	 */
	private void showFooterMoreState() {
		// With no comments loaded, the footer is hidden, not left saying "more".
		if (this.list != null && this.list.size() > 0) {
			this.footerView.setVisibility(View.VISIBLE);
			this.loadmoreTv.setText(this.getString(R.string.more));
			this.progressBar.setVisibility(View.GONE);
		} else {
			this.footerView.setVisibility(View.GONE);
		}
	}

	/**
	 * 留言列表显示“正在加载”
	 */
	private void showFooterLoadingState() {
		// The footer shows its loading text and spinner whatever the list size.
		this.footerView.setVisibility(View.VISIBLE);
		this.loadmoreTv.setText(this.getString(R.string.load_earlier_loading));
		this.progressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * 留言列表底部view加载
	 */
	private void initFooterView() {
		// Inflated without a parent because it is attached through addFooterView, which the list
		// can later undo and redo.
		this.footerView = LayoutInflater.from(this).inflate(
				R.layout.loading_footer, null);
		this.loadmoreTv = (TextView) this.footerView
				.findViewById(R.id.loading_tv);
		this.progressBar = (ProgressBar) this.footerView
				.findViewById(R.id.loading_probar);
	}

	/**
	 * 初始化留言列表
	 */
	private void initListView() {
		// The footer and the input bar are prepared before the list so that initData and the text
		// watcher find their views.
		this.initFooterView();
		this.initProductView();

		this.listView = this.findViewById(R.id.note_detail_comment_list);
		this.initHeaderView(this.listView);

		// Header and footer are added before setAdapter, as older ListView versions require.
		// Position 0 of the list is therefore always the note header.
		this.listView.addHeaderView(this.headView);
		this.listView.addFooterView(this.footerView);
		this.adapter = new NoteCommentParentAdapter(this,
				this.list, this.handler,this.loadingMoreParentCList);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动到底部时加载更早的留言
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (NoteDetailActivity.this.isLoading
							|| NoteDetailActivity.this.allDataDone) {
						if (NoteDetailActivity.this.listView.getFooterViewsCount() > 0) {
							NoteDetailActivity.this.listView
									.removeFooterView(NoteDetailActivity.this.footerView);
						}
					} else {
						if (NoteDetailActivity.this.list != null && NoteDetailActivity.this.list.size() > 0) {
							NoteComment lastCommentItem = NoteDetailActivity.this.list
									.get(NoteDetailActivity.this.list.size() - 1);
							if (lastCommentItem != null) {
								if (NoteDetailActivity.this.listView.getFooterViewsCount() > 0) {
									NoteDetailActivity.this.showFooterLoadingState();
								}
								// The last loaded parent's createTime becomes the start of the
								// next page. With a last comment at time T, the request is
								// getComments(noteId, T, 0, 10, not a refresh, parents).
								Long startTime = lastCommentItem.getCreateTime();
								NoteDetailActivity.this.getComments(
										NoteDetailActivity.this.noteMsgId,
										startTime,
										0L,
										NoteDetailActivity.this.parentCommentLimit,
										false,
										true);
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
		// Long.MAX_VALUE - 1 as the start time with 0 as the end time asks for the newest page.
		// Passing null disables the send button until text is typed.
		this.showFooterLoadingState();
		this.getComments(this.noteMsgId, Long.MAX_VALUE - 1, 0L, this.parentCommentLimit, false, true);
		this.changeSendStateByContent(null);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		LogEx.d(TAG, "onPrepareOptionsMenu: ");
		// Menu items follow the permission checks each time the menu is prepared. GENOTE_SUCCESS
		// invalidates the menu once perm and the creator id are known.
		MenuItem editItem = menu.findItem(R.id.note_edit_menu);
		MenuItem deleteItem = menu.findItem(R.id.note_delete_menu);
		if (editItem != null) {
			editItem.setVisible(this.canEditNote());
		}
		if (deleteItem != null) {
			deleteItem.setVisible(this.canDeleteNote());
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogEx.d(TAG, "onCreateOptionsMenu: ");
		this.getMenuInflater().inflate(R.menu.notedetail_actionbar_note_menu,
				menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home runs the same leave logic as the back key, which may broadcast the changed note or
		// go to the main screen.
		if (id == android.R.id.home) {
			this.gobackLogical();

		} else if (id == R.id.note_edit_menu) {
			// The editor's result comes back in onActivityResult under REQUST_CODE_CALL_EDITNOTE.
			Intent intent = new Intent(this, EditNoteActivity.class);
			intent.putExtra("note", noteMsg);
			this.startActivityForResult(intent, REQUST_CODE_CALL_EDITNOTE);
		} else if (id == R.id.note_delete_menu) {
			showDialog(DIALOG_CONFIRM_DELETE_NOTE);
		}else if (id == R.id.note_share_menu){
			// The picker returns the chosen topic ids under "teList", and onActivityResult then
			// passes them to shareNote.
			Intent intent = new Intent(NoteDetailActivity.this, TopicForwardNewActivity.class);
			intent.putExtra("type", "forwardNode");
			startActivityForResult(intent, SHARENOTE_CODE);
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		// Each case builds its AlertDialog and shows it here. The value returned is whatever the
		// superclass gives for the id.
		switch (id) {
			case TOO_LAGER_COMMENTS_NOTICE_DIALLOG:
				dialog = new AlertDialog.Builder(this)
						.setMessage(
								this.getString(R.string.note_comment_edit_max_notice))
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_positive,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String str = NoteDetailActivity.this.commentEdit
												.getText().toString().trim();
										// Trims the text to MAX_COMMENT_CHARACTERS and moves the
										// cursor to its end. For example, 1005 characters after
										// trimming keep the first 1000.
										if (str.length() > NoteDetailActivity.MAX_COMMENT_CHARACTERS) {
											str = str.substring(0, NoteDetailActivity.MAX_COMMENT_CHARACTERS);
											NoteDetailActivity.this.commentEdit
													.setText(str);
											NoteDetailActivity.this.commentEdit
													.setSelection(str.length());
										}

									}
								}).create();
				dialog.show();
				break;
			case DIALOG_CONFIRM_DELETE_NOTE:

				dialog = new AlertDialog.Builder(this)
						.setMessage(this.getString(R.string.note_delete_notice))
						.setCancelable(false)
						.setNegativeButton(R.string.dialog_no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.dialog_positive,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The loading dialog stays up until DELETE_NOTE_SUCCESS or
										// DELETE_NOTE_FAILED dismisses it.
										NoteDetailActivity.this
												.showLoadingDialog();
										NoteDetailActivity.this
												.deleteNote(NoteDetailActivity.this.noteMsgId);
									}
								}).create();
				dialog.show();
				break;
			case DIALOG_NOTE_HAD_DELETED:
				dialog = new AlertDialog.Builder(this)
						.setMessage(this.getString(R.string.note_had_deleted_dialog_notice))
						.setCancelable(false)
						.setPositiveButton(R.string.dialog_positive,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										/**
										 * 发送广播，通知Note已被删除
										 */
										sendBroadCast4NoteHasBeenDeleted();
										NoteDetailActivity.this.finish();
									}
								}).create();
				dialog.show();
				break;
			case DIALOG_CONFIRM_DELETE_COMMENT:
				dialog = new AlertDialog.Builder(this)
						.setMessage(this.getString(R.string.note_comment_delete_notice))
						.setCancelable(false)
						.setNegativeButton(R.string.dialog_no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.dialog_positive,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										NoteDetailActivity.this.showLoadingDialog();
										// Comment type 0 is a parent comment, whose own id serves
										// as the parent id. Any other type is cast to
										// SubNoteComment and takes its pcid, so the handler knows
										// which child map to edit.
										boolean isParentComment = (NoteDetailActivity.this.longClickedComment.getCommentType() == 0) ? true : false;
										String parentCID = isParentComment ? NoteDetailActivity.this.longClickedComment.getId() : ((SubNoteComment)NoteDetailActivity.this.longClickedComment).getPcid();
										NoteDetailActivity.this.deleteComment(NoteDetailActivity.this.noteMsgId, NoteDetailActivity.this.longClickedComment.getId(), isParentComment, parentCID);
									}
								}).create();
				dialog.show();
				break;
		}
		return super.onCreateDialog(id);
	}

	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog cancels every pending command whose path matches
				// "/lornevo/.*", not only the request that opened it.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}

	protected void showDownloadDialog(String title) {
		// Each download gets a new CustomDialog. Its cancel button only dismisses it, but
		// LOADFILE_SUCCESS opens a file only while the dialog is showing, so a dismissed download
		// is not opened automatically.
		this.dialog = null;
		this.dialog = new CustomDialog(this);
		this.dialog.setMessage(title);
		this.dialog.setCancelButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoteDetailActivity.this.dialog.dismiss();
			}
		});
		this.dialog.show();
	}

	private void showSoftInput4CommentEdit() {
		// The field becomes focusable before the keyboard helper runs.
		this.commentEdit.setFocusable(true);
		Utils.showSoftKeyboard(this);
	}

	/**
	 * 跳到指定位置
	 *
	 * @param position
	 */
	private void skip2PointPostion(int position) {
		try {
			// Keeps the pixel offset of the first visible comment row while moving to the
			// position. When the list is at the top, child 0 is the header, so child 1 is
			// measured. Without a child, the row is placed at the top edge. Any exception is
			// printed and the list stays where it was.
			View firstChildView = null;
			if (this.listView.getFirstVisiblePosition() == 0) {
				firstChildView = this.listView.getChildAt(1);
			} else {
				firstChildView = this.listView.getChildAt(0);
			}
			if (firstChildView != null) {
				int y = firstChildView.getTop();
				LogEx.d(TAG, "skip2PointPostion position= " + position + " y=" + y);
				this.listView.setSelectionFromTop(position, y);
			} else {
				this.listView.setSelectionFromTop(position, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 是否有编辑Note的权限（2：全部，0：无，1：仅自己的）
	 * @return
	 */
	private boolean canEditNote() {
		// A null perm gives false. Mode 1 also needs a known login id equal to the note creator's
		// id, and values other than 0, 1 and 2 give false.
		boolean can = false;
		if (this.perm == null) return false;
		if (this.perm.getUpdNote() == 2) {
			can = true;
		} else if (this.perm.getUpdNote() == 0) {
			can = false;
		} else if (this.perm.getUpdNote() == 1) {
			if (this.loginerId == null)
				return can;
			if (this.loginerId.equals(this.noteCreatorId)) {
				can = true;
			}
		}
		return can;
	}

	private boolean canDeleteNote() {
		// Uses the same rules as canEditNote, but with the note-delete permission.
		boolean can = false;
		if (this.perm == null) return false;
		if (this.perm.getDelNote() == 2) {
			can = true;
		} else if (this.perm.getDelNote() == 0) {
			can = false;
		} else if (this.perm.getDelNote() == 1) {
			if (this.loginerId == null)
				return can;
			if (this.loginerId.equals(this.noteCreatorId)) {
				can = true;
			}
		}
		return can;
	}

	private boolean canDeleteComment(String creatorId) {
		// Uses the same rules as the note checks, but on the comment-delete permission and against
		// the given comment creator's id, not the note creator's.
		boolean can = false;
		if (this.perm == null) return false;
		if (this.perm.getDelComment() == 2) {
			can = true;
		} else if (this.perm.getDelComment() == 0) {
			can = false;
		} else if (this.perm.getDelComment() == 1) {
			if (this.loginerId == null)
				return can;
			if (this.loginerId.equals(creatorId)) {
				can = true;
			}
		}
		return can;
	}

	protected void dealWithError(Message message) {
		// getInt returns 0 when "code" is absent, and boxing it means code is never null. A
		// missing code therefore always falls through to the toast of the "error" string. Every
		// caller puts both keys in the bundle.
		Bundle b = message.getData();
		Integer code = b.getInt("code");
		String error = b.getString("error");
		if (code != null && code == NoteDetailActivity.NOTE_HAD_DELETED) {
			this.curNoteHasBeenDeleted = true;
			this.showDialog(NoteDetailActivity.DIALOG_NOTE_HAD_DELETED);
		} else {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}


	private void sendBroadCast4NoteHasBeenDeleted(){
		// From the timeline, the id sent is the note id joined to its create time with an
		// underscore. For example, id "abc" with createTime 42 gives "abc_42". Without a note
		// object the id extra is null.
		if(!this.isFromTimeLine){
			Intent intent = new Intent(AppBuffer.NOTERECEIVER_ACTION);
			intent.putExtra("type", 120);
			intent.putExtra("noteId", this.noteMsg != null ? this.noteMsgId : null);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}else{
			Intent intent = new Intent(AppBuffer.NOTERECEIVER_ACTION);
			intent.putExtra("type", 120);
			intent.putExtra("noteId", this.noteMsg != null ? (this.noteMsgId+"_"+this.noteMsg.getCreateTime()) : null);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	private void sendBroadCast4NoteHasBeenUpdated(){
		// Type 121 carries the whole note after an edit, separate from the type 122 that
		// gobackLogical sends.
		Intent intent = new Intent(AppBuffer.NOTERECEIVER_ACTION);
		intent.putExtra("type", 121);
		intent.putExtra("note", this.noteMsg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 返回时检查note是否有变化，有变化则发送广播；从通知进入时跳转到主页面
	 */
	private void gobackLogical() {

		// A deleted note or a timeline entry broadcasts nothing on the way out. Except on the
		// notify path, this method does not finish the activity itself.
		if (this.curNoteHasBeenDeleted) {
			return;
		}
		if (this.isFromTimeLine) {
			return ;
		}

		/** 改变note的当前comment num */
		if(this.noteMsg != null) this.noteMsg.setCommentNum(this.tempCNum);

		/** check note是否有变化 */
		if(!this.isNoteChanged) {
			// A changed count is enough to mark the note changed. An unchanged count, such as 4 at
			// entry, one added and one deleted, still broadcasts when the update time has moved.
			if (this.tempCNum == this.originalCNum) {
				if(this.noteMsg != null && !this.noteMsg.getUpdateTime().equals(this.originalUpdatetime)) {
					this.isNoteChanged = true;
				}
			} else {
				this.isNoteChanged = true;
			}
		}

		if (this.isNoteChanged) {
			/**
			 * 带回最新的note和comment数据用来更新列表数据
			 */
			Intent intent = new Intent(AppBuffer.NOTERECEIVER_ACTION);
			intent.putExtra("type", 122);
			intent.putExtra("note", this.noteMsg);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}

		// Opened from a notification, leaving goes to the main screen's timeline tab and finishes
		// this screen, not returning to what lay beneath it.
		if (NoteDetailActivity.TYPE_FROM_NOTIFY
				.equals(this.typeFrom)) {
			AppBuffer.isFromNotifyNoteDetailBack = true;
			Intent intent = new Intent(this, AcuMain1Activity.class);
			intent.putExtra("turn2key", "turn2timeline");
			this.startActivity(intent);
			this.finish();
		}
	}

	/**
	 * 获取留言（父类或子类）
	 *
	 * @param searchId
	 * @param startTime
	 * @param endTime
	 * @param limit
	 * @param isFromRefresh
	 * @param isGetParentComment
	 */
	private void getComments(final String searchId, final Long startTime,
							 final Long endTime, final int limit, final boolean isFromRefresh,
							 final boolean isGetParentComment) {

		// One method serves both parent pages (searchId is the note id) and child pages (searchId
		// is a parent comment's id). For a deleted note nothing is sent; the footer is reset and
		// the refresh spinner stops.
		if (noteMsg != null && noteMsg.isDeleted()) {
			LogEx.d(TAG, "getComments: noteMsg.isDeleted() this method will return");
			showFooterMoreState();
			mSwipeLayout.setRefreshing(false);
			return;
		}

		LogEx.d(TAG, "getComments() searchId == " + searchId + " isFromRefresh== " + isFromRefresh
				+ " startTime== " + TimeUtil.formatLogTime(startTime) + " endTime== " + TimeUtil.formatLogTime(endTime)
				+ " limit== " + limit + " isGetParentComment== " + isGetParentComment);

		Command cmd = Command.create("/lornevo/INoteModule/getNoteComments", searchId,
				startTime, endTime, limit, isGetParentComment);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
					case Success:
						SortedMap<String, NoteComment> conments = (SortedMap<String, NoteComment>) result
								.getResult();
						LogEx.d(TAG, "getComments scuuessed isFromRefresh == " + isFromRefresh + "  conments size ====" + conments.size());

						Message m = NoteDetailActivity.this.handler
								.obtainMessage();
						Bundle b = new Bundle();
						// Parent results carry the refresh flag, which decides replace or append.
						// Child results carry searchId so the handler finds the parent to fill.
						if (isGetParentComment) {
							m.what = NoteDetailActivity.GET_PARENT_COMMENTS_SUCCESS;
							b.putBoolean("isFromRefresh", isFromRefresh);
						} else {
							m.what = NoteDetailActivity.GET_CHILD_COMMENTS_SUCCESS;
							b.putString("searchId", searchId);
						}
						m.obj = conments;
						m.setData(b);
						NoteDetailActivity.this.handler.sendMessage(m);
						break;
					case Failed:
						// During a refresh, a note-deleted error is dropped here because the
						// refresh also calls getNote, whose failure path reports it through
						// dealWithError.
						if (isFromRefresh
								&& result.getError().getCode() == NoteDetailActivity.NOTE_HAD_DELETED) {
							return;
						}
						Message message = NoteDetailActivity.this.handler
								.obtainMessage();
						// Both parent and child failures use GET_PARENT_COMMENTS_FAILED. searchId
						// lets the handler clear a child page's loading marker.
						message.obj = result.getError().getMessage();
						message.what = NoteDetailActivity.GET_PARENT_COMMENTS_FAILED;
						Bundle bundle = new Bundle();
						bundle.putBoolean("isFromRefresh", isFromRefresh);
						bundle.putString("searchId", searchId);
						message.setData(bundle);
						NoteDetailActivity.this.handler.sendMessage(message);
						break;
					default:
						break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			// A command that fails to send is handled like a failed result, with the same
			// note-deleted exception during refresh.
			if (isFromRefresh
					&& e.getCode() == NoteDetailActivity.NOTE_HAD_DELETED) {
				return;
			}
			Message message = NoteDetailActivity.this.handler.obtainMessage();
			message.obj = e.getMessage();
			message.what = NoteDetailActivity.GET_PARENT_COMMENTS_FAILED;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFromRefresh", isFromRefresh);
			bundle.putString("searchId", searchId);
			message.setData(bundle);
			NoteDetailActivity.this.handler.sendMessage(message);
		}
	}

	/**
	 * 根据Id获取note
	 *
	 * @param noteId
	 * @param updateTime 若noteMessage对象存在获取最新的更新时间，不存在传null
	 * @param isFromRefresh
	 */
	private void getNote(final String noteId, final Long updateTime, final boolean isFromRefresh) {

		Command cmd;
		// Notes opened from search use a command that takes only the id. The regular command also
		// takes the known update time, which is null on the first load.
		if(NoteDetailActivity.TYPE_FROM_SEARCHRESULT
				.equals(this.typeFrom)) {
			cmd = Command.create("/lornevo/INoteModule/getSearchedNote", noteId);
		}else{
			cmd = Command.create("/lornevo/INoteModule/getNote", noteId, updateTime);
		}
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
					case Success:
						NoteMessage noteMessage = (NoteMessage) result
								.getResult();
						Message m = NoteDetailActivity.this.handler
								.obtainMessage();
						// The refresh flag picks between updating the shown note
						// (REFRESH_NOTE_SUCCESS) and building the screen for the first time
						// (GENOTE_SUCCESS).
						if (isFromRefresh) {
							m.what = NoteDetailActivity.REFRESH_NOTE_SUCCESS;
						} else {
							m.what = NoteDetailActivity.GENOTE_SUCCESS;
						}
						m.obj = noteMessage;
						NoteDetailActivity.this.handler.sendMessage(m);
						break;
					case Failed:
						Message message = NoteDetailActivity.this.handler
								.obtainMessage();
						Bundle bundle = new Bundle();
						// Failures carry the error code and message in the bundle for
						// dealWithError, which turns NOTE_HAD_DELETED into the deleted dialog.
						bundle.putInt("code", result.getError().getCode());
						bundle.putString("error", result.getError()
								.getMessage());
						message.setData(bundle);
						if (isFromRefresh) {
							message.what = NoteDetailActivity.REFRESH_NOTE_FAILED;
						} else {
							message.what = NoteDetailActivity.GENOTE_FAILED;
						}
						NoteDetailActivity.this.handler.sendMessage(message);
					default:
						break;
				}
			}

		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message m = NoteDetailActivity.this.handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("code", e.getCode());
			bundle.putString("error", e.getMessage());
			m.setData(bundle);
			if (isFromRefresh) {
				m.what = NoteDetailActivity.REFRESH_NOTE_FAILED;
			} else {
				m.what = NoteDetailActivity.GENOTE_FAILED;
			}
			NoteDetailActivity.this.handler.sendMessage(m);
		}
	}

	public void getHightlightKeys(String searchKey, String teId){
		Log.d(TAG, "getHightlightKeys() called with: searchKey = [" + searchKey + "], teId = [" + teId + "]");
		// An empty or null search key sends nothing, and highlight keys stay null.
		if(searchKey == null || searchKey.length() <= 0) return;
		Command cmd = Command.create("/lornevo/ISessionModule/SearchHightLightKey",searchKey, teId);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
					case Success:

						List<String> resultList = (List<String>) result.getResult();
						// The result is copied into a new list. A failed search leaves the
						// previous keys, or null, in place without any message.
						NoteDetailActivity.this.hightlisthKeyList = new ArrayList<String>();
						for (String s : resultList){
							NoteDetailActivity.this.hightlisthKeyList.add(s);
						}
						NoteDetailActivity.this.handler.sendEmptyMessage(NoteDetailActivity.GET_HIGHTLIGHTKEY_SUCCESS);
						break;
					case Failed:
						break;
					default:
						break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除笔记
	 * @param noteId
	 */
	private void deleteNote(final String noteId) {

		// Success leads to DELETE_NOTE_SUCCESS, which broadcasts the deletion and finishes. Any
		// failure, whether sending or in the result, shows its message as a toast.
		Command cmd = Command.create("/lornevo/INoteModule/deleteNote", noteId);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
					case Success:
						Message m = NoteDetailActivity.this.handler.obtainMessage();
						m.what = NoteDetailActivity.DELETE_NOTE_SUCCESS;
						NoteDetailActivity.this.handler.sendMessage(m);
						break;
					case Failed:
						Message message = NoteDetailActivity.this.handler
								.obtainMessage();
						message.obj = result.getError().getMessage();
						message.what = NoteDetailActivity.DELETE_NOTE_FAILED;
						NoteDetailActivity.this.handler.sendMessage(message);
						break;
					default:
						break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message message = NoteDetailActivity.this.handler.obtainMessage();
			message.obj = e.getMessage();
			message.what = NoteDetailActivity.DELETE_NOTE_FAILED;
			NoteDetailActivity.this.handler.sendMessage(message);
		}
	}

	/**
	 * 展示图片控制逻辑
	 * @param preView
	 * @param resId
	 * @param imageUrl
	 */
	private void thePicShowLogic(ImageView preView, int resId,
								 final String imageUrl) {
		// The placeholder is set first, so an empty or null URL simply keeps it. A URL not
		// starting with "http" is treated as relative and expanded by DataUtil.
		preView.setImageResource(resId);
		if (imageUrl != null && !"".equals(imageUrl)) {
			String saveUrl = imageUrl;
			if(!saveUrl.startsWith("http")) {
				saveUrl = DataUtil.formatImageUrl(saveUrl);
			}
			ImageOptions options = new ImageOptions.Builder()
					.targetView(preView)
					.placeHodler(resId)
					.url(saveUrl)
					.withCustomHeader(true)
					.build();
			AcuImageLoader.getInstance().loadImage(this, options);
		}
	}

	/**
	 * 发送评论（父评论或子评论）
	 * @param comment
	 */
	private void sendComment(NoteComment comment) {
		// Send stays disabled until the success or failure message enables it again. This stops a
		// second tap from sending the same text twice.
		this.sendBtn.setClickable(false);
		Command cmd = Command.create("/lornevo/INoteModule/sendNoteComment", comment);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
					case Success:
						// The comment kept in the list is the one the command returns, not the
						// object built from the input. Type 0 goes to the parent-comment path and
						// type 1 to the child-comment path.
						NoteComment comment = (NoteComment) result.getResult();
						LogEx.d(TAG, "sendComment successed cid ===== " + comment.getId()
								+ " contentType === " + comment.getCommentType() + " content==== " + comment.getContent());
						Message m = NoteDetailActivity.this.handler
								.obtainMessage();
						if (comment.getCommentType() == 0) {
							m.what = NoteDetailActivity.SEND_COMMENT_SUCCESS;
						} else if (comment.getCommentType() == 1) {
							m.what = NoteDetailActivity.SEND_SUB_COMMENT_SUCCESS;
						}
						m.obj = comment;
						NoteDetailActivity.this.handler.sendMessage(m);
						break;
					case Failed:
						Message message = NoteDetailActivity.this.handler
								.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("code", result.getError().getCode());
						bundle.putString("error", result.getError()
								.getMessage());
						message.what = NoteDetailActivity.SEND_COMMENT_FAILED;
						message.setData(bundle);
						NoteDetailActivity.this.handler.sendMessage(message);
					default:
						break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message message = NoteDetailActivity.this.handler
					.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("code", e.getCode());
			bundle.putString("error", e.getMessage());
			message.what = NoteDetailActivity.SEND_COMMENT_FAILED;
			message.setData(bundle);
			NoteDetailActivity.this.handler.sendMessage(message);
		}
	}

	/**
	 * 删除评论
	 * @param noteId
	 * @param cId
	 * @param isParentComment
	 * @param parentCID 父评论id（删除父评论时即为cId）
	 */
	private void deleteComment(final String noteId, final String cId, final boolean isParentComment, final String parentCID) {
		// isParentComment and parentCID are only carried through to the success message, where
		// they choose between removing from the top-level list and removing from one parent's
		// child map.
		Command cmd = Command.create("/lornevo/INoteModule/deleteNoteComment", noteId, cId);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
					case Success:
						Message m = NoteDetailActivity.this.handler.obtainMessage();
						m.what = NoteDetailActivity.DELETE_COMMENT_SUCCESS;
						m.obj = cId;
						Bundle b = new Bundle();
						b.putBoolean("isParentComment", isParentComment);
						b.putString("parentCID", parentCID);
						m.setData(b);
						NoteDetailActivity.this.handler.sendMessage(m);
						break;
					case Failed:
						Message message = NoteDetailActivity.this.handler
								.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("code", result.getError().getCode());
						bundle.putString("error", result.getError()
								.getMessage());
						message.setData(bundle);
						message.what = NoteDetailActivity.DELETE_COMMENT_FAILED;
						NoteDetailActivity.this.handler.sendMessage(message);
					default:
						break;
				}

			}

		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message message = NoteDetailActivity.this.handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("code", e.getCode());
			bundle.putString("error", e.getMessage());
			message.setData(bundle);
			message.what = NoteDetailActivity.DELETE_COMMENT_FAILED;
			NoteDetailActivity.this.handler.sendMessage(message);
		}
	}

	/**
	 * 下载文件
	 *
	 * @param type
	 */
	private void downloadFile(final String type, final String downLoadUrl, final String storePath, final String fileType, final String msgType) {
		// With no SD card the method returns at once, with no dialog and no message.
		if (!Utils.isSDCardExist(this))
			return;
		// Recorded before the command starts, so the very first progress callback already matches.
		this.curDownloadUrl = downLoadUrl;
		this.showDownloadDialog(this.getString(R.string.download_dialog_title));
		Command cmd = Command.create("/lornevo/IDownloadModule/downloadFile", downLoadUrl, storePath, type, null);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
					case Success:
						// A completed download posts a success message only for a file type of
						// "normalfile". Any other type finishes silently. A msgType of "video"
						// also adds the file to the gallery.
						if ("amimenoji".equals(fileType)
								|| !"normalfile".equals(fileType))
							break;
						if ("video".equals(msgType)) {
							Utils.refreshOnefileInGallery(
									NoteDetailActivity.this, storePath);
						}

						Message message = NoteDetailActivity.this.handler
								.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("storePath", storePath);
						bundle.putString("curUrl", downLoadUrl);
						bundle.putString("msgType", msgType);
						message.setData(bundle);
						message.what = NoteDetailActivity.LOADFILE_SUCCESS;
						NoteDetailActivity.this.handler.sendMessage(message);
						break;

					case Failed:
						Message message2 = NoteDetailActivity.this.handler.obtainMessage();
						MException ex = result.getError();
						// Error code 404 is shown as the resource-not-exist string. Other errors
						// show the server message.
						if (ex.getCode() == 404) {
							message2.obj = NoteDetailActivity.this.getString(R.string.res_not_exist);
						} else {
							message2.obj = ex.getMessage();
						}
						message2.what = NoteDetailActivity.LOADFILE_FAILED;
						NoteDetailActivity.this.handler.sendMessage(message2);
						break;
					default:
						break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e1) {
			e1.printStackTrace();
			Message message = NoteDetailActivity.this.handler.obtainMessage();
			message.obj = e1.getMessage();
			message.what = NoteDetailActivity.LOADFILE_FAILED;
			NoteDetailActivity.this.handler.sendMessage(message);
		}
	}

	/**
	 * 编辑Note和分享Note界面的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// An edit result updates only the text node of the current note, and only when the
		// returned note has the same id. It marks the note changed, re-renders the text through
		// the handler and broadcasts the update.
		switch (requestCode) {
			case REQUST_CODE_CALL_EDITNOTE:
				if (data != null && resultCode == RESULT_OK) {
					NoteMessage note = (NoteMessage) data
							.getSerializableExtra("note");
					if (note != null
							&& note.getId().equals(NoteDetailActivity.this.noteMsgId)) {
						NoteDetailActivity.this.noteMsg.setTextNode(note.getTextNode());
						NoteDetailActivity.this.isNoteChanged = true;
						NoteDetailActivity.this.handler.sendEmptyMessage(REQUST_UPDATED_NOTE);

						NoteDetailActivity.this.sendBroadCast4NoteHasBeenUpdated();
					}
				}
				break;
			case SHARENOTE_CODE:
				// A share result without data does nothing. Otherwise the chosen topic ids go to
				// shareNote, which returns early if the list is empty.
				if (data != null){
					ArrayList<String> teIdList = data.getStringArrayListExtra("teList");
					this.shareNote(teIdList);
					break;
				}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layout listener is attached on resume, so keyboard detection starts once the window
		// is in front.
		this.rootView.addOnLayoutChangeListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A download dialog left open is dismissed when the screen is no longer visible.
		Utils.dimissCustomDialog(this.dialog);
	}

	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
		// Undoes each registration made in onActivityCreate, and clears the active note id so that
		// no note is treated as open.
		this.unregisterForContextMenu(this.noteDetailTempView);
		this.unregistDownloadListener();
		LocalBroadcastManager.getInstance(NoteDetailActivity.this).unregisterReceiver(this.receiver);
		com.lornevo.runtime.Runtime.getInstance().setActiveNoteDetailID(null);
	}


	@Override
	public void onClick(View v) {
		// Nothing is sent when the trimmed text is empty. The mode flag decides whether a child
		// reply to clickedNoteComment or a top-level comment is built.
		if (v == NoteDetailActivity.this.sendBtn) {
			if (!TextUtils.isEmpty(NoteDetailActivity.this.commentEdit
					.getText().toString().trim())) {
				Utils.hideSoftKeyboard(this);
				this.showLoadingDialog();
				NoteComment comment = null;
				if(this.isSendChildCommentModel){
					SubNoteComment childComment = this.getChildNoteCommentData(this.noteMsgId, NoteDetailActivity.this.commentEdit
							.getText().toString().trim(), this.clickedNoteComment);
					comment = childComment;
				}else {
					NoteComment parentComment = this.getParentNoteCommentData(this.noteMsgId, NoteDetailActivity.this.commentEdit
							.getText().toString().trim());
					comment = parentComment;
				}
				this.sendComment(comment);
				// The reply banner and hint are reset right after sending. Reply mode itself ends
				// only when a successful send clears the text box, so after a failure the text and
				// its reply target are both kept.
				if(this.replyLayout.getVisibility() == View.VISIBLE){
					this.replyTv.setText("");
					this.replyLayout.setVisibility(View.GONE);
				}
				NoteDetailActivity.this.commentEdit.setHint(NoteDetailActivity.this.getString(R.string.notedetail_hint_comment));
			}
		} else if (v == this.noteLocationLayout) {
			// Opens a system location view with latitude, longitude and the place name.
			LocationNode node = this.noteMsg.getLocationNode();
			Utils.call4SysLocation(this, node.getLatitude(),
					node.getLongitude(), node.getName());
		} else if (v == this.noteLinkLayout) {
			Utils.callForBrowser(this, this.noteMsg.getLinkNode()
					.getLinkDetail());
		} else if (v == this.noteCommentMarkTv) {
			this.showSoftInput4CommentEdit();
		} else if(v == this.replyDeleteLayout){
			// Cancelling a reply clears the typed text and the banner, hides the keyboard if it is
			// showing, and returns to top-level comment mode.
			this.replyTv.setText("");
			if(commentEdit.getText().toString() != null && !"".equals(commentEdit.getText().toString())){
				commentEdit.setText("");
			}
			NoteDetailActivity.this.commentEdit.setHint(NoteDetailActivity.this.getString(R.string.notedetail_hint_comment));
			if(this.replyLayout.getVisibility() == View.VISIBLE){
				this.replyLayout.setVisibility(View.GONE);
			}
			if(this.isSoftKeyboardShowing){
				Utils.hideSoftKeyboard(this);
			}
			this.removeSendChildCommentState();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press runs the leave logic, not repeats while the key is held. The event
		// still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.gobackLogical();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is only built for a chosen comment. The delete item is hidden unless the user
		// wrote the comment or has comment-delete permission.
		if (this.longClickedComment == null)
			return;
		LogEx.d(TAG, "onCreateContextMenu()");
		this.getMenuInflater().inflate(R.menu.note_comment_cotextmenu, menu);
		MenuItem deleteCommentMenu = menu.findItem(R.id.note_comment_delete_menu);
		String creatorId = this.longClickedComment.getCreator().getId();
		if(!this.loginerId.equals(creatorId) && !this.canDeleteComment(creatorId)) { //既不是自己留言 也没有留言删除权限
			deleteCommentMenu.setVisible(false);
		}else {
			deleteCommentMenu.setVisible(true);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.note_comment_copy_menu) {
			/**
			 * 复制留言
			 */
			String copyText = this.longClickedComment.getContent();
			// An empty comment leaves the clipboard unchanged.
			if(copyText != null && copyText.length() > 0) {
				ClipboardManager cmb = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("simple_text", copyText);
				if (cmb != null) cmb.setPrimaryClip(clip);
			}
		} else if (itemId == R.id.note_comment_reply_menu) {
			/**
			 * 回复留言
			 */
			this.dealWithReplyCommentModel(this.longClickedComment);
		} else if (itemId == R.id.note_comment_delete_menu) {
			/**
			 * 删除留言
			 */
			this.showDialog(DIALOG_CONFIRM_DELETE_COMMENT);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onRefresh() {
		this.handler.sendEmptyMessage(DOREFRESH_ACTION);
	}

	@Override
	public void downloadProgress(String url, long contentLength, long downloadedSize, String msgId, String currentType, String extra) {
		// For example, 512 of 2048 bytes gives 25.0, formatted as "25" and sent as 25. With an
		// unknown length (0 or less) the dialog shows the byte count instead.
		if (this.curDownloadUrl != null && this.curDownloadUrl.equals(url)) {
			Bundle b = new Bundle();
			b.putLong("contentLength", contentLength);
			if (contentLength > 0) {
				int progress = Integer.parseInt(this.numberFormat
						.format((float) downloadedSize
								/ contentLength * 100));
				b.putInt("type", CustomDialog.MODEL_PROGRESS);
				b.putInt("progressNum", progress);
				LogEx.d(TAG, "download url= " + url + " percent= "
						+ progress);
			} else {
				b.putInt("type", CustomDialog.MODEL_DLENGTH);
				b.putLong("downloadedSize", downloadedSize);
			}
			Message message = this.handler.obtainMessage();
			message.setData(b);
			// 下载进度更新
			message.what = 150;
			this.handler.sendMessage(message);
		}
	}

	private NoteComment getParentNoteCommentData(String noteId, String commentContent) {
		// Only content, note id, local time and the current user are set. The comment's id comes
		// from the server copy returned by sendNoteComment.
		NoteComment comment = new NoteComment();
		comment.setContent(commentContent);
		comment.setNoteId(noteId);
		comment.setCreateTime(System.currentTimeMillis());
		comment.setCreator(com.lornevo.runtime.Runtime.getInstance()
				.getCurrentUser());
		return comment;
	}

	private SubNoteComment getChildNoteCommentData(String noteId, String commentContent, NoteComment parentComment){
		SubNoteComment comment = new SubNoteComment();
		comment.setContent(commentContent);
		comment.setNoteId(noteId);
		comment.setCreateTime(System.currentTimeMillis());
		comment.setCreator(com.lornevo.runtime.Runtime.getInstance().getCurrentUser());
		//pcid、pcuid 顶级评论id、创建者ID
		//rcid、rcuid 上级评论id、创建者ID
		if(parentComment.getCommentType() == 0){
			comment.setPcid(parentComment.getId());
			comment.setPcuid(parentComment.getCreator().getId());
			comment.setRcid(parentComment.getId());
			comment.setRcuid(parentComment.getCreator().getId());
		}else if(parentComment.getCommentType() == 1){
			SubNoteComment subcom = (SubNoteComment) parentComment;
			comment.setPcid(subcom.getPcid());
			comment.setPcuid(subcom.getPcuid());
			comment.setRcid(subcom.getId());
			comment.setRcuid(subcom.getCreator().getId());
		}
		return comment;
	}

	class ActionReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null
					&& action.equals(AppBuffer.NOTERECEIVER_ACTION)) {
				int type = intent.getIntExtra("type", -1);
				// Only a refresh request for the note shown here is acted on. It is turned into
				// the same reload that swipe-to-refresh starts.
				if (type == 123) {
					String noteId = intent.getStringExtra("noteId");
					LogEx.d(TAG , "get broadcast AppBuffer.NOTE_DETAIL_NEED_REFRESH_FROMSERVER noteId == " + noteId + " curMsgId == " + NoteDetailActivity.this.noteMsgId);
					if (NoteDetailActivity.this.noteMsgId != null && noteId != null && NoteDetailActivity.this.noteMsgId.equals(noteId)) {
						Message msg = NoteDetailActivity.this.handler.obtainMessage();
						msg.obj = noteId;
						msg.what = NoteDetailActivity.NEED_REFRESH_DATA_FROM_SERVER;
						NoteDetailActivity.this.handler.sendMessage(msg);
					}
				}
			}
		}
	}

	private void removeSendChildCommentState(){
		// After this call, sending posts a top-level comment.
		this.isSendChildCommentModel = false;
		this.clickedNoteComment = null;
	}

	//处理留言回复事项
	private void dealWithReplyCommentModel(NoteComment clickedNoteComment){
		// The reply target is saved before the UI changes, so the next send builds a child
		// comment. The banner names the target's author, and focus moves to the input field.
		this.isSendChildCommentModel = true;
		this.clickedNoteComment = clickedNoteComment;
		if(!this.isSoftKeyboardShowing) {
			Utils.showSoftKeyboard(this);
		}
		if(this.replyLayout.getVisibility() == View.GONE){
			this.replyLayout.setVisibility(View.VISIBLE);
		}
		NoteDetailActivity.this.commentEdit.setHint(NoteDetailActivity.this.getString(R.string.notedetail_hint_reply));
		this.replyTv.setText(NoteDetailActivity.this.getString(R.string.note_comment_edit_reply) + " " + clickedNoteComment.getCreator().getName());
		this.commentEdit.setFocusable(true);
		this.commentEdit.setFocusableInTouchMode(true);
		this.commentEdit.requestFocus();
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘已经显示
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > this.keyHeight)) {
			this.isSoftKeyboardShowing = true;
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > this.keyHeight)) {
			this.isSoftKeyboardShowing = false;
		}
	}

	private SpannableStringBuilder formatHightlightText(String sourceStr){
		// null, not an empty builder, tells refresh4NewContent to show the plain text.
		if(this.hightlisthKeyList == null || this.hightlisthKeyList.size()==0){
			return null;
		}
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sourceStr);
		for(String keyStr : this.hightlisthKeyList){
			// Each key is matched as literal text. Every match in the trimmed text is coloured red.
			Pattern pattern = Pattern.compile(Pattern.quote(keyStr));
			Matcher matcher = pattern.matcher(sourceStr);
			// Every occurrence of each key gets its own span, so overlapping keys simply colour
			// the same characters again.
			while(matcher.find()){
				spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableStringBuilder;
	}

	private void shareNote(List<String> teIdList){
		// An empty or missing list returns before the loading dialog appears.
		if(teIdList == null || teIdList.size() == 0){
			return;
		}
		ProgressDialogUtil.showLoading(this);
		Command command = Command.create("/lornevo/INoteModule/shareNote",this.noteMsg.getId(),teIdList);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType){
					case Success:
						// A false result from the server is reported as a failure with the
						// share-failed text, and a true one with the share-success text.
						boolean status = (boolean) result.getResult();
						Message message = NoteDetailActivity.this.handler.obtainMessage();
						if(status){
							message.obj = NoteDetailActivity.this.getString(R.string.share_note_success);
							message.what = NoteDetailActivity.SHARENOTE_SUCCESS;
						}else {
							message.what = NoteDetailActivity.SHARENOTE_FAILD;
							message.obj = NoteDetailActivity.this.getString(R.string.share_note_faile);
						}
						NoteDetailActivity.this.handler.sendMessage(message);
						break;
					case Failed:
						Message failMsg = NoteDetailActivity.this.handler.obtainMessage();
						failMsg.obj = result.getError().getMessage();
						failMsg.what = NoteDetailActivity.SHARENOTE_FAILD;
						NoteDetailActivity.this.handler.sendMessage(failMsg);
						break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		}catch(MException e){
			e.printStackTrace();
			Message failMsg = NoteDetailActivity.this.handler.obtainMessage();
			failMsg.obj = e.getMessage();
			failMsg.what = NoteDetailActivity.SHARENOTE_FAILD;
			NoteDetailActivity.this.handler.sendMessage(failMsg);
		}

	}

	private static class Myhandler extends Handler {
		/**
		 * The handler holds only a weak reference, so it does not keep a finished activity in
		 * memory while commands are pending.
		 */
		private WeakReference<NoteDetailActivity> weakReference;

		public Myhandler(NoteDetailActivity activity) {
			this.weakReference = new WeakReference<NoteDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NoteDetailActivity noteDetailActivity = this.weakReference.get();
			// Messages that arrive after the activity has been collected are dropped.
			if (noteDetailActivity == null){
				return;
			}
			switch (msg.what) {
				case LOADFILE_SUCCESS: {
					// The file opens only if its dialog is still showing and the completed URL is
					// still the current download. A video also needs DataUtil's float-view check
					// to return false.
					if (noteDetailActivity.dialog != null
							&& noteDetailActivity.dialog.isShowing()) {
						noteDetailActivity.dialog.dismiss();
						Bundle bundle = msg.getData();
						String storePath = bundle.getString("storePath");
						String curUrl = bundle.getString("curUrl");
						String msgType = bundle.getString("msgType");
						if (curUrl != null && storePath != null
								&& curUrl.equals(noteDetailActivity.curDownloadUrl)) {
							if ("video".equals(msgType) && DataUtil.checkFloatViewLogical(noteDetailActivity)) {
								return;
							}
							Utils.call4SysOpenFile(noteDetailActivity, storePath);
						}
					}
					break;
				}

				case LOADFILE_FAILED:
					if (noteDetailActivity.dialog != null
							&& noteDetailActivity.dialog.isShowing()) {
						noteDetailActivity.dialog.dismiss();
					}
					// The dialog is closed and the error text from downloadFile is shown.
					Toast.makeText(noteDetailActivity, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;


				case REFRESH_COMMENTS_LISTVIEW:
					noteDetailActivity.adapter.notifyDataSetChanged();
					break;
				case SEND_SUB_COMMENT_SUCCESS: { //发送子评论
					ProgressDialogUtil.dismiss(noteDetailActivity);
					noteDetailActivity.sendBtn.setClickable(true);
					// Clearing the text also ends reply mode through the text watcher. Only the
					// parent's cNum grows; tempCNum, the note-level count compared on leaving,
					// stays as it is.
					noteDetailActivity.commentEdit.setText("");
					//处理新的子comment并存入列表中
					SubNoteComment subcomment = (SubNoteComment) msg.obj;
					String parentid = subcomment.getPcid();
					// A reply whose parent is no longer in the list is dropped without a toast.
					if(noteDetailActivity.list.containsKey(parentid)){
						NoteComment parentComment = noteDetailActivity.list.get(parentid);
						parentComment.getSubCommentsList().put(subcomment.getId(), subcomment);
						parentComment.setcNum(parentComment.getcNum() + 1);
						noteDetailActivity.handler.sendEmptyMessage(NoteDetailActivity.REFRESH_COMMENTS_LISTVIEW);
						Toast.makeText(noteDetailActivity, noteDetailActivity.getString(R.string.note_comment_added), Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
				case SEND_COMMENT_SUCCESS: { //发送父评论成功
					ProgressDialogUtil.dismiss(noteDetailActivity);
					noteDetailActivity.sendBtn.setClickable(true);
					noteDetailActivity.commentEdit.setText("");
					NoteComment comment = (NoteComment) msg.obj;
					LogEx.d(TAG, "SEND_COMMENT_SUCCESS before add new comment comentList size == "
									+ noteDetailActivity.list.size());
					if (comment != null) {
						// The new comment is put at index 0 so it shows first, and the list then
						// scrolls to position 1, just below the header.
						noteDetailActivity.list.insert(0,comment.getId(), comment);
						LogEx.d(TAG, "SEND_COMMENT_SUCCESS after insert new comment comentList size == "
								+ noteDetailActivity.list.size());
						noteDetailActivity.handler.sendEmptyMessage(REFRESH_COMMENTS_LISTVIEW);
						noteDetailActivity.skip2PointPostion(1);  //0为listviewItem的headerItem

						// 评论成功后note的评论数加一
						noteDetailActivity.tempCNum++;

						Toast.makeText(noteDetailActivity, noteDetailActivity.getString(R.string.note_comment_added),
								Toast.LENGTH_LONG).show();
					}
					break;
				}

				case SEND_COMMENT_FAILED:
					ProgressDialogUtil.dismiss(noteDetailActivity);
					noteDetailActivity.sendBtn.setClickable(true);
					noteDetailActivity.dealWithError(msg);
					break;
				case DOREFRESH_ACTION:
					// The note is reloaded with the known update time, and the first comment page
					// is reloaded as a refresh. Their success messages replace the note and the
					// comment list.
					if(noteDetailActivity.noteMsg != null) {
						noteDetailActivity.getNote(noteDetailActivity.noteMsgId, noteDetailActivity.noteMsg.getUpdateTime(), true);
					}else{
						noteDetailActivity.getNote(noteDetailActivity.noteMsgId, null, true);
					}
					noteDetailActivity.getComments(noteDetailActivity.noteMsgId,
							Long.MAX_VALUE - 1, 0L, noteDetailActivity.parentCommentLimit,
							true, true);
					break;
				case DELETE_NOTE_SUCCESS:
					ProgressDialogUtil.dismiss(noteDetailActivity);
					// The flag makes gobackLogical return early, so no changed-note broadcast
					// follows the deletion broadcast.
					noteDetailActivity.curNoteHasBeenDeleted = true;
					noteDetailActivity.sendBroadCast4NoteHasBeenDeleted();
					noteDetailActivity.finish();
					break;
				case DELETE_NOTE_FAILED:
					ProgressDialogUtil.dismiss(noteDetailActivity);
					Toast.makeText(noteDetailActivity, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				case DELETE_COMMENT_SUCCESS: {
					ProgressDialogUtil.dismiss(noteDetailActivity);
					// If the deleted comment was the reply target, the banner and reply mode are
					// cleared, so the next send cannot reply to a comment that no longer exists.
					if(noteDetailActivity.longClickedComment != null && noteDetailActivity.clickedNoteComment != null && noteDetailActivity.longClickedComment.getId().equals(noteDetailActivity.clickedNoteComment.getId())){
						noteDetailActivity.replyTv.setText("");
						noteDetailActivity.replyLayout.setVisibility(View.GONE);

						noteDetailActivity.longClickedComment = null;
						noteDetailActivity.clickedNoteComment = null;
						noteDetailActivity.isSendChildCommentModel = false;
					}

					/*
					删除父评论时从列表中移除；删除子评论时从parentCID对应父评论的子评论列表中移除
					 */

					String cid = (String) msg.obj;
					Bundle data = msg.getData();
					boolean isParentComment = data.getBoolean("isParentComment", false);
					String parentCID = data.getString("parentCID", null);
					// Deleting a parent removes it and lowers tempCNum by one. Deleting a child
					// removes it from its parent's map and lowers that parent's cNum. An id not
					// found leaves everything unchanged.
					if(isParentComment){
						if(noteDetailActivity.list.containsKey(cid)) {
							noteDetailActivity.list.remove(cid);

							noteDetailActivity.tempCNum = noteDetailActivity.tempCNum - 1;
							noteDetailActivity.handler.sendEmptyMessage(NoteDetailActivity.REFRESH_COMMENTS_LISTVIEW);
						}
					}else if(noteDetailActivity.list.containsKey(parentCID)) {
						NoteComment parentComment = noteDetailActivity.list.get(parentCID);
						SortedMap<String, NoteComment> sub = parentComment.getSubCommentsList();
						if(sub != null && sub.containsKey(cid)){
							sub.remove(cid);

							parentComment.setcNum(parentComment.getcNum()-1);
							noteDetailActivity.handler.sendEmptyMessage(NoteDetailActivity.REFRESH_COMMENTS_LISTVIEW);
						}
					}
					break;
				}
				case DELETE_COMMENT_FAILED:
					ProgressDialogUtil.dismiss(noteDetailActivity);
					noteDetailActivity.dealWithError(msg);
					break;
				case REFRESH_NOTE_SUCCESS: {

					NoteMessage noteTemp = (NoteMessage) msg.obj;
					// A result for another note id is ignored. Only the text is re-rendered, and
					// the server's comment count replaces tempCNum. For example, 7 from the server
					// against an original 5 makes the leave logic broadcast the note.
					if (noteTemp != null
							&& noteTemp.getId().equals(noteDetailActivity.noteMsgId)) {
						noteDetailActivity.noteMsg = noteTemp;
						noteDetailActivity.refresh4NewContent(noteDetailActivity.noteMsg.getTextNode() != null ? noteDetailActivity.noteMsg.getTextNode().getText() : "");
						noteDetailActivity.isRefreshCurNote = true;

						// 更新成功后刷新commentNum
						noteDetailActivity.tempCNum = noteTemp.getCommentNum();
					}
					break;
				}
				case REFRESH_NOTE_FAILED:
					noteDetailActivity.dealWithError(msg);
					break;
				case REQUST_UPDATED_NOTE:
					// Re-renders the text that onActivityResult copied into the current note.
					noteDetailActivity.refresh4NewContent(noteDetailActivity.noteMsg.getTextNode() != null ? noteDetailActivity.noteMsg.getTextNode().getText() : "");
					break;
				case GENOTE_SUCCESS: {
					ProgressDialogUtil.dismiss(noteDetailActivity);
					NoteMessage noteTemp2 = (NoteMessage) msg.obj;
					// Completes the first load started in onActivityCreate: the screen is built,
					// the menu is refreshed against the new permissions, and search-result notes
					// then fetch their highlight keys.
					if (noteTemp2 != null
							&& noteTemp2.getId().equals(noteDetailActivity.noteMsgId)) {
						noteDetailActivity.noteMsg = noteTemp2;
						noteDetailActivity.initAfterGetNote();
						// 获取note后再根据权限刷新菜单
						noteDetailActivity.invalidateOptionsMenu();
						if(NoteDetailActivity.TYPE_FROM_SEARCHRESULT
								.equals(noteDetailActivity.typeFrom)) {
							noteDetailActivity.getHightlightKeys(
									noteDetailActivity.searchKey,
									noteDetailActivity.teId);
						}
					}
					break;
				}
				case GENOTE_FAILED:
					ProgressDialogUtil.dismiss(noteDetailActivity);
					noteDetailActivity.dealWithError(msg);
					break;

				case GET_PARENT_COMMENTS_SUCCESS: {
					Bundle bundle = msg.getData();
					boolean isFromRefresh = bundle.getBoolean("isFromRefresh", false);
					SortedMap<String, NoteComment> conments = (SortedMap<String, NoteComment>) msg.obj;
					// A refresh replaces the list only when at least one comment comes back, so an
					// empty refresh keeps what was shown. The footer is re-added when a full page
					// means more may exist.
					if (isFromRefresh) {
						noteDetailActivity.mSwipeLayout.setRefreshing(false);
						if (conments != null && conments.size() > 0) {
							noteDetailActivity.list.clear();
							noteDetailActivity.list.putAll(conments);

							noteDetailActivity.handler.sendEmptyMessage(REFRESH_COMMENTS_LISTVIEW);

							noteDetailActivity.allDataDone = conments.size() < noteDetailActivity.parentCommentLimit ? true : false;
							if (noteDetailActivity.allDataDone) {
								if (noteDetailActivity.listView.getFooterViewsCount() > 0) {
									noteDetailActivity.listView.removeFooterView(noteDetailActivity.footerView);
								}
							} else {
								if (noteDetailActivity.listView.getFooterViewsCount() == 0) {
									noteDetailActivity.listView.addFooterView(noteDetailActivity.footerView);
								}
								noteDetailActivity.showFooterMoreState();
							}
						}
					} else {
						// A paged load appends. Once a short page sets allDataDone, it is not
						// reset except by a refresh.
						if (conments != null) {
							noteDetailActivity.list.putAll(conments);
							noteDetailActivity.adapter.notifyDataSetChanged();
							if (conments.size() < noteDetailActivity.parentCommentLimit) {
								noteDetailActivity.allDataDone = true;
							}
							if (noteDetailActivity.allDataDone) {
								if (noteDetailActivity.listView.getFooterViewsCount() > 0) {
									noteDetailActivity.listView.removeFooterView(noteDetailActivity.footerView);
								}
							} else {
								noteDetailActivity.showFooterMoreState();
							}
						}
					}
					break;
				}
				case GET_PARENT_COMMENTS_FAILED: {
					noteDetailActivity.mSwipeLayout.setRefreshing(false);
					String error = (String) msg.obj;
					Bundle b2 = msg.getData();
					String searchId = b2.getString("searchId");
					// A failed child page clears that parent's loading marker. The error is shown,
					// and the footer goes back to "more" or is hidden.
					if(noteDetailActivity.loadingMoreParentCList.contains(searchId)){
						noteDetailActivity.loadingMoreParentCList.remove(searchId);
						noteDetailActivity.handler.sendEmptyMessage(REFRESH_COMMENTS_LISTVIEW);
					}
					Toast.makeText(noteDetailActivity, error, Toast.LENGTH_LONG)
							.show();
					noteDetailActivity.showFooterMoreState();
					break;
				}
				case GET_CHILD_COMMENTS_SUCCESS: {
					Bundle b = msg.getData();
					String searchid = b.getString("searchId");
					SortedMap<String, NoteComment> subcomments = (SortedMap<String, NoteComment>) msg.obj;
					if(noteDetailActivity.loadingMoreParentCList.contains(searchid)){
						noteDetailActivity.loadingMoreParentCList.remove(searchid);
						noteDetailActivity.handler.sendEmptyMessage(REFRESH_COMMENTS_LISTVIEW);
					}

					// The parent is marked done when fewer than childCommentLimit children return.
					if (subcomments != null && searchid != null && noteDetailActivity.list
							.containsKey(searchid)) {
						NoteComment parentComment = noteDetailActivity.list.get(searchid);
						if(subcomments.size() < noteDetailActivity.childCommentLimit){
							parentComment.setSubCommentDataDone(true);
						}
						if(parentComment != null){
							SortedMap<String, NoteComment> noteComments = parentComment.getSubCommentsList();
							// Each fetched child is inserted at index 0 in turn, so the batch ends
							// up in reverse order ahead of the children already shown. Fetched [a,
							// b, c] before existing [d] gives [c, b, a, d].
							for(int i=0; i<subcomments.size(); i++) {
								NoteComment childComment = subcomments.get(i);
								noteComments.insert(0,childComment.getId(),childComment);
							}
							noteDetailActivity.adapter.notifyDataSetChanged();
						}
					}

					break;
				}
				case NEED_REFRESH_DATA_FROM_SERVER:
					// Forwards the broadcast-driven refresh to the same reload path as
					// swipe-to-refresh.
					noteDetailActivity.handler.sendEmptyMessage(DOREFRESH_ACTION);
					break;
				case CLICKED_PARENT_COMMENT_ITEM: {
					NoteComment parentComment = (NoteComment) msg.obj;
					if(parentComment != null) {
						// Tapping one's own comment opens the comment menu. Tapping someone else's
						// starts a reply to it. loginerId is read without a null check here.
						if (noteDetailActivity.loginerId.equals(parentComment.getCreator().getId())) {
							noteDetailActivity.longClickedComment = parentComment;
							noteDetailActivity.noteDetailTempView.showContextMenu();
						} else {
							noteDetailActivity.dealWithReplyCommentModel(parentComment);
						}
					}
					break;
				}
				case CLICKED_CHILD_COMMENT_ITEM: {
					SubNoteComment childComment = (SubNoteComment) msg.obj;
					if(childComment != null) {
						// Follows the same rule for child comments: own comment gives the menu,
						// another's gives a reply.
						if (noteDetailActivity.loginerId.equals(childComment.getCreator().getId())) {
							noteDetailActivity.longClickedComment = childComment;
							noteDetailActivity.noteDetailTempView.showContextMenu();
						} else {
							noteDetailActivity.dealWithReplyCommentModel(childComment);
						}
					}
					break;
				}
				case LONG_CLICKED_PARENT_COMMENT_ITEM: {
					NoteComment longParentComment = (NoteComment) msg.obj;
					if(longParentComment != null){
						// A long tap always opens the menu, whoever wrote the comment.
						noteDetailActivity.longClickedComment = longParentComment;
						noteDetailActivity.noteDetailTempView.showContextMenu();
					}
					break;
				}
				case LONG_CLICKED_CHILD_COMMENT_ITEM: {
					NoteComment longChildComment = (NoteComment) msg.obj;
					if(longChildComment != null){
						noteDetailActivity.longClickedComment = longChildComment;
						noteDetailActivity.noteDetailTempView.showContextMenu();
					}
					break;
				}
				case CLICKED_CHILD_COMMENT_LOADMORE_BTN: {
					NoteComment clickedParentComment = (NoteComment) msg.obj;
					if(clickedParentComment != null){
						// The next child page starts from the createTime of the child at index 0.
						// The parent's id is marked as loading once, and the request runs even if
						// a load is already marked.
						SortedMap<String, NoteComment> subcoments = clickedParentComment.getSubCommentsList();
						if(subcoments != null && subcoments.size() > 0){
							long restartTime = subcoments.get(0).getCreateTime();
							if(!noteDetailActivity.loadingMoreParentCList.contains(clickedParentComment.getId())) {
								noteDetailActivity.loadingMoreParentCList.add(clickedParentComment.getId());
								noteDetailActivity.handler.sendEmptyMessage(REFRESH_COMMENTS_LISTVIEW);
							}
							noteDetailActivity.getComments(clickedParentComment.getId(), restartTime, 0L, noteDetailActivity.childCommentLimit, false, false);
						}
					}
					break;
				}
				case GET_HIGHTLIGHTKEY_SUCCESS:
					LogEx.d(TAG, " GET_HIGHTLIGHTKEY_SUCCESS and size = " + (noteDetailActivity.hightlisthKeyList != null ? noteDetailActivity.hightlisthKeyList.size() : null));
					// The header is rebound so the note text is re-rendered with the new keys, and
					// the same keys are given to the comment adapter.
					if(noteDetailActivity.hightlisthKeyList != null && noteDetailActivity.hightlisthKeyList.size() > 0){
						noteDetailActivity.initHeaderView(noteDetailActivity.listView);
						noteDetailActivity.adapter.setHighlightKeys(noteDetailActivity.hightlisthKeyList);
						noteDetailActivity.adapter.notifyDataSetChanged();
					}
					break;

				case SHARENOTE_SUCCESS:
					// Success and failure both close the loading dialog and show the text set by
					// shareNote.
					ProgressDialogUtil.dismiss(noteDetailActivity);
					Toast.makeText(noteDetailActivity, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				case SHARENOTE_FAILD:
					ProgressDialogUtil.dismiss(noteDetailActivity);
					Toast.makeText(noteDetailActivity, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				case 150: { // 下载进度更新
					Bundle b = msg.getData();
					// The dialog switches to a percentage bar or a byte counter by type, then the
					// value is applied only if the dialog is still showing.
					int type = b.getInt("type");
					noteDetailActivity.dialog.showSubViewByType(type);
					if (type == CustomDialog.MODEL_PROGRESS) {
						int progress = b.getInt("progressNum");
						if (noteDetailActivity.dialog != null && noteDetailActivity.dialog.isShowing())
							noteDetailActivity.dialog.updateProgressBar(progress);
					} else if (type == CustomDialog.MODEL_DLENGTH) {
						long downloadedSize = b.getLong("downloadedSize");
						if (noteDetailActivity.dialog != null && noteDetailActivity.dialog.isShowing())
							noteDetailActivity.dialog.updateLength(downloadedSize);
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Rows for the note's attachments, inside the header's file list. Each row holds a view holder
	 * in its tag, so recycled rows skip the findViewById calls.
	 */
	class newListAdapter extends BaseAdapter{
		private List<FileNode> list;
		newListAdapter(List<FileNode> list){
			this.list = list;
		}
		class newViewHolder {
			ImageView fileImg;
			TextView fileName;
			TextView fileSize;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			newViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new newViewHolder();
				convertView = LayoutInflater.from(NoteDetailActivity.this).inflate(R.layout.note_file_item,parent,false);
				viewHolder.fileImg = (ImageView) convertView.findViewById(R.id.file_icon);
				viewHolder.fileName = (TextView) convertView.findViewById(R.id.file_name_tv);
				viewHolder.fileSize = (TextView) convertView.findViewById(R.id.file_size_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (newViewHolder) convertView.getTag();
			}
			FileNode node = this.list.get(position);
			String fileName = node.getName();
			// The extension is the text after the last dot, or empty with no dot. "report.pdf"
			// gives "pdf", and the extension chooses the row's icon.
			String fileType = fileName.lastIndexOf(".") == -1 ? "" : fileName.substring(fileName.lastIndexOf(".")+1);
			viewHolder.fileName.setText(fileName);
			// The size is shown in the form Utils.getResourceKBLength produces from the node's
			// byte size.
			viewHolder.fileSize.setText(Utils.getResourceKBLength(node.getSize()));
			int imgId = Utils.setImageViewByFileExtension(null, fileType);
			viewHolder.fileImg.setImageResource(imgId);
			return convertView;
		}
	}

}
