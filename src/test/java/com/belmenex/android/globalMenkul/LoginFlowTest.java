/*
 * Walks through the app's opening screens under Robolectric, with local test servers for static
 * config, agreements, the feed, SOAP login and trading. Each test runs the launcher, follows the
 * Intent it starts to Login, and then builds each further started activity by hand from its
 * Intent. Robolectric does not launch those activities itself. Background work is awaited with
 * waitUntil, which idles the main looper and polls a condition for about 15 s. Session statics are
 * cleared before each test, and any DataService created is stopped afterwards through
 * FeedProtocolTest.stopServices.
 */
package com.belmenex.android.globalMenkul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.activities.GlobalAgreementActivity;
import com.belmenex.android.globalMenkul.activities.KurumLoginActivity;
import com.belmenex.android.globalMenkul.activities.Login;
import com.belmenex.android.globalMenkul.activities.Markets;
import com.belmenex.android.globalMenkul.activities.News;
import com.belmenex.android.globalMenkul.activities.PersonalPage;
import com.belmenex.android.globalMenkul.activities.StarterActivity;
import com.belmenex.android.globalMenkul.activities.UserAgreementActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.tradeactivities.TradeMain;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AgreementServer;
import stubs.server.FeedServer;
import stubs.server.SoapServer;
import stubs.server.StaticConfigServer;
import stubs.server.TradeServer;

/** Agreements, broker login, login bootstrap and the tab bar, through the screens as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private ServiceController<DataService> service;

    @Before
    public void start() throws Exception {
        StaticConfigServer.start();
        AgreementServer.start();
        FeedServer.start();
        // A null key and secret make each test start with no session.
        BaseActivity.sessionKey = null;
        BaseActivity.sessionSecret = null;
    }

    @After
    public void stopService() throws Exception {
        FeedProtocolTest.stopServices(service);
    }

    @Test
    public void firstRunShowsDownloadedAgreementThenPrivacyPdf() throws Exception {
        // With no agreement_seen preference, the first screen Login starts is the user agreement.
        Login login = startApp();
        Intent next = waitForStartedActivity(login);
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, next).setup().get();
        TextView text = agreement.findViewById(R.id.tvCustomerAgreement);
        // The agreement text arrives in the background, so the test polls until the view holds
        // some text.
        waitUntil(() -> text.getText().length() > 0);

        // the text is kept in the database with today's date as its version
        LocalDatabase db = new LocalDatabase(context);
        // File 1 holds the downloaded text and MMInfo row 9 holds today's date string as its
        // version; the next test depends on that row.
        assertEquals(text.getText().toString(), new String(db.getFile(1)));
        assertEquals(NetworkUtils.getDateString(), db.getRow("MMInfo", 9)[1]);
        db.close();

        agreement.findViewById(R.id.btnDone).performClick();
        // Done returns 908, sets agreement_seen, writes 1 to MMInfo row 8 and then starts the PDF
        // agreement screen.
        assertEquals(908, shadowOf(agreement).getResultCode());
        assertTrue(prefs.getBoolean("agreement_seen", false));
        assertEquals("1", new LocalDatabase(context).getRow("MMInfo", 8)[1]);
        next = shadowOf(agreement).getNextStartedActivity();
        assertEquals(GlobalAgreementActivity.class.getName(), next.getComponent().getClassName());

        GlobalAgreementActivity pdf = Robolectric.buildActivity(GlobalAgreementActivity.class, next).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog is the progress dialog shown while the PDF loads; once it closes, no
        // toast may have appeared.
        waitUntil(() -> !progress.isShowing());
        assertNull(ShadowToast.getLatestToast());
        // Back leaves the PDF screen open; only the done button finishes it and sets the
        // agreementKey preference.
        pdf.onBackPressed();
        assertFalse(pdf.isFinishing());
        pdf.findViewById(R.id.btn_done).performClick();
        assertTrue(pdf.isFinishing());
        assertTrue(prefs.getBoolean(BaseActivity.agreementKey, false));
    }

    @Test
    public void todaysStoredAgreementIsShownAndDeclineClosesTheApp() throws Exception {
        LocalDatabase db = new LocalDatabase(context);
        db.padTables();
        db.updateFile(1, "stored text".getBytes());
        // A stored date equal to today's makes the screen show the stored file text, as the
        // assertion below checks.
        db.updateRow("MMInfo", 9, LocalDatabase.infoColumns, new String[]{NetworkUtils.getDateString()});
        db.close();
        Login login = startApp();
        Intent next = waitForStartedActivity(login);
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, next).setup().get();
        assertEquals("stored text", ((TextView) agreement.findViewById(R.id.tvCustomerAgreement)).getText().toString());

        agreement.findViewById(R.id.btnCancel).performClick();
        // Decline returns 909, and Login, given that result, finishes itself with 900.
        assertEquals(909, shadowOf(agreement).getResultCode());
        shadowOf(login).receiveResult(next, 909, null);
        assertTrue(login.isFinishing());
        assertEquals(900, shadowOf(login).getResultCode());
    }

    @Test
    public void brokerLoginChecksEmptyFieldsAndDelayedModeDropsTheKey() throws Exception {
        // The preference skips the user agreement, so Login starts the broker login screen first.
        prefs.edit().putBoolean("agreement_seen", true).commit();
        LocalDatabase db = new LocalDatabase(context);
        db.padTables();
        // MMInfo row 14 holds the stored key; it is set to 0 here and must read EMPITY after the
        // delayed choice.
        db.updateRow("MMInfo", 14, LocalDatabase.infoColumns, new String[]{"0"});
        db.close();
        Login login = startApp();
        Intent next = waitForStartedActivity(login);
        KurumLoginActivity broker = Robolectric.buildActivity(KurumLoginActivity.class, next).setup().get();

        ((EditText) broker.findViewById(R.id.etHesapNo)).setText("12345");
        ((EditText) broker.findViewById(R.id.etUserName)).setText("user");
        // The password field is left empty, so login shows the loginError toast and the screen
        // stays open.
        broker.findViewById(R.id.btnLogin).performClick();
        assertEquals(context.getString(R.string.loginError), ShadowToast.getTextOfLatestToast());
        assertFalse(broker.isFinishing());

        // The delayed button returns 35, sets sessionKey to "0" and resets the stored key row.
        broker.findViewById(R.id.btnDelayed).performClick();
        assertEquals(35, shadowOf(broker).getResultCode());
        assertEquals("0", BaseActivity.sessionKey);
        assertEquals("EMPITY", new LocalDatabase(context).getRow("MMInfo", 14)[1]);
    }

    @Test
    public void brokerLoginStoresSessionKeyAndPicksAccount() throws Exception {
        SoapServer.start();
        prefs.edit().putBoolean("agreement_seen", true).commit();
        Login login = startApp();
        Intent next = waitForStartedActivity(login);
        KurumLoginActivity broker = Robolectric.buildActivity(KurumLoginActivity.class, next).setup().get();
        ((EditText) broker.findViewById(R.id.etHesapNo)).setText(TradeServer.CUSTOMER_NO);
        ((EditText) broker.findViewById(R.id.etUserName)).setText(TradeServer.USER);
        ((EditText) broker.findViewById(R.id.etPassword)).setText(" " + TradeServer.PASSWORD + " ");
        broker.findViewById(R.id.btnLogin).performClick();

        // two sub-accounts: the chooser; the second one is picked
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ListView accounts = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Item 1 is the second sub-account, which must be SUBACCOUNT_EQUITY; the screen then
        // finishes with 36.
        accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 1);
        assertEquals(36, shadowOf(broker).getResultCode());
        assertTrue(broker.isFinishing());
        assertEquals(TradeServer.SUBACCOUNT_EQUITY, SessionManager.getInstance().getSelectedAccount().getLabel());
        // The secret must be the one SoapServer pairs with the issued key, and the two are stored
        // in MMInfo rows 14 and 15.
        assertEquals(SoapServer.secretOf(BaseActivity.sessionKey), BaseActivity.sessionSecret);
        LocalDatabase db = new LocalDatabase(context);
        assertEquals(BaseActivity.sessionKey, db.getRow("MMInfo", 14)[1]);
        assertEquals(BaseActivity.sessionSecret, db.getRow("MMInfo", 15)[1]);
        db.close();
        // Given 36, Login asks for the DataService to be started.
        shadowOf(login).receiveResult(next, 36, null);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void loginLoadsMarketsAndSymbolListThenOpensPersonalPage() throws Exception {
        prefs.edit().putBoolean("agreement_seen", true).commit();
        FeedServer.clearRequests();
        Login login = startApp();
        Intent next = waitForStartedActivity(login);
        // Delayed mode skips the credentials. Given 35, Login requests the service, and
        // startRequestedService creates it from that request.
        Robolectric.buildActivity(KurumLoginActivity.class, next).setup().get().findViewById(R.id.btnDelayed).performClick();
        shadowOf(login).receiveResult(next, 35, null);
        startRequestedService();

        // Once markets and the symbol list are loaded, Login starts PersonalPage and finishes.
        assertEquals(PersonalPage.class.getName(), waitForStartedActivity(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(DefaultApplication.initialized);
        // cmd 60 with the broker code, then cmd 70 without a checksum, both without a session key
        String prefix = "Tip-60;0;;0;0" + (BaseActivity.languageIndex + 1) + BaseActivity.deviceId + ";";
        // Only the command-60 prefix is checked; the broker code after it is not.
        assertTrue(FeedServer.awaitRequest(prefix, 0));
        assertTrue(FeedServer.awaitRequest("Tip-70;0;;0;0" + (BaseActivity.languageIndex + 1) + BaseActivity.deviceId + ";;0;", 0));
        LocalDatabase db = new LocalDatabase(context);
        // MMInfo row 3 must hold exactly eight uppercase hex digits.
        assertTrue(db.getRow("MMInfo", 3)[1].matches("[0-9A-F]{8}"));
        assertEquals("BIST Pay Piyasasi", db.getSymbol("THYAO").getMarketName());
        db.close();
    }

    @Test
    public void marketScreenTabBarTickerAndUpdateDialog() throws Exception {
        // These statics are set before the screen is built; activeTab 1 makes Markets the current
        // tab.
        DefaultApplication.online = true;
        BaseActivity.activeTab = 1;
        BaseActivity.lastStatus = 3;
        Markets markets = Robolectric.buildActivity(Markets.class).setup().get();
        CustomTabView tabs = markets.findViewById(R.id.customTabView);
        Class<?>[] targets = {PersonalPage.class, Markets.class, News.class, TradeMain.class};
        // Tabs 0, 2 and 3 each start their screen with exactly FLAG_ACTIVITY_CLEAR_TOP and record
        // the tab in BaseActivity.activeTab.
        for (int tab : new int[]{0, 2, 3}) {
            tabs.getChildAt(tab).performClick();
            Intent intent = shadowOf(markets).getNextStartedActivity();
            assertEquals(targets[tab].getName(), intent.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
            assertEquals(tab, BaseActivity.activeTab);
        }
        // the same tab again opens nothing
        tabs.getChildAt(1).performClick();
        assertNull(shadowOf(markets).getNextStartedActivity());

        TickerView ticker = markets.findViewById(R.id.tickerV);
        markets.onIndexedRows(new int[]{2, 52, 0}, new String[]{"THYAO", "320.00", "%0.39"});
        // After the row update, 500 ms of looper time lets the ticker measure its text and move
        // its scroll offset past 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(ticker.totalWidth > 0);
        assertTrue(ticker.scrollOffset > 0);

        // packet 12 other than 1: the update dialog that can't be dismissed
        markets.onLoginResult(2);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof BaseActivity.VersionUpdateDialog && update.isShowing());
        // The message is entry 25 of translations in the current language.
        assertEquals(BaseActivity.translations[25][BaseActivity.languageIndex],
                ((TextView) update.findViewById(R.id.msgTv)).getText().toString());
    }

    /** Runs the launcher activity and returns the Login screen it opens. */
    private Login startApp() throws Exception {
        Activity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        return Robolectric.buildActivity(Login.class, waitForStartedActivity(starter)).setup().get();
    }

    /** Creates the service the screen asked for, as Android would. */
    private void startRequestedService() throws InterruptedException {
        // Stops any service an earlier test left running before creating the one Login requested.
        FeedProtocolTest.stopServices(null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        service = Robolectric.buildService(DataService.class, intent).create();
    }

    /**
     * Polls until the activity has started another one and returns that Intent; the one-element
     * array carries it out of the lambda.
     */
    static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s. Each round first idles the main looper, so
        // callbacks posted from other threads run before the condition is checked.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }
}
