/*
 * Shows a read-only summary of one order and, once the user confirms, sends a cancel request for
 * it. The order comes from the application object's openDepth field, which the caller fills before
 * starting this screen. onCreate must call loadOrderAndFormats before it builds
 * CancelConfirmationRowAdapter, because the adapter copies the order's summary row when it is
 * constructed. A confirm click shows progress dialog 77 and runs an OrderModifyTask. Its callback
 * replaces that dialog with dialog 71 or 66, and closing either one finishes the activity with
 * result 913 or 914.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import app.network.task.OrderModifyTask;
import app.trade.model.ServiceResult;
import app.trading.model.Order;
import app.alrerio.common.ViopStrings;
import order.Side;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

/**
 * Keeps the order, the formatters and the side colours as instance state, shared by onCreate, the
 * click handler and the inner row adapter.
 */
public class ViopOrderCancelConfirmationActivity extends TradeActivity implements View.OnClickListener {
    private TextView titleView;
    private ListView orderList;
    private CancelConfirmationRowAdapter adapter;
    private Button confirmButton;
    private Order order;
    
    /**
     * priceFormat uses the instrument's precision, or 4 decimals when that can't be found;
     * integerFormat always uses 0 decimals.
     */
    private DecimalFormat priceFormat;
    private DecimalFormat integerFormat;
    
    /**
     * Read once in onCreate and used only to colour the value cell of the side row.
     */
    private int buyColor;
    private int sellColor;
    
    /**
     * ct and tickerView are not declared in this class, so this assigns fields inherited from
     * TradeActivity.
     */
    private void findViews(){
        confirmButton = (Button) findViewById(R.id.btnTamam);
        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        orderList = (ListView) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.pageTitle);
    }
    
    /**
     * A null order or a failed or null tick-spec lookup all throw inside the try, so each of these
     * cases falls back to a precision of 4 instead of stopping onCreate.
     */
    private void loadOrderAndFormats(){
        order = ((DefaultApplication)getApplication()).openDepth;
        Instrument instrument = null;
        int precision;
        try{
            instrument = findTickSpec(order.getRefCode());
            precision = instrument.getPrecision();
        }catch (Exception e){
            BaseActivity.logError(e);
            precision = 4;
        }
        // This must be set before the adapter draws any row, since getView formats every Double
        // and Float with it.
        priceFormat = BaseActivity.createDecimalFormat(precision);
    }
    
    private void applyTheme(ThemeManager theme){
        orderList.setBackgroundColor(theme.getBackgroundColor());
        
        findViewById(R.id.llMain).setBackgroundColor(ThemeManager.getCurrent().getBackgroundColor());
    }
    
    @Override
    public void onClick(View v){
        // This activity is registered as the click listener only on confirmButton, so this check
        // ignores any other view.
        if(v.equals(confirmButton)){
            Instrument instrument = null;
            try{
                // If the lookup throws, or if order is null, instrument stays null and the request
                // is skipped in favour of the error dialog below.
                instrument = findTickSpec(order.getRefCode());
            }catch (Exception e){
                BaseActivity.logError(e);
            }
            if(order == null || instrument == null){
                // message is the shared field that onPrepareDialog shows in dialog 66.
                message = texts[139][BaseActivity.languageIndex];
                showDialogIfActive(this, 66);
                return;
            }
            
            // 77: progress dialog while the cancel request runs
            showDialogIfActive(this, 77);
            // The request carries the selected account, the instrument's full name and symbol
            // text, and the order's own side, trigger, price, quantity, extra, date, symbol and
            // execution, with the flag set to true.
            OrderModifyTask task = new OrderModifyTask(SessionManager.getInstance().getSelectedAccount(),order.getSide(),instrument.getFullName(),instrument.getSymbolText(),order.getTrigger(),order.getPrice(),order.getQuantity(),order.getExtra(),order.getDate(),order.getSymbol(),true,order.getExecution(), new Callback<String,Object>(){
                @Override
                public void invoke(ServiceResult result, String arg1, Object[] arg2){
                    try{
                        // The progress dialog is dismissed first so that only the outcome dialog
                        // stays on screen.
                        dismissDialog(77);
                        // Result code 1 counts as success; arg1, when present, is appended to
                        // newsMessage, which dialog 71 displays.
                        if(result.getResultCode()== 1){
                            if(arg1 != null){
                                newsMessage += arg1;
                            }
                            showDialogIfActive(ViopOrderCancelConfirmationActivity.this, 71);
                        }else{
                            // Any other code turns the result into text through ErrorMessages and
                            // shows it in dialog 66.
                            message = ErrorMessages.fromResult(result);
                            showDialogIfActive(ViopOrderCancelConfirmationActivity.this, 66);
                        }
                    }catch (Exception e){}
                }
            });
            task.execute();
            
        }
    }
    
@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.trade_order_confirmation_main);
        findViews();
        
        // Values of type Integer are shown through this format, with no decimals.
        integerFormat = BaseActivity.createDecimalFormat(0);
        
        buyColor = getResources().getColor(R.color.traderBuyTabActiveBg);
        sellColor = getResources().getColor(R.color.traderSellTabActiveBg);
        
        ct.attach(this);
        tickerView.setItemCount(BaseActivity.lastStatus);
        
        ImageView leftTickerIcon = (ImageView) findViewById(R.id.tickerlefticon);
        leftTickerIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                About.start(ViopOrderCancelConfirmationActivity.this);
            }
        });
        
        // Clicks arrive in this class's onClick, which starts the cancel request.
        confirmButton.setOnClickListener(this);
        
        loadOrderAndFormats();
        
        // The adapter must come after loadOrderAndFormats, because its constructor reads order.
        adapter = new CancelConfirmationRowAdapter();
        orderList.setAdapter(adapter);
        
        applyTheme(ThemeManager.getCurrent());
        
    }
    
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog){
        super.onPrepareDialog(id, dialog);
        // 66: error message, 71: success message
        if(id == 66){
            final AlertDialog dlg = (AlertDialog) dialog;
            dlg.setTitle("Bilgi Mesaj\u0131");
            Button okButton = dlg.getButton(DialogInterface.BUTTON_NEUTRAL);
            okButton.setText(BaseActivity.translations[15][BaseActivity.languageIndex]);
            okButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dlg.dismiss();
                    // 914 reports failure to the caller; ViopOrderDetailsActivity reacts only to
                    // 913.
                    setResult(914);
                    finish();
                }
            });
            dlg.setMessage(message);
        }else if(id == 71){
            final AlertDialog dlg1 = (AlertDialog) dialog;
            dlg1.setTitle("Bilgi Mesaj\u0131");
            Button okButton = dlg1.getButton(DialogInterface.BUTTON_NEUTRAL);
            okButton.setText(BaseActivity.translations[15][BaseActivity.languageIndex]);
            okButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    dlg1.dismiss();
                    // 913 is the code the details screen checks, together with request 25, before
                    // it closes itself as well.
                    setResult(913);
                    finish();
                }
            });
            dlg1.setMessage(newsMessage);
        }
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // A logged-out session closes this screen at once, before any text is set.
        if(!SessionManager.getInstance().isLoggedIn() ){
            finish();
            return;
        }
        
        SessionManager.getInstance().getSelectedAccount();
        
        // The title and button texts are set in onResume, so they follow languageIndex each time
        // the screen returns.
        titleView.setText(texts[104][BaseActivity.languageIndex]);
        confirmButton.setText(BaseActivity.translations[18][BaseActivity.languageIndex]);
    }
    
    /**
     * Produces one row per entry in headers, not per entry in values. With a null order, values is
     * empty, so every row shows its label and a blank value.
     */
    class CancelConfirmationRowAdapter extends BaseAdapter {
        String[][] headers;
        Object[] values;
        
        public CancelConfirmationRowAdapter(){
            getResources().getColor(R.color.traderBuySellTabPassiveBg);
            headers = ViopStrings.getContractHeaders(false);
            // Takes a single snapshot when the adapter is built; later changes to order are not
            // picked up.
            values = order == null ? new Object[0] : order.toSummaryRow(BaseActivity.languageIndex);
        }
        
        @Override
        public int getCount(){
            // Returns 0 rows when headers is null.
            try{
                return headers.length;
            }catch (Exception e){
                BaseActivity.logError(e);
            }
            return 0;
        }
        
        @Override
        public Object getItem(int arg0){
            // An index past the end of values is caught and gives null, which getView shows as
            // empty text.
            try{
                return values[arg0];
            }catch (Exception e){
                BaseActivity.logError(e);
            }
            return null;
        }
        
        @Override
        public long getItemId(int arg0){
            return arg0;
        }
        
        @Override
        public View getView(int index, View convertView, ViewGroup parent){
            // Inflates a fresh row on every call; convertView is not reused.
            LinearLayout row = (LinearLayout) ViopOrderCancelConfirmationActivity.this.getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable, parent, false);
            
            ThemeManager theme = ThemeManager.getCurrent();
            row.setBackgroundColor(theme.getBackgroundColor());
            
            TextView labelTV = (TextView) row.findViewById(R.id.tvLeft);
            labelTV.setTextSize(theme.getLabelTextSize(ViopOrderCancelConfirmationActivity.this));
            labelTV.setTextColor(theme.getTextColor());
            TextView valueTV = (TextView) row.findViewById(R.id.tvRight);
            valueTV.setTextSize(theme.getValueTextSize(ViopOrderCancelConfirmationActivity.this));
            
            // Only row 1, the side, is coloured by side: the buy colour for Side.Buy and the sell
            // colour for any other side.
            if(index == 1 && order != null){
                if(order.getSide().equals(Side.Buy)){
                    valueTV.setTextColor(buyColor);
                }else{
                    valueTV.setTextColor(sellColor);
                }
            }else{
                valueTV.setTextColor(theme.getSecondaryColor());
            }
            
            labelTV.setText(headers[index][BaseActivity.languageIndex]);
            Object value = getItem(index);
            // Double and Float values go through priceFormat, Integer values through
            // integerFormat, and anything else through toString.
            if(value == null){
                valueTV.setText("");
            }else if(value instanceof Double){
                double d = ( (Double) value).doubleValue();
                valueTV.setText(priceFormat.format(d));
            }else if(value instanceof Float){
                float f = ( (Float) value).floatValue();
                valueTV.setText(priceFormat.format(f));
            }else if(value instanceof Integer){
                int i = ( (Integer) value).intValue();
                valueTV.setText(integerFormat.format(i));
            }else{
                valueTV.setText(value.toString());
            }
            
            return row;
        }
    }
}
