/*
 * Displays two live tables for the static symbol, one that is updated in place and a transaction
 * table capped at 15 rows, both fed by DataService callbacks. Each callback wraps its values in an
 * UpdateMessage with a type code, appends it to updateQueue and posts updateRunnable, so every
 * table change happens on the UI thread, one message per post. onFieldsUpdated must come first: it
 * sets isActive, which the other callbacks need, and queues the header-setup message. onResume
 * clears the tables and attaches to DataService, and onPause detaches and drains the queue. At
 * rotation 0 it also wires four scroll buttons with enlarged touch areas and two trade buttons.
 */
package com.belmenex.android.globalMenkul.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.instrument.ErrorMessages;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.listener.IntPairListener;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.util.Arrays;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.MTXImageButton;
import belmenex.main.View.MTXTable;

public class Derinlik extends BaseActivity {
   /**
    * Read by refreshTitles: true selects activeTab 0, false selects 1.
    */
   public static boolean isSingleMode;
   /**
    * Shared by every instance; used for the page title, the exchange lookup, the request sent in
    * onServiceBound and new orders.
    */
   public static String symbol;
   public MTXTable depthTable;
   public MTXTable transactionTable;
   private TextView pageTitle;
   private Button leftTradeButton;
   private Button rightTradeButton;
   private CustomTabView bottomBar;
   private MTXImageButton derinlikLeftButton;
   private MTXImageButton derinlikRightButton;
   private MTXImageButton gerIsLeftButton;
   private MTXImageButton gerIsRightButton;
   /**
    * Column positions of the bid and ask fields, found in onFieldsUpdated; the trade buttons read
    * row 0 at these columns.
    */
   private int buyIndex;
   private int sellIndex;
   /**
    * Callbacks add to the tail and updateRunnable removes from the head; Vector methods are
    * synchronized, so adds from callbacks and removals on the UI thread can overlap.
    */
   public Vector<Derinlik.UpdateMessage> updateQueue = new Vector<>(1, 1);
   // Applies the oldest queued update to the tables on the UI thread
   Runnable updateRunnable = new Runnable() {
      @Override
      public void run() {
         // The queue may have been emptied by onFieldsUpdated, onPause or resetTables while posts
         // were pending; those posts then find nothing and return.
         if(Derinlik.this.updateQueue.size() >= 1) {
            Derinlik.UpdateMessage update = (Derinlik.UpdateMessage)Derinlik.this.updateQueue.elementAt(0);
            Derinlik.this.updateQueue.removeElementAt(0);
            String[] data;
            int n;
            String[][] cells;
            String[] d;
            byte[] col;
            // Type codes: 0 removes a row, 1 inserts a transaction row, 2 updates a row with
            // animation, 3 updates values with a colour byte, 4 rebuilds the header.
            switch(update.type) {
            case 0:
               Derinlik.this.depthTable.removeRowAndShift(Integer.parseInt(update.values[0]));
               break;
            case 1:
               // values[0] is dropped and each remaining value becomes one cell with a null second
               // entry; five values give four cells.
               cells = new String[update.values.length - 1][2];

               for(int i = 0; i < cells.length; ++i) {
                  cells[i][0] = update.values[i + 1];
                  cells[i][1] = null;
               }

               Derinlik.this.transactionTable.insertRow(cells, 0, null, null);

               // New rows go in at index 0, so trimming from index 15 drops the oldest rows and
               // keeps 15.
               while(15 < Derinlik.this.transactionTable.getRowCount()) {
                  Derinlik.this.transactionTable.removeRow(15);
               }
               break;
            case 2:
               // values[1] holds the row index and is skipped along with values[0]; {x, "3", a, b,
               // c} gives {a, b, c}, and since 3 < 51 the row is written as {c, b, a}.
               d = new String[update.values.length - 2];

               for(n = 0; n < d.length; ++n) {
                  d[n] = update.values[n + 2];
               }

               // Rows below 51 get their cells in reverse order; rows from 51 up keep the received
               // order.
               if(Integer.valueOf(update.values[1]).intValue() < 51) {
                  d = NetworkUtils.reverseArray(d);
               }

               Derinlik.this.depthTable.updateRowAnimated(Integer.valueOf(update.values[1]), d);
               break;
            case 3:
               d = new String[update.values.length - 2];
               col = new byte[d.length];
               int row = Integer.valueOf(update.values[1]).intValue();
               // One colour byte per cell: 5 for all cells when the update is not reversed, 0 when
               // it is.
               if(!update.reversed) {
                  Arrays.fill(col, (byte)5);
               } else {
                  Arrays.fill(col, (byte)0);
               }

               for(n = 0; n < d.length; ++n) {
                  d[n] = update.values[n + 2];
               }

               if(row < 51) {
                  d = NetworkUtils.reverseArray(d);
               }

               Derinlik.this.depthTable.updateRowValues(d, row, col);
               break;
            case 4:
               data = update.values;
               col = new byte[data.length];
               // col maps each field to a display column, and -1 entries get none. At rotation 0
               // only fields 2 to 5 are shown, so at least six fields are needed; seven give
               // {-1,-1,0,1,2,3,-1}. Otherwise field n goes to column n-1 and field 0 is hidden.
               Arrays.fill(col, (byte)-1);
               if(BaseActivity.lastIndex == 0) {
                  col[2] = 0;
                  col[3] = 1;
                  col[4] = 2;
                  col[5] = 3;
               } else {
                  for(n = 1; n < data.length; ++n) {
                     col[n] = (byte)(n - 1);
                  }
               }

               String[][] headerCells = new String[data.length][2];

               for(n = 0; n < data.length; ++n) {
                  headerCells[n][0] = data[n];
                  headerCells[n][1] = null;
               }

               int[] columnOptions = new int[data.length];
               Arrays.fill(columnOptions, 4);
               Derinlik.this.depthTable.setStyle(headerCells, col, 0, android.R.drawable.divider_horizontal_textfield, columnOptions);
               if(BaseActivity.lastIndex == 0) {
                  Derinlik.this.depthTable.setHeaderStyle(true, R.drawable.derinlik_table_dik_header_bg);
               } else {
                  Derinlik.this.depthTable.setHeaderStyle(true, R.drawable.derinlik_table_dik_header_bg);
               }

               Derinlik.this.depthTable.setHighlightEffectType((byte)2);
               // Runs after setStyle so the table is rebuilt with the new header and column
               // mapping.
               Derinlik.this.depthTable.clearAndFill();
            }

         }
      }
   };
   /**
    * False until onFieldsUpdated runs; every other callback drops its data while false, since the
    * header it depends on is not set yet.
    */
   private boolean isActive = false;
   /**
    * Screen-coordinate hit areas for the four scroll buttons, filled by computeTouchRects and
    * tested in onTouchEvent.
    */
   private Rect derinlikLeftRect = new Rect();
   private Rect derinlikRightRect = new Rect();
   private Rect gerIsLeftRect = new Rect();
   private Rect gerIsRightRect = new Rect();
   /**
    * Registered on all four scroll buttons in bindButtons, so a size change of any of them
    * recomputes all four rectangles.
    */
   public IntPairListener sizeChangedListener = new IntPairListener() {
      @Override
      public void onSizeChanged(int w, int h) {
         Derinlik.this.computeTouchRects();
      }
   };

   /**
    * Only acts at rotation 0, the only layout where the trade buttons are looked up. A symbol is
    * tradable when its exchange is one of the two equity-market names, or one of the two
    * derivatives-market names and the symbol contains an underscore. A failed lookup leaves flag
    * null, which hides both buttons.
    */
   private void updateTradeButtons() {
      if(BaseActivity.lastIndex == 0) {
         String flag = null;

         try {
            flag = BaseActivity.dbHelper.getExchangeByCode(symbol);
         } catch (Exception e) {
            ;
         }

         boolean tradable = "BIST Vadeli Islem ve Opsiyon Piyasasi".equals(flag) || "IMKB Vadeli ve Opsiyon Piyasasi".equals(flag);
         // 95 is the char code of '_'.
         tradable = tradable && symbol.indexOf(95) != -1;
         tradable = tradable || "BIST Pay Piyasasi".equals(flag) || "IMKB Hisse Senedi".equals(flag);
         if(tradable) {
            this.leftTradeButton.setVisibility(View.VISIBLE);
            this.rightTradeButton.setVisibility(View.VISIBLE);
            View.OnClickListener listener = new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  String bidPrice = "";
                  String askPrice = "";

                  try {
                     // If either read throws, the price stays an empty string and is still passed
                     // to parsePrice.
                     bidPrice = Derinlik.this.depthTable.getCellText(0, Derinlik.this.buyIndex);
                     askPrice = Derinlik.this.depthTable.getCellText(0, Derinlik.this.sellIndex);
                  } catch (Exception e) {
                     ;
                  }

                  // The left button opens a buy order at the bid price and the right one a sell
                  // order at the ask price.
                  if(view.equals(Derinlik.this.leftTradeButton)) {
                     Derinlik.this.openNewOrder(true, Derinlik.symbol, ErrorMessages.parsePrice(bidPrice));
                  } else if(view.equals(Derinlik.this.rightTradeButton)) {
                     Derinlik.this.openNewOrder(false, Derinlik.symbol, ErrorMessages.parsePrice(askPrice));
                  }

               }
            };
            this.leftTradeButton.getBackground().setAlpha(150);
            this.leftTradeButton.setOnClickListener(listener);
            this.rightTradeButton.setOnClickListener(listener);
            this.rightTradeButton.getBackground().setAlpha(150);
         } else {
            this.leftTradeButton.setVisibility(View.GONE);
            this.rightTradeButton.setVisibility(View.GONE);
         }

      }
   }

   @Override
   public void onFieldsUpdated(String[] fields) {
      // Messages queued for the old field layout are dropped before the new header is applied.
      this.updateQueue.removeAllElements();

      // If a field name occurs twice the last index wins; if it is missing the index keeps its
      // previous value, initially 0.
      for(int i = 0; i < fields.length; ++i) {
         if(BaseActivity.bidFields[BaseActivity.languageIndex].equals(fields[i])) {
            this.buyIndex = i;
         }

         if(BaseActivity.askFields[BaseActivity.languageIndex].equals(fields[i])) {
            this.sellIndex = i;
         }
      }

      this.isActive = true;
      Derinlik.UpdateMessage message = new Derinlik.UpdateMessage();
      message.values = fields;
      message.type = 4;
      this.updateQueue.add(message);
      // Posting through either table runs the same runnable, which always takes the queue head, so
      // the chosen view does not change which message is applied.
      this.depthTable.post(this.updateRunnable);
   }

   @Override
   public void onSymbolsUpdated(String[] symbols) {
      if(this.isActive) {
         Derinlik.UpdateMessage message = new Derinlik.UpdateMessage();
         message.values = symbols;
         message.type = 0;
         this.updateQueue.add(message);
         this.depthTable.post(this.updateRunnable);
      }

   }

   @Override
   public void onHeadersUpdated(String[] headers) {
      super.onHeadersUpdated(headers);
      if(this.isActive) {
         Derinlik.UpdateMessage message = new Derinlik.UpdateMessage();
         message.values = headers;
         message.type = 1;
         this.updateQueue.add(message);
         this.transactionTable.post(this.updateRunnable);
      }

   }

   @Override
   public void onListUpdated(String[] values, boolean reversed) {
      if(this.isActive) {
         Derinlik.UpdateMessage update = new Derinlik.UpdateMessage();
         update.values = values;
         update.type = 3;
         update.reversed = reversed;
         this.updateQueue.add(update);
         this.depthTable.post(this.updateRunnable);
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.resources = this.getResources();
      // Set only here and cleared in onPause.
      DefaultApplication.demoMode = true;
      WindowManager wm = (WindowManager)this.getSystemService("window");
      // Rotation 0 loads the layout with the bottom bar, scroll buttons and trade buttons; any
      // other rotation loads the second layout with column selection on the depth table.
      BaseActivity.lastIndex = wm.getDefaultDisplay().getOrientation();
      if(BaseActivity.lastIndex == 0) {
         this.setContentView(R.layout.derinlik);
         this.bottomBar = (CustomTabView)this.findViewById(R.id.bottomBar);
         this.bottomBar.attach(this);
         this.bindButtons();
         this.depthTable = (MTXTable)this.findViewById(R.id.derinlikTable);
         this.leftTradeButton = (Button)this.findViewById(R.id.tradeLeftBtn);
         this.rightTradeButton = (Button)this.findViewById(R.id.tradeRightBtn);
      } else {
         this.setContentView(R.layout.derinlikyatik);
         this.depthTable = (MTXTable)this.findViewById(R.id.derinlikTable);
         this.depthTable.setColumnSelectionEnabled(true);
      }

      this.pageTitle = (TextView)this.findViewById(R.id.pageTitle);
      this.transactionTable = (MTXTable)this.findViewById(R.id.gerIslemTable);
      this.setupTransactionTable();
      // Needs leftTradeButton and rightTradeButton, which are only found in the rotation-0 branch
      // above.
      this.updateTradeButtons();
      ((LinearLayout)this.findViewById(R.id.llActivityBg)).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      super.onCreateOptionsMenu(menu);
      return true;
   }

   @Override
   protected void onPause() {
      super.onPause();
      DefaultApplication.demoMode = false;
      // Stops DataService callbacks to this activity before the queue is drained below.
      DataService.clearListener(this);

      // Cleared first so any callback that still arrives no longer enqueues.
      this.isActive = false;
      this.transactionTable.removeCallbacks(this.updateRunnable);
      this.depthTable.removeCallbacks(this.updateRunnable);
      this.updateQueue.removeAllElements();
      // Also cancels the table's own animation and pending highlights, as resetTables does.
      this.depthTable.removeCallbacks(this.depthTable.animationRunnable);
      this.depthTable.pendingHighlights.removeAllElements();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // When isReady is set, this resume only clears it and keeps the current tables and
      // subscription.
      if(this.isReady) {
         this.isReady = false;
      } else {
         this.resetTables();
         this.refreshTitles();
         this.isActive = false;
         // attachListener returns the running service or null; with null the service is started
         // instead, otherwise the request is sent at once through onServiceBound.
         this.dataService = DataService.attachListener(this, 1);
         if(this.dataService == null) {
            Intent intent = new Intent(this, DataService.class);
            this.startDataServiceSafely(intent);
         } else {
            this.onServiceBound(this.dataService);
         }

         // Without a network connection the page is closed straight away.
         if(!BaseActivity.isNetworkConnected(this.getBaseContext())) {
            this.onClose();
         }

      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Touches that land in an enlarged rectangle are forwarded to the matching button; the
      // rectangles are only set at rotation 0.
      if(BaseActivity.lastIndex == 0) {
         int x = (int)event.getX();
         int y = (int)event.getY();
         if(this.derinlikLeftRect.contains(x, y)) {
            this.derinlikLeftButton.dispatchTouchEvent(event);
         } else if(this.derinlikRightRect.contains(x, y)) {
            this.derinlikRightButton.dispatchTouchEvent(event);
         } else if(this.gerIsLeftRect.contains(x, y)) {
            this.gerIsLeftButton.dispatchTouchEvent(event);
         } else if(this.gerIsRightRect.contains(x, y)) {
            this.gerIsRightButton.dispatchTouchEvent(event);
         }
      }

      return super.onTouchEvent(event);
   }

   /**
    * Cancels pending posts and animation and clears both queues before emptying the rows, so no
    * queued update lands on the cleared tables.
    */
   public void resetTables() {
      this.depthTable.removeCallbacks(this.updateRunnable);
      this.transactionTable.removeCallbacks(this.updateRunnable);
      this.depthTable.removeCallbacks(this.depthTable.animationRunnable);
      this.updateQueue.removeAllElements();
      this.depthTable.pendingHighlights.removeAllElements();
      this.depthTable.clearRows();
      this.transactionTable.clearRows();
   }

   public void setupTransactionTable() {
      String[][] columnTexts = new String[BaseActivity.columnNames.length][2];

      for(int i = 0; i < columnTexts.length; ++i) {
         columnTexts[i][0] = BaseActivity.columnNames[i][BaseActivity.languageIndex];
         columnTexts[i][1] = null;
      }

      // The first four columns take display slots 0 to 3 and the last two are hidden with -1.
      byte[] columnOrder = new byte[]{0, 1, 2, 3, -1, -1};
      int[] columnOptions = new int[columnOrder.length];
      Arrays.fill(columnOptions, 4);
      this.transactionTable.setStyle(columnTexts, columnOrder, 0, android.R.drawable.divider_horizontal_textfield, columnOptions);
      if(BaseActivity.lastIndex == 0) {
         this.transactionTable.setHeaderStyle(true, R.drawable.derinlik_table_dik_header_bg);
      } else {
         this.transactionTable.setHeaderStyle(true, R.drawable.derinlik_table_dik_header_bg);
         this.transactionTable.setColumnSelectionEnabled(true);
      }

   }

   // Enlarges the touch areas of the scroll buttons to cover the space between them
   public void computeTouchRects() {
      MTXImageButton left = this.derinlikLeftButton;
      MTXImageButton right = this.derinlikRightButton;
      int screenWidth = NetworkUtils.getScreenSize(this)[0];
      // getLocationOnScreen fills only indices 0 and 1; width and height go in 2 and 3.
      int[] rect1 = new int[4];
      left.getLocationOnScreen(rect1);
      rect1[2] = left.getWidth();
      rect1[3] = left.getHeight();
      int[] rect2 = new int[4];
      right.getLocationOnScreen(rect2);
      rect2[2] = right.getWidth();
      rect2[3] = right.getHeight();
      // The free width between the two buttons is split in three and each button's area grows
      // inward by one third. With a 720 px screen and two 80 px buttons, offset = 560 / 3 = 186.
      int offset = screenWidth - rect1[2] - rect2[2];
      offset /= 3;
      // Vertically each area reaches half a button height above and below the button: for y = 100
      // and height 40 it spans 80 to 160.
      this.derinlikLeftRect.set(rect1[0], rect1[1] - rect1[3] / 2, rect1[0] + rect1[2] + offset, rect1[1] + 3 * rect1[3] / 2);
      this.derinlikRightRect.set(rect2[0] - offset, rect2[1] - rect2[3] / 2, rect2[0] + rect2[2], rect2[1] + 3 * rect2[3] / 2);
      left = this.gerIsLeftButton;
      right = this.gerIsRightButton;
      left.getLocationOnScreen(rect1);
      rect1[2] = left.getWidth();
      rect1[3] = left.getHeight();
      right.getLocationOnScreen(rect2);
      rect2[2] = right.getWidth();
      rect2[3] = right.getHeight();
      offset = screenWidth - rect1[2] - rect2[2];
      offset /= 3;
      this.gerIsLeftRect.set(rect1[0], rect1[1] - rect1[3] / 2, rect1[0] + rect1[2] + offset, rect1[1] + 3 * rect1[3] / 2);
      this.gerIsRightRect.set(rect2[0] - offset, rect2[1] - rect2[3] / 2, rect2[0] + rect2[2], rect2[1] + 3 * rect2[3] / 2);
   }

   @Override
   public void onServiceBound(DataService service) {
      this.dataService = service;
      // Request 67 is sent with the current symbol every time the service is bound.
      this.dataService.enqueueRequest(67, new String[]{"1", symbol, "0"}, true);
   }

   public void bindButtons() {
      this.derinlikLeftButton = (MTXImageButton)this.findViewById(R.id.derinlikLeftBtn);
      this.derinlikLeftButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Both scroll buttons call toggleSortOrder on column 1, left with false and right with
            // true; the second pair below does the same for the transaction table.
            Derinlik.this.depthTable.toggleSortOrder(1, false);
         }
      });
      this.derinlikLeftButton.setOnSizeChangedListener(this.sizeChangedListener);
      this.derinlikRightButton = (MTXImageButton)this.findViewById(R.id.derinlikRightBtn);
      this.derinlikRightButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Derinlik.this.depthTable.toggleSortOrder(1, true);
         }
      });
      this.derinlikRightButton.setOnSizeChangedListener(this.sizeChangedListener);
      this.gerIsLeftButton = (MTXImageButton)this.findViewById(R.id.gerIsLeftBtn);
      this.gerIsLeftButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Derinlik.this.transactionTable.toggleSortOrder(1, false);
         }
      });
      this.gerIsLeftButton.setOnSizeChangedListener(this.sizeChangedListener);
      this.gerIsRightButton = (MTXImageButton)this.findViewById(R.id.gerIsRightBtn);
      this.gerIsRightButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Derinlik.this.transactionTable.toggleSortOrder(1, true);
         }
      });
      this.gerIsRightButton.setOnSizeChangedListener(this.sizeChangedListener);
   }

   public void refreshTitles() {
      this.pageTitle.setText(symbol);
      TextView derinlikTableTitle = (TextView)this.findViewById(R.id.derinlikTableTitle);
      // Rows 6 and 7 of translations title the two tables in the current language.
      derinlikTableTitle.setText(BaseActivity.translations[6][BaseActivity.languageIndex]);
      TextView gerIslemTableTitle = (TextView)this.findViewById(R.id.gerIslemTableTitle);
      gerIslemTableTitle.setText(BaseActivity.translations[7][BaseActivity.languageIndex]);
      // Rebuilt here so the column headers follow the current languageIndex on each resume.
      this.setupTransactionTable();
      if(isSingleMode) {
         BaseActivity.activeTab = 0;
      } else {
         BaseActivity.activeTab = 1;
      }

   }

   @Override
   public void onNamedValue(String name, int value) {
      // The name is ignored; any named value sets the depth table's initial row count.
      this.depthTable.setInitialRowCount(value);
   }

   @Override
   public void onAccountsLoaded(String[] data) {
      // Queued as type 2, the animated row update.
      if(this.isActive) {
         Derinlik.UpdateMessage update = new Derinlik.UpdateMessage();
         update.type = 2;
         update.values = data;
         this.updateQueue.add(update);
         this.depthTable.post(this.updateRunnable);
      }

   }

   /**
    * One queued table change; reversed is only read for type 3.
    */
   class UpdateMessage {
      public int type;
      public String[] values;
      public boolean reversed;
   }
}
