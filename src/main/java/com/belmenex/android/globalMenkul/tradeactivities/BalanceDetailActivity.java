/*
 * Shows the selected account's balance breakdown as a two-column label and value list. Each
 * resume, or a tap on the title button, shows progress dialog 68 and runs a SymbolDetailTask. Its
 * callback stores the returned table, rebuilds the rows from the session's positions and then
 * starts a ListTask. When that task returns a non-empty string, it is inserted as one more row
 * before the last. The adapter shows the list built by fillRows, and setData keeps it empty while
 * accountInfo is null. Resuming without a login finishes the activity and opens TradeLogin.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.network.task.ListTask;
import app.network.task.SymbolDetailTask;
import app.trade.model.NamedValue;
import app.trade.model.NamedValueTable;
import app.trade.model.PositionRow;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import c.d.a.a.portfolio.PortfolioSummary;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.OrderPreferences;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.util.ArrayList;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class BalanceDetailActivity extends TradeActivity implements View.OnClickListener {

	/**
	 * Holds the most recently started detail task. It is replaced on each resume or title tap, and
	 * cancelled on pause and from the progress dialog's neutral button.
	 */
	private SymbolDetailTask balanceTask;
	private LinearLayout bottomView;
	private Button titleButton;
	/**
	 * Set only by a successful balance callback. While it is null, fillRows adds no account rows
	 * and setData empties the adapter.
	 */
	private NamedValueTable accountInfo;
	private ListView balanceList;

	BalanceAdapter adapter;
	/**
	 * Holds the orientation value read in onCreate, which initViews uses: 0 shows the bottom view
	 * and tab view, and any other value hides both. Being static, it is shared across instances.
	 */
	public static int layoutMode;

	/**
	 * Any status code other than 1 closes the progress dialog, stores the error text in message
	 * and shows dialog 66. On success the rows are rebuilt before the second request starts, so
	 * the extra row has a list to be inserted into.
	 */
	private Callback<NamedValueTable, PositionRow> balanceCallback = new Callback<NamedValueTable, PositionRow>() {
		@Override
		public void invoke(ServiceResult status, NamedValueTable ai,
				PositionRow[] initialRows) {
			if (status.getCode() != 1) {
				try {
					// dismissDialog throws when the dialog was never shown. The exception is
					// ignored so the error dialog still appears.
					dismissDialog(68);
				} catch (Exception e) {
				}
				message = ErrorMessages.getMessage(status);
				showDialogIfActive(BalanceDetailActivity.this,
						66);
				return;
			}
			
			accountInfo = ai;
			// Positions come from the session, not from the callback's initialRows argument.
			fillRows(getSession().getPositions());

			// The progress dialog stays open until this follow-up request returns, and it is
			// closed whatever the status.
			new ListTask(getSession(), new Callback<String, Object>() {
				@Override
				public void invoke(ServiceResult status, String remaining,
						Object[] rows) {
					try {
						dismissDialog(68);
					} catch (Exception e) {
					}

					// A null or empty string adds nothing. Otherwise the row goes before the last
					// item: with five rows it is inserted at index 4 and the former last row moves
					// to index 5, and with an empty list it becomes index 0.
					if (remaining != null && remaining.length() > 0) {
						NamedValue nvdo = new NamedValue();
						nvdo.setLabel("Kullan\u0131labilir G\u00fcni\u00e7i \u0130\u015flem Limiti");
						nvdo.setValue(remaining);
						if (adapter.getCount()>0)
							adapter.insertRow(nvdo,(adapter.getCount()-1));
						else
							adapter.insertRow(nvdo,0);
					}
				}
			}).execute();
		}
	};

	/**
	 * Must run after setContentView and before onCreate uses ct and tickerView.
	 */
	private void initViews() {
		bottomView = (LinearLayout) findViewById(R.id.tradeBottomView);
		ct = (CustomTabView) findViewById(R.id.customTabView);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		titleButton = (Button) findViewById(R.id.tradePageTitleBtn);
		balanceList = (ListView) findViewById(R.id.lvBalanceDetail);
		adapter = new BalanceAdapter();
		balanceList.setAdapter(adapter);
		if (layoutMode == 0) {
			bottomView.setVisibility(View.VISIBLE);
			ct.setVisibility(View.VISIBLE);
		} else {
			bottomView.setVisibility(View.GONE);
			ct.setVisibility(View.GONE);
		}

	}

	/**
	 * Each call asks SessionManager again, so the tasks and fillRows use whichever account is
	 * selected at that moment.
	 */
	private TradeSession getSession() {
		return SessionManager.getInstance().getSelectedAccount();
	}

	private void applyBackgroundColor(ThemeManager theme) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.llTradePortfolioMain);
		ll.setBackgroundColor(theme.getBackgroundColor());
	}

	/**
	 * Only the title button reloads, repeating the dialog and task start done in onResume.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			showDialogIfActive(BalanceDetailActivity.this,
					68);
			balanceTask = new SymbolDetailTask(getSession(),
					new OrderPreferences(this), balanceCallback);
			balanceTask.execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_balance_detail);

		// The orientation must be read before initViews, which sets view visibility from it.
		layoutMode = NetworkUtils.getOrientation(this);

		initViews();
		ct.attach(this);
		tickerView.setItemCount(lastStatus);
		ImageView backBtn = (ImageView) findViewById(R.id.tickerlefticon);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				About.start(BalanceDetailActivity.this);
			}
		});
		titleButton.setOnClickListener(this);
		applyBackgroundColor(ThemeManager.getInstance());
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The catch absorbs the NullPointerException raised when no task has been started yet.
			balanceTask.cancel(true);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 68) {
			final ProgressDialog pd = (ProgressDialog) dialog;
			pd.setMessage(translations[71][languageIndex] + "...");
			// The dialog's neutral button closes the dialog and cancels only a
			// task that is still running.
			pd.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pd.dismiss();
					if (balanceTask != null && !balanceTask.isCancelled())
						balanceTask.cancel(true);
				}
			});
			pd.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[16][languageIndex]);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
	}

	@Override
	protected void onResume() {
		// Data reloads on every resume. When no one is logged in, the activity finishes and the
		// current intent is stored in the application's launchIntent before TradeLogin starts.
		super.onResume();
		if (!SessionManager.getInstance().isLoggedIn()) {
			finish();
			Intent currentIntent = getIntent();
			Intent tradeLoginIntent = new Intent(this, TradeLogin.class);
			((DefaultApplication) getApplication()).launchIntent = currentIntent;
			startActivity(tradeLoginIntent);
		} else {
			new OrderPreferences(this);
			titleButton.setText(texts[233][languageIndex].toUpperCase(getCurrentLocale())); 		
			showDialogIfActive(BalanceDetailActivity.this,
					68);
			balanceTask = new SymbolDetailTask(getSession(),
					new OrderPreferences(this), balanceCallback);
			balanceTask.execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle balanceState) {
		super.onSaveInstanceState(balanceState);
	}
	
	/**
	 * Builds the rows in a fixed order. First comes one row per position whose kind code is 4 or
	 * 6, with other kinds skipped. Then, when accountInfo is set, three cash balance rows and a
	 * stock total follow. For example, positions of kinds 4 and 9 plus account info give five
	 * rows.
	 */
	public void fillRows(PositionRow[] rows){
		this.rows = new ArrayList<NamedValue>();
		for (PositionRow row : rows) {
			switch (row.getKind().getCode()) {
			case 4:
				NamedValue nvdo = new NamedValue();
				nvdo.setLabel("NAK\u0130T TRY");
				nvdo.setValue(row.getTotal());
				this.rows.add(nvdo);
				break;
			case 6:
				NamedValue nvdo2 = new NamedValue();
				nvdo2.setLabel("VIOP TRY");
				nvdo2.setValue(row.getTotal());
				this.rows.add(nvdo2);
				break;
			}
		}
		if (accountInfo!=null){
			NamedValue nvdo3 = new NamedValue();
			nvdo3.setLabel("Nakit Bakiyesi(T)");
			// The cast requires the table from the balance task to be a PortfolioSummary, and any
			// other type throws ClassCastException.
			nvdo3.setValue(((PortfolioSummary) accountInfo).getCurrent());
			this.rows.add(nvdo3);
			NamedValue nvdo3a = new NamedValue();
			nvdo3a.setLabel("Nakit Bakiyesi(T1)");
			nvdo3a.setValue(((PortfolioSummary) accountInfo).getFirst());
			this.rows.add(nvdo3a);
			NamedValue nvdo3b = new NamedValue();
			nvdo3b.setLabel("Nakit Bakiyesi(T2)");
			nvdo3b.setValue(((PortfolioSummary) accountInfo).getSecond());
			this.rows.add(nvdo3b);
			NamedValue nvdo4 = new NamedValue();
			nvdo4.setLabel("Hisse Toplam");
			// Requires the table to hold at least one entry.
			nvdo4.setValue(accountInfo.getEntries()[0].getValue());
			this.rows.add(nvdo4);
		}
		adapter.setData(this.rows);
	}
	
	/**
	 * After setData with accountInfo set, the adapter holds this same list, so insertRow also
	 * changes it. fillRows replaces it on every call.
	 */
	ArrayList<NamedValue> rows;
	/**
	 * Starts empty through setData(null), because accountInfo is still null when initViews builds
	 * the adapter.
	 */
	class BalanceAdapter extends BaseAdapter {

		ArrayList<NamedValue> items;

		public BalanceAdapter() {
			setData(null);
		}
		
		/**
		 * The index may range from 0 to the current count. The list changes in place and the view
		 * is refreshed.
		 */
		public void insertRow(NamedValue nvdo, int index){
			items.add(index,nvdo);
			notifyDataSetChanged();
		}
		
		@Override
		public NamedValue getItem(int pos){
			try{
				return items.get(pos);
			}catch(Exception e){
				return null;
			}
		}

		// Without account info the list stays empty
		public void setData(ArrayList<NamedValue> rows) {
			try {
				if (accountInfo == null)
					items = new ArrayList<NamedValue>();
				else
					items = rows;
				notifyDataSetChanged();
			} catch (Exception e) {
				BaseActivity.logError(e);
			}
		}

		@Override
		public int getCount() {
			try {
				return items == null ? 0 : items.size();
			} catch (Exception e) {

			}
			return 0;
		}

		/**
		 * Reuses convertView when one is given and reapplies theme colors and sizes on every call.
		 * The value is shown through toString(), so each row needs a non-null value.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null){
				convertView = getLayoutInflater().inflate(
						R.layout.trade_row_item_2cell_not_selectable, parent,
						false);
			}

			TextView tv_left = (TextView) convertView.findViewById(R.id.tvLeft);
			TextView tv_right = (TextView) convertView.findViewById(R.id.tvRight);
			tv_left.setTextColor(ThemeManager.getInstance().getLabelTextColor());
			tv_right.setTextColor(ThemeManager.getInstance().getValueTextColor());
			tv_left.setTextSize(ThemeManager.getInstance().getLabelTextSize(BalanceDetailActivity.this));
			tv_right.setTextSize(ThemeManager.getInstance().getValueTextSize(BalanceDetailActivity.this));
			tv_left.setText(items.get(position).getLabel());
			tv_right.setText(items.get(position).getValue().toString());

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids shift for later rows after insertRow.
			return position;
		}

	}

}
