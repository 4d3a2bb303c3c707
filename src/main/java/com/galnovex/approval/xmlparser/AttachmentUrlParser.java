/*
 * Builds an AttachmentUrl from a parsed response by copying the text of the first
 * data.result.fileurl element.
 */
package com.galnovex.approval.xmlparser;

import com.galnovex.approval.model.AttachmentUrl;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class AttachmentUrlParser extends BaseRespParser
{
	/*
	 * 解析获得AttachmentUrl
	 * 
	 * 用法如下：
	 * 
	 * AttachmentUrl url = AttachmentUrlParser.getData(mDoc);
	 */
	public static AttachmentUrl getData(Doc mDoc)
	{
		AttachmentUrl mData = new AttachmentUrl();
		ArrayList<Element> mElementList = mDoc.getElement("data.result.fileurl");
		// A missing fileurl path yields null rather than an empty AttachmentUrl; when there are
		// several matches, only the first is read.
		if (mElementList == null)
		{
			return null;
		}
		
		Element mElement = mElementList.get(0);
		{
			// The fileurl element holds the address as its text.
			mData.setFileurl(mElement.getValue());
		}
		return mData;
	}
}
