/*
 * Lets the user tick members of an entity and either make them admins or hand admin rights over,
 * sending the choice through CommandCenter commands. On create it reads the entity kind, id and
 * action from the Intent, shows a loading dialog and fetches the entity's details. The result
 * callback fills two shared maps, list (rows to show) and selectedMap (ticked ids, seeded with the
 * current admins), then posts to a Handler that refreshes the adapter. Taps toggle entries in
 * selectedMap, and the done menu item sends either setAdmins or the transfer command with the
 * ticked ids. Every command outcome goes through the same Handler, which dismisses the progress
 * dialog and then shows a toast, finishes with a local broadcast, or shows a confirmation dialog
 * when the failure code marks lost admin rights.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.SetAdminAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ContactUserGroupComparator;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Activity ,设置或转移权限
 */
public class SetAdminActivity extends BaseNewActivity {

	private static final String TAG = SetAdminActivity.class.getName();

	/**
	 * Values of the "action" Intent extra; a missing extra gives ACTION_SETADMIN, and any other
	 * value matches neither branch in onOptionsItemSelected, so the done button then does nothing.
	 */
	public static final int ACTION_SETADMIN = 0;
	public static final int ACTION_TRANSEFER_ADMIN = 1;

	private int action = ACTION_SETADMIN;
	/**
	 * Entity kind from the "type" extra: 0 selects the ISessionModule commands and 1 the
	 * ILauncherModule ones; the same switch is repeated in every loader, sender and broadcast
	 * method.
	 */
	private int modelType;
	private String entityId;
	/**
	 * Id of the signed-in user, or null when Runtime has no current user; it is used to pin that
	 * user first, to block un-ticking oneself, and to drop oneself in transfer mode.
	 */
	private String loginerUid;

	private ActionBar actionBar;
	private ListView listView;
	private SetAdminAdapter adapter;

	/**
	 * Dialog id for showDialog; it shares the value 0 with GETDATA_SUCCESS, but one is a dialog id
	 * and the other a Handler message code, so they do not clash.
	 */
	private static final int NOPERM_COFIRM_DIALOG = 0;
	/**
	 * Handler message codes; the FAILED ones carry the error text in msg.obj, except
	 * SETADMINS_FAILED_PERM_CHANGED, which carries none.
	 */
	private static final int GETDATA_SUCCESS = 0;
	private static final int GETDATA_FAILED = 1;
	private static final int SETADMINS_SUCCESS = 2;
	private static final int SETADMINS_FAILED = 3;
	private static final int SETADMINS_FAILED_PERM_CHANGED = 4;

	/**
	 * Participants shown by the adapter, read by row position in the click listener and by key
	 * elsewhere; filled from sortParticipants when loading succeeds.
	 */
	private SortedMap<String, ContactUserGroup> list = new SortedMap<String, ContactUserGroup>();
	/**
	 * Ticked ids mapped to their entries; the adapter holds this same instance, so changes show
	 * after notifyDataSetChanged. Its values, read by index, become the uid array sent to the
	 * server.
	 */
	private SortedMap<String, ContactUserGroup> selectedMap = new SortedMap<String, ContactUserGroup>();

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this comes ahead of
		// the base class setup and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onActivityCreate(savedInstanceState);
		setContentView(R.layout.setadmin_list);

		modelType = getIntent().getIntExtra("type", 0);
		entityId = getIntent().getStringExtra("entityId");
		action = getIntent().getIntExtra("action", 0);
		loginerUid = Runtime.getInstance().getCurrentUser() != null ? Runtime.getInstance().getCurrentUser().getId() : null;

		// initView must run before initData, because GETDATA_SUCCESS calls notifyDataSetChanged on
		// the adapter created there.
		initActionBar();
		initView();
		initData();
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(R.string.setadmin_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.setadmin_list);
		// The adapter gets the Handler and both maps by reference, so the loaders fill them in
		// place without rebuilding the adapter.
		adapter = new SetAdminAdapter(SetAdminActivity.this, list, selectedMap, handler, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactUserGroup group = list.get(position);
				if (group == null) {
					return;
				}
				// Blocks un-ticking the current user, whom sortParticipants puts at the top when
				// they are an admin; in transfer mode that user has already been removed from
				// list.
				if (group.getId().equals(loginerUid)) {
					Toast.makeText(SetAdminActivity.this, getString(R.string.cannot_cancel_selfadmin_notice), Toast.LENGTH_LONG).show();
					return;
				}
				// A second tap on the same row removes the id, so each id is either in selectedMap
				// once or not at all.
				if (selectedMap.containsKey(group.getId())) {
					selectedMap.remove(group.getId());
				} else {
					selectedMap.put(group.getId(), group);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		showLoadingDialog();
		// A modelType other than 0 or 1 loads nothing, so the loading dialog stays up until the
		// user cancels it.
		if (modelType == 0) {
			getTeData(entityId);
		} else if (modelType == 1) {
			getUeData(entityId);
		}
	}

	/**
	 * Created as a field while the activity is built, so it runs on that thread's looper and does
	 * the UI work that the command callbacks hand to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached when either setNewAdmin or transferAdmin succeeds: it tells listeners
			// through a local broadcast and closes the screen.
			case SETADMINS_SUCCESS:
				ProgressDialogUtil.dismiss(SetAdminActivity.this);
				sendBroadCastAfterSetAdmins();
				finish();
				break;
			case SETADMINS_FAILED:
				ProgressDialogUtil.dismiss(SetAdminActivity.this);
				String errMsg = (String) msg.obj;
				Toast.makeText(SetAdminActivity.this, errMsg, Toast.LENGTH_LONG).show();
				break;
			case GETDATA_SUCCESS:
				ProgressDialogUtil.dismiss(SetAdminActivity.this);
				adapter.notifyDataSetChanged();
				break;
			case GETDATA_FAILED:
				ProgressDialogUtil.dismiss(SetAdminActivity.this);
				String error = (String) msg.obj;
				Toast.makeText(SetAdminActivity.this, error, Toast.LENGTH_LONG).show();
				break;
			// Shows the non-cancelable dialog built in onCreateDialog; the user leaves it only
			// through its button.
			case SETADMINS_FAILED_PERM_CHANGED:
				ProgressDialogUtil.dismiss(SetAdminActivity.this);
				showDialog(NOPERM_COFIRM_DIALOG);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Tells receivers of the entity kind's action that admins changed; the type extra is 108 for
	 * kind 0 and 131 for kind 1, next to 109 and 132 in dealWithNoPermLogical.
	 */
	protected void sendBroadCastAfterSetAdmins() {
		if (modelType == 0) {
			Intent it = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
			it.putExtra("type", 108);
			LocalBroadcastManager.getInstance(this).sendBroadcast(it);
		} else if (modelType == 1) {
			Intent it = new Intent(AppBuffer.UERECIVER_ACTION);
			it.putExtra("type", 131);
			LocalBroadcastManager.getInstance(this).sendBroadcast(it);
		}
	}

	/**
	 * Broadcasts the lost-permission code for the entity kind and then closes the screen, even if
	 * modelType matched neither branch.
	 */
	protected void dealWithNoPermLogical() {
		if (modelType == 0) {
			Intent it = new Intent(AppBuffer.SESSIONINFORECEIVER_ACTION);
			it.putExtra("type", 109);
			LocalBroadcastManager.getInstance(this).sendBroadcast(it);
		} else if (modelType == 1) {
			Intent it = new Intent(AppBuffer.UERECIVER_ACTION);
			it.putExtra("type", 132);
			LocalBroadcastManager.getInstance(this).sendBroadcast(it);
		}
		finish();
	}

	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The pattern cancels every pending command whose path starts with /lornevo/, not
				// only the one this screen sent.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == NOPERM_COFIRM_DIALOG) {
			new AlertDialog.Builder(this).setCancelable(false).setMessage(getString(R.string.no_perm_dialog_notice))
					.setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dealWithNoPermLogical();
						}
					}).create().show();
		}
		return super.onCreateDialog(id, args);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.updateuser_actionbar_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_updateuser_done) {
			// Nothing is done before participants have loaded or when the entity has none.
			if (list.size() == 0) {
				return true;
			}
			// Setting admins sends even an empty selection; only a transfer needs at least one
			// ticked member, which checkSelectMap checks, showing a toast when none is ticked.
			if (action == ACTION_SETADMIN) {
				showLoadingDialog();
				setNewAdmin(entityId, selectedMap);
			} else if (action == ACTION_TRANSEFER_ADMIN && checkSelectMap()) {
				showLoadingDialog();
				transferAdmin(entityId, selectedMap);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean checkSelectMap() {
		if (selectedMap.size() > 0) {
			return true;
		}
		Toast.makeText(this, getString(R.string.transfer_admins_select_none_notice), Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * 获取TE 数据
	 * 
	 * @param entityId
	 */
	private void getTeData(final String entityId) {
		LogEx.d(TAG, "getTeData()");
		// The entity id is the only argument; the result is cast to TopicEntity without a type
		// check.
		Command cmd = Command.create("/lornevo/ISessionModule/getDetailTeById", entityId);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult commandResult) {
				switch (commandResult.getResultType()) {
				case Success: {
					List<ContactUserGroup> resutlTemp = new ArrayList<ContactUserGroup>();
					TopicEntity returnValue = (TopicEntity) commandResult.getResult();
					// Existing admins start out ticked. An admin id that no row shows, because it
					// is not a participant or has participant type 20, still goes into selectedMap
					// and is sent with the next setAdmins call.
					if (returnValue != null && returnValue.getAdmins() != null) {
						for (SimpleUser cu : returnValue.getAdmins()) {
							selectedMap.put(cu.getId(), cu.toContactUserGroup());
						}
					}
					SortedMap<String, ContactUserGroup> temp = returnValue != null ? sortParticipants(returnValue.getParticipants(), returnValue.getAdmins(), loginerUid)
							: new SortedMap<String, ContactUserGroup>();
					// putAll adds to what list already holds instead of replacing it.
					list.putAll(temp);
					// In transfer mode the current user can neither be shown nor chosen as a
					// recipient.
					if (action == ACTION_TRANSEFER_ADMIN) {
						if (list.containsKey(loginerUid)) {
							list.remove(loginerUid);
						}
						if (selectedMap.containsKey(loginerUid)) {
							selectedMap.remove(loginerUid);
						}
					}
					LogEx.d(TAG, "getParticipants resutl temp size = " + resutlTemp.size());
					handler.sendEmptyMessage(GETDATA_SUCCESS);
					break;
				}
				case Failed: {
					Message msg = handler.obtainMessage();
					msg.obj = commandResult.getError().getMessage();
					msg.what = GETDATA_FAILED;
					handler.sendMessage(msg);
					break;
				}
				default:
					break;
				}
			}
		});
		// A send that throws is reported through the same GETDATA_FAILED path as a failed result,
		// so the dialog is still dismissed.
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = GETDATA_FAILED;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取UE 数据
	 * 
	 * @param entityId
	 */
	private void getUeData(final String entityId) {
		LogEx.d(TAG, "getParticipants");
		// Same flow as getTeData, but against the launcher module, with the result cast to
		// UrlEntity.
		Command cmd = Command.create("/lornevo/ILauncherModule/getDetailUeById", entityId);
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult commandResult) {
				switch (commandResult.getResultType()) {
				case Success: {
					List<ContactUserGroup> resutlTemp = new ArrayList<ContactUserGroup>();
					UrlEntity returnValue = (UrlEntity) commandResult.getResult();
					if (returnValue != null && returnValue.getAdmins() != null) {
						for (SimpleUser cu : returnValue.getAdmins()) {
							selectedMap.put(cu.getId(), cu.toContactUserGroup());
						}
					}
					SortedMap<String, ContactUserGroup> temp = returnValue != null ? sortParticipants(returnValue.getParticipants(), returnValue.getAdmins(), loginerUid)
							: new SortedMap<String, ContactUserGroup>();
					list.putAll(temp);
					if (action == ACTION_TRANSEFER_ADMIN) {
						if (list.containsKey(loginerUid)) {
							list.remove(loginerUid);
						}
						if (selectedMap.containsKey(loginerUid)) {
							selectedMap.remove(loginerUid);
						}
					}
					LogEx.d(TAG, "getParticipants resutl temp size = " + resutlTemp.size());
					handler.sendEmptyMessage(GETDATA_SUCCESS);
					break;
				}
				case Failed: {
					Message msg = handler.obtainMessage();
					msg.obj = commandResult.getError().getMessage();
					msg.what = GETDATA_FAILED;
					handler.sendMessage(msg);
					break;
				}
				default:
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = GETDATA_FAILED;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Orders participants for display: the current user first if they are an admin, then the other
	 * admins, then everyone else, each group sorted by ContactUserGroupComparator. Example:
	 * participants me (admin), A (admin), B (type 20) and C give me, A, C; if me were not an
	 * admin, me would be sorted in with the others.
	 */
	private SortedMap<String, ContactUserGroup> sortParticipants(ContactUserGroup[] participants, SimpleUser[] admins, String loginerId) {
		// 排序结果
		SortedMap<String, ContactUserGroup> sortedLit = new SortedMap<String, ContactUserGroup>();

		ContactUserGroup loginer = null; // 本人
		Map<String, SimpleUser> adminsMap = new HashMap<String, SimpleUser>();
		List<ContactUserGroup> adminsList = new ArrayList<ContactUserGroup>();
		List<ContactUserGroup> othersList = new ArrayList<ContactUserGroup>();

		if (admins != null) {
			for (SimpleUser admin : admins) {
				adminsMap.put(admin.getId(), admin);
			}
		}
		if (participants != null) {
			for (ContactUserGroup part : participants) {
				// Participants of type 20 are left out of the result whatever their admin status.
				if (part.getType() == 20) {
					continue;
				}
				if (adminsMap.containsKey(part.getId())) {
					if (part.getId().equals(loginerId)) {
						loginer = part;
					} else {
						adminsList.add(part);
					}
				} else {
					othersList.add(part);
				}
			}
		}
		ContactUserGroup[] adminsArray = new ContactUserGroup[adminsList.size()];
		ContactUserGroup[] othersArray = new ContactUserGroup[othersList.size()];
		adminsList.toArray(adminsArray);
		othersList.toArray(othersArray);

		ContactUserGroupComparator comparator = new ContactUserGroupComparator();
		Arrays.sort(adminsArray, comparator);
		Arrays.sort(othersArray, comparator);

		// The order of insertion into sortedLit is the row order the adapter reads by position.
		if (loginer != null) {
			sortedLit.put(loginer.getId(), loginer);
		}
		for (int i = 0; i < adminsArray.length; i++) {
			ContactUserGroup admin = adminsArray[i];
			sortedLit.put(admin.getId(), admin);
		}
		for (int i = 0; i < othersArray.length; i++) {
			ContactUserGroup other = othersArray[i];
			sortedLit.put(other.getId(), other);
		}
		return sortedLit;
	}

	/**
	 * 设为管理员
	 * 
	 * @param teId
	 * @param newAdmins
	 */
	private void setNewAdmin(String teId, SortedMap<String, ContactUserGroup> newAdmins) {
		LogEx.d(TAG, "setNewAdmin()");
		// Turns the ticked entries, read by index, into the uid array that both setAdmins commands
		// take.
		String[] newAdminUids = new String[newAdmins.size()];
		for (int i = 0; i < newAdmins.size(); i++) {
			newAdminUids[i] = newAdmins.get(i).getId();
		}
		Command cmd = null;
		if (modelType == 0) {
			cmd = Command.create("/lornevo/ISessionModule/setAdmins", teId, newAdminUids);
		} else if (modelType == 1) {
			// The launcher command also needs the entity's type, which comes only from the Runtime
			// cache; without a cached entity no command is built.
			if (Runtime.getInstance().getAllUrlEntity().containsKey(teId)) {
				UrlEntity entity = Runtime.getInstance().getAllUrlEntity().get(teId);
				if (null != entity) {
					cmd = Command.create("/lornevo/ILauncherModule/setAdmins", entity.getType(), teId, newAdminUids);
				}
			}
		}
		// With no command to send, the loading dialog closes and the screen stays open without a
		// toast.
		if (cmd == null) {
			ProgressDialogUtil.dismiss(SetAdminActivity.this);
			return;
		}
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult commandResult) {
				switch (commandResult.getResultType()) {
				case Success: {
					handler.sendEmptyMessage(SETADMINS_SUCCESS);
					break;
				}
				case Failed: {
					Message msg = handler.obtainMessage();
					// 1248: 当前用户已无管理权限
					if (commandResult.getError().getCode() == 1248) {
						// This case leaves msg.obj unset; the Handler shows the confirmation
						// dialog instead of a toast.
						msg.what = SETADMINS_FAILED_PERM_CHANGED;
					} else {
						msg.obj = commandResult.getError().getMessage();
						msg.what = SETADMINS_FAILED;
					}
					handler.sendMessage(msg);
					break;
				}
				default:
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = SETADMINS_FAILED;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 转让管理员
	 * 
	 * @param teId
	 * @param newAdmins
	 */
	private void transferAdmin(String teId, SortedMap<String, ContactUserGroup> newAdmins) {
		LogEx.d(TAG, "transferAdmin()");
		String[] newAdminUids = new String[newAdmins.size()];
		for (int i = 0; i < newAdmins.size(); i++) {
			newAdminUids[i] = newAdmins.get(i).getId();
		}
		Command cmd = null;
		if (modelType == 0) {
			TopicEntity entity = null;
			// The entity comes from the Runtime cache and is passed as the first argument even
			// when absent, in which case null is sent with the uids.
			if (Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
				entity = Runtime.getInstance().getAllTopicEntity().get(teId);
			}
			cmd = Command.create("/lornevo/ISessionModule/deleteTopicEntity", entity, newAdminUids);
		} else if (modelType == 1) {
			UrlEntity entity = null;
			if (Runtime.getInstance().getAllUrlEntity().containsKey(teId)) {
				entity = Runtime.getInstance().getAllUrlEntity().get(teId);
			}
			cmd = Command.create("/lornevo/ILauncherModule/deleteLauncher", entity, newAdminUids);
		}
		// Unlike setNewAdmin, no failure here becomes SETADMINS_FAILED_PERM_CHANGED; every failure
		// ends in a toast.
		cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult commandResult) {
				switch (commandResult.getResultType()) {
				case Success: {
					handler.sendEmptyMessage(SETADMINS_SUCCESS);
					break;
				}
				case Failed: {
					Message msg = handler.obtainMessage();
					msg.obj = commandResult.getError().getMessage();
					msg.what = SETADMINS_FAILED;
					handler.sendMessage(msg);
					break;
				}
				default:
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(cmd);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.obj = e.getMessage();
			msg.what = SETADMINS_FAILED;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityDestroy() {
		// Adds no teardown beyond the base class.
		super.onActivityDestroy();
	}
}
