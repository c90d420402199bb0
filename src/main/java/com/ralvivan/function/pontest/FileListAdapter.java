/*
 * Backs a list of FileInfo rows, each showing an icon, a name and a size in readable units. The
 * constructor keeps a reference to the caller's list, and each getCount, getItem and getView call
 * reads from that list.
 */
package com.ralvivan.function.pontest;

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

public class FileListAdapter extends BaseAdapter {
    private List<FileInfo> files = null;
    protected Context context;
    private LayoutInflater inflater = null;

    public FileListAdapter(Context context, List<FileInfo> objects) {
        this.context = context;
        this.files = objects;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        if (files != null) {
            return files.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {

        // A null or empty list or an out-of-range position returns null instead of throwing.
        if (files != null && files.size() > 0 && position >= 0 && position < files.size()) {
            return files.get(position);
        } else {
            return null;
        }

    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    private class ViewHolder {
        TextView name;
        ImageView icon;
        TextView size;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // Rows are inflated only when no recycled view arrives; the ViewHolder kept as the tag
        // spares the findViewById lookups on reuse.
        if (view == null) {

            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.pon_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.Pon_item_image);
            holder.name = (TextView) view.findViewById(R.id.Pon_item_filename);
            holder.size = (TextView) view.findViewById(R.id.Pon_item_filesize);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.icon.setImageResource(files.get(position).getIconResource());
        holder.name.setText(files.get(position).name);
        // Rows with fileType 1 show no size. Thresholds are strict: exactly 1024 bytes prints
        // 1024B, while 1536000 bytes is 1.4648 MB, and Math.round(146.48)/100f turns that into
        // 1.46MB.
        if (files.get(position).fileType != 1) {
            long sizeTmp = files.get(position).size;
            if (sizeTmp > 1024 * 1024 * 1024) {
                holder.size.setText(
                        Math.round(sizeTmp / (1024f * 1024f * 1024f) * 100) / 100f + "GB");
            } else if (sizeTmp > 1024 * 1024) {
                holder.size.setText(Math.round(sizeTmp / (1024f * 1024f) * 100) / 100f + "MB");
            } else if (sizeTmp > 1024) {
                holder.size.setText(Math.round(sizeTmp / 1024f * 100) / 100f + "KB");
            } else
                holder.size.setText(sizeTmp + "B");
        } else {
            holder.size.setText("");
        }

        return view;
    }

}
