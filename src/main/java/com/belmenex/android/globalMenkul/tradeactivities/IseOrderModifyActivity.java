/*
 * Lets the user edit an existing equity order that another screen left in the application's
 * cancelOrder field. onCreate copies the order's fields back onto itself, fills the form rows and
 * wires the listeners, and onServiceBound loads the symbol's price ladder in the background.
 * Price, validity and price type come from typing, from the tick buttons, or from child selection
 * screens whose results return through onActivityResult under request codes 21 and 24. On confirm,
 * onClick checks the price step, quantity, reserved quantity and cost bounds, then writes the
 * edited values onto the same OrderRow, puts it back in cancelOrder and opens the confirmation
 * screen with request code 25. The fields order, validity, price, priceType and priceLimits are
 * shared by the click handlers, the activity-result handler and the ladder callback.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.instrument.ErrorMessages;
import app.instrument.Instrument;
import app.trade.model2.Branch;
import app.trade.model2.InstrumentCodes;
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

/**
 * The screen's state lives in fields. order is the OrderRow taken from
 * DefaultApplication.cancelOrder in onCreate and is edited in place, so every change is seen by
 * anything else that holds the same object.
 */
public class IseOrderModifyActivity extends TradeActivity implements View.OnClickListener {
	private TextView pageTitle, stockLabel, stockValue, transactionTypeLabel, transactionTypeValue, priceLabel, quantityLabel, reservedQuantityLabel,
			validityLabel, validityValue;
	/**
	 * Index 0 of each array is the row's left label and index 1 is its right value text.
	 */
	private TextView[] priceTypeTexts, validityDateTexts;
	private EditText priceInput, quantityInput, reservedQuantityInput;
	private Button decreaseButton, increaseButton, showPricesButton, confirmButton;
	private LinearLayout stockRow, transactionTypeRow, priceRow, quantityRow, reservedQuantityRow, priceTypeRow, validityRow, validityDateRow;
	/**
	 * Both are read from resources once in onCreate and used to tint the side text by buy or sell.
	 */
	private int buyColor, sellColor;
	/**
	 * The validity currently chosen. It starts as the order's branch and is replaced by the
	 * selection screen's result, and the confirm check reports a null value as missing.
	 */
	private Branch validity;
	private DecimalFormat quantityFormat, priceFormat;
	/**
	 * Set on the UI thread after the ladder task returns. It stays false until then, and also when
	 * the task returns null, and while false the show-prices button shows an info dialog instead
	 * of the price list.
	 */
	private boolean priceLoaded;
	/**
	 * The price type picked on the price list. onCreate seeds it with the LMT instrument, and
	 * confirm compares it with LMT to decide whether a positive price is required.
	 */
	private app.trade.model2.Instrument priceType;
	/**
	 * The symbol's price ladder, null until OrderPriceTask delivers it. It supplies the limits for
	 * the tick buttons and the first and last values used for derivative price types.
	 */
	private PriceLadder priceLimits;
	/**
	 * Looked up from the symbol in onCreate and used for tick rounding and the price-step check.
	 * When it is null the show-prices button does nothing.
	 */
	private Instrument priceStep;
	/**
	 * The last price set by setPrice or by the price list result. It is the fallback when the
	 * typed text does not parse, and it feeds the positive-price check for LMT.
	 */
	private double price;
	private OrderRow order;

	/**
	 * Writes the picked date into the order's settle date and shows it in the date row.
	 * Calendar.getInstance keeps the current time of day, so only the year, month and day come
	 * from the picker.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);

			order.setSettleDate(c.getTime());
			validityDateTexts[1].setText(ErrorMessages.formatDate(order.getSettleDate(), ".", 4));
		}
	};

	/**
	 * Returns a localized warning when the order's detail object reports isPys and the order's
	 * current branch code is none of KIE, GIE or DEN. A null result means the validity just
	 * selected may stay.
	 */
	private String getValidityWarning() {
		if (order.getDetailObject().isPys() && !order.getBranch().getCode().equals("KIE") && !order.getBranch().getCode().equals("GIE")
				&& !order.getBranch().getCode().equals("DEN")) {
			return DefaultApplication.StringPair.select(BaseActivity.languageIndex);
		}
		return null;
	}

	/**
	 * Looks up every view and wires the listeners that do not depend on the order. It must run
	 * right after setContentView and before any other code reads these fields.
	 */
	private void bindViews() {
		confirmButton = (Button) findViewById(R.id.btnTamam);
		ct = (CustomTabView) findViewById(R.id.customTabView);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		ImageView leftIcon = (ImageView) findViewById(R.id.tickerlefticon);
		leftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				About.start(IseOrderModifyActivity.this);
			}
		});

		pageTitle = (TextView) findViewById(R.id.pageTitle);

		stockRow = (LinearLayout) findViewById(R.id.rowStock);
		// Each row layout reuses the same child ids (tvLeft, tvRight, ivRight), so every child has
		// to be found inside its own row rather than from the activity.
		stockLabel = (TextView) this.stockRow.findViewById(R.id.tvLeft);
		stockValue = (TextView) this.stockRow.findViewById(R.id.tvRight);
		this.stockRow.findViewById(R.id.ivRight).setVisibility(View.INVISIBLE);

		transactionTypeRow = (LinearLayout) findViewById(R.id.rowTransactionType);
		transactionTypeLabel = (TextView) this.transactionTypeRow.findViewById(R.id.tvLeft);
		transactionTypeValue = (TextView) this.transactionTypeRow.findViewById(R.id.tvRight);
		this.transactionTypeRow.findViewById(R.id.ivRight).setVisibility(View.INVISIBLE);

		priceRow = (LinearLayout) findViewById(R.id.rowNewPrice);
		priceLabel = (TextView) this.priceRow.findViewById(R.id.tvLeft);
		priceInput = (EditText) this.priceRow.findViewById(R.id.etRightPrice);
		decreaseButton = (Button) this.priceRow.findViewById(R.id.btnDecrease);
		increaseButton = (Button) this.priceRow.findViewById(R.id.btnIncrease);
		showPricesButton = (Button) this.priceRow.findViewById(R.id.btnShowPrices);
		decreaseButton.setOnClickListener(this);
		increaseButton.setOnClickListener(this);
		showPricesButton.setOnClickListener(this);

		quantityRow = (LinearLayout) findViewById(R.id.rowNewQuantity);
		quantityLabel = (TextView) this.quantityRow.findViewById(R.id.tvLeft);
		quantityInput = (EditText) this.quantityRow.findViewById(R.id.etRight);

		reservedQuantityRow = (LinearLayout) findViewById(R.id.rowRezervQuantity);
		reservedQuantityLabel = (TextView) this.reservedQuantityRow.findViewById(R.id.tvLeft);
		reservedQuantityInput = (EditText) this.reservedQuantityRow.findViewById(R.id.etRight);

		priceTypeRow = (LinearLayout) findViewById(R.id.rowPriceType);
		priceTypeTexts = new TextView[2];
		priceTypeTexts[0] = (TextView) this.priceTypeRow.findViewById(R.id.tvLeft);
		priceTypeTexts[1] = (TextView) this.priceTypeRow.findViewById(R.id.tvRight);
		this.priceTypeRow.findViewById(R.id.ivRight).setVisibility(View.INVISIBLE);

		validityRow = (LinearLayout) findViewById(R.id.rowNewValidity);
		validityLabel = (TextView) this.validityRow.findViewById(R.id.tvLeft);
		validityValue = (TextView) this.validityRow.findViewById(R.id.tvRight);
		validityDateRow = (LinearLayout) findViewById(R.id.rowNewValidtyDate);
		validityDateTexts = new TextView[2];
		validityDateTexts[0] = (TextView) this.validityDateRow.findViewById(R.id.tvLeft);
		validityDateTexts[1] = (TextView) this.validityDateRow.findViewById(R.id.tvRight);
		// The validity date row starts hidden and is shown only when the validity is TAR.
		this.validityDateRow.setVisibility(View.GONE);
		this.validityDateRow.setOnClickListener(this);

		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// reformat the entered price when the field loses focus
				try {
					if (!hasFocus) {
						if (priceInput.getText().length() != 0) {
							// Text that does not parse, such as "1,5", drops into the empty catch
							// and the field keeps what was typed.
							double price = Double.parseDouble(priceInput.getText().toString());
							DecimalFormat df = BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount());
							priceInput.setText(String.valueOf(df.format(price)));
						}
					}
				} catch (Exception e) {
				}
			}
		});

		// Applies the same reformatting on the keyboard's Done action. Returning false leaves the
		// event unconsumed, so Done's default handling still runs.
		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				try {
					if (EditorInfo.IME_ACTION_DONE == actionId) {
						if (priceInput.getText().length() != 0) {
							double price = Double.parseDouble(priceInput.getText().toString());
							DecimalFormat df = BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount());
							priceInput.setText(String.valueOf(df.format(price)));
						}
					}
				} catch (Exception e) {
				}

				return false;
			}
		});

		priceInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// limit the price input to 10 characters, deleting is always allowed
				if (((priceInput.getText().length() > 10))) {
					if (event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
						// Returning true consumes the key, so nothing more is added once the text
						// is past 10 characters.
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Sets the backgrounds, gives labels the large text size and values the small one, and forces
	 * black text. onCreate later recolours transactionTypeValue by side, so this must run before
	 * that step.
	 */
	private void applyTheme(ThemeManager tm) {
		findViewById(R.id.llMain).setBackgroundColor(tm.getBackgroundColor());
		findViewById(R.id.llFields).setBackgroundColor(tm.getBackgroundColor());

		stockRow.setBackgroundColor(tm.getBackgroundColor());
		transactionTypeRow.setBackgroundColor(tm.getBackgroundColor());

		float bigTextSize = tm.getLargeTextSize(this);
		float smallTextSize = tm.getSmallTextSize(this);

		// top row
		stockLabel.setTextSize(bigTextSize);
		stockValue.setTextSize(smallTextSize);
		stockLabel.setTextColor(Color.BLACK);
		stockValue.setTextColor(Color.BLACK);

		transactionTypeLabel.setTextSize(bigTextSize);
		transactionTypeValue.setTextSize(smallTextSize);
		transactionTypeLabel.setTextColor(Color.BLACK);
		transactionTypeValue.setTextColor(Color.BLACK);

		priceTypeTexts[0].setTextSize(bigTextSize);
		priceTypeTexts[0].setTextColor(Color.BLACK);
		priceTypeTexts[1].setTextSize(smallTextSize);
		priceTypeTexts[1].setTextColor(Color.BLACK);

		priceLabel.setTextSize(bigTextSize);
		priceLabel.setTextColor(Color.BLACK);
		priceLabel.setTextColor(Color.BLACK);

		quantityLabel.setTextSize(bigTextSize);
		quantityInput.setTextSize(smallTextSize);
		quantityLabel.setTextColor(Color.BLACK);
		quantityInput.setTextColor(Color.BLACK);

		reservedQuantityLabel.setTextSize(bigTextSize);
		reservedQuantityInput.setTextSize(smallTextSize);
		reservedQuantityLabel.setTextColor(Color.BLACK);
		reservedQuantityInput.setTextColor(Color.BLACK);

		validityLabel.setTextSize(bigTextSize);
		validityValue.setTextSize(smallTextSize);
		validityLabel.setTextColor(Color.BLACK);
		validityValue.setTextColor(Color.BLACK);

		validityDateTexts[0].setTextSize(bigTextSize);
		validityDateTexts[1].setTextSize(smallTextSize);
		validityDateTexts[0].setTextColor(Color.BLACK);
		validityDateTexts[1].setTextColor(Color.BLACK);

	}

	/**
	 * Formats the price to the stock fraction count and shows it, then stores it both in the price
	 * field and on the order through setFilledQuantity. This keeps the tick buttons and the
	 * confirm step working from the same value.
	 */
	private void setPrice(double price) {
		DecimalFormat df = BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount());
		String p = df.format(price);
		priceInput.setText(p);
		this.price = price;
		this.order.setFilledQuantity(price);
	}

	/**
	 * Stores the error code in the application's startCount field.
	 */
	@Override
	public void onErrorCode(int errorCode) {
		((DefaultApplication) getApplication()).startCount = errorCode;
	}

	/**
	 * Once a ladder has loaded, queues request 62 on the data service with no arguments.
	 */
	@Override
	public void onLadderLoaded(PriceLadder priceLadder) {
		dataService.enqueueRequest(62, null, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each case matches a request code used in onClick: 21 is validity selection, 24 is the
		// price list and 25 is confirmation. Any other code or result is ignored.
		switch (requestCode) {
		case 21:
			if (resultCode == 911) {
				String selection = data.getStringExtra("TAG_SELECTION_RESULT");
				validityDateRow.setVisibility(View.GONE);

				validity = Branch.findByCode(selection);

				// When the warning applies, the selection is replaced with KIE whatever was
				// picked.
				String warning = getValidityWarning();
				if (warning != null) {
					Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_LONG).show();
					validity = Branch.findByCode("KIE");
				}

				// DEN is refused when the detail object is not isPys, and validity falls back to
				// the order's current branch. This runs after the KIE override, so a selection
				// already replaced by KIE never reaches this test as DEN.
				if (validity.getCode().equals("DEN") && !order.getDetailObject().isPys()) {
					String warning_ = "Piyasa Fiyatlı Olmayan Emirlerde, Denge Tipi Seçilemez";
					Toast.makeText(getApplicationContext(), warning_, Toast.LENGTH_LONG).show();
					validity = order.getBranch();
				}

				// The date row is keyed on the raw selection string, compared without regard to
				// case.
				if (selection.equalsIgnoreCase("TAR")) {
					validityDateRow.setVisibility(View.VISIBLE);
					validityDateTexts[1].setText(ErrorMessages.formatDate(order.getSettleDate(), ".", 4));
				}

				// The chosen validity is stored on the order through setAccount and its localized
				// name is shown.
				order.setAccount(validity);
				validityValue.setText(validity.getName(languageIndex));
			}
			break;
		case 24:
			if (resultCode == 912) {
				// For a non-derivative type the price comes from the list, or 0 if the extra is
				// missing. For a derivative type it is the ladder's last value on BUY and its
				// first value otherwise.
				priceType = app.trade.model2.Instrument.findByCode(data.getStringExtra("PRICE_TYPE"));
				if (!priceType.isDerivative())
					price = data.getDoubleExtra("MTX_SELECTED_PRICE", 0d);
				else {
					if (order.getSide().equals(OrderSide.BUY))
						price = priceLimits.getLastValue();
					else
						price = priceLimits.getFirstValue();
				}

				// The type and price go onto the order here, because for derivative types the
				// price field is then filled with the type name rather than a number.
				order.setStatusDetail(priceType);
				order.setFilledQuantity(price);

				if (!priceType.isDerivative())
					priceInput.setText(priceFormat.format(price));
				else
					priceInput.setText(priceType.getName(languageIndex));
			}
			break;
		case 25:
			if (resultCode == 913) {
				// Passes the confirmation screen's 913 result on to this screen's caller and
				// closes.
				setResult(913);
				finish();
			}
			break;
		}
	}

	/**
	 * Handles every click routed to this activity by comparing the view against each control in
	 * turn.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(showPricesButton)) {
			if (priceLoaded) {
				if (priceStep == null)
					return;

				// Falls back to the last known price when the field does not parse, for example
				// when it holds a derivative type name.
				double mevcutFiyat;
				try {
					mevcutFiyat = Double.valueOf((priceInput).getText().toString());
				} catch (NumberFormatException e) {
					mevcutFiyat = price;
				}

				// Sends the ladder, the symbol and the current price to the price list. Its choice
				// returns as request 24 with result 912.
				Intent i = new Intent(IseOrderModifyActivity.this, FiyatSelectionActivity.class);
				i.putExtra("KADEMELER", priceLimits);
				i.putExtra("MTX_STOCK", order.getDisplaySymbol());
				i.putExtra("MTX_SELECTED_PRICE", mevcutFiyat);
				i.putExtra("isOrderModify", true);
				startActivityForResult(i, 24);

			} else {
				// The ladder has not loaded yet or came back null, so a translated info text is
				// shown instead.
				AlertDialog.Builder alert = new AlertDialog.Builder(IseOrderModifyActivity.this);
				alert.setTitle("Bilgi Mesajı");
				alert.setMessage(translations[156][languageIndex]);

				alert.setNegativeButton("TAMAM", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						return;
					}
				});

				alert.show();
			}
		} else if (v.equals(decreaseButton)) {
			// Outside the limits the price snaps to the nearer limit: with a low limit of 10.00, a
			// typed 9.50 becomes 10.00. Inside them, roundDownToTick with priceStep picks the new
			// price, and a negative result is clamped to 0. A limit of 0 or less counts as absent,
			// and text that does not parse leaves the price unchanged.
			try {
				double mevcutFiyat = Double.valueOf((priceInput).getText().toString());
				if (priceLimits != null && priceLimits.getLowLimit() > 0 && mevcutFiyat <= priceLimits.getLowLimit()) { // alt limit duzeltmesi
					setPrice(priceLimits.getLowLimit());
					return;
				} else if (priceLimits != null && priceLimits.getHighLimit() > 0 && mevcutFiyat > priceLimits.getHighLimit()) // üst limit duzeltmesi
				{
					setPrice(priceLimits.getHighLimit());
					return;
				} else {
					double fiyat = roundDownToTick(mevcutFiyat, priceStep); // alta yuvarlama
					setPrice(fiyat < 0 ? 0 : fiyat);
				}
			} catch (Exception e) {
				return;
			}
		} else if (v.equals(increaseButton)) {
			// Mirrors the decrease branch. A price at or above the high limit snaps to it, one
			// below the low limit snaps to the low limit, and otherwise roundUpToTick decides the
			// new price.
			try {
				double mevcutFiyat = Double.valueOf((priceInput).getText().toString());
				if (priceLimits != null && priceLimits.getHighLimit() > 0 && mevcutFiyat >= priceLimits.getHighLimit()) {// üst limit düzeltmesi
					setPrice(priceLimits.getHighLimit());
					return;
				} else if (priceLimits != null && priceLimits.getLowLimit() > 0 && mevcutFiyat < priceLimits.getLowLimit()) {// Alt limit düzeltmesi
					setPrice(priceLimits.getLowLimit());
					return;
				} else {
					mevcutFiyat = roundUpToTick(mevcutFiyat, priceStep); // üste yuvarlama
					setPrice(mevcutFiyat);
				}
			} catch (Exception e) {
				return;
			}
		} else if (v.equals(validityRow)) {
			// Opens the parameter list in selection type 3 with the order's account code
			// preselected. The choice returns as request 21 with result 911.
			Intent i = new Intent(IseOrderModifyActivity.this, OrderParameterSelectionActivity.class);
			i.putExtra("TAG_SELECTIONTYPE", 3);
			i.putExtra("TAG_MARKET", "BIST Pay Piyasasi");
			i.putExtra("TAG_INITIAL_SELECTION", InstrumentCodes.codeOf(order.getAccount()));
			startActivityForResult(i, 21);
		} else if (v.equals(confirmButton)) {
			// The price-step and zero-price checks run only when a step is known and the detail
			// object is not derivative.
			if (priceStep != null && !this.order.getDetailObject().isDerivative()) {
				// adimi yanlis gonderilmis mi onu kontrol ediyoruz
				double normalize;
				try {
					// A positive return is the step that the price must be a multiple of, and it
					// stops the submit with an error dialog. Exceptions here are only logged and
					// the checks continue.
					normalize = TradeActivity.checkPriceStep(priceInput, priceStep);
					if (normalize > 0) {
						AlertDialog.Builder alert = new AlertDialog.Builder(IseOrderModifyActivity.this);
						alert.setTitle("Hata");
						alert.setMessage("Emir Fiyatı " + (normalize) + " TL'nin katları olabilir");

						alert.setNegativeButton("TAMAM", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								return;
							}
						});
						alert.show();
						return;
					}
				} catch (Exception e) {
					BaseActivity.logDebug(e.getMessage());
				}

				// fiyat girilmemis mi onu kontrol ediyoruz
				double fiyat;
				try {
					fiyat = Double.parseDouble(priceInput.getText().toString());
					// A zero price stops the submit with a request to enter one. Text that does
					// not parse is only logged here and is handled again by the parse below.
					if (!this.order.getDetailObject().isDerivative() && (fiyat == 0d || fiyat == 0 || fiyat == 0.0f)) {
						AlertDialog.Builder alert = new AlertDialog.Builder(IseOrderModifyActivity.this);
						alert.setMessage("Lütfen fiyat bilgisini giriniz.");

						alert.setNegativeButton("TAMAM", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								return;
							}
						});
						alert.show();
						return;
					}

				} catch (Exception e) {
					BaseActivity.logDebug(e.getMessage());
				}
			}

			// quantity stays 0 when the field does not parse, and the check below then reports
			// texts[128].
			int quantity = 0, reservedQuantity;
			app.trade.model2.Instrument t = priceType;

			try {
				quantity = Integer.valueOf(quantityInput.getText().toString());
			} catch (Exception e) {
				BaseActivity.logError(e);
			}
			// The typed quantity goes onto the order before any validation, so the order changes
			// even when the submit is then stopped.
			order.setRemainingQuantity(quantity);
			boolean priceMissing = false;
			try {
				order.setFilledQuantity(Double.valueOf(priceInput.getText().toString()));
			} catch (NumberFormatException e) {
				// Derivative types show the type name; their price was already set on the order.
				priceMissing = !t.isDerivative();
			}

			// Only the first failing check in this chain sets message. The reserved-quantity and
			// cost checks below can overwrite it, so the last failing check is the one shown.
			String message = null;
			if (quantity <= 0) {
				message = texts[128][languageIndex];
			} else if (app.trade.model2.Instrument.findByCode("LMT").equals(t) && (price <= 0 || priceMissing)) {
				message = texts[129][languageIndex];
			} else if (validity == null) {
				message = texts[130][languageIndex];
			}

			// A commission above 0, truncated to int, marks a reserved-quantity order, which is
			// the same test that showed the reserved row in onCreate.
			if ((int) order.getCommission() > 0) {
				// Empty text, blank text or "0" gives 0, and any other text is parsed with
				// Integer.valueOf.
				reservedQuantity =
						(!reservedQuantityInput.getText().toString().equals("") && reservedQuantityInput.getText().toString().trim().length() != 0
								&& !reservedQuantityInput.getText().toString().equals("0")) ? Integer.valueOf(reservedQuantityInput.getText()
								.toString()) : 0;
				// These checks run in order, so a reserved quantity at or above the quantity
				// replaces the zero message. For example, reserved 0 with quantity 0 ends on
				// texts[227].
				if (reservedQuantity == 0)
					message = texts[226][languageIndex];
				if (reservedQuantity >= quantity)
					message = texts[227][languageIndex];
				// When icebergMinRatio is above 0 it acts as a percentage floor for reserved/quantity.
				// With icebergMinRatio 20, quantity 1000 and reserved 150, the ratio is 0.15 < 0.20, so
				// the message is set. The comma is swapped for a dot because "#.##" follows the
				// default locale, and BigDecimal only parses a dot.
				if (DefaultApplication.icebergMinRatio > 0) {
					Double value1 = Double.valueOf("" + reservedQuantity);
					Double value2 = Double.valueOf("" + quantity);
					DecimalFormat df = new DecimalFormat("#.##");
					double cal = value1 / value2;
					double err = new BigDecimal(df.format((DefaultApplication.icebergMinRatio / 100f)).replace(",", ".")).doubleValue();
					if (cal < err) {
						message = getString(R.string.strErrorPercent20).replace("#val#", "%" + DefaultApplication.icebergMinRatio);
					}
				}

				// The reserved quantity is stored on the order through setStopPrice.
				order.setStopPrice(reservedQuantity);
			}

			// For isMargin detail objects, the order total is bounded by midpointMinCost and
			// midpointMaxCost, and each bound applies only when it is above 0.
			if (this.order.getDetailObject().isMargin()) {
				double comission;
				if (this.order.getDetailObject().equals(app.trade.model2.Instrument.findByCode("MPY"))) {
					// For MPY the ladder's maximum is used on BUY and its minimum otherwise,
					// multiplied by quantity. For example, a maximum of 25.40 with quantity 5000
					// gives 127000. With no ladder the total is 0, so any positive minimum fails.
					comission = (this.priceLimits != null) ?
							(this.order.getSide().equals(OrderSide.BUY)) ? this.priceLimits.getMaximum() : this.priceLimits.getMinimum()
								: 0d;
					comission = comission * quantity;
				} else {
					// The typed price, held since the parse above; the order's own price if it didn't parse.
					comission = this.order.getFilledQuantity() * quantity;
				}

				// Formats the bound with thousands grouping for the error text.
				DecimalFormat df = new DecimalFormat("");
				df.setDecimalSeparatorAlwaysShown(false);
				df.setGroupingUsed(true);
				df.setGroupingSize(3);
				// The cast truncates the total before comparing, so 99999.9 against a minimum of
				// 100000 still fails.
				if (DefaultApplication.midpointMinCost > 0 && (int) comission < DefaultApplication.midpointMinCost) {
					message = getString(R.string.strError100000).replace("#val#", df.format(DefaultApplication.midpointMinCost));
				}
				if (DefaultApplication.midpointMaxCost > 0 && (int) comission > DefaultApplication.midpointMaxCost) {
					message = getString(R.string.strError30000000).replace("#val#", df.format(DefaultApplication.midpointMaxCost));
				}
			}

			// Dialog 66 shows the message field. Otherwise the edited order is handed over through
			// cancelOrder, with request code 25.
			if (message != null) {
				this.message = message;
				this.showDialogIfActive(IseOrderModifyActivity.this, 66);
			} else {
				// The ladder is passed along as TAG_FIYAT_DATA, and the confirmation screen's 913
				// result closes this screen through onActivityResult.
				Intent i = new Intent(IseOrderModifyActivity.this, IseOrderModifyConfirmationActivity.class);
				i.putExtra("TAG_FIYAT_DATA", priceLimits);
				// REPRICE sends the order date as expireDate, as in IseMassOrderModifyActivity.
				order.setOrderDate(order.getSettleDate());
				((DefaultApplication) getApplication()).cancelOrder = order;
				startActivityForResult(i, 25);
			}

		} else if (v.equals(priceRow)) {
			// Taps on the row bodies move focus into the matching input.
			priceInput.requestFocus();
		} else if (v.equals(quantityRow) || v.equals(quantityInput)) {
			quantityInput.requestFocus();
		} else if (v.equals(reservedQuantityRow) || v.equals(reservedQuantityInput)) {
			reservedQuantityInput.requestFocus();
		} else if (v.equals(validityDateRow)) {
			// date picker dialog
			this.showDialogIfActive(IseOrderModifyActivity.this, 72);
		}
	}

	/**
	 * The order of steps matters here. Views are bound first, then the order is read from
	 * cancelOrder and its values are copied onto itself, and only then are labels, values, enabled
	 * states and listeners set. The order must already be in cancelOrder, because a null there
	 * fails at the first setter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_ise_order_modify_main);
		bindViews();
		buyColor = getResources().getColor(R.color.traderBuyTabActiveBg);
		sellColor = getResources().getColor(R.color.traderSellTabActiveBg);
		ct.attach(this);
		tickerView.setItemCount(BaseActivity.lastStatus);

		// Each setter below is fed from a getter of the same object, such as
		// setRemainingQuantity(getNetAmount()), so the edited fields start from the order's
		// current values.
		order = (OrderRow) ((DefaultApplication) getApplication()).cancelOrder;
		this.order.setAccount(order.getBranch());
		this.order.setSettleDate(order.getSettleDate());
		this.order.setRemainingQuantity(order.getNetAmount());
		this.order.setFilledQuantity(order.getPrice());
		this.order.setStatusDetail(order.getDetailObject());
		// priceFormat does not exist yet at this point, which is why setPrice builds its own
		// format.
		this.setPrice(order.getPrice());

		// The reserved row appears only when the commission truncated to int is above 0, and it
		// then shows that number. Otherwise the field holds "0" and the row stays hidden.
		int comission = (int) this.order.getCommission();
		if (comission > 0) {
			reservedQuantityInput.setText(comission + "");
			reservedQuantityRow.setVisibility(View.VISIBLE);
		} else {
			reservedQuantityInput.setText("0");
			reservedQuantityRow.setVisibility(View.GONE);
		}

		// A TAR validity shows the date row with the current settle date.
		if (this.order.getBranch().equals(Branch.findByCode("TAR"))) {
			validityDateRow.setVisibility(View.VISIBLE);
			validityDateTexts[1].setText(ErrorMessages.formatDate(order.getSettleDate(), ".", 4));
		}

		// Uses the raw symbol when the order has no display symbol.
		priceStep = BaseActivity.findSymbolWithVariant(order.getDisplaySymbol() == null ? order.getSymbol() : order.getDisplaySymbol(),
				IseOrderModifyActivity.this);

		// The price format follows the stock fraction count, and the quantity format uses 0
		// fraction digits.
		priceFormat = BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount());
		quantityFormat = BaseActivity.createDecimalFormat(0);

		applyTheme(ThemeManager.getCurrent());

		SessionManager sm = SessionManager.getInstance();
		sm.getSelectedAccount();

		// Each label comes from the texts table at the current languageIndex.
		stockLabel.setText(texts[146][languageIndex]);
		transactionTypeLabel.setText(texts[209][languageIndex]);
		priceLabel.setText(texts[38][languageIndex]);
		quantityLabel.setText(texts[147][languageIndex]);
		reservedQuantityLabel.setText(texts[225][languageIndex]);
		validityLabel.setText(texts[223][languageIndex]);
		validityDateTexts[0].setText(texts[133][languageIndex]);
		priceTypeTexts[0].setText(texts[218][languageIndex]);

		stockValue.setText(order.getDisplaySymbol());
		transactionTypeValue.setText(order.getSide().getShortLabel(languageIndex));
		transactionTypeValue.setTextColor(order.getSide().equals(OrderSide.BUY) ? buyColor : sellColor);
		// The quantity field starts from getRate, formatted without fractions.
		quantityInput.setText(quantityFormat.format(order.getRate()));
		validityValue.setText(order.getBranch().getName(languageIndex));
		priceTypeTexts[1].setText(order.getDetailObject().getName(languageIndex));

		// An IKG validity is always locked, and any other validity follows its own isEnabled flag.
		// Direct orders are locked again at the end of onCreate.
		if (!order.getBranch().equals(Branch.findByCode("IKG")))
			validityRow.setEnabled(order.getBranch().isEnabled());
		else
			validityRow.setEnabled(false);

		// validity and price start from the order, while priceType always starts as LMT whatever
		// the order's detail object is.
		this.order.setAccount(order.getBranch());
		validity = order.getBranch();
		price = order.getPrice();
		priceType = app.trade.model2.Instrument.findOrCreateBySymbol("LMT");

		pageTitle.setText(texts[42][languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));

		confirmButton.setText(translations[15][languageIndex]);
		confirmButton.setOnClickListener(this);

		// For hedge symbols the validity row gets no click listener and its arrow is hidden.
		// Otherwise a tap opens the selection list through onClick.
		if (Instrument.isHedgeCode(priceStep.getSymbol()))
			validityRow.findViewById(R.id.ivRight).setVisibility(View.GONE);
		else
			validityRow.setOnClickListener(this);
		priceRow.setOnClickListener(this);
		quantityRow.setOnClickListener(this);
		quantityInput.setOnClickListener(this);
		// Enter moves focus from quantity to reserved quantity when that row is shown, and to
		// price otherwise. Returning true on ACTION_DOWN consumes the key.
		quantityInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					if (reservedQuantityRow.getVisibility() == View.VISIBLE)
						reservedQuantityInput.requestFocus();
					else
						priceInput.requestFocus();
					return true;
				}
				return false;
			}
		});
		reservedQuantityInput.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					priceInput.requestFocus();
					return true;
				}
				return false;
			}
		});
		reservedQuantityRow.setOnClickListener(this);
		reservedQuantityInput.setOnClickListener(this);
		// Direct orders cannot change validity, so the listener set above is removed. For other
		// orders, a derivative detail object hides the price row entirely.
		if (order.isDirect()) {
			validityRow.setEnabled(false);
			validityRow.setOnClickListener(null);
		} else {
			if (order.getDetailObject().isDerivative()) {
				priceRow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Managed dialog 72 is created once with today's date, and onPrepareDialog moves it to the
	 * order's settle date every time it is shown.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch(id) {
		case 72: // date picker dialog
			Calendar c = Calendar.getInstance();
			return new DatePickerDialog(
					this,
					dateSetListener,
					c.get(Calendar.YEAR),
					c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 72:
			final Calendar c = Calendar.getInstance();
			
			// Without a settle date the picker stays on today.
			if (order.getSettleDate() != null) {
				c.setTime(order.getSettleDate());
			}
			
			((DatePickerDialog) dialog).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;
		}
	}

	/**
	 * Closes the screen whenever the session is no longer logged in, including on return from the
	 * child screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!SessionManager.getInstance().isLoggedIn()) {
			finish();
		}

	}

	/**
	 * Runs when the DataService binds. If a ladder for this symbol is already held, it only queues
	 * request 62. Otherwise it shows loading dialog 68, starts OrderPriceTask for the display
	 * symbol and queues request 63 with that symbol.
	 */
	@Override
	public void onServiceBound(DataService ds) {
		dataService = ds;

		if (priceLimits != null && (priceLimits == null || priceLimits.getSymbol().equals(order.getDisplaySymbol()))) {
			dataService.enqueueRequest(62, null, true);
		} else {
			// loading dialog, dismissed once the price ladder arrives
			this.showDialogIfActive(IseOrderModifyActivity.this, 68);

			OrderPriceTask pt = new OrderPriceTask(new ResultCallback<PriceLadder>() {

				@Override
				public void onResult(String taskName, final PriceLadder retval) {
					// The ladder is stored and also handed to priceStep before the loading dialog
					// closes.
					priceLimits = retval;
					if (priceStep != null)
						priceStep.setPriceLadder(retval);

					try {
						// dismissDialog throws when dialog 68 was never shown, so such an error is
						// only logged.
						dismissDialog(68);
					} catch (Exception e) {
						BaseActivity.logError(e);
					}
					// priceLoaded, which the click handler reads, is set on the UI thread. A null
					// ladder leaves priceLimits null and keeps the show-prices button on its info
					// dialog.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (retval == null) {
								priceLoaded = false;
							} else {
								priceLoaded = true;
							}

						}
					});

				}
			}, order.getDisplaySymbol(), true);
			pt.execute();

			dataService.enqueueRequest(63, new String[] { order.getDisplaySymbol() }, false);
		}
	}
}
