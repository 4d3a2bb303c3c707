/*
 * Extracts the flow value from data.result, returning null when there is no result element or no
 * flow child.
 */
package com.galnovex.approval.xmlparser;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class FlowPictureParser extends BaseRespParser
{
	public static String getData(Doc mDoc)
	{
		String flow = null;
		try
		{
			ArrayList<Element> mElementList = mDoc.getElement("data.result");
			if (mElementList == null)
			{
				flow = null;
			}
			else
			{
				// When several result elements have a flow child, the last one's text is returned.
				for (int i = 0; i < mElementList.size(); i++)
				{
					Element mElement = mElementList.get(i);
					{
						if (mElement.get("flow") != null)
							flow = mElement.get("flow").get(0).getValue();
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return flow;
	}
}
