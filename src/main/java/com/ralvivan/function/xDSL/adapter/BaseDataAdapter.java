/*
 * Shared list adapter base that holds rows as maps from column key to value and leaves only view
 * building to subclasses. The constructor stores the context and goes through setData, so data is
 * never null and observers are notified even on the first fill. Subclasses read rows straight from
 * the data field by position.
 */
package com.ralvivan.function.xDSL.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BaseDataAdapter extends BaseAdapter {

	protected List<Map<String,Object>> data = new ArrayList();
	protected Context context;
	protected LayoutInflater inflater = null;
	
	public BaseDataAdapter(Context context, List<Map<String,Object>> data) {
		this.context = context;
		setData(data);		
	}
	
	protected static boolean isChineseLocale(Context context) {
		Configuration config = context.getResources().getConfiguration(); 
		Locale locale = config.locale; 
		// Only the language code is checked, and any code ending in "zh", such as "zh" itself,
		// counts as Chinese.
		if(locale.getLanguage().endsWith("zh")) {
			return true;
		}
		return false;
	}
	
	// Whether the adapter shows values in the Chinese-locale form
	public boolean chinese = true;
	
	public List<Map<String, Object>> getData() {
		return data;
	}
	
	/**
	 * A null list becomes an empty one. A given list is kept by reference, so changing it later
	 * needs another notifyDataSetChanged.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = (data == null)?new ArrayList():data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (this.data != null)?this.data.size():0;
	}

	@Override
	public Object getItem(int position) {
		if(this.data != null && this.data.size() > 0
				&& position >= 0 && position < this.data.size()) {
			return this.data.get(position);
		}
		else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay stable across setData.
		return position;
	}
	
	@Override
	public abstract View getView(final int position, View convertView, ViewGroup parent);

}
