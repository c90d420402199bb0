/*
 * Static file helpers for the browser: size text, MIME lookup, path joining, a capped
 * size-and-count walk for the details dialog, and recursive copy, delete and move. getFileInfo
 * seeds a FileInfo that accumulateStats adds to as it recurses. moveFile is a copy followed by a
 * delete, not a rename.
 */
package com.ralvivan.function.util.filemanage;

import android.os.Environment;

import com.ralvivan.function.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils
{

	public static String getSdcardPath()
	{
		String sdcardPath = "/sdcard";
		if (StorageUtils.ensureDataDir())
		{
			sdcardPath = Environment.getExternalStorageDirectory().getPath();
		}
		return sdcardPath;
	}

	/**
	 * Binary units with two decimals: 1536 gives 1536/1024 = 1.5, shown as "1.50 K", and 1048576
	 * is the first size shown in M, as "1.00 M".
	 */
	public static String formatSize(long size)
	{
		String formatSize = null;
		DecimalFormat df = new DecimalFormat("#.00");

		if (size < 1024)
		{
			formatSize = size + " B";
		} else if (size < 1048576)
		{
			double num = (double) size / 1024;
			formatSize = df.format(num) + " K";
		} else if (size < 1073741824)
		{
			double num = (double) size / 1048576;
			formatSize = df.format(num) + " M";
		} else
		{
			double num = (double) size / 1073741824;
			formatSize = df.format(num) + " G";
		}
		return formatSize;
	}

	public static String getMimeType(String filename)
	{
		String extd = filename.substring(filename.lastIndexOf(".") + 1,
				filename.length()).toLowerCase();

		if (extd.equals("apk"))
		{
			return "application/vnd.android.package-archive";
		} else if (extd.equals("mp4") || extd.equals("avi")
				|| extd.equals("3gp") || extd.equals("rmvb"))
		{
			return "video/*";
		} else if (extd.equals("m4a") || extd.equals("mp3")
				|| extd.equals("mid") || extd.equals("xmf")
				|| extd.equals("ogg") || extd.equals("wav"))
		{
			return "audio/*";
		} else if (extd.equals("jpg") || extd.equals("gif")
				|| extd.equals("png") || extd.equals("jpeg")
				|| extd.equals("bmp"))
		{
			return "image/*";
		} else if (extd.equals("txt") || extd.equals("log"))
		{
			return "text/*";
		} else
		{
			return "*/*";
		}
	}

	/**
	 * Adds a separator only if left lacks one: "/sdcard" or "/sdcard/" joined with "a" both give
	 * "/sdcard/a".
	 */
	public static String joinPath(String left, String right)
	{
		return left + (left.endsWith(File.separator) ? "" : File.separator)
				+ right;
	}

	/**
	 * Once fileCount plus folderCount reaches this, each loop still open breaks after counting its
	 * next child. Totals may therefore end a little above 10000, and sizes cover only the files
	 * reached.
	 */
	private static final int COUNT_LIMIT = 10000;

	private static void accumulateStats(FileInfo info, File file)
	{
		if (file.isFile())
		{
			info.size += file.length();
		}

		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files == null || files.length <= 0)
				return;
			for (int i = 0; i < files.length; i += 1)
			{
				File tmp = files[i];
				if (tmp.isDirectory())
				{
					info.folderCount += 1;
				} else if (tmp.isFile())
				{
					info.fileCount += 1;
				}

				if (info.fileCount + info.folderCount >= COUNT_LIMIT)
				{
					break;
				}
				accumulateStats(info, tmp);
			}
		}
	}

	/**
	 * Children go first because File.delete removes only an empty directory.
	 */
	public static void deleteRecursively(File file)
	{
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files != null && files.length > 0)
			{
				for (int i = 0; i < files.length; i += 1)
				{
					deleteRecursively(files[i]);
				}
			}
		}
		file.delete();
	}

	/**
	 * Returns true or throws IOException, including when a folder can't be listed. A file
	 * overwrites destination. A folder is created with mkdir, which needs its parent to exist, and
	 * each child is copied into it by name.
	 */
	public static boolean copyRecursively(File source, File destination)
			throws IOException
	{
		if (source.isFile())
		{
			FileInputStream fis = new FileInputStream(source);
			FileOutputStream fos = new FileOutputStream(destination);
			BufferedInputStream bis = new BufferedInputStream(fis);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			byte[] buffer = new byte[8192];
			int len = 0;
			while ((len = bis.read(buffer)) != -1)
			{
				bos.write(buffer, 0, len);
			}
			bis.close();
			bos.close();
		}

		if (source.isDirectory())
		{
			File[] sourceFiles = source.listFiles();
			if (sourceFiles == null)
				throw new IOException("Cannot list " + source.getAbsolutePath());
			File destinationDirectory = destination;
			destinationDirectory.mkdir();
			for (int i = 0; i < sourceFiles.length; i += 1)
			{
				copyRecursively(
						sourceFiles[i].getAbsoluteFile(),
						new File(destinationDirectory.getAbsoluteFile()
								+ File.separator
								+ sourceFiles[i].getName().toString()));
			}
		}

		return true;
	}

	public static FileInfo getFileInfo(File file)
	{
		FileInfo info = new FileInfo();
		info.setName(file.getName());
		info.setFileType(file.isDirectory() ? FileInfo.TYPE_DIRECTORY
				: FileInfo.TYPE_FILE);
		accumulateStats(info, file);
		return info;
	}

	/**
	 * The source is deleted only after the copy returns, so an IOException mid-copy leaves the
	 * source intact and the destination partly written.
	 */
	public static boolean moveFile(File source, File destination)
			throws IOException
	{
		if (copyRecursively(source, destination))
		{
			deleteRecursively(source);
			return true;
		}
		return false;
	}

}
