/*
 * Calls the library's public entry points under Robolectric against the REST and MQTT servers in
 * stubs.server: initialization and token renewal, REST queries checked against what the server
 * computed, parameter checks, the news manager and the MQTT streams. Callback APIs are turned into
 * blocking waits. init and Reply put each outcome on a queue polled for up to 30 s, Events counts
 * bus posts with semaphores, and waitFor polls a condition. The library keeps its state in
 * singletons and the realm store, so each test runs an init first, and later calls use the token,
 * discovery data and reference tables that init left behind.
 */
package com.belmenex.dumrul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static stubs.server.FeedRest.DAYS;

import app.protocol.Report;
import app.protocol.SecurityInfo;
import app.protocol.message.model.AnalyticsMessage;
import app.protocol.message.model.DepthMessage;
import app.protocol.message.model.StatsMessage;
import com.belmenex.dumrul.eventbus.MessengerDisconnectEvent;
import com.belmenex.dumrul.eventbus.RefreshNewsListEvent;
import com.belmenex.dumrul.mqtt.MtxMqttConnectionManager;
import com.belmenex.dumrul.mqtt.NewsManager;
import com.belmenex.dumrul.mqtt.request.SubscriptionRequest;
import com.belmenex.dumrul.mqtt.response.RequestType;
import com.belmenex.dumrul.realm.DumrulRealmHelper;
import com.belmenex.dumrul.rest.RestManager;
import com.belmenex.dumrul.rest.exception.AuthenticationException;
import com.belmenex.dumrul.rest.exception.InitializationException;
import com.belmenex.dumrul.rest.exception.InitializationStep;
import com.belmenex.dumrul.rest.exception.ServerException;
import com.belmenex.dumrul.rest.listener.ResponseListener;
import com.belmenex.dumrul.rest.model.Bar;
import com.belmenex.dumrul.rest.model.BarPeriodType;
import com.belmenex.dumrul.rest.model.MarketCategory;
import com.belmenex.dumrul.rest.model.Member;
import com.belmenex.dumrul.rest.model.News;
import com.belmenex.dumrul.rest.model.NewsLanguage;
import com.belmenex.dumrul.rest.model.PriceDistribution;
import com.belmenex.dumrul.rest.model.akd.Akd;
import com.belmenex.dumrul.rest.model.akd.AgentInfo;
import com.google.gson.JsonParser;
import com.google.protobuf.MessageLite;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.server.FeedBroker;

/** The library through its public calls, against the stubs/ REST and MQTT stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DumrulLibraryTest {

    /**
     * The broker is started once for the whole class; every test's MQTT traffic and published news
     * go through it.
     */
    @BeforeClass
    public static void servers() throws Exception {
        FeedBroker.start();
    }

    /**
     * Builds options whose discovery address ends in the given file name, so tests choose a good
     * or a missing discovery document by name.
     */
    static DumrulManagerOptions options(String user, String password, String disco) {
        DumrulManagerOptions options = new DumrulManagerOptions();
        options.setDiscoUrl("https://api.feedhost.example/" + disco);
        options.setAuthUrl("https://api.feedhost.example/login");
        options.setMtxUserId(user);
        options.setMtxUserPassword(password);
        return options;
    }

    /** Runs init (or initBasic) and returns null on completion, else the reported failure. */
    static InitializationException init(boolean basic, DumrulManagerOptions options) throws Exception {
        // The listener may be called on another thread, so its outcome is passed through a queue:
        // the string done on success, the exception on failure.
        BlockingQueue<Object> result = new LinkedBlockingQueue<>();
        DumrulInitListener listener = new DumrulInitListener() {
            @Override
            public void onInitComplete() {
                result.add("done");
            }

            @Override
            public void onInitFail(InitializationException exception) {
                result.add(exception);
            }
        };
        if (basic) {
            DumrulManager.INSTANCE.initBasic(options, listener);
        } else {
            DumrulManager.INSTANCE.init(options, listener);
        }
        // Waits up to 30 s; a missing outcome fails the test instead of blocking forever. Success
        // maps to null and failure to the exception.
        Object outcome = result.poll(30, TimeUnit.SECONDS);
        assertNotNull("init did not finish", outcome);
        return outcome instanceof InitializationException ? (InitializationException) outcome : null;
    }

    static void fullInit() throws Exception {
        assertNull(init(false, options("DEMO-KEY", "DEMO-SECRET", "disco.json")));
    }

    /** Collects one REST answer: the value, or the failure message and cause. */
    static class Reply<T> implements ResponseListener<T> {
        /**
         * A success is stored as a one-element array and a failure as a two-element array, so the
         * length tells which arrived. A Reply can be reused for several calls, and each read takes
         * the oldest answer.
         */
        final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(T response) {
            answers.add(new Object[]{response});
        }

        @Override
        public void onFail(String errorMessage, Throwable throwable) {
            answers.add(new Object[]{errorMessage, throwable});
        }

        @SuppressWarnings("unchecked")
        T value() throws InterruptedException {
            // Fails if the call failed, printing the message and cause, or if nothing came within
            // 30 s.
            Object[] answer = answers.poll(30, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            assertEquals("failed: " + Arrays.toString(answer), 1, answer.length);
            return (T) answer[0];
        }

        /**
         * Expects a failure with exactly this message and returns its cause for type checks.
         */
        Throwable failure(String message) throws InterruptedException {
            Object[] answer = answers.poll(30, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            assertEquals(2, answer.length);
            assertEquals(message, answer[0]);
            return (Throwable) answer[1];
        }
    }

    /**
     * Sleeps 50 ms between checks, up to 300 times (about 15 s), without touching the looper; it
     * is for state changed by library background threads.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @Test
    public void fullInitFillsTheReferenceStore() throws Exception {
        fullInit();
        // Eight active symbols are stored; OLDCO is absent and GRNAV has symbol type V. The EQ
        // list must come back in exactly the asserted order.
        assertEquals(8, DumrulRealmHelper.getActiveSymbols().size());
        assertNull(DumrulRealmHelper.getSymbol("OLDCO"));
        assertEquals("V", DumrulRealmHelper.getSymbol("GRNAV").getSymbolType());
        assertEquals(Arrays.asList("AKBNK", "ASELS", "GARAN", "THYAO"), symbolCodes(DumrulRealmHelper.getSymbolsByMarketCode("EQ")));
        // Sectors arrive after init completes, so they are polled for; the exchanges and markets
        // checked next are read directly.
        waitFor("reference tables", () -> DumrulRealmHelper.getSectors().size() == 3);
        assertEquals(2, DumrulRealmHelper.getExchanges().size());
        assertEquals("Indices", DumrulRealmHelper.getMarketByMarketCode("IDX").getDescription());
        assertEquals(2, DumrulRealmHelper.getMarketViopByMarketCode("OPT").getMarketId());
        assertEquals("GRM Securities", DumrulRealmHelper.getMemberByMemberCode("GRM").getShortName());
        assertNotNull(DumrulRealmHelper.getSymbolListLastModifiedDate());
        // The discovery JSON kept after init must have an mqtt object with a news entry.
        assertNotNull(DumrulManager.INSTANCE.getTopach().getAsJsonObject("mqtt").get("news"));
        MarketCategory bist = DumrulManager.INSTANCE.getMarketCategories().get(0);
        assertEquals("/BIST/EQ", bist.getSubCategory().get(0).getUrlPath());
        assertTrue(bist.getSubCategory().get(0).getSymbolList().contains("GARAN"));
    }

    private static List<String> symbolCodes(List<com.belmenex.dumrul.rest.model.Symbol> symbols) {
        return symbols.stream().map(com.belmenex.dumrul.rest.model.Symbol::getSymbolCode).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void initBasicRenewsAnExpiringTokenAndReportsEachFailingStep() throws Exception {
        // SHORT-KEY's tokens live 30 s, inside the one-minute renewal margin
        assertNull(init(true, options("SHORT-KEY", "SHORT-SECRET", "disco.json")));
        // The first token and its remaining life: more than 20 and at most 30 s.
        String first = DumrulManager.INSTANCE.getToken();
        long secondsLeft = (DumrulManager.INSTANCE.getExpDate().getTimeInMillis() - System.currentTimeMillis()) / 1000;
        assertTrue(secondsLeft > 20 && secondsLeft <= 30);
        Reply<List<Member>> members = new Reply<>();
        // This REST call comes after init, with the token inside the renewal margin, so it must
        // get a new token first; the token afterwards differs from the first.
        new RestManager().requestAkdMemberList(members);
        assertEquals(7, members.value().size());
        assertNotEquals(first, DumrulManager.INSTANCE.getToken());

        // A wrong password fails at GET_TOKEN with a ServerException carrying HTTP 401.
        InitializationException e = init(false, options("DEMO-KEY", "wrong", "disco.json"));
        assertEquals(InitializationStep.GET_TOKEN, e.getInitializationStep());
        assertEquals(401, ((ServerException) e.getCause()).getHttpResponseCode());
        // NOAKD credentials also fail at GET_TOKEN, but with an AuthenticationException as the
        // cause.
        e = init(true, options("NOAKD-KEY", "NOAKD-SECRET", "disco.json"));
        assertEquals(InitializationStep.GET_TOKEN, e.getInitializationStep());
        assertTrue(e.getCause() instanceof AuthenticationException);
        // A discovery file the server does not have fails at GET_DISCOVERY, after the token step.
        e = init(false, options("DEMO-KEY", "DEMO-SECRET", "missing.json"));
        assertEquals(InitializationStep.GET_DISCOVERY, e.getInitializationStep());
    }

    @Test
    public void restCallsReturnWhatTheServerComputed() throws Exception {
        assertNull(init(true, options("DEMO-KEY", "DEMO-SECRET", "disco.json")));
        RestManager rest = new RestManager();

        Reply<Akd> akd = new Reply<>();
        // Agent data for the first two trading days; the answer must echo the range it was asked
        // for.
        rest.requestAkd(akd, "GARAN", DAYS[0], DAYS[1], null);
        Akd range = akd.value();
        assertEquals(DAYS[0], range.getStart());
        assertEquals(DAYS[1], range.getEnd());
        // The rest bucket's bid percentage plus each top bidder's percentage must total 100,
        // within 0.1, and every top bidder must have a positive net quantity.
        double bidPercent = range.getTops().getRest().getBid().getNetPercent();
        for (AgentInfo agent : range.getTops().getBid()) {
            assertTrue(agent.getNetQuantity() > 0);
            bidPercent += agent.getNetPercent();
        }
        assertEquals(100, bidPercent, 0.1);
        // With no dates and the extra argument 3, the answer covers the last trading day and lists
        // three totals.
        rest.requestAkd(akd, "GARAN", null, null, "3");
        Akd lastDay = akd.value();
        assertEquals(DAYS[2], lastDay.getStart());
        assertEquals(3, lastDay.getTops().getTotal().size());

        // one day's lots, counted by price and by a daily bar
        Reply<List<PriceDistribution>> prices = new Reply<>();
        rest.requestPriceDistrubition(prices, "THYAO", DAYS[1], DAYS[1]);
        // A day's lot count is the sum of ask, bid and undirected quantity over its price levels;
        // the daily bar for that day must report the same volume.
        long lots = 0;
        for (PriceDistribution p : prices.value()) {
            lots += p.getAskQuantity() + p.getBidQuantity() + p.getUndirectedQuantity();
        }
        Reply<List<Bar>> bars = new Reply<>();
        rest.requestBarData(bars, "THYAO", BarPeriodType.ONE_DAY, DAYS[0], DAYS[2]);
        List<Bar> days = bars.value();
        assertEquals(3, days.size());
        assertEquals(DAYS[1] + " 00:00", days.get(1).getDate());
        assertEquals(lots, days.get(1).getVolume());
        // Hourly bars for the last day start at 10:00, and each bar's open lies between its low
        // and high, with the low not above the close.
        rest.requestBarData(bars, "THYAO", BarPeriodType.ONE_HOUR, DAYS[2], null);
        List<Bar> hours = bars.value();
        assertEquals(DAYS[2] + " 10:00", hours.get(0).getDate());
        for (Bar bar : hours) {
            assertTrue(bar.getLow() <= bar.getOpen() && bar.getOpen() <= bar.getHigh() && bar.getLow() <= bar.getClose());
        }

        Reply<List<String>> symbols = new Reply<>();
        // The VIOP futures category holds a single contract symbol.
        rest.requestMarketSymbolList(symbols, "/VIOP/FUT");
        assertEquals(Collections.singletonList("F_XU0301227"), symbols.value());

        Reply<String> qid = new Reply<>();
        Reply<List<News>> page = new Reply<>();
        // News is read in two steps: the first request yields a query id, then requestNews reads
        // page 0 of 20 with it. The same two Reply objects are reused for the daily query below.
        rest.requestRelatedNews(qid, NewsLanguage.TURKISH, "AKBNK");
        rest.requestNews(page, "true", 0, 20, qid.value());
        List<News> related = page.value();
        assertFalse(related.isEmpty());
        for (News news : related) {
            assertTrue(news.getHeadline().startsWith("AKBNK"));
        }
        // A KAP item is published first, and its returned id must appear among today's news; every
        // daily item must carry today's date.
        String today = FeedBroker.publishNews("KAP");
        rest.requestDailyNews(qid, NewsLanguage.TURKISH);
        rest.requestNews(page, "true", 0, 20, qid.value());
        List<News> daily = page.value();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        assertTrue(daily.stream().anyMatch(n -> n.getId().equals(today)));
        for (News news : daily) {
            assertTrue(news.getDate().startsWith(date));
        }
    }

    @Test
    public void parameterChecksRefuseBadInput() throws Exception {
        assertNull(init(true, options("DEMO-KEY", "DEMO-SECRET", "disco.json")));
        RestManager rest = new RestManager();
        Reply<Akd> akd = new Reply<>();
        // An empty symbol, a null argument, a slashed date, a dotted end date and a null bar
        // symbol must each fail with the message Hatalı parametre. The first two must also have an
        // IllegalArgumentException as the cause.
        rest.requestAkd(akd, "", "2026-12-09", "2026-12-10", null);
        assertTrue(akd.failure("Hatalı parametre") instanceof IllegalArgumentException);
        Reply<List<PriceDistribution>> prices = new Reply<>();
        rest.requestPriceDistrubition(prices, null);
        assertTrue(prices.failure("Hatalı parametre") instanceof IllegalArgumentException);
        Reply<List<Bar>> bars = new Reply<>();
        rest.requestBarData(bars, "GARAN", BarPeriodType.ONE_DAY, "2026/12/09", null);
        bars.failure("Hatalı parametre");
        rest.requestBarData(bars, "GARAN", BarPeriodType.ONE_DAY, "2026-12-09", "11.12.2026");
        bars.failure("Hatalı parametre");
        rest.requestBarData(bars, null, BarPeriodType.ONE_DAY, "2026-12-09", null);
        bars.failure("Hatalı parametre");
        // an ill-formed end drops the whole range: the server answers for the last trading day
        rest.requestAkd(akd, "GARAN", "2026-12-09", "2026-12", null);
        // Asked with a malformed end date, the answer starts on DAYS[2], the last of the three
        // days.
        assertEquals(DAYS[2], akd.value().getStart());
    }

    /** Counts the events the library posts on the default bus. */
    public static class Events {
        final Semaphore refreshes = new Semaphore(0);
        final Semaphore disconnects = new Semaphore(0);

        @Subscribe
        public void onRefresh(RefreshNewsListEvent event) {
            refreshes.release();
        }

        @Subscribe
        public void onDisconnect(MessengerDisconnectEvent event) {
            disconnects.release();
        }
    }

    @Test
    public void newsPagesSearchCategoriesAndLiveNews() throws Exception {
        fullInit();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            NewsManager news = NewsManager.INSTANCE;
            // Starting Turkish news posts a refresh with a first page of 20; previousNews posts
            // another and adds older items.
            news.init("TR");
            assertTrue(events.refreshes.tryAcquire(30, TimeUnit.SECONDS));
            assertEquals(20, news.getNewsList().size());
            news.previousNews();
            assertTrue(events.refreshes.tryAcquire(30, TimeUnit.SECONDS));
            assertTrue(news.getNewsList().size() > 20);
            for (News item : news.getNewsList()) {
                assertEquals("TR", item.getLanguage());
            }

            // A search for THYAO enters search mode and keeps only headlines containing it. The
            // one-letter search T leaves search mode and brings back the 20-item list.
            news.search("THYAO");
            assertTrue(events.refreshes.tryAcquire(30, TimeUnit.SECONDS));
            assertTrue(news.isInSearchMode());
            assertFalse(news.getNewsList().isEmpty());
            for (News item : news.getNewsList()) {
                assertTrue(item.getHeadline().contains("THYAO"));
            }
            news.search("T");
            assertTrue(events.refreshes.tryAcquire(30, TimeUnit.SECONDS));
            assertFalse(news.isInSearchMode());
            assertEquals(20, news.getNewsList().size());

            // The category filter keeps only KAP items.
            news.setCategoryList(Collections.singletonList("KAP"));
            assertTrue(events.refreshes.tryAcquire(30, TimeUnit.SECONDS));
            for (News item : news.getNewsList()) {
                assertEquals(Collections.singletonList("KAP"), item.getCategory());
            }
            // Published news is only received once the library has subscribed to the news topic,
            // so the subscription is awaited before publishing.
            waitFor("news subscription", () -> FeedBroker.subscribers("mx/news/all") > 0);
            String skipped = FeedBroker.publishNews("ECONOMY");
            // The ECONOMY item is outside the KAP filter: the KAP item must be first and the
            // skipped one not second.
            String live = FeedBroker.publishNews("KAP");
            assertTrue(events.refreshes.tryAcquire(30, TimeUnit.SECONDS));
            assertEquals(live, news.getNewsList().get(0).getId());
            assertNotEquals(skipped, news.getNewsList().get(1).getId());
        } finally {
            // Unregistered in finally so the default bus does not keep this instance after a
            // failure.
            EventBus.getDefault().unregister(events);
        }
    }

    static class Stream implements com.belmenex.dumrul.mqtt.listener.MtxStreamListener {
        /**
         * Messages from the MQTT thread queue up with their topics; next takes the oldest and
         * checks the topic it came on.
         */
        final BlockingQueue<Object[]> messages = new LinkedBlockingQueue<>();

        @Override
        public void onMessageArrived(String topic, boolean userTopic, MessageLite message) {
            messages.add(new Object[]{topic, message});
        }

        MessageLite next(String topic) throws InterruptedException {
            Object[] m = messages.poll(30, TimeUnit.SECONDS);
            assertNotNull("nothing on " + topic, m);
            assertEquals(topic, m[0]);
            return (MessageLite) m[1];
        }
    }

    @Test
    public void streamsDeliverParsedMessagesPerTopicAndMessengerCommandsAct() throws Exception {
        fullInit();
        MtxMqttConnectionManager mqtt = MtxMqttConnectionManager.INSTANCE;
        Stream symbol = new Stream();
        Stream trade = new Stream();
        Stream depth = new Stream();
        Stream analytics = new Stream();
        Stream stats = new Stream();
        // Kept in a variable because the same request object is needed to unsubscribe later.
        SubscriptionRequest symbolRequest = new SubscriptionRequest(RequestType.MXSYMBOLUPDATE, new String[]{"GARAN"}, symbol);
        mqtt.sendRequest(symbolRequest);
        // an exception topic for symbols with a given underlying: THYAO has none and keeps the default topic
        DumrulManager.INSTANCE.getTopach().getAsJsonObject("mqtt").getAsJsonObject("trade").getAsJsonObject("E")
                .add("exception", JsonParser.parseString("{\"code\":\"underlying\",\"value\":[\"XU030\"]}"));
        mqtt.sendRequest(new SubscriptionRequest(RequestType.MXTRADE, new String[]{"THYAO"}, trade));
        mqtt.sendRequest(new SubscriptionRequest(RequestType.MXDEPTH, new String[]{"AKBNK"}, depth));
        mqtt.sendRequest(new SubscriptionRequest(RequestType.COMPUTEDVALUES, new String[]{"GRNAV"}, analytics));
        mqtt.sendRequest(new SubscriptionRequest(RequestType.MXSTATSHIGH, new String[]{"high"}, stats));
        assertEquals("GARAN", ((Report) symbol.next("mx/symbol/GARAN")).getTitle());
        assertEquals("EQ", ((SecurityInfo) trade.next("mx/trade/THYAO")).getMarket());
        DepthMessage row = (DepthMessage) depth.next("mx/depth/AKBNK");
        assertTrue(row.getBidPrice() < row.getAskPrice());
        // Computed values for GRNAV arrive on the warrant analytics topic. The same request for
        // GARAN is rejected at once with IllegalArgumentException.
        assertEquals("GRNAV", ((AnalyticsMessage) analytics.next("mx/analytics/warrant/GRNAV")).getSymbol());
        assertNotNull(((StatsMessage) stats.next("mx/stats/high")).getSymbol());
        assertThrows(IllegalArgumentException.class,
                () -> mqtt.sendRequest(new SubscriptionRequest(RequestType.COMPUTEDVALUES, new String[]{"GARAN"}, analytics)));

        // Unsubscribing the symbol request must drop the GARAN subscription on the broker and
        // leave the THYAO trade subscription in place.
        mqtt.unsubscribe(symbolRequest);
        waitFor("unsubscribed", () -> FeedBroker.subscribers("mx/symbol/GARAN") == 0);
        assertEquals(1, FeedBroker.subscribers("mx/trade/THYAO"));

        // A METAUPDATE command from the broker must update the stored description of GARAN.
        FeedBroker.command("METAUPDATE", "Garanti renamed", "GARAN");
        waitFor("symbol updated", () -> "Garanti renamed".equals(DumrulRealmHelper.getSymbol("GARAN").getDescription()));

        Events events = new Events();
        mqtt.startListeningMessenger(events);
        try {
            // A DISCONNECT command must post a disconnect event and close every connection to the
            // broker. The listener is removed in finally.
            FeedBroker.command("DISCONNECT", "maintenance", "");
            assertTrue(events.disconnects.tryAcquire(30, TimeUnit.SECONDS));
            waitFor("connections closed", () -> FeedBroker.connectedClients() == 0);
        } finally {
            mqtt.stopListeningMessenger(events);
        }
    }
}
