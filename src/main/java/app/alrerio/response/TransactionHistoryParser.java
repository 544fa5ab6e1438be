/*
 * Turns each "Group" element of a history response into a FuturesRow, mapping the known child tags
 * onto its side, reference code, prices and quantities, and returns the rows in document order. A
 * row whose numeric text fails to parse is logged and dropped, and the rows after it are still
 * read.
 */
package app.alrerio.response;

import c.d.a.a.xml.XmlParser;
import app.trading.ErrorLogger;
import order.Side;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class TransactionHistoryParser extends XmlParser
{
	@Override
	public Object parse(Document document)
	{
		ArrayList<FuturesRow> toReturn = new ArrayList<FuturesRow>();
		NodeList body = document.getDocumentElement().getElementsByTagName("Groups");
		body = document.getDocumentElement().getElementsByTagName("Group");
		for (int i = 0; i < body.getLength(); i++)
		{
			// A malformed row is logged and left out; the rows after it are still read.
			try
			{
				FuturesRow futuresRow = new FuturesRow();
				NodeList nodeList = body.item(i).getChildNodes();
				for (int x = 0; x < nodeList.getLength(); x++)
				{
					String value = getNodeText(nodeList.item(x));
					String name = nodeList.item(x).getNodeName();
					if (name.equals("SHORT_LONG"))
					{
						// Only exact uppercase "UZUN" maps to code 'A'; any other text, including
						// the mixed-case "Uzun" that OrdersParser checks for, maps to 'S'.
						if (value.equals("UZUN"))
						{
							futuresRow.setSide(Side.fromCode('A'));
						}
						else
						{
							futuresRow.setSide(Side.fromCode('S'));
						}
				    }
					else if (name.equals("TRANSACTION_DATE"))
					{
						// The date is kept as raw text in the owner code field, and no date
						// parsing happens.
						futuresRow.setOwnerCode(value);
					}
					else if (name.equals("CONTRACT"))
					{
						futuresRow.setRefCode(value);
					}
					else if (name.equals("CREDIT"))
					{
						// CREDIT and PRICE accept decimals, but DEBIT and UNITS need whole
						// numbers; malformed text drops this row.
						futuresRow.setAvgPrice(Double.parseDouble(value));
					}
					else if (name.equals("DEBIT"))
					{
						futuresRow.setFilledQuantity(Integer.valueOf(value));
					}
					else if (name.equals("UNITS"))
					{
						futuresRow.setQuantity(Integer.valueOf(value));
					}
					else if (name.equals("PRICE"))
					{
						futuresRow.setPrice(Double.valueOf(value));
					}


				}
				// Added only when every child of this row parsed.
				toReturn.add(futuresRow);
			}
			catch (Exception e)
			{
				ErrorLogger.logError(e);
			}
		}
		return toReturn;
	}
}
