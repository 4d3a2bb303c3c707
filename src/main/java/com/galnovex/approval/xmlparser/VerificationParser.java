/*
 * Reads the captcha flag and the captcha value from data.result.info into a Verification object.
 */
package com.galnovex.approval.xmlparser;

import com.galnovex.approval.model.Verification;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class VerificationParser extends BaseRespParser
{
	public static Verification getData(Doc mDoc)
	{
		Verification mData = new Verification();
		try
		{
			ArrayList<Element> mIscaptchaElementList = mDoc.getElement("data.result.info.iscaptcha");
			ArrayList<Element> mCaptchaElementList = mDoc.getElement("data.result.info.captcha");
			// Both values come from the first match; if either path is missing, the exception is
			// printed and the object is returned with only what was set before it, so a missing
			// flag also leaves captcha unset.
			mData.setIscaptcha(mIscaptchaElementList.get(0).getValue());
			mData.setCaptcha(mCaptchaElementList.get(0).getValue());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return mData;
	}
	
}
