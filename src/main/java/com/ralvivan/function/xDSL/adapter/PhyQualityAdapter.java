/*
 * Binds line-quality rows to the three-column item and picks how to show each row by comparing its
 * name with localized resource strings. The quality row gets a red, localized rating in the up
 * column. Profile and line-mode rows show only the up value. The output-power row may lose its
 * minus signs in the Chinese locale, and all other rows show both values as given. Because names
 * are matched against the current locale's strings, rows must carry names built from those same
 * resources.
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

public class PhyQualityAdapter extends BaseDataAdapter{

	Context context7 = null;;
	
	public static final String keyPhyName = "phy_name";
	public static final String keyPhyUp = "phy_up";
	public static final String keyPhyDown = "phy_down";
	
	public PhyQualityAdapter(Context context, List<Map<String,Object>> data) {
		super(context, data);
		context7 = context;
		
		chinese = isChineseLocale(context); 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		
		if(convertView == null ) {
			
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.phy_item, parent, false);
		
			holder.nameView = (TextView)convertView.findViewById(R.id.phydata_name);
			holder.upView = (TextView)convertView.findViewById(R.id.phydata_up);
			holder.downView = (TextView)convertView.findViewById(R.id.phydata_down);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		String name =(String)data.get(position).get(keyPhyName);
		String up =(String)data.get(position).get(keyPhyUp);
		String down =(String)data.get(position).get(keyPhyDown);

		// A row missing any of the three values is returned untouched, so a recycled view keeps
		// the previous row's text and a fresh view keeps the layout defaults.
		if((name == null) || (up == null)|| (down == null))
			return convertView;

		String strQos = context.getString(R.string.idServiceQuality);
		String strVDSL2Profile = context.getString(R.string.idVDSL2Profile);
		String strLingMode = context.getString(R.string.idLingMode);
		String strOutputPower = context.getString(R.string.idOutputPower);
		
		if(name.equals(strQos)) {
			holder.nameView.setTextColor( context7.getResources().getColor(R.color.white));
			holder.upView.setTextColor( context7.getResources().getColor(R.color.red));
			holder.downView.setTextColor( context7.getResources().getColor(R.color.white));
			
			holder.nameView.setText(name);
			// The Chinese and English forms of each rating word map to the same localized string,
			// so the rating appears in the device language whichever form the data uses. Any other
			// word is shown as given.
			if(up.equals("好") || up.equals("Excellent")) {
				holder.upView.setText(R.string.idXdslQosExcellent);
			}else if(up.equals("良好") || up.equals("Good")) {
				holder.upView.setText(R.string.idXdslQosGood);
			}else if(up.equals("一般") || up.equals("OK")) {
				holder.upView.setText(R.string.idXdslQosOK);
			}else if(up.equals("差") || up.equals("Poor")) {
				holder.upView.setText(R.string.idXdslQosPoor);
			}else {
				holder.upView.setText(up);
			}

			// Clears the down column, which a recycled view may still hold from another row.
			holder.downView.setText("");
		}else if(name.equals(strVDSL2Profile) || name.equals(strLingMode)){
			
			holder.nameView.setTextColor( context7.getResources().getColor(R.color.white));
			holder.upView.setTextColor( context7.getResources().getColor(R.color.white));
			holder.downView.setTextColor( context7.getResources().getColor(R.color.white));
			
			holder.nameView.setText(name);
			holder.upView.setText(up);
			holder.downView.setText("");
		}else {
			holder.nameView.setTextColor( context7.getResources().getColor(R.color.white));
			holder.upView.setTextColor( context7.getResources().getColor(R.color.white));
			holder.downView.setTextColor( context7.getResources().getColor(R.color.white));
			
			if(name.equals(strOutputPower)){
				// In the Chinese locale the power is shown without minus signs
				String subStr = up.replaceAll("-", "").trim();
				if(!subStr.isEmpty() && chinese)
					up = subStr;

				subStr = down.replaceAll("-", "").trim();;
				if(!subStr.isEmpty() && chinese)
					down = subStr;
			}
			
			holder.nameView.setText(name);
			holder.upView.setText(up);
			holder.downView.setText(down);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView nameView;
		TextView upView;
		TextView downView;
	}

}
