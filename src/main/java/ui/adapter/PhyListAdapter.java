/*
 * Shows each row map's phy_name, phy_up and phy_down values in three text fields. A row layout is
 * inflated only when no recycled view is given; otherwise the holder kept in the view's tag is
 * reused.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

public class PhyListAdapter extends BaseListAdapter {

    public PhyListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The fresh holder is kept only when a new view is inflated; for a recycled view it is
        // replaced by the holder saved in the tag.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            inflater = LayoutInflater.from(context);

            view = inflater.inflate(R.layout.phy_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.phydata_name);
            holder.upText = (TextView) view.findViewById(R.id.phydata_up);
            holder.downText = (TextView) view.findViewById(R.id.phydata_down);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Values must be Strings or null, because any other type fails the cast.
        holder.nameText.setText((String) data.get(i).get("phy_name"));
        holder.upText.setText((String) data.get(i).get("phy_up"));
        holder.downText.setText((String) data.get(i).get("phy_down"));

        return view;
    }

    private class ViewHolder {
        TextView nameText;
        TextView upText;
        TextView downText;
    }


}
