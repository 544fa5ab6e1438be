/*
 * Shows a read-only summary of a pending order and, once confirmed, sends it to the server as a
 * new order or as a replacement. onCreate binds the views, then initOrderData copies the order,
 * its instrument status, a note and the chain flag out of the shared DefaultApplication object and
 * the launching intent. Only after that is OrderSummaryAdapter built, because it reads those
 * fields to make its label/value rows. onClick starts NewOrderTask or OrderReplaceTask, and their
 * callback picks dialog 71 or 66 from the result status. onPrepareDialog fills those dialogs so
 * that their button ends the activity with result 913 or 914.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import app.instrument.Instrument;
import app.trade.model2.Order;
import app.trade.model2.OrderSide;
import app.trade.model2.ShortSellingStatus;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.network.task.NewOrderTask;
import app.network.task.OrderReplaceTask;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

/**
 * Handles clicks for the confirm button only; the ticker icon in onCreate gets its own anonymous
 * listener.
 */
public class IseNewOrderConfirmationActivity extends TradeActivity implements OnClickListener {
    /**
     * Result of findSymbolWithVariant for the order's display symbol, set in initOrderData; when
     * it is null the summary shows the order's own display symbol instead.
     */
    private Instrument accountInfo;
    private int buyColor;
    private Button confirmButton;
    /**
     * Read from the isChainOrder intent extra; when true, confirming sends an OrderReplaceTask and
     * the summary leaves out the expiry-date row.
     */
    private boolean chainOrder = false;
    /**
     * Time in milliseconds of the last accepted click; it starts at 0, so the first click always
     * passes the one-second check.
     */
    private double lastClickTime;
    private DecimalFormat lotFormat;
    private ListView orderListView;
    private Order order;
    /**
     * Copied from the application's accountCode; the summary adds a row for it only when it is
     * non-null.
     */
    private String orderNote;
    private DecimalFormat priceFormat;
    private DecimalFormat amountFormat;
    private TextView titleView;
    private int sellColor;

    /**
     * Builds every row once, in the constructor, as {label, value} pairs whose labels come from
     * TradeActivity.texts in the current language; later changes to the order do not reach the
     * list.
     */
    class OrderSummaryAdapter extends BaseAdapter {
        Vector<String[]> rows;
        public OrderSummaryAdapter() {
            IseNewOrderConfirmationActivity.this.getResources().getColor(R.color.traderBuySellTabPassiveBg);
            this.rows = new Vector<>();
            TradeSession accountInfo = SessionManager.getInstance().getSelectedAccount();
            // The first three rows (account, symbol, side) are added unconditionally and in this
            // order, which is what lets getView treat position 2 as the side row.
            this.rows.add(new String[]{TradeActivity.texts[151][BaseActivity.languageIndex], accountInfo.getAccountNo() + " - " + accountInfo.getLabel()});
            this.rows.add(new String[]{TradeActivity.texts[146][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.accountInfo != null ? IseNewOrderConfirmationActivity.this.accountInfo.getSymbol() : String.valueOf(IseNewOrderConfirmationActivity.this.order.getDisplaySymbol())});
            // Shows the short-selling label only when the selected account's mode is 1 and the
            // order's instrument status equals ShortSellingStatus.ACTIVE; otherwise it shows the
            // order side's own short label.
            this.rows.add(new String[]{TradeActivity.texts[222][BaseActivity.languageIndex],
                    ((SessionManager.getInstance().getSelectedAccount().getMode() == 1) && ShortSellingStatus.ACTIVE.equals(order.getInstrument()))  ? OrderSide.SHORT_SELLING.getShortLabel(BaseActivity.languageIndex) : IseNewOrderConfirmationActivity.this.order.getSide().getShortLabel(BaseActivity.languageIndex)});
            this.rows.add(new String[]{TradeActivity.texts[3][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.order.getDetailObject().getName(BaseActivity.languageIndex)});
            // Derivatives show "-" for both the price and the total rows; other instruments show
            // the price with the stock fraction count and a " TL" suffix.
            if (IseNewOrderConfirmationActivity.this.order.getDetailObject().isDerivative()) {
                System.out.println("Price :"+  IseNewOrderConfirmationActivity.this.order.getPrice());
                this.rows.add(new String[]{TradeActivity.texts[38][BaseActivity.languageIndex], "-"});
            } else {
                this.rows.add(new String[]{TradeActivity.texts[38][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.priceFormat.format(IseNewOrderConfirmationActivity.this.order.getPrice()) + " TL"});
            }
            // lotFormat has zero fraction digits, so the net amount is shown as a whole number
            // followed by " lot".
            this.rows.add(new String[]{TradeActivity.texts[147][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.lotFormat.format(IseNewOrderConfirmationActivity.this.order.getNetAmount()) + " lot"});
            // The commission row, also formatted in lots, appears only when the order's detail
            // object equals the instrument found by the code IBG.
            if  (order.getDetailObject().equals(app.trade.model2.Instrument.findByCode("IBG")))
                this.rows.add(new String[]{TradeActivity.texts[225][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.lotFormat.format(IseNewOrderConfirmationActivity.this.order.getCommission())+ " lot"});
            if (IseNewOrderConfirmationActivity.this.order.getDetailObject().isDerivative()) {
                this.rows.add(new String[]{TradeActivity.texts[119][BaseActivity.languageIndex], "-"});
            } else {
                // The total is price times net amount, formatted with the monetary fraction count;
                // for example a price of 12.5 and 200 lots give 2500 plus " TL".
                this.rows.add(new String[]{TradeActivity.texts[119][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.amountFormat.format(IseNewOrderConfirmationActivity.this.order.getPrice() * IseNewOrderConfirmationActivity.this.order.getNetAmount()) + " TL"});
            }
            this.rows.add(new String[]{TradeActivity.texts[223][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.order.getBranch().getName(BaseActivity.languageIndex)});
            this.rows.add(new String[]{TradeActivity.texts[219][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.order.getNotifyType().describe(BaseActivity.languageIndex)});
            // Chain orders have no expiry-date row, so every later row moves up by one position.
            if (!IseNewOrderConfirmationActivity.this.chainOrder) {
                this.rows.add(new String[]{TradeActivity.texts[211][BaseActivity.languageIndex], ErrorMessages.formatDate(IseNewOrderConfirmationActivity.this.order.getExpiryDate(), ".", 4)});
            }
            // The settlement-date row appears only for orders whose branch code is TAR.
            if (IseNewOrderConfirmationActivity.this.order.getBranch().getCode().equals("TAR")) {
                this.rows.add(new String[]{TradeActivity.texts[133][BaseActivity.languageIndex], ErrorMessages.formatDate(IseNewOrderConfirmationActivity.this.order.getSettleDate(), ".", 4)});
            }
            // This extra row needs a sell order, an account whose getMode() is 1, and a
            // non-null instrument, so toString() is never called on null.
            if (IseNewOrderConfirmationActivity.this.order.getSide().equals(OrderSide.SELL) && SessionManager.getInstance().getSelectedAccount().getMode() == 1 && IseNewOrderConfirmationActivity.this.order.getInstrument() != null) {
                this.rows.add(new String[]{TradeActivity.texts[97][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.order.getInstrument().toString()});
            }
            if (IseNewOrderConfirmationActivity.this.orderNote != null) {
                this.rows.add(new String[]{TradeActivity.texts[102][BaseActivity.languageIndex], IseNewOrderConfirmationActivity.this.orderNote});
            }
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public String[] getItem(int position) {
            return this.rows.elementAt(position);
        }

        public int getCount() {
            return this.rows.size();
        }

        /**
         * Inflates a new two-cell row for each call: the label is black and the value dark red,
         * except at position 2, where the side value is colored by BUY versus any other side.
         */
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            LinearLayout linearLayout = (LinearLayout) IseNewOrderConfirmationActivity.this.getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable, viewGroup, false);
            ThemeManager themeManager = ThemeManager.getInstance();
            linearLayout.setBackgroundColor(themeManager.getBackgroundColor());
            TextView leftText = (TextView) linearLayout.findViewById(R.id.tvLeft);
            leftText.setTextSize(themeManager.getLeftTextSize(IseNewOrderConfirmationActivity.this));
            leftText.setTextColor(Color.BLACK);
            TextView rightText = (TextView) linearLayout.findViewById(R.id.tvRight);
            rightText.setTextSize(themeManager.getRightTextSize(IseNewOrderConfirmationActivity.this));
            rightText.setTextColor(Color.rgb(146, 10, 0));
            if (position == 2) {
                if (IseNewOrderConfirmationActivity.this.order.getSide().equals(OrderSide.BUY)) {
                    rightText.setTextColor(IseNewOrderConfirmationActivity.this.buyColor);
                } else {
                    rightText.setTextColor(IseNewOrderConfirmationActivity.this.sellColor);
                }
            }
            String[] row = getItem(position);
            leftText.setText(row[0]);
            rightText.setText(row[1]);
            return linearLayout;
        }
    }

    /**
     * Calling order matters: initViews must run before initOrderData, which sets the button
     * background and title, and initOrderData must run before the adapter is built, since its
     * constructor reads the order and the formats.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_order_confirmation_main);
        initViews();
        // Loaded here, before the adapter exists, because getView reads these colors for the side
        // row.
        this.buyColor = getResources().getColor(R.color.traderBuyTabActiveBg);
        this.sellColor = getResources().getColor(R.color.traderSellTabActiveBg);
        this.ct.attach(this);
        this.tickerView.setItemCount(BaseActivity.lastStatus);
        ((ImageView) findViewById(R.id.tickerlefticon)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                About.start(IseNewOrderConfirmationActivity.this);
            }
        });
        this.confirmButton.setOnClickListener(this);
        initOrderData();
        OrderSummaryAdapter orderSummaryAdapter = new OrderSummaryAdapter();
        this.orderListView.setAdapter(orderSummaryAdapter);
        this.orderListView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        findViewById(R.id.llMain).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
    }

    private void initViews() {
        this.confirmButton = (Button) findViewById(R.id.btnTamam);
        this.ct = (CustomTabView) findViewById(R.id.customTabView);
        this.tickerView = (TickerView) findViewById(R.id.tickerV);
        this.orderListView = (ListView) findViewById(R.id.list);
        this.titleView = (TextView) findViewById(R.id.pageTitle);
    }

    /**
     * Pulls its state from DefaultApplication fields that the previous screen must already have
     * set; order is dereferenced at once, so it cannot be null here.
     */
    private void initOrderData() {
        DefaultApplication application = (DefaultApplication) getApplication();
        this.order = application.stopOrder;
        // The instrument status is copied onto the order before the short-selling check below and
        // before the adapter reads it.
        this.order.setInstrument(application.streamHandler);
        this.orderNote = application.accountCode;
        this.chainOrder = getIntent().getBooleanExtra("isChainOrder", false);
        this.accountInfo = findSymbolWithVariant(this.order.getDisplaySymbol(), this);
        // Buy orders get a green button and the buy title. Any other side gets a red button; its
        // title is the upper-cased short-selling text when the instrument status is ACTIVE,
        // without the account-mode test that the side row uses.
        if (this.order.getSide().equals(OrderSide.BUY)) {
            this.confirmButton.setBackgroundResource(R.drawable.selector_btn_green);
            this.titleView.setText(TradeActivity.texts[43][BaseActivity.languageIndex]);
        } else {
            this.confirmButton.setBackgroundResource(R.drawable.selector_btn_red);
            if (ShortSellingStatus.ACTIVE.equals(order.getInstrument())) {
                this.titleView.setText(TradeActivity.texts[221][BaseActivity.languageIndex].toUpperCase(getCurrentLocale()));
            } else {
                this.titleView.setText(TradeActivity.texts[44][BaseActivity.languageIndex]);
            }
        }

        // The three formats differ only in fraction digits: none for lots, the stock fraction
        // count for prices, and the monetary fraction count for totals.
        this.lotFormat = BaseActivity.createGroupedFormat(0);
        this.priceFormat = BaseActivity.createGroupedFormat(DefaultApplication.getStockFractionCount());
        this.amountFormat = BaseActivity.createGroupedFormat(DefaultApplication.getMonetaryFractionCount());
    }

    /**
     * Besides the time check, this only acts when the clicked view is the confirm button.
     */
    public void onClick(View v) {
        double currentTime = (double) System.currentTimeMillis();
        // Ignore clicks that come within a second of the previous one
        if (currentTime - this.lastClickTime > 1000.0d) {
            // Stored before the view check, so any accepted click starts a new one-second window;
            // for example, clicks at t, t+600 and t+1200 run only the first and the third.
            this.lastClickTime = currentTime;
            if (v.equals(this.confirmButton)) {
                // The symbol is looked up again at click time; if it is null, neither task runs
                // and dialog 66 shows texts[103].
                Instrument accountInfo = findSymbolWithVariant(this.order.getDisplaySymbol(), this);
                if (accountInfo != null) {
                    // Dialog 77 is shown before the task starts and is dismissed in either task's
                    // callback.
                    showDialogIfActive(this, 77);
                    if (!this.chainOrder) {
                        new NewOrderTask(SessionManager.getInstance().getSelectedAccount(), accountInfo, this.order, new Callback<Object, Object>() {
                            @Override
                            public void invoke(ServiceResult serviceResult, Object message, Object[] parameters) {
                                // dismissDialog throws when dialog 77 was never shown through
                                // showDialog; the empty catch lets the callback go on to the
                                // result dialog.
                                try {
                                    IseNewOrderConfirmationActivity.this.dismissDialog(77);
                                } catch (Exception e) {
                                }
                                // Status 1 puts the message in newsMessage and shows dialog 71;
                                // any other status puts it in message and shows dialog 66.
                                if (serviceResult.getStatus() == 1) {
                                    IseNewOrderConfirmationActivity.this.newsMessage = ErrorMessages.getMessage(serviceResult);
                                    IseNewOrderConfirmationActivity.this.showDialogIfActive(IseNewOrderConfirmationActivity.this, 71);
                                    return;
                                }
                                IseNewOrderConfirmationActivity.this.message = ErrorMessages.getMessage(serviceResult);
                                IseNewOrderConfirmationActivity.this.showDialogIfActive(IseNewOrderConfirmationActivity.this, 66);
                            }
                        }).execute(new String[0]);
                        // Returns so that the replace path and the missing-symbol message below do
                        // not also run.
                        return;
                    }
                    // The chain path sends the current order together with the application's
                    // stored sellOrder to OrderReplaceTask, and handles the result the same way as
                    // a new order.
                    Order sellOrder = ((DefaultApplication) getApplication()).sellOrder;
                    new OrderReplaceTask(SessionManager.getInstance().getSelectedAccount(), accountInfo, this.order, sellOrder, new Callback<Object, Object>() {
                        @Override
                        public void invoke(ServiceResult serviceResult, Object message, Object[] parameters) {
                            try {
                                IseNewOrderConfirmationActivity.this.dismissDialog(77);
                            } catch (Exception e) {
                            }
                            if (serviceResult.getStatus() == 1) {
                                IseNewOrderConfirmationActivity.this.newsMessage = ErrorMessages.getMessage(serviceResult);
                                IseNewOrderConfirmationActivity.this.showDialogIfActive(IseNewOrderConfirmationActivity.this, 71);
                                return;
                            }
                            IseNewOrderConfirmationActivity.this.message = ErrorMessages.getMessage(serviceResult);
                            IseNewOrderConfirmationActivity.this.showDialogIfActive(IseNewOrderConfirmationActivity.this, 66);
                        }
                    }).execute(new String[0]);
                    return;
                }
                this.message = TradeActivity.texts[103][BaseActivity.languageIndex];
                showDialogIfActive(this, 66);
            }
        }
    }

    /**
     * Runs before every showing of a managed dialog, so the message set here always matches the
     * latest result, even if the dialog instance is reused.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 66: {
                final AlertDialog alertDialog = (AlertDialog) dialog;
                // The neutral button's click listener is set on the Button itself, which
                // skips the dialog's automatic dismiss, so the handler dismisses the dialog before
                // finishing.
                Button btnAlarm = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                // The neutral button's listener is set on the Button itself, which skips the
                // dialog's automatic dismiss, so the handler dismisses the dialog before
                // finishing.
                btnAlarm.setText(translations[15][languageIndex]);
                btnAlarm.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Dialog 66 (failure or missing symbol) returns result code 914 to the
                        // caller.
                        IseNewOrderConfirmationActivity.this.setResult(914);
                        IseNewOrderConfirmationActivity.this.finish();
                    }
                });
                alertDialog.setMessage(this.message);
                break;
            }
            case 71: {
                final AlertDialog alertDialog2 = (AlertDialog) dialog;
                Button btnAlarm2 = alertDialog2.getButton(DialogInterface.BUTTON_NEUTRAL);
                btnAlarm2.setText(translations[15][languageIndex]);
                btnAlarm2.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        alertDialog2.dismiss();
                        // Dialog 71 (status 1) returns result code 913 to the caller.
                        IseNewOrderConfirmationActivity.this.setResult(913);
                        IseNewOrderConfirmationActivity.this.finish();
                    }
                });
                alertDialog2.setMessage(this.newsMessage);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks the session on every return to the screen: when logged out it closes without sending
     * anything, otherwise it sets the confirm button's label.
     */
    protected void onResume() {
        super.onResume();
        if (SessionManager.getInstance().isLoggedIn()) {
            this.confirmButton.setText(TradeActivity.texts[51][BaseActivity.languageIndex]);
        } else {
            finish();
        }
    }
}
