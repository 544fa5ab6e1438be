/*
 * Turns each "group" element of a balance response into a SymbolInfo row by copying known child
 * tags into its setters, and returns the rows as a list in document order. Numeric fields fall
 * back to 0 when their text cannot be parsed, so one bad value does not drop its row. After a
 * row's children are read, its lot step is derived from the two balances. Any other exception ends
 * parsing, and the rows collected so far are returned.
 */
package app.alrerio.response;

import c.d.a.a.xml.XmlParser;
import app.trading.ErrorLogger;
import app.trading.model.SymbolInfo;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AccountBalanceParser extends XmlParser
{
	@Override
	public Object parse(Document document)
	{
		final ArrayList<SymbolInfo> returnList = new ArrayList<SymbolInfo>();
		try
		{
			NodeList body = document.getDocumentElement().getElementsByTagName("Groups");
			// Elements are found by tag name at any depth, so nested "group" elements are read as
			// rows too.
			body = document.getDocumentElement().getElementsByTagName("group");

			for (int i = 0; i < body.getLength(); i++)
			{
				NodeList nodeList = body.item(i).getChildNodes();
				SymbolInfo symbolInfo = new StatementRowHandler();

				for (int x = 0; x < nodeList.getLength(); x++)
				{
					String value = getNodeText(nodeList.item(x));
					String name = nodeList.item(x).getNodeName();
					if (name.equals("ACCOUNT_ID"))
					{
						// ignored
					}
					else if(name.equals("CONTRACT_NAME"))
					{
						symbolInfo.setIsin(value);
					}
					else if(name.equals("SHORTLONG"))
					{
						symbolInfo.setSession(value);
					}
					else if(name.equals("SHORT_BALANCE"))
					{
						try
						{
							// Integer text is tried first; text like "12.7" fails here, falls back
							// to the double parse and is truncated to 12, and text neither parse
							// accepts sets 0.
							symbolInfo.setMaxLot(Integer.valueOf(value));

						}
						catch (Exception e)
						{
							try
							{
								symbolInfo.setMaxLot((int)Double.parseDouble(value));
							}
							catch (Exception e1)
							{
								symbolInfo.setMaxLot(0);
								ErrorLogger.logError(e);
							}
							ErrorLogger.logError(e);
						}

					}
					else if(name.equals("LONG_BALANCE"))
					{
						try
						{
							// Same fallback as SHORT_BALANCE: integer first, then truncated
							// double, then 0.
							symbolInfo.setMinLot(Integer.valueOf(value));

						}
						catch (Exception e)
						{
							try
							{
								symbolInfo.setMinLot((int)Double.parseDouble(value));
							}
							catch (Exception e1)
							{
								symbolInfo.setMinLot(0);
								ErrorLogger.logError(e);
							}
							ErrorLogger.logError(e);
						}

					}
					else if(name.equals("TOTAL_COST"))
					{
						try
						{
							// Decimal fields take 0.0 on bad or empty text, and getNodeText yields
							// empty text for an element with no child.
							symbolInfo.setTick(Double.valueOf(value));

						}
						catch (Exception e)
						{
							symbolInfo.setTick(0.0);
							ErrorLogger.logError(e);
						}

					}
					else if(name.equals("PROFIT"))
					{
						try
						{
							symbolInfo.setMaxPrice(Double.valueOf(value));
						}
						catch (Exception e)
						{
							symbolInfo.setMaxPrice(0.0);
							ErrorLogger.logError(e);
						}

					}
					else if(name.equals("AGGREMENT_PRICE"))
					{
						try
						{
							symbolInfo.setLowLimit(Double.valueOf(value));
						}
						catch (Exception e)
						{
							symbolInfo.setLowLimit(0.0);
							ErrorLogger.logError(e);
						}

					}
					else if(name.equals("UNITS"))
					{
						try
						{
							// UNITS accepts only whole numbers, so "2.0" becomes 0.
							symbolInfo.setDecimals(Integer.valueOf(value));
						}
						catch (Exception e)
						{
							symbolInfo.setDecimals(0);
							ErrorLogger.logError(e);
						}

					}



				}

				// Runs after all children are read so both balances are final: LONG_BALANCE 5 and
				// SHORT_BALANCE 3 give a lot step of 2.
				symbolInfo.setLotStep(symbolInfo.getMinLot()-symbolInfo.getMaxLot());
				returnList.add(symbolInfo);
			}

		}
		catch (Exception e)
		{
			ErrorLogger.logError(e);
		}


		return returnList;
	}
}
