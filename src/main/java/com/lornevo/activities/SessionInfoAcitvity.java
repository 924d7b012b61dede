/*
 * Shows the details of one chat session, taken from the "session" intent extra: a header with the
 * title, a do-not-disturb switch and an add/new-chat row, plus, for group chats whose permission
 * allows it, a participant list loaded from the server. Server calls are CommandCenter commands
 * whose result listeners post Message codes to infoHanler, which applies the results to the views.
 * onActivityCreate must build the header, footer and list view before it requests participants,
 * because the handler's participant cases use the footer and the adapter. A local broadcast
 * receiver, registered at creation and unregistered in onActivityDestroy, can close the screen, as
 * can results from activities it launches.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.data.Contact;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.SessionParticipantAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.UserCacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class SessionInfoAcitvity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	RelativeLayout nameLayout, setDisturnLayout, addOrNewLayout;
	TextView nameShow, addOrNewShow, nameTv, chatInfoShow, chatActorShow;
	ImageView setDisturbIv;
	/**
	 * Set only when the session type is "singlechat"; decides whether the footer and the
	 * participant request exist at all.
	 */
	private boolean isSingleChat;
	/**
	 * The other party, picked from the session's participant ids; may stay null, and its null case
	 * is handled where it is used.
	 */
	private SimpleUser author;
	private TopicEntity curSession;
	private ProgressBar progressBar;
	private TextView loadmoreTv;
	private View headView;
	private View footerView;
	TopicEntity.Permission permission;
	/**
	 * Backing data for the participant rows; filled by getParticipants and handed to the adapter
	 * by the handler, and indexed by the item click listener.
	 */
	private List<ContactUserGroup> list;
	private static final int GETPARTICIPANTS_SUCCESS = 0;
	private static final int GETPARTICIPANTS_FAILED = 1;
	private static final int SHOW_BLOCK_DIALOG = 6;
	public static final int UPDATE_SESSIONTITLE_DIALOG = 9;
	public static final int PARTICIPANT_JION_PHONEBOOK = 8;
	public static final int REFRESH_PARTICIPANT_LIST = 0x0c;
	public static final int SHOW_PHONE2ADD = 0x0b;
	private SessionParticipantAdapter adapter;
	private SessionInfoActionReciver receiver;
	int limit = 10;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.session_info_list);
		// The session extra is required; without it the next line throws.
		curSession = (TopicEntity) this.getIntent().getSerializableExtra("session");
		curSession.setTitle(DataUtil.getTeTileLogical(curSession, Runtime.getInstance().getCurrentUser()));

		// Picks the last id in pIds that differs from the current user. For example, with pIds
		// [me, A, B] author ends up as whatever the cache returns for B, even if A was cached.
		if (this.curSession.getpIds() != null) {
			SimpleUser simpleUser = Runtime.getInstance().getCurrentUser();
			for (String id : this.curSession.getpIds()) {
				if (id != null && !id.equals(simpleUser.getId())) {
					author = UserCacheManager.getInstance().getUserIfExist(id);
				}
			}
		}

		if ("singlechat".equals(curSession.getType())) {
			isSingleChat = true;
		}

		permission = this.curSession.getPerm();

		list = new ArrayList<ContactUserGroup>();

		// Order matters: initListView adds headView and footerView, so both must be inflated
		// first, and the footer exists only for group chats.
		initActionBar();
		initHeadView();
		if (!isSingleChat)
			initFooterView();
		initListView();
		
		// Same condition initListView uses to add the footer, so the footer is attached whenever a
		// request is made; it is made unclickable until the handler reports a result.
		if(!isSingleChat && permission.getShowParticipants() == 1) {
			footerView.setClickable(false);
			getParticipants(this.curSession.getId());
		}
		
		// Paired with the unregister call in onActivityDestroy.
		registerBroadcastReceiver();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			ActionBarUtil.setBackgroundDrawable(actionBar, this);
			ActionBarUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(curSession.getTitle());
		}
	}

	/**
	 * Inflated in its loading state so the list shows a spinner while getParticipants runs; the
	 * handler later removes it from the list.
	 */
	private void initFooterView() {
		footerView = LayoutInflater.from(this).inflate(R.layout.session_info_footer, null);
		loadmoreTv = (TextView) footerView.findViewById(R.id.loadmore_tv);
		progressBar = (ProgressBar) footerView.findViewById(R.id.loadmore_probar);
		loadmoreTv.setText(getString(R.string.loading));
		progressBar.setVisibility(View.VISIBLE);
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				footerView.setClickable(false);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	private void initHeadView() {
		headView = LayoutInflater.from(this).inflate(R.layout.session_info_header, null);
		nameLayout = (RelativeLayout) headView.findViewById(R.id.name_layout);
		setDisturnLayout = (RelativeLayout) headView.findViewById(R.id.setdisturb_layout);
		addOrNewLayout = (RelativeLayout) headView.findViewById(R.id.addornew_layout);
		setDisturbIv = (ImageView) headView.findViewById(R.id.setdisturb_iv);
		chatInfoShow = (TextView) headView.findViewById(R.id.session_info_tv);
		chatActorShow = (TextView) headView.findViewById(R.id.session_participant);
		nameShow = (TextView) headView.findViewById(R.id.info_name);
		nameTv = (TextView) headView.findViewById(R.id.info_name_tv);
		addOrNewShow = (TextView) headView.findViewById(R.id.addornew_show);

		nameLayout.setOnClickListener(this);
		addOrNewLayout.setOnClickListener(this);
		setDisturnLayout.setOnClickListener(this);
		setDisturbIv.setOnClickListener(this);
		// The switch is on only when the session id is already in the runtime do-not-disturb set;
		// the tag set here is what changeSwicherState reads, and a missing tag counts as off.
		if (Runtime.getInstance().getDoNotDisturbSet().contains(curSession.getId())) {
			setDisturbIv.setImageResource(R.drawable.btn_check_on_normal);
			setDisturbIv.setTag(true);
		}

		// The add-participants permission picks the row: 1 shows the add-others label, 2 the
		// new-chat label, 0 hides the row and gives the disturb row the bottom-item background so
		// the group still looks closed. Any other value leaves the layout's default text.
		if (1 == curSession.getPerm().getAddParticipants()) {
			addOrNewShow.setText(getString(R.string.session_info_addothers));
		} else if (2 == curSession.getPerm().getAddParticipants()) {
			addOrNewShow.setText(getString(R.string.session_info_newchat));
		} else if (0 == curSession.getPerm().getAddParticipants()) {
			addOrNewLayout.setVisibility(View.GONE);
			setDisturnLayout.setBackgroundResource(R.drawable.contact_item_bottom_selector);
		}

		if (isSingleChat) {
			chatInfoShow.setText(getString(R.string.sessioninfo_chats_info));
			nameShow.setText(getString(R.string.sessioninfo_name));
			// A null author, when no other participant was found or cached, shows the literal
			// "default".
			nameTv.setText(author != null ? author.getName() : "default");
			chatActorShow.setVisibility(View.GONE);
		} else {
			chatInfoShow.setText(getString(R.string.sessioninfo_chats_info));
			nameShow.setText(getString(R.string.sessioninfo_name));
			nameTv.setText(curSession.getTitle() != null ? curSession.getTitle() : "");

			if (permission.getShowParticipants() == 1) {
				chatActorShow.setVisibility(View.VISIBLE);
			} else {
				chatActorShow.setVisibility(View.GONE);
			}
		}
	}
    /**
     * Created as an activity field, so it is bound to the thread that builds the activity; command
     * listeners post here so all view changes happen on that thread.
     */
    private Handler infoHanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
			// Codes 133 and 134 come from deleteSession: 133 returns RESULT_OK with "blocked" set
			// to true and finishes, 134 shows the error text.
			case 133:
				ProgressDialogUtil.dismiss(SessionInfoAcitvity.this);
				Intent intent = new Intent();
				intent.putExtra("blocked", true);
				SessionInfoAcitvity.this.setResult(RESULT_OK, intent);
				SessionInfoAcitvity.this.finish();
				break;
			case 134:
				ProgressDialogUtil.dismiss(SessionInfoAcitvity.this);
				String error = (String) msg.obj;
				Toast.makeText(SessionInfoAcitvity.this, error, Toast.LENGTH_LONG).show();
				break;
			// Both participant cases reach footerView, loadmoreTv and progressBar, which exist
			// only for group chats, so they rely on getParticipants being called only in that
			// case.
			case GETPARTICIPANTS_SUCCESS:
				footerView.setClickable(true);
				loadmoreTv.setText(getString(R.string.more));
				progressBar.setVisibility(View.GONE);
				// obj holds the number of participants returned by the request
				((Integer) msg.obj).intValue();
				if (listView != null && footerView != null)
					listView.removeFooterView(footerView);
				// list already holds the appended participants, so the adapter gets the full set
				// each time.
				adapter.setData(list);
				adapter.notifyDataSetChanged();
				break;
			case GETPARTICIPANTS_FAILED:
				footerView.setClickable(true);
				if (listView != null && footerView != null)
					listView.removeFooterView(footerView);
				progressBar.setVisibility(View.GONE);
				String prompt = (String) msg.obj;
				Toast.makeText(SessionInfoAcitvity.this, prompt, Toast.LENGTH_LONG).show();
				break;
			// Codes 143 and 144 come from updateSesstionTitle; on success the header shows the new
			// name, while curSession's own title is not changed here.
			case 143:
				String name = (String) msg.obj;
				if (name != null) {
					nameTv.setText(name);
					Toast.makeText(SessionInfoAcitvity.this, getString(R.string.session_info_udate_success), 1).show();
				}
				break;
			case 144:
				String error1 = (String) msg.obj;
				if (error1 != null)
					Toast.makeText(SessionInfoAcitvity.this, getString(R.string.session_info_udate_failed), 1).show();
				break;
			// Falls into default, which only breaks.
			case REFRESH_PARTICIPANT_LIST:
				adapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	};

	/**
	 * Header rows are not selectable because addHeaderView gets false; the footer is added only
	 * under the same condition used before getParticipants.
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.session_info_list);
		listView.addHeaderView(headView, null, false);
		if (!isSingleChat && permission.getShowParticipants() == 1)
			listView.addFooterView(footerView);
		adapter = new SessionParticipantAdapter(this, null, curSession.getTitle());
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int headViewCount = listView.getHeaderViewsCount();
				// Maps list positions back into list by subtracting header rows. With one header
				// and three participants, positions 1 to 3 map to indexes 0 to 2, while position 4
				// (the footer) fails the upper bound and is ignored.
				if (view != headView && position >= headViewCount && position < (headViewCount + list.size())) {
					ContactUserGroup userGroup = list.get(position - headViewCount);
					// Type 20 opens the sub-group screen; type 10 opens the user profile with
					// request code 152, whose RESULT_OK answer finishes this screen in
					// onActivityResult. Other types do nothing.
					if (userGroup.getType() == 20) {
						Intent intent = new Intent(SessionInfoAcitvity.this, SubUserGroupActivity.class);
						intent.putExtra("userGroupId", userGroup.getId());
						intent.putExtra("userGroupName", userGroup.getName());
						intent.putExtra("chatInChat", (permission.getChatInChat() == 1 ? true : false));
						intent.putExtra("fromTeId", curSession.getId());
						SessionInfoAcitvity.this.startActivity(intent);
					} else if (userGroup.getType() == 10) {
						Intent data = new Intent();
						data.putExtra("fromTeId", curSession.getId());
						data.putExtra("userId", userGroup.getId());
						data.putExtra("chatInChat", permission.getChatInChat() == 1 ? true : false);
						data.setClass(SessionInfoAcitvity.this, UserProfileActivity.class);
						SessionInfoAcitvity.this.startActivityForResult(data, 152);
					}
				}

			}
		});
	}

	
	/**
	 * Asks the server for the session detail and appends its participants to list; a null team or
	 * an empty participant array still reports success with a count of zero.
	 */
	private void getParticipants(String teId) {
		Command cmd = Command.create("/lornevo/ISessionModule/getDetailTeById", teId);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult cr) {
				switch (cr.getResultType()) {
				case Success:
					Object obj = cr.getResult();
					List<ContactUserGroup> ls = new ArrayList<ContactUserGroup>();
					TopicEntity team = (TopicEntity) obj;
					if (team != null) {
						ContactUserGroup[] participants = team.getParticipants();
						if (participants != null && participants.length > 0) {
							// Arrays.asList gives a fixed-size view, which is fine here because ls
							// is only read and copied into list.
							ls = Arrays.asList(participants);
						}
					}
					// Appends rather than replaces, so calling this again would add the same
					// participants a second time; it is only called once, from onActivityCreate.
					list.addAll(ls);
					Message msg = infoHanler.obtainMessage();
					msg.obj = ls.size();
					msg.what = GETPARTICIPANTS_SUCCESS;
					infoHanler.sendMessage(msg);
					break;
				case Failed:
					Message errormsg = infoHanler.obtainMessage();
					errormsg.obj = cr.getError().getMessage();
					errormsg.what = GETPARTICIPANTS_FAILED;
					infoHanler.sendMessage(errormsg);
					break;
				default:
					break;
				}
			}
		});
		// A send failure is reported through the same failure code as a server failure, so the
		// footer and spinner are reset either way.
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = infoHanler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = GETPARTICIPANTS_FAILED;
			infoHanler.sendMessage(msg);
		}
	}

    /**
     * Shows the cancellable loading dialog, then sends the block command with the author's id, or
     * null when no author was found. Results are posted as code 128 on success and 129 on failure
     * or send error.
     */
    private void blockUser() {
    	showLoadingDialog();
		Command cmd = Command.create("/lornevo/IUserModule/blockUser", author != null ? author.getId() : null);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult cr) {
				switch (cr.getResultType()) {
				case Success:
					infoHanler.sendEmptyMessage(128);
					break;
				case Failed:
					Message errormsg = infoHanler.obtainMessage();
					errormsg.obj = cr.getError().getMessage();
					errormsg.what = 129;
					infoHanler.sendMessage(errormsg);
					break;
				default:
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			Message msg = infoHanler.obtainMessage();
			msg.obj = e.getMessage().toString();
			msg.what = 129;
			infoHanler.sendMessage(msg);
		}
	} 
    /**
     * Any command result, success or failure, posts 133, which finishes the screen with the
     * "blocked" flag; only an exception while sending posts 134 with the message.
     */
    public void deleteSession(Session session) {
		Command cmd = Command.create("/lornevo/ISessionModule/deleteSession",session);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult cr) {
				infoHanler.sendEmptyMessage(133);
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = infoHanler.obtainMessage();
			msg.obj = e.getMessage().toString();
			msg.what = 134;
			infoHanler.sendMessage(msg);
		}
	}
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(SessionInfoAcitvity.this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels every pending command whose path matches "/lornevo/.*", not only the one
				// behind this dialog.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Builds and shows the title editor itself for UPDATE_SESSIONTITLE_DIALOG, then still returns
	 * the superclass result for every id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case UPDATE_SESSIONTITLE_DIALOG:
			final EditText editText = new EditText(this);
			// Pre-fills the current name and places the cursor after its last character.
			editText.setText(nameTv.getText().toString());
			editText.setSelection(nameTv.getText().toString().length());
			new AlertDialog.Builder(this)
					.setView(editText)
					.setCancelable(true)
					.setNegativeButton(getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.dialog_positive),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String title = editText.getText().toString()
											.trim();
									// The input is trimmed first, so a title of only spaces gets
									// the notice; a title equal to the shown name sends nothing.
									if ("".equals(title)) {
										Toast.makeText(SessionInfoAcitvity.this,
												getString(R.string.session_info_input_notice), 1).show();
									} else {
										if (!title.equals(nameTv.getText()
												.toString())) {
											updateSesstionTitle(title, curSession);
										}
									}

								}
							}).create().show();
			break;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}


	
	/**
	 * Sends the new title with the session to the server; newTitle is final so the listener can
	 * hand it to the handler, which shows it in the header on success.
	 */
	protected void updateSesstionTitle(final String newTitle,
			TopicEntity session) {
	
		Command cmd = Command.create("/lornevo/ISessionModule/updateSession",
				newTitle, session);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(CommandResult cr) {
				switch (cr.getResultType()) {
				case Success:
					Message msg = infoHanler.obtainMessage();
					msg.obj = newTitle;
					msg.what = 143;
					infoHanler.sendMessage(msg);
					break;
				case Failed:
					Message errormsg = infoHanler.obtainMessage();
					errormsg.obj = cr.getError().getMessage();
					errormsg.what = 144;

					infoHanler.sendMessage(errormsg);
					break;
				default:
					break;
				}
			}
		});

		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e1) {
			Message msg = infoHanler.obtainMessage();
			msg.obj = e1.getMessage();
			msg.what = 144;
			infoHanler.sendMessage(msg);
		}
	}
	@Override
	public void onClick(View v) {
		// Opens the group creation screen in add mode for this session, passing the
		// add-participants permission so it can tell adding from starting a new chat.
		if (v == addOrNewLayout) {

			Intent newChat = new Intent(this, CreateChatGroupActivity.class);
			newChat.putExtra("wherefrom", 102);
			newChat.putExtra("curIsRoot", true);
			newChat.putExtra("addPartiesAction", curSession.getPerm()
					.getAddParticipants());
			newChat.putExtra("sessionId",curSession.getId());
			newChat.putExtra("modleType", 0);
			// Value 2 sends the other party's id when it is known.
			if (curSession.getPerm().getAddParticipants() == 2 && author != null) {
				newChat.putExtra("singleChatUid", author.getId());
			}
			startActivity(newChat);

		} else if (v == nameLayout && curSession.getType().equals(Session.TYPE_GROUPCHAT_FREE)) {
			showDialog(UPDATE_SESSIONTITLE_DIALOG);
		} else if (v == setDisturnLayout || v == setDisturbIv) {
			changeSwicherState(setDisturbIv);
		}

	}
    /**
     * Flips the image and its Boolean tag together; a null tag is treated as off, so the first tap
     * turns it on.
     */
    private void changeSwicherState(ImageView switcher) {
		Boolean switchStatus = (Boolean) switcher.getTag();
		if (switchStatus != null && switchStatus == true) {
			switcher.setImageResource(R.drawable.btn_check_off_normal);
			switcher.setTag(false);
			if (switcher == setDisturbIv) {
				updateDoNotDistrubValue(false);
			}
		} else {
			switcher.setImageResource(R.drawable.btn_check_on_normal);
			switcher.setTag(true);
			if (switcher == setDisturbIv) {
				updateDoNotDistrubValue(true);
			}
		}
	}
    /**
     * Changes the runtime do-not-disturb set it gets from Runtime, then passes it to
     * DataUtil.updateDoNotDisturb and notifies the session list. Both steps run only when
     * membership actually changes, so a repeated request for the current state does nothing.
     */
    private void updateDoNotDistrubValue(boolean isDisturb) {
		Set<String> doNotDisturbSet = Runtime.getInstance()
				.getDoNotDisturbSet();
		String sessionId = curSession.getId();

		if (isDisturb) {
			if (!doNotDisturbSet.contains(sessionId)) {
				doNotDisturbSet.add(sessionId);
				DataUtil.updateDoNotDisturb(doNotDisturbSet);
				AcuServerUtils.notifySessionListChanged();
			}
		} else {
			if (doNotDisturbSet.contains(sessionId)) {
				doNotDisturbSet.remove(sessionId);
				DataUtil.updateDoNotDisturb(doNotDisturbSet);
				AcuServerUtils.notifySessionListChanged();
			}
		}

	}

	class SessionInfoActionReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 105 closes the screen; a missing type reads as -1 and is ignored.
			if (intent.getAction().equals(AppBuffer.SESSIONINFORECEIVER_ACTION)) {

				int type = intent.getIntExtra("type", -1);
				if (type == 105)
					SessionInfoAcitvity.this.finish();
			}
		}

	}

	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(AppBuffer.SESSIONINFORECEIVER_ACTION);
		receiver = new SessionInfoActionReciver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, myIntentFilter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// Expects a "savedContact" with at least one msisdn node: the first node is stored in
		// AppBuffer.contactMap under its value, then the list is redrawn so the rows can pick up
		// the new entry.
		case SHOW_PHONE2ADD:
			if (intent != null && resultCode == RESULT_OK) {
				Contact contact = (Contact) intent.getSerializableExtra("savedContact");
				Contact.Node node = contact.getMsisdns()[0];
				AppBuffer.contactMap.put(node.getValue(), node);
				this.infoHanler.sendEmptyMessage(REFRESH_PARTICIPANT_LIST);
			}
			break;
		case 152:

			// A profile screen returning RESULT_OK with data closes this screen as well.
			if (null != intent && resultCode == RESULT_OK) {
				SessionInfoAcitvity.this.finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
	protected void onActivityDestroy() {
	    super.onActivityDestroy(); 
	    // Undoes the registration made in onActivityCreate so the receiver stops getting
	    // broadcasts once the activity is gone.
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	 }
}
