/*
 * Converts the work elements of a response into Work items and sorts them before returning. Every
 * child read below is optional and copied as raw text, including the four show fields and the bill
 * id and type. The list is never null: no work elements gives an empty list, and an exception
 * returns the items built so far, unsorted.
 */
package com.galnovex.approval.xmlparser;

import com.galnovex.approval.model.Work;

import java.util.ArrayList;
import java.util.Collections;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class WorkParser extends BaseRespParser
{

	/*
	 * 解析获得Work列表
	 * 
	 * 用法如下：
	 * 
	 * ArrayList<Work> mDataList = WorkParser.getData(mDoc);
	 */
	public static ArrayList<Work> getData(Doc mDoc)
	{
		ArrayList<Work> mDataList = null;
		try
		{
			mDataList = new ArrayList<Work>();
			
			ArrayList<Element> mElementList = mDoc.getElement("data.result.worklist.work");
			// A missing work list returns the empty list without sorting.
			if (mElementList == null)
			{
				return mDataList;
			}
			
			for (int i = 0; i < mElementList.size(); i++)
			{
				Element mElement = mElementList.get(i);
				Work mData = new Work();
				if (mElement.get("workid") != null)
					mData.setWorkid(mElement.get("workid").get(0).getValue());
				if (mElement.get("billtypename") != null)
					mData.setBilltypename(mElement.get("billtypename").get(0).getValue());
				if (mElement.get("sendtime") != null)
					mData.setSendtime(mElement.get("sendtime").get(0).getValue());
				if (mElement.get("approvalinfo") != null)
					mData.setApprovalinfo(mElement.get("approvalinfo").get(0).getValue());
				if (mElement.get("billcode") != null)
					mData.setBillcode(mElement.get("billcode").get(0).getValue());
				if (mElement.get("sendman") != null)
					mData.setSendman(mElement.get("sendman").get(0).getValue());
				if (mElement.get("operatype") != null)
					mData.setOperatype(mElement.get("operatype").get(0).getValue());
				if (mElement.get("show1") != null)
					mData.setShow1(mElement.get("show1").get(0).getValue());
				if (mElement.get("show2") != null)
					mData.setShow2(mElement.get("show2").get(0).getValue());
				if (mElement.get("show3") != null)
					mData.setShow3(mElement.get("show3").get(0).getValue());
				if (mElement.get("show4") != null)
					mData.setShow4(mElement.get("show4").get(0).getValue());
				if (mElement.get("billid") != null)
					mData.setBillid(mElement.get("billid").get(0).getValue());
				if (mElement.get("billtype") != null)
					mData.setBilltype(mElement.get("billtype").get(0).getValue());
				
				mDataList.add(mData);
			}
			// Sorting uses Work's natural ordering and runs after every item is added, so callers
			// see that order rather than document order; changing Work's comparison changes what
			// callers receive.
			Collections.sort(mDataList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mDataList;
	}
}
