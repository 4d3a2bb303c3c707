/*
 * Saves a download into the app cache directory under its URL-encoded file name. foldername is
 * ignored, and getPath() returns the cache directory plus a separator.
 */
package com.galnovex.download;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**类名 DownloadToInternalCache<br>
 * 功能描述: 下载到内部缓存目录<br> 
 *
 */
public class DownloadToInternalCache implements BaseDownload {
	private OutputStream mOutputStream;		//输出流
	private Context mContext;				//上下文
	
	/**类名 DownloadToInternalCache.java构造函数
	 * 功能描述:<br> 
	 * context上下文
	 * @param context
	 *
	 */
	public DownloadToInternalCache(Context context) {
		this.mContext = context;
	}

	@Override
	public boolean download(String downloadUrl, String foldername){
		String filename=downloadUrl.substring(downloadUrl.lastIndexOf("/")+1);
		try {
			// URLEncoder turns spaces into '+', so "a b.png" becomes "a+b.png". That encoded name
			// is used both in the request URL and as the cache file name. A URL without '/' makes
			// substring(0, -1) throw.
			downloadUrl=downloadUrl.substring(0,downloadUrl.lastIndexOf("/"))+File.separator+URLEncoder.encode(filename,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String fName = downloadUrl.trim();
		String fileName = fName.substring(fName.lastIndexOf("/") + 1);
		try {
			// If opening the file fails, the exception is only printed. mOutputStream then stays
			// null on a fresh instance, but it is still passed to Download.
			mOutputStream = new FileOutputStream(
						mContext.getCacheDir()+File.separator+fileName);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Download mDownload = new Download(mContext);
		return mDownload.downLoad(downloadUrl,mOutputStream);
	}

	@Override
	public String getPath() {
		return mContext.getCacheDir().getAbsolutePath()+File.separator;
	}
}
