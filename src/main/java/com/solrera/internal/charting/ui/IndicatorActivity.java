/*
 * Builds a screen for managing chart indicators held in the shared IndicatorManager singleton.
 * Overlay indicators (SMA, EMA, Bollinger) are listed in three containers, each row with a delete
 * button, while at most one of volume, MACD or RSI is shown through its container and checkbox.
 * Tapping an add row, a visible container or a newly checked box opens ColorSelectionActivity with
 * an IndicatorSeries extra. onResume rebuilds everything from the manager, so the screen picks up
 * changes made while another activity was in front. Deletions and clearing the selection call
 * saveChanges on the manager.
 */
package com.solrera.internal.charting.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import charts.core.android.lib.indicator.IndicatorManager;
import charts.core.android.lib.indicator.IndicatorSeries;
import charts.core.android.lib.indicator.IndicatorType;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for the OK button, the add rows, the three containers and
 * the three checkboxes, and tells them apart in onClick by comparing references.
 */
public class IndicatorActivity extends Activity implements OnClickListener{

	private Button okButton;
	
	/**
	 * Tapping one of these rows opens colour selection with a fresh series of the matching overlay
	 * type.
	 */
	private LinearLayout simpleMovingAvLayout;
	private LinearLayout expMovingAvLayout;
	private LinearLayout bollingerBandsLayout;
	
	/**
	 * The rows built for existing indicators are put into these, and each refresh method empties
	 * and refills them.
	 */
	private LinearLayout smaContainer;
	private LinearLayout emaContainer;
	private LinearLayout bollingerContainer;
	
	/**
	 * Shown one at a time, and only when the manager's selected indicator has the matching type.
	 */
	private RelativeLayout volumeContainer;
	private RelativeLayout macdContainer;
	private RelativeLayout rsiContainer;
	
	/**
	 * Kept in step with the containers by setContainerVisibility, so at most one is checked after
	 * a refresh.
	 */
	private CheckBox volumeCheckBox;
	private CheckBox macdCheckBox;
	private CheckBox rsiCheckBox;
	
	/**
	 * One instance shared by every inflated list row: full width and wrapped height.
	 */
	private LayoutParams itemLayoutParams;
	
	/**
	 * oto. olustur
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_indicator_activity);
		
		okButton = (Button)findViewById(R.id.indicatorOkBTN);
		
		simpleMovingAvLayout = (LinearLayout)findViewById(R.id.simpleMovingAvLL);
		expMovingAvLayout = (LinearLayout)findViewById(R.id.expMovingAvLL);
		bollingerBandsLayout = (LinearLayout)findViewById(R.id.bollingerBandsLL);
		
		smaContainer = (LinearLayout)findViewById(R.id.smaContainerLL);
		emaContainer = (LinearLayout)findViewById(R.id.emaContainerLL);
		bollingerContainer = (LinearLayout)findViewById(R.id.bbContainerLL);
		
		LinearLayout volumeLayout = (LinearLayout)findViewById(R.id.volumeLL);
		LinearLayout macdLayout = (LinearLayout)findViewById(R.id.macdLL);
		LinearLayout rsiLayout = (LinearLayout)findViewById(R.id.rsiLL);
		
		volumeContainer = (RelativeLayout)findViewById(R.id.volumeContainerLL);
		macdContainer = (RelativeLayout)findViewById(R.id.macdContainerLL);
		rsiContainer = (RelativeLayout)findViewById(R.id.rsiContainerLL);
		
		// Hidden until onResume's updateSelectedIndicator decides which one matches the stored
		// selection.
		volumeContainer.setVisibility(View.GONE);
		macdContainer.setVisibility(View.GONE);
		rsiContainer.setVisibility(View.GONE);
		
		volumeCheckBox = (CheckBox)findViewById(R.id.volumeRB);
		macdCheckBox = (CheckBox)findViewById(R.id.macdRB);
		rsiCheckBox = (CheckBox)findViewById(R.id.rsiRB);
		
		okButton.setOnClickListener(this);
		simpleMovingAvLayout.setOnClickListener(this);
		expMovingAvLayout.setOnClickListener(this);
		bollingerBandsLayout.setOnClickListener(this);
		volumeContainer.setOnClickListener(this);
		macdContainer.setOnClickListener(this);
		rsiContainer.setOnClickListener(this);
		volumeCheckBox.setOnClickListener(this);
		macdCheckBox.setOnClickListener(this);
		rsiCheckBox.setOnClickListener(this);
		
		itemLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * son degisiklikleri uygula
	 */
	@Override
	protected void onResume() {
		// Runs on first display and again after ColorSelectionActivity returns, so the lists and
		// selection always reflect the manager's current state.
		super.onResume();
		
		refreshSmaList();
		refreshEmaList();
		refreshBollingerList();
		updateSelectedIndicator();
	}
	
	/**
	 * ayrac olustur
	 */
	private View createDivider(){
		// A full-width line one pixel high, placed between list rows.
		LayoutParams paramsDivider = new LayoutParams(LayoutParams.FILL_PARENT, 1);
		
		View divider = new View(this);
		divider.setLayoutParams(paramsDivider);
		divider.setBackgroundColor(Color.parseColor("#333333"));
		
		return divider;
	}
	
	/**
	 * simple moving ave. listele.
	 */
	private void refreshSmaList(){
		// Clearing first keeps repeated refreshes from stacking duplicate rows.
		smaContainer.removeAllViews();
		smaContainer.removeAllViewsInLayout();
		
		List<IndicatorSeries> list = new ArrayList<IndicatorSeries>();
		
		// Filters the shared overlay list by type; order follows the manager's list.
		for (IndicatorSeries s : IndicatorManager.getInstance().overlayIndicators) {
			if(s.type==IndicatorType.SMA){
				list.add(s);
			}
		}
		
		int index = 0;
		
		for(final IndicatorSeries indicator:list){
			View listItem = getLayoutInflater().inflate(R.layout.chart_listitem_indicator, null);
			smaContainer.addView(listItem, itemLayoutParams);
			
			// Adds a divider after every row except the last, so 3 indicators give row, divider,
			// row, divider, row.
			if(index<list.size()-1)
				smaContainer.addView(createDivider());
			
			listItem.findViewById(R.id.img2IV).setVisibility(View.GONE);
			listItem.findViewById(R.id.img3IV).setVisibility(View.GONE);
			// A moving average has one colour and one period, so the second and third swatches and
			// the deviation label are hidden.
			listItem.findViewById(R.id.img1IV).setBackgroundColor(indicator.colors[0]);
			((TextView)listItem.findViewById(R.id.periodValueTV)).setText(String.valueOf(indicator.periods[0]));
			listItem.findViewById(R.id.deviationTV).setVisibility(View.GONE);
			
			Button deleteButton = (Button)listItem.findViewById(R.id.indicatorDeleteBTN);
			// The listener captures this row's series, so removal deletes that exact object from
			// the shared list before saving and rebuilding only the SMA list.
			deleteButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					IndicatorManager.getInstance().overlayIndicators.remove(indicator);
					IndicatorManager.getInstance().saveChanges(IndicatorActivity.this);
					
					refreshSmaList();
				}
			});
			
			index += 1;
		}
	}
	
	/**
	 * exponential moving ave. listele.
	 */
	private void refreshEmaList(){
		// Same steps as refreshSmaList, but for EMA series.
		emaContainer.removeAllViews();
		emaContainer.removeAllViewsInLayout();
		
		List<IndicatorSeries> list = new ArrayList<IndicatorSeries>();
		
		for (IndicatorSeries s : IndicatorManager.getInstance().overlayIndicators) {
			if(s.type==IndicatorType.EMA){
				list.add(s);
			}
		}
		
		int index = 0;
		
		for(final IndicatorSeries indicator:list){
			View listItem = getLayoutInflater().inflate(R.layout.chart_listitem_indicator, null);
			emaContainer.addView(listItem, itemLayoutParams);
			
			if(index<list.size()-1)
				emaContainer.addView(createDivider());
			
			listItem.findViewById(R.id.img2IV).setVisibility(View.GONE);
			listItem.findViewById(R.id.img3IV).setVisibility(View.GONE);
			listItem.findViewById(R.id.img1IV).setBackgroundColor(indicator.colors[0]);
			((TextView)listItem.findViewById(R.id.periodValueTV)).setText(String.valueOf(indicator.periods[0]));
			listItem.findViewById(R.id.deviationTV).setVisibility(View.GONE);
			
			Button deleteButton = (Button)listItem.findViewById(R.id.indicatorDeleteBTN);
			deleteButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					IndicatorManager.getInstance().overlayIndicators.remove(indicator);
					IndicatorManager.getInstance().saveChanges(IndicatorActivity.this);
					
					refreshEmaList();
				}
			});
			
			index += 1;
		}
	}
	
	/**
	 * bollinger bands listele.
	 */
	private void refreshBollingerList(){
		// Same steps as the moving-average lists, except that each row shows three colours, a
		// period and a standard deviation.
		bollingerContainer.removeAllViews();
		bollingerContainer.removeAllViewsInLayout();
		
		List<IndicatorSeries> list = new ArrayList<IndicatorSeries>();
		
		for (IndicatorSeries s : IndicatorManager.getInstance().overlayIndicators) {
			if(s.type==IndicatorType.BOLINGER){
				list.add(s);
			}
		}
		
		int index = 0;
		
		for(final IndicatorSeries indicator:list){
			View listItem = getLayoutInflater().inflate(R.layout.chart_listitem_indicator, null);
			bollingerContainer.addView(listItem, itemLayoutParams);
			
			if(index<list.size()-1)
				bollingerContainer.addView(createDivider());
			
			// Reads colors indexes 0 to 2, so a Bollinger series needs at least three colours.
			listItem.findViewById(R.id.img1IV).setBackgroundColor(indicator.colors[0]);
			listItem.findViewById(R.id.img2IV).setBackgroundColor(indicator.colors[1]);
			listItem.findViewById(R.id.img3IV).setBackgroundColor(indicator.colors[2]);
			
			((TextView)listItem.findViewById(R.id.periodValueTV)).setText(String.valueOf(indicator.periods[0]));
			((TextView)listItem.findViewById(R.id.deviationValueTV)).setText(String.valueOf(indicator.standardDeviation));
			
			Button deleteButton = (Button)listItem.findViewById(R.id.indicatorDeleteBTN);
			deleteButton.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					IndicatorManager.getInstance().overlayIndicators.remove(indicator);
					IndicatorManager.getInstance().saveChanges(IndicatorActivity.this);
					
					refreshBollingerList();
				}
			});
			
			index += 1;
		}
	}
	
	/**
	 * volume, macd, rsi gibi indikatorleri guncelle
	 */
	private void updateSelectedIndicator(){
		// With no selection, all three containers are hidden and every checkbox is unchecked.
		if(IndicatorManager.getInstance().selectedIndicator==null){
			setContainerVisibility(false, false, false);
			
			return;
		}
		
		IndicatorSeries indicator = IndicatorManager.getInstance().selectedIndicator;
		IndicatorType type = indicator.type;
		
		// Fills the matching container's swatches and text, then shows only that container; any
		// other type leaves containers and checkboxes as they were.
		if(type==IndicatorType.VOLUME){
			findViewById(R.id.volumeImg1IV).setBackgroundColor(indicator.colors[0]);
			
			setContainerVisibility(true, false, false);
		}
		else if(type==IndicatorType.MACD){
			// MACD needs two colours and three periods; periods 12, 26 and 9 show as "12 - 26 -
			// 9".
			findViewById(R.id.macdImg1IV).setBackgroundColor(indicator.colors[0]);
			findViewById(R.id.macdImg2IV).setBackgroundColor(indicator.colors[1]);
			
			((TextView)findViewById(R.id.macdPeriodValueTV)).
			setText(indicator.periods[0] + " - " + indicator.periods[1] + " - " + indicator.periods[2]);
			
			setContainerVisibility(false, true, false);
		}
		else if(type==IndicatorType.RSI){
			findViewById(R.id.rsiImg1IV).setBackgroundColor(indicator.colors[0]);
			((TextView)findViewById(R.id.rsiPeriodValueTV)).
			setText(String.valueOf(indicator.periods[0]));
			
			setContainerVisibility(false, false, true);
		}
	}
	
	/**
	 * Each argument drives both a container's visibility and its checkbox, so the two never
	 * disagree after this call.
	 */
	private void setContainerVisibility(boolean volume, boolean macd, boolean rsi){
		volumeContainer.setVisibility(volume?View.VISIBLE:View.GONE);
		macdContainer.setVisibility(macd?View.VISIBLE:View.GONE);
		rsiContainer.setVisibility(rsi?View.VISIBLE:View.GONE);
		
		volumeCheckBox.setChecked(volume);
		macdCheckBox.setChecked(macd);
		rsiCheckBox.setChecked(rsi);
	}
	
	/**
	 * The series goes into the intent under the key "indicator"; nothing is saved here.
	 */
	private void openColorSelection(IndicatorSeries indicator){
		Intent intent = new Intent(this,ColorSelectionActivity.class);
		intent.putExtra("indicator", indicator);
		startActivity(intent);
	}
	
	/**
	 * view lara tiklandiginda cagrilir.
	 */
	public void onClick(View v) {
		// Leaves the screen the same way the back key does.
		if(v==okButton){
			onBackPressed();
		}
		else if(v==simpleMovingAvLayout)
			openColorSelection(new IndicatorSeries(IndicatorType.SMA));
		else if(v==expMovingAvLayout)
			openColorSelection(new IndicatorSeries(IndicatorType.EMA));
		else if(v==bollingerBandsLayout)
			openColorSelection(new IndicatorSeries(IndicatorType.BOLINGER));
		else if(v==volumeContainer){
			// These containers are only visible when the selected indicator is non-null, so the
			// series passed here is the current selection.
			openColorSelection(IndicatorManager.getInstance().selectedIndicator);
		}
		else if(v==macdContainer){
			openColorSelection(IndicatorManager.getInstance().selectedIndicator);
		}
		else if(v==rsiContainer){
			openColorSelection(IndicatorManager.getInstance().selectedIndicator);
		}
		else if(v==volumeCheckBox){
			// A checkbox has already toggled by the time onClick runs, so isChecked gives the new
			// state.
			if(volumeCheckBox.isChecked()){
				// Volume is created with explicit colours: red first, then two zeros.
				openColorSelection(new IndicatorSeries(IndicatorType.VOLUME, new int[] {Color.RED, 0 , 0}));
			}
			else{
				// Unchecking only hides the container; the stored selection is cleared and saved
				// only when no other box is checked.
				volumeContainer.setVisibility(View.GONE);
				
				// Because a refresh leaves at most one box checked, unchecking the visible one
				// normally clears the selection.
				if(!macdCheckBox.isChecked() && !rsiCheckBox.isChecked()){
					IndicatorManager.getInstance().selectedIndicator = null;
					IndicatorManager.getInstance().saveChanges(this);
				}
			}
		}
		else if(v==macdCheckBox){
			// Checking MACD opens colour selection with a new series; the other boxes stay as they
			// are until onResume refreshes.
			if(macdCheckBox.isChecked()){
				openColorSelection(new IndicatorSeries(IndicatorType.MACD));
			}
			else{
				macdContainer.setVisibility(View.GONE);
				
				if(!volumeCheckBox.isChecked() && !rsiCheckBox.isChecked()){
					IndicatorManager.getInstance().selectedIndicator = null;
					IndicatorManager.getInstance().saveChanges(this);
				}
			}
		}
		else if(v==rsiCheckBox){
			// RSI follows the same check and uncheck steps as the other two boxes.
			if(rsiCheckBox.isChecked()){
				openColorSelection(new IndicatorSeries(IndicatorType.RSI));
			}
			else{
				rsiContainer.setVisibility(View.GONE);
				
				if(!macdCheckBox.isChecked() && !volumeCheckBox.isChecked()){
					IndicatorManager.getInstance().selectedIndicator = null;
					IndicatorManager.getInstance().saveChanges(this);
				}
			}
		}
	}
}
