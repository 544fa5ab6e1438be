/*
 * Shows every field of an order as label and value rows, and offers cancel and modify actions for
 * waiting orders. onResume reads the order from the application object's askDepth field, builds
 * the price format from its instrument, and shows the options button only when the status is
 * Waiting. The options button opens dialog 69, a ReplaceMenuDialog. Its cancel and modify buttons
 * pass the order through the application fields openDepth and marginInfo and start the matching
 * screen with request code 25. When either screen returns 913, this screen also finishes with 913,
 * and across instance save and restore the order is kept in lastDepth.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.Instrument;
import app.trading.model.Order;
import app.alrerio.common.ViopStrings;
import order.OrderStatus;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.ReplaceMenuDialog;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

/**
 * The row adapter reads order, rowHeaders and the two formats directly from this activity's
 * fields, so they must be set before rows are drawn.
 */
public class ViopOrderDetailsActivity extends TradeActivity implements View.OnClickListener {
    private TextView titleView;
    private ListView orderList;
    private Button optionsButton;
    private Order order;
    private DecimalFormat priceFormat;
    private DecimalFormat integerFormat;
    private OrderDetailsRowAdapter rowAdapter;
    /**
     * Set in onResume from getContractHeaders(true); its length is the number of rows shown.
     */
    private String[][] rowHeaders;
    
    @Override
    protected void onCreate(Bundle arg0){
        super.onCreate(arg0);
        this.setContentView(R.layout.trade_emir_main);
        findViews();
        integerFormat = BaseActivity.createDecimalFormat(0);
        
        // The adapter is attached before rowHeaders and order are loaded; while rowHeaders is
        // null, getCount catches the error and reports 0 rows.
        rowAdapter = new OrderDetailsRowAdapter();
        orderList.setAdapter(rowAdapter);
        ct.attach(this);
        tickerView.setItemCount(BaseActivity.lastStatus);
        
        ImageView leftTickerIcon = (ImageView) findViewById(R.id.tickerlefticon);
        leftTickerIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                About.start(ViopOrderDetailsActivity.this);
            }
        });
        optionsButton.setOnClickListener(this);
    }
    
    private void applyTexts(){
        // The title is upper-cased using the current locale.
        titleView.setText(texts[23][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
        optionsButton.setText(texts[18][BaseActivity.languageIndex]);
        orderList.setBackgroundColor(ThemeManager.getCurrent().getBackgroundColor());
    }
    
    private void findViews(){
        ct = (CustomTabView)findViewById(R.id.customTabView);
        tickerView = (TickerView)findViewById(R.id.tickerV);
        titleView = (TextView)findViewById(R.id.pageTitle);
        orderList = (ListView)findViewById(R.id.list);
        optionsButton = (Button)findViewById(R.id.btnSecenek);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Close the details too once the cancel or modify screen reports success
        if(requestCode == 25 && resultCode == 913){
            setResult(913);
            finish();
        }
    }
    
    @Override
    public Dialog onCreateDialog(int id){
        // Only dialog 69 is built here; every other id goes to the superclass.
        if (id != 69) {
            return super.onCreateDialog(id);
        }
        Dialog dlg = new ReplaceMenuDialog(this);
        dlg.setTitle(texts[18][BaseActivity.languageIndex]);
        return dlg;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // 69: options menu with cancel, modify and close buttons
        if (id == 69) {
            ReplaceMenuDialog dlg = (ReplaceMenuDialog) dialog;
            // onPrepareDialog runs on every showing, so the menu is reset before its three buttons
            // are added again.
            dlg.reset();
            dlg.setButton(0, texts[24][BaseActivity.languageIndex], R.drawable.selector_btn_red, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ViopOrderDetailsActivity.this, ViopOrderCancelConfirmationActivity.class);
                    ((DefaultApplication)getApplication()).openDepth = order;
                    startActivityForResult(i, 25);
                }
            });
            dlg.setButton(1,texts[161][BaseActivity.languageIndex],R.drawable.selector_btn_green,new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Intent i = new Intent(ViopOrderDetailsActivity.this, ViopOrderModifyActivity.class);
                    ((DefaultApplication)getApplication()).marginInfo = order;
                    startActivityForResult(i, 25);

                }
            });
            dlg.setButton(2, texts[26][BaseActivity.languageIndex], R.drawable.selector_btn_black, null);
        }
    }
    
    @Override
    public void onClick(View v){
        // Only optionsButton uses this listener, so any click here opens the menu.
        showDialogIfActive(this, 69);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        ((DefaultApplication)getApplication()).lastDepth = order;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state){
        super.onRestoreInstanceState(state);
        order = ((DefaultApplication)getApplication()).lastDepth;
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        if(!SessionManager.getInstance().isLoggedIn() ){
            finish();
            return;
        }
        applyTexts();
        // If order is null or the lookup fails, the exception is logged and precision stays 4.
        order = ((DefaultApplication)getApplication()).askDepth;
        rowHeaders = ViopStrings.getContractHeaders(true);
        int precision = 4;
        try{
            Instrument instrument = findTickSpec(order.getRefCode());
            precision = instrument.getPrecision();
        }catch (Exception e){
            BaseActivity.logError(e);
        }
        priceFormat = BaseActivity.createDecimalFormat(precision);
        
        // A null order or any status other than Waiting hides the button, so no cancel or modify
        // menu can be opened.
        if(order != null && order.getStatus().equals(OrderStatus.Waiting)){
            optionsButton.setVisibility(View.VISIBLE);
        }else{
            optionsButton.setVisibility(View.GONE);
        }
    }

    class OrderDetailsRowAdapter extends BaseAdapter{
        @Override
        public int getCount(){
            int result;
            try {
                result = rowHeaders.length;
            } catch (Exception e) {
                result = 0;
            }
            return result;
        }

        @Override
        public Object getItem(int position){
            Object result;
            try {
                Object[] o = order.toFullRow(BaseActivity.languageIndex);
                result = o[position];
            } catch (Exception e) {
                BaseActivity.logError(e);
                result = null;
            }
            return result;
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View row;
            // Recycles convertView when one is given. Each call sets the colour, size and text of
            // both cells, so nothing from the previous row carries over.
            if(convertView == null){
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.trade_row_item_2cell_not_selectable, parent, false);
            }else {
                row = convertView;
            }
            TextView tvLeft = (TextView)row.findViewById(R.id.tvLeft);
            TextView tvRight = (TextView)row.findViewById(R.id.tvRight);

            tvLeft.setTextColor(ThemeManager.getCurrent().getLabelColor());
            tvRight.setTextColor(ThemeManager.getCurrent().getValueColor());

            tvLeft.setTextSize(ThemeManager.getCurrent().getDetailLabelTextSize(ViopOrderDetailsActivity.this));
            tvRight.setTextSize(ThemeManager.getCurrent().getDetailValueTextSize(ViopOrderDetailsActivity.this));

            tvLeft.setText(rowHeaders[position][BaseActivity.languageIndex]);
            Object value = getItem(position);
            // Double and Float values use priceFormat, Integer values use integerFormat, and every
            // other type uses toString.
            if (value == null) {
                tvRight.setText("");
            }else if(value instanceof Double){
                double d = ((Double)value).doubleValue();
                tvRight.setText(priceFormat.format(d));
            }else if(value instanceof Float){
                float f = ((Float)value).floatValue();
                tvRight.setText(priceFormat.format(f));
            }else if(value instanceof Integer){
                int i = ((Integer)value).intValue();
                tvRight.setText(integerFormat.format(i));
            }else{
                tvRight.setText(value.toString());
            }
            return row;
        }
    }
}
