/*
 * Shows one list row per TnDevice. getView inflates item_onu_tn_device only when no recycled row
 * is passed in, and keeps a ViewHolder in the row's tag so later calls reuse it. Each call then
 * fills the row from the device at that position.
 */
package com.ralvivan.function.newonu.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.watermelon.R;

import java.util.List;

final class AdapterWlanTnDevices extends BaseListAdapter<TnDevice> {
    AdapterWlanTnDevices(Context context, List<TnDevice> devices) {
        super(context, devices);
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Only a fresh row is inflated and bound; a recycled row already carries its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_onu_tn_device, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The cast holds because only this method sets tags on these rows.
            holder = (ViewHolder) convertView.getTag();
        }

        TnDevice d = list.get(i);
        holder.bind(d);
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tvWlanTnDeviceIp)
        TextView tvWlanTnDeviceIp;
        @BindView(R.id.tvWlanTnDeviceMac)
        TextView tvWlanTnDeviceMac;
        @BindView(R.id.tvWlanTnDeviceVendor)
        TextView tvWlanTnDeviceVendor;
        @BindView(R.id.tvWlanTnDeviceModel)
        TextView tvWlanTnDeviceModel;
        @BindView(R.id.tvWlanTnDeviceUrl)
        TextView tvWlanTnDeviceUrl;
        @BindView(R.id.tvWlanTnDeviceWireless)
        TextView tvWlanTnDeviceWireless;

        ViewHolder(View view) {
            // Fills the annotated fields through the generated ViewHolder_ViewBinding. The
            // returned unbinder is not kept, so the views stay referenced for as long as the
            // holder does.
            ButterKnife.bind(this, view);
        }

        void bind(TnDevice d) {
            final String ip = d.ip;
            final String mac = d.mac;
            final String vendor = d.vendor;
            final String model = d.model;
            final String url = d.url;
            // true shows 有 and false shows 无.
            final String wireless = d.wireless ? "有" : "无";
            tvWlanTnDeviceIp.setText(ip);
            tvWlanTnDeviceMac.setText(mac);
            tvWlanTnDeviceVendor.setText(vendor);
            tvWlanTnDeviceModel.setText(model);
            tvWlanTnDeviceUrl.setText(url);
            tvWlanTnDeviceWireless.setText(wireless);
        }
    }

}
