/*
 * Persisted ITMS connection settings, stored as one row of table tb_itmsConfig through ORMLite
 * annotations. The record holds five strings: an address, an ACS user and password, and a request
 * user and password. Each field is a non-null string column, so a row can be written only when all
 * five are set. The fields are filled either one by one through the setters, after the no-argument
 * constructor, or all at once through the five-argument constructor.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.onu.db.BaseRecord;

/**
 * @类名: ItmsConfig
 * @包名: com.ralvivan.support.openapi.onu.bean
 */
@DatabaseTable(tableName = "tb_itmsConfig")
public final class ItmsConfig extends BaseRecord {
    /**
     * canBeNull = false makes ORMLite reject an insert or update of this row while url is null;
     * the same holds for the four columns below.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String url;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String acsUser;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String acsPassword;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String requestUser;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String requestPassword;

    /**
     * ORMLite builds the object through this no-argument constructor when it reads a row, then
     * fills the annotated fields.
     */
    public ItmsConfig() {
    }

    /**
     * Assigns all five columns in one step; a null passed for any of them leaves a record that
     * cannot be stored.
     */
    public ItmsConfig(String url, String acsUser, String acsPassword, String requestUser, String requestPassword) {
        this.url = url;
        this.acsUser = acsUser;
        this.acsPassword = acsPassword;
        this.requestUser = requestUser;
        this.requestPassword = requestPassword;
    }

    public void setAcsPassword(String acsPassword) {
        this.acsPassword = acsPassword;
    }

    public void setAcsUser(String acsUser) {
        this.acsUser = acsUser;
    }

    public String getAcsPassword() {
        return acsPassword;
    }

    public void setRequestPassword(String requestPassword) {
        this.requestPassword = requestPassword;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public String getRequestPassword() {
        return requestPassword;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public String getUrl() {
        return url;
    }
}
