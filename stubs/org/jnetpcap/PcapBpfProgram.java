// Stand-in for jNetPcap's PcapBpfProgram (a compiled capture filter).
package org.jnetpcap;

public class PcapBpfProgram {
	String filter;
}
