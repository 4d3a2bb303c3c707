package com.galnovex.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**类名 Download<br>
 * 功能描述: 下载文件，把地址的内容写入输出流<br>
 * 在调用者的工作线程里阻塞执行；输出流用完即关闭
 */
public class Download {
	private Context mContext;

	public Download(Context context) {
		this.mContext = context;
	}

	/**
	 * 方法名: downLoad
	 * 功能描述: GET url，内容写入out；out为空（文件没能打开）或出错时返回false
	 */
	public boolean downLoad(String url, OutputStream out) {
		if (out == null) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() / 100 != 2) {
				return false;
			}
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
