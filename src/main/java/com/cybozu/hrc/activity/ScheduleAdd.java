/*
 * Screen for creating or editing a schedule entry. The form is filled either with the current time
 * and attendee arrays passed by the caller, or from a serialized schedule being edited. The user
 * then sets dates, times, participants, category, province and city through dialogs and spinners.
 * Date and time pickers share mYear through mMinute and write back into whichever field intCurId
 * names. On submit the form is validated, copied into bean on the UI thread and sent by a worker
 * thread through ScheduleApi, which reports back through mHandler; location updates are registered
 * in onResume and removed in onPause.
 */
package com.cybozu.hrc.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cybozu.hrc.CityAdapter;
import com.cybozu.hrc.ListViewBinderProvince;
import com.cybozu.hrc.ProvinceAdapter;
import com.cybozu.hrc.R;
import com.cybozu.hrc.api.ScheduleApi;
import com.cybozu.hrc.bean.json.ScheduleBean;
import com.cybozu.hrc.utils.AreaManager;
import com.cybozu.hrc.utils.CategoryManager;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.DateUtils;
import com.cybozu.hrc.utils.StringUtils;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own listener for clicks, picker results and the expose checkbox, so each callback
 * dispatches on the view id or on intCurId.
 */
public class ScheduleAdd extends BaseActivityNew implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, CompoundButton.OnCheckedChangeListener {
    /* column */
    private final String MEMBER_ID = "attendeeId";
    private final String MEMBER_NAME = "attendeeName";
    /* UI */
    private TextView tvScheStartDate;
    private TextView tvScheStartTime;
    private TextView tvScheEndDate;
    private TextView tvScheEndTime;
    private TextView tvScheParticipant;
    private EditText etScheContent;
    private EditText etScheAddress;
    private EditText etScheTitle;
    private Button btnScheSubmit;
    private CheckBox cbExpose;

    private Spinner spinner;
    private ArrayAdapter<String> adapter;

    private Handler mHandler;

    /**
     * The "what" value of the failure message; success uses what 0, so the two values must stay
     * distinct.
     */
    private final int SHCEDULE_ADD_FAILED = 0x101;

    /**
     * Picker values shared by the start and end fields; initDate refills them from the clicked
     * field before each picker opens.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;

    private int mMinute;
    /**
     * Visibility sent as the schedule's public flag: "2" when the expose box is checked, "1"
     * otherwise.
     */
    private String publicFlag = "1";
    /**
     * View id of the last clicked view; it doubles as the dialog id and tells updateDisplay which
     * field receives a picker result.
     */
    private int intCurId = 0;

    /**
     * Request body, filled by setScheduleBean on the UI thread before the worker thread reads it
     * in addSchedule.
     */
    private final ScheduleBean bean = new ScheduleBean();
    /**
     * Result of the add or update call; null means failure, and the handler reads its id to build
     * the returned link.
     */
    private ScheduleBean retBean;
    private String[] category;
    String categoryId;

    /**
     * Indices into arrItems of the checked participants, in the order they were checked;
     * mapItemsIds and mapItemsNames turn an index back into an id or a name.
     */
    private List<Integer> lstSelectedItems;
    /**
     * Comma-wrapped id list such as ",7,9,"; it stays empty unless setMemberData receives members,
     * so emptiness also means the member dialog has no items.
     */
    private String strSelectedItemsIds = "";

    private Map<Integer, String> mapItemsIds;
    private Map<Integer, String> mapItemsNames;
    private String[] arrItems;
    private boolean[] arrIsChecked;

    /**
     * Null for a new schedule; any value from the "type" extra means editing, which switches
     * addSchedule to updateSchedule and makes setScheduleBean send scheId.
     */
    private String type;
    private String scheId;
    ProgressDialog dialog = null;
    private Spinner msProvince;
    private Spinner msCity;

    /**
     * Province and city ids taken from the spinner rows' tags, not row positions.
     */
    private int mProvince;
    private int mCity;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.scheduleadd);
        isUserLogin();
        category = CategoryManager.getInstance();
        this.getViews();

        this.getSpinner();
        this.getGpsLocation();

        this.setCurrentTime();
        this.getParamsFromBundle();
        btnScheSubmit.setOnClickListener(this);
        tvScheStartDate.setOnClickListener(this);
        tvScheStartTime.setOnClickListener(this);
        tvScheEndDate.setOnClickListener(this);
        tvScheEndTime.setOnClickListener(this);
        tvScheParticipant.setOnClickListener(this);

        // publicFlag has by now been taken from an edited schedule, if any; the listener is
        // attached afterwards, so this initial setChecked does not reach onCheckedChanged.
        if (this.publicFlag.equals("2")) {
            this.cbExpose.setText(getText(R.string.sche_const_expose));
            this.cbExpose.setChecked(true);
        } else {
            cbExpose.setText(R.string.sche_const_notexpose);
            this.cbExpose.setChecked(false);
        }
        cbExpose.setOnCheckedChangeListener(this);

        // The handler is created on the UI thread, so the worker thread's result is handled there.
        // dialog is always set by initDialog before the worker starts, and only addSchedule sends
        // messages. Message 0 returns the schedule's link and closes the form; SHCEDULE_ADD_FAILED shows the error alert.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                switch (msg.what) {
                case SHCEDULE_ADD_FAILED:
                    createAlertDialog().show();
                    break;
                case 0:
                    // For a returned id of 42 the caller receives an HTML anchor to the server's
                    // schedule page, with id=42 in both its href and its text.
                    String link = "http://" + Const.SERVER_NAME + "/schedule?id=" + retBean.getId();
                    setResult(RESULT_OK, new Intent().putExtra(Const.SCHE_LINK, "<a href=\"" + link + "\">" + link + "</a>"));
                    finish();
                default:
                    super.handleMessage(msg);
                    break;
                }
            }

        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    // Each enabled provider reports to the same locationListener at most about once a second with
    // no distance threshold; getGpsLocation then runs again.
    if (gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        // get the new location and request data for refreshing
        gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);  
    }
    if (netManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        netManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
    }
    getGpsLocation();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Updates registered in onResume stop here, so location listening happens only while the
        // screen is in the foreground.
        gpsManager.removeUpdates(locationListener);
        netManager.removeUpdates(locationListener);
    }
    
    private void getSpinner() {
        // Defaults kept until a spinner row is selected; AreaManager must be loaded before getCity
        // and getProvince are read below.
        mCity = 1;
        mProvince = 1;
        AreaManager.loadInstance(this);
        
       ListViewBinderProvince viewbinder = new ListViewBinderProvince(this);
       msCity = (Spinner) this.findViewById(R.id.spinner_city);
       final CityAdapter adapter_city = new CityAdapter(this, AreaManager.getCity());
       adapter_city.setViewBinder(viewbinder);
       this.msCity.setAdapter(adapter_city);
       this.msCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            // Each row view carries its city id as an Integer tag, and that id is stored rather
            // than the row position.
            mCity = (Integer)view.getTag();
            
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            
        }} );
       
       msProvince = (Spinner) this.findViewById(R.id.spinner_province);
       final ProvinceAdapter adapter_province = new ProvinceAdapter(this, AreaManager.getProvince());
       adapter_province.setViewBinder(viewbinder);
       this.msProvince.setAdapter(adapter_province);
       this.msProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {
            
            mProvince = (Integer)view.getTag();
            // The city list is reloaded for the new province. The city stays selected when the new
            // province holds it (an edited schedule's city), else the first entry is.
            adapter_city.changeData(mProvince);
            adapter_city.notifyDataSetChanged();
            // After setInitData, mCity holds the edited schedule's city, so the loop finds its row
            // in that city's province; for any other province no row matches and row 0 is chosen.
            // If ids repeat, the last matching row wins.
            int cityPosition = 0;
            for (int i = 0; i < adapter_city.getCount(); i++) {
                if (((Map<?, ?>) adapter_city.getItem(i)).get(CityAdapter.CITY_ID).equals(mCity)) {
                    cityPosition = i;
                }
            }
            msCity.setSelection(cityPosition);
            // mCity is taken from the chosen row so it matches the shown city even when the city
            // listener does not fire for this selection.
            mCity = (Integer) ((Map<?, ?>) adapter_city.getItem(cityPosition)).get(CityAdapter.CITY_ID);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            
        }} );
    }
    
    private Dialog createAlertDialog() {
        // Error alert for a failed add or update; its single button only closes it.
        return new AlertDialog.Builder(this).setTitle(R.string.error_sche_add)
                .setPositiveButton(R.string.sche_btn_submit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
    }

    /**
     * Joins the default locale's language and country with a hyphen, for example en-US.
     */
    public String getLocaleLanguage() {
        Locale l = Locale.getDefault();
        return String.format("%s-%s", l.getLanguage(), l.getCountry());
    }

    /**
     * Get UI components
     */
    private void getViews() {
        this.tvScheStartDate = (TextView) this.findViewById(R.id.tvScheStartDate);
        this.tvScheStartTime = (TextView) this.findViewById(R.id.tvScheStartTime);
        this.tvScheEndDate = (TextView) this.findViewById(R.id.tvScheEndDate);
        this.tvScheEndTime = (TextView) this.findViewById(R.id.tvScheEndTime);
        this.tvScheParticipant = (TextView) this.findViewById(R.id.tvScheParticipant);
        this.etScheContent = (EditText) this.findViewById(R.id.etScheContent);
        this.etScheAddress = (EditText) this.findViewById(R.id.etScheAddress);
        this.etScheTitle = (EditText) this.findViewById(R.id.etScheTitle);
        this.btnScheSubmit = (Button) this.findViewById(R.id.btnScheSubmit);
        this.cbExpose = (CheckBox) this.findViewById(R.id.cbExpose);

        // The category spinner lists the names from CategoryManager; its listener turns the
        // selected position into a 1-based category id.
        spinner = (Spinner) this.findViewById(R.id.Spinner01);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, category);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        spinner.setVisibility(View.VISIBLE);
    }

    /**
     * Set current Auto Time
     */

    private void setCurrentTime() {
        // Start and end both default to the current date and time, in the same formats that
        // setDate, setTime and validate parse.
        this.tvScheStartDate.setText(DateUtils.getCurrentDate("yyyy-MM-dd"));
        this.tvScheEndDate.setText(DateUtils.getCurrentDate("yyyy-MM-dd"));
        this.tvScheStartTime.setText(DateUtils.getCurrentDate("HH:mm"));
        this.tvScheEndTime.setText(DateUtils.getCurrentDate("HH:mm"));
    }
    
    private void initDate(){
        // Parses the clicked field's current text into the shared picker values, so a picker opens
        // on what the field shows; clicks on other views leave the values unchanged.
        switch (intCurId) {
        case R.id.tvScheStartDate:
            setDate(this.tvScheStartDate.getText().toString());
            break;
        case R.id.tvScheStartTime:
            setTime(this.tvScheStartTime.getText().toString());
            break;
        case R.id.tvScheEndDate:
            setDate(this.tvScheEndDate.getText().toString());
            break;
        case R.id.tvScheEndTime:
            setTime(this.tvScheEndTime.getText().toString());
            break;
         default:break;
        }
    }
    
    private void initDialog(){
        // A new progress dialog is built for each submit; it stays cancelable, and the handler
        // dismisses it whichever message the worker sends.
        dialog = new ProgressDialog(ScheduleAdd.this);
        dialog.setMessage(this.getText(R.string.sche_dialog_message));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
    }
    
    private void setDate(String str){
        // Expects yyyy-MM-dd text, the format that setCurrentTime, setInitData and updateDisplay
        // write.
        mYear = DateUtils.getYearFromString(str, "yyyy-MM-dd");
        mMonth = DateUtils.getMonthFromString(str, "yyyy-MM-dd");
        mDay = DateUtils.getDayFromString(str, "yyyy-MM-dd");
    }
    
    private void setTime(String str){
        mHour = DateUtils.getHourFromString(str, "HH:mm");
        mMinute = DateUtils.getMinuteFromString(str, "HH:mm");
    }

    /**
     * Event for the date, time and participant fields and the submit button
     */
    public void onClick(View v) {
        // intCurId must be set before initDate runs and before any picker result arrives, since
        // both dispatch on it.
        this.intCurId = v.getId();
        this.initDate();
        switch (v.getId()) {
        case R.id.tvScheStartDate:
            // The first showDialog for an id calls onCreateDialog; later calls reuse that dialog
            // after onPrepareDialog resets it.
            showDialog(intCurId);
            break;
        case R.id.tvScheStartTime:
            showDialog(intCurId);
            break;
        case R.id.tvScheEndDate:
            showDialog(intCurId);
            break;
        case R.id.tvScheEndTime:
            showDialog(intCurId);
            break;
        case R.id.tvScheParticipant:
            // Opens only when members were passed in. After the user confirms with none checked,
            // the id list is "," and so stays non-empty, keeping the dialog reachable.
            if (!StringUtils.isEmpty(strSelectedItemsIds)) {
                showDialog(intCurId);
            }
            break;
        case R.id.btnScheSubmit:
            if (this.validate()) {
                this.initDialog();
                this.dialog.show();
                // The bean is filled here on the UI thread, so the worker only reads finished
                // values.
                setScheduleBean();
                // Submit the data.
                new Thread() {
                    @Override
                    public void run() {
                        addSchedule();
                    }
                }.start();
            }
            break;
        default:
            break;
        }
    }

    private void getParamsFromBundle() {
        // get the parmaters from the other activity
        Bundle bundle = getIntent().getExtras();
        // A missing "type" extra means a new schedule with attendees passed as parallel arrays;
        // otherwise the "scheDetail" schedule is edited and its participants are used.
        type = bundle.getString("type");
        String[] id = null;
        String[] name = null;
        if (type == null) {
            id = bundle.getStringArray(MEMBER_ID);
            name = bundle.getStringArray(MEMBER_NAME);
        } else {
            // This local schedule only supplies the form's starting data; the field bean is filled
            // later from the form.
            ScheduleBean bean = (ScheduleBean) getIntent().getSerializableExtra("scheDetail");
            setInitData(bean);
            id = bean.getPartIds();
            name = bean.getPartNames();
        }
        setMemberData(id, name);
    }

    /**
     * The stored dates must be at least 16 characters. Characters 0-10 are the yyyy-MM-dd part and
     * 11-16 the HH:mm part, and a shorter string throws StringIndexOutOfBoundsException. Category,
     * province and city are restored too; the city is selected once the province's cities load.
     */
    private void setInitData(ScheduleBean scheBean) {
        etScheTitle.setText(scheBean.getSchedTitle());
        etScheContent.setText(scheBean.getSchedMemo());
        etScheAddress.setText(scheBean.getSchedSite());
        tvScheStartDate.setText(scheBean.getSchedStartDate().substring(0, 10));
        tvScheStartTime.setText(scheBean.getSchedStartDate().substring(11, 16));
        tvScheEndDate.setText(scheBean.getSchedEndDate().substring(0, 10));
        tvScheEndTime.setText(scheBean.getSchedEndDate().substring(11, 16));
        scheId = String.valueOf(scheBean.getId());
        this.publicFlag = scheBean.getSchedPublicFlag();
        spinner.setSelection(Integer.parseInt(scheBean.getSchedCategoryId()) - 1);
        if (scheBean.getProvince() > 0) {
            msProvince.setSelection(scheBean.getProvince() - 1);
        }
        mCity = scheBean.getCity();

    }

    private void setMemberData(String[] arrId, String[] arrName) {
        // With no members the participant fields stay null and the id list stays empty, which
        // keeps onClick from opening the member dialog. arrName must be at least as long as arrId.
        if (null != arrId && arrId.length > 0) {

            int number = arrId.length;
            String strSelectedItemsName = "";
            arrIsChecked = new boolean[number];
            arrItems = new String[number];
            lstSelectedItems = new ArrayList<Integer>(0);
            mapItemsIds = new HashMap<Integer, String>();
            mapItemsNames = new HashMap<Integer, String>();
            for (int i = 0; i < number; i++) {

                // Every passed member starts checked. For ids 7 and 9 named A and B, this yields
                // ids ",7,9,", text "A,B" and selected indices 0 and 1.
                arrIsChecked[i] = true;
                arrItems[i] = arrName[i];
                mapItemsIds.put(i, arrId[i]);
                mapItemsNames.put(i, arrItems[i]);
                if (i > 0) {
                    strSelectedItemsName += ",";
                }
                strSelectedItemsIds += ",";
                strSelectedItemsIds += arrId[i];
                strSelectedItemsName += arrItems[i];
                lstSelectedItems.add(i);
            }
            strSelectedItemsIds += ",";
            this.tvScheParticipant.setText(strSelectedItemsName);
        }

    }

    private void setScheduleBean() {

        if (type != null) {
            // Only an edit sends an id, taken from the schedule restored in setInitData.
            bean.setId(Long.valueOf(scheId));
        }
        bean.setSchedCategoryId(categoryId);
        bean.setSchedSite(etScheAddress.getText().toString());
        bean.setSchedMemo(etScheContent.getText().toString());
        bean.setSchedTitle(etScheTitle.getText().toString());
        bean.setSchedParticipantId(strSelectedItemsIds);
        // Dates are sent as yyyy-MM-dd HH:mm with the seconds fixed at :00.
        bean.setSchedStartDate(tvScheStartDate.getText().toString() + " " + tvScheStartTime.getText().toString() + ":00");
        bean.setSchedEndDate(tvScheEndDate.getText().toString() + " " + tvScheEndTime.getText().toString() + ":00");
        bean.setSchedPublicFlag(this.publicFlag);
        bean.setVersionType("1");
        bean.setSchedCategoryId(categoryId);
        bean.setVipType(this.getResources().getString(R.string.vip_type));
        bean.setProvince(this.mProvince);
        // mHrcId is parsed as a long, so a non-numeric value throws NumberFormatException here on
        // the UI thread.
        bean.setSchedRegId(Long.parseLong(mHrcId));
        bean.setCity(this.mCity);
    }

    private void addSchedule() {
        // Runs on the worker thread and touches no views; results reach the UI only through
        // mHandler.
        try {
            ScheduleApi scheduleApi = new ScheduleApi();
            if(type == null){
                retBean = scheduleApi.addSchedule(bean, this); 
            }else{
                retBean = scheduleApi.updateSchedule(bean, this);
            }
            
            // A null result and an exception take the same path: any pending success message is
            // removed and the failure message is sent. Its text is attached, but the handler does
            // not read it.
            if (retBean == null) {
                Message msg = mHandler.obtainMessage(SHCEDULE_ADD_FAILED, 1, 1, this.getText(R.string.error_sche_add));
                mHandler.removeMessages(0);
                mHandler.sendMessage(msg);
            }else{
                mHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            Message msg = mHandler.obtainMessage(SHCEDULE_ADD_FAILED, 1, 1, this.getText(R.string.error_sche_add));
            mHandler.removeMessages(0);
            mHandler.sendMessage(msg);
            Thread.currentThread().interrupt();
        }
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions are 0-based and category ids 1-based, so position 2 becomes "3";
            // setInitData subtracts one to go back.
            bean.setSchedCategoryId(String.valueOf(position + 1));
            categoryId = String.valueOf(position + 1);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The label and the flag change together, so the text always matches what is sent.
        if (isChecked) {
            buttonView.setText(R.string.sche_const_expose);
            this.publicFlag = "2";
        } else {
            buttonView.setText(R.string.sche_const_notexpose);
            this.publicFlag = "1";
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Called once per dialog id. Date dialogs start from the values initDate parsed; time
        // dialogs use a 12-hour view.
        Dialog dialog = null;
        switch (id) {
        case R.id.tvScheStartDate:
            dialog = new DatePickerDialog(this, this, mYear, mMonth, mDay);
            break;
        case R.id.tvScheStartTime:
            dialog = new TimePickerDialog(this, this, mHour, mMinute, false);
            break;
        case R.id.tvScheEndDate:
            dialog = new DatePickerDialog(this, this, mYear, mMonth, mDay);
            break;
        case R.id.tvScheEndTime:
            dialog = new TimePickerDialog(this, this, mHour, mMinute, false);
            break;
        case R.id.tvScheParticipant:
            dialog = this.getMemberDialog();
            break;

        default:
            break;
        }
        return dialog;
    }

    private Dialog getMemberDialog() {
        // arrIsChecked gives each row's initial state. remove is called with an Integer so it
        // removes that index value, not the element at that list position.
        return new AlertDialog.Builder(this).setMultiChoiceItems(arrItems, arrIsChecked, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                if (isChecked) {
                    if (!lstSelectedItems.contains(new Integer(whichButton))) {
                        lstSelectedItems.add(new Integer(whichButton));
                    }
                } else {
                    if (lstSelectedItems.contains(new Integer(whichButton))) {
                        lstSelectedItems.remove(new Integer(whichButton));
                    }
                }
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Rebuilds both strings from lstSelectedItems in check order, mapping indices back
                // through the maps; with none checked the ids become "," and the text is empty.
                String strSelectedItemsName = "";
                strSelectedItemsIds = "";
                int count = 0;
                for (int id : lstSelectedItems) {
                    if (count++ > 0) {
                        strSelectedItemsName += ",";
                    }
                    strSelectedItemsIds += ",";
                    strSelectedItemsIds += mapItemsIds.get(id);
                    strSelectedItemsName += mapItemsNames.get(id);
                }
                strSelectedItemsIds += ",";
                tvScheParticipant.setText(strSelectedItemsName);
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Reused dialogs keep their last values, so each showing is reset to what initDate parsed
        // from the clicked field.
        switch (id) {
        case R.id.tvScheStartDate:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        case R.id.tvScheStartTime:
            ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
            break;
        case R.id.tvScheEndDate:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        case R.id.tvScheEndTime:
            ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
            break;

        default:
            break;
        }
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The result goes to whichever date field intCurId names; start and end share these
        // values.
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        updateDisplay();
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mHour = hourOfDay;
        Log.i("mHour", String.valueOf(mHour));
        mMinute = minute;
        updateDisplay();
    }

    private void updateDisplay() {
        // Formats the shared values into the field last clicked, in the formats that setDate,
        // setTime and validate parse.
        switch (intCurId) {

        case R.id.tvScheStartDate:
            tvScheStartDate.setText(DateUtils.getDateWithFormat(mYear, mMonth, mDay, "yyyy-MM-dd"));
            break;
        case R.id.tvScheStartTime:
            tvScheStartTime.setText(DateUtils.getTimeWithFormat(mHour, mMinute, "HH:mm"));
            break;
        case R.id.tvScheEndDate:
            tvScheEndDate.setText(DateUtils.getDateWithFormat(mYear, mMonth, mDay, "yyyy-MM-dd"));
            break;
        case R.id.tvScheEndTime:
            tvScheEndTime.setText(DateUtils.getTimeWithFormat(mHour, mMinute, "HH:mm"));
            break;
        default:
            break;
        }

    }

    /**
     * Checks in order and toasts only the first failure: a non-empty title, then
     * DateUtils.isGreaterThanCurTime on the start, then DateUtils.compareTo on start and end, all
     * as yyyy-MM-dd HH:mm strings.
     */
    private boolean validate() {
        boolean isValid = false;
        if (StringUtils.isEmpty(etScheTitle.getText().toString())) {
            Toast.makeText(this, this.getText(R.string.error_empty_sche_title), Toast.LENGTH_LONG).show();
        } else {
            String startTime = tvScheStartDate.getText().toString() + " " + tvScheStartTime.getText().toString();
            String endTime = tvScheEndDate.getText().toString() + " " + tvScheEndTime.getText().toString();
            if (!DateUtils.isGreaterThanCurTime(startTime, "yyyy-MM-dd HH:mm")) {
                Toast.makeText(this, this.getText(R.string.error_sche_start), Toast.LENGTH_LONG).show();
            } else {
                if (!DateUtils.compareTo(startTime, endTime, "yyyy-MM-dd HH:mm")) {
                    Toast.makeText(this, this.getText(R.string.error_sche_date), Toast.LENGTH_LONG).show();
                } else {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    @Override
    protected void doRefresh() {

    }
    
    /**
     * Closes the screen without setting a result, as the back key below does.
     */
    public void toBack(View v){
        this.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes; repeats from a held key are ignored. The method
        // returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
}
