/*
 * Collects and checks the fields of a single order, then passes it to a confirmation screen.
 * onCreate verifies the login, binds views and listeners and sets the account. It then calls
 * initFromIntent, which creates the Order that every later handler edits in place; when
 * SessionManager.flagged is false, both steps wait until the symbol list has loaded.
 * selectContract makes the chosen TickSpec both the order's parent and its execution instrument,
 * and starts an OrderPriceTask whose PriceLadder prefills the price and activation fields. onClick
 * opens dialogs or selection screens whose answers come back through onActivityResult by request
 * code. The send button runs validateOrder, stores the order and contract on DefaultApplication
 * and starts the confirmation with request code 25.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.network.task.SymbolListTask;
import app.trade.model.ServiceResult;
import app.trade.model.SessionMode;
import app.trade.model.TradeSession;
import app.trade.model2.InstrumentType;
import app.alrerio.common.ViopStrings;
import app.trading.model.Order;
import app.trading.model.SecurityGroup;
import app.trading.model.TickSpec;
import order.Contract;
import order.OptionType;
import order.Side;
import order.Validity;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

/**
 * Order entry screen for the groups in ViopStrings.cache. It gathers side, contract, account,
 * quantity, price, order type, validity, end date and, for special triggers, an activation price.
 * It validates these and hands the order to ViopNewOrderConfirmationActivity through
 * DefaultApplication.positionInfo.
 */
public class ViopNewOrderActivity extends TradeActivity implements View.OnClickListener {

    private Button                        buyTabButton, sellTabButton, priceDecreaseButton, activationDecreaseButton,
                                          priceIncreaseButton, activationIncreaseButton, priceListButton,
                                          activationPriceListButton, sendButton;
    private LinearLayout                  stockRow, accountRow, quantityRow, orderTypeRow, activationPriceRow,
                                          priceRow, validityRow, endDateRow;
    private TextView                      pageTitle, sessionLabel, sessionValue, activationPriceLabel, tradeGap,
                                          quantityLabel, priceLabel;
    private EditText                      quantityEdit, priceEdit, activationPriceEdit;
    private TextView                      conditionalDescription;
    private TextView[]                    stockTexts, accountTexts, orderTypeTexts, validityTexts, endDateTexts;
    private LinearLayout                  vipMarginLayout;
    private View                          sessionView;

    /**
     * Both lists are rebuilt by the contract dialog's spinner listeners. underlyingNames holds the
     * distinct getExchange values of the current group, and contractCodes holds the symbols that
     * pass the current underlying and option-type filter. The dialog's OK button reads
     * contractCodes at contractSpinnerPosition.
     */
    private ArrayList<String>             contractCodes, underlyingNames;
    /**
     * Legs of the group chosen in the contract dialog's market spinner. findContract searches only
     * this list, so a code is found only if it belongs to the group last selected there.
     */
    private ArrayList<TickSpec>           contracts;
    /**
     * Spinner positions kept across openings of the contract dialog, so it reopens on the previous
     * choice. marketIndex starts at 1 and is clamped to 0 when it is not below the number of
     * groups, so with a single group the first opening selects position 0.
     */
    protected int                         marketIndex = 1, underlyingIndex = 0, contractIndex = 0;
    /**
     * Last price the price field's watcher parsed successfully; the order's price is set in the
     * same step.
     */
    private double                        priceValue;

    /**
     * Side shown by the tabs. Tab clicks change the order's own side only for special triggers, so
     * the send handler copies this flag into the order after validateOrder passes.
     */
    private boolean                       isBuy;
    /**
     * Last PriceLadder delivered by OrderPriceTask. It is null before the first result or when the
     * task returns none, and setOrderType reads it to prefill prices.
     */
    private PriceLadder                   quote;
    /**
     * Last value typed into the quantity field. Emptying the field leaves the old value, and the
     * send handler reads the field text again instead of this value.
     */
    private int                           quantity                = 0;
    /**
     * contractSpinnerPosition is the index into contractCodes that the dialog's OK button uses.
     * putCallPosition indexes the two-entry put_call array, 0 for Call and 1 for Put.
     */
    private int                           contractSpinnerPosition = 0, putCallPosition = 0;
    private TickSpec                      selectedContract;
    private Order                         order;
    /**
     * One-shot flags for setOrderType. priceAutoFill is true after an alternate trigger hid the
     * price row, so the next non-alternate trigger shows the row and prefills it once.
     * activationShown is true while the activation row is hidden, so the next special trigger
     * shows and configures it once. Switching between two triggers of the same kind therefore
     * keeps what the user typed.
     */
    private boolean                       priceAutoFill           = true, activationShown = true;
    /**
     * Ids passed to showDialogIfActive and dismissDialog. DATE_DIALOG and CHART_TYPE_DIALOG are
     * built in onCreateDialog; the others are left to the superclass.
     */
    private static final int              MESSAGE_QUANTITY_ERROR  = 66;
    static final int                      CONTRACT_DIALOG         = 68;
    private static final int              DATE_DIALOG             = 72;
    private static final int              SYMBOL_LIST_DIALOG      = 77;
    private static final int              CHART_TYPE_DIALOG       = 90;

    /**
     * Stores the picked day in the order and shows it in the end-date row. The listener is bound
     * once in onCreateDialog but reads the order field at pick time, so it writes to whichever
     * Order is current then.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener    = new DatePickerDialog.OnDateSetListener() {
                                                                      @Override
                                                                      public void onDateSet(DatePicker view, int year,
                                                                              int monthOfYear, int dayOfMonth) {
                                                                          // Calendar.getInstance() starts at the current
                                                                          // moment and set(year, month, day) replaces only the
                                                                          // date, so the stored Date keeps the current time of
                                                                          // day. DatePicker months are zero-based, matching
                                                                          // what Calendar.set expects.
                                                                          Calendar cal = Calendar.getInstance();
                                                                          cal.set(year, monthOfYear, dayOfMonth);
                                                                          order.setDate(cal.getTime());
                                                                          endDateTexts[1].setText(ErrorMessages.formatDate(
                                                                                  order.getDate(), ".", 4));
                                                                      }
                                                                  };
    /**
     * Required-margin rows. initViews hides both, while applyLocalizedTexts fills their labels and
     * makes the enclosing layout visible.
     */
    private LinearLayout                  vipMarginSimRow;
    private LinearLayout                  vipMarginSmmRow;
    private TextView[]                    vipMarginSimTexts;
    private TextView[]                    vipMarginSmmTexts;

    /**
     * Moves the price one step using the parent contract's roundToTick with false, the counterpart
     * of increasePrice's true. The result is formatted with the contract's decimals and written to
     * the field, which also fires the price watcher; the text is then parsed once more into the
     * order. An empty field does nothing, and text that Double.parseDouble cannot read throws
     * NumberFormatException.
     */
    private void decreasePrice() {
        if (priceEdit.getText().toString().length() == 0)
            return;
        priceEdit.setText(BaseActivity.createDecimalFormat(order.getParent().getDecimals()).format(
                order.getParent().roundToTick(false, Double.parseDouble(priceEdit.getText().toString()))));
        order.setPrice(Double.parseDouble(priceEdit.getText().toString()));
    }

    /**
     * Same step as decreasePrice, but on the execution instrument. The rounded value goes through
     * setActivationPrice, so it is formatted with that instrument's precision.
     */
    private void decreaseActivationPrice() {
        if (activationPriceEdit.getText().toString().length() == 0)
            return;
        double price = order.getExecution().getInstrument()
                .roundToTick(false, Double.parseDouble(activationPriceEdit.getText().toString()));
        setActivationPrice(price);
    }

    /**
     * Fills an Intent with the extras initFromIntent reads. Quantity and price are added only when
     * positive, so zero or negative values fall back to the reader's default of 0. The price extra
     * is read there only when the contract extra is null.
     */
    public static void putOrderExtras(Context context, Intent intent, boolean isBuy, String tagContract, int amount,
            double d) {

        intent.putExtra("ISBUYACTIVE", isBuy);
        intent.putExtra("TAG_CONTRACT", tagContract);
        if (amount > 0)
            intent.putExtra("MIKTAR", amount);
        if (d > 0)
            intent.putExtra("FIYAT", d);
    }

    /**
     * Binds every widget field and attaches the field-level listeners. It must run before
     * applyTheme, applyLocalizedTexts and initFromIntent, which all dereference these fields. The
     * listeners read the order field only when they fire, because the Order is created later in
     * initFromIntent.
     */
    private void initViews() {
        LinearLayout fieldsLayout = (LinearLayout) findViewById(R.id.llTradeBuySellFields);
        tradeGap = (TextView) findViewById(R.id.tvTradeGap);
        sendButton = (Button) findViewById(R.id.btnTamam);
        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        stockRow = (LinearLayout) findViewById(R.id.rowStock);
        stockTexts = new TextView[2];
        stockTexts[0] = (TextView) stockRow.findViewById(R.id.tvLeft);
        stockTexts[1] = (TextView) stockRow.findViewById(R.id.tvRight);
        accountRow = (LinearLayout) findViewById(R.id.rowAccountNo);
        accountTexts = new TextView[2];
        accountTexts[0] = (TextView) accountRow.findViewById(R.id.tvLeft);
        accountTexts[1] = (TextView) accountRow.findViewById(R.id.tvRight);
        quantityRow = (LinearLayout) findViewById(R.id.rowQuantity);
        quantityLabel = (TextView) quantityRow.findViewById(R.id.tvLeft);
        quantityEdit = (EditText) quantityRow.findViewById(R.id.etRight);
        // Keeps the quantity field in step with the text. Empty text is skipped, so clearing the
        // field does not parse; any other text that is not an int makes Integer.parseInt throw
        // inside the watcher.
        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (quantityEdit.getText().length() > 0) {
                    quantity = Integer.parseInt(quantityEdit.getText().toString());
                }
            }
        });

        priceRow = (LinearLayout) findViewById(R.id.rowPrice);
        priceLabel = (TextView) priceRow.findViewById(R.id.tvLeft);
        priceDecreaseButton = (Button) priceRow.findViewById(R.id.btnDecrease);
        priceEdit = (EditText) priceRow.findViewById(R.id.etRightPrice);
        priceIncreaseButton = (Button) priceRow.findViewById(R.id.btnIncrease);
        priceListButton = (Button) priceRow.findViewById(R.id.btnShowPrices);
        priceListButton.setOnClickListener(this);
        priceDecreaseButton.setOnClickListener(this);
        priceIncreaseButton.setOnClickListener(this);
        priceEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter hides the keyboard and commits the typed price through setPrice, which
                // reformats it with the contract's decimals. Returning true consumes the key, so
                // the EditText does not handle it further.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(priceEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (priceEdit.getText().length() > 0)
                        setPrice(Double.parseDouble(priceEdit.getText().toString()));
                    return true;
                }
                return false;
            }
        });

        validityRow = (LinearLayout) findViewById(R.id.rowValidity);
        validityTexts = new TextView[2];
        validityTexts[0] = (TextView) validityRow.findViewById(R.id.tvLeft);
        validityTexts[1] = (TextView) validityRow.findViewById(R.id.tvRight);

        orderTypeRow = (LinearLayout) findViewById(R.id.rowOrderType);
        orderTypeTexts = new TextView[2];
        orderTypeTexts[0] = (TextView) orderTypeRow.findViewById(R.id.tvLeft);
        orderTypeTexts[1] = (TextView) orderTypeRow.findViewById(R.id.tvRight);

        activationPriceRow = (LinearLayout) findViewById(R.id.rowActivationPrice);
        activationPriceLabel = (TextView) activationPriceRow.findViewById(R.id.tvLeft);
        activationDecreaseButton = (Button) activationPriceRow.findViewById(R.id.btnDecrease);
        activationPriceEdit = (EditText) activationPriceRow.findViewById(R.id.etRightPrice);
        activationIncreaseButton = (Button) activationPriceRow.findViewById(R.id.btnIncrease);
        activationPriceListButton = (Button) activationPriceRow.findViewById(R.id.btnShowPrices);
        activationPriceListButton.setOnClickListener(this);
        activationDecreaseButton.setOnClickListener(this);
        activationIncreaseButton.setOnClickListener(this);

        conditionalDescription = (TextView) findViewById(R.id.conditionalPriceDescTV);
        conditionalDescription.setOnClickListener(this);
        activationPriceEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(activationPriceEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // Unlike setActivationPrice, this stores the typed activation price as
                    // entered, without tick rounding or reformatting. The description is refreshed
                    // from the execution's side label even when the field is empty.
                    if (activationPriceEdit.getText().length() > 0)
                        order.getExecution().setPrice(Double.parseDouble(activationPriceEdit.getText().toString()));
                    conditionalDescription.setText(order.getExecution().getSide().getLabel());
                    return true;
                }
                return false;
            }
        });
        // Parses typed price text with a DecimalFormat built for the selected contract's decimals
        // and stores it in both the order and priceValue. Any failure, including a null
        // selectedContract, is swallowed and leaves the order price unchanged. Programmatic
        // setText calls from setPrice, increasePrice and decreasePrice also pass through here.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        double val = BaseActivity
                                .createDecimalFormat(ViopNewOrderActivity.this.selectedContract.getDecimals())
                                .parse(s.toString()).doubleValue();

                        order.setPrice(val);
                        priceValue = val;
                    }
                    catch (Exception e) {

                    }
                }
            }
        });

        activationPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    try {
                        double val;
                        // Only VIP tick specs take the decimal count from the tick spec itself.
                        // Other contracts parse with a format built from
                        // DefaultApplication.getStockFractionCount(). Text that fails to parse leaves
                        // the execution price unchanged.
                        if (order.getExecution().getInstrument().isForwardOrOption())
                            val = BaseActivity.createDecimalFormat(order.getExecution().getInstrument().getPrecision())
                                    .parse(s.toString()).doubleValue();
                        else
                            val = BaseActivity
                                    .createDecimalFormat(DefaultApplication.getStockFractionCount())
                                    .parse(s.toString()).doubleValue();

                        // The description here uses getDisplayText, while the Enter handler,
                        // setActivationPrice and refreshActivationPrice show the execution side's
                        // label.
                        order.getExecution().setPrice(val);
                        conditionalDescription.setText(order.getExecution().getDisplayText());
                    }
                    catch (Exception e) {

                    }
                }
            }
        });

        endDateRow = (LinearLayout) findViewById(R.id.rowEndDate);
        endDateTexts = new TextView[2];
        endDateTexts[0] = (TextView) endDateRow.findViewById(R.id.tvLeft);
        endDateTexts[1] = (TextView) endDateRow.findViewById(R.id.tvRight);

        vipMarginLayout = (LinearLayout) findViewById(R.id.vipRequiredMarginLL);
        vipMarginSimRow = (LinearLayout) findViewById(R.id.vipRequiredMarginSIM);
        vipMarginSimTexts = new TextView[2];
        vipMarginSimTexts[0] = (TextView) vipMarginSimRow.findViewById(R.id.tvLeft);
        vipMarginSimTexts[1] = (TextView) vipMarginSimRow.findViewById(R.id.tvRight);

        vipMarginSmmRow = (LinearLayout) findViewById(R.id.vipRequiredMarginSMM);
        vipMarginSmmTexts = new TextView[2];
        vipMarginSmmTexts[0] = (TextView) vipMarginSmmRow.findViewById(R.id.tvLeft);
        vipMarginSmmTexts[1] = (TextView) vipMarginSmmRow.findViewById(R.id.tvRight);

        // Both margin rows start hidden, and no other method in this class makes them visible;
        // applyLocalizedTexts shows only their parent layout.
        vipMarginSmmRow.setVisibility(View.GONE);
        vipMarginSimRow.setVisibility(View.GONE);
        vipMarginSmmRow.setVisibility(View.GONE);

        pageTitle = (TextView) findViewById(R.id.pageTitle);
        buyTabButton = (Button) findViewById(R.id.btn0);
        sellTabButton = (Button) findViewById(R.id.btn1);

        sessionView = findViewById(R.id.sessionView);
        View s = findViewById(R.id.rowTradingSession);
        sessionLabel = (TextView) s.findViewById(R.id.tvLeft);
        sessionValue = (TextView) s.findViewById(R.id.tvRight);

        // Only the row's texts are set here, to Intraday; the Order does not exist until
        // initFromIntent.
        sessionLabel.setText("Seans");
        sessionValue.setText(SessionMode.Intraday.toString());

        // Opens a cancelable dialog listing every SessionMode, preselected from the order's
        // current market type via SessionMode.fromCode. Only the OK button applies a choice: it
        // writes the mode's code to both the order and the selected account's setPageSize.
        // selectContract resets that same pair to Intraday for symbols that are not allowed.
        // Cancelling leaves both unchanged.
        sessionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog sessionDialog = new Dialog(ViopNewOrderActivity.this);
                sessionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sessionDialog.setCancelable(true);
                sessionDialog.setContentView(R.layout.trading_session_dialog);
                final Spinner sessionSpinner = (Spinner) sessionDialog.findViewById(R.id.sessionSpinner);
                final ArrayAdapter<SessionMode> sessionAdapter = new ArrayAdapter<SessionMode>(
                        ViopNewOrderActivity.this, android.R.layout.simple_spinner_item, SessionMode.values());
                sessionSpinner.setAdapter(sessionAdapter);
                sessionSpinner.setSelection(sessionAdapter.getPosition(SessionMode.fromCode(order.getMarketType())));
                Button okButton = (Button) sessionDialog.findViewById(R.id.btnSessionDialogOk);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SessionMode sessionMode = sessionAdapter.getItem(sessionSpinner.getSelectedItemPosition());
                        int mode = sessionMode.getCode();
                        SessionManager.getInstance().getSelectedAccount().setPageSize(mode);
                        order.setMarketType(mode);
                        sessionValue.setText(SessionMode.fromCode(mode).toString());

                        sessionDialog.dismiss();
                    }
                });
                sessionDialog.show();
            }
        });
    }

    /**
     * Linear, case-insensitive match of getSymbolText against the legs in contracts. The first
     * match wins, and null is returned when none matches, which selectContract then ignores.
     */
    private TickSpec findContract(String tag) {
        for (TickSpec c : contracts) {
            if (c.getSymbolText().equalsIgnoreCase(tag))
                return c;
        }
        return null;
    }

    /**
     * Mirror of decreasePrice that calls roundToTick with true; the same empty-field and parse
     * rules apply.
     */
    private void increasePrice() {
        if (priceEdit.getText().toString().length() == 0)
            return;
        priceEdit.setText(BaseActivity.createDecimalFormat(order.getParent().getDecimals()).format(
                order.getParent().roundToTick(true, Double.parseDouble(priceEdit.getText().toString()))));
        order.setPrice(Double.parseDouble(priceEdit.getText().toString()));
    }

    private void increaseActivationPrice() {
        if (activationPriceEdit.getText().toString().length() == 0)
            return;
        double price = order.getExecution().getInstrument()
                .roundToTick(true, Double.parseDouble(activationPriceEdit.getText().toString()));
        setActivationPrice(price);
    }

    /**
     * Rejects an empty field with a toast, then passes the exact decimal value to the parent
     * contract's getTickIncrement. Zero accepts the price. Any non-zero result rejects it and is
     * itself put into the toast text, so a result of 0.05 would be shown as 0.05 TL. The text goes
     * into the message field inherited from the superclass, which the quantity error dialog also
     * reads.
     */
    private boolean validateOrderPrice(String price) {
        if (price.length() == 0) {
            Toast.makeText(this, "Emir Fiyat\u0131 giriniz", Toast.LENGTH_SHORT).show();
            return false;
        }
        // BigDecimal keeps the typed digits exactly, so no binary rounding happens before the tick
        // check. Text BigDecimal cannot read throws NumberFormatException to the caller.
        BigDecimal bd = new BigDecimal(price);

        double mtx = order.getParent().getTickIncrement(bd);
        if (mtx != 0)
            message = "Emir Fiyat\u0131 " + mtx + " TL'nin katlar\u0131 olabilir";
        else
            return true;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Same check as validateOrderPrice for the activation field, using the execution instrument's
     * getTickIncrement and its own toast texts.
     */
    private boolean validateConditionPrice(String price) {
        if (price.length() == 0) {
            Toast.makeText(this, "\u015eart Fiyat\u0131 giriniz", Toast.LENGTH_SHORT).show();
            return false;
        }
        BigDecimal bd = new BigDecimal(price);

        double mtx = order.getExecution().getInstrument().getTickIncrement(bd);
        if (mtx != 0)
            message = "\u015eart Fiyat\u0131 " + mtx + " TL'nin katlar\u0131 olabilir";
        else
            return true;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Starts a fresh Order and applies the launch extras in a fixed order: side, quantity, LMT
     * order type, GUN validity, then contract or price, then tab visuals. setOrderType runs before
     * setValidity because it may replace the validity with the first one allowed for the trigger.
     * The explicit GUN call then takes effect unless findOrCreateByCode returns null, which
     * setValidity ignores. Calling this again discards any order being edited.
     */
    private void initFromIntent(Intent intent) {
        order = new Order();
        isBuy = intent.getBooleanExtra("ISBUYACTIVE", true);
        if (isBuy)
            order.setSide(Side.Buy);
        else
            order.setSide(Side.Sell);
        // A missing MIKTAR extra gives 0, which the field then shows as "0"; validateOrder rejects
        // that until the user enters a positive number.
        quantity = intent.getIntExtra("MIKTAR", 0);
        order.setQuantity(quantity);
        quantityEdit.setText("" + order.getQuantity());

        setOrderType(Contract.findOrCreateByCode("LMT"));
        setValidity(Validity.findOrCreateByCode("GUN"));

        try {
            String contract = intent.getStringExtra("TAG_CONTRACT");
            if (contract != null) {
                // Drops everything from the first " (" on, so a tag such as "CODE (text)" is
                // looked up as "CODE"; a tag without it is used unchanged.
                if (contract.indexOf(" (") > -1)
                    contract = contract.substring(0, contract.indexOf(" ("));

                // selectContract ignores a null lookup result. Any exception from the lookup or
                // the selection is logged, and the screen continues with no contract.
                TickSpec inst = TradeActivity.findTickSpec(contract);
                setSelectedContract(inst);
            }
            else
                setPrice(intent.getDoubleExtra("FIYAT", 0));
        }
        catch (Exception e) {
            BaseActivity.logError(e);
        }
        // Also stores isBuy, which the send handler later copies into the order.
        updateSideTabs(isBuy);
    }

    /**
     * Styles every row from the current ThemeManager; labels and values share getTextColor and
     * differ only in size. It also hides the activation row and its description, so it must run
     * before initFromIntent, whose setOrderType call shows them again for special triggers.
     * onCreate keeps that order on both of its branches.
     */
    private void applyTheme(ThemeManager themeManager) {
        float labelSize = themeManager.getLabelTextSize(ViopNewOrderActivity.this);
        float valueSize = themeManager.getValueTextSize(ViopNewOrderActivity.this);
        int labelColor = themeManager.getTextColor();
        int valueColor = themeManager.getTextColor();
        ((LinearLayout) findViewById(R.id.llActivityBg))
                .setBackgroundColor(themeManager.getBackgroundColor());

        stockRow.setBackgroundResource(android.R.drawable.list_selector_background);
        stockTexts[0].setTextSize(labelSize);
        stockTexts[0].setTextColor(labelColor);
        stockTexts[1].setTextSize(valueSize);
        stockTexts[1].setTextColor(valueColor);
        accountRow.setBackgroundResource(android.R.drawable.list_selector_background);
        accountTexts[0].setTextSize(labelSize);
        accountTexts[0].setTextColor(labelColor);
        accountTexts[1].setTextSize(valueSize);
        accountTexts[1].setTextColor(valueColor);
        // The quantity row gets the theme's row color instead of the list selector used by the
        // tappable rows.
        quantityRow.setBackgroundColor(themeManager.getRowBackgroundColor());
        quantityLabel.setTextSize(labelSize);
        quantityLabel.setTextColor(labelColor);
        quantityEdit.setTextColor(valueColor);
        quantityEdit.setTextSize(valueSize);
        priceRow.setBackgroundResource(android.R.drawable.list_selector_background);
        priceLabel.setTextSize(labelSize);
        priceLabel.setTextColor(labelColor);
        priceEdit.setTextSize(valueSize);
        priceEdit.setTextColor(valueColor);
        validityRow.setBackgroundResource(android.R.drawable.list_selector_background);
        validityTexts[0].setTextSize(labelSize);
        validityTexts[0].setTextColor(labelColor);
        validityTexts[1].setTextSize(valueSize);
        validityTexts[1].setTextColor(valueColor);
        orderTypeRow.setBackgroundResource(android.R.drawable.list_selector_background);
        orderTypeTexts[0].setTextSize(labelSize);
        orderTypeTexts[0].setTextColor(labelColor);
        orderTypeTexts[1].setTextSize(valueSize);
        orderTypeTexts[1].setTextColor(valueColor);
        activationPriceRow.setBackgroundResource(android.R.drawable.list_selector_background);
        activationPriceEdit.setTextSize(valueSize);
        activationPriceEdit.setTextColor(valueColor);
        activationPriceLabel.setTextSize(labelSize);
        activationPriceLabel.setTextColor(labelColor);

        conditionalDescription.setTextSize(labelSize);
        conditionalDescription.setTextColor(labelColor);

        activationPriceRow.setVisibility(View.GONE);
        conditionalDescription.setVisibility(View.GONE);

        endDateRow.setBackgroundResource(android.R.drawable.list_selector_background);
        endDateTexts[0].setTextSize(labelSize);
        endDateTexts[0].setTextColor(labelColor);
        endDateTexts[1].setTextSize(valueSize);
        endDateTexts[1].setTextColor(valueColor);

        vipMarginSimRow.setBackgroundResource(android.R.drawable.list_selector_background);
        vipMarginSimTexts[0].setTextSize(labelSize);
        vipMarginSimTexts[0].setTextColor(labelColor);
        vipMarginSimTexts[1].setTextSize(valueSize);
        vipMarginSimTexts[1].setTextColor(valueColor);

        vipMarginSmmRow.setBackgroundResource(android.R.drawable.list_selector_background);
        vipMarginSmmTexts[0].setTextSize(labelSize);
        vipMarginSmmTexts[0].setTextColor(labelColor);
        vipMarginSmmTexts[1].setTextSize(valueSize);
        vipMarginSmmTexts[1].setTextColor(valueColor);

        sessionLabel.setTextSize(labelSize);
        sessionLabel.setTextColor(labelColor);
        sessionValue.setTextSize(valueSize);
        sessionValue.setTextColor(valueColor);
    }

    /**
     * Runs from onResume, so titles and labels follow BaseActivity.languageIndex each time the
     * screen returns. Each label is read from the texts or translations table at its row and the
     * current language column.
     */
    private void applyLocalizedTexts() {
        pageTitle.setText(TradeActivity.texts[27][BaseActivity.languageIndex].toUpperCase(BaseActivity
                .getCurrentLocale()));
        buyTabButton.setText(TradeActivity.texts[16][BaseActivity.languageIndex]);
        sellTabButton.setText(TradeActivity.texts[17][BaseActivity.languageIndex]);
        sendButton.setText(BaseActivity.translations[15][BaseActivity.languageIndex]);

        stockTexts[0].setText(TradeActivity.texts[136][BaseActivity.languageIndex]);
        accountTexts[0].setText(TradeActivity.texts[151][BaseActivity.languageIndex]);
        quantityLabel.setText(TradeActivity.texts[0][BaseActivity.languageIndex]);
        priceLabel.setText(TradeActivity.texts[38][BaseActivity.languageIndex]);
        validityTexts[0].setText(TradeActivity.texts[223][BaseActivity.languageIndex]);
        orderTypeTexts[0].setText(TradeActivity.texts[2][BaseActivity.languageIndex]);
        activationPriceLabel.setText(TradeActivity.texts[134][BaseActivity.languageIndex]);
        endDateTexts[0].setText(TradeActivity.texts[133][BaseActivity.languageIndex]);

        vipMarginSimTexts[0].setText(TradeActivity.texts[182][BaseActivity.languageIndex]);
        vipMarginSmmTexts[0].setText(TradeActivity.texts[183][BaseActivity.languageIndex]);

        // Shows the margin layout; its two rows stay hidden as set in initViews.
        vipMarginLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Formats the value with the execution instrument's precision and parses that text back, so
     * the stored activation price has no more decimals than the field will display. The field and
     * the description are then refreshed from the stored value. Only the display step is inside
     * the try; a failing parse in the first statement propagates to the caller.
     */
    private void setActivationPrice(double price) {
        order.getExecution().setPrice(
                Double.parseDouble(String.valueOf(BaseActivity
                        .createDecimalFormat(order.getExecution().getInstrument().getPrecision()).format(price))));
        try {
            activationPriceEdit.setText(BaseActivity.createDecimalFormat(order.getExecution().getInstrument()
                    .getPrecision()).format(order.getExecution().getPrice()));
            conditionalDescription.setText(order.getExecution().getSide().getLabel());

        }
        catch (Exception e) {
            BaseActivity.logError(e);
        }
    }

    /**
     * Re-runs configure with the execution's current instrument and price but the order's current
     * side. It then redisplays the price with the instrument's precision, together with the side
     * label. selectContract calls this after switching the instrument, so a special trigger's
     * activation data matches the new contract.
     */
    private void refreshActivationPrice() {
        order.getExecution().configure(order.getExecution().getInstrument(), order.getExecution().getPrice(),
                order.getSide());
        activationPriceEdit.setText(BaseActivity.createDecimalFormat(order.getExecution().getInstrument()
                .getPrecision()).format(order.getExecution().getPrice()));
        conditionalDescription.setText(order.getExecution().getSide().getLabel());
    }

    /**
     * Switches the order to a contract. The TickSpec becomes selectedContract, the execution
     * instrument and the order's parent before the price task starts, so the task's callback and
     * the validators see the new contract. A progress dialog stays up until OrderPriceTask
     * returns. A null contract is ignored and leaves the previous one in place.
     */
    private void selectContract(TickSpec inst) {
        if (inst == null)
            return;
        selectedContract = inst;
        order.getExecution().setInstrument(selectedContract);
        order.setParent(selectedContract);
        showDialogIfActive(ViopNewOrderActivity.this, CONTRACT_DIALOG);
        OrderPriceTask pft = new OrderPriceTask(new ResultCallback<PriceLadder>() {
            @Override
            public void onResult(String result, PriceLadder quote) {

                try {
                    ViopNewOrderActivity.this.dismissDialog(CONTRACT_DIALOG);
                }
                catch (Exception e) {
                    BaseActivity.logError(e);
                }
                // The quote field is replaced even when the task returns null, so setOrderType
                // stops prefilling from an older contract's ladder.
                ViopNewOrderActivity.this.quote = quote;
                if (quote != null) {
                    // The ladder is kept on the contract, where validateOrderWithPrice looks for it.
                    order.getParent().setPriceLadder(quote);
                    order.getParent().setBaseValue(quote.getDefaultValue());
                    // Prefill rule for a trigger that is not alternate: a buy takes the ladder
                    // maximum and a sell its minimum. For example, a ladder from 10.00 to 11.00
                    // gives a buy price of 11.00, and special triggers get the same value as
                    // activation price. Alternate triggers and a null ladder set the price to 0.
                    if (order.getTrigger() != null && !order.getTrigger().isAlternate()) {
                        setPrice(order != null && order.getSide().equals(Side.Buy) ? quote.getMaximum() : quote
                                .getMinimum());
                        if (order.getTrigger().isSpecial())
                            order.getExecution().setPrice(order.getSide().equals(Side.Buy) ? quote.getMaximum()
                                    : quote.getMinimum());
                    }
                    else
                        setPrice(0);
                }
                else
                    setPrice(0);

                // For special triggers the execution instrument takes the parent's reference price
                // as base value. The activation price is then copied from the order price just
                // set.
                if (order.getTrigger().isSpecial()) {
                    ((TickSpec) order.getExecution().getInstrument()).setBaseValue(order.getParent().getReferencePrice());
                    setActivationPrice(order.getPrice());
                }
            }
        }, selectedContract.getSymbolText(), false);
        // The task runs asynchronously, so the lines below execute before the callback above.
        // Values the callback sets later overwrite what refreshActivationPrice shows now.
        pft.execute();
        if (selectedContract.getSymbolText() != null)
            stockTexts[1].setText(selectedContract.getSymbolText());

        if (order.getTrigger().isSpecial())
            refreshActivationPrice();

        // Only symbols that pass DefaultApplication.isAllowedSymbol offer the session row. For the
        // others, the order and the selected account are forced back to Intraday, so a session
        // picked for an earlier contract does not carry over.
        if (DefaultApplication.isAllowedSymbol(inst.getCode())) {
            sessionView.setVisibility(View.VISIBLE);
        }
        else {
            sessionView.setVisibility(View.GONE);
            order.setMarketType(SessionMode.Intraday.getCode());
            SessionManager.getInstance().getSelectedAccount().setPageSize(SessionMode.Intraday.getCode());
            sessionValue.setText(SessionMode.Intraday.toString());
        }
    }

    /**
     * Updates the tab and send-button backgrounds and the isBuy flag only; it never changes the
     * order's side.
     */
    private void updateSideTabs(boolean isBuy) {

        this.isBuy = isBuy;
        if (isBuy) {
            buyTabButton.setBackgroundResource(R.drawable.selector_trade_btn_tab_buy);
            sellTabButton.setBackgroundResource(R.drawable.selector_trade_btn_tab_buy_sell_passive);
            sendButton.setBackgroundResource(R.drawable.selector_btn_green);
            tradeGap.setBackgroundResource(R.color.traderBuyTabActiveBg);
        }
        else {
            sellTabButton.setBackgroundResource(R.drawable.selector_trade_btn_tab_sell);
            buyTabButton.setBackgroundResource(R.drawable.selector_trade_btn_tab_buy_sell_passive);
            sendButton.setBackgroundResource(R.drawable.selector_btn_red);
            tradeGap.setBackgroundResource(R.color.traderSellTabActiveBg);
        }
    }

    /**
     * Applies a trigger and adjusts the rows that depend on it; a null contract is ignored.
     * Alternate triggers hide the price row and zero the price. A non-alternate trigger shows the
     * row and prefills it from quote only on the first call after priceAutoFill was armed. Special
     * triggers show the activation row once and configure the execution with the parent contract,
     * the side and the prefill value, which is 0 without a quote. Other triggers hide the
     * activation row and re-arm activationShown.
     */
    private void setOrderType(Contract contract) {
        if (contract == null)
            return;
        order.setTrigger(contract);
        orderTypeTexts[1].setText(contract.getName(0));
        if (order.getTrigger().isAlternate()) {
            priceRow.setVisibility(View.GONE);
            priceAutoFill = true;
            setPrice(0);
        }
        else if (priceAutoFill) {
            priceAutoFill = false;
            priceRow.setVisibility(View.VISIBLE);
            if (quote != null)
                setPrice(order.getSide().equals(Side.Buy) ? quote.getMaximum() : quote.getMinimum());
        }
        if (order.getTrigger().isSpecial()) {
            if (activationShown) {
                activationShown = false;
                activationPriceRow.setVisibility(View.VISIBLE);
                conditionalDescription.setVisibility(View.VISIBLE);
                double p = 0;
                if (quote != null)
                    p = order.getSide().equals(Side.Buy) ? quote.getMaximum() : quote.getMinimum();

                order.getExecution().configure(order.getParent(), p, order.getSide());
                // Here the activation text is formatted with the parent's decimals, whereas
                // setActivationPrice uses the execution instrument's precision.
                activationPriceEdit.setText(BaseActivity.createDecimalFormat(order.getParent().getDecimals()).format(
                        order.getExecution().getPrice()));
                conditionalDescription.setText(order.getExecution().getSide().getLabel());
            }
        }
        else {
            activationPriceRow.setVisibility(View.GONE);
            conditionalDescription.setVisibility(View.GONE);
            activationShown = true;
        }
        // If the current validity is not allowed for the new trigger, the first allowed one is
        // taken. Validity.getValidities() must therefore return at least one entry for every trigger.
        // When order.getExtra() is still null, as on the first call from initFromIntent, this
        // always picks list.get(0).
        ArrayList<Validity> list = Validity.getValidities(order.getTrigger());
        if (!list.contains(order.getExtra()))
            setValidity(list.get(0));
    }

    /**
     * Rounds through text like setActivationPrice, using the selected contract's decimals, so the
     * order stores the same value the field shows. Setting the field text also fires the price
     * watcher, which stores the parsed value once more.
     */
    private void setPrice(double price) {
        order.setPrice(Double.parseDouble(String.valueOf(BaseActivity.createDecimalFormat(
                selectedContract.getDecimals()).format(price))));
        priceEdit.setText(BaseActivity.createDecimalFormat(selectedContract.getDecimals()).format(price));
    }

    /**
     * Shows the account's toString in the account row and makes it the selected session; a null
     * account is ignored.
     */
    private void setAccount(TradeSession acc) {
        if (acc == null)
            return;
        accountTexts[1].setText(acc.toString());
        SessionManager.getInstance().setSelectedAccount(acc);
    }

    /**
     * Stores the validity in the order's extra slot and updates its row. Target validities show
     * the end-date row and set the date to now when the order has none yet. An earlier pick is
     * kept, so switching away and back shows the same date.
     */
    private void setValidity(Validity validity) {
        if (validity == null)
            return;
        order.setExtra(validity);
        validityTexts[1].setText(validity.getName(BaseActivity.languageIndex));
        if (validity.isTarget()) {
            endDateRow.setVisibility(View.VISIBLE);
            if (order.getDate() == null) {
                Calendar cal = Calendar.getInstance();
                Date dt = cal.getTime();

                order.setDate(dt);
            }
            endDateTexts[1].setText(ErrorMessages.formatDate(order.getDate(), ".", 4));
        }
        else
            endDateRow.setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order and stop at the first failure. First, contract and parent must
     * be present (this fails silently). Next comes a positive integer quantity (a message dialog),
     * then the activation price for special triggers, then the order price unless the trigger is
     * alternate. Last is the inherited validateOrderWithPrice with contract, prices, date, trigger
     * and validity.
     */
    public boolean validateOrder() {
        if (selectedContract == null || order.getParent() == null)
            return false;
        // amt stays 0 when the text is not an int, so "abc", "0" and "-3" all end in the quantity
        // error below.
        int amt = 0;
        try {
            amt = Integer.parseInt(quantityEdit.getText().toString());
        }
        catch (Exception e) {
        }
        if (quantityEdit.getText().toString().length() < 1 || amt <= 0) {
            message = TradeActivity.texts[28][BaseActivity.languageIndex];
            showDialogIfActive(ViopNewOrderActivity.this, MESSAGE_QUANTITY_ERROR);
            return false;
        }

        if (order.getTrigger().isSpecial() && !validateConditionPrice(activationPriceEdit.getText().toString()))
            return false;

        if (!order.getTrigger().isAlternate()) {
            if (!validateOrderPrice(priceEdit.getText().toString()))
                return false;
        }

        return validateOrderWithPrice(selectedContract, order.getPrice(), order.getDate(), order.getTrigger(), order.getExecution()
                .getPrice(), order.getExtra());
    }

    /**
     * Sorts case-insensitively, then moves each name found in fav to the top in fav's order, so
     * later entries end above earlier ones. For instance, if only fav's eighth and tenth names are
     * present, the eighth is moved first and the tenth then lands above it. Matching uses
     * exact-case indexOf, and names not in the list keep their sorted order below.
     */
    public void sortUnderlyingNames() {
        Collections.sort(underlyingNames, new Comparator<String>() {
            public int compare(String lhs, String rhs) {

                return lhs.compareToIgnoreCase(rhs);
            }
        });

        // move these underlyings to the top of the list
        String[] fav = { "YKBNK", "VAKBN", "TUPRS", "THYAO", "TCELL", "SAHOL", "ISCTR", "GARAN", "EREGL", "AKBNK",
                "COTEGE", "ELCBAS", "WHTANR", "XAUTRY", "XAUUSD", "EURUSD", "TRYEUR", "TRYUSD", "XU030" };
        int index = 0;
        for (int i = 0; i < fav.length; i++) {
            if ((index = underlyingNames.indexOf(fav[i])) != -1) {
                String s = underlyingNames.remove(index);
                underlyingNames.add(0, s);
            }
        }
    }

    /**
     * Public entry point; selectContract does all the work.
     */
    public void setSelectedContract(TickSpec inst) {
        selectContract(inst);
    }

    /**
     * Each request code matches one launch in onClick: 24 price list, 30 activation price list, 21
     * validity, 22 order type, 31 account, 25 confirmation and 65526 conditional detail. Each
     * branch acts only on the result code it checks and otherwise leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 24:// price list selection
                // A missing price extra gives 0.0, which setPrice stores and shows.
                if (resultCode == 912)
                    setPrice(data.getDoubleExtra("MTX_SELECTED_PRICE", 0.0));
                break;
            case 21:
                if (resultCode == 911)
                    setValidity(Validity.findOrCreateByCode(data.getStringExtra("TAG_SELECTION_RESULT")));
                break;

            case 22:
                if (resultCode == 911)
                    setOrderType(Contract.findOrCreateByCode(data.getStringExtra("TAG_SELECTION_RESULT")));
                break;
            case 31:
                // The returned label is matched against each session's getLabel. The first match
                // is selected, and no match leaves the current account.
                if (resultCode == 912) {
                    String sel = data.getStringExtra("TAG_RESULT_VALUE");
                    TradeSession accounts[] = SessionManager.getInstance().getAccounts();
                    for (int i = 0; i < accounts.length; ++i) {
                        if (accounts[i].getLabel().equals(sel)) {
                            SessionManager.getInstance().setSelectedAccount(accounts[i]);
                            setAccount(accounts[i]);
                            break;
                        }
                    }
                }
                break;
            case 30:
                if (resultCode == 912)
                    setActivationPrice(data.getDoubleExtra("MTX_SELECTED_PRICE", 0.0));
                break;

            case 25:
                // A confirmed order closes this screen and opens ViopOrderManagementActivity
                // instead of returning to the form.
                if (resultCode == 913) {
                    finish();
                    startActivity(new Intent(this, ViopOrderManagementActivity.class));
                }
                break;

            // The conditional detail screen edits the order shared through
            // DefaultApplication.positionInfo, which onClick set to this same order before launch.
            // This branch re-reads it for any result code and refreshes the activation field and
            // description from it.
            case 65526:
                order = ((DefaultApplication) getApplication()).positionInfo;
                activationPriceEdit.setText(BaseActivity.createDecimalFormat(
                        order.getExecution().getInstrument().getPrecision()).format(order.getExecution().getPrice()));
                conditionalDescription.setText(order.getExecution().getDisplayText());

                break;
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onClick(View v) {

        // Tab clicks always restyle the tabs. Only for special triggers do they also set the
        // order's side and re-run configure, so the activation price and description follow the
        // new side. For other triggers, the send handler sets the order's side from isBuy.
        if (v.equals(buyTabButton)) {
            updateSideTabs(true);
            if (order.getTrigger().isSpecial()) {

                order.setSide(Side.Buy);
                activationPriceRow.setVisibility(View.VISIBLE);
                conditionalDescription.setVisibility(View.VISIBLE);
                order.getExecution().configure(order.getExecution().getInstrument(), order.getExecution().getPrice(),
                        order.getSide());
                activationPriceEdit.setText(BaseActivity.createDecimalFormat(order.getParent().getDecimals()).format(
                        order.getExecution().getPrice()));
                conditionalDescription.setText(order.getExecution().getSide().getLabel());
            }
        }
        else if (v.equals(sellTabButton)) {
            updateSideTabs(false);

            if (order.getTrigger().isSpecial()) {

                order.setSide(Side.Sell);
                v.setVisibility(View.VISIBLE);
                conditionalDescription.setVisibility(View.VISIBLE);
                order.getExecution().configure(order.getExecution().getInstrument(), order.getExecution().getPrice(),
                        order.getSide());
                activationPriceEdit.setText(BaseActivity.createDecimalFormat(order.getParent().getDecimals()).format(
                        order.getExecution().getPrice()));

                conditionalDescription.setText(order.getExecution().getSide().getLabel());

            }
        }

        else if (v.equals(sendButton)) {
            // validateOrder must pass first, which also ensures the quantity text parses below.
            // The order and contract are published on DefaultApplication because the confirmation
            // screen is started without extras; its result arrives as request code 25.
            if (!validateOrder())
                return;
            if (isBuy)
                order.setSide(Side.Buy);
            else
                order.setSide(Side.Sell);

            order.setQuantity(Integer.valueOf(quantityEdit.getText().toString()));

            ((DefaultApplication) getApplication()).positionInfo = order;
            ((DefaultApplication) getApplication()).priceInfo = selectedContract;
            Intent intenti = new Intent(ViopNewOrderActivity.this, ViopNewOrderConfirmationActivity.class);
            startActivityForResult(intenti, 25);
        }

        else if (v.equals(accountRow)) {
            // Passes SelectionActivity parallel arrays of display titles and label values. The
            // initial index is the first account whose label equals the selected account's label,
            // or 0 when none does. The chosen label comes back under request code 31.
            Intent intent = new Intent(this, SelectionActivity.class);
            TradeSession selAcc = SessionManager.getInstance().getSelectedAccount();
            TradeSession[] accounts = SessionManager.getInstance().getAccounts();
            String[] accountTitles = new String[accounts.length];
            String[] accountLabels = new String[accounts.length];
            int selected = -1;
            for (int i = 0; i < accounts.length; i++) {
                accountLabels[i] = accounts[i].getLabel();
                accountTitles[i] = accounts[i].toString();
                if (selected < 0 && selAcc.getLabel().equals(accountLabels[i]))
                    selected = i;
            }
            selected = selected < 0 ? 0 : selected;
            intent.putExtra("TAG_INITIAL_SELECTION_INDEX", selected);
            intent.putExtra("TAG_DISPLAY_TYPE", 0);
            intent.putExtra("TAG_INPUT_TITLES", accountTitles);
            intent.putExtra("TAG_INPUT_VALUES", accountLabels);
            intent.putExtra("TAG_PAGE_TITLE", TradeActivity.texts[164][BaseActivity.languageIndex]);
            startActivityForResult(intent, 31);
        }

        else if (v.equals(stockRow)) {
            // A new empty TickSpec is assigned when nothing is selected yet, so the name and
            // symbol lookups below have an object to read.
            if (selectedContract == null)
                selectedContract = new TickSpec();
            final Dialog dialog1 = new Dialog(this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setCancelable(true);
            dialog1.setContentView(R.layout.contract_list_dialog);
            final Spinner marketSpinner = (Spinner) dialog1.findViewById(R.id.marketSpinner);
            final Spinner stockSpinner = (Spinner) dialog1.findViewById(R.id.stockSpinner);
            final Spinner contractSpinner = (Spinner) dialog1.findViewById(R.id.contractSpinner);
            final Spinner putCallSpinner = (Spinner) dialog1.findViewById(R.id.putCallSpinner);
            final TextView putCalltv = (TextView) dialog1.findViewById(R.id.putCallTV);
            Button okButton = (Button) dialog1.findViewById(R.id.contractListOkBTN);

            // Spinner positions follow the iteration order of ViopStrings.cache's keys, so
            // marketIndex is only meaningful against that order.
            final ArrayList<SecurityGroup> groups = new ArrayList<SecurityGroup>();
            for (String key : ViopStrings.cache.keySet())
                groups.add(ViopStrings.cache.get(key));

            // The last group whose name equals the current contract's full name wins. With no
            // match, the index from the previous opening is kept and clamped to 0 below when out
            // of range.
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getName().equalsIgnoreCase(selectedContract.getFullName()))
                    marketIndex = i;
            }

            ArrayAdapter<SecurityGroup> marketAdapter = new ArrayAdapter<SecurityGroup>(this,
                    android.R.layout.simple_spinner_item, groups);
            marketSpinner.setAdapter(marketAdapter);
            marketIndex = marketIndex < groups.size() ? marketIndex : 0;
            marketSpinner.setSelection(marketIndex);

            // The order of this array fixes the meaning of putCallPosition: 0 filters calls, 1
            // puts.
            final OptionType put_call[] = new OptionType[2];
            put_call[0] = OptionType.Call;
            put_call[1] = OptionType.Put;

            final ArrayAdapter<OptionType> putCallAdapter = new ArrayAdapter<OptionType>(this,
                    android.R.layout.simple_spinner_item, put_call);
            putCallSpinner.setAdapter(putCallAdapter);
            putCallSpinner.setSelection(putCallPosition <= 2 ? putCallPosition : 0);
            // The dialog cascades: choosing a market rebuilds the underlying list, whose selection
            // fires the stock listener, which rebuilds the contract list. Option groups
            // (InstrumentType.O) also show the put/call spinner. Underlyings come from the keys of
            // a map filled by getExchange, so each appears once before sortUnderlyingNames orders
            // them. The current contract's underlying is preselected when present, else position
            // 0.
            marketSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    HashMap<String, String> h1 = new HashMap<String, String>();
                    marketIndex = position;
                    underlyingNames = new ArrayList<String>();
                    if (groups.get(position).getType() == InstrumentType.O) {
                        putCallSpinner.setVisibility(View.VISIBLE);
                        putCalltv.setVisibility(View.VISIBLE);
                    }
                    else {
                        putCallSpinner.setVisibility(View.GONE);
                        putCalltv.setVisibility(View.GONE);
                    }
                    contracts = groups.get(marketIndex).getLegs();
                    for (TickSpec inst : contracts) {
                        String und = inst.getExchange();
                        h1.put(und, inst.getSymbolText());
                        System.out.println(und);
                    }
                    for (String s : h1.keySet())
                        underlyingNames.add(s);
                    sortUnderlyingNames();
                    // With no underlyings there is nothing to select in the stock spinner, so the
                    // contract spinner is given an empty list here.
                    if (underlyingNames.size() == 0) {
                        contractCodes = new ArrayList<String>();

                        ArrayAdapter<String> contractAdapter = new ArrayAdapter<String>(ViopNewOrderActivity.this,
                                android.R.layout.simple_spinner_item, contractCodes);
                        contractSpinner.setAdapter(contractAdapter);
                        contractIndex = contractCodes
                                .indexOf(selectedContract.getSymbolText() != null ? selectedContract
                                        .getSymbolText() : null);
                        contractIndex = contractIndex < contractCodes.size() ? contractIndex : 0;
                        contractSpinner.setSelection(contractIndex);
                    }

                    underlyingIndex = underlyingNames.indexOf(selectedContract.getExchange() != null ? selectedContract
                            .getExchange() : null);
                    ArrayAdapter<String> stockAdapter = new ArrayAdapter<String>(ViopNewOrderActivity.this,
                            android.R.layout.simple_spinner_item, underlyingNames);
                    stockSpinner.setAdapter(stockAdapter);
                    underlyingIndex = underlyingIndex < underlyingNames.size() && underlyingIndex != -1 ? underlyingIndex : 0;
                    stockSpinner.setSelection(underlyingIndex);
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });

            // Builds contractCodes for the chosen underlying. Futures groups (InstrumentType.F)
            // keep every leg on that underlying, and option groups also require getUnit to equal
            // the chosen put or call. Legs of any other group type are never listed. The current
            // contract stays selected when it is in the new list, else position 0.
            stockSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    underlyingIndex = position;
                    String selectedContract1 = underlyingNames.get(underlyingIndex);
                    contractCodes = new ArrayList<String>();
                    for (TickSpec inst : contracts) {
                        if ((groups.get(marketIndex).getType() == InstrumentType.F)
                                && inst.getExchange().equalsIgnoreCase(selectedContract1))
                            contractCodes.add(inst.getSymbolText());
                        else if ((groups.get(marketIndex).getType() == InstrumentType.O)
                                && inst.getUnit() == put_call[putCallPosition]
                                && inst.getExchange().equalsIgnoreCase(selectedContract1))
                            contractCodes.add(inst.getSymbolText());
                    }
                    ArrayAdapter<String> contractAdapter = new ArrayAdapter<String>(ViopNewOrderActivity.this,
                            android.R.layout.simple_spinner_item, contractCodes);
                    contractSpinner.setAdapter(contractAdapter);

                    contractIndex = contractCodes.indexOf(selectedContract.getSymbolText());

                    contractIndex = contractIndex < contractCodes.size() && contractIndex != -1 ? contractIndex : 0;

                    contractSpinner.setSelection(contractIndex);
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });

            // Rebuilds the contract list with the same filter after a put/call change. The earlier
            // contractIndex is kept when it is still below the new list size, else 0 is used.
            putCallSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    putCallPosition = position;
                    String selectedContract = underlyingNames.get(underlyingIndex);
                    contractCodes = new ArrayList<String>();

                    for (TickSpec inst : contracts) {
                        if ((groups.get(marketIndex).getType() == InstrumentType.F)
                                && inst.getExchange().equalsIgnoreCase(selectedContract))
                            contractCodes.add(inst.getSymbolText());
                        else if ((groups.get(marketIndex).getType() == InstrumentType.O)
                                && inst.getUnit() == put_call[putCallPosition]
                                && inst.getExchange().equalsIgnoreCase(selectedContract))
                            contractCodes.add(inst.getSymbolText());
                    }

                    ArrayAdapter<String> contractAdapter = new ArrayAdapter<String>(ViopNewOrderActivity.this,
                            android.R.layout.simple_spinner_item, contractCodes);
                    contractSpinner.setAdapter(contractAdapter);
                    contractIndex = contractIndex < contractCodes.size() ? contractIndex : 0;
                    contractSpinner.setSelection(contractIndex);
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });

            // Records the chosen position; the OK button reads contractSpinnerPosition rather than
            // asking the spinner.
            contractSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    contractIndex = position;
                    contractSpinnerPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // Looks up the code at the recorded position in contractCodes and selects it.
                    // Any failure, such as an empty list, is logged, the dialog closes and no new
                    // contract is applied.
                    try {
                        String selectedContractCode = contractCodes.get(contractSpinnerPosition);
                        TickSpec inst = (TickSpec) findContract(selectedContractCode);

                        setSelectedContract(inst);
                        dialog1.dismiss();
                    }
                    catch (Exception e) {
                        dialog1.dismiss();
                        BaseActivity.logError(e);
                    }
                }
            });
            dialog1.show();
        }

        else if (v.equals(priceListButton)) {
            // The list and step buttons treat an empty symbol text in the stock row as no contract
            // chosen and only show a toast.
            if (stockTexts[1].getText().toString().equals("")) {
                Toast.makeText(this, "L\u00fctfen bir hisse se\u00e7iniz", Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectedContract != null) {
                // The price list opens only when the contract has at least one price level. The
                // current field text and selection type 0 are passed along, and the pick returns
                // under request code 24 through setPrice.
                if ((selectedContract.getPriceLevels() != null) && (selectedContract.getPriceLevels().size() > 0)) {
                    Intent i = new Intent(ViopNewOrderActivity.this, VIPSymbolPriceSelectionActivity.class);
                    i.putExtra("CONTRACT", selectedContract.getSymbolText());

                    String fiyat = "";
                    try {
                        fiyat = priceEdit.getText().toString();
                    }
                    catch (Exception e) {
                    }
                    i.putExtra("MTX_SELECTED_PRICE", fiyat);
                    i.putExtra("SELECTION TYPE", 0);
                    startActivityForResult(i, 24);
                }
                else
                    createAlertDialog(ViopNewOrderActivity.this, getString(R.string.strWarningTitle),
                            getString(R.string.str_price_list_empty_warning)).show();
            }
        }

        else if (v.equals(validityRow)) {// SURE
            // Validity and order type can be changed only after a contract has become the order's
            // parent.
            if (order.getParent() == null)
                return;

            // The allowed codes for the current trigger are passed through the static
            // DefaultApplication.exchangeCodes rather than the Intent. The selection type, market
            // text and current code travel as extras, and the result returns under request code
            // 21.
            DefaultApplication.exchangeCodes = order.getTrigger().getAliases();
            Intent inti = new Intent(this, OrderParameterSelectionActivity.class);

            inti.putExtra("TAG_SELECTIONTYPE", 7);
            inti.putExtra("TAG_MARKET", "BIST Vadeli Islem ve Opsiyon Piyasasi");
            inti.putExtra("TAG_INITIAL_SELECTION", order.getExtra().getCode());
            startActivityForResult(inti, 21);
        }
        else if (v.equals(orderTypeRow)) {// EMIRTURU

            if (order.getParent() == null)
                return;
            // Same selection screen with type 6 for order types; the result returns under request
            // code 22 and goes through setOrderType.
            Intent inti = new Intent(this, OrderParameterSelectionActivity.class);
            inti.putExtra("TAG_SELECTIONTYPE", 6);
            inti.putExtra("TAG_MARKET", "BIST Vadeli Islem ve Opsiyon Piyasasi");
            inti.putExtra("TAG_INITIAL_SELECTION", order.getTrigger().getCode());
            startActivityForResult(inti, 22);
        }
        else if (v.equals(endDateRow))
            showDialogIfActive(ViopNewOrderActivity.this, DATE_DIALOG);
        else if (v.equals(activationPriceListButton)) {
            if (stockTexts[1].getText().toString().equals("")) {
                Toast.makeText(this, "L\u00fctfen bir hisse se\u00e7iniz", Toast.LENGTH_SHORT).show();
                return;
            }
            // Unlike the price list, this needs more than one level. Forward or option instruments
            // open the symbol price screen with selection type 1; other instruments open
            // FiyatSelectionActivity with the ladder, symbol, current activation price and side.
            // Both return under request code 30 through setActivationPrice.
            if (order.getExecution().getInstrument().getPriceLevels() != null
                    && order.getExecution().getInstrument().getPriceLevels().size() > 1) {
                if (order.getExecution().getInstrument().isForwardOrOption()) {
                    Intent i = new Intent(ViopNewOrderActivity.this, VIPSymbolPriceSelectionActivity.class);

                    i.putExtra("CONTRACT", order.getExecution().getInstrument().getSymbolText());
                    i.putExtra("SELECTION TYPE", 1);
                    startActivityForResult(i, 30);
                }
                else {
                    Intent inti = new Intent(this, FiyatSelectionActivity.class);
                    inti.putExtra("KADEMELER", order.getExecution().getInstrument().getPriceLadder());
                    inti.putExtra("MTX_STOCK", order.getExecution().getInstrument().getSymbolText());
                    inti.putExtra("MTX_SELECTED_PRICE", order.getExecution().getPrice());
                    inti.putExtra("BUY_SELL", order.getSide());
                    startActivityForResult(inti, 30);
                }
            }
            else
                createAlertDialog(ViopNewOrderActivity.this, getString(R.string.strWarningTitle),
                        getString(R.string.str_price_list_empty_warning)).show();
        }

        else if (v.equals(quantityRow)) {
            // Clears the quantity for retyping. The quantity watcher skips empty text, so the
            // quantity field keeps its old value until digits are entered.
            quantityEdit.requestFocus();
            quantityEdit.setText("");
        }
        else if (v.equals(conditionalDescription)) {
            // The detail screen receives this same Order object through positionInfo and edits it
            // directly; the 65526 branch of onActivityResult reads it back afterwards.
            Intent intent = new Intent(this, ConditionalDetailActivity.class);
            DefaultApplication app = (DefaultApplication) getApplication();

            app.positionInfo = order;
            app.priceInfo = selectedContract;

            startActivityForResult(intent, 65526);
        }

        else if (v.equals(priceDecreaseButton)) {
            if (stockTexts[1].getText().toString().equals("")) {
                Toast.makeText(this, "L\u00fctfen bir hisse se\u00e7iniz", Toast.LENGTH_SHORT).show();
                return;
            }

            decreasePrice();
        }
        else if (v.equals(priceIncreaseButton)) {
            if (stockTexts[1].getText().toString().equals("")) {
                Toast.makeText(this, "L\u00fctfen bir hisse se\u00e7iniz", Toast.LENGTH_SHORT).show();
                return;
            }

            increasePrice();
        }

        else if (v.equals(activationDecreaseButton)) {
            if (stockTexts[1].getText().toString().equals("")) {
                Toast.makeText(this, "L\u00fctfen bir hisse se\u00e7iniz", Toast.LENGTH_SHORT).show();
                return;
            }

            decreaseActivationPrice();
        }

        else if (v.equals(activationIncreaseButton)) {
            if (stockTexts[1].getText().toString().equals("")) {
                Toast.makeText(this, "L\u00fctfen bir hisse se\u00e7iniz", Toast.LENGTH_SHORT).show();
                return;
            }

            increaseActivationPrice();
        }
    }

    /**
     * When no session is logged in, sends the user to TradeLogin and saves this screen's intent in
     * launchIntent so it can be started again afterwards. Otherwise binds views, registers this
     * activity for the row clicks and styles the rows, all before any order exists. When
     * SessionManager.flagged is false the symbol list is loaded first, and the account and order
     * are set up in that task's callback; otherwise they are set up at once.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.viop_buysell_main);
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            Intent retryIntent = getIntent();

            Intent inti = new Intent(this, TradeLogin.class);
            ((DefaultApplication) getApplication()).launchIntent = retryIntent;
            startActivity(inti);
            return;
        }

        initViews();
        ct.attach(this);
        tickerView.setItemCount(BaseActivity.lastStatus);
        ImageView infoBtn = (ImageView) findViewById(R.id.tickerlefticon);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                About.start(ViopNewOrderActivity.this);
            }
        });

        // Price, activation and description listeners were already attached in initViews; these
        // are the remaining rows and tabs handled by onClick.
        buyTabButton.setOnClickListener(this);
        sellTabButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        stockRow.setOnClickListener(this);
        accountRow.setOnClickListener(this);
        validityRow.setOnClickListener(this);
        orderTypeRow.setOnClickListener(this);
        quantityRow.setOnClickListener(this);
        endDateRow.setOnClickListener(this);

        quantityEdit.setFocusableInTouchMode(true);
        ThemeManager themeManager = ThemeManager.getInstance();
        applyTheme(themeManager);
        if (!SessionManager.getInstance().flagged) {
            showDialogIfActive(ViopNewOrderActivity.this, SYMBOL_LIST_DIALOG);

            new SymbolListTask(new Callback<HashMap<String, SecurityGroup>, Object>() {

                @Override
                public void invoke(ServiceResult serviceResult, HashMap<String, SecurityGroup> result, Object[] data) {
                    // Runs after SymbolListTask completes, whatever its ServiceResult. Errors from
                    // dismissDialog, such as the dialog not being shown, are ignored.
                    setAccount(SessionManager.getInstance().getSelectedAccount());
                    initFromIntent(getIntent());

                    try {
                        dismissDialog(SYMBOL_LIST_DIALOG);
                    }
                    catch (Exception e) {
                    }
                }
            }, SessionManager.getInstance().getSelectedAccount()).execute();
        }
        else {
            setAccount(SessionManager.getInstance().getSelectedAccount());
            initFromIntent(getIntent());
        }

    }

    /**
     * DATE_DIALOG is created once with today's date, and onPrepareDialog moves it to the order's
     * date each time it is shown. Ids not handled here go to the superclass.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Calendar cal;
        switch (id) {
            case DATE_DIALOG:
                cal = Calendar.getInstance();
                dialog = new DatePickerDialog(this, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                break;
            case CHART_TYPE_DIALOG:
                cal = Calendar.getInstance();
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();

                        cal.set(year, monthOfYear, dayOfMonth);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        Calendar cal;
        switch (id) {
            // The superclass must build CONTRACT_DIALOG as a ProgressDialog with a neutral button,
            // or the cast or the getButton call fails. Replacing the button's view listener with
            // an empty one means pressing it neither runs a dialog button handler nor closes the
            // dialog. The dialog therefore stays until the price task's callback dismisses it.
            case CONTRACT_DIALOG:
                ProgressDialog pd = (ProgressDialog) dialog;
                pd.setMessage((BaseActivity.translations[71][BaseActivity.languageIndex]) + "...");
                Button button = pd.getButton(Dialog.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                button.setText(BaseActivity.translations[16][BaseActivity.languageIndex]);
                break;
            case CHART_TYPE_DIALOG:
                cal = Calendar.getInstance();
                ((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                break;
            // The end-date row, and so this dialog, is only shown for target validities, for which
            // setValidity has already set a date. Calendar.setTime needs that date to be non-null.
            case DATE_DIALOG:
                cal = Calendar.getInstance();
                cal.setTime(order.getDate());
                ((DatePickerDialog) dialog).updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                break;
        }
    }

    /**
     * Repeats onCreate's login redirect, then restyles the tabs from isBuy and reapplies the
     * localized texts. On the first resume while the symbol list is still loading, isBuy is still
     * false, so the sell styling shows until initFromIntent calls updateSideTabs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            Intent retryIntent = getIntent();

            Intent inti = new Intent(this, TradeLogin.class);
            ((DefaultApplication) getApplication()).launchIntent = retryIntent;
            startActivity(inti);
            return;
        }

        updateSideTabs(isBuy);
        applyLocalizedTexts();
    }

    /**
     * This screen takes its ladder in selectContract's OrderPriceTask callback, so this hook does
     * nothing.
     */
    @Override
    public void onLadderLoaded(PriceLadder quote) {

    }

}
