/*
 * Edits the do-not-disturb schedule held in the runtime NotifyData: an all-day switch, begin and
 * end times through two time pickers, and a horizontal list of weekdays. Each change is written
 * straight into the shared NotifyData, which is persisted through DataUtil only in
 * onActivityDestroy. The weekday selection is kept twice: selectedMap maps a day label to its
 * index for the adapter, and NotifyData holds the indices, 0 for Sunday through 6 for Saturday.
 * onActivityCreate must load mNotifyData before initView and initData, since both read it.
 */
package com.lornevo.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.NotifyData;
import com.lornevo.ui.adapter.WeekAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.dradeza.CommandCenter;
import org.util.SortedMap;

public class LocationSettingActivity extends BaseNewActivity implements View.OnClickListener {
    private static final String TAG = LocationSettingActivity.class.getName();
    /**
     * Message code that makes the handler refresh the weekday adapter.
     */
    private static final int REFRESH_LSITVIEW = 0;
    private RelativeLayout wholedayLayout;
    private SwitchCompat cb;
    
    private HListView listView;
    private WeekAdapter adapter;
    
    private RelativeLayout beginLayout;
    private RelativeLayout endLayout;
    private TextView beginTv;
    private TextView endTv;
    private TimePickerDialog beginPicker;
    private TimePickerDialog endPicker;
    private int beginHour;
    private int beginMinutes;
    private int endHour;
    private int endMinutes;
    private Long reportBeginTime;
    private Long reportEndTime;

    private Long defaultBeginTime = 1402880400141L;
    private Long defaultEndTime = 1402912800410L;
    private TextView wholeDayNoticeTv;

    private Boolean isReportAllDay;

    private String suStr;
    private String moStr;
    private String tuStr;
    private String weStr;
    private String thStr;
    private String frStr;
    private String saStr;
    /**
     * Weekday labels, each mapped to itself, filled by getWeeks and used as the adapter's items;
     * the click handler treats an item's position as its day index.
     */
    private SortedMap<String, String> list = new SortedMap<String, String>();
    /**
     * Label to day index for the days currently selected, shared with the adapter and toggled by
     * item clicks.
     */
    private HashMap<String, Integer> selectedMap = new HashMap<String, Integer>();
    
    private NotifyData mNotifyData;

    /**
     * Created while the activity is constructed on the main thread, so adapter refreshes run there
     * after the click handler returns.
     */
    private Handler handler  = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == REFRESH_LSITVIEW){
    			adapter.notifyDataSetChanged();
    		}
    	}
    };
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.location_report_time_setting);
        initActionBar();
        mNotifyData = com.lornevo.runtime.Runtime.getInstance().getNotifyData();
        initView();
        initData();

    }

    private void initActionBar() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar,this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.acu_set_location));
        }

    }
    private void initView() {
        wholedayLayout = (RelativeLayout) findViewById(R.id.wholdday_layout);
        beginLayout = (RelativeLayout) findViewById(R.id.begin_layout);
        endLayout = (RelativeLayout) findViewById(R.id.end_layout);

        cb = (SwitchCompat) findViewById(R.id.cb);
        wholeDayNoticeTv = (TextView) findViewById(R.id.location_notice);
        
        beginTv = (TextView) findViewById(R.id.begin_tv);
        endTv = (TextView) findViewById(R.id.end_tv);

        beginLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);

        // Must come before getSelectedData, which uses the label strings set here.
        getWeeks(this);

        getSelectedData();
        listView = (HListView) findViewById(R.id.weekListView);
        adapter = new WeekAdapter(this, null, list, selectedMap);
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Subtracting header views turns the list position into a zero-based day index;
				// with no headers the third item gives 2. The index matches getSelectedData's
				// numbering only while list keeps the Sunday-to-Saturday order.
				int index = position - listView.getHeaderViewsCount();
				String str = list.get(index);
				LogEx.d(TAG, "index= " + index + " str= " + str);
				
				List<Integer> wlist = mNotifyData.getDoNotdisturbWeekList();
				// A selected day is removed from both selectedMap and the stored list; an
				// unselected one is added to both.
				if (selectedMap.containsKey(str)) {
					int i = selectedMap.get(str);
				    selectedMap.remove(str);
					if(wlist.contains(i)){
					    	// The Integer cast removes the value rather than the element at that
					    	// position, so i = 2 removes day 2, not the third entry.
					    	wlist.remove((Integer)i);				    	
					    }
					}else {
						selectedMap.put(str, index);
						// The check keeps the stored list free of duplicate days.
						if(!wlist.contains(index)) {
				    	wlist.add(index);				    	
				    		}
					}
				handler.sendEmptyMessage(REFRESH_LSITVIEW);
			}
		});
        
    }

	private void initData() {

        isReportAllDay = mNotifyData.isNotifyAllDayOn();

        reportBeginTime = mNotifyData.getStartTime();
        reportEndTime = mNotifyData.getEndTime();

        cb.setChecked(isReportAllDay);
        // Tapping the whole row flips the switch and writes the new value into NotifyData at once.
        wholedayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean temp = !cb.isChecked();
                mNotifyData.setNotifyAllDayOn(temp);
                cb.setChecked(temp);
            }
        });

        beginTv.setText(TimeUtil.formatSimpleTime(reportBeginTime));
        endTv.setText(TimeUtil.formatSimpleTime(reportEndTime));
       
        // Must run before the pickers are built, because they take beginHour, beginMinutes,
        // endHour and endMinutes as their initial values.
        formatSpTime4Show(reportBeginTime, reportEndTime);
        beginPicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Keeps the reused dialog showing the chosen time the next time it opens.
				beginPicker.updateTime(hourOfDay, minute);
				
				// The picked hour and minute are converted to a long time and stored immediately;
				// they reach storage only when the screen is destroyed.
				final Long beginTime = TimeUtil.formatHoursAndMinutes2LongValue(hourOfDay, minute);
				mNotifyData.setStartTime(beginTime);
				beginTv.setText(TimeUtil.formatSimpleTime(beginTime));	
			}
		}, beginHour, beginMinutes, false);
        

         endPicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				endPicker.updateTime(hourOfDay, minute);
				final Long endTime = TimeUtil.formatHoursAndMinutes2LongValue(hourOfDay, minute);
				mNotifyData.setEndTime(endTime);
				endTv.setText(TimeUtil.formatSimpleTime(endTime));
					
			}
		}, endHour, endMinutes, false);

    }

    private void swichUILogic() {
    }

    /**
     * Splits both stored times into hour and minute using the default time zone, so a begin time
     * whose local clock reads 07:05 gives beginHour 7 and beginMinutes 5; both arguments must be
     * non-null, since they are unboxed.
     */
    private void formatSpTime4Show(Long beginTime, Long endTime) {
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(beginTime);
		beginHour = Integer.parseInt(hourFormat.format(beginTime));// 开始时间 小时
		beginMinutes = Integer.parseInt(minuteFormat.format(beginTime));// 开始时间 分钟
		calendar.setTimeInMillis(endTime);
		endHour = Integer.parseInt(hourFormat.format(endTime));// 结束时间 小时
		endMinutes = Integer.parseInt(minuteFormat.format(endTime));// 结束时间 分钟
		LogEx.d(TAG, "beginHour= " + beginHour + " beginMinutes=" + beginMinutes
         + " endHour=" + endHour + " endMinutes=" + endMinutes);
    }

    /**
     * Loads the seven localized day labels and adds each to list as both key and value.
     */
    private void getWeeks(Context context) {
        suStr = context.getString(R.string.report_setting_week_sun);
        moStr = context.getString(R.string.report_setting_week_mon);
        tuStr = context.getString(R.string.report_setting_week_tu);
        weStr = context.getString(R.string.report_setting_week_we);
        thStr = context.getString(R.string.report_setting_week_th);
        frStr = context.getString(R.string.report_setting_week_fr);
        saStr = context.getString(R.string.report_setting_week_sa);
        list.put(suStr, suStr);
        list.put(moStr, moStr);
        list.put(tuStr, tuStr);
        list.put(weStr, weStr);
        list.put(thStr, thStr);
        list.put(frStr, frStr);
        list.put(saStr, saStr);

    }

    /**
     * Rebuilds selectedMap from the stored day indices, mapping 0 through 6 to Sunday through
     * Saturday labels; any other stored value is ignored.
     */
    private void getSelectedData() {
        List<Integer> wlist = mNotifyData.getDoNotdisturbWeekList();
        
        
        if (wlist.contains(0)) {
            selectedMap.put(suStr, 0);
        }
        if (wlist.contains(1)) {
            selectedMap.put(moStr, 1);
        }
        if (wlist.contains(2)) {
            selectedMap.put(tuStr, 2);
        }
        if (wlist.contains(3)) {
            selectedMap.put(weStr, 3);
        }
        if (wlist.contains(4)) {
            selectedMap.put(thStr, 4);
        }
        if (wlist.contains(5)) {
            selectedMap.put(frStr, 5);
        }
        if (wlist.contains(6)) {
            selectedMap.put(saStr, 6);
        }

    }

   


    /**
     * The pickers exist only after initData, which onActivityCreate runs before any click can
     * arrive.
     */
    @Override
    public void onClick(View v) {
        if (v == beginLayout) {
            beginPicker.show();
        } else if (v == endLayout) {
            endPicker.show();
        }
    }
    
   
    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        // Persisting here means edits made on this screen are saved only once the activity is
        // destroyed.
        DataUtil.saveNotifiSettingData2Sp(mNotifyData);
    }
    
    /**
     * Cancelling the loading dialog also cancels every command matching the "/lornevo/.*" pattern
     * before dismissing it.
     */
    protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
				CommandCenter.getInstance().cancelCommand("/lornevo/.*");
				dialog.dismiss();
			}
		});
	}

}
