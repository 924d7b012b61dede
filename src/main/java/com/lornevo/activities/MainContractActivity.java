/*
 * Shows the device's contacts that have a phone number as a checkable list, loading them off the
 * UI thread in small steps. The adapter's constructor opens a contacts cursor sorted by display
 * name and reads the first rows at once. ReadContactThread then walks the rest of the cursor one
 * row at a time, appending to contactListMobile and messaging myHandlerMobile, which copies the
 * list size into the adapter's count on the UI thread. Taps toggle a per-position flag and keep
 * selectedList in step. The reading flag and the cursor are shared between the two threads, so
 * onDestroy stops and joins the thread before closing the cursor.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.ui.util.MobileHeader;
import com.lornevo.ui.util.TextViewUtils;
import com.lornevo.util.RegexMatchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class MainContractActivity extends Activity {
	private ListView invitate_list;
	private MyBaseAdapter baseAdapter;
	/**
	 * Filled by getContact, first on the UI thread for the initial rows and then on the reading
	 * thread; the adapter shows only the first currentListCountMobile entries.
	 */
	private List<SimpleUser> contactListMobile;
	private Cursor cursorMobile = null;
	/**
	 * Row count shown by the adapter. It is set only in the handler, so getCount changes when the
	 * UI thread handles a message, not whenever the reading thread appends.
	 */
	private int currentListCountMobile = 0;
	/**
	 * Volatile because onDestroy and the handler clear it on the UI thread while the reading
	 * thread polls it.
	 */
	private volatile boolean isReadingMobile; 
	/**
	 * Next cursor row to read; initContactList sets it and addContacts advances it.
	 */
	private int currentPositionMobile = 0;
	private Thread readingThreadMobile;
	private int totalCountMobile = 0;
	/**
	 * Formatted numbers already added, used as a set so a second contact with the same number is
	 * skipped.
	 */
	private Hashtable<String, String> recordMobile = new Hashtable<String, String>();
	/**
	 * Rows read per loop of the reading thread. SLEEP is a pause in milliseconds and INITIAL is
	 * the number of rows read before the thread starts; only 2, 5 and
	 * MSG_READ_CONTACT_COMPLETED_MOBILE are message codes.
	 */
	private static final int SPAN_TO_READ_CONTACT_MOBILE = 1;
	private static final int MSG_ADD_CONTACT_MOBILE = 2;
	private static final int SLEEP_READING_CONTACT_THREAD_MOBILE = 3;
	private static final int INITIAL_READ_CONTACT_MOBILE = 4;
	private static final int MSG_UPDATE_CHECKED_USER_MOBILE = 5;

	/**
	 * Selection keyed by list position; positions stay valid because rows are only appended, in
	 * cursor order.
	 */
	private HashMap<Integer, Boolean> selectFlagsMobile = new HashMap<Integer, Boolean>();
	private List<SimpleUser> selectedList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_layout);
		initHeaderPart();
		invitate_list=(ListView) findViewById(R.id.contact_list);
		
		init();
	}
	@Override
	protected void onDestroy() {
		// Clearing the flag ends the reading loop, and the join makes sure the thread no longer
		// touches the cursor when clearCursor closes it.
		isReadingMobile = false;
		if (readingThreadMobile != null) {
			try {
				readingThreadMobile.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		clearCursor();
		super.onDestroy();
	}
	private void initHeaderPart() {
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setTitleText("Contacts");
		header.setLeftButtonText("");
		header.setHeaderType(4);
	}
	private void init(){
		isReadingMobile=true;
		contactListMobile = new ArrayList<SimpleUser>();
		selectedList = new ArrayList<SimpleUser>();
		// The adapter constructor opens the cursor and reads the first rows, so it must run before
		// the thread starts reading from currentPositionMobile.
		baseAdapter = new MyBaseAdapter(MainContractActivity.this);
		readingThreadMobile = new ReadContactThread();
		readingThreadMobile.start();
		invitate_list.setAdapter(baseAdapter);
		invitate_list.setItemsCanFocus(true);
		invitate_list.setClickable(true);
		invitate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A present key means the row was touched before: toggling it to false removes
				// both the key and the user, so the map keeps only checked rows. An absent key
				// means unchecked, so the row becomes checked.
				if(selectFlagsMobile.containsKey(position)){
					SimpleUser user = contactListMobile.get(position);
					boolean flag = !getSelectFlag(position);
					setSelectFlag(position, flag);
					if(flag){
						selectedList.add(user);
					}else{
						if(selectFlagsMobile.containsKey(position)){
							selectFlagsMobile.remove(position);
						}
						if(selectedList.contains(user)){
							selectedList.remove(user);
						}
					}
				}else{
					
					selectFlagsMobile.put(position, true);
				
					SimpleUser user = contactListMobile.get(position);
					selectedList.add(user);
				}
				// Refreshes through the handler so the checkboxes redraw with the new flags.
				myHandlerMobile.sendEmptyMessage(MSG_UPDATE_CHECKED_USER_MOBILE);
			}
		  });
	}
	
	public void clearCursor() {
		if (cursorMobile != null && !cursorMobile.isClosed()) {
			cursorMobile.close();
		}
		cursorMobile = null;
	}

	public void addContacts(int number) {
		// Example: position 4, number 1, total 10 gives end 5, so row 4 is read and the position
		// becomes 5. A failed move stops the loop early and leaves the position at that row.
		int end = currentPositionMobile + number;
		if (end >= totalCountMobile)
			end = totalCountMobile;

		for (; currentPositionMobile < end; currentPositionMobile++) {
			if (cursorMobile != null && cursorMobile.moveToPosition(currentPositionMobile)) {
				cursorMobile.moveToPosition(currentPositionMobile);
				getContact(cursorMobile);
			} else {
				break;
			}
		}
	}

	public void getContact(Cursor cursor) {
		// Columns follow the projection in getContactCursor: 0 is _ID, 1 is DISPLAY_NAME, 2 is
		// HAS_PHONE_NUMBER.
		String contactName = cursor.getString(1);
		String hasPhoneNumber = cursor.getString(2);
		String phoneNumber = "";
		if (!hasPhoneNumber.equals("") && !hasPhoneNumber.equals("0")) {
			String _id = cursor.getString(0);
			phoneNumber = getPhoneNumberById(_id);
			if (phoneNumber != null && phoneNumber.length() > 0) {
				// Only numbers that still match after formatting are kept. The contact is stored
				// by name only, and the number goes into recordMobile.
				phoneNumber = RegexMatchUtil.getFomattedPhone(phoneNumber);
				if (RegexMatchUtil.uidMatcher(phoneNumber)) {
					if (!recordMobile.containsKey(phoneNumber)) {
						SimpleUser user = new SimpleUser();
						user.setName(contactName);
						contactListMobile.add(user);
						recordMobile.put(phoneNumber, phoneNumber);
					}
				}
			}
		}
	}

	// Older platforms only look up mobile numbers; newer ones take the last number of any type.
	public String getPhoneNumberById(String contacID) {
		int sdk = Integer.parseInt(Build.VERSION.SDK);
		// Stays null when the query returns no rows; with several rows, each branch's loop leaves
		// the last one.
		String phoneNumber = null;
		ContentResolver cr = this.getContentResolver();
		if (sdk <= 7) {
			String[] projection = new String[] { Phone.NUMBER };
			String selection = Phone.CONTACT_ID + "=? AND "
					+ Phone.TYPE + "=" + Phone.TYPE_MOBILE;
			Cursor phones = cr.query(Phone.CONTENT_URI, projection, selection,
					new String[] { contacID }, null);
			while (phones.moveToNext()) {
				phoneNumber = phones.getString(0);
			}
			phones.close();
		} else if (sdk > 7) {
			String selection = Phone.CONTACT_ID + "=?";
			Cursor phones = cr.query(Phone.CONTENT_URI, null,
					 selection, new String[] { contacID }, null);
			while (phones.moveToNext()) {
				// This branch queries all columns, so the index of NUMBER is looked up by name.
				phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
			}
			phones.close();
		}
		return phoneNumber;
	}
	
		private boolean getSelectFlag(int position) {
			// An absent or null entry reads as unchecked, and a null one is rewritten as FALSE.
			Boolean selectFlag = Boolean.FALSE;
			if (selectFlagsMobile.containsKey(position)) {
				selectFlag = selectFlagsMobile.get(position);
				if (selectFlag == null) {
					selectFlagsMobile.put(position, Boolean.FALSE);
					selectFlag = Boolean.FALSE;
				}
			}
			return selectFlag;
		}

		private void setSelectFlag(int position, boolean isChecked) {
			Boolean selectFlag = Boolean.FALSE;
			if (isChecked) {
				selectFlag = Boolean.TRUE;
			}
			selectFlagsMobile.put(position, selectFlag);
		}

		public Cursor getContactCursor() {
			Cursor tempCursor;
			ContentResolver cr = this.getContentResolver();
			String[] projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME,
					Contacts.HAS_PHONE_NUMBER };
			String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			tempCursor = cr.query(Contacts.CONTENT_URI, projection, null, null,
					sortOrder);
			// Side effect: sets the total that addContacts and initContactList clamp against.
			totalCountMobile = tempCursor.getCount();
			return tempCursor;
		}

		public void initContactList(int number) {
			if (number >= totalCountMobile)
				number = totalCountMobile;
			// Reads rows 0 to number-1 and leaves the position at number. With 2 contacts and
			// number 4, it reads two rows and leaves the position at 2.
			for (currentPositionMobile = 0; currentPositionMobile < number; currentPositionMobile++) {
				cursorMobile.moveToPosition(currentPositionMobile);
				getContact(cursorMobile);
			}
		}
		
		
		
		class ReadContactThread extends Thread {
			public ReadContactThread() {
			}

			@Override
			public void run() {
				boolean moreToRead = true;
				while (isReadingMobile && moreToRead) {
					// moveToPosition fails once the position passes the last row, which ends the
					// loop with the completion message.
					if (cursorMobile == null || (cursorMobile.moveToPosition(currentPositionMobile))) {
						addContacts(SPAN_TO_READ_CONTACT_MOBILE);
						myHandlerMobile.sendEmptyMessage(MSG_ADD_CONTACT_MOBILE);
						try {
							// Sleeps SLEEP_READING_CONTACT_THREAD_MOBILE milliseconds between
							// single-row reads.
							Thread.sleep(SLEEP_READING_CONTACT_THREAD_MOBILE);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						myHandlerMobile.sendEmptyMessage(MSG_READ_CONTACT_COMPLETED_MOBILE);
						moreToRead = false;
					}
				}
			}
		}
		
		private final int MSG_READ_CONTACT_COMPLETED_MOBILE = 0;

		/**
		 * Created while the activity is constructed, so messages run on that thread's looper, the
		 * UI thread; every count update and adapter notification happens here.
		 */
		Handler myHandlerMobile = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

					// Completion closes the cursor on the UI thread and publishes the final count.
					case MSG_READ_CONTACT_COMPLETED_MOBILE:
						isReadingMobile = false;
						clearCursor();
						currentListCountMobile = contactListMobile.size();
						baseAdapter.notifyDataSetChanged();
						break;
					case MSG_ADD_CONTACT_MOBILE:
						currentListCountMobile = contactListMobile.size();
						baseAdapter.notifyDataSetChanged();
						break;
					case MSG_UPDATE_CHECKED_USER_MOBILE:
						baseAdapter.notifyDataSetChanged();
						break;
				}
			}
		};
		private class MyBaseAdapter extends BaseAdapter{

			LayoutInflater inflater = null;
	        public MyBaseAdapter(Context context) {
	            inflater = LayoutInflater.from(context);
	            // Opens the cursor and reads the first INITIAL_READ_CONTACT_MOBILE rows before the
	            // list is attached.
	            cursorMobile=getContactCursor();
				initContactList(INITIAL_READ_CONTACT_MOBILE);
	        }
	        public int getCount() {
	            // Returns the published count, not the live list size, so getView never asks for
	            // an entry the UI thread has not been told about.
	            return currentListCountMobile;
	        }

	        public Object getItem(int position) {
	            // Returns the position itself rather than a user.
	            return position;
	        }

	        public long getItemId(int position) {
	            return position;
	        }

	        public View getView(int position, View convertView, ViewGroup parent) {
	             SimpleUser user = contactListMobile.get(position);
	            
	            View view=convertView;
	            if(view==null)
	            {
	             view = inflater.inflate(R.layout.local_contact_pick_item, null);
	            }
	            ViewHolder holder=null;
	            // Views recycled through convertView keep their ViewHolder tag, so the child
	            // lookups run once per inflated view.
	            Object tag=view.getTag();
	            if(tag==null)
	            {	
	            	 holder=new ViewHolder();
	            	 holder.tvName=(TextView) view.findViewById(R.id.contact_name_tv);
	            	 holder.tvPhone=(TextView) view.findViewById(R.id.contact_phone_tv);
	            	 holder.cbSelected=(CheckBox) view.findViewById(R.id.contact_select_cb);
	            	 view.setTag(holder);
	            }
	            
	         	holder=(ViewHolder) view.getTag();
				String name= user.getName();
				if(name!=null&&name.length()!=0){
				}
				TextViewUtils.setBoldText(holder.tvName,name);
				// A focusable checkbox would take the row's touches away from the list's item
				// click listener, which does the toggling.
				holder.cbSelected.setFocusable(false);
				holder.cbSelected.setFocusableInTouchMode(false);
				Boolean selected = (selectFlagsMobile == null ? false
						: getSelectFlag(position));
				holder.cbSelected.setChecked(selected);
				
	            return view;
	        }
	        private class ViewHolder
	        {
	        	CheckBox cbSelected;
	        	TextView tvName;
	        	TextView tvPhone;
	        	
	        }
	        
	     }
		
}
