/*
 * Builds one Bill from a bill-detail response: header fields come from the bill elements and the
 * user list from the users beneath them. It returns null only when no bill element exists; any
 * other failure is printed and the partly filled Bill is returned.
 */
package com.galnovex.approval.xmlparser;

import com.galnovex.approval.model.Bill;
import com.galnovex.approval.model.BillUser;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class BillDetailParser extends BaseRespParser
{
	public static Bill getData(Doc mDoc)
	{
		Bill mData = new Bill();
		try
		{
			ArrayList<Element> mElementList = mDoc.getElement("data.result.billlist.bill");
			if (mElementList == null)
			{
				return null;
			}
			// With several bill elements, each pass overwrites the same Bill, so the last
			// element's fields win, and a field absent there keeps an earlier value.
			for (int i = 0; i < mElementList.size(); i++)
			{
				Element mElement = mElementList.get(i);
				{
					if (mElement.get("opertypelist") != null)
						mData.setOpertypelist(mElement.get("opertypelist").get(0).getValue());
					if (mElement.get("billid") != null)
						mData.setBillid(mElement.get("billid").get(0).getValue());
					if (mElement.get("billtype") != null)
						mData.setBilltype(mElement.get("billtype").get(0).getValue());
					if (mElement.get("billinfo") != null)
						mData.setBillinfo(mElement.get("billinfo").get(0).getValue());
					if (mElement.get("fileNum") != null)
						mData.setFileNum(mElement.get("fileNum").get(0).getValue());
					
					// Users are looked up by full path from the document root, not under mElement,
					// so the list holds every user of every bill; each pass rebuilds it and
					// replaces the previous one.
					ArrayList<Element> mUserElementList = mDoc.getElement("data.result.billlist.bill.userlist.user");
					ArrayList<BillUser> list = new ArrayList<BillUser>();
					for (int j = 0; j < mUserElementList.size(); j++)
					{
						Element element = mUserElementList.get(j);
						
						BillUser user = new BillUser();
						if (element.get("userid") != null)
							user.setUserid(element.get("userid").get(0).getValue());
						if (element.get("username") != null)
							user.setUsername(element.get("username").get(0).getValue());
						if (element.get("actid") != null)
							user.setActid(element.get("actid").get(0).getValue());
						if (element.get("usertype") != null)
							user.setUsertype(element.get("usertype").get(0).getValue());
						list.add(user);
					}
					mData.setUsers(list);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return mData;
	}
}
