/*
 * Storage strategy contract: save a URL's file into a folder and report the directory that files
 * end up in.
 */
package com.galnovex.download;

/**
 * 这个类是 手机存储策略的抽象基类
 *
 */
public interface BaseDownload {
	 public boolean download(String downloadUrl, String foldername);

     public String getPath();
}
