/*
 * Shows the fields of one contact taken from the system address book and lets the user toggle
 * which fields to keep. The done action exports the kept fields to a vCard file and returns its
 * path to the caller as the activity result. initData loads the nodes and preselects all of them.
 * initListView then hands both maps to the adapter, and the click handler edits the selection map
 * in place.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.Contact;
import com.lornevo.ui.adapter.ContactShowAdapter;
import com.lornevo.util.ContactUtil;
import com.lornevo.util.Utils;

import org.util.SortedMap;

public class ContactShowActivity extends BaseNewActivity{
	/**
	 * Field nodes of the contact. initData replaces this map only when the fromSys extra is true;
	 * otherwise it stays empty and the list shows no rows.
	 */
	private SortedMap<String, Contact.Node> list = new SortedMap<String, Contact.Node>();
	/**
	 * Chosen nodes keyed by node value. The adapter gets this same map and reads it to draw the
	 * selection, and the done action exports only these entries.
	 */
	private SortedMap<String, Contact.Node> selectedMap = new SortedMap<String, Contact.Node>();
	private ListView listView;
	private ContactShowAdapter adapter;
	private boolean isFromSysBook;
	private String displayName;
	
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		setContentView(R.layout.contact_show_list);
		initActionBar();
		// initData must run before initListView because it may replace list, and the adapter keeps
		// whichever map reference it is given.
		initData(getIntent());
		initListView();
	}
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(this.getString(R.string.profile_title));
		}

    }
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contactsend_actionbar_menu, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_sendcontact_done) {
			if(selectedMap != null && selectedMap.size() > 0) {
				String filePath = ContactUtil.exportToVcard(this, selectedMap, displayName);
				// The result is sent only when the export left an existing file; otherwise the
				// screen stays open and shows no message.
				if(Utils.isFileIsExist(filePath)) {
					Intent intent = new Intent();
					intent.putExtra("vcfFilePath", filePath);
					setResult(RESULT_OK, intent);
					this.finish();
				}
			} else {
				Toast.makeText(this, this.getString(R.string.contact_select_notice), Toast.LENGTH_LONG).show();
			}
		}
		return super.onOptionsItemSelected(item);
	}
	private void initListView() {
		listView = (ListView) findViewById(R.id.contact_show_list);
		adapter = new ContactShowAdapter(this, list, selectedMap, isFromSysBook);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click toggles the node's value key in selectedMap, then the adapter redraws so
				// the row shows the new state.
				Contact.Node node = list.get(position);
				String key = node.getValue();
				if(selectedMap.containsKey(key)) {
					selectedMap.remove(key);
				} else {
					selectedMap.put(key, node);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	private void initData(Intent intent) {
		isFromSysBook = intent.getBooleanExtra("fromSys", false);
		if(isFromSysBook) {
			displayName = intent.getStringExtra("diaplayName");
			String contactId = intent.getStringExtra("contactId");
			list = ContactUtil.getContactInfosByCursor(this, contactId);
		}
		// Every loaded node starts selected, so pressing done straight away exports the whole
		// contact.
		for(int i = 0; i < list.size(); i++) {
			Contact.Node node = list.get(i);
			selectedMap.put(node.getValue().toString(), node);
		}
	}
	
	
}
