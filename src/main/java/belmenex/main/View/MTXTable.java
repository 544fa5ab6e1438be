/*
 * A custom Android View that draws a scrollable table of text cells. It also supports an optional
 * header strip, a left icon and a right button on each row, one expandable detail row with a
 * recorded chart, trend arrows on the sort column, and timed cell highlights. Rows are Cell arrays
 * held in a Vector. The layout methods compute geometry on demand into a Rect the caller supplies,
 * using rowHeight, dividerHeight, scrollOffset and the detail-row offset; drawing, hit testing and
 * invalidation all reuse them. columnVisibility maps each data column to a display slot or -1, and
 * updateColumnVisibility derives columnWidth and maxScroll from it. Drawing and touch do nothing
 * until setStyle has set initialized.
 */
package belmenex.main.View;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.listener.ByteListener;
import com.belmenex.android.globalMenkul.listener.KeyValueListener;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.util.Arrays;
import java.util.Vector;

public class MTXTable extends View {
	/**
	 * Number of blank rows clearAndFill appends after clearing; at -1 the fill loop runs zero
	 * times.
	 */
	private int initialRowCount = -1;
	public boolean columnRemovalEnabled = false;
	/**
	 * Fling speed in pixels per step, set from the drag distance in handleTouchUp and halved by
	 * each flingRunnable step.
	 */
	public int scrollVelocity;
	public boolean initialized = false;
	/**
	 * These dimensions are static, so every table shares them, and each constructor call rewrites
	 * them from its own display density.
	 */
	private static int outerMargin;
	private static int rightPadding;
	private static int columnSpacing;
	private static int sideButtonWidth;
	private static int buttonGap;
	private static int innerPadding;
	private static int iconGap;
	private static int detailIndent;
	private static int scrollbarWidth;
	private static int scrollStep;
	private static int iconWidth;
	private int textSize, cellTextSize, headerTextSize, detailTextSize, subTextSize;
	private int width;
	private int height;
	private static int dividerHeight;
	/**
	 * One entry per data column: [0] is the main label and [1] an optional second line or null,
	 * which makes drawHeader split the cell into two lines.
	 */
	private String[][] headers;
	private Context context;
	private Resources resources;
	private int rowHeight;
	private int detailRowHeight;
	private int columnWidth;
	private int headerHeight;
	/**
	 * Scratch rectangle for animationRunnable, which runs outside onDraw and so cannot use the
	 * draw-time scratch rects.
	 */
	public Rect invalidateRect = new Rect();
	private Vector<Cell[]> rows;
	/**
	 * Pixels the content is moved up; the scroll handlers clamp it to the range 0..maxScroll.
	 */
	private int scrollOffset;
	/**
	 * How far the content can scroll, recomputed by updateMaxScroll; 0 means everything fits, and
	 * then the scroll thumb is not drawn.
	 */
	private int maxScroll;
	private int rightButtonWidth;
	private int leftIconWidth;
	private Paint textPaint, highlightPaint, highlightTextPaint;

	private Drawable background;
	private Drawable leftIcon;
	/**
	 * Per data column, the align code handed to drawAlignedText for single-line headers and cells
	 * (0, 1, 3, 4, 5, 6 or 7).
	 */
	private int[] columnDisplayWidths;
	private boolean detailOpen = false;

	private Picture detailPicture = new Picture();
	private Drawable rightButtonIcon, rightButtonActiveIcon;
	private Drawable selectedIcon;
	private boolean charDataReady = false;

	private int selectionColor = Color.YELLOW;
	private int headerTextColor = ThemeManager.getInstance().getHeaderTextColor();
	private int valueTextColor = ThemeManager.getInstance().getValueTextColor();
	private int labelTextColor = ThemeManager.getInstance().getLabelTextColor();
	private int detailValueColor = ThemeManager.getInstance().getDetailValueColor();
	private int highlightColor = -256;
	private int detailBackgroundColor = ThemeManager.getInstance().getDetailBackgroundColor();
	private int rowColor = ThemeManager.getInstance().getRowColor();
	private int backgroundColor = ThemeManager.getInstance().getBackgroundColor();
	private int scrollThumbColor = Color.rgb(170, 170, 170);
	private int positiveColor = ThemeManager.getInstance().getPositiveColor();
	private int negativeColor = ThemeManager.getInstance().getNegativeColor();
	/**
	 * Indexed by data column; the value is that column's display slot (0 = leftmost) or -1 when
	 * hidden. Example {0,-1,1} shows columns 0 and 2 side by side.
	 */
	private byte[] columnVisibility;
	private byte visibleColumnCount;
	/**
	 * Data column indices listed as label/value pairs in the left third of the detail strip; null
	 * skips the list.
	 */
	private int[] detailColumns;
	private Drawable statusIconB;
	private Drawable statusIconA;
	/**
	 * 0 turns off highlight drawing; values above 1 switch animationRunnable to clearing half-rows
	 * from the queue head.
	 */
	private byte highlightEffectType;
	private boolean colorValuesEnabled = false;
	private Drawable dividerDrawable;
	private Drawable rowBackground;
	private boolean columnSelectionEnabled = false;
	ByteListener rowActionListener;
	KeyValueListener cellListener;
	KeyValueListener headerListener;
	HeaderDialog headerDialog;
	/**
	 * Queue of {row index, expiry time in elapsedRealtime milliseconds, start column}; each entry
	 * comes with one posted animationRunnable.
	 */
	public Vector<long[]> pendingHighlights = new Vector<long[]>(1, 1);
	/**
	 * Row whose detail strip is open, or -1. As a byte it can only name rows up to 127.
	 */
	private byte visibleDetailRow = -1;
	/**
	 * sortColumn is a data column index; drawTrendArrows uses sortDirection as a display slot and
	 * draws arrows only when sortColumn sits at that slot.
	 */
	private byte sortColumn = -1;
	private byte sortDirection = -1;
	private Picture negativeArrow;
	private Picture positiveArrow;
	private Rect headerBounds = new Rect();
	private boolean sortActive = false;
	private boolean headerVisible = false;
	private boolean leftButtonsEnabled = false;
	private boolean headerClickEnabled = false;
	private int rightButtonMode = 0; // 1: simple clickables, 2: tradable
	Rect tempRect = new Rect();
	/**
	 * Set when a press lands on the delete area; a drag beyond sideButtonWidth clears it, and a
	 * release while set hides a column.
	 */
	boolean columnRemoveArmed = false;
	private Handler handler = new Handler();
	private int textPadding;
	public BarChartView detailPanel;
	private float density;

	private Rect clipRect = new Rect();
	private Rect cellRect = new Rect();
	private RectF scrollThumbRect = new RectF();
	private Rect touchRect = new Rect();
	private Rect rowRect = new Rect();
	private Path arrowPath = new Path();
	private int[][] arrowPoints = new int[3][2];
	private float lastTouchX = 0;
	private float lastTouchY = 0;
	/**
	 * Total drag since ACTION_DOWN, compared with sideButtonWidth to tell a tap from a drag or
	 * fling.
	 */
	private int totalDeltaY = 0;
	private int totalDeltaX = 0;
	/**
	 * Rows pressed on the whole-row, left-icon and right-button targets, or -1; these are set on
	 * touch down and acted on at touch up.
	 */
	int selectedHeaderRow = -1;
	int selectedLeftRow = -1;
	int selectedRightRow = -1;

	public MTXTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		init();
	}

	private void init() {
		resources = getResources();
		initialized = false;
		headerVisible = false;
		highlightEffectType = 0;

		headerDialog = new HeaderDialog(context);

		detailPanel = new BarChartView(context);
		detailPanel.setBarSpacing(20, null);
		scrollOffset = 0;

		subTextSize = 10;

		// density must be read before the dpToPx calls below; at density 2.0, for example,
		// columnSpacing becomes (int)(8*2+0.5) = 16.
		density = getContext().getResources().getDisplayMetrics().density;

		outerMargin = dpToPx(0);
		columnSpacing = dpToPx(8);
		buttonGap = dpToPx(3);
		innerPadding = dpToPx(8);
		iconGap = dpToPx(0);
		detailIndent = dpToPx(0);
		rightPadding = dpToPx(4);
		scrollbarWidth = dpToPx(4);
		iconWidth = dpToPx(17);
		scrollStep = dpToPx(1);
		
		textPaint = new Paint();
		textPaint.setTypeface(Typeface.MONOSPACE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.rgb(255, 255, 47));
		highlightTextPaint = new Paint();
		highlightTextPaint.setTypeface(Typeface.MONOSPACE);
		highlightTextPaint.setStyle(Paint.Style.FILL);
		highlightTextPaint.setAntiAlias(true);
		highlightTextPaint.setColor(Color.rgb(255, 255, 47));
		statusIconB = resources.getDrawable(ThemeManager.getInstance().getStatusIconBId());
		statusIconA = resources.getDrawable(ThemeManager.getInstance().getStatusIconAId());
		rows = new Vector<Cell[]>(1, 1);
		visibleDetailRow = -1;
		setFocusable(true);
		// Besides the side button size, this value is the drag threshold in onTouchEvent and the
		// minimum row height in setStyle.
		sideButtonWidth = dpToPx(50);
	}

	public void setStyle(String[][] headers, byte[] columnVisibility, int rowDrawable, int dividerDrawable,
			int[] tabStops) {
		// Drawing and touch handling are enabled from here on, so the header and visibility arrays
		// passed here must cover every data column.
		initialized = true;

		this.headers = headers;

		columnDisplayWidths = tabStops;
		if (rowDrawable == 0) {
			rowHeight = dpToPx(20);
			textSize = dpToPx(15);
			detailTextSize = textSize;
		} else {
			rowBackground = resources.getDrawable(rowDrawable);
			// The row is never shorter than sideButtonWidth; with a 60 px drawable and
			// sideButtonWidth 100, rowHeight becomes 100 and text uses 13dp.
			if (rowBackground.getIntrinsicHeight() <= sideButtonWidth) {
				rowHeight = sideButtonWidth;
				textSize = dpToPx(13);
				detailTextSize = dpToPx(15);

				highlightTextPaint.setTextSize(textSize);
			} else {

				// Taller drawables set the row height and derive text sizes from a third of it; a
				// 150 px drawable at density 2 gives textSize dpToPx(50) = 100.
				rowHeight = rowBackground.getIntrinsicHeight();
				textSize = dpToPx(rowBackground.getIntrinsicHeight() / 3);
				detailTextSize = dpToPx((rowBackground.getIntrinsicHeight() / 3) - dpToPx(3));
			}
		}
		textPadding = dpToPx(10);

		cellTextSize = textSize;
		if (dividerDrawable == 0) {
			MTXTable.dividerHeight = dpToPx(1);
		} else {
			this.dividerDrawable = resources.getDrawable(dividerDrawable);
			MTXTable.dividerHeight = dpToPx(1);
		}
		// The detail strip is two and a half rows tall, for example 250 px for 100 px rows.
		detailRowHeight = rowHeight * 5 / 2;
		// A copy is stored because removeColumn and toggleSortOrder change columnVisibility in
		// place.
		updateColumnVisibility((byte[]) columnVisibility.clone());
	}

	public int updateRowValues(String[] vals, int rowId, byte[] highlight) {
		try {
			int startColumn = 0;
			int rowIndex = 0;

			// Ids from 51 up address the second part of row id-51, starting at column vals.length;
			// lower ids address row id-1 from column 0. For example, id 53 with 4 values writes
			// row 2, columns 4..7.
			if (rowId >= 51) {
				rowIndex = rowId - 51;
				startColumn = vals.length;
			} else {
				rowIndex = rowId - 1;
			}

			// Rows past the end are ignored; an id of 0 or below gives a negative index whose
			// exception is caught, and -1 is returned.
			if (rowIndex >= rows.size()) {
				return -1;
			}
			Cell[] row = rows.elementAt(rowIndex);

			for (int i = 0; i < vals.length; i++) {

				row[i + startColumn].setText(vals[i]);
				// highlight needs at least vals.length entries.
				row[i + startColumn].setHighlight(highlight[i]);
			}
			// Only highlight[0] decides whether the update is queued; the entry expires after 1000
			// ms and the runnable is posted at 1100 ms, so the head has normally expired by the
			// time it runs.
			if (highlight[0] != 0) {
				pendingHighlights.add(new long[] { rowIndex, SystemClock.elapsedRealtime() + 1000, startColumn });
				postDelayed(animationRunnable, 1100);
			}

			if (layoutRow(rowIndex, rowRect)) {
				invalidate(rowRect);
			}
			return rowIndex;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Rect rowRect = invalidateRect;

				// Here the queue is drained from the head. Each entry clears row.length/2 cells
				// from its start column, and the run stops early, leaving the entry queued, while
				// the head's expiry time lies in the future.
				if (highlightEffectType > 1) {
					while (pendingHighlights.size() > 0) {
						long currentTime = SystemClock.elapsedRealtime();
						long[] first = pendingHighlights.elementAt(0);
						int startColumn = (int) first[2];
						Cell[] row = rows.elementAt((int) first[0]);
						boolean cleared = false;
						for (int i = 0; i < row.length / 2; i++) {
							if (currentTime < first[1]) {
								return;
							}
							row[i + startColumn].setHighlight(0);
							if (layoutCell((int) first[0], i + startColumn, rowRect)) {
								invalidate(rowRect);
							}
							cleared = true;
						}
						if (cleared) {
							pendingHighlights.remove(0);
						}
					}
				} else {
					// In this mode one entry is dequeued per run whether or not it has expired,
					// and every highlighted cell in its row is cleared only once it has. An empty
					// queue throws and is silently caught.
					long[] first = pendingHighlights.elementAt(0);
					pendingHighlights.remove(0);
					int rowOfCell = (int) first[0];
					if (SystemClock.elapsedRealtime() >= first[1]) {
						Cell[] row = rows.elementAt(rowOfCell);
						for (int j = 0; j < row.length; j++) {
							if (row[j].getHighlight() > 0) {
								row[j].setHighlight(0);
								if (layoutCell(rowOfCell, j, rowRect)) {
									invalidate(rowRect);
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Call after setStyle: headerTextSize copies textSize, and updateColumnVisibility needs
	 * columnVisibility set.
	 */
	public void setHeaderStyle(boolean visible, int headerDrawable) {
		headerVisible = visible;
		if (headerDrawable == 0) {
			// The header is 20dp tall whether or not a drawable is given; the drawable only serves
			// as the background in drawBackground.
			headerHeight = dpToPx(20);
			headerTextSize = textSize;
		} else {
			background = resources.getDrawable(headerDrawable);
			headerHeight = dpToPx(20);
			headerTextSize = textSize;
		}

		// headerBounds.bottom comes from headerHeight, so the header rectangle and maxScroll are
		// recomputed here.
		updateColumnVisibility(columnVisibility);
	}

	public void layoutDetailPanel(int row, Rect itemRect) {
		layoutDetailRow(row, itemRect);
		// The chart area is the detail strip minus its left third, inset by 2*innerPadding on each
		// side; at width 900 and innerPadding 16 the left edge is 332.
		itemRect.left = (itemRect.width() / 3) + innerPadding * 2;
		itemRect.right -= innerPadding * 2;
		itemRect.top += innerPadding * 2;
		itemRect.bottom -= innerPadding * 2;
	}

	public void setHighlightEffectType(byte effectType) {
		highlightEffectType = effectType;
		// drawHighlights and drawTrendArrows paint with highlightPaint, and it is only created
		// here.
		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setTypeface(Typeface.MONOSPACE);
	}

	public Cell[] createRowCells(String[][] vals, int[] status, byte[] color) {
		// One Cell per data column. Non-null arrays need that many entries and each vals entry
		// needs [text, detail]; null arguments leave text " ", detail null, status 0 and highlight
		// 0.
		Cell[] returnVal = new Cell[columnVisibility.length];
		for (int i = 0; i < columnVisibility.length; i++) {
			returnVal[i] = new Cell();
			if (status != null) {
				returnVal[i].setStatus(status[i]);
			}
			if (color != null) {
				returnVal[i].setHighlight(color[i]);
			}
			if (vals != null) {
				returnVal[i].setText(vals[i][0]);
				returnVal[i].setDetailText(vals[i][1]);
			}
		}
		return returnVal;
	}

	public boolean layoutCell(int row, int column, Rect rectF) {
		// Hidden columns return false and leave the rectangle as it was.
		if (columnVisibility[column] == -1) {
			return false;
		}
		if (leftButtonsEnabled) {
			layoutLeftIcon(row, rectF);
			// x = slot*(columnWidth+columnSpacing), shifted past the left icon and buttonGap when
			// icons are on; slot 2 with width 200 and spacing 16 gives left 432 without icons.
			rectF.left = rectF.right + buttonGap + columnVisibility[column] * columnWidth + columnVisibility[column]
					* columnSpacing;
		} else {
			layoutRow(row, rectF);
			rectF.left = columnVisibility[column] * columnWidth + columnVisibility[column] * columnSpacing;
		}

		rectF.right = rectF.left + columnWidth;
		// Only the vertical position decides visibility; isRectVisible never looks at x.
		return isRectVisible(rectF);
	}

	/**
	 * Like layoutCell but takes a display slot directly and does no visibility test.
	 */
	public void layoutColumn(int row, int column, Rect rectF) {
		if (leftButtonsEnabled) {
			layoutLeftIcon(row, rectF);
			rectF.left = rectF.right + buttonGap + column * columnWidth + column * columnSpacing;
		} else {
			layoutRow(row, rectF);
			rectF.left = column * columnWidth + column * columnSpacing;
		}

		rectF.right = rectF.left + columnWidth;
	}

	public String getCellText(int row, int column) {
		return rows.elementAt(row)[column].getText();
	}

	/**
	 * Reverse lookup from display slot to data column, or -1 when no column holds that slot.
	 */
	public int findColumnIndex(int key) {
		byte[] cols = columnVisibility;
		for (int i = 0; i < columnVisibility.length; i++) {
			if (cols[i] == key) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * When the header is hidden only top and bottom are zeroed and left/right keep older values;
	 * the return value tells callers which top origin to use.
	 */
	public boolean getHeaderRect(Rect rectF) {
		if (headerVisible) {
			rectF.top = headerBounds.top;
			rectF.left = headerBounds.left;
			rectF.right = headerBounds.right;
			rectF.bottom = headerBounds.bottom;
		} else {
			rectF.top = 0;
			rectF.bottom = 0;
		}
		return headerVisible;
	}

	public boolean layoutLeftIcon(int row, Rect rectF) {
		if (!leftButtonsEnabled) {
			rectF.bottom = 0;
			rectF.top = 0;
			return false;
		}
		layoutRow(row, rectF);

		rectF.right = rectF.left + leftIconWidth;
		return isRectVisible(rectF);
	}

	public int getLastVisibleRow(Rect rectF) {
		// With no rows maxScroll is 0 after updateMaxScroll or clearRows, so the next check
		// returns -1 and the draw loops from the first row to -1 run no iterations.
		if (rows.size() < 0) {
			return -1;
		}
		if (maxScroll == 0) {
			return rows.size() - 1;
		}
		int boundTop = 0;
		if (getHeaderRect(rectF)) {
			boundTop = rectF.bottom + MTXTable.dividerHeight;
		} else {
			boundTop = outerMargin;
		}
		// Returns the row before the first one whose top passes the bottom bound. With rowHeight
		// 100, divider 2, boundTop 40, no scroll and height 500, row 5 starts at 550, so the
		// result is 4.
		for (int i = 0; i < rows.size(); i++) {
			// Rows after the open detail row are pushed down by its strip.
			if (visibleDetailRow < i && visibleDetailRow != -1) {
				if ((rowHeight + MTXTable.dividerHeight) * i + boundTop + detailRowHeight - scrollOffset > height
						- outerMargin) {
					return i - 1;
				}
			} else {
				if ((rowHeight + MTXTable.dividerHeight) * i + boundTop - scrollOffset > height - outerMargin) {
					return i - 1;
				}
			}

		}
		return rows.size() - 1;
	}

	public int getFirstVisibleRow(Rect rectF) {
		if (rows.size() < 0) {
			return -1;
		}
		if (maxScroll == 0) {
			return 0;
		}
		if (getHeaderRect(rectF)) {
			int boundTop = rectF.bottom;
			// Returns the first row whose bottom, plus its detail strip if it is the detail row,
			// reaches below the top bound; -1 when every row is scrolled past.
			for (int i = 0; i < rows.size(); i++) {
				if (visibleDetailRow <= i && visibleDetailRow != -1) {
					if ((rowHeight + MTXTable.dividerHeight) * (i + 1) + boundTop + detailRowHeight
							- scrollOffset > boundTop + MTXTable.dividerHeight) {
						return i;
					}
				} else {
					if ((rowHeight + MTXTable.dividerHeight) * (i + 1) + boundTop - scrollOffset > boundTop
							+ MTXTable.dividerHeight) {
						return i;
					}
				}

			}
		} else {
			int boundTop = outerMargin;
			for (int i = 0; i < rows.size(); i++) {
				if (visibleDetailRow <= i && visibleDetailRow != -1) {
					// Without a header, rowHeight 100, divider 2 and scroll 250: row 1 ends at -48
					// and row 2 at 54, so 2 is returned.
					if (rowHeight * (i + 1) + boundTop + MTXTable.dividerHeight * i + detailRowHeight
							- scrollOffset > boundTop) {
						return i;
					}
				} else {
					if (rowHeight * (i + 1) + boundTop + MTXTable.dividerHeight * i - scrollOffset > boundTop) {
						return i;
					}
				}

			}
		}
		return -1;
	}

	public boolean layoutRightButton(int row, Rect rectF) {
		if (rightButtonMode == 0) {
			rectF.bottom = 0;
			rectF.top = 0;
			return false;
		}
		layoutRow(row, rectF);
		// The button sits against the right edge, left of rightPadding and the scroll bar strip.
		rectF.right -= rightPadding;
		rectF.right -= scrollbarWidth;
		rectF.left = rectF.right - rightButtonWidth;
		return isRectVisible(rectF);
	}

	public void layoutDetailRow(int row, Rect rectF) {
		layoutRow(row, rectF);
		// For the detail row the strip starts at the row's bottom; for any other row it starts at
		// the row's top, over the row itself.
		if (visibleDetailRow != row) {
			rectF.bottom = rectF.top;
		}
		rectF.top = rectF.bottom;
		rectF.bottom = rectF.top + detailRowHeight;
	}

	public boolean layoutDividerRow(int row, Rect rectF) {
		layoutRow(row, rectF);
		// The divider occupies the dividerHeight gap directly above the row.
		rectF.top -= MTXTable.dividerHeight;
		rectF.bottom = rectF.top + MTXTable.dividerHeight;
		return isRectVisible(rectF);
	}

	public String[] getRowTexts(int row) {
		// Reads headers.length cells, so every row must have at least that many.
		String[] results = new String[headers.length];
		for (int i = 0; i < headers.length; i++) {
			results[i] = rows.elementAt(row)[i].getText();
		}
		return results;
	}

	public byte[] getColumnVisibility() {
		return columnVisibility;
	}

	public byte getHighLightEffectType() {
		return highlightEffectType;
	}

	public int getRightButtonState() {
		return rightButtonMode;
	}

	public int getRowCount() {
		return rows.size();
	}

	public String[][] getTableHeader() {
		return headers;
	}

	public int getVisibleDetailRowId() {
		return visibleDetailRow;
	}

	public boolean layoutRow(int row, Rect rectF) {
		if (getHeaderRect(rectF)) {
			// With a header, rows begin under headerBounds with one divider gap above row 0:
			// header bottom 40, rowHeight 100, divider 2, row 3 and no scroll give top 348.
			rectF.top = (rectF.bottom + rowHeight * row) + MTXTable.dividerHeight * (row + 1) - scrollOffset;
		} else {

			rectF.left = outerMargin;
			// Without a header the first row starts at outerMargin and the gaps sit between rows,
			// so rows lie one dividerHeight higher than in the header case.
			rectF.top = (rowHeight + dividerHeight) * row + outerMargin - scrollOffset;
			rectF.right = width - outerMargin;
		}

		// Rows below the open detail row move down by detailRowHeight; the detail row itself stays
		// put.
		if (visibleDetailRow != -1 && visibleDetailRow < row) {
			rectF.top += detailRowHeight;
		}
		rectF.bottom = rectF.top + rowHeight;
		return isRectVisible(rectF);
	}

	public void setCharDataIsReady(boolean isReady) {
		// Lets drawDetailPanel record and draw the chart; showDetailPanel clears it again.
		charDataReady = true;
	}

	public void setColumnSelectionEnabled(boolean isEnabled) {
		columnSelectionEnabled = isEnabled;
	}

	public void setDetailHeader(int[] visibleColumns) {
		detailColumns = visibleColumns;
	}

	public void setRowListener(KeyValueListener listener) {
		// Whole-row taps, tracked in selectedHeaderRow, are reported through this listener with
		// the key OPEN_DETAILS.
		headerClickEnabled = true;
		headerListener = listener;
	}

	public void setVisibleDetailRowId(byte rowID) {
		// Layout uses the new value at once, but maxScroll is only refreshed by the next caller of
		// updateMaxScroll, such as scrollToDetailRow.
		visibleDetailRow = rowID;
	}

	/**
	 * Needs at least eight colours: 0-3 shade the negative picture and 4-7 the positive one.
	 */
	private static final int[] gradientColors = ThemeManager.getInstance().getGradientColors();

	public void buildHighlightPictures() {
		negativeArrow = new Picture();
		// Both pictures are one column plus one spacing wide and a row tall. A bar starts at x =
		// columnSpacing with separate top and bottom gradients, and a notch in the first
		// columnSpacing pixels points left. They depend on columnWidth, so updateColumnVisibility
		// rebuilds them while sorting is active.
		Canvas canvasNeg = negativeArrow.beginRecording(columnWidth + columnSpacing, rowHeight);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		Path trianNeg = new Path();

		LinearGradient topGradient = new LinearGradient(columnSpacing, 0, columnWidth + columnSpacing, rowHeight / 2,
				gradientColors[0], gradientColors[1], Shader.TileMode.CLAMP);
		LinearGradient bottomGradient = new LinearGradient(columnSpacing, rowHeight / 2, columnWidth + columnSpacing,
				rowHeight, gradientColors[2], gradientColors[3], Shader.TileMode.CLAMP);
		paint.setShader(topGradient);
		canvasNeg.drawRect(columnSpacing, 0, columnWidth + columnSpacing, rowHeight / 2, paint);
		paint.setShader(bottomGradient);
		canvasNeg.drawRect(columnSpacing, rowHeight / 2, columnWidth + columnSpacing, rowHeight, paint);

		trianNeg.moveTo(columnSpacing, rowHeight / 2 - columnSpacing);
		trianNeg.lineTo(0, rowHeight / 2);
		trianNeg.lineTo(columnSpacing, rowHeight / 2);
		trianNeg.lineTo(columnSpacing, rowHeight / 2 - columnSpacing);
		paint.setShader(new LinearGradient(0, 0, columnSpacing, columnSpacing, gradientColors[0], gradientColors[1],
				Shader.TileMode.CLAMP));
		canvasNeg.drawPath(trianNeg, paint);
		trianNeg.reset();
		trianNeg.moveTo(columnSpacing, rowHeight / 2);
		trianNeg.lineTo(0, rowHeight / 2);
		trianNeg.lineTo(columnSpacing, rowHeight / 2 + columnSpacing);
		trianNeg.lineTo(columnSpacing, rowHeight / 2);
		paint.setShader(new LinearGradient(0, columnSpacing, columnSpacing, columnSpacing * 2, gradientColors[2],
				gradientColors[3], Shader.TileMode.CLAMP));
		canvasNeg.drawPath(trianNeg, paint);
		negativeArrow.endRecording();

		positiveArrow = new Picture();
		Canvas canvasPos = positiveArrow.beginRecording(columnWidth + columnSpacing, rowHeight);
		topGradient = new LinearGradient(columnSpacing, 0, columnWidth + columnSpacing, rowHeight / 2,
				gradientColors[4], gradientColors[5], Shader.TileMode.CLAMP);
		bottomGradient = new LinearGradient(columnSpacing, rowHeight / 2, columnWidth + columnSpacing, rowHeight,
				gradientColors[6], gradientColors[7], Shader.TileMode.CLAMP);
		paint.setShader(topGradient);
		canvasPos.drawRect(columnSpacing, 0, columnWidth + columnSpacing, rowHeight / 2, paint);
		paint.setShader(bottomGradient);
		canvasPos.drawRect(columnSpacing, rowHeight / 2, columnWidth + columnSpacing, rowHeight, paint);

		trianNeg.reset();
		trianNeg.moveTo(columnSpacing, rowHeight / 2 - columnSpacing);
		trianNeg.lineTo(0, rowHeight / 2);
		trianNeg.lineTo(columnSpacing, rowHeight / 2);
		trianNeg.lineTo(columnSpacing, rowHeight / 2 - columnSpacing);
		paint.setShader(new LinearGradient(0, 0, columnSpacing, columnSpacing, gradientColors[4], gradientColors[5],
				Shader.TileMode.CLAMP));
		canvasPos.drawPath(trianNeg, paint);
		trianNeg.reset();
		trianNeg.moveTo(columnSpacing, rowHeight / 2);
		trianNeg.lineTo(0, rowHeight / 2);
		trianNeg.lineTo(columnSpacing, rowHeight / 2 + columnSpacing);
		trianNeg.lineTo(columnSpacing, rowHeight / 2);
		paint.setShader(new LinearGradient(0, columnSpacing, columnSpacing, columnSpacing * 2, gradientColors[6],
				gradientColors[7], Shader.TileMode.CLAMP));
		canvasPos.drawPath(trianNeg, paint);
		positiveArrow.endRecording();
	}

	public static boolean isActivityFinishing(Context ctx) {
		if (ctx == null) {
			return false;
		}
		if (ctx instanceof Activity) {
			return ((Activity) ctx).isFinishing();
		}
		return false;
	}

	/**
	 * The chart is reset and charDataReady cleared, so drawDetailPanel shows no chart until
	 * setCharDataIsReady is called.
	 */
	public void showDetailPanel(int row, Rect rectF, int basePrice) {
		layoutDetailRow(row, rectF);
		detailPanel.reset("", 3, 1, rectF, true, basePrice);
		// Bar spacing is a thirteenth of the screen width, for example 83 on a 1080 px screen.
		detailPanel.barSpacing = NetworkUtils.getScreenSize(context)[0] / 13;
		detailPanel.highlightSelected = true;
		charDataReady = false;
	}

	private void layoutScrollThumb(Rect rectF) {
		int topOffset = 0;
		if (getHeaderRect(rectF)) {
			topOffset = rectF.height() + dividerHeight;
		} else {
			topOffset = outerMargin;
		}
		// Thumb height is available^2/(maxScroll+available); with 600 px available and maxScroll
		// 600 it is 300. At scroll 300 its top sits 150 px below topOffset. It is only laid out
		// when maxScroll > 0, so the division is defined.
		int available = height - outerMargin * 2 - topOffset;
		float wholeSize = maxScroll + available;
		float currentScroll = scrollOffset;
		int thumbHeight = (int) (available / wholeSize * available);
		if (thumbHeight > available) {
			thumbHeight = available - available / 10;
		}

		rectF.left = width - outerMargin - scrollbarWidth;
		rectF.top = topOffset + (int) (currentScroll / maxScroll * (available - thumbHeight));
		rectF.right = rectF.left + scrollbarWidth;
		rectF.bottom = rectF.top + thumbHeight;
	}

	public void setSortColumn(byte result, byte order) {
		// order is used as a display slot by drawTrendArrows, and the pictures are rebuilt with
		// the current columnWidth. Drawing arrows uses highlightPaint, which
		// setHighlightEffectType creates.
		colorValuesEnabled = true;
		sortActive = true;
		sortDirection = order;
		sortColumn = result;
		buildHighlightPictures();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!initialized) {
			return;
		}
		Paint rowPaint = this.textPaint;
		Rect clipRect = this.clipRect;
		Rect cellRect = this.cellRect;
		Rect itemRect = this.tempRect;
		// Draw order matters: backgrounds, then arrows, highlights and text on top, then selection
		// tint, icons, dividers, detail strip and scroll thumb. The scratch rects are overwritten
		// by each step.
		canvas.save();
		if (headerVisible) {
			drawBackground(canvas, clipRect);
			drawHeader(canvas, clipRect, cellRect, itemRect);
			// The header is drawn before the clip is set, and rows are then clipped to the area
			// below it so scrolled rows never cover it.
			getHeaderRect(clipRect);
			clipRect.top = clipRect.bottom + dividerHeight;
			clipRect.bottom = height - outerMargin;
			canvas.clipRect(clipRect);

		} else {
			clipRect.left = 0;
			clipRect.right = width;
			clipRect.top = outerMargin;
			clipRect.bottom = height - outerMargin;
			canvas.clipRect(clipRect);
		}
		int firstVis = getFirstVisibleRow(clipRect);
		int lastVis = getLastVisibleRow(clipRect);

		drawRowBackgrounds(canvas, firstVis, lastVis, clipRect);
		if (sortActive) {
			drawTrendArrows(canvas, firstVis, lastVis, clipRect, arrowPath, arrowPoints, cellRect, itemRect);
		}
		if (highlightEffectType > 0) {
			drawHighlights(canvas, firstVis, lastVis, clipRect);
		}
		drawCells(canvas, firstVis, lastVis, clipRect, cellRect);
		// The pressed row gets a translucent tint that ends where the right button starts.
		if (headerClickEnabled && selectedHeaderRow != -1) {
			rowPaint.setColor(selectionColor);
			rowPaint.setAlpha(50);
			layoutRow(selectedHeaderRow, clipRect);
			layoutRightButton(selectedHeaderRow, cellRect);
			clipRect.right = cellRect.left;
			canvas.drawRect(clipRect, rowPaint);

		}
		if (leftButtonsEnabled || rightButtonMode > 0) {
			drawRowIcons(canvas, firstVis, lastVis, clipRect);
		}

		if (dividerDrawable != null) {
			drawDividers(canvas, firstVis, lastVis, clipRect);
		}
		if (visibleDetailRow != -1) {
			drawDetailPanel(canvas, clipRect, cellRect);
		}
		if (maxScroll > 0) {
			drawScrollThumb(canvas, clipRect, scrollThumbRect);
		}
		canvas.restore();
	}

	public void setLeftButtonIcons(int[] icons, ByteListener listener) {
		this.rowActionListener = listener;
		leftIcon = resources.getDrawable(icons[0]);
		selectedIcon = resources.getDrawable(icons[1]);
		// Column widths are recomputed because the left icon takes horizontal space.
		leftIconWidth = leftIcon.getIntrinsicWidth();
		leftButtonsEnabled = true;
		updateColumnVisibility(columnVisibility);
	}

	public void setRightButtons(int[] icons, KeyValueListener listener, int kind) {
		this.cellListener = listener;
		rightButtonIcon = resources.getDrawable(icons[0]);
		rightButtonMode = kind;
		// Mode 2 needs two icons, normal and tradable, and reserves room for the wider of them.
		if (rightButtonMode == 2) {
			rightButtonActiveIcon = resources.getDrawable(icons[1]);
			rightButtonWidth = Math.max(rightButtonIcon.getIntrinsicWidth(), rightButtonActiveIcon.getIntrinsicWidth());
		} else {
			rightButtonWidth = rightButtonIcon.getIntrinsicWidth();
		}
		updateColumnVisibility(columnVisibility);
	}

	public int addRow(String[][] vals, int[] status, byte[] color) {
		try {
			Cell[] row = createRowCells(vals, status, color);
			rows.add(row);
			int rowsize = rows.size();
			int lastRow = rowsize - 1;
			// maxScroll grows before layout so the scroll thumb reflects the new row; the right
			// strip is invalidated for the thumb.
			updateMaxScroll();

			Rect rectF = new Rect();
			boolean isVisible = layoutRow(lastRow, rectF);
			if (isVisible) {
				invalidate(rectF);
			}
			invalidate();
			invalidateRightStrip(rectF);
			return lastRow;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	// Scrolls so that the given row and its detail area are fully inside the visible area.
	public Rect scrollToDetailRow(byte row) {
		Rect rectF = new Rect();
		int bottomBound = height - outerMargin;
		layoutRow(0, rectF);
		// Top of row 0 with no scroll, which is the upper bound a row must stay below.
		int topBound = rectF.top + scrollOffset;
		layoutRow(row, rectF);
		int rowTop = rectF.top;
		layoutDetailRow(row, rectF);
		rectF.top = rowTop;
		if (rowTop < topBound || rectF.bottom > bottomBound) {
			// A row above the view is aligned to the top bound, otherwise the detail strip's
			// bottom to the bottom bound. With topBound 42, scroll 500 and rowTop -30, the new
			// scroll is 428 and the row lands at 42.
			if (rectF.top < topBound) {
				rectF.top += scrollOffset;
				scrollOffset = rectF.top - topBound;
			} else {
				rectF.bottom += scrollOffset;
				scrollOffset = rectF.bottom - bottomBound;
			}
		}
		updateMaxScroll();
		return rectF;
	}

	private int updateMaxScroll() {
		Rect tempRect = new Rect(0, 0, 0, 0);
		layoutRow(rows.size() - 1, tempRect);
		// The last row's bottom in unscrolled coordinates; layoutRow already adds the strip when
		// the detail row is earlier, and the next step covers the case where it is the last row.
		tempRect.bottom += scrollOffset;

		if (visibleDetailRow == rows.size() - 1) {
			tempRect.bottom += detailRowHeight;
		}
		// For 10 rows of 100 px with 2 px dividers and no header or margin, the content ends at
		// 1018, so an 800 px view gives maxScroll 218; negative values become 0.
		maxScroll = tempRect.bottom - (height - outerMargin);
		if (maxScroll < 0) {
			maxScroll = 0;
		}
		return maxScroll;
	}

	/**
	 * Repaints the scroll bar strip along the right edge; the rectangle passed in is overwritten.
	 */
	public void invalidateRightStrip(Rect rectF) {
		rectF.top = outerMargin;
		rectF.bottom = height;
		rectF.left = width - outerMargin;
		rectF.left -= scrollbarWidth;
		rectF.right = width - outerMargin;
		invalidate(rectF);
	}

	public boolean removeColumn(Rect rectF) {
		if (visibleColumnCount == columnVisibility.length) {
			return false;
		}
		// Needs at least three visible columns and some hidden one. The column in the last slot is
		// hidden, and the walk goes forward cyclically to the next hidden column, which takes that
		// slot. For example, {0,1,2,-1,-1} becomes {0,1,-1,2,-1}.
		if (visibleColumnCount > 2) {
			int currentIndex = findColumnIndex(visibleColumnCount - 1);
			columnVisibility[currentIndex] = -1;
			int i = 0;
			while (i < columnVisibility.length) {
				currentIndex = (currentIndex + 1) % columnVisibility.length;
				if (columnVisibility[currentIndex] == -1) {
					columnVisibility[currentIndex] = (byte) (visibleColumnCount - 1);
					layoutCell(0, visibleColumnCount, rectF);
					rectF.top = outerMargin;
					rectF.bottom = height - outerMargin;
					invalidate(rectF);
					break;
				} else {
					i++;
					continue;
				}
			}
			getHeaderRect(rectF);
			invalidate(rectF);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks that visible slots rise from left to right; pairs whose second entry is -1 are
	 * skipped, so {0,-1,1} passes and {1,0,-1} fails.
	 */
	public boolean isSorted(byte[] cols) {
		for (int i = 0; i < cols.length - 1; i++) {
			if (cols[i] > cols[i + 1] && cols[i + 1] != -1) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// Key scrolling moves 25 px per press, not scaled by density, clamped to 0..maxScroll.
			if (maxScroll > 0) {
				if (scrollOffset > 0) {
					scrollOffset -= 25;
				}
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				invalidate();
				return true;
			}

			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (maxScroll > 0) {
				if (scrollOffset < maxScroll) {
					scrollOffset += 25;
				}
				if (scrollOffset > maxScroll) {
					scrollOffset = maxScroll;
				}
				invalidate();
				return true;
			}

			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Column widths depend on the width, so they are recomputed once the size is known; this is
	 * skipped before setStyle.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		if (columnVisibility != null) {
			updateColumnVisibility(columnVisibility);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!initialized) {
			return super.onTouchEvent(event);
		}
		Rect tempRect = this.touchRect;
		// The visible row range is worked out once per event and passed to the handlers.
		int startRow = getFirstVisibleRow(tempRect);
		int endRow = getLastVisibleRow(tempRect);
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			totalDeltaY = 0;
			totalDeltaX = 0;
			lastTouchY = event.getY();
			lastTouchX = event.getX();
			return handleTouchDown(event, startRow, endRow, tempRect);
		case MotionEvent.ACTION_MOVE:
			int currentDeltaY = (int) (event.getY() - lastTouchY);
			int currentDeltaX = (int) (event.getX() - lastTouchX);
			totalDeltaY += currentDeltaY;
			totalDeltaX += currentDeltaX;
			lastTouchY = event.getY();
			lastTouchX = event.getX();
			// While a press is pending, movement within sideButtonWidth in any direction is
			// swallowed. Moving beyond it cancels the press and repaints its area without
			// scrolling for that event.
			if (selectedLeftRow != -1 || selectedRightRow != -1 || selectedHeaderRow != -1 || detailOpen) {
				if (!(totalDeltaY > sideButtonWidth || totalDeltaY < -sideButtonWidth
						|| totalDeltaX > sideButtonWidth || totalDeltaX < -sideButtonWidth)) {
					return true;
				}
				if (selectedLeftRow != -1) {
					layoutLeftIcon(selectedLeftRow, tempRect);
					selectedLeftRow = -1;
					invalidate(tempRect);
				} else if (selectedRightRow != -1) {
					layoutRightButton(selectedRightRow, tempRect);
					selectedRightRow = -1;
					invalidate(tempRect);
				} else if (selectedHeaderRow != -1) {
					layoutRow(selectedHeaderRow, tempRect);
					selectedHeaderRow = -1;
					invalidate(tempRect);
				} else if (detailOpen) {
					detailOpen = false;
					layoutDetailRow(visibleDetailRow, tempRect);
					invalidate(tempRect);
				}
				return true;
			}
			// A drag past the threshold disarms the column delete press, but scrolling still goes
			// on.
			if (columnRemoveArmed) {
				if (totalDeltaY > sideButtonWidth || totalDeltaY < -sideButtonWidth || totalDeltaX > sideButtonWidth
						|| totalDeltaX < -sideButtonWidth) {
					columnRemoveArmed = false;
				}

			}
			scrollByDelta(event, startRow, endRow, tempRect, currentDeltaX, currentDeltaY);
			lastTouchY = event.getY();
			lastTouchX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			return handleTouchUp(event, startRow, endRow, tempRect);
		}

		return false;
	}

	private boolean scrollByDelta(MotionEvent event, int startRow, int endRow, Rect tempRect, int deltaX, int deltaY) {
		int possibleEnd = maxScroll;
		// Nothing scrolls when the content fits and is at the top. A finger moving down (deltaY >
		// 0) lowers the offset: deltaY 30 with scrollStep 2 lowers it by 60, clamped at 0 or
		// maxScroll.
		if(possibleEnd > 0 || scrollOffset > 0){
		
		if (deltaY > 0) {
			if (scrollOffset > 0) {
				scrollOffset -= (deltaY) * scrollStep;
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}

			}
		} else {
			if (scrollOffset < possibleEnd) {
				scrollOffset -= (deltaY) * scrollStep;

				if (scrollOffset > possibleEnd) {
					scrollOffset = possibleEnd;
				}

			}
		}
		invalidate();}
		return true;
	}

	private boolean handleTouchUp(MotionEvent event, int startRow, int endRow, Rect tempRect) {
		// Release handlers are tried in priority order, and the first one that matches consumes
		// the event.
		if (columnRemovalEnabled && columnRemoveArmed) {
			columnRemoveArmed = false;
			removeColumn(tempRect);
			return true;
		}
		if (detailOpen) {
			if (!isActivityFinishing(context)) {
				detailOpen = false;
				layoutDetailRow(visibleDetailRow, tempRect);
				invalidate(tempRect);
				// cellListener receives the detail row index as a string under OPEN_DETAILS.
				cellListener.onValueSet("OPEN_DETAILS", visibleDetailRow + "");
			}
			return true;
		}

		if (leftButtonsEnabled && selectedLeftRow != -1) {
			if (!isActivityFinishing(context)) {
				rowActionListener.onByteReceived((byte) selectedLeftRow);
				layoutLeftIcon(selectedLeftRow, tempRect);
				selectedLeftRow = -1;
				invalidate(tempRect);
			}
			return true;
		}
		if (rightButtonMode > 0 && selectedRightRow != -1) {
			if (!isActivityFinishing(context)) {
				String key = "OPEN_DETAILS";
				// Tradability is read from cell 0 of the row, where setRow stores it.
				if (rightButtonMode == 2 && rows.elementAt(selectedRightRow)[0].isTradable()) {
					key = "TRADE_ACTION";
				}
				cellListener.onValueSet(key, selectedRightRow + "");
				layoutRightButton(selectedRightRow, tempRect);
				selectedRightRow = -1;
				invalidate(tempRect);
			}
			return true;
		}
		if (headerClickEnabled && selectedHeaderRow != -1 && !isActivityFinishing(context)) {
			headerListener.onValueSet("OPEN_DETAILS", selectedHeaderRow + "");
			layoutRow(selectedHeaderRow, tempRect);
			selectedHeaderRow = -1;
			invalidate(tempRect);
			return true;
		}
		long clickDuration = event.getEventTime() - event.getDownTime();
		// Quick gestures (under 500 ms) with vertical travel over half of sideButtonWidth start a
		// fling at half the travel: 120 px against a 100 px button gives velocity 60.
		if (clickDuration < 500) {
			if (totalDeltaY > sideButtonWidth / 2) {
				scrollVelocity = totalDeltaY / 2;
				handler.removeCallbacks(flingRunnable);
				handler.post(flingRunnable);
				return true;
			} else if (totalDeltaY < -sideButtonWidth / 2) {
				scrollVelocity = totalDeltaY / 2;
				handler.removeCallbacks(flingRunnable);
				handler.post(flingRunnable);
				return true;
			}
		}
		return false;
	}

	private boolean handleTouchDown(MotionEvent event, int startRow, int endRow, Rect tempRect) {
		getHeaderRect(tempRect);
		int x = (int) event.getX();
		int y = (int) event.getY();
		// A press in the header opens the column dialog when selection is enabled; otherwise
		// returning false means the view gets no more events of this gesture.
		if (tempRect.contains(x, y)) {
			if (columnSelectionEnabled) {
				showColumnDialog();
				return true;
			}
			return false;
		}
		// Press targets are tried in order: detail strip, delete area, left button, right button,
		// whole row.
		if (startRow <= visibleDetailRow && visibleDetailRow <= endRow) {
			layoutDetailRow(visibleDetailRow, tempRect);
			if (tempRect.contains(x, y)) {
				detailOpen = true;
				invalidate(tempRect);
				return true;

			}
		}
		if (columnRemovalEnabled) {
			layoutDeleteButton(tempRect);
			if (tempRect.contains(x, y)) {
				columnRemoveArmed = true;
				return true;
			}
		}
		if (leftButtonsEnabled) {
			layoutLeftButton(0, tempRect);
			// Row 0's rectangle is used only for a cheap x test before scanning the visible rows.
			if (x < tempRect.right && x > tempRect.left) {
				for (int i = startRow; i <= endRow; i++) {
					layoutLeftButton(i, tempRect);
					if (tempRect.contains(x, y)) {
						selectedLeftRow = i;
						layoutLeftIcon(i, tempRect);
						invalidate(tempRect);
						return true;
					}
				}
			}
		}
		if (rightButtonMode > 0) {
			layoutRightEdgeButton(0, tempRect);
			if (x < tempRect.right && x > tempRect.left) {
				for (int i = startRow; i <= endRow; i++) {
					layoutRightEdgeButton(i, tempRect);
					if (tempRect.contains(x, y)) {
						selectedRightRow = i;
						layoutRightButton(i, tempRect);
						invalidate(tempRect);
						return true;
					}
				}
			}
		}
		if (headerClickEnabled) {
			for (int i = startRow; i <= endRow; i++) {
				layoutRow(i, tempRect);
				if (tempRect.contains(x, y)) {
					selectedHeaderRow = i;
					invalidate(tempRect);
					return true;
				}
			}
		}

		// Every other press is consumed so that move and up events, and with them scrolling, keep
		// arriving.
		return true;
	}

	// Touch area of the left button: the icon widened to the side button width.
	private void layoutLeftButton(int row, Rect rectF) {
		layoutLeftIcon(row, rectF);
		rectF.right = rectF.left + sideButtonWidth;
	}

	// Touch area of the right button: reaches the right edge of the view.
	private void layoutRightEdgeButton(int row, Rect rectF) {
		layoutRightButton(row, rectF);
		rectF.right = getWidth();
		rectF.left = rectF.right - sideButtonWidth;
	}

	private Runnable flingRunnable = new Runnable() {

		@Override
		public void run() {
			// Each step moves by the velocity, halves it, and reposts itself every 100 ms while
			// its size is above 1. Starting at 60 the view moves 60, 30, 15, 7 and 3 px, then
			// stops.
			if (scrollVelocity > 0) {
				scrollOffset -= scrollVelocity * 1;
				if (scrollOffset < 0) {
					scrollOffset = 0;
					invalidate();
				}
				invalidate();
			} else {
				scrollOffset -= scrollVelocity * 1;
				if (scrollOffset > maxScroll) {
					scrollOffset = maxScroll;
					invalidate();
				}
				invalidate();
			}
			scrollVelocity = scrollVelocity / 2;
			if (1 < scrollVelocity) {
				handler.postDelayed(this, 100);
			} else if (-1 > scrollVelocity) {
				handler.postDelayed(this, 100);
			}
		}
	};

	public void setParent(BaseActivity base) {

	}

	public void clearRows() {
		rows.removeAllElements();
		visibleDetailRow = -1;
		scrollOffset = 0;
		maxScroll = 0;
		this.invalidate();
	}

	public void clampScroll() {
		// Closes the detail strip and pulls scrollOffset back inside the new range.
		visibleDetailRow = -1;
		if (updateMaxScroll() < scrollOffset) {
			scrollOffset = maxScroll;
		}

	}

	public boolean isNotDetailRow(byte rowId) {
		return visibleDetailRow != rowId;
	}

	private void layoutDeleteButton(Rect buttonRect) {
		// top and left are kept in locals because each later layout call overwrites the rectangle.
		int top = 0;
		int left = 0;
		if (!getHeaderRect(buttonRect)) {
			top = outerMargin;
		} else {
			top = buttonRect.top;
		}
		if (rightButtonMode > 0) {
			layoutRightEdgeButton(0, buttonRect);
			left = buttonRect.left;
		} else {
			left = width - outerMargin;
		}
		// The delete area covers the last visible slot, from the top bound to the bottom margin,
		// and stretches right to the right button's touch area or the view edge.
		layoutColumn(0, visibleColumnCount - 1, buttonRect);
		buttonRect.right = left;
		buttonRect.bottom = height - outerMargin;
		buttonRect.top = top;

	}

	public void drawBackground(Canvas canvas, Rect tempRect) {
		getHeaderRect(tempRect);
		Drawable lbg = background;
		if (lbg != null) {
			lbg.setBounds(tempRect);
			lbg.setAlpha(255);
			lbg.draw(canvas);
		} else {
			Paint rowPaint = this.textPaint;
			rowPaint.setColor(backgroundColor);
			rowPaint.setAlpha(255);
			canvas.drawRect(tempRect, rowPaint);
		}
	}

	public void drawHeader(Canvas g, Rect pairRect, Rect cellRect, Rect strippedRect) {
		getHeaderRect(pairRect);

		Paint paint = textPaint;
		paint.setTextSize(headerTextSize);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(headerTextColor);
		// Header text is shrunk to fit, since textPadding is above zero and turns on resizing in
		// drawAlignedText.
		for (int i = 0; i < columnVisibility.length; i++) {
			if (columnVisibility[i] != -1) {
				layoutCell(0, i, cellRect);
				int top = pairRect.top;
				cellRect.top = top;
				int bottom = pairRect.bottom;
				cellRect.bottom = bottom;
				if (headers[i][1] != null) {
					// Two-line headers split the cell in half: the upper line uses align 7
					// (centred, baseline on the edge), the lower line align 1.
					cellRect.bottom = cellRect.height() / 2 + top - 1;
					drawAlignedText(g, headers[i][0], cellRect, textPaint, 7, strippedRect,
							textPadding, headerTextSize);
					cellRect.top = cellRect.bottom + 2;
					cellRect.bottom = bottom;
					drawAlignedText(g, headers[i][1], cellRect, textPaint, 1, strippedRect, textPadding,
							headerTextSize);
					cellRect.top = top;
					cellRect.bottom = bottom;
				} else {
					drawAlignedText(g, headers[i][0], cellRect, textPaint, columnDisplayWidths[i], strippedRect,
							textPadding, headerTextSize);
				}
			}
		}

	}

	public void drawHighlights(Canvas canvas, int start, int end, Rect rect) {
		Paint paint = highlightPaint;
		paint.setColor(highlightColor);
		paint.setAlpha(90);
		// Cells with a positive highlight get a translucent rectangle under their text.
		if (highlightEffectType > 0) {
			for (int j = start; j <= end; j++) {
				Cell[] ca = rows.elementAt(j);
				for (int i = 0; i < columnVisibility.length; i++) {
					if (layoutCell(j, i, rect)) {
						if (ca[i].getHighlight() > 0) {
							canvas.drawRect(rect, paint);
						}
					}
				}

			}
		}
	}

	public void drawDividers(Canvas canvas, int startRow, int endRow, Rect tempRect) {
		Drawable divider = dividerDrawable;
		for (int j = startRow; j <= endRow; j++) {
			layoutDividerRow(j, tempRect);
			drawCentered(tempRect, divider, canvas, true);
		}
	}

	public void drawCells(Canvas canvas, int startRow, int endRow, Rect tempRect, Rect cellRect) {
		Paint paint = textPaint;
		paint.setTextSize(textSize);
		paint.setColor(valueTextColor);
		canvas.save();
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.FILL);
		for (int i = startRow; i <= endRow; i++) {
			Cell[] ca = rows.elementAt(i);
			if (layoutRow(i, tempRect)) {
				for (int j = 0; j < columnVisibility.length; j++) {
					if (layoutCell(i, j, tempRect)) {
						Cell cell = ca[j];
						// A status cell draws an icon in its first iconWidth pixels, then its text
						// starts after the icon and iconGap; statuses 49 and 52 also change the
						// text colour.
						if (cell.getStatus() != 0) {
							tempRect.right = tempRect.left + iconWidth;
							if (cell.getStatus() == 49) {
								drawCentered(tempRect, statusIconA, canvas, false);
								paint.setColor(negativeColor);
							} else if (cell.getStatus() == 50) {
								drawCentered(tempRect, statusIconA, canvas, false);
							} else if (cell.getStatus() == 51) {
								drawCentered(tempRect, statusIconB, canvas, false);
							} else if (cell.getStatus() == 52) {
								paint.setColor(positiveColor);
								drawCentered(tempRect, statusIconB, canvas, false);
							}
							layoutCell(i, j, tempRect);

							tempRect.left = tempRect.left + iconWidth + iconGap;
						}
						// The paint colour is not reset per cell, so a colour set by a status or
						// by an earlier cell remains unless a branch below sets it.
						if (j == sortColumn) {
							// In the sort column, with value colouring on and
							// DefaultApplication.demoMode set, the sign of the parsed number picks
							// the colour; text that fails to parse counts as 0.
							if (colorValuesEnabled) {
								float parsedFloat = 0;
								try {
									parsedFloat = Float.parseFloat(cell.getText());
								} catch (Exception e) {

								}
								if (parsedFloat > 0) {

									if (DefaultApplication.demoMode) {
										paint.setColor(positiveColor);
									} else {
										paint.setColor(valueTextColor);
									}
								} else if (parsedFloat < 0) {
									if (DefaultApplication.demoMode) {
										paint.setColor(negativeColor);
									} else {
										paint.setColor(valueTextColor);
									}
								} else {
									paint.setColor(valueTextColor);
								}
							}
						} else {
							if (DefaultApplication.demoMode) {

								// In demo mode the other columns take their colour from the text
								// in column 5 of the row, so rows need at least six cells.
								if (ca[5].getText().equals("A"))
									paint.setColor(positiveColor);
								else if (ca[5].getText().equals("S"))
									paint.setColor(negativeColor);
								else
							         paint.setColor(valueTextColor);
							}

							else {
								paint.setColor(valueTextColor);
							}
						}

						// Cells with detail text draw the value in the upper half (align 6) and
						// the detail in the lower half at subTextSize, then restore textSize.
						if (cell.getDetailText() != null) {
							tempRect.left += detailIndent;
							int top = tempRect.top;
							int bottom = tempRect.bottom;
							tempRect.bottom = tempRect.height() / 2 + top;
							drawAlignedText(canvas, cell.getText(), tempRect, paint, 6,
									cellRect, textPadding, cellTextSize);
							paint.setTextSize(subTextSize);
							tempRect.top = tempRect.bottom + 5;
							tempRect.bottom = bottom;
							drawAlignedText(canvas, cell.getDetailText(), tempRect, paint, 0,
									cellRect, textPadding, cellTextSize);
							tempRect.top = top;
							tempRect.bottom = bottom;
							paint.setTextSize(textSize);
						} else {
							if (sortActive && sortColumn == j) {
								// The sort column's text loses its right fifth, which leaves room
								// for the trend arrow.
								tempRect.right = tempRect.right - tempRect.width() / 5;
							}
							drawAlignedText(canvas, cell.getText(), tempRect, paint, columnDisplayWidths[j],
									cellRect, textPadding, cellTextSize);
							if(j==1||j==2)
								paint.setColor(valueTextColor);

						}
					}
				}
			}
		}
		Drawable divider = dividerDrawable;
		// tempRect still holds the last cell laid out, so one divider is drawn right under it
		// across the full width.
		tempRect.top = tempRect.bottom;
		tempRect.bottom = tempRect.top + dividerHeight;
		tempRect.left = 0;
		tempRect.right = width;
		if (divider != null) {
			drawCentered(tempRect, divider, canvas, true);
		}
	}

	public void drawScrollThumb(Canvas canvas, Rect tempRect, RectF scrollThumbRect) {
		// The thumb rectangle is computed as a Rect, then copied into the RectF for rounded
		// drawing.
		layoutScrollThumb(tempRect);

		Paint paint = textPaint;
		RectF rectF = scrollThumbRect;
		rectF.set(tempRect);
		if (rectF != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(scrollThumbColor);
			canvas.drawRoundRect(rectF, rectF.width() / 2, rectF.width() / 2, paint);
			canvas.drawRoundRect(rectF, rectF.width() / 2, rectF.width() / 2, paint);
		}
	}

	public void drawRowBackgrounds(Canvas canvas, int startRow, int endRow, Rect cellRect) {
		Drawable rowBackground2 = this.rowBackground;
		Paint paint = this.textPaint;
		// Without a row drawable every visible row is filled with rowColor; otherwise the drawable
		// is stretched over each row.
		if (rowBackground2 == null) {
			paint.setColor(rowColor);
			Rect tempRect3 = cellRect;
			for (int i = startRow; i <= endRow; i++) {
				layoutRow(i, tempRect3);
				canvas.drawRect(tempRect3, paint);
			}
		} else {
			for (int i = startRow; i <= endRow; i++) {
				layoutRow(i, cellRect);
				rowBackground2.setBounds(cellRect);
				rowBackground2.draw(canvas);
			}
		}
	}

	public void drawRowIcons(Canvas canvas, int startRow, int endRow, Rect cellRect) {
		Paint paint = this.textPaint;
		Drawable selectedIcon = this.selectedIcon;
		Drawable leftIcon = this.leftIcon;
		Drawable rightButtonIcon = this.rightButtonIcon;
		Drawable rightButtonActiveIcon = this.rightButtonActiveIcon;
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);

		if (leftButtonsEnabled) {
			for (int i = startRow; i <= endRow; i++) {
				layoutLeftIcon(i, cellRect);
				leftIcon.setBounds(cellRect);
				leftIcon.draw(canvas);
			}
			// The detail row gets selectedIcon drawn over its normal left icon.
			if (visibleDetailRow != -1) {
				if (startRow <= visibleDetailRow && visibleDetailRow <= endRow) {
					layoutLeftIcon(visibleDetailRow, cellRect);
					selectedIcon.setBounds(cellRect);
					selectedIcon.draw(canvas);
				}
			}
		}
		if (rightButtonMode > 0) {
			if (rightButtonMode == 1) {
				for (int i = startRow; i <= endRow; i++) {
					layoutRightButton(i, cellRect);
					drawCentered(cellRect, rightButtonIcon, canvas, false);
				}
			} else if (rightButtonMode == 2) {
				for (int i = startRow; i <= endRow; i++) {
					layoutRightButton(i, cellRect);
					if (rows.elementAt(i)[0].isTradable()) {
						drawCentered(cellRect, rightButtonActiveIcon, canvas, false);
					} else {
						drawCentered(cellRect, rightButtonIcon, canvas, false);

					}
				}
			}
		}
		// Only one pressed button is tinted at a time, and the right button takes precedence.
		if (selectedRightRow != -1) {
			paint.setColor(selectionColor);
			paint.setAlpha(50);
			layoutRightButton(selectedRightRow, cellRect);
			cellRect.right += rightPadding;
			canvas.drawRect(cellRect, paint);
		} else if (selectedLeftRow != -1) {
			paint.setColor(selectionColor);
			paint.setAlpha(50);

			layoutLeftIcon(selectedLeftRow, cellRect);
			canvas.drawRect(cellRect, paint);
		}
	}

	public void drawTrendArrows(Canvas canvas, int startRow, int endRow, Rect tempRect, Path trianPath,
			int[][] vertices, Rect cellRect, Rect itemRect) {
		// Arrows are drawn only when the data column sortColumn sits in display slot
		// sortDirection.
		int sortCol = findColumnIndex(sortDirection);
		int sc = sortColumn;
		if (sortCol != sc){
             return;
		}
		Paint paint = this.highlightPaint;
		paint.setAlpha(255);
		Vector<Cell[]> rowList = rows;
		if (visibleColumnCount < sc) {
			return;
		}

		for (int i = startRow; i <= endRow; i++) {
			try {
				// Commas become dots before parsing, so "1,25" gives 1.25 and the positive arrow;
				// zero gets the negative arrow, and cells that fail to parse are skipped.
				float s = Float.valueOf(rowList.elementAt(i)[sc].getText().replace(',', '.'));
				if (layoutCell(i, sortCol, tempRect)) {
					// The cell is widened left by columnSpacing so the picture's notch falls in
					// the gap before the column.
					tempRect.left -= columnSpacing;
					if (s > 0) {
						canvas.drawPicture(positiveArrow, tempRect);
					} else {
						canvas.drawPicture(negativeArrow, tempRect);

					}
				}
			} catch (Exception e) {
			}
		}

	}

	public void drawDetailPanel(Canvas canvas, Rect tempRect, Rect cellRect) {
		Paint paint = this.textPaint;
		paint.setTextSize(textSize);
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(detailBackgroundColor);
		layoutDetailRow(visibleDetailRow, tempRect);
		canvas.drawRect(tempRect, paint);
		if (detailColumns == null) {
			return;
		}
		tempRect.left += innerPadding;
		// Label/value pairs go into the left third of the strip, clipped so long text cannot run
		// into the chart.
		tempRect.right = tempRect.width() / 3;
		tempRect.top += innerPadding;

		canvas.save();
		canvas.clipRect(tempRect);
		int lastTop = tempRect.top;
		for (int j = 0; j < detailColumns.length; j++) {
			paint.setTextSize(detailTextSize + dpToPx(1));
			// Line heights are measured on the label string for both the label and the value line;
			// each pair advances lastTop by both heights plus 1.5 innerPadding.
			paint.getTextBounds(headers[detailColumns[j]][0], 0, headers[detailColumns[j]][0].length(), cellRect);
			int cellHeight = cellRect.height();
			paint.setColor(labelTextColor);
			canvas.drawText(headers[detailColumns[j]][0], tempRect.left, lastTop + cellHeight, paint);
			lastTop += cellHeight + innerPadding / 2;
			paint.setTextSize(detailTextSize);
			paint.setColor(detailValueColor);
			paint.getTextBounds(headers[detailColumns[j]][0], 0, headers[detailColumns[j]][0].length(), cellRect);
			cellHeight = cellRect.height();
			canvas.drawText(getCellText(visibleDetailRow, (detailColumns[j])), tempRect.left + innerPadding * 2,
					lastTop + cellHeight, textPaint);
			lastTop += cellHeight + innerPadding;
		}
		canvas.restore();
		if (charDataReady) {
			layoutDetailPanel(visibleDetailRow, tempRect);

			detailPanel.setPos(tempRect);
			// The chart is recorded into a picture of the chart area's size, then drawn into that
			// area.
			Canvas pictureCanvas = detailPicture.beginRecording(tempRect.width(), tempRect.height());
			detailPanel.drawChart(pictureCanvas);
			detailPicture.endRecording();
			canvas.drawPicture(detailPicture, tempRect);
		}
		// While the strip is pressed a translucent yellow layer covers it.
		if (detailOpen) {
			layoutDetailRow(visibleDetailRow, tempRect);
			paint.setColor(Color.YELLOW);
			paint.setAlpha(100);
			canvas.drawRect(tempRect, paint);
		}

	}

	public class Cell {
		private String detailText;
		private int status;
		private int highlight;
		/**
		 * New cells show a single space rather than empty text.
		 */
		private String text = " ";
		/**
		 * Only cell 0 of a row carries this flag; setRow writes it and the right button code reads
		 * it.
		 */
		private boolean tradable;

		public Cell() {
			this.detailText = null;
			this.status = 0;
			this.highlight = 0;
		}

		public int getStatus() {
			return this.status;
		}

		public int getHighlight() {
			return this.highlight;
		}

		public String getText() {
			return this.text;
		}

		public String getDetailText() {
			return this.detailText;
		}

		public boolean isTradable() {
			return tradable;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setHighlight(int highlight) {
			this.highlight = highlight;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setDetailText(String text) {
			this.detailText = text;
		}

		public void setTradable(boolean tradable) {
			this.tradable = tradable;
		}
	}

	public class HeaderDialog extends Dialog implements android.view.View.OnClickListener {
		LinearLayout layout;
		Context context;
		Button okButton;
		Button cancelButton;
		ListView headerList;

		public HeaderDialog(final Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case 1000:
				headerDialog.cancel();
				break;
			case 1001:
				// Checked columns get slots in data order: checking 0, 2 and 3 of five gives
				// {0,-1,1,2,-1}. Fewer than two checked keeps the old mapping.
				byte[] cols = new byte[columnVisibility.length];
				byte count = 0;
				for (int i = 0; i < columnVisibility.length; i++) {
					if (headerList.isItemChecked(i)) {
						cols[i] = count++;
					} else {
						cols[i] = -1;
					}
				}
				if (countVisibleColumns(cols) > 1) {
					columnVisibility = cols;
					visibleColumnCount = countVisibleColumns(columnVisibility);
					updateColumnVisibility(columnVisibility);
				}

				headerDialog.cancel();
				invalidate();
				break;
			}

		}

		@Override
		@SuppressLint("ResourceType")
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Dialog.onCreate runs on the first show(), so the list exists only after
			// showColumnDialog has called show().
			setContentView(
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.headerdlg, null));
			headerList = (ListView) layout.findViewById(R.id.headerList);

			setTitle(
					BaseActivity.translations[32][BaseActivity.languageIndex]);

			okButton = (Button) layout.findViewById(R.id.headerOkBtn);
			// Button ids are replaced with 1000 and 1001 so onClick can switch on them.
			okButton.setId(1001);
			okButton.setOnClickListener(this);
			okButton.setText(
					BaseActivity.translations[15][BaseActivity.languageIndex]);
			cancelButton = (Button) layout.findViewById(R.id.headerCancelBtn);
			cancelButton.setId(1000);
			cancelButton.setText(
					BaseActivity.translations[16][BaseActivity.languageIndex]);
			cancelButton.setOnClickListener(this);
			headerList.setItemsCanFocus(false);
			headerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			headerList.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice,
					joinHeaderPairs(headers)));

		}

	}

	public String[] joinHeaderPairs(String[][] headerPairs) {
		String[] results = new String[headerPairs.length];
		for (int i = 0; i < headerPairs.length; i++) {
			if (headerPairs[i][1] != null) {
				// Two-line headers appear in the list as "first|second".
				results[i] = headerPairs[i][0] + "|" + headerPairs[i][1];
			} else {
				results[i] = headerPairs[i][0];
			}
		}
		return results;
	}

	public boolean isRectVisible(Rect rectF) {
		// Only the vertical extent is tested: true when the rect lies fully inside the content
		// area, straddles its bottom, or straddles the top bound. With header bottom 40, a rect
		// from 20 to 120 counts as visible.
		if (headerVisible) {
			Rect headerRect = new Rect();
			getHeaderRect(headerRect);

			if (rectF.top >= headerRect.bottom) {
				if (rectF.bottom <= height - outerMargin) {
					return true;
				}
			}

			if (rectF.top < height - outerMargin && rectF.top >= 0) {
				if (rectF.bottom >= height - outerMargin) {
					return true;
				}
			}
			if (rectF.top <= headerRect.bottom && rectF.bottom >= headerRect.bottom) {
				return true;
			}
		} else {
			if (rectF.top >= outerMargin) {
				if (rectF.bottom <= height - outerMargin) {
					return true;
				}
			}

			if (rectF.top < height - outerMargin && rectF.top >= 0) {
				if (rectF.bottom >= height - outerMargin) {
					return true;
				}
			}
			if (rectF.top <= outerMargin && rectF.bottom > outerMargin) {
				return true;
			}
		}

		return false;
	}

	public int dpToPx(float dp) {
		// Rounds half up: 17dp at density 1.5 gives (int)(25.5+0.5) = 26 px.
		return (int) (dp * this.density + 0.5f);
	}

	public static byte countVisibleColumns(byte[] cols) {
		byte count = 0;
		for (int i = 0; i < cols.length; i++) {
			if (cols[i] != -1) {
				count++;
			}
		}
		return (byte) count;
	}

	public static void drawCentered(Rect itemRect, Drawable topIcon, Canvas canvas, boolean fillBounds) {
		int intrinsicWidth = topIcon.getIntrinsicWidth();
		int intrinsicHeight = topIcon.getIntrinsicHeight();

		int xOffset = (itemRect.width() - intrinsicWidth) / 2;
		int yOffset = (itemRect.height() - intrinsicHeight) / 2;

		// Icons are centred at their natural size; with fillBounds, or when an icon is larger than
		// the rect, they are stretched to it. A 24x24 icon in a 100x40 rect is offset by 38 and 8.
		if (fillBounds || (xOffset < 0) || (yOffset < 0)) {
			topIcon.setBounds(itemRect);
		} else {

			topIcon.setBounds(itemRect.left + xOffset, itemRect.top + yOffset, itemRect.left + xOffset
					+ intrinsicWidth, itemRect.top + yOffset + intrinsicHeight);
		}

		topIcon.draw(canvas);
	}

	// Draws text clipped to canvasRect; shrinks the text size down to the minimum while it does not fit.
	public static int drawAlignedText(Canvas canvas, String text, Rect canvasRect, Paint paint, int align,
			Rect volatileBounds, int padding, int initialTextSize) {
		float originalTextSize = paint.getTextSize();

		// Resizing is on only when both the start size and padding are positive; padding then acts
		// as the smallest text size tried.
		boolean resizeEnabled = initialTextSize > 0 && padding > 0;
		if (resizeEnabled) {
			int textLength = text.length();
			int available = canvasRect.width() - 4;
			paint.getTextBounds(text, 0, textLength, volatileBounds);
			int currentSize = initialTextSize;
			// Starting at initialTextSize, the size drops by 1 while the text is wider than the
			// rect minus 4 px; the paint keeps the last size tried.
			while (currentSize > padding && volatileBounds.width() > available) {
				paint.setTextSize(currentSize);
				paint.getTextBounds(text, 0, textLength, volatileBounds);
				currentSize--;
			}
		}

		paint.getTextBounds(text, 0, text.length(), volatileBounds);
		paint.setTextAlign(Paint.Align.LEFT);
		// xOffset is the spare width and yOffset the spare height, both floored at 0, and the
		// align codes place the baseline with them.
		int xOffset = canvasRect.width() - (int) paint.measureText(text);
		int yOffset = canvasRect.height() - volatileBounds.height();
		if (xOffset < 0) {
			xOffset = 0;
		}
		if (yOffset < 0) {
			yOffset = 0;
		}
		canvas.save();
		canvas.clipRect(canvasRect);
		int textY = -1;
		switch (align) {
		// Codes 0 and 1 put the baseline one text height below the top (left or centred); 3, 4 and
		// 5 halve the spare height (left, centred, right); 6 and 7 sit on the bottom edge (left,
		// centred). Any other code draws nothing and returns -1.
		case 0:
			canvas.drawText(text, canvasRect.left, canvasRect.bottom - yOffset, paint);
			textY = canvasRect.bottom - yOffset;
			break;
		case 1:
			canvas.drawText(text, canvasRect.left + xOffset / 2, canvasRect.bottom - yOffset, paint);
			textY = canvasRect.bottom - yOffset;
			break;
		case 3:
			canvas.drawText(text, canvasRect.left, canvasRect.bottom - yOffset / 2, paint);

			textY = canvasRect.bottom - yOffset / 2;

			break;
		case 4:
			canvas.drawText(text, canvasRect.left + xOffset / 2, canvasRect.bottom - yOffset / 2, paint);

			textY = canvasRect.bottom - yOffset / 2;

			break;
		case 5:
			canvas.drawText(text, canvasRect.left + xOffset, canvasRect.bottom - yOffset / 2, paint);

			textY = canvasRect.bottom - yOffset / 2;

			break;
		case 7:
			canvas.drawText(text, canvasRect.left + xOffset / 2, canvasRect.bottom, paint);
			textY = canvasRect.bottom;
			break;
		case 6:
			canvas.drawText(text, canvasRect.left, canvasRect.bottom, paint);
			textY = canvasRect.bottom;
			break;
		}
		canvas.restore();
		// Only a resized paint gets its text size restored; otherwise the caller's paint is left
		// as it was.
		if (resizeEnabled) {
			paint.setTextSize(originalTextSize);

		}
		return textY;
	}

	public static Path buildTrianglePath(Rect rectF, Path trianNeg, int[][] vertices, int sizePx, int arrowDirection) {
		// Direction 3 hangs a downward triangle under the rect, 1 points right from its right
		// edge, and 0 points left from its left edge; other values reuse the vertices already in
		// the array. Rect (0,0,100,40) with size 5 and direction 1 gives (100,15), (100,25),
		// (105,20).
		switch (arrowDirection) {
		case 3:
			vertices[0][0] = rectF.left + rectF.width() / 2 - sizePx;
			vertices[0][1] = rectF.bottom;
			vertices[1][0] = rectF.left + rectF.width() / 2 + sizePx;
			vertices[1][1] = rectF.bottom;
			vertices[2][0] = rectF.left + rectF.width() / 2;
			vertices[2][1] = rectF.bottom + sizePx;
			break;
		case 1:
			vertices[0][0] = rectF.right;
			vertices[0][1] = rectF.top + rectF.height() / 2 - sizePx;
			vertices[1][0] = rectF.right;
			vertices[1][1] = rectF.top + rectF.height() / 2 + sizePx;
			vertices[2][0] = rectF.right + sizePx;
			vertices[2][1] = rectF.top + rectF.height() / 2;
			break;
		case 0:
			vertices[0][0] = rectF.left;
			vertices[0][1] = rectF.top + rectF.height() / 2 - sizePx;
			vertices[1][0] = rectF.left;
			vertices[1][1] = rectF.top + rectF.height() / 2 + sizePx;
			vertices[2][0] = rectF.left - sizePx;
			vertices[2][1] = rectF.top + rectF.height() / 2;
			break;
		}

		trianNeg.reset();
		trianNeg.moveTo(vertices[0][0], vertices[0][1]);
		trianNeg.lineTo(vertices[1][0], vertices[1][1]);
		trianNeg.lineTo(vertices[2][0], vertices[2][1]);
		trianNeg.lineTo(vertices[0][0], vertices[0][1]);

		return trianNeg;
	}

	public static void copyCellHalf(Cell[] source, Cell[] target, boolean halfLow) {
		if (halfLow) {
			// The half is taken from source.length: for 7 cells, halfLow copies 0..2, otherwise
			// 3..5, and the last cell is never copied.
			for (int i = 0; i < source.length / 2; i++) {
				target[i].setText(source[i].getText());
			}
		} else {
			for (int i = 0; i < source.length / 2; i++) {
				target[i + source.length / 2].setText(source[i + source.length / 2].getText());
			}
		}

	}

	public static byte[] shiftColumnVisibility(byte[] cols, boolean shiftDown, byte step) {
		// Shifts in place by one; shiftDown moves entries to higher indices and puts step at index
		// 0, so {0,1,2,-1} becomes {-1,0,1,2}.
		if (!shiftDown) {
			for (int i = 0; i < cols.length - 1; i++) {
				cols[i] = cols[i + 1];
			}
			cols[cols.length - 1] = step;
		} else {
			for (int i = cols.length - 1; i > 0; i--) {
				cols[i] = cols[i - 1];
			}
			cols[0] = step;
		}

		return cols;

	}

	public void resetColumnVisibility(byte[] cols) {
		byte columnCount = countVisibleColumns(cols);
		// Keeps the number of visible columns but shows the first ones in order: three visible of
		// five becomes {0,1,2,-1,-1}.
		Arrays.fill(cols, (byte) -1);

		byte[] array = cols;
		int n = 0;
		while (n < columnCount) {
			array[n] = (byte) n;
			n++;
		}
	}

	public void toggleSortOrder(int sortOrder, boolean shiftDown) {
		// Moves the window of visible columns by one data column, stopping at either end. Starting
		// from {0,1,2,-1,-1}, shifting down twice gives {-1,-1,0,1,2}; after that the last entry
		// equals the last slot and further calls return.
		if (rows.size() < 1) {
			return;
		} else if (columnVisibility[columnVisibility.length - 1] == visibleColumnCount - 1 && shiftDown) {
			return;
		} else if (columnVisibility[0] == 0 && !shiftDown) {
			return;
		}

		byte[] cols = columnVisibility;
		// Columns in any other order are first put back in data order so the shift keeps the slots
		// contiguous.
		if (!isSorted(cols)) {
			resetColumnVisibility(cols);
		}

		if (shiftDown) {
			shiftColumnVisibility(cols, true, (byte) -1);
		} else {
			shiftColumnVisibility(cols, false, (byte) -1);
		}
		updateColumnVisibility(cols);
		invalidate();
	}

	public void updateColumnVisibility(byte[] cols) {
		columnVisibility = cols;
		visibleColumnCount = countVisibleColumns(cols);
		headerBounds.left = outerMargin;
		headerBounds.top = outerMargin;
		headerBounds.right = width - outerMargin;
		headerBounds.bottom = headerHeight;

		if (leftButtonsEnabled && rightButtonMode > 0) {
			// Columns share what is left of the width after margins, icons, button gaps, spacing,
			// padding and scroll bar. For example, 1080 px, four columns, 16 px spacing and 8 px
			// padding and scroll bar give (1080-48-16)/4 = 254 px.
			columnWidth = (width - leftIconWidth - outerMargin * 2 - rightButtonWidth - buttonGap * 2
					- (visibleColumnCount - 1) * columnSpacing - rightPadding - scrollbarWidth) / visibleColumnCount;
		} else if (leftButtonsEnabled) {
			columnWidth = (width - leftIconWidth - outerMargin * 2 - buttonGap - (visibleColumnCount - 1)
					* columnSpacing - rightPadding - scrollbarWidth)
					/ visibleColumnCount;
		} else if (rightButtonMode > 0) {
			columnWidth = (width - outerMargin * 2 - rightButtonWidth - buttonGap - (visibleColumnCount - 1)
					* columnSpacing - rightPadding - scrollbarWidth)
					/ visibleColumnCount;
		} else {
			columnWidth = (width - outerMargin * 2 - (visibleColumnCount - 1) * columnSpacing - rightPadding - scrollbarWidth)
					/ visibleColumnCount;
		}
		if (sortActive) {
			buildHighlightPictures();
		}
		updateMaxScroll();
		invalidate();
	}

	public void showColumnDialog() {
		// show() comes first so the dialog's list exists before its items are checked to match the
		// current columns.
		headerDialog.show();
		for (int i = 0; i < columnVisibility.length; i++) {
			headerDialog.headerList.setItemChecked(i, columnVisibility[i] != -1);
		}
	}

	public void clearAndFill() {
		clearRows();
		// Calls addRow once per blank row, so maxScroll and invalidation are updated each time.
		for (int i = 0; i < initialRowCount; i++) {
			addRow(null, null, null);
		}

	}

	public void removeRow(int rowIndex) {
		if (rowIndex >= rows.size()) {
			return;
		}
		rows.removeElementAt(rowIndex);
		int detailRow = visibleDetailRow;
		// The detail row closes if it was removed, and moves up by one if it sat below the removed
		// row.
		if (rowIndex == detailRow) {
			visibleDetailRow = -1;
		} else if (rowIndex < detailRow) {
			detailRow--;
			visibleDetailRow = (byte) detailRow;
		}
		if (updateMaxScroll() < scrollOffset) {
			scrollOffset = maxScroll;
		}
		Rect rectF = new Rect();
		// From the removed row down to the bottom margin is repainted, along with the scroll
		// strip.
		if (layoutRow(rowIndex, rectF)) {
			rectF.bottom = height - outerMargin;
		}
		invalidateRightStrip(rectF);
		invalidate();
	}

	// Shifts the values of one half of the rows below the given row up by one and clears the last row's half.
	public void removeRowAndShift(int rowId) {
		// Id 100 rebuilds the table as blank rows; the id is then still handled below as row 49,
		// second half.
		if (rowId == 100) {
			clearRows();
			clearAndFill();
		}
		int rowIndex;
		boolean firstHalf;
		if (rowId >= 51) {
			rowIndex = rowId - 51;
			firstHalf = false;
		} else {
			rowIndex = rowId - 1;
			firstHalf = true;
		}
		if (rowIndex >= rows.size()) {
			return;
		}
		// Example: id 3 (row 2, first half) copies each later row's first-half texts up by one,
		// and the last row's first half is then blanked.
		while (rowIndex < rows.size() - 1) {
			Cell[] toRow = rows.elementAt(rowIndex);
			rowIndex++;
			copyCellHalf(rows.elementAt(rowIndex), toRow, firstHalf);
		}
		Cell[] lastRow = rows.elementAt(rows.size() - 1);
		int half = lastRow.length / 2;
		if (firstHalf) {
			for (int i = 0; i < half; i++) {
				lastRow[i].setText("");
			}
		} else {
			for (int i = 0; i < half; i++) {
				lastRow[i + half].setText("");
			}
		}
		invalidate();
	}

	public void setInitialRowCount(int i) {
		initialRowCount = i;
	}

	/**
	 * rowId is a direct index; missing rows are appended blank first. Null arrays reset the fields
	 * to " ", null, status 0 and no highlight. The queue entry starts at column 0.
	 */
	public int setRow(int rowId, String[][] vals, int[] status, byte[] color, boolean tradable) {
		try {
			Rect rectF = new Rect();
			// Missing rows are appended blank, one addRow call at a time, until rowId exists.
			if (rowId >= rows.size()) {
				while (rowId >= rows.size()) {
					addRow(null, null, null);
				}
			}
			if (color != null) {
				// The queue entry starts at column 0, so with highlightEffectType above 1 only the
				// first row.length/2 cells are cleared when it expires.
				pendingHighlights.add(new long[] { rowId, SystemClock.elapsedRealtime() + 1000, 0 });
				postDelayed(animationRunnable, 1100);
			}
			Cell[] row = rows.elementAt(rowId);
			for (int i = 0; i < row.length; i++) {
				if (status != null) {
					row[i].setStatus(status[i]);
				} else {
					row[i].setStatus(0);
				}
				if (color != null) {
					row[i].setHighlight(color[i]);
				} else {
					row[i].setHighlight(0);
				}
				if (vals != null) {
					row[i].setText(vals[i][0]);
					row[i].setDetailText(vals[i][1]);
				} else {
					row[i].setText(" ");
					row[i].setDetailText(null);
				}
			}
			row[0].setTradable(tradable);
			rows.setElementAt(row, rowId);
			if (layoutRow(rowId, rectF)) {
				invalidate(rectF);
				// An open detail strip for this row is repainted too, since it shows the row's
				// values.
				if (visibleDetailRow == rowId) {
					layoutDetailRow(rowId, rectF);
					invalidate(rectF);
				}
			}
			return rowId;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void insertRow(String[][] vals, int toId, int[] status, byte[] color) {
		try {
			// Blank rows are appended up to index toId, and the new row is then inserted before
			// the last of them: with 3 rows and toId 5, rows reach 6 and then 7.
			if (toId >= rows.size()) {
				while (toId >= rows.size()) {
					addRow(null, null, null);
				}
			}
			Cell[] row = createRowCells(vals, status, color);

			rows.insertElementAt(row, toId);

			updateMaxScroll();
			Rect rectF = new Rect();
			boolean isVisible = layoutRow(toId, rectF);
			if (isVisible) {
				rectF.bottom = height - outerMargin;
				invalidate(rectF);
			}
			invalidateRightStrip(rectF);
			invalidate();
			// A detail row at or below the insert point moves down, and the new index is reported
			// through rowActionListener, which setLeftButtonIcons sets.
			if (visibleDetailRow >= toId) {
				visibleDetailRow++;
				rowActionListener.onByteReceived((byte) visibleDetailRow);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateRowAnimated(int newRowId, String[] vals) {
		int rowId = 0;
		boolean firstFromRow = true;
		int startColumnIndex = 0;
		// Id 52 addresses row 1 with values starting at column headers.length/2; lower ids address
		// row id-1 from column 0.
		if (newRowId >= 51) {
			rowId = newRowId - 51;
			startColumnIndex = headers.length / 2;
			firstFromRow = false;
		} else {
			rowId = newRowId - 1;
		}

		if (rowId >= rows.size()) {
			return;
		}
		// From the bottom up, each row below the target takes the chosen half from the row above
		// it, so the last row's half is dropped and the target row is then overwritten.
		for (int i = rows.size() - 1; i > rowId; i--) {
			Cell[] toRow = rows.elementAt(i);
			copyCellHalf(rows.elementAt(i - 1), toRow, firstFromRow);
		}
		Cell[] rowCells = rows.elementAt(rowId);

		for (int i = 0; i < vals.length; i++) {
			rowCells[i + startColumnIndex].setText(vals[i]);
			// Every updated cell is highlighted with 5 and queued for clearing 1000 ms later.
			rowCells[i + startColumnIndex].setHighlight(5);
		}
		pendingHighlights.add(new long[] { rowId, SystemClock.elapsedRealtime() + 1000, startColumnIndex });

		postDelayed(animationRunnable, 1100);
		Rect tempRect = new Rect();
		layoutRow(rowId, tempRect);
		tempRect.bottom = height;
		invalidate(tempRect);
		invalidateRightStrip(tempRect);
	}

}
