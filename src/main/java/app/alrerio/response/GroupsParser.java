/*
 * Reads desc/val pairs from the children of the first "Groups" element into an ordered map keyed
 * by desc. It also collects the names and values of every pair other than "Margin Call" into two
 * parallel lists. The pair under the first "UsableColl" element is passed to the result
 * separately. Any exception is swallowed, and whatever was gathered up to that point is still set
 * on the returned EntryList.
 */
package app.alrerio.response;

import c.d.a.a.xml.XmlParser;
import app.trading.model.EntryList;
import app.trading.model.NamedValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class GroupsParser extends XmlParser
{
	/**
	 * Children other than desc and val are ignored, and a repeated tag keeps its last value.
	 */
	private NamedValue parseGroup(NodeList childNodes)
	{
		NamedValue groupInfo = new NamedValue();
		for (int x = 0; x < childNodes.getLength(); x++)
		{
			String value = getNodeText(childNodes.item(x));
			String name = childNodes.item(x).getNodeName();
			if (name.equals("desc"))
			{
				groupInfo.setName(value);
			}
			else if (name.equals("val"))
			{
				groupInfo.setValue(value);
			}
		}
		return groupInfo;
	}

	@Override
	public Object parse(Document document)
	{
		final EntryList returnList = new EntryList();
		final ArrayList<String> removedSymbols = new ArrayList<String>();
		final ArrayList<String> addedSymbols = new ArrayList<String>();


		LinkedHashMap<String, NamedValue> entries = new LinkedHashMap<String, NamedValue>();

		try
		{
			NodeList body = document.getDocumentElement().getElementsByTagName("Groups");
			for (int i = 0; i < body.item(0).getChildNodes().getLength(); i++)
			{
				// Children with no child nodes, such as whitespace text between elements, are
				// skipped.
				if (body.item(0).getChildNodes().item(i).getChildNodes().getLength() > 0)
				{
					NamedValue groupInfo = parseGroup(body.item(0).getChildNodes().item(i).getChildNodes());
					// A repeated desc replaces the earlier entry but keeps that entry's original
					// position in the map.
					entries.put(groupInfo.getName(),
							groupInfo);
					if (!"Margin Call".equalsIgnoreCase(groupInfo.getName()))
					{
						addedSymbols.add(groupInfo.getName());
						removedSymbols.add((String)groupInfo.getValue());
					}
				}
			}
			returnList.onEntry(parseGroup(document.getDocumentElement().getElementsByTagName("UsableColl").item(0).getChildNodes()));


		}
		catch (Exception e)
		{

		}
		returnList.onSymbolsAdded(addedSymbols);
		returnList.onSymbolsRemoved(removedSymbols);
		returnList.setEntries(entries);


		return returnList;
	}
}
