/*
 * Keeps one app-wide save folder in a static field, replaced on each setSaveRootDir call.
 */
package com.obtazo.MediaHomeReceiver.image;

/** Where the app keeps the files it saves; MainActivity hands it the cache folder. */
public class FileManager
{
	private static String saveRootDir;

	public static void setSaveRootDir(String dir)
	{
		saveRootDir = dir;
	}
}
