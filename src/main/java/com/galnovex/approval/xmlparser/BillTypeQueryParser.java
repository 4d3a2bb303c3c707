/*
 * Turns the billtype elements of a response into BillType objects holding their key and name, in
 * document order.
 */
package com.galnovex.approval.xmlparser;

import com.galnovex.approval.model.BillType;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class BillTypeQueryParser extends BaseRespParser
{

	/*
	 * 解析获得BillType列表
	 * 
	 * 用法如下：
	 * 
	 * ArrayList<BillType> mDataList = BillTypeQueryParser.getData(mDoc);
	 */
	public static ArrayList<BillType> getData(Doc mDoc)
	{
		ArrayList<BillType> mDataList = null;
		try
		{
			mDataList = new ArrayList<BillType>();
			
			ArrayList<Element> mElementList = mDoc.getElement("data.result.billtypelist.billtype");
			// An absent list gives an empty list, not null; because the list is created first
			// inside the try, an exception returns whatever was collected up to that point.
			if (mElementList == null)
			{
				return mDataList;
			}
			
			for (int i = 0; i < mElementList.size(); i++)
			{
				Element mElement = mElementList.get(i);
				BillType mData = new BillType();
				// Each child is optional; when one is missing, its setter is skipped.
				if (mElement.get("pk_billtype") != null)
					mData.setPk_billtype(mElement.get("pk_billtype").get(0).getValue());
				if (mElement.get("billtypename") != null)
					mData.setBilltypename(mElement.get("billtypename").get(0).getValue());
				
				mDataList.add(mData);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return mDataList;
	}
}
