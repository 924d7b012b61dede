/*
 * Collects a name and a group type for a new chat group and sends the create request. Members come
 * either from the shared AppBuffer.selectedMap selection or from one group id passed in the
 * intent, depending on the typeFrom extra. Taps on the three type rows set chatSpecial and show
 * the matching option switches, whose on/off state lives in each switch image's tag. The save
 * button reads these values and createChatByType turns them into permission flags and one command.
 * The command's outcome comes back through handler, which dismisses the loading dialog and either
 * returns the created topic or opens its session.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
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
 * @describe 创建聊天室信息提交界面
 */
public class CreateChatGroupDetailActivity extends BaseNewActivity implements View.OnClickListener {

	/**
	 * Values of the typeFrom extra: CREATECHAT takes members from AppBuffer.selectedMap and
	 * returns the result to the caller, while OTHER uses the single groupId extra and opens the
	 * new session.
	 */
	public static final int TYPE_FROM_CREATECHAT = 0;
	public static final int TYPE_FROM_OTHER = 1;
	
	/**
	 * Group-type codes stored in groupIndex. Their order 1, 2, 3 (normal, broadcast, destruct)
	 * differs from the dialog's list order (normal, destruct, broadcast), so onCreateDialog maps
	 * them explicitly.
	 */
	public static final Integer GROUP_NORMAL = 1;
	public static final Integer GROUP_BROADCAST = 2;
	public static final Integer GROUP_DESTRUCT = 3;
	
	/**
	 * Set to GROUP_NORMAL in initView and by the selection dialog, and read by onCreateDialog to
	 * preselect an item; createChatByType does not read it.
	 */
	private Integer groupIndex = null;
	/**
	 * Display string of the chosen type, compared against the three type labels in
	 * createChatByType. The row taps in onClick set it, and the save handler sets it to
	 * group_normal while it is still empty.
	 */
	private String chatSpecial;
	private final static int DIALOG_SELECT_GROUP = 100;
	/**
	 * what codes of the messages posted to handler.
	 */
	private static final int CREATE_CHATGROUP_SUCCESS = 0;
	private static final int CREATE_CHATGROUP_FAILED = 1;
	private EditText chatNameEdit;
	private RelativeLayout normalLayout;
	private RelativeLayout destructLayout;
	private RelativeLayout broadcastLayout;
	private Button saveLayout;
	
	private TextView singleValueTv;
	private RelativeLayout childNotLayout;
	private RelativeLayout childLocationLayout;
	private RelativeLayout childBroadcastLayout;
	
	private ImageView normalImg;
	private ImageView destructImg;
	private ImageView broadcastImg;
	private ImageView childNotIv;
	private ImageView childLocationIv;
	private ImageView childBroadcastIv;
	private int typeFrom;
	private String otherUserGroupId;
	private String group_normal;
	private String child_not;
	private String group_destruct;
	private String group_broadcast;
	private String child_locatin;
	private List<String> groupList;
	private List<List<String>> childList;

	@Override
	protected void onActivityCreate(Bundle paramBundle) {
		super.onActivityCreate(paramBundle);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.setContentView(R.layout.createchat_detail);
		// Defaults to TYPE_FROM_CREATECHAT when the extra is missing.
		this.typeFrom = this.getIntent().getIntExtra("typeFrom", TYPE_FROM_CREATECHAT);
		this.otherUserGroupId = this.getIntent().getStringExtra("groupId");
		this.initActionBar();
		// initData must run before initView, which uses group_normal for the label.
		this.initData();
		this.initView();
	}
	
	/**
	 * Loads the type and option labels from resources. The type labels also act as the identifiers
	 * compared in createChatByType, so their text decides which permission branch runs.
	 */
	private void initData() {
		group_normal = getString(R.string.chat_detail_group_normal);
		group_destruct = getString(R.string.chat_detail_group_destruct);
		group_broadcast = getString(R.string.chat_detail_group_broadcast);
		child_not = getString(R.string.chat_detail_sub1);
		child_locatin = getString(R.string.chat_detail_sub2);
		groupList = new ArrayList<String>();
		groupList.add(group_normal);
		groupList.add(group_destruct);
		groupList.add(group_broadcast);
		
		childList = new ArrayList<List<String>>();
		List<String> cList = new ArrayList<String>();
		cList.add(child_not);
		cList.add(child_locatin);
		List<String> cListTwo = new ArrayList<String>();
		cListTwo.add(child_not);
		childList.add(cList);
		childList.add(cList);
		childList.add(cListTwo);
	}

	/**
	 * Styles the support action bar with a back arrow and the create-group title, and does nothing
	 * when no action bar exists.
	 */
	private void initActionBar() {
		ActionBar localActionBar = this.getSupportActionBar();
		if (localActionBar != null) {
			AppBarNewUtil.setBackgroundDrawable(localActionBar, this);
			localActionBar.setDisplayShowHomeEnabled(false);
			localActionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(localActionBar, R.drawable.actionbar_back);
			localActionBar.setTitle(getString(R.string.session_create_group_title));
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.faused_tv)).requestFocus();
		this.chatNameEdit = (EditText) this.findViewById(R.id.chatname_edit);
		this.normalLayout = (RelativeLayout) this.findViewById(R.id.chat_detail_group_normal_layout);
		this.destructLayout = (RelativeLayout) this.findViewById(R.id.chat_detail_group_destruct_layout);
		this.broadcastLayout = (RelativeLayout) this.findViewById(R.id.chat_detail_group_broadcast_layout);
		this.normalImg = (ImageView) this.findViewById(R.id.chat_detail_group_normal_img);
		this.destructImg = (ImageView) this.findViewById(R.id.chat_detail_group_destruct_img);
		this.broadcastImg = (ImageView) this.findViewById(R.id.chat_detail_group_broadcast_img);
		this.singleValueTv = (TextView) this.findViewById(R.id.single_value_tv);
		this.childNotLayout = (RelativeLayout) this.findViewById(R.id.child_not_layout);
		this.childLocationLayout = (RelativeLayout) this.findViewById(R.id.child_location_layout);
		this.childBroadcastLayout = (RelativeLayout) this.findViewById(R.id.child_broadcast_layout);
		this.childNotIv = (ImageView) this.findViewById(R.id.child_not_cb);
		this.childLocationIv = (ImageView) this.findViewById(R.id.child_location_cb);
		this.childBroadcastIv = (ImageView) this.findViewById(R.id.child_broadcast_cb);
		this.saveLayout = (Button) this.findViewById(R.id.save_layout);
		this.normalLayout.setOnClickListener(this);
		this.destructLayout.setOnClickListener(this);
		this.broadcastLayout.setOnClickListener(this);
		this.childNotLayout.setOnClickListener(this);
		this.childLocationLayout.setOnClickListener(this);
		this.childBroadcastLayout.setOnClickListener(this);
		
		// The switch images share the listener with their rows, so tapping either one toggles the
		// same switch.
		this.childNotIv.setOnClickListener(this);
		this.childLocationIv.setOnClickListener(this);
		this.childBroadcastIv.setOnClickListener(this);
		this.saveLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the typed name, and an empty field falls back to the hint, which holds the
				// member-name summary from getHintTitle when one was built.
				String chatName = CreateChatGroupDetailActivity.this.chatNameEdit.getText().toString().trim();
				if (chatName == null || "".equals(chatName)) {
					CharSequence hint = CreateChatGroupDetailActivity.this.chatNameEdit.getHint();
					chatName = hint.toString();
				}
				// Still empty when no name was typed and the hint has no text; nothing is sent in
				// that case.
				if (chatName == null || "".equals(chatName) || chatName.length() <= 0) {
					Toast.makeText(CreateChatGroupDetailActivity.this, CreateChatGroupDetailActivity.this.getString(R.string.session_create_noname_notice), Toast.LENGTH_LONG).show();
					return;
				}
				if (CreateChatGroupDetailActivity.this.chatSpecial == null || CreateChatGroupDetailActivity.this.chatSpecial.length() == 0) {
					//没有选择群类型，则默认为普通群聊
					CreateChatGroupDetailActivity.this.chatSpecial = group_normal;
				}
				// Passes the type's display string; createChatByType maps it to permission flags.
				CreateChatGroupDetailActivity.this.createChatByType("adminchat", CreateChatGroupDetailActivity.this.chatSpecial, chatName);
			}

		});
		// Starts on the normal type with its label, groupIndex and option rows, while chatSpecial
		// stays null until a row is tapped.
		singleValueTv.setText(group_normal);
		showSubViewByType(this.groupIndex = GROUP_NORMAL);
		// The hint is set only for non-empty text, which getHintTitle produces only for
		// TYPE_FROM_CREATECHAT with named selections.
		String hintTitle = this.getHintTitle();
		if (hintTitle != null && !"".equals(hintTitle)) {
			this.chatNameEdit.setHint(hintTitle);
		}
	}

	/**
	 * Joins the names of at most the first two selections with commas and appends "..." when a
	 * third entry exists. Example with A, B, C: the loop builds "A, B, " and stops at i == 2, trim
	 * gives "A, B,", dropping the last character gives "A, B", and "..." makes "A, B...". Entries
	 * that are neither a group nor a user add no name but still count toward the two. For
	 * TYPE_FROM_OTHER it returns the empty string.
	 */
	private String getHintTitle() {
		String title = "";
		boolean more = false;
		if (this.typeFrom == TYPE_FROM_CREATECHAT) {
			for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
				if (i == 2) {
					more = true;
					break;
				}
				Object object = AppBuffer.selectedMap.get(i);
				if (object instanceof ContactUserGroup) {
					title += ((ContactUserGroup) object).getName() + ", ";
				} else if (object instanceof ContactUser) {
					title += ((ContactUser) object).getName() + ", ";
				}
			}
		} else {
			return title;
		}
		title = title.trim();
		if (title.length() > 0) {
			title = title.substring(0, title.length() - 1);
			if (more) {
				title += "...";
			}
		}
		return title;
	}

	/**
	 * Shows the loading dialog, gathers group ids and user ids, derives seven permission flags
	 * from the type and switch states, and sends one create command. A send-time MException is
	 * routed to handler the same way as a failed result.
	 */
	private void createChatByType(String type, String chatGroupType, String chatName) {
		this.showLoadingDialog();
		ArrayList<String> list_groups = new ArrayList<String>();
		ArrayList<String> list_users = new ArrayList<String>();
		// Selections that are neither ContactUserGroup nor ContactUser are skipped. With
		// TYPE_FROM_OTHER and no groupId extra, both id lists stay empty.
		if (this.typeFrom == TYPE_FROM_CREATECHAT) {
			for (int i = 0; i < AppBuffer.selectedMap.size(); i++) {
				Object object = AppBuffer.selectedMap.get(i);
				if (object instanceof ContactUserGroup) {
					list_groups.add(((ContactUserGroup) object).getId());
				} else if (object instanceof ContactUser) {
					list_users.add(((ContactUser) object).getId());
				}
			}
		} else if (this.typeFrom == TYPE_FROM_OTHER){
			if (this.otherUserGroupId != null) {
				list_groups.add(this.otherUserGroupId);
			}
		}
		// The arrays are sized to the lists, so toArray fills them in place; empty lists leave
		// zero-length arrays.
		String[] ugidsArray = new String[list_groups.size()];
		String[] uidsArray = new String[list_users.size()];
		if (list_groups.size() > 0) {
			list_groups.toArray(ugidsArray);
		}
		if (list_users.size() > 0) {
			list_users.toArray(uidsArray);
		}
		HashMap<String, Object> props = new HashMap<String, Object>();
		// auids carries only the current user's id, taken from the runtime's current user.
		String[] downUser = new String[]{com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId()};
		props.put("auids", downUser);
		// A switch whose tag was never set counts as off.
		boolean childNotOn = childNotIv.getTag() != null ? (Boolean) childNotIv.getTag() : false;
		boolean childLocationOn = childLocationIv.getTag() != null ? (Boolean) childLocationIv.getTag() : false;
		boolean childBroadcastOn = childBroadcastIv.getTag() != null ? (Boolean) childBroadcastIv.getTag() : false;
		boolean allowBroadcast = false;
		boolean allowDelete = false;
		boolean allowDestruct = false;
		boolean allowDismiss = false;
		boolean allowLocation = false;
		boolean allowChat = false;
		boolean allowParticipant = false;
		
		// For a normal group, participants are allowed and destruct and broadcast are off. Both
		// switches on gives location only, location alone gives location and chat, and both off
		// gives chat only. The first switch on by itself matches no branch, so location and chat
		// stay false.
		if (chatGroupType.equals(group_normal)) {
			//普通群聊
			allowDestruct = false;
			allowDismiss = false;
			allowBroadcast = false;
			allowDelete = false;
			allowLocation = false;
			allowChat = false;
			allowParticipant = true;
			if (childNotOn && childLocationOn) {
				allowLocation = true;
			} else if (childLocationOn && !childNotOn) {
				allowLocation = true;
				allowChat = true;
			} else if (!childNotOn && !childLocationOn) {
				allowLocation = false;
				allowChat = true;
			}
		} else if (chatGroupType.equals(group_destruct)) {
			// A destruct group uses the same switch mapping as a normal group but with
			// allowDestruct set; the empty branch keeps location and chat false when only the
			// first switch is on.
			allowDestruct = true;
			allowDismiss = false;
			allowBroadcast = false;
			allowDelete = false;
			allowLocation = false;
			allowChat = false;
			allowParticipant = true;
			if (childNotOn && childLocationOn) {
				allowLocation = true;
			} else if (childNotOn && !childLocationOn) {
				
			} else if (!childNotOn && childLocationOn) {
				allowLocation = true;
				allowChat = true;
			} else if (!childNotOn && !childLocationOn) {
				allowChat = true;
			}
		} else if (chatGroupType.equals(group_broadcast)) {
			// A broadcast group turns broadcast on and participants off, and only the broadcast
			// switch matters, turning chat on. A type string that matches none of the three leaves
			// every flag false.
			allowDestruct = false;
			allowDismiss = false;
			allowBroadcast = true;
			allowDelete = false;
			allowLocation = false;
			allowChat = false;
			allowParticipant = false;
			if (childBroadcastOn) {
				allowChat = true;
			}
		}
		//发给server的参数
		props.put("allowBroadcast", allowBroadcast);
		props.put("allowDelete", allowDelete);
		props.put("allowDestruct", allowDestruct);
		props.put("allowDismiss", allowDismiss);
		props.put("allowLocation", allowLocation);
		props.put("allowChat", allowChat);
		props.put("allowParticipant", allowParticipant);
		// Arguments in order: type, name, group ids, user ids, then the props map with auids and
		// the flags.
		Command command = Command.create("/lornevo/ISessionModule/createChatByType", type, chatName, ugidsArray, uidsArray, props);
		// The listener only builds messages for handler, which does the UI work. Result types
		// other than Success and Failed post nothing, so the loading dialog stays until it is
		// cancelled.
		command.addOnCommandResultListener(result -> {
			CommandResult.ResultType resultType = result.getResultType();
			switch (resultType) {
			case Success:
				// The Success result is cast to TopicEntity, which handler then reads for its id
				// or passes back to the caller.
				TopicEntity te = (TopicEntity) result.getResult();
				Message msg0 = handler.obtainMessage();
				msg0.what = CREATE_CHATGROUP_SUCCESS;
				msg0.obj = te;
				handler.sendMessage(msg0);
				break;
			case Failed:
				Message msg1 = handler.obtainMessage();
				msg1.what = CREATE_CHATGROUP_FAILED;
				msg1.obj = result.getError().getMessage();
				handler.sendMessage(msg1);
				break;
			default:
				break;
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			Message msg = handler.obtainMessage();
			msg.what = CREATE_CHATGROUP_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Toggles a switch whose state is the Boolean tag on the image. A missing tag counts as off,
	 * so the first tap turns it on and stores true; createChatByType reads the same tag.
	 */
	private void changeSwicherState(ImageView img) {
		Boolean b = (Boolean) img.getTag();
		if (b == null || !b) {
			img.setBackgroundResource(R.drawable.btn_check_on_normal);
			img.setTag(true);
		} else {
			img.setBackgroundResource(R.drawable.btn_check_off_normal);
			img.setTag(false);
		}
	}

	/**
	 * Shown before the command is sent; handler dismisses it on either outcome.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels every command whose name matches "/lornevo/.*", not
				// only the create request.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityDestroy() {
		super.onActivityDestroy();
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so it
	 * binds to that thread's Looper and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREATE_CHATGROUP_SUCCESS:
				ProgressDialogUtil.dismiss(CreateChatGroupDetailActivity.this);
				TopicEntity te = (TopicEntity) msg.obj;
				// In the create-chat flow, the new topic goes back to the caller as the "te" extra
				// with RESULT_OK and this screen closes. Otherwise the session screen opens with
				// the topic id and this screen stays open.
				if (typeFrom == TYPE_FROM_CREATECHAT) {
					Intent i = new Intent();
					i.putExtra("te", te);
					setResult(Activity.RESULT_OK, i);
					finish();
				} else if (typeFrom == TYPE_FROM_OTHER){
					Intent i = new Intent(CreateChatGroupDetailActivity.this, SessionActivity.class);
					i.putExtra("sessionId", te.getId());
					CreateChatGroupDetailActivity.this.startActivity(i);
				}
				break;
			case CREATE_CHATGROUP_FAILED:
				ProgressDialogUtil.dismiss(CreateChatGroupDetailActivity.this);
				// obj holds the error message string, from the failed result or from the
				// MException.
				String text = (String) msg.obj;
				Toast.makeText(CreateChatGroupDetailActivity.this, text, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_SELECT_GROUP:
			final CharSequence[] items = new CharSequence[3];
			items[0] = group_normal;
			items[1] = group_destruct;
			items[2] = group_broadcast;
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.chat_create_dialog_title);
			// Maps groupIndex codes to list positions: GROUP_NORMAL 1 to 0, GROUP_DESTRUCT 3 to 1,
			// GROUP_BROADCAST 2 to 2.
			int index = 0;
			if (groupIndex.equals(GROUP_NORMAL)) {
				index = 0;
			} else if (groupIndex.equals(GROUP_DESTRUCT)) {
				index = 1;
			} else if (groupIndex.equals(GROUP_BROADCAST)) {
				index = 2;
			}
			builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						groupIndex = GROUP_NORMAL;
						singleValueTv.setText(group_normal);
						dialog.dismiss();
						break;
					case 1:
						groupIndex = GROUP_DESTRUCT;
						singleValueTv.setText(group_destruct);
						dialog.dismiss();
						break;
					case 2:
						groupIndex = GROUP_BROADCAST;
						singleValueTv.setText(group_broadcast);
						dialog.dismiss();
						break;
					}
					// Choosing an item updates groupIndex and the label, then refreshes the option
					// rows. chatSpecial is not changed here, so the type that is sent still
					// follows the last row tap.
					showSubViewByType(CreateChatGroupDetailActivity.this.groupIndex);
				}
			});
			final AlertDialog alert = builder.create();
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancle), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					alert.dismiss();
				}
			});
			alert.show();
			break;
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * Hidden rows keep their switch tags, and createChatByType reads only the switches that belong
	 * to the chosen type.
	 */
	private void showSubViewByType(Integer groupType) {
		// Callers pass the GROUP_ constants themselves, so reference comparison matches them.
		// Normal and destruct show the location row.
		if (groupType == GROUP_NORMAL || groupType == GROUP_DESTRUCT) {
			this.childNotLayout.setVisibility(View.VISIBLE);
			this.childLocationLayout.setVisibility(View.VISIBLE);
			this.childBroadcastLayout.setVisibility(View.GONE);
		} else if (groupType == GROUP_BROADCAST){
			this.childNotLayout.setVisibility(View.GONE);
			this.childLocationLayout.setVisibility(View.GONE);
			this.childBroadcastLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == this.saveLayout) {
			
		} else if (v == this.normalLayout) {
			// Marks the tapped type with the delivered icon and blanks the other two, and
			// chatSpecial records the type that save will send.
			this.normalImg.setBackgroundResource(R.drawable.status_delivered);
			this.destructImg.setBackgroundColor(Color.WHITE);
			this.broadcastImg.setBackgroundColor(Color.WHITE);
			this.chatSpecial = group_normal;
			this.showSubViewByType(GROUP_NORMAL);
		} else if (v == this.destructLayout) {
			this.destructImg.setBackgroundResource(R.drawable.status_delivered);
			this.normalImg.setBackgroundColor(Color.WHITE);
			this.broadcastImg.setBackgroundColor(Color.WHITE);
			this.chatSpecial = group_destruct;
			this.showSubViewByType(GROUP_DESTRUCT);
		} else if (v == this.broadcastLayout) {
			this.broadcastImg.setBackgroundResource(R.drawable.status_delivered);
			this.normalImg.setBackgroundColor(Color.WHITE);
			this.destructImg.setBackgroundColor(Color.WHITE);
			this.chatSpecial = group_broadcast;
			this.showSubViewByType(GROUP_BROADCAST);
		} else if (v == this.childNotLayout || v == this.childNotIv) {
			this.changeSwicherState(this.childNotIv);
		} else if (v == this.childLocationLayout || v == this.childLocationIv) {
			this.changeSwicherState(this.childLocationIv);
		} else if (v == this.childBroadcastLayout || v == this.childBroadcastIv) {
			this.changeSwicherState(this.childBroadcastIv);
		}
	}
}
