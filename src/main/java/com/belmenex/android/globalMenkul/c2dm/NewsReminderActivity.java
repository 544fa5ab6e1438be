/*
 * Shows the user's news reminders as a list of rows and keeps that list in sync with the server
 * through ReminderTask calls that carry an operation code: "4" fetches the list, "1" adds a symbol
 * and "3" removes one. Each resume shows progress dialog 76 and starts a fetch. Add and remove
 * results feed the shared taskCallback, which starts a fresh fetch, and only the fetch result
 * fills the adapter and closes the progress dialog. Symbols to add come back from ChooseMarket
 * through onActivityResult. Removal goes through row delete buttons, selectedIndex and
 * confirmation dialog 82.
 */
package com.belmenex.android.globalMenkul.c2dm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.activities.ChooseMarket;
import com.belmenex.android.globalMenkul.listener.KeyValueListener;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.model.NamedEntry;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import java.util.Vector;

import belmenex.main.View.CustomTabView;

public class NewsReminderActivity extends BaseActivity {

	private ListView stockListView;
	private TextView titleView;
	private Button doneButton;

	/**
	 * One field per operation so that the cancel button of dialog 76 can stop whichever of them is
	 * still running.
	 */
	private ReminderTask addTask;
	private ReminderTask eraseTask;
	private ReminderTask fetchTask;

	public RowAdapter adapter;

	/**
	 * Last list received from a "4" fetch; each row is a String array whose element 0 is the
	 * symbol shown and sent for removal.
	 */
	private String[][] newsRows;

	/**
	 * Row picked by a delete button; dialogs 82 and the erase task read it, so it must be set
	 * before dialog 82 is shown.
	 */
	private int selectedIndex = -1;

	private ImageButton addStockButton;

	/**
	 * Message for dialog 71, while infoMessage holds the server's failure text for dialog 66; both
	 * are reapplied in onPrepareDialog.
	 */
	private String alertMessage2;
	private String infoMessage;

	private CustomTabView tabView;

	/**
	 * Called on each full resume so the labels follow the current languageIndex.
	 */
	public void refreshTexts() {
		this.doneButton.setText(translations[122][languageIndex]);
		this.titleView.setText(TradeActivity.texts[90][languageIndex].toUpperCase(getCurrentLocale()));
	}

	/**
	 * GET GUI-ELEMENTS FROM XML-RESOURCE-FILE
	 */
	private void getGuiElements() {
		getResources();
		// GET BOTTOM NAV. BAR
		tabView = (CustomTabView) findViewById(R.id.bottomBar);
		tabView.attach(this);
		// GET DONE BUTTON
		this.doneButton = (Button) findViewById(R.id.perPrefDoneBtn);
		// GET ADD STOCK BUTTON
		this.addStockButton = (ImageButton) findViewById(R.id.perDuzAddStockBtn);
		// The add and done buttons share one listener, which tells them apart by view identity.
		this.addStockButton.setOnClickListener(viewClickListener);

		// GET TITLE VIEW
		this.titleView = (TextView) findViewById(R.id.pageTitle);

		// GET LIST VIEW
		this.stockListView = (ListView) findViewById(R.id.list);
		this.doneButton.setOnClickListener(viewClickListener);
		// The adapter starts empty and is filled only by a successful "4" result in taskCallback.
		this.adapter = new RowAdapter();
		this.stockListView.setAdapter(this.adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_alarm_main);
		getGuiElements();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Each id is built only once; later showings go through onPrepareDialog, which refreshes
		// the texts that may have changed since.
		switch (id) {
			case 71:
				AlertDialog.Builder liveAlert = new AlertDialog.Builder(this);
				liveAlert.setMessage(this.alertMessage2);
				liveAlert.setCancelable(false);
				liveAlert.setNeutralButton(translations[15][languageIndex], new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog liveDialog = liveAlert.create();
				return liveDialog;

			case 76:
				ProgressDialog newsNetworkProgress = new ProgressDialog(this);
				newsNetworkProgress.setMessage(translations[71][languageIndex] + "...");
				newsNetworkProgress.setIndeterminate(true);
				newsNetworkProgress.setCancelable(false);
				// Left empty on purpose: onPrepareDialog replaces the button's click handling with
				// one that also cancels the running tasks.
				newsNetworkProgress.setButton(ProgressDialog.BUTTON_NEUTRAL, translations[16][languageIndex], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				newsNetworkProgress.setIcon(getResources().getDrawable(ThemeManager.getInstance().getIconResId()));
				return newsNetworkProgress;

			case 66:
				AlertDialog.Builder exitAlert = new AlertDialog.Builder(this);
				exitAlert.setMessage(this.infoMessage);
				exitAlert.setCancelable(false);
				exitAlert.setNeutralButton(translations[15][languageIndex], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialogNRA = exitAlert.create();
				return dialogNRA;

			case 82:
				AlertDialog.Builder removeAlert = new AlertDialog.Builder(this);
				// Placeholder title and message, replaced in onPrepareDialog with the selected
				// symbol and the confirmation text.
				removeAlert.setMessage("   ");
				removeAlert.setCancelable(true);
				removeAlert.setTitle("   ");
				removeAlert.setPositiveButton(translations[15][languageIndex], this.dialogClickListener);
				removeAlert.setNegativeButton(translations[16][languageIndex], this.dialogClickListener);
				AlertDialog dialognra = removeAlert.create();
				return dialognra;

			default:
				return super.onCreateDialog(id);
		}
	}

	/**
	 * Handles the buttons of removal dialog 82: positive starts a "3" task for the selected row's
	 * symbol, and negative only closes the dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					showDialogIfActive(NewsReminderActivity.this, 76);
					// The result comes back through taskCallback, which then refetches the list.
					eraseTask = new ReminderTask(taskCallback, adapter.getItem(selectedIndex)[0], "3");
					eraseTask.execute(new String[] {});
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};

	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.equals(doneButton)) {
				finish();
			} else if (view.equals(addStockButton)) {
				int maxCount = AppConfig.getInstance().getMaxNewsReminderCount();
				// the list is full: show the limit message instead of opening the market chooser
				if (adapter.getCount() >= maxCount) {
					indent = String.format(translations[124][languageIndex], Integer.valueOf(maxCount));
					showDialogIfActive(NewsReminderActivity.this, 78);
					return;
				}
				Intent intent = new Intent(NewsReminderActivity.this, ChooseMarket.class);
				// Request code 14 is what onActivityResult checks for.
				startActivityForResult(intent, 14);
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Detached here and reattached in onResume, so service callbacks reach this screen only
		// while it is in the foreground.
		DataService.clearListener(this);
	}

	protected void onResume() {
		super.onResume();
		// When isReady is set, one resume is skipped and the flag cleared, so neither the texts
		// nor the list are refreshed.
		if (isReady) {
			isReady = false;
			return;
		}
		this.refreshTexts();
		dataService = DataService.attachListener(this, 1);

		// onClose is called without returning, so the fetch below still starts.
		if (!isNetworkConnected(getBaseContext())) {
			onClose();
		}
		NewsReminderActivity.this.showDialogIfActive(NewsReminderActivity.this, 76);
		// Operation "4" with no symbol fetches the full reminder list.
		fetchTask = new ReminderTask(taskCallback, null, "4");
		fetchTask.execute(new String[] {});
	}

	/**
	 * Receives the results of all three operations; isEnabled marks success and getCode tells
	 * which operation it was.
	 */
	KeyValueListener taskCallback = new KeyValueListener() {
		@Override
		public void onValueSet(String key, Object data) {
			NamedEntry result = (NamedEntry) data;
			try {
				if (result.isEnabled()) {
					if (result.getCode().equals("1")) {
						// After an add, the progress dialog stays open and the list is fetched
						// again; only the "4" branch closes it.
						fetchTask = new ReminderTask(this, null, "4");
						fetchTask.execute(new String[] {});
					} else if (result.getCode().equals("2")) {
					} else if (result.getCode().equals("3")) {
						fetchTask = new ReminderTask(this, null, "4");
						fetchTask.execute(new String[] {});
					} else if (result.getCode().equals("4")) {

						try {
							NewsReminderActivity.this.dismissDialog(76);
						} catch (Exception ex) {
							logError(ex);
						}
						// The rows are replaced, not merged, so the adapter always mirrors the
						// latest server list.
						newsRows = (String[][]) result.getPayload();

						adapter.clearRows();
						for (int i = 0; i < newsRows.length; i++) {
							adapter.addRow(newsRows[i]);
						}

					}

				} else {

					// On any failure, progress is closed, the server's text is shown in dialog 66
					// and the list is emptied.
					try {
						NewsReminderActivity.this.dismissDialog(76);
					} catch (Exception ex) {
					}

					infoMessage = result.getName();
					NewsReminderActivity.this.showDialogIfActive(NewsReminderActivity.this, 66);

					try {
						adapter.clearRows();
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
				logError(ex);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 14) {
			// 904 from ChooseMarket carries the symbols picked in AddStock (the whole personal page
			// list) under "addStock".
			if (resultCode == 904) {
				try {
					// A missing intent or extra throws and is caught below, so nothing is added.
					for (String symbolName : data.getExtras().getStringArrayList("addStock")) {
						boolean unique = true;
						for (int i = 0, t = adapter.getCount(); i < t; i++) {
							// matches treats symbolName as a regular expression that must cover
							// the whole row name, so a symbol already listed is skipped.
							if (adapter.getItem(i)[0].matches(symbolName)) {
								unique = false;
								break;
							}
						}
						if (unique) {
							// Each new symbol starts its own add task, and each result triggers
							// its own refetch, so several picks cause several fetches.
							this.showDialogIfActive(NewsReminderActivity.this, 76);
							this.addTask = new ReminderTask(taskCallback, symbolName, "1");
							this.addTask.execute(new String[] {});
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the rows in memory and renders each with its symbol and a delete button.
	 */
	public class RowAdapter extends BaseAdapter {

		Vector<String[]> rows;

		public RowAdapter() {
			rows = new Vector<String[]>(1);
		}

		public void addRow(String[] row) {
			this.rows.add(row);
			this.notifyDataSetChanged();
		}

		public void clearRows() {
			this.rows.removeAllElements();
			this.notifyDataSetChanged();
		}

		public String[] getItem(int position) {
			// An index outside 0..size-1 throws ArrayIndexOutOfBoundsException, for example when
			// selectedIndex is still -1.
			return rows.elementAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getCount() {
			return rows.size();
		}

		/**
		 * Recycled row views are reused, so the text and delete listener are set again on every
		 * call for the current position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row;
			if (convertView != null) {
				row = convertView;
			} else {
				row = getLayoutInflater().inflate(R.layout.news_alarm_row, parent, false);
			}
			TextView textView = (TextView) row.findViewById(R.id.perDuzListText);
			textView.setText(getItem(position)[0]);
			Button deleteButton = (Button) row.findViewById(R.id.perDuzListEraseBtn);
			deleteButton.setText(translations[22][languageIndex]);
			// A new listener is made on each bind so that it captures the position now shown, not
			// the one a recycled view had before.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NewsReminderActivity.this.selectedIndex = position;
					showDialogIfActive(NewsReminderActivity.this, 82);
				}
			});
			return row;
		}
	}

	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 76:
				final ProgressDialog pDialog = (ProgressDialog) dialog;
				StringBuilder sb = new StringBuilder();
				sb.append(translations[71][languageIndex]);
				sb.append("...");
				pDialog.setMessage(sb.toString());
				// Replacing the button's view listener stops the dialog's own neutral handling, so
				// this code dismisses the dialog itself before cancelling any task that is still
				// running.
				pDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pDialog.dismiss();
						if (fetchTask != null && !fetchTask.isCancelled())
							fetchTask.cancel(true);
						if (addTask != null && !addTask.isCancelled())
							addTask.cancel(true);
						if (eraseTask != null && !eraseTask.isCancelled())
							eraseTask.cancel(true);
					}
				});
				pDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setText(NewsReminderActivity.translations[16][NewsReminderActivity.languageIndex]);
				break;
			case 71:
				final AlertDialog aDialog = (AlertDialog) dialog;
				aDialog.setMessage(this.alertMessage2);
				aDialog.getButton(ProgressDialog.BUTTON_NEUTRAL).setText(NewsReminderActivity.translations[15][NewsReminderActivity.languageIndex]);
				break;
			case 82:
				AlertDialog dialogRemoveAlert = (AlertDialog) dialog;
				// The title names the symbol of the row whose delete button was pressed.
				dialogRemoveAlert.setTitle(this.adapter.getItem(this.selectedIndex)[0]);
				dialogRemoveAlert.setMessage(translations[107][languageIndex]);
				break;
			case 66:
				AlertDialog alertNRA = (AlertDialog) dialog;
				alertNRA.setMessage(this.infoMessage);
				alertNRA.getButton(ProgressDialog.BUTTON_NEUTRAL).setText(NewsReminderActivity.translations[15][NewsReminderActivity.languageIndex]);
				break;
		}
	}

	@Override
	public void onServiceBound(DataService dataS) {
		// Keeps the service handed over by the base class when binding completes.
		this.dataService = dataS;
	}
}
