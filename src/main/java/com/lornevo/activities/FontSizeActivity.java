/*
 * Offers small, medium and large chat font sizes in a list and highlights the label passed in the
 * "fontsize" extra. A tap stores the matching level through
 * "/lornevo/IPreferenceModule/setChatFontSize". It then returns the chosen label under result code
 * 10 and finishes.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.adapter.FontsizeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.dradeza.CommandCenter;
import org.exception.MException;

public class FontSizeActivity extends BaseNewActivity{
	
	
	/**
	 * Numeric levels sent to the preference module, 1 for small through 3 for large.
	 */
	public static final Integer CHAT_FONT_SIZE_SMALL = 1;
	public static final Integer CHAT_FONT_SIZE_MEDIUM = 2;
	public static final Integer CHAT_FONT_SIZE_LARGE = 3;

	ListView listView;
	String fontzise = null;
	/**
	 * Click positions index into this list, so its order must match the adapter's rows.
	 */
	List<String> list = new ArrayList<String>();
	FontsizeAdapter adapter;
	
	
	
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		
		setContentView(R.layout.fontsize);
		
		listView = (ListView) findViewById(R.id.fontzise_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				
				String itemString = list.get(position);
				adapter.setFontzize(list.get(position));
				adapter.notifyDataSetChanged();
				
				Integer size = null;
				// Maps the tapped label back to a level; tapping position 1 yields the medium
				// label and so the value 2.
				if (itemString.equals(getString(R.string.chat_setting_fontsize_small))) {
					size = CHAT_FONT_SIZE_SMALL;
				}else if(itemString.equals(getString(R.string.chat_setting_fontsize_medium))){
					size = CHAT_FONT_SIZE_MEDIUM;
				}else if(itemString.equals(getString(R.string.chat_setting_fontsize_large))){
					size = CHAT_FONT_SIZE_LARGE;
				}
					
				// A failed save is only logged, and the label is still returned.
				try {
					CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/setChatFontSize",size);
				} catch (MException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.putExtra("fontsize", itemString);
				// Callers must check for result code 10, not RESULT_OK.
				setResult(10, intent);
				finish();
			}
		});
		
		list.add(getString(R.string.chat_setting_fontsize_small));
		list.add(getString(R.string.chat_setting_fontsize_medium));
		list.add(getString(R.string.chat_setting_fontsize_large));
		
		fontzise = getIntent().getStringExtra("fontsize");
		adapter = new FontsizeAdapter(this,list,fontzise);
		listView.setAdapter(adapter);
		
		initActionBar();
	}
	
	
	private void initActionBar() {
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setHomeButtonEnabled(true);
			
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			
			bar.setTitle(getString(R.string.chat_setting_fontsize));
		}

	}

}
