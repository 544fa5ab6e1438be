/*
 * Screen for editing an existing order, taken from the application's marginInfo field: it shows
 * the order's code, side, trigger and current values, and lets the user change price, quantity,
 * validity and expiration date. Edited values live in the fields price, quantity, priceType,
 * validity and expirationDate. Text watchers, the tick buttons, date picker and child-activity
 * results update them, and quantity edits and price-type choices send a preview request through
 * MarketDataTask2 that fills the two margin rows. onCreate must run initViews before applyTheme
 * and the setters, because they all write to the views it looks up. On OK the values are checked
 * by validateOrder, then handed to a confirmation screen, whose result code 913 closes this screen
 * too.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.trade.model.ServiceResult;
import app.network.task.MarketDataTask2;
import app.trading.model.Order;
import app.trading.model.PriceRange;
import app.trading.model.TickSpec;
import app.trading.model.UpdateListener;
import order.Contract;
import order.Side;
import order.Validity;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.OrderPreferences;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class ViopOrderModifyActivity extends TradeActivity implements View.OnClickListener {
    private Button btnDecrease;
    private Button btnIncrease;
    private Button btnShowPrices, btnOk;
    private LinearLayout rowNewQuantity, rowNewExpirationDate, rowNewValidity;
    private TextView quantityLabel, transactionTypeLabel, transactionTypeValue, orderTypeValue, orderTypeLabel,
            newPriceLabel, validityLabel, expirationLabel;
    private EditText etPrice, etQuantity;
    /**
     * Index 0 of each array is the row's caption and index 1 its value; refreshPreview writes the
     * preview's low into smmLabels[1].
     */
    private TextView smmLabels[];
    /**
     * simLabels[1] receives the high of the returned PriceRange.
     */
    private TextView simLabels[];
    private TextView stockLabel, stockValue, newPriceValue;
    private TextView newPriceLimitLabel;
    private LinearLayout vipRequiredMarginRow, vipRequiredMarginSmm, vipRequiredMarginSim, rowNewPrice;
    private LinearLayout rowNewPriceLimit = null;
    private LinearLayout rowStock = null;
    private LinearLayout rowTransactionType = null;
    private LinearLayout rowOrderType = null;
    private Order order;
    private TextView pageTitle = null;
    private DecimalFormat quantityFormat, priceFormat;
    private TextView expirationValue, validityValue;
    /**
     * Looked up from the order's reference code in onCreate; supplies decimals, tick size, price
     * levels and the code sent with the preview.
     */
    private TickSpec contract;
    private ImageView validityArrow;
    private Date expirationDate;
    private Validity validity;
    private Contract priceType;
    /**
     * Updated by the price text watcher, the Enter key, the tick buttons and the price list
     * result; alternate triggers still keep it but send 0.0 in the preview.
     */
    private double price;
    /**
     * Set from the quantity field by its watcher, with the stored default as fallback when the
     * field is empty.
     */
    private int quantity;
    private int sellColor, buyColor;

    /**
     * Calendar.set(year, month, day) changes only the date fields, so the stored date keeps the
     * current time of day; monthOfYear is zero-based, as Calendar expects.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear, dayOfMonth);
            setExpirationDate(cal.getTime());
        }
    };

    /**
     * Empty text is left alone. Otherwise the text, with comma turned to point, goes to the
     * parent's roundToTick with false, and the result is formatted with the parent's decimal count
     * and written back. Setting the text also fires the price watcher.
     */
    private void decreasePrice() {
        if (etPrice.getText().toString().length() == 0) {
            return;
        }

        DecimalFormat priceFormat = BaseActivity.createDecimalFormat(order
                .getParent().getDecimals());

        etPrice.setText(priceFormat.format(order.getParent().roundToTick(false,
                Double.parseDouble(
                        etPrice.getText().toString().replace(",", ".")))));

        // Reads back the formatted text so price equals exactly what is shown, e.g. 10.27 rounded
        // to a lower tick of 10.25 becomes 10.25 here.
        price = Double.parseDouble(etPrice.getText().toString().replace(",", "."));

        refreshPreview();
    }

    /**
     * Each row is a shared layout whose children reuse the ids tvLeft, tvRight and ivRight, so
     * every child is looked up inside its own row. Must run before any method that touches these
     * fields.
     */
    private void initViews() {
        btnOk = (Button) findViewById(R.id.btnTamam);
        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);

        ImageView leftBtn = (ImageView) findViewById(R.id.tickerlefticon);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                About.start(ViopOrderModifyActivity.this);
            }
        });

        pageTitle = (TextView) findViewById(R.id.pageTitle);
        rowStock = (LinearLayout) findViewById(R.id.rowStock);
        stockValue = (TextView) rowStock.findViewById(R.id.tvLeft);
        stockLabel = (TextView) rowStock.findViewById(R.id.tvRight);
        // The arrow icon is hidden on rows that only display values.
        rowStock.findViewById(R.id.ivRight).setVisibility(View.INVISIBLE);

        rowTransactionType = (LinearLayout) findViewById(R.id.rowTransactionType);
        transactionTypeLabel = (TextView) rowTransactionType.findViewById(R.id.tvLeft);
        transactionTypeValue = (TextView) rowTransactionType.findViewById(R.id.tvRight);
        rowTransactionType.findViewById(R.id.ivRight).setVisibility(View.INVISIBLE);

        rowOrderType = (LinearLayout) findViewById(R.id.viopOrderType);
        orderTypeLabel = (TextView) rowOrderType.findViewById(R.id.tvLeft);
        orderTypeValue = (TextView) rowOrderType.findViewById(R.id.tvRight);
        rowOrderType.findViewById(R.id.ivRight).setVisibility(View.INVISIBLE);

        rowNewPrice = (LinearLayout) findViewById(R.id.rowNewPrice);
        newPriceLabel = (TextView) rowNewPrice.findViewById(R.id.tvLeft);
        newPriceValue = (TextView) rowNewPrice.findViewById(R.id.tvRight);
        rowNewPrice.findViewById(R.id.ivRight).setVisibility(View.INVISIBLE);

        rowNewPriceLimit = (LinearLayout) findViewById(R.id.rowNewPriceLimit);
        newPriceLimitLabel = (TextView) rowNewPriceLimit.findViewById(R.id.tvLeft);
        btnDecrease = (Button) rowNewPriceLimit.findViewById(R.id.btnDecrease);

        etPrice = (EditText) rowNewPriceLimit.findViewById(R.id.etRightPrice);
        btnIncrease = (Button) rowNewPriceLimit.findViewById(R.id.btnIncrease);
        btnShowPrices = (Button) rowNewPriceLimit.findViewById(R.id.btnShowPrices);
        etPrice.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed for both key-down and key-up, since the action is not checked;
                // it hides the keyboard and stores the typed price.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Perform action on key press
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPrice.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    if (etPrice.getText().length() > 0)
                        price = Double.parseDouble(
                                etPrice.getText().toString().replace(",", "."));
                    return true;
                }
                return false;
            }
        });
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Parses with a DecimalFormat for the contract's decimals, so the locale's decimal
                // separator is accepted; text that fails to parse leaves price at its previous
                // value.
                if(s.length() > 0){
                    try {
                        DecimalFormat priceFormat = BaseActivity.createDecimalFormat(contract.getDecimals());
                        price = priceFormat.parse(s.toString()).doubleValue();
                    }
                    catch (Exception e) {}
                }
            }
        });

        // Read by the quantity watcher below when the field is cleared.
        OrderPreferences orderPreferences = new OrderPreferences(this);
        rowNewQuantity = (LinearLayout) findViewById(R.id.rowNewQuantity);
        quantityLabel = (TextView) rowNewQuantity.findViewById(R.id.tvLeft);
        etQuantity = (EditText) rowNewQuantity.findViewById(R.id.etRight);
        etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field falls back to the stored default quantity rather than zero, so
                // the preview still gets a count.
                if (etQuantity.getText().length() > 0) {
                    quantity = Integer.parseInt(etQuantity.getText().toString());
                } else {
                    quantity = orderPreferences.getViopQuantity();
                }
                // Every quantity edit, including the one made in onCreate, requests a new preview.
                refreshPreview();
            }
        });

        rowNewValidity = (LinearLayout) findViewById(R.id.rowNewValidity);
        validityLabel = (TextView) rowNewValidity.findViewById(R.id.tvLeft);
        validityValue = (TextView) rowNewValidity.findViewById(R.id.tvRight);
        validityArrow = (ImageView) rowNewValidity.findViewById(R.id.ivRight);
        rowNewExpirationDate = (LinearLayout) findViewById(R.id.rowNewExpirationDate);
        expirationLabel = (TextView) rowNewExpirationDate.findViewById(R.id.tvLeft);
        expirationValue = (TextView) rowNewExpirationDate.findViewById(R.id.tvRight);

        vipRequiredMarginRow = (LinearLayout) findViewById(R.id.vipRequiredMarginLL);
        vipRequiredMarginSim = (LinearLayout) findViewById(R.id.vipRequiredMarginSIM);

        simLabels = new TextView[2];
        simLabels[0] = (TextView) vipRequiredMarginSim.findViewById(R.id.tvLeft);
        simLabels[1] = (TextView) vipRequiredMarginSim.findViewById(R.id.tvRight);

        vipRequiredMarginSmm = (LinearLayout) findViewById(R.id.vipRequiredMarginSMM);

        smmLabels = new TextView[2];

        smmLabels[0] = (TextView) vipRequiredMarginSmm.findViewById(R.id.tvLeft);
        smmLabels[1] = (TextView) vipRequiredMarginSmm.findViewById(R.id.tvRight);

        // Both margin rows start hidden; onCreate later shows the enclosing row
        // vipRequiredMarginRow.
        vipRequiredMarginSmm.setVisibility(View.GONE);
        vipRequiredMarginSim.setVisibility(View.GONE);
        vipRequiredMarginSmm.setVisibility(View.GONE);
    }

    /**
     * Same steps as decreasePrice, but roundToTick is called with true.
     */
    private void increasePrice() {
        if (etPrice.getText().toString().length() == 0) {
            return;
        }

        DecimalFormat priceFormat = BaseActivity.createDecimalFormat(order
                .getParent().getDecimals());

        etPrice.setText(priceFormat.format(order.getParent().roundToTick(true,
                Double.parseDouble(
                        etPrice.getText().toString().replace(",", ".")))));
        price = Double.parseDouble(etPrice.getText().toString().replace(",", "."));
        refreshPreview();
    }

    /**
     * Rejects a quantity of zero or less, then, for non-alternate triggers, an empty price or one
     * that is not a multiple of the tick. Each rejection stores a message and shows dialog 66.
     * Passing cases go to the inherited validateOrder with the edited contract, price, date, price
     * type and validity.
     */
    private boolean validateOrder() {
        // Reads the quantity field directly instead of the quantity field member; text that does
        // not parse is logged and stays 0, so it is rejected below.
        int quantity = 0;
        try {
            quantity = Integer.valueOf(etQuantity.getText().toString());
        } catch (Exception e2) {
            BaseActivity.logError(e2);
        }

        String validation = null;
        if (quantity <= 0) {
            validation = texts[128][BaseActivity.languageIndex];
        }
        if (validation != null) {
            this.message = validation;
            showDialogIfActive(this, 66);
            return false;
        }

        // Alternate triggers show a read-only price, so there is nothing typed to check.
        if (!order.getTrigger().isAlternate()) {
            String priceText = etPrice.getText().toString();
            if (priceText.length() == 0) {
                message = texts[34][BaseActivity.languageIndex];
                showDialog(66);
                return false;
            }
            // Example: tick 0.05 and text "10,27" return 0.05, which triggers the message below;
            // "10,25" returns 0 and passes.
            double tickSize = getTickSizeViolation(priceText);
            if (tickSize > 0) {
                message = "Emir Fiyatı " + tickSize + " TL'nin katları olabilir";
                showDialog(66);
                return false;
            }
        }

        return validateOrder(contract, price, expirationDate, priceType, validity);
    }

    /**
     * Row backgrounds come from the theme, captions get the title size, values the text size, and
     * all text is black. Needs the views found by initViews.
     */
    private void applyTheme(ThemeManager theme) {
        findViewById(R.id.llMain).setBackgroundColor(theme.getBackgroundColor());
        findViewById(R.id.llFields).setBackgroundColor(theme.getBackgroundColor());
        rowStock.setBackgroundColor(theme.getBackgroundColor());
        rowTransactionType.setBackgroundColor(theme.getBackgroundColor());
        float titleFont = theme.getTitleTextSize(this);
        float textFont = theme.getTextSize(this);

        stockValue.setTextSize(titleFont);
        stockLabel.setTextSize(textFont);
        stockValue.setTextColor(Color.BLACK);
        stockLabel.setTextColor(Color.BLACK);

        transactionTypeLabel.setTextSize(titleFont);
        transactionTypeLabel.setTextColor(Color.BLACK);
        transactionTypeValue.setTextSize(textFont);
        transactionTypeValue.setTextColor(Color.BLACK);

        orderTypeLabel.setTextSize(titleFont);
        orderTypeLabel.setTextColor(Color.BLACK);
        orderTypeValue.setTextSize(titleFont);
        orderTypeValue.setTextColor(Color.BLACK);

        newPriceValue.setTextSize(textFont);
        newPriceValue.setTextColor(Color.BLACK);
        newPriceLabel.setTextSize(titleFont);
        newPriceLabel.setTextColor(Color.BLACK);

        newPriceLimitLabel.setTextSize(titleFont);
        newPriceLimitLabel.setTextColor(Color.BLACK);

        quantityLabel.setTextSize(titleFont);
        etQuantity.setTextSize(textFont);
        quantityLabel.setTextColor(Color.BLACK);
        etQuantity.setTextColor(Color.BLACK);

        validityLabel.setTextSize(titleFont);
        validityLabel.setTextColor(Color.BLACK);
        validityValue.setTextSize(textFont);
        validityValue.setTextColor(Color.BLACK);
        expirationLabel.setTextSize(titleFont);
        expirationValue.setTextSize(textFont);
        expirationLabel.setTextColor(Color.BLACK);
        expirationValue.setTextColor(Color.BLACK);

        vipRequiredMarginSim.setBackgroundResource(android.R.drawable.list_selector_background);
        simLabels[0].setTextSize(titleFont);
        simLabels[0].setTextColor(Color.BLACK);
        simLabels[1].setTextSize(textFont);
        simLabels[1].setTextColor(Color.BLACK);

        vipRequiredMarginSmm.setBackgroundResource(android.R.drawable.list_selector_background);
        smmLabels[0].setTextSize(titleFont);
        smmLabels[0].setTextColor(Color.BLACK);
        smmLabels[1].setTextSize(textFont);
        smmLabels[1].setTextColor(Color.BLACK);
    }

    /**
     * Builds one UpdateListener entry describing the edited order: flag true, signed count, price
     * and contract code. It then runs MarketDataTask2 for the selected account. When the
     * callback's status is 1, the range's high and low are shown in the two margin rows; any
     * exception here is logged and the rows keep their previous text.
     */
    private void refreshPreview() {
        try {
            ArrayList<UpdateListener> orders = new ArrayList<UpdateListener>();
            UpdateListener listener = new UpdateListener();
            listener.onFlag(true);
            // Sell orders are sent with a negative count, e.g. quantity 5 on a sell becomes -5, a
            // buy stays 5.
            int pQuantity = order.getSide() == Side.Buy ? quantity : quantity * -1;
            listener.onCount(pQuantity);
            boolean isAlternate = order.getTrigger().isAlternate();
            // Alternate price types send 0.0 as the price. Other types send the price chosen on
            // this screen.
            listener.onPrice(isAlternate ? 0.0 : price);
            listener.onText(contract.getCode());
            orders.add(listener);
            MarketDataTask2 task2 = new MarketDataTask2(new Callback<PriceRange, Object>() {
                @Override
                public void invoke(ServiceResult result, PriceRange priceRange, Object[] data) {
                    if (result.getStatus() == 1) {
                        simLabels[1].setText(priceRange.getHigh() + "");
                        smmLabels[1].setText(priceRange.getLow() + "");
                    }
                }
            }, SessionManager.getInstance().getSelectedAccount(), orders);
            task2.execute();
        }
        catch (Exception e){
            BaseActivity.logError(e);
        }
    }

    /**
     * A null date is ignored, so the previous date and its text stay.
     */
    private void setExpirationDate(Date date) {
        if (date == null) {
            return;
        }
        expirationDate = date;
        expirationValue.setText(ErrorMessages.formatDate(date, ".", 4));
    }

    /**
     * A null type is ignored. Non-alternate types show the editable price row, and setting its
     * text fires the price watcher. Alternate types show the read-only row instead. Either way the
     * type is kept for validation and the confirmation step, and a preview is requested.
     */
    private void setPrice(double price, Contract type) {
        if (type == null) {
            return;
        }
        priceType = type;
        this.price = price;
        if (!type.isAlternate()) {
            rowNewPrice.setVisibility(View.GONE);
            rowNewPriceLimit.setVisibility(View.VISIBLE);
            etPrice.setText(priceFormat.format(price));
        } else {
            rowNewPriceLimit.setVisibility(View.GONE);
            rowNewPrice.setVisibility(View.VISIBLE);
            newPriceValue.setText(priceFormat.format(price));
        }
        refreshPreview();
    }

    /**
     * Target validities show the expiration row. Good-till-cancel validities make the validity row
     * unclickable with no arrow. Any other validity lets a tap open the selection screen through
     * onClick.
     */
    private void setValidity(Validity valid) {
        if (valid == null) {
            return;
        }
        validity = valid;
        validityValue.setText(valid.getName(BaseActivity.languageIndex));
        if (validity.isTarget()) {
            rowNewExpirationDate.setVisibility(View.VISIBLE);
        } else {
            rowNewExpirationDate.setVisibility(View.GONE);
        }
        if (validity.isGoodTillCancel()) {
            rowNewValidity.setOnClickListener(null);
            validityArrow.setVisibility(View.INVISIBLE);
        } else {
            rowNewValidity.setOnClickListener(this);
            validityArrow.setVisibility(View.VISIBLE);
        }
    }

    // Returns 0 when the price is a multiple of the tick size, otherwise the tick size.
    public double getTickSizeViolation(String _value){
        // Example: price 10.25 with tick 0.05 leaves no remainder, so the result is 0. Price 10.27
        // leaves 0.02, so 0.05 is returned.
        double tickSize = contract.getTickSize();
        // The decimal comma is turned into a point so Double.parseDouble accepts text like
        // "10,25". BigDecimal.valueOf uses the double's shortest decimal form, so 0.05 stays
        // exactly 0.05 in the remainder.
        BigDecimal price = BigDecimal.valueOf(Double.parseDouble(_value.replace(",", ".")));
        BigDecimal tickSizeBD = BigDecimal.valueOf(tickSize);
        // signum is compared instead of equals, because BigDecimal.equals also compares scale and
        // would treat 0.00 and 0 as different.
        boolean isDivided = price.remainder(tickSizeBD).signum() == 0;
        return isDivided ? 0 : tickSize;
    }

    /**
     * Request 21 returns a validity code with result 911, request 24 a price type name and price
     * with 912, and request 25 result 913 from the confirmation screen. Case 21 has no break of
     * its own and ends at the break of case 30.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21:
                if (resultCode == 911) {
                    setValidity(Validity.findOrCreateByCode(data.getStringExtra("TAG_SELECTION_RESULT")));
                }
            case 30:
                break;
            case 24:
                if (resultCode == 912) {
                    String selectedContract = data.getStringExtra("PRICE TYPE");
                    setPrice(data.getDoubleExtra("MTX_SELECTED_PRICE", 0.0), Contract.findOrCreateByName(selectedContract));
                }
                break;
            case 25:
                if (resultCode == 913) {
                    // Passes 913 on to this screen's caller before closing.
                    setResult(913);
                    finish();
                    return;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The price list needs a contract with at least one price level; otherwise a warning
        // dialog is shown and nothing is launched.
        if (v.equals(btnShowPrices)) {
            if (contract == null) {
                return;
            }

            if (contract.getPriceLevels() == null || contract.getPriceLevels().size() <= 0) {
                createAlertDialog(this, getString(R.string.strWarningTitle), getString(R.string.str_price_list_empty_warning)).show();
                return;
            }

            Intent i = new Intent(this, VIPSymbolPriceSelectionActivity.class);
            i.putExtra("CONTRACT", order.getRefCode());
            // The current price is sent formatted with the contract's decimals; the choice comes
            // back as request 24.
            i.putExtra("MTX_SELECTED_PRICE", priceFormat.format(price));
            i.putExtra("SELECTION TYPE", 0);

            startActivityForResult(i, 24);
        } else {
            if (v.equals(rowNewValidity)) {
                // The trigger's aliases are placed in the shared exchangeCodes before the
                // selection screen opens; the choice comes back as request 21.
                DefaultApplication.exchangeCodes = order.getTrigger().getAliases();
                Intent intent = new Intent(this, OrderParameterSelectionActivity.class);
                intent.putExtra("isEdit", true);
                intent.putExtra("TAG_SELECTIONTYPE", 7);
                intent.putExtra("TAG_MARKET", "BIST Vadeli Islem ve Opsiyon Piyasasi");
                intent.putExtra("TAG_INITIAL_SELECTION", validity.getCode());
                startActivityForResult(intent, 21);
            } else if (v.equals(rowNewExpirationDate)) {
                // Dialog 72 is the date picker built in onCreateDialog and reset to the order's
                // date in onPrepareDialog.
                showDialogIfActive(this, 72);
            } else if (v.equals(btnOk)) {
                if (!validateOrder()) {
                    return;
                }

                // Price type, validity and expiration date go to the confirmation screen through
                // application fields; quantity and price travel as intent extras.
                DefaultApplication application = (DefaultApplication) getApplication();
                application.currentBook = priceType;
                application.currentQuote = validity;
                application.lastUpdate = expirationDate;
                Intent intent = new Intent(this, ViopOrderModifyConfirmationActivity.class);

                int newQuantity = Integer.parseInt(etQuantity.getText().toString()) + ((int) order.getAvgPrice());
                intent.putExtra("new quantity", newQuantity);
                intent.putExtra("new price", price);
                startActivityForResult(intent, 25);
            } else if (v.equals(btnDecrease)) {
                decreasePrice();
            } else if (v.equals(btnIncrease)) {
                increasePrice();
            }
        }
    }

    /**
     * Closes at once when the application holds no order. Otherwise it looks up the contract,
     * builds the formats, applies the theme and captions, and fills the rows from the order. The
     * final setters then store the starting values and request a preview.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viop_order_modify_main);
        initViews();
        buyColor = getResources().getColor(R.color.traderBuyTabActiveBg);
        sellColor = getResources().getColor(R.color.traderSellTabActiveBg);
        ct.attach(this);
        tickerView.setItemCount(lastStatus);
        SessionManager app = SessionManager.getInstance();
        app.getSelectedAccount();
        Order pOrder = ((DefaultApplication) getApplication()).marginInfo;
        if (pOrder == null) {
            // No order is held after the process was restored; there is nothing to modify.
            finish();
            return;
        }
        this.order = pOrder;
        contract = TradeActivity.findTickSpec(pOrder.getRefCode());
        // Used when the contract lookup fails, e.g. a null contract throws here and prices are
        // then shown with 4 decimals.
        int decimalCount = 4;
        try {
            decimalCount = contract.getDecimals();
        } catch (Exception e) {
            BaseActivity.logError(e);
        }
        priceFormat = BaseActivity.createDecimalFormat(decimalCount);
        quantityFormat = BaseActivity.createDecimalFormat(0);
        ThemeManager tm = ThemeManager.getInstance();
        applyTheme(tm);
        stockValue.setText(texts[52][BaseActivity.languageIndex]);
        transactionTypeLabel.setText(texts[53][BaseActivity.languageIndex]);
        orderTypeLabel.setText(texts[2][BaseActivity.languageIndex]);
        newPriceLabel.setText(texts[38][BaseActivity.languageIndex]);
        newPriceLimitLabel.setText(texts[125][BaseActivity.languageIndex]);
        quantityLabel.setText(texts[124][BaseActivity.languageIndex]);
        validityLabel.setText(texts[223][BaseActivity.languageIndex]);
        expirationLabel.setText(texts[142][BaseActivity.languageIndex]);
        simLabels[0].setText(texts[182][BaseActivity.languageIndex]);
        smmLabels[0].setText(texts[183][BaseActivity.languageIndex]);
        stockLabel.setText(this.order.getRefCode());
        transactionTypeValue.setText(this.order.getSide().toString());
        transactionTypeValue.setTextColor(this.order.getSide().equals(Side.Buy) ? buyColor : sellColor);
        orderTypeValue.setText(this.order.getTrigger().getName(BaseActivity.languageIndex));
        newPriceValue.setText(priceFormat.format(this.order.getPrice()));
        // Setting these texts fires the price and quantity watchers, so price and quantity are
        // first filled from the order here.
        etPrice.setText(priceFormat.format(this.order.getPrice()));
        // The quantity field starts with the filled quantity, and its watcher also requests a
        // preview.
        etQuantity.setText(quantityFormat.format(this.order.getFilledQuantity()));
        validityValue.setText(this.order.getExtra().getName(BaseActivity.languageIndex));

        if (this.order.getExtra().isTarget()) {
            rowNewExpirationDate.setVisibility(View.VISIBLE);
        } else {
            rowNewExpirationDate.setVisibility(View.GONE);
        }

        // setPrice runs last among the setters because it requests a preview using the date,
        // validity and price type set before it.
        setExpirationDate(this.order.getDate());
        setValidity(this.order.getExtra());
        setPrice(this.order.getPrice(), this.order.getTrigger());

        pageTitle.setText(TradeActivity.texts[42][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
        btnOk.setText(translations[15][BaseActivity.languageIndex]);
        btnOk.setOnClickListener(this);
        btnShowPrices.setOnClickListener(this);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        rowNewQuantity.setOnClickListener(this);
        rowNewExpirationDate.setOnClickListener(this);

        etQuantity.setFocusableInTouchMode(true);

        vipRequiredMarginRow.setVisibility(View.VISIBLE);

        // Assigned after the watcher fired above, so until the user edits the field, the quantity
        // member holds the order's quantity rather than the filled quantity shown.
        quantity = this.order.getQuantity();
    }

    /**
     * The date picker is built once with today's date; onPrepareDialog moves it to the order's
     * date each time it is shown.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 72:
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                return new DatePickerDialog(this, dateSetListener, year, month, day);

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Dialog 67 is cast to AlertDialog; its neutral button both dismisses the dialog and
            // closes the screen.
            case 67:
                final AlertDialog alert = (AlertDialog) dialog;

                final Button cancel = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        finish();
                    }
                });
                break;
            case 72:
                DatePickerDialog dialog2 = (DatePickerDialog) dialog;
                Calendar c = Calendar.getInstance();
                try {
                    // Calendar.setTime throws on a null date; the empty catch then leaves the
                    // picker at the current date.
                    c.setTime(order.getDate());
                } catch (Exception e) {
                }
                dialog2.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, so a screen brought back after logout closes instead of showing
        // order data.
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
        }
    }
}
