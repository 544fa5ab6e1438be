/*
 * Walks the market screens the way a user moves between them: my page, the markets and their
 * table, details with its menu, depth, level analysis, news, editing my page, and settings with
 * About. Robolectric only records the intent a click would start, so each next screen is built
 * from getNextStartedActivity, and results are handed back with receiveResult. FeedServer answers
 * the screens' requests and records them for awaitRequest, and each check on data from an answer
 * is made inside waitUntil. Saved state is read back through BaseActivity.dbHelper and the static
 * fields of BaseActivity and SessionManager.
 */
package com.belmenex.android.globalMenkul.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import belmenex.main.View.DragListV;
import belmenex.main.View.MTXTable;
import belmenex.main.View.SplitBarDrawable;

import c.b.a.a.i.k;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.c2dm.PriceReminderActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.util.PriceLevel;
import com.belmenex.android.globalMenkul.tradeactivities.IliskiliHaberBasligiActivity;
import com.belmenex.android.globalMenkul.tradeactivities.IseNewOrderActivity;
import com.belmenex.android.globalMenkul.tradeactivities.ViopNewOrderActivity;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.FeedServer;

/** The market screens as the app opens them, with the feed stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest extends MarketTestSupport {
    @Test
    public void personalPage() throws Exception {
        // FeedServer.dated is used both for the symbol and for the expected request, so the two
        // carry the same text.
        PersonalPage page = openPersonalPage("THYAO", FeedServer.dated("F_XU030{1}"));
        MTXTable table = page.findViewById(R.id.MTXEffectTable);
        // Two rows, with the second row's cell 1 no longer blank, means the answer for both
        // symbols has been drawn.
        waitUntil(() -> table.getRowCount() == 2 && !table.getCellText(1, 1).trim().isEmpty());
        assertEquals("THYAO", table.getCellText(0, 0));
        // A timeout of 0 is enough, because the table can only have filled after this request was
        // sent.
        assertTrue(FeedServer.awaitRequest(FeedServer.dated(";2;THYAO;F_XU030{1};0;"), 0));
        // the latest news below the table, newest first: {id, time, title}
        waitUntil(() -> page.newsAdapter.getCount() == 6);
        // getView is called for position 0 before lastPosition is read, and the item at
        // lastPosition must be the newest one, 41008.
        page.newsAdapter.getView(0, null, null);
        assertEquals(Arrays.asList("41008", "14:40", "BIMAS: Yeni magaza acilislariyla magaza sayisi 12 bine yaklasti"),
                Arrays.asList(page.newsAdapter.getItem(page.newsAdapter.lastPosition)));
        // the feed's ticks reach the rows
        String rows = Arrays.toString(table.getRowTexts(0)) + Arrays.toString(table.getRowTexts(1));
        waitUntil(() -> !rows.equals(Arrays.toString(table.getRowTexts(0)) + Arrays.toString(table.getRowTexts(1))));
        // expand the first row: mini chart
        Rect r = new Rect();
        // layoutLeftIcon puts the row's icon bounds into r, and tap then presses there.
        table.layoutLeftIcon(0, r);
        tap(table, r);
        assertTrue(FeedServer.awaitRequest("THYAO;7;G;C", 5000));
        // Seven items, as asked in the request above, read from the detail panel's private
        // itemCount.
        waitUntil(() -> chartItems(table.detailPanel) == 7);
        // buy from the stock row opens the equity order screen, sell from the futures row the VIOP one
        assertEquals(IseNewOrderActivity.class.getName(), tradeFromRow(page, table, 0, R.id.btn0).getComponent().getClassName());
        assertEquals(ViopNewOrderActivity.class.getName(), tradeFromRow(page, table, 1, R.id.btn1).getComponent().getClassName());
        // ticker icon -> About
        page.findViewById(R.id.tickerlefticon).performClick();
        assertEquals(About.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // back asks first; confirming closes the page
        page.onBackPressed();
        // The first back press only shows a dialog with message 169 of the translations, and its
        // negative button leaves the page open.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(BaseActivity.translations[169][BaseActivity.languageIndex], shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is run so that work posted by the positive button has happened before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void marketsListOpensMarketTable() throws Exception {
        PersonalPage page = openPersonalPage();
        ((ViewGroup) page.findViewById(R.id.customTabView)).getChildAt(1).performClick();
        Markets markets = Robolectric.buildActivity(Markets.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = markets.findViewById(R.id.mainList);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // only markets that have symbols are listed
        Markets.MarketItem viop = (Markets.MarketItem) list.getAdapter().getItem(2);
        assertEquals("VIOP", viop.title);
        // The click passes a null view; the position alone picks VIOP and starts StandartPage.
        list.performItemClick(null, 2, 2);
        StandartPage standart = Robolectric.buildActivity(StandartPage.class, shadowOf(markets).getNextStartedActivity()).setup().get();
        // The expected request is built from languageIndex + 1 and deviceId, so it holds in either
        // language.
        assertTrue(FeedServer.awaitRequest("Tip-59;session-1;secret-1;0;0" + (BaseActivity.languageIndex + 1) + BaseActivity.deviceId + ";6;0;", 5000));
        MTXTable table = standart.findViewById(R.id.MTXEffectTable);
        // Three rows, with the last row's cell 1 filled, means every row has its data.
        waitUntil(() -> table.getRowCount() == 3 && !table.getCellText(2, 1).trim().isEmpty());
        assertEquals(FeedServer.dated("F_XU030{1}"), table.getCellText(0, 0));
        // Before the rotation three columns are visible; the same table built after the rotation
        // must show six.
        assertEquals(3, visibleColumns(table));
        assertEquals(ViopNewOrderActivity.class.getName(), tradeFromRow(standart, table, 0, R.id.btn1).getComponent().getClassName());

        // turned sideways the same table shows six columns
        rotate(Surface.ROTATION_90);
        // A new StandartPage is built after the rotation from a plain intent, rather than
        // recreating the first one.
        StandartPage sideways = Robolectric.buildActivity(StandartPage.class, new Intent(markets, StandartPage.class)).setup().get();
        MTXTable wide = sideways.findViewById(R.id.MTXEffectTable);
        waitUntil(() -> wide.getRowCount() == 3);
        assertEquals(6, visibleColumns(wide));
    }

    private static int visibleColumns(MTXTable table) {
        int n = 0;
        // A slot below zero is a hidden column, so slots {0, 1, -1, 2} count as 3.
        for (byte slot : table.getColumnVisibility()) {
            n += slot >= 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void detailsShowsRowsChartAndMenu() throws Exception {
        Details details = openDetails("THYAO");
        assertEquals("THYAO", ((TextView) details.findViewById(R.id.pageTitle)).getText().toString());
        // Fourteen rows, the first labelled with the lastFields text for the current language.
        waitUntil(() -> details.rowAdapter.getCount() == 14);
        assertEquals(BaseActivity.lastFields[BaseActivity.languageIndex], details.rowAdapter.getItem(0)[0]);
        // a changed value flashes
        waitUntil(() -> details.highlightColors.containsValue(details.highlightColor));
        // the day chart of 150 bars
        LineChart chart = details.findViewById(R.id.detaychart);
        // Line data is null until the chart is filled, so it is checked before the chain after it
        // is read.
        waitUntil(() -> chart.getLineData() != null && ((k<?>) chart.getLineData().e(0)).G() == 150);

        // favourite toggle: THYAO is on my page, the item takes it off and puts it back
        shadowOf(details).clickMenuItem(1013);
        // Menu item 1013 toggles the favourite: the first click removes THYAO and leaves my page
        // empty, the second puts it back.
        assertEquals(Arrays.asList(), BaseActivity.dbHelper.getPersonalPages());
        shadowOf(details).clickMenuItem(1013);
        assertEquals(Arrays.asList("THYAO"), BaseActivity.dbHelper.getPersonalPages());

        Class<?>[] screens = {Derinlik.class, IliskiliHaberBasligiActivity.class, PriceReminderActivity.class, LevelAnalysisActivity.class};
        // Parallel to screens: item 1007 must start Derinlik, 1010 IliskiliHaberBasligiActivity,
        // and so on.
        int[] items = {1007, 1010, 1011, 1015};
        for (int i = 0; i < items.length; i++) {
            // getNextStartedActivity takes the intent off the queue, so each pass reads only what
            // its own click started.
            shadowOf(details).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        }
        // broker distribution stays behind its licence, which the feed never grants
        FeedServer.setLicenceMask(-1);
        // Waits for BaseActivity.pendingCount to become non-zero before the licensed item is
        // tried.
        waitUntil(() -> BaseActivity.pendingCount != 0);
        shadowOf(details).clickMenuItem(1014);
        // Item 1014 starts nothing, and the dialog shown in its place mentions the licence in its
        // message.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("lisans"));
    }

    @Test
    public void depthShowsLevelsAndTrades() throws Exception {
        Details details = openDetails("THYAO");
        shadowOf(details).clickMenuItem(1007);
        Derinlik depth = Robolectric.buildActivity(Derinlik.class, shadowOf(details).getNextStartedActivity()).setup().get();
        // The depth request for THYAO must be sent before the tables are read.
        assertTrue(FeedServer.awaitRequest(";1;THYAO;0;0;", 5000));
        // ten levels a side: bids fall and asks rise away from the best row; the latest trades on top
        waitUntil(() -> depth.depthTable.getRowCount() == 10 && depth.transactionTable.getRowCount() == 15);
        String[] best = depth.depthTable.getRowTexts(0);
        String[] next = depth.depthTable.getRowTexts(1);
        // In the best row the bid in column 3 is below the ask in column 4; in the next row the
        // bid is lower and the ask higher, e.g. best 10.10/10.20, next 10.05/10.25.
        assertTrue(Double.parseDouble(best[3]) < Double.parseDouble(best[4]));
        assertTrue(Double.parseDouble(next[3]) < Double.parseDouble(best[3]));
        assertTrue(Double.parseDouble(next[4]) > Double.parseDouble(best[4]));
        // Column 5 of the latest trade holds a single letter, A or S.
        assertTrue(depth.transactionTable.getRowTexts(0)[5].matches("[AS]"));
        // the rows are filled in a colour that their text stands out from
        List<Integer> fills = new ArrayList<>();
        List<Integer> inks = new ArrayList<>();
        // Records paint colours instead of drawing: row fills through drawRect and cell text
        // through drawText.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(Rect r, Paint paint) {
                fills.add(paint.getColor());
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                inks.add(paint.getColor());
            }
        };
        depth.depthTable.drawRowBackgrounds(canvas, 0, 0, new Rect());
        depth.depthTable.drawCells(canvas, 0, 0, new Rect(), new Rect());
        assertFalse(inks.isEmpty());
        // The first fill recorded comes from drawRowBackgrounds, and it must not equal any text
        // colour drawn after it.
        assertFalse(inks.contains(fills.get(0)));
        // buy takes the best bid to the order screen
        depth.findViewById(R.id.tradeLeftBtn).performClick();
        Intent order = shadowOf(depth).getNextStartedActivity();
        assertEquals(IseNewOrderActivity.class.getName(), order.getComponent().getClassName());
        // FIYAT must carry the best bid from row 0, column 3, compared as a double within 1e-9.
        assertEquals(Double.parseDouble(depth.depthTable.getCellText(0, 3)), order.getDoubleExtra("FIYAT", 0), 1e-9);
        // ISBUYACTIVE must be true because the buy button was pressed.
        assertTrue(order.getBooleanExtra("ISBUYACTIVE", false));
    }

    @Test
    public void levelAnalysisForEquitiesOnly() throws Exception {
        Details details = openDetails("THYAO");
        shadowOf(details).clickMenuItem(1015);
        LevelAnalysisActivity levels = Robolectric.buildActivity(LevelAnalysisActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ListView list = levels.findViewById(R.id.levelAnalysisLV);
        // Waits until levels are listed and the lot total has text, since both come from the
        // answer.
        waitUntil(() -> list.getAdapter().getCount() > 0 && ((TextView) levels.findViewById(R.id.lotAortTV)).length() > 0);
        // the lot total is the sum of the levels' lots
        int lots = 0;
        // values is private in SplitBarDrawable, so it is read by reflection to get the two bar
        // widths.
        java.lang.reflect.Field bar = SplitBarDrawable.class.getDeclaredField("values");
        bar.setAccessible(true);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            PriceLevel level = (PriceLevel) list.getAdapter().getItem(i);
            lots += level.getTotalCount();
            // the row's bar: red (selling) in the same pixels as green (buying), so red / green = sell / buy
            ImageView graphic = list.getAdapter().getView(i, null, list).findViewById(R.id.graphicIV);
            double[] widths = (double[]) bar.get(graphic.getDrawable());
            // sellCount × widths[0] must equal buyCount × widths[1]: sell 30 and buy 10 need
            // widths such as 0.25 and 0.75, both sides giving 7.5. The level's text serves as the
            // failure message.
            assertEquals(level.toString(), level.sellCount * widths[0], level.buyCount * widths[1], 1e-6);
        }
        // The total must be shown as the plain integer sum of the total count of every listed
        // level.
        assertEquals(String.valueOf(lots), ((TextView) levels.findViewById(R.id.lotAortTV)).getText().toString());
        // The request carries SessionManager.getSessionCount(); a timeout of 0 is enough because
        // the levels are already shown.
        assertTrue(FeedServer.awaitRequest(";THYAO;" + SessionManager.getSessionCount() + ";0;", 0));

        // an index has no levels: only the empty text, and nothing is asked
        FeedServer.clearRequests();
        // The stock extra names XU100 instead of THYAO.
        Intent index = new Intent(details, LevelAnalysisActivity.class).putExtra("stock", "XU100");
        LevelAnalysisActivity none = Robolectric.buildActivity(LevelAnalysisActivity.class, index).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptyTV).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.levelAnalysisLV).getVisibility());
        // Real time is let pass so that a request, had one been sent, would already have reached
        // FeedServer before the check with timeout 0.
        Thread.sleep(1500);
        assertFalse(FeedServer.awaitRequest("Tip-71", 0));
    }

    @Test
    public void newsListSearchAndDetails() throws Exception {
        PersonalPage page = openPersonalPage();
        ((ViewGroup) page.findViewById(R.id.customTabView)).getChildAt(2).performClick();
        News news = Robolectric.buildActivity(News.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = news.findViewById(R.id.newslist);
        News.NewsAdapter adapter = (News.NewsAdapter) list.getAdapter();
        // Eight items, newest first: id 41008 at 14:40.
        waitUntil(() -> adapter.getItemCount() == 8);
        assertEquals(41008, adapter.getItemAt(0).getId());
        assertEquals("14:40", adapter.getItemAt(0).time);

        ((EditText) news.findViewById(R.id.newsSearchET)).setText("yolcu");
        news.findViewById(R.id.newssearchBtn).performClick();
        // The search request holds -10 and the search text, and its answer has one item, 41002.
        assertTrue(FeedServer.awaitRequest(";-10;;yolcu;0;", 5000));
        waitUntil(() -> adapter.getItemCount() == 1);
        assertEquals(41002, adapter.getItemAt(0).getId());
        // the title button leads back to the latest news
        news.findViewById(R.id.btnPageTitlte).performClick();
        // After the title button is pressed, all eight items are back.
        waitUntil(() -> adapter.getItemCount() == 8);

        // Position 6 of the eight is 41002, whose id NewsDetails keeps in its static newsId.
        list.performItemClick(null, 6, 6);
        NewsDetails details = Robolectric.buildActivity(NewsDetails.class, shadowOf(news).getNextStartedActivity()).setup().get();
        assertEquals("41002", NewsDetails.newsId);
        TextView body = details.findViewById(R.id.newsDetailTV);
        // the body comes in two parts and is shown once both are there
        waitUntil(() -> body.getText().toString().trim().endsWith("Kargo tasimaciligi ise yuzde 5 yukseldi."));
        assertTrue(body.getText().toString().startsWith("THYAO: Kasim ayinda tasinan yolcu sayisi"));
    }

    @Test
    public void editMyPageReorderDeleteAndAdd() throws Exception {
        PersonalPage page = openPersonalPage("THYAO", "GARAN", "AKBNK");
        // Menu item 1009 opens PersonalPreference, which lists the three symbols as its rows.
        shadowOf(page).clickMenuItem(1009);
        PersonalPreference edit = Robolectric.buildActivity(PersonalPreference.class, shadowOf(page).getNextStartedActivity()).setup().get();
        DragListV list = edit.findViewById(R.id.perDuzList);
        // The looper is run so DragListV lays out its children before they are counted and
        // dragged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        // drag THYAO below AKBNK
        drag(list, list.getChildAt(0), list.getChildAt(2));
        // The new order is saved at once: THYAO moves from first to last.
        assertEquals(Arrays.asList("GARAN", "AKBNK", "THYAO"), BaseActivity.dbHelper.getPersonalPages());
        // delete GARAN after confirming
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is now GARAN; its erase button only opens confirmDialog, and view 1000 there
        // confirms.
        list.getChildAt(0).findViewById(R.id.perDuzListEraseBtn).performClick();
        edit.confirmDialog.findViewById(1000).performClick();
        assertEquals(Arrays.asList("AKBNK", "THYAO"), BaseActivity.dbHelper.getPersonalPages());

        // "+" -> markets -> symbols of one market
        edit.findViewById(R.id.perDuzAddStockBtn).performClick();
        // Kept, because the chooser's result is later handed back to edit with this same intent.
        Intent toMarkets = shadowOf(edit).getNextStartedActivity();
        ChooseMarket chooser = Robolectric.buildActivity(ChooseMarket.class, toMarkets).setup().get();
        // Four entries: the all-symbols entry from translations row 30, then the markets.
        waitUntil(() -> chooser.marketAdapter.getCount() == 4);
        // "all symbols" first, then the markets of the symbol list in order
        assertEquals(BaseActivity.translations[30][BaseActivity.languageIndex], chooser.marketAdapter.getItem(0));
        assertEquals("BIST Pay Piyasasi", chooser.marketAdapter.getItem(1));
        // the refresh button asks for the whole symbol list again
        FeedServer.clearRequests();
        chooser.findViewById(R.id.btnRefreshPageAndSymbols).performClick();
        // The refresh request is built from languageIndex + 1 and deviceId, as in the markets
        // test.
        assertTrue(FeedServer.awaitRequest(";0;0" + (BaseActivity.languageIndex + 1) + BaseActivity.deviceId + ";;0;", 5000));
        waitUntil(() -> chooser.marketAdapter.getCount() == 4);
        // The position is looked up by name rather than assumed, then clicked to open AddStock for
        // that market.
        int equities = chooser.marketAdapter.getPosition("BIST Pay Piyasasi");
        ((ListView) chooser.findViewById(R.id.chooseMarketList)).performItemClick(null, equities, equities);
        Intent toSymbols = shadowOf(chooser).getNextStartedActivity();
        AddStock add = Robolectric.buildActivity(AddStock.class, toSymbols).setup().get();
        ListView symbols = add.findViewById(R.id.addStockList);
        shadowOf(Looper.getMainLooper()).idle();
        // Six symbols belong to this market.
        assertEquals(6, symbols.getAdapter().getCount());
        // ticks: my symbols are ticked; tick GARAN, untick THYAO
        clickRow(symbols, "GARAN");
        // GARAN ticked and THYAO unticked; saving returns 901 and stores AKBNK and then GARAN,
        // with the new symbol added at the end.
        clickRow(symbols, "THYAO");
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(901, shadowOf(add).getResultCode());
        assertEquals(Arrays.asList("AKBNK", "GARAN"), BaseActivity.dbHelper.getPersonalPages());

        // The 901 result goes back to the chooser, which passes it on as 904; edit's list then
        // holds two rows, with GARAN second.
        shadowOf(chooser).receiveResult(toSymbols, 901, shadowOf(add).getResultIntent());
        assertEquals(904, shadowOf(chooser).getResultCode());
        shadowOf(edit).receiveResult(toMarkets, 904, shadowOf(chooser).getResultIntent());
        assertEquals(2, edit.listAdapter.getCount());
        assertEquals("GARAN", edit.listAdapter.getItem(1));

        // my page shows the saved symbols
        PersonalPage mine = Robolectric.buildActivity(PersonalPage.class, new Intent(edit, PersonalPage.class)).setup().get();
        // A new PersonalPage reads the saved list, so AKBNK is in row 0 and GARAN in row 1.
        MTXTable table = mine.findViewById(R.id.MTXEffectTable);
        waitUntil(() -> table.getRowCount() == 2 && "GARAN".equals(table.getCellText(1, 0)));
        assertEquals("AKBNK", table.getCellText(0, 0));
    }

    @Test
    public void settingsAndAbout() throws Exception {
        PersonalPage page = openPersonalPage();
        int language = BaseActivity.languageIndex;
        // With two languages, 1 - language picks the other one: 0 gives 1 and 1 gives 0.
        int other = 1 - language;
        shadowOf(page).clickMenuItem(1008);
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView title = settings.findViewById(R.id.pageTitle);
        assertEquals(BaseActivity.translations[19][language], title.getText().toString());
        // The pin field shows the session value.
        assertEquals("session-1", ((TextView) settings.findViewById(R.id.pinET)).getText().toString());
        // choosing the other language changes the texts at once
        ((Gallery) settings.findViewById(R.id.gallery)).setSelection(other);
        // The looper is run so the texts change at once, before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BaseActivity.translations[19][other], title.getText().toString());
        // the log goes out by mail
        settings.findViewById(R.id.settingSendLog).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
        ((Spinner) settings.findViewById(R.id.spTradeTimeout)).setSelection(1);
        CheckBox newsFlag = settings.findViewById(R.id.cb0);
        newsFlag.setChecked(!newsFlag.isChecked());
        // The flag's new state is kept to compare with what Done stores.
        boolean flag = newsFlag.isChecked();
        settings.findViewById(R.id.settingDoneBtn).performClick();
        assertTrue(settings.isFinishing());
        // Done stores the language in MMInfo row 2, the flag in row 4 as "1" or "0", and spinner
        // item 1 as "30" in row 11.
        assertEquals(other, BaseActivity.languageIndex);
        assertEquals(String.valueOf(other), BaseActivity.dbHelper.getRow("MMInfo", 2)[1]);
        assertEquals(flag ? "1" : "0", BaseActivity.dbHelper.getRow("MMInfo", 4)[1]);
        assertEquals("30", BaseActivity.dbHelper.getRow("MMInfo", 11)[1]);
        // Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
        assertEquals(30 * 60 * 1000, SessionManager.sessionTimeout);

        page.findViewById(R.id.tickerlefticon).performClick();
        About about = Robolectric.buildActivity(About.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // About, opened afterwards, shows its title in the new language too.
        assertEquals(BaseActivity.translations[88][other], ((TextView) about.findViewById(R.id.pageTitle)).getText().toString());
        about.findViewById(R.id.aboutCallMatriks).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        // The call button uses ACTION_DIAL, which only fills the number into the dialer.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:02125550100", call.getDataString());
        about.findViewById(R.id.btn_about_global).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(GlobalAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement screen gets "about" as its about extra.
        assertEquals("about", agreement.getStringExtra("about"));
    }

    private static void clickRow(ListView list, String symbol) {
        // Searches only the rows the list has attached, so the symbol must be on screen, or the
        // test fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (symbol.equals(((TextView) row.findViewById(R.id.singleSelListRowTV1)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        fail(symbol + " not listed");
    }

    /** Presses a row, moves past the touch slop and lifts over another row. */
    private static void drag(View list, View from, View to) {
        // All four events share the down time t, with event times 0, 50, 100 and 150 ms after it.
        long t = SystemClock.uptimeMillis();
        float x = from.getWidth() / 4f;
        // Vertical centres of the two rows: a row at top 0 with height 100 and a target at top 200
        // give y0 50 and y1 250, so the middle move is at 150.
        float y0 = from.getTop() + from.getHeight() / 2f;
        float y1 = to.getTop() + to.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Taps the row's trade button and the dialog's buy (btn0) or sell (btn1) button; returns the screen started. */
    private static Intent tradeFromRow(Activity screen, MTXTable table, int row, int button) {
        Rect r = new Rect();
        table.layoutRightButton(row, r);
        tap(table, r);
        // The looper is run so the trade dialog is showing before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static int chartItems(Object panel) {
        try {
            // itemCount is private, so it is read by reflection, and any reflection error becomes
            // an AssertionError that fails the test.
            java.lang.reflect.Field f = panel.getClass().getDeclaredField("itemCount");
            f.setAccessible(true);
            return f.getInt(panel);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
