/*
 * Converts the info elements of a user response into User objects, one per element, in document
 * order. Each field, from the user id and operation type through the batch-approval and app-user
 * flags to the key and account values, is copied as raw text when its child is present. The result
 * is never null: a missing list gives an empty list and an exception gives a partial one.
 */
package com.galnovex.approval.xmlparser;

import com.galnovex.approval.model.User;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class UserAuthParser extends BaseRespParser
{

	/*
	 * 解析获得User列表
	 * 
	 * 用法如下：
	 * 
	 * ArrayList<User> mDataList = UserAuthParser.getData(mDoc);
	 */
	public static ArrayList<User> getData(Doc mDoc)
	{
		ArrayList<User> mDataList = null;
		try
		{
			mDataList = new ArrayList<User>();
			
			ArrayList<Element> mElementList = mDoc.getElement("data.result.info");
			if (mElementList == null)
			{
				return mDataList;
			}
			
			for (int i = 0; i < mElementList.size(); i++)
			{
				Element mElement = mElementList.get(i);
				User mData = new User();
				// Absent children leave the matching field unset rather than failing, so a partial
				// user is still added.
				if (mElement.get("userid") != null)
					mData.setUserid(mElement.get("userid").get(0).getValue());
				if (mElement.get("username") != null)
					mData.setUsername(mElement.get("username").get(0).getValue());
				if (mElement.get("opertype") != null)
					mData.setOpertype(mElement.get("opertype").get(0).getValue());
				if (mElement.get("isbatchapprove") != null)
					mData.setIsbatchapprove(mElement.get("isbatchapprove").get(0).getValue());
				if (mElement.get("PrivateKey") != null)
					mData.setPrivateKey(mElement.get("PrivateKey").get(0).getValue());
				if (mElement.get("MCorpCode") != null)
					mData.setMCorpCode(mElement.get("MCorpCode").get(0).getValue());
				if (mElement.get("MAccount") != null)
					mData.setMAccount(mElement.get("MAccount").get(0).getValue());
				if (mElement.get("MPWD") != null)
					mData.setMPWD(mElement.get("MPWD").get(0).getValue());
				if (mElement.get("APPControl") != null)
					mData.setAPPControl(mElement.get("APPControl").get(0).getValue());
				if (mElement.get("isappuser") != null)
					mData.setIsappuser(mElement.get("isappuser").get(0).getValue());
				
				mDataList.add(mData);
			}
		}
		catch (Exception e)
		{
			// Users built before the exception stay in the returned list.
			e.printStackTrace();
		}
		return mDataList;
	}
}
