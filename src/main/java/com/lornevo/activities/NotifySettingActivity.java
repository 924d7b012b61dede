/*
 * Edits the app's notification settings: master switch, vibrate, sound, note-comment alerts, and
 * do-not-disturb with weekday selection plus either a start/end window or all day. Settings are
 * read from and written straight into the NotifyData object held by Runtime. onActivityCreate
 * fetches that object before initView, which needs its times for the labels and the two time
 * pickers. initData then builds the weekday labels and the selection map and runs
 * viewShowAndHideLogical. Every later click writes the new value into NotifyData and re-runs
 * viewShowAndHideLogical to sync switches and section visibility. Nothing is persisted until
 * onActivityDestroy saves the object to preferences.
 */
package com.lornevo.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.NotifyData;
import com.lornevo.ui.adapter.WeekAdapter;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;

import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.util.SortedMap;

public class NotifySettingActivity extends BaseNewActivity implements View.OnClickListener {

    private static final String TAG = NotifySettingActivity.class.getName();

    /**
     * The only message code the handler reacts to; it triggers a refresh of the weekday list.
     */
    private final static int REFRESH_LSITVIEW = 0;

    private TextView beginTv;
    private TextView endTv;

    private TextView donotdisturbNoticeTv;
    private TextView wholeDayNoticeTv;

    private RelativeLayout notifylayout;
    private RelativeLayout shockLayout;
    private RelativeLayout voiceLayout;
    private RelativeLayout wholedayLayout;
    private RelativeLayout noteNotifyLayout;
    private RelativeLayout donotdisturbLayout;
    private RelativeLayout beginLayout;
    private RelativeLayout endLayout;

    private LinearLayout sub_1_layout;
    private LinearLayout weekAndTimeSettingLayout;

    private SwitchCompat notifyIv;
    private SwitchCompat shockIv;
    private SwitchCompat voiceIv;
    private SwitchCompat noteNotifyIv;
    private SwitchCompat donotdisturbIv;
    private SwitchCompat wholeDayCb;

    private TimePickerDialog beginPicker;
    private TimePickerDialog endPicker;
    private HListView listView;

    /**
     * Derived by formatSpTime4Show from the stored start and end times. Used only as the pickers'
     * initial hour and minute, so they must be set before the pickers are built.
     */
    private int beginMinutes;
    private int beginHour;
    private int endMinutes;
    private int endHour;

    /**
     * Localized weekday labels. They are both the keys and the values of list, and the keys of
     * selectedMap.
     */
    private String suStr;
    private String moStr;
    private String tuStr;
    private String weStr;
    private String thStr;
    private String frStr;
    private String saStr;

    /**
     * The item click handler reads this by row position and stores that position as the weekday
     * number. Its order must therefore match the 0 (Sunday label) to 6 (Saturday label) numbering
     * used in getSelectedData.
     */
    private SortedMap<String, String> list = new SortedMap<String, String>();
    /**
     * Maps each weekday label in the do-not-disturb set to its weekday number. The adapter holds
     * this same instance and uses it to mark selected rows.
     */
    private HashMap<String, Integer> selectedMap = new HashMap<>();

    private NotifyData notifyData;

    private WeekAdapter adapter;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_LSITVIEW) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        setContentView(R.layout.notifysetting);
        initActionBar();
        // Must run before initView, which reads start and end times from notifyData.
        notifyData = com.lornevo.runtime.Runtime.getInstance().getNotifyData();
        initView();
        initData();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(getString(R.string.acu_set_notify));
        }
    }

    private void initView() {
        notifylayout = (RelativeLayout) findViewById(R.id.notify_layout);
        notifyIv = (SwitchCompat) findViewById(R.id.notify_iv);

        sub_1_layout = (LinearLayout) findViewById(R.id.sub_1_layout);

        shockLayout = (RelativeLayout) findViewById(R.id.shock_layout);
        shockIv = (SwitchCompat) findViewById(R.id.shock_iv);

        voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        voiceIv = (SwitchCompat) findViewById(R.id.voice_iv);


        noteNotifyLayout = (RelativeLayout) findViewById(R.id.note_notify_layout);
        noteNotifyIv = (SwitchCompat) findViewById(R.id.note_notify_iv);

        donotdisturbLayout = (RelativeLayout) findViewById(R.id.donotdisturb_layout);
        donotdisturbIv = (SwitchCompat) findViewById(R.id.donotdisturb_iv);
        donotdisturbNoticeTv = (TextView) findViewById(R.id.donotdisturb_notice_tv);

        weekAndTimeSettingLayout = (LinearLayout) findViewById(R.id.week_and_time_setting_layout);

        wholedayLayout = (RelativeLayout) findViewById(R.id.wholdday_layout);
        wholeDayCb = (SwitchCompat) findViewById(R.id.cb);
        wholeDayNoticeTv = (TextView) findViewById(R.id.location_notice);
        // The all-day notice is hidden here and no code in this class shows it again.
        wholeDayNoticeTv.setVisibility(View.GONE);

        beginLayout = (RelativeLayout) findViewById(R.id.begin_layout);
        beginTv = (TextView) findViewById(R.id.begin_tv);

        endLayout = (RelativeLayout) findViewById(R.id.end_layout);
        endTv = (TextView) findViewById(R.id.end_tv);


        notifylayout.setOnClickListener(this);
        notifyIv.setOnClickListener(this);
        sub_1_layout.setOnClickListener(this);

        shockLayout.setOnClickListener(this);
        shockIv.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        voiceIv.setOnClickListener(this);

        noteNotifyLayout.setOnClickListener(this);
        noteNotifyIv.setOnClickListener(this);

        donotdisturbLayout.setOnClickListener(this);
        donotdisturbIv.setOnClickListener(this);

        wholedayLayout.setOnClickListener(this);
        wholeDayCb.setOnClickListener(this);

        beginLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);

        beginTv.setText(TimeUtil.formatSimpleTime(notifyData.getStartTime()));
        endTv.setText(TimeUtil.formatSimpleTime(notifyData.getEndTime()));

        listView = (HListView) findViewById(R.id.weekListView);
        // The adapter shares list and selectedMap, so changes made by the click handler appear
        // after notifyDataSetChanged.
        adapter = new WeekAdapter(this, null, list, selectedMap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, index, id) -> {

            // Subtracting header rows turns the adapter position into a data position, which
            // doubles as the weekday number.
            index = index - listView.getHeaderViewsCount();
            String str = list.get(index);

            LogEx.d(TAG, "index= " + index + " str= " + str);
            List<Integer> doNodisturList = notifyData.getDoNotdisturbWeekList();

            // Toggles a day. Example: tapping row 2 while unselected stores label→2 and adds 2 to
            // the do-not-disturb list; tapping it again removes both. A day is added to the list
            // only once.
            if (selectedMap.containsKey(str)) {
                int weekIndex = selectedMap.get(str);
                selectedMap.remove(str);

                if (doNodisturList.contains(weekIndex)) {
                    // Integer.valueOf makes this List.remove(Object), removing the value. A plain
                    // int would call remove(int) and drop whatever element sits at that position.
                    doNodisturList.remove(Integer.valueOf(weekIndex));
                }
            } else {
                selectedMap.put(str, index);
                if (!doNodisturList.contains(index)) {
                    doNodisturList.add(index);
                }
            }
            handler.sendEmptyMessage(REFRESH_LSITVIEW);

        });

        // Fills beginHour, beginMinutes, endHour and endMinutes, which the two picker constructors
        // below read.
        formatSpTime4Show(notifyData.getStartTime(), notifyData.getEndTime());

        beginPicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Keeps the dialog on the chosen time, so reopening it starts from the last
                // selection.
                NotifySettingActivity.this.beginPicker.updateTime(hourOfDay, minute);
                // The picked hour and minute become a long time value. It is stored in notifyData
                // and shown in the label, and saved only when the activity is destroyed.
                Long time = TimeUtil.formatHoursAndMinutes2LongValue(hourOfDay, minute);
                notifyData.setStartTime(time);
                beginTv.setText(TimeUtil.formatSimpleTime(time));
            }
        }, beginHour, beginMinutes, false);

        endPicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Same flow as the begin picker, applied to the end of the do-not-disturb window.
                NotifySettingActivity.this.endPicker.updateTime(hourOfDay, minute);
                Long time = TimeUtil.formatHoursAndMinutes2LongValue(hourOfDay, minute);
                notifyData.setEndTime(time);
                endTv.setText(TimeUtil.formatSimpleTime(time));
            }
        }, endHour, endMinutes, false);
    }

    private void initData() {
        // Labels must be loaded first, because getSelectedData uses them as map keys; in the other
        // order every key would be null.
        getWeeks(NotifySettingActivity.this);
        getSelectedData();
        viewShowAndHideLogical();
    }

    /**
     * Visibility follows a hierarchy. With notify off, the whole sub_1_layout is hidden. With
     * notify on and do-not-disturb off, the notice and the week/time block are hidden. With
     * do-not-disturb on they are shown, and all day hides the begin and end rows. Example: notify
     * on, do-not-disturb on, all day on → weekday list visible, begin and end hidden.
     */
    private void viewShowAndHideLogical() {
        showIvCheckedLogica(notifyIv, notifyData.isNotifyOn());
        showIvCheckedLogica(shockIv, notifyData.isVivrate());
        showIvCheckedLogica(voiceIv, notifyData.isSound());
        showIvCheckedLogica(noteNotifyIv, notifyData.isNoteCommentNotify());
        showIvCheckedLogica(donotdisturbIv, notifyData.isDoNotDisturbOn());
        swichCheckBoxUILogic(wholeDayCb, notifyData.isNotifyAllDayOn());
        // Redraws the weekday list so rows reflect the selection loaded by getSelectedData or
        // changed since.
        adapter.notifyDataSetChanged();

        if (notifyData.isNotifyOn()) {
            sub_1_layout.setVisibility(View.VISIBLE);
            if (!notifyData.isDoNotDisturbOn()) {
                donotdisturbNoticeTv.setVisibility(View.GONE);
                weekAndTimeSettingLayout.setVisibility(View.GONE);
            } else {
                donotdisturbNoticeTv.setVisibility(View.VISIBLE);
                weekAndTimeSettingLayout.setVisibility(View.VISIBLE);
                if (notifyData.isNotifyAllDayOn()) {
                    beginLayout.setVisibility(View.GONE);
                    endLayout.setVisibility(View.GONE);
                } else {
                    beginLayout.setVisibility(View.VISIBLE);
                    endLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            sub_1_layout.setVisibility(View.GONE);
        }
    }

    private void showIvCheckedLogica(SwitchCompat iv, boolean isOpen) {
        iv.setChecked(isOpen);
    }

    private void swichCheckBoxUILogic(SwitchCompat iv, boolean isOpen) {
        iv.setChecked(isOpen);
    }

    /**
     * Each time value is formatted with "HH" and "mm" in the default time zone, and the digits are
     * parsed back to ints. Example: a value that formats as 22:05 gives hour 22 and minutes 5.
     */
    private void formatSpTime4Show(Long begin, Long end) {
        SimpleDateFormat hourfFormat = new SimpleDateFormat("HH");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(begin);
        beginHour = Integer.parseInt(hourfFormat.format(begin));
        beginMinutes = Integer.parseInt(minuteFormat.format(begin));

        calendar.setTimeInMillis(end);
        endHour = Integer.parseInt(hourfFormat.format(end));
        endMinutes = Integer.parseInt(minuteFormat.format(end));
        LogEx.d(TAG, "beginHour= " + beginHour + " beginMinutes=" + beginMinutes + " endHour=" + endHour + " endMinutes=" + endMinutes);
    }

    /**
     * Each label is inserted as both key and value. The row order the adapter shows depends on how
     * SortedMap orders these keys.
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
     * Converts the stored weekday numbers 0–6 back into labels: 0 is the Sunday label, 1 Monday,
     * through 6 for Saturday. Any other number in the stored list is ignored here.
     */
    private void getSelectedData() {
        List<Integer> doNodisturList = notifyData.getDoNotdisturbWeekList();

        if (doNodisturList.contains(0)) {
            selectedMap.put(suStr, 0);
        }
        if (doNodisturList.contains(1)) {
            selectedMap.put(moStr, 1);
        }
        if (doNodisturList.contains(2)) {
            selectedMap.put(tuStr, 2);
        }
        if (doNodisturList.contains(3)) {
            selectedMap.put(weStr, 3);
        }
        if (doNodisturList.contains(4)) {
            selectedMap.put(thStr, 4);
        }
        if (doNodisturList.contains(5)) {
            selectedMap.put(frStr, 5);
        }
        if (doNodisturList.contains(6)) {
            selectedMap.put(saStr, 6);
        }
    }

    /**
     * A tap on the switch itself has already flipped it, so its current state is the new value. A
     * tap on the row has not, so the inverse is returned. Example: a switch showing off gives true
     * either way, from a row tap or from a switch tap that just turned it on.
     */
    private boolean nextState(View v, SwitchCompat iv) {
        return v == iv ? iv.isChecked() : !iv.isChecked();
    }

    @Override
    public void onClick(View v) {
        if (v == notifylayout || v == notifyIv) {
            // A row tap takes the opposite of what the switch shows; a tap on the switch itself
            // has already flipped it. viewShowAndHideLogical then sets the switch and visibility
            // to match.
            notifyData.setNotifyOn(nextState(v, notifyIv));
            viewShowAndHideLogical();
        } else if (v == voiceLayout || v == voiceIv) {
            notifyData.setSound(nextState(v, voiceIv));
            viewShowAndHideLogical();
        } else if (v == shockLayout || v == shockIv) {
            notifyData.setVivrate(nextState(v, shockIv));
            viewShowAndHideLogical();
        } else if (v == noteNotifyLayout || v == noteNotifyIv) {
            notifyData.setNoteCommentNotify(nextState(v, noteNotifyIv));
            viewShowAndHideLogical();
        } else if (v == donotdisturbLayout || v == donotdisturbIv) {
            notifyData.setDoNotDisturbOn(nextState(v, donotdisturbIv));
            viewShowAndHideLogical();
        } else if (v == wholedayLayout || v == wholeDayCb) {
            notifyData.setNotifyAllDayOn(nextState(v, wholeDayCb));
            viewShowAndHideLogical();
        } else if (v == beginLayout) {
            beginPicker.show();
        } else if (v == endLayout) {
            endPicker.show();
        }
    }

    @Override
    protected void onActivityDestroy() {
        // Until this point every change lives only in the shared NotifyData object; this is the
        // single place it is written to preferences.
        super.onActivityDestroy();
        DataUtil.saveNotifiSettingData2Sp(notifyData);
    }
}
