/*
 * Checks the VIOP request texts, the reply parsers and the tick, validity and trigger rules
 * against fixed fixtures. setUp replaces the app-wide price type and validity lists with four
 * price types and three validities, with KIE disabled. It registers one futures contract under the
 * "FUTURES" cache key and logs in a single account, and tearDown puts the lists back and clears
 * the session. Request texts read the session login and the cached contract, so every test relies
 * on setUp having run first. Parser tests feed XML built by the xml helper and compare fields or
 * whole rows.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.alrerio.common.ViopStrings;
import app.alrerio.request.CancelOrderRequest;
import app.alrerio.request.GetAccountStatementRequest;
import app.alrerio.request.GetCustomerOverallRequest;
import app.alrerio.request.GetFileListRequest;
import app.alrerio.request.ImproveOrderRequest;
import app.alrerio.request.SaveFutureOrderRequest;
import app.alrerio.response.AccountBalanceParser;
import app.alrerio.response.DateParser;
import app.alrerio.response.FuturesRow;
import app.alrerio.response.GroupsParser;
import app.alrerio.response.OrdersMessageParser;
import app.alrerio.response.OrdersParser;
import app.alrerio.response.TransactionHistoryParser;
import app.codes.PriceSort;
import app.codes.QuoteType;
import app.codes.TrendDirection;
import app.trade.model.TradeSession;
import app.trade.model2.InstrumentType;
import app.trading.model.EntryList;
import app.trading.model.Order;
import app.trading.model.SecurityGroup;
import app.trading.model.SymbolInfo;
import app.trading.model.TickSpec;
import order.Contract;
import order.OrderTicket;
import order.Side;
import order.Validity;
import session.SessionInfo;

import c.d.a.a.portfolio.SessionState;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.model.SessionManager;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

/**
 * Rules VIOP trading rests on: the request texts of app.alrerio.request, the reply parsers of
 * app.alrerio.response, and the tick, validity and trigger rules of TickSpec, Contract, Validity and
 * OrderTicket.
 */
@RunWith(RobolectricTestRunner.class)
public class ViopRulesTest {
	/**
	 * The one futures contract: tick 0.25, limits 11965.75 to 14624.75, and price group 1201,
	 * which the new order text sends as FinInstIdSozlesme.
	 */
	private TickSpec contract;
	/**
	 * The lists held before setUp, put back in tearDown so later tests in the same JVM see them
	 * unchanged.
	 */
	private ArrayList<Contract> configuredTypes;
	private List<Validity> configuredValidities;

	/**
	 * Parses the text as UTF-8 into the DOM form the parsers take, so non-ASCII values such as
	 * Kısa survive.
	 */
	private static Document xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Before
	public void setUp() {
		// These are static fields shared by every test in the JVM, so they are saved before being
		// replaced.
		configuredTypes = DefaultApplication.viopPriceTypes;
		configuredValidities = DefaultApplication.viopExpireTypes;
		DefaultApplication.viopPriceTypes = new ArrayList<>();
		DefaultApplication.viopExpireTypes = new ArrayList<>();
		// Each row is a price type code followed by the validity codes it allows: LMT allows GUN
		// and TAR, and PYS allows only KIE.
		String[][] types = {{"LMT", "GUN", "TAR"}, {"PYS", "KIE"}, {"SLM", "GUN"}, {"SPY", "GUN"}};
		for (String[] type : types) {
			Contract c = new Contract();
			c.setCode(type[0]);
			c.setTitle(type[0]);
			c.setEnabled(true);
			c.setAliases(Arrays.copyOfRange(type, 1, type.length));
			DefaultApplication.viopPriceTypes.add(c);
		}
		for (String code : new String[] {"GUN", "KIE", "TAR"}) {
			Validity v = new Validity();
			v.setCode(code);
			v.setTitle(code);
			// KIE is added but disabled, so Validity.getValidities leaves it out and PYS ends up
			// with no validities.
			v.setEnabled(!code.equals("KIE"));
			DefaultApplication.viopExpireTypes.add(v);
		}
		contract = new TickSpec();
		// Order and position rows name this symbol, and the parsed stop order's parent is this
		// same object.
		contract.setSymbol("F_XU0301226");
		contract.setType(InstrumentType.F);
		contract.setPriceGroup("1201");
		contract.setTickSize(0.25);
		contract.setLowerLimit(11965.75);
		contract.setUpperLimit(14624.75);
		SecurityGroup futures = new SecurityGroup();
		futures.getLegs().add(contract);
		// A fresh map keeps contracts cached by another test out of the lookups.
		ViopStrings.cache = new HashMap<>();
		ViopStrings.cache.put("FUTURES", futures);

		TradeSession account = new TradeSession();
		account.setLabel("70001-1");
		// Clearing first drops accounts left by an earlier test before the single account is set.
		SessionManager.getInstance().setAccounts(null);
		SessionManager.getInstance().setAccounts(new TradeSession[] {account});
		// These values make up the login block at the head of each request text: account-number
		// 70001, user-id demo, password 2468, chosen-subaccount 70001-1.
		SessionInfo.getInstance().init("70001", "demo", "2468", "70001-1");
		// With no session date, the GUN end date falls back to today. The amend test sets a
		// session date to show that the date is then used instead.
		SessionState.setSessionDate(null);
	}

	@After
	public void tearDown() {
		DefaultApplication.viopPriceTypes = configuredTypes;
		DefaultApplication.viopExpireTypes = configuredValidities;
		SessionManager.getInstance().setAccounts(null);
		SessionInfo.getInstance().clear();
	}

	@Test
	public void newOrderTextCarriesContractIdSideAndTrigger() throws Exception {
		// Valor is today's date in yyyy.MM.dd.
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 3);
		// Side.Buy is sent as IslemTipi CREDIT and the limit with four decimals, 13295.2500. TAR
		// takes the explicit end date three days ahead as BitisValor. An empty OrderTicket gives
		// SartFiyat 0.00 and empty trigger fields.
		String text = new SaveFutureOrderRequest(Side.Buy, "x", "F_XU0301226", Contract.findOrCreateByCode("LMT"), 13295.25,
				2, Validity.findOrCreateByCode("TAR"), end.getTime(), new OrderTicket(), 1).getReference();
		assertTrue(text, text.startsWith("InBoundHcp=\r\n<hcp>\r\n<login>\r\n<account-number>70001</account-number>\r\n"
				+ "<user-id>demo</user-id>\r\n<password>2468</password>\r\n<hcp-client-type>GlobalAndroid</hcp-client-type>\r\n"
				+ "<chosen-subaccount>70001-1</chosen-subaccount>\r\n</login>\r\n<request>\r\n"
				+ "<class>VIOP_SAVEFUTUREORDER</class>\r\n<EmirSuresi>TAR</EmirSuresi>\r\n<EmirTipi>LMT</EmirTipi>\r\n"
				+ "<IslemTipi>CREDIT</IslemTipi>\r\n<FinInstIdSozlesme>1201</FinInstIdSozlesme>\r\n<Adet>2</Adet>\r\n"
				+ "<LimitFiyat>13295.2500</LimitFiyat>\r\n<SartFiyat>0.00</SartFiyat>\r\n<Valor>" + today + "</Valor>\r\n"
				+ "<BitisValor>" + new SimpleDateFormat("yyyy.MM.dd").format(end.getTime()) + "</BitisValor>\r\n"
				+ "<SartSembol></SartSembol>\r\n<SartFiyatTipi></SartFiyatTipi>\r\n"));
		// The login header and request class come first and the closing request and hcp tags last,
		// each line ended by CRLF.
		assertTrue(text.endsWith("</request>\r\n</hcp>\r\n"));

		// a stop market sell: no limit price, the trigger contract, price and direction
		OrderTicket trigger = new OrderTicket();
		// A sell at 13000 on the cached contract; the parsed stop row later shows that this side
		// reads as BidLow, BestBid, Low.
		trigger.configure(contract, 13000, Side.Sell);
		// With price 0, SPY prints LimitFiyat as a bare 0 rather than four decimals. With GUN and
		// a null end date, BitisValor is today. The trigger price goes out as SartFiyat with two
		// decimals, and the contract symbol as SartSembol.
		text = new SaveFutureOrderRequest(Side.Sell, "x", "F_XU0301226", Contract.findOrCreateByCode("SPY"), 0, 1,
				Validity.findOrCreateByCode("GUN"), null, trigger, 1).getReference();
		assertTrue(text, text.contains("<IslemTipi>DEBIT</IslemTipi>\r\n<FinInstIdSozlesme>1201</FinInstIdSozlesme>\r\n"
				+ "<Adet>1</Adet>\r\n<LimitFiyat>0</LimitFiyat>\r\n<SartFiyat>13000.00</SartFiyat>\r\n<Valor>" + today
				+ "</Valor>\r\n<BitisValor>" + today + "</BitisValor>\r\n<SartSembol>F_XU0301226</SartSembol>\r\n"
				+ "<SartFiyatTipi>3D</SartFiyatTipi>\r\n"));
	}

	@Test
	public void amendAndQueryTextsNameTheOrderValidityAndDay() throws Exception {
		Calendar session = Calendar.getInstance();
		session.set(2026, Calendar.DECEMBER, 16);
		// From here on, GUN's BitisValor follows this session date rather than today.
		SessionState.setSessionDate(session.getTime());
		// The order id 50001 goes out as TransactionId. The field order differs from a new order,
		// with LimitFiyat before EmirSuresi.
		String text = new ImproveOrderRequest(Side.Buy, "x", "F_XU0301226", Contract.findOrCreateByCode("LMT"), 13290.5, 3,
				Validity.findOrCreateByCode("GUN"), null, "50001", new OrderTicket()).getReference();
		assertTrue(text, text.contains("<class>VIOP_IMPROVEORDER</class>\r\n<TransactionId>50001</TransactionId>\r\n"
				+ "<LimitFiyat>13290.5000</LimitFiyat>\r\n<EmirSuresi>GUN</EmirSuresi>\r\n<BitisValor>2026.12.16</BitisValor>\r\n"
				+ "<Adet>3</Adet>\r\n"));

		// A cancel sends Adet 0 whatever quantity is passed (here 3). With TAR and a null end
		// date, BitisValor is today even though a session date is set, unlike GUN in the amend
		// above.
		text = new CancelOrderRequest(Side.Buy, "x", "F_XU0301226", Contract.findOrCreateByCode("LMT"), 13290.5, 3,
				Validity.findOrCreateByCode("TAR"), null, "50001", new OrderTicket()).getReference();
		assertTrue(text, text.contains("<class>VIOP_CANCELORDER</class>\r\n<TransactionId>50001</TransactionId>\r\n"
				+ "<Adet>0</Adet>\r\n<EmirSuresi>TAR</EmirSuresi>\r\n<BitisValor>"
				+ new SimpleDateFormat("yyyy.MM.dd").format(new Date()) + "</BitisValor>\r\n"));

		// the queries: today's statement and positions, all contracts
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		// The statement covers a single day, with d1 and d2 both today.
		assertTrue(new GetAccountStatementRequest().getReference().endsWith("<class>VIOP_GETACCOUNTSTATEMENT</class>\r\n<d1>"
				+ today + "</d1>\r\n<d2>" + today + "</d2>\r\n</request>\r\n</hcp>\r\n"));
		assertTrue(new GetCustomerOverallRequest().getReference().endsWith("<class>VIOP_GETCUSTOMEROVERALL</class>\r\n"
				+ "<OveralTarih>" + today + "</OveralTarih>\r\n</request>\r\n</hcp>\r\n"));
		// The class is VIOP_GETFILIST as the code spells it, with an empty SubMarketName.
		assertTrue(new GetFileListRequest().getReference().endsWith("<class>VIOP_GETFILIST</class>\r\n"
				+ "<SubMarketName></SubMarketName>\r\n</request>\r\n</hcp>\r\n"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void orderListReadsStatusesAndStopOrders() throws Exception {
		// Five rows: an active stop sell, a filled buy, a cancelled buy, a row with Units 1.5, and
		// a row with only Units 1.
		ArrayList<Order> orders = (ArrayList<Order>) new OrdersParser().parse(xml("<hcp><Groups>"
				+ "<Group><Contract>F_XU0301226</Contract><ShortLong>Kısa</ShortLong><Units>3</Units><LeftUnits>3</LeftUnits>"
				+ "<Price>0</Price><PriceCondition>13000.00</PriceCondition><TransactionId>50002</TransactionId>"
				+ "<TimeInForce>GUN</TimeInForce><TransactionEndDate>16.12.2026 18:10:00</TransactionEndDate>"
				+ "<OrdType>PYS</OrdType><RealizedUnits>0</RealizedUnits><TriggerPriceTypeCode>3D</TriggerPriceTypeCode>"
				+ "<TriggerFinInstName>F_XU0301226</TriggerFinInstName><TransStatusName>ACTIVE</TransStatusName>"
				+ "<SessionType>1</SessionType></Group>"
				+ "<Group><Contract>F_XU0301226</Contract><ShortLong>Uzun</ShortLong><Units>2</Units><LeftUnits>0</LeftUnits>"
				+ "<Price>13295.25</Price><OrdType>LMT</OrdType><RealizedUnits>2</RealizedUnits>"
				+ "<TransStatusName>FILLED</TransStatusName></Group>"
				+ "<Group><ShortLong>Uzun</ShortLong><Units>1</Units><TransStatusName>CANCEL_ORDER</TransStatusName></Group>"
				+ "<Group><Units>1.5</Units></Group><Group><Units>1</Units></Group></Groups></hcp>"));

		// The Units 1.5 row does not parse as a whole number and is dropped; the Units-only row
		// after it is kept, giving 4.
		assertEquals(4, orders.size()); // a malformed row is left out, the rows after it stay
		Order stop = orders.get(0);
		assertEquals(contract, stop.getParent());
		// ShortLong Kısa reads as Side.Sell, and Uzun as Side.Buy.
		assertEquals(Side.Sell, stop.getSide());
		assertEquals(3, stop.getFilledQuantity());
		// getSymbol holds the TransactionId 50002, not the contract name.
		assertEquals("50002", stop.getSymbol());
		// A PYS row that carries trigger fields is read back as SPY, and its execution takes side,
		// basis, direction and price from the trigger fields and PriceCondition.
		assertEquals("SPY", stop.getTrigger().getCode());
		assertEquals(QuoteType.BidLow, stop.getExecution().getSide());
		assertEquals(PriceSort.BestBid, stop.getExecution().getPriceBasis());
		assertEquals(TrendDirection.Low, stop.getExecution().getPriceLimit());
		assertEquals(13000, stop.getExecution().getPrice(), 0);
		// The date comes from TransactionEndDate; only the day part is compared here.
		assertEquals("16.12.2026", new SimpleDateFormat("dd.MM.yyyy").format(stop.getDate()));
		// splitByStatus puts ACTIVE in tab 0, FILLED in tab 1 and CANCEL_ORDER in tab 2. The row
		// with no status is in none of these three.
		Order[][] tabs = Order.splitByStatus(orders);
		assertEquals(Arrays.asList(stop), Arrays.asList(tabs[0]));
		assertEquals(Arrays.asList(orders.get(1)), Arrays.asList(tabs[1]));
		assertEquals(Arrays.asList(orders.get(2)), Arrays.asList(tabs[2]));
		assertEquals("LMT", orders.get(1).getTrigger().getCode());
		assertEquals(2, orders.get(1).getAvgPrice(), 0);
		// a row with no status ahead of the others: the scan goes on past it
		orders.add(0, ((ArrayList<Order>) new OrdersParser().parse(xml("<hcp><Groups><Group><Units>1</Units></Group></Groups></hcp>"))).get(0));
		tabs = Order.splitByStatus(orders);
		assertEquals(Arrays.asList(stop), Arrays.asList(tabs[0]));
		assertEquals(Arrays.asList(orders.get(2)), Arrays.asList(tabs[1]));
		assertEquals(Arrays.asList(orders.get(3)), Arrays.asList(tabs[2]));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void positionsStatementCollateralAndDayReplies() throws Exception {
		// One position row, with LONG_BALANCE 2.0 and UNITS 2.
		ArrayList<SymbolInfo> positions = (ArrayList<SymbolInfo>) new AccountBalanceParser().parse(xml("<hcp>"
				+ "<group><CONTRACT_NAME>F_XU0301226</CONTRACT_NAME><SHORTLONG>Uzun</SHORTLONG><SHORT_BALANCE>0</SHORT_BALANCE>"
				+ "<LONG_BALANCE>2.0</LONG_BALANCE><TOTAL_COST>13150.00</TOTAL_COST><PROFIT>2905.00</PROFIT>"
				+ "<AGGREMENT_PRICE>13295.25</AGGREMENT_PRICE><UNITS>2</UNITS></group></hcp>"));
		// toRow gives the symbol, ShortLong as sent, UNITS as an int, then agreement price, total
		// cost and profit as doubles.
		assertEquals(Arrays.asList("F_XU0301226", "Uzun", 2, 13295.25, 13150.0, 2905.0),
				Arrays.asList(positions.get(0).toRow(0)));
		assertEquals(2, (int) positions.get(0).getLotStep());

		// Three rows: the second has DEBIT 1.5 and is dropped, and the third carries only
		// SHORT_LONG KISA.
		ArrayList<FuturesRow> rows = (ArrayList<FuturesRow>) new TransactionHistoryParser().parse(xml("<hcp><Groups>"
				+ "<Group><SHORT_LONG>UZUN</SHORT_LONG><TRANSACTION_DATE>15.12.2026 10:00:00</TRANSACTION_DATE>"
				+ "<CONTRACT>F_XU0301226</CONTRACT><CREDIT>2</CREDIT><DEBIT>0</DEBIT><UNITS>2</UNITS><PRICE>13295.50</PRICE></Group>"
				+ "<Group><DEBIT>1.5</DEBIT></Group><Group><SHORT_LONG>KISA</SHORT_LONG></Group></Groups></hcp>"));
		assertEquals(2, rows.size()); // a malformed row is left out, the rows after it stay
		// The first seven cells are contract, UZUN as the Buy label, price, UNITS as int, CREDIT
		// as double 2.0, DEBIT as int 0, and the date string as sent.
		assertEquals(Arrays.asList("F_XU0301226", Side.Buy.toString(), 13295.5, 2, 2.0, 0, "15.12.2026 10:00:00"),
				Arrays.asList(rows.get(0).toFullRow(0)).subList(0, 7));
		assertEquals(Side.Sell, rows.get(1).getSide());

		// Entries are keyed by desc in document order. Values stay as strings, so "100000.00"
		// keeps its decimals.
		EntryList collateral = (EntryList) new GroupsParser().parse(xml("<hcp><Groups>"
				+ "<g><desc>Takastaki Teminat</desc><val>100000.00</val></g><g><desc>Margin Call</desc><val>0.00</val></g>"
				+ "</Groups></hcp>"));
		assertEquals(Arrays.asList("Takastaki Teminat", "Margin Call"), new ArrayList<>(collateral.getEntries().keySet()));
		assertEquals("100000.00", collateral.getEntries().get("Takastaki Teminat").getValue());

		// Day and month are padded to two digits and joined as day.month.year; a group with no Yil
		// gives the empty string.
		assertEquals("05.03.2027", new DateParser().parse(xml("<hcp><group><Gun>5</Gun><Ay>3</Ay><Yil>2027</Yil></group></hcp>")));
		assertEquals("", new DateParser().parse(xml("<hcp><group><Gun>5</Gun><Ay>3</Ay></group></hcp>")));
		assertEquals("Referans numaranız 7", new OrdersMessageParser().parse(xml("<hcp><Groups><Group><OrdersMessage>"
				+ "Referans numaranız 7</OrdersMessage></Group></Groups></hcp>")));
		// A reply with no OrdersMessage element gives null, not an empty string.
		assertNull(new OrdersMessageParser().parse(xml("<hcp/>")));
	}

	@Test
	public void futuresStepByTheirTickWithinTheLimits() {
		// A price already on the 0.25 grid still moves one tick in the asked direction: 13295.25
		// goes to 13295.5 up and 13295.0 down.
		assertEquals(13295.5, contract.roundToTick(true, 13295.25), 1e-9);
		assertEquals(13295.0, contract.roundToTick(false, 13295.25), 1e-9);
		// 13295.1 lies between grid points, so going up it stops at the next point, 13295.25.
		assertEquals(13295.25, contract.roundToTick(true, 13295.1), 1e-9); // off the grid: to the next tick
		assertEquals(14624.75, contract.roundToTick(true, 14624.75), 1e-9); // the upper limit holds
		// 100 is far below the range; rounding down clamps it to the lower limit 11965.75.
		assertEquals(11965.75, contract.roundToTick(false, 100), 1e-9);
		// getTickIncrement is 0 for a value on the grid and the full tick 0.25 for one off it.
		assertEquals(0, contract.getTickIncrement(new BigDecimal("13295.25")), 0);
		assertEquals(0.25, contract.getTickIncrement(new BigDecimal("13295.1")), 0);

		// a wide range is cut to 200 ticks on each side of the last price
		contract.setLastPrice(13295.25);
		// 200 ticks of 0.25 is 50 points, so the first level is 13295.25 - 50 = 13245.25, and the
		// two sides give 400 levels.
		ArrayList<Double> levels = contract.getPriceLevels();
		assertEquals(400, levels.size());
		assertEquals(13245.25, levels.get(0), 1e-9);
		contract.setLowerLimit(13000);
		contract.setUpperLimit(13001);
		// A range narrower than 200 ticks lists every grid point with both limits included: 13000
		// to 13001 gives five levels.
		assertEquals(Arrays.asList(13000.0, 13000.25, 13000.5, 13000.75, 13001.0), contract.getPriceLevels());
		// no last price, limits 607.44 to 607.93 at 0.01: 48.99999999998954 ticks in binary, still 50 levels
		TickSpec cent = new TickSpec();
		cent.setTickSize(0.01);
		cent.setLowerLimit(607.44);
		cent.setUpperLimit(607.93);
		ArrayList<Double> cents = cent.getPriceLevels();
		assertEquals(50, cents.size());
		// The last level equals the upper limit 607.93 within 1e-9.
		assertEquals(607.93, cents.get(49), 1e-9);

		TickSpec option = new TickSpec();
		// An option with a lower limit but no upper limit set: 10.1 rounds to 10.25 up and 10.0
		// down, so no cap at zero applies here.
		option.setType(InstrumentType.O);
		option.setTickSize(0.25);
		option.setLowerLimit(5);
		assertEquals(10.25, option.roundToTick(true, 10.1), 1e-9);
		assertEquals(10.0, option.roundToTick(false, 10.1), 1e-9);
	}

	@Test
	public void orderTypesPickValiditiesAndTriggers() {
		// LMT is neither special nor alternate, SPY is both, and SLM is special only.
		Contract limit = Contract.findOrCreateByCode("LMT");
		assertFalse(limit.isSpecial() || limit.isAlternate());
		assertTrue(Contract.findOrCreateByCode("SPY").isSpecial() && Contract.findOrCreateByCode("SPY").isAlternate());
		assertTrue(Contract.findOrCreateByCode("SLM").isSpecial() && !Contract.findOrCreateByCode("SLM").isAlternate());
		// An unknown code gives a Contract whose code is NotSet, not null.
		assertEquals("NotSet", Contract.findOrCreateByCode("XYZ").getCode());
		// Validities come from the price type's aliases in alias order, keeping only the enabled
		// ones.
		assertEquals(Arrays.asList("GUN", "TAR"), codes(Validity.getValidities(limit)));
		assertEquals(Arrays.asList(), codes(Validity.getValidities(Contract.findOrCreateByCode("PYS")))); // KIE disabled
		assertTrue(Validity.findOrCreateByCode("TAR").isTarget());

		OrderTicket ticket = new OrderTicket();
		// A buy at 13300 reads as AskHigh, which maps to BestOffer and High. Its label carries the
		// price formatted as a double, 13300.0.
		ticket.configure(contract, 13300, Side.Buy);
		assertEquals(QuoteType.AskHigh, ticket.getSide());
		assertEquals(PriceSort.BestOffer, ticket.toPriceBasis(ticket.getSide()));
		assertEquals(TrendDirection.High, ticket.toTrendDirection(ticket.getSide()));
		assertTrue(ticket.getSide().getLabel(), ticket.getSide().getLabel().contains("En İyi Satış fiyatı 13300.0 fiyatına"));
		// LastTrade with Low and "1" resolves to LastLow.
		assertEquals(QuoteType.LastLow, ticket.resolveQuoteType(PriceSort.LastTrade, TrendDirection.Low, "1"));
	}

	/**
	 * Collects codes in list order, so the assertions above also check the order.
	 */
	private static ArrayList<String> codes(ArrayList<Validity> list) {
		ArrayList<String> codes = new ArrayList<>();
		for (Validity v : list) {
			codes.add(v.getCode());
		}
		return codes;
	}
}
