/*
 * Returns the text of the first data.result.fileurl element as a plain string, or null when it is
 * absent or reading fails.
 */
package com.galnovex.approval.xmlparser;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class FileUrlParser extends BaseRespParser
{
	/*
	 * 解析获得附件地址
	 * 
	 * 用法如下：
	 * 
	 * String url = FileUrlParser.getData(mDoc);
	 */
	public static String getData(Doc mDoc)
	{
		String url = null;
		try
		{
			ArrayList<Element> urlList = mDoc.getElement("data.result.fileurl");
			// The size check treats an empty match list like a missing one.
			if (urlList != null && urlList.size() > 0)
				url = urlList.get(0).getValue();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return url;
	}
}
