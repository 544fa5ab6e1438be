/*
 * Drives MTXTable inside a Robolectric activity and checks how row writes and cell flashes behave.
 * newTable builds the table with one header and one slot per column and a chosen flash effect. The
 * tests then write rows through the table's public update methods and move the paused main looper
 * forward so flash timers run. Each cell's highlight is read back by reflection on the private
 * rows vector, and pendingHighlights must be empty once every flash has ended.
 */
package belmenex.main.View;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Row update and flash rules of the quote table (setRow, effect type 1) and of the depth table
 * (half addressing by id, effect type 2), as the market screens drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class MTXTableTest {

	/**
	 * Column i gets header text "H" + i and slot i, so column order and slot order match; the
	 * other style arguments are all zero.
	 */
	private static MTXTable newTable(int columns, byte effectType) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MTXTable table = new MTXTable(activity, null);
		activity.setContentView(table);
		String[][] headers = new String[columns][2];
		byte[] slots = new byte[columns];
		for (int i = 0; i < columns; i++) {
			headers[i][0] = "H" + i;
			slots[i] = (byte) i;
		}
		table.setStyle(headers, slots, 0, 0, new int[columns]);
		table.setHighlightEffectType(effectType);
		return table;
	}

	/**
	 * Reads one cell's highlight straight from the private rows field; renaming that field makes
	 * getDeclaredField throw NoSuchFieldException and fails every flash check.
	 */
	@SuppressWarnings("unchecked")
	private static int highlight(MTXTable table, int row, int column) throws Exception {
		Field rows = MTXTable.class.getDeclaredField("rows");
		rows.setAccessible(true);
		return ((Vector<MTXTable.Cell[]>) rows.get(table)).elementAt(row)[column].getHighlight();
	}

	/**
	 * Runs the main-looper tasks due within the given time, which moves flash timers forward
	 * without real waiting.
	 */
	private static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void quoteRowIsSetByIndexAndFlashesForOneSecond() throws Exception {
		MTXTable table = newTable(3, (byte) 1);
		String[][] values = { { "GARAN", null }, { "12,50", null }, { "1,20", null } };

		// Writing index 2 of an empty table returns 2, grows it to three rows and pads rows 0 and
		// 1 with single-space cells; the byte array gives flash 0 to column 0 and 5 to columns 1
		// and 2.
		assertEquals(2, table.setRow(2, values, new int[] { 0, 52, 0 }, new byte[] { 0, 5, 5 }, true));
		assertEquals(3, table.getRowCount());
		assertEquals(" ", table.getCellText(0, 0));
		assertArrayEquals(new String[] { "GARAN", "12,50", "1,20" }, table.getRowTexts(2));
		// At 0.9 s column 1 still shows 5, and by 1.2 s both flashed columns are back to 0, so the
		// type-1 flash ends between those two times.
		advance(900);
		assertEquals(5, highlight(table, 2, 1));
		advance(300);
		assertEquals(0, highlight(table, 2, 1));
		assertEquals(0, highlight(table, 2, 2));
		assertTrue(table.pendingHighlights.isEmpty());

		// Null values put the row back to single spaces and schedule no new flash.
		table.setRow(2, null, null, null, false);
		assertArrayEquals(new String[] { " ", " ", " " }, table.getRowTexts(2));
		assertTrue(table.pendingHighlights.isEmpty());
	}

	@Test
	public void depthIdsAddressRowHalvesAndEachWriteFlashesOnlyItsHalf() throws Exception {
		MTXTable table = newTable(6, (byte) 2);
		// Three empty six-column rows: ids address the left half (columns 0 to 2) or the right
		// half (columns 3 to 5) of a row.
		table.setInitialRowCount(3);
		table.clearAndFill();
		byte[] flash = { 5, 5, 5 };

		// Ids below 51 write the left half of row id - 1, and ids from 51 write the right half of
		// row id - 51; the return value is the row written. Id 4 would be row 3, past the three
		// rows, so the call returns -1.
		assertEquals(0, table.updateRowValues(new String[] { "10", "9,50", "2" }, 1, flash));
		assertEquals(1, table.updateRowValues(new String[] { "9,60", "4", "7" }, 52, flash));
		assertEquals(-1, table.updateRowValues(new String[] { "1", "1", "1" }, 4, flash));
		advance(600);
		// Id 2 at 0.6 s fills the left half of row 1 and leaves the right half that id 52 wrote
		// unchanged.
		assertEquals(1, table.updateRowValues(new String[] { "9,40", "3", "1" }, 2, flash));
		assertArrayEquals(new String[] { "10", "9,50", "2", " ", " ", " " }, table.getRowTexts(0));
		assertArrayEquals(new String[] { "9,40", "3", "1", "9,60", "4", "7" }, table.getRowTexts(1));

		// At 1.2 s the first two writes have expired, the third (at 0.6 s) has not.
		advance(600);
		// Each half keeps its own flash timer. Row 0 and the right half of row 1 are clear at 1.2
		// s, but the left half of row 1, written at 0.6 s, still shows 5 until the next step.
		assertEquals(0, highlight(table, 0, 2));
		assertEquals(0, highlight(table, 1, 5));
		assertEquals(5, highlight(table, 1, 0));
		advance(600);
		assertEquals(0, highlight(table, 1, 0));
		assertTrue(table.pendingHighlights.isEmpty());

		// A new ask level at row 1 pushes that half of the rows below it down.
		table.updateRowAnimated(52, new String[] { "9,55", "1", "1" });
		// Only the right-half columns move down a row; the left half of row 2 stays blank.
		assertArrayEquals(new String[] { "9,40", "3", "1", "9,55", "1", "1" }, table.getRowTexts(1));
		assertArrayEquals(new String[] { " ", " ", " ", "9,60", "4", "7" }, table.getRowTexts(2));

		// Removing ask level 1 and bid level 1 pulls that half of the later rows up.
		table.removeRowAndShift(51);
		table.removeRowAndShift(1);
		assertArrayEquals(new String[] { "9,40", "3", "1", "9,55", "1", "1" }, table.getRowTexts(0));
		assertArrayEquals(new String[] { " ", " ", " ", "9,60", "4", "7" }, table.getRowTexts(1));

		// The table still has three rows after this call, and row 0 reads blank in both halves.
		table.removeRowAndShift(100);
		assertEquals(3, table.getRowCount());
		assertArrayEquals(new String[] { " ", " ", " ", " ", " ", " " }, table.getRowTexts(0));
	}
}
