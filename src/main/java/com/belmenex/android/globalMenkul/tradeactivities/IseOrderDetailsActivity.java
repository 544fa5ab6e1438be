/*
 * Shows one order's details as a two-column list of labels and values, and offers a menu of
 * follow-up actions for that order. The order is read from the application object's modifyOrder on
 * every onResume, and it is parked in pendingOrder across instance-state saving. The list adapter
 * pairs the labels in rows with order.toRow(languageIndex) by position, using number formats built
 * in onCreate and onResume. Each menu action passes its order, or a filtered array of orders, to
 * the next page through fields on DefaultApplication rather than intent extras. It starts that
 * page with request code 25, and a 913 result coming back closes this page with the same result.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import static com.belmenex.android.globalMenkul.activities.BaseActivity.createGroupedFormat;
import static com.belmenex.android.globalMenkul.activities.BaseActivity.getCurrentLocale;
import static com.belmenex.android.globalMenkul.activities.BaseActivity.languageIndex;
import static com.belmenex.android.globalMenkul.activities.BaseActivity.lastStatus;
import static com.belmenex.android.globalMenkul.activities.BaseActivity.logError;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.trade.model2.Order;
import app.trade.model2.OrderRow;
import app.trade.model2.OrderSide;
import app.trade.model2.OrderStatus;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.model.ReplaceMenuDialog;
import com.belmenex.android.globalMenkul.model.SessionManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

/**
 * Fields such as ct, tickerView and texts, and the method showDialogIfActive, are not declared
 * here, so they come from TradeActivity or its supertypes. The activity itself is the click
 * listener of the options button.
 */
public class IseOrderDetailsActivity extends TradeActivity implements View.OnClickListener {

    /**
     * Null until the first onResume. Both the adapter and every menu button read this field at the
     * time they run, not when they were created.
     */
    private OrderRow order;
    /**
     * Null until onResume calls buildDetailRows. Its length decides how many list rows are drawn.
     */
    private String[][] rows;

    private TextView pageTitle;
    /**
     * Uses the stock fraction count and is built in onResume. getView uses it for Double and Float
     * values.
     */
    private DecimalFormat priceFormat;
    /**
     * Uses zero fraction digits. getView uses it for Integer values.
     */
    private DecimalFormat priceFormatInt;
    private ListView list;
    private OrderDetailsAdapter adapter;
    /**
     * Opens the order options menu. It is shown only while the order is WAITING.
     */
    private Button bloodButton;

    /**
     * Must run after setContentView, because findViewById only finds views in the layout already
     * set.
     */
    private void initViews() {

        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        list = (ListView) findViewById(R.id.list);
        bloodButton = (Button) findViewById(R.id.btnSecenek);

    }

    /**
     * texts is indexed as [key][languageIndex]. This runs from onResume, so labels are set again
     * each time the page comes to the front.
     */
    private void applyLabels() {
        pageTitle.setText(texts[23][languageIndex].toUpperCase(getCurrentLocale()));
        bloodButton.setText(texts[18][languageIndex]);
        list.setBackgroundColor(ThemeManager.getInstance().getListBackgroundColor());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child trade page asked to go back to the trade main menu: pass it on
        if (requestCode == 25) {
            // Any other result from a child page leaves this page open. onResume then reloads
            // order from modifyOrder.
            if (resultCode == 913) {
                setResult(913);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 69 is the id of the order options menu dialog
        showDialogIfActive(this, 69);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_emir_main);

        initViews();

        // Unlike priceFormat, this format does not depend on any setting read in onResume, so it
        // is built once here.
        priceFormatInt = createGroupedFormat(0);
        // The adapter is attached before rows exists. Until onResume fills it, getCount catches
        // the null access and reports 0 rows.
        adapter = new OrderDetailsAdapter();
        list.setAdapter(adapter);
        ct.attach(this);

        tickerView.setItemCount(lastStatus);

        // The left ticker icon opens the About page instead of going back.
        ImageView btnLeft = (ImageView) findViewById(R.id.tickerlefticon);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About.start(IseOrderDetailsActivity.this);
            }
        });

        // Drawable alpha runs from 0 to 255, so 30 leaves the background at about 12% opacity.
        bloodButton.getBackground().setAlpha(30);
        bloodButton.setOnClickListener(this);

    }

    /**
     * A managed dialog is created once per id and then reused. For that reason only the fixed
     * title is set here, and the order-dependent buttons are added in onPrepareDialog.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 69:
                Dialog adBlood = new ReplaceMenuDialog(this);
                adBlood.setTitle(texts[18][languageIndex]);
                return adBlood;

            default:
                return super.onCreateDialog(id);

        }
    }

    /**
     * Runs before every showing of dialog 69 and rebuilds all buttons for the current order. The
     * counter i gives each added button the next slot. For a cancelable, modifiable,
     * non-derivative order this makes 9 buttons: cancel, modify, four mass-modify buttons, two
     * new-order buttons and the last one. For an order that is neither cancelable nor modifiable
     * and is a derivative, there are 5 buttons.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Side label appended to the mass-modify button titles. BUY and SELL use the side's own
        // short label, short selling uses "A.S.", and any other side leaves it empty.
        String golge = "";
        switch (id) {
            case 69:
                ReplaceMenuDialog replaceMenuDialog = (ReplaceMenuDialog) dialog;

                // The same dialog object is reused, so buttons from the previous showing are
                // cleared first.
                replaceMenuDialog.reset();

                Order e = order;
                int i = 0;

                if (e != null) {
                    if (e.getSide().equals(OrderSide.BUY) || e.getSide().equals(OrderSide.SELL)) {
                        golge = e.getSide().getShortLabel(languageIndex);
                    } else if (e.getSide().equals(OrderSide.SHORT_SELLING)) {
                        golge = "A.S.";
                    } else {
                        golge = "";
                    }
                }


                if (order.isCancelable()) {
                    replaceMenuDialog.setButton(i++, texts[24][languageIndex], R.drawable.selector_btn_blue, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (order != null) {
                                Intent childIntent = new Intent(IseOrderDetailsActivity.this, IseOrderCancelConfirmationActivity.class);
                                childIntent.putExtra("InstrumentMarket", "BIST Pay Piyasasi");
                                DefaultApplication defApp = (DefaultApplication) getApplication();
                                // Only the market name goes in the intent. The order itself
                                // travels through defApp.limitOrder.
                                defApp.limitOrder = order;
                                startActivityForResult(childIntent, 25);
                            }
                        }
                    });
                }

                // The modify page gets the order through defApp.cancelOrder, not limitOrder.
                if (order.isModifiable()) {
                    replaceMenuDialog.setButton(i++, texts[45][languageIndex], R.drawable.selector_btn_blue,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (order != null) {

                                        Intent childIntent = new Intent(IseOrderDetailsActivity.this, IseOrderModifyActivity.class);
                                        DefaultApplication defApp = (DefaultApplication) getApplication();
                                        defApp.cancelOrder = order;
                                        startActivityForResult(childIntent, 25);


                                    }
                                }
                            });
                }

                // Mass-modify over all of the account's active orders with the same symbol and
                // side, filtered with a price argument of 0.0. The next button passes the order's
                // own price instead and shows it in its title.
                if (order != null) {
                    replaceMenuDialog.setButton(i++, texts[144][languageIndex] + " [" + order.getSymbol() + " - " + golge + "]", R.drawable.selector_btn_blue,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (order != null) {

                                        Intent childIntent = new Intent(IseOrderDetailsActivity.this, IseMassOrderModifyActivity.class);
                                        // Buttons built from texts[144] send modify type 1. Those
                                        // built from texts[145] send type 2 and are only offered
                                        // when the order's lot is not fixed.
                                        childIntent.putExtra("TAG_MODIFY_TYPE", 1);

                                        // The filtered array replaces defApp.orderArray even when
                                        // it is empty or null. The next page is started only if at
                                        // least one order matched; otherwise the click does
                                        // nothing further.
                                        Order[] orders = Order.filterOrders(SessionManager.getInstance().getSelectedAccount().getActiveOrders(), order.getSymbol(), order.getSide(), 0.0);
                                        DefaultApplication defaultApplication = (DefaultApplication) getApplication();
                                        defaultApplication.orderArray = orders;

                                        if (orders != null && orders.length > 0) {
                                            finish();
                                            startActivityForResult(childIntent, 25);
                                        }


                                    }
                                }
                            });
                }

                if (order != null) {
                    // The price in the title uses the same fraction count as priceFormat, so it
                    // matches the price row in the list.
                    replaceMenuDialog.setButton(i++, texts[144][languageIndex] + " [" + order.getSymbol() + " - " + golge + " - "
                            + createGroupedFormat(DefaultApplication.getStockFractionCount()).format(order.getPrice()) + "]", R.drawable.selector_btn_blue,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (order != null) {

                                        Intent childIntent = new Intent(IseOrderDetailsActivity.this, IseMassOrderModifyActivity.class);
                                        childIntent.putExtra("TAG_MODIFY_TYPE", 1);

                                        Order[] orders = Order.filterOrders(SessionManager.getInstance().getSelectedAccount().getActiveOrders(), order.getSymbol(), order.getSide(), order.getPrice());
                                        DefaultApplication defaultApplication = (DefaultApplication) getApplication();
                                        defaultApplication.orderArray = orders;

                                        if (orders != null && orders.length > 0) {
                                            finish();
                                            startActivityForResult(childIntent, 25);
                                        }


                                    }
                                }
                            });
                }

                // These two texts[145] buttons send modify type 2. They are added only when the
                // order's detail object is not a derivative.
                if (order != null && !order.getDetailObject().isDerivative()) {

                    replaceMenuDialog.setButton(i++, texts[145][languageIndex] + " [" + order.getSymbol() + " - " + golge + "]", R.drawable.selector_btn_blue,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (order != null) {

                                        Intent childIntent = new Intent(IseOrderDetailsActivity.this, IseMassOrderModifyActivity.class);
                                        childIntent.putExtra("TAG_MODIFY_TYPE", 2);

                                        Order[] orders = Order.filterOrders(SessionManager.getInstance().getSelectedAccount().getActiveOrders(), order.getSymbol(), order.getSide(), 0.0);
                                        DefaultApplication defaultApplication = (DefaultApplication) getApplication();
                                        defaultApplication.orderArray = orders;

                                        if (orders != null && orders.length > 0) {
                                            finish();
                                            startActivityForResult(childIntent, 25);
                                        }


                                    }
                                }
                            });

                }
                if (order != null && !order.getDetailObject().isDerivative()) {

                    replaceMenuDialog.setButton(i++, texts[145][languageIndex] + " [" + order.getSymbol() + " - " + golge + " - "
                            + createGroupedFormat(DefaultApplication.getStockFractionCount()).format(order.getPrice()) + "]", R.drawable.selector_btn_blue,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (order != null) {

                                        Intent childIntent = new Intent(IseOrderDetailsActivity.this, IseMassOrderModifyActivity.class);
                                        childIntent.putExtra("TAG_MODIFY_TYPE", 2);
                                        Order[] orders = Order.filterOrders(SessionManager.getInstance().getSelectedAccount().getActiveOrders(), order.getSymbol(), order.getSide(), order.getPrice());
                                        DefaultApplication defaultApplication = (DefaultApplication) getApplication();
                                        defaultApplication.orderArray = orders;

                                        if (orders != null && orders.length > 0) {
                                            finish();
                                            startActivityForResult(childIntent, 25);
                                        }


                                    }
                                }
                            });

                }

                // Starts a new chain order for the same symbol, with the current order in
                // defApp.sellOrder. This button passes true as putOrderExtras' third argument,
                // while the texts[202] button below passes false. Both pass 0 and 0.0 for the last
                // two arguments.
                replaceMenuDialog.setButton(i++, texts[201][languageIndex], R.drawable.selector_btn_blue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (order != null) {
                            Intent childIntent = new Intent(IseOrderDetailsActivity.this, IseNewOrderActivity.class);
                            DefaultApplication defApp = (DefaultApplication) getApplication();
                            defApp.sellOrder = order;
                            childIntent.putExtra("isChainOrder", true);
                            IseNewOrderActivity.putOrderExtras(IseOrderDetailsActivity.this, childIntent, true, order.getSymbol(), 0, 0.0);

                            startActivityForResult(childIntent, 25);

                        }
                    }
                });

                replaceMenuDialog.setButton(i++, texts[202][languageIndex], R.drawable.selector_btn_blue, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (order != null) {
                            Intent childIntent = new Intent(IseOrderDetailsActivity.this, IseNewOrderActivity.class);
                            DefaultApplication defApp = (DefaultApplication) getApplication();
                            defApp.sellOrder = order;
                            childIntent.putExtra("isChainOrder", true);
                            IseNewOrderActivity.putOrderExtras(IseOrderDetailsActivity.this, childIntent, false, order.getSymbol(), 0, 0.0);
                            startActivityForResult(childIntent, 25);
                        }
                    }
                });


                // The last button always takes the next slot and has no click listener of its own.
                replaceMenuDialog.setButton(i++, texts[26][languageIndex], R.drawable.selector_btn_blue, null);
                break;
        }
    }

    /**
     * Android calls this before onResume, which replaces order with defApp.modifyOrder. The
     * value restored here therefore only lasts until then.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DefaultApplication defApp = (DefaultApplication) getApplication();
        // The cast requires pendingOrder to be null or an OrderRow. Any other Order subtype here
        // throws ClassCastException.
        order = (OrderRow) defApp.pendingOrder;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out session closes the page before order is touched, so nothing below runs
        // without a login.
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
            return;
        } else {
            applyLabels();

            DefaultApplication defApp = (DefaultApplication) getApplication();
            // Reloaded on every resume, so after a child page returns the list shows whatever
            // order is now in modifyOrder. Precondition: it must be a non-null OrderRow, because
            // the next lines dereference it.
            order = (OrderRow) defApp.modifyOrder;

            // Rebuilt here because which labels appear, and where, depends on the order's current
            // status.
            rows = buildDetailRows();

            // Must be set before the list draws any Double or Float value, because getView formats
            // them with this field.
            priceFormat = createGroupedFormat(DefaultApplication.getStockFractionCount());

            // Only WAITING orders get the options button. GONE also removes it from the layout, so
            // it takes no space.
            if (order.getStatus().equals(OrderStatus.WAITING)) {
                bloodButton.setVisibility(Button.VISIBLE);
            } else {
                bloodButton.setVisibility(Button.GONE);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DefaultApplication defaultApplication = (DefaultApplication) getApplication();
        // The order is kept in the application object, not in outState. onRestoreInstanceState
        // reads it back from pendingOrder.
        defaultApplication.pendingOrder = order;
    }


    /**
     * Each row is a {Turkish, English} label pair, indexed by languageIndex. Row order must line
     * up with order.toRow(languageIndex), because the adapter pairs them by position.
     */
    public String[][] buildDetailRows() {

        // Raw list of two-element label arrays, one per detail row.
        ArrayList list = new ArrayList();
        list.add(new String[]{"Hisse", "Stock"});
        list.add(new String[]{"A/S", "B/S"});
        list.add(new String[]{"Adet", "Quantity"});
        list.add(new String[]{"Fiyat", "Price"});

        // Price Type is the fifth row for FILLED and CANCELED orders, but the last row for WAITING
        // and PART_FILLED ones. Totals: FILLED and WAITING give 17 rows, CANCELED gives 15 (no
        // R.Price or R.Quantity), and any other status gives 16.
        if (order.getStatus().equals(OrderStatus.FILLED)) {
            list.add(new String[]{"Fiyat Tipi", "Price Type"});
        }

        if (order.getStatus().equals(OrderStatus.CANCELED)) {
            list.add(new String[]{"Fiyat Tipi", "Price Type"});
        }

        if (!order.getStatus().equals(OrderStatus.CANCELED)) {
            list.add(new String[]{"G.Fiyat", "R.Price"});
            list.add(new String[]{"Kalan", "R.Quantity"});
        }

        list.add(new String[]{"G\u00f6r\u00fcnen Adet", "Visible Quantity"});
        list.add(new String[]{"Durum", "Status"});


        if (!order.getStatus().equals(OrderStatus.CANCELED)) {
            list.add(new String[]{"Ana Emir", "Chain Order Ref."});
        } else {
            list.add(new String[]{"Ana Emir", "Chain Order Ref."});
        }
        list.add(new String[]{"Ref.No", "Ref.No"});
        list.add(new String[]{"Tutar", "Amount"});
        list.add(new String[]{"G.Tutar", "R.Amount"});

        list.add(new String[]{"S\u00fcre Tipi", "Validity Type"});
        list.add(new String[]{"Ge\u00e7erlilik Tarihi", "Validity Date"});
        list.add(new String[]{"Valor Tarihi", "Valor Date"});
        list.add(new String[]{"G\u00f6nderilme Tarihi", "Order Date"});


        if (order.getStatus().equals(OrderStatus.WAITING)
                || order.getStatus().equals(OrderStatus.PART_FILLED)) {
            list.add(new String[]{"Fiyat Tipi", "Price Type"});
        }

        // The list is raw, so toArray needs the cast. The preallocated array already has the right
        // length, so it is filled in place.
        return (String[][]) list.toArray(new String[list.size()][2]);
    }


    /**
     * An inner class, so it reads the activity's current order, rows and number formats each time
     * it is called.
     */
    class OrderDetailsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // rows is null before onResume. The resulting exception is caught here and the list
            // shows 0 rows.
            try {
                return rows.length;
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Values come from order.toRow by position, so they line up with rows only if both
            // keep the same order. A null order or a position past the values array is logged and
            // returned as null, and getView shows that as empty text.
            try {
                return order.toRow(languageIndex)[position];
            } catch (Exception e) {
                logError(e);
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the list passes one, so only new rows inflate the two-cell
         * layout. Theme colors and sizes are set on every call because a reused view may still
         * carry an older row's styling.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable, parent, false);
            }

            TextView tvLeft = (TextView) convertView.findViewById(R.id.tvLeft);
            TextView tvRight = (TextView) convertView.findViewById(R.id.tvRight);
            tvRight.setTextColor(ThemeManager.getInstance().getValueTextColor());
            tvLeft.setTextSize(ThemeManager.getInstance().getLabelTextSize(IseOrderDetailsActivity.this));
            tvRight.setTextSize(ThemeManager.getInstance().getValueTextSize(IseOrderDetailsActivity.this));

            tvLeft.setTextColor(ThemeManager.getInstance().getLabelTextColor());
            tvRight.setTextColor(ThemeManager.getInstance().getValueTextColor());

            // languageIndex picks the Turkish or English label from the pair, the same way texts
            // is indexed.
            tvLeft.setText(rows[position][languageIndex]);
            Object i = getItem(position);

            if (i == null) {
                tvRight.setText("");
            } else if (i instanceof Double) {
                double d = (Double) i;
                tvRight.setText(priceFormat.format(d));
            } else if (i instanceof Float) {
                float d = (Float) i;
                tvRight.setText(priceFormat.format(d));
            } else if (i instanceof Integer) {
                int d = (Integer) i;
                tvRight.setText(priceFormatInt.format(d));
            } else {
                tvRight.setText(i.toString());
            }

            return convertView;
        }
    }


}
