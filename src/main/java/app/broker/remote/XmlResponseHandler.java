/*
 * Turns XML responses from the remote trading service into the app's holder and result objects.
 * Each append method reads the DOM by tag name. Most first call applyResultStatus to set the
 * holder's ServiceResult status, where 1 lets parsing go on and anything else stops it. They then
 * fill rows, summaries or single values, and set status 2 when an expected class or element is
 * missing. getNodeText and isTextElement are the shared text helpers, and resolveOrderStatus
 * normalizes order rows after parsing. Several methods also write to the static SessionState or
 * SessionManager state, and appendOrderElement runs follow-up queries through IseViopClient.
 */
package app.broker.remote;

import c.d.a.a.portfolio.DateHolder;
import c.d.a.a.portfolio.PortfolioSummary;
import c.d.a.a.portfolio.PortfolioPositionRow;
import c.d.a.a.portfolio.SessionState;
import app.instrument.ErrorMessages;
import app.instrument.XmlWriter;
import app.trade.holder.DetailsHolder;
import app.trade.holder.GenericHolder;
import app.trade.holder.ItemHolder;
import app.trade.holder.OrderHolder;
import app.trade.holder.PortfolioHolder;
import app.trade.holder.PositionHolder;
import app.trade.holder.QuoteHolder;
import app.trade.model.InstrumentType;
import app.trade.model.NamedValue;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trade.model2.Branch;
import app.trade.model2.FlaggedOrderRow;
import app.trade.model2.Instrument;
import app.trade.model2.OrderRow;
import app.trade.model2.OrderSide;
import app.trade.model2.OrderStatus;
import app.alrerio.common.ViopStrings;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.model.SessionManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no fields, so each call works only on its arguments and on the static state it touches.
 */
public class XmlResponseHandler implements XmlWriter {
	/**
	 * Starts from status 1, lowers it to 2 if any class element reads UNKNOWN, then copies the
	 * first message element. An error element is checked last, so its text replaces the message
	 * and forces status 2. For example, a response with message "ok" and error "x" ends with
	 * message "x" and status 2.
	 */
	protected static void applyResultStatus(ServiceResult result, Document response) {
		result.setStatus(1);

		// getElementsByTagName searches all descendants, not only direct children of the root.
		NodeList elements = response.getDocumentElement().getElementsByTagName("class");
		if ((elements != null) && (elements.getLength() > 0)) {
			for (int i = 0; i < elements.getLength(); i++) {
				if (XmlResponseHandler.getNodeText(elements.item(i)).equals("UNKNOWN")) {
					result.setStatus(2);
				}
			}
		}

		elements = response.getDocumentElement().getElementsByTagName("message");
		if ((elements != null) && (elements.getLength() > 0)) {
			result.setMessage(XmlResponseHandler.getNodeText(elements.item(0)));
		}

		elements = response.getDocumentElement().getElementsByTagName("error");
		if ((elements != null) && (elements.getLength() > 0)) {
			result.setMessage(XmlResponseHandler.getNodeText(elements.item(0)));
			result.setStatus(2);
		}
	}

	/**
	 * Returns the value of the node's first child. Any exception, such as a null node or a node
	 * with no children, yields "". By DOM rules, an element whose first child is another element
	 * gives null, not "".
	 */
	public static String getNodeText(Node node) {
		try {
			return node.getFirstChild().getNodeValue();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Rejects null, unnamed and raw #text nodes, and elements whose first child carries no value.
	 * An empty element passes, because getNodeText turns its missing child into "".
	 */
	public static boolean isTextElement(Node node) {
		if (node == null) {
			return false;
		}
		if (node.getNodeName() == null) {
			return false;
		}

		if (node.getNodeName().equalsIgnoreCase("#text")) {
			return false;
		}
		String nodeText = XmlResponseHandler.getNodeText(node);
		if (nodeText == null) {
			return false;
		}
		return true;
	}

	/**
	 * Expects getOrderId to hold the raw status text (appendFilterElements stores
	 * equityStatusDescription there) and replaces it with a display label. netAmount is read as
	 * the order size and averageCost as the filled units. The rate parsed from remaining-size is
	 * overwritten here.
	 */
	private void resolveOrderStatus(OrderRow row) {
		// The casts drop fractions, so a size of 100.7 counts as 100. Size 100 with 40 filled
		// gives remaining 60.
		int volume = (int) row.getNetAmount();
		int remaining = volume - (int) row.getAverageCost();
		row.setRate(remaining);

		String letter = row.getOrderId();

		// Statuses in this group stay WAITING whatever has already been filled.
		if (letter.equalsIgnoreCase("WAITING")
		    || letter.equalsIgnoreCase("PARTIAL")
		    || letter.equalsIgnoreCase("IMPROVE_DEMAND")
		    || letter.equalsIgnoreCase("SPLIT_DEMAND")
		    || letter.equalsIgnoreCase("VALIDITY_CANCEL_DEMAND")
		    || letter.equalsIgnoreCase("VALIDITY_CANCEL")
		    || letter.equalsIgnoreCase("DELETE_REJECTED")
		    || letter.equalsIgnoreCase("DELETE_DEMAND")
		    || letter.equalsIgnoreCase("SEND")
		    || letter.equalsIgnoreCase("PENDING")) {
			row.setStatus(OrderStatus.WAITING);
			row.setOrderId(OrderStatus.WAITING.getLabel(0));
		} else if (letter.equalsIgnoreCase("DONE") // DONE
		    || letter.equalsIgnoreCase("IMPROVE_ORDER")
		    || letter.equalsIgnoreCase("SPLIT_ORDER")
		    || letter.equalsIgnoreCase("ORDERCOMPLETE")
		    || letter.equalsIgnoreCase("REALIZEUNIT")) {
			row.setStatus(OrderStatus.FILLED);
			row.setOrderId(OrderStatus.FILLED.getLabel(0));
		} else if (letter.equalsIgnoreCase("DELETED") // DELETED
		    || letter.equalsIgnoreCase("IMPROVE_REJECTED")
		    || letter.equalsIgnoreCase("SPLIT_REJECTED")
		    || letter.equalsIgnoreCase("ORDER_REJECTED")
		    || letter.equalsIgnoreCase("KIE_ORDER_DELETED")
		    || letter.equalsIgnoreCase("MAINORDERNOTFOUND")
		    || letter.equalsIgnoreCase("DELETEORDER")
		    || letter.equalsIgnoreCase("ORDERSAVEDFAIL")
		    || letter.equalsIgnoreCase("INSUFFICIENTEQUITYAMOUNT")
		    || letter.equalsIgnoreCase("INSUFFICIENTTRADELIMIT")
		    || letter.equalsIgnoreCase("INACTIVEORDER")
		    || volume == 0) {
			// This branch also catches a zero-size order with an unlisted status. Any filled units
			// turn it into FILLED, none into CANCELED. For example, DELETED with 40 units filled
			// shows as FILLED.
			if (row.getAverageCost() > 0) {
				row.setStatus(OrderStatus.FILLED);
				row.setOrderId(OrderStatus.FILLED.getLabel(0));
			} else {
				row.setStatus(OrderStatus.CANCELED);
				row.setOrderId(OrderStatus.CANCELED.getLabel(0));
			}
		} else if (remaining == 0) {
			row.setStatus(OrderStatus.FILLED);
			row.setOrderId(OrderStatus.FILLED.getLabel(0));
		} else {
			row.setStatus(OrderStatus.WAITING);
			row.setOrderId(OrderStatus.WAITING.getLabel(0));
		}

		// Total value is the waiting price (stored as fee) times the filled units. For example,
		// 12.5 × 40 = 500.
		row.setTotalValue(row.getFee()
		    * row.getAverageCost());
	}

	/**
	 * Fills a PortfolioSummary from the first instant-position element and does not touch the
	 * holder's status. If that element is missing, item(0) is null and getChildNodes throws.
	 */
	@Override
	public void appendRequestHeader(Document response, TradeSession session, PortfolioHolder holder) {

		Vector<Object> positions = new Vector<Object>();
		PortfolioSummary summary = (PortfolioSummary) holder.getPortfolio();

		NodeList nodes = response.getDocumentElement().getElementsByTagName("instant-position").item(0).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			// p-line children are position rows handled in appendPositionElements. Every other
			// named child with text becomes a summary entry.
			if (!nodes.item(i).getNodeName().equals("p-line")) {
				if (XmlResponseHandler.isTextElement(nodes.item(i))) {
					// A trimmed, case-insensitive "total" tag goes to the summary total instead of
					// the entry list.
					if (nodes.item(i).getNodeName().trim().equalsIgnoreCase("total")) {
						// -- toplam portföy bilgisi.
						summary.setTotal(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(nodes.item(i)), '.'));
					} else {
						// The tag name serves as both key and label. The value is the formatted
						// number, or the raw text if formatNumber throws.
						NamedValue value = new NamedValue();
						positions.add(value);
						value.setKey(nodes.item(i).getNodeName());
						value.setLabel(value.getKey());
						try {
							value.setValue(ErrorMessages.formatNumber(XmlResponseHandler.getNodeText(nodes.item(i))));
						} catch (Exception e) {
							value.setValue(XmlResponseHandler.getNodeText(nodes.item(i)));
						}
					}
				}
			}
		}
		// The typed array argument makes the result a NamedValue[] even though the vector holds
		// Object.
		summary.setEntries(positions.toArray(new NamedValue[positions.size()]));

		// -- toplam bakiye bilgisi.
		summary.setCurrent(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(response.getDocumentElement().getElementsByTagName("t0-amount").item(0)), '.'));
		// Like t0-amount just above, a missing tag gives getNodeText a null node, so parsePrice
		// receives "".
		summary.setFirst(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(response.getDocumentElement().getElementsByTagName("t1-amount").item(0)), '.'));
		summary.setSecond(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(response.getDocumentElement().getElementsByTagName("t2-amount").item(0)), '.'));
	}

	/**
	 * Looks for a tradelimit child directly under the first response element. If there are
	 * several, the last one wins.
	 */
	@Override
	public void appendStringElements(Document response, TradeSession session, GenericHolder<String, Object> holder) {
		applyResultStatus(holder.getDetails(), response);
		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		// Sets status 2 up front, so a response without tradelimit reports failure even though
		// applyResultStatus passed.
		holder.getDetails().setStatus(2);

		NodeList nodes = null;

		nodes = response.getDocumentElement().getElementsByTagName("response");
		if ((nodes != null) && (nodes.getLength() > 0)) {
			nodes = nodes.item(0).getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i).getNodeName().equals("tradelimit")) {
					holder.setValue(XmlResponseHandler.getNodeText(nodes.item(i)));
					holder.getDetails().setStatus(1);
				}
			}

		}

	}

	/**
	 * Builds a fresh DateHolder from SessionDate and ActiveSession and publishes it through
	 * SessionState.setSessionState.
	 */
	@Override
	public void appendSymbolElements(Document response, TradeSession session, GenericHolder<DateHolder, Object> holder) {
		applyResultStatus(holder.getDetails(), response);
		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		holder.setValue(new DateHolder());

		NodeList nodes = null;

		nodes = response.getDocumentElement().getElementsByTagName("SessionDate");
		if (nodes.getLength() > 0) {
			// The text is read by position: day from characters 0–1, month from 3–4, year from
			// 6–9. Shorter text throws StringIndexOutOfBoundsException.
			String dateStr = XmlResponseHandler.getNodeText(nodes.item(0));

			Calendar otherCal = Calendar.getInstance();
			// Calendar months are zero-based, hence the −1. set(year, month, day) keeps the
			// current time of day.
			otherCal.set(Integer.valueOf(dateStr.subSequence(6, 10).toString()),
			    Integer.valueOf(dateStr.subSequence(3, 5).toString()) - 1,
			    Integer.valueOf(dateStr.substring(0, 2)));

			holder.getValue().setDate(otherCal.getTime());
		} else {
			// Without SessionDate the current moment is used.
			holder.getValue().setDate(Calendar.getInstance().getTime());
		}

		nodes = response.getDocumentElement().getElementsByTagName("ActiveSession");
		if (nodes.getLength() > 0) {
			// ActiveSession must be an integer after trimming, or valueOf throws. touch records
			// the current time before the holder is stored statically.
			holder.getValue().reset(Integer.valueOf(XmlResponseHandler.getNodeText(nodes.item(0)).trim()));
			holder.getValue().touch(Calendar.getInstance().getTimeInMillis());
			SessionState.setSessionState(holder.getValue());
		} else {
			// The date is already in the holder, but a missing ActiveSession still reports
			// failure.
			holder.getDetails().setStatus(2);
		}

	}

	/**
	 * The cast needs a SessionState and throws ClassCastException for any other TradeSession.
	 * Success needs a class element reading GET-TRADE-LIMIT-BY-TYPE (any case) plus at least one
	 * tradelimit element.
	 */
	@Override
	public void appendNumericElements(Document response, TradeSession session, GenericHolder<Double, Object> holder) {
		SessionState actualSession = (SessionState) session;
		applyResultStatus(holder.getDetails(), response);
		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		// Failure by default, so only the expected class name brings the status back to 1.
		holder.getDetails().setStatus(2);

		NodeList nodes = null;

		nodes = response.getDocumentElement().getElementsByTagName("class");
		if ((nodes != null) && (nodes.getLength() > 0)) {
			for (int i = 0; i < nodes.getLength(); i++) {
				if (XmlResponseHandler.getNodeText(nodes.item(i)).equalsIgnoreCase("GET-TRADE-LIMIT-BY-TYPE")) {
					holder.getDetails().setStatus(1);
				}
			}
		}

		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		nodes = response.getDocumentElement().getElementsByTagName("tradelimit");
		if (nodes.getLength() <= 0) {
			holder.getDetails().setStatus(2);
			return;
		}

		if (nodes.item(0).getNodeName().equals("tradelimit")) {
			// Only the first tradelimit is parsed, and the session's date is stamped with the
			// moment of parsing.
			holder.setValue(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(nodes.item(0)), '.'));

			actualSession.setDate(Calendar.getInstance().getTime());
		}
	}

	/**
	 * Handles the login reply. A login element or any message element means failure, and the class
	 * must read ECHO. When order is false, it builds one SessionState per subaccount-number,
	 * stores them in the holder, and queries the price list and price value for them. Each query
	 * is retried once.
	 */
	@Override
	public void appendOrderElement(Document response, String customer, String session, String userId, ItemHolder holder, boolean order) {
		applyResultStatus(holder.getDetails(), response);
		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		NodeList nodes = null;

		nodes = response.getDocumentElement().getElementsByTagName("login");
		if ((nodes != null) && (nodes.getLength() > 0)) {
			// -- login hatasi.
			holder.getDetails().setMessage(XmlResponseHandler.getNodeText(nodes.item(0)));
			holder.getDetails().setStatus(2);
			return;
		}

		// Any message element counts as failure here, even though applyResultStatus has already
		// copied its text.
		nodes = response.getDocumentElement().getElementsByTagName("message");
		if ((nodes != null) && (nodes.getLength() > 0)) {
			holder.getDetails().setStatus(2);
			return;
		}

		nodes = response.getDocumentElement().getElementsByTagName("class");
		// With no class element, item(0) is null and getNodeText returns "", so the status becomes
		// 2.
		if (XmlResponseHandler.getNodeText(nodes.item(0)).equalsIgnoreCase("ECHO")) {
			holder.getDetails().setStatus(1);
		} else {
			holder.getDetails().setStatus(2);
		}

		if (order) {
			return;
		}

		nodes = response.getDocumentElement().getElementsByTagName("subaccount-number");
		SessionState[] sessions = new SessionState[nodes.getLength()];
		String[] tradeLimits = new String[nodes.getLength()];
		// Any subaccount-number sets status 1 again, even when the class was not ECHO.
		if (nodes.getLength() > 0) {
			holder.getDetails().setStatus(1);
		}

		// The array goes into the holder before it is filled, so a later exception leaves partly
		// built sessions there.
		holder.setItems(sessions);

		IseViopClient lib = new IseViopClient();

		for (int i = 0; i < nodes.getLength(); i++) {
			sessions[i] = new SessionState();
			String tmp = XmlResponseHandler.getNodeText(nodes.item(i));
			// An asterisk marks the account enabled. Parentheses and asterisks are then stripped
			// for the label, so "(123)*" gives an enabled session labelled "123".
			if (tmp.contains("*")) {
				sessions[i].setEnabled(true);
			} else {
				sessions[i].setEnabled(false);
			}
			tmp = tmp.replaceAll("\\(", "").replaceAll("\\)", "").replaceAll("\\*", "");

			// Every session gets the same customer, session and user values, and the
			// SessionManager singleton is overwritten with them on each pass.
			sessions[i].setAccountNo(customer);
			sessions[i].setSymbolCode(session);
			sessions[i].setBranch(userId);

			SessionManager.getInstance().setCustomerCode(customer);
			SessionManager.getInstance().setAccountCode(session);
			SessionManager.getInstance().setSessionKey(userId);

			sessions[i].setLabel(tmp);
			sessions[i].setMode(1);

			sessions[i].setMarkets(ViopStrings.marketTypes);
			sessions[i].setActive(true);
		}

		// Only the first session is queried here. With no subaccount-number elements, sessions[0]
		// throws ArrayIndexOutOfBoundsException.
		GenericHolder<DateHolder, Object> symbolHolder = lib.queryPriceList(sessions[0]);

		if (symbolHolder.getDetails().getStatus() != 1) {
			symbolHolder = lib.queryPriceList(sessions[0]);
		}

		if (symbolHolder.getDetails().getStatus() == 1) {
			SessionState.setSessionState(symbolHolder.getValue());
		}

		// A session whose limit query fails twice throws, and the sessions after it are not
		// queried.
		for (int i = 0; i < sessions.length; i++) {
			GenericHolder<Double, Object> numericHolder = lib.queryPriceValue(sessions[i]);
			if (numericHolder.getDetails().getStatus() != 1) {
				numericHolder = lib.queryPriceValue(sessions[i]);
			}
			if (numericHolder.getDetails().getStatus() == 1) {
			} else {
				throw new IllegalArgumentException("hesap işlem limiti bilgisi alınamadı!");
			}
		}
	}

	/**
	 * Takes its text from OrdersMessage if present, else message, and uses error only when neither
	 * exists. Success means the text contains one of the three listed phrases. An empty element
	 * yields "", which stops the fallback to error.
	 */
	@Override
	public void appendTextElement(Document response, String first, String second, ServiceResult result) {
		String text = null;

		NodeList nodes = response.getDocumentElement().getElementsByTagName("message");
		if ((response.getDocumentElement().getElementsByTagName("OrdersMessage") != null)
		    && (response.getDocumentElement().getElementsByTagName("OrdersMessage").getLength() > 0)) {
			nodes = response.getDocumentElement().getElementsByTagName("OrdersMessage");
		}
		if ((nodes != null) && (nodes.getLength() > 0)) {
			text = XmlResponseHandler.getNodeText(nodes.item(0));
		}

		if (text == null) {
			nodes = response.getDocumentElement().getElementsByTagName("error");
			if ((nodes != null) && (nodes.getLength() > 0)) {
				text = XmlResponseHandler.getNodeText(nodes.item(0));
			}
		}

		result.setMessage(text);

		boolean success = false;

		if ((text != null)
		    && (
		        text.contains("başarıyla")
		            || text.contains("iletildi")
		            || text.contains("Emir silme talebiniz alındı")
		    )) {
			success = true;
		}

		if (success) {
			result.setStatus(1);
		} else {
			result.setStatus(2);
		}
	}

	/**
	 * Accepts only the TODAYS-TRANSACTIONS class. Each eq-order becomes an OrderRow filled from
	 * its child elements, in any order. resolveOrderStatus then sets its status, and a shortfall
	 * flag turns its side into SHORT_SELLING.
	 */
	@Override
	public void appendFilterElements(Document response, String customer, TradeSession session, OrderHolder holder) {
		applyResultStatus(holder.getDetails(), response);
		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		String className = XmlResponseHandler.getNodeText(response.getDocumentElement().getElementsByTagName("class").item(0));

		if (!className.equals("TODAYS-TRANSACTIONS")) {
			holder.getDetails().setStatus(2);
			return;
		}

		Vector<Object> orders = new Vector<Object>();

		NodeList nodes = response.getDocumentElement().getElementsByTagName("eq-order");
		for (int i = 0; i < nodes.getLength(); i++) {
			OrderRow row = new OrderRow();
			orders.add(row);

			NodeList attrs = nodes.item(i).getChildNodes();
			// Reset for each order. It is applied after the children are read, so it overrides the
			// side from buy-sell.
			boolean partial = false;

			for (int j = 0; j < attrs.getLength(); j++) {
				if (XmlResponseHandler.isTextElement(attrs.item(j))) {
					Node attr = attrs.item(j);

					if (attrs.item(j).getNodeName().equals("atp-ref")) {
						row.setNotes(XmlResponseHandler.getNodeText(attr));
					} else if (attrs.item(j).getNodeName().equals("transactionId")
					    || attrs.item(j).getNodeName().equals("transaction-id")) {
						row.setExchangeCode(XmlResponseHandler.getNodeText(attr));
					} else if (attrs.item(j).getNodeName().equals("ticker")) {
						row.setSymbolOverride(XmlResponseHandler.getNodeText(attr));
						// Resolves the symbol from the display symbol right after the ticker
						// override is set.
						row.setSymbol(ErrorMessages.resolveSymbol(row.getDisplaySymbol(), SessionManager.getInstance().getTradingRules()));
					} else if (attrs.item(j).getNodeName().equals("buy-sell")) {
						// The first letter decides the side: A means BUY and S means SELL. Other
						// letters leave the side unset, and empty text throws
						// StringIndexOutOfBoundsException.
						String letter = XmlResponseHandler.getNodeText(attr).substring(0, 1);
						if (letter.equalsIgnoreCase("A")) {
							row.setSide(OrderSide.BUY);
						} else if (letter.equalsIgnoreCase("S")) {
							row.setSide(OrderSide.SELL);
						}
					} else if (attrs.item(j).getNodeName().equals("order-size")) {
						row.setNetAmount(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attr), '.'));
					} else if (attrs.item(j).getNodeName().equals("remaining-size")) {
						row.setRate(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attr), '.'));
					} else if (attrs.item(j).getNodeName().equals("price")) {
						row.setPrice(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attr), '.'));
					} else if (attrs.item(j).getNodeName().equals("waiting-price")) {
						row.setFee(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attr), '.'));
					} else if (attrs.item(j).getNodeName().equals("description")) {
						row.setRemarks(XmlResponseHandler.getNodeText(attr));
					} else if (attrs.item(j).getNodeName().equals("timeTransaction")) {
						row.setReference(XmlResponseHandler.getNodeText(attr));
					} else if (attrs.item(j).getNodeName().equals("timevalor")) {
						row.setExpiryDate(ErrorMessages.parseDate(XmlResponseHandler.getNodeText(attr), 0));
					} else if (attrs.item(j).getNodeName().equals("amount")) {
						row.setTotalCost(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attr), '.'));
					} else if (attrs.item(j).getNodeName().equals("fillunit")) {
						row.setAverageCost(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attr), '.'));
					} else if (attrs.item(j).getNodeName().equals("equityTransactionType")) {
						// The code IO maps to the instrument with code PYS. Any other value is
						// looked up by name, or created.
						row.setDetail(XmlResponseHandler.getNodeText(attr).equals("IO") ? Instrument.findByCode("PYS") : Instrument.findOrCreateByName(XmlResponseHandler.getNodeText(attr)));
					} else if (attrs.item(j).getNodeName().equals("shortfall")) {
						partial = XmlResponseHandler.getNodeText(attr).equalsIgnoreCase("1");
					} else if (attrs.item(j).getNodeName().equals("status")) {
						// -- her hane bir durum bayragi: ST, I, B, T.
						String text = XmlResponseHandler.getNodeText(attr);
						String flags = "";

						// The status text is read as a flag string: character 0 marks ST, 1 marks
						// I, 2 marks B and 3 marks T. It must be at least four characters long, or
						// substring throws. ST makes the order cancelable and I modifiable; B and T
						// only show in the flag text.
						if (text.substring(0, 1).equals("1")) {
							row.setCancelable(true);
							flags = flags + "ST";
						}
						if (text.substring(1, 2).equals("1")) {
							row.setModifiable(true);
							flags = flags + "I";
						}
						if (text.substring(2, 3).equals("1")) {
							flags = flags + "B";
						}
						if (text.substring(3, 4).equals("1")) {
							flags = flags + "T";
						}
					} else if (attrs.item(j).getNodeName().equals("equityStatusDescription")) {
						// Holds the raw status text only until resolveOrderStatus replaces it with
						// a label.
						row.setOrderId(XmlResponseHandler.getNodeText(attr));
					} else if (attrs.item(j).getNodeName().equals("expireDate")) {
						row.setSettleDate(ErrorMessages.parseDate(XmlResponseHandler.getNodeText(attr), 0));
					} else if (attrs.item(j).getNodeName().equals("timeInForce")) {
						row.setBranchObject(Branch.findByName(XmlResponseHandler.getNodeText(attr)));
					} else if (attrs.item(j).getNodeName().equals("maxFloor")) {
						// An empty maxFloor counts as 0.0.
						row.setCommission(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attr).equals("") ? "0.0" : XmlResponseHandler.getNodeText(attr), '.'));
					}
				}
			}

			// Runs after every child is read, so the fill-based status sees both order-size and
			// fillunit.
			this.resolveOrderStatus(row);

			if (partial) {
				row.setSide(OrderSide.SHORT_SELLING);
			}
		}

		holder.setOrders(orders.toArray(new OrderRow[orders.size()]));
	}

	/**
	 * Builds a map from each t element under the first instant-position. The label comes from the
	 * name attribute, which throws if missing, and the value from the last v child with text. A
	 * repeated label overwrites the earlier entry. Without instant-position, the holder's map is
	 * not set.
	 */
	@Override
	public void appendOrderDetails(Document response, TradeSession session, QuoteHolder holder) {
		applyResultStatus(holder.getDetails(), response);
		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		HashMap<String, NamedValue> details = new HashMap<String, NamedValue>();

		NodeList children = response.getDocumentElement().getElementsByTagName("instant-position");
		if (children.getLength() > 0) {
			children = children.item(0).getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i).getNodeName().equals("t")) {
					NamedValue detail = new NamedValue();
					NodeList attrs = children.item(i).getChildNodes();

					detail.setLabel(children.item(i).getAttributes().getNamedItem("name").getNodeValue());
					for (int j = 0; j < attrs.getLength(); j++) {
						if (attrs.item(j).getNodeName().equals("v")) {
							if (XmlResponseHandler.isTextElement(attrs.item(j))) {
								detail.setValue(XmlResponseHandler.getNodeText(attrs.item(j)));
							}
						}
					}

					details.put(detail.getLabel(), detail);
				}
			}

			holder.setQuotesBySymbol(details);
		}
	}

	/**
	 * Success needs more than one TransactionId element, so exactly one counts as failure. Fixed
	 * messages replace any server text.
	 */
	@Override
	public void appendStatusElement(Document response, String customer, String session, ServiceResult result) {
		NodeList nodes = null;
		nodes = response.getDocumentElement().getElementsByTagName("TransactionId");
		if ((nodes != null) && (nodes.getLength() > 1)) {
			result.setMessage("Zincir emir başarı ile düzeltilmiştir");
			result.setStatus(1);
		} else {
			result.setMessage("Zincir emir düzeltilirken hata oluşmuştur");
			result.setStatus(2);
		}

	}

	/**
	 * Reads only OrdersMessage. Success means its text contains "Silindi". Without the element,
	 * the message is null and the status is 2.
	 */
	@Override
	public void appendPriceElement(Document response, String customer, String session, ServiceResult result) {
		String text = null;

		NodeList nodes = response.getDocumentElement().getElementsByTagName("OrdersMessage");
		if ((nodes != null) && (nodes.getLength() > 0)) {
			text = XmlResponseHandler.getNodeText(nodes.item(0));
		}

		result.setMessage(text);

		boolean success = false;

		if ((text != null)
		    && (text.contains("Silindi"))) {
			success = true;
		}

		if (success) {
			result.setStatus(1);
		} else {
			result.setStatus(2);
		}

	}

	/**
	 * Builds a position row for each p-line under the first instant-position element, classifies
	 * it by its type, and adjusts symbols. It then reuses appendRequestHeader to fill the same
	 * summary that is set as the holder's balance.
	 */
	@Override
	public void appendPositionElements(Document response, TradeSession session, PositionHolder holder) {
		applyResultStatus(holder.getDetails(), response);
		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		NodeList nodes = null;

		// -- instant-position bilgilerini al.
		nodes = response.getDocumentElement().getElementsByTagName("instant-position");

		// -- state nesnelerini hazırla.
		Vector<Object> positions = new Vector<Object>();
		PortfolioSummary summary = new PortfolioSummary();
		holder.setBalance(summary);

		// -- pozisyon bilgilerini parse et.
		nodes = nodes.item(0).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeName().equals("p-line")) {
				PortfolioPositionRow item = new PortfolioPositionRow();
				positions.add(item);

				NodeList attrs = nodes.item(i).getChildNodes();
				for (int j = 0; j < attrs.getLength(); j++) {
					if (attrs.item(j).getNodeName().equals("sec")) {
						item.setTitle(XmlResponseHandler.getNodeText(attrs.item(j)));
					} else if (attrs.item(j).getNodeName().equals("type")) {

						DefaultApplication.logDefault(attrs.item(j).getNodeName().toString() + "    ====== VALUES >" + XmlResponseHandler.getNodeText(attrs.item(j)).toString());
						String s = XmlResponseHandler.getNodeText(attrs.item(j));
						// s is null when the type element's first child is not text. The mapping
						// is: CH or ISEEQ to 0, FO or MF to 2, CA or CASH to 4, TDE to 1, anything
						// else to 5 keeping the raw text.
						if (s == null) {
							item.setKind(new InstrumentType(5, ""));
						} else if (s.equalsIgnoreCase("CH") || s.equalsIgnoreCase("ISEEQ")) {
							item.setKind(new InstrumentType(0));
						} else if (s.equalsIgnoreCase("FO") || s.equalsIgnoreCase("MF")) {
							item.setKind(new InstrumentType(2));
						} else if (s.equalsIgnoreCase("CA") || s.equalsIgnoreCase("CASH")) {
							item.setKind(new InstrumentType(4));
						} else if (s.equalsIgnoreCase("TDE")) {
							item.setKind(new InstrumentType(1));
						}

						else {
							item.setKind(new InstrumentType(5, s));
						}
					} else if (attrs.item(j).getNodeName().equals("amt")) {
						item.setCost(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attrs.item(j)), '.'));
					} else if (attrs.item(j).getNodeName().equals("bln")) {
						item.setMarketValue(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attrs.item(j)), '.'));
					} else if (attrs.item(j).getNodeName().equals("price")) {
						item.setQuantity(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attrs.item(j)), '.'));
					} else if (attrs.item(j).getNodeName().equals("maliyet")) {
						item.setAveragePrice(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attrs.item(j)), '.'));
					} else if (attrs.item(j).getNodeName().equals("potansiyelKar")
					    || attrs.item(j).getNodeName().equals("potansiyelkar")) {
						item.setPotentialProfit(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(attrs.item(j)), '.'));
					} else if (attrs.item(j).getNodeName().equals("code")) {
						item.setCode(XmlResponseHandler.getNodeText(attrs.item(j)));
					} else if (attrs.item(j).getNodeName().equals("total_stock")) {
						// Double.parseDouble throws on empty or non-numeric text, and that aborts
						// the whole call.
						item.setRate(Double.parseDouble(XmlResponseHandler.getNodeText(attrs.item(j))));
					}
				}

				// For code 5 rows titled with (SHORT) or (LONG), the marker and what follows it
				// are cut off to form the symbol, and the row becomes code 1. For example, "ABC
				// (SHORT)" gives "ABC". A marker at index 0 is not cut because of the > 0 test.
				if ((item.getKind() != null) && (item.getKind().getCode() == 5)) {
					if (item.getTitle().contains("(SHORT)") || item.getTitle().contains("(LONG)")) {
						int index = item.getTitle().indexOf("(SHORT)");
						String sss = item.getTitle();
						if (index > 0) {
							sss = sss.substring(0, index).trim();
						}

						index = sss.indexOf("(LONG)");
						if (index > 0) {
							sss = sss.substring(0, index).trim();
						}

						try {
							item.setSymbol(sss);
							item.setKind(new InstrumentType(1));
						} catch (Exception e) {
						}
					}
				}

				// A row with no type child gets code 5 with empty text. Code 0 rows take their
				// symbol from the title, and a failed lookup is ignored.
				if (item.getKind() == null) {
					item.setKind(new InstrumentType(5, ""));
				} else if (item.getKind().getCode() == 0) {
					try {
						item.setSymbol(ErrorMessages.resolveSymbol(item.getTitle(), SessionManager.getInstance().getTradingRules()));
					} catch (Exception e) {
					}
				}

				// Code 4 rows whose code contains VIOP are moved to code 6.
				if ((item.getKind().getCode() == 4) && item.getCode().contains("VIOP")) {
					item.setKind(new InstrumentType(6));
				}
			}
		}

		// Positions are stored before the summary is filled.
		holder.setPositions(positions.toArray(new app.trade.model.PositionRow[positions.size()]));

		PortfolioHolder portfolioHolder = new PortfolioHolder();
		portfolioHolder.setPortfolio(summary);
		portfolioHolder.setDetails(new ServiceResult());
		// The summary was attached as the holder's balance earlier, so the totals and entries
		// written here show up through the holder.
		this.appendRequestHeader(response, session, portfolioHolder);

	}

	/**
	 * Accepts only EQ_CHAINORDER_LIST. It walks ChainOrder children of each ChainOrders element
	 * and keeps a row only when OrderSend was "0" and ChainNo is non-empty. Kept rows are marked
	 * direct.
	 */
	@Override
	public void appendAccountElements(Document response, String session, TradeSession sessions, OrderHolder holder) {
		applyResultStatus(holder.getDetails(), response);
		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		String className = XmlResponseHandler.getNodeText(response.getDocumentElement().getElementsByTagName("class").item(0));

		if (!className.equals("EQ_CHAINORDER_LIST")) {
			holder.getDetails().setStatus(2);
			return;
		}

		Vector<Object> orders = new Vector<Object>();

		NodeList nodes = response.getDocumentElement().getElementsByTagName("ChainOrders");
		try {

			for (int i = 0; i < nodes.getLength(); i++) {
				NodeList childs = nodes.item(i).getChildNodes();

				for (int child = 0; child < childs.getLength(); child++) {
					if (childs.item(child).getNodeName().equalsIgnoreCase("ChainOrder")) {
						FlaggedOrderRow row = new FlaggedOrderRow();

						for (int j = 0; j < childs.item(child).getChildNodes().getLength(); j++) {
							Node node = childs.item(child).getChildNodes().item(j);

							if (node.getNodeName().equals("ChainNo")) {
								row.setNote(XmlResponseHandler.getNodeText(node));
							} else if (node.getNodeName().equals("ChainStatus")) {
								String text = XmlResponseHandler.getNodeText(node);
								// PENDING rows are both cancelable and modifiable, SENT rows only
								// modifiable. Unknown statuses fall back to WAITING with empty
								// remarks.
								if (text.equalsIgnoreCase("PENDING")) { // bekliyor
									row.setRemarks("Bekliyor");
									row.setOrderId(OrderStatus.WAITING.getLabel(0));
									row.setStatus(OrderStatus.WAITING);
									row.setCancelable(true);
									row.setModifiable(true);
								} else if (text.equalsIgnoreCase("SENT")) { // iletildi
									row.setStatus(OrderStatus.WAITING);
									row.setRemarks("İletildi");
									row.setOrderId(OrderStatus.WAITING.getLabel(0));
									row.setModifiable(true);
								} else if (text.equalsIgnoreCase("OrderComplete") ||
                        text.equalsIgnoreCase("RealizeUnit")) {
									row.setStatus(OrderStatus.FILLED);
									row.setOrderId(OrderStatus.FILLED.getLabel(0));
									row.setRemarks("Gerçekleşmiş");
								} else if (text.equalsIgnoreCase("MainOrderNotFound") ||
										text.equalsIgnoreCase("DeleteOrder") ||
										text.equalsIgnoreCase("OrderSavedFail") ||
										text.equalsIgnoreCase("InsufficentEquityAmount") ||
										text.equalsIgnoreCase("InsufficentTradeLimit") ||
										text.equalsIgnoreCase("InactiveOrder")) {
									row.setRemarks("İptal Edilmiş");
									row.setStatus(OrderStatus.CANCELED);
									row.setOrderId(OrderStatus.CANCELED.getLabel(0));
								} else {
									row.setRemarks("");
									row.setOrderId(OrderStatus.WAITING.getLabel(0));
									row.setStatus(OrderStatus.WAITING);
								}
							} else if (node.getNodeName().equals("TransactionId")
							    || node.getNodeName().equals("transactionId")) {
								row.setNotes(XmlResponseHandler.getNodeText(node));
							} else if (node.getNodeName().equals("TransactionExtId")) {
								row.setExchangeCode(XmlResponseHandler.getNodeText(node));
							} else if (node.getNodeName().equals("ParentTransactionId")) {
								row.setDirectNote(XmlResponseHandler.getNodeText(node));
							} else if (node.getNodeName().equals("ParentTransactionExtId")) {
								// No field holds the parent external id.
							} else if (node.getNodeName().equals("FinInstName")) {
								row.setSymbolOverride(XmlResponseHandler.getNodeText(node));
								row.setSymbol(ErrorMessages.resolveSymbol(row.getDisplaySymbol(), SessionManager.getInstance().getTradingRules()));
							} else if (node.getNodeName().equals("Price")) {
								// A chain order's own price: toRow values direct orders at price × units.
								row.setPrice(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(node), '.'));
							} else if (node.getNodeName().equals("DebitCredit")) {
								// Only DEBIT gives SELL. Any other value, including empty text,
								// gives BUY.
								if (XmlResponseHandler.getNodeText(node).equalsIgnoreCase("DEBIT")) {
									row.setSide(OrderSide.SELL);
								} else {
									row.setSide(OrderSide.BUY);
								}
							} else if (node.getNodeName().equals("Units")) {
								row.setNetAmount(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(node), '.'));
							} else if (node.getNodeName().equals("RealizedUnits")) {
								row.setAverageCost(ErrorMessages.parsePrice(XmlResponseHandler.getNodeText(node), '.'));
							} else if (node.getNodeName().equals("Created")) {
								row.setReference(XmlResponseHandler.getNodeText(node));
							} else if (node.getNodeName().equals("OrderSend")) {
								String txt = XmlResponseHandler.getNodeText(node);
								// A "0" flags the row, and only flagged rows are kept below. Any
								// other value leaves the flag as the row created it.
								if (txt.equalsIgnoreCase("0")) { // gitmemis
									row.setFlagged(true);
								} else if (txt.equalsIgnoreCase("1")) { // gitmis
									row.setFlagged(false);
								}
							} else if (node.getNodeName().equals("TransTypeName")) {
								row.setDetail(
								    XmlResponseHandler.getNodeText(node)
										    .equals("IO") ?
								        Instrument.findByCode("PYS")
								        :
								        Instrument.findOrCreateByName(XmlResponseHandler.getNodeText(node))
								);
							} else if (node.getNodeName().equals("timeInForce")) {
								row.setBranchObject(Branch.findByName(XmlResponseHandler.getNodeText(node)));
							} else if (node.getNodeName().equals("expireDate")) {
								row.setSettleDate(ErrorMessages.parseDate(XmlResponseHandler.getNodeText(node), 0));
							}
						}

						// The open amount is units minus realized units. For example, 100 − 30 =
						// 70.
						row.setRate(row.getNetAmount() - row.getAverageCost());

						if (row.isFlagged() && (row.getNote() != null) && (row.getNote().length() > 0)) {
							row.setDirect(true);
							orders.add(row);
						}
					}
				}
			}

		} catch (Exception ex) {
			// A parse error stops the loop, but the rows collected so far are still stored and the
			// status stays 1.
			ex.printStackTrace();
		}

		holder.setOrders(orders.toArray(new OrderRow[orders.size()]));
	}

	/**
	 * Accepts only VIOP_GETAVALIABLEBUSSINESSDAY. It reads Gun, Ay and Yil from the first group
	 * element as day, month and year, then stores the date in the holder and through
	 * SessionState.setSessionDate.
	 */
	@Override
	public void appendDateElements(Document response, TradeSession session, GenericHolder<Date, Object> holder) {
		applyResultStatus(holder.getDetails(), response);
		if (holder.getDetails().getStatus() != 1) {
			return;
		}

		String className = XmlResponseHandler.getNodeText(response.getDocumentElement().getElementsByTagName("class").item(0));

		if (!className.equals("VIOP_GETAVALIABLEBUSSINESSDAY")) {
			holder.getDetails().setStatus(2);
			return;
		}

		NodeList nodes = null;
		int m, y, d;
		m = y = d = 0;

		NodeList groups = response.getDocumentElement().getElementsByTagName("group");
		nodes = groups.item(0).getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (XmlResponseHandler.isTextElement(nodes.item(i))) {
				// Every text child is parsed as an integer, so a non-numeric value in any child
				// tag throws, including tags the switch ignores.
				int value = Integer.valueOf(XmlResponseHandler.getNodeText(nodes.item(i)));

				switch (nodes.item(i).getNodeName()) {
					case "Gun":
						d = value;
						break;
					case "Ay":
						m = value;
						break;
					case "Yil":
						y = value;
						break;
				}
			}
		}

		// A missing or zero part counts as failure, since each part starts at 0.
		if ((m == 0) || (y == 0) || (d == 0)) {
			holder.getDetails().setStatus(2);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, y);
			// Calendar months are zero-based. The time of day stays at the current time.
			cal.set(Calendar.MONTH, m - 1);
			cal.set(Calendar.DAY_OF_MONTH, d);
			holder.setValue(cal.getTime());
			SessionState.setSessionDate(cal.getTime());
		}
	}

	/**
	 * The first TransactionId becomes the reference in a success message. Without one, a message
	 * element means failure. With neither, the holder's status and message are left unchanged.
	 */
	@Override
	public void appendQuantityElement(Document response, String customer, String session, DetailsHolder holder) {
		String text = null;

		NodeList nodes = response.getDocumentElement().getElementsByTagName("TransactionId");
		if ((nodes != null) && (nodes.getLength() > 0)) {
			text = XmlResponseHandler.getNodeText(nodes.item(0));
		}

		// text is null only when no TransactionId element exists. An empty one gives "" and still
		// counts as success.
		if (text == null) {
			nodes = response.getDocumentElement().getElementsByTagName("message");
			if ((nodes != null) && (nodes.getLength() > 0)) {
				text = XmlResponseHandler.getNodeText(nodes.item(0));
				holder.getDetails().setMessage(text);
				holder.getDetails().setStatus(2);
			}
		} else {
			holder.getDetails().setMessage("Referans Numaranız : " + text);
			holder.getDetails().setStatus(1);
		}
	}

	/**
	 * Required by XmlWriter; it leaves the holder unchanged.
	 */
	@Override
	public void finishDocument(PositionHolder holder) {

	}

	/**
	 * Takes text from message, else error, and succeeds only if it holds a colon. The part after
	 * the first colon and before the first dash is extracted: "Ref: 42 - ok" gives "42". Text
	 * without a colon makes the index throw, which is caught, so the status becomes 2.
	 */
	@Override
	public void appendCurrencyElement(Document response, String customer, String session, DetailsHolder holder) {
		String text = null;
		NodeList nodes = response.getDocumentElement().getElementsByTagName("message");
		if ((nodes != null) && (nodes.getLength() > 0)) {
			text = XmlResponseHandler.getNodeText(nodes.item(0));
		}

		if (text == null) {
			nodes = response.getDocumentElement().getElementsByTagName("error");
			if ((nodes != null) && (nodes.getLength() > 0)) {
				text = XmlResponseHandler.getNodeText(nodes.item(0));
			}
		}

		String extracted = null;
		if (text != null) {
			try {
				extracted = text.trim().split(":")[1].trim().split("-")[0].trim();
			} catch (Exception e) {
			}
		}

		holder.getDetails().setMessage(text);
		if (extracted != null) {
			holder.getDetails().setStatus(1);
		} else {
			holder.getDetails().setStatus(2);
		}
	}

	/**
	 * Takes text from message, else error. Success means it contains either of the two listed
	 * markers. An empty message element gives "", which skips the error fallback.
	 */
	@Override
	public void appendErrorElement(Document response, String session, ServiceResult result) {
		boolean success = false;

		String text = null;
		NodeList nodes = response.getDocumentElement().getElementsByTagName("message");
		if ((nodes != null) && (nodes.getLength() > 0)) {
			text = XmlResponseHandler.getNodeText(nodes.item(0));
		}

		if (text == null) {
			nodes = response.getDocumentElement().getElementsByTagName("error");
			if ((nodes != null) && (nodes.getLength() > 0)) {
				text = XmlResponseHandler.getNodeText(nodes.item(0));
			}
		}

		result.setMessage(text);
		if ((text != null)
		    && (((text.contains("IYILESOK")) || text.contains("iletildi")))) {
			success = true;
		}

		if (success) {
			result.setStatus(1);
		} else {
			result.setStatus(2);
		}
	}

}
