// Stand-in for the drag grid library's com.lele.drag.util.FileUtils (file helpers; only deleteQuietly is used).
package com.lele.drag.util;

import java.io.File;

public class FileUtils {

	/** Deletes a file or a folder with everything in it; never throws. True when it is gone. */
	public static boolean deleteQuietly(File file) {
		if (file == null) {
			return false;
		}
		try {
			File[] children = file.isDirectory() ? file.listFiles() : null;
			if (children != null) {
				for (File child : children) {
					deleteQuietly(child);
				}
			}
			return file.delete();
		} catch (Exception e) {
			return false;
		}
	}
}
