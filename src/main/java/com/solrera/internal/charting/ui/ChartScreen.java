/*
 * Builds and drives an Android stock-chart screen: a price chart in a top container and an
 * optional indicator chart in a bottom container, plus button rows for chart type, period and bar
 * count. initViews must run first. It inflates the layout, creates the shared chart configuration,
 * wires the listeners and restores saved settings. Subclasses supply the stock code and fetch data
 * through requestChartData, and the fetched rows come back through drawData, which fills the
 * charts on the UI thread. The chart type, period and bar count are fields shared by the
 * listeners, the preference methods and the drawing code.
 */
package com.solrera.internal.charting.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import charts.core.android.lib.R;
import charts.core.android.lib.indicator.IndicatorManager;
import charts.core.android.lib.indicator.IndicatorRenderer;
import charts.core.android.lib.indicator.IndicatorSeries;
import charts.core.android.lib.indicator.IndicatorType;
import charts.core.android.lib.util.DisplayUtils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.c_2;
import com.github.mikephil.charting.charts.f_2;
import com.github.mikephil.charting.charts.g.b_2;

import java.util.Map;
import java.util.TreeMap;

/**
 * Chart views are created lazily and reused, so switching type or indicator moves an existing view
 * between containers instead of building a new one.
 */
public abstract class ChartScreen {
	private Button barButton, lineButton, ohlcButton, candleButton;

	private LinearLayout topContainer, bottomContainer, chartsContainer;
	private Button btn1Min, btn5Min, btn60Min, btnDaily;
	private TextView periodText, stockCodeText;
	private TextView barCountText;

	private ProgressBar progressBar;

	private BarLineChartBase priceChart, indicatorChart;
	private f_2 barChart;
	private c_2 candleChart;
	private com.github.mikephil.charting.charts.a_2 volumeChart, ohlcChart;
	private LineChart lineChart, macdChart, rsiChart;

	/**
	 * Keyed by chart-type code; the TreeMap iterates keys in ascending order, which fixes the
	 * left-to-right order used when styling the segmented buttons.
	 */
	private Map<Integer, Button> typeButtons = new TreeMap<Integer, Button>();

	/**
	 * Default matches the "150" fallback in loadSettings, so an empty preference store gives the
	 * same state as a fresh instance.
	 */
	private int barCount = 150;
	/**
	 * Period index 0 to 3, matching the four period buttons; getPeriodCode turns it into the
	 * request code.
	 */
	private int period = 3;
	/**
	 * Chart-type code 0 to 3; refreshTypeButtons replaces it with the lowest enabled code when the
	 * current one is not enabled.
	 */
	private int chartType = 0;
	/**
	 * Set by createChartConfig in initViews; every chart getter passes it to b_2, so no getter may
	 * run before initViews.
	 */
	private com.github.mikephil.charting.charts.g.a_2 chartConfig;

	private Activity activity;

	/**
	 * Constructs chart screen on given activity
	 * 
	 * @param activity in which chart will be shown
	 */
	public ChartScreen(Activity activity) {
		this.activity = activity;
	}

	/**
	 * First call creates the view, fills its parent and configures it once; later calls return the
	 * same instance after calling h() on it.
	 */
	private BarLineChartBase getVolumeChart() {
		if (volumeChart == null) {
			volumeChart = new com.github.mikephil.charting.charts.a_2(activity);
			volumeChart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			b_2.d(volumeChart, chartConfig);
		} else {
			volumeChart.h();
		}
		return volumeChart;
	}

	private BarLineChartBase getCandleChart() {
		if (candleChart == null) {
			candleChart = new c_2(activity);
			candleChart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			b_2.h(candleChart, chartConfig);
		} else {
			candleChart.h();
		}
		return candleChart;
	}

	private BarLineChartBase getLineChart() {
		if (lineChart == null) {
			lineChart = new LineChart(activity);
			lineChart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			b_2.e(lineChart, chartConfig);
		} else {
			lineChart.h();
		}
		return lineChart;
	}

	private BarLineChartBase getMacdChart() {
		if (macdChart == null) {
			macdChart = new LineChart(activity);
			macdChart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			b_2.g(macdChart, chartConfig);
		} else {
			macdChart.h();
		}
		return macdChart;
	}

	private BarLineChartBase getBarChart() {
		if (barChart == null) {
			barChart = new f_2(activity);
			barChart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			b_2.h(barChart, chartConfig);
		} else {
			barChart.h();
		}
		return barChart;
	}

	/**
	 * Unlike the other getters, the reuse path also calls w() on the left axis before h().
	 */
	private BarLineChartBase getRsiChart() {
		if (rsiChart == null) {
			rsiChart = new LineChart(activity);
			rsiChart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			b_2.i(rsiChart, chartConfig);
		} else {
			rsiChart.getAxisLeft().w();
			rsiChart.h();
		}
		return rsiChart;
	}

	private BarLineChartBase getOhlcChart() {
		if (ohlcChart == null) {
			ohlcChart = new com.github.mikephil.charting.charts.a_2(activity);
			ohlcChart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			b_2.j(ohlcChart, chartConfig);
		} else {
			ohlcChart.h();
		}
		return ohlcChart;
	}

	/**
	 * Styles each enabled type button as a segmented control: the first gets the left drawable,
	 * the last the right one and any others the center one. The button whose key equals chartType
	 * gets the selected variant and text color.
	 */
	private void updateTypeButtons() {
		Button b;
		int index = 0;
		for (Integer i : typeButtons.keySet()) {
			b = (Button) typeButtons.get(i);
			// With four enabled buttons, indexes 0 and 3 take this branch and 1 and 2 fall to the
			// center styling; with two, both take it, as left and right.
			if (index == 0 || index >= typeButtons.size() - 1 && index != 0) {
				if (index == 0) {
					// A lone button gets the single selector and keeps its current text color,
					// whatever chartType is.
					if (typeButtons.keySet().size() == 1) {
						b.setBackgroundResource(R.drawable.chart_single_btn_selector);
					} else {
						b.setBackgroundResource(chartType == i ? R.drawable.chart_left_selected : R.drawable.chart_left);
						b.setTextColor(activity.getResources().getColor(chartType == i ? R.color.chart_selected_btn_text_color: R.color.chart_btn_text_color));
					}
				} else if (index == typeButtons.size() - 1) {
					b.setBackgroundResource(chartType == i ? R.drawable.chart_right_selected : R.drawable.chart_right);
					b.setTextColor(activity.getResources().getColor(chartType == i ? R.color.chart_selected_btn_text_color : R.color.chart_btn_text_color));
				}
			} else {
				b.setBackgroundResource(chartType == i ? R.drawable.chart_center_selected : R.drawable.chart_center);
				b.setTextColor(activity.getResources().getColor(chartType == i ? R.color.chart_selected_btn_text_color : R.color.chart_btn_text_color));
			}
			index++;
		}
	}

	/**
	 * Puts an indicator chart in the bottom container and makes touches on it drive the price
	 * chart too.
	 */
	private void showBottomChart(final BarLineChartBase newChart) {
		bottomContainer.removeAllViews();

		// Android refuses to add a view that already has a parent, so a reused chart is detached
		// first.
		ViewParent parent = newChart.getParent();
		if (parent != null)
			((ViewGroup) parent).removeView(newChart);

		indicatorChart = newChart;
		// Each event goes to both charts, so gestures on the indicator also move the price chart;
		// the price chart's result decides whether the event counts as handled.
		indicatorChart.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				indicatorChart.onTouchEvent(event);
				return priceChart.onTouchEvent(event);
			}
		});

		bottomContainer.addView(indicatorChart);
	}

	/**
	 * Same detach-and-add steps as showBottomChart, but the price chart forwards touches only
	 * while an indicator is selected, since indicatorChart may otherwise be null or stale.
	 */
	private void showTopChart(final BarLineChartBase newChart) {
		topContainer.removeAllViews();

		ViewParent parent = newChart.getParent();
		if (parent != null)
			((ViewGroup) parent).removeView(newChart);

		priceChart = newChart;
		if (IndicatorManager.getInstance().selectedIndicator != null) {
			priceChart.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					priceChart.onTouchEvent(event);
					return indicatorChart.onTouchEvent(event);
				}
			});
		}
		priceChart.getXAxis().z(false);
		topContainer.addView(priceChart);
	}

	/**
	 * Rebuilds the map of enabled type buttons from four chartConfig flags and hides the buttons
	 * whose type is disabled.
	 */
	private void refreshTypeButtons() {
		typeButtons.clear();

		if (chartConfig.m()) {
			typeButtons.put(0, lineButton);
			lineButton.setVisibility(View.VISIBLE);
		} else {
			lineButton.setVisibility(View.GONE);
		}

		if (chartConfig.n()) {
			typeButtons.put(1, ohlcButton);
			ohlcButton.setVisibility(View.VISIBLE);
		} else {
			ohlcButton.setVisibility(View.GONE);
		}

		if (chartConfig.j()) {
			typeButtons.put(2, barButton);
			barButton.setVisibility(View.VISIBLE);
		} else {
			barButton.setVisibility(View.GONE);
		}

		if (chartConfig.k()) {
			typeButtons.put(3, candleButton);
			candleButton.setVisibility(View.VISIBLE);
		} else {
			candleButton.setVisibility(View.GONE);
		}

		// Falls back to the lowest enabled code, e.g. saved type 3 with only 0 and 1 enabled
		// becomes 0. At least one type must be enabled, or indexing the empty key array throws.
		if (typeButtons.get(chartType) == null)
			chartType = (Integer) typeButtons.keySet().toArray()[0];

		updateTypeButtons();
	}

	protected abstract String getStockCode();

	/**
	 * Maps period 0, 1 and 2 to "1", "5" and "6"; index 3 and any other value give "G".
	 */
	protected String getPeriodCode() {
		switch (period) {
		case 0:
			return "1";
		case 1:
			return "5";
		case 2:
			return "6";
		default:
			return "G";
		}
	}

	/**
	 * Called with the bar count, the period code and the fixed source "B"; the subclass is
	 * expected to pass the result to drawData.
	 */
	protected abstract void requestChartData(final int barCount, final String period, final String source);

	/**
	 * Values are stored as strings, so a non-numeric entry makes parseInt throw. barCountText and
	 * the period buttons must already be found, so this runs late in initViews.
	 */
	protected void loadSettings() {
		// Mode 0 is Context.MODE_PRIVATE; saveSettings writes the same "graphSetting" file and
		// keys.
		SharedPreferences sharedConfig = activity.getSharedPreferences("graphSetting", 0);
		barCount = Integer.parseInt(sharedConfig.getString("chartBarCount", "150"));
		period = Integer.parseInt(sharedConfig.getString("chartPeriod", "3"));
		chartType = Integer.parseInt(sharedConfig.getString("chartType", "0"));

		barCountText.setText(" " + barCount + " Bar");

		updatePeriodButtons();
	}

	/**
	 * Order matters: the layout must be set before findViewById, the config must exist before any
	 * chart getter, and settings load before refreshTypeButtons so the restored chartType is
	 * checked against the enabled types.
	 */
	public void initViews() {
		activity.setContentView(R.layout.chart_main);

		chartConfig = createChartConfig();

		IndicatorManager.getInstance().init(activity);

		topContainer = (LinearLayout) (activity.findViewById(R.id.topChartContainer));
		bottomContainer = (LinearLayout) (activity.findViewById(R.id.bottomChartContainer));
		chartsContainer = (LinearLayout) (activity.findViewById(R.id.chartsLL));
		progressBar = (ProgressBar) (activity.findViewById(R.id.progressbar_default));

		// Charts stay hidden behind the progress bar until the first drawData call hides it.
		showProgress();

		stockCodeText = (TextView) (activity.findViewById(R.id.stockCodeTv));

		barButton = (Button) (activity.findViewById(R.id.btn_DetayChartBar));
		lineButton = (Button) (activity.findViewById(R.id.btn_DetayChartLine));
		ohlcButton = (Button) (activity.findViewById(R.id.btn_DetayChartOHLC));
		candleButton = (Button) (activity.findViewById(R.id.btn_DetayChartCandle));

		Button indicatorsButton = (Button) activity.findViewById(R.id.btn_DetayChartIndicators);

		Button okButton = (Button) activity.findViewById(R.id.chartOkBtn);

		barCountText = (TextView) activity.findViewById(R.id.chartBarCountTv);
		periodText = (TextView) activity.findViewById(R.id.chartPeriodTv);
		btn1Min = (Button) activity.findViewById(R.id.detayChartBtn1dk);
		btn5Min = (Button) activity.findViewById(R.id.detayChartBtn5dk);
		btn60Min = (Button) activity.findViewById(R.id.detayChartBtn60dk);
		btnDaily = (Button) activity.findViewById(R.id.detayChartBtnGundk);

		Button arrowButton = (Button) activity.findViewById(R.id.detayChartBtnArrow);
		Button upButton = (Button) activity.findViewById(R.id.detayChartBtnUp);

		activity.findViewById(R.id.rl_DetayChartTopLayout).setBackgroundResource(R.drawable.chart_header_bg);
		activity.findViewById(R.id.rl_DetayChartBottomLayout).setBackgroundResource(R.drawable.chart_header_bg);
		activity.findViewById(R.id.rl_chartArea).setBackgroundResource(R.drawable.chart_area_background);

		barButton.setOnClickListener(new ChartTypeClickListener(2));
		lineButton.setOnClickListener(new ChartTypeClickListener(0));
		ohlcButton.setOnClickListener(new ChartTypeClickListener(1));
		candleButton.setOnClickListener(new ChartTypeClickListener(3));

		btn1Min.setOnClickListener(new PeriodClickListener(0));
		btn5Min.setOnClickListener(new PeriodClickListener(1));
		btn60Min.setOnClickListener(new PeriodClickListener(2));
		btnDaily.setOnClickListener(new PeriodClickListener(3));

		arrowButton.setOnClickListener(new BarCountClickListener(false));
		upButton.setOnClickListener(new BarCountClickListener(true));

		indicatorsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(activity, IndicatorActivity.class);
				activity.startActivity(intent);
			}
		});

		// The indicator picker is offered only when the configuration enables it.
		indicatorsButton.setVisibility(chartConfig.l() ? View.VISIBLE : View.GONE);

		// Period and bar-count changes take effect only here: OK saves them, calls b_2.c on both
		// charts and requests fresh data.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveSettings();
				b_2.c(indicatorChart, priceChart);
				refresh();
			}
		});

		loadSettings();

		refreshTypeButtons();
	}

	/**
	 * Puts the chart for the current type in the top container, then shows the chart for the
	 * selected indicator in the bottom one or hides that container. An indicator type other than
	 * VOLUME, MACD or RSI leaves the bottom container visible without swapping its chart.
	 */
	public void updateCharts() {
		stockCodeText.setText(getStockCode());

		if (chartType == 0) {
			showTopChart(getLineChart());
		} else if (chartType == 1) {
			showTopChart(getBarChart());
		} else if (chartType == 3) {
			showTopChart(getCandleChart());
		} else if (chartType == 2) {
			showTopChart(getOhlcChart());
		}

		if (IndicatorManager.getInstance().selectedIndicator != null) {
			bottomContainer.setVisibility(View.VISIBLE);

			if (IndicatorManager.getInstance().selectedIndicator.type == IndicatorType.VOLUME) {
				showBottomChart(getVolumeChart());
			} else if (IndicatorManager.getInstance().selectedIndicator.type == IndicatorType.MACD) {
				showBottomChart(getMacdChart());
			} else if (IndicatorManager.getInstance().selectedIndicator.type == IndicatorType.RSI) {
				showBottomChart(getRsiChart());
			}
		} else {
			bottomContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike refresh, this leaves the progress bar as it is.
	 */
	public void reloadData() {
		requestChartData(barCount, getPeriodCode(), "B");
	}

	/**
	 * Gives the button for the current period the selected drawable and text color and the others
	 * the normal ones, then sets the period label. A period outside 0 to 3 changes nothing.
	 */
	protected void updatePeriodButtons() {
		if (period == 0) {
			btn1Min.setBackgroundResource(R.drawable.chart_left_selected);
			btn1Min.setTextColor(activity.getResources().getColor(R.color.chart_selected_btn_text_color));

			btn5Min.setBackgroundResource(R.drawable.chart_center);
			btn5Min.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			btn60Min.setBackgroundResource(R.drawable.chart_center);
			btn60Min.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			btnDaily.setBackgroundResource(R.drawable.chart_right);
			btnDaily.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			periodText.setText(activity.getString(R.string.str_1dk));
		} else if (period == 1) {
			btn1Min.setBackgroundResource(R.drawable.chart_left);
			btn1Min.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			btn5Min.setBackgroundResource(R.drawable.chart_center_selected);
			btn5Min.setTextColor(activity.getResources().getColor(R.color.chart_selected_btn_text_color));

			btn60Min.setBackgroundResource(R.drawable.chart_center);
			btn60Min.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			btnDaily.setBackgroundResource(R.drawable.chart_right);
			btnDaily.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			periodText.setText(activity.getString(R.string.str_5dk));
		} else if (period == 2) {
			btn1Min.setBackgroundResource(R.drawable.chart_left);
			btn1Min.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			btn5Min.setBackgroundResource(R.drawable.chart_center);
			btn5Min.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			btn60Min.setBackgroundResource(R.drawable.chart_center_selected);
			btn60Min.setTextColor(activity.getResources().getColor(R.color.chart_selected_btn_text_color));

			btnDaily.setBackgroundResource(R.drawable.chart_right);
			btnDaily.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			periodText.setText(activity.getString(R.string.str_60dk));
		} else if (period == 3) {
			btn1Min.setBackgroundResource(R.drawable.chart_left);
			btn1Min.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			btn5Min.setBackgroundResource(R.drawable.chart_center);
			btn5Min.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			btn60Min.setBackgroundResource(R.drawable.chart_center);
			btn60Min.setTextColor(activity.getResources().getColor(R.color.chart_btn_text_color));

			btnDaily.setBackgroundResource(R.drawable.chart_right_selected);
			btnDaily.setTextColor(activity.getResources().getColor(R.color.chart_selected_btn_text_color));

			periodText.setText(activity.getString(R.string.str_day));
		}
	}

	/**
	 * Writes the three settings as strings, matching the getString reads in loadSettings.
	 */
	protected void saveSettings() {
		SharedPreferences sharedPrefs = activity.getSharedPreferences("graphSetting", 0);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putString("chartBarCount", String.valueOf(barCount));
		ed.putString("chartPeriod", String.valueOf(period));
		ed.putString("chartType", String.valueOf(chartType));
		// apply() commits in memory at once and writes to disk in the background, so nothing here
		// waits for the write.
		ed.apply();
	}

	/**
	 * Each row of data must hold seven values, checked only on the first row; a wrong width
	 * returns without drawing and leaves the progress bar showing. An empty outer array throws
	 * when data[0] is read.
	 */
	public void drawData(final float[][] data) {
		if (data[0].length != 7)
			return;

		// Data may arrive from a background request, so all view work is posted to the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (IndicatorManager.getInstance().selectedIndicator != null) {
					if (IndicatorManager.getInstance().selectedIndicator.type == IndicatorType.VOLUME) {
						b_2.k(volumeChart, data, period, 2, chartConfig);
					} else if (IndicatorManager.getInstance().selectedIndicator.type == IndicatorType.MACD) {
						// A failure while filling MACD or RSI is caught and only h() is called on
						// the indicator chart, so the price chart is still drawn.
						try {
							b_2.m(macdChart, data, period, 2, chartConfig);
						} catch (Exception ex) {
							indicatorChart.h();
						}
					} else if (IndicatorManager.getInstance().selectedIndicator.type == IndicatorType.RSI) {
						try {
							b_2.o(rsiChart, data, period, 2, chartConfig);
						} catch (Exception ex) {
							indicatorChart.h();
						}
					}
				}

				priceChart.A();

				// Overlay indicators are drawn on the price chart before its own series. A series
				// whose first period exceeds the bar count is skipped, e.g. a 200-bar SMA with 150
				// bars loaded.
				for (IndicatorSeries series : IndicatorManager.getInstance().overlayIndicators) {
					if (series.periods[0] > barCount)
						continue;

					if (series.type == IndicatorType.SMA) {
						IndicatorRenderer.drawSma(priceChart, series, data);
					} else if (series.type == IndicatorType.EMA) {
						IndicatorRenderer.drawEma(priceChart, series, data);
					} else if (series.type == IndicatorType.BOLINGER) {
						IndicatorRenderer.drawBollinger(priceChart, series, data);
					}
				}

				// Each case fills the chart field that the matching getter created, so that chart
				// must already exist, as it does after updateCharts or a type click.
				switch (chartType) {
				case 3:
					b_2.n(candleChart, data, period, chartConfig);
					break;
				case 2:
					b_2.p(ohlcChart, data, period, 2, chartConfig);
					break;
				case 0:
					b_2.l(lineChart, data, period, 2, chartConfig);
					break;
				case 1:
					b_2.n(barChart, data, period, chartConfig);
					break;
				}

				// Compares a viewport value of each chart and adds the difference, in dp, as extra
				// left offset to the chart with the smaller value. For example, 120 px against 90
				// px gives the indicator chart 30 px converted to dp.
				if (IndicatorManager.getInstance().selectedIndicator != null) {
					float w1 = priceChart.getViewPortHandler().h();
					float w2 = indicatorChart.getViewPortHandler().h();

					if (w1 > w2) {
						indicatorChart.setExtraLeftOffset(DisplayUtils.pixelsToDp(w1 - w2));
					} else if (w2 > w1) {
						priceChart.setExtraLeftOffset(DisplayUtils.pixelsToDp(w2 - w1));
					}

					indicatorChart.invalidate();
				}

				priceChart.invalidate();
				hideProgress();
			}
		});

	}

	/**
	 * Hides the whole chart area while loading, so stale charts are never shown beside the
	 * spinner.
	 */
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		chartsContainer.setVisibility(View.GONE);
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
		chartsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Used after OK and after a type change; drawData hides the progress bar again once the data
	 * is drawn.
	 */
	protected void refresh() {
		showProgress();
		requestChartData(barCount, getPeriodCode(), "B");
	}

	/**
	 * Creates the chart configuration
	 * 
	 * @return the configuration applied to the charts
	 */
	public abstract com.github.mikephil.charting.charts.g.a_2 createChartConfig();

	/**
	 * Changing the period only updates the field and the buttons; no data is requested until OK is
	 * pressed.
	 */
	private class PeriodClickListener implements View.OnClickListener {
		private int period;

		private PeriodClickListener(int period) {
			this.period = period;
		}

		@Override
		public void onClick(View view) {
			// Writes the outer field; the inner field of the same name holds this button's fixed
			// period.
			ChartScreen.this.period = period;
			updatePeriodButtons();
		}
	}

	/**
	 * Switches the price chart at once, saves the new type and requests data for it.
	 */
	private class ChartTypeClickListener implements View.OnClickListener {
		private int chartType;

		public ChartTypeClickListener(int chartType) {
			this.chartType = chartType;
		}

		@Override
		public void onClick(View view) {
			// b_2.c is called with the charts shown before the switch.
			b_2.c(indicatorChart, priceChart);
			ChartScreen.this.chartType = chartType;

			updateTypeButtons();

			switch (chartType) {
			case 0:
				showTopChart(getLineChart());
				break;
			case 1:
				showTopChart(getBarChart());
				break;
			case 2:
				showTopChart(getOhlcChart());
				break;
			case 3:
				showTopChart(getCandleChart());
				break;
			}

			saveSettings();
			refresh();
		}
	}

	/**
	 * Steps the bar count in tens up to 100 and in fifties above it; the new value shows in the
	 * label but is requested only after OK.
	 */
	private class BarCountClickListener implements View.OnClickListener {
		private boolean increase;

		public BarCountClickListener(boolean increase) {
			this.increase = increase;
		}

		@Override
		public void onClick(View view) {
			if (increase) {
				// Growth stops once the count reaches 2000. For example, 90 becomes 100, 100
				// becomes 150, and 1990 becomes 2040, which is then final.
				if (barCount < 2000) {
					if (barCount >= 100) {
						barCount += 50;
					} else if (barCount < 100) {
						barCount += 10;
					}
				} else if (barCount <= 0) {
					barCount = 100;
				}
			} else {
				if (barCount >= 0) {
					// For example, 150 becomes 100, 100 becomes 90 and 10 becomes 0.
					if (barCount > 100) {
						barCount -= 50;
					} else if (barCount <= 100 && barCount >= 0) {
						// Pressing decrease at 0 resets the count to 100.
						if (barCount == 0) {
							barCount = 100;
						} else {
							barCount -= 10;
						}
					}
				} else if (barCount <= 0) {
					barCount = 100;
				}
			}

			// The label here has no leading space, unlike the one set in loadSettings.
			barCountText.setText(String.valueOf(barCount) + " Bar");
		}
	}
}
