/*
 * Shows a List<FileInfo> as rows of name and icon. It holds the caller's list itself, not a copy,
 * so edits to that list show after notifyDataSetChanged. A row is inflated only when convertView
 * is null, and its two child views are cached in a ViewHolder kept as the view's tag for reuse.
 */
package com.ralvivan.function.util.filemanage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter
{

	private List<FileInfo> files;
	private LayoutInflater inflater;

	public FileListAdapter(Context context, List<FileInfo> mFiles)
	{
		files = mFiles;
		inflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return files.size();
	}

	public Object getItem(int position)
	{
		return files.get(position);
	}

	public long getItemId(int position)
	{
		// The position doubles as the id, so ids change when entries are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.file_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.idFileName);
			holder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		FileInfo fileInfo = files.get(position);
		holder.nameView.setText(fileInfo.getName());
		holder.iconView.setImageResource(fileInfo.getIconResource());
		return convertView;
	}

	private class ViewHolder
	{
		TextView nameView;
		ImageView iconView;
	}
}
