/*
 * Adapts a list of string-keyed maps into list rows, each showing the map's "item" entry in one
 * text view and its "value" entry in another, reusing row views through a holder kept as the row's
 * tag.
 */
package com.ralvivan.function.newonu.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

class KeyValueAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> items = null;

    KeyValueAdapter(Context context, List<Map<String, Object>> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for every position, so rows can't be fetched through the adapter; getView reads
     * the backing list directly.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    private final class ViewHolder {
        public TextView itemText;
        public TextView valueText;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A new row is inflated and its two text views looked up once; a recycled row reuses the
        // holder from its tag and skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_onustatus, parent, false);
            holder.itemText = (TextView) convertView.findViewById(R.id.tv_item);
            holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both entries are cast to String, so a non-String value in a map throws
        // ClassCastException while binding.
        holder.itemText.setText((String) items.get(position).get("item"));
        holder.valueText.setText((String) items.get(position).get("value"));

        return convertView;
    }
}
