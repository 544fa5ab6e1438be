/*
 * Drives CompanyDistributionActivity against the FeedRest server with a preset broker session. It
 * covers the buyer and seller lists, date-range checks and refetching, the landscape pies and
 * reopening for another stock. It also covers both licence refusals, from Details and from the
 * server. The screens share state through statics, so setUp clears the token, the member list and
 * akdData, and tearDown resets the session and the licence mask. rows binds every adapter position
 * into a fresh holder and parses its text. waitUntil alternates looper idles with sleeps until
 * background requests have landed.
 */
package com.belmenex.android.globalMenkul.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LicenseType;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.dumrul.DumrulManager;
import com.belmenex.dumrul.rest.model.akd.Akd;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import belmenex.main.View.PieChartDrawable;
import stubs.server.FeedRest;

/** The broker distribution screen as Details opens it, against the market-data REST stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyDistributionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        FeedRest.start();
        // Marks the app as online so the screen sends its requests.
        DefaultApplication.online = true;
        // what the broker login stores for a known account of the stand-in
        BaseActivity.sessionKey = "DEMO-KEY";
        BaseActivity.sessionSecret = "DEMO-SECRET";
        // as in a fresh process: no market-data token, no member list, no distribution kept
        clear(DumrulManager.INSTANCE, "token");
        clear(SessionManager.getInstance(), "members");
        // The screen keeps its last distribution in this static; the tests compare references to
        // it to detect a new fetch.
        CompanyDistributionActivity.akdData = null;
    }

    @After
    public void tearDown() {
        // back to the process defaults: no broker login, no licence mask
        BaseActivity.sessionKey = null;
        BaseActivity.sessionSecret = null;
        // pendingCount also serves as the licence mask in the second test, so it goes back to 0.
        BaseActivity.pendingCount = 0;
        CompanyDistributionActivity.akdData = null;
    }

    @Test
    public void distributionLoadsAsListForARangeAndAsPiesInLandscape() throws Exception {
        Intent intent = new Intent(context, CompanyDistributionActivity.class);
        intent.putExtra("stock", "THYAO");
        ActivityController<CompanyDistributionActivity> controller = Robolectric.buildActivity(CompanyDistributionActivity.class, intent).setup();
        CompanyDistributionActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.company_distribution_recyclerview_buying);
        // Rows appear only once the first distribution has been fetched and bound.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // no range chosen yet: the server's last trading day, every member named from the member list
        assertEquals(7, SessionManager.getInstance().getMembers().size());
        // With no range chosen, both fields show the third entry of FeedRest.DAYS in dd.MM.yyyy.
        assertEquals(tradingDay(2), text(screen, R.id.company_distribution_textview_start_date));
        assertEquals(tradingDay(2), text(screen, R.id.company_distribution_textview_end_date));
        Map<String, long[]> buyers = rows(list);
        assertEquals(7, buyers.size());
        // The sellers button refills the same list with the seller side, which is read into a
        // second map.
        screen.findViewById(R.id.company_distribution_button_sellers).performClick();
        assertEquals("SATAN", text(screen, R.id.company_distribution_textview_buyer_seller_header));
        Map<String, long[]> sellers = rows(list);
        long bought = 0;
        long sold = 0;
        // Only positive nets are summed. With nets 300, -100 and 50, netBought is 350, and the
        // member at 50 must show round(50 * 10000 / 350) = 1429, that is 14.29.
        long netBought = buyers.values().stream().mapToLong(row -> Math.max(0, row[0])).sum();
        for (Map.Entry<String, long[]> row : buyers.entrySet()) {
            assertTrue(row.getKey(), row.getKey().endsWith(" Securities"));
            long[] buying = row.getValue();
            long[] selling = sellers.get(row.getKey());
            // both sides show the member's bought and sold lots; the net flips sign
            assertEquals(buying[1], selling[1]);
            assertEquals(buying[2], selling[2]);
            assertEquals(buying[1] - buying[2], buying[0]);
            assertEquals(-buying[0], selling[0]);
            // each side's net share (in hundredths): its net over the net lots of all net buyers
            assertEquals(Math.round(buying[0] * 10000.0 / netBought), buying[3]);
            assertEquals(Math.round(selling[0] * 10000.0 / netBought), selling[3]);
            bought += buying[1];
            sold += buying[2];
        }
        assertTrue(bought > 0 && netBought > 0);
        // Every lot bought was sold by some member, so the two totals match.
        assertEquals(bought, sold);

        // a start after the end is refused without a request
        Akd shown = CompanyDistributionActivity.akdData;
        // Start yesterday and end the day before, so the start falls after the end.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(screen, R.id.company_distribution_linearLayout_start_date, day);
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(screen, R.id.company_distribution_linearLayout_end_date, day);
        screen.findViewById(R.id.tradePageTitleBtn).performClick();
        idle();
        assertEquals("Başlangıç tarihi bitiş tarihinden büyük olamaz.", latestMessage());
        // The same object still being stored shows that no new distribution arrived.
        assertSame(shown, CompanyDistributionActivity.akdData);

        // a valid range is sent and shown
        pickDate(screen, R.id.company_distribution_linearLayout_start_date, date(FeedRest.DAYS[0]));
        pickDate(screen, R.id.company_distribution_linearLayout_end_date, date(FeedRest.DAYS[1]));
        screen.findViewById(R.id.tradePageTitleBtn).performClick();
        waitUntil(() -> CompanyDistributionActivity.akdData != shown && CompanyDistributionActivity.akdData != null);
        assertEquals(tradingDay(0), text(screen, R.id.company_distribution_textview_start_date));
        assertEquals(tradingDay(1), text(screen, R.id.company_distribution_textview_end_date));
        assertEquals(7, rows(list).size());
        // No progress dialog may still be showing once the result is in.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("wait dialog left open", dialog instanceof ProgressDialog && dialog.isShowing());
        }

        // landscape: the top buyers and sellers as pies, each with a row per slice and the rest
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        idle();
        CompanyDistributionActivity pies = controller.get();
        Akd akd = CompanyDistributionActivity.akdData;
        for (int side = 0; side < 2; side++) {
            int tops = (side == 0 ? akd.getTops().getBid() : akd.getTops().getAsk()).size();
            ImageView chart = pies.findViewById(side == 0 ? R.id.buyingPieChart : R.id.sellingPieChart);
            PieChartDrawable pie = (PieChartDrawable) chart.getDrawable();
            // Counted before drawing because draw appends end angles; the difference is the slices
            // of this draw.
            int drawn = pie.endAngles.size();
            pie.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            // one slice per top agent and one for the rest, closing the circle
            assertEquals(tops + 1, pie.endAngles.size() - drawn);
            assertEquals(360, pie.endAngles.get(pie.endAngles.size() - 1), 0.01);
            ListView slices = pies.findViewById(side == 0 ? R.id.buyingListLV : R.id.sellingListLV);
            assertEquals(tops + 1, slices.getAdapter().getCount());
            View first = slices.getAdapter().getView(0, null, slices);
            assertTrue(((TextView) first.findViewById(R.id.companyTV)).getText().toString().endsWith(" Securities"));
        }
        double restBid = akd.getTops().getRest().getBid().getNetPercent();
        // The percentage text uses a comma as its decimal mark. It must equal 100 minus the rest's
        // net percent, within 0.005.
        assertEquals(100 - restBid, Double.parseDouble(text(pies, R.id.buyingPercentageTV).replace(',', '.')), 0.005);

        // left without back, then opened for another stock: that stock's distribution is fetched and listed
        controller.pause().stop().destroy();
        RuntimeEnvironment.setQualifiers("+port");
        intent.putExtra("stock", "GARAN");
        RecyclerView garan = Robolectric.buildActivity(CompanyDistributionActivity.class, intent).setup().get().findViewById(R.id.company_distribution_recyclerview_buying);
        waitUntil(() -> CompanyDistributionActivity.akdData != akd && CompanyDistributionActivity.akdData != null);
        // The GARAN bid cost must be within 0.5 of 12.40.
        assertEquals(12.40, CompanyDistributionActivity.akdData.getSums().getBid().getCost(), 0.5);
        // The bought lots of all rows add up to the distribution's total quantity.
        assertEquals(CompanyDistributionActivity.akdData.getSums().getQuantity(), rows(garan).values().stream().mapToLong(row -> row[1]).sum());
    }

    @Test
    public void brokerDistributionIsRefusedWithoutTheLicence() throws Exception {
        // Adds a GARAN row to LocalDatabase so that Details can open this symbol.
        Vector<String[]> symbols = new Vector<>();
        symbols.add(new String[]{"GARAN", "GARANTI BANKASI", "BIST Pay Piyasasi", "2", "111", "GARANTI BANKASI", "S", "GARAN"});
        LocalDatabase db = new LocalDatabase(context);
        db.insertSymbols(symbols);
        db.close();
        // Details: the feed's licence mask has depth and price licences, no broker distribution
        BaseActivity.pendingCount = 4 | 8;
        // This precondition makes sure the mask really lacks the broker-distribution licence
        // before Details is opened.
        assertFalse(LicenseType.hasLicense(LicenseType.UserLicenseTypeIMKBAKD));
        Details.stockName = "GARAN";
        Details details = Robolectric.buildActivity(Details.class, new Intent(context, Details.class)).setup().get();
        // Menu item 1014 must be refused with a message and must start no activity.
        shadowOf(details).clickMenuItem(1014);
        idle();
        assertEquals("Sayın kullanıcımız,  lisansınız aracı kurumlar dağılımı bilgilerini içermemektedir.", latestMessage());
        assertNull(shadowOf(details).getNextStartedActivity());

        // the screen itself: the market-data server does not license this account's key
        BaseActivity.sessionKey = "NOAKD-KEY";
        BaseActivity.sessionSecret = "NOAKD-SECRET";
        Intent intent = new Intent(context, CompanyDistributionActivity.class);
        intent.putExtra("stock", "GARAN");
        CompanyDistributionActivity screen = Robolectric.buildActivity(CompanyDistributionActivity.class, intent).setup().get();
        // Waits until the progress dialog has been replaced by the server's refusal.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("Lisansınız Aracı Kurum Dağılımı içermemektedir.", latestMessage());
        assertNull(CompanyDistributionActivity.akdData);
        // After the refusal nothing is stored and the list stays empty.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.company_distribution_recyclerview_buying)).getAdapter().getItemCount());
    }

    /** Per listed member: net lots, bought lots, sold lots, net share in hundredths, read from the list's rows. */
    @SuppressWarnings("unchecked")
    private static Map<String, long[]> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        Map<String, long[]> rows = new HashMap<>();
        List<Long> nets = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder per position reads every row, including those that
            // were never laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            long[] lots = {number(row, R.id.item_company_distribution_textview_net_lot), number(row, R.id.item_company_distribution_textview_buying_lot),
                    number(row, R.id.item_company_distribution_textview_selling_lot), number(row, R.id.item_company_distribution_textview_net_yuz)};
            rows.put(text(row, R.id.item_company_distribution_textview_buying_selling), lots);
            nets.add(lots[0]);
        }
        // The rows must arrive sorted by net lots, highest first.
        for (int i = 1; i < nets.size(); i++) {
            assertTrue("highest net first", nets.get(i - 1) >= nets.get(i));
        }
        return rows;
    }

    private static String latestMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static long number(View row, int id) {
        // Dots and commas are removed, so "1.250" reads as 1250 and "14,29" as 1429 hundredths.
        return Long.parseLong(text(row, id).replaceAll("[.,]", ""));
    }

    private static String text(Object parent, int id) {
        // Accepts either a row view or an activity as the place to look up the id.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Calendar date(String day) {
        LocalDate d = LocalDate.parse(day);
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the minus one.
        c.set(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        return c;
    }

    /** Trading day i of the stand-in as the screen shows it. */
    private static String tradingDay(int i) {
        return LocalDate.parse(FeedRest.DAYS[i]).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /** Opens the date picker behind the given field and sets the day with its OK button. */
    private static void pickDate(CompanyDistributionActivity screen, int field, Calendar day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The OK button passes the picked day to the screen's listener; the idle lets the field
        // update.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void clear(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 50 ms (about fifteen seconds). A last idle and assert then make a
        // timeout fail the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
