/*
 * Shows the selected trading account's orders in three tabs of a table that scrolls sideways, and
 * offers actions on a single order. onResume calls refreshRows and then loadOrders. loadOrders
 * shows progress dialog 68 and runs a SessionTask; its callback splits the orders with
 * Order.groupByStatus into three arrays, stores them on the TradeSession and in the tab fields,
 * and starts a ServerTimeTask whose orders are appended to those same arrays. Header titles and
 * row cells share displayedOrders, scrollOffset and visibleRowCount, which the tab and arrow
 * buttons change. Tapping a row icon on tab 0 sets selectedOrder and opens menu dialog 69, whose
 * buttons pass the order to other activities through fields on DefaultApplication.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import app.network.task.ServerTimeTask;
import app.network.task.SessionTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.trade.model2.OrderSide;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.model.ReplaceMenuDialog;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

/**
 * Implements both listeners itself. onClick serves the tab, arrow and title buttons, and
 * onItemClick serves row taps on the list.
 */
public class IseOrderManagementActivity extends TradeActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

  private ListView orderListView;
  private LinearLayout orderListHeader;
  private LinearLayout tabsLayout;
  private LinearLayout bottomView;
  private Button titleButton;
  private ImageButton leftButton;
  private ImageButton rightButton;
  private Button firstTabButton;
  private Button secondTabButton;
  private Button thirdTabButton;
  /**
   * Holds the eight header slots filled in bindViews. Slot 0 always shows the first title, and
   * slots 1 to 7 are shifted by scrollOffset.
   */
  private TextView[] columnViews; //kolon textview’ları tutan dizi
  private ImageView columnImage;

  public static String exchangeType = "BORSATIPIX";

  private IseOrderManagementActivity.OrderAdapter orderAdapter;

  /**
   * Points at one of the three tab arrays, picked by selectedTab. It stays null until the first
   * successful load, and the adapter then reports zero rows.
   */
  private Order[] displayedOrders;
  private Order[] firstTabOrders;
  private Order[] secondTabOrders;
  private Order[] thirdTabOrders;
  private Order selectedOrder;

  /**
   * refreshRows sets this to the number of titles for the current tab (17 or 15). The right arrow
   * uses it as the upper bound of scrollOffset + visibleRowCount.
   */
  private int rowCount = 0; //emir listesindeki toplam kolon sayısı
  /**
   * Comes from NetworkUtils.clampDensityLevel and is capped at the title count. Header and rows
   * hide every slot at or above it.
   */
  private int visibleRowCount; //görünür kolon sayısı
  /**
   * Set to 4 when screenSizeClass is 0 and to 6 otherwise. It feeds the visible column calculation
   * in refreshRows.
   */
  private int columnCount = 4; //ekranda gösterilecek kolon sayısı
  /**
   * Value 0, 1 or 2. It picks the order array, the title set and the row icon, and only tab 0 rows
   * open the action menu.
   */
  private int selectedTab = 0;
  /**
   * Kept between 0 and rowCount - visibleRowCount by the arrow buttons and by the clamp in
   * refreshRows.
   */
  private int scrollOffset = 0; //kolonları sağa/sola kaydırmaya yarar, başlangıç konumu 0’dır

  /**
   * One int array per tab, taken from resolveColors on the orders' display symbols. A full load
   * replaces it, and the ServerTimeTask callback appends to each array.
   */
  private int[][] columnTypes;

  /**
   * Grouped format with zero fraction digits, built in onCreate and used for Integer cells.
   */
  private DecimalFormat formatter;

  /**
   * Kept so the neutral button of progress dialog 68 can cancel the load that is running.
   */
  private SessionTask orderLoadTask;

  /**
   * Static, set in onCreate from NetworkUtils.getOrientation before bindViews reads it. Value 0
   * means four columns, a visible bottom bar and custom tab view, and row taps that open the
   * detail screen.
   */
  public static int screenSizeClass;

  /**
   * Handles the SessionTask result. A follow-up ServerTimeTask starts first, without checking the
   * status, and then the primary result is applied to the tabs.
   */
  private Callback<Object, Order> loadCallback = new Callback<Object, Order>() {
    @Override
    public void invoke(ServiceResult serviceResult, Object o, Order[] orders) {
      // Runs for each primary result. When it succeeds, its orders are appended to the current tab
      // arrays instead of replacing them.
      final ServerTimeTask task = new ServerTimeTask(new Callback<Object, Order>() {
        @Override
        public void invoke(ServiceResult serviceResult, Object o, Order[] allOrders) {
          try {
            // dismissDialog throws if dialog 68 was never shown through the dialog manager, so
            // that exception is swallowed here.
            dismissDialog(68);
          } catch (Exception ignored) {
          }

          // Only status 1 with a non-empty order array changes anything. In every other case the
          // tabs keep what they show.
          if (serviceResult != null && serviceResult.getStatus() == 1) {

            if (allOrders != null && allOrders.length > 0) {
              try {
                // Index 0, 1 and 2 of the grouping line up with the first, second and third tab,
                // matching how the primary load assigns them below.
                final Order[][] groupedOrders = Order.groupByStatus(allOrders);

                final int[][] columnIds;
                columnIds = new int[3][];

                // Color ids are resolved per group from display symbols, in the same order as the
                // orders, so that id k belongs to order k of that group.
                Order[] group0 = groupedOrders[0];
                String[] symbols0 = new String[group0.length];
                for (int i = 0; i < group0.length; i++) {
                  symbols0[i] = group0[i].getDisplaySymbol();
                }
                columnIds[0] = resolveColors(symbols0, IseOrderManagementActivity.this, 2);

                Order[] group1 = groupedOrders[1];
                String[] symbols1 = new String[group1.length];
                for (int i = 0; i < group1.length; i++) {
                  symbols1[i] = group1[i].getDisplaySymbol();
                }
                columnIds[1] = resolveColors(symbols1, IseOrderManagementActivity.this, 2);

                Order[] group2 = groupedOrders[2];
                String[] symbols2 = new String[group2.length];
                for (int i = 0; i < group2.length; i++) {
                  symbols2[i] = group2[i].getDisplaySymbol();
                }
                columnIds[2] = resolveColors(symbols2, IseOrderManagementActivity.this, 2);

                // ek sorgudan gelen emirler mevcut listelerin sonuna eklenir
                ArrayList<Order> activeOrders = new ArrayList<>();
                ArrayList<Order> modeOrders = new ArrayList<>();
                ArrayList<Order> mergedAllOrders = new ArrayList<>();

                // Existing tab orders go first so that rows already on screen keep their
                // positions. A null tab array throws here, and the catch below drops the whole
                // merge.
                for (Order order : firstTabOrders) {
                  activeOrders.add(order);
                }
                for (Order order : groupedOrders[0]) {
                  activeOrders.add(order);
                }

                for (Order order : secondTabOrders) {
                  modeOrders.add(order);
                }
                for (Order order : groupedOrders[1]) {
                  modeOrders.add(order);
                }

                for (Order order : thirdTabOrders) {
                  mergedAllOrders.add(order);
                }
                for (Order order : groupedOrders[2]) {
                  mergedAllOrders.add(order);
                }

                // Copies each list back into a new array. For example, 3 existing active orders
                // plus 2 new ones give a 5-element firstTabOrders.
                firstTabOrders = new Order[activeOrders.size()];
                for (int i = 0; i < activeOrders.size(); i++) {
                  firstTabOrders[i] = activeOrders.get(i);
                }

                secondTabOrders = new Order[modeOrders.size()];
                for (int i = 0; i < modeOrders.size(); i++) {
                  secondTabOrders[i] = modeOrders.get(i);
                }

                thirdTabOrders = new Order[mergedAllOrders.size()];
                for (int i = 0; i < mergedAllOrders.size(); i++) {
                  thirdTabOrders[i] = mergedAllOrders.get(i);
                }

                // Writes the merged arrays back to the session so that later reads from
                // getTradeService see the appended orders too.
                getTradeService().setActiveOrders(firstTabOrders);
                getTradeService().setClosedOrders(secondTabOrders);
                getTradeService().setAllOrders(thirdTabOrders);

                // The tab fields now reference new arrays, so displayedOrders must be pointed at
                // one again or the adapter would keep showing the old array.
                switch (selectedTab) {
                  case 0:
                    displayedOrders = firstTabOrders;
                    break;
                  case 1:
                    displayedOrders = secondTabOrders;
                    break;
                  case 2:
                    displayedOrders = thirdTabOrders;
                    break;
                }

                ArrayList<Integer> columnIds1 = new ArrayList<>();
                ArrayList<Integer> columnIds2 = new ArrayList<>();
                ArrayList<Integer> columnIds3 = new ArrayList<>();

                // Appends the new color ids after the existing ones in each tab. This keeps
                // columnTypes indices matched with the merged order arrays built above.
                for (int i : columnTypes[0]) {
                  columnIds1.add(i);
                }
                for (int i : columnIds[0]) {
                  columnIds1.add(i);
                }

                for (int i : columnTypes[1]) {
                  columnIds2.add(i);
                }
                for (int i : columnIds[1]) {
                  columnIds2.add(i);
                }

                for (int i : columnTypes[2]) {
                  columnIds3.add(i);
                }
                for (int i : columnIds[2]) {
                  columnIds3.add(i);
                }

                columnTypes[0] = new int[columnIds1.size()];
                for (int i = 0; i < columnIds1.size(); i++) {
                  columnTypes[0][i] = columnIds1.get(i);
                }

                columnTypes[1] = new int[columnIds2.size()];
                for (int i = 0; i < columnIds2.size(); i++) {
                  columnTypes[1][i] = columnIds2.get(i);
                }

                columnTypes[2] = new int[columnIds3.size()];
                for (int i = 0; i < columnIds3.size(); i++) {
                  columnTypes[2][i] = columnIds3.get(i);
                }

                // Redraws the list with the merged data. Header titles do not change because the
                // tab is the same.
                orderAdapter.notifyDataSetChanged();

              } catch (Exception ignored) {
              }
            }
          }
        }
      }, SessionManager.getInstance().getSelectedAccount());
      // Executed before the primary result is processed below.
      task.execute();
      // The primary result replaces all three tabs at once, unlike the merge path above.
      if (serviceResult.getStatus() == 1) {

        // The groups go into the session first, and the tab fields are then read back from the
        // session getters.
        Order[][] groupedOrders = Order.groupByStatus(orders);

        getTradeService().setActiveOrders(groupedOrders[0]);
        getTradeService().setClosedOrders(groupedOrders[1]);
        getTradeService().setAllOrders(groupedOrders[2]);

        final int[][] columnIds;
        columnIds = new int[3][];

        // Resolves colors for each group from the session arrays just stored, using the same mode
        // 2 as the merge path.
        Order[] activeList = getTradeService().getActiveOrders();
        String[] activeSymbols = new String[activeList.length];
        for (int i = 0; i < activeList.length; i++) {
          activeSymbols[i] = activeList[i].getDisplaySymbol();
        }
        columnIds[0] = resolveColors(activeSymbols, IseOrderManagementActivity.this, 2);

        Order[] modeList = getTradeService().getClosedOrders();
        String[] modeSymbols = new String[modeList.length];
        for (int i = 0; i < modeList.length; i++) {
          modeSymbols[i] = modeList[i].getDisplaySymbol();
        }
        columnIds[1] = resolveColors(modeSymbols, IseOrderManagementActivity.this, 2);

        Order[] allList = getTradeService().getAllOrders();
        String[] allSymbols = new String[allList.length];
        for (int i = 0; i < allList.length; i++) {
          allSymbols[i] = allList[i].getDisplaySymbol();
        }
        columnIds[2] = resolveColors(allSymbols, IseOrderManagementActivity.this, 2);

        // All three tab fields take the session arrays, and then displayedOrders is pointed at the
        // array for the current tab.
        thirdTabOrders = getTradeService().getAllOrders();
        firstTabOrders = getTradeService().getActiveOrders();
        secondTabOrders = getTradeService().getClosedOrders();

        switch (selectedTab) {
          case 0:
            displayedOrders = firstTabOrders;
            break;
          case 1:
            displayedOrders = secondTabOrders;
            break;
          case 2:
            displayedOrders = thirdTabOrders;
            break;
        }

        // Replaces columnTypes as a whole, so ids appended by an earlier ServerTimeTask merge are
        // dropped.
        columnTypes = columnIds;
        orderAdapter.notifyDataSetChanged();
      } else {
        // On failure the previous lists stay on screen, and dialog 66 shows message.
        message = ErrorMessages.fromResult(serviceResult);
        showDialogIfActive(IseOrderManagementActivity.this, 66);
      }
    }
  };

  /**
   * Shows progress dialog 68 and starts a new SessionTask with loadCallback. It runs on every
   * resume and on taps of the title button, and each call replaces the orderLoadTask reference.
   */
  private void loadOrders() {
    showDialogIfActive(IseOrderManagementActivity.this, 68);
    orderLoadTask = new SessionTask(loadCallback, getTradeService());
    orderLoadTask.execute();
  }

  /**
   * Must run after setContentView. It also assigns the inherited ct and tickerView fields that
   * onCreate uses afterwards.
   */
  private void bindViews() {
    tabsLayout = (LinearLayout) findViewById(R.id.btnTabsLL);
    bottomView = (LinearLayout) findViewById(R.id.tradeBottomView);
    orderListView = (ListView) findViewById(R.id.lvOrderList);
    ct = (CustomTabView) findViewById(R.id.customTabView);
    tickerView = (TickerView) findViewById(R.id.tickerV);
    titleButton = (Button) findViewById(R.id.tradePageTitleBtn);
    leftButton = (ImageButton) findViewById(R.id.tradeLeftBtn);
    rightButton = (ImageButton) findViewById(R.id.tradeRightBtn);
    firstTabButton = (Button) findViewById(R.id.btn0);
    secondTabButton = (Button) findViewById(R.id.btn1);
    thirdTabButton = (Button) findViewById(R.id.btn2);
    orderListHeader = (LinearLayout) findViewById(R.id.llOrderListHeader);

    // Eight header slots, matching the eight cell views of each row in the adapter.
    columnViews = new TextView[8];
    columnViews[0] = (TextView) orderListHeader.findViewById(R.id.column0);
    columnViews[1] = (TextView) orderListHeader.findViewById(R.id.column1);
    columnViews[2] = (TextView) orderListHeader.findViewById(R.id.column2);
    columnViews[3] = (TextView) orderListHeader.findViewById(R.id.column3);
    columnViews[4] = (TextView) orderListHeader.findViewById(R.id.column4);
    columnViews[5] = (TextView) orderListHeader.findViewById(R.id.column5);
    columnViews[6] = (TextView) orderListHeader.findViewById(R.id.column6);
    columnViews[7] = (TextView) orderListHeader.findViewById(R.id.column7);
    columnImage = (ImageView) orderListHeader.findViewById(R.id.columnImage);

    // A value of 0 keeps four columns and shows the bottom bar and custom tab view. Any other
    // value hides both and widens the table to six columns.
    if (screenSizeClass == 0) {
      columnCount = 4;
      bottomView.setVisibility(View.VISIBLE);
      ct.setVisibility(View.VISIBLE);
    } else {
      // Integer math shrinks the tab bar to about two thirds of its height, for example 90 becomes
      // 60 and 100 becomes 66.
      tabsLayout.getLayoutParams().height = tabsLayout.getLayoutParams().height / 3 * 2;
      // Removes the icons from the tab buttons so that they fit the shorter bar.
      firstTabButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      secondTabButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      thirdTabButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      columnCount = 6;
      bottomView.setVisibility(View.GONE);
      ct.setVisibility(View.GONE);
    }
  }



  /**
   * Reads the selected account from SessionManager on every call instead of caching it.
   */
  private TradeSession getTradeService() {
    return SessionManager.getInstance().getSelectedAccount();
  }

  private void applyTheme(ThemeManager themeManager) { //tema renkleri ve yazı boyutları view’lara atanır
    orderListView.setBackgroundColor(themeManager.getListBackgroundColor());
    orderListHeader.setBackgroundColor(themeManager.getHeaderBackgroundColor());
    // Styles all eight slots, including those that refreshRows later hides.
    for (int i = 0; i < columnViews.length; i++) {
      columnViews[i].setTextColor(themeManager.getHeaderTextColor()); //header yazilarinin rengini ayarlar
      columnViews[i].setTextSize(themeManager.getHeaderTextSize(IseOrderManagementActivity.this));
    }
  }

  /**
   * Each entry is {Turkish, English}, picked by languageIndex. Titles are aligned by position with
   * Order.toRow values, since header and rows both read index i + scrollOffset. Counts: tab 0
   * gives 17, tab 1 gives 17, tab 2 gives 15.
   */
  public String[][] buildColumnTitles() {
    final ArrayList<String[]> titles = new ArrayList<>();

    // The first four titles are shared by all tabs. Index 0 stays fixed on screen and the rest
    // scroll.
    titles.add(new String[]{"Hisse", "Stock"});
    titles.add(new String[]{"A/S", "B/S"});
    titles.add(new String[]{"Adet", "Quantity"});
    titles.add(new String[]{"Fiyat", "Price"});
    // Price Type sits at index 4 on tabs 1 and 2 (as Order.toRow puts it) and 16 (last) on tab 0.
    if (selectedTab != 0)
      titles.add(new String[] { "Fiyat Tipi", "Price Type"});
    // Tab 2 leaves out these two titles, which is why it has 15 titles instead of 17.
    if (selectedTab != 2) {
      titles.add(new String[]{"G.Fiyat", "R.Price"});
      titles.add(new String[]{"Kalan", "R.Quantity"});
    }

    titles.add(new String[] { "G\u00f6r\u00fcnen Adet", "Visible Quantity" });
    titles.add(new String[] { "Durum", "Status" });

    titles.add(new String[] { "Ana Emir", "Chain Order Ref." });


    titles.add(new String[] { "Ref.No", "Ref.No" });
    titles.add(new String[] { "Tutar", "Amount" });
    titles.add(new String[] { "G.Tutar", "R.Amount" });
    titles.add(new String[] { "S\u00fcre Tipi", "Validity Type" });
    titles.add(new String[] { "Ge\u00e7erlilik Tarihi", "Validity Date" });
    titles.add(new String[] { "Valor Tarihi", "Valor Date" });
    titles.add(new String[] { "G\u00f6nderilme Tarihi", "Order Date" });

    if (selectedTab == 0)
      titles.add(new String[]{"Fiyat Tipi", "Price Type"});



    // Any array size works for toArray here; the result length always equals the number of titles
    // added above.
    return titles.toArray(new String[titles.size()][2]);
  }

  /**
   * Recomputes the visible slot count and the title set for the current tab, then clamps
   * scrollOffset and writes the header. Call it after any change of selectedTab or scrollOffset so
   * the header matches the rows the adapter draws.
   */
  public void refreshRows() {
    visibleRowCount = NetworkUtils.clampDensityLevel(this, columnCount);
    final String[][] columnTitles = buildColumnTitles();
    rowCount = columnTitles.length;
    if (columnTitles.length < visibleRowCount) {
      visibleRowCount = columnTitles.length;
    }
    for (int i = visibleRowCount; i < columnViews.length; i++) {
      columnViews[i].setVisibility(View.GONE);
    }

    // Keeps the last visible title inside the list. With 15 titles, 6 visible and an offset of 10,
    // 10 + 6 > 15, so the offset becomes 9.
    if (scrollOffset + visibleRowCount > rowCount) {
      scrollOffset = rowCount - visibleRowCount;
    }

    // ilk kolon sabit kalır, diğerleri scrollOffset kadar kaydırılır
    columnViews[0].setText(columnTitles[0][languageIndex]);
    // Slot i shows title i + scrollOffset. With an offset of 2 and 4 slots, the header shows
    // titles 0, 3, 4 and 5.
    for (int i = 1; i < visibleRowCount; i++) {
      columnViews[i].setText(columnTitles[i + scrollOffset][languageIndex]);
    }

    // INVISIBLE keeps the image's layout space, so header columns stay lined up with rows that
    // show an icon in that place.
    columnImage.setVisibility(View.INVISIBLE);

    switch (selectedTab) {
      case 0:
        columnImage.setImageResource(ThemeManager.getInstance().getMenuIconResource());
        break;
      case 1:
      case 2:
        columnImage.setImageResource(R.drawable.proceed);
        break;
    }
  }

  /**
   * Tab buttons restyle the three tabs, switch the array and redraw. The arrows move scrollOffset
   * within its range, and the title button reloads. Switching tabs keeps scrollOffset, so
   * refreshRows clamps it for the shorter tab 2, for example from 11 down to 9 when 6 slots are
   * visible.
   */
  @Override
  public void onClick(View v) {
    if (v.equals(firstTabButton)) {
      firstTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_active);
      secondTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
      thirdTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
      firstTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementActiveTabFg));
      secondTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
      thirdTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
      selectedTab = 0;
      // refreshRows runs before the redraw so that visibleRowCount and scrollOffset match the new
      // tab when the rows are built.
      displayedOrders = firstTabOrders;
      refreshRows();
      orderAdapter.notifyDataSetChanged();
    } else if (v.equals(secondTabButton)) {
      firstTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
      secondTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_active);
      thirdTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
      firstTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
      secondTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementActiveTabFg));
      thirdTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
      selectedTab = 1;
      displayedOrders = secondTabOrders;
      refreshRows();
      orderAdapter.notifyDataSetChanged();
    } else if (v.equals(thirdTabButton)) {
      firstTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
      secondTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_passive);
      thirdTabButton.setBackgroundResource(R.drawable.selector_trade_emir_tab_active);
      firstTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
      secondTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementPassiveTabFg));
      thirdTabButton.setTextColor(resources.getColor(R.color.traderOrderManagementActiveTabFg));
      selectedTab = 2;
      displayedOrders = thirdTabOrders;
      refreshRows();
      orderAdapter.notifyDataSetChanged();
    }

    // Kept apart from the tab chain because the arrow and title buttons are separate views from
    // the tab buttons.
    if (v.equals(leftButton)) {
      if (scrollOffset > 0) {
        scrollOffset--;
        orderAdapter.notifyDataSetChanged();
        refreshRows();
      }
    } else if (v.equals(rightButton)) {
      // Stops at the last offset where every visible slot still has a title. With 17 titles and 4
      // visible, that is offset 13.
      if (scrollOffset < rowCount - visibleRowCount) {
        scrollOffset++;
        orderAdapter.notifyDataSetChanged();
        refreshRows();
      }
    } else if (v.equals(titleButton)) {
      loadOrders();
    }
  }

  /**
   * screenSizeClass is set before bindViews because bindViews reads it. Data is not loaded here;
   * onResume loads it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.trade_ordermanagement_main);

    screenSizeClass = NetworkUtils.getOrientation(this);
    bindViews();

    // Zero fraction digits, because this format only renders Integer cells.
    formatter = createGroupedFormat(0);

    ct.attach(this);
    tickerView.setItemCount(lastStatus);

    final ImageView tickerLeftIcon = (ImageView) findViewById(R.id.tickerlefticon);
    tickerLeftIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        About.start(IseOrderManagementActivity.this);
      }
    });

    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    titleButton.setOnClickListener(this);

    // Makes the button backgrounds nearly transparent, 30 out of 255.
    titleButton.getBackground().setAlpha(30);
    leftButton.getBackground().setAlpha(30);
    rightButton.getBackground().setAlpha(30);

    firstTabButton.setOnClickListener(this);
    secondTabButton.setOnClickListener(this);
    thirdTabButton.setOnClickListener(this);

    // The adapter exists before the first load, and it reports zero rows while displayedOrders is
    // null.
    orderAdapter = new OrderAdapter();
    orderListView.setAdapter(orderAdapter);
    orderListView.setOnItemClickListener(this);

    // Runs after bindViews, because it styles the views that bindViews looks up.
    applyTheme(ThemeManager.getInstance());
  }

  @Override
  public Dialog onCreateDialog(int id) {
    switch (id) {
      case 69:
        final ReplaceMenuDialog menuDialog = new ReplaceMenuDialog(this);
        menuDialog.setTitle(texts[18][languageIndex]);
        return menuDialog;
      default:
        return super.onCreateDialog(id);
    }
  }

  /**
   * Opens the detail screen only when screenSizeClass is 0. The order goes through
   * DefaultApplication.modifyOrder and may be null if the position is out of range.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (screenSizeClass != 0)
      return;
    Intent i = new Intent(IseOrderManagementActivity.this, IseOrderDetailsActivity.class);
    ((DefaultApplication) getApplication()).modifyOrder = orderAdapter.getItem(position);
    startActivity(i);
  }

  /**
   * Runs each time a managed dialog is shown. That lets menu 69 rebuild its buttons for the
   * current selectedOrder after reset.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case 68:
        final ProgressDialog pd = (ProgressDialog) dialog;
        final String fmt = translations[71][languageIndex] + "...";
        pd.setMessage(fmt);
        // Replaces the neutral button's action so that it dismisses the dialog and cancels the
        // running load, if one exists and is not already cancelled.
        pd.getButton(ProgressDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            pd.dismiss();
            if (orderLoadTask != null && !orderLoadTask.isCancelled()) {
              orderLoadTask.cancel(true);
            }
          }
        });
        pd.getButton(ProgressDialog.BUTTON_NEUTRAL).setText(translations[16][languageIndex]);
        break;
      case 69:
        final ReplaceMenuDialog menuDialog = (ReplaceMenuDialog) dialog;
        menuDialog.reset();

        // BUY and SELL use the side's short label, SHORT_SELLING uses the fixed text "A.S.", and
        // every other side gives an empty label.
        String orderType = "";
        if (selectedOrder != null) {
          if (selectedOrder.getSide().equals(OrderSide.BUY)
            || selectedOrder.getSide().equals(OrderSide.SELL))
            orderType = selectedOrder.getSide().getShortLabel(languageIndex);
          else if (selectedOrder.getSide().equals(OrderSide.SHORT_SELLING))
            orderType = "A.S.";
          else
            orderType = "";
        }

        // Buttons are added in a fixed order, and each is skipped when its condition fails, so the
        // used slots stay contiguous. A cancelable, non-modifiable, non-derivative order gets 8
        // buttons, at indices 0 to 7.
        int btnIndex = 0;
        if (selectedOrder != null && selectedOrder.isCancelable()) {
          menuDialog.setButton(btnIndex++, texts[24][languageIndex], R.drawable.selector_btn_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (selectedOrder != null) {
                Intent singleOrderSelectIntent = new Intent(IseOrderManagementActivity.this, IseOrderCancelConfirmationActivity.class);
                // The order for the cancel screen is handed over through
                // DefaultApplication.limitOrder.
                singleOrderSelectIntent.putExtra("InstrumentMarket", "BIST Pay Piyasasi");
                ((DefaultApplication) getApplication()).limitOrder = selectedOrder;
                startActivity(singleOrderSelectIntent);
              }
            }
          });
        }
        if (selectedOrder != null && selectedOrder.isModifiable()) {
          menuDialog.setButton(btnIndex++, texts[45][languageIndex], R.drawable.selector_btn_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (selectedOrder != null) {
                Intent singleOrderSelectIntent = new Intent(IseOrderManagementActivity.this, IseOrderModifyActivity.class);
                ((DefaultApplication) getApplication()).cancelOrder = selectedOrder;
                startActivity(singleOrderSelectIntent);
              }
            }
          });
        }

        if(selectedOrder != null) {
          menuDialog.setButton(btnIndex++, texts[144][languageIndex] + " [" + selectedOrder.getDisplaySymbol() + " - " + orderType + "]",
            R.drawable.selector_btn_blue, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if(selectedOrder != null) {
                  Intent i = new Intent(IseOrderManagementActivity.this, IseMassOrderModifyActivity.class);
                  i.putExtra("TAG_MODIFY_TYPE", 1);

                  // Filters the tab 0 orders by the selected order's symbol and side, passing 0.0
                  // where the next button passes the order's price. The screen opens only if at
                  // least one order matches.
                  Order[] oarray = Order.filterOrders(
                    firstTabOrders,
                    selectedOrder.getDisplaySymbol(),
                    selectedOrder.getSide(),
                    0.0
                  );

                  ((DefaultApplication) getApplication()).orderArray = oarray;

                  if (oarray != null && oarray.length > 0) {
                    startActivity(i);
                  }
                }
              }
            });
        }

        if(selectedOrder != null) {
          // Same as the previous button, but it also shows the formatted price, passes it to the
          // filter, and starts the screen for result 25.
          menuDialog.setButton(btnIndex++, texts[144][languageIndex] + " [" + selectedOrder.getDisplaySymbol() + " - " + orderType

            + " - " + createGroupedFormat(DefaultApplication.getStockFractionCount()).format(selectedOrder.getPrice())
            + "]", R.drawable.selector_btn_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if(selectedOrder != null) {
                Intent i = new Intent(IseOrderManagementActivity.this, IseMassOrderModifyActivity.class);
                i.putExtra("TAG_MODIFY_TYPE", 1);

                Order[] oarray = Order.filterOrders(
                  firstTabOrders,
                  selectedOrder.getDisplaySymbol(),
                  selectedOrder.getSide(),
                  selectedOrder.getPrice()
                );

                ((DefaultApplication) getApplication()).orderArray = oarray;

                if(oarray != null && oarray.length > 0) {
                  startActivityForResult(i, 25);
                }
              }
            }
          });
        }

        // Shown only when the order's detail object is not a derivative. These two buttons use
        // TAG_MODIFY_TYPE 2 instead of 1.
        if(selectedOrder != null && !selectedOrder.getDetailObject().isDerivative()) {
          menuDialog.setButton(
            btnIndex++,
            texts[145][languageIndex] + " [" + selectedOrder.getDisplaySymbol() + " - " + orderType + "]",
            R.drawable.selector_btn_blue, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if(selectedOrder != null) {
                  Intent i = new Intent(IseOrderManagementActivity.this, IseMassOrderModifyActivity.class);
                  i.putExtra("TAG_MODIFY_TYPE", 2);

                  Order[] oarray = Order.filterOrders(
                    firstTabOrders,
                    selectedOrder.getDisplaySymbol(),
                    selectedOrder.getSide(),
                    0.0
                  );

                  ((DefaultApplication) getApplication()).orderArray = oarray;

                  if(oarray != null && oarray.length > 0) {
                    startActivity(i);
                  }
                }
              }
            });
        }

        if(selectedOrder != null && !selectedOrder.getDetailObject().isDerivative()) {
          menuDialog.setButton(btnIndex++, texts[145][languageIndex] + " [" + selectedOrder.getDisplaySymbol() + " - " + orderType
            + " - " + createGroupedFormat(DefaultApplication.getStockFractionCount()).format(selectedOrder.getPrice()) + "]",
            R.drawable.selector_btn_blue, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (selectedOrder != null) {
                  Intent i = new Intent(IseOrderManagementActivity.this, IseMassOrderModifyActivity.class);
                  i.putExtra("TAG_MODIFY_TYPE", 2);

                  Order[] oarray = Order.filterOrders(
                    firstTabOrders,
                    selectedOrder.getDisplaySymbol(),
                    selectedOrder.getSide(),
                    selectedOrder.getPrice()
                  );

                  ((DefaultApplication) getApplication()).orderArray = oarray;

                  if (oarray != null && oarray.length > 0) {
                    startActivity(i);
                  }
                }
              }
            });
        }

        // Opens a new order screen with isChainOrder set and the selected order in
        // DefaultApplication.sellOrder. This button passes true to putOrderExtras, and the next
        // one passes false.
        menuDialog.setButton(btnIndex++, texts[201][languageIndex], R.drawable.selector_btn_blue, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (selectedOrder != null) {
              Intent i = new Intent(IseOrderManagementActivity.this, IseNewOrderActivity.class);
              ((DefaultApplication) getApplication()).sellOrder = selectedOrder;
              i.putExtra("isChainOrder", true);
              IseNewOrderActivity.putOrderExtras(
                IseOrderManagementActivity.this,
                i,
                true,
                selectedOrder.getDisplaySymbol(),
                0,
                0.0);
              startActivityForResult(i, 25);
            }
          }
        });
        menuDialog.setButton(btnIndex++, texts[202][languageIndex], R.drawable.selector_btn_blue, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (selectedOrder != null) {
              Intent i = new Intent(IseOrderManagementActivity.this, IseNewOrderActivity.class);
              ((DefaultApplication) getApplication()).sellOrder = selectedOrder;
              i.putExtra("isChainOrder", true);
              IseNewOrderActivity.putOrderExtras(
                IseOrderManagementActivity.this, i,
                false,
                selectedOrder.getDisplaySymbol(),
                0,
                0.0);
              startActivityForResult(i, 25);
            }
          }
        });
        // Added last, with no click listener attached.
        menuDialog.setButton(btnIndex++, texts[26][languageIndex], R.drawable.selector_btn_blue, null);
        break;
    }
  }

  /**
   * selectedOrder comes back from the application field that onSaveInstanceState fills, not from
   * the Bundle.
   */
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    selectedOrder = ((DefaultApplication) getApplication()).priceOrder;
  }

  /**
   * Leaves at once when there is no login, before any text is set. Otherwise it relabels the
   * buttons, lays out the header for the current tab, and reloads, so returning from an order
   * screen shows fresh data.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (!SessionManager.getInstance().isLoggedIn()) {
      finish();
      return;
    }

    titleButton.setText(texts[85][languageIndex].toUpperCase(getCurrentLocale()));
    firstTabButton.setText(texts[19][languageIndex]);
    secondTabButton.setText(texts[20][languageIndex]);
    thirdTabButton.setText(texts[21][languageIndex]);


    refreshRows();
    loadOrders();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ((DefaultApplication) getApplication()).priceOrder = selectedOrder;
  }

  /**
   * Serves displayedOrders to the list. The try blocks turn a null array into zero rows and an
   * index out of range into a null item.
   */
  class OrderAdapter extends BaseAdapter {
    @Override
    public Order getItem(int i) {
      try {
        return displayedOrders[i];
      } catch (Exception ignored) {
        return null;
      }
    }

    @Override
    public int getCount() {
      try {
        return displayedOrders.length;
      } catch (Exception ignored) {
        return 0;
      }
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    /**
     * Builds a fresh row on every call. Each cell reads the same scrollOffset and visibleRowCount
     * as the header, so cell i matches header slot i.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
      LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.trade_row_layout_new, parent, false);

      TextView column0Tv = (TextView) row.findViewById(R.id.column0);
      TextView column1Tv = (TextView) row.findViewById(R.id.column1);
      TextView column2Tv = (TextView) row.findViewById(R.id.column2);
      TextView column3Tv = (TextView) row.findViewById(R.id.column3);
      TextView column4Tv = (TextView) row.findViewById(R.id.column4);
      TextView column5Tv = (TextView) row.findViewById(R.id.column5);
      TextView column6Tv = (TextView) row.findViewById(R.id.column6);
      TextView column7Tv = (TextView) row.findViewById(R.id.column7);
      ImageView iv = (ImageView) row.findViewById(R.id.columnImage);

      ThemeManager themeManager = ThemeManager.getInstance();
      switch (selectedTab) {
        case 0:
          iv.setImageResource(themeManager.getMenuIconResource());
          break;
        case 1:
        case 2:
          iv.setImageResource(R.drawable.proceed);
          break;
      }

      // Only tab 0 icons respond. The final position is captured so that the tap selects the order
      // drawn in this row.
      if(selectedTab == 0) {
        iv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectedOrder = getItem(position);
            showDialogIfActive(IseOrderManagementActivity.this, 69);
          }
        });
      }

      float textSize = themeManager.getRowTextSize(IseOrderManagementActivity.this);
      int textColor = themeManager.getRowTextColor();

      TextView[] columnTextViews = {column0Tv, column1Tv, column2Tv, column3Tv, column4Tv, column5Tv, column6Tv, column7Tv};
      // toRow values follow the title order from buildColumnTitles. Cell 0 shows vals[0], and cell
      // i shows vals[i + scrollOffset].
      Object[] vals = getItem(position).toRow(languageIndex);
      columnTextViews[0].setText(vals[0].toString());
      columnTextViews[0].setTextColor(textColor);
      columnTextViews[0].setTextSize(textSize);

      DecimalFormat format1 = createGroupedFormat(DefaultApplication.getStockFractionCount());

      for (int i = 1; i < columnTextViews.length; i++) {
        if (i < visibleRowCount) {
          columnTextViews[i].setVisibility(View.VISIBLE);
          columnTextViews[i].setTextColor(textColor);
          columnTextViews[i].setTextSize(textSize);

          Object obj = vals[i + scrollOffset];

          // Doubles and Floats use the stock fraction count and Integers use the zero-fraction
          // formatter, all right-aligned. Any other value is centered as text.
          if (obj instanceof Double) {
            double d = (double) obj;
            columnTextViews[i].setText(format1.format(d));
            columnTextViews[i].setGravity(Gravity.RIGHT);
          } else if (obj instanceof Float) {
            float f = (float) obj;
            columnTextViews[i].setGravity(Gravity.RIGHT);
            columnTextViews[i].setText(format1.format(f));
          } else if(obj instanceof Integer) {
            int l = (int) obj;
            columnTextViews[i].setGravity(Gravity.RIGHT);
            columnTextViews[i].setText(formatter.format(l));
          } else {
            columnTextViews[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            columnTextViews[i].setText(obj.toString());
          }
        } else {
          // Cells at or above visibleRowCount are hidden, so every row shows the same number of
          // cells as the header.
          columnTextViews[i].setVisibility(View.GONE);
        }
      }

      return row;
    }

  }

}
