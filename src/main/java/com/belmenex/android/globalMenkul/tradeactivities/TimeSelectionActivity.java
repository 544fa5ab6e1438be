/*
 * Lets the user pick a start date and an end date with DatePickerDialogs, and closes when Done is
 * tapped. bindViews sets both dates to today. Tapping a row opens a dialog seeded from the stored
 * fields, and its listener writes the choice back through setStartDate or setEndDate, which update
 * both the fields and the label. Months are stored zero-based, as Calendar and DatePicker use
 * them, and shifted by one only for display.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;

import java.util.Calendar;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class TimeSelectionActivity extends TradeActivity implements OnClickListener {
	private TextView titleView;
	private RelativeLayout startTimeRow;
	private RelativeLayout endTimeRow;
	private TextView startTimeText;
	private TextView endTimeText;
	private Button doneButton;

	/**
	 * The start and end defaults are overwritten in bindViews before any dialog can read them.
	 */
	private int startYear = 1970;
	private int startMonth = 1;
	private int startDay = 1;

	OnDateSetListener startDateListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			setStartDate(year, monthOfYear, dayOfMonth);
		}
	};

	private int endYear = 1970;
	private int endMonth = 1;
	private int endDay = 1;

	OnDateSetListener endDateListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			setEndDate(year, monthOfYear, dayOfMonth);
		}
	};

	private void bindViews() {
		ct = (CustomTabView) findViewById(R.id.customTabView);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		titleView = (TextView) findViewById(R.id.pageTitle);
		startTimeRow = (RelativeLayout) findViewById(R.id.startTimeRL);
		endTimeRow = (RelativeLayout) findViewById(R.id.endTimeRL);
		startTimeText = (TextView) findViewById(R.id.startTimeTV);
		endTimeText = (TextView) findViewById(R.id.endTimeTV);
		doneButton = (Button) findViewById(R.id.timeSelectionDone);

		// Calendar instance to display current date at start
		Calendar c = Calendar.getInstance();

		// The setters write to startTimeText and endTimeText, so these calls must come after the
		// views are found.
		setStartDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		setEndDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		startTimeRow.setOnClickListener(this);
		endTimeRow.setOnClickListener(this);
		doneButton.setOnClickListener(this);
	}

	/**
	 * Pads single-digit parts to two digits; day 5, month 3, year 2024 with "." gives
	 * "05.03.2024". The year is padded only below 10.
	 */
	private String formatDate(int day, int month, int year, String separator) {
		return (day < 10 ? ("0" + day) : day) + separator + (month < 10 ? ("0" + month) : month) + separator
				+ (year < 10 ? ("0" + year) : year);
	}

	/**
	 * Keeps the zero-based month so the dialog can reopen on it. The label adds one, so (2024, 0,
	 * 15) shows "15.01.2024".
	 */
	private void setEndDate(int year, int month, int day) {
		endYear = year;
		endMonth = month;
		endDay = day;

		// Date dizilimini tersten aldýk.
		endTimeText.setText(formatDate(day, month + 1, year, "."));
	}

	private void setStartDate(int year, int month, int day) {
		startYear = year;
		startMonth = month;
		startDay = day;

		// Date dizilimini tersten aldýk.
		startTimeText.setText(formatDate(day, month + 1, year, "."));
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other id are ignored.
		switch (v.getId()) {
		case R.id.startTimeRL:
			new DatePickerDialog(TimeSelectionActivity.this, startDateListener, startYear, startMonth, startDay).show();
			break;
		case R.id.endTimeRL:
			new DatePickerDialog(TimeSelectionActivity.this, endDateListener, endYear, endMonth, endDay).show();
			break;
		case R.id.timeSelectionDone:
			// Done only finishes; no result is set here.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_time_selection);

		bindViews();

		ct.attach(this);
		tickerView.setItemCount(BaseActivity.lastStatus);
		((ImageView) findViewById(R.id.tickerlefticon)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				About.start(TimeSelectionActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Check if user is logged in
		if (!SessionManager.getInstance().isLoggedIn()) {
			// Return so the title is not set on a finishing activity.
			finish();
			return;
		}

		// Set on each resume from texts[178], so a language change shows on return.
		titleView.setText(texts[178][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
	}
}
