/*
 * Lets the user edit the text of the note passed in the "note" extra and saves it through the
 * command center. Each edit refreshes the options menu, and onPrepareOptionsMenu recomputes
 * canClickAble from the current text. The done item either sends "/lornevo/INoteModule/updateNote"
 * behind a cancellable loading dialog or goes back. The command listener updates the note and
 * posts to the handler, which returns the note with RESULT_OK or shows the error in a toast. Back
 * and up both go through gobackLogical, which asks for confirmation only while there are unsaved
 * changes.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.Utils;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class EditNoteActivity extends BaseNewActivity {
	
	/**
	 * Message codes for the handler below; they must stay distinct from each other.
	 */
	private static final int UPDATE_NOTE_SUCCESS = 0;
	private static final int UPDATE_NOTE_FAILED = 1;
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int SHOW_CANCEL_CONFIRM_DIALOG = 2;
	
	/**
	 * True only when the trimmed text is non-empty and differs from existStr; it decides whether
	 * done saves and whether leaving needs confirmation.
	 */
	private boolean canClickAble = false;
	
	private EditText editText;

	/**
	 * Built with no Looper argument, so it runs on the thread that created the activity; the
	 * command callbacks post here so dialog, toast and finish calls happen on that thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_NOTE_SUCCESS:
				ProgressDialogUtil.dismiss(EditNoteActivity.this);

				Intent intent = new Intent();
				// noteMsg already carries the new text, set in the result listener before this
				// message was posted.
				intent.putExtra("note", noteMsg);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case UPDATE_NOTE_FAILED:
					ProgressDialogUtil.dismiss(EditNoteActivity.this);
					String errMsg = (String) msg.obj;
					Toast.makeText(EditNoteActivity.this, errMsg, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private NoteMessage noteMsg;

	/**
	 * Original note text, the baseline for change detection. Only the edited text is trimmed: for
	 * an original "abc " and unchanged input, "abc" differs, so it counts as a change.
	 */
	private String existStr;
	
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(android.view.Window.FEATURE_ACTION_BAR);
		
		setContentView(R.layout.edit_note);
		Intent intent = getIntent();
		// The note extra and its text node must be present, or the next line fails.
		noteMsg = (NoteMessage) intent.getSerializableExtra("note");
		existStr = noteMsg.getTextNode().getText();
		
		initActionBar();
		initView();
		Utils.showSoftKeyboard(this);
	}
	
	private void initView(){
		editText = (EditText) findViewById(R.id.note_edit);
		editText.setText(existStr);
		// Puts the cursor after the existing text.
		editText.setSelection(existStr.length());
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Re-runs onPrepareOptionsMenu so canClickAble follows every keystroke.
				invalidateOptionsMenu();
				
			}
		});
	}
	
	private void initActionBar() {
		ActionBar bar = getSupportActionBar();
		
		if (bar != null) {
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(bar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(bar, R.drawable.actionbar_back);
			
			bar.setTitle(R.string.note_edit_title);
		}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem item = menu.findItem(R.id.menu_updateuser_done);
		String strContent = editText.getText().toString().trim();
		// For example, whitespace-only input trims to "" and stays disabled, and so does text
		// equal to the original.
		if (strContent.length() > 0 && !strContent.equals(existStr)) {
			item.setIcon(R.drawable.navigationbar_account_check_disable);
			canClickAble = true;
		}else{
			item.setIcon(R.drawable.navigationbar_account_check_disable);
			canClickAble = false;
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.updateuser_actionbar_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			gobackLogical();
		} else if (itemId == R.id.menu_updateuser_done) {
			
			if (canClickAble) {
				// The trimmed text is what gets saved.
				updateNote(noteMsg.getId(), editText.getText().toString().trim());
			}else{
				gobackLogical();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Shows a loading dialog.
	 * It will cancel all commands which name matches regex "/lornevo/.*" if the user cancels the dialog.
	 * 
	 * @see com.lornevo.ui.util.ProgressDialogUtil#showLoading
	 * */
	protected void showLoadingDialog(){
		ProgressDialogUtil.showLoading(EditNoteActivity.this, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels every command whose name matches the pattern, not only the note update.
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}
	
	private void gobackLogical(){
		// Unsaved changes ask for confirmation; otherwise the screen closes at once.
		if (canClickAble) {
			showDialog(SHOW_CANCEL_CONFIRM_DIALOG);
		}else{
			finish();
		}
	}
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case SHOW_CANCEL_CONFIRM_DIALOG:
			
			new AlertDialog.Builder(this)
			.setMessage(R.string.note_edit_dialog_cancel_notice)
			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.create().show();
			
			break;

		default:
			break;
		}
		return super.onCreateDialog(id);
	}
	
	private void updateNote(String noteId, String content) {
		showLoadingDialog();
		Command command = Command.create(
				"/lornevo/INoteModule/updateNote", noteId, content);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType type = result.getResultType();
				switch (type) {
				case Success:
					// Updated before posting so the success branch returns the edited note.
					noteMsg.getTextNode().setText(content);
					handler.sendEmptyMessage(UPDATE_NOTE_SUCCESS);
					break;
				case Failed:
					Message msg = handler.obtainMessage();
					msg.what = UPDATE_NOTE_FAILED;
					msg.obj = result.getError().getMessage();
					handler.sendMessage(msg);
					break;
				}
			}
		});

		// A send that throws takes the same failure path as a Failed result, so the loading dialog
		// is still dismissed.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = UPDATE_NOTE_FAILED;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Ignores auto-repeat from a held key; returning true in both cases stops the default
			// back handling from closing the screen.
			if (event.getRepeatCount() == 0) {
				gobackLogical();
			}
			return true;
		}
			return super.onKeyDown(keyCode, event);
	}
}
