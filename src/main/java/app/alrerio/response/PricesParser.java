/*
 * Writes the Taban, Tavan and Kademe values of each "Price" element into the TickSpec held by
 * SessionManager, as lower limit, upper limit and tick size, and always returns null. Later Price
 * elements overwrite earlier ones. A value that fails to parse is logged and stops the loop, and
 * fields already written stay in place.
 */
package app.alrerio.response;

import c.d.a.a.xml.XmlParser;
import app.trading.model.TickSpec;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.model.SessionManager;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PricesParser extends XmlParser
{
	@Override
	public Object parse(Document document)
	{

		// Fetched before the try, so each write goes to this one shared object.
		TickSpec tickSpec = SessionManager.getInstance().getClient();
		try
		{
			NodeList body = document.getDocumentElement().getElementsByTagName("Groups");
			body = document.getDocumentElement().getElementsByTagName("Prices");
			body = document.getDocumentElement().getElementsByTagName("Price");
			for (int i = 0; i < body.getLength(); i++)
			{
				NodeList nodeList = body.item(i).getChildNodes();
				for (int x = 0; x < nodeList.getLength(); x++)
				{
					String value = getNodeText(nodeList.item(x));
					String name = nodeList.item(x).getNodeName();
					if (name.equals("Taban"))
					{
						tickSpec.setLowerLimit(Double.valueOf(value));
					}
					else if (name.equals("Tavan"))
					{
						tickSpec.setUpperLimit(Double.valueOf(value));
					}
					else if (name.equals("Kademe"))
					{
						tickSpec.setTickSize(Double.valueOf(value));
					}
				}
			}
		}
		catch (Exception e)
		{
			DefaultApplication.logError(e);
		}
		return null;
	}
}
