/*
 * Draws the FileInfo entries as list rows, each with an icon, a name and a size. It reads the very
 * list passed to its constructor, so the owner's in-place changes appear after
 * notifyDataSetChanged.
 */
package com.ralvivan.function.recordmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.function.util.filemanage.FileInfo;
import com.ralvivan.watermelon.R;

import java.util.List;

public class RecordFileAdapter extends BaseAdapter {

    protected Context context;
    private List<FileInfo> fileList = null;
    private LayoutInflater inflater = null;

    /**
     * Stored as the row's tag, so that each inflated row looks up its child views only once and
     * reuses them when the row is recycled.
     */
    private class ViewHolder {
        ImageView icon;
        TextView nameView;
        TextView sizeView;
        TextView timeView;
    }

    public RecordFileAdapter(Context context, List<FileInfo> fileNames) {
        this.context = context;
        this.fileList = fileNames;
    }

    public int getCount() {
        int ret = 0;
        if (null != fileList) {
            ret = fileList.size();
        }
        return ret;
    }

    /**
     * Returns null for a null or empty list or an out-of-range position, instead of throwing.
     */
    public Object getItem(int position) {
        Object obj = null;
        if (null != fileList && fileList.size() > 0 && position >= 0
                && position < fileList.size()) {
            obj = fileList.get(position);
        }
        return obj;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            // The row is inflated with no parent; recycled rows skip this branch and reuse their
            // tagged holder.
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.browse_list_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.browse_item_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.browse_item_filename);
            holder.sizeView = (TextView) convertView.findViewById(R.id.browse_item_filesize);
            holder.timeView = (TextView) convertView.findViewById(R.id.browse_item_filetime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 显示文件图标
        holder.icon.setImageResource(fileList.get(position).getIconResource());
        // 显示文件名称
        holder.nameView.setText(fileList.get(position).name);
        // 显示文件大小
        if (fileList.get(position).fileType == 0) {
            // Only fileType 0 entries show a size. Above 1024 bytes, the kB value is the integer
            // division plus one: 1500 gives 2kB and 2048 gives 3kB, while exactly 1024 shows
            // 1024B.
            long sizeTemp = fileList.get(position).size;
            if (sizeTemp > 1024)
                holder.sizeView.setText("" + (sizeTemp / 1024 + 1) + "kB");
            else
                holder.sizeView.setText("" + sizeTemp + "B");
        } else {
            // Other entries, such as folders, are cleared explicitly, so a recycled row does not
            // keep an old size.
            holder.sizeView.setText("");
        }

        return convertView;
    }

}
