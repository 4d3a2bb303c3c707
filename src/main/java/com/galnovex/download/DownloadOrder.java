/*
 * Chooses where a download is stored. Each call builds a new strategy, keeps it in mBaseDownload
 * and returns it.
 */
package com.galnovex.download;

import android.content.Context;
import android.os.Environment;

/**类名 DownloadOrder<br>
 * 功能描述: 选择下载存储位置<br> 
 *
 */
public class DownloadOrder {
	private Context mContext;
	private BaseDownload mBaseDownload;
	
	public DownloadOrder(Context context) {
		this.mContext=context;
	}
    
	/**
	 * 方法名: download
	 * 功能描述: SD卡已挂载时存到SD卡，否则存到内部存储
	 */
	public BaseDownload download(){
		// "mounted" is the state of writable external storage. Any other state, read-only or
		// removed included, falls back to internal storage.
		if("mounted".equals(Environment.getExternalStorageState())){
			mBaseDownload = new DownloadToSdcard(mContext);
		}else{
			mBaseDownload = new DownloadToInternalStorage(mContext);
		}
		return mBaseDownload;
	}

	/**
	 * 方法名: downloadToCache
	 * 功能描述: 存到内部缓存目录
	 *
	 */
	public BaseDownload downloadToCache(){
		mBaseDownload = new DownloadToInternalCache(mContext);
		return mBaseDownload;
	}
}
