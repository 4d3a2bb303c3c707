/*
 * Saves a download under the external storage "download" folder, optionally in a subfolder,
 * replacing any existing file of the same name. getPath() reads the folder recorded by the last
 * download() call. Call it only afterwards; before that it returns "null/".
 */
package com.galnovex.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**类名 DownloadToSdcard<br>
 * 功能描述: 下载到SD卡<br> 
 *
 */
public class DownloadToSdcard implements BaseDownload {
	private OutputStream mOutputStream;
	private Context mContext;
	// 上次下载保存到的文件夹（含子文件夹）
	private File apkFilePath;
	
	/**类名 DownloadToSdcard.java 构造函数
	 * 功能描述: 初始化参数<br> 
	 * @param context
	 *
	 */
	public DownloadToSdcard(Context context) {
		this.mContext = context;
	}

	@Override
	public boolean download(String downloadUrl, String foldername) {
		String filename=downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
		try {
			// The '+' that URLEncoder produces for a space is replaced with %20 in the request
			// path. "my app.apk" is requested as "my%20app.apk", while the file on disk keeps the
			// name "my app.apk".
			downloadUrl=downloadUrl.substring(0,downloadUrl.lastIndexOf("/"))+"/"+URLEncoder.encode(filename,"utf-8").replace("+", "%20"); // 路径中的空格为 %20
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String fName = downloadUrl.trim();
		fName.substring(fName.lastIndexOf("/") + 1);
		File apkFile;
		// An empty foldername saves to <external>/download/<name>. Otherwise the file goes to
		// <external>/download//<folder>/<name>, where java.io.File collapses the doubled
		// separator.
		if ("".equals(foldername)) {
			apkFilePath = new File(Environment.getExternalStorageDirectory()
					+ "/download/");
			apkFile = new File(Environment.getExternalStorageDirectory()
					+ "/download/" + filename);
		} else {
			apkFilePath = new File(Environment.getExternalStorageDirectory()
					+ "/download//" + foldername + "/");
			apkFile = new File(Environment.getExternalStorageDirectory()
					+ "/download//" + foldername + "/" + filename);
		}
		if (!apkFilePath.exists()) {
			apkFilePath.mkdirs();
		}
		if (apkFile.exists()) {
			apkFile.delete();
		}
	
		try {
			apkFile.createNewFile();
			mOutputStream = new FileOutputStream(apkFile);// 以输出流
		} catch (IOException e) {
			e.printStackTrace();
		}
		Download mDownload = new Download(mContext);
		return mDownload.downLoad(downloadUrl,mOutputStream);
	}

	@Override
	public String getPath() {
		return apkFilePath + "/";
	}
}
