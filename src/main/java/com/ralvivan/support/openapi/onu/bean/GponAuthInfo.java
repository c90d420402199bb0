/*
 * Persists one GPON authentication record: a required serial number and an optional password.
 * ORMLite uses the no-argument constructor when it reads rows; the two-argument constructor fills
 * both fields.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.onu.db.BaseRecord;

@DatabaseTable(tableName = "tb_gponAuthInfo")
public final class GponAuthInfo extends BaseRecord {


    public GponAuthInfo(){}

    /**
     * @param sn
     * @param password maybe null
     */
    public GponAuthInfo(String sn, String password){
        this.sn = sn;
        this.password = password;
    }

    /**
     * Non-null column, so sn must be set before storing.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String sn;

    /**
     * Has no canBeNull setting, so ORMLite accepts null here, which matches the constructor's
     * note.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String password;

	public void setPassword(String password){
        this.password = password;
    }

    public void setSn(String sn){
        this.sn = sn;
    }

    public String getPassword(){
        return password;
    }

    public String getSn(){
        return sn;
    }

	@Override
	public String toString() {
		return "GponAuthInfo{" +
				"sn='" + sn + '\'' +
				", password='" + password + '\'' +
				'}';
	}
}
