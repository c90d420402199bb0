/*
 * Maps one row of CalibratorTable for ORMLite. A row holds a channel number, its parent channel
 * table id, the channel's centre, start and end frequency, its bandwidth, and four calibration
 * values. CalibratorDao reads and writes these objects. The string constants serve as the column
 * names both in the annotations and in query builders such as findByCenterFre.
 */
package com.ralvivan.function.fsm.calibrator.calibratorDb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * CalibratorDbHelper.onCreate builds this table from the annotated fields, and ORMLite uses the
 * no-argument constructor below to turn rows back into objects.
 */
@DatabaseTable(tableName="CalibratorTable")
public class CalibratorBean {
    /**
     * The stored column name is each constant's string value, not the Java field name, so changing
     * a value changes which column ORMLite expects in existing database files.
     */
    public static final String ID = "id";
    public static final String CHANNELTABLE_ID = "ChannelTableID";
    public static final String  CHANNEL_NO= "ChannelNo";
    public static final String CENTER_FRE = "CenterFre";
    public static final String START_FRE = "StartFre";
    public static final String END_FRE = "EndFre";
    public static final String  BANDWIDTH= "BandWidth";
    public static final String  CALI_POWER= "CailPower";
    public static final String  CALI_MER= "CailMer";
    public static final String  CALI_BER= "CailBer";
    public static final String  CALI_FLT= "CaliFlt";
    /**
     * Generated key: it stays 0 until dao.create inserts the row. ORMLite then writes the assigned
     * id back through setId, because useGetSet makes it go through the accessors instead of the
     * fields.
     */
    @DatabaseField(columnName = ID, generatedId = true, useGetSet = true)  //id
    public int id;
    @DatabaseField(columnName = CALI_POWER,useGetSet = true)
    public double caliPower;
    @DatabaseField(columnName = CALI_MER,useGetSet = true)
    public double caliMer;
    @DatabaseField(columnName = CALI_BER,useGetSet = true)
    public double caliBer;
    @DatabaseField(columnName = CALI_FLT,useGetSet = true)
    public double caliFlt;
    @DatabaseField(columnName = CENTER_FRE,useGetSet = true)
    public double centerFre;
    @DatabaseField(columnName = START_FRE,useGetSet = true)
    public double startFre;
    @DatabaseField(columnName = END_FRE,useGetSet = true)
    public double endFre;
    @DatabaseField(columnName = BANDWIDTH,useGetSet = true)
    public double bandWidth;
    /**
     * Links this calibration row to a channel table by a plain integer; no foreign-key constraint
     * is declared.
     */
    @DatabaseField(columnName = CHANNELTABLE_ID, useGetSet = true)
    public int channelTableID;
    @DatabaseField(columnName = CHANNEL_NO, useGetSet = true)
    public int channelNo;

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public CalibratorBean() {
    }

    public double getStartFre() {
        return startFre;
    }

    public void setStartFre(double startFre) {
        this.startFre = startFre;
    }

    public double getEndFre() {
        return endFre;
    }

    public void setEndFre(double endFre) {
        this.endFre = endFre;
    }

    public double getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(double bandWidth) {
        this.bandWidth = bandWidth;
    }

    public double getCaliPower() {
        return caliPower;
    }

    public void setCaliPower(double caliPower) {
        this.caliPower = caliPower;
    }

    public double getCaliMer() {
        return caliMer;
    }

    public void setCaliMer(double caliMer) {
        this.caliMer = caliMer;
    }

    public double getCaliBer() {
        return caliBer;
    }

    public void setCaliBer(double caliBer) {
        this.caliBer = caliBer;
    }

    public double getCaliFlt() {
        return caliFlt;
    }

    public void setCaliFlt(double caliFlt) {
        this.caliFlt = caliFlt;
    }

    public int getChannelTableID() {
        return channelTableID;
    }

    public void setChannelTableID(int channelTableID) {
        this.channelTableID = channelTableID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getCenterFre() {
        return centerFre;
    }

    public void setCenterFre(double centerFre) {
        this.centerFre = centerFre;
    }

    /**
     * Leaves out id, so two rows holding the same values print identically.
     */
    @Override
    public String toString() {
        return "CalibratorBean{" +
                "channelTableID=" + channelTableID +
                ", channelNo=" + channelNo +
                ", centerFre=" + centerFre +
                ", startFre=" + startFre +
                ", endFre=" + endFre +
                ", bandWidth=" + bandWidth +
                ", caliPower=" + caliPower +
                ", caliMer=" + caliMer +
                ", caliBer=" + caliBer +
                ", caliFlt=" + caliFlt +
                '}';
    }
}
