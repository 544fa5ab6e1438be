/*
 * Shows a read-only summary of the order held in the application's cancelOrder field and, on
 * confirmation, submits it through OrderDetailTask on the selected trading session. onCreate
 * builds the views, creates the summary adapter, reads the session and then calls loadOrderData,
 * which fills the adapter's label/value rows. That order matters because loadOrderData reads the
 * adapter and the formats set up before it. A confirm tap shows progress dialog 77 and runs the
 * task. The task's callback closes that dialog and opens dialog 71 or 66 with the formatted
 * service message, and closing either one finishes the activity with result 913 or 914.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import app.trade.model2.Branch;
import app.trade.model2.OrderRow;
import app.trade.model2.OrderSide;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.network.task.OrderDetailTask;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class IseOrderModifyConfirmationActivity extends TradeActivity implements View.OnClickListener {
  private Button confirmButton;
  private DecimalFormat priceFormat;
  private DecimalFormat amountFormat;
  private OrderSummaryAdapter summaryAdapter;
  private TextView titleView;
  private int buyColor;
  private int sellColor;
  private ListView listView;
  /**
   * Time in milliseconds of the last accepted tap; it starts at 0, so the first tap always passes
   * the one-second gap check.
   */
  private double lastClickTime;
  private TradeSession connection;
  /**
   * The order shown and sent, read from the application object; if that field is null,
   * loadOrderData fails on the getDisplaySymbol call.
   */
  private OrderRow order;
  /**
   * Instrument looked up by the order's display symbol; its symbol fills the second summary row.
   */
  private Instrument account;
  
  
  private void initViews() {
    this.confirmButton = (Button)this.findViewById(R.id.btnTamam);
    this.ct = (CustomTabView)this.findViewById(R.id.customTabView);
    this.tickerView = (TickerView)this.findViewById(R.id.tickerV);
    this.listView = (ListView)this.findViewById(R.id.list);
    this.titleView = (TextView)this.findViewById(R.id.pageTitle);
  }
  
  
  /**
   * Must run after summaryAdapter is created and priceFormat is set, since fillRows uses both;
   * amountFormat is built here from the stock fraction count just before the rows are filled.
   */
  private void loadOrderData() {
    this.order = (OrderRow)((DefaultApplication)this.getApplication()).cancelOrder;
    this.account = findSymbolWithVariant(this.order.getDisplaySymbol(), this);
    this.amountFormat = BaseActivity.createGroupedFormat(DefaultApplication.getStockFractionCount());
    this.summaryAdapter.fillRows(this.order);
  }
  
  
  public void onClick(View v) {
    // ignore taps that come within one second of the previous one
    double now = System.currentTimeMillis();
    if (now - this.lastClickTime > 1000.0D) {
      this.lastClickTime = now;
      if (v.equals(this.confirmButton)) {
        // The task runs on the session read in onCreate; its callback first closes progress dialog
        // 77, ignoring any error if it is not showing, and then reports the outcome.
        AsyncTask orderTask = new OrderDetailTask(connection, this.order, new Callback<Object, Object>() {
          @Override
          public void invoke(ServiceResult result, Object source, Object[] data) {
            try
            {
              dismissDialog(77);
            }catch(Exception e)
            {
              // the progress dialog may not be showing
            }

            // A result code of 1 stores the text in newsMessage and shows dialog 71; any other
            // code stores it in message and shows dialog 66, and onPrepareDialog reads the field
            // that belongs to each dialog.
            if (result.getResultCode() == 1) {
              newsMessage = ErrorMessages.formatError(result);

              showDialogIfActive(IseOrderModifyConfirmationActivity.this, 71);
              } else {
              message = ErrorMessages.formatError(result);

              showDialogIfActive(IseOrderModifyConfirmationActivity.this, 66);
            }

          }
        });

        // The progress dialog is shown before execute, so the callback's dismissDialog(77)
        // normally finds it open.
        showDialogIfActive(this, 77);
        orderTask.execute(new String[0]);
      }
    }
  }
  
  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.trade_order_confirmation_main);
    this.buyColor = this.getResources().getColor(R.color.traderBuyTabActiveBg);
    this.sellColor = this.getResources().getColor(R.color.traderSellTabActiveBg);
    this.initViews();
    // priceFormat must exist before loadOrderData, because fillRows formats the remaining quantity
    // and the stop price with it.
    this.priceFormat = BaseActivity.createDecimalFormat(0);
    this.ct.attach(this);
    this.tickerView.setItemCount(lastStatus);
    ((ImageView)this.findViewById(R.id.tickerlefticon)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        About.start(IseOrderModifyConfirmationActivity.this);
      }
    });
    this.confirmButton.setOnClickListener(this);
    this.summaryAdapter = new OrderSummaryAdapter();
    this.listView.setAdapter(this.summaryAdapter);
    this.listView.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
    this.findViewById(R.id.llMain).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
    this.titleView.setText(texts[132][languageIndex]);
    this.confirmButton.setText(texts[51][languageIndex]);
    // The session is read before the order is loaded and before any confirm tap can happen, since
    // onClick passes it to OrderDetailTask.
    this.connection = SessionManager.getInstance().getSelectedAccount();
    this.loadOrderData();
  }
  
  
  /**
   * Runs each time a managed dialog is shown, so the neutral button text, its handler and the
   * message are refreshed from the current language and the latest service text; the handler also
   * finishes the activity after dismissing.
   */
  protected void onPrepareDialog(final int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    final AlertDialog appAlertDialog;
    switch(id) {
      case 66:
        appAlertDialog = (AlertDialog)dialog;
        // The dialog needs a neutral button, since getButton returns null otherwise.
        Button cancelButton = appAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        cancelButton.setText(translations[15][languageIndex]);
        cancelButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            appAlertDialog.dismiss();
            // 914 is the result returned to the caller after a result code other than 1.
            IseOrderModifyConfirmationActivity.this.setResult(914);
            IseOrderModifyConfirmationActivity.this.finish();
          }
        });
        appAlertDialog.setMessage(message);
        break;
      case 71:
        appAlertDialog = (AlertDialog)dialog;
        Button cancelButton1 = appAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        cancelButton1.setText(translations[15][languageIndex]);
        cancelButton1.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            appAlertDialog.dismiss();
            // 913 is the result returned to the caller after a result code of 1.
            IseOrderModifyConfirmationActivity.this.setResult(913);
            IseOrderModifyConfirmationActivity.this.finish();
          }
        });
        appAlertDialog.setMessage(this.newsMessage);
    }
    
  }
  
  
  /**
   * Holds the order summary as two-cell rows, label then value, rebuilt by fillRows and drawn as a
   * freshly inflated view per position.
   */
  class OrderSummaryAdapter extends BaseAdapter {
    String[][] rows;

    public OrderSummaryAdapter() {
      IseOrderModifyConfirmationActivity.this.getResources().getColor(R.color.traderBuySellTabPassiveBg);
    }

    public String[] getItem(int position) {
      return this.rows[position];
    }

    /**
     * Rows are added in a fixed order and getView picks colours by position, so inserting a row
     * earlier changes which value gets the side colour; a null order yields zero rows.
     */
    public void fillRows(OrderRow order) {
      Vector<String[]> data = new Vector();
      if (order != null) {
        data.add(new String[]{texts[224][languageIndex], order.getOrderId()});
        data.add(new String[]{texts[146][languageIndex], account.getSymbol()});
        data.add(new String[]{texts[222][languageIndex], order.getSide().getShortLabel(languageIndex)});
        data.add(new String[]{texts[218][languageIndex], order.getDetail().getName(languageIndex)});
        String[] priceRow = new String[2];
        priceRow[0] = texts[38][languageIndex];
        // For a derivative detail this row shows the detail name; otherwise it shows the filled
        // quantity with the stock fraction digits.
        if(order.getDetail().isDerivative())
          priceRow[1] = order.getDetail().getName(languageIndex);
        else
        {
          priceRow[1] = amountFormat.format(order.getFilledQuantity());
        }
        data.add(priceRow);
        data.add(new String[]{texts[147][languageIndex], priceFormat.format(order.getRemainingQuantity())});
        // The stop-price row appears only for a positive stop price, so a value of 0 leaves it
        // out.
        if (order.getStopPrice() > 0.0D) {
          data.add(new String[]{texts[225][languageIndex], priceFormat.format(order.getStopPrice())});
        }

        // Orders that are not direct add the account name, plus a settlement date row only when
        // the account equals the branch found for code TAR.
        if (!order.isDirect()) {
          data.add(new String[]{texts[223][languageIndex], order.getAccount().getName(languageIndex)});
          if (order.getAccount().equals(Branch.findByCode("TAR"))) {
            data.add(new String[]{texts[133][languageIndex], ErrorMessages.formatDate(order.getSettleDate(), ".", 4)});
          }
        }
      }

      this.rows = (String[][])data.toArray(new String[data.size()][]);
      if (this.rows == null) {
        this.rows = (String[][])Array.newInstance(String.class, 0, 0);
      }

      this.notifyDataSetChanged();
    }

    /**
     * rows is null until fillRows runs; the catch turns that into an empty list instead of a
     * crash.
     */
    public int getCount() {
      try {
        return this.rows.length;
      } catch (Exception e) {
        return 0;
      }
    }

    public long getItemId(int position) {
      return (long)position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      ThemeManager theme = ThemeManager.getInstance();
      final String[] text = this.getItem(position);
      TextView[] textViews= new TextView[2];
      // A new row view is inflated for every position and convertView is never reused.
      LinearLayout layout = (LinearLayout)IseOrderModifyConfirmationActivity.this.getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable, parent, false);
      layout.setBackgroundColor(theme.getRowBackgroundColor());
      float leftTextSize = theme.getLeftTextSize(IseOrderModifyConfirmationActivity.this);
      float rightTextSize = theme.getRightTextSize(IseOrderModifyConfirmationActivity.this);
      textViews[0] = (TextView)layout.findViewById(R.id.tvLeft);
      textViews[0].setTextSize(leftTextSize);
      textViews[0].setTextColor(Color.BLACK);
      textViews[1] = (TextView)layout.findViewById(R.id.tvRight);
      textViews[1].setTextSize(rightTextSize);
      // Position 1 takes the buy or sell colour from the order side; every other value cell uses a
      // fixed dark red.
      if (position == 1) {
        if (order.getSide().equals(OrderSide.BUY)) {
          textViews[1].setTextColor(buyColor);
        } else {
          textViews[1].setTextColor(sellColor);
        }
      } else {
        textViews[1].setTextColor(Color.rgb(146, 10, 0));
      }

      textViews[0].setText(text[0]);
      textViews[1].setText(text[1]);
      return layout;
    }
  }
}
