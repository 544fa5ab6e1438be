/*
 * Checks rules that two screens keep on their own data. News gets its items straight through
 * onCodeMessage, and advance moves the main looper's clock so that delayed list updates and the
 * five-minute cache expiry happen when the test chooses. AddStock reads symbols written directly
 * into LocalDatabase and is filtered through its text field in three modes. The helpers read the
 * screens' adapters rather than their drawn rows.
 */
package com.belmenex.android.globalMenkul.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules the market screens rest on: the news list's order, cache and search, AddStock's filter modes. */
@RunWith(RobolectricTestRunner.class)
public class MarketRulesTest {

    @Before
    public void started() {
        // The online flag is static, so every test sets it before any screen is built.
        DefaultApplication.online = true;
    }

    @Test
    public void newsKeepIdOrderAndStayCachedForFiveMinutes() {
        ActivityController<News> screen = Robolectric.buildActivity(News.class).setup();
        // items come in any order and more than once; the list keeps one of each, newest id first
        for (int id : new int[]{5, 9, 7, 9}) {
            // Each text puts a time in front of the title, e.g. id 5 gives "09:05title 5"; the
            // check on the first title shows the time is not kept in it. Id 9 arrives twice.
            screen.get().onCodeMessage(id, "09:0" + id + "title " + id);
        }
        // The list is updated by work posted to the main looper, so 600 ms are let pass before it
        // is read.
        advance(Duration.ofMillis(600));
        assertEquals(Arrays.asList(9, 7, 5), ids(screen.get()));
        assertEquals("title 9", adapter(screen.get()).getItemAt(0).title);

        // a search under two characters is refused and changes nothing
        ((EditText) screen.get().findViewById(R.id.newsSearchET)).setText("t");
        screen.get().findViewById(R.id.newssearchBtn).performClick();
        // A one-letter search gets the message at row 149 of the translations, in the current
        // language.
        assertEquals(BaseActivity.translations[149][BaseActivity.languageIndex], ShadowToast.getTextOfLatestToast());
        // The page-title button stays unclickable and the list keeps its three items, so no search
        // took place.
        assertFalse(screen.get().findViewById(R.id.btnPageTitlte).isClickable());
        assertEquals(Arrays.asList(9, 7, 5), ids(screen.get()));

        // leaving the screen keeps the list for the next visit
        screen.pause();
        // A new News instance that was given no items still shows all three, so the list outlives
        // the screen.
        ActivityController<News> next = Robolectric.buildActivity(News.class).setup();
        assertEquals(Arrays.asList(9, 7, 5), ids(next.get()));
        next.pause();
        // ... for five minutes
        advance(Duration.ofMinutes(5).plusSeconds(1));
        assertEquals(0, adapter(Robolectric.buildActivity(News.class).setup().get()).getItemCount());
    }

    @Test
    public void addStockFiltersByNamePrefixDescriptionOrBoth() {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        Vector<String[]> rows = new Vector<>();
        for (String[] s : new String[][]{{"GARAN", "GARANTI BANKASI"}, {"ASELS", "ASELSAN"}, {"BIMAS", "BIM MAGAZALAR"}}) {
            // Eight fields per symbol: the symbol first and again with ".E" last, the description
            // second and sixth, and the market third.
            rows.add(new String[]{s[0], s[1], "BIST Pay Piyasasi", "2", "111", s[1], "S", s[0] + ".E"});
        }
        db.insertSymbols(rows);
        db.close();
        // The market extra equals the third field, so all three symbols belong to the market
        // shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddStock.class).putExtra("market", "BIST Pay Piyasasi");
        AddStock add = Robolectric.buildActivity(AddStock.class, intent).setup().get();
        EditText filter = add.findViewById(R.id.filterET);
        assertEquals(Arrays.asList("GARAN", "ASELS", "BIMAS"), listed(add));

        // name: the symbol starts with the text (lower case is read as upper case)
        filter.setText("as");
        // Name mode matches from the start of the symbol: ASELS starts with "AS", while BIMAS only
        // ends with it.
        assertEquals(Arrays.asList("ASELS"), listed(add));
        add.findViewById(R.id.btnSymbolDesc).performClick();
        // Description mode matches anywhere: "AS" is in GARANTI BANKASI and in ASELSAN, but not in
        // BIM MAGAZALAR.
        assertEquals(Arrays.asList("GARAN", "ASELS"), listed(add));
        add.findViewById(R.id.btnSymbolNameAndDesc).performClick();
        // With both modes BIMAS is listed too, so here the symbol matches when it holds the text
        // anywhere, not only at its start.
        assertEquals(Arrays.asList("GARAN", "ASELS", "BIMAS"), listed(add));
        // a tick made while filtered stays when the filter is cleared
        ((ListView) add.findViewById(R.id.addStockList)).performItemClick(rowView(add, 2), 2, 2);
        filter.setText("");
        assertEquals(Arrays.asList("GARAN", "ASELS", "BIMAS"), listed(add));
        // The selection is kept by symbol, so the tick survives the list being rebuilt for the
        // cleared filter.
        assertEquals(Arrays.asList("BIMAS"), add.selectedSymbols);
    }

    private static android.view.View rowView(AddStock add, int position) {
        ListView list = add.findViewById(R.id.addStockList);
        // The looper is run so the list has laid out its rows; getChildAt counts only attached
        // rows, hence the offset by the first visible position.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static List<String> listed(AddStock add) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's rows, whose first column is the symbol, so the rows need not be
        // drawn.
        for (String[] row : add.adapter.items) {
            names.add(row[0]);
        }
        return names;
    }

    private static News.NewsAdapter adapter(News news) {
        return (News.NewsAdapter) ((ListView) news.findViewById(R.id.newslist)).getAdapter();
    }

    private static List<Integer> ids(News news) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter(news).getItemCount(); i++) {
            ids.add(adapter(news).getItemAt(i).getId());
        }
        return ids;
    }

    private static void advance(Duration time) {
        // idleFor moves the main looper's clock forward by the given time and runs whatever falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
