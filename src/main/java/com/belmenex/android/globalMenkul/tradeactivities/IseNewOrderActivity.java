/*
 * Builds a new equity order for the BIST Pay Piyasasi market, checks it, and passes it to a
 * confirmation screen. A draft Order is filled from the launch extras and kept in step with the
 * on-screen rows. Each row opens a selection screen, and its reply comes back through
 * onActivityResult keyed by request code. Choosing a symbol starts an OrderPriceTask whose
 * PriceLadder bounds the price steppers, seeds the price (ladder maximum for a buy, minimum for a
 * sell) and enables the price list. On submit, validateOrder and the price, step and date checks
 * run, then a copy of the draft is parked in DefaultApplication fields before the confirmation
 * activity opens with request code 25. onCreate must bind the views and read the selected account
 * before initOrderFromIntent, which writes to those views and reads the account's markets.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.instrument.ErrorMessages;
import app.instrument.Instrument;
import c.d.a.a.portfolio.SessionState;
import app.trade.model.NotifySetting;
import app.trade.model2.Branch;
import app.trade.model2.InstrumentCodes;
import app.trade.model2.NotifyType;
import app.trade.model2.Order;
import app.trade.model2.OrderSide;
import app.trade.model2.ShortSellingStatus;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.PriceLadder;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import app.trade.model.TradeSession;
import com.belmenex.android.globalMenkul.webtask.OrderPriceTask;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class IseNewOrderActivity
  extends TradeActivity
  implements View.OnClickListener
{
  private LinearLayout validityRow;
  private TextView[] validityTexts;
  private LinearLayout newValidityDateRow;
  private TextView[] newValidityDateTexts;
  private LinearLayout orderNotificationRow;
  private TextView[] orderNotificationTexts;
  private LinearLayout shortSellingRow;
  private TextView[] shortSellingTexts;
  private LinearLayout valorDateRow;
  private TextView[] valorDateTexts;
  /**
   * Selected trading session. initOrderFromIntent and selectSide read its getMarkets array to
   * decide whether the short-selling row is offered, so it must be set before either of them runs.
   */
  private TradeSession account;
  private Button decreaseButton;
  private Button increaseButton;
  private Button showPricesButton;
  private LinearLayout accountRow;
  private TextView[] accountTexts;
  /**
   * True only after a ladder arrives with usable limits and values. While false, the show-prices
   * button opens an information dialog instead of the price list.
   */
  private boolean pricesAvailable;
  Instrument instrument;
  /**
   * Pending price request for the current symbol, or null when none is outstanding. onServiceBound
   * starts a request only while this is null.
   */
  OrderPriceTask priceTask;
  private boolean isBuy;
  /**
   * Draft order that every row edits in place. On submit a separate Order is built by copying
   * fields out of this one, so the draft itself is never handed on.
   */
  private Order order;
  private NotifySetting notificationSetting;
  private app.trade.model2.Instrument priceType;
  /**
   * Only read when the order is submitted, where it is copied into the application's accountCode
   * field.
   */
  private String orderInfo;
  /**
   * Last price ladder received for the selected symbol, or null while none has arrived. It
   * supplies the stepper limits, the seed price for buys and sells, and the factor used in the MPY
   * amount check.
   */
  private PriceLadder priceLevels;
  private TextView pageTitleView;
  private Button buyTabButton;
  private Button sellTabButton;
  private Button submitButton;
  private TextView tradeGapView;
  private LinearLayout stockRow;
  private TextView[] stockTexts;
  private LinearLayout quantityRow;
  private LinearLayout reserveQuantityRow;
  private TextView quantityLabel;
  private TextView reserveQuantityLabel;
  private EditText quantityInput;
  private EditText reserveQuantityInput;
  private LinearLayout priceRow;
  private LinearLayout priceTypeRow;
  private TextView[] priceTexts;
  private TextView[] priceTypeTexts;
  private EditText priceInput;
  /**
   * Set from the launch intent's isChainOrder extra. When true, the short-selling and valor date
   * rows are hidden, IBG cannot be chosen, and no management screen opens after confirmation.
   */
  private boolean isChainOrder = false;
  /**
   * Shared by the price, quantity and reserve inputs, so a change in any of them re-reads the
   * price field into the draft order.
   */
  TextWatcher priceWatcher = new TextWatcher()
  {
    @Override
    public void afterTextChanged(Editable editable)
    {
      try
      {
        if (!IseNewOrderActivity.this.order.getDetailObject().isDerivative()) {
          // An empty field counts as a price of 0. Text that fails to parse throws, and the empty
          // catch leaves the draft's previous price in place. Derivative price types have their
          // price pinned to 0 whatever is typed.
          IseNewOrderActivity.this.order.setPrice(Double.parseDouble(IseNewOrderActivity.this.priceInput.getText().toString().length() == 0 ? "0" : IseNewOrderActivity.this.priceInput.getText().toString()));
        } else {
          IseNewOrderActivity.this.order.setPrice(0.0D);
        }
      }
      catch (Exception e) {}
    }
    
    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
    
    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  };
  /**
   * Receives the date chosen in dialog 72. The chosen date is stored as the order's settle date,
   * which this screen shows on the new validity date row.
   */
  private DatePickerDialog.OnDateSetListener validityDateListener = new DatePickerDialog.OnDateSetListener()
  {
    @Override
    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
    {
      Calendar calendar = Calendar.getInstance();
      // The calendar starts at the current moment, so the chosen day keeps today's time of day.
      // The month arrives zero-based from the picker: picking 5 March gives month 2, matching
      // Calendar.set.
      calendar.set(year, month, dayOfMonth);
      IseNewOrderActivity.this.order.setSettleDate(calendar.getTime());
      IseNewOrderActivity.this.newValidityDateTexts[1].setText(ErrorMessages.formatDate(IseNewOrderActivity.this.order.getSettleDate(), ".", 4));
    }
  };
  /**
   * Receives the date chosen in dialog 105. The chosen date is stored as the order's expiry date,
   * which this screen shows as the valor date.
   */
  private DatePickerDialog.OnDateSetListener valorDateListener = new DatePickerDialog.OnDateSetListener()
  {
    @Override
    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
    {
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, dayOfMonth);
      IseNewOrderActivity.this.order.setExpiryDate(calendar.getTime());
      IseNewOrderActivity.this.valorDateTexts[1].setText(ErrorMessages.formatDate(IseNewOrderActivity.this.order.getExpiryDate(), ".", 4));
    }
  };
  
  /**
   * Returns a localized warning when the price type is a PYS type but the validity is not KIE, GIE
   * or DEN, and null otherwise. For example, a PYS price with GUN validity yields the warning, and
   * the callers then switch the validity to KIE.
   */
  private String getMarketWarning()
  {
    String str = null;
    if ((this.order.getDetailObject().isPys()) && (!this.order.getBranch().getCode().equals("KIE")) && (!this.order.getBranch().getCode().equals("GIE")) && (!this.order.getBranch().getCode().equals("DEN"))) {
      str = DefaultApplication.StringPair.select(BaseActivity.languageIndex);
    }
    return str;
  }
  
  /**
   * The extra keys written here are the ones initOrderFromIntent reads back. That method treats a
   * missing ISBUYACTIVE as a buy and replaces a quantity of zero or less with 1.
   */
  public static void putOrderExtras(Context context, Intent intent, boolean isBuy, String symbol, int quantity, double price)
  {
    intent.putExtra("ISBUYACTIVE", isBuy);
    intent.putExtra("STOCK", symbol);
    intent.putExtra("MIKTAR", quantity);
    intent.putExtra("FIYAT", price);
  }
  
  /**
   * Same extras as putOrderExtras plus TAG_IS_WARRANT. A stock-row click falls back to this flag
   * only when no instrument has been resolved for the symbol.
   */
  public static void putOrderExtrasWithWarrant(Context context, Intent intent, boolean isBuy, String symbol, int quantity, double price, boolean isWarrant)
  {
    intent.putExtra("ISBUYACTIVE", isBuy);
    intent.putExtra("STOCK", symbol);
    intent.putExtra("MIKTAR", quantity);
    intent.putExtra("FIYAT", price);
    intent.putExtra("TAG_IS_WARRANT", isWarrant);
  }
  
  /**
   * Looks up every row and splits each into its left label and right value or input. Every later
   * method uses these fields, so this must run before anything else touches the views.
   */
  private void initViews()
  {
    this.tradeGapView = ((TextView)findViewById(R.id.tvTradeGap));
    this.submitButton = ((Button)findViewById(R.id.btnTamam));
    this.ct = ((CustomTabView)findViewById(R.id.customTabView));
    this.tickerView = ((TickerView)findViewById(R.id.tickerV));
    ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
    this.stockRow = ((LinearLayout)findViewById(R.id.rowStock));
    this.stockTexts = new TextView[2];
    this.stockTexts[0] = ((TextView)this.stockRow.findViewById(R.id.tvLeft));
    this.stockTexts[1] = ((TextView)this.stockRow.findViewById(R.id.tvRight));
    this.quantityRow = ((LinearLayout)findViewById(R.id.rowQuantity));
    this.quantityLabel = ((TextView)this.quantityRow.findViewById(R.id.tvLeft));
    this.quantityInput = ((EditText)this.quantityRow.findViewById(R.id.etRight));
    this.reserveQuantityRow = ((LinearLayout)findViewById(R.id.rowRezervQuantity));
    this.reserveQuantityLabel = ((TextView)this.reserveQuantityRow.findViewById(R.id.tvLeft));
    this.reserveQuantityInput = ((EditText)this.reserveQuantityRow.findViewById(R.id.etRight));
    // The reserve row stays hidden until IBG is chosen.
    this.reserveQuantityRow.setVisibility(View.GONE);
    this.priceRow = ((LinearLayout)findViewById(R.id.rowPrice));
    this.priceTexts = new TextView[2];
    this.priceTexts[0] = ((TextView)this.priceRow.findViewById(R.id.tvLeft));
    this.priceInput = ((EditText)this.priceRow.findViewById(R.id.etRightPrice));
    // 6 is EditorInfo.IME_ACTION_DONE. The editor-action listener added in onCreate reformats the
    // price when it receives this action.
    this.priceInput.setImeOptions(6);
    this.accountRow = ((LinearLayout)findViewById(R.id.rowAccount));
    this.accountTexts = new TextView[2];
    this.accountTexts[0] = ((TextView)this.accountRow.findViewById(R.id.tvLeft));
    this.accountTexts[1] = ((TextView)this.accountRow.findViewById(R.id.tvRight));
    this.priceTypeRow = ((LinearLayout)findViewById(R.id.rowPriceType));
    this.priceTypeTexts = new TextView[2];
    this.priceTypeTexts[0] = ((TextView)this.priceTypeRow.findViewById(R.id.tvLeft));
    this.priceTypeTexts[1] = ((TextView)this.priceTypeRow.findViewById(R.id.tvRight));
    // The price type row, the three price buttons and the new validity date row are wired here.
    // The remaining rows get their click listeners in onCreate.
    this.priceTypeRow.setOnClickListener(this);
    this.decreaseButton = ((Button)this.priceRow.findViewById(R.id.btnDecrease));
    this.increaseButton = ((Button)this.priceRow.findViewById(R.id.btnIncrease));
    this.showPricesButton = ((Button)this.priceRow.findViewById(R.id.btnShowPrices));
    this.decreaseButton.setOnClickListener(this);
    this.increaseButton.setOnClickListener(this);
    this.showPricesButton.setOnClickListener(this);
    this.validityRow = ((LinearLayout)findViewById(R.id.rowValidity));
    this.validityTexts = new TextView[2];
    this.validityTexts[0] = ((TextView)this.validityRow.findViewById(R.id.tvLeft));
    this.validityTexts[1] = ((TextView)this.validityRow.findViewById(R.id.tvRight));
    this.valorDateRow = ((LinearLayout)findViewById(R.id.rowValorDate));
    this.valorDateTexts = new TextView[2];
    this.valorDateTexts[0] = ((TextView)this.valorDateRow.findViewById(R.id.tvLeft));
    this.valorDateTexts[1] = ((TextView)this.valorDateRow.findViewById(R.id.tvRight));
    this.newValidityDateRow = ((LinearLayout)findViewById(R.id.rowNewValidtyDate));
    this.newValidityDateTexts = new TextView[2];
    this.newValidityDateTexts[0] = ((TextView)this.newValidityDateRow.findViewById(R.id.tvLeft));
    this.newValidityDateTexts[1] = ((TextView)this.newValidityDateRow.findViewById(R.id.tvRight));
    // Hidden until a TAR validity is picked in onActivityResult, which also resets the settle date
    // it displays.
    this.newValidityDateRow.setVisibility(View.GONE);
    this.newValidityDateRow.setOnClickListener(this);
    this.orderNotificationRow = ((LinearLayout)findViewById(R.id.rowOrderNotification));
    this.orderNotificationTexts = new TextView[2];
    this.orderNotificationTexts[0] = ((TextView)this.orderNotificationRow.findViewById(R.id.tvLeft));
    this.orderNotificationTexts[1] = ((TextView)this.orderNotificationRow.findViewById(R.id.tvRight));
    this.shortSellingRow = ((LinearLayout)findViewById(R.id.rowShortSelling));
    this.shortSellingTexts = new TextView[2];
    this.shortSellingTexts[0] = ((TextView)this.shortSellingRow.findViewById(R.id.tvLeft));
    this.shortSellingTexts[1] = ((TextView)this.shortSellingRow.findViewById(R.id.tvRight));
    this.pageTitleView = ((TextView)findViewById(R.id.pageTitle));
    this.buyTabButton = ((Button)findViewById(R.id.btn0));
    this.sellTabButton = ((Button)findViewById(R.id.btn1));
    ViewGroup container = (ViewGroup)findViewById(R.id.container);
  }
  
  /**
   * Builds the draft order from the launch intent. onStockSelected runs first and clears the
   * quantity and price fields, so the FIYAT price and MIKTAR quantity are written afterwards to
   * survive that reset. The price set here is itself replaced when the ladder requested by
   * onStockSelected arrives: with its maximum for a buy or its minimum for a sell.
   */
  private void initOrderFromIntent(Intent intent)
  {
    this.order = new Order();
    int defaultQuantity = 1;
    this.isBuy = intent.getBooleanExtra("ISBUYACTIVE", true);
    if (this.isBuy) {
      this.order.setSide(OrderSide.BUY);
    } else {
      this.order.setSide(OrderSide.SELL);
    }
    // onStockSelected repeats this lookup and also records the symbol on the order and starts the
    // price request.
    this.instrument = BaseActivity.findSymbolWithVariant(intent.getStringExtra("STOCK"), this);
    onStockSelected(intent.getStringExtra("STOCK"));
    setPrice(intent.getDoubleExtra("FIYAT", 0.0D), app.trade.model2.Instrument.findByCode("LMT"));
    setPriceType(this.order.getDetailObject());
    // Short selling starts inactive. When the account lists markets and this is not a chain order,
    // the first entry of getMarkets replaces that status and the row is shown.
    this.order.setInstrument(ShortSellingStatus.INACTIVE);
    this.isChainOrder = intent.getBooleanExtra("isChainOrder", false);
    if (this.account.getMarkets().length == 0)
    {
      this.shortSellingRow.setVisibility(View.GONE);
    }
    else if (this.isChainOrder)
    {
      this.shortSellingRow.setVisibility(View.GONE);
    }
    else
    {
      this.shortSellingRow.setVisibility(View.VISIBLE);
      this.order.setInstrument(this.account.getMarkets()[0]);
    }
    if (this.isChainOrder) {
      this.valorDateRow.setVisibility(View.GONE);
    }
    // Notifications default to HAYIR, and the row shows that type's description in the current
    // language.
    this.notificationSetting = new NotifySetting();
    this.notificationSetting.setNotifyType(NotifyType.HAYIR);
    this.orderNotificationTexts[1].setText(this.notificationSetting.getNotifyType().describe(BaseActivity.languageIndex));
    // The expiry date (shown as the valor date) starts at the session state's date. The settle
    // date (the validity date) starts at now; the submit check later compares these two when the
    // validity is TAR.
    this.order.setExpiryDate(SessionState.getSessionState().getDate());
    setValorDate(this.order.getExpiryDate());
    Date now = Calendar.getInstance().getTime();
    this.order.setSettleDate(now);
    // A missing extra gives 1, and a non-positive value is replaced by defaultQuantity. For
    // example, MIKTAR 0 becomes 1 and MIKTAR 250 stays 250.
    int quantity = intent.getIntExtra("MIKTAR", 1);
    this.order.setNetAmount(quantity > 0 ? quantity : defaultQuantity);
    this.quantityInput.setText("" + (int)this.order.getNetAmount());
  }
  
  /**
   * The price type row is hidden when the configured priceTypes list has one entry or fewer, since
   * there is nothing to choose between. The draft is then reset to the LMT price type; the price
   * type text set earlier by setPriceType is not refreshed here.
   */
  private void applyAccount(TradeSession activeAccount)
  {
    ArrayList list = DefaultApplication.priceTypes;
    app.trade.model2.Instrument[] types = (app.trade.model2.Instrument[])list.toArray(new app.trade.model2.Instrument[list.size()]);
    if ((types == null) || (types.length <= 1)) {
      this.priceTypeRow.setVisibility(View.GONE);
    }
    this.order.setDetail(app.trade.model2.Instrument.findByCode("LMT"));
  }
  
  /**
   * Rows that open a selection screen or picker get the list selector background. The two quantity
   * rows, which hold inline inputs, get the theme's plain row colour instead.
   */
  private void applyTheme(ThemeManager theme)
  {
    float labelSize = theme.getLabelTextSize(this);
    float valueSize = theme.getValueTextSize(this);
    theme.getValueTextColor();
    int valueColor = theme.getValueTextColor();
    findViewById(R.id.llActivityBg).setBackgroundColor(theme.getBackgroundColor());
    this.accountRow.setBackgroundResource(android.R.drawable.list_selector_background);
    this.accountTexts[0].setTextSize(labelSize);
    // Labels stay black regardless of the theme's value colour.
    this.accountTexts[0].setTextColor(Color.BLACK);
    this.accountTexts[1].setTextSize(valueSize);
    this.accountTexts[1].setTextColor(valueColor);
    this.stockRow.setBackgroundResource(android.R.drawable.list_selector_background);
    this.stockTexts[0].setTextSize(labelSize);
    this.stockTexts[0].setTextColor(Color.BLACK);
    this.stockTexts[1].setTextSize(valueSize);
    this.stockTexts[1].setTextColor(valueColor);
    this.quantityRow.setBackgroundColor(theme.getRowBackgroundColor());
    this.quantityLabel.setTextSize(labelSize);
    this.quantityLabel.setTextColor(Color.BLACK);
    this.reserveQuantityRow.setBackgroundColor(theme.getRowBackgroundColor());
    this.reserveQuantityLabel.setTextSize(labelSize);
    this.reserveQuantityLabel.setTextColor(Color.BLACK);
    this.priceRow.setBackgroundResource(android.R.drawable.list_selector_background);
    this.priceTexts[0].setTextSize(labelSize);
    this.priceTexts[0].setTextColor(Color.BLACK);
    this.priceTypeTexts[0].setTextSize(labelSize);
    this.priceTypeTexts[0].setTextColor(Color.BLACK);
    this.priceTypeTexts[1].setTextSize(valueSize);
    this.priceTypeTexts[1].setTextColor(valueColor);
    this.priceInput.setTextSize(valueSize);
    this.validityRow.setBackgroundResource(android.R.drawable.list_selector_background);
    this.validityTexts[0].setTextSize(labelSize);
    this.validityTexts[0].setTextColor(Color.BLACK);
    this.validityTexts[1].setTextSize(valueSize);
    this.validityTexts[1].setTextColor(valueColor);
    this.valorDateRow.setBackgroundResource(android.R.drawable.list_selector_background);
    this.valorDateTexts[0].setTextSize(labelSize);
    this.valorDateTexts[0].setTextColor(Color.BLACK);
    this.valorDateTexts[1].setTextSize(valueSize);
    this.valorDateTexts[1].setTextColor(valueColor);
    this.newValidityDateRow.setBackgroundResource(android.R.drawable.list_selector_background);
    this.newValidityDateTexts[0].setTextSize(labelSize);
    this.newValidityDateTexts[0].setTextColor(Color.BLACK);
    this.newValidityDateTexts[1].setTextSize(valueSize);
    this.newValidityDateTexts[1].setTextColor(valueColor);
    this.orderNotificationRow.setBackgroundResource(android.R.drawable.list_selector_background);
    this.orderNotificationTexts[0].setTextSize(labelSize);
    this.orderNotificationTexts[0].setTextColor(Color.BLACK);
    this.orderNotificationTexts[1].setTextSize(valueSize);
    this.orderNotificationTexts[1].setTextColor(valueColor);
    this.shortSellingRow.setBackgroundResource(android.R.drawable.list_selector_background);
    this.shortSellingTexts[0].setTextSize(labelSize);
    this.shortSellingTexts[0].setTextColor(Color.BLACK);
    this.shortSellingTexts[1].setTextSize(valueSize);
    this.shortSellingTexts[1].setTextColor(valueColor);
    this.quantityInput.setTextSize(valueSize);
    this.reserveQuantityInput.setTextSize(valueSize);
  }
  
  /**
   * Each label is looked up in the texts or translations tables at the current languageIndex, so
   * this must rerun after a language change. onResume calls it each time.
   */
  private void setLabelTexts()
  {
    this.pageTitleView.setText(TradeActivity.texts[27][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
    this.buyTabButton.setText(TradeActivity.texts[16][BaseActivity.languageIndex]);
    this.sellTabButton.setText(TradeActivity.texts[17][BaseActivity.languageIndex]);
    this.submitButton.setText(BaseActivity.translations[15][BaseActivity.languageIndex]);
    this.stockTexts[0].setText(TradeActivity.texts[52][BaseActivity.languageIndex]);
    this.quantityLabel.setText(TradeActivity.texts[0][BaseActivity.languageIndex]);
    this.reserveQuantityLabel.setText(TradeActivity.texts[225][BaseActivity.languageIndex]);
    this.priceTexts[0].setText(TradeActivity.texts[38][BaseActivity.languageIndex]);
    this.priceTypeTexts[0].setText(TradeActivity.texts[218][BaseActivity.languageIndex]);
    this.validityTexts[0].setText(TradeActivity.texts[223][BaseActivity.languageIndex]);
    this.shortSellingTexts[0].setText(TradeActivity.texts[97][BaseActivity.languageIndex]);
    this.newValidityDateTexts[0].setText(TradeActivity.texts[133][BaseActivity.languageIndex]);
    this.orderNotificationTexts[0].setText(TradeActivity.texts[212][BaseActivity.languageIndex]);
    this.accountTexts[0].setText(TradeActivity.texts[151][BaseActivity.languageIndex]);
    this.valorDateTexts[0].setText(TradeActivity.texts[211][BaseActivity.languageIndex]);
  }
  
  /**
   * Switching to buy hides short selling and forces its status back to INACTIVE. Switching to sell
   * shows the row only when the account has markets and this is not a chain order, displaying
   * whatever status the draft holds, which is INACTIVE right after a buy.
   */
  private void selectSide(boolean isBuy)
  {
    this.isBuy = isBuy;
    if (isBuy)
    {
      this.buyTabButton.setBackgroundResource(R.drawable.selector_trade_btn_tab_buy);
      this.sellTabButton.setBackgroundResource(R.drawable.selector_trade_btn_tab_buy_sell_passive);
      this.submitButton.setBackgroundResource(R.drawable.selector_btn_green);
      this.tradeGapView.setBackgroundResource(R.color.traderBuyTabActiveBg);
      this.shortSellingRow.setVisibility(View.GONE);
      this.order.setInstrument(ShortSellingStatus.INACTIVE);
      return;
    }
    this.sellTabButton.setBackgroundResource(R.drawable.selector_trade_btn_tab_sell);
    this.buyTabButton.setBackgroundResource(R.drawable.selector_trade_btn_tab_buy_sell_passive);
    this.submitButton.setBackgroundResource(R.drawable.selector_btn_red);
    this.tradeGapView.setBackgroundResource(R.color.traderSellTabActiveBg);
    if (this.account.getMarkets().length != 0)
    {
      if (this.isChainOrder)
      {
        this.shortSellingRow.setVisibility(View.GONE);
        return;
      }
      this.shortSellingRow.setVisibility(View.VISIBLE);
      this.shortSellingTexts[1].setText(this.order.getInstrument().getName());
      return;
    }
    this.shortSellingRow.setVisibility(View.GONE);
  }
  
  /**
   * Sets the price type first, because both the reserve row visibility and the derivative check
   * depend on it. For a derivative type the stored price and the displayed text are both 0
   * whatever price was passed. The text goes through the shared decimal format with the configured
   * stock fraction count.
   */
  private void setPrice(double price, app.trade.model2.Instrument type)
  {
    this.order.setDetail(type);
    // Only the IBG price type uses a reserve quantity, so the row is shown for IBG and hidden for
    // every other type.
    if (this.order.getDetailObject().equals(app.trade.model2.Instrument.findByCode("IBG"))) {
      this.reserveQuantityRow.setVisibility(View.VISIBLE);
    } else {
      this.reserveQuantityRow.setVisibility(View.GONE);
    }
    String str;
    // Writing the field also fires the price watcher once it is attached, which parses the
    // formatted text back into the draft.
    if (!type.isDerivative())
    {
      this.order.setPrice(price);
      str = BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount()).format(price);
    }
    else
    {
      this.order.setPrice(0.0D);
      str = BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount()).format(0L);
    }
    this.priceInput.setText(str);
  }
  
  /**
   * Resets the draft to a blank LMT order for the new symbol and hides the validity date. When the
   * symbol resolves, it shows progress dialog 68 and requests its price ladder. When the symbol
   * does not resolve, the stock text and the order's symbol keep their old values and no request
   * is made. The price type and GUN validity are reapplied at the end, so public offering symbols
   * are forced back to LMT and IKG.
   */
  private void onStockSelected(final String symbol)
  {
    this.priceRow.setVisibility(View.VISIBLE);
    this.order.setPrice(0.0D);
    setPrice(0.0D, app.trade.model2.Instrument.findByCode("LMT"));
    this.quantityInput.setText("");
    this.reserveQuantityInput.setText("");
    this.newValidityDateRow.setVisibility(View.GONE);
    this.instrument = BaseActivity.findSymbolWithVariant(symbol, this);
    // Dropping the old ladder makes the steppers and the MPY check ignore the previous symbol's
    // limits until the new one arrives.
    this.priceLevels = null;
    if (this.instrument != null)
    {
      this.stockTexts[1].setText(symbol);
      this.order.setSymbol(symbol);
      showDialogIfActive(this, 68);
      // Every symbol change starts its own price request. A reply for a symbol that is no longer
      // selected is dropped.
      {
        this.priceTask = new OrderPriceTask(new ResultCallback<PriceLadder>()
        {
          @Override
          public void onResult(String resultSymbol, PriceLadder levels)
          {
            // symbol is the value captured when this request started. If the user has since picked
            // another resolved symbol, the draft's symbol differs and this reply is discarded.
            if (!symbol.equals(IseNewOrderActivity.this.order.getSymbol())) {
              return;
            }
            try
            {
              IseNewOrderActivity.this.dismissDialog(68);
            }
            catch (Exception e) {}
            // Prices are usable only when the ladder exists, both limits are non-zero, the high
            // limit is strictly above the low one, and values are present. For example, low 9.50
            // and high 11.60 with values passes, while a ladder with both limits at 10.00 fails.
            if (levels == null) {
              IseNewOrderActivity.this.pricesAvailable = false;
            } else if ((levels.getHighLimit() != 0.0D) && (levels.getLowLimit() != 0.0D) && (levels.getHighLimit() > levels.getLowLimit())) {
              IseNewOrderActivity.this.pricesAvailable = true;
            } else {
              IseNewOrderActivity.this.pricesAvailable = false;
            }
            if ((levels == null) || (levels.getLowLimit() == 0.0D) || (levels.getHighLimit() == 0.0D) || (levels.getHighLimit() < levels.getLowLimit()) || (levels.getValues() == null)) {
              IseNewOrderActivity.this.pricesAvailable = false;
            }
            if (levels != null)
            {
              IseNewOrderActivity.this.priceLevels = levels;
              IseNewOrderActivity.this.instrument.setPriceLadder(IseNewOrderActivity.this.priceLevels);
              try
              {
                IseNewOrderActivity.this.dismissDialog(68);
              }
              catch (Exception e)
              {
                BaseActivity.logError(e);
              }
              // A selected ladder triggers an information dialog with a fixed message, and a label
              // of T triggers the risk alert string. Both can appear for the same symbol.
              if (IseNewOrderActivity.this.priceLevels.isSelected()) {
                IseNewOrderActivity.this.showInfoDialog("Bu hissede br\u00fct takas uygulanmaktad\u0131r");
              }
              if (IseNewOrderActivity.this.priceLevels.getLabel().equalsIgnoreCase("T")) {
                IseNewOrderActivity.this.showInfoDialog(IseNewOrderActivity.this.getString(R.string.str_risk_alert_message));
              }
              try
              {
                // The seed price replaces whatever was typed. A buy starts at the ladder maximum
                // and a sell at the minimum, and the price type is reset to LMT.
                IseNewOrderActivity.this.runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    if (IseNewOrderActivity.this.isBuy)
                    {
                      IseNewOrderActivity.this.setPrice(IseNewOrderActivity.this.priceLevels.getMaximum(), app.trade.model2.Instrument.findByCode("LMT"));
                      return;
                    }
                    IseNewOrderActivity.this.setPrice(IseNewOrderActivity.this.priceLevels.getMinimum(), app.trade.model2.Instrument.findByCode("LMT"));
                  }
                });
              }
              catch (Exception e)
              {
                BaseActivity.logError(e);
              }
            }
            // Clearing the task marks that no price request for the current symbol is pending.
            IseNewOrderActivity.this.priceTask = null;
          }
        }, symbol, true);
        this.priceTask.execute();
      }
    }
    else
    {
      this.priceRow.setVisibility(View.VISIBLE);
    }
    // These run whether or not the symbol resolved, after the draft type was reset to LMT.
    setPriceType(this.order.getDetailObject());
    setValidityType(Branch.findByCode("GUN"));
  }
  
  /**
   * Shows a titled alert whose single button only closes it.
   */
  private void showInfoDialog(String message)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Bilgi Mesaj\u0131");
    builder.setMessage(message);
    builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    builder.show();
  }
  
  /**
   * Returns true only when every check passes. Each failure stores its text in message, shows
   * dialog 66 and returns false. The checks run in order: symbol present, quantity positive, IBG
   * reserve rules, price not negative, then the margin amount bounds. A price of 0 passes here;
   * the submit handler rejects it for non-derivative types.
   */
  public boolean validateOrder()
  {
    if ((this.order.getSymbol() != null) && (this.order.getSymbol().trim().length() != 0))
    {
      this.instrument = BaseActivity.findSymbolWithVariant(this.order.getSymbol(), this);
      int quantity;
      try
      {
        // Text that does not parse, such as an empty field, is logged and treated as 0, so it
        // fails with the quantity message.
        quantity = Integer.valueOf(this.quantityInput.getText().toString());
      }
      catch (Exception e)
      {
        BaseActivity.logError(e);
        quantity = 0;
      }
      if (quantity <= 0)
      {
        this.message = TradeActivity.texts[28][BaseActivity.languageIndex];
        showDialogIfActive(this, 66);
        return false;
      }
      if (this.order.getDetailObject().equals(app.trade.model2.Instrument.findByCode("IBG")))
      {
        int reserveQuantity;
        // An empty, blank or "0" reserve field counts as 0 and is rejected just below.
        if ((!this.reserveQuantityInput.getText().toString().equals("")) && (this.reserveQuantityInput.getText().toString().trim().length() != 0) && (!this.reserveQuantityInput.getText().toString().equals("0"))) {
          reserveQuantity = Integer.valueOf(this.reserveQuantityInput.getText().toString());
        } else {
          reserveQuantity = 0;
        }
        if (reserveQuantity == 0)
        {
          this.message = TradeActivity.texts[226][BaseActivity.languageIndex];
          showDialogIfActive(this, 66);
          return false;
        }
        // The reserve must be strictly smaller than the total. For example, quantity 1000 with
        // reserve 1000 is rejected, while reserve 999 continues.
        if (reserveQuantity >= quantity)
        {
          this.message = TradeActivity.texts[227][BaseActivity.languageIndex];
          showDialogIfActive(this, 66);
          return false;
        }
        // The visible part of an iceberg order must reach the configured percentage
        if (DefaultApplication.icebergMinRatio > 0)
        {
          // Worked example: quantity 1000, reserve 150 and icebergMinRatio 20 give a ratio of
          // 0.15. The threshold 20/100 is formatted with "#.##" to "0.2", any comma separator is
          // turned into a point so BigDecimal can parse it, and 0.15 < 0.2 fails. A reserve of 250
          // gives 0.25 and passes.
          double ratio = Double.valueOf("" + reserveQuantity) / Double.valueOf("" + quantity);
          DecimalFormat format = new DecimalFormat("#.##");
          if (ratio < new BigDecimal(format.format(DefaultApplication.icebergMinRatio / 100.0F).replace(",", ".")).doubleValue())
          {
            this.message = getString(R.string.strErrorPercent20).replace("#val#", "%" + DefaultApplication.icebergMinRatio);
            showDialogIfActive(this, 66);
            return false;
          }
        }
      }
      else
      {
        // Non-IBG orders have their reserve field forced to "0", so the later parse on submit
        // reads a number.
        this.reserveQuantityInput.setText("0");
      }
      double price = this.order.getPrice();
      double factor = 0.0D;
      if (price < 0.0D)
      {
        this.message = TradeActivity.texts[34][BaseActivity.languageIndex];
        showDialogIfActive(this, 66);
        return false;
      }
      // Margin price types have their amount bounded by midpointMinCost and midpointMaxCost; a
      // bound of 0 or less is skipped.
      if (this.order.getDetailObject().isMargin())
      {
        double otherFactor;
        // For MPY the amount is the ladder maximum (buy) or minimum (sell) times the quantity.
        // With no ladder the factor stays 0, so the amount is 0 and fails any positive minimum.
        if (this.order.getDetailObject().equals(app.trade.model2.Instrument.findByCode("MPY")))
        {
          PriceLadder levels = this.priceLevels;
          if (levels != null) {
            factor = this.isBuy ? levels.getMaximum() : levels.getMinimum();
          }
          otherFactor = quantity;
        }
        else
        {
          factor = quantity;
          otherFactor = Double.parseDouble(this.priceInput.getText().toString());
        }
        // For other margin types the amount is quantity times the typed price. For example, 100 ×
        // 99.99 gives 9999.0.
        double amount = factor * otherFactor;
        DecimalFormat format = new DecimalFormat("");
        format.setDecimalSeparatorAlwaysShown(false);
        format.setGroupingUsed(true);
        format.setGroupingSize(3);
        int minAmount = DefaultApplication.midpointMinCost;
        // The amount is truncated to int before comparing: 9999.0 against a minimum of 10000 is
        // rejected. A double above Integer.MAX_VALUE converts to MAX_VALUE, so it is still caught
        // by a positive maximum.
        if ((minAmount > 0) && ((int)amount < minAmount))
        {
          this.message = getString(R.string.strError100000).replace("#val#", format.format(DefaultApplication.midpointMinCost));
          showDialogIfActive(this, 66);
          return false;
        }
        int maxAmount = DefaultApplication.midpointMaxCost;
        if ((maxAmount > 0) && ((int)amount > maxAmount))
        {
          this.message = getString(R.string.strError30000000).replace("#val#", format.format(DefaultApplication.midpointMaxCost));
          showDialogIfActive(this, 66);
          return false;
        }
      }
      return true;
    }
    // Reached when the symbol is null or blank.
    this.message = TradeActivity.texts[33][BaseActivity.languageIndex];
    showDialogIfActive(this, 66);
    return false;
  }
  
  /**
   * The row label is read back from the draft after storing, so it reflects the status the order
   * now holds.
   */
  public void setShortSellType(ShortSellingStatus type)
  {
    this.order.setInstrument(type);
    this.shortSellingTexts[1].setText(this.order.getInstrument().getName());
  }
  
  public void setNotificationType(NotifyType type)
  {
    this.notificationSetting.setNotifyType(type);
    this.orderNotificationTexts[1].setText(this.notificationSetting.getNotifyType().describe(BaseActivity.languageIndex));
  }
  
  /**
   * Applied whenever the price type changes. For a symbol recognised by isHedgeCode the requested
   * type is replaced by LMT before it is stored and shown.
   */
  public void setPriceType(app.trade.model2.Instrument type)
  {
    Instrument current = this.instrument;
    // Public offering symbols only take limit orders
    app.trade.model2.Instrument effectiveType = (current != null) && (Instrument.isHedgeCode(current.getSymbol())) ? app.trade.model2.Instrument.findByCode("LMT") : type;
    this.order.setDetail(effectiveType);
    this.priceTypeTexts[1].setText(this.order.getDetailObject().getName(BaseActivity.languageIndex));
  }
  
  /**
   * Updates the field, the account row text and the session's selected account together, so the
   * next screen sees the same choice.
   */
  public void setAccount(TradeSession selectedAccount)
  {
    this.account = selectedAccount;
    this.accountTexts[1].setText(selectedAccount.toString());
    SessionManager.getInstance().setSelectedAccount(selectedAccount);
  }
  
  /**
   * Mirrors setPriceType for validity: a symbol recognised by isHedgeCode always gets IKG,
   * whatever type was requested.
   */
  public void setValidityType(Branch type)
  {
    Branch effectiveType = type;
    Instrument current = this.instrument;
    if ((current != null) && (Instrument.isHedgeCode(current.getSymbol()))) {
      effectiveType = Branch.findByCode("IKG");
    }
    this.order.setBranchObject(effectiveType);
    this.validityTexts[1].setText(effectiveType.getName(BaseActivity.languageIndex));
  }
  
  /**
   * Stores the date as the order's expiry date and shows it as day.month.year, for example
   * 05.03.2024.
   */
  public void setValorDate(Date date)
  {
    this.order.setExpiryDate(date);
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
    this.valorDateTexts[1].setText(format.format(date));
  }
  
  /**
   * The ladder passed in is not read here; only request 62 is queued on the data service.
   */
  @Override
  public void onLadderLoaded(PriceLadder levels)
  {
    this.dataService.enqueueRequest(62, null, true);
  }
  
  /**
   * Each selection screen answers with the request code it was started with. Codes 20, 21, 23, 26
   * and 37 apply a choice only on result 911; codes 24 and 31 on 912; code 25 on 913. Any other
   * result leaves the draft unchanged.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    // A stock picked from the search screen goes through the same reset and price request as the
    // launch symbol.
    case 20: 
      if (resultCode == 911)
      {
        onStockSelected(data.getExtras().getString("TAG_SELECTED_STOCK"));
        data.getExtras().getString("TAG_SELECTED_STOCK");
      }
      break;
    // Validity choice. The chosen type may be replaced by KIE when getMarketWarning objects. DEN
    // forces a PYS price type and hides the price. TAR reveals the date row, starting at now. A
    // derivative price type zeroes and hides the price. The final setValidityType stores the
    // possibly changed type.
    case 21: 
      if (resultCode == 911)
      {
        Branch validityType = Branch.findByCode(data.getStringExtra("TAG_SELECTION_RESULT"));
        setValidityType(validityType);
        this.newValidityDateRow.setVisibility(View.GONE);
        // The warning is checked after the chosen type is stored, because getMarketWarning reads
        // the draft's current validity.
        String warning = getMarketWarning();
        boolean showPrice;
        if (warning != null)
        {
          Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_LONG).show();
          validityType = Branch.findByCode("KIE");
          showPrice = false;
        }
        else
        {
          showPrice = true;
        }
        // DEN is only allowed with a PYS price type. Any other price type is switched to PYS at
        // price 0 and the user is told why.
        if (validityType.getCode().equals("DEN"))
        {
          if (!this.order.getDetailObject().isPys())
          {
            Toast.makeText(getApplicationContext(), "Piyasa Fiyatl\u0131 Olmayan Emirlerde, Denge Tipi Se\u00e7ilemez", Toast.LENGTH_LONG).show();
            setPrice(0.0D, app.trade.model2.Instrument.findByCode("PYS"));
          }
          showPrice = false;
        }
        // TAR needs an explicit validity date, so the settle date is reset to now and its row is
        // shown for the date picker.
        if (validityType.getCode().equals("TAR"))
        {
          Date now = Calendar.getInstance().getTime();
          this.order.setSettleDate(now);
          this.newValidityDateRow.setVisibility(View.VISIBLE);
          this.newValidityDateTexts[1].setText(ErrorMessages.formatDate(now, ".", 4));
        }
        // Derivative price types carry no price, so the field is zeroed and the row hidden
        // regardless of the earlier decisions.
        if (this.order.getDetailObject().isDerivative())
        {
          setPrice(0.0D, this.order.getDetailObject());
          showPrice = false;
        }
        // Stored a second time because the validity may have changed to KIE above. setPriceType
        // then refreshes the price type label after any switch to PYS.
        setValidityType(validityType);
        this.priceRow.setVisibility(showPrice ? 0 : 8);
        setPriceType(this.order.getDetailObject());
      }
      break;
    // Price type choice. Chain orders refuse IBG before anything changes. Otherwise the type is
    // stored, a PYS warning moves the validity to KIE, and the price is reseeded. A DEN validity
    // that no longer fits falls back to GUN, and the price and date rows are shown or hidden to
    // match.
    case 23: 
      if (resultCode == 911)
      {
        String selection = data.getStringExtra("TAG_SELECTION_RESULT");
        // Returning here leaves both the draft and the price type label as they were.
        if ((this.isChainOrder) && (app.trade.model2.Instrument.findByCode(selection).getCode().equals("IBG")))
        {
          Toast.makeText(getApplicationContext(), TradeActivity.texts[228][BaseActivity.languageIndex], Toast.LENGTH_LONG).show();
          return;
        }
        this.order.setDetail(app.trade.model2.Instrument.findByCode(selection));
        String warning = getMarketWarning();
        boolean showPrice;
        if (warning != null)
        {
          Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_LONG).show();
          setValidityType(Branch.findByCode("KIE"));
          showPrice = false;
        }
        else
        {
          showPrice = true;
        }
        // Non-derivative types are reseeded from the ladder (maximum for a buy, minimum for a
        // sell), or 0 when no ladder has arrived yet.
        if (this.order.getDetailObject().isDerivative())
        {
          setPrice(0.0D, this.order.getDetailObject());
          showPrice = false;
        }
        else
        {
          PriceLadder levels = this.priceLevels;
          if (levels == null) {
            setPrice(0.0D, this.order.getDetailObject());
          } else {
            setPrice(this.isBuy ? levels.getMaximum() : levels.getMinimum(), this.order.getDetailObject());
          }
        }
        // Runs after the warning step, so a validity just moved to KIE is not affected. Only a DEN
        // validity kept from before meets this check.
        if ((this.order.getBranch().getCode().equals("DEN")) && (!this.order.getDetailObject().isPys()))
        {
          Toast.makeText(getApplicationContext(), "Piyasa Fiyatl\u0131 Olmayan Emirde, Denge Tipi Se\u00e7ilemez", Toast.LENGTH_LONG).show();
          setValidityType(Branch.findByCode("GUN"));
        }
        this.priceRow.setVisibility(showPrice ? 0 : 8);
        this.newValidityDateRow.setVisibility(this.order.getBranch().getCode().equals("TAR") ? 0 : 8);
        this.priceTypeTexts[1].setText(this.order.getDetailObject().getName(BaseActivity.languageIndex));
      }
      break;
    // The price list returns the chosen level, which is applied under the current price type.
    case 24: 
      if (resultCode == 912) {
        setPrice(data.getDoubleExtra("MTX_SELECTED_PRICE", 0.0D), this.order.getDetailObject());
      }
      break;
    // Confirmation succeeded: the 913 result is passed back to whoever started this screen and the
    // screen closes. Unless this is a chain order, the order management screen for this market is
    // opened.
    case 25: 
      if (resultCode == 913)
      {
        setResult(913);
        finish();
        if (!this.isChainOrder)
        {
          Intent managementIntent = new Intent(this, IseOrderManagementActivity.class);
          managementIntent.putExtra(IseOrderManagementActivity.exchangeType, "BIST Pay Piyasasi");
          startActivity(managementIntent);
        }
      }
      break;
    // The short-selling choice arrives as a Parcelable ShortSellingStatus rather than a code.
    case 26: 
      if (resultCode == 911) {
        setShortSellType((ShortSellingStatus)data.getParcelableExtra("TAG_SELECTION_RESULT"));
      }
      break;
    // The selection returns the account's label. The first account with a matching label becomes
    // the selected one; no match leaves the account unchanged.
    case 31: 
      if (resultCode == 912)
      {
        String accountId = data.getStringExtra("TAG_RESULT_VALUE");
        TradeSession[] accounts = SessionManager.getInstance().getAccounts();
        for (int i = 0; i < accounts.length; i++)
        {
          TradeSession candidate = accounts[i];
          if (candidate.getLabel().equals(accountId))
          {
            SessionManager.getInstance().setSelectedAccount(candidate);
            setAccount(candidate);
            return;
          }
        }
      }
      break;
    // The selection comes back as the type's description in the current language, so it is matched
    // against each NotifyType's description. Unrecognised text returns without changing the
    // setting.
    case 37: 
      if (resultCode == 911)
      {
        String selection = data.getStringExtra("TAG_SELECTION_RESULT");
        NotifyType notificationType;
        if (selection.equals(NotifyType.HAYIR.describe(BaseActivity.languageIndex))) {
          notificationType = NotifyType.HAYIR;
        } else if (selection.equals(NotifyType.MAIL.describe(BaseActivity.languageIndex))) {
          notificationType = NotifyType.MAIL;
        } else if (selection.equals(NotifyType.SMS.describe(BaseActivity.languageIndex))) {
          notificationType = NotifyType.SMS;
        } else if (selection.equals(NotifyType.MAIL_AND_SMS.describe(BaseActivity.languageIndex))) {
          notificationType = NotifyType.MAIL_AND_SMS;
        } else {
          return;
        }
        setNotificationType(notificationType);
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * Dispatches clicks by comparing the view with each stored row or button. The order of the
   * branches matters only for rows that need a symbol, which return early when none is set. Clicks
   * on the price row itself and the price input match no branch and do nothing.
   */
  @Override
  public void onClick(View view)
  {
    if (view.equals(this.buyTabButton))
    {
      selectSide(true);
      return;
    }
    // The valor date picker opens only once a symbol is set; without one the click falls through
    // the remaining branches and does nothing.
    if ((view.equals(this.valorDateRow)) && (this.order.getSymbol() != null))
    {
      showDialogIfActive(this, 105);
      return;
    }
    // Fallback used when stepping down would give a negative price, and the value shown by the
    // step warning on submit.
    double tick = 0.0D;
    if (view.equals(this.decreaseButton))
    {
      try
      {
        double current = Double.valueOf(this.priceInput.getText().toString());
        // Stepping down clamps into the ladder limits before rounding. For example, with a low
        // limit of 9.00 a current 8.50 jumps to 9.00, and with a high limit of 11.00 a current
        // 12.00 drops to 11.00. A limit of 0 or a missing ladder disables that clamp.
        if ((this.priceLevels != null) && (this.priceLevels.getLowLimit() > 0.0D) && (current <= this.priceLevels.getLowLimit()))
        {
          setPrice(this.priceLevels.getLowLimit(), this.order.getDetailObject());
          return;
        }
        if ((this.priceLevels != null) && (this.priceLevels.getHighLimit() > 0.0D) && (current > this.priceLevels.getHighLimit()))
        {
          setPrice(this.priceLevels.getHighLimit(), this.order.getDetailObject());
          return;
        }
        // roundDownToTick gives the next lower price for this instrument; a negative result is
        // replaced by tick, which is 0 at this point.
        double lower = roundDownToTick(current, this.instrument);
        setPrice(!(lower < 0.0D) ? lower : tick, this.order.getDetailObject());
      }
      catch (Exception e) {}
      return;
    }
    if (view.equals(this.increaseButton))
    {
      try
      {
        // Stepping up is the mirror case: at or above the high limit the price becomes the high
        // limit, below the low limit it becomes the low limit, otherwise roundUpToTick gives the
        // next step. Unparseable text is ignored by the empty catch.
        double current = Double.valueOf(this.priceInput.getText().toString());
        if ((this.priceLevels != null) && (this.priceLevels.getHighLimit() > 0.0D) && (current >= this.priceLevels.getHighLimit()))
        {
          setPrice(this.priceLevels.getHighLimit(), this.order.getDetailObject());
          return;
        }
        if ((this.priceLevels != null) && (this.priceLevels.getLowLimit() > 0.0D) && (current < this.priceLevels.getLowLimit()))
        {
          setPrice(this.priceLevels.getLowLimit(), this.order.getDetailObject());
          return;
        }
        setPrice(roundUpToTick(current, this.instrument), this.order.getDetailObject());
      }
      catch (Exception e) {}
      return;
    }
    // Opens the account list with each account's label as the value and its text as the title. The
    // current account is preselected, or the first entry if it is not found.
    if (view.equals(this.accountRow))
    {
      Intent intent = new Intent(this, SelectionActivity.class);
      TradeSession active = SessionManager.getInstance().getSelectedAccount();
      TradeSession[] accounts = SessionManager.getInstance().getAccounts();
      String[] titles = new String[accounts.length];
      String[] values = new String[accounts.length];
      int selectedIndex = -1;
      for (int i = 0; i < accounts.length; i++)
      {
        values[i] = accounts[i].getLabel();
        titles[i] = accounts[i].toString();
        // Only the first account whose label matches is preselected.
        if ((selectedIndex < 0) && (active.getLabel().equals(values[i]))) {
          selectedIndex = i;
        }
      }
      intent.putExtra("TAG_INITIAL_SELECTION_INDEX", selectedIndex < 0 ? 0 : selectedIndex);
      intent.putExtra("TAG_DISPLAY_TYPE", 0);
      intent.putExtra("TAG_INPUT_TITLES", titles);
      intent.putExtra("TAG_INPUT_VALUES", values);
      intent.putExtra("TAG_PAGE_TITLE", TradeActivity.texts[164][BaseActivity.languageIndex]);
      startActivityForResult(intent, 31);
      return;
    }
    if (view.equals(this.sellTabButton))
    {
      selectSide(false);
      return;
    }
    // Submit runs validateOrder, then the price step check, the zero-price check and the TAR date
    // check, each stopping with a message on failure. Only then is the draft copied into a new
    // Order and the confirmation screen started.
    if (view.equals(this.submitButton))
    {
      if (validateOrder())
      {
        try
        {
          // checkPriceStep returns a positive step when the typed price is not a valid multiple,
          // and the dialog names that step. A failure inside the check shows the same warning.
          tick = TradeActivity.checkPriceStep(this.priceInput, this.instrument);
          if (tick > 0.0D)
          {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Uyar\u0131");
            builder.setMessage("Emir Fiyat\u0131 " + tick + " TL'nin katlar\u0131 olabilir");
            builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();
              }
            });
            builder.show();
            return;
          }
        }
        catch (Exception e)
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle("Uyar\u0131");
          builder.setMessage("Emir Fiyat\u0131 " + tick + " TL'nin katlar\u0131 olabilir");
          builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              dialog.dismiss();
            }
          });
          builder.show();
          return;
        }
        try
        {
          // Non-derivative orders must have a non-zero price; validateOrder only rejected negative
          // ones.
          double enteredPrice = Double.parseDouble(this.priceInput.getText().toString());
          if ((!this.order.getDetailObject().isDerivative()) && ((enteredPrice == 0.0D) || (enteredPrice == 0.0D) || (enteredPrice == 0.0D)))
          {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("L\u00fctfen fiyat bilgisini giriniz.");
            builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();
              }
            });
            builder.show();
            return;
          }
        }
        catch (Exception e)
        {
          double enteredPrice = Double.parseDouble(this.priceInput.getText().toString());
          if ((!this.order.getDetailObject().isDerivative()) && ((enteredPrice == 0.0D) || (enteredPrice == 0.0D) || (enteredPrice == 0.0D)))
          {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("L\u00fctfen fiyat bilgisini giriniz.");
            builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                dialog.dismiss();
              }
            });
            builder.show();
            return;
          }
        }
        // For TAR validity the valor date (expiry) may not fall after the validity date (settle).
        // For example, a valor of the 15th with a validity of the 10th is rejected.
        if ((this.order.getBranch().getCode().equals("TAR")) && (this.order.getExpiryDate().after(this.order.getSettleDate())))
        {
          Toast.makeText(this, " Valor Tarihi Ge\u00e7erlilik Tarihin'den b\u00fcy\u00fck olamaz ", Toast.LENGTH_LONG).show();
          return;
        }
        // A fresh Order is built so the confirmation screen receives a copy that later edits on
        // this screen cannot change.
        Order newOrder = new Order();
        if (this.isBuy) {
          newOrder.setSide(OrderSide.BUY);
        } else {
          newOrder.setSide(OrderSide.SELL);
        }
        // Re-reading the field first makes the draft's price match the text even if a watcher
        // parse was skipped. For a derivative type it forces the price to 0.
        setPrice(Double.parseDouble(this.priceInput.getText().toString()), this.order.getDetailObject());
        newOrder.setSymbol(this.order.getSymbol());
        newOrder.setNetAmount(Integer.valueOf(this.quantityInput.getText().toString()).intValue());
        // The reserve quantity travels in the commission field, and an empty reserve field becomes
        // 0.
        newOrder.setCommission(Integer.valueOf(this.reserveQuantityInput.getText().toString().equals("") ? "0" : this.reserveQuantityInput.getText().toString()).intValue());
        newOrder.setBranchObject(this.order.getBranch());
        newOrder.setSettleDate(this.order.getSettleDate());
        newOrder.setDetail(this.order.getDetailObject());
        newOrder.setPrice(this.order.getPrice());
        newOrder.setNotifyType(this.notificationSetting.getNotifyType());
        newOrder.setExpiryDate(this.order.getExpiryDate());
        setValorDate(this.order.getExpiryDate());
        // Only isChainOrder goes into the intent. The order, short-selling status, ladder and
        // orderInfo travel through these DefaultApplication fields, so they must be set before the
        // confirmation activity starts.
        DefaultApplication application = (DefaultApplication)getApplication();
        application.stopOrder = newOrder;
        application.streamHandler = this.order.getInstrument();
        application.settings = this.priceLevels;
        application.accountCode = this.orderInfo;
        Intent intent = new Intent(this, IseNewOrderConfirmationActivity.class);
        intent.putExtra("isChainOrder", this.isChainOrder);
        startActivityForResult(intent, 25);
      }
      return;
    }
    // Opens the stock search for this market with the current symbol as the initial choice.
    if (view.equals(this.stockRow))
    {
      Instrument current = this.instrument;
      // The warrant flag comes from the resolved instrument when there is one, otherwise from the
      // launch extra.
      boolean isWarrant = current != null ? current.isWarrantSymbol() : getIntent().getBooleanExtra("TAG_IS_WARRANT", false);
      Intent intent = new Intent(this, TradeStockSelectionActivity.class);
      intent.putExtra("TAG_MARKET", "BIST Pay Piyasasi");
      intent.putExtra("INPUT_TYPE", 0);
      intent.putExtra("TAG_SELECTED_STOCK", this.stockTexts[1].getText().toString());
      intent.putExtra("TAG_IS_WARRANT", isWarrant);
      startActivityForResult(intent, 20);
      return;
    }
    // The price type list needs a symbol and is refused for public offering symbols. The search is
    // told whether the symbol is a forward or option and whether this is a chain order, so it can
    // adjust what it offers.
    if (view.equals(this.priceTypeRow))
    {
      if (this.order.getSymbol() == null) {
        return;
      }
      Instrument current = this.instrument;
      if ((current != null) && (Instrument.isHedgeCode(current.getSymbol())))
      {
        Toast.makeText(getApplicationContext(), "Halka arz sembollerinde fiyat tipi de\u011fi\u015ftiremezsiniz.", Toast.LENGTH_SHORT).show();
        return;
      }
      Intent intent = new Intent(this, OrderParameterSelectionActivity.class);
      intent.putExtra("TAG_SELECTIONTYPE", 2);
      intent.putExtra("TAG_MARKET", "BIST Pay Piyasasi");
      intent.putExtra("TAG_INITIAL_SELECTION", InstrumentCodes.codeOf(this.order.getDetailObject()));
      intent.putExtra("TAG_SYMBOL_IS_CONTRACT", (current != null) && current.isForwardOrOption());
      intent.putExtra("isChainOrder", this.isChainOrder);
      startActivityForResult(intent, 23);
      return;
    }
    // Without usable prices, an information dialog is shown instead of the price list. Otherwise
    // the list gets the ladder, symbol, current price and side, and replies on request 24.
    if (view.equals(this.showPricesButton))
    {
      if (this.order.getSymbol() == null) {
        return;
      }
      // pricesAvailable is false until a ladder with valid limits and values has arrived, so this
      // branch depends on the price request finishing.
      if (this.pricesAvailable)
      {
        Intent intent = new Intent(this, FiyatSelectionActivity.class);
        intent.putExtra("KADEMELER", this.priceLevels);
        intent.putExtra("MTX_STOCK", this.order.getSymbol());
        intent.putExtra("MTX_SELECTED_PRICE", this.order.getPrice());
        intent.putExtra("BUY_SELL", this.isBuy);
        startActivityForResult(intent, 24);
        return;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Bilgi Mesaj\u0131");
      builder.setMessage(BaseActivity.translations[156][BaseActivity.languageIndex]);
      builder.setNegativeButton("TAMAM", new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
        }
      });
      builder.show();
      return;
    }
    // Unlike the price type row, the public offering check runs before the symbol check here, so
    // the toast appears even without a symbol.
    if (view.equals(this.validityRow))
    {
      Instrument current = this.instrument;
      if ((current != null) && (Instrument.isHedgeCode(current.getSymbol())))
      {
        Toast.makeText(getApplicationContext(), "Halka arz sembollerinde s\u00fcre tipi de\u011fi\u015ftiremezsiniz.", Toast.LENGTH_SHORT).show();
        return;
      }
      if (this.order.getSymbol() == null) {
        return;
      }
      Intent intent = new Intent(this, OrderParameterSelectionActivity.class);
      intent.putExtra("TAG_SELECTIONTYPE", 3);
      intent.putExtra("TAG_MARKET", "BIST Pay Piyasasi");
      intent.putExtra("TAG_INITIAL_SELECTION", InstrumentCodes.codeOf(this.order.getBranch()));
      startActivityForResult(intent, 21);
      return;
    }
    // Notification choices are passed and returned as localized descriptions, which case 37 maps
    // back to a NotifyType.
    if (view.equals(this.orderNotificationRow))
    {
      Intent intent = new Intent(this, OrderParameterSelectionActivity.class);
      intent.putExtra("TAG_SELECTIONTYPE", 5);
      intent.putExtra("TAG_MARKET", "BIST Pay Piyasasi");
      intent.putExtra("TAG_INITIAL_SELECTION", this.notificationSetting.getNotifyType().describe(BaseActivity.languageIndex));
      startActivityForResult(intent, 37);
      return;
    }
    // The current short-selling status is passed as the initial selection; case 26 receives the
    // new one.
    if (view.equals(this.shortSellingRow))
    {
      Intent intent = new Intent(this, OrderParameterSelectionActivity.class);
      intent.putExtra("TAG_SELECTIONTYPE", 4);
      intent.putExtra("TAG_MARKET", "BIST Pay Piyasasi");
      intent.putExtra("TAG_INITIAL_SELECTION", this.order.getInstrument());
      startActivityForResult(intent, 26);
      return;
    }
    // The remaining rows move focus into their inputs, and the new validity date row opens picker
    // 72.
    if ((!view.equals(this.quantityRow)) && (!view.equals(this.quantityInput)))
    {
      if ((view.equals(this.reserveQuantityRow)) || (view.equals(this.reserveQuantityInput)))
      {
        this.reserveQuantityInput.requestFocus();
        return;
      }
      if (view.equals(this.newValidityDateRow)) {
        showDialogIfActive(this, 72);
      }
    }
    else
    {
      this.quantityInput.requestFocus();
    }
  }
  
  /**
   * Sets up the screen in a fixed order. The login check comes first, then view binding, listeners
   * and theme, and the account is read before initOrderFromIntent, which uses it. The text
   * watchers are attached only after the initial values are written, so those writes do not run
   * the watcher.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ise_new_order);
    // Without a login the screen closes, and its launch intent is stored on the application before
    // the login screen starts, so it can be reopened later.
    if (!SessionManager.getInstance().isLoggedIn())
    {
      finish();
      Intent launchIntent = getIntent();
      Intent loginIntent = new Intent(this, TradeLogin.class);
      ((DefaultApplication)getApplication()).launchIntent = launchIntent;
      startActivity(loginIntent);
      return;
    }
    initViews();
    this.ct.attach(this);
    this.tickerView.setItemCount(BaseActivity.lastStatus);
    findViewById(R.id.tickerlefticon).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        About.start(IseNewOrderActivity.this);
      }
    });
    this.buyTabButton.setOnClickListener(this);
    this.sellTabButton.setOnClickListener(this);
    this.submitButton.setOnClickListener(this);
    // Read here because initOrderFromIntent below calls getMarkets on it.
    this.account = SessionManager.getInstance().getSelectedAccount();
    this.priceRow.setOnClickListener(this);
    this.stockRow.setOnClickListener(this);
    this.validityRow.setOnClickListener(this);
    this.valorDateRow.setOnClickListener(this);
    this.orderNotificationRow.setOnClickListener(this);
    this.shortSellingRow.setOnClickListener(this);
    this.accountRow.setOnClickListener(this);
    this.quantityRow.setOnClickListener(this);
    this.reserveQuantityRow.setOnClickListener(this);
    this.priceInput.setOnClickListener(this);
    this.quantityInput.setOnClickListener(this);
    this.quantityInput.setFocusableInTouchMode(true);
    this.quantityInput.setTextColor(Color.BLACK);
    this.reserveQuantityInput.setOnClickListener(this);
    this.reserveQuantityInput.setFocusableInTouchMode(true);
    this.reserveQuantityInput.setTextColor(Color.BLACK);
    this.priceInput.setFocusable(true);
    applyTheme(ThemeManager.getCurrent());
    // Builds the draft, which also starts the first price request for the launch symbol.
    initOrderFromIntent(getIntent());
    // applyAccount resets the price type to LMT after initOrderFromIntent has set it, so a public
    // offering type chosen there is overwritten in the draft.
    if (SessionManager.getInstance().getSelectedAccount() != null) {
      applyAccount(SessionManager.getInstance().getSelectedAccount());
    }
    // The same watcher goes on all three inputs, so any of them re-reads the price into the draft.
    this.priceInput.addTextChangedListener(this.priceWatcher);
    this.quantityInput.addTextChangedListener(this.priceWatcher);
    // Enter on key-down (keycode 66, action 0) moves focus to the reserve input when its row is
    // visible, otherwise to the price. The key is consumed so it adds no newline.
    this.quantityInput.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View source, int keyCode, KeyEvent event)
      {
        // Only the down event is handled; the matching up event falls through to the default
        // handling.
        if ((event.getAction() == 0) && (keyCode == 66))
        {
          if (IseNewOrderActivity.this.reserveQuantityRow.getVisibility() == 0) {
            IseNewOrderActivity.this.reserveQuantityInput.requestFocus();
          } else {
            IseNewOrderActivity.this.priceInput.requestFocus();
          }
          return true;
        }
        return false;
      }
    });
    this.reserveQuantityInput.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View source, int keyCode, KeyEvent event)
      {
        if ((event.getAction() == 0) && (keyCode == 66))
        {
          IseNewOrderActivity.this.priceInput.requestFocus();
          return true;
        }
        return false;
      }
    });
    this.reserveQuantityInput.addTextChangedListener(this.priceWatcher);
    // On Done (action 6) the price is reformatted to the configured fraction count and written
    // into the draft, 0 for derivative types. The soft keyboard is then toggled. Parse errors are
    // ignored, and returning true consumes the action either way.
    this.priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView source, int actionId, KeyEvent event)
      {
        try
        {
          // For example, with two fraction digits a typed 12.5 becomes 12.50, assuming the shared
          // format uses those settings.
          if ((6 == actionId) && (IseNewOrderActivity.this.priceInput.getText().length() != 0)) {
            IseNewOrderActivity.this.priceInput.setText(String.valueOf(BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount()).format(Double.parseDouble(IseNewOrderActivity.this.priceInput.getText().toString().trim()))));
          }
          if (!IseNewOrderActivity.this.order.getDetailObject().isDerivative()) {
            IseNewOrderActivity.this.order.setPrice(Double.parseDouble(IseNewOrderActivity.this.priceInput.getText().toString().length() == 0 ? "0" : IseNewOrderActivity.this.priceInput.getText().toString()));
          } else {
            IseNewOrderActivity.this.order.setPrice(0.0D);
          }
          ((InputMethodManager)IseNewOrderActivity.this.getSystemService("input_method")).toggleSoftInputFromWindow(IseNewOrderActivity.this.priceInput.getApplicationWindowToken(), 2, 0);
        }
        catch (Exception e) {}
        return true;
      }
    });
    // Reformats a non-empty price whenever focus changes, whether it is gained or lost.
    // Unparseable text is left as typed.
    this.priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View source, boolean hasFocus)
      {
        try
        {
          if (IseNewOrderActivity.this.priceInput.getText().length() != 0) {
            IseNewOrderActivity.this.priceInput.setText(String.valueOf(BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount()).format(Double.parseDouble(IseNewOrderActivity.this.priceInput.getText().toString().trim()))));
          }
        }
        catch (Exception e) {}
      }
    });
    // Returning true swallows the key. With 10 characters a digit still passes, so typed text
    // stops at 11 characters.
    this.priceInput.setOnKeyListener(new View.OnKeyListener()
    {
      @Override
      public boolean onKey(View source, int keyCode, KeyEvent event)
      {
        // Past ten characters only delete is let through
        return (IseNewOrderActivity.this.priceInput.getText().length() > 10) && (event.getKeyCode() != 67);
      }
    });
  }
  
  /**
   * Creates the two date pickers on first use: 72 for the validity date and 105 for the valor
   * date. Both start at today, using the Calendar field numbers 1, 2 and 5 (YEAR, MONTH,
   * DAY_OF_MONTH).
   */
  @Override
  public Dialog onCreateDialog(int id)
  {
    Calendar calendar;
    switch (id)
    {
    case 72: 
      calendar = Calendar.getInstance();
      return new DatePickerDialog(this, this.validityDateListener, calendar.get(1), calendar.get(2), calendar.get(5));
    case 105: 
      calendar = Calendar.getInstance();
      return new DatePickerDialog(this, this.valorDateListener, calendar.get(1), calendar.get(2), calendar.get(5));
    default: 
      return super.onCreateDialog(id);
    }
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
  }
  
  /**
   * Runs before each showing of a managed dialog, so the message and button texts follow the
   * current language and the latest message.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    switch (id)
    {
    case 51: 
      AlertDialog alertDialog = (AlertDialog)dialog;
      alertDialog.setMessage(this.message);
      alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(BaseActivity.translations[15][BaseActivity.languageIndex]);
      dialog.setCancelable(true);
      return;
    // The progress dialog's neutral button cancels the wait by closing both the dialog and the
    // whole screen.
    case 68: 
      final ProgressDialog progressDialog = (ProgressDialog)dialog;
      progressDialog.setMessage(BaseActivity.translations[71][BaseActivity.languageIndex] + "...");
      progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View clicked)
        {
          progressDialog.dismiss();
          IseNewOrderActivity.this.finish();
        }
      });
      progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(BaseActivity.translations[16][BaseActivity.languageIndex]);
      return;
    // Both pickers are reset to the order's settle date each time they are shown, so the valor
    // picker also opens on that date rather than on the stored expiry date.
    case 72: 
    case 105: 
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(this.order.getSettleDate());
      ((DatePickerDialog)dialog).updateDate(calendar.get(1), calendar.get(2), calendar.get(5));
      return;
    default: 
      return;
    }
  }
  
  /**
   * Re-applies the side colours, the selected account and the labels on each return to the screen,
   * since a selection screen may have changed the session's account or the language.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    BaseActivity.activeTab = 3;
    selectSide(this.isBuy);
    setAccount(SessionManager.getInstance().getSelectedAccount());
    setLabelTexts();
  }
  
  /**
   * Keeps the bound service for later requests and fetches a ladder when the order has a symbol
   * but no ladder for it.
   */
  @Override
  public void onServiceBound(DataService service)
  {
    this.dataService = service;
    // This applies when no ladder exists yet, or the ladder belongs to another symbol. Dialog 68
    // is shown even if a request is already pending; that request's reply dismisses it.
    if ((this.order.getSymbol() != null) && ((this.priceLevels == null) || (!this.order.getSymbol().equals(this.priceLevels.getSymbol()))))
    {
      showDialogIfActive(this, 68);
      // A request started by onStockSelected is still pending at this point, so no second one is
      // made for the same symbol.
      if (this.priceTask == null)
      {
        this.priceTask = new OrderPriceTask(new ResultCallback<PriceLadder>()
        {
          @Override
          public void onResult(String resultSymbol, PriceLadder levels)
          {
            try
            {
              IseNewOrderActivity.this.dismissDialog(68);
            }
            catch (Exception e) {}
            // Unlike the reply in onStockSelected, this one does not check that the symbol still
            // matches, skips the T label alert, and accepts equal limits. For example, low and
            // high both 10.00 with values present leave prices available here.
            if (levels == null) {
              IseNewOrderActivity.this.pricesAvailable = false;
            } else {
              IseNewOrderActivity.this.pricesAvailable = true;
            }
            if ((levels == null) || (levels.getLowLimit() == 0.0D) || (levels.getHighLimit() == 0.0D) || (levels.getHighLimit() < levels.getLowLimit()) || (levels.getValues() == null)) {
              IseNewOrderActivity.this.pricesAvailable = false;
            }
            if (levels != null)
            {
              IseNewOrderActivity.this.priceLevels = levels;
              IseNewOrderActivity.this.instrument.setPriceLadder(IseNewOrderActivity.this.priceLevels);
              try
              {
                IseNewOrderActivity.this.dismissDialog(68);
              }
              catch (Exception e)
              {
                BaseActivity.logError(e);
              }
              if (IseNewOrderActivity.this.priceLevels.isSelected()) {
                IseNewOrderActivity.this.showInfoDialog("Bu hissede br\u00fct takas uygulanmaktad\u0131r");
              }
              try
              {
                IseNewOrderActivity.this.runOnUiThread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    if (IseNewOrderActivity.this.isBuy)
                    {
                      IseNewOrderActivity.this.setPrice(IseNewOrderActivity.this.priceLevels.getMaximum(), app.trade.model2.Instrument.findByCode("LMT"));
                      return;
                    }
                    IseNewOrderActivity.this.setPrice(IseNewOrderActivity.this.priceLevels.getMinimum(), app.trade.model2.Instrument.findByCode("LMT"));
                  }
                });
              }
              catch (Exception e)
              {
                BaseActivity.logError(e);
              }
            }
            IseNewOrderActivity.this.priceTask = null;
          }
        }, this.order.getSymbol(), true);
        this.priceTask.execute();
      }
    }
  }
  
}
