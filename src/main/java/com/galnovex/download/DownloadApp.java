/*
 * Starts each download on a new background thread, and each thread gets a fresh storage strategy
 * from DownloadOrder. The app path opens the system package installer on the saved file. The logo
 * path decrements a shared pending-download counter and broadcasts "DOWNLOAD_DONE". The cache path
 * only stores the file. The runnables read the outer instance's fields when they run, not when
 * they are created.
 */
package com.galnovex.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galnovex.approval.preferences.NCMobileApprovalSharedPreferences;

import java.io.File;

/**类名 DownloadApp<br>
 * 功能描述: <br> 
 * Download a apk application and install app
 *
 */
public class DownloadApp {
	private Context mContext;
	// 下载地址
	private String mDownloadUrl;
	// 文件名字
	private String mName;
	// 文件夹名字
	private String mFolderName;
	private NCMobileApprovalSharedPreferences mNCMobileApprovalSharedPreferences;

	/**
	 * 构造函数<br>
	 * 
	 * @param context
	 * @param downloadUrl
	 * @param name
	 * @param foldername
	 */
	public DownloadApp(Context context, String downloadUrl, String name,
			String foldername) {
		this.mContext = context;
		this.mDownloadUrl = downloadUrl;
		this.mName = name;
		this.mFolderName = foldername;
		mNCMobileApprovalSharedPreferences = new NCMobileApprovalSharedPreferences(
				mContext);
	}

	/**
	 * Overwrites mFolderName before the thread starts, so the new folder also applies to later
	 * start calls on this instance.
	 */
	public void startLogoDownload(String path) {
		this.mFolderName = path;
		DownloadLogoRunnable mDownloadLogoRunnable = new DownloadLogoRunnable();
		Thread mDownloadThread = new Thread(mDownloadLogoRunnable);
		mDownloadThread.start();
	}

	/**
	 * 方法名: startToCacheLogoDownload <br>
	 * 功能描述:下载Logo<br>
	 *
	 */
	public void startToCacheLogoDownload() {
		DownloadToCacheLogoRunnable mDownloadToCacheLogoRunnable = new DownloadToCacheLogoRunnable();
		Thread mDownloadThread = new Thread(mDownloadToCacheLogoRunnable);
		mDownloadThread.start();
	}

	public void startDownload() {
		DownloadAppRunnable mDownloadAppRunnable = new DownloadAppRunnable();
		Thread mDownloadThread = new Thread(mDownloadAppRunnable);
		mDownloadThread.start();
	}

	/**类名 DownloadAppRunnable<br>
	 * 功能描述: <br> 
	 * Download app product from apk server
	 *
	 */
	class DownloadAppRunnable implements Runnable {

		@Override
		public void run() {
			DownloadOrder mDownloadOrder = new DownloadOrder(mContext);
			BaseDownload mBaseDownload = mDownloadOrder.download();
			if (mBaseDownload.download(mDownloadUrl, mFolderName)) {
				String mApkName = mDownloadUrl.substring(mDownloadUrl
						.lastIndexOf("/") + 1);
				String path = mBaseDownload.getPath();
				File file = new File(path + mApkName);
				Uri packageUri = Uri.fromFile(file);
				// 启动安装界面
				Intent mApkInstallIntent = new Intent(
						Intent.ACTION_VIEW, packageUri);
				mApkInstallIntent.setDataAndType(packageUri,
						"application/vnd.android.package-archive");
				// NEW_TASK is needed because mContext may not be an Activity, and starting an
				// activity from a non-Activity context requires this flag.
				mApkInstallIntent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mApkInstallIntent);
			}
		}
	}

	class DownloadToCacheLogoRunnable implements Runnable {

		@Override
		public void run() {
			DownloadOrder mDownloadOrder = new DownloadOrder(mContext);
			BaseDownload mBaseDownload = mDownloadOrder.downloadToCache();
			// The boolean result is ignored, so a cache download neither changes the counter nor
			// broadcasts.
			mBaseDownload.download(mDownloadUrl, mFolderName);
		}
	}

	class DownloadLogoRunnable implements Runnable {

		@Override
		public void run() {
			DownloadOrder mDownloadOrder = new DownloadOrder(mContext);
			BaseDownload mBaseDownload = mDownloadOrder.download();
			if (mBaseDownload.download(mDownloadUrl, mFolderName)) {
				// The read-then-write on the counter is locked on the class, so downloads on any
				// DownloadApp instance that finish at once cannot both read the same value and
				// lose a decrement.
				synchronized (DownloadApp.class) { // downloads finishing together each count down
				mNCMobileApprovalSharedPreferences
						.putDownloadCount(mNCMobileApprovalSharedPreferences
								.getDownloadCount() - 1);
				}
				// 通知下载完成
				Intent mIntent = new Intent("DOWNLOAD_DONE");
				mContext.sendBroadcast(mIntent);
			}
		}
	}
}
