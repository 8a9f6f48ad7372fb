/*
 * File operations on paths through java.io.File, reporting failure as a boolean, a null or an
 * empty result instead of an exception. Copying goes through DataUtils, so the whole file is read
 * into memory first.
 */
package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class FileManager {

	/** The application's files folder; relative paths are taken from here. */
	public static String bundlePath() {
		return Application.context().getFilesDir().getPath();
	}

	/** Names sorted by name; empty for a missing folder. */
	public static ArrayList contentsOfDirectoryAtPath(String path) {
		String[] names = new File(path).list();
		ArrayList list = new ArrayList();
		if (names != null) {
			// Sorted in String order, so upper case comes before lower case and "10" before "9".
			Arrays.sort(names);
			list.addAll(Arrays.asList(names));
		}
		return list;
	}

	public static boolean isFileAtPath(String path) {
		return new File(path).isFile();
	}

	public static boolean fileExistsAtPath(String path) {
		return new File(path).exists();
	}

	/** 0 if missing. */
	public static long fileSize(String path) {
		return new File(path).length();
	}

	public static boolean createDirectoryAtPath(String path, boolean intermediates) {
		File dir = new File(path);
		// With intermediates, a directory that already exists counts as success. Without them,
		// mkdir fails when the directory exists or its parent is missing.
		return intermediates ? dir.mkdirs() || dir.isDirectory() : dir.mkdir();
	}

	public static boolean removeItemAtPath(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		// listFiles is null for plain files and missing paths, which ends the recursion. Children
		// are removed before their folder because delete needs an empty directory.
		if (children != null)
			for (File child : children)
				removeItemAtPath(child.getPath());
		return file.delete();
	}

	public static boolean moveItemAtPath(String path, String toPath) {
		// renameTo reports failure only by returning false, for example when moving between file
		// systems.
		return new File(path).renameTo(new File(toPath));
	}

	public static boolean copyItemAtPath(String path, String toPath) {
		byte[] data = DataUtils.dataWithContentsOfFile(path);
		// An unreadable source returns false without writing anything.
		return (data != null) && DataUtils.writeToFile(data, toPath);
	}

	/** Null if missing. */
	public static Date modificationDateOfItemAtPath(String path) {
		File file = new File(path);
		return file.exists() ? new Date(file.lastModified()) : null;
	}

	public static boolean setModificationDateOfItemAtPath(String path, Date date) {
		return new File(path).setLastModified(date.getTime());
	}
}
