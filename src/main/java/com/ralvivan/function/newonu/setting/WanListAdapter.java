/*
 * Lists Wan connections, one row each, with name, connection state and net mode as text plus a
 * delete icon. Each delete icon carries its row's Wan as the view tag, and a click passes that Wan
 * to the OnDeleteListener given to the constructor. TR069 connections get an invisible delete
 * icon. The caller's list is kept by reference, so the count and items always come from its
 * current contents.
 */
package com.ralvivan.function.newonu.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.function.util.listener.DebouncedClickListener;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.ListenerGuard;
import com.ralvivan.watermelon.R;

import java.util.List;

class WanListAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater;
    private OnDeleteListener listener;
    private List<Wan> wans = null;

    /**
     * Receives the Wan whose delete icon was clicked.
     */
    interface OnDeleteListener {
        void onDelete(Wan wan);
    }

    final class ViewHolder {
        TextView nameView;
        ImageView deleteView;
        TextView stateView;
        TextView typeView;
    }

    WanListAdapter(Context context, List<Wan> wans, OnDeleteListener l) {
        this.wans = wans;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = ListenerGuard.checkNotNull(l);
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.wans.size();
    }

    @Override // android.widget.Adapter
    public Wan getItem(int position) {
        return this.wans.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String connStateString;
        String connTypeString;
        // Recycled rows are reused, but their child views are looked up again on every call, and
        // the ViewHolder is not kept on the row.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_onu_setting_wanshow, parent, false);
        }
        Wan wan = getItem(position);
        ViewHolder holder2 = new ViewHolder();
        holder2.nameView = (TextView) convertView.findViewById(R.id.tv_item_onu_setting_wanshow_name);
        holder2.typeView = (TextView) convertView.findViewById(R.id.tv_item_onu_setting_wanshow_type);
        holder2.stateView = (TextView) convertView.findViewById(R.id.tv_item_onu_setting_wanshow_conn_state);
        holder2.deleteView = (ImageView) convertView.findViewById(R.id.iv_item_onu_setting_wanshow_delete);
        // The tag lets the click listener find this row's Wan; it is set again on each bind, so a
        // recycled row points at its new entry.
        holder2.deleteView.setTag(wan);
        // Both branches are needed because a recycled row may come from another entry; 4 is
        // View.INVISIBLE, which keeps the icon's space, and 0 is View.VISIBLE.
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            holder2.deleteView.setVisibility(4);
        } else {
            holder2.deleteView.setVisibility(0);
        }
        String wanName = wan.getName();
        Wan.NetModel netModel = wan.getNetModel();
        Wan.WanState wanState = wan.getWanState();
        // A null state shows empty text and an unlisted state shows unknown; Disconneting already
        // reads as unconnected.
        if (wanState != null) {
            switch (wanState) {
                case Connecting:
                    connStateString = this.context.getString(R.string.id_OnuWanConnState_Connecting);
                    break;
                case Connected:
                    connStateString = this.context.getString(R.string.id_OnuWanConnState_Connected);
                    break;
                case DisConnected:
                case Disconneting:
                    connStateString = this.context.getString(R.string.id_OnuWanConnState_Unconnect);
                    break;
                default:
                    connStateString = "unknown";
                    break;
            }
        } else {
            connStateString = "";
        }
        // A null net model also shows unknown.
        if (netModel != null) {
            switch (netModel) {
                case STATIC:
                    connTypeString = this.context.getString(R.string.id_OnuNetMode_Static);
                    break;
                case PPPOE:
                    connTypeString = this.context.getString(R.string.id_OnuNetMode_PPPoE);
                    break;
                case BRIDGE:
                    connTypeString = this.context.getString(R.string.id_OnuNetMode_Bridge);
                    break;
                case DHCP:
                    connTypeString = this.context.getString(R.string.id_OnuNetMode_DHCP);
                    break;
                default:
                    connTypeString = "unknown";
                    break;
            }
            holder = holder2;
        } else {
            holder = holder2;
            connTypeString = "unknown";
        }
        holder.nameView.setText(wanName);
        holder.stateView.setText(connStateString);
        holder.typeView.setText(connTypeString);
        // A fresh debounced listener is attached on each bind and replaces the previous one on a
        // recycled row.
        holder.deleteView.setOnClickListener(new DebouncedClickListener() {
            @Override // com.ralvivan.function.util.listener.DebouncedClickListener
            public void onDebouncedClick(View v) {
                Wan wan2 = (Wan) v.getTag();
                WanListAdapter.this.listener.onDelete(wan2);
            }
        });
        return convertView;
    }
}
