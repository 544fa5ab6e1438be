/*
 * Shows the selected account's orders in a three-tab list whose columns can be scrolled sideways.
 * onResume checks the login, takes the selected account as orderSource and starts a WatchListTask.
 * Its ordersCallback splits the returned orders into three groups and stores them back on the
 * account. It also works out a decimal precision for each order and points displayedOrders at the
 * group for the current tab. OrderListAdapter reads displayedOrders, statusColors, selectedTab,
 * firstRow and visibleColumnCount together, so these must change together, followed by
 * notifyDataSetChanged. Orders picked for details, cancel or modify reach the next activity
 * through fields on DefaultApplication.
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
import app.network.task.SymbolListTask;
import app.network.task.WatchListTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trading.model.Order;
import app.trading.model.SecurityGroup;
import app.alrerio.common.ViopStrings;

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
import java.util.Arrays;
import java.util.HashMap;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.FontFitTextView;
import belmenex.main.View.TickerView;

/**
 * Tab buttons, the left and right scroll buttons and the title button all route through the single
 * onClick below; list rows route through onItemClick.
 */
public class ViopOrderManagementActivity extends TradeActivity implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static and set in onCreate from NetworkUtils.getOrientation; 0 selects the four-column
	 * layout with bottom bar and tab view, and any other value selects the compact six-column
	 * layout.
	 */
	public static int layoutMode;
	/**
	 * Assigned in onResume before loadOrders runs, and the callback writes the split order groups
	 * back onto it.
	 */
	private TradeSession orderSource;
	/**
	 * Order the replace menu (dialog 69) acts on; set by a tab-0 row icon and carried across
	 * recreation through DefaultApplication.bidDepth.
	 */
	private Order selectedOrder;
	private WatchListTask loadTask;
	/**
	 * Number of header entries from ViopStrings, used as the upper bound when scrolling columns
	 * right.
	 */
	private int totalRowCount = 0;
	/**
	 * Overwritten by bindViews with 4 or 6 depending on layoutMode, so the initial 3 is replaced
	 * before refreshColumns reads it.
	 */
	private int columnCount = 3;
	/**
	 * Number of header and row columns actually shown, including column 0, capped at the header
	 * count; at most 8 because the layouts hold eight column views.
	 */
	private int visibleColumnCount;
	private int selectedTab = 0;
	/**
	 * Horizontal scroll offset: header and row column k for k of 1 or more show entry firstRow +
	 * k, while column 0 never scrolls.
	 */
	private int firstRow = 0;
	/**
	 * Groups from Order.splitByStatus, read back from orderSource as summary, extra and detail
	 * rows for tabs 0, 1 and 2; displayedOrders points at one of them.
	 */
	private Order[] tab0Orders;
	private Order[] tab1Orders;
	private Order[] tab2Orders;
	private Order[] displayedOrders;
	/**
	 * Despite its name this holds, per tab and per row, the number of decimals used to format that
	 * row's Double and Float cells; it is indexed like the three tab arrays.
	 */
	private int statusColors[][];
	private LinearLayout headerLayout;
	private ListView orderList;
	private TextView columnViews[];
	private ImageView columnImageView;
	private LinearLayout tabsLayout;
	private LinearLayout bottomView;
	private Button titleButton;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private Button firstTabButton;
	private Button secondTabButton;
	private Button thirdTabButton;
	private DecimalFormat integerFormat;
	private OrderListAdapter adapter;
	private Callback<ArrayList<Order>, Object> ordersCallback;

	public ViopOrderManagementActivity() {
		// Runs when a WatchListTask finishes; it closes the loading dialog, then either rebuilds
		// the tab data or reports the error.
		ordersCallback = new Callback<ArrayList<Order>, Object>() {
			@Override
			public void invoke(ServiceResult result, ArrayList<Order> orders, Object[] values) {
				try {
					// Dismissing can throw if dialog 68 is not showing, for example after the user
					// already closed it with its neutral button, so the exception is ignored.
					dismissDialog(68);
				} catch (Exception localException1) {
				}
				
				// Code 1 is the only result treated as success here; any other code goes to the
				// error branch.
				if (result.getCode() == 1) {
					refreshColumns();

					// Index 0, 1 and 2 of the result feed tabs 0, 1 and 2 in that order.
					Order[][] splittedOrders = Order.splitByStatus(orders);
					
					orderSource.setSummaryRows(splittedOrders[0]);
					orderSource.setExtraRows(splittedOrders[1]);
					orderSource.setDetailRows(splittedOrders[2]);
					
					// decimal precision of each order's instrument, 4 when the instrument is unknown
					int[][] statusColors = new int[][] {new int[splittedOrders[0].length], new int[splittedOrders[1].length],
							new int[splittedOrders[2].length]};
					// A lookup failure for any order drops all three groups back to 4 decimals in
					// the catch below, so partially filled arrays are never used.
					try {
						for (int k = 0; k < statusColors[0].length; k++) {
							Instrument instrument = findTickSpec(splittedOrders[0][k].getRefCode());
							if (instrument != null)
								statusColors[0][k] = instrument.getPrecision();
							else
								statusColors[0][k] = 4;
						}

						for (int k = 0; k < statusColors[1].length; k++) {
							Instrument instrument = findTickSpec(splittedOrders[1][k].getRefCode());
							if (instrument != null)
								statusColors[1][k] = instrument.getPrecision();
							else
								statusColors[1][k] = 4;
						}

						for (int k = 0; k < statusColors[2].length; k++) {
							Instrument instrument = findTickSpec(splittedOrders[2][k].getRefCode());
							if (instrument != null)
								statusColors[2][k] = instrument.getPrecision();
							else
								statusColors[2][k] = 4;
						}
					} catch (Exception e) {
						logError(e);

						Arrays.fill(statusColors[0], 4);
						Arrays.fill(statusColors[1], 4);
						Arrays.fill(statusColors[2], 4);
					}
					
					// The tab arrays are re-read from orderSource rather than from splittedOrders,
					// so the adapter shows what the account now holds.
					tab2Orders = orderSource.getDetailRows();
					tab0Orders = orderSource.getSummaryRows();
					tab1Orders = orderSource.getExtraRows();
					
					// Only the current tab's array is shown; the others are kept so a tab switch
					// in onClick needs no reload.
					switch (selectedTab) {
					case 0:
						displayedOrders = tab0Orders;
						break;
					case 1:
						displayedOrders = tab1Orders;
						break;
					case 2:
						displayedOrders = tab2Orders;
						break;
					}
					
					// Assigned only after all three arrays are filled, so the adapter never sees a
					// precision array shorter than the new displayedOrders.
					ViopOrderManagementActivity.this.statusColors = statusColors;
					adapter.notifyDataSetChanged();
				} else {
					// On failure the previous tab data and precisions stay in place; only the
					// error text is set, and dialog 66 is requested.
					message = ErrorMessages.getMessage(result);
					showDialogIfActive(ViopOrderManagementActivity.this, 66);
				}
			}
		};
	}

	/**
	 * Adapter over displayedOrders; each row shows a fixed first column plus visibleColumnCount -
	 * 1 scrolled columns from Order.toFullRow.
	 */
	class OrderListAdapter extends BaseAdapter {
		@Override
		public Order getItem(int position) {
			try {
				return displayedOrders[position];
			} catch (Exception localException) {
			}
			return null;
		}

		@Override
		public int getCount() {
			// Reports 0 rows while displayedOrders is still null, so the list is empty until the
			// first successful load.
			try {
				return displayedOrders.length;
			} catch (Exception localException) {
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so every view is
			// configured from scratch below.
			LayoutInflater inflater = getLayoutInflater();
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.trade_row_layout_new, parent, false);
			FontFitTextView columnViews[] = new FontFitTextView[8];
			columnViews[0] = (FontFitTextView) layout.findViewById(R.id.column0);
			columnViews[1] = (FontFitTextView) layout.findViewById(R.id.column1);
			columnViews[2] = (FontFitTextView) layout.findViewById(R.id.column2);
			columnViews[3] = (FontFitTextView) layout.findViewById(R.id.column3);
			columnViews[4] = (FontFitTextView) layout.findViewById(R.id.column4);
			columnViews[5] = (FontFitTextView) layout.findViewById(R.id.column5);
			columnViews[6] = (FontFitTextView) layout.findViewById(R.id.column6);
			columnViews[7] = (FontFitTextView) layout.findViewById(R.id.column7);
			ImageView imageView = (ImageView) layout.findViewById(R.id.columnImage);
			ThemeManager theme = ThemeManager.getCurrent();
			// Tab 0 rows get the theme's sort icon; tabs 1 and 2 show the proceed drawable.
			switch (selectedTab) {
			case 0:
				imageView.setImageResource(theme.getSortIconResId());
				break;
			case 1:
				imageView.setImageResource(R.drawable.proceed);
				break;
			case 2:
				imageView.setImageResource(R.drawable.proceed);
			}
			// Only tab 0 rows open the replace menu from their icon; other tabs only reach details
			// through onItemClick.
			if (selectedTab == 0) {
				imageView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedOrder = getItem(position);
						showDialogIfActive(ViopOrderManagementActivity.this, 69);
					}
				});
			}
			float textSize = theme.getRowTextSize(ViopOrderManagementActivity.this);
			int textColor = theme.getRowTextColor();
			// The row array must have at least visibleColumnCount + firstRow entries, since cells
			// are read at k + firstRow.
			Object[] row = getItem(position).toFullRow(BaseActivity.languageIndex);
			int k = 0;
			// Column 0 always shows row[0] and ignores firstRow; k is 1 afterwards, so the loop
			// starts at the first scrolled column.
			columnViews[k].setText(row[k++].toString());
			columnViews[0].setTextColor(textColor);
			columnViews[0].setTextSize(textSize);
			// Precision comes from the row's own entry in statusColors, e.g. an instrument with
			// precision 2 formats 12.5 as 12.50 (subject to the format's pattern), while unknown
			// instruments use 4.
			DecimalFormat formatter = BaseActivity.createDecimalFormat(statusColors[selectedTab][position]);
			for (; k < 8; k++) {
				// Example: visibleColumnCount 4 and firstRow 2 show row[3], row[4] and row[5] in
				// columns 1 to 3 and hide columns 4 to 7.
				if (k < visibleColumnCount) {
					columnViews[k].setVisibility(View.VISIBLE);
					columnViews[k].setTextColor(textColor);
					columnViews[k].setTextSize(textSize);
					// Null cells become an empty string so the toString fallback below cannot fail
					// on them.
					Object obj = row[(k + firstRow)];
					if (obj == null)
						obj = "";
					if ((obj instanceof Double)) {
						double value = (Double) obj;
						columnViews[k].setText(formatter.format(value));
						columnViews[k].setGravity(Gravity.CENTER);
					} else if ((obj instanceof Float)) {
						float floatObj = (Float) obj;
						columnViews[k].setGravity(Gravity.CENTER);
						columnViews[k].setText(formatter.format(floatObj));
					} else if ((obj instanceof Integer)) {
						int integer = (Integer) obj;
						columnViews[k].setGravity(Gravity.CENTER);
						// Integer cells ignore the per-order precision and use the zero-decimal
						// integerFormat built in onCreate.
						columnViews[k].setText(integerFormat.format(integer));
					} else {
						columnViews[k].setGravity(Gravity.CENTER);
						columnViews[k].setText(obj.toString());
					}
				} else
					columnViews[k].setVisibility(View.GONE);
			}
			return layout;
		}
	}

	/**
	 * Shows progress dialog 68 first so that the callback's dismissDialog(68) has something to
	 * close; each call replaces loadTask, so the cancel button only reaches the latest task.
	 */
	private void loadOrders() {
		showDialogIfActive(this, 68);
		loadTask = new WatchListTask(ordersCallback, orderSource);
		loadTask.execute(new String[0]);
	}

	/**
	 * Must run after setContentView and before applyTheme, refreshColumns or any listener setup,
	 * since those use the views bound here.
	 */
	private void bindViews() {
		tabsLayout = ((LinearLayout) findViewById(R.id.btnTabsLL));
		bottomView = ((LinearLayout) findViewById(R.id.tradeBottomView));
		orderList = ((ListView) findViewById(R.id.lvOrderList));
		ct = ((CustomTabView) findViewById(R.id.customTabView));
		tickerView = ((TickerView) findViewById(R.id.tickerV));
		titleButton = ((Button) findViewById(R.id.tradePageTitleBtn));
		leftButton = ((ImageButton) findViewById(R.id.tradeLeftBtn));
		rightButton = ((ImageButton) findViewById(R.id.tradeRightBtn));
		firstTabButton = ((Button) findViewById(R.id.btn0));
		secondTabButton = ((Button) findViewById(R.id.btn1));
		thirdTabButton = ((Button) findViewById(R.id.btn2));
		headerLayout = ((LinearLayout) findViewById(R.id.llOrderListHeader));
		columnViews = new TextView[8];
		columnViews[0] = ((TextView) headerLayout.findViewById(R.id.column0));
		columnViews[1] = ((TextView) headerLayout.findViewById(R.id.column1));
		columnViews[2] = ((TextView) headerLayout.findViewById(R.id.column2));
		columnViews[3] = ((TextView) headerLayout.findViewById(R.id.column3));
		columnViews[4] = ((TextView) headerLayout.findViewById(R.id.column4));
		columnViews[5] = ((TextView) headerLayout.findViewById(R.id.column5));
		columnViews[6] = ((TextView) headerLayout.findViewById(R.id.column6));
		columnViews[7] = ((TextView) headerLayout.findViewById(R.id.column7));
		columnImageView = (ImageView) headerLayout.findViewById(R.id.columnImage);
		// Portrait-style mode 0 keeps the bottom bar and tab view and allows up to 4 columns.
		if (layoutMode == 0) {
			columnCount = 4;
			bottomView.setVisibility(View.VISIBLE);
			ct.setVisibility(View.VISIBLE);
		} else {
			ViewGroup.LayoutParams layoutParams = tabsLayout.getLayoutParams();
			// Integer arithmetic shrinks the tab strip to two thirds, e.g. a height of 90 becomes
			// 90 / 3 * 2 = 60.
			layoutParams.height = (layoutParams.height / 3 * 2);
			firstTabButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			secondTabButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			thirdTabButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			columnCount = 6;
			bottomView.setVisibility(View.GONE);
			ct.setVisibility(View.GONE);
		}
	}

	/**
	 * Styles the list background and the eight header columns; row cells take their own colours
	 * and sizes in getView.
	 */
	private void applyTheme(ThemeManager theme) {
		orderList.setBackgroundColor(theme.getListBackground());
		headerLayout.setBackgroundColor(theme.getHeaderBackground());
		for (int k = 0; k < columnViews.length; k++) {
			columnViews[k].setTextColor(theme.getTextColor());
			columnViews[k].setTextSize(theme.getTextSize(this));
		}
	}

	/**
	 * Recomputes how many columns fit and relabels the header for the current firstRow; called on
	 * resume, after each load and after each horizontal scroll.
	 */
	public void refreshColumns() {
		// The requested count is columnCount from bindViews, which NetworkUtils.clampDensityLevel
		// adjusts for this activity before the header cap below.
		visibleColumnCount = NetworkUtils.clampDensityLevel(this, columnCount);
		String[][] headers = ViopStrings.getContractHeaders(true);
		// Scroll bounds in onClick use this value, so a different header set also changes how far
		// the user can scroll.
		totalRowCount = headers.length;
		if (headers.length < visibleColumnCount)
			visibleColumnCount = headers.length;
		// Header columns past the visible count are hidden here; getView hides the matching row
		// cells.
		for (int k = visibleColumnCount; k < 8; k++)
			columnViews[k].setVisibility(View.GONE);
		columnViews[0].setText(headers[0][BaseActivity.languageIndex]);
		// Header k shows headers[firstRow + k], the same offset getView uses for row cells, so
		// labels line up with values.
		for (int k = 1; k < visibleColumnCount; k++)
			columnViews[k].setText(headers[(firstRow + k)][BaseActivity.languageIndex]);
		// The header icon is set per tab below but kept invisible.
		columnImageView.setVisibility(View.INVISIBLE);
		switch (selectedTab) {
		case 0:
			columnImageView.setImageResource(ThemeManager.getCurrent().getSortIconResId());
			break;
		case 1:
			columnImageView.setImageResource(R.drawable.proceed);
			break;
		case 2:
			columnImageView.setImageResource(R.drawable.proceed);
		}
	}

	@Override
	public void onClick(View view) {
		// Each tab button marks itself active and the other two passive, then switches
		// displayedOrders; firstRow and the loaded data are kept.
		if (view.equals(firstTabButton)) {
			firstTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_active);
			secondTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
			thirdTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
			firstTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementActiveTabFg));
			secondTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
			thirdTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
			selectedTab = 0;
			displayedOrders = tab0Orders;
			adapter.notifyDataSetChanged();
		} else if (view.equals(secondTabButton)) {
			firstTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
			secondTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_active);
			thirdTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
			firstTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
			secondTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementActiveTabFg));
			thirdTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
			selectedTab = 1;
			displayedOrders = tab1Orders;
			adapter.notifyDataSetChanged();
		} else if (view.equals(thirdTabButton)) {
			secondTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
			firstTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
			thirdTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_active);
			firstTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
			secondTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
			thirdTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementActiveTabFg));
			selectedTab = 2;
			displayedOrders = tab2Orders;
			adapter.notifyDataSetChanged();
		}
		// Left and right move the column window by one; the header is relabelled by refreshColumns
		// after the list is told to redraw.
		if (view.equals(leftButton)) {
			if (firstRow > 0) {
				firstRow -= 1;
				adapter.notifyDataSetChanged();
				refreshColumns();
			}
		} else if (view.equals(rightButton)) {
			// The window stops once its last column reaches the last header, e.g. 10 headers and 4
			// visible columns allow firstRow up to 6. The title button reloads the orders.
			if (firstRow < totalRowCount - visibleColumnCount) {
				firstRow += 1;
				adapter.notifyDataSetChanged();
				refreshColumns();
			}
		} else if (view.equals(titleButton))
			loadOrders();
	}

	/**
	 * Sets up views, listeners and the adapter once; order data is loaded in onResume instead, so
	 * it is fetched again each time the screen returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before bindViews, which chooses the layout and column count from it.
		layoutMode = NetworkUtils.getOrientation(this);
		setContentView(R.layout.trade_ordermanagement_main);
		bindViews();
		integerFormat = BaseActivity.createDecimalFormat(0);
		ct.attach(this);
		tickerView.setItemCount(BaseActivity.lastStatus);
		((ImageView) findViewById(R.id.tickerlefticon)).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				About.start(ViopOrderManagementActivity.this);
			}
		});
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleButton.setOnClickListener(this);
		firstTabButton.setOnClickListener(this);
		secondTabButton.setOnClickListener(this);
		thirdTabButton.setOnClickListener(this);
		adapter = new OrderListAdapter();
		orderList.setAdapter(adapter);
		orderList.setOnItemClickListener(this);
		applyTheme(ThemeManager.getCurrent());
		// When the session flag is not set, a SymbolListTask for the selected account runs under
		// dialog 77; its callback only dismisses that dialog.
		if (!SessionManager.getInstance().flagged) {
			showDialogIfActive(this, 77);
			new SymbolListTask(new Callback<HashMap<String, SecurityGroup>, Object>() {
				@Override
				public void invoke(ServiceResult result, HashMap<String, SecurityGroup> groups, Object[] values) {
					try {
						dismissDialog(77);
					} catch (Exception e) {
					}
				}
			}, SessionManager.getInstance().getSelectedAccount()).execute(new String[0]);
		}
	}

	/**
	 * Dialog 69 is the replace menu; its buttons are filled in onPrepareDialog because they depend
	 * on selectedOrder. Dialog 68 and others come from the base activity.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case 69:
			Dialog dialog = new ReplaceMenuDialog(this);
			dialog.setTitle(texts[18][BaseActivity.languageIndex]);
			return dialog;
		case 68:
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Details open only in layoutMode 0; in the compact layout row taps do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (layoutMode != 0)
			return;
		// The tapped order is passed to ViopOrderDetailsActivity through
		// DefaultApplication.askDepth rather than the intent.
		Intent intent = new Intent(this, ViopOrderDetailsActivity.class);
		((DefaultApplication) getApplication()).askDepth = adapter.getItem(position);
		startActivity(intent);
	}

	/**
	 * Runs each time a managed dialog is shown, so the menu is rebuilt for whatever selectedOrder
	 * is at that moment.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 69:
			// reset clears earlier buttons before the three slots are set again: cancel, modify,
			// and a close button with no listener.
			final ReplaceMenuDialog menuDialog = (ReplaceMenuDialog) dialog;
			menuDialog.reset();
			menuDialog.setButton(0, texts[24][BaseActivity.languageIndex], R.drawable.selector_btn_red,
					new View.OnClickListener() {
						@Override
						public void onClick(View argument) {
							// Cancel hands selectedOrder to ViopOrderCancelConfirmationActivity
							// through DefaultApplication.openDepth.
							Intent intent = new Intent(ViopOrderManagementActivity.this,
									ViopOrderCancelConfirmationActivity.class);
							((DefaultApplication) getApplication()).openDepth = selectedOrder;
							startActivity(intent);
						}
					});
			menuDialog.setButton(1, texts[161][BaseActivity.languageIndex], R.drawable.selector_btn_green,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Modify hands selectedOrder to ViopOrderModifyActivity through
							// DefaultApplication.marginInfo.
							Intent intent = new Intent(ViopOrderManagementActivity.this, ViopOrderModifyActivity.class);
							((DefaultApplication) getApplication()).marginInfo = selectedOrder;
							startActivity(intent);
						}
					});
			menuDialog.setButton(2, texts[26][BaseActivity.languageIndex], R.drawable.selector_btn_black, null);
			break;
		case 68:
			// Dialog 68 is assumed to be a ProgressDialog whose neutral button already exists,
			// since getButton's result is used without a null check.
			final ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage(translations[71][BaseActivity.languageIndex] + "...");
			// The neutral button closes the dialog and cancels the running load,
			// if there is one that is not already cancelled.
			progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog.dismiss();
					if ((loadTask == null) || (loadTask.isCancelled()))
						return;
					loadTask.cancel(true);
				}
			});
			progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[16][BaseActivity.languageIndex]);
		}
	}

	/**
	 * Restores the order saved in onSaveInstanceState so the replace menu still acts on it after
	 * recreation.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedOrder = ((DefaultApplication) getApplication()).bidDepth;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Without a session the activity closes and opens TradeLogin, so no order load is
		// attempted.
		if(!SessionManager.getInstance().isLoggedIn()) {
			finish();
			Intent intent = new Intent(this, TradeLogin.class);
			startActivity(intent);
			return;
		}
		// The account is re-read on every resume, so a change of selected account is picked up
		// before the reload below.
		orderSource = SessionManager.getInstance().getSelectedAccount();
		titleButton.setText(texts[85][BaseActivity.languageIndex]);
		firstTabButton.setText(texts[19][BaseActivity.languageIndex]);
		secondTabButton.setText(texts[20][BaseActivity.languageIndex]);
		thirdTabButton.setText(texts[21][BaseActivity.languageIndex]);
		refreshColumns();
		loadOrders();
	}

	/**
	 * Pairs with onRestoreInstanceState: the selected order is kept on the application object, not
	 * in the Bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		((DefaultApplication) getApplication()).bidDepth = selectedOrder;
	}
}
