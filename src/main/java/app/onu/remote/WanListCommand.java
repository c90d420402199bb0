/*
 * Lists the WAN connections configured on the device and turns the dump into RawWan records.
 * format returns the dump command, setListener registers this object as the parser under the
 * EG_GET_LANMODE code, and parse walks the output line by line, starting a new RawWan at each PVC
 * node header and filling it from the key=value lines that follow.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayList;
import java.util.List;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class WanListCommand implements CommandFormatter {
    /**
     * Case-insensitive comparison, so Yes, YES and yes all count as true for the flags below.
     */
    private boolean isEqualIgnoreCase(String a, String b) {
        return a.equalsIgnoreCase(b);
    }

    @Override
    public String format(Object... params) {
        return "tcapi show Wan";
    }

    @Override
    public void setListener(CommandDispatcher list) {
        if (null != list) {
            final OnuConfig onuConfig = new OnuConfig();
            // The result code and message come from EG_GET_LANMODE, and the code is its ordinal,
            // so reordering CommandCode changes it.
            onuConfig.resultCode = CommandCode.EG_GET_LANMODE.ordinal();
            onuConfig.message = CommandCode.EG_GET_LANMODE.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;

            list.dispatch(onuConfig);
        }

    }

    @Override
    public <V> V parse(String content) {
        List<RawWan> outList = new ArrayList<>();
        // Placeholder that absorbs any lines before the first Node:PVC header; it is never added
        // to outList, so those values are dropped.
        RawWan currentWan = new RawWan();

        // Null or empty output yields an empty list rather than an exception.
        if (!TextUtils.isEmpty(content)) {
            String[] lines = content.split("\r\n");

            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {

                    // Each branch is tested with contains in this order and only the first match
                    // applies, so a key that appears inside another line's text is taken by the
                    // earlier branch.
                    if (line.contains("Node:PVC")) {
                        // The new record is added before it is filled, so later lines update the
                        // object already in the list.
                        currentWan = new RawWan();
                        outList.add(currentWan);
                        currentWan.pvcNode = CmdUtils.afterSeparator(line, ":");
                    } else if (line.contains("Node:Entry")) {
                        currentWan.entryNode = CmdUtils.afterSeparator(line, ":");
                    } else if (line.contains("ServiceList=")) {
                        // Matching is case-sensitive; a value outside the listed names leaves the
                        // service model unchanged, and VOICE maps to VOIP.
                        switch (CmdUtils.getValueAfter(line, "=", "")) {
                            case "TR069":
                                currentWan.setServiceModel(Wan.ServiceModel.TR069);
                                break;
                            case "INTERNET":
                                currentWan.setServiceModel(Wan.ServiceModel.INTERNET);
                                break;
                            case "VOICE":
                                currentWan.setServiceModel(Wan.ServiceModel.VOIP);
                                break;
                            case "OTHER":
                                currentWan.setServiceModel(Wan.ServiceModel.OTHER);
                                break;
                            case "IPTV":
                                currentWan.setServiceModel(Wan.ServiceModel.IPTV);
                                break;
                        }
                    } else if (line.contains("WanMode=")) {
                        // Only Route and Bridge are recognised; any other value leaves routeMode
                        // as it was.
                        switch (CmdUtils.getValueAfter(line, "=", "")) {
                            case "Route":
                                currentWan.routeMode = RawWan.RouteMode.Route;
                                break;
                            case "Bridge":
                                currentWan.routeMode = RawWan.RouteMode.Bridge;
                                break;
                        }
                    } else if (line.contains("VLANMode=")) {
                        // Unrecognised VLAN modes leave the setting unchanged.
                        switch (CmdUtils.getValueAfter(line, "=", "")) {
                            case "TAG":
                                currentWan.setVlanModel(Wan.VlanModel.TAG);
                                break;
                            case "UNTAG":
                                currentWan.setVlanModel(Wan.VlanModel.UNTAG);
                                break;
                            case "TRANSPARENT":
                                currentWan.setVlanModel(Wan.VlanModel.TRANSPARENT);
                                break;
                        }
                    } else if (line.contains("VLANID=")) {
                        // Integer.parseInt throws NumberFormatException on a non-numeric value,
                        // which escapes parse unhandled.
                        currentWan.setVlanID(Integer.parseInt(CmdUtils.getValueOrDefault(line, "43")));
                    } else if (line.contains("LAN1=")) {
                        currentWan.lan1 = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "Yes");
                    } else if (line.contains("LAN2=")) {
                        currentWan.lan2 = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "Yes");
                    } else if (line.contains("LAN3=")) {
                        currentWan.lan3 = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "Yes");
                    } else if (line.contains("LAN4=")) {
                        currentWan.lan4 = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "Yes");
                    } else if (line.contains("SSID1=")) {
                        currentWan.ssid1 = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "Yes");
                    } else if (line.contains("SSID2=")) {
                        currentWan.ssid2 = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "Yes");
                    } else if (line.contains("SSID3=")) {
                        currentWan.ssid3 = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "Yes");
                    } else if (line.contains("SSID4=")) {
                        currentWan.ssid4 = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "Yes");
                    } else if (line.contains("IFIdx=")) {
                        // The value goes through CmdUtils.digitsOnly before Integer.parseInt,
                        // which throws NumberFormatException on an empty or non-numeric result.
                        currentWan.ifIndex = Integer.parseInt(CmdUtils.digitsOnly(CmdUtils.afterSeparator(line, "=")));
                    } else if (line.contains("DHCPRealy=")) {
                        currentWan.dhcpRelay = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "Yes");
                    } else if (line.contains("DHCPEnable=")) {
                        // Unlike the Yes flags above, DHCP enable is true only for the value 1.
                        currentWan.dhcpEnable = isEqualIgnoreCase(CmdUtils.afterSeparator(line, "="), "1");
                    }
                }
            }
        }
        // The list holds one RawWan per Node:PVC header, in output order.
        return (V) outList;
    }
}
