/*
 * Parcelable value holder for one connection's IP, netmask, gateway and two DNS servers as
 * strings. The field constructor maps null arguments to empty strings, while the setters and
 * parcel reading store whatever they get, including null. writeToParcel and the Parcel constructor
 * must keep the same field order (ip, netmask, gateway, dns1, dns2), or values land in the wrong
 * fields.
 */
package com.ralvivan.support.openapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * IP|掩码|Gateway|DNS1|DNS2 用于描述某个网络连接的配置
 */
public class StNetCfgInfo implements Parcelable {
    /**
     * Empty by default, so the no-argument constructor yields empty strings rather than null.
     */
    private String ip = "";
    private String netmask = "";
    private String gateway = "";
    private String dns1 = "";
    private String dns2 = "";

    public StNetCfgInfo() {

    }

    public StNetCfgInfo(String ip, String netmask, String gateway, String dns1, String dns2) {
        if (ip != null) {
            this.ip = ip;
        }
        if (netmask != null) {
            this.netmask = netmask;
        }
        if (gateway != null) {
            this.gateway = gateway;
        }
        if (dns1 != null) {
            this.dns1 = dns1;
        }
        if (dns2 != null) {
            this.dns2 = dns2;
        }
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Parcelable that no file descriptors or other special objects are
        // flattened.
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<StNetCfgInfo> CREATOR = new Creator<StNetCfgInfo>() {
        @Override
        public StNetCfgInfo createFromParcel(Parcel in) {
            return new StNetCfgInfo(in);
        }

        @Override
        public StNetCfgInfo[] newArray(int size) {
            return new StNetCfgInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; a null written by writeString comes back as
     * null here, not as "".
     */
    protected StNetCfgInfo(Parcel in) {
        ip = in.readString();
        netmask = in.readString();
        gateway = in.readString();
        dns1 = in.readString();
        dns2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(netmask);
        dest.writeString(gateway);
        dest.writeString(dns1);
        dest.writeString(dns2);
    }

    @Override
    public String toString() {
        return "InnerStNetCfgInfo{" + "IP='" + ip + '\'' + ", Netmask='" + netmask + '\'' + ", Gateway='" + gateway + '\'' + ", DNS1='" + dns1 + '\'' + ", DNS2='" + dns2 + '\'' + '}';
    }
}
