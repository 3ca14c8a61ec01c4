package com.bradevo.zzikgo;

import java.io.File;

/**
 * Local file checks for recordings and uploads.
 */
public class FileUtils {

	/** True when the path names an existing file (not a directory). */
	public static boolean isFileExists(String fileName) {
		if (fileName == null || fileName.isEmpty())
			return false;
		return new File(fileName).isFile();
	}

	/** Size in bytes, 0 when the file does not exist. */
	public static long getFileSize(String fileName) {
		if (!isFileExists(fileName))
			return 0;
		return new File(fileName).length();
	}

	/** Extension of a path or URL in lower case without the dot ("mp4"), "" when it has none. */
	public static String getFileExt(String fileName) {
		String ext = briberix.ebs.mjutil.FileUtils.getExtension(fileName);
		if (ext.startsWith("."))
			ext = ext.substring(1);
		return ext.toLowerCase();
	}
}
