/*
 * Shows a list of news headlines that the data service fills, with a search mode, paging, and a
 * cached copy that outlives pause and resume. Incoming messages arrive through onCodeMessage and
 * are queued in newsItems. pollTask, run every 500 ms on the handler, drains that queue into
 * NewsAdapter in descending id order. listMode decides what the empty-list row says and whether
 * requests carry the search query. onPause saves the mode, the query and the items into the
 * application object, and onResume restores them, binds the service (whose onServiceBound sends
 * the first request) and restarts the poll.
 */
package com.belmenex.android.globalMenkul.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NewsItem;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.c2dm.NewsReminderActivity;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import java.util.HashSet;
import java.util.Vector;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.RectView;
import belmenex.main.View.TickerView;

public class News extends BaseActivity implements OnClickListener {
	
	public Handler handler;
	/**
	 * Filled by onCodeMessage and emptied from the front by pollTask, so the adapter itself is
	 * only changed inside pollTask.
	 */
	Vector<NewsItem> newsItems = new Vector<NewsItem>(1, 1);
	private NewsAdapter adapter;
	private ListView listView;
	private ImageButton searchButton;
	private Button titleButton;
	private EditText searchField;
	/**
	 * Changes only when a search request is sent, so paging repeats the query of the loaded
	 * results even if the field text has since been edited.
	 */
	private String searchQuery = "";
	/**
	 * 0 shows the latest news, 1 shows search results, and 2 is set by onRefresh. Any value above
	 * 0 turns the title into a back button and makes paging send searchQuery.
	 */
	private int listMode = 0;
	private Resources resources2;
	private TickerView tickerView;
	private CustomTabView tabView;
	
	@Override
	public void onRefresh() {
		super.onRefresh();
		runOnUiThread(new Runnable() {
			public void run() {
				// Mode 2 makes the empty-list row show its third message, and the notify redraws
				// the rows for the new mode.
				listMode = 2;
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onIndexedRows(final int[] ties, final String[] values) {
		super.onIndexedRows(ties, values);
		runOnUiThread(new Runnable() {
			public void run() {
				// Decrements the first element of the caller's array in place before the ticker
				// receives it.
				ties[0]--;
				tickerView.setItem(values, ties);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// With listMode 0 the title button is not clickable, but the options menu reaches this
		// branch directly; in that case it only re-requests the latest news without clearing
		// anything.
		if (v.equals(titleButton)) {
			if (listMode > 0) {
				listMode = 0;
				searchField.setText("");
				searchQuery = "";
				adapter.clearItems();
			}
			sendNewsRequest(null);
			updateTitleButton(listMode);
		} else if (v.equals(searchButton)) {
			String query = searchField.getText().toString();
			// A query shorter than two characters gets a toast and no request. A longer one is
			// sent in the same three-element shape that paging uses, with an empty cursor so
			// results start from the newest.
			if (query.length() >= 2) {
				sendNewsRequest(new String[]{"-10","",query});
				searchQuery = query;
				listMode = 1;
				// The list is cleared so that earlier headlines don't mix with the search results
				// that pollTask will add.
				adapter.clearItems();
				updateTitleButton(listMode);
			} else {
				Toast toast = Toast.makeText(this, translations[149][languageIndex], Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0 , 0);
				toast.show();
			}
		}
	}

	// Moves queued news into the adapter, keeping the list ordered by descending id
	Runnable pollTask = new Runnable() {
		public void run() {
			
			// Nothing queued: try again in 500 ms.
			if (newsItems.size() < 1) {
				handler.postDelayed(pollTask,500);
				return;
			}
			
			try {
				while (newsItems.size() > 0) {
					NewsItem item = newsItems.elementAt(0);
					newsItems.remove(0);
					int id = item.getId();
					
					// itemKeys holds every id in the adapter, so an item whose id was already
					// received is dropped.
					if (! adapter.containsItem(item)) {
						
						int c = adapter.getItemCount();
						if (c > 0) {
							
							// Newer than the head goes to the top, and older than the tail is
							// appended; only ids in between need the scan.
							if (adapter.getItemAt(0).id < id) {
								adapter.insertItem(item, 0);
							} else {
								if (adapter.getItemAt(c-1).id > id) {
									adapter.addItem(item);
								} else {
									// Inserts before the first item with a smaller id. Example:
									// ids 9, 7, 4 and a new 5: the head (9) and the tail (4) both
									// fail their tests, and the scan stops at index 2, giving 9,
									// 7, 5, 4. If no smaller id is found, j reaches c and the item
									// is appended.
									int j;
									for (j = 0; j < c; j++) {
										if (adapter.getItemAt(j).id < id) {
											adapter.insertItem(item, j);
											break;
										}
									}
									if (j == c)
										adapter.addItem(item);
								}
							}
							
						} else
							adapter.addItem(item);
					}
				}
				
			} catch (Exception e) {
				// An exception ends this drain; items still queued are handled on the next run.
				e.printStackTrace();
			}
			
			// Rescheduled after every run, so polling continues until onPause removes the
			// callback.
			handler.postDelayed(pollTask,500);
		}	
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news);
		
		resources2 = this.getResources();
		
		titleButton = (Button)findViewById(R.id.btnPageTitlte);
		listView = (ListView)findViewById(R.id.newslist);
		tabView = (CustomTabView)findViewById(R.id.customTabView);		
		tabView.attach(News.this);	
		// Created on the UI thread, so pollTask, which changes the adapter, runs on that thread
		// too.
		handler = new Handler();
		
		tickerView = (TickerView)findViewById(R.id.tickerV);
		
		ImageView tickerlefticon = (ImageView) findViewById(R.id.tickerlefticon);
		tickerlefticon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				About.start(News.this);
			}
		});
		tickerView.setItemCount(lastStatus);
		
		adapter = new NewsAdapter();
		
		searchField = (EditText)findViewById(R.id.newsSearchET);
		searchButton = (ImageButton)findViewById(R.id.newssearchBtn);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> list, View row, int position, long id) {
				
				// Type 0 is the empty-list message row and does nothing when tapped.
				int type = adapter.getItemViewType(position);
				if (type == 0) {
					return;
				}
				if (type == 1) {
					Intent i;
					i = new Intent(News.this, NewsDetails.class);
					// NewsDetails reads these static fields when it resumes, so they must be set
					// before startActivity.
					NewsDetails.fromReminder = false;
					NewsDetails.newsId = adapter.getItemAt(position).getId()+"";
					startActivity(i);
				} else if (type == 2) {
					if (listMode > 0) {
						// The "load more" row exists only with ten or more items, so the last
						// index is valid. The oldest id is the paging cursor. Search mode sends
						// searchQuery, the query the loaded results came from.
						sendNewsRequest(new String[]{"-10",adapter.getItemAt(adapter.getItemCount()-1).id+"",searchQuery});
					} else {
						sendNewsRequest(new String[]{"-10",adapter.getItemAt(adapter.getItemCount()-1).id+""});
					}
				}
			}
		});
		listView.setAdapter(adapter);
		
		final ThemeManager themeManager = ThemeManager.getInstance();
		listView.setDivider(getResources().getDrawable(themeManager.getDividerResId()));
		listView.setBackgroundColor(themeManager.getBackgroundColor());
		
		final LinearLayout activityBg = (LinearLayout)findViewById(R.id.llActivityBg);
		activityBg.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
		
		titleButton.setText(translations[12][languageIndex]);
		
		searchButton.setOnClickListener(this);
		titleButton.setOnClickListener(this);
		searchField.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter in the search field runs the same path as the search button, and the key
				// is consumed.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					try {
						searchButton.callOnClick();
					} catch (Exception e) {}
					return true;
				}
				return false;
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
	        // Item ids are matched in onOptionsItemSelected. 1012 is added only when trading is
	        // enabled and pushToken is set.
	        menu.add(0, 1002, 0, translations[43][languageIndex]);
	        menu.add(0, 1003, 1, translations[42][languageIndex]);
	        menu.add(0, 1008, 2, translations[19][languageIndex]);
	        if (AppConfig.getInstance().isTradingEnabled() && pushToken != null) {
	        	menu.add(0, 1012, 3, TradeActivity.texts[70][languageIndex]);
	        }
		} catch (Exception e) {
			logError(e);
		}
        return true;
    }
    
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent;
        switch (item.getItemId()) {
        case 1008:
        	intent = new Intent(this, Settings.class);
			startActivity(intent);
            break;
        case 1003:
        	// Behaves like tapping the title button.
        	onClick(titleButton);
            break;
        case 1002:
        	// Same paging request as the list's extra row. onPrepareOptionsMenu shows this item
        	// only when ten or more items exist, so the last index is valid.
        	if (listMode > 0) {
        		sendNewsRequest(new String[]{"-10",adapter.getItemAt(adapter.getItemCount()-1).id+"",searchQuery});
        	} else {
        		sendNewsRequest(new String[]{"-10",adapter.getItemAt(adapter.getItemCount()-1).id+""});
        	} 
            break;
        case 1012:
            intent = new Intent(this, NewsReminderActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }

        return true;
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	try {
	    	menu.findItem(1002).setTitle(translations[43][languageIndex]);
	       
	    	// getCount is 1 for an empty list, equals the item count from 1 to 9, and is the count
	    	// plus one from 10 upward. It therefore reaches 10 only when there are ten or more
	    	// real items.
	    	if(adapter.getCount()>=10)
	    		menu.findItem(1002).setVisible(true);	
	    	else
	    		menu.findItem(1002).setVisible(false);
	    	
	        menu.findItem(1003).setTitle(translations[42][languageIndex]);
	        menu.findItem(1008).setTitle(translations[19][languageIndex]);
	        MenuItem tradeMenuItem = menu.findItem(1012);
	        // Visibility of the trading item follows pushToken each time the menu is shown.
	        if (pushToken != null) {
	            tradeMenuItem.setTitle(TradeActivity.texts[70][languageIndex].toUpperCase(getCurrentLocale()));
	            tradeMenuItem.setVisible(true);
	        } else {
	        	tradeMenuItem.setVisible(false);
	        }
    	} catch (Exception e) {
    		logError(e);
    	}
        return true;
    }

    @Override
    protected void onPause() {
    	super.onPause();

    	if(tickerView!=null)
    		tickerView.stopScroll();

    	// Stops service callbacks to this activity; removing pollTask next stops its
    	// self-rescheduling.
    	DataService.clearListener(this);
    	
    	try {
    		handler.removeCallbacks(pollTask);
    	} catch (Exception e) { logError(e); }

    	try {
	    	DefaultApplication appl = (DefaultApplication)this.getApplication();
	    	appl.newsListMode = listMode;
	    	appl.newsSearchQuery = searchQuery;
	    	// Over 500 items the list is emptied first, so the cache saved below is empty.
	    	if (adapter.getItemCount() > 500) {
	    		adapter.clearItems();
	    	}
			// The cache is replaced with the adapter's items, and startTime stamps it for the
			// expiry check in onResume.
			appl.cachedNews.removeAllElements();
			appl.cachedNews.addAll(adapter.items);
			appl.startTime = SystemClock.elapsedRealtime();
    	} catch (Exception e) { logError(e); }
    }
    
	@Override
	protected void onResume() {
    	super.onResume();
    	
    	activeTab = 2;
    	try {
    		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	} catch (Exception e) { logError(e); }
    	
    	if(tickerView!=null)
    		tickerView.setItemCount(lastStatus);
    	
    	try {
			DefaultApplication appl2 = (DefaultApplication)this.getApplication();
			listMode = appl2.newsListMode;
			searchQuery = appl2.newsSearchQuery;
			searchField.setText(searchQuery);
			// cached news expire after five minutes
			if ((SystemClock.elapsedRealtime() - appl2.startTime > 300000L)
					|| appl2.startTime > SystemClock.elapsedRealtime()
    				|| appl2.cachedNews.size() > 500) {
				// Also cleared when startTime lies ahead of the current elapsedRealtime, which
				// restarts at boot, or when more than 500 entries are cached.
				appl2.cachedNews.removeAllElements();
			}
			// setItems copies the entries into the adapter's own vector, so later list changes
			// don't alter the cache until the next onPause.
			adapter.setItems(((DefaultApplication)getApplication()).cachedNews);
		} catch (Exception e) {
			logError(e);
			adapter.clearItems();
		}
    	
    	updateTitleButton(listMode);
    	
    	// Without a connection no request is made; otherwise an already-running service is used at
    	// once, or the service is started.
    	if (BaseActivity.isNetworkConnected(getBaseContext()))	{
			dataService = DataService.attachListener(this, 1);
			if (dataService == null) {
				Intent serviceIntent = new Intent(News.this, DataService.class);
				startDataServiceSafely(serviceIntent);
			} else
				onServiceBound(dataService);
    	} else
    		onClose();
		
		// Restarts the polling that onPause cancelled.
		handler.postDelayed(pollTask,500);
    }

	@Override
	public void onCodeMessage(int code, String message) {
		// Carriage returns become spaces. The code becomes the item id, and the text is split
		// after its fifth character into the two strings NewsItem takes; text shorter than five
		// characters throws.
		message = message.replace('\r',' ');
		newsItems.add(new NewsItem(code, message.substring(0, 5), message.substring(5)));
	}
	
	public void updateTitleButton(int listMode) {
		// Above 0 the title is an opaque, clickable button with a back icon. In mode 0 it is
		// transparent, not clickable and without an icon.
		if (listMode > 0) {
			titleButton.setClickable(true);
			titleButton.getBackground().setAlpha(255);
			titleButton.setTextColor(Color.BLACK);
			titleButton.setCompoundDrawablesWithIntrinsicBounds(resources2.getDrawable(R.drawable.back),
										null, null, null);
		} else {
			titleButton.setClickable(false);
			titleButton.getBackground().setAlpha(0);
			titleButton.setTextColor(Color.WHITE);
			titleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	@Override
	public void onServiceBound(DataService service) {
		dataService = service;
		// Search mode repeats its query from the newest result; otherwise a null list requests the
		// latest news.
		if (listMode > 0)
			sendNewsRequest(new String[]{"-10","",searchQuery});
		else
			sendNewsRequest(null);
	}
	
	public void sendNewsRequest(String[] list) {
		// Every list request uses code 56. The list is null for the latest news; otherwise it
		// holds "-10", the oldest loaded id (or empty) and, in search mode, the query.
		dataService.enqueueRequest(56, list, true);
	}
	
	@Override
	public void onTabSelected(int a) {
		super.onTabSelected(a);
		runOnUiThread(new Runnable() {
			public void run() {
				if(tickerView!=null){
					tickerView.setItemCount(lastStatus);
				}	
			}
		});
	}
	
	/**
	 * Keeps items in descending id order (the order pollTask inserts in), with itemKeys mirroring
	 * their ids for the duplicate check; every mutator updates both and then notifies. Positions
	 * can exceed the item count because of the extra rows that getCount adds.
	 */
	public class NewsAdapter extends BaseAdapter {
		
		private Vector<NewsItem> items;
		private HashSet<Integer> itemKeys;
		
		public NewsAdapter() {
			items = new Vector<NewsItem>(1, 10);
			itemKeys = new HashSet<Integer>();
		}
		
		public void addItem(NewsItem item) {
			itemKeys.add(item.id);
			items.add(item);
			notifyDataSetChanged();
		}
		
		public void clearItems() {
			items.removeAllElements();
			itemKeys.clear();
			notifyDataSetChanged();
		}
		
		public boolean containsItem(NewsItem item) {
			return itemKeys.contains(item.id);
		}

		public int getItemCount() {
			return items.size();
		}

		// an empty list shows one message row; ten or more items get an extra "load more" row
		public int getCount() {
			
			try {
				if (items.size() == 0)
					return 1;
				if (items.size() >= 10)
					return items.size() + 1;
				return items.size();
			} catch (Exception e) {
				logError(e);
				return 0;
			}
		}
		
		public NewsItem getItemAt(int index) {
			return items.elementAt(index);
		}
		
		public Object getItem(int position) {
			return items.elementAt(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public void insertItem(NewsItem item, int index) {
			itemKeys.add(item.id);
			items.insertElementAt(item, index);
			notifyDataSetChanged();
		}
		
		public int getViewTypeCount() {
			return 3;
		}
		
		public int getItemViewType(int position) {
			if (items.size() == 0)
				return 0;
			// The extra row sits just after the last item and appears only with ten or more items.
			if (items.size() >= 10 && position == items.size())
				return 2;
			return 1;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				
				int type = getItemViewType(position);
				// Three view types are declared, so a recycled convertView here came from a type 0
				// or 2 row and is the TextView inflated below.
				if (type == 0 || type == 2) {
					
					TextView textView;
					if (convertView == null)
						textView = (TextView)View.inflate(News.this, android.R.layout.simple_list_item_1, null);
					else
						textView = (TextView)convertView;
					
					if (type == 0) {
						if (listMode == 0)
							textView.setText(translations[148][languageIndex]);
						else if (listMode == 1)
							textView.setText(translations[147][languageIndex]);
						else if (listMode == 2)
							textView.setText(translations[146][languageIndex]);
					} else if (type == 2) {
						textView.setText(translations[37][languageIndex]);
					}
					textView.setTextColor(ThemeManager.getInstance().getTextColor());
					textView.setGravity(Gravity.CENTER);
					textView.setBackgroundResource(android.R.drawable.list_selector_background);
					return textView;
				}

				LinearLayout row;
				if (convertView == null)
					row = (LinearLayout)View.inflate(News.this, R.layout.newrow, null);
				else
					row = (LinearLayout)convertView;
				
				RectView timeField = (RectView)row.findViewById(R.id.newsRectV);
				TextView titleField = (TextView)row.findViewById(R.id.newstitleV);
				titleField.setTextColor(ThemeManager.getInstance().getRowTextColor());
				titleField.setBackgroundColor(RectView.defaultBackground);
				
				// Real rows show the time and title of the item at that position.
				timeField.setTime(items.elementAt(position).time);
				titleField.setText(items.elementAt(position).title);
				return row;
				
			} catch (Exception e) {
				logError(e);
				return null;
			}
		}

		public void setItems(Vector<NewsItem> itemList) {
			items.removeAllElements();
			itemKeys.clear();
			// Rebuilds itemKeys from the new list so that duplicate checks match the restored
			// items.
			for (NewsItem ni : itemList) {
				itemKeys.add(ni.id);
			}
			items.addAll(itemList);
			notifyDataSetChanged();
		}
	}
}
