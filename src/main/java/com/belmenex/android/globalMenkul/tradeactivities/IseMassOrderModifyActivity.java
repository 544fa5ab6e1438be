/*
 * Lets the user resend or re-price a batch of orders as one group, taking the orders from the
 * application's shared orderArray and the mode from the TAG_MODIFY_TYPE intent extra. Mode 1 sends
 * the checked orders through BatchCorrectionTask. Mode 2 shows a price row, checks the entered
 * price against the tick step and the ladder limits, writes the price into every order and sends
 * them through BatchOrderTask. ModifyRowAdapter lists the orders and writes checkbox changes into
 * selectionStates, which the send tasks read. Once the ladder loads after the data service binds,
 * it fills the price field, and orderCallback writes each order's result message back into the
 * rows.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.Callback;
import app.instrument.Instrument;
import app.network.task.BatchCorrectionTask;
import app.network.task.BatchOrderTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.trade.model2.OrderRow;
import app.trade.model2.OrderSide;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.PriceLadder;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.webtask.OrderPriceTask;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Arrays;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class IseMassOrderModifyActivity extends TradeActivity implements OnClickListener {
	/**
	 * Shared by both send paths. It closes progress dialog 77, opened before each task runs, and
	 * copies each non-null result message into statusArray at the same index as its order. It then
	 * hides the confirm button so the batch cannot be sent again from this screen.
	 */
	Callback<Object, ServiceResult> orderCallback = new Callback<Object, ServiceResult>() {

		@Override
		public void invoke(ServiceResult data, Object tag, ServiceResult[] array) {
			try {
				// If the dialog is not showing, dismissDialog throws; the error is logged and the
				// results are still applied.
				dismissDialog(77);
			} catch (Exception exception) {
				BaseActivity.logError(exception);
			}
			for (int i = 0; i < array.length; i++) {
				if (array[i] != null) {
					statusArray[i] = array[i].getMessage();
				}
			}
			// Redraws the rows so the status column (tvs[4][1]) shows the new messages.
			orderAdapter.notifyDataSetChanged();
			confirmButton.setClickable(false);
			confirmButton.setVisibility(View.GONE);
			priceRow.setClickable(false);
		}
	};

	/**
	 * Must run before anything else in onCreate touches these views. The price row's sub-views are
	 * looked up inside priceRow because they share ids with other rows.
	 */
	private void initViews() {

		confirmButton = (Button) findViewById(R.id.btnTamam);
		ct = (CustomTabView) findViewById(R.id.customTabView);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		orderList = (ListView) findViewById(R.id.list);
		titleView = (TextView) findViewById(R.id.pageTitle);
		priceRow = (LinearLayout) findViewById(R.id.rowNewPrice);
		priceLabel = (TextView) priceRow.findViewById(R.id.tvLeft);
		priceInput = (EditText) priceRow.findViewById(R.id.etRightPrice);
		priceInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		decreaseButton = (Button) priceRow.findViewById(R.id.btnDecrease);
		increaseButton = (Button) priceRow.findViewById(R.id.btnIncrease);
		showPricesButton = (Button) priceRow.findViewById(R.id.btnShowPrices);
		showPricesButton.setOnClickListener(this);
		decreaseButton.setOnClickListener(this);
		increaseButton.setOnClickListener(this);

		// When the field loses focus, non-empty text is re-shown through the grouped price format.
		// Text that Double.parseDouble rejects, such as text that already has grouping separators,
		// throws, and the text stays as typed.
		priceInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				try {
					if (!hasFocus) {
						if (priceInput.getText().length() != 0) {
							DecimalFormat df = BaseActivity
									.createGroupedFormat(DefaultApplication
											.getStockFractionCount());
							priceInput
									.setText(String.valueOf(df.format(Double
											.parseDouble(priceInput.getText()
													.toString()))));
						}
					}
				} catch (Exception e) {

				}
			}
		});

		// Text is reformatted only when the action is IME_ACTION_NEXT. The soft keyboard toggle
		// runs for every action. Returning true consumes the action.
		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				try {
					if (EditorInfo.IME_ACTION_NEXT == actionId) {
						if (priceInput.getText().length() != 0) {
							DecimalFormat df = BaseActivity
									.createGroupedFormat(DefaultApplication
											.getStockFractionCount());
							priceInput
									.setText(String.valueOf(df.format(Double
											.parseDouble(priceInput.getText()
													.toString()))));
						}
					}

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInputFromWindow(
							priceInput.getApplicationWindowToken(),
							InputMethodManager.SHOW_FORCED, 0);
				} catch (Exception e) {

				}

				return true;
			}
		});
	}

	/**
	 * Formats, shows, and then parses the shown text back, so selectedPrice holds exactly what the
	 * user sees. If the format keeps two fraction digits, 12.3456 shows as "12.35" and
	 * selectedPrice becomes 12.35.
	 */
	private void setPriceText(double d) {
		DecimalFormat df = BaseActivity.createGroupedFormat(DefaultApplication
				.getStockFractionCount());
		String resultText = df.format(d);
		priceInput.setText(resultText);
		selectedPrice = df.parse(resultText, new ParsePosition(0)).doubleValue();
	}

	/**
	 * Tries a plain double first, then the grouped priceFormat, which tolerates separators.
	 * priceFormat.parse returns null rather than throwing when nothing parses, so empty or
	 * unreadable text counts as 0. priceFormat is set in onCreate, so this is only usable after
	 * that.
	 */
	private double parsePrice(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			Number n = priceFormat.parse(text.trim(), new ParsePosition(0));
			return n == null ? 0D : n.doubleValue();
		}
	}

	/**
	 * Stores the error code in the application-wide startCount field.
	 */
	@Override
	public void onErrorCode(int errorCode) {
		((DefaultApplication) getApplication()).startCount = errorCode;
	}

	/**
	 * Enqueues the same data request that onServiceBound sends when no ladder load is needed.
	 */
	@Override
	public void onLadderLoaded(PriceLadder ladder) {
		dataService.enqueueRequest(62, null, true);
	}

	/**
	 * Request 24 is used by both entry points that open FiyatSelectionActivity, the show-prices
	 * button and a tap on the price row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 24: {
			switch (resultCode) {
			// Only result code 912 carries a chosen price. Other results leave the field
			// unchanged. The chosen price goes into selectedPrice directly, without the re-parse
			// that setPriceText does.
			case 912: {
				data.getStringExtra("PRICE_TYPE");

				selectedPrice = data.getDoubleExtra("MTX_SELECTED_PRICE", 0D);
				String displayPrice = priceFormat.format(selectedPrice);
				priceInput.setText(displayPrice);
				break;
			}
			}
		}
		}
	}

	@Override
	public void onClick(View v) {
		
		if (v.equals(showPricesButton)) {
			// quoteAvailable becomes true only after OrderPriceTask returns a ladder. Until then
			// the button shows an information dialog instead of opening the price list.
			if (quoteAvailable) {
				if (stock == null) {
					return;
				}
				double d = parsePrice(priceInput.getText().toString());
				Intent intent = new Intent(this, FiyatSelectionActivity.class);
				intent.putExtra("KADEMELER", quote);
				intent.putExtra("MTX_SELECTED_PRICE", d);
				intent.putExtra("MTX_STOCK", stock.getSymbol());
				startActivityForResult(intent, 24);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Bilgi Mesajı");
				builder.setMessage(BaseActivity.translations[156][BaseActivity.languageIndex]);
				builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}

		else if (v.equals(decreaseButton)) {
			try {
				double d = parsePrice(priceInput.getText().toString());
				// Limits count only when positive. With low limit 10 and high limit 12, "9.5"
				// becomes 10 and "13" becomes 12. Otherwise the price is rounded down one tick by
				// TradeActivity and floored at 0. Any exception leaves the field as it was.
				if (quote != null && quote.getLowLimit() > 0D && d <= quote.getLowLimit()) {
					setPriceText(quote.getLowLimit());
				}

				else if (quote != null && quote.getHighLimit() > 0D && d > quote.getHighLimit()) {
					setPriceText(quote.getHighLimit());
				}

				else {
					d = roundDownToTick(d, stock);
					setPriceText(d < 0D ? 0D : d);
				}
			} catch (Exception ex) {
			}
		}

		else if (v.equals(increaseButton)) {
			try {
				double d = parsePrice(priceInput.getText().toString());
				// This mirrors the decrease rules. At or above the high limit, the price snaps to
				// the high limit. Below the low limit, it jumps up to the low limit. Otherwise it
				// moves one step up. Text that doesn't parse counts as 0 in both branches.
				if (quote != null && quote.getHighLimit() > 0D && d >= quote.getHighLimit()) {
					setPriceText(quote.getHighLimit());
				}

				else if (quote != null && quote.getLowLimit() > 0D && d < quote.getLowLimit()) {
					setPriceText(quote.getLowLimit());
				}

				else {
					setPriceText(roundUpToTick(d, stock));
				}
			} catch (Exception ex) {
			}
		}

		else if (v.equals(confirmButton)) {

			DefaultApplication da = (DefaultApplication) getApplication();
			// This local stock, found from the first order's display symbol, hides the field of
			// the same name for the rest of this branch.
			Instrument stock = BaseActivity.findSymbolWithVariant(da.orderArray[0].getDisplaySymbol(), this);

			// Read again here because the user may have typed a price after the last button press.
			selectedPrice = parsePrice(priceInput.getText().toString());
			AsyncTask<String, String, ServiceResult[]> task;
			boolean bool = true;

			// Nothing to send when no order is selected
			for (int i = 0; i < selectionStates.length; i++) {
				if (selectionStates[i] == true) {
					bool = false;
					break;
				}
			}

			if (bool)
				return;

			// Mode 1 only builds the task here. It is started below, after the progress dialog
			// opens. It receives the selection array and every order, and the selection decides
			// which orders are sent.
			if (modifyType == 1) {
				task = new BatchCorrectionTask(account, selectionStates, orderAdapter.getOrders(), orderCallback);
			}

			else if (modifyType == 2) {
				// The step and zero-price checks run only for non-derivative orders whose symbol
				// was found. Derivatives, or an unknown symbol, go straight to sending.
				if (stock != null && !da.orderArray[0].getDetailObject().isDerivative() && (stock != null)) {
					// Any exception from checkPriceStep is handled the same as a price off the
					// step, so an error shows the step dialog and stops the send.
					try {
						// A price off the tick grid gives a non-zero step and is refused like a failed check.
						// selectedPrice is checked because the field may hold grouped text.
						if (TradeActivity.checkPriceStep(selectedPrice, stock) > 0) throw new ArithmeticException();
					} catch (Exception exception) {
						AlertDialog.Builder builder = new AlertDialog.Builder(IseMassOrderModifyActivity.this);
						builder.setTitle("Hata");
						// The message shows the step that getStepForPrice gives for this
						// instrument at the entered price.
						builder.setMessage("Emir Fiyatı " + DefaultApplication.getStepForPrice(stock, selectedPrice) + " TL'nin katları olabilir");
						builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						return;
					}
					// A price of 0, which includes text that does not parse, stops the send with a
					// prompt to enter a price.
					try {
						double priceValue = parsePrice(priceInput.getText().toString());
						if (priceValue == 0D || priceValue == 0D || priceValue == 0D) {
							AlertDialog.Builder builder = new AlertDialog.Builder(IseMassOrderModifyActivity.this);
							builder.setMessage("Lütfen fiyat bilgisini giriniz.");
							builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
							return;
						}
					} catch (Exception exception) {
						// Reached only if parsing above threw. It parses with Double.parseDouble
						// alone, so grouped text throws out of onClick from here.
						double priceValue = Double.parseDouble(priceInput.getText().toString());
						if (priceValue == 0D || priceValue == 0D || priceValue == 0D) {
							AlertDialog.Builder builder = new AlertDialog.Builder(IseMassOrderModifyActivity.this);
							builder.setMessage("Lütfen fiyat bilgisini giriniz.");
							builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
							return;
						}
					}
				}
				// Normalises the field and selectedPrice to the formatted value before the orders
				// are changed.
				setPriceText(selectedPrice);
				// Every order in the adapter is changed, not only the checked ones.
				// setFilledQuantity gets selectedPrice, and four fields are copied from other
				// getters of the same order. BatchOrderTask gets selectionStates separately.
				for (Order o : orderAdapter.getOrders()) {
					o.setFilledQuantity(selectedPrice);
					o.setAccount(o.getBranch());
					o.setOrderDate(o.getSettleDate());
					o.setRemainingQuantity(o.getNetAmount());
					o.setStopPrice(o.getCommission());
				}
				showDialogIfActive(this, 77);
				// Mode 2 starts its own task and returns, so the shared start below runs only for
				// mode 1.
				new BatchOrderTask(account, selectionStates, orderAdapter.getOrders(), orderCallback).execute(new String[0]);
				return;
			} else {
				return;
			}
			showDialogIfActive(this, 77);
			task.execute(new String[0]);

		}

		else if (v.equals(priceRow)) {
			// Opens the same price list as the show-prices button, but without needing a loaded
			// ladder or stock. It also sets isOrderModify. After a send, orderCallback makes the
			// row unclickable.
			Intent intent = new Intent(IseMassOrderModifyActivity.this, FiyatSelectionActivity.class);
			intent.putExtra("KADEMELER", quote);

			if (stock != null) {
				intent.putExtra("MTX_STOCK", stock.getSymbol());
			}

			// The current field value is passed so the list can start at the price already
			// entered.
			intent.putExtra("MTX_SELECTED_PRICE", Double.valueOf(parsePrice(priceInput.getText().toString())));
			intent.putExtra("isOrderModify", true);
			startActivityForResult(intent, 24);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiple_order_modify_main);
		// initViews must come first, because the lines below use the views it looks up.
		initViews();
		ct.attach(this);
		tickerView.setItemCount(BaseActivity.lastStatus);
		
		ImageView bayrakImg = (ImageView) findViewById(R.id.tickerlefticon);
		bayrakImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				About.start(IseMassOrderModifyActivity.this);
			}
		});
				
		// Created here, after initViews, so parsePrice and the row adapter can use it from the
		// first click or row onward.
		priceFormat = BaseActivity.createGroupedFormat(DefaultApplication
				.getStockFractionCount());
		quantityFormat = BaseActivity.createDecimalFormat(0);
		confirmButton.setOnClickListener(this);
		ThemeManager theme = ThemeManager.getInstance();
		float labelSize = theme.getPriceLabelSize(this);
		float inputSize = theme.getPriceInputSize(this);
		theme.getRowValueColor();
		// The adapter starts with no orders, so getCount returns 0 until setOrders at the end of
		// onCreate.
		orderAdapter = new ModifyRowAdapter();
		orderList.setAdapter(orderAdapter);
		orderList.setBackgroundColor(theme.getBackgroundColor());
		View bg = findViewById(R.id.llMain);
		bg.setBackgroundColor(theme.getBackgroundColor());
		priceLabel.setText(TradeActivity.texts[125][BaseActivity.languageIndex]);
		priceLabel.setTextSize(labelSize);
		priceInput.setTextSize(inputSize);
		priceLabel.setTextColor(Color.RED);
		priceRow.setOnClickListener(this);
		DefaultApplication da = (DefaultApplication) getApplication();
		// The orders array is shared with the application, not copied. The activity finishes if no
		// batch was handed over.
		orders = da.orderArray;
		if (orders == null) {
			finish();
			return;
		}
		// Both arrays line up by index with orders. Every order starts checked and with an empty
		// status.
		selectionStates = new boolean[orders.length];
		statusArray = new String[orders.length];
		Arrays.fill(statusArray, "");
		Arrays.fill(selectionStates, true);
		modifyType = getIntent().getIntExtra("TAG_MODIFY_TYPE", 0);
		// An empty orders array makes orders[0] throw here. stock becomes null, and the length
		// check below then finishes the activity.
		try {
			stock = BaseActivity.findSymbolWithVariant(orders[0].getDisplaySymbol(), this);
		} catch (Exception ex) {
			stock = null;
		}
		// Only modes 1 and 2 are accepted. With any other value, including the default 0 when the
		// extra is missing, the screen closes.
		if (orders == null || orders.length == 0) {
			finish();
			return;
		} else if (modifyType != 1 && modifyType != 2) {
			finish();
			return;
		}

		account = SessionManager.getInstance().getSelectedAccount();

		// The price row is used only in mode 2. Mode 1 sends the orders with their existing
		// prices.
		if (modifyType != 2) {
			priceRow.setVisibility(View.GONE);
		}

		if (modifyType == 1) {
			titleView.setText(TradeActivity.texts[144][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
			confirmButton.setText((TradeActivity.texts[51][BaseActivity.languageIndex]));
		} else {
			titleView.setText(TradeActivity.texts[145][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
			confirmButton.setText(TradeActivity.texts[51][BaseActivity.languageIndex]);
		}
		// Done last, after the arrays that getView reads have been sized and filled.
		orderAdapter.setOrders(orders);
	}

	/**
	 * Dialogs 66 and 71 get a relabelled neutral button that closes the dialog and finishes with a
	 * result code, 914 or 913. Setting the button's own listener replaces the dialog's default
	 * handling, so dismiss is called explicitly.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 66: {
			final AlertDialog alert = (AlertDialog) dialog;
			final Button neutralButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
			neutralButton.setText(BaseActivity.translations[15][BaseActivity.languageIndex]);
			neutralButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					setResult(914);
					finish();
				}
			});
			alert.setMessage(message);
			break;
		}

		case 71: {
			final AlertDialog alert = (AlertDialog) dialog;
			Button neutralButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
			neutralButton.setText(BaseActivity.translations[15][BaseActivity.languageIndex]);

			neutralButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					setResult(913);
					finish();
				}
			});
			// message and newsMessage are read each time the dialog is prepared, so the latest
			// text is shown on every showing.
			alert.setMessage(newsMessage);
		}

		}

	}

	/**
	 * Runs after onCreate, so the saved arrays replace the fresh all-checked, empty-status ones
	 * built there.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		statusArray = savedInstanceState.getStringArray("statusArray");
		selectionStates = savedInstanceState
				.getBooleanArray("selectionStates");
		// The saved value is the confirm button's visibility. View.VISIBLE is 0, so any other
		// value means the batch was already sent, and the button stays hidden and the price row
		// locked.
		if (savedInstanceState.getInt("ConfirmationBtnVis", 0) != 0) {
			confirmButton.setVisibility(View.GONE);
			priceRow.setClickable(false);
		} else {
			confirmButton.setVisibility(View.VISIBLE);
			priceRow.setClickable(true);
		}
		orderAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaving the screen while logged out finishes it on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!SessionManager.getInstance().isLoggedIn()) {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArray("statusArray", statusArray);
		outState.putBooleanArray("selectionStates", selectionStates);
		outState.putInt("ConfirmationBtnVis", confirmButton.getVisibility());
	}

	/**
	 * The ladder load is skipped when a ladder is already held for this symbol, or when there is
	 * no symbol and no ladder. With no symbol but an old ladder, the equals check fails and the
	 * load still runs, with a null symbol.
	 */
	@Override
	public void onServiceBound(DataService dataService) {
		this.dataService = dataService;

		String symbol = (stock != null ? stock.getSymbol() : null);
		// Skip loading when there is nothing to load or the ladder already matches the symbol
		if (symbol == null || quote != null) {
			if (quote == null || quote.getSymbol().equals(symbol)) {
				this.dataService.enqueueRequest(62, null, true);
				return;
			}
		}
		// Progress dialog 68 stays open until the ladder callback dismisses it.
		showDialogIfActive(this, 68);
		new OrderPriceTask(new ResultCallback<PriceLadder>() {

			@Override
			public void onResult(String s, PriceLadder ladder) {
				// The ladder is kept here and also attached to the instrument.
				quote = ladder;
				if (stock != null) {
					stock.setPriceLadder(quote);
				}

				try {
					dismissDialog(68);

				} catch (Exception ex) {
					BaseActivity.logError(ex);
				}

				// The flag that gates the show-prices button is set on the UI thread. A null
				// ladder keeps the button in its information-dialog mode.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (ladder == null) {
							quoteAvailable = false;
						} else
							quoteAvailable = true;

					}
				});

				// The side of the first order decides the starting price for the whole batch: the
				// ladder minimum for sell orders, the maximum for all others. Warrant status does
				// not change which value is used.
				if (orders[0].getSide().equals(OrderSide.SELL)) {
					if (stock != null && stock.isWarrantSymbol()) {
						if (quote != null) {
							priceInput.setText(priceFormat
									.format(quote.getMinimum()));
						}
					} else {
						if (quote != null) {
							priceInput.setText(priceFormat.format(quote
									.getMinimum()));
						}
					}
				} else if (stock != null && stock.isWarrantSymbol()) {
					if (quote != null) {
						priceInput.setText(priceFormat.format(quote
								.getMaximum()));
					}
				} else {
					if (quote != null) {
						priceInput.setText(priceFormat
								.format(quote.getMaximum()));
					}
				}
			}
		}, symbol, true).execute();
		// Enqueued right after the task starts, not after the ladder arrives.
		this.dataService.enqueueRequest(63, new String[] { symbol }, false);

	}

	/**
	 * True only after a non-null ladder has been received.
	 */
	private boolean quoteAvailable;
	Order[] orders;
	private DecimalFormat quantityFormat;
	private DecimalFormat priceFormat;
	private ListView orderList;
	private double selectedPrice;
	private ModifyRowAdapter orderAdapter;
	/**
	 * Holds one status message per order, at the same index. It starts as empty strings and is
	 * filled by orderCallback, and it survives rotation through the saved state.
	 */
	public String[] statusArray;

	/**
	 * One flag per order, written by the row checkboxes and read when building either send task.
	 * Because the tasks get this array itself, later changes are visible to them.
	 */
	public boolean[] selectionStates;
	private int modifyType;
	private Button confirmButton;
	private EditText priceInput;
	private TextView titleView;
	private TextView priceLabel;
	private LinearLayout priceRow;
	private Button showPricesButton;
	private PriceLadder quote;
	private Instrument stock;
	private TradeSession account;
	private Button decreaseButton;
	private Button increaseButton;

	/**
	 * Builds one row per order, showing symbol, exchange code, rate, price and status. The status
	 * comes from statusArray by the same position.
	 */
	class ModifyRowAdapter extends BaseAdapter {

		private Order[] orders;

		public Order[] getOrders() {
			return orders;
		}

		@Override
		public int getCount() {

			try {
				if (orders != null)
					return orders.length;
			} catch (Exception exception) {
				BaseActivity.logError(exception);
			}

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call, and convertView is not reused. Each checkbox
			// listener is therefore bound to exactly one position.
			LinearLayout v = (LinearLayout) getLayoutInflater().inflate(
					R.layout.multiple_order_modify_row, parent, false);

			CheckBox cb = (CheckBox) v.findViewById(R.id.cb);
			// The checked state is set before the listener is attached, so restoring it does not
			// write back into selectionStates.
			cb.setChecked(selectionStates[position]);

			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {							
					selectionStates[position] = isChecked;
				}
			});

			ThemeManager theme = ThemeManager.getInstance();

			TextView[][] tvs = new TextView[5][2];

			tvs[0][0] = (TextView) v.findViewById(R.id.tv00);
			tvs[0][1] = (TextView) v.findViewById(R.id.tv01);
			tvs[1][0] = (TextView) v.findViewById(R.id.tv10);
			tvs[1][1] = (TextView) v.findViewById(R.id.tv11);
			tvs[2][0] = (TextView) v.findViewById(R.id.tv20);
			tvs[2][1] = (TextView) v.findViewById(R.id.tv21);
			tvs[3][0] = (TextView) v.findViewById(R.id.tv30);
			tvs[3][1] = (TextView) v.findViewById(R.id.tv31);
			tvs[4][0] = (TextView) v.findViewById(R.id.tv40);
			tvs[4][1] = (TextView) v.findViewById(R.id.tv41);

			for (int i = 0; i < tvs.length; i++) {
				tvs[i][0].setTextSize(theme.getRowLabelSize(IseMassOrderModifyActivity.this));
				tvs[i][0].setTextColor(theme.getRowLabelColor());
				tvs[i][1].setTextSize(theme.getRowValueSize(IseMassOrderModifyActivity.this));
				tvs[i][1].setTextColor(theme.getRowValueColor());
			}

			tvs[0][0].setText(TradeActivity.texts[146][BaseActivity.languageIndex]);
			tvs[1][0].setText(TradeActivity.texts[120][BaseActivity.languageIndex]);
			tvs[2][0].setText(TradeActivity.texts[147][BaseActivity.languageIndex]);
			tvs[3][0].setText(TradeActivity.texts[38][BaseActivity.languageIndex]);
			tvs[4][0].setText(TradeActivity.texts[37][BaseActivity.languageIndex]);
			// getItem returns null for a position outside the array, and the row then shows empty
			// values.
			OrderRow row = (OrderRow) getItem(position);
			if (row == null) {
				tvs[0][1].setText("");
				tvs[1][1].setText("");
				tvs[2][1].setText("");
				tvs[3][1].setText("");
				tvs[4][1].setText("");
			} else {
				tvs[0][1].setText(row.getDisplaySymbol());
				tvs[1][1].setText(row.getExchangeCode());
				// Rate goes through quantityFormat, built with 0 fraction digits, so 1500.7 shows
				// rounded to a whole number. Price goes through the grouped price format.
				tvs[2][1].setText(quantityFormat.format(row
						.getRate()));
				tvs[3][1]
						.setText(priceFormat.format(row.getPrice()));
				tvs[4][1].setText(statusArray[position] != null ? statusArray[position]
						: "");
			}
			
			v.setBackgroundColor(theme.getBackgroundColor());

			return v;
		}

		public void setOrders(Order[] orders) {
			this.orders = orders;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * An out-of-range position or missing orders is logged and gives null instead of throwing
		 * into the list.
		 */
		@Override
		public Order getItem(int position) {
			try {
				return orders[position];
			} catch (Exception exception) {
				BaseActivity.logError(exception);
			}

			return null;
		}
	}
}
