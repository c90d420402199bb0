/*
 * Gives the box-channel case its own type, while construction and all behaviour are inherited
 * unchanged from OnuControllerImpl.
 */
package app.onu.impl;

import android.content.Context;

import app.core.support.connection.Connection;
import onu.adapter.AdapterConfigs.AdapterConfig;

/**
 * The ONU channel of a box: the ONU shell is reached over the box's own link.
 */
public class OnuControllerAdapter extends OnuControllerImpl {
	public OnuControllerAdapter(Context context, AdapterConfig config, Connection connection) {
		super(context, config, connection);
	}
}
