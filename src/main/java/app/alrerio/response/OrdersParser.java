/*
 * Turns every "Group" element of an orders response into an Order by copying each known child tag
 * into a setter, and returns the orders in document order. The trigger instrument name and trigger
 * price code are held in locals during the child loop. After the loop, an order with a positive
 * PriceCondition and both trigger fields gets a trigger instrument, a quote type and a stop order
 * type. A row whose number fields will not parse is logged and left out, while an unparseable date
 * or nominal only leaves that field unset.
 */
package app.alrerio.response;

import app.instrument.Instrument;
import app.trading.ErrorLogger;
import c.d.a.a.xml.XmlParser;
import app.trade.model2.InstrumentType;
import app.codes.QuoteType;
import app.trading.model.Order;
import order.Contract;
import order.OrderStatus;
import order.Side;
import order.Validity;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class OrdersParser extends XmlParser
{

	private Object parseOrders(Document document)
	{
		final ArrayList<Order> returnList = new ArrayList<Order>();

		// getElementsByTagName searches all depths, so a Group nested anywhere under the root
		// becomes an order.
		NodeList body = document.getDocumentElement().getElementsByTagName("Group");

		for (int i = 0; i < body.getLength(); i++)
		{
			// A malformed order is logged and left out; the orders after it are still read.
			try
			{
				NodeList nodeList = body.item(i).getChildNodes();
				Order order = new Order();

				// These are kept outside the Order because the trigger is built only after all
				// children are read, when PriceCondition, name and code can be checked together;
				// they start empty for each order.
				String TriggerFinInstName = "";
				String TriggerPriceTypeCode = "";
				for (int x = 0; x < nodeList.getLength(); x++)
				{
					String value = getNodeText(nodeList.item(x));
					String name = nodeList.item(x).getNodeName();
					if (name.equals("Contract"))
					{
						order.setRefCode(value);
						// The parent is looked up from the contract code that was just stored on
						// the order.
						order.setParent(TradeActivity.findTickSpec(order.getRefCode()));
					}
					else if (name.equals("ShortLong"))//Side atamasi
					{
						// Only exact "Uzun" yields code 'A'; any other text, including an empty
						// element, yields 'S'.
						if (value.equals("Uzun"))
						{
							order.setSide(Side.fromCode('A'));
						}
						else
						{
							order.setSide(Side.fromCode('S'));
						}

					}
					else if (name.equals("Units"))//Quantity atamasi
					{
						// Integer.valueOf throws on decimal or empty text, which drops this order.
						order.setQuantity(Integer.valueOf(value));

					}
					else if (name.equals("LeftUnits"))
					{
						// LeftUnits goes into the filled-quantity field and, like Units, must be a
						// whole number.
						order.setFilledQuantity(Integer.valueOf(value));
					}
					else if (name.equals("Price"))//price atamasi
					{
						order.setPrice(Double.valueOf(value));

					}
					else if (name.equals("PriceCondition"))//trig price atamasi
					{
						// PriceCondition is stored as both commission and execution price, and a
						// value above 0 is what selects the order for the trigger step after the
						// loop.
						order.setCommission(Double.valueOf(value));
						order.getExecution().setPrice(Double.valueOf(value));
					}
					else if (name.equals("TransactionId"))//symbol atamasi
					{
						order.setSymbol(value);
					}
					else if (name.equals("Order_Time"))
					{
						order.setDescription(value);
					}
					else if (name.equals("TimeInForce"))//validity atamasi
					{
						order.setExtra(Validity.findOrCreateByName(value));
					}
					else if (name.equals("TransactionEndDate"))
					{
						try
						{
							// Dates must match day.month.year hour:minute:second. On any failure
							// the exception is dropped, and the order is still added with no date.
							SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
							Date parse = format.parse(value);
							order.setDate(parse);
						}
						catch (Exception e)
						{

						}
					}
					else if (name.equals("OrdType"))
					{
						// OrdType is resolved by name here, and the trigger step later compares it
						// with contracts looked up by code.
						order.setTrigger(Contract.findOrCreateByName(value));
					}
					else if (name.equals("RealizedUnits"))
					{
						order.setAvgPrice(Double.valueOf(value));
					}
					else if (name.equals("TrExId"))//note atamasi
					{
						order.setNote(value);
					}
					else if (name.equals("Description"))
					{
						order.setValidity(value);
					}
					else if(name.equals("Order_Type"))
                    {
                            order.onUpdateText(value);

                    }
                    else if(name.equals("Info"))
                    {
                            order.setMessage(value);

                    }
					else if (name.equals("TransactionUnitNominal"))
					{

						try
						{
							// Only the part before the first dot is kept, so "150.00" gives 150; a
							// failure is logged and the order is still kept.
							if (value.contains("."))
							{
								order.setNumber(Integer.parseInt(value.split("\\.")[0]));
							}
							else
							{
								order.setNumber(Integer.parseInt(value));
							}
						}
						catch (Exception e)
						{
							DefaultApplication.logError(e);
						}
					}
					else if (name.equals("TriggerPriceTypeCode"))
					{
						TriggerPriceTypeCode = value;

					}
					else if (name.equals("TriggerFinInstName"))
					{
						TriggerFinInstName = value;
					}
					else if (name.equals("TransStatusName"))
					{
						// FILLED gives Filled, the four error or cancel codes give Canceled, and
						// any other text, including unknown codes, gives Waiting.
						if (value.equals("FILLED"))
						{
							order.setStatus(OrderStatus.Filled);
						}
						else if (value.equals("API_ERROR") || value.equals("CANCEL_ORDER") || value.equals("REJECTED") || value.equals("EXPIRED"))
						{
							order.setStatus(OrderStatus.Canceled);
						}
						else
						{
							order.setStatus(OrderStatus.Waiting);
						}
					}
					else if (name.equals("SessionType"))
					{
						// parseInt throws on empty or non-numeric text, which drops this order.
						order.setMarketType(Integer.parseInt(value));
					}


				}

				// stop orders: attach the trigger instrument and price basis, then map to the stop variant
				if (order.getCommission() > 0 && TriggerFinInstName.length() > 0 && TriggerPriceTypeCode.length() > 0)
				{
					// The trigger instrument is built from the collected name and is marked with
					// type F.
					Instrument instrumentInfo = new Instrument();
					instrumentInfo.updateSymbol(TriggerFinInstName);
					instrumentInfo.setType(InstrumentType.F);
					order.getExecution().setInstrument(instrumentInfo);
					// Stays null if the code is not one of the six below, and that null is what
					// setSide receives.
					QuoteType symbol = null;
					// The digit chooses the price (3 bid, 1 ask, 2 last) and the letter U or D
					// chooses High or Low, so "1D" gives AskLow.
					if (TriggerPriceTypeCode.equals("3U"))
					{
						symbol = QuoteType.BidHigh;
					}
					else if (TriggerPriceTypeCode.equals("3D"))
					{
						symbol = QuoteType.BidLow;
					}
					else if (TriggerPriceTypeCode.equals("1U"))
					{
						symbol = QuoteType.AskHigh;
					}
					else if (TriggerPriceTypeCode.equals("1D"))
					{
						symbol = QuoteType.AskLow;
					}
					else if (TriggerPriceTypeCode.equals("2U"))
					{
						symbol = QuoteType.LastHigh;
					}
					else if (TriggerPriceTypeCode.equals("2D"))
					{
						symbol = QuoteType.LastLow;
					}
					order.getExecution().setSide(symbol);
					order.getExecution().setPrice(order.getCommission());
					// Limit and bound are set last, from the execution's own side, once the side and
					// price are in place.
					order.getExecution().setPriceLimit(order.getExecution().toTrendDirection(order.getExecution().getSide()));
					order.getExecution().setPriceBasis(order.getExecution().toPriceBasis(order.getExecution().getSide()));
					// Three types move to another code: LMT to SLM, PYS to SPY and PLM to SPL; any
					// other type is left as parsed.
					if (order.getTrigger().equals(Contract.findOrCreateByCode("LMT")))
					{
						order.setTrigger(Contract.findOrCreateByCode("SLM"));
					}
					else if(order.getTrigger().equals(Contract.findOrCreateByCode("PYS")))
					{
						order.setTrigger(Contract.findOrCreateByCode("SPY"));
					}else if(order.getTrigger().equals(Contract.findOrCreateByCode("PLM")))
					{
						order.setTrigger(Contract.findOrCreateByCode("SPL"));
					}

				}
				// Reached only when nothing in this order's child loop threw.
				returnList.add(order);
			}
			catch (Exception e)
			{
				ErrorLogger.logError(e);
			}
		}

		// Returns every order that parsed and is never null.
		return returnList;
	}

	@Override
	public Object parse(Document document)
	{
		// Delegates to parseOrders, so the result is the list of Order objects.
		return parseOrders(document);
	}
}
