/*
 * Supplies checkbox rows for channels from three parallel lists indexed by position, and keeps
 * each row's checked flag in a map keyed by position. The map is static, so every instance and
 * every caller of getCheckedStates share one live map. Each constructor replaces that map with a
 * fresh one holding false for every current position. Callers change the map directly, and getView
 * copies its values into the checkboxes of recycled rows.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("all")
public class CheckableChannelAdapter extends BaseAdapter {

    private ArrayList<String> channelNames;

    private ArrayList<String> channelTypes;

    private ArrayList<String> channelValues;

    private Context context;

    private LayoutInflater inflater = null;

    /**
     * Replaced on each construction, so creating a new adapter discards all check marks of any
     * earlier one.
     */
    private static HashMap<Integer, Boolean> checkedStates;

    public CheckableChannelAdapter(ArrayList<String> channelNames,
                                   ArrayList<String> channelTypes,
                                   ArrayList<String> channelValues,
                                   Context context) {

        this.context = context;
        this.channelNames = channelNames;
        this.channelTypes = channelTypes;
        this.channelValues = channelValues;
        inflater = LayoutInflater.from(context);
        checkedStates = new HashMap<Integer, Boolean>();
        // Every position starts with an entry; getView treats a missing entry as unchecked.
        initCheckedStates();
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Fills keys 0 to channelNames.size() - 1, and an empty list leaves the map empty.
     */
    private void initCheckedStates() {
        for (int i = 0; i < channelNames.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    public static class CheckableChannelHolder {
        CheckBox checkBox;
        TextView channelView;
        TextView typeView;
        TextView frequencyView;
    }

    @Override
    public int getCount() {
        return channelNames.size();
    }

    @Override
    public Object getItem(int position) {
        return channelNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableChannelHolder holder = null;
        // Rows are recycled through the list's convertView, with the holder stored as the tag, so
        // view lookups happen once per inflated view.
        if (convertView == null) {
            holder = new CheckableChannelHolder();

            convertView = inflater.inflate(R.layout.channel_list_view, null);
            holder.channelView = (TextView) convertView
                    .findViewById(R.id.item_Channel);
            holder.typeView = (TextView) convertView
                    .findViewById(R.id.item_type);
            holder.frequencyView = (TextView) convertView
                    .findViewById(R.id.item_frequency);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            holder.checkBox.setTextColor(Color.argb(240, 255, 255, 255));

            convertView.setTag(holder);
        } else {
            holder = (CheckableChannelHolder) convertView.getTag();
        }

        holder.channelView.setText(channelNames.get(position));
        holder.typeView.setText(channelTypes.get(position));
        holder.frequencyView.setText(channelValues.get(position));

        // The box is set from the map on every call because a recycled view still shows the
        // previous row's state. A missing entry counts as unchecked.
        holder.checkBox.setChecked(Boolean.TRUE.equals(getCheckedStates().get(position)));

        return convertView;
    }

}
