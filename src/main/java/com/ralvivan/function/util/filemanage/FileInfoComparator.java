/*
 * Sorts folders before files, then by case-sensitive String.compareTo, so "Zoo" precedes "apple";
 * only the sign of ±1000 matters.
 */
package com.ralvivan.function.util.filemanage;

import java.util.Comparator;

public class FileInfoComparator implements Comparator<FileInfo>
{
	public int compare(FileInfo lhs, FileInfo rhs)
	{
		if (lhs.fileType == FileInfo.TYPE_DIRECTORY
				&& rhs.fileType != FileInfo.TYPE_DIRECTORY)
		{
			return -1000;
		}

		if (lhs.fileType != FileInfo.TYPE_DIRECTORY
				&& rhs.fileType == FileInfo.TYPE_DIRECTORY)
		{
			return 1000;
		}

		return lhs.name.compareTo(rhs.name);
	}
}
