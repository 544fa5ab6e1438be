/*
 * Shows a read-only summary of a pending futures order and sends it when the user confirms. The
 * order and its price parameters come from the application object. onCreate binds the views, and
 * populateHeader loads that data and builds the number formats before OrderRowAdapter turns them
 * into label/value rows. Confirming runs a DateTask first, and only when it reports status 1 does
 * it build and run an OrderSendTask. Each outcome stores text in newsMessage or message and shows
 * dialog 71 or 66, which onPrepareDialog fills; their button finishes the activity with result 913
 * or 914.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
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
import app.network.task.DateTask;
import app.network.task.OrderSendTask;
import app.trade.model.ServiceResult;
import app.trade.model.SessionMode;
import app.trade.model2.OrderSide;
import app.trading.model.Order;
import app.trading.model.TickSpec;
import order.Side;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class ViopNewOrderConfirmationActivity extends TradeActivity implements OnClickListener
{
	private Button confirmButton;
	
	private OrderRowAdapter rowAdapter;
	private TextView titleView;
	
	private TickSpec orderParams;
	private Order order_to_send;
	
	private OrderSendTask sendTask;
	private DecimalFormat priceFormat;
	private DecimalFormat amountFormat;
	private int bColor;
	private int sColor;
	
	private ListView oc_orderdetailT;
	
	/**
	 * Builds every row once, in the constructor, as two-element arrays of label and value. Row 0
	 * is always the symbol and row 1 is always the side, and getView relies on that index; the
	 * rows that follow depend on the order's trigger, extra and symbol.
	 */
	class OrderRowAdapter extends BaseAdapter
	{
		Vector<String[]> rows;

		public OrderRowAdapter()
		{
			ViopNewOrderConfirmationActivity.this.getResources().getColor(R.color.traderBuySellTabPassiveBg);
		
			rows = new Vector<String[]>();
			rows.add(new String[] { texts[52][languageIndex], orderParams.toString()});
			if (order_to_send.getSide().equals(Side.Buy))
			{
				rows.add(new String[]{texts[53][languageIndex], OrderSide.BUY.getShortLabel(languageIndex)});
			}
			else
			{
				rows.add(new String[]{texts[53][languageIndex], OrderSide.SELL.getShortLabel(languageIndex)});
			}
			
			// A non-alternate trigger shows the price through priceFormat, which uses the symbol's
			// decimal count; an alternate trigger shows the raw double from String.valueOf
			// instead.
			if(!order_to_send.getTrigger().isAlternate())
				rows.add(new String[]{texts[38][languageIndex],  priceFormat.format(order_to_send.getPrice())});
			else
				rows.add(new String[]{texts[38][languageIndex],  String.valueOf(order_to_send.getPrice())});
			
			rows.add(new String[]{texts[0][languageIndex],  amountFormat.format(order_to_send.getQuantity())});
			
			rows.add(new String[]{texts[223][languageIndex], order_to_send.getExtra().getName(languageIndex)});
			
			// Stays empty if date formatting throws, so the target-date row is still added but
			// with a blank value.
			String input = "";
			
				try 
				{
					input = ErrorMessages.formatDate(order_to_send.getDate(), ".", 4);
				} 
				catch (Exception e) 
				{
					logError(e);
				}
				
				// The date row appears only for extras flagged as target.
				if(order_to_send.getExtra().isTarget())
				{
					rows.add(new String[]{texts[133][languageIndex],  input});
				}
			
			rows.add(new String[]{texts[2][languageIndex], order_to_send.getTrigger().getName(languageIndex)});
			
			
			// Special triggers add four more rows describing the execution leg: its symbol, price,
			// price limit and price basis.
			if(order_to_send.getTrigger().isSpecial())
			{
				rows.add(new String[]{texts[236][languageIndex], order_to_send.getExecution().getInstrument().getSymbol()});
				rows.add(new String[]{texts[134][languageIndex], priceFormat.format(order_to_send.getExecution().getPrice())});
				rows.add(new String[]{texts[237][languageIndex], order_to_send.getExecution().getPriceLimit().getLabel()});
				rows.add(new String[]{texts[238][languageIndex], order_to_send.getExecution().getPriceBasis().getLabel()});
			}
			// The session row is added only for symbols that DefaultApplication accepts, mapping
			// the order's market type code through SessionMode.
			if (DefaultApplication.isAllowedSymbol(orderParams.getCode())) 
			{
				rows.add(new String[]{texts[242][languageIndex], SessionMode.fromCode(order_to_send.getMarketType()).toString()});
			}
		}

		@Override
		public int getCount() 
		{
			return rows.size();
		}

		@Override
		public String[] getItem(int i) 
		{
			return rows.elementAt(i);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) 
		{
			// A new row view is inflated on every call, and convertView is not consulted.
			LinearLayout l = (LinearLayout)getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable, viewGroup, false);
			ThemeManager tm = ThemeManager.getInstance();
			l.setBackgroundColor(tm.getBackgroundColor());
			TextView t = (TextView)l.findViewById(R.id.tvLeft); 
			t.setTextSize(tm.getLabelTextSize(ViopNewOrderConfirmationActivity.this));
			t.setTextColor(tm.getLabelTextColor());
			t = (TextView)l.findViewById(R.id.tvRight);
			t.setTextSize(tm.getValueTextSize(ViopNewOrderConfirmationActivity.this));
			// Index 1 is the side row, so its value takes the buy or sell colour loaded in
			// onCreate. Every other value uses the theme colour.
			if(i == 1)
			{
				if (order_to_send.getSide().equals(Side.Buy))
				{
					t.setTextColor(bColor);
				}
				else
				{
					t.setTextColor(sColor);
				}
			}
			else
			{	
				t.setTextColor(tm.getValueTextColor());
			}
			String[] txt = getItem(i);
			((TextView) l.findViewById(R.id.tvLeft)).setText(txt[0]);
			((TextView) l.findViewById(R.id.tvRight)).setText(txt[1]);
			return l;
		}
	}	
	
	/**
	 * The order of steps matters. bindViews must assign ct and tickerView before they are used,
	 * and populateHeader must run before the adapter is built because the adapter's constructor
	 * reads order_to_send, orderParams and both formats.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trade_order_confirmation_main);
		bindViews();
		Resources r = ViopNewOrderConfirmationActivity.this.getResources();
		bColor = r.getColor(R.color.traderBuyTabActiveBg);
		sColor = r.getColor(R.color.traderSellTabActiveBg);
		ct.attach(this);
		tickerView.setItemCount(lastStatus);
		
		ImageView aboutIcon = (ImageView)findViewById(R.id.tickerlefticon);
		aboutIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				About.start(ViopNewOrderConfirmationActivity.this);
			}
			
		});
		
		
		confirmButton.setOnClickListener(this);
		
		populateHeader();
		rowAdapter = new OrderRowAdapter();	
		
		
		oc_orderdetailT.setAdapter(rowAdapter);
		ThemeManager tm = ThemeManager.getInstance();
		oc_orderdetailT.setBackgroundColor(tm.getBackgroundColor());
		View mainLayout = findViewById(R.id.llMain);
		mainLayout.setBackgroundColor(tm.getBackgroundColor());
	}		

	/**
	 * Any side other than Buy gets the red button and the sell title. The data is read from the
	 * application object, so it must have been stored there before this activity starts.
	 */
	private void populateHeader()
	{
		order_to_send = ((DefaultApplication)getApplication()).positionInfo;		
		orderParams = ((DefaultApplication)getApplication()).priceInfo;	
		if (order_to_send.getSide().equals(Side.Buy))
		{
			confirmButton.setBackgroundResource(R.drawable.selector_btn_green);
			titleView.setText(texts[43][languageIndex]);
		}
		else
		{
			confirmButton.setBackgroundResource(R.drawable.selector_btn_red);
			titleView.setText(texts[44][languageIndex]);
		}
		// Need to format price for the very possible point number.
		priceFormat = createDecimalFormat(orderParams.getDecimals());	
		// Quantities are shown with zero decimal places, while prices follow
		// orderParams.getDecimals().
		amountFormat = createDecimalFormat(0);
	}

	@Override
	protected void onResume() 
	{		
		super.onResume();
		// Closes the screen when the session is no longer logged in, before any text is set.
		if(SessionManager.getInstance().isLoggedIn() == false )
		{
			finish();
			return;
		}
		confirmButton.setText(texts[51][languageIndex]);
	}

	private void bindViews() 
	{
		confirmButton = (Button) findViewById(R.id.btnTamam);	
		ct = (CustomTabView) findViewById(R.id.customTabView);	
		tickerView = (TickerView)findViewById(R.id.tickerV);
		oc_orderdetailT = (ListView) findViewById(R.id.list);
		titleView = (TextView)findViewById(R.id.pageTitle);
	}
	
	/**
	 * The send path is nested: the date check runs first, and the order is submitted only inside
	 * its success callback, so a failed date check never sends anything.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.equals(confirmButton))
		{
			// Dialog 77 stays up while the tasks run and is dismissed in both the success and
			// failure callbacks.
			showDialogIfActive(this, 77);
			new DateTask(new Callback<Date, Object>()
			{
				@Override
				public void invoke(ServiceResult result, Date object, Object[] debugInfo)
				{
					if (result.getStatus() == 1)
					{
						sendTask = new OrderSendTask(SessionManager.getInstance().getSelectedAccount(), 
						order_to_send.getSide(), orderParams.getSymbol(), orderParams.getSymbolText(),
						order_to_send.getTrigger(), order_to_send.getPrice(),
						order_to_send.getQuantity(), order_to_send.getExtra(),
						order_to_send.getDate(), order_to_send.getExecution(), order_to_send.getMarketType(), new Callback<String, Object>()
					{
						@Override
						public void invoke(ServiceResult result, String refNo, Object[] debugInfo) 
						{
							// Any exception from dismissing is swallowed, so result handling still
							// goes ahead.
							try{
								dismissDialog(77);}
							catch(Exception e){}
							
							if (result.getStatus() == 1) 
							{			
								// The reference text is shown as-is only when it contains
								// "Referans" after position 0. Otherwise the generic text is used,
								// with " REF : " and the reference appended when it is non-null.
								// For example, "12345" becomes texts[187] + " REF : 12345", and a
								// null reference gives texts[187] alone.
								if (refNo == null || refNo.indexOf("Referans") <= 0)
								{
									newsMessage = texts[187][languageIndex];
									
									if(refNo != null)
										newsMessage += " REF : " + refNo;
									
								}
								else
								{
									newsMessage = refNo;
								}
								
								showDialogIfActive(ViopNewOrderConfirmationActivity.this, 71);
								
							} 
							else
							{									
								message = ErrorMessages.getMessage(result);
								showDialogIfActive(ViopNewOrderConfirmationActivity.this, 66);
							}
						}
					});
					
					sendTask.execute();							
					}
					else
					{	
						// The date check failed, so no order task is created and the error dialog
						// is shown instead.
						dismissDialog(77);
						message = ErrorMessages.getMessage(result);
						showDialogIfActive(ViopNewOrderConfirmationActivity.this, 66);
						
					}
				}
			}).execute();			
		}
	}	
	
	
	/**
	 * Runs each time a dialog is shown, so the message fields set in the callbacks are read at
	 * display time.
	 */
	@Override
	protected void onPrepareDialog(int dialogID, final Dialog dialog) 
	{
		super.onPrepareDialog(dialogID, dialog);
		
		
		
		switch (dialogID) {
		
		case 71:
			final AlertDialog dlg5 = (AlertDialog)dialog;
			Button b5 = dlg5.getButton(AlertDialog.BUTTON_NEUTRAL);
			b5.setText(translations[15][languageIndex]);
			b5.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlg5.dismiss();
					// Code 913 tells the caller the order was accepted. The error dialog below
					// returns 914 instead.
					setResult(913);
					finish();
				}
		    });
			
			dlg5.setMessage(newsMessage);				
			break;
			
			
		
		case 66:
			
			final AlertDialog dlg2 = (AlertDialog)dialog;
			Button b2 = dlg2.getButton(AlertDialog.BUTTON_NEUTRAL);
			b2.setText(translations[15][languageIndex]);
			b2.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dlg2.dismiss();
					setResult(914);
					finish();
				}
		    });
			
			dlg2.setMessage(message);				
			break;

		}
	}


}
