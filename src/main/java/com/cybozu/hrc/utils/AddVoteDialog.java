/*
 * Collects a new vote in a dialog: a title, a deadline date, two or three dated time options and
 * two place options, then hands them as a CVoteBean to the registered AddVoteListener. onCreate
 * builds two time rows and two place rows, and the add and delete buttons grow or shrink the time
 * rows between two and three. Clicking or focusing a date, time or deadline field records which
 * field is being edited and opens a picker. The picker's onDateSet or onTimeSet callback then
 * writes the result back into that field. Static fields carry the last title, the last places and
 * every distinct place entered over to the next dialog.
 */
package com.cybozu.hrc.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cybozu.hrc.R;
import com.cybozu.hrc.bean.json.CVoteBean;

import java.util.ArrayList;
import java.util.LinkedList;

public class AddVoteDialog extends Dialog implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener, TimePickerDialog.OnTimeSetListener {
	/**
	 * Last accepted title and place texts. They are static so a later dialog starts prefilled, and
	 * they are set only in the OK branch.
	 */
	private static String titleC= null;
	private static String locC1 = null;
	private static String locC2= null;
	private Context mContext;
	private EditText mVoteTitle;
	private TextView mLeadlineDt;
	private LinearLayout mVoteItemTimeLay;
	private LinearLayout mVoteItemLocLay;
	/**
	 * Parallel lists indexed by time-row position: each row's view, date field and time field sit
	 * at the same index, which also equals each field's tag.
	 */
	private LinkedList<View> mItemViewList;
	private LinkedList<TextView> mItemViewListEditText;
	/**
	 * Place fields by row, 0 for the first place and 1 for the second.
	 */
	private LinkedList<AutoCompleteTextView> mItemViewListEditLocText;
	private LinkedList<TextView> mItemViewListEditTimeText;
	private LayoutInflater mInflater;
	private Button addVoteItemBtn;
	private Button delVoteItemBtn;
	private Button okBtn;
	private Button cancelBtn;
	/**
	 * Working values for the pickers, filled just before a picker opens and again when it reports
	 * a choice.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Number of time rows currently shown, kept at 2 or 3 after onCreate. It is also the index
	 * given to the next row built.
	 */
	private int itemSize = 0;
	private String vote_title;
	private String vote_leadline;
	private String vote_item1;
	private String vote_item2;
	private String vote_item3;
	private String vote_item4;
	private String vote_item5;
	/**
	 * Row labels. Time rows use at most the first three and place rows the first two.
	 */
	private String itemName[] = { "A", "B", "C", "D", "E" };
	private AddVoteListener mAddVoteListener;
	/**
	 * Set before a picker opens. isFTimeEdit tells onDateSet whether to fill a time row's date
	 * (true) or the deadline (false), and postionTimeEdit is the row index read from the clicked
	 * field's tag.
	 */
	private boolean isFTimeEdit = false;
	private int postionTimeEdit = 0;
	/**
	 * Distinct non-empty places entered in any dialog. The place fields' autocomplete adapters
	 * read their suggestions from it.
	 */
	public static ArrayList<String> locArry= new ArrayList<String>();
	/**
	 * Receives the filled vote when OK is pressed; the dialog dismisses itself right after the
	 * call.
	 */
	public interface AddVoteListener {
		void onSendData(CVoteBean cbean);
	}

	/**
	 * Only prepares empty row lists and the inflater; no views exist until onCreate runs.
	 */
	public AddVoteDialog(Context context) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mItemViewList = new LinkedList<View>();
		mItemViewListEditText = new LinkedList<TextView>();
		mItemViewListEditLocText = new LinkedList<AutoCompleteTextView>();
		mItemViewListEditTimeText = new LinkedList<TextView>();
		vote_item1 = null;
		vote_item2 = null;
		vote_item3 = null;
		vote_item4 = null;
		vote_item5 = null;
	}

	/**
	 * Same setup as the one-argument constructor, with a dialog theme passed to Dialog.
	 */
	public AddVoteDialog(Context context, int theme) {
		super(context, theme);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mItemViewList = new LinkedList<View>();
		mItemViewListEditText = new LinkedList<TextView>();
		mItemViewListEditLocText = new LinkedList<AutoCompleteTextView>();
		mItemViewListEditTimeText = new LinkedList<TextView>();
		vote_item1 = null;
		vote_item2 = null;
		vote_item3 = null;
		vote_item4 = null;
		vote_item5 = null;
	}
	public void setAddVoteListener(AddVoteListener listener) {
		mAddVoteListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.create_vote_dialog);
		mVoteItemTimeLay = (LinearLayout) findViewById(R.id.vote_item__time_layout);
		// itemSize counts rows as they are built, so setTimeEditData and the tags see indexes 0
		// and 1.
		itemSize = 0;
		while (itemSize < 2) {
			View view = mInflater.inflate(R.layout.c_vote_item,
					null, false);
			TextView tview = (TextView) view.findViewById(R.id.vote_item_id);
			tview.setTag(itemSize);
			tview.setText(itemName[itemSize]);
			
			TextView eview = (TextView) view
					.findViewById(R.id.vote_item_content);
			eview.setTag(itemSize);
			// setTimeEditData reads itemSize, so it must run before itemSize is incremented below.
			setTimeEditData(eview);
			eview.setOnFocusChangeListener(this);
			eview.setOnClickListener(this);
			
			TextView etview = (TextView) view
					.findViewById(R.id.vote_item_time_content);
			etview.setTag(itemSize);
			etview.setText("00:00");
			etview.setOnFocusChangeListener(this);
			etview.setOnClickListener(this);
			
			// Inserting at itemSize keeps the three lists aligned with the tag just set on the
			// fields.
			mItemViewListEditTimeText.add(itemSize, etview);
			mItemViewListEditText.add(itemSize, eview);
			mItemViewList.add(itemSize, view);
			mVoteItemTimeLay.addView(view);
			itemSize++;
		}
		mVoteItemLocLay = (LinearLayout) findViewById(R.id.vote_item_loc_layout);
		for(int i = 0; i < 2; i++)
		{
			View view = mInflater.inflate(R.layout.c_vote_loc_item,
					null, false);
			TextView locTvView = (TextView) view.findViewById(R.id.vote_item_id_loc);
			locTvView.setTag(i);
			
			locTvView.setText(itemName[i]);
			
			AutoCompleteTextView eview = (AutoCompleteTextView) view
					.findViewById(R.id.vote_item_content_loc);
			
			// Each place field gets its own adapter over the shared static locArry, so places
			// accepted earlier are offered as suggestions.
			ArrayAdapter<String> ad = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, locArry);
			eview.setAdapter(ad);
			// Row 0 restores the last accepted first place and row 1 the second; both always get
			// the same hint text.
			if(i == 0){
				if(locC1 != null)
				eview.setText(locC1);
				eview.setHint("请输入地点...");
			}else if (i==1){
				if(locC2 != null)
				eview.setText(locC2);
				eview.setHint("请输入地点...");
			}
			
			mItemViewListEditLocText.add(i, eview);
			mVoteItemLocLay.addView(view);
		}
		
		addVoteItemBtn = (Button) findViewById(R.id.add_vote_item_btn);
		addVoteItemBtn.setOnClickListener(this);
		
		mLeadlineDt = (TextView) findViewById(R.id.c_vote_dealine_dt);
		// The deadline starts at a DateUtils default in yyyy-MM-dd form and can be changed through
		// its own date picker.
		mLeadlineDt.setText(DateUtils.getFiveLastData("yyyy-MM-dd"));
		mLeadlineDt.setOnClickListener(this);
		
		delVoteItemBtn = (Button) findViewById(R.id.del_vote_item_btn);
		delVoteItemBtn.setOnClickListener(this);

		okBtn = (Button) findViewById(R.id.c_vote_ok_btn);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.c_vote_cancel_btn);
		cancelBtn.setOnClickListener(this);
		
		mVoteTitle = (EditText) findViewById(R.id.c_vote_title);
		// Prefills the last accepted title, if any.
		if(titleC != null)
		mVoteTitle.setText(titleC);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_vote_item_btn:	
			// Caps the time rows at three, labelled A to C. Here itemSize is both the row count
			// and the index of the new row.
			if (itemSize < 3) {
				View view = mInflater.inflate(R.layout.c_vote_item,
						null, false);
				TextView tview = (TextView) view.findViewById(R.id.vote_item_id);
				tview.setTag(itemSize);
				tview.setText(itemName[itemSize]);
				TextView eview = (TextView) view
						.findViewById(R.id.vote_item_content);
				eview.setTag(itemSize);
				setTimeEditData(eview);
				eview.setOnFocusChangeListener(this);
				eview.setOnClickListener(this);
				TextView etview = (TextView) view
						.findViewById(R.id.vote_item_time_content);
				etview.setTag(itemSize);
				etview.setText("00:00");
				etview.setOnFocusChangeListener(this);
				etview.setOnClickListener(this);
				mItemViewListEditTimeText.add(itemSize, etview);
				mItemViewListEditText.add(itemSize, eview);
				mItemViewList.add(itemSize, view);
				mVoteItemTimeLay.addView(view);
				itemSize++;
			}
			break;
		case R.id.del_vote_item_btn:
			// At least two rows always remain. itemSize is decremented first so it points at the
			// last row, which is then removed from the layout and from all three lists.
			if (mItemViewList.size() > 2) {
				itemSize--;
				mVoteItemTimeLay.removeView(mItemViewList.get(itemSize));
				mItemViewListEditText.remove(itemSize);
				mItemViewListEditTimeText.remove(itemSize);
				mItemViewList.remove(itemSize);
			}
			break;
		case R.id.vote_item_content:
			// A time row's date picker starts at today, not at the field's current text.
			// isFTimeEdit true plus the row index from the tag route the chosen date back to this
			// row.
			mYear = DateUtils.getYearFromString(DateUtils.getCurrentDate("yyyy-MM-dd"),"yyyy-MM-dd");
			mMonth =DateUtils.getMonthFromString(DateUtils.getCurrentDate("yyyy-MM-dd"),"yyyy-MM-dd");
			mDay = DateUtils.getDayFromString(DateUtils.getCurrentDate("yyyy-MM-dd"),"yyyy-MM-dd");
			isFTimeEdit = true;
			postionTimeEdit = Integer.valueOf(v.getTag().toString());
			new DatePickerDialog(mContext,
					this, mYear, mMonth, mDay).show();
			break;
		case R.id.c_vote_dealine_dt:
			// The deadline picker starts at the date already shown, parsed with the same
			// yyyy-MM-dd pattern it is written in.
			mYear = DateUtils.getYearFromString(mLeadlineDt.getText().toString(),"yyyy-MM-dd");
			mMonth =DateUtils.getMonthFromString(mLeadlineDt.getText().toString(),"yyyy-MM-dd");
			mDay = DateUtils.getDayFromString(mLeadlineDt.getText().toString(),"yyyy-MM-dd");
			isFTimeEdit = false;
			new DatePickerDialog(mContext,
					this, mYear, mMonth, mDay).show();
			break;

		case R.id.vote_item_time_content:
			// The time picker starts at the current time, and false asks for a 12-hour picker. The
			// row index comes from the tag because all time fields share one id.
			mHour = DateUtils.getHourFromString(DateUtils.getCurrentDate("HH:mm"),"HH:mm");
			mMinute =DateUtils.getMinuteFromString(DateUtils.getCurrentDate("HH:mm"),"HH:mm");
			postionTimeEdit = Integer.valueOf(v.getTag().toString());
			new TimePickerDialog(mContext,
					this, mHour, mMinute, false).show();
			break;
		case R.id.c_vote_ok_btn:
			// An empty title or the literal text null becomes a fixed default title that is not
			// remembered. Any other title is stored in titleC for the next dialog.
			vote_title = mVoteTitle.getText().toString();
			if(!vote_title.equals("") && !vote_title.equals("null"))
			{
				titleC = vote_title;
			}
			else{
				vote_title = "碰头";
			}
			vote_leadline = mLeadlineDt.getText().toString();
			// Each time option is the date text, two spaces, then the time text; for example, a
			// time of 18:30 gives the date followed by "  18:30". With only two rows, item3 keeps
			// its earlier value, which is null in a fresh dialog.
			for (int i = 0; i < mItemViewList.size(); i++) {
				switch (i) {
				case 0:
					vote_item1 = mItemViewListEditText.get(0).getText()
							.toString() +"  " +mItemViewListEditTimeText.get(0).getText().toString();
					break;
				case 1:
					vote_item2 = mItemViewListEditText.get(1).getText()
							.toString() +"  " + mItemViewListEditTimeText.get(1).getText().toString();
					break;
				case 2:
					vote_item3 = mItemViewListEditText.get(2).getText()
							.toString() +"  " + mItemViewListEditTimeText.get(2).getText().toString();
					break;
				default:
					break;
				}
			}
			// Places map to item4 and item5. Empty or literal null text becomes null, while real
			// text is remembered for the next dialog and added once to locArry.
			for(int i = 0; i < mItemViewListEditLocText.size(); i++)
			{
				switch (i) {
				case 0:
					vote_item4 = mItemViewListEditLocText.get(0).getText().toString();
					if(vote_item4.equals("") || vote_item4.equals("null"))
						vote_item4 = null;
					else{
						locC1 = vote_item4;
						addToLocArry(vote_item4);
					}
					break;
				case 1:
					vote_item5 = mItemViewListEditLocText.get(1).getText().toString();
					if(vote_item5.equals("") || vote_item5.equals("null"))
						vote_item5 = null;
					else{
						locC2 = vote_item5;
						addToLocArry(vote_item5);
					}
					break;
				default:
					break;
				}
			}
			CVoteBean cbean = new CVoteBean();
			cbean.setTitle(vote_title);
			cbean.setLeadline(vote_leadline);
			cbean.setItem1(vote_item1);
			cbean.setItem2(vote_item2);
			cbean.setItem3(vote_item3);
			cbean.setItem4(vote_item4);
			cbean.setItem5(vote_item5);
			// setAddVoteListener must have been called before OK, since the listener is called
			// here without a check.
			mAddVoteListener.onSendData(cbean);
			dismiss();
			break;
		case R.id.c_vote_cancel_btn:
			dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * Adds a place only if an equal string is not already present, which keeps the suggestion list
	 * free of duplicates.
	 */
	public void addToLocArry(String data)
	{
		if(!locArry.contains(data))
			locArry.add(data);
	}
	/**
	 * Fills a new time row's date with a DateUtils default chosen by the current itemSize: rows 0,
	 * 1 and 2 get getOneLastData, getTwoLastData and getThreeLastData, and any other value leaves
	 * the text unchanged.
	 */
	public void setTimeEditData(TextView view) {
		switch (itemSize) {
		case 0:
			view.setText(DateUtils.getOneLastData("yyyy-MM-dd"));
			break;
		case 1:
			view.setText(DateUtils.getTwoLastData("yyyy-MM-dd"));
			break;
		case 2:
			view.setText(DateUtils.getThreeLastData("yyyy-MM-dd"));
			break;
		default:
			break;
		}
	}

	/**
	 * Serves both kinds of date picker. isFTimeEdit, set when the picker was opened, decides
	 * whether the row at postionTimeEdit or the deadline receives the date, written as yyyy-MM-dd.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		if(isFTimeEdit)
		{
			mItemViewListEditText.get(postionTimeEdit).setText(
					DateUtils.getDateWithFormat(mYear, mMonth,
							mDay, "yyyy-MM-dd"));
		}else{
			mLeadlineDt.setText(DateUtils.getDateWithFormat(mYear, mMonth,
					mDay, "yyyy-MM-dd"));
		}
	}

	/**
	 * Every key goes on to the dialog's own handling, so back cancels the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			int status = event.getRepeatCount();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Gaining focus on a date or time field opens the same picker as a click, with the same start
	 * values and routing state.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			switch(v.getId()){
			case R.id.vote_item_content:
				mYear = DateUtils.getYearFromString(DateUtils.getCurrentDate("yyyy-MM-dd"),"yyyy-MM-dd");
				mMonth =DateUtils.getMonthFromString(DateUtils.getCurrentDate("yyyy-MM-dd"),"yyyy-MM-dd");
				mDay = DateUtils.getDayFromString(DateUtils.getCurrentDate("yyyy-MM-dd"),"yyyy-MM-dd");
				isFTimeEdit = true;
				postionTimeEdit = Integer.valueOf(v.getTag().toString());
				new DatePickerDialog(mContext,
						this, mYear, mMonth, mDay).show();
				break;
			case R.id.vote_item_time_content:
				mHour = DateUtils.getHourFromString(DateUtils.getCurrentDate("HH:mm"),"HH:mm");
				mMinute =DateUtils.getMinuteFromString(DateUtils.getCurrentDate("HH:mm"),"HH:mm");
				postionTimeEdit = Integer.valueOf(v.getTag().toString());
				new TimePickerDialog(mContext,
						this, mHour, mMinute, false).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Writes the chosen time as HH:mm into the time field of the row recorded in postionTimeEdit.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		mHour = hourOfDay;
		mMinute = minute;
		mItemViewListEditTimeText.get(postionTimeEdit).setText(
				DateUtils.getTimeWithFormat(mHour, mMinute,"HH:mm"));
	}
}
