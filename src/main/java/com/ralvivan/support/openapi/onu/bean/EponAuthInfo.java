/*
 * Persists one EPON authentication record identified by a MAC string. ORMLite uses the no-argument
 * constructor when it reads rows back; the other constructor sets the MAC directly.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.onu.db.BaseRecord;

@DatabaseTable(tableName = "tb_eponAuthInfo")
public final class EponAuthInfo extends BaseRecord {

    public EponAuthInfo(){

    }

    public EponAuthInfo(String mac){
        this.mac = mac;
    }

    /**
     * Non-null column, so mac must be set before the row is stored.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String mac;

    public void setMac(String mac){
        this.mac = mac;
    }

    public String getMac(){
        return mac;
    }

	@Override
	public String toString() {
		return "EponAuthInfo{" +
				"mac='" + mac + '\'' +
				'}';
	}
}
