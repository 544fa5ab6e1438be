/*
 * Draws a data summary with a full-view background and a table anchored to the bottom, where each
 * row has a colour swatch. Above the table on the right sits a rounded legend panel with a title
 * and header/label pairs. To the left of the panel is a pie whose slices come from each row's
 * percentage column. Every layout method rebuilds one caller-supplied Rect from the view size and
 * margins, and every draw step first calls a layout method and then draws into that Rect. In
 * values, each entry is a column position and -1 hides the column; in states, each entry is a
 * legend slot and -1 hides the entry.
 */
package belmenex.main.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Vector;

public class PieChartView extends View {

	public Vector<String[]> rows;
	public String[] names;
	public String[] labels;
	private String[] headers;
	byte[] values;
	private byte[] states;
	private String title;
	private Paint paint;
	int[][] sliceBounds;
	/**
	 * Six colours: one per table row and pie slice, and the next one for the leftover slice and
	 * the extra names row. This means rows may hold at most five entries.
	 */
	int[] sliceColors;

	int backgroundColor;
	int rowTextColor;
	int headerTextColor;
	int labelColor;
	int valueColor;
	int pieBackgroundColor;
	int titleColor;

	private Path slicePath;
	private int swatchSize;
	private int columnWidth;
	private int marginLeft;
	private int marginRight;
	private int marginBottom;
	private int headerHeight;
	private int rowHeight;
	private int columnSpacing;
	private int legendGap;
	private int legendIndent;
	private RectF pieBounds;
	private int marginTop;
	private int rowSpacing;
	private int padding;
	private int barHeight;
	private int itemSpacing;
	private int itemSpacingExtra;
	private Rect clipBounds;
	private int borderWidth;

	int headerTextSize= 10;
	int labelTextSize=9;

	private boolean hasData;

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rows= new Vector<String[]>(1, 1);
		sliceBounds= new int[3][2];
		sliceColors= new int[]{
				Color.rgb(245, 0, 146),
				Color.rgb(73, 174, 232),
				Color.rgb(109, 168, 24),
				Color.rgb(244, 226, 39),
				Color.rgb(255, 170, 127),
				Color.rgb(220, 220, 220)
		};
		backgroundColor= Color.rgb(96, 96, 96);
		Color.rgb(196, 96, 96);
		rowTextColor= Color.rgb(255, 255, 255);
		headerTextColor= Color.rgb(150, 150, 150);
		labelColor= Color.rgb(150, 150, 150);
		valueColor= Color.rgb(246, 248, 227);
		pieBackgroundColor= Color.rgb(91, 91, 91);
		titleColor= Color.rgb(255, 255, 255);

		hasData= false;

		slicePath= new Path();
		paint= new Paint();
		pieBounds= new RectF();
		clipBounds= new Rect();
	}

	/**
	 * Counts the entries that are not -1; {0, -1, 1} gives 2. The result is a byte.
	 */
	public static byte countValid(byte states[]) {
		byte count= 0;
		for (int i= 0; i < states.length; i++)
			if (states[i] != -1)
				count++;

		return count;
	}

	/**
	 * Returns {width, height} of the legend panel. The width is the widest visible label, header
	 * or title plus two paddings. The height is barHeight + itemSpacing plus, for each visible
	 * entry, 2*barHeight + itemSpacing + itemSpacingExtra, plus two paddings. With bar 10, spacing
	 * 4, extra 2, two entries and padding 5: 14 + 52 + 10 = 76. rect is only scratch here.
	 */
	private int[] measureContent(Rect rect) {
		Paint cp= paint;
		cp.setTextSize(labelTextSize);

		int width=0;
		int height=0;
		for (int i= 0; i < names.length; i++)
			if (states[i] != -1) {
				cp.getTextBounds(labels[i], 0, labels[i].length(), rect);
				int textWidth= Math.abs(rect.width());
				if (textWidth > width)
					width= textWidth;

				cp.getTextBounds(headers[i], 0, headers[i].length(), rect);
				textWidth= Math.abs(rect.width());
				if (textWidth > width)
					width= textWidth;
			}

		byte valueCount= countValid(states);

		height += barHeight + itemSpacing + valueCount* (
				barHeight + itemSpacing + itemSpacingExtra +	+ barHeight
		);

		cp.getTextBounds(title, 0, title.length(), rect);
		if (rect.width() > width)
			width= rect.width();

		width+= 2* padding;
		height+= 2* padding;

		return new int[]{width, height};
	}

	public void drawLegend(Canvas canvas, Rect rect, Rect bounds) {
		Paint cp= paint;
		cp.setTextSize(labelTextSize);

		cp.setColor(pieBackgroundColor);

		// The panel is laid out again after each draw step, because layout methods overwrite rect.
		layoutPieArea(rect);
		pieBounds.set(rect);
		cp.setShadowLayer(3.0f, 3.0f, 3.0f, Color.BLACK);
		canvas.drawRoundRect(pieBounds, 10, 10, cp);

		cp.setShadowLayer(0.0f, 0.0f, 0.0f, 0);

		layoutPieArea(rect);
		MTXTable.buildTrianglePath(rect, slicePath, this.sliceBounds, borderWidth, 0);
		canvas.drawPath(slicePath, cp);

		layoutTitle(rect);
		cp.setColor(titleColor);
		MTXTable.drawAlignedText(canvas, title, rect, cp, 3, bounds, -1, -1);

		// Each visible entry gets two lines: slot 0 holds the header and slot 1 holds the label.
		for (int i=0; i<states.length; i++) {
			if (layoutRow(rect, i, 0)) {
				cp.setColor(labelColor);
				MTXTable.drawAlignedText(canvas, headers[i], rect, cp, 3, bounds, -1, -1);
				layoutRow(rect, i, 1);
				cp.setColor(valueColor);
				MTXTable.drawAlignedText(canvas, labels[i], rect, cp, 3, bounds, -1, -1);
			}
		}
	}

	public void drawPieSlices(Canvas canvas, Rect rect) {
		Paint cp= paint;
		layoutPieRect(rect);
		pieBounds.set(rect);
		// drawArc starts at the 3 o'clock position and sweeps clockwise, so each slice begins
		// where the previous one ended.
		RectF oval= pieBounds;
		cp.setStyle(Paint.Style.FILL);
		cp.setShadowLayer(3.0f, 3.0f, 3.0f, Color.BLACK);

		float startAngle= 0;
		for (int i=0; i<rows.size(); i++) {
			cp.setColor(sliceColors[i]);
			// percentage text such as "12,5%" converted to degrees
			float sweepAngle= (float)Float.valueOf(rows.elementAt(i)[2].replace("%", " ").replace(',', '.').trim())* 36.0f / 10.0f;
			canvas.drawArc(oval, startAngle, sweepAngle, true, cp);
			startAngle+= sweepAngle;
		}

		// Whatever angle the rows leave uncovered becomes one final slice in the next colour.
		cp.setColor(sliceColors[rows.size()]);
		canvas.drawArc(oval, startAngle, 360- startAngle, true, cp);

		cp.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
	}

	public void drawTable(Canvas canvas, Rect rect, Rect bounds) {
		Paint cp= paint;

		String[] columns= this.headers;
		byte[] alignments= this.values;
		Vector<String[]> rows= this.rows;

		cp.setTextSize(headerTextSize);
		cp.setColor(headerTextColor);

		// Header text stays at headerTextSize for the body rows as well, since only the colour
		// changes below.
		for (int j= 0; j< columns.length; j++)
			if (layoutHeader(rect, j))
				MTXTable.drawAlignedText(canvas, columns[j], rect, cp, 3, bounds, -1, -1);

		for (int i= 0; i< rows.size(); i++) {
			cp.setColor(rowTextColor);

			for (int j= 0; j< alignments.length; j++)
				if (layoutCell(i, j, rect))
					MTXTable.drawAlignedText(canvas, rows.elementAt(i)[j], rect, cp, 3, bounds, -1, -1);

			cp.setColor(layoutSwatch(rect, i));
			canvas.drawRect(rect, cp);
		}
		// This extra row, at index rows.size(), pairs the leftover slice colour with the names
		// drawn just after it.
		cp.setColor(layoutSwatch(rect, rows.size()));
		canvas.drawRect(rect, cp);

		cp.setColor(rowTextColor);
		for (int j= 0; j< this.headers.length; j++)
			if (layoutCell(rows.size(), j, rect))
				MTXTable.drawAlignedText(canvas, names[j], rect, cp, 3, bounds, -1, -1);
	}

	public boolean layoutCell(int rowIndex, int columnIndex, Rect rect) {
		if (this.values[columnIndex] == -1)
			return false;

		layoutTable(rect);
		// x = marginLeft + swatchSize + legendIndent + (columnWidth + columnSpacing) * position.
		// With margin 8, swatch 12, indent 4, width 60, spacing 6 and position 2: left 156, right
		// 216.
		rect.left+= swatchSize + legendIndent + (columnWidth + columnSpacing)* this.values[columnIndex];
		rect.right= rect.left+ columnWidth;
		// Skips the header band of rowHeight + headerHeight, then one rowHeight + rowSpacing step
		// per row.
		rect.top+= rowHeight + headerHeight + (rowHeight + rowSpacing)* rowIndex;
		rect.bottom= rect.top + rowHeight;
		return true;
	}

	public boolean layoutHeader(Rect rect, int columnIndex) {
		layoutTable(rect);
		// The header band's top and bottom are set even when the column is hidden.
		rect.bottom= rect.top+ rowHeight;
		if (this.values[columnIndex] == -1)
			return false;

		rect.left+= swatchSize + legendIndent + (columnWidth + columnSpacing)* this.values[columnIndex];
		rect.right= rect.left+ columnWidth;
		return true;
	}

	public void layoutTitle(Rect rect) {
		layoutPieArea(rect);
		rect.top+= padding;
		rect.left+= padding;
		rect.right-= padding;
		rect.bottom= rect.top+ barHeight;
	}

	public void layoutPieArea(Rect rect) {
		// Measures first, because layoutTable below replaces every edge of rect.
		int[] pieSize= measureContent(rect);
		layoutTable(rect);
		int fixedTop= rect.top;
		int top= fixedTop - pieSize[1];

		// center vertically between the top margin and the table
		top-= marginTop;
		// Centres the panel between marginTop and the table top. With marginTop 10, table top 300
		// and height 76: (300 - 76 - 10) / 2 + 10 = 117, bottom 193, which leaves 107 px above and
		// below.
		top/= 2;
		top+= marginTop;
		rect.top= top;
		rect.bottom= top + pieSize[1];

		rect.right= this.getWidth()- marginRight;
		rect.left= rect.right- pieSize[0];
	}

	public boolean layoutRow(Rect rect, int rowIndex, int rowAndValue0_or_1) {
		if (states[rowIndex]== -1)
			return false;

		layoutTitle(rect);

		byte validCount= countValid(states);

		// Places the entry's slot below the title using its slot number from states rather than
		// its index, so hidden entries leave no gap.
		rect.top= rect.bottom + itemSpacing*states[rowIndex]+ 1
				+ 2* states[rowIndex]* barHeight + validCount* itemSpacingExtra
				;
		rect.bottom= rect.top+ 2* states[rowIndex]* barHeight;

		// Slot 1 moves down one bar plus itemSpacingExtra, which puts the label under its header.
		rect.top+= rowAndValue0_or_1* barHeight+ rowAndValue0_or_1* itemSpacingExtra;
		rect.bottom= rect.top+ barHeight;
		return true;
	}

	public void layoutPieRect(Rect rect) {
		layoutPieArea(rect);
		// The pie takes everything from marginLeft up to legendGap short of the legend panel, over
		// the same vertical span.
		rect.right= rect.left- legendGap;
		rect.left= marginLeft;
	}

	public int layoutSwatch(Rect rect, int rowIndex) {
		layoutTable(rect);
		rect.right= rect.left+ swatchSize;
		rect.top+= rowHeight + headerHeight + (rowHeight + rowSpacing)* rowIndex;
		// Centres the square swatch in its row's height.
		rect.top+= (rowHeight - swatchSize)/ 2;
		rect.bottom= rect.top+ swatchSize;
		return sliceColors[rowIndex];
	}

	public void layoutTable(Rect rect) {
		rect.left= marginLeft;
		rect.right= this.getWidth()- marginRight;
		rect.bottom= this.getHeight()- marginBottom;
		// Header band plus rows.size() + 1 rows, which leaves room for the names row, plus the
		// spacing between data rows.
		int bodyHeight= rowHeight + headerHeight + (rows.size()+ 1)* rowHeight + rows.size()* rowSpacing;
		rect.top= rect.bottom- bodyHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!hasData)
			return;

		Rect bounds= new Rect(0, 0, this.getWidth(), this.getHeight());

		Rect rect= clipBounds;
		paint.setColor(backgroundColor);
		canvas.drawRect(bounds, paint);

		if (rows.size()< 1)
			return;

		// bounds has already been used for the background, so it becomes the scratch rect that
		// layout methods overwrite, while clipBounds fills the last Rect parameter.
		drawTable(canvas, bounds, rect);

		drawLegend(canvas, bounds, rect);

		drawPieSlices(canvas, bounds);
	}
}
