/*
 * Shows the selected position's details as a label/value list and offers buy and sell buttons that
 * open ViopNewOrderActivity for the same instrument. onCreate wires views and listeners once.
 * onResume reloads the position from DefaultApplication on each return, looks up its TickSpec to
 * choose the number format and the button visibility, and refreshes the adapter.
 * PositionRowAdapter pairs rowLabels entries with values from the position's toRow array and
 * formats numbers according to their boxed type.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.alrerio.common.ViopStrings;
import app.trading.model.SymbolInfo;
import app.trading.model.TickSpec;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class ViopPositionDetailsActivity extends TradeActivity implements OnClickListener{

	private TextView titleView;
	private ListView listView;
	private LinearLayout buySellLayout;
	private Button buyButton, sellButton;
	private PositionRowAdapter adapter;
	/**
	 * Refreshed from DefaultApplication.selectedViopPosition in every onResume, so a selection
	 * made elsewhere shows when the user returns.
	 */
	private SymbolInfo position;
	private TickSpec symbolInfo;

	private DecimalFormat decimalFormat, integerFormat;

	/**
	 * Label table indexed as [row][languageIndex]. Its length sets the row count, so
	 * position.toRow must return at least that many values.
	 */
	private String[][] rowLabels;

	private void initViews() {
		// ANA EKRAN - MAIN SCREEN
		ct = (CustomTabView) findViewById(R.id.customTabView);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		listView = (ListView) findViewById(R.id.list);
		titleView = (TextView) findViewById(R.id.pageTitle);
		buyButton = (Button) findViewById(R.id.btnAl);
		sellButton = (Button) findViewById(R.id.btnSat);
		buySellLayout = (LinearLayout) findViewById(R.id.llAlSat);
	}

	private void applyTexts() {
		titleView.setText(texts[15][languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
		buyButton.setText(texts[16][languageIndex]);
		sellButton.setText(texts[17][languageIndex]);
		listView.setBackgroundColor(ThemeManager.getInstance()
				.getBackgroundColor());
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		// Both buttons pass the position's ISIN with 0 and 0.0 as the remaining values; only the
		// buy/sell flag differs.
		if (v.equals(buyButton)) {
			intent = new Intent(this, ViopNewOrderActivity.class);
			ViopNewOrderActivity.putOrderExtras(this, intent, true,
					position.getIsin(), 0, 0.0);
			startActivity(intent);
		} else if (v.equals(sellButton)) {
			intent = new Intent(this, ViopNewOrderActivity.class);
			ViopNewOrderActivity.putOrderExtras(this, intent, false,
					position.getIsin(), 0, 0.0);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portfolio_item_detail_main);
		initViews();
		adapter = new PositionRowAdapter();
		listView.setAdapter(adapter);
		ct.attach(this);
		tickerView.setItemCount(BaseActivity.lastStatus);
		final ImageView imgView = (ImageView) findViewById(R.id.tickerlefticon);
		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				About.start(ViopPositionDetailsActivity.this);
			}
		});
		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);
		findViewById(R.id.llActivity).setBackgroundColor(
				ThemeManager.getInstance().getActivityBackgroundColor());
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!SessionManager.getInstance().isLoggedIn()) {
			finish();
			return;
		}

		position = ((DefaultApplication) getApplication()).selectedViopPosition;
		symbolInfo = null;

		// A failed lookup is logged and treated like an unknown symbol, so the screen still opens.
		try {
			symbolInfo = findTickSpec(position.getIsin());
		} catch (Exception e) {
			BaseActivity.logError(e);
		}

		// Without a TickSpec the buy and sell buttons are hidden and amounts fall back to 2
		// decimals. A symbol with precision 4 gets a 4-decimal format instead.
		if (symbolInfo == null) {
			buySellLayout.setVisibility(View.GONE);
			decimalFormat = createGroupedFormat(2);
		} else {
			buySellLayout.setVisibility(View.VISIBLE);
			decimalFormat = createGroupedFormat(symbolInfo.getPrecision());
		}

		integerFormat = createGroupedFormat(0);
		rowLabels = ViopStrings.futuresLabels;
		// Texts are applied here after the formats and labels are ready; notifyDataSetChanged then
		// redraws the rows with the reloaded position.
		applyTexts();
		adapter.notifyDataSetChanged();
	}

	class PositionRowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			try {
				// The list is empty until onResume sets position.
				if (position == null) {
					return 0;
				} else {
					return rowLabels.length;
				}
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		public Object getItem(int index) {
			return position.toRow(languageIndex)[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertedView, ViewGroup parent) {
			// Row views are recycled, so every colour, size and text is set again below to clear
			// what the previous row left.
			if (convertedView == null) {
				convertedView = getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable,
									parent, false);
			}

			TextView textView1 = (TextView) convertedView.findViewById(R.id.tvLeft);
			TextView textView2 = (TextView) convertedView.findViewById(R.id.tvRight);
			textView1.setTextColor(ThemeManager.getInstance()
					.getLabelTextColor());
			textView2.setTextColor(ThemeManager.getInstance()
					.getValueTextColor());
			textView1.setTextSize(ThemeManager.getInstance().getLabelTextSize(
					ViopPositionDetailsActivity.this));
			textView2.setTextSize(ThemeManager.getInstance().getValueTextSize(
					ViopPositionDetailsActivity.this));
			textView1.setText(rowLabels[index][languageIndex]);
			Object value = getItem(index);

			// Doubles and Floats use the symbol-precision format and Integers the zero-decimal
			// one, so an Integer value of 25 prints without decimals. Any other value is shown
			// through toString.
			if (value instanceof Double) {
				double amount = ((Double) value).doubleValue();
				textView2.setText(decimalFormat.format(amount));
			} else if (value instanceof Float) {
				float amount = ((Float) value).floatValue();
				textView2.setText(decimalFormat.format(amount));
			} else if (value instanceof Integer) {
				int amount = ((Integer) value).intValue();
				textView2.setText(integerFormat.format(amount));
			} else {
				textView2.setText(value.toString());
			}

			return convertedView;
		}
	}
}
