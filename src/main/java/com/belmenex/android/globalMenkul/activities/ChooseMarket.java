/*
 * Lets the user pick a market from a list stored in the local database and refresh that list
 * through DataService. onResume fills the list from the database and binds to DataService. While
 * isDialogShown is false, or when the refresh button is tapped on a connected service, request 70
 * is queued and dialog 56 is shown. onTablesLoaded writes the returned symbols and markets to the
 * database and reloads the list 400 ms later. Tapping a row opens AddStock with that row's name,
 * and a 901 result from it is passed back as 904 before this screen closes.
 */
package com.belmenex.android.globalMenkul.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.Collator;
import java.util.Vector;

import belmenex.main.View.CustomTabView;

public class ChooseMarket extends BaseActivity
{

	ListView marketList;

	public MarketAdapter marketAdapter;

    TextView titleView;

    private Button refreshButton;

    private CustomTabView bottomBar;

    private Vector<String> markets = new Vector<String>(1, 1);

    /**
     * Set when the refresh button queues a request and cleared in onTablesLoaded, so taps while a
     * refresh is pending are ignored.
     */
    private Boolean refreshing = Boolean.FALSE;

	/**
	 * Posted with a delay from onTablesLoaded, so it runs on the list's UI thread after the Market
	 * table has been rewritten.
	 */
	Runnable marketLoader = new Runnable()
	{
		@Override
		public void run()
		{
			loadMarkets();
		}
	};

	public class MarketAdapter extends ArrayAdapter<String>
	{
		Context context;

		public MarketAdapter(Context context, int textViewResourceId)
		{
			super(context, textViewResourceId);

			this.context = context;
		}

		
		@Override  
		public View getView(int position, View convertView, ViewGroup parent)  
		{
		    LinearLayout row = null;
		    
		    // Recycles the row the ListView hands back and inflates a new one only when there is
		    // none.
		    if(convertView == null)
		    	row = (LinearLayout)View.inflate(context, R.layout.choosemarketlistrow, null);
		    else
		    	row = (LinearLayout)convertView;
		    
		    // Colors are applied on every call, not only on inflation, because a reused row keeps
		    // whatever it was given before.
		    ThemeManager theme = ThemeManager.getInstance();
		    row.setBackgroundColor(theme.getBackgroundColor());
		    
		    TextView rowTitle = (TextView)row.findViewById(R.id.choosemarkettext);
		    
		    String market = marketAdapter.getItem(position);
		    // Only the shown text is renamed, so "IMKB 100" displays as "BIST 100". The adapter
		    // item keeps the stored name, which is what the click handler passes on.
		    market = market.replace("IMKB", "BIST");
		    rowTitle.setText(market);
		    rowTitle.setTextColor(theme.getTextColor());

		    return row;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosemarket);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		resources = getResources();
        lastIndex = NetworkUtils.getOrientation(this);

        bottomBar = (CustomTabView) findViewById(R.id.bottomBar);
        bottomBar.attach(this);

        this.titleView = (TextView) this.findViewById(R.id.pageTitle);
        this.refreshButton = (Button) this.findViewById(R.id.btnRefreshPageAndSymbols);
        this.refreshButton.setOnClickListener(new View.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(View view)
                                                  {
                                                      if (refreshing)
                                                          return;

                                                      // Binds lazily when onResume found no service; if it
                                                      // is still unavailable, the tap does nothing.
                                                      if (dataService == null)
                                                      {
                                                          dataService = DataService.attachListener(ChooseMarket.this, 1);
                                                      }
                                                      if (dataService == null)
                                                          return;
                                                      dataService.setListener(ChooseMarket.this);

                                                      // Only a connected service gets the request.
                                                      // Otherwise no dialog is shown and refreshing stays
                                                      // false, so a later tap can try again.
                                                      if (dataService.connected)
                                                      {
                                                          showDialogIfActive(ChooseMarket.this, 56);
                                                          refreshing = Boolean.TRUE;
                                                          dataService.enqueueRequest(70, new String[]{""}, true);
                                                      }
                                                  }
                                              }
        );

		marketAdapter = new MarketAdapter(this, R.layout.choosemarketlistrow);
		marketList = (ListView)findViewById(R.id.chooseMarketList);
		marketList.setAdapter(marketAdapter);

		marketList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				Intent myIntent = new Intent(ChooseMarket.this, AddStock.class);
				Bundle bnd = new Bundle();
				// Position 0 holds the translated header row added by loadMarkets, and its text is
				// sent the same way as a market name.
				bnd.putString("market", marketAdapter.getItem(position));
				myIntent.putExtras(bnd);
				startActivityForResult(myIntent, 11);
			}
		});
	    
	    ThemeManager theme = ThemeManager.getInstance();
	    marketList.setDivider(this.getResources().getDrawable(theme.getDividerDrawable()));
	    marketList.setBackgroundColor(theme.getBackgroundColor());

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.llActivityBg);
		mainLayout.setBackgroundColor(theme.getBackgroundColor());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 11)
		{
			if(resultCode == 901)
			{
				try
	    		{
	    			// Set before finishing so that the onResume which follows this callback skips
	    			// reloading and rebinding.
	    			this.isReady = true;
	    			ChooseMarket.this.setResult(904, data);
	    			ChooseMarket.this.finish();
	    		}
	    		catch(Throwable e)
	    		{
	    			e.printStackTrace();
	    		}
			}
		}
	}

	@Override
    public void onPause()
    {
        super.onPause();
    	// Pairs with the attachListener calls in onResume and in the refresh handler.
    	DataService.clearListener(ChooseMarket.this);
    }

	@Override
	protected void onResume()
	{
		super.onResume();

		// A screen that is finishing after a 901 result only clears the flag.
		if(this.isReady)
			this.isReady = false;
		else
		{
			titleView.setText(translations[5][languageIndex]);
			loadMarkets();

            // With no running service instance this returns null, and the service is started. An
            // existing instance is handed straight to onServiceBound.
            dataService = DataService.attachListener(this, 1);

            if (dataService == null)
            {
                Intent i = new Intent(ChooseMarket.this, DataService.class);
                startDataServiceSafely(i);
            }
            else {
                onServiceBound(dataService);
            }

            if(!BaseActivity.isNetworkConnected(this.getBaseContext()))
                onClose();
		}
	}

	private void loadMarkets()
	{
		try
		{
			marketAdapter.clear();

			Vector<String> savedMarkets = NetworkUtils.cursorToList(dbHelper.queryMarkets());

			// With no saved markets, the list stays empty and does not even get the header row.
			if (savedMarkets == null || savedMarkets.size() <= 0)
			{
				return;
			}

			// first row is a translated header entry
			marketAdapter.add(translations[30][languageIndex]);

			// sortedCopy drains savedMarkets and returns a new vector holding the same items in
			// collator order.
			savedMarkets = sortedCopy(savedMarkets);

			if (savedMarkets != null && savedMarkets.size() != 0)
			{
				for(int i = 0; i < savedMarkets.size(); i++)
					marketAdapter.add(savedMarkets.elementAt(i));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    @Override
    public void onTablesLoaded(Vector<String> symbolsToDelete, Vector<String[]> symbols, Vector<String> marketsFromServer, String message)
    {
        try
        {
            // delete only selected markets
            boolean isSymbolsDeleted = dbHelper.deleteSymbols(symbolsToDelete);

            // With a known account and nothing deleted, the incoming symbols are deleted and then
            // re-inserted, replacing stored copies. In every other case they are only inserted.
            if (accountName != null && !isSymbolsDeleted)
            {
                dbHelper.deleteSymbols(symbols);
                dbHelper.insertSymbols(symbols);
            }
            else
            {
                dbHelper.insertSymbols(symbols);
            }

            // Same condition as the plain-insert branch above. The Market table is cleared,
            // refilled from the server list, and reloaded into the view after 400 ms.
            if (accountName == null || isSymbolsDeleted)
            {
                int size = marketsFromServer.size();

                String[] markets = new String[size];

                for (int a = 0; a < size; a++)
                    markets[a] = marketsFromServer.elementAt(a);

                dbHelper.clearTable("Market");
                dbHelper.insertMarkets(markets);

                marketList.postDelayed(marketLoader, 400);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Kept in its own try so that the dialog is dismissed and refreshing is reset even when
        // the database writes above throw.
        try
        {
            // The message becomes the account name, is stored in MMInfo row 3, and is sent with
            // request 70 by onServiceBound.
            accountName = message;
            dbHelper.updateRow("MMInfo", 3, LocalDatabase.infoColumns, new String[]{message});
            try
            {
                // dismissDialog throws when dialog 56 is not being managed, for example when
                // showDialogIfActive did not show it; that failure is ignored.
                dismissDialog(56);
            }
            catch (Exception e)
            {
            }
            refreshing = Boolean.FALSE;
            // Stops onServiceBound from queueing request 70 again on later binds.
            isDialogShown = true;
            dataService.setSessionReady(false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Empties the caller's vectors after their contents have been written.
        symbolsToDelete.clear();
        symbols.clear();
    }

    @Override
    public void onServiceBound(DataService service)
    {
        dataService = service;

        // Queues the initial load only until onTablesLoaded has run once. A request without an
        // account sends null arguments.
        if (!isDialogShown)
        {
            if (accountName == null)
            {
                service.enqueueRequest(70, null, true);
            } else
            {
                service.enqueueRequest(70, new String[]{accountName} , true);
            }
            showDialogIfActive(this, 56);
        }
    }


    /**
     * Returns the first index whose element is ordered at or before every later element, which is
     * the first occurrence of the minimum (or of the maximum when isAscending is false). For [B,
     * A, C]: a=0 breaks at A, then a=1 passes A against C at the last index, and 1 is returned.
     */
    private int findMinIndex(Vector<String> vector, Collator collator, boolean isAscending)
	{
		int index = 0;
		int size = vector.size();

		for(int a = 0; a < size - 1; a++)
		{
			index = a;
			int result;

			for(int b = a + 1; b < size ; b++)
			{
				if (isAscending == true)
				{
					result = collator.compare(vector.elementAt(a), vector.elementAt(b));

					if (result <= 0)
					{
						if (b == size - 1)
						{
							index = a;
							return index;
						}
						else
							continue; // if equal or less
					}
				}
				else
				{
					result = collator.compare(vector.elementAt(a), vector.elementAt(b));

					if (result >= 0)
					{
						if (b == size - 1)
						{
							index = a;
							return index;
						}
						else
							continue; // if equal or greater
					}
				}

				// A later element sorts before vector[a], so a cannot be the pick and the outer
				// loop moves on to a+1.
				break;
			}
		}

		// Reached for a one-element vector, returning 0. An empty vector would give -1, but
		// sortedCopy never passes one.
		return size - 1;
	}

	/**
	 * Selection sort that repeatedly removes the minimum from marketList and appends it to the
	 * result. The argument is left empty.
	 */
	public Vector<String> sortedCopy(Vector<String> marketList)
	{
		Vector<String> sorted = new Vector<String>(marketList.size(), 1);

		Collator collator = Collator.getInstance();
		// PRIMARY strength ignores case and accent differences, so such names compare equal and
		// keep their input order, since the first minimum is always taken.
		collator.setStrength(Collator.PRIMARY);

		while(marketList.size() > 0)
		{
			int index = findMinIndex(marketList, collator, true);

			String sortedItem = marketList.elementAt(index);
			marketList.removeElementAt(index);
			sorted.add(sortedItem);
		}

		return sorted;
	}
}
