/*
 * Shows one page of at most PAGE_SIZE (32) FuncInfo entries in an AdapterView, each row showing an
 * icon and a title from the app_item layout. The constructor copies only that page's slice into
 * its own list, and getView reuses rows through a ViewHolder kept in the view's tag.
 */
package com.ralvivan.function.testFrame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.List;

public class FuncInfoAdapter extends BaseAdapter {
	public static final int PAGE_SIZE = 32;
	private Context context;

	private List<FuncInfo> items;

	public FuncInfoAdapter(Context context, List<FuncInfo> list, int page) {
		super();
		this.context = context;
		items = new ArrayList<FuncInfo>();
		// With 40 entries, page 1 copies indices 32 to 39 and yields 8 items. A page past the end
		// yields an empty adapter.
		int start = page * PAGE_SIZE;
		int end = start + PAGE_SIZE;
		while (start < list.size() && start < end) {
			items.add(list.get(start));
			start++;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across pages.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FuncInfo item = items.get(position);
		ViewHolder holder;
		// Only new rows are inflated and given a holder. Recycled rows get their holder back from
		// getTag, which skips the findViewById lookups.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
			holder.name = (TextView) convertView.findViewById(R.id.tvAppName);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.icon.setImageResource(item.getIconResId());
		holder.name.setText(item.getTitle());
		return convertView;
	}

	class ViewHolder{
		ImageView icon;
		TextView name;
	}
}
