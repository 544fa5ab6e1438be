/*
 * Shows a summary of an existing order next to the requested new price and quantity, and sends the
 * modification when the confirm button is pressed. onCreate builds the views and the adapter.
 * readIntentData then loads the order, contract, validity and date from DefaultApplication, reads
 * the new values from the intent, and fills the adapter. onClick starts an OrderModifyTask whose
 * callback closes the wait dialog and opens a result dialog. onPrepareDialog fills that dialog
 * from fields the callback wrote, and finishes with result 913 on success or 914 on failure.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.network.task.OrderModifyTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trading.model.Order;
import app.trading.model.TickSpec;
import order.Contract;
import order.Side;
import order.Validity;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class ViopOrderModifyConfirmationActivity extends TradeActivity implements OnClickListener {

	private ListView orderList;
	private TextView titleView;
	private Button confirmButton;
	private OrderSummaryAdapter adapter;

	// incoming data
	private Date orderDate;
	/**
	 * Order being modified, taken from DefaultApplication.marginInfo; when it is null the list
	 * stays empty and the confirm button does nothing.
	 */
	private Order order;
	private Contract contract;
	private Validity marketInfo;
	private TickSpec symbolInfo;
	/**
	 * newPrice and newQuantity come from the intent extras "new price" and "new quantity", and
	 * default to the order's own price and quantity when those extras are absent.
	 */
	private double newPrice;
	private int newQuantity;

	private TradeSession account;
	/**
	 * quantityFormat is built with 0 decimals in onCreate. priceFormat uses the symbol's precision
	 * and stays unset when no TickSpec is found, which is why readIntentData returns before
	 * setOrder in that case.
	 */
	private DecimalFormat quantityFormat;
	private DecimalFormat priceFormat;
	/**
	 * Colours for the side row of the list, read once from resources in onCreate.
	 */
	private int buyColor;
	private int sellColor;

	private void initViews() {
		// ANA EKRAN - MAIN SCREEN
		confirmButton = (Button) findViewById(R.id.btnTamam);
		ct = (CustomTabView) findViewById(R.id.customTabView);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		orderList = (ListView) findViewById(R.id.list);
		titleView = (TextView) findViewById(R.id.pageTitle);
	}

	/**
	 * Must be called after the adapter and quantityFormat exist, since it ends with
	 * adapter.setOrder.
	 */
	private void readIntentData() {
		DefaultApplication application = (DefaultApplication) getApplication();
		order = application.marginInfo;
		contract = application.currentBook;
		marketInfo = application.currentQuote;
		orderDate = application.lastUpdate;

		// A missing order or an unresolved reference code stops here, so rows stay null and
		// getCount reports 0.
		symbolInfo = order == null ? null : findTickSpec(order.getRefCode());
		if (symbolInfo == null) {
			return;
		}
		priceFormat = createDecimalFormat(symbolInfo.getPrecision());

		Intent intent = getIntent();
		// If the caller sends no "new quantity", an order of 100 shows 100 as the new quantity as
		// well.
		newQuantity = intent.getIntExtra("new quantity", order.getQuantity());
		newPrice = intent.getDoubleExtra("new price", order.getPrice());

		// Must run last here: setOrder reads priceFormat, newPrice, newQuantity, contract and
		// marketInfo, which are all set above.
		adapter.setOrder(order);
	}

	@Override
	public void onClick(View v) {
		Callback<String, Object> callback;
		OrderModifyTask task;

		if (v.equals(confirmButton)) {

			// Nothing is sent when readIntentData could not resolve the order or its TickSpec.
			if (order == null || symbolInfo == null) {
				return;
			}

			// wait dialog while the modify request runs
			showDialogIfActive(ViopOrderModifyConfirmationActivity.this, 77);
			callback = new Callback<String, Object>() {

				@Override
				public void invoke(ServiceResult result, String newsMessage,
						Object[] parameters) {

					// dismissDialog throws when no dialog with that id was shown through
					// showDialog, so a failure here must not stop the result from being handled.
					try {
						dismissDialog(77);
					} catch (Exception e) {
						// ignore exceptions from dismiss
					}

					// Status 1 counts as success. The server text is appended to the activity's
					// newsMessage field, which onPrepareDialog puts into dialog 71, so the field
					// must be written before that dialog is shown. Any other status stores a
					// translated error in message for dialog 66.
					if (result.getStatus() == 1) {
						if (newsMessage != null) {
							ViopOrderModifyConfirmationActivity.this.newsMessage += newsMessage;
						}

						showDialogIfActive(
								ViopOrderModifyConfirmationActivity.this,
								71);

					} else {
						message = ErrorMessages.getMessage(result);
						showDialogIfActive(
								ViopOrderModifyConfirmationActivity.this,
								66);
					}
				}
			};

			// The order's side, symbol and execution are passed unchanged alongside the requested
			// newPrice and newQuantity.
			task = new OrderModifyTask(account, order.getSide(),
					symbolInfo.getFullName(), symbolInfo.getSymbolText(),
					contract, newPrice, newQuantity, marketInfo, orderDate,
					order.getSymbol(), false,
					order.getExecution(), callback);
			task.execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_order_confirmation_main);
		buyColor = getResources().getColor(R.color.traderBuyTabActiveBg);
		sellColor = getResources().getColor(R.color.traderSellTabActiveBg);
		// initViews must run before ct and tickerView are used below.
		initViews();
		quantityFormat = createDecimalFormat(0);
		ct.attach(this);
		tickerView.setItemCount(BaseActivity.lastStatus);
		final ImageView imgView = (ImageView) findViewById(R.id.tickerlefticon);
		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				About.start(ViopOrderModifyConfirmationActivity.this);
			}
		});
		confirmButton.setOnClickListener(this);
		// The adapter is created before readIntentData, which fills it through setOrder.
		adapter = new OrderSummaryAdapter();
		orderList.setAdapter(adapter);
		orderList.setBackgroundColor(ThemeManager.getInstance()
				.getBackgroundColor());
		(findViewById(R.id.llMain)).setBackgroundColor(ThemeManager
				.getInstance().getBackgroundColor());
		titleView.setText(texts[132][languageIndex]);
		confirmButton.setText(texts[51][languageIndex]);
		// The account used by the modify task is read once here and not refreshed later on this
		// screen.
		account = SessionManager.getInstance().getSelectedAccount();
		readIntentData();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {

		// modify request failed
		case 66:
			final AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setTitle("Bilgi Mesajı");
			final Button dialogButton = alertDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			dialogButton.setText(translations[15][languageIndex]);
			dialogButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					// 914 is set only from the failure dialog, and 913 only from the success
					// dialog, so the caller can tell the two outcomes apart.
					setResult(914);
					finish();
				}
			});
			alertDialog.setMessage(message);
			break;

		// modify request accepted
		case 71:
			final AlertDialog _alertDialog = (AlertDialog) dialog;
			final Button _dialogButton = _alertDialog
					.getButton(DialogInterface.BUTTON_NEUTRAL);
			_dialogButton.setText(translations[15][languageIndex]);
			_dialogButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					_alertDialog.dismiss();
					setResult(913);
					finish();
				}
			});
			_alertDialog.setMessage(newsMessage);
			_alertDialog.setTitle("Bilgi Mesajı");
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning to this screen after the session has ended closes it.
		if (!SessionManager.getInstance().isLoggedIn()) {
			finish();
		}
	}

	class OrderSummaryAdapter extends BaseAdapter {

		String[][] rows;

		public OrderSummaryAdapter() {
			int color;
			color = getResources().getColor(R.color.traderBuySellTabPassiveBg);
		}

		@Override
		public int getCount() {
			try {
				return rows.length;
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		public String[] getItem(int position) {
			return rows[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds label/value pairs: reference, side, quantity, price and the extra's name, then an
		 * optional date and trigger, a blank separator, the new price, the new quantity and the
		 * validity name. Target validities that have a date add that date last. The side is always
		 * the second row, and getView relies on that to colour it.
		 */
		public void setOrder(Order o) {
			Vector<String[]> v = new Vector<String[]>();

			if (o != null) {
				v.add(new String[] { texts[136][languageIndex],
						o.getRefCode() });
				v.add(new String[] { texts[53][languageIndex],
						o.getSide().toString() });
				v.add(new String[] {
						texts[122][languageIndex],
						quantityFormat.format(o.getQuantity()) });
				v.add(new String[] {
						texts[123][languageIndex],
						priceFormat.format(o.getPrice()) });
				v.add(new String[] { texts[240][languageIndex],
						o.getExtra().getName(languageIndex) });

				if (o.getDate() != null) {
					v.add(new String[] { texts[140][languageIndex],
							ErrorMessages.formatDate(o.getDate(), ".", 4) });
				}

				if (o.getTrigger() != null) {
					v.add(new String[] { texts[2][languageIndex],
							o.getTrigger().getName(languageIndex) });
				}
				v.add(new String[] { "", "" }); // blank line
				// ------------------New Price ------------------- //
				String price = null;
				// For an alternate contract the price row shows the order's existing price instead
				// of the requested one. With an order price of 10.50 and a newPrice of 10.75, it
				// shows 10.50.
				if (contract.isAlternate()) {
					price = priceFormat.format(o.getPrice());
				} else {
					price = priceFormat.format(newPrice);
				}
				v.add(new String[] { texts[125][languageIndex], price });

				// ------------------New Quantitiy ------------------- //
				String qty = quantityFormat.format(newQuantity);
				v.add(new String[] { texts[124][languageIndex], qty });

				// ------------------ Order Type ------------------------------
				v.add(new String[] { texts[241][languageIndex],
						marketInfo.getName(languageIndex) });
				if (marketInfo.isTarget() && orderDate != null) {
					v.add(new String[] { texts[142][languageIndex],
							ErrorMessages.formatDate(orderDate, ".", 4) });
				}
			}

			rows = v.toArray(new String[v.size()][]);
			if (rows == null) {
				rows = new String[0][0];
			}

			// refresh listview
			notifyDataSetChanged();
		}

		/**
		 * A new row layout is inflated on every call; convertView is not reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ThemeManager theme = ThemeManager.getInstance();
			String[] row = getItem(position);
			TextView[] textfields = new TextView[2];
			LinearLayout layout = (LinearLayout) 
			getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable, parent, false);
			layout.setBackgroundColor(theme.getRowBackgroundColor());
			float leftTextSize = theme
					.getLeftTextSize(ViopOrderModifyConfirmationActivity.this);
			float rightTextSize = theme
					.getRightTextSize(ViopOrderModifyConfirmationActivity.this);

			textfields[0] = (TextView) layout
					.findViewById(R.id.tvLeft);
			textfields[0].setTextSize(leftTextSize);
			textfields[0].setTextColor(theme.getLeftTextColor());
			textfields[1] = (TextView) layout
					.findViewById(R.id.tvRight);
			textfields[1].setTextSize(rightTextSize);

			// Position 1 holds the side row from setOrder: Buy gets buyColor, any other side gets
			// sellColor.
			if (position == 1) {
				if (order.getSide().equals(Side.Buy)) {
					textfields[1].setTextColor(buyColor);
				} else {
					textfields[1].setTextColor(sellColor);
				}
			} else {
				textfields[1].setTextColor(theme.getRightTextColor());
			}

			textfields[0].setText(row[0]);
			textfields[1].setText(row[1]);
			return layout;
		}
	}
}
