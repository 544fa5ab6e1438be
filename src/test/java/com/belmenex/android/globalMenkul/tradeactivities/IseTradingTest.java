/*
 * Drives the equity trading screens end to end under Robolectric against the stub servers. Each
 * test builds real activities from intents, types into their views and clicks them, then follows
 * the intent each screen started to the next screen, handing results back the way Android would.
 * Setup starts the stub servers, resets the trading server and runs the phone config task to
 * completion. It also seeds two symbol rows into the local database so the stock pickers have
 * something to list. Orders the screens sent are read back through TradeServer, and the helpers at
 * the end poll the main looper because server answers arrive from background threads.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.broker.remote.HcpRequestBuilder;
import app.instrument.ErrorMessages;
import app.network.task.GlobalPhoneConfigTask;
import app.trade.model.QueryType;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;

import java.net.HttpURLConnection;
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
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;
import stubs.server.TradeServer;

/** Equity trading through the screens as the app joins them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class IseTradingTest {
    /**
     * Application context used to build every intent and the local database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() throws Exception {
        // The stubs are started before the reset. Every later order count assumes the trading
        // server starts the test empty.
        StandIns.startAll();
        TradeServer.reset();
        DefaultApplication.online = true;
        // Clears the accounts so that no session left by an earlier test reaches the screens; the
        // first test relies on starting logged out.
        SessionManager.getInstance().setAccounts(null);
        // The callback runs off the test thread, so a one-element array is the flag the lambda
        // sets and waitUntil polls; if it never turns true, the wait fails after its 300 rounds.
        boolean[] done = new boolean[1];
        new GlobalPhoneConfigTask(context, value -> done[0] = value).execute();
        waitUntil(() -> done[0]);
        // the symbol rows the market-data login stores, as the feed sends them
        Vector<String[]> symbols = new Vector<>();
        // Fields follow the feed's row order; the first field ("GARAN") is the code the pickers
        // match, the order extras carry and the order lists show.
        symbols.add(new String[]{"GARAN", "GARANTI BANKASI", "BIST Pay Piyasasi", "2", "111", "T. GARANTI BANKASI A.S.", "S", "GARAN.E"});
        symbols.add(new String[]{"AKBNK", "AKBANK", "BIST Pay Piyasasi", "2", "111", "AKBANK T.A.S.", "S", "AKBNK.E"});
        LocalDatabase db = new LocalDatabase(context);
        db.insertSymbols(symbols);
        db.close();
    }

    /**
     * The order screen opened while logged out finishes and starts the login screen. The test
     * follows that path through an empty login, a wrong password, a correct login and the account
     * picker. It then checks the saved order is replayed, and logs out from the main menu.
     */
    @Test
    public void traderLogsInFromTheOrderScreenPicksAnAccountAndLogsOut() throws Exception {
        Intent order = new Intent(context, IseNewOrderActivity.class);
        IseNewOrderActivity.putOrderExtras(context, order, true, "GARAN", 10, 0);
        Activity orderScreen = start(order);
        // start skips resuming a screen that already finished in onCreate, so the order screen is
        // checked as finishing and its started login intent is still queued.
        assertTrue(orderScreen.isFinishing());
        TradeLogin login = (TradeLogin) start(nextStarted(orderScreen));

        click(login, R.id.btnLogin);
        // With all fields empty the screen shows the login-error toast and sends nothing.
        assertEquals(login.getString(R.string.loginError), ShadowToast.getTextOfLatestToast());

        type(login, R.id.etHesapNo, TradeServer.CUSTOMER_NO);
        type(login, R.id.etUserName, TradeServer.USER);
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.btnLogin);
        // The server's rejection ends up in the screen's message field; polling for any text waits
        // for the answer without depending on its wording.
        waitUntil(() -> login.message.length() > 0);
        assertFalse(SessionManager.getInstance().isLoggedIn());

        type(login, R.id.etPassword, TradeServer.PASSWORD);
        click(login, R.id.btnLogin);
        Intent pick = nextStarted(login);
        assertEquals(AccountSelectionActivity.class.getName(), pick.getComponent().getClassName());
        Activity accounts = start(pick);
        ListView list = accounts.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second account, the one whose label must be SUBACCOUNT_EQUITY once the
        // result reaches the login screen.
        clickRow(list, 1);
        returnResult(login, pick, accounts);
        assertEquals(TradeServer.SUBACCOUNT_EQUITY, SessionManager.getInstance().getSelectedAccount().getLabel());
        assertTrue(BaseActivity.sessionKey.length() > 1);

        // After the account is chosen, the login screen starts the order screen it was opened for,
        // carrying the stock from putOrderExtras.
        Intent replay = nextStarted(login);
        assertEquals(IseNewOrderActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("GARAN", replay.getStringExtra("STOCK"));

        TradeMain main = (TradeMain) start(new Intent(context, TradeMain.class));
        ListView menu = main.findViewById(R.id.list);
        // The main menu lists 8 rows while logged in and 5 after logout, so the adapter is rebuilt
        // from the session state.
        assertEquals(8, menu.getAdapter().getCount());
        main.findViewById(R.id.btnSecenek).performClick();
        // btnSecenek opens the options dialog, and its positive button logs out; idle() runs the
        // work that click posts.
        AlertDialog logout = (AlertDialog) ShadowDialog.getLatestDialog();
        logout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertEquals(5, menu.getAdapter().getCount());
    }

    /**
     * Menu rows are reached by index: 1 is the portfolio summary, 2 the stock menu, 0 the instant
     * summary and 7 account information. The main screen stays alive throughout, and each
     * nextStarted(main) takes the next intent it queued, so the order of clicks and reads must
     * match.
     */
    @Test
    public void portfolioBalanceSummaryAndAccountInformationShowTheAccount() throws Exception {
        logIn();
        TradeMain main = (TradeMain) start(new Intent(context, TradeMain.class));
        ListView menu = main.findViewById(R.id.list);

        // positions by section with totals; paging the columns; a stock row opens its details
        clickRow(menu, 1);
        Activity summary = start(nextStarted(main));
        ListView positions = summary.findViewById(R.id.lvAccountSummary);
        // The adapter is only set once the server answers, so the wait checks for null before
        // counting more than 8 rows.
        waitUntil(() -> positions.getAdapter() != null && positions.getAdapter().getCount() > 8);
        View section = positions.getAdapter().getView(1, null, positions);
        assertTrue(shows(section, "Hisse"));
        // The header's first column is remembered so that, after tradeRightBtn pages the columns,
        // a newly built header row must show different text.
        String firstColumn = text(section, R.id.portfolioSectionText2);
        // both sub-accounts' stocks (the show-all setting), their total, the contract section, the portfolio total
        assertEquals(3, rowShowing(positions, "GARAN"));
        assertEquals(5, rowShowing(positions, "Tutar"));
        assertEquals(6, rowShowing(positions, "Sözleşme"));
        assertEquals(9, rowShowing(positions, "Toplam Portföy"));
        click(summary, R.id.tradeRightBtn);
        assertFalse(firstColumn.equals(text(positions.getAdapter().getView(1, null, positions), R.id.portfolioSectionText2)));
        // The row is found by its text rather than a fixed index, then opens the stock detail
        // screen, whose buy button starts an order for that stock.
        clickRow(positions, rowShowing(positions, "GARAN"));
        Activity item = start(nextStarted(summary));
        click(item, R.id.btnAl);
        Intent buy = nextStarted(item);
        assertEquals(IseNewOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("GARAN", buy.getStringExtra("STOCK"));

        // balance detail with the day's trade limit (GET-TRADE-LIMIT-BY-TYPE)
        clickRow(menu, 2);
        Activity stockMenu = start(nextStarted(main));
        clickRow(stockMenu.findViewById(R.id.list), 3);
        Activity balance = start(nextStarted(stockMenu));
        ListView balanceRows = balance.findViewById(R.id.lvBalanceDetail);
        // Exactly 8 rows once the balance answer is in; row 6 is the usable intraday trade limit.
        waitUntil(() -> balanceRows.getAdapter().getCount() == 8);
        assertTrue(shows(balanceRows.getAdapter().getView(6, null, balanceRows), "Kullan\u0131labilir G\u00fcni\u00e7i \u0130\u015flem Limiti"));

        // instant summary (INSTANT-POSITION-SUMMARY) with the VIOP collateral row
        clickRow(menu, 0);
        Activity instant = start(nextStarted(main));
        ListView instantRows = instant.findViewById(R.id.list);
        // Exactly 13 rows; row 3 is the collateral-at-clearing row.
        waitUntil(() -> instantRows.getAdapter().getCount() == 13);
        assertTrue(shows(instantRows.getAdapter().getView(3, null, instantRows), "Takastaki Teminat"));

        // account information, joined to the menu row "Portföy - Özet"
        clickRow(menu, 7);
        Activity information = start(nextStarted(main));
        ListView informationRows = information.findViewById(R.id.list);
        waitUntil(() -> informationRows.getAdapter().getCount() == 6);
        // Row 0 pairs the label in tvLeft with a value in tvRight that must not be empty.
        View total = informationRows.getAdapter().getView(0, null, informationRows);
        assertEquals("Toplam Portföy", text(total, R.id.tvLeft));
        assertFalse(text(total, R.id.tvRight).isEmpty());
    }

    /**
     * Menu row 5 opens the report accordion, whose buttons appear only after the report list
     * loads.
     */
    @Test
    public void strategyReportOpensInTheViewer() throws Exception {
        logIn();
        TradeMain main = (TradeMain) start(new Intent(context, TradeMain.class));
        clickRow(main.findViewById(R.id.list), 5);
        Activity reports = start(nextStarted(main));
        ViewGroup accordion = reports.findViewById(R.id.svAccordion);
        // Waiting for the wanted button to exist keeps the taps from running before the accordion
        // is filled.
        waitUntil(() -> button(accordion, "Sabah Notu") != null);
        // Another section's button is tapped first; only the next tap has to start the viewer.
        button(accordion, "Günlük Bülten").performClick();
        button(accordion, "Sabah Notu").performClick();
        Activity viewer = start(nextStarted(reports));
        assertEquals("Sabah Notu", ((TextView) viewer.findViewById(R.id.pageTitle)).getText().toString());
        // The web view is checked through the URL it last loaded, which must end with the report
        // file address carrying the report's ID.
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl()
                .endsWith("https://reports.brokerage.example/GetFile.aspx?ID=1001"));
    }

    /**
     * One buy is sent straight to the server, then a chain order is attached to it from the
     * tracking screen. The chain order is then modified, repriced together with the sells, and
     * cancelled. TradeServer.chainOrders() records each step.
     */
    @Test
    public void chainOrderIsAddedToAWaitingOrder() throws Exception {
        logIn();
        sendOrder("GARAN", "10", "130.0");
        Intent tracking = new Intent(context, IseOrderManagementActivity.class);
        Activity orders = listed(tracking, 1);
        ListView list = orders.findViewById(R.id.lvOrderList);
        // The order's notes hold the transaction id, which the server must store as the chain
        // order's ParentTransactionId.
        String main = orderAt(list, 0);
        // Row menu button 7 starts the order screen with isChainOrder set.
        menu(list, 0, 7);
        Intent chainRequest = nextStarted(orders);
        assertTrue(chainRequest.getBooleanExtra("isChainOrder", false));
        IseNewOrderActivity screen = (IseNewOrderActivity) start(chainRequest);
        EditText price = screen.findViewById(R.id.rowPrice).findViewById(R.id.etRightPrice);
        // The screen prefills the price from the server once the answer arrives, so the typed
        // price must go in only after 132.40 shows.
        waitUntil(() -> price.getText().toString().equals("132.40"));
        ((EditText) screen.findViewById(R.id.rowQuantity).findViewById(R.id.etRight)).setText("10");
        price.setText("135.00");
        click(screen, R.id.btnTamam);
        Intent confirm = nextStarted(screen);
        Activity confirmation = start(confirm);
        confirm(confirmation, "Referans");
        returnResult(screen, confirm, confirmation);
        assertTrue(screen.isFinishing());

        // Exactly one chain record: it names the main order as parent, with DEBIT as its side.
        List<Map<String, String>> chain = TradeServer.chainOrders();
        assertEquals(1, chain.size());
        assertEquals(main, chain.get(0).get("ParentTransactionId"));
        assertEquals("DEBIT", chain.get(0).get("DebitCredit"));

        // the chain order is listed after the main one; modify it (EQ_CHAINORDER_UPDATE), then cancel it (EQ_ORDER_DELETE)
        orders = listed(tracking, 2);
        list = orders.findViewById(R.id.lvOrderList);
        menu(list, 1, 1);
        Activity modify = start(nextStarted(orders));
        ((EditText) modify.findViewById(R.id.rowNewPrice).findViewById(R.id.etRightPrice)).setText("136.00");
        click(modify, R.id.btnTamam);
        confirm(start(nextStarted(modify)), "Zincir emir");
        chain = TradeServer.chainOrders();
        // Each change adds a record: the modify is at index 1 with 136.00, the mass reprice at
        // index 2 with 137.00.
        assertEquals("136.00", chain.get(1).get("Price"));
        // a mass reprice of the sells reaches the chain order too
        orders = listed(tracking, 2);
        list = orders.findViewById(R.id.lvOrderList);
        // Button 4 on the chain row opens the mass reprice screen; its price field fills from the
        // server before it is overwritten.
        menu(list, 1, 4);
        Activity mass = start(nextStarted(orders));
        EditText newPrice = mass.findViewById(R.id.rowNewPrice).findViewById(R.id.etRightPrice);
        waitUntil(() -> newPrice.getText().length() > 0);
        newPrice.setText("137.00");
        click(mass, R.id.btnTamam);
        waitUntil(() -> TradeServer.chainOrders().size() == 3 && "137.00".equals(TradeServer.chainOrders().get(2).get("Price")));
        orders = listed(tracking, 2);
        list = orders.findViewById(R.id.lvOrderList);
        menu(list, 1, 0);
        confirm(start(nextStarted(orders)), "Silindi");
        // The cancel marks the latest record (index 2) as deleted rather than adding a fourth one.
        assertEquals("DeleteOrder", TradeServer.chainOrders().get(2).get("ChainStatus"));
    }

    /**
     * The order is built from the pickers: stock, then price type, then a price from the ladder
     * list, then the account. A zero quantity is refused first. After the server's answer is
     * closed, the order list shows the single stored order.
     */
    @Test
    public void stockOrderIsFilledInWithThePickersConfirmedAndListed() throws Exception {
        logIn();
        TradeMain main = (TradeMain) start(new Intent(context, TradeMain.class));
        clickRow(main.findViewById(R.id.list), 2);
        Activity stockMenu = start(nextStarted(main));
        clickRow(stockMenu.findViewById(R.id.list), 0);
        IseNewOrderActivity screen = (IseNewOrderActivity) start(nextStarted(stockMenu));

        // stock picker, then the trading server's ladder sets the buy price to the best ask
        click(screen, R.id.rowStock);
        pick(screen, "GARAN");
        EditText price = screen.findViewById(R.id.rowPrice).findViewById(R.id.etRightPrice);
        // After GARAN is picked the ladder arrives and sets the buy price to the best ask; nothing
        // is typed until 132.50 shows.
        waitUntil(() -> price.getText().toString().equals("132.50"));

        // quantity 0 is refused
        EditText quantity = screen.findViewById(R.id.rowQuantity).findViewById(R.id.etRight);
        quantity.setText("0");
        click(screen, R.id.btnTamam);
        // The refusal is compared with entry 28 of the screen's text table, in the current
        // language.
        assertEquals(TradeActivity.texts[28][BaseActivity.languageIndex], screen.message);

        // price type, a price from the ladder list, the other account
        click(screen, R.id.rowPriceType);
        pick(screen, "Limit");
        screen.findViewById(R.id.rowPrice).findViewById(R.id.btnShowPrices).performClick();
        pick(screen, "130.00");
        // Picking a ladder row writes that exact value into the price field.
        assertEquals("130.00", price.getText().toString());
        click(screen, R.id.rowAccount);
        pick(screen, TradeServer.SUBACCOUNT_EQUITY);

        quantity.setText("25");
        click(screen, R.id.btnTamam);
        Intent confirm = nextStarted(screen);
        Activity confirmation = start(confirm);
        click(confirmation, R.id.btnTamam);
        // answer() skips progress dialogs, so this is the server's reply; the neutral button
        // closes it before the result is handed back.
        AlertDialog done = answer();
        assertTrue(shadowOf(done).getMessage().toString().contains("iletildi"));
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        returnResult(screen, confirm, confirmation);

        // The server holds exactly one equity order, so the rejected zero-quantity attempt sent
        // nothing.
        List<Map<String, String>> stored = TradeServer.equityOrders();
        assertEquals(1, stored.size());
        // After the result, the order screen starts the order list, which must show the new GARAN
        // order as its only row.
        Activity orders = start(nextStarted(screen));
        ListView list = orders.findViewById(R.id.lvOrderList);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(shows(list.getAdapter().getView(0, null, list), "GARAN"));
    }


    /**
     * Three buys are sent directly: 10 and 20 at 130.0, 30 at 129.0. The waiting tab shows them,
     * and a detail view is opened. The test then cancels one order, modifies another and reprices
     * and cancels the rest together, checking the server's stored orders after each step.
     */
    @Test
    public void waitingOrdersAreListedCancelledModifiedAndChangedTogether() throws Exception {
        logIn();
        for (String units : new String[]{"10", "20", "30"}) {
            sendOrder("GARAN", units, units.equals("30") ? "129.0" : "130.0");
        }
        TradeMain main = (TradeMain) start(new Intent(context, TradeMain.class));
        clickRow(main.findViewById(R.id.list), 2);
        Activity stockMenu = start(nextStarted(main));
        clickRow(stockMenu.findViewById(R.id.list), 2);
        Intent tracking = nextStarted(stockMenu);
        Activity orders = listed(tracking, 3);
        ListView list = orders.findViewById(R.id.lvOrderList);
        // btn2 selects a tab with no rows and btn0 the one showing all three waiting orders; the
        // counts are re-read from the same adapter after each click.
        click(orders, R.id.btn2);
        assertEquals(0, list.getAdapter().getCount());
        click(orders, R.id.btn0);
        assertEquals(3, list.getAdapter().getCount());

        // details of a row, then cancel it (EQUITY-ORDER-MODIFY DELETE)
        clickRow(list, 0);
        Activity details = start(nextStarted(orders));
        ListView rows = details.findViewById(R.id.list);
        // Depending on the layout, the symbol may be in detail row 0 or 1, so either row passes.
        assertTrue(shows(rows.getAdapter().getView(0, null, rows), "GARAN") || shows(rows.getAdapter().getView(1, null, rows), "GARAN"));
        String first = orderAt(list, 0);
        menu(list, 0, 0);
        confirm(start(nextStarted(orders)), "alındı");
        // stored() finds the server record whose atp-ref equals the id taken from the row's notes.
        assertEquals("DELETED", stored(first).get("equityStatusDescription"));

        // modify the next one (EQUITY-ORDER-MODIFY REPRICE)
        orders = listed(tracking, 2);
        list = orders.findViewById(R.id.lvOrderList);
        String second = orderAt(list, 0);
        menu(list, 0, 1);
        Activity modify = start(nextStarted(orders));
        EditText modifyPrice = modify.findViewById(R.id.rowNewPrice).findViewById(R.id.etRightPrice);
        // an emptied price is refused with the price message and no confirmation opens
        modifyPrice.setText("");
        click(modify, R.id.btnTamam);
        assertEquals(TradeActivity.texts[129][BaseActivity.languageIndex], ((TradeActivity) modify).message);
        // getNextStartedActivity returns null when the empty price has queued no confirmation.
        assertNull(shadowOf(modify).getNextStartedActivity());
        modifyPrice.setText("131.00");
        click(modify, R.id.btnTamam);
        Intent request = nextStarted(modify);
        Activity modifyConfirmation = start(request);
        confirm(modifyConfirmation, "IYILESOK");
        assertEquals("131.00", stored(second).get("price"));

        // mass reprice of all GARAN buys, then mass cancel
        orders = listed(tracking, 2);
        list = orders.findViewById(R.id.lvOrderList);
        menu(list, 0, 4);
        Activity mass = start(nextStarted(orders));
        EditText newPrice = mass.findViewById(R.id.rowNewPrice).findViewById(R.id.etRightPrice);
        // The mass screen prefills 132.50 from the server; it is cleared only after that value
        // shows, or the prefill would overwrite the test's input.
        waitUntil(() -> newPrice.getText().toString().equals("132.50"));
        // an emptied price asks for a price and sends nothing
        newPrice.setText("");
        click(mass, R.id.btnTamam);
        AlertDialog ask = answer();
        assertEquals("Lütfen fiyat bilgisini giriniz.", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Index 1 still holds the modified 131.00, which shows the refused attempt sent nothing.
        assertEquals("131.00", TradeServer.equityOrders().get(1).get("price"));
        newPrice.setText("128.00");
        click(mass, R.id.btnTamam);
        // Only the two waiting orders (indices 1 and 2) take the new price, and both must arrive
        // before the next step.
        waitUntil(() -> "128.00".equals(TradeServer.equityOrders().get(2).get("price"))
                && "128.00".equals(TradeServer.equityOrders().get(1).get("price")));
        // Button 2 of the same row opens the mass cancel screen; its price field must fill before
        // the send counts.
        menu(list, 0, 2);
        Activity massCancel = start(nextStarted(orders));
        EditText unusedPrice = massCancel.findViewById(R.id.rowNewPrice).findViewById(R.id.etRightPrice);
        waitUntil(() -> unusedPrice.getText().length() > 0);
        click(massCancel, R.id.btnTamam);
        waitUntil(() -> "DELETED".equals(TradeServer.equityOrders().get(2).get("equityStatusDescription"))
                && "DELETED".equals(TradeServer.equityOrders().get(1).get("equityStatusDescription")));
    }

    /** Sends an equity buy order the way an earlier session would have (HCP EQUITY-ORDER). */
    private static void sendOrder(String symbol, String units, String price) throws Exception {
        // The request body is written by hand with CRLF line ends, then wrapped in the HCP
        // envelope with the customer, user, password and the VIOP sub-account.
        String body = "<request>\r\n<class>EQUITY-ORDER</class>\r\n<equity>" + symbol + "</equity>\r\n<buysell>A</buysell>\r\n"
                + "<units>" + units + "</units>\r\n<price>" + price + "</price>\r\n<transactionType>LMT</transactionType>\r\n"
                + "<timeInForce>GUN</timeInForce>\r\n</request>\r\n";
        HttpURLConnection connection = ErrorMessages.openConnection(QueryType.ISE, HcpRequestBuilder.buildEnvelope(true,
                TradeServer.CUSTOMER_NO, TradeServer.USER, TradeServer.PASSWORD, TradeServer.SUBACCOUNT_VIOP, "GlobalAndroid", body));
        // The answer is read as ISO-8859-9 text; a TransactionId in it shows the server accepted
        // the order.
        assertTrue(ErrorMessages.readStream(connection.getInputStream(), "ISO-8859-9").contains("TransactionId"));
    }

    /** Opens the order tracking screen and waits for its waiting-orders tab to show the count. */
    private static Activity listed(Intent tracking, int count) throws Exception {
        // Each call starts a new tracking screen, so a count is never read from a list an earlier
        // step left behind.
        Activity orders = start(tracking);
        ListView list = orders.findViewById(R.id.lvOrderList);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return orders;
    }

    private static String orderAt(ListView list, int row) {
        // Order notes carry the id that the server stores as atp-ref and that chain orders name as
        // parent.
        return ((app.trade.model2.Order) list.getAdapter().getItem(row)).getNotes();
    }

    private static Map<String, String> stored(String id) {
        // Linear search over the server's orders; null when no id matches.
        for (Map<String, String> order : TradeServer.equityOrders()) {
            if (order.get("atp-ref").equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** Opens the row menu of an order and taps its button. */
    private static void menu(ListView list, int row, int button) {
        // The row view is built fresh with getView, and tapping its columnImage opens the row menu
        // dialog.
        list.getAdapter().getView(row, null, list).findViewById(R.id.columnImage).performClick();
        idle();
        // Maps the button index to its view id, so index 7 taps btn7.
        int[] ids = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7};
        ShadowDialog.getLatestDialog().findViewById(ids[button]).performClick();
        idle();
    }

    /** Confirms on a confirmation screen and closes the server's answer. */
    private static void confirm(Activity confirmation, String answerText) throws Exception {
        click(confirmation, R.id.btnTamam);
        AlertDialog done = answer();
        // The dialog text is also the failure message, so a wrong answer shows what the server
        // said.
        assertTrue(shadowOf(done).getMessage().toString(), shadowOf(done).getMessage().toString().contains(answerText));
        done.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // The confirmation screen must finish after its answer is closed, or the caller cannot
        // hand back its result.
        assertTrue(confirmation.isFinishing());
    }

    /** Stops the market-data service a login started, as the app does when it is left. */
    @After
    public void stopDataService() {
        if (DataService.instance != null) {
            DataService.instance.onDestroy();
        }
    }

    /** Logs in through the login screen and picks the first account. */
    private void logIn() throws Exception {
        TradeLogin login = (TradeLogin) start(new Intent(context, TradeLogin.class));
        type(login, R.id.etHesapNo, TradeServer.CUSTOMER_NO);
        type(login, R.id.etUserName, TradeServer.USER);
        type(login, R.id.etPassword, TradeServer.PASSWORD);
        click(login, R.id.btnLogin);
        Intent pick = nextStarted(login);
        Activity accounts = start(pick);
        clickRow(accounts.findViewById(R.id.list), 0);
        returnResult(login, pick, accounts);
        // With an account picked, the login screen must go on to TradeMain; that queued intent is
        // consumed here so later nextStarted calls see only new ones.
        assertEquals(TradeMain.class.getName(), nextStarted(login).getComponent().getClassName());
        // the market-data service the app keeps running from its market-data login on
        if (DataService.instance == null || !DataService.instance.connected) {
            DataService service = Robolectric.buildService(DataService.class).create().get();
            waitUntil(() -> service.connected);
        }
    }

    /** Starts the picker the screen opened, taps the row showing the text and hands the result back. */
    static void pick(Activity screen, String rowText) throws Exception {
        Intent request = nextStarted(screen);
        Activity picker = start(request);
        ListView list = picker.findViewById(R.id.list);
        // rowShowing returns -1 when nothing matches, and the assert names the missing text.
        int row = rowShowing(list, rowText);
        assertTrue("no row " + rowText, row >= 0);
        clickRow(list, row);
        returnResult(screen, request, picker);
    }

    /**
     * Depth-first search for the first Button whose whole text equals the given text; it returns
     * null when there is none.
     */
    static View button(View view, String text) {
        if (view instanceof Button) {
            return ((Button) view).getText().toString().equals(text) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each row view is built fresh through getView rather than read from the list's children, so
     * rows off screen are searched too.
     */
    static int rowShowing(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exact match against any TextView in the tree, Buttons included since Button extends
     * TextView; one match anywhere is enough.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the message dialog a server answer opens (not a progress dialog). */
    static AlertDialog answer() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so progress dialogs must be excluded by name; the
        // dialog must also be showing, not just created.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 300 times, idling the main looper and sleeping 20 ms between checks, about 6
     * seconds in total; the sleep lets background threads finish, and the next idle runs what they
     * posted.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static Activity start(Intent intent) throws Exception {
        // The screen class comes from the intent's component, so any intent an activity queued can
        // be started here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            // as on Android, a screen that finishes in onCreate is not resumed
            controller.start().postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes intents off the activity's queue in the order they were
        // started, so each call consumes one.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Hands the result a finished child screen set back to the screen that started it. */
    static void returnResult(Activity parent, Intent request, Activity child) {
        // Only a finished child has set its result; its code and intent go to the parent's
        // onActivityResult with the original request.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void clickRow(ListView list, int position) {
        // The row view is built fresh, and its position doubles as the item id passed to the click
        // listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
