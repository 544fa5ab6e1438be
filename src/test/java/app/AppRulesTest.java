/*
 * Robolectric tests that pin the exact text of trading requests and the way trading replies are
 * read, then drive the new-order screen end to end. Pure tests parse hand-written XML with xml()
 * and pass it to XmlResponseHandler or the VIOP provider; status 1 means the reply was accepted
 * and 2 that it was refused, with the server text as message. Screen tests call startServers
 * first, which starts StandIns and waits for the served configuration. orderScreen then logs in
 * one account and waits until the price ladder has filled the price field. Static application
 * state such as marketMap, SessionManager accounts and SessionState is shared by all tests, so the
 * band test puts back whatever it replaced.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import app.alrerio.common.ViopStrings;
import app.broker.remote.HcpRequestBuilder;
import app.broker.remote.XmlResponseHandler;
import app.instrument.Instrument;
import app.trade.holder.OrderHolder;
import app.trade.model.ServiceResult;
import app.trade.model2.InstrumentType;
import app.trade.model2.OrderRow;
import app.trade.model2.OrderSide;
import app.trade.model2.OrderStatus;
import app.trading.model.Candle;
import holder.ValueHolder;
import order.RequestType2;

import com.belmenex.android.globalMenkul.DefaultApplication;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import app.network.task.GlobalPhoneConfigTask;
import app.trade.holder.DetailsHolder;
import app.trade.holder.GenericHolder;
import app.trade.holder.ItemHolder;
import app.trade.holder.PositionHolder;
import app.trade.holder.QuoteHolder;
import app.trade.model.PositionRow;
import app.trade.model.TradeSession;
import app.trade.model2.Branch;
import app.trade.model2.NotifyType;
import app.trade.model2.Order;
import app.trade.model2.ShortSellingStatus;
import c.d.a.a.portfolio.DateHolder;
import c.d.a.a.portfolio.PortfolioSummary;
import c.d.a.a.portfolio.SessionState;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.tradeactivities.IseNewOrderActivity;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandIns;

/**
 * Rules trading rests on: the HCP request text, reading the equity order list and the
 * VIOP replies, and the price-tick bands of the order screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	/**
	 * Encodes the literal as UTF-8 so the Turkish letters in replies reach the parser intact; a
	 * malformed literal throws and fails the test.
	 */
	private static Document xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void loginRequestCarriesCredentialsAndSubAccountZero() {
		// The whole text is compared, so every CRLF, the tag order, the fixed sub-account 0 and
		// the trailing ECHO request must match exactly.
		String text = new HcpRequestBuilder().formatRange("1234", "5678", "secret");
		assertEquals("InBoundHcp=\r\n<hcp>\r\n<login>\r\n<account-number>1234</account-number>\r\n"
				+ "<user-id>5678</user-id>\r\n<password>secret</password>\r\n"
				+ "<hcp-client-type>GlobalAndroid</hcp-client-type>\r\n<chosen-subaccount>0</chosen-subaccount>\r\n"
				+ "</login>\r\n<request>\r\n<class>ECHO</class>\r\n</request>\r\n</hcp>\r\n", text);
	}

	@Test
	public void todaysOrdersAreSortedByStatusAndKeepTheirModifyKey() throws Exception {
		// Two rows: a partly filled open order (100 ordered, 40 filled, status 1100) and a deleted
		// one (status 0000).
		Document reply = xml("<hcp><response><class>TODAYS-TRANSACTIONS</class>"
				+ "<eq-order><atp-ref>A1</atp-ref><ticker>GARAN</ticker><buy-sell>A</buy-sell>"
				+ "<order-size>100</order-size><price>12.5</price><fillunit>40</fillunit>"
				+ "<status>1100</status><equityStatusDescription>PARTIAL</equityStatusDescription></eq-order>"
				+ "<eq-order><atp-ref>A2</atp-ref><ticker>AKBNK</ticker><buy-sell>S</buy-sell>"
				+ "<order-size>10</order-size><price>8</price><fillunit>0</fillunit>"
				+ "<status>0000</status><equityStatusDescription>DELETED</equityStatusDescription></eq-order>"
				+ "</response></hcp>");
		OrderHolder holder = new OrderHolder();
		new XmlResponseHandler().appendFilterElements(reply, "", null, holder);

		// Status 1 marks the reply as read; each row lands in the holder in reply order.
		assertEquals(1, holder.getDetails().getStatus());
		OrderRow open = (OrderRow) holder.getOrders()[0];
		assertEquals(OrderStatus.WAITING, open.getStatus());
		// The atp-ref is kept as the notes value, and the modify and delete requests later send it
		// back as atp-ref.
		assertEquals("A1", open.getNotes());
		assertEquals(OrderSide.BUY, open.getSide());
		// Rate is the unfilled part: 100 ordered minus 40 filled gives 60.
		assertEquals(60, open.getRate(), 0);
		assertTrue(open.isCancelable() && open.isModifiable());
		OrderRow deleted = (OrderRow) holder.getOrders()[1];
		// A deleted order reads as CANCELED and offers no cancel, while the partial one is both
		// cancelable and modifiable.
		assertEquals(OrderStatus.CANCELED, deleted.getStatus());
		assertFalse(deleted.isCancelable());

		OrderHolder refused = new OrderHolder();
		// A reply with an unknown class and an error element is refused, and the error text is
		// passed on unchanged.
		new XmlResponseHandler().appendFilterElements(xml("<hcp><class>UNKNOWN</class><error>oturum yok</error></hcp>"), "", null, refused);
		assertEquals(2, refused.getDetails().getStatus());
		assertEquals("oturum yok", refused.getDetails().getMessage());
	}

	@Test
	public void viopOrderRepliesAreAcceptedOnlyWithAReference() throws Exception {
		String code = RequestType2.VIOP_SAVEFUTUREORDER.code;
		// parse must see the same class as the code it was asked for, and an order message that
		// carries a reference number.
		ValueHolder ok = ViopStrings.orderTypeProvider.parse(code, "", xml("<hcp><class>" + code
				+ "</class><Group><OrdersMessage>Referans numaranız 4711</OrdersMessage></Group></hcp>"));
		assertEquals(1, ((ServiceResult) ok.getType()).getStatus());

		ValueHolder refused = ViopStrings.orderTypeProvider.parse(code, "", xml("<hcp><class>" + code
				+ "</class><message>Hata 10006</message></hcp>"));
		// The error number in the message is replaced by its own text, so the message read back
		// differs from the reply's.
		assertEquals(2, ((ServiceResult) refused.getType()).getStatus());
		assertEquals("Verilen emir için teminat yeterli değil.", ((ServiceResult) refused.getType()).getMessage());

		// The same accepting body under another class is still refused, so the class check comes
		// before the message check.
		ValueHolder otherClass = ViopStrings.orderTypeProvider.parse(code, "", xml("<hcp><class>VIOP_CANCELORDER"
				+ "</class><Group><OrdersMessage>Referans numaranız 4711</OrdersMessage></Group></hcp>"));
		assertEquals(2, ((ServiceResult) otherClass.getType()).getStatus());
	}

	private static Candle band(double start, double end, double step) {
		// As the config task builds them: low = band start, close = band end, high = step.
		Candle candle = new Candle();
		candle.setLow(start);
		candle.setClose(end);
		candle.setHigh(step);
		return candle;
	}

	@Test
	public void pricesStepByTheBandTheyAreIn() {
		// marketMap is static and can be null before any configuration has been loaded.
		if (DefaultApplication.marketMap == null) {
			DefaultApplication.marketMap = new HashMap<>();
		}
		// Bands: below 20 the step is 0.01, from 20 up to 50 it is 0.02, and above 50 it is 0.05.
		List<Candle> bands = new ArrayList<>(Arrays.asList(band(0, 20, 0.01), band(20, 50, 0.02), band(50, 999999999, 0.05)));
		// put returns the bands it replaced; they are kept so the finally block can restore them
		// for the other tests.
		List<Candle> configured = DefaultApplication.marketMap.put(InstrumentType.S, bands);
		try {
			Instrument instrument = new Instrument();
			instrument.setLowerLimit(19.97);
			instrument.setUpperLimit(20.06);

			// From the lower limit 19.97 the 0.01 steps run up to 20.0, then the 0.02 band takes
			// over with 20.02 and 20.04, and the list ends on the upper limit 20.06.
			assertEquals(Arrays.asList(19.97, 19.98, 19.99, 20.0, 20.02, 20.04, 20.06), instrument.getPriceLevels());
			// At a band edge, stepping up uses the upper band's step (20.00 + 0.02) and stepping
			// down uses the lower band's (20.00 − 0.01).
			assertEquals(20.02, instrument.roundToTick(true, 20.00), 1e-9);
			assertEquals(19.99, instrument.roundToTick(false, 20.00), 1e-9);
			// getTickIncrement is 0 for a price on the grid; for one off it, it gives the band's
			// step, here 0.02.
			assertEquals(0, instrument.getTickIncrement(new BigDecimal("20.04")), 0);
			assertEquals(0.02, instrument.getTickIncrement(new BigDecimal("20.03")), 1e-9);
		} finally {
			// Removing the key instead of putting null leaves the map as it was when no bands were
			// configured.
			if (configured == null) {
				DefaultApplication.marketMap.remove(InstrumentType.S);
			} else {
				DefaultApplication.marketMap.put(InstrumentType.S, configured);
			}
		}
	}

	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 20 ms, about six seconds, idling the main looper each round so
		// posted callbacks and UI updates run before the condition is read again.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Asserting after the loop turns a timeout into a test failure rather than a silent
		// fall-through.
		assertTrue(condition.getAsBoolean());
	}

	/** The stand-ins and the served configuration (price types, validities, bands, limits). */
	private static void startServers() throws Exception {
		StandIns.startAll();
		// A one-element array, because the lambda can only write through an effectively final
		// reference.
		boolean[] done = new boolean[1];
		// The callback's value is stored as it comes; a false result leaves done unset, and
		// waitUntil then fails after its timeout.
		new GlobalPhoneConfigTask(RuntimeEnvironment.getApplication(), value -> done[0] = value).execute();
		waitUntil(() -> done[0]);
	}

	private static SessionState account() {
		SessionState account = new SessionState();
		// The label becomes the chosen-subaccount of every request built with this account; the
		// empty markets array gives the account no market entries.
		account.setAccountNo("70001");
		account.setSymbolCode("demo");
		account.setBranch("2468");
		account.setLabel("70001-1");
		account.setMarkets(new ShortSellingStatus[0]);
		return account;
	}

	private static void assertHas(String text, String... parts) {
		for (String part : parts) {
			// Each part is checked as a substring, so it must appear verbatim with its own CRLFs,
			// while separate parts may sit anywhere; the failure message shows the whole text.
			assertTrue(part + " in " + text, text.contains(part));
		}
	}

	private static String dayText(Date date) {
		// The same day pattern the requests use for value, expiry and transaction dates.
		return new java.text.SimpleDateFormat("dd.MM.yyyy").format(date);
	}

	private static Date day(int daysFromToday) {
		// Counts from the current clock time, so two calls that straddle midnight can give
		// different days.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return calendar.getTime();
	}

	@Test
	public void equityOrderRequestFollowsPriceTypeValidityAndSide() throws Exception {
		// The price-type and validity codes below are looked up in the served configuration, so
		// that configuration is loaded first.
		startServers();
		Order iceberg = new Order();
		iceberg.setSymbol("GARAN");
		iceberg.setSide(OrderSide.SELL);
		// ShortSellingStatus.ACTIVE turns shortfall to 1; the balancing order leaves it unset and
		// sends 0.
		iceberg.setInstrument(ShortSellingStatus.ACTIVE);
		iceberg.setNetAmount(100);
		iceberg.setCommission(20);
		iceberg.setPrice(12.5);
		iceberg.setDetail(app.trade.model2.Instrument.findByCode("IBG"));
		iceberg.setBranchObject(Branch.findByCode("TAR"));
		// The expiry day (tomorrow) goes out as value-date, and the settle day (a week on) as
		// expireDate for the TAR validity.
		iceberg.setExpiryDate(day(1));
		iceberg.setSettleDate(day(7));
		iceberg.setNotifyType(NotifyType.SMS);
		// With IBG the transaction type sent is LMT and the commission value 20 goes out as
		// maxFloor; SELL is sent as S, and SMS sets only smsNotification.
		String text = new HcpRequestBuilder().formatProfit(account(), iceberg);
		String valor = dayText(day(1));
		assertHas(text, "<chosen-subaccount>70001-1</chosen-subaccount>", "<class>EQUITY-ORDER</class>\r\n<equity>GARAN</equity>\r\n<buysell>S</buysell>\r\n<units>100</units>\r\n<price>12.5</price>\r\n<value-date>" + valor + "</value-date>\r\n<emailNotification>0</emailNotification>\r\n<checkUpperLowerLimitControl>0</checkUpperLowerLimitControl>\r\n<smsNotification>1</smsNotification>\r\n<shortfall>1</shortfall>\r\n<transactionType>LMT</transactionType>\r\n<timeInForce>TAR</timeInForce>\r\n<expireDate>" + dayText(day(7)) + "</expireDate>\r\n<maxFloor>20</maxFloor>\r\n</request>");

		Order balancing = new Order();
		balancing.setSymbol("GARAN");
		balancing.setSide(OrderSide.BUY);
		balancing.setNetAmount(5);
		balancing.setPrice(0);
		// PYS is sent as IO; with neither TAR nor an iceberg type the request closes right after
		// timeInForce, with no expireDate or maxFloor.
		balancing.setDetail(app.trade.model2.Instrument.findByCode("PYS"));
		balancing.setBranchObject(Branch.findByCode("DEN"));
		balancing.setExpiryDate(new Date());
		balancing.setNotifyType(NotifyType.MAIL);
		text = new HcpRequestBuilder().formatProfit(account(), balancing);
		assertHas(text, "<emailNotification>1</emailNotification>\r\n<smsNotification>0</smsNotification>\r\n<shortfall>0</shortfall>\r\n<transactionType>IO</transactionType>\r\n<timeInForce>DEN</timeInForce>\r\n</request>");

		// a public-offering symbol always goes good-till-cancelled
		balancing.setSymbol("ABCDEH");
		balancing.setBranchObject(Branch.findByCode("GUN"));
		// Only the symbol changed, and the GUN validity that was picked is replaced by IKG.
		assertHas(new HcpRequestBuilder().formatProfit(account(), balancing), "<timeInForce>IKG</timeInForce>");
	}

	@Test
	public void orderChangeRequestsPickTheirClassByOrderKind() throws Exception {
		startServers();
		OrderRow order = new OrderRow();
		// notes holds the key that both the atp-ref and the transactionId fields are built from.
		order.setNotes("50001");
		order.setDetail(app.trade.model2.Instrument.findByCode("LMT"));
		order.setPrice(12.5);
		order.setRate(100);
		// The values set as filled quantity (12.6) and remaining quantity (80) travel as the new
		// price and units, the rate (100) as oldUnit and the price (12.5) as oldPrice.
		order.setFilledQuantity(12.6);
		order.setRemainingQuantity(80);
		order.setAccount(Branch.findByCode("TAR"));
		order.setOrderDate(day(3));
		order.setCommission(20);
		// The stop price 10 is what goes out as maxFloor in the reprice, not the commission 20.
		order.setStopPrice(10);
		HcpRequestBuilder builder = new HcpRequestBuilder();
		// Not direct: formatCommission builds a DELETE and formatNetAmount a REPRICE, both under
		// EQUITY-ORDER-MODIFY and keyed by atp-ref.
		assertHas(builder.formatCommission(account(), order), "<class>EQUITY-ORDER-MODIFY</class>\r\n<modify-request>\r\n<type>DELETE</type>\r\n<atp-ref>50001</atp-ref>\r\n</modify-request>\r\n</request>");
		assertHas(builder.formatNetAmount(account(), order), "<type>REPRICE</type>\r\n<atp-ref>50001</atp-ref>\r\n<improvePrice>12.6</improvePrice>\r\n<improveUnit>80</improveUnit>\r\n<oldUnit>100</oldUnit>\r\n<oldPrice>12.5</oldPrice>\r\n<timeInForce>TAR</timeInForce>\r\n<expireDate>" + dayText(day(3)) + "</expireDate>\r\n<maxFloor>10</maxFloor>\r\n</modify-request>");

		// a chain order (direct) is deleted and repriced by its transaction id
		order.setDirect(true);
		assertHas(builder.formatCommission(account(), order), "<class>EQ_ORDER_DELETE</class>\r\n<transactionId>50001</transactionId>\r\n</request>");
		// The chain update carries only the id, the new price, the new units and the old units: no
		// validity, expiry or maxFloor.
		assertHas(builder.formatOrderTitle(account(), order), "<class>EQ_CHAINORDER_UPDATE</class>\r\n<transactionId>50001</transactionId>\r\n<improvePrice>12.6</improvePrice>\r\n<improveUnits>80</improveUnits>\r\n<oldUnit>100</oldUnit>\r\n</request>");

		Order chained = new Order();
		chained.setSymbol("GARAN");
		chained.setSide(OrderSide.BUY);
		chained.setNetAmount(10);
		chained.setPrice(13.0);
		chained.setDetail(app.trade.model2.Instrument.findByCode("LMT"));
		chained.setBranchObject(Branch.findByCode("GUN"));
		// formatTransfer hangs the new order under the main order's notes; BUY is sent as CREDIT,
		// and the unit count is written as a decimal, 10.0.
		assertHas(builder.formatTransfer(chained, account(), order), "<class>EQ_CHAINTOORDER_ADD</class>\r\n<mainTransactionId>50001</mainTransactionId>\r\n<orders>\r\n<order>\r\n<equity>GARAN</equity>\r\n<debitCredit>CREDIT</debitCredit>\r\n<unit>10.0</unit>\r\n<price>13.0</price>\r\n<transactionType>LMT</transactionType>\r\n<timeInForce>GUN</timeInForce>\r\n</order>");
		// formatExpiry lists the chain orders of the given day, here today.
		assertHas(builder.formatExpiry(account(), day(0)), "<class>EQ_CHAINORDER_LIST</class>\r\n<transactionDate>" + dayText(day(0)) + "</transactionDate>");
	}

	@Test
	public void accountRepliesAreReadIntoSessionsPositionsAndTotals() throws Exception {
		// One handler serves every reply below; each call writes only into the holder passed to
		// it.
		XmlResponseHandler handler = new XmlResponseHandler();
		ItemHolder refused = new ItemHolder();
		// A login element in the reply is read as a login refusal that carries its text.
		handler.appendOrderElement(xml("<hcp><login>Şifre hatalı</login></hcp>"), "70001", "demo", "x", refused, false);
		assertEquals(2, refused.getDetails().getStatus());
		assertEquals("Şifre hatalı", refused.getDetails().getMessage());

		GenericHolder<DateHolder, Object> day = new GenericHolder<>();
		// ActiveSession 1 makes the day usable: status 1, and the day is stored in the static
		// SessionState, where the test reads it back.
		handler.appendSymbolElements(xml("<hcp><class>GET-AVAILABLE-DAY-INFO</class><SessionDate>16.12.2026</SessionDate><ActiveSession>1</ActiveSession></hcp>"), account(), day);
		assertEquals(1, day.getDetails().getStatus());
		assertEquals("16.12.2026", dayText(SessionState.getSessionState().getDate()));
		// Without ActiveSession the same day is refused.
		handler.appendSymbolElements(xml("<hcp><class>GET-AVAILABLE-DAY-INFO</class><SessionDate>16.12.2026</SessionDate></hcp>"), account(), day);
		assertEquals(2, day.getDetails().getStatus());

		GenericHolder<Double, Object> limit = new GenericHolder<>();
		handler.appendNumericElements(xml("<hcp><response><class>GET-TRADE-LIMIT-BY-TYPE</class><tradelimit>12345.67</tradelimit></response></hcp>"), account(), limit);
		assertEquals(12345.67, limit.getValue(), 1e-9);
		// The limit is read only under the GET-TRADE-LIMIT-BY-TYPE class; the same tradelimit
		// element under ECHO is refused.
		handler.appendNumericElements(xml("<hcp><response><class>ECHO</class><tradelimit>1</tradelimit></response></hcp>"), account(), limit);
		assertEquals(2, limit.getDetails().getStatus());

		PositionHolder positions = new PositionHolder();
		// Four lines: an equity holding, two cash lines told apart by code, and a futures line
		// whose sec carries a side suffix. Their bln values 132400 + 250000 + 100000 + 270000 add
		// up to the total 752400.
		handler.appendPositionElements(xml("<hcp><response><class>INSTANT-POSITION</class><instant-position>"
				+ "<p-line><sec>GARAN</sec><type>ISEEQ</type><amt>1000</amt><bln>132400</bln><price>132.4</price><maliyet>120.5</maliyet><potansiyelKar>11900</potansiyelKar><code>GARAN</code><total_stock>1000</total_stock></p-line>"
				+ "<p-line><sec>TL 70001-1</sec><type>CASH</type><amt>250000</amt><bln>250000</bln><price>1</price><maliyet>1</maliyet><potansiyelKar>0</potansiyelKar><code>TL</code><total_stock>250000</total_stock></p-line>"
				+ "<p-line><sec>VIOP TL 70001-1</sec><type>CASH</type><amt>100000</amt><bln>100000</bln><price>1</price><maliyet>1</maliyet><potansiyelKar>0</potansiyelKar><code>VIOP-TL</code><total_stock>100000</total_stock></p-line>"
				+ "<p-line><sec>F_XU0301226 (LONG)</sec><type>VIOP</type><amt>2</amt><bln>270000</bln><price>13500</price><maliyet>13150</maliyet><potansiyelKar>7000</potansiyelKar><code>F_XU0301226</code><total_stock>2</total_stock></p-line>"
				+ "<Hisse>132400.00</Hisse><total>752400.00</total></instant-position><t0-amount>250000</t0-amount><t1-amount>249000</t1-amount><t2-amount>248000</t2-amount></response></hcp>"), account(), positions);
		assertEquals(1, positions.getDetails().getStatus());
		PositionRow[] rows = positions.getPositions();
		assertEquals(0, rows[0].getKind().getCode());
		assertEquals(4, rows[1].getKind().getCode());
		assertEquals(6, rows[2].getKind().getCode());
		assertEquals(1, rows[3].getKind().getCode());
		// The symbol comes from code, so the side suffix in sec is dropped.
		assertEquals("F_XU0301226", rows[3].getSymbol());
		PortfolioSummary summary = (PortfolioSummary) positions.getBalance();
		// The first summary value is the total, getSecond is the t2-amount rather than t0 or t1,
		// and the first entry is labelled after the Hisse element.
		assertEquals(752400.0, (Double) summary.getValues(0)[0], 0);
		assertEquals(248000.0, summary.getSecond(), 0);
		assertEquals("Hisse", summary.getEntries()[0].getLabel());

		QuoteHolder totals = new QuoteHolder();
		// Each t element becomes an entry keyed by its name attribute, with its v text kept as a
		// string.
		handler.appendOrderDetails(xml("<hcp><class>INSTANT-POSITION-SUMMARY</class><instant-position><t name=\"Hisse Senedi\"><v>132400.00</v></t></instant-position></hcp>"), account(), totals);
		assertEquals("132400.00", totals.getQuotesBySymbol().get("Hisse Senedi").getValue());

		OrderHolder chains = new OrderHolder();
		// Only the pending chain order with OrderSend 0 (TransactionId 7) is listed; the SENT one
		// with OrderSend 1 (TransactionId 8) is left out.
		handler.appendAccountElements(xml("<hcp><class>EQ_CHAINORDER_LIST</class><ChainOrders>"
				+ "<ChainOrder><ChainNo>1</ChainNo><ChainStatus>PENDING</ChainStatus><TransactionId>7</TransactionId><FinInstName>GARAN</FinInstName><Price>135.0</Price><DebitCredit>DEBIT</DebitCredit><Units>10</Units><RealizedUnits>0</RealizedUnits><OrderSend>0</OrderSend><TransTypeName>LMT</TransTypeName></ChainOrder>"
				+ "<ChainOrder><ChainNo>2</ChainNo><ChainStatus>SENT</ChainStatus><TransactionId>8</TransactionId><FinInstName>GARAN</FinInstName><Price>135.0</Price><DebitCredit>DEBIT</DebitCredit><Units>10</Units><RealizedUnits>0</RealizedUnits><OrderSend>1</OrderSend><TransTypeName>LMT</TransTypeName></ChainOrder>"
				+ "</ChainOrders></hcp>"), "", account(), chains);
		assertEquals(1, chains.getOrders().length);
		OrderRow chain = (OrderRow) chains.getOrders()[0];
		assertEquals("7", chain.getNotes());
		assertEquals(135.0, chain.getPrice(), 0);
		// Chain orders read as direct and cancelable; DEBIT reads as SELL, and PENDING as WAITING.
		assertTrue(chain.isDirect() && chain.isCancelable());
		assertEquals(OrderSide.SELL, chain.getSide());
		assertEquals(OrderStatus.WAITING, chain.getStatus());
	}

	@Test
	public void orderAnswersAreAcceptedOnlyWithTheirConfirmingText() throws Exception {
		XmlResponseHandler handler = new XmlResponseHandler();
		DetailsHolder placed = new DetailsHolder();
		// The accepted reply carries a TransactionId and a message naming it; the refused one has
		// only a message, which becomes the error text.
		handler.appendCurrencyElement(xml("<hcp><TransactionId>50001</TransactionId><message>Emriniz iletildi: 50001 - GARAN 25 adet alış</message></hcp>"), "", "EQUITY-ORDER", placed);
		assertEquals(1, placed.getDetails().getStatus());
		DetailsHolder refused = new DetailsHolder();
		handler.appendCurrencyElement(xml("<hcp><message>Yetersiz işlem limiti.</message></hcp>"), "", "EQUITY-ORDER", refused);
		assertEquals(2, refused.getDetails().getStatus());
		assertEquals("Yetersiz işlem limiti.", refused.getDetails().getMessage());

		DetailsHolder chained = new DetailsHolder();
		// For a chain-order answer, the message shown is built from the TransactionId instead of
		// being taken from the reply.
		handler.appendQuantityElement(xml("<hcp><TransactionId>9</TransactionId></hcp>"), "", "EQUITY-ORDER", chained);
		assertEquals("Referans Numaranız : 9", chained.getDetails().getMessage());
		// The same holder is reused, so this call must overwrite the accepted status left by the
		// previous one.
		handler.appendQuantityElement(xml("<hcp><message>Ana emir bulunamadı.</message></hcp>"), "", "EQUITY-ORDER", chained);
		assertEquals(2, chained.getDetails().getStatus());

		// One ServiceResult is reused for all calls below; each call overwrites the status, so
		// every assertion sees only the latest reply's outcome.
		ServiceResult result = new ServiceResult();
		// A reprice answer is accepted when its message carries the IYILESOK marker; any other
		// message is a refusal.
		handler.appendErrorElement(xml("<hcp><message>IYILESOK Emir iyileştirme talebiniz iletildi.</message></hcp>"), "", result);
		assertEquals(1, result.getStatus());
		handler.appendErrorElement(xml("<hcp><message>Fiyat hatalı</message></hcp>"), "", result);
		assertEquals(2, result.getStatus());
		// Delete and chain-delete answers are judged only by the wording of OrdersMessage: the
		// confirming text is accepted, and other wording is refused.
		handler.appendTextElement(xml("<hcp><OrdersMessage>Emir silme talebiniz alındı. (50001)</OrdersMessage></hcp>"), "", "", result);
		assertEquals(1, result.getStatus());
		handler.appendTextElement(xml("<hcp><OrdersMessage>Emrin durumu işlem için uygun değil.</OrdersMessage></hcp>"), "", "", result);
		assertEquals(2, result.getStatus());
		handler.appendPriceElement(xml("<hcp><OrdersMessage>Zincir emir 7 Silindi</OrdersMessage></hcp>"), "", "", result);
		assertEquals(1, result.getStatus());
		handler.appendPriceElement(xml("<hcp><OrdersMessage>Zincir emir iletilmiş, iptal edilemez.</OrdersMessage></hcp>"), "", "", result);
		assertEquals(2, result.getStatus());
		// For appendStatusElement a TransactionId is enough, even when it is repeated; a message
		// alone is refused.
		handler.appendStatusElement(xml("<hcp><TransactionId>7</TransactionId><TransactionId>7</TransactionId></hcp>"), "", "", result);
		assertEquals(1, result.getStatus());
		handler.appendStatusElement(xml("<hcp><message>Zincir emir bulunamadı.</message></hcp>"), "", "", result);
		assertEquals(2, result.getStatus());
	}

	/** The order screen for GARAN, logged in to one account, once the trading server's ladder is in. */
	private static IseNewOrderActivity orderScreen(boolean chainOrder) throws Exception {
		startServers();
		DefaultApplication.online = true;
		Vector<String[]> symbols = new Vector<>();
		// Seeds the local database with one symbol row for the symbol the screen is opened on.
		symbols.add(new String[]{"GARAN", "GARANTI BANKASI", "BIST Pay Piyasasi", "2", "111", "T. GARANTI BANKASI A.S.", "S", "GARAN.E"});
		LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
		db.insertSymbols(symbols);
		db.close();
		SessionManager.getInstance().setAccounts(null);
		SessionManager.getInstance().setAccounts(new TradeSession[]{account()});
		DateHolder today = new DateHolder();
		today.setDate(new Date());
		SessionState.setSessionState(today);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IseNewOrderActivity.class);
		IseNewOrderActivity.putOrderExtras(null, intent, true, "GARAN", 10, 0);
		intent.putExtra("isChainOrder", chainOrder);
		// setup drives create, start, resume and visible, so the screen starts loading right away.
		IseNewOrderActivity screen = Robolectric.buildActivity(IseNewOrderActivity.class, intent).setup().get();
		// The field reads 132.50 only once the trading server's ladder has arrived; waiting for it
		// keeps the later steps from acting on an empty screen.
		waitUntil(() -> price(screen).getText().toString().equals("132.50"));
		return screen;
	}

	private static EditText price(IseNewOrderActivity screen) {
		return screen.findViewById(R.id.rowPrice).findViewById(R.id.etRightPrice);
	}

	private static EditText field(IseNewOrderActivity screen, int row) {
		return screen.findViewById(row).findViewById(R.id.etRight);
	}

	/** Opens the row's picker and hands back the picked code. */
	private static void choose(IseNewOrderActivity screen, int row, String code) {
		// Clicking the row starts the picker activity; its intent is taken back and answered with
		// the chosen code under TAG_SELECTION_RESULT.
		screen.findViewById(row).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(request, 911, new Intent().putExtra("TAG_SELECTION_RESULT", code));
		// Idling lets the screen's result handling run before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Submits and returns the refusal message; no confirmation screen may open. */
	private static String refusal(IseNewOrderActivity screen) {
		// Clearing the message first stops a message from an earlier refusal from being returned
		// again.
		screen.message = "";
		screen.findViewById(R.id.btnTamam).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A null next activity shows that submission stopped before any confirmation screen
		// opened.
		assertNull(shadowOf(screen).getNextStartedActivity());
		return screen.message;
	}

	@Test
	public void newOrderScreenRefusesBadQuantitiesIcebergsAndAmounts() throws Exception {
		IseNewOrderActivity screen = orderScreen(false);
		// texts is indexed first by message number and then by the current language index.
		int language = BaseActivity.languageIndex;
		// A zero quantity is refused before anything else is checked.
		field(screen, R.id.rowQuantity).setText("0");
		assertEquals(TradeActivity.texts[28][language], refusal(screen));

		// IBG asks for a reserve quantity: empty, equal to the whole 100, or 10 (a tenth) each
		// give their own refusal, and the last one names 20%.
		choose(screen, R.id.rowPriceType, "IBG");
		field(screen, R.id.rowQuantity).setText("100");
		field(screen, R.id.rowRezervQuantity).setText("");
		assertEquals(TradeActivity.texts[226][language], refusal(screen));
		field(screen, R.id.rowRezervQuantity).setText("100");
		assertEquals(TradeActivity.texts[227][language], refusal(screen));
		field(screen, R.id.rowRezervQuantity).setText("10");
		assertEquals(screen.getString(R.string.strErrorPercent20).replace("#val#", "%20"), refusal(screen));

		choose(screen, R.id.rowPriceType, "LMT");
		// Back on LMT, a negative price is refused.
		price(screen).setText("-1");
		assertEquals(TradeActivity.texts[34][language], refusal(screen));

		// market-to-limit orders are valued at the ladder's best ask and must stay within the configured amounts
		choose(screen, R.id.rowPriceType, "MPY");
		// With the ladder around 132.5, 100 lots come to roughly 13,000, below the 100,000 bound,
		// and 300,000 lots to roughly 40 million, above the 30,000,000 bound.
		field(screen, R.id.rowQuantity).setText("100");
		assertEquals(screen.getString(R.string.strError100000).replace("#val#", "100,000"), refusal(screen));
		field(screen, R.id.rowQuantity).setText("300000");
		assertEquals(screen.getString(R.string.strError30000000).replace("#val#", "30,000,000"), refusal(screen));
	}

	@Test
	public void newOrderPricesStepWithinTheLadderAndSubmitRefusesOffTickZeroPricesAndLateValorDates() throws Exception {
		IseNewOrderActivity screen = orderScreen(false);
		// Increase moves one 0.1 tick, from 132.50 to 132.60.
		screen.findViewById(R.id.rowPrice).findViewById(R.id.btnIncrease).performClick();
		assertEquals("132.60", price(screen).getText().toString());
		price(screen).setText("200");
		// From 200, above the ladder, decrease lands on its top level 145.60 rather than 199.90;
		// from 100, below it, increase lands on the bottom level 119.20.
		screen.findViewById(R.id.rowPrice).findViewById(R.id.btnDecrease).performClick();
		assertEquals("145.60", price(screen).getText().toString());
		price(screen).setText("100.00");
		screen.findViewById(R.id.rowPrice).findViewById(R.id.btnIncrease).performClick();
		assertEquals("119.20", price(screen).getText().toString());

		price(screen).setText("130.05");
		// 130.05 is off the 0.1 grid; refusal still checks that no screen opened, while the reason
		// is read from the alert.
		refusal(screen);
		assertEquals("Emir Fiyatı 0.1 TL'nin katları olabilir", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// A zero price is refused with its own alert.
		price(screen).setText("0");
		refusal(screen);
		assertEquals("Lütfen fiyat bilgisini giriniz.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// a dated order may not settle after it expires
		price(screen).setText("130.00");
		// TAR makes the order dated; the value date is then picked five days ahead.
		choose(screen, R.id.rowValidity, "TAR");
		screen.findViewById(R.id.rowValorDate).performClick();
		DatePickerDialog valor = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 5);
		valor.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
		// Confirming the picker and idling applies the date before the order is submitted.
		valor.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		refusal(screen);
		assertEquals(" Valor Tarihi Geçerlilik Tarihin'den büyük olamaz ", ShadowToast.getTextOfLatestToast());

		// a chain order cannot be an iceberg
		IseNewOrderActivity chain = orderScreen(true);
		// The chain screen turns down IBG with a toast.
		choose(chain, R.id.rowPriceType, "IBG");
		assertEquals(TradeActivity.texts[228][BaseActivity.languageIndex], ShadowToast.getTextOfLatestToast());
		// 8 is View.GONE, so the reserve row stays hidden after the refused IBG pick.
		assertEquals(8, chain.findViewById(R.id.rowRezervQuantity).getVisibility());
	}
}
