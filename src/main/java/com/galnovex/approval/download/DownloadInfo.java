/*
 * Callers can append file names directly because the folder ends with a slash.
 */
package com.galnovex.approval.download;

public interface DownloadInfo {
	/** 保存在SD卡上的路径，以'/'结尾 */
	public static final String SD_PATH = "galnovex/approval/";
}
