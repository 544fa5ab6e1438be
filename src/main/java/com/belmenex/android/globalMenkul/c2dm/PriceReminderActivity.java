/*
 * Lets the user set a price reminder for the stock named in the "STOCK NAME" intent extra, using a
 * price field and five radio choices. The submit button starts a SubmitTask, which reads the form
 * when it is created, sends a ReminderRequest off the UI thread and shows progress dialog 76 until
 * the reply arrives. On success a toast shows the server text and the screen closes; on failure
 * the text goes to dialog 78. Labels are reapplied on each resume from TradeActivity.texts.
 */
package com.belmenex.android.globalMenkul.c2dm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.NamedEntry;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class PriceReminderActivity extends TradeActivity implements View.OnClickListener {

	private EditText priceInput;

	private RadioButton radioFirst, radioSecond, radioThird, radioFourth, radioFifth;

	private Button submitButton;

	private TextView headerTitle, firstLabel, secondLabel, stockNameView;

	/**
	 * Kept so the cancel button of dialog 76 can stop the running request.
	 */
	private SubmitTask submitTask;

	@Override
	public void onClick(View v) {
		if (v.equals(this.submitButton)) {
			// The task captures the form values in its constructor, so edits made after the click
			// are not sent.
			submitTask = new SubmitTask("INSERTX");
			submitTask.execute(new String[] {});
			showDialogIfActive(PriceReminderActivity.this, 76);

		}
	}

	private void bindViews() {
		ct = (CustomTabView) findViewById(R.id.customTabView);
		this.tickerView = (TickerView) findViewById(R.id.tickerV);
		this.headerTitle = (TextView) findViewById(R.id.pageTitle);
		this.firstLabel = (TextView) findViewById(R.id.tv0);
		this.secondLabel = (TextView) findViewById(R.id.tv1);
		this.stockNameView = (TextView) findViewById(R.id.tvStock);
		this.stockNameView.setTextColor(Color.RED);
		this.priceInput = (EditText) findViewById(R.id.et);
		this.radioFirst = (RadioButton) findViewById(R.id.rb0);
		this.radioSecond = (RadioButton) findViewById(R.id.rb1);
		this.radioThird = (RadioButton) findViewById(R.id.rb2);
		this.radioFourth = (RadioButton) findViewById(R.id.rb3);
		this.radioFifth = (RadioButton) findViewById(R.id.rb4);
		this.submitButton = (Button) findViewById(R.id.btn);
	}

	/**
	 * Maps the checked radio button to the code sent to the server, in a different order from the
	 * buttons: first 3, second 5, third 2, fourth 4, fifth 1. With none checked it also returns 1.
	 */
	private int getSelectedValue() {
		if (radioFirst.isChecked()) {
			return 3;
		} else if (radioSecond.isChecked()) {
			return 5;
		} else if (radioThird.isChecked()) {
			return 2;
		} else if (radioFourth.isChecked()) {
			return 4;
		} else if (radioFifth.isChecked()) {
			return 1;
		}
		return 1;

	}

	private void applyLabels() {
		this.firstLabel.setText(TradeActivity.texts[62][languageIndex]);
		this.secondLabel.setText(TradeActivity.texts[68][languageIndex]);
		this.radioFirst.setText(TradeActivity.texts[63][languageIndex]);
		this.radioSecond.setText(TradeActivity.texts[64][languageIndex]);
		this.radioThird.setText(TradeActivity.texts[65][languageIndex]);
		this.radioFourth.setText(TradeActivity.texts[66][languageIndex]);
		this.radioFifth.setText(TradeActivity.texts[67][languageIndex]);
		this.submitButton.setText(TradeActivity.texts[69][languageIndex]);
		this.headerTitle.setText(TradeActivity.texts[74][languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index 0 uses the "_tr" layout and every other index uses the "_en" layout, so both must
		// declare the same view ids that bindViews reads.
		if (languageIndex == 0) {
			setContentView(R.layout.price_reminder_main_tr);
		} else {
			setContentView(R.layout.price_reminder_main_en);
		}
		bindViews();
		ct.attach(this);
		tickerView.setItemCount(lastStatus);

		((ImageView) findViewById(R.id.tickerlefticon)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				About.start(PriceReminderActivity.this);
			}
		});
		this.submitButton.setOnClickListener(this);
		String selectedStockName = getIntent().getStringExtra("STOCK NAME");
		stockNameView.setText(selectedStockName);

	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 76:
				final ProgressDialog pDialog = (ProgressDialog) dialog;
				StringBuilder sb = new StringBuilder();
				sb.append(translations[71][languageIndex]);
				// The trailing spaces are part of the message text.
				sb.append("...             ");
				pDialog.setMessage(sb.toString());
				// The neutral button is set again on each showing, so its listener always refers
				// to the current submitTask.
				pDialog.setButton(ProgressDialog.BUTTON_NEUTRAL, translations[16][languageIndex], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						submitTask.cancel(true);
					}
				});
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.applyLabels();
	}

	public class SubmitTask extends AsyncTask<String, String, NamedEntry> {

		ReminderRequest r;

		public SubmitTask(String insert) {

			// Runs on the UI thread, so reading the views here is allowed; the price is sent as
			// typed, without checks.
			r = new ReminderRequest(insert, deviceId, stockNameView.getText().toString(), priceInput.getText().toString(), getSelectedValue());
		}

		@Override
		protected NamedEntry doInBackground(String... params) {
			// The network call runs on the background thread, and its result is handed to
			// onPostExecute on the UI thread.
			return r.send();
		}

		@Override
		protected void onPostExecute(NamedEntry result) {
			super.onPostExecute(result);
			// The result's name is the server message and is used for both the toast and the error
			// dialog.
			logDebug(result.getName());
			try {
				PriceReminderActivity.this.dismissDialog(76);
			} catch (Exception e) {
				logError(e);
			}
			// Only a successful reply closes the screen; a failure leaves the form filled in so
			// the user can try again.
			if (result.isEnabled()) {
				Toast.makeText(PriceReminderActivity.this, result.getName(), Toast.LENGTH_LONG).show();
				finish();
			} else {
				indent = result.getName();
				showDialogIfActive(PriceReminderActivity.this, 78);
			}
		}

	}

}
