/*
 * Persists one LOID and password pair through ORMLite. Unlike the SN and MAC records, neither
 * column is marked non-null, so either value may be stored as null.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.onu.db.BaseRecord;

@DatabaseTable(tableName = "tb_loidInfo")
public final class LoidAuthInfo extends BaseRecord {

    @DatabaseField(dataType = DataType.STRING)
    private String loid;

    @DatabaseField(dataType = DataType.STRING)
    private String password;

    /**
     * ORMLite uses this no-argument constructor when it reads rows back; the two-argument
     * constructor fills both fields at once.
     */
    public LoidAuthInfo(){

    }

    public LoidAuthInfo(String loid, String password){
        this.loid = loid;
        this.password = password;
    }

    public void setLoid(String loid){
        this.loid = loid;
    }

    public void setPassword(String password){
        this.password = password;
    }

    public String getLoid(){
        return loid;
    }

    public String getPassword(){
        return password;
    }

	@Override
	public String toString() {
		return "LoidAuthInfo{" +
				"loid='" + loid + '\'' +
				", password='" + password + '\'' +
				'}';
	}
}
