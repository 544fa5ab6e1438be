/*
 * Shows a contract's allowed price levels as a list the user can filter by typing, and returns the
 * tapped choice to the calling screen. On each resume it checks the session and reads the
 * contract, the selection type, the preselected price and the two reference prices from the
 * launching intent. It then formats every price level to the contract's precision and hands that
 * vector to the adapter. The filter watcher and the adapter share priceItems and pricePicker:
 * typing swaps the adapter's items for a matching subset, and a tap reads the item at that
 * position from whatever set is currently shown. The choice goes back through setResult, and then
 * the screen finishes.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.instrument.ErrorMessages;
import app.trading.model.TickSpec;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.PriceLadder;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Pattern;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class VIPSymbolPriceSelectionActivity extends TradeActivity implements AdapterView.OnItemClickListener
{
	// Widget items.
	private ListView              symbolListView;
	private EditText              filterEditText;
	private TextView              pageTitleView;
	
	private PricePickerAdapter    pricePicker;
	private Vector<Object>        priceItems;
	
	/**
	 * Reference prices read from the ALIS and SATIS extras, defaulting to 0.0 when absent; they
	 * are used only to tint matching rows.
	 */
	private double                buyPrice, sellPrice;
	
	private TickSpec contractInfo;
	
	/**
	 * Read from the SELECTION TYPE extra with a default of 0; the value 1 makes every pick come
	 * back as a limit price.
	 */
	private int selectionType;
	
	private TextWatcher filterWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try
			{
				// The typed text becomes a regex prefix matched against the whole item, ignoring
				// case, so typing "10" keeps "10.25" and "100.00" but drops "110.00". Text that is
				// not a valid regex throws here, and the catch logs it while the list keeps its
				// previous contents.
				Pattern pat = Pattern.compile(s + ".*", Pattern.CASE_INSENSITIVE);
				int len = priceItems.size();
				Vector<Object> items = new Vector<Object>();
				if (s.length() < 1)
				{
					// An empty filter hands back the full vector itself, not a copy.
					items = priceItems;
				}
				else
				{
					for (int i = 0; i < len; i++)
					{
						Object itemInfo = priceItems.elementAt(i);
						String item;
						if (itemInfo instanceof String[])
						{
							// Two-element items are matched on their second entry, which is the
							// same text getView displays.
							item = ((String[]) itemInfo)[1];
						}
						else if (itemInfo instanceof String)
						{
							item = (String) itemInfo;
						}
						else
						  continue;
						if (pat.matcher(item).matches())
						  items.add(itemInfo);
					}
				}
				pricePicker.setItems(items);
			}
			catch (Exception e)
			{
				BaseActivity.logError(e);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		setContentView(R.layout.trade_fiyat_selection_main);
		
		initViews();
		ct.attach(this);
		
		tickerView.setItemCount(BaseActivity.lastStatus);
		
		ImageView lefticon = (ImageView) findViewById(R.id.tickerlefticon);
		lefticon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				About.start(VIPSymbolPriceSelectionActivity.this);
			}
		});
		
		filterEditText = (EditText) findViewById(R.id.filterET);
		filterEditText.addTextChangedListener(filterWatcher);
		
		symbolListView.setOnItemClickListener(this);
		
		symbolListView.setBackgroundColor(ThemeManager.getInstance().getListBackground());
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.llFiyatSelectionMain);
		mainLayout.setBackgroundColor(ThemeManager.getInstance().getListBackground());
		
	}
	
	private void initViews()
	{
		ct = (CustomTabView) findViewById(R.id.customTabView);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		symbolListView = (ListView) findViewById(R.id.list);
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent.equals(symbolListView))
		{
			Object item = pricePicker.getItem(position);
			if (item != null)
			{
				Intent data = new Intent();
				// With type 1 the price is parsed from the row text and always tagged LMT.
				if (selectionType == 1)
				{
					double priceInfo = ErrorMessages.parsePrice(item.toString(), '.');
					data.putExtra("MTX_SELECTED_PRICE", priceInfo);
					data.putExtra("PRICE TYPE", "LMT");
					setResult(0x390, data);
				}
				else
				{
					// For other types, a String[] row returns price 0 with its first entry as the
					// price type, while a plain String row returns only the parsed price and no
					// PRICE TYPE extra.
					if (item instanceof String[])
					{
						data.putExtra("MTX_SELECTED_PRICE", 0);
						data.putExtra("PRICE TYPE", ((String[]) item)[0]);
					}
					else if (item instanceof String)
					{
						data.putExtra("MTX_SELECTED_PRICE", ErrorMessages.parsePrice(item.toString(), '.'));
					}
					// Both branches report the same result code, so the caller tells the cases
					// apart by the extras.
					setResult(0x390, data);
				}
				finish();
			}
		}
	}
	
	@Override
	public void onServiceBound(DataService service)
	{
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Without a login the screen closes and opens the login screen instead; returning early
		// skips reading the intent and building the list for a session that has ended.
		if (!SessionManager.getInstance().isLoggedIn())
		{
			finish();
			startActivity(new Intent(this, TradeLogin.class));
			return;
		}
		
		SessionManager.getInstance().getSelectedAccount();
		
		Intent intent = getIntent();
		selectionType = intent.getIntExtra("SELECTION TYPE", 0);
		// Precondition: the CONTRACT extra must name a contract that findTickSpec resolves,
		// because its price levels are read on the next line.
		contractInfo = TradeActivity.findTickSpec(getIntent().getStringExtra("CONTRACT"));
		
		ArrayList<Double> values = contractInfo.getPriceLevels();
		String selected = getIntent().getStringExtra("MTX_SELECTED_PRICE");
		
		buyPrice = getIntent().getDoubleExtra("ALIS", 0.0);
		sellPrice = getIntent().getDoubleExtra("SATIS", 0.0);
		
		int selectedIndex = 0;
		DecimalFormat decimalFormat = BaseActivity.createDecimalFormat(contractInfo.getPrecision());
		// The vector is rebuilt on every resume, which replaces any filtered set the adapter held
		// before.
		priceItems = new Vector<Object>(values.size());
		for (int i = 0; i < values.size(); i++)
		{
			String fiyatInfo = decimalFormat.format(values.get(i));
			priceItems.add(fiyatInfo);
		}
		
		priceItems.trimToSize();
		// The preselected price is found by exact string equality against the formatted levels, so
		// it only matches when the caller passes the price in the same format; otherwise the list
		// starts at position 0.
		for (int i = 0; i < priceItems.size(); i++)
		{
			if (String.valueOf(priceItems.get(i)).equals(selected))
			{
				selectedIndex = i;
				break;
			}
		}
		
		pricePicker = new PricePickerAdapter();
		pricePicker.setItems(priceItems);
		symbolListView.setAdapter(pricePicker);
		
		pageTitleView.setText(TradeActivity.texts[32][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
		
		if (dataService != null)
         onServiceBound(dataService);

		// Scrolling runs after the adapter is set, so the target position already exists in the
		// list.
		symbolListView.setSelection(selectedIndex);
	}
	
	class PricePickerAdapter extends BaseAdapter
	{
		private Vector<Object> items;
		
		/**
		 * Both colours are resolved once, when the adapter is created in onResume.
		 */
		int                    buyColor  = getResources().getColor(R.color.traderBuyTabActiveBg);
		int                    sellColor = getResources().getColor(R.color.traderSellTabActiveBg);
		
		public void setItems(Vector<Object> items)
		{
			this.items = items;
			notifyDataSetChanged();
		}
		
		public int getCount()
		{
			try
			{
				if (items != null)
					return items.size();
				return 0;
			}
			catch (Exception e)
			{
				
				return 0;
			}
		}
		
		public Object getItem(int position)
		{
			try
			{
				// Returns null for a position outside the current items, and onItemClick and
				// getView both check for that.
				return items.elementAt(position);
			}
			catch (Exception e)
			{
				return null;
			}
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView dateValue;
			View v;
			
			if (convertView == null)
				v = getLayoutInflater().inflate(R.layout.trade_row_item_1tv_1iv, parent, false);
			else
				v = convertView;
			
			dateValue = (TextView) v.findViewById(R.id.tvLeft);
			Object item = getItem(position);
			
			// The text colour is reset on every call because a recycled row may still carry a tint
			// from an earlier price.
			dateValue.setTextColor(ThemeManager.getInstance().getItemTextColor());
			
			if (item == null)
			{
				dateValue.setText("");
			}
			else if (item instanceof String[])
			{
				dateValue.setText(((String[]) item)[1]);
			}
			else if (item instanceof String)
			{
				
				try
				{
					double purePrice = ErrorMessages.parsePrice(item.toString(), '.');
					// A row equal to the ALIS price takes the sell colour, and one equal to SATIS
					// takes the buy colour. The ALIS test runs first, so when both prices are
					// equal the sell colour wins. A parse failure is logged and the row keeps the
					// default colour.
					if (ErrorMessages.isSamePrice(purePrice, buyPrice))
					  dateValue.setTextColor(sellColor);
					else if (ErrorMessages.isSamePrice(purePrice, sellPrice))
					  dateValue.setTextColor(buyColor);
				}
				catch (Exception e)
				{
					BaseActivity.logError(e);
				}
				dateValue.setText(item.toString());
			}
			
			return v;
		}
	}
	
	@Override
	public void onLadderLoaded(PriceLadder ladder)
	{
	}
}
