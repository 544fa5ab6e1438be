/*
 * Shows one news story whose id is taken from the static newsId, which the opener sets before
 * starting this activity. onResume binds the data service, and onServiceBound requests the story
 * with code 57. The text arrives in numbered parts through onMessage, which stores each part in
 * parts; once every slot is filled, onMessage posts renderTask to the UI thread. renderTask joins
 * the parts and shows them as HTML with clickable links. When isReady is set, onResume just clears
 * it and keeps the current content.
 */
package com.belmenex.android.globalMenkul.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import belmenex.main.View.CustomTabView;

public class NewsDetails extends BaseActivity {
	
	/**
	 * Selects the active tab on resume: 0 when opened from a reminder, 2 otherwise.
	 */
	public static boolean fromReminder;
	public static String newsId;
	TextView contentView;
	private CustomTabView bottomBar;
	private String[] parts;
	
	// elements: news id, part number, part count, part text
	@Override
	public void onMessage(String[] elements) {
		int id = Integer.valueOf(elements[0]);
		// Parts of any other story are ignored; a non-numeric id throws.
		if (id != Integer.valueOf(newsId)) {
			return;
		}
		if (elements.length < 4) {
			return;
		}
		if (parts == null) {
			int count = Integer.valueOf(elements[2]);
			if (count < 1) {
				return;
			}
			// The array is sized by the count in the first accepted message; counts in later
			// messages are not checked.
			parts = new String[count];
		}

		int loop = Integer.valueOf(elements[1]);
	
		if(Integer.valueOf(elements[1]) == Integer.valueOf(elements[2])){
			dataService.setSessionReady(false);
		}
		// Part numbers start at 1, so part n fills slot n-1; numbers outside 1 to count are
		// dropped.
		if (loop < 1 || loop > parts.length) {
			return;
		}
		parts[(loop - 1)] = elements[3];
		
		// Rendering waits for every slot. Example: with count 3 and parts arriving as 2, 1, 3,
		// only the third message finds no null and posts renderTask.
		for (int a = 0; a < parts.length; a++) {
			if (parts[a] == null) {
				return;
			}
		}
		contentView.post(renderTask);
	}
	
	Runnable renderTask = new Runnable() {
		public void run() {
			try {
				StringBuilder b = new StringBuilder();
				for (int a = 0; a < parts.length; a++) {
					String s = parts[a].replace('\r', ' ');
					b.append(s);
				}
				contentView.setText(Html.fromHtml(b.toString().replace("NO.SU", "NO SU")));
				contentView.setMovementMethod(LinkMovementMethod.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset even if rendering threw, so the next message starts a fresh array.
			parts = null;
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetails);
		resources = this.getResources();
		contentView = (TextView)findViewById(R.id.newsDetailTV);
		
		ScrollView scroll = (ScrollView)findViewById(R.id.sp);
		final ThemeManager themeManager = ThemeManager.getInstance();
		scroll.setBackgroundColor(themeManager.getDetailBackgroundColor());
		contentView.setTextColor(themeManager.getDetailTextColor());
		
		bottomBar = (CustomTabView)findViewById(R.id.bottomBar);	
		bottomBar.attach(this);
		
		final LinearLayout activityBg = (LinearLayout)findViewById(R.id.llActivityBg);
		activityBg.setBackgroundColor(themeManager.getBackgroundColor());
	}
	
	@Override
	protected void onPause() {
		try {
			super.onPause();
			DataService.clearListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onResume() {
        super.onResume();
        // A set isReady skips the reload once and is cleared.
        if (isReady) {
        	isReady = false;
        } else {
            ((TextView)findViewById(R.id.pageTitle)).setText(translations[13][languageIndex]);
            // Old text and any partly received parts are dropped before the new request.
            contentView.setText("");
            if(fromReminder){
            	activeTab = 0;
            }
            else
            	activeTab = 2;
            
            parts = null;
        	dataService = DataService.attachListener(this, 1);
        	if (dataService == null) {
        		Intent serviceIntent = new Intent(NewsDetails.this, DataService.class);
        		startDataServiceSafely(serviceIntent);
        	} else
        		onServiceBound(dataService);
        	if (BaseActivity.isNetworkConnected(getBaseContext()) == false) {
                onClose();
        	}
        }
    }
	
	@Override
	public void onServiceBound(DataService serv) {
		dataService = serv;
		dataService.enqueueRequest(57,new String[] {NewsDetails.newsId}, true);
	}
}
