/*
 * Shows a live market list in a table fed by DataService callbacks, with an expandable chart panel
 * per row and a trade menu. onResume clears queues and attaches to the service, and onServiceBound
 * calls startStreaming, which sets active and sends request 59 for symbolCode. In
 * onPositionsLoaded, a reset message builds the header rows and posts setupTable. Later messages
 * queue a RowUpdate and post updateRowsRunnable. Expanding a row sends request 66, whose matrix
 * reply is queued for drawChartRunnable. The display rotation read in onCreate (lastIndex) chooses
 * between the ticker-and-tab layout and the shift-button layout and changes most setup branches.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.instrument.ErrorMessages;
import app.instrument.Instrument;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.listener.ByteListener;
import com.belmenex.android.globalMenkul.listener.IntPairListener;
import com.belmenex.android.globalMenkul.listener.KeyValueListener;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.model.ReplaceMenuDialog;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import java.util.Arrays;
import java.util.Vector;

import belmenex.main.View.BarChartView;
import belmenex.main.View.CustomTabView;
import belmenex.main.View.MTXImageButton;
import belmenex.main.View.MTXTable;
import belmenex.main.View.TickerView;

public class StandartPage extends BaseActivity
{
	/**
	 * Static, so shared by every instance: symbolCode is sent with request 59, and pageTitle is
	 * shown by refreshTitle.
	 */
	public static String symbolCode, pageTitle;
	/**
	 * One entry per header name from the reset message: [i][0] holds the header text and [i][1] is
	 * null.
	 */
	public String[][] rows;
	/**
	 * Has initialTokens[1] entries, filled by buildRows.
	 */
	public byte[] columnOrder;
	TextView titleView;
	MTXTable table;
	MTXImageButton leftShiftButton, rightShiftButton;
	/**
	 * Index of the header matching the change field, or -1; when found, setupTable sorts by it.
	 */
	byte lastColumn;
	int bidColumn, askColumn;
	/**
	 * One byte per column, all 0 except index 1, which is 5; passed to setRow unless an update has
	 * noFlags set.
	 */
	private byte[] rowFlags;
	private TickerView ticker;
	private CustomTabView tabView;
	boolean detailOpen = false;
	/**
	 * Filled by onPositionsLoaded; each posted updateRowsRunnable takes one entry off the front.
	 */
	Vector<RowUpdate> rowQueue = new Vector<RowUpdate>(1, 1);
	boolean hasRows = false;
	/**
	 * Set by startStreaming and cleared in onPause and onResume; while false, position and ticker
	 * callbacks are dropped.
	 */
	boolean active = false;
	Rect tableRect = new Rect();
	/**
	 * Symbol, bid and ask of the row picked for trading, read by the dialog buttons and kept
	 * across instance-state saves.
	 */
	String[] selectedRow = new String[3];

	ByteListener expandListener = new ByteListener()
	{
		@Override
		public void onByteReceived(byte value)
		{
			// For a row that is not already a detail row, marks it visible and scrolls to it. It
			// then shows the panel using the symbol's precision and requests chart data. Otherwise
			// it only clamps the scroll.
			if (table.isNotDetailRow(value))
			{
				table.setVisibleDetailRowId(value);
				Rect expandedRowRect = table.scrollToDetailRow(value);
				String symbol = table.getCellText(value, 0);
				Details.stockName = symbol;
				int precision = Instrument.lookupPrecision(symbol);
				table.showDetailPanel(value, expandedRowRect, precision);
				table.layoutDetailPanel(value, expandedRowRect);
				// Request 66 asks for the symbol's chart data; detailOpen lets onMatrixLoaded
				// accept the reply.
				dataService.enqueueRequest(66, new String[] { table.getCellText(value, 0), "7", "G", "C" }, true);
				detailOpen = true;
			}
			else
			{
				table.clampScroll();
			}
			table.invalidate();
		}
	};

	KeyValueListener rowActionListener = new KeyValueListener()
	{
		@Override
		public void onValueSet(String key, Object value)
		{
			// value carries the row index as text and is parsed with Integer.valueOf, so
			// non-numeric text throws NumberFormatException.
			if (key.equals("OPEN_DETAILS"))
			{
				// open details with current row key
				Intent gidis = new Intent(StandartPage.this, Details.class);
				Details.isDerivative = false;
				Details.stockName = table.getCellText(Integer.valueOf(value.toString()), 0);
				startActivity(gidis);
			}
			else if (key.equals("TRADE_ACTION"))
			{
				// The cells are captured before dialog 69 opens, because its buy button reads the
				// bid (index 1) and its sell button reads the ask (index 2).
				selectedRow[0] = table.getCellText(Integer.valueOf(value.toString()), 0);
				selectedRow[1] = table.getCellText(Integer.valueOf(value.toString()), bidColumn);
				selectedRow[2] = table.getCellText(Integer.valueOf(value.toString()), askColumn);
				showDialogIfActive(StandartPage.this, 69);
			}

		}
	};

	Runnable setupTable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// At rotation 0 the table gets full styling: detail headers, row buttons and the
				// default sort.
				if (lastIndex == 0)
				{
					// Each of the next three loops stores the first header that matches the
					// volume, high or low pattern for the current language (String.matches, so the
					// pattern is a regex), or -1.
					int[] detailRowIndexes = new int[] { -1, -1, -1 };

					for (int i = 0; i < rows.length; i++)
					{
						if (rows[i][0].matches(volumeFields[languageIndex]))
						{
							detailRowIndexes[0] = i;
							break;
						}
						detailRowIndexes[0] = -1;
					}
					for (int i = 0; i < rows.length; i++)
					{
						if (rows[i][0].matches(highFields[languageIndex]))
						{
							detailRowIndexes[1] = i;
							break;
						}
						detailRowIndexes[1] = -1;
					}
					for (int i = 0; i < rows.length; i++)
					{
						if (rows[i][0].matches(lowFields[languageIndex]))
						{
							detailRowIndexes[2] = i;
							break;
						}
						detailRowIndexes[2] = -1;
					}
					// If all three headers are found, the three indexes are kept. If exactly two
					// are found, those two are kept in order. With fewer than two, the result is
					// an int[3] of zeros. Example: volume at 4, high missing, low at 7 gives {4,
					// 7}.
					if (detailRowIndexes[0] == -1 || detailRowIndexes[1] == -1 || detailRowIndexes[2] == -1)
					{
						if (detailRowIndexes[0] == -1 || detailRowIndexes[1] == -1)
						{
							if (detailRowIndexes[1] == -1 || detailRowIndexes[2] == -1)
							{
								if (detailRowIndexes[0] != -1 && detailRowIndexes[2] != -1)
									detailRowIndexes = new int[] { detailRowIndexes[0], detailRowIndexes[2] };
								else
									// fewer than two detail rows found
									detailRowIndexes = new int[3];
							}
							else
								detailRowIndexes = new int[] { detailRowIndexes[1], detailRowIndexes[2] };
						}
						else
							detailRowIndexes = new int[] { detailRowIndexes[0], detailRowIndexes[1] };

					}


					// No break here, so the last matching header wins. bidColumn and askColumn
					// keep their previous value when nothing matches.
					lastColumn = -1;
					for (int i = 0; i < rows.length; i++)
					{
						if (rows[i][0].matches(changeFields[languageIndex]))
							lastColumn = (byte) i;
						if (rows[i][0].matches(bidFields[languageIndex]))
							bidColumn = i;
						if (rows[i][0].matches(askFields[languageIndex]))
							askColumn = i;
					}

					// Every column gets alignment 5 except the first, which gets 3.
					int[] alignments = new int[columnOrder.length];
					Arrays.fill(alignments, 5);
					alignments[0] = 3;
					table.columnRemovalEnabled = true;
					table.setStyle(rows, columnOrder, ThemeManager.getInstance().getPrimaryColor(), ThemeManager.getInstance().getLineDrawable(), alignments);
					table.setHeaderStyle(true, ThemeManager.getInstance().getHeaderColor(lastIndex));
					table.setLeftButtonIcons(new int[] { R.drawable.expand, R.drawable.close }, expandListener);
					table.setRowListener(rowActionListener);
					// With trading enabled, the second right button shows the trade icon and the
					// count is 2. Otherwise the proceed icon is repeated and the count is 1.
					if (AppConfig.getInstance().isTradingEnabled())
						table.setRightButtons(new int[] { R.drawable.proceed, ThemeManager.getInstance().getTradeIcon() }, rowActionListener, 2);
					else
						table.setRightButtons(new int[] { R.drawable.proceed, R.drawable.proceed }, rowActionListener, 1);
					if (lastColumn != -1)
						table.setSortColumn(lastColumn, (byte) 2);
					table.setDetailHeader(detailRowIndexes);
				}
				else
				{
					// Any other rotation gets plain alignment 4 and colour 0, and no buttons, sort
					// or detail headers.
					int[] alignments = new int[columnOrder.length];
					Arrays.fill(alignments, 4);
					table.setStyle(rows, columnOrder, 0, ThemeManager.getInstance().getLineDrawable(), alignments);
					table.setHeaderStyle(true, ThemeManager.getInstance().getHeaderColor(lastIndex));

				}
				table.setHighlightEffectType((byte) 1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Filled by onMatrixLoaded and emptied on page change and in clearQueues; each posted
	 * drawChartRunnable consumes one entry.
	 */
	Vector<float[][]> chartQueue = new Vector<float[][]>(1, 1);
	Runnable drawChartRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				if (chartQueue.size() < 1)
					return;
				float[][] values = chartQueue.elementAt(0);
				chartQueue.remove(0);
				BarChartView detailPanel = table.detailPanel;
				detailPanel.setBarCount(values.length);
				// The row width picks the drawing mode: 7 values give a candle, 4 give a bar, and
				// anything else gives a point. onMatrixLoaded only queues width 3, so from there
				// the point branch runs.
				if (values[0].length == 7)
				{
					for (int i = 0; i < values.length; i++)
					{
						detailPanel.addCandle(values[i][0], values[i][1], values[i][2], values[i][3], values[i][4], (int) values[i][5],
								(int) values[i][6]);
					}
				}
				else if (values[0].length == 4)
				{
					for (int i = 0; i < values.length; i++)
					{
						detailPanel.addBar(values[i][0], values[i][1], (int) values[i][2], (int) values[i][3]);
					}
				}
				else
				{
					for (int i = 0; i < values.length; i++)
					{
						detailPanel.addPoint(values[i][0], (int) values[i][1], (int) values[i][2]);
					}
				}
				// After the panel is filled, request 59 is sent again as in startStreaming, the
				// chart is marked ready, and the visible detail row is laid out and redrawn.
				dataService.enqueueRequest(59, new String[] { symbolCode }, true);
				table.setCharDataIsReady(true);
				table.layoutDetailRow(table.getVisibleDetailRowId(), tableRect);
				table.invalidate(tableRect);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	};

	Runnable updateRowsRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				if (rowQueue.size() < 1)
					return;
				RowUpdate update = rowQueue.elementAt(0);
				rowQueue.remove(0);
				boolean isVADRRow = false;
				// A row counts as VADR only when the right-button state is 2, the symbol's
				// instrument belongs to one of the two derivatives market names, and the symbol
				// contains '_'. A null lookup throws, which is caught and leaves the row as
				// non-VADR.
				if (table.getRightButtonState() == 2)
					try
					{
						String symbol = update.cells[0][0].trim();
						Instrument instrument = findSymbolInfo(symbol);
						if ("BIST Vadeli Islem ve Opsiyon Piyasasi".equals(instrument.getMarketName()) || "IMKB Vadeli ve Opsiyon Piyasasi".equals(instrument.getMarketName()))
							if (symbol.indexOf('_') != -1)
								isVADRRow = true;
					}
					catch (Exception e)
					{
						isVADRRow = false;
					}

				// noFlags comes from highlightPriceUpdates and replaces rowFlags with null.
				if (update.noFlags)
					table.setRow(update.rowIndex, update.cells, update.styles, null, isVADRRow);
				else
					table.setRow(update.rowIndex, update.cells, update.styles, rowFlags, isVADRRow);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * active is set before the request so that replies arriving afterwards pass the gate in
	 * onPositionsLoaded.
	 */
	private void startStreaming()
	{
		active = true;
		dataService.enqueueRequest(59, new String[] { symbolCode }, true);
	}

	@Override
	public void onPageSelected(int position)
	{
		super.onPageSelected(position);
		// Drops chart data still waiting for a page that is no longer shown.
		chartQueue.removeAllElements();
	}

	@Override
	public void onMatrixLoaded(float[][] values)
	{
		super.onMatrixLoaded(values);
		// Matrix replies count only while a detail panel is open, and only rows of width 3 are
		// queued. An empty array throws at values[0].
		if (!detailOpen)
			return;
		if (values[0].length == 3)
		{
			chartQueue.add(values);
			table.post(drawChartRunnable);
		}
	}

	@Override
	public void onIndexedRows(final int[] args, final String[] values)
	{
		// The ticker is updated only at rotation 0, where it is visible, and only while streaming.
		if (lastIndex != 0 || !active)
			return;
		super.onIndexedRows(args, values);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Decrements the caller's array in place on the UI thread; for example 3 becomes 2
				// before reaching the ticker.
				args[0]--;
				ticker.setItem(values, args);
			}
		});
	}

	/**
	 * Removes every pending runnable and queued item so stale work does not run against a freshly
	 * loaded table.
	 */
	public void clearQueues()
	{
		table.clearRows();
		table.removeCallbacks(drawChartRunnable);
		table.removeCallbacks(updateRowsRunnable);
		table.removeCallbacks(setupTable);
		chartQueue.removeAllElements();
		rowQueue.removeAllElements();
		table.removeCallbacks(table.animationRunnable);
		table.pendingHighlights.removeAllElements();
	}

	/**
	 * Example: initialTokens[1]=8 at rotation 0 gives columnOrder {0,1,2,-1,-1,-1,-1,-1}; other
	 * rotations set up to six entries. initialTokens[1] must be at least 2, because rowFlags[1] is
	 * written.
	 */
	public void buildRows(int[] initialTokens, String[] args)
	{
		columnOrder = new byte[initialTokens[1]];
		Arrays.fill(columnOrder, (byte) -1);
		if (lastIndex == 0)
			for (int i = 0; i < columnOrder.length && i < 3; i++)
				columnOrder[i] = (byte) i;
		else
			for (int i = 0; i < columnOrder.length && i < 6; i++)
				columnOrder[i] = (byte) i;
		// rows has one entry per header arg, which can differ from the columnOrder length.
		rows = new String[args.length][2];
		for (int i = 0; i < args.length; i++)
		{
			rows[i][0] = args[i];
			rows[i][1] = null;
		}

		rowFlags = new byte[columnOrder.length];
		Arrays.fill(rowFlags, (byte) 0);
		rowFlags[1] = 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The rotation is read once here; 0 selects the ticker-and-tab layout, and every other
		// value selects the shift-button layout.
		lastIndex = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getOrientation();

		setContentView(R.layout.standartpagerel);

		getResources();

		ticker = (TickerView) findViewById(R.id.tickerV);
		ImageView left = (ImageView) findViewById(R.id.tickerlefticon);
		left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				About.start(StandartPage.this);

			}
		});
		tabView = (CustomTabView) findViewById(R.id.customTabView);
		titleView = (TextView) findViewById(R.id.pageTitle);

		table = (MTXTable) findViewById(R.id.MTXEffectTable);
		table.setParent(this);

		// At rotation 0 the tab view is attached and the other title bar is hidden. Otherwise the
		// ticker, tabs and icon are hidden, and titleView is re-pointed to tvspTitle so
		// refreshTitle writes into the visible title.
		if (lastIndex == 0)
		{
			tabView.attach(this);
			findViewById(R.id.llSpYatikTitle).setVisibility(View.GONE);
		}
		else
		{

			ticker.setVisibility(View.GONE);
			tabView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			left.setVisibility(View.GONE);
			leftShiftButton = (MTXImageButton) findViewById(R.id.btnSpLeftShift);
			rightShiftButton = (MTXImageButton) findViewById(R.id.btnSpRightShift);
			titleView = (TextView) findViewById(R.id.tvspTitle);
			leftShiftButton.setOnSizeChangedListener(new IntPairListener()
			{

				@Override
				public void onSizeChanged(int w, int h)
				{
				}
			});
			rightShiftButton.setOnSizeChangedListener(new IntPairListener()
			{

				@Override
				public void onSizeChanged(int w, int h)
				{
				}
			});
			leftShiftButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					table.toggleSortOrder(1, false);

				}
			});
			rightShiftButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					table.toggleSortOrder(1, true);
				}
			});

		}

		table.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());

	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog d = null;
		switch (id)
		{
			// Dialog 69 is only created here; its buttons are rebound in onPrepareDialog each time
			// it is shown.
			case 69:
				d = new ReplaceMenuDialog(this);
				d.setTitle(TradeActivity.texts[18][languageIndex]);
				break;

			default:
				d = super.onCreateDialog(id);
		}

		return d;

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Clearing active and detailOpen makes late data callbacks return early. Queued rows stay
		// until clearQueues runs in onResume.
		DataService.clearListener(this);
		active = false;
		detailOpen = false;
		ticker.stopScroll();
		table.removeCallbacks(table.animationRunnable);
		table.pendingHighlights.removeAllElements();

	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// Each showing resets the menu. Button 0 buys at the parsed bid, button 1 sells at the
		// parsed ask, and button 2 has no listener.
		if (id == 69)
		{
			((ReplaceMenuDialog) dialog).reset();
			((ReplaceMenuDialog) dialog).setButton(0, TradeActivity.texts[16][languageIndex], R.drawable.selector_btn_green, new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openNewOrder(true, selectedRow[0], ErrorMessages.parsePrice(selectedRow[1]));
				}
			});

			((ReplaceMenuDialog) dialog).setButton(1, TradeActivity.texts[17][languageIndex], R.drawable.selector_btn_red, new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					openNewOrder(false, selectedRow[0], ErrorMessages.parsePrice(selectedRow[2]));
				}
			});

			((ReplaceMenuDialog) dialog).setButton(2, translations[16][languageIndex], R.drawable.selector_btn_black, null);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{

		super.onRestoreInstanceState(savedInstanceState);
		// Restores the row captured before recreation so the dialog buttons still have a symbol
		// and prices.
		selectedRow = savedInstanceState.getStringArray("tradeActionSelectedRow");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// When isReady is set, the queue clearing and service reattachment below are skipped.
		if (isReady)
			return;
		clearQueues();
		refreshTitle();
		// A null result starts the service with an intent; otherwise onServiceBound is called
		// directly, which begins streaming.
		dataService = DataService.attachListener(this, 1);
		active = false;
		detailOpen = false;
		if (dataService == null)
		{
			Intent dataIntent = new Intent(StandartPage.this, DataService.class);
			startDataServiceSafely(dataIntent);
		}
		else
		{
			onServiceBound(dataService);
		}
		if (!isNetworkConnected(getBaseContext()))
			onClose();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putStringArray("tradeActionSelectedRow", selectedRow);
	}

	/**
	 * Loads the instrument map from the database once, trying the first market name and then the
	 * second when it yields nothing; load errors are swallowed. It then scans for a
	 * case-insensitive symbol match and returns null when none matches.
	 */
	public Instrument findSymbolInfo(String symbolCode)
	{
		if (DefaultApplication.instrumentsByCode == null || DefaultApplication.instrumentsByCode.size() < 1)
		{
			try
			{
				DefaultApplication.instrumentsByCode = dbHelper.getSymbolsByExchange("BIST Vadeli Islem ve Opsiyon Piyasasi");
				// If nothing is found under this market name, try the other one
				if (DefaultApplication.instrumentsByCode == null || DefaultApplication.instrumentsByCode.size() == 0)
					DefaultApplication.instrumentsByCode = dbHelper.getSymbolsByExchange("IMKB Vadeli ve Opsiyon Piyasasi");
			}
			catch (Exception e)
			{
			}
		}
		for (Instrument inst : DefaultApplication.instrumentsByCode.values())
			if (inst.getSymbol().equalsIgnoreCase(symbolCode))
				return inst;
		return null;
	}

	public void refreshTitle()
	{
		titleView.setText(pageTitle);
		// The ticker count is set only at rotation 0, since the ticker is hidden otherwise.
		if (lastIndex == 0)
			ticker.setItemCount(lastStatus);
	}

	@Override
	public void onServiceBound(DataService dataService)
	{
		this.dataService = dataService;
		startStreaming();
	}

	@Override
	public void onTabSelected(int index)
	{
		super.onTabSelected(index);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (ticker != null)
					ticker.setItemCount(lastStatus);
			}
		});
	}

	@Override
	public void onPositionsLoaded(final int[] initialTokens, final String[] args, final int[] modelColumns, final boolean highlightPriceUpdates)
	{
		// initialTokens[0] == 0 is a reset carrying header names, and more than five are needed
		// before rows are built and hasRows is set. Any other value is a 1-based row number.
		if (!active)
			return;
		if (initialTokens[0] == 0)// Reset Rows
		{
			rowQueue.removeAllElements();
			if (args.length > 5)
			{
				hasRows = true;
				String[] reorderedrows = reorderByIndex(args, modelColumns);
				buildRows(initialTokens, reorderedrows);
				table.post(setupTable);
			}
		}
		else if (hasRows)
		{
			String[] rowArgs;
			// When fewer columns arrive than there are headers, they are merged into the row's
			// current texts by modelColumns index. Example: modelColumns {1,4} with args
			// {"12.5","-0.3"} overwrites only positions 1 and 4. Row numbers beyond the table are
			// dropped.
			if (modelColumns.length < rows.length)
			{
				if (initialTokens[0] - 1 >= table.getRowCount())
					return;
				rowArgs = table.getRowTexts(initialTokens[0] - 1);
				for (int i = 0; i < modelColumns.length; i++)
				{
					rowArgs[modelColumns[i]] = args[i];
				}
			}
			else
				rowArgs = reorderByIndex(args, modelColumns);

			String[][] cells = new String[rowArgs.length][2];
			for (int i = 0; i < rowArgs.length; i++)
			{
				cells[i][0] = rowArgs[i];
				cells[i][1] = null;
			}
			int[] styles = new int[rowArgs.length];
			Arrays.fill(styles, 0);
			// Only column 1 is styled, taking its value from initialTokens[5].
			styles[1] = initialTokens[5];
			RowUpdate upr = new RowUpdate();
			upr.styles = styles;
			upr.cells = cells;
			upr.noFlags = highlightPriceUpdates;
			upr.rowIndex = initialTokens[0] - 1;
			rowQueue.add(upr);
			table.post(updateRowsRunnable);
		}
	}

	/**
	 * One queued setRow call: the target row, its cells and styles, and whether flags are left
	 * out.
	 */
	public class RowUpdate
	{
		public int[] styles;
		public String[][] cells;
		public boolean noFlags;
		public int rowIndex;
	}

}
