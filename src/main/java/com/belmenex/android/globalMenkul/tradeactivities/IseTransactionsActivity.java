/*
 * Presents the trading actions menu: a four-row list whose taps open a new order, a new warrant
 * order, order management or balance detail. onResume checks the session first. Without a login it
 * finishes, stores its own intent in the application's launchIntent and opens TradeLogin;
 * otherwise it installs the list adapter, the click listener, the colours and the title. Dialog 73
 * asks for logout confirmation, and the options menu offers one settings entry.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.Settings;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class IseTransactionsActivity extends TradeActivity implements AdapterView.OnItemClickListener {
  private ListView listView;
  private TextView titleView;

  /**
   * Upper-cases with the current locale so the case rules of the selected language apply.
   */
  private void updateTitle() {
    String s = texts[150][languageIndex].toUpperCase(getCurrentLocale());
    this.titleView.setText(s);
  }
  
  /**
   * Only static views are wired here; the list adapter is attached in onResume, after the login
   * check.
   */
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.trade_main_main);
    this.listView = (ListView)this.findViewById(R.id.list);
    this.findViewById(R.id.btnSecenek).setVisibility(View.GONE);
    this.ct = (CustomTabView)this.findViewById(R.id.customTabView);
    this.ct.attach(this);
    this.tickerView = (TickerView)this.findViewById(R.id.tickerV);
    this.tickerView.setItemCount(lastStatus);
    ImageView info = (ImageView)this.findViewById(R.id.tickerlefticon);
    info.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        About.start(IseTransactionsActivity.this);
      }
    });
    this.titleView = (TextView)this.findViewById(R.id.pageTitle);
  }
  
  public Dialog onCreateDialog(int id) {
    switch(id) {
      case 73:
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(texts[59][languageIndex]);
        // Not cancelable, so only the two buttons close it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(texts[58][languageIndex]);
        // The positive button logs out and closes this screen; the negative button only closes the
        // dialog.
        dialogBuilder.setPositiveButton(translations[15][languageIndex], new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            SessionManager.getInstance().logout();
            dialog.cancel();
            IseTransactionsActivity.this.finish();
          }
        });
        dialogBuilder.setNegativeButton(translations[16][languageIndex], new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
        return dialogBuilder.create();
      default:
        return super.onCreateDialog(id);
    }
  }
  
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // Item id 1008 is matched in onOptionsItemSelected, and onPrepareOptionsMenu refreshes the
    // title so a later language change shows.
    menu.add(0, 1008, 0, translations[19][languageIndex]);
    return true;
  }

  /**
   * Positions must follow the order in ActionListAdapter.getItem. Rows 0 and 1 both open
   * IseNewOrderActivity and differ only in the final warrant flag, row 2 opens order management
   * with the exchange type extra, and row 3 opens balance detail.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch(position) {
      case 0:
        Intent orderIntent = new Intent(parent.getContext(), IseNewOrderActivity.class);
        IseNewOrderActivity.putOrderExtrasWithWarrant(parent.getContext(), orderIntent, true, null, 0, 0.0D,false);
        parent.getContext().startActivity(orderIntent);
        break;
      case 1:
        Intent warrantOrderIntent = new Intent(parent.getContext(), IseNewOrderActivity.class);
        IseNewOrderActivity.putOrderExtrasWithWarrant(parent.getContext(), warrantOrderIntent, true, null, 0, 0.0D,true);
        parent.getContext().startActivity(warrantOrderIntent);
        break;
      case 2:
        Intent orderManagementIntent = new Intent(parent.getContext(), IseOrderManagementActivity.class);
        orderManagementIntent.putExtra(IseOrderManagementActivity.exchangeType, "BIST Pay Piyasasi");
        parent.getContext().startActivity(orderManagementIntent);
        break;
      case 3:
        Intent balanceDetailIntent = new Intent(parent.getContext(), BalanceDetailActivity.class);
        parent.getContext().startActivity(balanceDetailIntent);
    }

  }
  
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    // The item goes to the superclass first, and true is returned whatever the item.
    if(item.getItemId() == 1008) {
      this.startActivity(new Intent(this, Settings.class));
    }

    return true;
  }
  
  /**
   * Managed dialogs are kept after creation, so the title, button labels and message are reset
   * here on each showing to follow the current languageIndex.
   */
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch(id) {
      case 73:
        AlertDialog appAlertDialog = (AlertDialog)dialog;
        appAlertDialog.setTitle(texts[59][languageIndex]);
        appAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(translations[15][languageIndex]);
        appAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(translations[16][languageIndex]);
        appAlertDialog.setMessage(texts[58][languageIndex]);
    }

  }
  
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    // Refreshes the settings entry title in the current language before each display.
    menu.getItem(0).setTitle(translations[19][languageIndex]);
    return true;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The current intent is stored on the application before the login screen opens, and this
    // screen finishes rather than showing without a session.
    if (!SessionManager.getInstance().isLoggedIn()) {
      this.finish();
      Intent currentIntent = this.getIntent();
      Intent tradeLoginIntent = new Intent(this, TradeLogin.class);
      ((DefaultApplication)this.getApplication()).launchIntent = currentIntent;
      this.startActivity(tradeLoginIntent);
    } else {
      // A new adapter on each resume picks up the labels in the current language.
      this.listView.setAdapter(new ActionListAdapter());
      this.listView.setOnItemClickListener(this);
      this.listView.setBackgroundColor(ThemeManager.getInstance().getListBackgroundColor());
      updateTitle();
    }

  }


  
  @Override
  public void onServiceBound(DataService s) {
    this.dataService = s;
    // Marks tab 3 as active and queues request 62 with a null argument through the newly bound
    // service.
    activeTab = 3;
    s.enqueueRequest(62, null, true);
  }

  /**
   * Fixed four-row menu whose labels are read from texts at call time; its rows line up with the
   * positions handled in onItemClick.
   */
  public class ActionListAdapter extends BaseAdapter {
    public int getCount() {
      return 4;
    }

    public String getItem(int position) {
      switch(position) {
        case 0:
          return texts[109][languageIndex];
        case 1:
          return texts[231][languageIndex];
        case 2:
          return texts[85][languageIndex];
        case 3:
          return texts[233][languageIndex];
        default:
          // getCount is 4, so the list never asks for this null branch.
          return null;
      }
    }

    public long getItemId(int position) {
      return (long)position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // Recycled rows are reused, and every field is set again below so no stale text or icon
      // remains.
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService("layout_inflater");
        view = inflater.inflate(R.layout.trade_row_item_iv_tv_iv, parent, false);
      }

      ImageView img4 = (ImageView)view.findViewById(R.id.ivLeft);
      TextView tvx = (TextView)view.findViewById(R.id.tvCenter);
      ImageView img = (ImageView)view.findViewById(R.id.ivRight);
      tvx.setTextColor(ThemeManager.getInstance().getTextColor());
      tvx.setText(this.getItem(position));
      img.setImageResource(R.drawable.proceed);
      // The left icon is hidden but keeps its space, since INVISIBLE, unlike GONE, still takes
      // part in layout.
      img4.setVisibility(View.INVISIBLE);
      return view;
    }
  }
}
