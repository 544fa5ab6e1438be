/*
 * Shows the selected account's realized orders in a table whose first column stays fixed while the
 * left and right buttons slide the other columns across a wider set of labelled fields. onCreate
 * builds the header from ViopStrings.optionLabels and shows orders already held on the
 * TradeSession. It also starts an AlertTask whose callback, dataCallback, stores the fetched
 * orders back on the session and redraws the list. Each row's decimal places come from the
 * instrument found for its reference code, so showOrders fills rowDecimals before the adapter is
 * notified. Tapping a row hands the order to the application object and opens the details screen,
 * and selectedOrder is kept across recreation through the application's portfolioInfo.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.instrument.Instrument;
import app.network.task.AlertTask;
import app.network.task.SymbolListTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;
import order.Side;
import app.trading.model.ExtendedOrder;
import app.trading.model.SecurityGroup;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.ReplaceMenuDialog;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class ViopRealizedOrdersActivity extends TradeActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private LinearLayout bottomView;
	/**
	 * Selected account from SessionManager; it is both the source of cached orders and the target
	 * that setQueryTypes writes fetched orders into, and it is the argument every AlertTask is
	 * built with.
	 */
	private TradeSession orderSet;
	private OrderAdapter adapter;
    /**
     * Orders the adapter draws, always the array read back from orderSet after showOrders stores a
     * result.
     */
    public ExtendedOrder[] orders;
    private ImageButton leftButton, rightButton;
    private Button titleButton;
    private ListView summaryList;
    private LinearLayout summaryHeader;
    private TextView[] columnViews;
    /**
     * Number of header and row cells shown, counting the fixed first column; set from the
     * orientation's column count and then capped at the number of labels when an account is
     * present.
     */
    private int visibleColumns;
    /**
     * How far the sliding columns are shifted: cell ix (for ix of 1 or more) shows field
     * ix+columnOffset, while cell 0 always shows field 0.
     */
    private int columnOffset = 0;
    private DecimalFormat priceFormat;
    private int sellColor, buyColor;
    /**
     * Decimal places per row, parallel to orders, so a row's index must be valid in both arrays.
     */
    public int[] rowDecimals;
    /**
     * True where the precision came from a found instrument rather than the default of 4.
     */
    public boolean[] rowDecimalsFound;
    /**
     * Receives the AlertTask result on success or failure and, on success, replaces the list
     * contents and header texts.
     */
    private Callback<ArrayList<ExtendedOrder>, Object> dataCallback = new Callback<ArrayList<ExtendedOrder>, Object>() {
		
		@Override
		public void invoke(ServiceResult result, ArrayList<ExtendedOrder> resultObject, Object[] parameters) {
			try {
				// Any exception from dismissing is ignored so the result below is still handled.
				loadingDialog.dismiss();
			} catch (Exception e) {
			}
			// Status 1 is treated as success; any other status puts the service's error text into
			// message and shows dialog 66.
			if (result.getStatus() == 1) {
				//Call Succeeded
				try {
					// The list is copied into an array because showOrders and the session work
					// with arrays; a null list throws here and is only logged.
					ExtendedOrder[] successObject = new ExtendedOrder[resultObject.size()];
					for (int ix=0; ix<resultObject.size(); ix++) {
						successObject[ix] = resultObject.get(ix);
					}
					showOrders(successObject);
					refreshColumnHeaders();
				} catch (Exception ex) {
					BaseActivity.logError(ex);
				}
			} else {
				//Call Failed
				message = ErrorMessages.getMessage(result);
				showDialogIfActive(ViopRealizedOrdersActivity.this, 66);
			}
		}
	};
	ProgressDialog loadingDialog;

    /**
     * Adapter over the orders field; it reads visibleColumns, columnOffset and rowDecimals at draw
     * time, so notifyDataSetChanged is enough after any of them change.
     */
    public class OrderAdapter extends BaseAdapter {

        @Override
        public ExtendedOrder getItem(int arg0) {
            try {
                // An index outside the array returns null instead of throwing.
                return orders[arg0];
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            if (orders == null)
                return 0;
            return orders.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ThemeManager theme = ThemeManager.getInstance();
            // Fractional values in this row use the row's own precision, while whole-number values
            // use priceFormat with no decimals.
            DecimalFormat currencyFormat = BaseActivity.createGroupedFormat(rowDecimals[position]);
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call; convertView is not reused.
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.trade_row_layout_new, parent, false);
            ImageView columnImage = (ImageView) row.findViewById(R.id.columnImage);
            columnImage.setImageResource(theme.getColumnIcon());
            columnImage.setVisibility(View.GONE);
            columnImage.setOnClickListener(null);
            TextView[] columnCell = new TextView[8];
            columnCell[0] = (TextView) row.findViewById(R.id.column0);
            columnCell[1] = (TextView) row.findViewById(R.id.column1);
            columnCell[2] = (TextView) row.findViewById(R.id.column2);
            columnCell[3] = (TextView) row.findViewById(R.id.column3);
            columnCell[4] = (TextView) row.findViewById(R.id.column4);
            columnCell[5] = (TextView) row.findViewById(R.id.column5);
            columnCell[6] = (TextView) row.findViewById(R.id.column6);
            columnCell[7] = (TextView) row.findViewById(R.id.column7);
            float fontSize = theme.getRowTextSize(ViopRealizedOrdersActivity.this);
            int fontColor = theme.getRowTextColor();
            // The full row of field values in the current language; cell ix reads from it at
            // ix+columnOffset, so it must hold at least visibleColumns+columnOffset entries.
            Object[] columns = getItem(position).toFullRow(BaseActivity.languageIndex);
            columnCell[0].setText(columns[0].toString());
            columnCell[0].setTextColor(fontColor);
            columnCell[0].setTextSize(fontSize);

            // The first cell takes the buy colour for Side.Buy and the sell colour for any other
            // side; with no side it keeps the normal text colour.
            if( getItem(position).getSide() != null ) {
                if (getItem(position).getSide().equals(Side.Buy)) {
                    columnCell[0].setTextColor(buyColor);
                } else {
                    columnCell[0].setTextColor(sellColor);
                }
            }

            // Example: visibleColumns 4 and columnOffset 2 make cells 1 to 3 show fields 3 to 5
            // and hide cells 4 to 7.
            for (int ix = 1; ix < 8; ix++) {
                if (ix < visibleColumns) {
                    columnCell[ix].setVisibility(View.VISIBLE);
                    columnCell[ix].setTextColor(fontColor);
                    columnCell[ix].setTextSize(fontSize);
                    Object value = columns[ix+columnOffset];
                    // A missing field shows as an empty cell.
                    if (value == null) {
                        value = "";
                    }
                    if (value instanceof Double) {
                        double doubleValue = (Double)value;
                        columnCell[ix].setText(currencyFormat.format(doubleValue));
                        columnCell[ix].setGravity(Gravity.CENTER);
                    } else if (value instanceof Float) {
                        float floatValue = (Float) value;
                        columnCell[ix].setGravity(Gravity.CENTER);
                        columnCell[ix].setText(currencyFormat.format(floatValue));
                    } else if (value instanceof Integer) {
                        int intValue = (Integer) value;
                        columnCell[ix].setGravity(Gravity.CENTER);
                        columnCell[ix].setText(priceFormat.format(intValue));
                    } else {
                        columnCell[ix].setGravity(Gravity.CENTER);
                        columnCell[ix].setText(value.toString());
                    }
                } else {
                    columnCell[ix].setVisibility(View.GONE);
                }
            }
            return row;
        }

    }

    /**
     * Orientation code from NetworkUtils, read again in onItemClick; only mode 0 opens the details
     * screen.
     */
    public static int mode;
	/**
	 * Replaced in initViews by 4 for mode 0 or 6 otherwise, before visibleColumns is derived from
	 * it.
	 */
	private int columnCount = 3;

    /**
     * Binds the header cells and buttons and, from the orientation, chooses the column count and
     * whether the bottom bar and tabs are shown.
     */
    private void initViews() {
    	bottomView = (LinearLayout) findViewById(R.id.tradeBottomView);
    	ct = (CustomTabView) findViewById(R.id.customTabView);
    	tickerView = (TickerView) findViewById(R.id.tickerV);
    	titleButton = (Button) findViewById(R.id.tradePageTitleBtn);
    	leftButton = (ImageButton) findViewById(R.id.tradeLeftBtn);
    	rightButton = (ImageButton) findViewById(R.id.tradeRightBtn);
    	summaryList = (ListView) findViewById(R.id.lvAccountSummary);
    	summaryHeader = (LinearLayout) findViewById(R.id.accountSummaryHeader);
    	columnViews = new TextView[8];
    	columnViews[0] = (TextView) summaryHeader.findViewById(R.id.column0);
    	columnViews[1] = (TextView) summaryHeader.findViewById(R.id.column1);
    	columnViews[2] = (TextView) summaryHeader.findViewById(R.id.column2);
    	columnViews[3] = (TextView) summaryHeader.findViewById(R.id.column3);
    	columnViews[4] = (TextView) summaryHeader.findViewById(R.id.column4);
    	columnViews[5] = (TextView) summaryHeader.findViewById(R.id.column5);
    	columnViews[6] = (TextView) summaryHeader.findViewById(R.id.column6);
    	columnViews[7] = (TextView) summaryHeader.findViewById(R.id.column7);
    	ImageView columnImage = (ImageView) summaryHeader.findViewById(R.id.columnImage);
    	columnImage.setImageResource(ThemeManager.getInstance().getColumnIcon());
    	columnImage.setVisibility(View.GONE);
    	mode = NetworkUtils.getOrientation(this);
        if (mode == 0) {
            columnCount = 4;
            bottomView.setVisibility(View.VISIBLE);
            ct.setVisibility(View.VISIBLE);
        } else {
        	columnCount = 6;
            bottomView.setVisibility(View.GONE);
            ct.setVisibility(View.GONE);
        }
    }
    
	/**
	 * Stores the orders on the session, takes the session's array as the list source and works out
	 * each row's precision; a null argument leaves everything unchanged.
	 */
	private void showOrders(ExtendedOrder[] orders) {
		if (orders == null) {
            return;
        }
        orderSet.setQueryTypes(orders);
        this.orders = orderSet.getQueryTypes();
        rowDecimals = new int[orders.length];
        rowDecimalsFound = new boolean[orders.length];
        for (int ix=0; ix<orders.length; ix++) {
            // A reference code with no known instrument falls back to 4 decimals and leaves its
            // found flag false.
            Instrument symbol = TradeActivity.findTickSpec(orders[ix].getRefCode());
            if (symbol != null) {
                rowDecimals[ix] = symbol.getPrecision();
                rowDecimalsFound[ix] = true;
            } else {
                rowDecimals[ix] = 4;
            }
        }
		adapter.notifyDataSetChanged();
	}

    private void applyColors(ThemeManager theme) {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.llTradePortfolioMain);
        mainLayout.setBackgroundColor(theme.getBackgroundColor());
        summaryHeader.setBackgroundColor(theme.getHeaderBackgroundColor());
        for (int ix=0; ix<columnViews.length; ix++) {
            columnViews[ix].setTextColor(theme.getHeaderTextColor());
            columnViews[ix].setTextSize(theme.getHeaderTextSize(this));
        }
        summaryList.setBackgroundColor(ThemeManager.getInstance().getListBackgroundColor());
    }

    /**
     * Header 0 always shows label 0; header ix shows label columnOffset+ix, matching the field
     * each row cell draws.
     */
    private void refreshColumnHeaders() {
        String[][] subCols = ViopStrings.optionLabels;
        columnViews[0].setText(subCols[0][BaseActivity.languageIndex]);
        for (int ix=1; ix<visibleColumns; ix++) {
            columnViews[ix].setText(subCols[columnOffset+ix][BaseActivity.languageIndex]);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(leftButton)) {
            // The offset never drops below zero, so the first sliding cell never reaches back to
            // field 0.
            if (columnOffset > 0) {
                columnOffset--;
                adapter.notifyDataSetChanged();
                refreshColumnHeaders();
            }
        } else if (view.equals(rightButton)) {
            // Example: 10 labels and 4 visible columns cap the offset at 6, where cells 1 to 3
            // show labels 7 to 9, the last one.
            if (columnOffset < ViopStrings.optionLabels.length - visibleColumns) {
                columnOffset++;
                adapter.notifyDataSetChanged();
                refreshColumnHeaders();
            }
        } else if (view.equals(titleButton) && orderSet != null) {
            loadingDialog.show();
			loadTask = new AlertTask(dataCallback, orderSet);
			loadTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_portfolio_main);
        initViews();
        priceFormat = BaseActivity.createGroupedFormat(0);
        sellColor = getResources().getColor(R.color.traderSellTabActiveBg);
        buyColor = getResources().getColor(R.color.traderBuyTabActiveBg);
        ct.attach(this);
        tickerView.setItemCount(BaseActivity.lastStatus);
        ImageView tickerlefticon = (ImageView)findViewById(R.id.tickerlefticon);
        tickerlefticon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				About.start(ViopRealizedOrdersActivity.this);
			}
		});
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleButton.setOnClickListener(this);
        summaryList.setOnItemClickListener(this);
        // Cell count for this screen's density, derived from the orientation's column count.
        visibleColumns = NetworkUtils.clampDensityLevel(this, columnCount);
        SessionManager manager = SessionManager.getInstance();
        // When the session flag is not set, dialog 77 stays up until the symbol list task for the
        // selected account reports back, whatever its result.
        if (!SessionManager.getInstance().flagged) {
            showDialogIfActive(this, 77);
			SymbolListTask task2 = new SymbolListTask(new Callback<HashMap<String,SecurityGroup>, Object>() {

				@Override
				public void invoke(ServiceResult result, HashMap<String,SecurityGroup> resultObject, Object[] parameters) {
					dismissDialog(77);
				}
			}, SessionManager.getInstance().getSelectedAccount());
			task2.execute();
        }
        orderSet = manager.getSelectedAccount();
        // With no selected account the list, adapter, loading dialog and load task are never set
        // up.
        if (orderSet != null) {
            String[][] cols = ViopStrings.optionLabels;
            // Never show more cells than there are labels.
            if (cols.length < visibleColumns)
                visibleColumns = cols.length;
            for (int ix=visibleColumns; ix<8; ix++)
                columnViews[ix].setVisibility(View.GONE);
            for (int ix=0; ix<visibleColumns; ix++)
                columnViews[ix].setText(cols[ix][BaseActivity.languageIndex]);
            adapter = new OrderAdapter();
            summaryList.setAdapter(adapter);
            ThemeManager theme = ThemeManager.getInstance();
            applyColors(theme);
            String buttonText = TradeActivity.texts[181][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale());
            titleButton.setText(buttonText);
            loadingDialog = new ProgressDialog(ViopRealizedOrdersActivity.this);
            loadingDialog.setMessage(BaseActivity.translations[71][BaseActivity.languageIndex] + "...");
            // The negative button cancels the running load; onResume relies on the dialog still
            // showing to know a cancelled load should start again.
            loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, BaseActivity.translations[16][BaseActivity.languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (loadTask != null && !loadTask.isCancelled()) {
                        loadTask.cancel(true);
                    }
                }
            });
            refreshColumnHeaders();
            loadingDialog.show();
            loadTask = new AlertTask(dataCallback, orderSet);
            loadTask.execute();
            // Orders already held on the session are shown at once, before the fetch started above
            // replaces them.
            ExtendedOrder[] successObject = orderSet.getQueryTypes();
            showOrders(successObject);
        }
    }

    private AlertTask loadTask;

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialog 69 is a menu whose buttons are set up in onPrepareDialog; other ids fall through
        // to the base activity.
        if (id == 69) {
            Dialog tabDialog = new ReplaceMenuDialog(this);
            tabDialog.setTitle(TradeActivity.texts[18][languageIndex]);
            return tabDialog;
        } else {
            return super.onCreateDialog(id);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        // Details open only in mode 0; in the other orientation a tap does nothing.
        if (mode == 0) {
            if (list.equals(summaryList)) {
                Intent intent = new Intent(this, ViopRealizedOrderDetailsActivity.class);
                ((DefaultApplication)getApplication()).balanceInfo = adapter.getItem(position);
                startActivity(intent);
            }
        }
	}

    @Override
    protected void onPause() {
        super.onPause();
		try {
			// Stops an in-flight load when the screen leaves the foreground; if no load was ever
			// started, the exception is logged.
			loadTask.cancel(true);
		} catch (Exception e) {
			BaseActivity.logError(e);
		}
    }

    /**
     * Order the menu acts on, read back from the application's portfolioInfo on restore and
     * written there on save.
     */
    private ExtendedOrder selectedOrder;

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 68) {
            final ProgressDialog progress = (ProgressDialog)dialog;
            progress.setMessage(BaseActivity.translations[71][BaseActivity.languageIndex] + "...");
            // The neutral button of progress dialog 68 dismisses it and cancels the running load.
            progress.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    progress.dismiss();
                    if (loadTask != null && !loadTask.isCancelled()) {
                        loadTask.cancel(true);
                    }
                }
            });
            progress.getButton(DialogInterface.BUTTON_NEUTRAL).setText(BaseActivity.translations[16][BaseActivity.languageIndex]);
        } else if (id == 69) {
			ReplaceMenuDialog menu = (ReplaceMenuDialog)dialog;
			menu.reset();
			// Both order buttons open the new order screen for selectedOrder's reference code, the
			// first passing true and the second false, with zero for the remaining two values;
			// they do nothing when no order is held.
			menu.setButton(0, TradeActivity.texts[16][languageIndex], R.drawable.selector_btn_green, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (selectedOrder != null) {
						Intent intent = new Intent(ViopRealizedOrdersActivity.this, ViopNewOrderActivity.class);
						ViopNewOrderActivity.putOrderExtras(ViopRealizedOrdersActivity.this, intent, true, selectedOrder.getRefCode(), 0, 0.0);
						startActivity(intent);
					}
				}
			});
			menu.setButton(1, TradeActivity.texts[17][languageIndex], R.drawable.selector_btn_red, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (selectedOrder != null) {
						Intent intent = new Intent(ViopRealizedOrdersActivity.this, ViopNewOrderActivity.class);
						ViopNewOrderActivity.putOrderExtras(ViopRealizedOrdersActivity.this, intent, false, selectedOrder.getRefCode(), 0, 0.0);
						startActivity(intent);
					}
				}
			});
			// The third button has no listener.
			menu.setButton(2, BaseActivity.translations[16][languageIndex], R.drawable.selector_btn_black, null);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedOrder = ((DefaultApplication)getApplication()).portfolioInfo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager manager = SessionManager.getInstance();
        // A session that is no longer logged in closes this screen and goes to the login screen
        // before anything else is checked.
        if (!manager.isLoggedIn()) {
            finish();
            startActivity(new Intent(this, TradeLogin.class));
            return;
        }
        // A load cancelled by onPause while its progress dialog was still up is started again.
        if (loadTask != null && loadTask.isCancelled() && loadingDialog != null && loadingDialog.isShowing()) {
            // The restarted task uses the same callback and account, so its result is handled
            // exactly like the first load.
            loadTask = new AlertTask(dataCallback, orderSet);
            loadTask.execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves selectedOrder on the application object, from where onRestoreInstanceState reads
        // it back.
        super.onSaveInstanceState(outState);
        ((DefaultApplication)getApplication()).portfolioInfo = selectedOrder;
    }
	
}
