/*
 * Mutable record of one WAN entry read from the ONU. Its public fields cover service, VLAN,
 * routing, DHCP and the bound LAN ports and SSIDs, and the setters are named like Wan's for the
 * fields the two share.
 */
package com.ralvivan.support.newonu.beans;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * One WAN node as the ONU's Wan table lists it.
 */
public class RawWan {
	public enum RouteMode {
		Route, Bridge
	}

	public Wan.ServiceModel serviceModel;
	public Wan.VlanModel vlanModel;
	public int vlanId;
	public RouteMode routeMode;
	public int ifIndex;
	public String entryNode;
	public String pvcNode;
	public boolean dhcpEnable;
	public boolean dhcpRelay;
	public boolean lan1, lan2, lan3, lan4;
	public boolean ssid1, ssid2, ssid3, ssid4;

	public void setServiceModel(Wan.ServiceModel serviceModel) {
		this.serviceModel = serviceModel;
	}

	public void setVlanModel(Wan.VlanModel vlanModel) {
		this.vlanModel = vlanModel;
	}

	public void setVlanID(int vlanId) {
		this.vlanId = vlanId;
	}

	/** The tcapi node name, e.g. Wan_PVC0_Entry0. */
	public String getWanName() {
		// A pvcNode of PVC2 and an entryNode of Entry1 give Wan_PVC2_Entry1; a node that was never
		// set appears as null in the name.
		return "Wan_" + pvcNode + "_" + entryNode;
	}
}
