/*
 * Saves a download into the app's private files directory, named by the raw last segment of the
 * URL. foldername is ignored and the URL is requested unencoded.
 */
package com.galnovex.download;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**类名 DownloadToInternalStorage<br>
 * 功能描述: 下载到内部存储<br> 
 *
 */
public class DownloadToInternalStorage implements BaseDownload {
	private OutputStream mOutputStream;
	private Context mContext;
	
	/**类名 DownloadToInternalStorage.java构造函数
	 * 功能描述:<br> 
	 * context上下文
	 * @param context
	 *
	 */
	public DownloadToInternalStorage(Context context) {
		this.mContext = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean download(String downloadUrl, String foldername) {
		String fName = downloadUrl.trim();
		String fileName = fName.substring(fName.lastIndexOf("/") + 1);
		try {
			// openFileOutput writes into getFilesDir(), which is why getPath() returns that
			// directory plus a separator.
			mOutputStream = mContext.openFileOutput(fileName,
					Context.MODE_WORLD_READABLE);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// If openFileOutput failed, the stream is still null here and Download receives it anyway.
		Download mDownload = new Download(mContext);
		return mDownload.downLoad(downloadUrl,mOutputStream);
	}

	@Override
	public String getPath() {
		return mContext.getFilesDir().getAbsolutePath()+File.separator;
	}

}
