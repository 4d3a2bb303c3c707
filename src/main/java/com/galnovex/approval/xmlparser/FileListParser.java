/*
 * Reads the files of one bill from a response into BillFile objects. The bill id and type appear
 * once at data.result level and are copied onto every file, so each entry carries its bill.
 */
package com.galnovex.approval.xmlparser;

import com.galnovex.approval.model.BillFile;

import java.util.ArrayList;

import net.deepos.android.xml.XMLSaxParser.Doc;
import net.deepos.android.xml.XMLSaxParser.Doc.Element;

public class FileListParser extends BaseRespParser
{

	/*
	 * 解析获得BillFile列表
	 * 
	 * 用法如下：
	 * 
	 * ArrayList<BillFile> mDataList = FileListParser.getData(mDoc);
	 */
	public static ArrayList<BillFile> getData(Doc mDoc)
	{
		ArrayList<BillFile> mDataList = null;
		try
		{
			mDataList = new ArrayList<BillFile>();
			String billid = null;
			ArrayList<Element> billidList = mDoc.getElement("data.result.billid");
			// Both header values are optional; when one is missing, every file gets null for that
			// field.
			if (billidList != null && billidList.size() > 0)
				billid = billidList.get(0).getValue();
			String billType = null;
			ArrayList<Element> billtypeList = mDoc.getElement("data.result.billtype");
			if (billtypeList != null && billtypeList.size() > 0)
				billType = billtypeList.get(0).getValue();
			
			ArrayList<Element> mElementList = mDoc.getElement("data.result.filelist.file");
			if (mElementList == null)
			{
				// No file elements gives an empty list, even when the bill id and type were found.
				return mDataList;
			}
			
			for (int i = 0; i < mElementList.size(); i++)
			{
				Element mElement = mElementList.get(i);
				BillFile mData = new BillFile();
				// Only children that are present are copied; filesize stays the raw text from the
				// response.
				if (mElement.get("fileid") != null)
					mData.setFileid(mElement.get("fileid").get(0).getValue());
				if (mElement.get("filename") != null)
					mData.setFilename(mElement.get("filename").get(0).getValue());
				if (mElement.get("filesize") != null)
					mData.setFilesize(mElement.get("filesize").get(0).getValue());
				if (mElement.get("filetype") != null)
					mData.setFiletype(mElement.get("filetype").get(0).getValue());
				if (mElement.get("filepath") != null)
					mData.setFilepath(mElement.get("filepath").get(0).getValue());
				mData.setBillid(billid);
				mData.setBilltype(billType);
				mDataList.add(mData);
			}
		}
		catch (Exception e)
		{
			// On an exception, the files parsed before it are still returned.
			e.printStackTrace();
		}
		return mDataList;
	}
}
