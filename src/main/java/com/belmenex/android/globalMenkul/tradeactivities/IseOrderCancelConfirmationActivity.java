/*
 * Shows the order stored on the application object as a read-only list of label and value rows,
 * and sends it for the selected account when the send button is pressed. onCreate binds the views,
 * builds the number formats, reads the order and only then builds the adapter that reads its rows
 * from that order. A click shows dialog 77, runs an OrderStatusTask, and its callback dismisses 77
 * and shows dialog 71 or 66 with the service message. onPrepareDialog fills those two dialogs, and
 * their button finishes the screen with result 913 or 914. onResume closes the screen once the
 * session is no longer logged in.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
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

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.trade.model2.Order;
import app.trade.model2.OrderSide;
import app.trade.model.ServiceResult;
import app.alrerio.common.ViopStrings;
import app.network.task.OrderStatusTask;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class IseOrderCancelConfirmationActivity extends TradeActivity implements OnClickListener {

    /**
     * Text colors for the side row's value, loaded in onCreate and read by getView for row 1.
     */
    private int buyColor, sellColor;
	private DecimalFormat priceFormat, amountFormat;
	private Order order;
	private Button sendButton;
	private ListView listView;
	private TextView pagetitle;
	/**
	 * Time of the last accepted click in milliseconds; it starts at 0, so the first click always
	 * passes the check in onClick.
	 */
	private double lastClickTime;
	/**
	 * Minimum gap in milliseconds between two accepted clicks.
	 */
	private double clickParam = 1000;

	/**
	 * Grouped format with zero fraction digits, used by getView for Integer row values.
	 */
	private DecimalFormat integerFormat ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_order_confirmation_main);

		initViews();


		buyColor = getResources().getColor(R.color.traderBuyTabActiveBg);
		sellColor = getResources().getColor(R.color.traderSellTabActiveBg);
		integerFormat = BaseActivity.createGroupedFormat(0);
		ct.attach(this);
		tickerView.setItemCount(BaseActivity.lastStatus);
		

		ImageView tickerlefticon = (ImageView)findViewById(R.id.tickerlefticon);
		tickerlefticon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				About.start(IseOrderCancelConfirmationActivity.this);
			}
		});
		
		sendButton.setOnClickListener(this);
		// This must be set before the adapter is built, because the adapter's constructor reads
		// its rows from order.
		order = ((DefaultApplication) getApplication()).limitOrder;

		BaseActivity.createGroupedFormat(DefaultApplication.getStockFractionCount());
		// Price values (row 2) use the stock fraction count, and other floating values use the
		// monetary fraction count, so the two can show different numbers of decimals.
		priceFormat = BaseActivity.createGroupedFormat(DefaultApplication.getStockFractionCount());
		amountFormat = BaseActivity.createGroupedFormat(DefaultApplication.getMonetaryFractionCount());


		ConfirmationRowAdapter adapter = new ConfirmationRowAdapter();
		listView.setAdapter(adapter);
		
		listView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
		findViewById(R.id.llMain).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());



		// Title text is picked by fixed index and the current language column, then uppercased
		// with the current locale.
		pagetitle.setText(texts[104][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));

		sendButton.setText(texts[51][BaseActivity.languageIndex]);
		
	}



	/**
	 * Rows come from the shared field labels, and values come from order.toRow, in matching
	 * positions. Row 1 is the order side and row 2 is the price.
	 */
	class ConfirmationRowAdapter extends BaseAdapter {

		String[][] labels;
		Object[] values;

		public ConfirmationRowAdapter() {
			IseOrderCancelConfirmationActivity.this.getResources().getColor(R.color.traderBuySellTabPassiveBg);
			// Each labels row holds one string per language, and getView picks the column by
			// languageIndex.
			labels = ViopStrings.orderFieldLabels;
			 values = order.toRow(BaseActivity.languageIndex);

		}

		@Override
		public int getCount() {
			try {
				// The row count comes from labels alone, so values may be shorter; getItem then
				// returns null for the extra rows and getView shows them empty.
				return labels.length;
			} catch (Exception ex) {
				logError(ex);
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			try {
				// An index past the end of values throws, which is logged here and turned into
				// null.
				return values[position];
			} catch (Exception ex) {
				logError(ex);
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, because convertView is not reused.
			LinearLayout rowRoot = (LinearLayout) getLayoutInflater().inflate(
					R.layout.trade_row_item_2cell_not_selectable, parent, false);

			ThemeManager tm = ThemeManager.getInstance();
			
			rowRoot.setBackgroundColor(tm.getBackgroundColor());
			

			TextView leftLabel = (TextView) rowRoot.findViewById(R.id.tvLeft);
			leftLabel.setTextSize(tm.getLabelTextSize(IseOrderCancelConfirmationActivity.this));
			// Labels are always black, while the value color comes from the theme or the order
			// side.
			leftLabel.setTextColor(Color.BLACK);

			TextView rightLabel = (TextView) rowRoot.findViewById(R.id.tvRight);
			rightLabel.setTextSize(tm.getValueTextSize(IseOrderCancelConfirmationActivity.this));

			// the second row shows the order side in its buy or sell color
			if (position == 1) {

				if (order.getSide().equals(OrderSide.BUY)) {
					rightLabel.setTextColor(buyColor);
				} else {
					rightLabel.setTextColor(sellColor);
				}
			} else {
				rightLabel.setTextColor(tm.getValueTextColor());
			}

			leftLabel.setText(labels[position][languageIndex]);

			Object item = getItem(position);


			if (item == null) {
				rightLabel.setText("");
			}




			else if (item instanceof Double) {
				// Double and Float values pick the same way: row 2 (the price) uses priceFormat
				// and any other row uses amountFormat.
				double v = (Double) item;
				if (position == 2) {
					rightLabel.setText(priceFormat.format(v));
				} else {
					rightLabel.setText(amountFormat.format(v));
				}
			} else if (item instanceof Float) {
				float v = (Float) item;
				if (position == 2) {
					rightLabel.setText(priceFormat.format(v));
				} else {
					rightLabel.setText(amountFormat.format(v));
				}
			} else if (item instanceof Integer) {
				int v = (Integer) item;
				rightLabel.setText(integerFormat.format(v));
			} else {
				// Any type not matched above, such as a String, is shown through toString.
				rightLabel.setText(item.toString());

			}

			return rowRoot;
		}

	}

	private void initViews() {
		sendButton = (Button)findViewById(R.id.btnTamam) ;
		ct = (CustomTabView)findViewById(R.id.customTabView);
		tickerView = (TickerView)findViewById(R.id.tickerV);
		listView = (ListView)findViewById(R.id.list);
		pagetitle=(TextView)findViewById(R.id.pageTitle);
	}



	@Override
	public void onClick(View v) {
		// Taking both times in milliseconds means a second tap 400 ms after an accepted one gives
		// a difference of 400, which is below 1000, so it is dropped.
		double now = System.currentTimeMillis();
		// ignore clicks that follow the previous one within clickParam milliseconds
		if ((now - lastClickTime) > clickParam) {
			lastClickTime = now;


			if (v.equals(sendButton)) {


				Callback<Object, Object> callback = new Callback<Object, Object>() {

					@Override
					public void invoke(ServiceResult result, Object attachment, Object... optionalAttachments) {
						try {
							// dismissDialog throws if dialog 77 is not showing, so the failure is
							// swallowed to let the result dialog still open.
							dismissDialog(77);
						} catch (Exception ex) {

						}
						// A result code of 1 stores its text in newsMessage and opens dialog 71;
						// any other code stores it in message and opens dialog 66, and
						// onPrepareDialog reads the matching field.
						if (result.getResultCode() == 1) {
							newsMessage = ErrorMessages.getMessage(result);
							showDialogIfActive(IseOrderCancelConfirmationActivity.this, 71);

						} else {
							message = ErrorMessages.getMessage(result);
							showDialogIfActive(IseOrderCancelConfirmationActivity.this, 66);

						}
					}
				};
				OrderStatusTask task = new OrderStatusTask(SessionManager.getInstance().getSelectedAccount(), order, callback);
				// The waiting dialog opens before the task starts, so the callback has a dialog to
				// dismiss.
				showDialogIfActive(IseOrderCancelConfirmationActivity.this, 77);
				task.execute();

			}

		}
	}




	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {

			case 71: {
				// The cast and getButton need dialogs 71 and 66 to be AlertDialogs with a neutral
				// button; otherwise a ClassCastException or NullPointerException follows.
				final AlertDialog alertDialog = (AlertDialog) dialog;
				Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				button.setText(translations[15][languageIndex]);
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						 // Result 913 tells the calling screen that the result code was 1.
						 setResult(913);
						finish();
					}

				});
				alertDialog.setMessage(newsMessage);

				break;
			}

			case 66: {


				final AlertDialog alertDialog = (AlertDialog) dialog;
				Button button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				button.setText(translations[15][languageIndex]);
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						alertDialog.dismiss();
						// Result 914 tells the calling screen that the service gave any code other
						// than 1.
						setResult(914);
						finish();

					}

				});
				alertDialog.setMessage(message);

				break;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so returning to this screen after the session has ended closes
		// it.
		if (!SessionManager.getInstance().isLoggedIn()) {
			finish();
		}

	}

}
