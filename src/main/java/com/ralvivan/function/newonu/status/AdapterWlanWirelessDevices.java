/*
 * Shows one list row per WirelessDevice. Rows are inflated only when no recycled view is given,
 * and each row's ViewHolder is kept in its tag for reuse. bind writes the IP, MAC and a formatted
 * lease expiry.
 */
package com.ralvivan.function.newonu.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.watermelon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class AdapterWlanWirelessDevices extends BaseListAdapter<WirelessDevice> {
    AdapterWlanWirelessDevices(Context context, List<WirelessDevice> devices) {
        super(context, devices);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A recycled row is reused as it is, with only its text replaced by bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_onu_wireless_device, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WirelessDevice d = list.get(i);
        holder.bind(d);
        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tvWlanWirelessDeviceIp)
        TextView tvWlanWirelessDeviceIp;
        @BindView(R.id.tvWlanWirelessDeviceMac)
        TextView tvWlanWirelessDeviceMac;
        @BindView(R.id.tvWlanWirelessDeviceExpire)
        TextView tvWlanWirelessDeviceExpire;

        ViewHolder(View view) {
            // The unbinder is discarded, so the bound views live as long as the holder.
            ButterKnife.bind(this, view);
        }


        void bind(WirelessDevice d) {
            final String ip;
            final String mac;
            final String expire;
            ip = d.ip;
            mac = d.mac;
            // expireTime is in milliseconds. 0 shows "Static". Values above 86,400,000 (one day)
            // add a dd field. The value is split into days, hours, minutes and seconds:
            // 90,061,000 gives 01天01小时01分01秒.
            final long t = d.expireTime;
            // The check is strictly greater, so exactly 86,400,000 ms uses the hours form and
            // shows 24小时00分00秒. Below one day the hours field is not wrapped at 24.
            expire = t == 0 ? "Static"
                    : (t > 24 * 3600 * 1000 ? String.format(Locale.getDefault(), "%02d天%02d小时%02d分%02d秒", t / 86400000L, t / 3600000L % 24, t / 60000L % 60, t / 1000L % 60)
                    : String.format(Locale.getDefault(), "%02d小时%02d分%02d秒", t / 3600000L, t / 60000L % 60, t / 1000L % 60));
            tvWlanWirelessDeviceIp.setText(ip);
            tvWlanWirelessDeviceMac.setText(mac);
            tvWlanWirelessDeviceExpire.setText(expire);
        }
    }
}
