/*
 * Builds a day.month.year string from the Gun, Ay and Yil children of the first "group" element,
 * padding one-character Gun and Ay values with a leading zero. If any part is missing or the
 * element is absent, the error is logged and "" is returned.
 */
package app.alrerio.response;

import c.d.a.a.xml.XmlParser;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DateParser extends XmlParser
{
	@Override
	public Object parse(Document document)
	{
		try
		{
			NodeList nodeList = document.getDocumentElement().getElementsByTagName("group").item(0).getChildNodes();
			String gun = "";
			String ay = "";
			String yil = "";
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				String value = getNodeText(nodeList.item(i));
				String name = nodeList.item(i).getNodeName();
				if (name.equals("Gun"))
				{
					// For example, Gun "5" and Ay "11" give "05.11." followed by the Yil text
					// unchanged.
					if (value.length() == 1)
					{
						gun = "0" + value;
					}
					else
					{
						gun = value;
					}
				}
				else if (name.equals("Ay"))
				{
					if (value.length() == 1)
					{
						ay = "0" + value;
					}
					else
					{
						ay = value;
					}
				}
				else if (name.equals("Yil"))
				{
					yil = value;
				}
			}
			if ("".equals(gun) || "".equals(ay) || "".equals(yil))
			{
				throw new Exception("gun.ay.yil degeri bulunamadi");
			}
			return gun + "." + ay + "." + yil;
		}
		catch (Exception e)
		{
			BaseActivity.logError(e);

		}
		return "";
	}
}
