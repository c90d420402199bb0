/*
 * Presents channel rows built from four parallel string lists, where index i of each list
 * describes the same channel. getCount and getItem use only channelNames, but getView reads all
 * four lists at the same index, so the other three must be at least as long. Each position's row
 * is inflated once, cached by position, and refilled with text on every later call. The row at
 * highlightPosition gets a fixed background colour only when it is first built, and is then
 * returned by getHighlightedView.
 */
package com.ralvivan.function.fsm.fieldstrengthmeter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelInfoAdapter extends BaseAdapter {

    private ArrayList<String> channelNames;

    private ArrayList<String> channelTypes;

    private ArrayList<String> channelValues;

    private ArrayList<String> channelValidity;

    private Context context;

    private LayoutInflater inflater = null;

    /**
     * Set only when the highlighted row is first inflated, and null until then.
     */
    private View highlightedView;

    /**
     * Defaults to 0, so the first row is highlighted unless another position is set before that
     * row is built.
     */
    private int highlightPosition;

    private long selectedItemId = 0;

    // Views are cached per position so the highlighted row keeps its background
    HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

    public ChannelInfoAdapter(ArrayList<String> channelNames,
                              ArrayList<String> channelTypes,
                              ArrayList<String> channelValues,
                              ArrayList<String> channelValidity, Context context) {

        this.context = context;
        this.channelNames = channelNames;
        this.channelTypes = channelTypes;
        this.channelValues = channelValues;
        this.channelValidity = channelValidity;
        inflater = LayoutInflater.from(context);

    }

    public View getHighlightedView() {
        return highlightedView;
    }

    /**
     * Cached rows are not recoloured, so a new position only shows on rows inflated after this
     * call.
     */
    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;

    }

    public static class ChannelInfoHolder {
        TextView channelText;
        TextView typeText;
        TextView valueText;
        TextView validText;
        boolean highlighted;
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ChannelInfoHolder holder = null;
        // The convertView handed in by the list is ignored, and rows are reused only from
        // viewCache. Nothing here clears the cache, so it grows to one view per position shown.
        if (viewCache.get(position) == null) {
            holder = new ChannelInfoHolder();
            convertView = inflater.inflate(R.layout.channellistitem, null);
            holder.channelText = (TextView) convertView
                    .findViewById(R.id.item_Channel);
            holder.typeText = (TextView) convertView
                    .findViewById(R.id.item_type);
            holder.valueText = (TextView) convertView
                    .findViewById(R.id.item_frequency);
            holder.validText = (TextView) convertView
                    .findViewById(R.id.item_valid);

            if (position == highlightPosition) {
                convertView.setBackgroundColor(Color.parseColor("#228B22"));
                highlightedView = convertView;
            }
            viewCache.put(position, convertView);
            convertView.setTag(holder);
        } else {
            convertView = viewCache.get(position);
            holder = (ChannelInfoHolder) convertView.getTag();
        }

        // Text is set on every call, so cached rows pick up changes made in place to the lists.
        holder.channelText.setText(channelNames.get(position));
        holder.typeText.setText(channelTypes.get(position));
        holder.valueText.setText(channelValues.get(position));
        holder.validText.setText(channelValidity.get(position));
        return convertView;
    }

}
