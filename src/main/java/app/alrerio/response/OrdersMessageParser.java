/*
 * Returns the text of an OrdersMessage child of the "Group" elements. When there are several, the
 * last one wins, and null is returned if none is found or parsing throws.
 */
package app.alrerio.response;

import c.d.a.a.xml.XmlParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class OrdersMessageParser extends XmlParser
{


	@Override
	public Object parse(Document document)
	{
		String toReturn = null;

		try
		{
			NodeList body = document.getDocumentElement().getElementsByTagName("Groups");
			body = document.getDocumentElement().getElementsByTagName("Group");
			for (int i = 0; i < body.getLength(); i++)
			{
				NodeList nodeList = body.item(i).getChildNodes();
				for (int x = 0; x < nodeList.getLength(); x++)
				{
					String value = getNodeText(nodeList.item(x));
					String name = nodeList.item(x).getNodeName();
					if (name.equals("OrdersMessage"))
					{
						toReturn = value;
					}
				}
			}

		}
		catch (Exception e)
		{

		}

		return toReturn;
	}
}
