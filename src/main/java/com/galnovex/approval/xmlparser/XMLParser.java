/*
 * Subclass of XMLSaxParser that adds only a no-argument constructor.
 */
package com.galnovex.approval.xmlparser;

import net.deepos.android.xml.XMLSaxParser;

public class XMLParser extends XMLSaxParser
{
	/*
	 * 解析xml数据
	 */
	public XMLParser(){}
}
