/*
 * Shows a list of FileInfo entries as rows with an icon, a name, a readable size and a check box,
 * and writes check box changes back into the entry shown. The adapter holds the caller's list by
 * reference, so the caller edits that list in place and then calls notifyDataSetChanged. getView
 * hands each row to bindItemView, which reuses a recycled row when one is given.
 */
package app.ftp.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.function.util.filemanage.FileInfo;
import com.ralvivan.watermelon.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
    protected Context context;
    private List<FileInfo> myFiles = null;
    private LayoutInflater myInflater = null;

    public FileListAdapter(Context context, List<FileInfo> files) {
        this.context = context;
        myFiles = files;
        myInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return myFiles != null ? myFiles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null or empty list give null instead of throwing.
        return (myFiles != null && myFiles.size() > 0 && position >= 0 && position < myFiles
                .size()) ? myFiles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindItemView(position, convertView, parent);
    }

    private View bindItemView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new row; a recycled row keeps its old state, so every
        // field below is set again on each call.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.ftp_list_item, parent,
                    false);
        }
        ImageView imgFile = (ImageView) convertView
                .findViewById(R.id.ftp_item_image);
        TextView fileName = (TextView) convertView
                .findViewById(R.id.ftp_item_filename);
        TextView fileSize = (TextView) convertView
                .findViewById(R.id.ftp_item_filesize);
        CheckBox cbxChecked = (CheckBox) convertView
                .findViewById(R.id.cbxFtpItemChecked);
        final FileInfo info = myFiles.get(position);
        imgFile.setImageResource(info.getIconResource());
        fileName.setText(info.name);
        // The listener is replaced before the setChecked calls below, so those calls and later
        // taps write to this row's FileInfo and not to the item the recycled row showed before.
        cbxChecked
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        info.setChecked(isChecked);
                    }
                });
        // fileType 1 marks a folder: its box is hidden and unchecked, and if the box had been
        // checked, the listener above also clears the folder's flag.
        if (info.fileType == 1) {
            cbxChecked.setVisibility(View.INVISIBLE);
            cbxChecked.setChecked(false);
            fileSize.setVisibility(View.GONE);
        } else {
            fileSize.setVisibility(View.VISIBLE);
            long size = info.size;
            String strSize = "";
            // Thresholds are strict and keep two decimals: 1536 becomes "1.5KB", while exactly
            // 1024 stays "1024B".
            if (size > (1024 * 1024 * 1024)) {/* G */
                strSize = Math.round(size / (1024 * 1024 * 1024.0f) * 100)
                        / 100f + "GB";
            } else if (size > (1024 * 1024)) {/* M */
                strSize = Math.round(size / (1024 * 1024.0f) * 100) / 100f
                        + "MB";
            } else if (size > 1024) {/* K */
                strSize = Math.round(size / (1024 * 1.0f) * 100) / 100f + "KB";
            } else {
                strSize = size + "B";
            }
            fileSize.setText(strSize);
            cbxChecked.setVisibility(View.VISIBLE);
            cbxChecked.setChecked(info.getChecked());
        }
        return convertView;
    }

}
