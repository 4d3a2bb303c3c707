package com.galnovex.approval.model;

/**
 * 单据附件信息类
 */
public class BillFile {
	private String fileid;
	private String filename;
	/**
	 * The size as the server sends it; also read as the length in bytes by getFilelength.
	 */
	private String filesize;
	private String filetype;//扩展名，小写无点
	private String filepath;
	private String billid;
	private String billtype;

	public String getFileid() {
		return fileid;
	}
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	/**
	 * The reply carries no separate length, so this is filesize; it parses as a number only when
	 * the server sends the size in bytes.
	 */
	public String getFilelength() {
		return filesize;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getBillid() {
		return billid;
	}
	public void setBillid(String billid) {
		this.billid = billid;
	}
	public String getBilltype() {
		return billtype;
	}
	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}
}
