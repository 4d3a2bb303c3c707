/*
 * Static readers for the common data.result block of a response; the other parsers extend this
 * class to share these helpers.
 */
package com.galnovex.approval.xmlparser;

import com.galnovex.approval.server.BaseResp;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class BaseRespParser
{

	/*
	 * 获取版本号
	 * 
	 * 用法如下：
	 * 
	 * String version = BaseRespParser.getVersion(mDoc);
	 */
	public static String getVersion(Doc mDoc)
	{
		ArrayList<Element> mElementList = mDoc.getElement("data.result");
		String version = null;
		// Any failure, such as no result or no version child, leaves version null; the exception
		// is only printed.
		try
		{
			version = mElementList.get(0).get("version").get(0).getValue();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}

	public static BaseResp getBaseResp(Doc mDoc)
	{
		BaseResp baseResp = null;
		try
		{
			ArrayList<Element> mElementList = mDoc.getElement("data.result");
			// With no result element, the caller gets code "-1" and a parse-error message instead
			// of null.
			if (mElementList == null)
			{
				baseResp = new BaseResp("-1", "解析错误");
			}
			else
			{
				// Each result element overwrites baseResp, so with several results only the last
				// one's tranflag and description survive; a missing child leaves that field null.
				for (int i = 0; i < mElementList.size(); i++)
				{
					Element mElement = mElementList.get(i);
					{
						String tranFlag = null;
						String description = null;
						if (mElement.get("tranflag") != null)
							tranFlag = mElement.get("tranflag").get(0).getValue();
						if (mElement.get("description") != null)
							description = mElement.get("description").get(0).getValue();
						baseResp = new BaseResp(tranFlag, description);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Exceptions also map to code "-1", with the exception text as the description.
			baseResp = new BaseResp("-1", e.toString());
		}
		return baseResp;
	}
}
