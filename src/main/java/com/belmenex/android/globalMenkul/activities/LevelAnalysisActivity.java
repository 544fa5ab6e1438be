/*
 * Shows, for the stock code passed in the "stock" intent extra, how traded lots split into buying
 * and selling at each price level, plus lot-weighted average prices. onCreate builds the
 * translated headers and looks up the instrument, and it asks for data only when the instrument is
 * an equity. requestLevelData either sends request 71 through an attached DataService or starts
 * the service and leaves requestWaiting set for onServiceBound. onOrdersUpdated collects incoming
 * PriceLevel batches in results until one arrives with ackRequired. On the UI thread it then
 * computes shares, maxPercent and totals, and passes them to LevelAdapter and showTotals.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.Instrument;
import app.instrument.ErrorMessages;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.util.PriceLevel;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import belmenex.main.View.SplitBarDrawable;

import java.text.DecimalFormat;
import java.util.Vector;

public class LevelAnalysisActivity extends BaseActivity {
	private TextView pageTitle, aortHeader, buyingAortHeader, sellingAortHeader, priceHeader,
			totalLotHeader, percentHeader, buyLotHeader, graphicHeader,
			sellLotHeader;
	private TextView buyingAortText, sellingAortText,
			aortText, buyingAortLotText, sellingAortLotText, lotAortText;
	private String stockCode;
	/**
	 * Largest level share in percent, rounded up; set in onOrdersUpdated and read by getView to
	 * scale bars, where 0 means no bars are drawn.
	 */
	private double maxPercent;
	/**
	 * Digits shown in the percent column: the instrument's precision, or the stock fraction count
	 * setting when no instrument was found.
	 */
	private int decimalPlaces;
	ProgressDialog progressDialog;
	private LevelAdapter adapter;
	/**
	 * Accumulates PriceLevel batches of the current request; recreated by requestLevelData and
	 * cleared once a completed set has been copied out.
	 */
	Vector results;


	class LevelAdapter extends BaseAdapter {
		private Vector<PriceLevel> items = new Vector<PriceLevel>();

		/**
		 * The swap and notifyDataSetChanged run together on the UI thread, where the ListView
		 * reads items; when already on that thread, runOnUiThread runs the block at once.
		 */
		public void setItems(final Vector<PriceLevel> items) {
			runOnUiThread(new Runnable() {
				public void run() {
					LevelAdapter.this.items = items;
					notifyDataSetChanged();
				}
			});
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.listitem_levelanalysis, null);
			}
			TextView priceText = (TextView) v.findViewById(R.id.priceTV);
			TextView totalLotText = (TextView) v.findViewById(R.id.totalLotTV);
			TextView percentText = (TextView) v.findViewById(R.id.percentTV);
			TextView buyingLotText = (TextView) v.findViewById(R.id.buyingLotTV);
			TextView sellingLotText = (TextView) v.findViewById(R.id.sellingLotTV);
			ImageView graphicImage = (ImageView) v.findViewById(R.id.graphicIV);
			PriceLevel pl = items.get(position);
			// With maxPercent 0 (no lots at all) the bar is skipped rather than dividing by zero.
			if (maxPercent != 0) {
				// Bar widths for the buying (green) and selling (red) share of this level
				double width = pl.amount * 100 / maxPercent;
				// width scales the level so the largest share is near 100; e.g. amount 25 with
				// maxPercent 50 gives width 50, and with 3 of 4 lots bought ss1 = 37.5.
				double ss1 = pl.buyCount * width / pl.getTotalCount();
				int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
				// Pixels for 100 bar units, a third of the screen minus 4 with integer division; a
				// 900 px screen gives 296, so ss1 = 37.5*296/100 = 111 and ss2 = 12.5*296/100 =
				// 37.
				double t = (screenWidth / 3 - 4);
				ss1 = ss1 * t / 100;
				double ss2 = (width - (pl.buyCount * width / pl.getTotalCount())) * t / 100;
				graphicImage.setImageDrawable(new SplitBarDrawable(new double[]{ss1, ss2},
								new int[]{Color.parseColor("#006600"), Color.parseColor("#CC0000")}));
			}
			// Prices use the grouped stock-fraction format built in onCreate, while the percent
			// column uses decimalPlaces.
			priceText.setText(priceFormat.format(pl.price));
			totalLotText.setText("" + pl.getTotalCount());
			percentText.setText(ErrorMessages.formatNumber(pl.amount, decimalPlaces, '.'));
			buyingLotText.setText("" + pl.buyCount);
			sellingLotText.setText("" + pl.sellCount);
			return v;
		}
	}

	/**
	 * Starts a fresh request: results is recreated so batches from an earlier request are not
	 * mixed in, and the dialog stays up until the first batch arrives.
	 */
	private void requestLevelData() {
		results = new Vector();
		progressDialog.show();
		dataService = DataService.attachListener(this, 1);
		requestWaiting = dataService == null;
		if (dataService == null) {
			// The started service calls onServiceBound once connected, which sends the request.
			startDataServiceSafely(new Intent(this, DataService.class));
			return;
		}
		// Request payload is the stock code and the current session count as text.
		int sessioncode = SessionManager.getSessionCount();
		String[] request = new String[]{stockCode,
				"" + sessioncode};
		dataService.enqueueRequest(71, request, true);
	}

	/** Set when a request found no running service; onServiceBound sends it then. */
	private boolean requestWaiting;

	/**
	 * Only a request left pending by requestLevelData is resent; it runs on the UI thread because
	 * requestLevelData shows the progress dialog.
	 */
	@Override
	public void onServiceBound(DataService service) {
		if (requestWaiting) {
			runOnUiThread(new Runnable() {
				public void run() {
					requestLevelData();
				}
			});
		}
	}

	DecimalFormat priceFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_analysis_activity);
		createGroupedFormat(DefaultApplication.getMonetaryFractionCount());
		priceFormat = createGroupedFormat(DefaultApplication.getStockFractionCount());


		pageTitle = (TextView) findViewById(R.id.levelPageTitle);
		ListView levelAnalysisLV = (ListView) findViewById(R.id.levelAnalysisLV);
		buyingAortText = (TextView) findViewById(R.id.buyingAortTV);
		sellingAortText = (TextView) findViewById(R.id.sellingAortTV);
		aortText = (TextView) findViewById(R.id.aortTV);
		buyingAortLotText = (TextView) findViewById(R.id.buyingAortLotTV);
		sellingAortLotText = (TextView) findViewById(R.id.sellingAortLotTV);
		lotAortText = (TextView) findViewById(R.id.lotAortTV);
		ImageButton refreshBTN = (ImageButton) findViewById(R.id.refreshBTN);
		refreshBTN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestLevelData();
			}
		});

		aortHeader = (TextView) findViewById(R.id.aortHeaderTV);
		buyingAortHeader = (TextView) findViewById(R.id.buyingAortHeaderTV);
		sellingAortHeader = (TextView) findViewById(R.id.sellingAortHeaderTV);
		priceHeader = (TextView) findViewById(R.id.priceHeaderTV);
		totalLotHeader = (TextView) findViewById(R.id.totalLotHeaderTV);
		percentHeader = (TextView) findViewById(R.id.percentHeaderTv);
		buyLotHeader = (TextView) findViewById(R.id.buyLotHeaderTv);
		graphicHeader = (TextView) findViewById(R.id.graphicTV);
		sellLotHeader = (TextView) findViewById(R.id.sellLotHeaderTV);
		// Header texts are taken from the translations table by row and the active languageIndex.
		pageTitle.setText(translations[158][languageIndex]);
		aortHeader.setText(translations[159][languageIndex]);
		buyingAortHeader.setText(translations[160][languageIndex]);
		sellingAortHeader.setText(translations[161][languageIndex]);
		priceHeader.setText(translations[162][languageIndex]);
		totalLotHeader.setText(translations[163][languageIndex]);
		percentHeader.setText(translations[164][languageIndex]);
		buyLotHeader.setText(translations[165][languageIndex]);
		graphicHeader.setText(translations[167][languageIndex]);
		sellLotHeader.setText(translations[166][languageIndex]);
		((TextView) findViewById(R.id.emptyTV)).setText(translations
				[168][languageIndex]);

		levelAnalysisLV
				.setAdapter(adapter = new LevelAdapter());

		// The launching intent must carry extras holding the "stock" code.
		Bundle b = getIntent().getExtras();
		stockCode = b.getString("stock");
		// The service is attached or started early here, but the request itself is sent only after
		// the equity check below.
		dataService = DataService.attachListener(this, 1);
		if (dataService == null)
			startDataServiceSafely(new Intent(this, DataService.class));

		// Not cancelable by back; the neutral button only dismisses the dialog and does not stop
		// the request, so later batches are still processed.
		progressDialog = new ProgressDialog(this);

		progressDialog.setMessage(TradeActivity.texts[60][languageIndex] + "...             ");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL,
				translations[16][languageIndex], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		progressDialog.setIcon(getResources().getDrawable(ThemeManager.getInstance().getIconResId()));

		Instrument instrument = findSymbolWithVariant(stockCode, this);
		// With no instrument found, the stock fraction count setting is used as the precision.
		decimalPlaces = instrument == null ? DefaultApplication
				.getStockFractionCount() : instrument.getPrecisionCount();
		// A missing or non-equity instrument shows the empty message and sends no request, so
		// onOrdersUpdated is not expected to fire for it.
		if (instrument == null) {
			levelAnalysisLV.setVisibility(View.GONE);
			findViewById(R.id.emptyTV).setVisibility(View.VISIBLE);
			return;
		}
		if ((instrument != null) && !instrument.isEquity()) {
			levelAnalysisLV.setVisibility(View.GONE);
			findViewById(R.id.emptyTV).setVisibility(View.VISIBLE);
			return;
		}

		levelAnalysisLV.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.emptyTV)).setVisibility(View.GONE);
		requestLevelData();

	}

	/**
	 * Each average is a price-times-lots sum divided by the lot count, e.g. 10 lots at 5.00 and 30
	 * at 6.00 give 230 / 40 = 5.75.
	 */
	private void showTotals(final int totalBuyCount, final int totalSellCount,
			final int totalCount, final double buyingAortValue, final double sellingAortValue,
			final double totalAortValue) {

		runOnUiThread(new Runnable() {
			public void run() {
				buyingAortLotText.setText("" + totalBuyCount);
				sellingAortLotText.setText("" + totalSellCount);
				lotAortText.setText("" + totalCount);
				buyingAortText.setText(priceFormat.format(buyingAortValue / totalBuyCount));
				sellingAortText.setText(priceFormat.format(sellingAortValue / totalSellCount));
				aortText.setText(priceFormat.format(totalAortValue / totalCount));
			}
		});
	}

	/**
	 * Removing the listener stops updates reaching a paused screen; an exception from either step
	 * is logged rather than thrown.
	 */
	protected void onPause() {
		try {
			super.onPause();
			DataService.clearListener(this);
		} catch (Exception e) {
			logError(e);
		}
	}

	/**
	 * May be called several times per request; every call appends its batch, and only a call with
	 * ackRequired processes everything gathered so far.
	 */
	@Override
	public void onOrdersUpdated(Vector<PriceLevel> priceLevels, final char section,
			boolean ackRequired) {
		// The dialog is dismissed on the first batch, before the set is complete.
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
			}
		});
		results.addAll(priceLevels);

		if (ackRequired) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						String title = "";
						switch (section) {
							case 0:
								title = translations[0][languageIndex];
								break;
							case 1:
								title = translations[1][languageIndex];
								break;
							case 2:
								title = translations[2][languageIndex];
								break;
							default:
								break;
						}
						pageTitle.setText(translations[158][languageIndex]);
						try {
							// Processing works on a copy, and clearing results lets the next
							// request's batches start empty.
							Vector newResults = (Vector) results.clone();
							results.clear();
							int counts[] = new int[]{0, 0};
							double sums[] = new double[]{0, 0};
							int totalCount = 0;
							double totalSum = 0;
							for (int i = 0; i < newResults.size(); i++) {
								PriceLevel pl = (PriceLevel) newResults.elementAt(i);
								counts[0] += pl.buyCount;
								counts[1] += pl.sellCount;
								sums[0] += pl.buyCount * pl.price;
								sums[1] += pl.sellCount * pl.price;
							}
							totalCount = counts[0] + counts[1];
							totalSum = sums[0] + sums[1];
							maxPercent = 0;
							// With no lots, shares stay unset and maxPercent stays 0, so the
							// adapter draws no bars.
							if (totalCount != 0) {
								for (int i = 0; i < newResults.size(); i++) {
									PriceLevel pl = (PriceLevel) newResults.elementAt(i);
									// Share of all lots at this level; e.g. 50 of 200 lots gives
									// 25.0.
									pl.amount = pl.getTotalCount() * 100.0 / totalCount;
									if (pl.amount > maxPercent) {
										maxPercent = pl.amount;
									}
								}
							} else {
								maxPercent = 0;
							}
							// Rounding up means the largest bar is at most full width; 37.2
							// becomes 38, so that bar gets width 37.2*100/38 ≈ 97.9.
							maxPercent = Math.ceil(maxPercent);
							adapter.setItems(newResults);
							showTotals(counts[0], counts[1], totalCount, sums[0], sums[1], totalSum);
						} catch (Exception e) {
							logError(e);
						}
					} catch (Exception e) {
						logError(e);
					}
				}
			});
		}
	}
}
