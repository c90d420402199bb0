/*
 * Binds modem rows to an item holding a name, VPI and VCI edit boxes split by a backslash label,
 * and a button whose caption and click result depend on settingMode. settingMode is fixed at
 * construction, and the two-argument constructor leaves it false, which gives test mode. Every
 * bind sets the texts and colors again and attaches a new click listener, because the row view may
 * be recycled for another position.
 */
package com.ralvivan.function.xDSL.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

public class ModemParamAdapter extends BaseDataAdapter {

	private Context context5;
	private boolean settingMode;

	public ModemParamAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data);
		context5 = context;
	}

	public ModemParamAdapter(Context context, List<Map<String, Object>> data, boolean setting) {

		super(context, data);
		settingMode = setting;
		context5 = context;
	}

	private void handleSetting(final int position) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {

			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.modem_item, parent, false);

			holder.nameView = (TextView) convertView.findViewById(R.id.modemdata_name);
			holder.vpiEdit = (EditText) convertView.findViewById(R.id.vpi_edit);
			holder.partitionView = (TextView) convertView.findViewById(R.id.mode_partition);
			holder.vciEdit = (EditText) convertView.findViewById(R.id.vci_edit);
			holder.buttonView = (Button) convertView.findViewById(R.id.moden_bt);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Values come from the keys phy_name, vpi_value and vci_value, each cast to String; a
		// missing key leaves the field empty.
		holder.nameView.setText((String) data.get(position).get("phy_name"));
		holder.vpiEdit.setText((String) data.get(position).get("vpi_value"));
		// After Java escaping, the literal is a single backslash character.
		holder.partitionView.setText("\\");
		holder.vciEdit.setText((String) data.get(position).get("vci_value"));
		if (settingMode)
			holder.buttonView.setText(context.getString(R.string.idSetting));
		else
			holder.buttonView.setText(context.getString(R.string.idTest));

		holder.nameView.setTextColor(context5.getResources().getColor(R.color.white));
		holder.vpiEdit.setTextColor(context5.getResources().getColor(R.color.white));
		holder.partitionView.setTextColor(context5.getResources().getColor(R.color.white));
		holder.vciEdit.setTextColor(context5.getResources().getColor(R.color.white));
		holder.buttonView.setTextColor(context5.getResources().getColor(R.color.white));

		// The listener captures this holder and the position, so at click time it reads the VCI
		// box of the row it was bound to, not the value in the map.
		final ViewHolder v = holder;
		holder.buttonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View source) {
				Toast toast;

				// Setting mode calls handleSetting and then shows the typed VCI text in a short
				// toast. Test mode shows the test caption in a long toast.
				if (settingMode) {
					String str = v.vciEdit.getText().toString();
					handleSetting(position);
					toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
				} else
					toast = Toast.makeText(context, context.getString(R.string.idTest), Toast.LENGTH_LONG);
				toast.show();
			}
		});

		return convertView;
	}

	private class ViewHolder {

		TextView nameView;
		EditText vpiEdit;
		TextView partitionView;
		EditText vciEdit;
		Button buttonView;
	}
}
