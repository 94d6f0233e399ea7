package com.fentetor.Common;

import android.os.Environment;

import java.io.File;

/**
 * Storage helpers for the capture folders.
 */
public class MemoryUtils
{
	/**
	 * Makes the folder and its parents when missing; true when the folder exists afterwards.
	 */
	public static boolean createDirectory(String path)
	{
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean externalMemoryAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the file's extension, the text after its last dot, is one of exts, ignoring case.
	 */
	public static boolean checkExtInList(File file, String[] exts)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return false;
		String ext = name.substring(dot + 1);
		for (String e : exts)
		{
			if (e.equalsIgnoreCase(ext))
				return true;
		}
		return false;
	}
}
