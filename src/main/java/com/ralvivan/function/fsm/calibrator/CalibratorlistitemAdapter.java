/*
 * Fills a ListView with calibration rows, one per bean, each showing the centre frequency and four
 * offsets to one decimal place. Rows are inflated once and then recycled through a ViewHolder kept
 * in the view's tag. The row at selectedPosition is painted green and the rest get a faint dark
 * tint. Callers change the highlight with setSelectedPosition and must then notify the adapter
 * before it shows.
 */
package com.ralvivan.function.fsm.calibrator;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.function.fsm.calibrator.calibratorDb.CalibratorBean;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CalibratorlistitemAdapter extends BaseAdapter {
    /**
     * The adapter keeps its own copy of the list given to the constructor. A later replacement of
     * the caller's list is not seen here, though edits to the shared bean objects are.
     */
    private List<CalibratorBean> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted before anything is chosen.
     */
    private int selectedPosition;

    public CalibratorlistitemAdapter(Context context, List<CalibratorBean> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items.addAll(items);
    }

    static class ViewHolder {
        @BindView(R.id.item_centerfre)
        TextView itemCenterfre;
        @BindView(R.id.item_comp_power)
        TextView itemCompPower;
        @BindView(R.id.item_comp_mer)
        TextView itemCompMer;
        @BindView(R.id.item_comp_ber)
        TextView itemCompBer;
        @BindView(R.id.item_comp_flt)
        TextView itemCompFlt;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private void bindItem(CalibratorBean item, ViewHolder holder) {
        // Locale.ENGLISH keeps a dot as the decimal separator on every device, so a value of 3
        // shows as 3.0.
        holder.itemCenterfre.setText(String.format(Locale.ENGLISH, "%.1f", item.getCenterFre()));
        holder.itemCompPower.setText(String.format(Locale.ENGLISH, "%.1f", item.getCaliPower()));
        holder.itemCompMer.setText(String.format(Locale.ENGLISH, "%.1f", item.getCaliMer()));
        holder.itemCompBer.setText(String.format(Locale.ENGLISH, "%.1f", item.getCaliBer()));
        holder.itemCompFlt.setText(String.format(Locale.ENGLISH, "%.1f", item.getCaliFlt()));
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public CalibratorBean getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent ignores the layout params of the row's root.
            convertView = inflater.inflate(R.layout.calibratorlistitem, null);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        CalibratorBean item = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindItem(item, holder);
        // The background is set on every call because a recycled view may still carry the
        // highlight of the row it showed before.
        convertView.setBackgroundColor(Color.parseColor(position == selectedPosition ? "#228B22" : "#22000000"));
        return convertView;
    }
}
