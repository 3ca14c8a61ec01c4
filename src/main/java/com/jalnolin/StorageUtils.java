package com.jalnolin;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Mounted storage roots for the file chooser.
 */
public class StorageUtils {

	/**
	 * The primary storage first (when mounted), then every other readable volume under /storage.
	 */
	public static ArrayList<String> getStorageDirectories() {
		ArrayList<String> dirs = new ArrayList<String>();

		File primary = Environment.getExternalStorageDirectory();
		if (primary != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			addDir(dirs, primary.getAbsolutePath());
		}

		File[] volumes = new File("/storage").listFiles();
		if (volumes != null) {
			for (File volume : volumes) {
				String name = volume.getName();
				// "emulated" and "self" are views of the primary storage
				if (!"emulated".equals(name) && !"self".equals(name)) {
					addDir(dirs, volume.getAbsolutePath());
				}
			}
		}
		return dirs;
	}

	/**
	 * The volumes named by the EXTERNAL_STORAGE and SECONDARY_STORAGE environment variables.
	 */
	public static ArrayList<String> getExternalDirs() {
		ArrayList<String> dirs = new ArrayList<String>();
		String[] vars = { "EXTERNAL_STORAGE", "SECONDARY_STORAGE" };

		for (String var : vars) {
			String value = System.getenv(var);
			if (value == null)
				continue;
			for (String path : value.split(File.pathSeparator)) {
				addDir(dirs, path);
			}
		}
		return dirs;
	}

	private static void addDir(ArrayList<String> dirs, String path) {
		if (path == null || path.isEmpty())
			return;
		File dir = new File(path);
		if (dir.isDirectory() && dir.canRead() && !dirs.contains(dir.getAbsolutePath())) {
			dirs.add(dir.getAbsolutePath());
		}
	}
}
