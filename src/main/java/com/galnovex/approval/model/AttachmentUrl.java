package com.galnovex.approval.model;

/**
 * 附件下载地址
 */
public class AttachmentUrl {
	private String fileurl;

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}
}
