/*
 * Shows a filterable list of title and value pairs passed in intent extras, and returns the tapped
 * pair as the activity result. onCreate pairs TAG_INPUT_TITLES with TAG_INPUT_VALUES into entries.
 * The text watcher gives the adapter a prefix-matched subset, and onItemClick reads through the
 * adapter, so a tap position refers to the currently filtered list. selectedIndex points into the
 * unfiltered entries, and rows find the marked item by reference.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.util.ArrayList;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class SelectionActivity extends TradeActivity implements OnItemClickListener {
	/**
	 * Full unfiltered list, each element being {title, value}. Filtered lists hold the same array
	 * objects.
	 */
	ArrayList<String[]> entries;
	SelectionAdapter adapter;
	TextView titleView;
	EditText filterEditText;

	/**
	 * Index into entries, not into the filtered list; -1 means no marked item.
	 */
	int selectedIndex;
	int initialSelection;

	ListView listView;

	private TextWatcher filterWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Case-insensitive prefix match on titles. Filter "ga" keeps "GARAN" and "Gain" but
			// not "AGA", and titles shorter than the filter are skipped.
			ArrayList<String[]> tempList = SelectionActivity.this.entries;
			if (tempList == null)
				return;

			String filterString = s.toString();

			int len = filterString.length();
			int size = tempList.size();
			String tempString;
			ArrayList<String[]> filteredList = new ArrayList<String[]>();

			// An empty filter restores a full copy of entries.
			if (s.length() < 1)
				filteredList.addAll(SelectionActivity.this.entries);
			else {
				for (int i = 0; i < size; i++) {
					if (tempList.get(i)[0].length() >= len) {
						tempString = tempList.get(i)[0].substring(0, len);
						if (filterString.equalsIgnoreCase(tempString))
							filteredList.add(tempList.get(i));
					}
				}
			}

			// Replaces the adapter's list, so later taps index into this filtered list.
			adapter.setItems(filteredList);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.contract_selection_main);
		resources = getResources();

		ct = (CustomTabView) findViewById(R.id.customTabView);
		ct.attach(this);
		tickerView = (TickerView) findViewById(R.id.tickerV);
		tickerView.setItemCount(BaseActivity.lastStatus);

		((ImageView) findViewById(R.id.tickerlefticon)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				About.start(SelectionActivity.this);
			}
		});

		String[] inputs = getIntent().getStringArrayExtra("TAG_INPUT_VALUES");
		String[] titles = getIntent().getStringArrayExtra("TAG_INPUT_TITLES");
		initialSelection = getIntent().getIntExtra("TAG_INITIAL_SELECTION_INDEX", 0);

		// Missing or unequal-length arrays give an empty list with no selection.
		if (inputs == null || titles == null || inputs.length != titles.length) {
			inputs = new String[0];
			titles = new String[0];
			initialSelection = -1;
		}

		// An index past the end falls back to 0, or to -1 when the list is empty. For example,
		// with 5 items an index of 7 becomes 0. Negative values pass through unchanged and mark
		// nothing.
		if (initialSelection >= inputs.length) // checking array
			initialSelection = inputs.length == 0 ? -1 : 0;

		selectedIndex = initialSelection;

		entries = new ArrayList<String[]>(titles.length);

		for (int i = 0; i < titles.length; i++)
			entries.add(new String[] { titles[i], inputs[i] });

		entries.trimToSize(); // Freeing extra space

		ThemeManager tm = ThemeManager.getInstance();

		((LinearLayout) findViewById(R.id.llActivityBg)).setBackgroundColor(tm.getBackgroundColor());

		titleView = (TextView) findViewById(R.id.pageTitle);
		String tempStr = getIntent().getStringExtra("TAG_PAGE_TITLE");
		// A missing page title shows as empty text.
		tempStr = tempStr == null ? "" : tempStr;
		titleView.setText(tempStr);

		filterEditText = (EditText) findViewById(R.id.filterET);
		filterEditText.addTextChangedListener(filterWatcher);

		listView = (ListView) findViewById(R.id.list);
		listView.setDivider(getResources().getDrawable(tm.getDividerResId()));
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(tm.getBackgroundColor());

		// The display type defaults to 1, the title-only rows.
		adapter = new SelectionAdapter(getIntent().getIntExtra("TAG_DISPLAY_TYPE", 1));
		listView.setAdapter(adapter);

		// Until the first filter change, the adapter holds entries itself.
		adapter.setItems(entries);

		// Scrolls to the initial item; it is skipped when there is none.
		if (initialSelection >= 0)
			listView.setSelection(initialSelection);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// If getItem returns null, the exception is logged and the result is still set with code
		// 912 but without the two extras.
		Intent returnIntent = new Intent();
		try {
			String[] entry = adapter.getItem(position);
			returnIntent.putExtra("TAG_RESULT_TITLE", entry[0]);
			returnIntent.putExtra("TAG_RESULT_VALUE", entry[1]);
		} catch (Exception e) {
			BaseActivity.logError(e);
		}
		setResult(912, returnIntent);

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Check if user is logged in
		if (!SessionManager.getInstance().isLoggedIn()) {
			// Nothing follows, so no return is needed after finish.
			finish();
		}
	}

	/**
	 * viewType 0 shows a star that is on only for the initially selected entry; viewType 1 shows
	 * only the title. Any other type makes getView return null.
	 */
	public class SelectionAdapter extends BaseAdapter {
		public SelectionAdapter(int typeOfView) {
			viewType = typeOfView;
		}
		private ArrayList<String[]> items;
		public final int viewType;
		
		@Override
		public String[] getItem(int position) {
			// An out-of-range position is logged and yields null.
			try {
				if (items != null)
					return items.get(position);
			} catch (Exception e) {
				BaseActivity.logError(e);
			}
			return null;
		}

		/**
		 * Keeps the given list by reference and makes no copy.
		 */
		public void setItems(ArrayList<String[]> value) {
			items = value;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			try {
				if (items != null)
					return items.size();
			} catch (Exception e) {
				BaseActivity.logError(e);
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (viewType == 0) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.trade_row_item_1tv_1iv, parent, false);
				}

				TextView tvLeft = (TextView) convertView.findViewById(R.id.tvLeft);
				ImageView ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);

				tvLeft.setText(getItem(position)[0]);

				tvLeft.setTextColor(ThemeManager.getInstance().getRowTextColor());

				// Reference comparison: because filtered lists reuse entries' arrays, the star
				// stays on the original item after filtering.
				if (selectedIndex >= 0 && getItem(position) == entries.get(selectedIndex))
					ivLeft.setImageResource(android.R.drawable.btn_star_big_on);
				else
					ivLeft.setImageResource(android.R.drawable.btn_star_big_off);
			} else if (viewType == 1) {
				LinearLayout ll;
				if (convertView == null) {
					// Inflated without a parent, unlike the viewType 0 branch.
					ll = (LinearLayout) View.inflate(SelectionActivity.this, R.layout.trade_row_item_1tv_1iv, null);
				} else
					ll = (LinearLayout) convertView;
				ThemeManager tm = ThemeManager.getInstance();
				TextView title = (TextView) ll.findViewById(R.id.tvLeft);
				title.setTextColor(tm.getListTextColor());
				String str = getItem(position)[0];
				title.setText(str == null ? "" : str);
				return ll;
			}else return null;
			return convertView;
		}
	}

}
