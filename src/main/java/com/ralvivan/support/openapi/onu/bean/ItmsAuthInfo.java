/*
 * Persists five identity strings of a device (OUI, serial number, model, hardware and software
 * version), each in a non-null ORMLite column. forceUpdate is kept only in memory.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.onu.db.BaseRecord;

@DatabaseTable(tableName = "tb_itmsInfo")
public final class ItmsAuthInfo extends BaseRecord {

	/**
	 * Manufacturer OUI
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String manufacturerOUI ;

	/**
	 * serial number
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String serialNumber ;

	/**
	 * model name
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String modelName ;

	/**
	 * Required like the other columns, so its table column carries a NOT NULL constraint.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String hardwareVersion ;
	/**
	 * software version
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String softwareVersion ;

	/** Write even when the firmware would not need it; not stored. */
	public transient boolean forceUpdate;

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	@Override
	public String toString() {
		return "ItmsAuthInfo{" +
				"manufacturerOUI='" + manufacturerOUI + '\'' +
				", serialNumber='" + serialNumber + '\'' +
				", modelName='" + modelName + '\'' +
				", hardwareVersion='" + hardwareVersion + '\'' +
				", softwareVersion='" + softwareVersion + '\'' +
				'}';
	}
}
