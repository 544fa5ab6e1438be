/*
 * Turns a raw CRLF-separated response into a ValueHolder. The first line gives the status and the
 * second the message, wrapped in a ServiceResult. The remaining lines go to the LineParser
 * registered for the request key. Any exception is logged, and the holder built so far is
 * returned.
 */
package app.parsers;

import app.parsers.market.ContractParser;
import app.parsers.market.MarketParser;
import app.parsers.market.OrderListParser;
import app.parsers.market.PositionListParser;
import app.trade.model.ServiceResult;
import app.trading.ErrorLogger;
import holder.ValueHolder;
import order.RequestType2;

import org.w3c.dom.Document;

public class DefaultResponseParser extends ResponseParser {
	public DefaultResponseParser() {
		// Each request code maps to one parser instance, reused across calls; parse looks these up
		// by the key argument.
		parsers.put(RequestType2.globalSecurityList.code, new ContractParser());
		parsers.put(RequestType2.globalPositionList.code, new PositionListParser());
		parsers.put(RequestType2.globalOrderList.code, new OrderListParser());
		parsers.put(RequestType2.SecurityList.code, new MarketParser());
	}

	@Override
	public ValueHolder parse(String key, String resp, Document doc) {
		ValueHolder holder = new ValueHolder();
		// Leading CRLF pairs are removed so the status lands in lines[0]; otherwise an empty first
		// line would be read as a failed status.
		while (resp.startsWith("\r\n"))
			resp = resp.substring(new String("\r\n").length());
		try {
			String[] lines = resp.split("\r\n");
			if (lines.length <= 1)
				return holder;
			ServiceResult serviceResult = new ServiceResult();
			// Only "OK" in any letter case gives status 1; any other first line gives 2.
			serviceResult.setStatus(lines[0].equalsIgnoreCase("OK") ? 1 : 2);
			serviceResult.setMessage(lines[1]);
			holder.setType(serviceResult);
			if (holder.isActive()) {
				LineParser p = parsers.get(key);
				if (p != null && lines.length > 2)
					holder.setValue(p.parse(lines));
			}
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
		return holder;
	}
}
