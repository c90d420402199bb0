/*
 * Plain bean with getters and setters for one WAN's mode, VLAN, service list, static address and
 * PPPoE account; toWan copies these field by field into a new Wan. The getters return the stored
 * objects, so a caller that edits the list from getBusinessModes changes this entry.
 */
package com.ralvivan.support.bean.onu;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A WAN connection as the older WAN form edits it (several business modes, flat address fields),
 * carried between screens as Serializable. The ONU layer's form of it is Wan.
 */
public class OnuBridgeEntry implements Serializable {
	/**
	 * The defaults are an empty id, VLAN -1 and an empty service list, so toWan works on a fresh
	 * entry.
	 */
	private String wanId = "";
	private Wan.NetModel netMode;
	private Wan.VlanModel vlanMode;
	private int vlanId = -1;
	/**
	 * Must stay non-null, because toWan calls isEmpty on it.
	 */
	private List<Wan.ServiceModel> businessModes = new ArrayList<>();
	private String ip, netmask, gateway, dns1, dns2, pppoeUser, pppoePassword;

	public String getWanId() { return wanId; }
	public void setWanId(String wanId) { this.wanId = wanId; }
	public Wan.NetModel getNetMode() { return netMode; }
	public void setNetMode(Wan.NetModel netMode) { this.netMode = netMode; }
	public Wan.VlanModel getVlanMode() { return vlanMode; }
	public void setVlanMode(Wan.VlanModel vlanMode) { this.vlanMode = vlanMode; }
	public int getVlanId() { return vlanId; }
	public void setVlanId(int vlanId) { this.vlanId = vlanId; }
	public List<Wan.ServiceModel> getBusinessModes() { return businessModes; }
	/**
	 * Stores the list it is given, not a copy.
	 */
	public void setBusinessModes(List<Wan.ServiceModel> businessModes) { this.businessModes = businessModes; }
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public String getNetmask() { return netmask; }
	public void setNetmask(String netmask) { this.netmask = netmask; }
	public String getGateway() { return gateway; }
	public void setGateway(String gateway) { this.gateway = gateway; }
	public String getDns1() { return dns1; }
	public void setDns1(String dns1) { this.dns1 = dns1; }
	public String getDns2() { return dns2; }
	public void setDns2(String dns2) { this.dns2 = dns2; }
	public String getPppoeUser() { return pppoeUser; }
	public void setPppoeUser(String pppoeUser) { this.pppoeUser = pppoeUser; }
	public String getPppoePassword() { return pppoePassword; }
	public void setPppoePassword(String pppoePassword) { this.pppoePassword = pppoePassword; }

	/** The layer's Wan of this entry; with VOIP plus INTERNET it carries the first of them. */
	public Wan toWan() {
		Wan wan = new Wan();
		wan.setIndex(wanId);
		wan.setNetModel(netMode);
		wan.setVlanModel(vlanMode);
		wan.setVlanID(vlanId);
		// Wan takes only one service: an empty list falls back to INTERNET, and any later entries
		// in the list are dropped.
		wan.setServiceModel(businessModes.isEmpty() ? Wan.ServiceModel.INTERNET : businessModes.get(0));
		// These write into the Pppoe and NetInfo objects that the new Wan's getters return, so
		// they need a new Wan to provide them.
		wan.getPppoe().setUser(pppoeUser);
		wan.getPppoe().setPassword(pppoePassword);
		wan.getNetInfo().setIp(ip);
		wan.getNetInfo().setMask(netmask);
		wan.getNetInfo().setGateway(gateway);
		wan.getNetInfo().setDns1(dns1);
		wan.getNetInfo().setDns2(dns2);
		return wan;
	}

	@Override
	public String toString() {
		// Leaves out the address fields and the PPPoE account, password included.
		return "OnuBridgeEntry{" + wanId + ", " + netMode + ", " + businessModes + ", " + vlanMode + " " + vlanId + "}";
	}
}
