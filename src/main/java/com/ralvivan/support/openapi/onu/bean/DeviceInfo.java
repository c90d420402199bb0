/*
 * Describes the device for ORMLite persistence. Only extendVersion, operator and areaCode carry
 * @DatabaseField, so ponType and hardwareVersion live in memory only, with defaults GPON and
 * "V2.0".
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.ralvivan.support.openapi.onucontrol.OnuEnums;

import app.onu.db.BaseRecord;

@DatabaseTable(tableName = "tb_deviceInfo")
public final class DeviceInfo extends BaseRecord {

	/**
	 * PON 类型
	 */
	public OnuEnums.PonType ponType = OnuEnums.PonType.GPON;

	/**
	 * 硬件版本号
	 */
	public String hardwareVersion = "V2.0";

	/**
	 * 扩展版本号
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String extendVersion ;

	/**
	 * The three stored columns are non-null and have no default value, so each must be assigned
	 * before the row is created.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String operator ;

	@Deprecated
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	public String areaCode ;



	@Override
	public String toString() {
		return "DeviceInfo{" +
				"ponType=" + ponType +
				", hardwareVersion='" + hardwareVersion + '\'' +
				", extendVersion='" + extendVersion + '\'' +
				", operator='" + operator + '\'' +
				", areaCode='" + areaCode + '\'' +
				'}';
	}
}
