/*
 * Binds physical-layer rows to a three-column item showing a name with its up and down values, all
 * in white. Rows are maps read through the public key constants, with each value cast to String. A
 * missing key shows an empty column, and a non-String value throws ClassCastException. A recycled
 * view's tagged holder is reused; otherwise the layout is inflated and tagged once.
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

public class PhyDataAdapter extends BaseDataAdapter {

	Context context4 = null;;
	
	public static final String keyPhyName = "phy_name";
	public static final String keyPhyUp = "phy_up";
	public static final String keyPhyDown = "phy_down";
	
	public PhyDataAdapter(Context context, List<Map<String,Object>> data) {
		// The context is kept twice: here for resource colors, and in the base for inflation.
		super(context, data);
		context4 = context;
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

		holder.nameView.setTextColor( context4.getResources().getColor(R.color.white));
		holder.upView.setTextColor( context4.getResources().getColor(R.color.white));
		holder.downView.setTextColor( context4.getResources().getColor(R.color.white));
		
		holder.nameView.setText(name);
		holder.upView.setText(up);
		holder.downView.setText(down);
		

		return convertView;
	}
	
	private class ViewHolder {
		TextView nameView;
		TextView upView;
		TextView downView;
	}

}
