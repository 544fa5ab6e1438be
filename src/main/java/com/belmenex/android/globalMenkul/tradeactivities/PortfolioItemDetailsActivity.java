/*
 * Shows one portfolio position as a two-column list of labels and values, with buy and sell
 * buttons that open IseNewOrderActivity for the position's symbol. onCreate binds the views and
 * installs the adapter once. Each onResume re-reads the selected position from the application,
 * looks up its instrument, shows or hides the order buttons, rebuilds the number formats and the
 * label table, and reapplies the texts. The adapter reads portfolioItem, rows and the formats that
 * onResume sets, so it relies on onResume having run first. It picks a format for each Double from
 * the position's kind code and the row index.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.content.Intent;
import android.graphics.Color;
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

import app.instrument.Instrument;
import app.trade.model.PositionRow;
import app.alrerio.common.ViopStrings;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class PortfolioItemDetailsActivity extends TradeActivity implements OnClickListener {
	/**
	 * Left-cell text for row 0, which is shown in place of rows[0].
	 */
	public static String blankLabel = "";
	/**
	 * The six formats below are all rebuilt on each onResume, and getView chooses among them by
	 * kind code and row.
	 */
	DecimalFormat quantityFormat;
	private DecimalFormat priceFormat;
	private DecimalFormat costFormat;
	DecimalFormat percentFormat;
	DecimalFormat ratioFormat;
	private DecimalFormat integerFormat;

	/**
	 * Instrument found for the position's symbol. It is null when the lookup fails or throws,
	 * which hides the order buttons and makes kind code 0 use priceFormat on every row.
	 */
	private Instrument account;

	/**
	 * Label table indexed [row][languageIndex]. Its length sets the number of list rows.
	 */
	private String[][] rows;

	private LinearLayout orderButtonsLayout;
	private TextView titleView;
	private ListView listView;
	private Button buyButton;
	private Button sellButton;
	private PortfolioItemAdapter adapter;

	/**
	 * Position taken from DefaultApplication.selectedPortfolioRow on every resume. While it is
	 * null, getCount returns 0.
	 */
	private PositionRow portfolioItem;

	/**
	 * Must run after setContentView, since every view is looked up by id. ct and tickerView are
	 * not declared in this class.
	 */
	private void bindViews() {
		ct = (CustomTabView) findViewById(R.id.customTabView);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		listView = (ListView) findViewById(R.id.list);
		titleView = (TextView) findViewById(R.id.pageTitle);
		buyButton = (Button) findViewById(R.id.btnAl);
		sellButton = (Button) findViewById(R.id.btnSat);
		orderButtonsLayout = (LinearLayout) findViewById(R.id.llAlSat);

	}

	/**
	 * Runs at the end of each onResume, so a language change made elsewhere shows on return. The
	 * title is upper-cased with the current locale.
	 */
	private void applyLabels() {
		titleView.setText(texts[15][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
		buyButton.setText(texts[16][BaseActivity.languageIndex]);
		sellButton.setText(texts[17][BaseActivity.languageIndex]);
		listView.setBackgroundColor(ThemeManager.getInstance().getListBackgroundColor());
	}

	@Override
	public void onClick(View v) {
		// Buy passes true and 0 for the fourth order argument. Sell passes false and the
		// position's getRate() truncated to int, so a rate of 150.7 becomes 150.
		if (v.equals(buyButton)) {
			Intent intent = new Intent(PortfolioItemDetailsActivity.this, IseNewOrderActivity.class);
			IseNewOrderActivity.putOrderExtras(PortfolioItemDetailsActivity.this, intent, true, portfolioItem.getSymbol(), 0, 0d);
			startActivity(intent);
		} else if (v.equals(sellButton)) {
			Intent intent = new Intent(PortfolioItemDetailsActivity.this, IseNewOrderActivity.class);
			IseNewOrderActivity.putOrderExtras(PortfolioItemDetailsActivity.this, intent, false, portfolioItem.getSymbol(), (int) portfolioItem.getRate(), 0d);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portfolio_item_detail_main);
		bindViews();
		// The adapter exists before onResume sets rows. getCount returns 0 while portfolioItem is
		// null, so the first layout never reads rows.
		adapter = new PortfolioItemAdapter();
		listView.setAdapter(adapter);

		ct.attach(this);

		tickerView.setItemCount(BaseActivity.lastStatus);

		((ImageView) findViewById(R.id.tickerlefticon)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				About.start(PortfolioItemDetailsActivity.this);
			}
		});

		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Check if user is logged in
		if (!SessionManager.getInstance().isLoggedIn()) {
			// Return so the lookup and format setup below don't run on a finishing activity.
			finish();
			return;
		}

		// Reloaded on every resume, so coming back shows whatever selectedPortfolioRow holds now.
		portfolioItem = ((DefaultApplication) getApplication()).selectedPortfolioRow;
		// Reset so that a failed lookup leaves null rather than the instrument from a previous
		// resume.
		account = null;
		try {
			// Any exception is logged and swallowed, including one thrown when portfolioItem is
			// null; account then stays null.
			account = BaseActivity.findSymbolWithVariant(portfolioItem.getSymbol(), this);
		} catch (Exception e) {
			BaseActivity.logError(e);
		}

		// Both branches here and below build the same price and cost formats; only the visibility
		// of the order buttons depends on account.
		if (account == null) {
			orderButtonsLayout.setVisibility(View.GONE);
			priceFormat = BaseActivity.createGroupedFormat(DefaultApplication.getMonetaryFractionCount());

		} else {
			orderButtonsLayout.setVisibility(View.VISIBLE);
			priceFormat = BaseActivity.createGroupedFormat(DefaultApplication.getMonetaryFractionCount());

		}

		if (account == null) {
			costFormat = BaseActivity.createGroupedFormat(DefaultApplication.getStockFractionCount());
		} else {
			costFormat = BaseActivity.createGroupedFormat(DefaultApplication.getStockFractionCount());

		}

		// Fixed fraction counts passed to createGroupedFormat: 6 for quantity, 4 for percent, 2
		// for ratio, 0 for integers.
		quantityFormat = BaseActivity.createGroupedFormat(6);
		percentFormat = BaseActivity.createGroupedFormat(4);
		ratioFormat = BaseActivity.createGroupedFormat(2);
		integerFormat = BaseActivity.createGroupedFormat(0);

		rows = ViopStrings.orderLabels;
		applyLabels();
	}

	/**
	 * One list row per label. Value i comes from portfolioItem.toRow(languageIndex)[i], so toRow's
	 * array must be at least rows.length long.
	 */
	class PortfolioItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			try {
				if (portfolioItem == null)
					return 0;
				return rows.length;
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// toRow is rebuilt on each call, so every getView call builds the full array once.
			return portfolioItem.toRow(BaseActivity.languageIndex)[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable, parent, false);
			}
			
			TextView tvLeftView = (TextView) convertView.findViewById(R.id.tvLeft);
			TextView tvRightView = (TextView) convertView.findViewById(R.id.tvRight);

			tvLeftView.setTextColor(Color.BLACK);
			// This red is overwritten on the next line, so only the theme's value color shows.
			tvRightView.setTextColor(Color.RED);

			tvRightView.setTextColor(ThemeManager.getInstance().getValueTextColor());

			tvLeftView.setTextSize(ThemeManager.getInstance().getLabelTextSize(PortfolioItemDetailsActivity.this));
			tvRightView.setTextSize(ThemeManager.getInstance().getValueTextSize(PortfolioItemDetailsActivity.this));

			if (position == 0) {
				tvLeftView.setText(blankLabel);
			} else {
				tvLeftView.setText(rows[position][BaseActivity.languageIndex]);
			}

			Object valueObj = getItem(position);

			if (valueObj == null) {
				tvRightView.setText("");

			} else if (valueObj instanceof Double) {
				double value = (Double) valueObj;

				// Example: kind code 2, row 3, value 12.5 goes to quantityFormat. The value == 0
				// tests also match -0.0, which is then formatted as 0d.
				if (portfolioItem.getKind().getCode() == 2) {
					if (position != 2
							&& position != 3 && position != 4) {
						if (value == 0)// TODO checking for double is bad practice
							tvRightView.setText(priceFormat.format(0d));
						else
							tvRightView.setText(priceFormat.format(value));
					} else {

						if (value == 0)// TODO checking for double is bad practice
							tvRightView.setText(quantityFormat.format(0d));
						else
							tvRightView.setText(quantityFormat.format(value));
					}
				} else if (portfolioItem.getKind().getCode() == 1) { // Yüzde
					if (position == 1 || position == 6) {
						if (value == 0)// TODO checking for double is bad practice
							tvRightView.setText(priceFormat.format(0d));
						else
							tvRightView.setText(priceFormat.format(value));
					} else {

						if (value == 0)// TODO checking for double is bad practice
							tvRightView.setText(percentFormat.format(0d));
						else
							tvRightView.setText(percentFormat.format(value));
					}
				} else if (portfolioItem.getKind().getCode() == 0) {
					if (account != null) {
						if (position == 2) {
							if (value == 0)// TODO checking for double is bad practice
								tvRightView.setText(costFormat.format(0d));
							else
								tvRightView.setText(costFormat.format(value));
						} else {
							if (value == 0)// TODO checking for double is bad practice
								tvRightView.setText(priceFormat.format(0d));
							else
								tvRightView.setText(priceFormat.format(value));
						}
					} else
					{
						if (value == 0)// TODO checking for double is bad practice
							tvRightView.setText(priceFormat.format(0d));
						else
							tvRightView.setText(priceFormat.format(value));
					}
				} else if (portfolioItem.getKind().getCode() == 4 || portfolioItem.getKind().getCode() == 5) {

					if (position == 1) {
						if (value == 0)// TODO checking for double is bad practice
							tvRightView.setText(ratioFormat.format(0d));
						else
							tvRightView.setText(ratioFormat.format(value));

					} else {
						if (value == 0)
							tvRightView.setText(priceFormat.format(0d));
						else
							tvRightView.setText(priceFormat.format(value));

					}

				} else if (portfolioItem.getKind().getCode() == 3) {
					if (position == 2) {
						if (value == 0)// TODO checking for double is bad practice
							tvRightView.setText(costFormat.format(0d));
						else
							tvRightView.setText(costFormat.format(value));
					} else {
						if (value == 0)// TODO checking for double is bad practice
							tvRightView.setText(priceFormat.format(0d));
						else
							tvRightView.setText(priceFormat.format(value));
					}

				} else {
					if (value == 0)// TODO checking for double is bad practice
						tvRightView.setText(priceFormat.format(0d));
					else
						tvRightView.setText(priceFormat.format(value));
				}

			} else if (valueObj instanceof Float) {
				float value = (Float) valueObj;

				tvRightView.setText(priceFormat.format(value));
			} else if (valueObj instanceof Integer) {
				int value = (Integer) valueObj;

				tvRightView.setText(integerFormat.format(value));
			} else
				tvRightView.setText(valueObj.toString());

			return convertView;
		}
	}

}
