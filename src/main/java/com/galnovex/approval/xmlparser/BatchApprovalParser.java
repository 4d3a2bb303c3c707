/*
 * Returns the text of the first data.result.workid element, or null when it is missing or reading
 * fails.
 */
package com.galnovex.approval.xmlparser;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class BatchApprovalParser extends BaseRespParser
{
	public static String getData(Doc mDoc)
	{
		String workid = null;
		try
		{
			ArrayList<Element> workidList = mDoc.getElement("data.result.workid");
			// The size check treats an empty match list like a missing one.
			if (workidList != null && workidList.size() > 0)
				workid = workidList.get(0).getValue();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return workid;
	}
}
