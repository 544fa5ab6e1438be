/*
 * Builds OrderRow objects from "VOR:" lines and returns them as a list. Each order's status is
 * derived from its message text and the two count fields. No exception is caught per line. One
 * thrown while reading a line ends the parse, and the response parser then logs it and sets no
 * value.
 */
package app.parsers.market;

import app.parsers.LineParser;
import app.table.rows.OrderRow;
import app.trading.model.Order;
import order.OrderStatus;
import order.Side;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OrderListParser extends LineParser {
	@Override
	public Object parse(String[] lines) {
		ArrayList<Order> orders = new ArrayList<>();
		Order order;
		SimpleDateFormat ss = new SimpleDateFormat("dd/MM/yyyy");
		for (int i = 2; i < lines.length; i++) {
			String[] vis = lines[i].split("\\|");
			if (matchTag(vis, "VOR:")) {
				order = new OrderRow();
				order.setSymbol(nextToken());
				order.onUpdateText(nextToken());
				order.setRefCode(nextToken());
				order.setSide(Side.fromCode(getChar()));
				order.setPrice(getDouble());
				order.setQuantity(getInt());
				try {
					order.setExtra(null);
				} catch (Exception e2) {
				}
				String eol = nextToken();
				order.setMessage(eol);
				order.setCommission(getDouble());
				// A missing or unreadable commission is stored as 0.0.
				if (order.getCommission() == null)
					order.setCommission(0.0);
				order.setDescription(nextToken());
				order.setAvgPrice(getInt());
				// The order is Filled when quantity equals the avgPrice field, or the message is
				// one of two filled labels. Three waiting labels give Waiting, and any other
				// message gives Canceled.
				if (order.getQuantity() == order.getAvgPrice() || eol.equalsIgnoreCase("Gerçekleşti") || eol.equalsIgnoreCase("G"))
					order.setStatus(OrderStatus.Filled);
				else if (eol.equalsIgnoreCase("Açık") || eol.equalsIgnoreCase("Aktif Değil") || eol.equalsIgnoreCase("Bekliyor"))
					order.setStatus(OrderStatus.Waiting);
				else
					order.setStatus(OrderStatus.Canceled);
				try {
					// For example, quantity 100 and avgPrice 40 give a filled quantity of 60. Any
					// failure here is ignored.
					order.setFilledQuantity(order.getQuantity() - (int) order.getAvgPrice());
				} catch (Exception e1) {
				}
				order.setAccount(nextToken());
				order.onUpdateNote(nextToken());
				try {
					// Order dates use slashes (dd/MM/yyyy), unlike getDate's dotted format; a
					// parse failure is printed, and the date stays unset.
					order.setDate(ss.parse(nextToken()));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				orders.add(order);
			}
		}
		return orders;
	}
}
