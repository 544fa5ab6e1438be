package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/**
 * Rules the trading jobs rest on: the HCP request text, reading the equity order list and the
 * VIOP replies, and the price-tick bands of the order screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

	private static Document xml(String text) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void loginRequestCarriesCredentialsAndSubAccountZero() {
		String text = new HcpRequestBuilder().formatRange("1234", "5678", "secret");
		assertEquals("InBoundHcp=\r\n<hcp>\r\n<login>\r\n<account-number>1234</account-number>\r\n"
				+ "<user-id>5678</user-id>\r\n<password>secret</password>\r\n"
				+ "<hcp-client-type>GlobalAndroid</hcp-client-type>\r\n<chosen-subaccount>0</chosen-subaccount>\r\n"
				+ "</login>\r\n<request>\r\n<class>ECHO</class>\r\n</request>\r\n</hcp>\r\n", text);
	}

	@Test
	public void todaysOrdersAreSortedByStatusAndKeepTheirModifyKey() throws Exception {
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

		assertEquals(1, holder.getDetails().getStatus());
		OrderRow open = (OrderRow) holder.getOrders()[0];
		assertEquals(OrderStatus.WAITING, open.getSession());
		assertEquals("A1", open.getNotes());
		assertEquals(OrderSide.BUY, open.getOrderType());
		assertEquals(60, open.getRate(), 0);
		assertTrue(open.isCancelable() && open.isModifiable());
		OrderRow deleted = (OrderRow) holder.getOrders()[1];
		assertEquals(OrderStatus.CANCELED, deleted.getSession());
		assertFalse(deleted.isCancelable());

		OrderHolder refused = new OrderHolder();
		new XmlResponseHandler().appendFilterElements(xml("<hcp><class>UNKNOWN</class><error>oturum yok</error></hcp>"), "", null, refused);
		assertEquals(2, refused.getDetails().getStatus());
		assertEquals("oturum yok", refused.getDetails().getMessage());
	}

	@Test
	public void viopOrderRepliesAreAcceptedOnlyWithAReference() throws Exception {
		String code = RequestType2.VIOP_SAVEFUTUREORDER.code;
		ValueHolder ok = ViopStrings.orderTypeProvider.parse(code, "", xml("<hcp><class>" + code
				+ "</class><Group><OrdersMessage>Referans numaranız 4711</OrdersMessage></Group></hcp>"));
		assertEquals(1, ((ServiceResult) ok.getType()).getStatus());

		ValueHolder refused = ViopStrings.orderTypeProvider.parse(code, "", xml("<hcp><class>" + code
				+ "</class><message>Hata 10006</message></hcp>"));
		assertEquals(2, ((ServiceResult) refused.getType()).getStatus());
		assertEquals("Verilen emir için teminat yeterli değil.", ((ServiceResult) refused.getType()).getMessage());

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
		if (DefaultApplication.marketMap == null) {
			DefaultApplication.marketMap = new HashMap<>();
		}
		List<Candle> bands = new ArrayList<>(Arrays.asList(band(0, 20, 0.01), band(20, 50, 0.02), band(50, 999999999, 0.05)));
		List<Candle> configured = DefaultApplication.marketMap.put(InstrumentType.S, bands);
		try {
			Instrument instrument = new Instrument();
			instrument.setLowerLimit(19.97);
			instrument.setUpperLimit(20.06);

			assertEquals(Arrays.asList(19.97, 19.98, 19.99, 20.0, 20.02, 20.04, 20.06), instrument.getPriceLevels());
			assertEquals(20.02, instrument.roundToTick(true, 20.00), 1e-9);
			assertEquals(19.99, instrument.roundToTick(false, 20.00), 1e-9);
			assertEquals(0, instrument.getTickIncrement(new BigDecimal("20.04")), 0);
			assertEquals(0.02, instrument.getTickIncrement(new BigDecimal("20.03")), 1e-9);
		} finally {
			if (configured == null) {
				DefaultApplication.marketMap.remove(InstrumentType.S);
			} else {
				DefaultApplication.marketMap.put(InstrumentType.S, configured);
			}
		}
	}
}
