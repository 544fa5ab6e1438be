/*
 * Loads the selected account's collateral figures through a background task and shows them as
 * label and value rows. onResume checks the login, shows whatever entries the account already
 * holds through getSettings, and then starts loadCollateral for fresh data; tapping the title
 * button reloads. The task's callback closes progress dialog 68. On success it refreshes the list
 * and stores the entries back into the account, so the next resume starts from them. Dialog 68 has
 * a neutral button that cancels the running task, and CollateralAdapter formats each value
 * according to its runtime type.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.instrument.Instrument;
import app.network.task.CompanyTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trading.model.EntryList;
import app.trading.model.NamedValue;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class ViopCollateralActivity extends TradeActivity implements View.OnClickListener
{
	
	private ListView         listView;
	private Button           titleButton;
	
	private CollateralAdapter collateralAdapter;
	private DecimalFormat     integerFormat;
	private DecimalFormat     decimalFormat;
	
	private CompanyTask  loadTask;
	private TradeSession collateralSource;
	/**
	 * Holds the value of the row most recently drawn by getView; it serves only as a scratch slot
	 * shared across getView calls.
	 */
	Object lastValue = null;
	
	private void loadCollateral()
	{
		// Id 68 is the progress dialog that onPrepareDialog sets up with a message and a cancel
		// button.
		showDialogIfActive(ViopCollateralActivity.this, 68);
		
		loadTask = new CompanyTask(new Callback<EntryList, Object>()
		{
			@Override
			public void invoke(ServiceResult result, EntryList args, Object... extra)
			{
				try
				{
					// The call is wrapped because Android's dismissDialog throws when no dialog
					// with that id was shown, which can happen if showDialogIfActive did not show
					// it.
					dismissDialog(68);
				}
				catch (Exception e)
				{
				}
				// Code 1 is taken as success. Any other code fills the shared message field from
				// the result before dialog 66 is requested.
				if (result.getCode() == 1)
				{
					showCollateral(args);
					// Caching the entries in the account is what lets onResume show figures
					// straight away, before the next load finishes.
					collateralSource.setSettings(args);
				}
				else
				{
					message = ErrorMessages.getMessage(result);
					showDialogIfActive(ViopCollateralActivity.this, 66);
				}
			}
		}, collateralSource);
		loadTask.execute();
	}
	
	@SuppressWarnings("unchecked")
	private void showCollateral(EntryList args)
	{
		// A null or empty list leaves the current rows untouched rather than clearing them.
		if(args != null && args.getEntries() != null  &&   args.getEntries().size() != 0)
		{
			// Fourteen fixed keys are read in display order. A key missing from the map adds null,
			// which getView draws as an empty row. The raw LinkedHashMap is the reason for the
			// unchecked suppression.
			ArrayList<NamedValue> source = new ArrayList<NamedValue>(14);
			 
			LinkedHashMap collateral =  args.getEntries();
			
			source.add((NamedValue)collateral.get("Takastaki Teminat"));
			source.add((NamedValue)collateral.get("S\u00fcrd\u00fcrme Teminat\u0131"));
			source.add((NamedValue)collateral.get("Ba\u015flang\u0131\u00e7 Teminat\u0131"));
			source.add((NamedValue)collateral.get("Kar-Zarar"));
			source.add((NamedValue)collateral.get("\u00c7ekilebilir Teminat"));
			source.add((NamedValue)collateral.get("Kullan\u0131labilir Teminat"));
			source.add((NamedValue)collateral.get("Margin Call"));
			source.add((NamedValue)collateral.get("Scan Riski"));
			source.add((NamedValue)collateral.get("Risk seviyesi"));
			source.add((NamedValue)collateral.get("Net Opsiyon De\u011feri"));
			source.add((NamedValue)collateral.get("K\u0131sa Opt.Asgari Teminat\u0131"));
			source.add((NamedValue)collateral.get("Bekleyen \u00f6denecek prim"));
			source.add((NamedValue)collateral.get("Teslimat Maliyeti"));
			source.add((NamedValue)collateral.get("Yay\u0131lma Maliyeti"));
			
			collateralAdapter.setRows(source);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the title button registers this listener, so any click here is a refresh request.
		loadCollateral();
	}
	 
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.trade_hesapbilgi_main);

		ct = (CustomTabView) findViewById(R.id.customTabView);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		listView = (ListView) findViewById(R.id.list);
		titleButton = (Button) findViewById(R.id.tradePageTitleBtn);

		titleButton.setOnClickListener(this);

		integerFormat = BaseActivity.createGroupedFormat(0);
		decimalFormat = BaseActivity.createGroupedFormat(2);

		ct.attach(this);

		tickerView.setItemCount(BaseActivity.lastStatus);

		ImageView lefticon = (ImageView) findViewById(R.id.tickerlefticon);
		lefticon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				About.start(ViopCollateralActivity.this);
			}
		});

	}
	
	@Override
	protected void onPrepareDialog(int dialogType, Dialog dialog)
	{
		super.onPrepareDialog(dialogType, dialog);
		if (dialogType == 68)
		{
			final ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage(BaseActivity.translations[71][BaseActivity.languageIndex] + "...");
			
			// The neutral button closes the dialog and asks the task to cancel, unless the task is
			// missing or already cancelled.
			progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					progressDialog.dismiss();
					if (loadTask != null && !loadTask.isCancelled())
						loadTask.cancel(true);
				}
			});
			
			progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setText(BaseActivity.translations[16][BaseActivity.languageIndex]);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (!SessionManager.getInstance().isLoggedIn())
		{
			finish();
			startActivity(new Intent(this, TradeLogin.class));
			return;
		}
		
		titleButton.setText(TradeActivity.texts[112][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
		
		// The account is fetched on every resume so that a different selected account is picked
		// up; it must be non-null, because getSettings is called on it below.
		collateralSource = SessionManager.getInstance().getSelectedAccount();
		
		// Set up adapter and bind to listview.
		collateralAdapter = new CollateralAdapter();
		// A fresh adapter starts with no rows; showCollateral then fills it from the cached
		// entries, if there are any.
		listView.setAdapter(collateralAdapter);
		listView.setBackgroundColor(ThemeManager.getInstance().getListBackground());
		
		collateralAdapter.notifyDataSetChanged();
		
		showCollateral(collateralSource.getSettings());
		
		loadCollateral();
	}
	
	// Class used for populating the list with values.
	class CollateralAdapter extends BaseAdapter
	{
		ArrayList<NamedValue> rows;
		
		public CollateralAdapter()
		{
			setRows(null);
		}
		
		public NamedValue getItem(int position)
		{
			return rows.get(position);
		}
		
		public void setRows(ArrayList<NamedValue> rows)
		{
			
			this.rows = rows;
			notifyDataSetChanged();
		}
		
		public int getCount()
		{
			return (rows == null) ? 0 : rows.size();
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView valueLabel;
			TextView valueName;
			View v;
			
			if (convertView == null)
				v = getLayoutInflater().inflate(R.layout.trade_row_item_2cell_not_selectable, parent, false);
			else
				v = convertView;
			
			valueName = (TextView) v.findViewById(R.id.tvLeft);
			valueLabel = (TextView) v.findViewById(R.id.tvRight);

			valueName.setTextColor(ThemeManager.getInstance().getLabelColor());
			valueLabel.setTextColor(ThemeManager.getInstance().getValueColor());

			valueName.setTextSize(ThemeManager.getInstance().getLabelTextSize(ViopCollateralActivity.this));
			valueLabel.setTextSize(ThemeManager.getInstance().getValueTextSize(ViopCollateralActivity.this));
			
			// A null row, which comes from a missing key, or a row without a name gets an empty
			// label.
			if (getItem(position) != null && getItem(position).getName() != null)
			{
				valueName.setText(getItem(position).getName());
			}
			else
				valueName.setText("");
			
			if (getItem(position) != null)
			 lastValue = ((NamedValue) getItem(position)).getValue();
			else
			 lastValue = null;
			
			// Null becomes "", which fails both number parses below and is shown as empty text.
			if (lastValue == null)
			 lastValue = "";
			
			// Double and Float values go through the two-decimal grouped format and Integer
			// through the zero-decimal one; both formats are built in onCreate.
			if (lastValue instanceof Double)
			{
				double infoDouble = ((Double) lastValue).doubleValue();
				valueLabel.setText(decimalFormat.format(infoDouble));
			}
			else if (lastValue instanceof Float)
			{
				float infoFloat = ((Float) lastValue).floatValue();
				valueLabel.setText(decimalFormat.format(infoFloat));
			}
			else if (lastValue instanceof Integer)
			{
				int infoInteger = ((Integer) lastValue);
				valueLabel.setText(integerFormat.format(infoInteger));
			}
			else
			{
				// Strings are tried as integers first and shown as plain digits without grouping,
				// so "1500" appears as 1500. A value of any other type makes the String cast
				// throw, which falls through to the toString branch.
				try
				{
					int infoInteger = Integer.parseInt((String) lastValue);
					valueLabel.setText(infoInteger + "");
				}
				catch (Exception e)
				{
					try
					{
						// A string such as "1500.5" fails the integer parse and is formatted here
						// by Instrument.buildDecimalFormat with two decimals and '.' as the
						// separator.
						double infoDouble = Double.parseDouble((String) lastValue);
						valueLabel.setText(Instrument.buildDecimalFormat(2, '.').format(infoDouble));
					}
					catch (Exception ee)
					{
						// Plain text values may carry a leading ':' that is not shown.
						String infoString = lastValue.toString();
						if (infoString.startsWith(":"))
							infoString = infoString.substring(1);
						valueLabel.setText(infoString);
					}
				}
			}
			return v;
		}
	}
}
