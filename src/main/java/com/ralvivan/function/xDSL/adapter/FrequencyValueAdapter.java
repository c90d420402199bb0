/*
 * Binds frequency/value rows to the same three-column item layout used for physical-layer data,
 * all in white. The name goes in the first column, the keyFrequency value in the up column and the
 * keyValue value in the down column. Rows are read through the public key constants, so code that
 * fills the list should use them. The inherited chinese flag keeps its default here and is not
 * read.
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

public class FrequencyValueAdapter extends BaseDataAdapter {

	Context context3 = null;
	public static final String keyName = "name";
	public static final String keyFrequency = "Frequnce";
	public static final String keyValue = "Value";
	
	public FrequencyValueAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data);

		context3 = context; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		
		// Inflates the layout and tags a new holder only for a fresh view; a recycled view brings
		// its holder back through getTag.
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

		String name =(String)data.get(position).get(keyName);
		String frequncy =(String)data.get(position).get(keyFrequency);
		String val =(String)data.get(position).get(keyValue);
		holder.nameView.setTextColor( context3.getResources().getColor(R.color.white));
		holder.upView.setTextColor( context3.getResources().getColor(R.color.white));
		holder.downView.setTextColor( context3.getResources().getColor(R.color.white));
		
		holder.nameView.setText(name);
		holder.upView.setText(frequncy);
		holder.downView.setText(val);
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView nameView;
		TextView upView;
		TextView downView;
	}

}
