// Stand-in for jNetPcap's PcapIf (a capture interface); jNetPcap needs a native library that is not served.
package org.jnetpcap;

/**
 * This is empty here, while jNetPcap's PcapIf gives the interface name, description and addresses.
 */
public class PcapIf {
}
