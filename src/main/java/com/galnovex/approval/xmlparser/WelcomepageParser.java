/*
 * Builds welcome-page entries by pairing each fileurl with the filename at the same index and
 * stamping every entry with the response version; getVersion reads only that version.
 */
package com.galnovex.approval.xmlparser;

import com.galnovex.approval.model.WelcomePage;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class WelcomepageParser extends BaseRespParser {

	public static ArrayList<WelcomePage> getData(Doc mDoc) {
		ArrayList<WelcomePage> mDataList = null;
		try {
			mDataList = new ArrayList<WelcomePage>();
			String mVersion = null;
			ArrayList<Element> versionList = mDoc
					.getElement("data.result.version");
			if (versionList != null && versionList.size() > 0)
				mVersion = versionList.get(0).getValue();

			ArrayList<Element> mElementList = mDoc
					.getElement("data.result.filelist.fileurl");
			ArrayList<Element> mElementNameList = mDoc
					.getElement("data.result.snlist.filename");

			// Only the url list decides the count; the filename list is read at the same index, so
			// it must be at least as long, or the exception ends the loop and the earlier pages
			// are returned.
			if (mElementList == null) {
				return mDataList;
			}

			for (int i = 0; i < mElementList.size(); i++) {

				Element mElement = mElementList.get(i);
				Element mElementName = mElementNameList.get(i);

				WelcomePage mData = new WelcomePage();

				if (mElement.getValue() != null)
					mData.setWelcomeUrl(mElement.getValue());
				if (mElementName.getValue() != null)
					mData.setWelcomeName(mElementName.getValue());
				mData.setVersion(mVersion);
				mDataList.add(mData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mDataList;
	}

	public static String getVersion(Doc mDoc) {
		// Starts as an empty string, so a missing version returns "" here, while getData stores
		// null for the same case.
		String mVersion = "";
		try {
			mVersion = mDoc
					.getElement("data.result.version")
					.get(0)
					.getValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mVersion;
	}
}
