/*
 * Builds sorted FileInfo lists for a file browser and shows the dialogs that act on one file.
 * listFiles2 reads a local folder and listFtpFiles converts an ftp4j listing, and both sort
 * folders first with FileInfoComparator. showDetails takes its size and counts from
 * FileUtils.getFileInfo. The rename and create-folder dialogs check the typed name and change the
 * file system on OK. Only on success do they send empty message 0 to the caller's Handler; each
 * failure shows a Toast instead.
 */
package com.ralvivan.function.util.filemanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.watermelon.R;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class FileDialogs
{
	/**
	 * Returns null, not an empty list, when listFiles yields null (a missing path, a path that is
	 * not a folder, or an I/O error). It also returns null when listing throws, and then shows the
	 * exception message as a Toast. An empty folder gives an empty list.
	 */
	public static ArrayList<FileInfo> listFiles2(final Activity activity,
			String sdcardPath)
	{
		File[] files = null;
		try
		{
			File sdcard = new File(sdcardPath);
			files = sdcard.listFiles();
			if (files == null)
			{
				return null;
			}
		} catch (Exception e)
		{
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
			return null;
		}
		ArrayList<FileInfo> lfileinfos = new ArrayList<FileInfo>();
		for (int i = 0; i < files.length; i += 1)
		{
			File filex = files[i];
			FileInfo fileInfo = new FileInfo();
			fileInfo.setName(filex.getName());

			fileInfo.getName().length();

			// The directory test comes first, so a folder named like "x.pon" still gets the folder
			// icon. Suffixes are matched case-sensitively and without a dot, so "capon" also
			// matches, while "a.PON" falls through to the doc icon.
			if (filex.isDirectory())
			{
				fileInfo.setIconResource(R.drawable.folder);
			} else if (fileInfo.getName().endsWith("pon"))
			{
				fileInfo.setIconResource(R.drawable.pon_test);
			} else if (fileInfo.getName().endsWith("lan"))
			{
				fileInfo.setIconResource(R.drawable.e_resource);
			} else if (fileInfo.getName().endsWith("phy"))
			{
				fileInfo.setIconResource(R.drawable.phyparams);
			} else if (fileInfo.getName().endsWith("ping")
					|| fileInfo.getName().endsWith("tracert")
					|| fileInfo.getName().endsWith("route"))
			{
				fileInfo.setIconResource(R.drawable.enet);
			} else if (fileInfo.getName().endsWith("ponopm"))
			{
				fileInfo.setIconResource(R.drawable.duplexpon);
			} else
			{
				fileInfo.setIconResource(R.drawable.doc);
			}

			// Formatted to the minute in the device's default time zone.
			String lastModDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm"))
					.format(new Date(filex.lastModified()));
			fileInfo.setModifiedTime(lastModDate);

			if (filex.isDirectory())
			{
				fileInfo.setFileType(FileInfo.TYPE_DIRECTORY);
			} else
			{
				fileInfo.setFileType(FileInfo.TYPE_FILE);
			}
			fileInfo.setPath(filex.getPath());

			fileInfo.setSize(filex.length());

			lfileinfos.add(fileInfo);
		}

		Collections.sort(lfileinfos, new FileInfoComparator());
		return lfileinfos;
	}

	/**
	 * Unlike listFiles2, null input yields an empty list. Only name, type and size are set, so
	 * path and modified time stay null and the icon stays 0.
	 */
	public static ArrayList<FileInfo> listFtpFiles(Activity activity,
			FTPFile ftpFiles[])
	{

		ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
		if (ftpFiles == null)
			return fileInfos;
		for (FTPFile filex : ftpFiles)
		{
			FileInfo fileInfo = new FileInfo();
			fileInfo.setName(filex.getName());
			// 1 为目录类型
			if (filex.getType() == 1)
			{
				fileInfo.setFileType(FileInfo.TYPE_DIRECTORY);
			} else
			{
				fileInfo.setFileType(FileInfo.TYPE_FILE);
			}
			fileInfo.setSize(filex.getSize());
			fileInfos.add(fileInfo);
		}

		Collections.sort(fileInfos, new FileInfoComparator());
		return fileInfos;
	}

	/**
	 * Runs the whole stats walk on the calling thread before the dialog opens. A folder's size is
	 * the sum of the regular files visited. The content line with folder and file counts is filled
	 * only for folders.
	 */
	public static void showDetails(final Activity activity, final File file)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.file_info, null);

		FileInfo fileInfo = FileUtils.getFileInfo(file);

		((TextView) content.findViewById(R.id.idFileName)).setText(file
				.getName());
		((TextView) content.findViewById(R.id.idFinalModificationTime))
				.setText(new Date(file.lastModified()).toLocaleString());
		((TextView) content.findViewById(R.id.idSize)).setText(FileUtils
				.formatSize(fileInfo.getSize()));

		if (file.isDirectory())
		{
			((TextView) content.findViewById(R.id.idContent)).setText("Folder "
					+ fileInfo.getFolderCount() + ", File "
					+ fileInfo.getFileCount());
		}

		builder.setView(content);
		builder.setPositiveButton(R.string.idOk,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(R.string.idDetails);
		alertDialog.show();
	}

	public static void showRenameDialog(final Activity activity,
			final File file, final Handler handler)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.file_rename, null);

		final EditText nameEdit = (EditText) content
				.findViewById(R.id.idFileName);
		nameEdit.setText(file.getName());

		builder.setView(content)
				.setPositiveButton(R.string.idOk,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// getParentFile returns null for a bare name with no parent part,
								// so file must carry a parent path.
								File parent = file.getParentFile();
								String parentPath = parent.getPath();
								String name = nameEdit.getText().toString()
										.trim();
								// Compared ignoring case, so renaming "Notes.txt" to "notes.txt"
								// counts as no change and closes without a message.
								if (name.equalsIgnoreCase(file.getName()))
									return;
								if (name.length() == 0)
								{
									Toast.makeText(activity,
											R.string.idFileNameCantBeEmpty,
											Toast.LENGTH_SHORT).show();
									return;
								}
								String destination = FileUtils.joinPath(
										parentPath, name);
								File destinationFile = new File(destination);
								if (destinationFile.exists())
								{
									Toast.makeText(
											activity,
											R.string.idFileHasAlreadyExisted,
											Toast.LENGTH_SHORT).show();
									return;
								}
								// renameTo reports failure by returning false rather than by
								// throwing, so the handler is told only after a real rename.
								if (file.renameTo(destinationFile))
								{
									handler.sendEmptyMessage(0);
								} else
								{
									Toast.makeText(activity,
											R.string.idRenameFailed,
											Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.idCancel, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(R.string.idRename);
		alertDialog.show();
	}

	/**
	 * Checks the name as the rename dialog does: trimmed, non-empty and not already present. mkdir
	 * creates only the last level, so a name such as "a/b" fails with a Toast unless a already
	 * exists under parentFolder.
	 */
	public static void showCreateFolderDialog(final Activity activity,
			final String parentFolder, final Handler handler)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View content = inflater.inflate(R.layout.file_create, null);
		final EditText nameEdit = (EditText) content
				.findViewById(R.id.idFileName);
		builder.setView(content)
				.setPositiveButton(R.string.idOk,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								String name = nameEdit.getText().toString()
										.trim();
								if (name.length() == 0)
								{
									Toast.makeText(activity,
											R.string.idFileNameCantBeEmpty,
											Toast.LENGTH_SHORT).show();
									return;
								}
								String destination = FileUtils.joinPath(
										parentFolder, name);
								File destinationFile = new File(destination);
								if (destinationFile.exists())
								{
									Toast.makeText(
											activity,
											R.string.idFileHasAlreadyExisted,
											Toast.LENGTH_SHORT).show();
									return;
								}
								if (destinationFile.mkdir())
								{
									handler.sendEmptyMessage(0);
								} else
								{
									Toast.makeText(activity,
											R.string.idCreatingFileFailed,
											Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton(R.string.idCancel, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(R.string.idCreateFolder);
		alertDialog.show();
	}

}
