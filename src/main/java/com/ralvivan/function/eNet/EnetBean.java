/*
 * Parcelable record of one discovered host (IP, host name, MAC and workgroup strings), filled by
 * the ARP and NetBIOS lookups and carried in a Bundle to a Handler.
 */
package com.ralvivan.function.eNet;

import android.os.Parcel;
import android.os.Parcelable;

public class EnetBean implements Parcelable {
    //ip地址
    private String ip;
    //主机名称
    private String pcName;
    //mac地址
    private String mac;
    public String getIp() {
        return ip;
    }
    //工作组名称
    private String workGroup;
    public void setIp(String ip) {
        this.ip = ip;
    }
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
    public String getPcName() {
        return pcName;
    }
    public void setPcName(String pcName) {
        this.pcName = pcName;
    }
    public String getWorkGroup() {
        return workGroup;
    }
    public void setWorkGroup(String workGroup) {
        this.workGroup = workGroup;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public String toString() {
        String value = "IP:"+ip+",MAC:"+mac+",PCNAME:"+pcName+",WorkGroup:"+workGroup;
        return value;
    }
    /**
     * The write order ip, pcName, mac, workGroup must match the reads in createFromParcel;
     * changing one side alone mixes up the values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(pcName);
        dest.writeString(mac);
        dest.writeString(workGroup);
    }
    public static final Parcelable.Creator<EnetBean> CREATOR = new Parcelable.Creator<EnetBean>() {
        @Override
        public EnetBean createFromParcel(Parcel par) {
            // Reads in the order writeToParcel wrote; any field may come back null.
            EnetBean bean = new EnetBean();
            bean.ip = par.readString();
            bean.pcName = par.readString();
            bean.mac = par.readString();
            bean.workGroup = par.readString();
            return bean;
        }

        @Override
        public EnetBean[] newArray(int size) {
            return new EnetBean[size];
        }
    };

}
