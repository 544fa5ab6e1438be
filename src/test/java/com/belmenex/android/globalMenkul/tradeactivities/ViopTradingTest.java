/*
 * Drives the VIOP trading screens under Robolectric against the trading and configuration servers
 * started in setUp, and checks both what each screen shows and what the server saved. Every test
 * begins logged in: setUp starts and resets the servers, runs the phone config task and logs in,
 * and logOut clears the SessionManager and SessionInfo singletons that the screens share.
 * Robolectric does not run a started activity on its own. The helpers therefore read the intent a
 * screen started, build that activity themselves, tap pickers or confirmation buttons and hand
 * results back with receiveResult. Background work is awaited by idling the main looper in
 * idleUntil.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.alrerio.common.ViopStrings;
import app.network.task.GlobalPhoneConfigTask;
import app.network.task.OrderSubmitTask;
import app.trade.model.ServiceResult;
import app.trade.model.SessionMode;
import app.trade.model.TradeSession;
import app.trading.model.TickSpec;
import order.Contract;
import order.Validity;
import session.SessionInfo;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.FeedServer;
import stubs.server.StaticConfigServer;
import stubs.server.TradeServer;

/** VIOP futures and options trading through the screens, against the trading-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViopTradingTest {
    /**
     * Robolectric's application for the current test; it is the context for every Intent and for
     * the config task.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The stand-ins' nearest index future. */
    private static final String NEAR = FeedServer.dated("F_XU030{1}");

    /**
     * The order matters. The servers must be up before the config task runs, the config must be
     * loaded before login, and the servers are reset so that tests can read saved orders by index
     * starting at 0.
     */
    @Before
    public void setUp() throws Exception {
        DefaultApplication.online = true;
        StaticConfigServer.start();
        StaticConfigServer.setPublished(true);
        TradeServer.start();
        TradeServer.reset();
        // A one-element array, because a lambda may only capture effectively final locals but
        // still needs to report the task's answer.
        boolean[] configured = new boolean[1];
        new GlobalPhoneConfigTask(app, value -> configured[0] = value).execute();
        // The task answers through a callback posted to the main looper, so the looper has to be
        // pumped until that callback sets the flag.
        idleUntil(() -> configured[0]);
        // Cleared here so that tests can wait for it to turn true again once the order screen has
        // loaded its contract list.
        SessionManager.getInstance().flagged = false;
        login();
    }

    @After
    public void logOut() {
        SessionManager.getInstance().setAccounts(null);
        SessionInfo.getInstance().clear();
    }

    /** Logs in to trading with the HCP ECHO call and sets up the session as TradeLogin does after it. */
    private static void login() throws Exception {
        // Holders that the login callback fills in; the test thread reads them after idleUntil
        // sees a result.
        ServiceResult[] result = new ServiceResult[1];
        TradeSession[][] accounts = new TradeSession[1][];
        new OrderSubmitTask(false, TradeServer.CUSTOMER_NO, TradeServer.USER, TradeServer.PASSWORD, (r, o, sessions) -> {
            accounts[0] = sessions;
            result[0] = r;
        }).execute(new String[0]);
        idleUntil(() -> result[0] != null);
        // Login must report result code 1 before the session is filled in; otherwise setUp fails
        // here rather than in a later screen.
        assertEquals(1, result[0].getResultCode());
        SessionManager manager = SessionManager.getInstance();
        manager.setAccounts(null);
        // The account list from the login callback; getCustomerCode, getAccountCode and the
        // selected account below are read from it, so this must run before SessionInfo.init.
        manager.setAccounts(accounts[0]);
        manager.setLoggedIn(true);
        // Gives SessionInfo the same customer, account, key and label that SessionManager now
        // holds, so screens that read either one agree.
        SessionInfo.getInstance().init(manager.getCustomerCode(), manager.getAccountCode(), manager.getSessionKey(),
                manager.getSelectedAccount().getLabel());
    }

    /**
     * Polls up to 300 times: each round runs the main looper's pending tasks and then sleeps 30 ms
     * so background threads can post their results, about 9 s in all. A final idle and assert fail
     * the test if the condition never became true.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and its load tasks have been kicked off.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the given one started next, started as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the oldest recorded start and fails if it was for another class, so a screen that
        // opened the wrong activity is caught here.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Opens the picker the screen started for the request code, taps the first row that fits and hands its answer back. */
    private static Activity pick(Activity from, int requestCode, Predicate<Object> row) throws Exception {
        // Each picker is identified by its request code; a mismatch means the screen started a
        // different picker than the caller expected.
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // The activity class is loaded by name from the intent, because callers only know the
        // request code and not which picker class answers it.
        Activity picker = start(Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class),
                request.intent);
        ListView list = picker.findViewById(R.id.list);
        int position = 0;
        // Scans from the top and stops at the first row the predicate accepts, so when rows are
        // duplicated the earliest one is tapped.
        while (!row.test(list.getAdapter().getItem(position))) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        // Delivers the picker's result code and intent to the calling screen's onActivityResult,
        // the step Android would take when the picker finished.
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /**
     * Items are compared through toString, so callers can pass a plain string or a model object
     * whose text matches the spinner row. Returns -1 when no row matches.
     */
    private static int indexOf(Spinner spinner, Object item) {
        for (int position = 0; position < spinner.getCount(); position++) {
            if (spinner.getAdapter().getItem(position).toString().equals(item.toString())) {
                return position;
            }
        }
        return -1;
    }

    private static void choose(Spinner spinner, Object item) {
        // The spinner's items are collected only for the failure message, so a missing choice
        // shows what was offered.
        ArrayList<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i));
        }
        assertTrue(item + " not in " + items, indexOf(spinner, item) >= 0);
        spinner.setSelection(indexOf(spinner, item));
        // The selection listener is posted rather than called directly, so the looper is idled to
        // let dependent spinners refill before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int row, int view) {
        // Each screen row is an included layout that reuses child ids such as etRight, so the row
        // is looked up first and the view inside it second.
        return ((TextView) screen.findViewById(row).findViewById(view)).getText().toString();
    }

    private static void type(Activity screen, int row, int view, String value) {
        ((EditText) screen.findViewById(row).findViewById(view)).setText(value);
    }

    private static void click(Activity screen, int row, int view) {
        screen.findViewById(row).findViewById(view).performClick();
        // Idled so that the click's posted work, for example a price step, has landed before the
        // caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms on the confirmation screen the given one opened, hands its result back and returns the answer shown. */
    private static String confirm(Activity from, Class<? extends Activity> type) throws Exception {
        IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        Activity confirmation = start(type, request.intent);
        // Remembered so that the wait below can tell the server's answer apart from any dialog
        // that was already open.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        confirmation.findViewById(R.id.btnTamam).performClick();
        // A ProgressDialog is itself an AlertDialog, so while the request runs the latest alert
        // dialog can be the progress spinner. The wait skips it and holds out for a new, showing
        // message dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The neutral button closes the answer dialog before the result is handed back.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The confirmation's own result code goes back with an empty Intent, which is enough for
        // the calling screen to react, for example by finishing.
        shadowOf(from).receiveResult(request.intent, shadowOf(confirmation).getResultCode(), new Intent());
        return message;
    }

    @Test
    public void menuOpensTheViopScreensAndLoadsTheContractList() throws Exception {
        ViopTransactionsActivity menu = start(ViopTransactionsActivity.class, new Intent(app, ViopTransactionsActivity.class));
        ListView list = menu.findViewById(R.id.list);
        // Expected screens in menu-row order; row i must start screens[i].
        Class<?>[] screens = {ViopNewOrderActivity.class, ViopOrderManagementActivity.class, ViopPositionsActivity.class,
                ViopCollateralActivity.class, ViopRealizedOrdersActivity.class, TimeSelectionActivity.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each click records one start, and getNextStartedActivityForResult consumes it, so
            // the starts are checked in order without leftovers.
            shadowOf(list).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }

        // the order screen loads the contracts: VIOP_GETFILIST joined with the symbol master file
        shadowOf(list).performItemClick(0);
        // Starting the order screen loads the contracts; flagged turning true marks that the load
        // has finished.
        next(menu, ViopNewOrderActivity.class);
        idleUntil(() -> SessionManager.getInstance().flagged);
        ArrayList<String> symbols = new ArrayList<>();
        for (TickSpec leg : ViopStrings.cache.get("FUTURES").getLegs()) {
            symbols.add(leg.getSymbolText());
        }
        // The near and next index futures and an equity future must all be present among the
        // futures legs.
        assertTrue(symbols.toString(), symbols.containsAll(Arrays.asList(NEAR, FeedServer.dated("F_XU030{2}"), FeedServer.dated("F_THYAO{1}"))));
        assertEquals(0, ViopStrings.cache.get("OPTION").getLegs().size());
        // Reads the cached contract's tick data; the assertions pin price group 1201, tick size
        // 0.25, and price limits that surround the 13295.25 close used by the order tests.
        TickSpec contract = TradeActivity.findTickSpec(NEAR);
        assertEquals("1201", contract.getPriceGroup());
        assertEquals(0.25, contract.getTickSize(), 0);
        assertTrue(contract.getLowerLimit() < 13295.25 && contract.getUpperLimit() > 13295.25);

        // an account without VIOP rights sees the message and leaves
        SessionManager.getInstance().getSelectedAccount().setActive(false);
        ViopTransactionsActivity refused = start(ViopTransactionsActivity.class, new Intent(app, ViopTransactionsActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TradeServer.SUBACCOUNT_VIOP + " " + TradeActivity.texts[198][BaseActivity.languageIndex],
                shadowOf(dialog).getMessage().toString());
        // The positive button must close the screen, not just the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void futuresAndConditionalOrdersAreCheckedConfirmedAndSaved() throws Exception {
        ViopNewOrderActivity screen = start(ViopNewOrderActivity.class, new Intent(app, ViopNewOrderActivity.class));
        idleUntil(() -> SessionManager.getInstance().flagged);
        Button send = screen.findViewById(R.id.btnTamam);
        // Opening the contract dialog and cancelling it leaves no contract chosen, so the send
        // below must start nothing.
        screen.findViewById(R.id.rowStock).performClick();
        ShadowDialog.getLatestDialog().cancel();
        type(screen, R.id.rowQuantity, R.id.etRight, "1");
        send.performClick(); // no contract chosen: nothing happens
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // contract dialog: group, underlying, contract
        screen.findViewById(R.id.rowStock).performClick();
        Dialog contracts = ShadowDialog.getLatestDialog();
        // The market spinner is chosen by the cached FUTURES object, which choose matches through
        // its toString.
        choose((Spinner) contracts.findViewById(R.id.marketSpinner), ViopStrings.cache.get("FUTURES"));
        Spinner underlying = contracts.findViewById(R.id.stockSpinner);
        Spinner contract = contracts.findViewById(R.id.contractSpinner);
        // Choosing an underlying refills the contract spinner, so underlyings are tried in turn
        // until the near future appears among its contracts.
        for (int i = 0; i < underlying.getCount() && indexOf(contract, NEAR) < 0; i++) {
            choose(underlying, underlying.getAdapter().getItem(i));
        }
        choose(contract, NEAR);
        contracts.findViewById(R.id.contractListOkBTN).performClick();
        // the price ladder comes in: a buy starts at the best offer, one tick over the close
        idleUntil(() -> text(screen, R.id.rowPrice, R.id.etRightPrice).equals("13295.50"));
        assertEquals(NEAR, text(screen, R.id.rowStock, R.id.tvRight));

        // Account picker, request code 31; each row is a String array with the account label at
        // index 1.
        screen.findViewById(R.id.rowAccountNo).performClick();
        pick(screen, 31, row -> ((String[]) row)[1].equals(TradeServer.SUBACCOUNT_VIOP));
        assertEquals(TradeServer.SUBACCOUNT_VIOP, SessionManager.getInstance().getSelectedAccount().getLabel());
        assertEquals(TradeServer.SUBACCOUNT_VIOP, text(screen, R.id.rowAccountNo, R.id.tvRight));

        // an index future may trade in the evening session: the choice is offered and goes with the order
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sessionView).getVisibility());
        screen.findViewById(R.id.sessionView).performClick();
        Dialog session = ShadowDialog.getLatestDialog();
        choose((Spinner) session.findViewById(R.id.sessionSpinner), SessionMode.AfterHours);
        session.findViewById(R.id.btnSessionDialogOk).performClick();
        assertEquals("Akşam", text(screen, R.id.rowTradingSession, R.id.tvRight));

        // A zero quantity is refused with an alert before any confirmation starts; the alert is
        // dismissed to get it out of the way of later steps.
        type(screen, R.id.rowQuantity, R.id.etRight, "0");
        send.performClick();
        assertEquals(TradeActivity.texts[28][BaseActivity.languageIndex],
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(screen, R.id.rowQuantity, R.id.etRight, "2");

        // 13295.1 is not a multiple of the 0.25 tick, so send is refused with a toast.
        type(screen, R.id.rowPrice, R.id.etRightPrice, "13295.1");
        send.performClick();
        assertEquals("Emir Fiyatı 0.25 TL'nin katları olabilir", ShadowToast.getTextOfLatestToast());
        // Stepping from 13295.1: decrease lands on the tick below, 13295.00, and increase then
        // adds one tick, giving 13295.25.
        click(screen, R.id.rowPrice, R.id.btnDecrease);
        assertEquals("13295.00", text(screen, R.id.rowPrice, R.id.etRightPrice));
        click(screen, R.id.rowPrice, R.id.btnIncrease);
        assertEquals("13295.25", text(screen, R.id.rowPrice, R.id.etRightPrice));
        // The price-list picker, request code 24, offers price strings; 13295.00 is chosen back.
        click(screen, R.id.rowPrice, R.id.btnShowPrices);
        pick(screen, 24, price -> price.equals("13295.00"));
        assertEquals("13295.00", text(screen, R.id.rowPrice, R.id.etRightPrice));

        // Order type picker (code 22) takes Contract rows and validity picker (code 21) takes
        // Validity rows. Choosing TAR makes the end-date row appear.
        screen.findViewById(R.id.rowOrderType).performClick();
        pick(screen, 22, type -> ((Contract) type).getCode().equals("LMT"));
        screen.findViewById(R.id.rowValidity).performClick();
        pick(screen, 21, validity -> ((Validity) validity).getCode().equals("TAR"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rowEndDate).getVisibility());
        screen.findViewById(R.id.rowEndDate).performClick();
        // The end date is set seven days ahead through the date picker; the saved
        // TransactionEndDate must start with it in dd.MM.yyyy form.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 7);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a limit order with an empty price is refused with a message, nothing is confirmed
        type(screen, R.id.rowPrice, R.id.etRightPrice, "");
        send.performClick();
        assertEquals("Emir Fiyatı giriniz", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        type(screen, R.id.rowPrice, R.id.etRightPrice, "13295.00");

        send.performClick();
        // A successful send shows the reference-number text, finishes the order screen and opens
        // order management.
        assertTrue(confirm(screen, ViopNewOrderConfirmationActivity.class).contains("Referans numaranız"));
        assertTrue(screen.isFinishing());
        assertEquals(ViopOrderManagementActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Map<String, String> saved = TradeServer.viopOrders().get(0);
        // The saved fields are joined into one string so a single assertion shows them all: long,
        // 2 units, 13295.00, LMT, TAR, active and session type 2 after the evening choice.
        assertEquals("Uzun 2 13295.00 LMT TAR ACTIVE 2", saved.get("ShortLong") + " " + saved.get("Units") + " "
                + saved.get("Price") + " " + saved.get("OrdType") + " " + saved.get("TimeInForce") + " "
                + saved.get("TransStatusName") + " " + saved.get("SessionType"));
        assertTrue(saved.get("TransactionEndDate").startsWith(new SimpleDateFormat("dd.MM.yyyy").format(end.getTime())));

        // a conditional order: sell when the best bid falls to the trigger
        Intent sell = new Intent(app, ViopNewOrderActivity.class);
        // Sell extras for one lot, with the contract given together with its underlying in
        // parentheses.
        ViopNewOrderActivity.putOrderExtras(app, sell, false, NEAR + " (XU030)", 1, 0);
        ViopNewOrderActivity stop = start(ViopNewOrderActivity.class, sell);
        // A sell starts from the other side of the ladder, at 13295.25.
        idleUntil(() -> text(stop, R.id.rowPrice, R.id.etRightPrice).equals("13295.25"));
        stop.findViewById(R.id.rowOrderType).performClick();
        pick(stop, 22, type -> ((Contract) type).getCode().equals("SLM"));
        // The activation-price row only appears for the SLM order type; its price list uses
        // request code 30.
        assertEquals(View.VISIBLE, stop.findViewById(R.id.rowActivationPrice).getVisibility());
        click(stop, R.id.rowActivationPrice, R.id.btnShowPrices);
        pick(stop, 30, price -> price.equals("13250.00"));
        assertEquals("13250.00", text(stop, R.id.rowActivationPrice, R.id.etRightPrice));
        stop.findViewById(R.id.conditionalPriceDescTV).performClick();
        IntentForResult detail = shadowOf(stop).getNextStartedActivityForResult();
        // The condition detail screen is built from the intent the stop screen started, so its
        // result can be handed back below.
        ConditionalDetailActivity condition = start(ConditionalDetailActivity.class, detail.intent);
        choose((Spinner) condition.findViewById(R.id.contractPriceTypeSpinner), "Son İşlem");
        ((EditText) condition.findViewById(R.id.orderConditionalPriceET)).setText("13200.10");
        condition.findViewById(R.id.btnTamam).performClick();
        assertEquals("Şart Fiyatı 0.25 TL'nin katları olabilir", ShadowToast.getTextOfLatestToast());
        ((EditText) condition.findViewById(R.id.orderConditionalPriceET)).setText("13200,00"); // decimal comma
        condition.findViewById(R.id.btnTamam).performClick();
        shadowOf(stop).receiveResult(detail.intent, shadowOf(condition).getResultCode(), shadowOf(condition).getResultIntent());
        assertEquals("13200.00", text(stop, R.id.rowActivationPrice, R.id.etRightPrice));

        stop.findViewById(R.id.btnTamam).performClick();
        assertTrue(confirm(stop, ViopNewOrderConfirmationActivity.class).contains("Referans numaranız"));
        saved = TradeServer.viopOrders().get(1);
        // The second saved order: short, 1 unit at 13295.25, SLM, condition price 13200.00,
        // trigger type code 2D and the trigger instrument name.
        assertEquals("Kısa 1 13295.25 SLM 13200.00 2D " + NEAR, saved.get("ShortLong") + " " + saved.get("Units") + " "
                + saved.get("Price") + " " + saved.get("Order_Type") + " " + saved.get("PriceCondition") + " "
                + saved.get("TriggerPriceTypeCode") + " " + saved.get("TriggerFinInstName"));
    }

    /** Places a one-day limit order from the order screen: at the ladder price, or one tick lower (it then waits). */
    private void placeOrder(boolean buy, int quantity, boolean tickLower) throws Exception {
        Intent intent = new Intent(app, ViopNewOrderActivity.class);
        // Extras for a buy or sell of the near future, with no underlying suffix on the contract
        // text.
        ViopNewOrderActivity.putOrderExtras(app, intent, buy, NEAR, quantity, 0);
        ViopNewOrderActivity screen = start(ViopNewOrderActivity.class, intent);
        // Waits until the ladder has filled in a starting price, so any tick step starts from a
        // real price.
        idleUntil(() -> text(screen, R.id.rowPrice, R.id.etRightPrice).length() > 0);
        if (tickLower) {
            // One tick below the ladder price; the tests rely on such an order waiting rather than
            // filling at once.
            click(screen, R.id.rowPrice, R.id.btnDecrease);
        }
        screen.findViewById(R.id.btnTamam).performClick();
        String answer = confirm(screen, ViopNewOrderConfirmationActivity.class);
        assertTrue(answer, answer.contains("Referans numaranız"));
    }

    private static void menu(Activity screen, int button) {
        // Opens the screen's options dialog and taps the given button in it.
        screen.findViewById(R.id.btnSecenek).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void ordersAreListedByStatusModifiedAndCancelled() throws Exception {
        // Two orders: one lot that fills at once, and two lots one tick lower that wait.
        placeOrder(true, 1, false); // fills at once
        placeOrder(true, 2, true); // waits at the best bid
        ViopOrderManagementActivity orders = start(ViopOrderManagementActivity.class,
                new Intent(app, ViopOrderManagementActivity.class));
        ListView list = orders.findViewById(R.id.lvOrderList);
        // The first load shows one row; the filter buttons then show the filled order (quantity 1)
        // under btn1, nothing yet under btn2, and the waiting order under btn0.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        orders.findViewById(R.id.btn1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, ((app.trading.model.Order) list.getAdapter().getItem(0)).getQuantity());
        orders.findViewById(R.id.btn2).performClick();
        assertEquals(0, list.getAdapter().getCount());
        orders.findViewById(R.id.btn0).performClick();
        // The order's symbol field serves as its transaction id; the saved order's TransactionId
        // must match it after the change.
        String id = ((app.trading.model.Order) list.getAdapter().getItem(0)).getSymbol();

        shadowOf(list).performItemClick(0);
        ViopOrderDetailsActivity details = next(orders, ViopOrderDetailsActivity.class);
        assertTrue(((ListView) details.findViewById(R.id.list)).getAdapter().getCount() > 10);
        // btn1 in the details menu opens modification, prefilled with the current quantity of 2.
        menu(details, R.id.btn1);
        ViopOrderModifyActivity modify = next(details, ViopOrderModifyActivity.class);
        assertEquals("2", text(modify, R.id.rowNewQuantity, R.id.etRight));
        // Quantity 0 and then an empty limit price are each refused with an alert.
        type(modify, R.id.rowNewQuantity, R.id.etRight, "0");
        modify.findViewById(R.id.btnTamam).performClick();
        assertEquals(TradeActivity.texts[128][BaseActivity.languageIndex],
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(modify, R.id.rowNewQuantity, R.id.etRight, "3");
        type(modify, R.id.rowNewPriceLimit, R.id.etRightPrice, "");
        modify.findViewById(R.id.btnTamam).performClick();
        assertEquals(TradeActivity.texts[34][BaseActivity.languageIndex],
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // peek leaves the record in place; the latest start must not be the modify confirmation,
        // because the refusal stopped before confirming.
        assertNotEquals(ViopOrderModifyConfirmationActivity.class.getName(), // no confirmation on top of the started screens
                shadowOf(modify).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // 13295.25 stepped down one tick is 13295.00; the saved second order must now have 3 units
        // at that price and still be active.
        type(modify, R.id.rowNewPriceLimit, R.id.etRightPrice, "13295.25");
        click(modify, R.id.rowNewPriceLimit, R.id.btnDecrease);
        modify.findViewById(R.id.btnTamam).performClick();
        assertTrue(confirm(modify, ViopOrderModifyConfirmationActivity.class).contains("başarıyla"));
        Map<String, String> saved = TradeServer.viopOrders().get(1);
        assertEquals(id + " 3 13295.00 ACTIVE", saved.get("TransactionId") + " " + saved.get("Units") + " "
                + saved.get("Price") + " " + saved.get("TransStatusName"));

        // btn0 in the details menu cancels through its own confirmation screen; the server then
        // marks the order CANCEL_ORDER.
        menu(details, R.id.btn0);
        assertTrue(confirm(details, ViopOrderCancelConfirmationActivity.class).contains("başarıyla"));
        assertEquals("CANCEL_ORDER", TradeServer.viopOrders().get(1).get("TransStatusName"));
        // After the title-button reload the cancelled order is no longer in the default list, and
        // the btn2 filter now shows it.
        orders.findViewById(R.id.tradePageTitleBtn).performClick(); // reloads
        idleUntil(() -> list.getAdapter().getCount() == 0);
        orders.findViewById(R.id.btn2).performClick();
        assertEquals(id, ((app.trading.model.Order) list.getAdapter().getItem(0)).getSymbol());
    }

    @Test
    public void positionsDailyTransactionsCollateralAndDates() throws Exception {
        ViopPositionsActivity positions = start(ViopPositionsActivity.class, new Intent(app, ViopPositionsActivity.class));
        ListView list = positions.findViewById(R.id.lvAccountSummary);
        // One open position is expected, and its details list has 6 rows.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        ViopPositionDetailsActivity position = next(positions, ViopPositionDetailsActivity.class);
        assertEquals(6, ((ListView) position.findViewById(R.id.list)).getAdapter().getCount());
        // The sell button opens an order for the position's contract. The buy flag must be false;
        // its default is true, so a missing extra fails too.
        position.findViewById(R.id.btnSat).performClick();
        Intent order = shadowOf(position).getNextStartedActivityForResult().intent;
        assertEquals(NEAR, order.getStringExtra("TAG_CONTRACT"));
        assertTrue(!order.getBooleanExtra("ISBUYACTIVE", true));

        // One lot sold at the ladder price fills at once and so appears as the single row of the
        // daily transactions list.
        placeOrder(false, 1, false); // fills at the best bid
        ViopRealizedOrdersActivity daily = start(ViopRealizedOrdersActivity.class, new Intent(app, ViopRealizedOrdersActivity.class));
        ListView rows = daily.findViewById(R.id.lvAccountSummary);
        idleUntil(() -> rows.getAdapter().getCount() == 1);
        shadowOf(rows).performItemClick(0);
        ViopRealizedOrderDetailsActivity row = next(daily, ViopRealizedOrderDetailsActivity.class);
        assertTrue(((ListView) row.findViewById(R.id.list)).getAdapter().getCount() >= 7);

        ViopCollateralActivity collateral = start(ViopCollateralActivity.class, new Intent(app, ViopCollateralActivity.class));
        ListView values = collateral.findViewById(R.id.list);
        // The collateral screen lists 14 values. The first, Takastaki Teminat, must equal the
        // entry of that name in the selected account's settings.
        idleUntil(() -> values.getAdapter().getCount() == 14);
        app.trading.model.NamedValue first = (app.trading.model.NamedValue) values.getAdapter().getItem(0);
        assertEquals("Takastaki Teminat", first.getName());
        assertEquals(SessionManager.getInstance().getSelectedAccount().getSettings().getEntries().get("Takastaki Teminat"), first);

        TimeSelectionActivity dates = start(TimeSelectionActivity.class, new Intent(app, TimeSelectionActivity.class));
        dates.findViewById(R.id.startTimeRL).performClick();
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked start date must be shown in dd.MM.yyyy form, and Done must finish the screen.
        start.updateDate(2026, Calendar.MARCH, 5);
        start.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05.03.2026", ((TextView) dates.findViewById(R.id.startTimeTV)).getText().toString());
        dates.findViewById(R.id.timeSelectionDone).performClick();
        assertTrue(dates.isFinishing());
    }
}
