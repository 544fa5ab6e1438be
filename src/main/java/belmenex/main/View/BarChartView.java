/*
 * Draws a price chart from a fixed-capacity item array, either as coloured high/low bars (drawMode
 * 0) or as a line over a gradient area, with axis labels, time labels and optional level markers.
 * setBarCount allocates the array, the add methods fill it, and setPos (run from reset or
 * onSizeChanged) computes the layout and the visible index window and then calls computeRange.
 * setPos takes lastIndex from itemCount when it runs, so it must run again after items are added.
 * onDraw calls drawChart, which runs drawBars, then drawCandles, then drawAxisLabels, all sharing
 * the layout fields and two reused Paint objects.
 */
package belmenex.main.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.text.DecimalFormat;

public class BarChartView extends View {
	public int drawMode = 0;
	public int barSpacing = 3;
	public boolean highlightSelected = false;
	/**
	 * Chooses the label format in formatLabel: 2 gives hour/minute on hour change, above 2 gives
	 * hour/minute on minute change, and 1 or below gives minute:hour.
	 */
	int mode;

	/**
	 * Last hour or minute value that produced a label; -1 makes the first added item get one.
	 */
	int lastLabel = -1;
	boolean colorBars;
	/**
	 * 1 draws straight onto the view canvas; any other value draws a rotated recorded picture and
	 * swaps width and height in setPos.
	 */
	int orientation = 1;
	int viewHeight;
	int viewWidth;
	int maxLevel;
	int languageIndex = 0;

	Paint textPaint;

	Path path = new Path();
	private int chartTop;
	private int plotHeight;
	private int chartBottom;
	private int plotX;
	private int gridStep;
	private float maxValue;
	private float minValue;
	private float stepSize;
	/**
	 * maxLevel and minLevel bound the level markers, which valueToYFromBottom maps into the lowest
	 * grid step.
	 */
	private float minLevel = 0;
	private int firstIndex;
	private int lastIndex;
	/**
	 * While this is 0, computeRange recomputes stepSize; otherwise the range is shifted by
	 * scrollOffset steps.
	 */
	private int scrollOffset = 0;
	private ChartItem[] items;
	private int itemCount;
	private int gridColor = ThemeManager.getInstance().getGridColor();
	private int textColor = ThemeManager.getInstance().getTextColor();
	private int backgroundColor = ThemeManager.getInstance().getBackgroundColor();
	private int downColor = ThemeManager.getInstance().getDownColor();
	Paint fillPaint;
	private float density = getResources().getDisplayMetrics().density;
	private int separatorColor = Color.rgb(203, 203, 203);
	private boolean showMarkers = true;
	private int bottomPadding;
	private int priceScale = DefaultApplication.getStockFractionCount();
	
	/**
	* @effects sets up the paints and the background colour.
	*/
	public BarChartView(Context context) {
		super(context);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.rgb(255, 255, 255));
		fillPaint.setTextSize(12);
		
		textPaint = new Paint();
		textPaint.setColor(Color.rgb(255, 255, 255));
		textPaint.setTextSize(12);
		textPaint.setStyle(Paint.Style.FILL);
		
		this.setBackgroundColor(backgroundColor);
		density = getContext().getResources().getDisplayMetrics().density;
	}
    
	private class ChartItem {
		private float marker;
		private float high, low, value, level;
		private String label = null;

		ChartItem(float _marker, float _high, float _low, float _value, float _level,
				String _label) {
			marker = _marker;
			high = _high;
			low = _low;
			value = _value;
			level = _level;

			if (_label != null) {
				label = _label;
			}
		}

		ChartItem(float _value, float _level, String _label) {
			value = _value;
			level = _level;
			if (_label != null) {
				label = _label;
			}
		}

		ChartItem(float _value, String _label) {
			value = _value;
			if (_label != null) {
				label = _label;
			}
		}
	}
    
    public static int titleTextSize = 10;
    public static int loadingTextSize = 16;
    
    /**
     * Returns a label only when the tracked hour or minute differs from the previous call, so only
     * the first item of each run is labelled and the others get null. For example, mode 3, hour 9,
     * minutes 5 gives "09/05"; mode 1, minutes 7, hour 14 gives "07:14".
     */
    private String formatLabel(int minutes, int hour) {
		String data;
		if (mode == 2) {
			if (lastLabel != hour) {
				data = hour < 10 ? "0" + hour : hour + "";
				data += minutes < 10 ? "/0" + minutes : "/" + minutes;
				lastLabel = hour;
				return data;
			}
		} 
		else if (lastLabel != minutes) {
			if (mode > 1)
				data = hour < 10 ? "0" + hour : hour + "";
			else
				data = minutes < 10 ? "0" + minutes : minutes + "";
			if (mode > 1) {
				data += minutes < 10 ? "/0" + minutes : "/" + minutes;
			}
			else {
				data += hour < 10 ? ":0" + hour : ":" + hour;
			}
			
			lastLabel = minutes;
			return data;
		}
		return null;
	}
    
    /**
     * Maps a price linearly so maxValue sits at chartTop and minValue at chartTop + plotHeight.
     * For example, range 10..20, plotHeight 300, chartTop 10: v = 15 gives Y = 150, so the method
     * returns 160.
     */
    private int valueToY(float v) {
		float Y = plotHeight * (v - minValue) / (maxValue - minValue);
		return chartTop + plotHeight - (int) Y;
	}
    
    private void drawBars(Canvas canvas) {
		if (drawMode == 0) {
			colorBars = true;
			drawCandles(canvas);
		}
		else {
			// Views narrower than 200 px use the small-chart theme colour for the gradient; wider
			// views use the main chart gradient colour.
			int [] dwColor = new int[2];
			if(viewWidth < 200){
				dwColor[0] = Color.rgb(139,121,69);
				dwColor[1] = ThemeManager.getInstance().getSmallChartGradientColor();
			}
			else{
				dwColor[0] = Color.rgb(94,94,94);
				dwColor[0] = Color.rgb(255, 255, 255);
				dwColor[1] = ThemeManager.getInstance().getChartGradientColor();
			}
			GradientDrawable gradientDrw = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, dwColor );
			
			// The gradient starts where the data starts when the bars do not reach the label
			// strip. For example, width 480, 50 items, spacing 3: 480 - 150 exceeds labelWidth, so
			// x starts at 480 - 147 = 333.
			if(viewWidth - itemCount * barSpacing > labelWidth)
				gradientDrw.setBounds(viewWidth - (itemCount - 1) * barSpacing, 0, viewWidth, viewHeight - bottomPadding);
			else
				gradientDrw.setBounds(labelWidth+3, 0, viewWidth, viewHeight - bottomPadding);
			
			gradientDrw.setAlpha(200);
			gradientDrw.draw(canvas);
			colorBars = false;
			drawCandles(canvas);
		}
	}
    
    private void drawCandles(Canvas g) {
		// Walks from the newest item at the right edge leftwards, one barSpacing per item, and
		// stops at the label strip. activeX/activeY keep the previous point so line mode can join
		// the two points.
		int activeX = plotX;
		int activeY = valueToY(items[lastIndex].value);

		int cutLine = labelWidth;
		ChartItem ci;
		
		ci = items[lastIndex];
		
		if (ci.label != null) {
			textPaint.setColor(textColor);
			g.drawText(ci.label, activeX - 5, viewHeight - bottomPadding,
					textPaint);
			g.drawLine(activeX, chartBottom, activeX, chartBottom + 2, textPaint);

		}
		
		// Level markers are 2 px columns ending 20 px above chartBottom, with a height set by the
		// item's level.
		int actY = valueToYFromBottom(ci.level);

		if (showMarkers) {
			fillPaint.setColor(separatorColor);
			actY -= 20;
			g.drawRect(activeX, actY , activeX + 2, chartBottom - 20, fillPaint);
		}

		float lastValue;

		int drawY;

		int tx = activeX - barSpacing;
		int priceLineLabelX = viewWidth;
		for (int i = lastIndex - 1; i >= firstIndex; i--) {
			ci = items[i];
			float value = ci.value;
			
			// The colour compares each value with the item before it; index 0 has no predecessor,
			// so the caught exception makes it compare against 0.
			try{ lastValue = items[i-1].value; }
			catch(ArrayIndexOutOfBoundsException e){ lastValue = 0; }
				
			actY = valueToYFromBottom(ci.level);

			if (showMarkers) {
				fillPaint.setColor(separatorColor);
				actY -= 20;
				g.drawRect(tx, actY , tx + 2, chartBottom - 20, fillPaint);
			}
			
			drawY = 0;
			if (colorBars) {
				try {
					// A 2 px column runs from high to low: green when the value rose, red when it
					// fell, and invisible when it is unchanged.
					int lineY = valueToY(ci.low);
					int lineY2 = valueToY(ci.high);
					drawY = valueToY(value);
					
					if(value > lastValue){
						fillPaint.setColor(Color.rgb(0, 200, 0 ));
					}
					else if(value < lastValue){
						fillPaint.setColor(Color.rgb(200, 0, 0 ));
					}
					else
						fillPaint.setColor(Color.TRANSPARENT);
					
					g.drawRect(tx, lineY2, tx +2, lineY,fillPaint);
					textPaint.setColor(fillPaint.getColor());
					g.drawLine(tx, drawY, tx -1, drawY, textPaint);

					if (ci.marker > 0)
						valueToY(ci.marker);
				} catch (Exception e) {					
					textPaint.setColor(Color.TRANSPARENT);
					textPaint.setColor(Color.TRANSPARENT);
				}
			} else{
				try {
					drawY = valueToY(ci.value);
					
					textPaint.setColor(Color.rgb(255, 255, 255));
					Paint gradientPaint;
					gradientPaint = new Paint();
					// The region above the line is painted with a solid colour over the gradient
					// drawn by drawBars, so the gradient stays visible only below the line.
					path.reset();
					// area between this point, the previous point and the top edge
					path.moveTo(tx, 0);
					path.lineTo(tx, drawY);
					path.lineTo(activeX, activeY);
					path.lineTo(activeX, 0);
					if(viewWidth < 200){
						gradientPaint.setColor(downColor);
					}
					else{
						gradientPaint.setColor(backgroundColor);
					}
					g.drawPath(path, gradientPaint);
					if (highlightSelected) {
						textPaint.setColor(Color.WHITE);
						textPaint.setStrokeWidth(3);
						g.drawLine(tx, drawY, activeX,activeY, textPaint);

					textPaint.setColor(Color.rgb(94, 94, 94));
					textPaint.setStrokeWidth(1);
					}
				} catch (Exception e) {					
					textPaint.setColor(Color.TRANSPARENT);
					fillPaint.setColor(Color.TRANSPARENT);
				}
			}

			if (ci.label != null) {
				Rect priceRect = new Rect();
				textPaint.getTextBounds(ci.label, 0, ci.label.length(), priceRect);
				// A label is drawn only when it fits left of the last drawn label
				// (priceLineLabelX), which keeps time labels from overlapping. Each drawn label
				// also gets a faint vertical grid line.
				if (tx + priceRect.width() < priceLineLabelX) {
					textPaint.setColor(textColor);
					textPaint.setStyle(Paint.Style.FILL);
					textPaint.setAntiAlias(true);
					textPaint.setFakeBoldText(true);
					textPaint.setTextSize(10);
				
					g.drawText(ci.label, tx - 5,viewHeight - 4, textPaint);
				
					textPaint.setColor(gridColor);
					textPaint.setAlpha(50);
					g.drawLine(tx, (viewHeight - bottomPadding),
							tx, 0, textPaint);

					priceLineLabelX = tx;
				}
			}
			activeX = tx;
			activeY = drawY;
			tx -= barSpacing;
			
			// Once x passes into the label strip, the area from labelWidth to the last drawn x is
			// filled grey and the loop ends.
			if (tx < cutLine) {
				if(viewWidth < 200){
					textPaint.setColor(Color.rgb(57, 56, 57));
				}
				else{
					textPaint.setColor(Color.rgb(94, 94, 94));
				}
				g.drawRect(labelWidth, 0, activeX, (viewHeight - bottomPadding),
						textPaint);
				break;
			}
		}
	}
	
    /**
     * Writes max, mid and min prices at the left edge, offset 6 px so each sits on its grid line,
     * and draws three faint horizontal lines from labelWidth. The number format uses priceScale
     * fraction digits.
     */
    private void drawAxisLabels(Canvas g) {
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(10);
		
		DecimalFormat df = BaseActivity.createGroupedFormat(priceScale);
		
		String text1 = df.format((maxValue + minValue) / 2);
		String text = df.format(maxValue);
		String text2 = df.format(minValue);

		textPaint.setColor(textColor);
		g.drawText(text, 3, chartTop + 6, textPaint);
		g.drawText(text1, 3, chartTop + plotHeight / 2 + 6, textPaint);
		g.drawText(text2, 3, chartTop + plotHeight + 6, textPaint);
		textPaint.setColor(gridColor);
		textPaint.setAlpha(50);
		g.drawLine(labelWidth, chartTop, viewWidth, chartTop, textPaint);
		g.drawLine(labelWidth, chartTop + plotHeight / 2, viewWidth, chartTop
				+ plotHeight / 2, textPaint);
		g.drawLine(labelWidth, chartTop + plotHeight, viewWidth, chartTop
				+ plotHeight,textPaint);
		
	}
    
    /**
     * Finds the price and level range over firstIndex..lastIndex: high/low in candle mode and
     * value otherwise. A missing array or out-of-range firstIndex zeroes everything. In line mode
     * a null slot reuses the previous slot's value and level.
     */
    private void computeRange() {
		ChartItem ci = null;

		try {
			ci = items[firstIndex];
		} catch (Exception e) {
			minValue = 0;
			maxValue = 0;
			maxLevel = 0;
			return;
		}

		if (drawMode == 0) {
			minValue = ci.low;
			maxValue = ci.high;
			maxLevel = (int) ci.level;

			for (int i = (firstIndex + 1); i <= lastIndex; i++) {
				ci = items[i];
				if (ci.high > maxValue)
					maxValue = ci.high;
				if (ci.low < minValue)
					minValue = ci.low;
				if (ci.level > maxLevel)
					maxLevel = (int) ci.level;
			}
		}
		else {
			float v;
			int l;

			try{ v = ci.value; }
			catch(Exception e){ v = 0; }
			
			minValue = v;
			maxValue = v;
			
			try{ l = (int) ci.level;}
			catch(Exception e){ l = 0;}
			
			maxLevel = l;
			
			for (int i = (firstIndex + 1); i <= lastIndex; i++) {
				ci = items[i];
				if (ci != null) {
					v = ci.value;
					l = (int) ci.level;
				}
				if (v > maxValue)
					maxValue = v;
				else if (v < minValue)
					minValue = v;
				if (l > maxLevel)
					maxLevel = l;
			}
		}

		// A flat range is widened by half its value on each side, so 10..10 becomes 5..15.
		if (maxValue == minValue) {
			float mid = maxValue / 2;
			maxValue += mid;
			minValue -= mid;
		}

		if (scrollOffset == 0) {
			stepSize = (maxValue - minValue) / 4;
		} else {
			// For example, range 5..15 with stepSize 2.5 and scrollOffset 2 becomes 10..20.
			maxValue = maxValue + (scrollOffset * stepSize);
			minValue = minValue + (scrollOffset * stepSize);
		}
	}
    
    /**
     * Maps a level into the one grid step above chartBottom, from minLevel at chartBottom to
     * maxLevel at chartBottom - gridStep.
     */
    private int valueToYFromBottom(float v) {
		float Y = gridStep * (v - minLevel) / (maxLevel - minLevel);
		return chartBottom - (int) Y;
	}
    
    /**
     * Left strip reserved for axis text. It relies on density, which is initialised earlier in
     * declaration order.
     */
    private int labelWidth = dpToPx(55);
     
    /**
     * Stores the item at itemCount; when the array is null or full, the exception is caught and
     * printed and the item is dropped. formatLabel has already updated lastLabel by then.
     */
    public void addCandle(float marker, float high, float low, float value, float level, int minutes, int hour) {
		try {
			String label = formatLabel(minutes, hour);
			items [itemCount] = new ChartItem(marker, high, low, value, level, label);
			itemCount++;
		}catch(Exception e) { e.printStackTrace(); }
	}

	public void addBar(float value, float level, int minutes, int hour) {
		try {
			String label = formatLabel(minutes, hour);
			items [itemCount] = new ChartItem(value, level, label);
			itemCount++;
		}catch(Exception e) { e.printStackTrace(); }
	}

	public void addPoint(float value, int minutes, int hour) {
		try {
			String label = formatLabel(minutes, hour);
			items [itemCount] = new ChartItem(value, label);			
			itemCount++;
		}catch(Exception e) { e.printStackTrace(); }
	}
	
	public int dpToPx(float dp) {
		// Rounds to the nearest pixel, so 55 dp at density 1.5 gives 83.
		return (int) (dp * density + 0.5f);
	}
	
	public void drawChart(Canvas g) {
		if (itemCount > 0) {
			fillPaint.setFakeBoldText(true);
			fillPaint.setTextSize(titleTextSize);
			drawBars(g);
			drawAxisLabels(g);
		} else {
			fillPaint.setTextSize(loadingTextSize);
			fillPaint.setColor(Color.WHITE);
			g.drawRect(0, 0, viewWidth, viewHeight, fillPaint);
			fillPaint.setColor(Color.BLACK);
			if(languageIndex == 0)
			{
				g.drawText("LÜTFEN",25,40,fillPaint);
				g.drawText("BEKLEYİNİZ...",25,(int)(40+(fillPaint.getTextSize()+2)),fillPaint );
			}
			else
			{
				g.drawText("PLEASE",25,40,fillPaint);
				g.drawText("WAIT...",25,(int)(40+(fillPaint.getTextSize()+2)),fillPaint);
			}
		}
	}
	
	public void setBarSpacing(int _barSpacing, MTXTable table) {
		this.barSpacing = _barSpacing;
	}

	
	
	
	public void reset(String name, int value ,int _drawMode,  Rect viewRect, boolean b, int _priceScale) {
		mode = value;
		name = new String(name);
		drawMode = _drawMode;

		// Clears the items, so setBarCount must be called afterwards before anything is added.
		itemCount = 0;
		items = null;
		lastLabel = -1;
		showMarkers = b;
		priceScale = _priceScale;
		setPos(viewRect);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		* @effects if orientation is portrait then draw BarChart in portrait otherwise rotate the image 
		*/
		if(orientation == 1)
			drawChart(canvas);
		else{
			// Records the chart into a fixed 430x320 picture, then rotates it 90 degrees about
			// (viewHeight/2, viewHeight/2).
			Picture p1 = new Picture();
			Canvas c1 = p1.beginRecording(430,320);
			drawChart(c1);
			p1.endRecording();

			canvas.rotate(90, viewHeight/2, viewHeight/2);
			canvas.drawPicture(p1);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewHeight = h;
		viewWidth = w;
		// With a null Rect, setPos reads the size from getWidth/getHeight.
		setPos(null);
	}
	
	/**
	* set the maximum length of the bars that can occur, and reset the number of added bars.
	* 
	* @param _barCount - maximum count of bars that can occur
	*/
	public void setBarCount(int _barCount) {
		// lastIndex and firstIndex stay stale until setPos runs again.
		items = new ChartItem[_barCount];
		itemCount = 0;
	}
	
	public void setPos(Rect viewRect) {
		// bottomPadding is 20 px when markers are hidden and 0 when they are shown; it is only set
		// once a height is known.
		if(viewHeight != 0){
			if(showMarkers)
				bottomPadding = 0;
			else
				bottomPadding = 20;
		}
		if (viewRect != null) {
			viewHeight = viewRect.height();
			viewWidth = viewRect.width();
		} else if (orientation == 1) {
			viewHeight = getHeight();
			viewWidth = getWidth();
		} else {
			viewHeight = getWidth();
			viewWidth = getHeight();
		}

		lastIndex = itemCount - 1;
		
		// The area from chartTop to chartBottom is split into four steps: three for prices and the
		// lowest one for level markers. For example, height 410 with no padding gives gridStep 100
		// and plotHeight 300.
		chartTop = 10;
		chartBottom = viewHeight - bottomPadding; 

		gridStep = (chartBottom - chartTop) / 4;
		plotHeight = gridStep * 3;

		plotX = viewWidth;
		
		if (items != null) {
			// The window holds as many items as fit right of the label strip. For example, width
			// 480, labelWidth 83, spacing 3 and lastIndex 199 give firstIndex 199 - 132 = 67,
			// clamped at 0.
			firstIndex = (lastIndex - ((plotX - labelWidth) / barSpacing));
			if ( firstIndex < 0)
				firstIndex = 0;
			
			computeRange();
		}
	}
	
}
