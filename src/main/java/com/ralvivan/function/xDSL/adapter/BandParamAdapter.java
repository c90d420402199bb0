/*
 * Binds each band row map to a four-column item view showing name, attenuation, SNR and transmit
 * power, all in white. The constructor reads the device locale once into the inherited chinese
 * flag, and getView uses that flag to decide how power is shown. getView reuses a recycled view
 * and its tagged holder when it gets one; otherwise it inflates the row layout and tags it.
 */
package com.ralvivan.function.xDSL.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

public class BandParamAdapter extends BaseDataAdapter {

	Context context6 = null;
	public static final String keyName = "key0";
	public static final String keyBandAttenuation = "key1";
	public static final String keyBandSnr = "key2";	
	public static final String keyTxPower = "key3";

	public BandParamAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data);
		context6 = context;

		// Replaces the base default of true, so the minus stripping below happens only when the
		// device language is Chinese.
		chinese = isChineseLocale(context); 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		if (convertView == null) {

			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.pbparam_item, parent, false);

			holder.nameView = (TextView) convertView.findViewById(R.id.band_name);
			holder.attenuationView = (TextView) convertView.findViewById(R.id.band_att);
			holder.snrView = (TextView) convertView.findViewById(R.id.band_snr);
			holder.powerView = (TextView) convertView.findViewById(R.id.band_power);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Values are read under the literal keys name, BandAttenuation, BandSNR and TxPower and
		// cast to String, so a non-String value under any of them throws ClassCastException.
		String name = (String) data.get(position).get("name");
		String attenuation = (String) data.get(position).get("BandAttenuation");
		String snr = (String) data.get(position).get("BandSNR");
		// A row without TxPower (the service's single empty row before any band is read) shows it empty.
		String power = (String) data.get(position).get("TxPower");
		
		// In the Chinese locale the power is shown without minus signs
		String subStr = power == null ? "" : power.replaceAll("-", "").trim();
		// Example: "-12.5" in the Chinese locale becomes "12.5". A value made only of minus signs,
		// such as "--", strips to empty and is kept as it is. Outside the Chinese locale the power
		// is left unchanged.
		if(!subStr.isEmpty() && chinese)
			power = subStr;
		
		holder.nameView.setTextColor(context6.getResources().getColor(R.color.white));
		holder.attenuationView.setTextColor(context6.getResources().getColor(R.color.white));
		holder.snrView.setTextColor(context6.getResources().getColor(R.color.white));
		holder.powerView.setTextColor(context6.getResources().getColor(R.color.white));

		holder.nameView.setText(name);
		holder.attenuationView.setText(attenuation);
		holder.snrView.setText(snr);
		holder.powerView.setText(power);
	

		return convertView;
	}

	private class ViewHolder {
		TextView nameView;
		TextView attenuationView;
		TextView snrView;
		TextView powerView;		
	}
}
