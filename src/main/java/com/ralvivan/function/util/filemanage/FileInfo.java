/*
 * Holds one directory entry for listing, sorting and the details dialog, and travels between
 * Android components as a Parcelable. The checked flag is not written to the parcel, so a copy
 * rebuilt from one starts unchecked.
 */
package com.ralvivan.function.util.filemanage;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable
{
	public static final int TYPE_FILE = 0;
	public static final int TYPE_DIRECTORY = 1;
	public String name;
	public String path;
	public long size;
	public Boolean checked = false;
	public String modifiedTime;
	/**
	 * A new instance counts as a directory until setFileType runs; each builder in FileDialogs and
	 * FileUtils sets it.
	 */
	public int fileType = TYPE_DIRECTORY;

	/**
	 * fileCount and folderCount are raised only by the FileUtils stats walk; entries from the
	 * listing methods keep them at 0.
	 */
	public int fileCount = 0;
	public int folderCount = 0;

	public int getFileCount()
	{
		return fileCount;
	}

	public void setFileCount(int fileCount)
	{
		this.fileCount = fileCount;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public void setChecked(Boolean checked)
	{
		this.checked = checked;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getFolderCount()
	{
		return folderCount;
	}

	public void setFolderCount(int folderCount)
	{
		this.folderCount = folderCount;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * Backs both the IconResId and the IconResource accessor pairs, which read and write this same
	 * value; it stays 0 unless set.
	 */
	public int iconResId;

	public int getIconResId()
	{
		return iconResId;
	}

	public void setIconResId(int iconResId)
	{
		this.iconResId = iconResId;
	}

	public void setModifiedTime(String modifiedTime)
	{
		this.modifiedTime = modifiedTime;
	}

	public int getIconResource()
	{
		return iconResId;
	}

	public void setIconResource(int iconResId)
	{
		this.iconResId = iconResId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public Boolean getChecked()
	{
		return this.checked;
	}

	public void setFileType(int fileType)
	{
		this.fileType = fileType;
	}

	public String getName()
	{
		return this.name;
	}

	public String getPath()
	{
		return this.path;
	}

	public long getSize()
	{
		return this.size;
	}

	public String getModifiedTime()
	{
		return this.modifiedTime;
	}

	public int getFileType()
	{
		return this.fileType;
	}

	public void writeToParcel(Parcel pc, int flag)
	{
		pc.writeString(name);
		pc.writeString(path);
		pc.writeLong(size);
		pc.writeString(modifiedTime);
		pc.writeInt(fileType);
		pc.writeInt(fileCount);
		pc.writeInt(folderCount);
		pc.writeInt(iconResId);
	}

	/**
	 * Reads in exactly the order writeToParcel writes; reordering one side without the other
	 * shifts every later field.
	 */
	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>()
	{
		public FileInfo createFromParcel(Parcel pc)
		{
			FileInfo fileInfo = new FileInfo();
			fileInfo.name = pc.readString();
			fileInfo.path = pc.readString();
			fileInfo.size = pc.readLong();
			fileInfo.modifiedTime = pc.readString();
			fileInfo.fileType = pc.readInt();
			fileInfo.fileCount = pc.readInt();
			fileInfo.folderCount = pc.readInt();
			fileInfo.iconResId = pc.readInt();
			return fileInfo;
		}

		public FileInfo[] newArray(int size)
		{
			return new FileInfo[size];
		}
	};
}
