/*
 * Base for response parsers; getNodeText gives a node's first child value, or "" if reading it
 * throws.
 */
package c.d.a.a.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class XmlParser
{
	public String getNodeText(Node node){
		try{
			return node.getFirstChild().getNodeValue();
		}catch(Exception  e){
			return "";
		}

	}
	public abstract Object parse(Document document);
}
