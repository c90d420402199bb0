/*
 * Binds each row map's phy_name, vpi_value and vci_value into a row layout with two editable
 * fields and an action button. The button's label and click behaviour depend on a mode flag fixed
 * at construction. Views are recycled through a holder stored as the view tag, so id lookups
 * happen only when a new row is inflated, while every bind sets the texts and the click listener
 * again.
 */
package ui.adapter;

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

public class ModemAdapter extends BaseListAdapter {
    private boolean settingMode;

    public ModemAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    /**
     * Passing true selects setting mode; the two-argument constructor leaves the flag false, which
     * gives test mode.
     */
    public ModemAdapter(Context context, List<Map<String, Object>> data, boolean setmode) {
        super(context, data);
        settingMode = setmode;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {


        ViewHolder holder = new ViewHolder();
        if (view == null) {
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.modem_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.modemdata_name);
            holder.vpiEdit = (EditText) view.findViewById(R.id.vpi_edit);
            holder.partitionText = (TextView) view.findViewById(R.id.mode_partition);
            holder.vciEdit = (EditText) view.findViewById(R.id.vci_edit);
            holder.actionButton = (Button) view.findViewById(R.id.moden_bt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Map values are cast to String, so a value of another type throws ClassCastException, and
        // a missing key shows empty text.
        holder.nameText.setText((String) data.get(i).get("phy_name"));
        holder.vpiEdit.setText((String) data.get(i).get("vpi_value"));
        holder.partitionText.setText("\\");
        holder.vciEdit.setText((String) data.get(i).get("vci_value"));
        if (settingMode) {
            holder.actionButton.setText(context.getString(R.string.idSetting));
        } else {
            holder.actionButton.setText(context.getString(R.string.idTest));
        }
        final ViewHolder finalHolder = holder;
        // A new listener is set on every bind so that the captured position i matches the row a
        // recycled view now shows.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast toasts;
                if (settingMode) {

                    // Reads the field as the user may have edited it, rather than the value from
                    // the map, and shows that text in the toast.
                    final String vci = finalHolder.vciEdit.getText().toString();
                    //调用配置函数
                    applyRow(i);
                    toasts = Toast.makeText(context, vci, Toast.LENGTH_SHORT);
                } else {
                    toasts = Toast.makeText(context,
                            context.getString(R.string.idTest),
                            Toast.LENGTH_LONG);
                }

                toasts.show();

            }
        });


        return view;
    }

    private void applyRow(int position) {

    }

    private class ViewHolder {
        TextView nameText;
        TextView partitionText;
        EditText vpiEdit;
        EditText vciEdit;
        Button actionButton;
    }


}
