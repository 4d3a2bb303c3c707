// Stand-in for net.deepos.android.common.UtilFile (outside framework, not served by any registry):
// file helpers.
package net.deepos.android.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilFile {

	/**
	 * Replaces the file at path with data; with mkdirs the missing parent folders are made first.
	 * Failures are printed, not thrown.
	 */
	public static void writeByteArrayToFile(String path, byte[] data, boolean mkdirs) {
		File file = new File(path);
		if (mkdirs && file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			if (data != null) {
				out.write(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
