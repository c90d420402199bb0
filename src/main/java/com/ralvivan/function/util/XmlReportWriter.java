/*
 * Turns eight lists of string-keyed maps and a config string array into an XML report with an info
 * root and one section per list, encoded as gb2312. There are two ways to produce it. buildInfoDoc
 * assembles a JDOM Document that writeXmlDoc then serializes. writeXmlFile concatenates similar
 * markup by hand and writes it directly. Both read the same map keys and join values with '~', and
 * ReportLists keeps static lists of the shape these methods take.
 */
package com.ralvivan.function.util;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import com.ralvivan.function.xDSL.service.XdslUtils.XLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlReportWriter {
	/**
	 * Key holding the entry name in the bit, snr, hlog and qln maps (and pb in writeXmlFile); also
	 * the attribute name put on bit, snr, hlog, qln and config elements.
	 */
	public final static String nameKey = "name";
	/**
	 * Static, so one value is shared by every instance and each construction replaces it.
	 */
	public static String logPath = null;
	
	public  XmlReportWriter(String c){
		logPath = c;
	}
    /**
     * Writes the document to a gb2312-encoded XML file.
     *
     * @param doc the document to write
     * @param fileName path of the target file
     * @return 0 on success, -1 on failure
     */
     public static long writeXmlDoc(Document doc, String fileName) {
		try {
			XLog.debug("VDActivityPhyData","WriteXMLDoc\u5f00\u59cb");
			// The encoding set here applies both to the XML declaration and to the bytes that
			// XMLOutputter writes to the stream.
			Format format = Format.getCompactFormat();
			format.setEncoding("gb2312");
			format.setIndent("    ");
			XMLOutputter XMLOut = new XMLOutputter(format);
			FileOutputStream file = new FileOutputStream(fileName);
			XLog.debug("VDActivityPhyData","WriteXMLDoc\u524d");
			XMLOut.output(doc, file);
			XLog.debug("VDActivityPhyData","WriteXMLDoc\u540e");
			file.close();
		} catch (Exception exc) {
			exc.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Sections are added in the order net, erro, bit, pb, dslam, snr, hlog, qln, config. The net,
	 * erro, bit and config sections are always added, even when empty. The pb, dslam, snr, hlog
	 * and qln sections appear only when their list has entries. The returned document is meant for
	 * writeXmlDoc.
	 */
	public static Document buildInfoDoc (List<Map<String, Object>> mNetList, List<Map<String, Object>> mErroList,
									List<Map<String, Object>> mBitList, List<Map<String, Object>> mPbList,
									List<Map<String, Object>> mDSLAM2Show, List<Map<String, Object>> mSNR2List,
									List<Map<String, Object>> mHLOG2List, List<Map<String, Object>> mQLN2List,
									String[] str_att){
        Element RootEle = new Element("info");
        Document aDoc = new Document(RootEle);
        Element elemNet = new Element("netinfo");
        Element elemErro = new Element("erroinfo");
        Element elemBit = new Element("bitinfo");
		Element elemConfig = new Element("configInfo");
		Element elemNetPb = new Element("netPbinfo");
		Element elemDslam = new Element("dslaminfo");
		Element elemSNr = new Element("snrinfo");
		Element elemHlog = new Element("hloginfo");
		Element elemQln = new Element("qlninfo");
		
		Element elemDslamChild = null;
		XLog.debug("VDActivityPhyData","\u7269\u7406\u5c42\u8f6c\u5316\u5f00\u59cb");
		// shared by the net, erro, bit, pb and dslam sections; a missing key keeps the previous value
		String netup = null, netdown = null;
		for(int i=0;i<mNetList.size();i++){
			Attribute attr = null;
			Map<String, Object> mData = mNetList.get(i);
			Set<Map.Entry<String,Object>> allmaps = mData.entrySet();
			Element netChild = new Element("net");
			// Every entry is scanned and keys other than the three are ignored; e.g. {phy_name=A,
			// phy_up=10, phy_down=20} yields <net name="A">10~20</net>.
			for (Map.Entry<String, Object> me:allmaps) {
				if((me.getKey()).equals("phy_name")){
					String str1 = me.getValue().toString();
					attr = new Attribute("name", str1);
				}
				if((me.getKey()).equals("phy_down")){
					netdown = me.getValue().toString();
				}
				if((me.getKey()).equals("phy_up")){
					netup = me.getValue().toString();
				}
			}
			netChild.setAttribute(attr);
			elemNet.addContent(netChild.setText(netup+"~"+netdown));
		}
		RootEle.addContent(elemNet);
		
		XLog.debug("VDActivityPhyData","\u8bef\u7801\u8f6c\u5316\u5f00\u59cb");
		for(int i=0;i<mErroList.size();i++){
			Attribute attr = null;
			Map<String, Object> mData = mErroList.get(i);
			Set<Map.Entry<String,Object>> allmaps = mData.entrySet();
			Element erroChild = new Element("erro");
			for (Map.Entry<String, Object> me:allmaps) {
				if((me.getKey()).equals("phy_name")){
					String str1 = me.getValue().toString();
					attr = new Attribute("name", str1);
				}
				if((me.getKey()).equals("phy_down")){
					netdown = me.getValue().toString();
				}
				if((me.getKey()).equals("phy_up")){
					netup = me.getValue().toString();
				}
			}
			erroChild.setAttribute(attr);
			elemErro.addContent(erroChild.setText(netup+"~"+netdown));
		}
		RootEle.addContent(elemErro);
		
		XLog.debug("VDActivityPhyData","BIT\u8f6c\u5316\u5f00\u59cb");
		for(int i=0;i<mBitList.size();i++){
			Element bitChild = new Element("bit");
			// Each map must be a HashMap, or the cast throws ClassCastException, and must hold
			// name, Value and Frequnce, since toString on a missing value throws
			// NullPointerException. The text is Frequnce~Value, e.g. Frequnce=100 and Value=7 give
			// 100~7.
			HashMap<String, Object> bThreadmap1 = (HashMap<String, Object>)mBitList.get(i);
			Attribute attr = new Attribute(nameKey, bThreadmap1.get(nameKey).toString());
			netdown = bThreadmap1.get("Value").toString();
			netup = bThreadmap1.get("Frequnce").toString();
			bitChild.setAttribute(attr);
			elemBit.addContent(bitChild.setText(netup+"~"+netdown));
		}
		RootEle.addContent(elemBit);
		
		XLog.debug("VDActivityPhyData","PDPARAM\u8f6c\u5316\u5f00\u59cb");
		if(mPbList.size() > 0){
			// pt lives outside the loop, so a map lacking TxPower repeats the previous entry's
			// value; the text is BandAttenuation~BandSNR~TxPower.
			String pt = null;
			for(int i=0;i<mPbList.size();i++){
				Attribute attr = null;
				Map<String, Object> mData = mPbList.get(i);
				Set<Map.Entry<String,Object>> allmaps = mData.entrySet();
				Element pbChild = new Element("pb");
				for (Map.Entry<String, Object> me:allmaps) {
					if((me.getKey()).equals("name")){
						String str1 = me.getValue().toString();
						attr = new Attribute("name", str1);
					}
					if((me.getKey()).equals("BandAttenuation")){
						netup = me.getValue().toString();
					}
					if((me.getKey()).equals("BandSNR")){
						netdown = me.getValue().toString();
					}
					if((me.getKey()).equals("TxPower")){
						pt = me.getValue().toString();
					}
				}
				pbChild.setAttribute(attr);
				elemNetPb.addContent(pbChild.setText(netup+"~"+netdown+"~"+pt));
			}
			RootEle.addContent(elemNetPb);
		}
		
		XLog.debug("VDActivityPhyData","DSLAM\u8f6c\u5316\u5f00\u59cb");
		if(mDSLAM2Show.size() > 0){
			for(int i=0;i<mDSLAM2Show.size();i++){
				Attribute attr = null;
				Map<String, Object> mData = mDSLAM2Show.get(i);
				Set<Map.Entry<String,Object>> allmaps = mData.entrySet();
				// The dslam text is KeyValue alone, with no '~' joining.
				elemDslamChild = new Element("dslam");
				for (Map.Entry<String, Object> me:allmaps) {
					if((me.getKey()).equals("KeyName")){
						String str1 = me.getValue().toString();
						attr = new Attribute("name", str1);
					}
					if((me.getKey()).equals("KeyValue")){
						netup = me.getValue().toString();
					}
				}
				elemDslamChild.setAttribute(attr);
				elemDslam.addContent(elemDslamChild.setText(netup));
			}
			RootEle.addContent(elemDslam);
		}
		
		XLog.debug("VDActivityPhyData","SNR\u5316\u5f00\u59cb");
		if(mSNR2List.size() > 0){
			for(int i=0;i<mSNR2List.size();i++){
				Element snrChild = new Element("snr");
				// Same key and HashMap contract as the bit section, but value and netip are local,
				// so nothing carries over between entries.
				HashMap<String, Object> snrThreadmap1 = (HashMap<String, Object>)mSNR2List.get(i);
				Attribute attr = new Attribute(nameKey, snrThreadmap1.get(nameKey).toString());
				String value = snrThreadmap1.get("Value").toString();
				String netip = snrThreadmap1.get("Frequnce").toString();
				snrChild.setAttribute(attr);
				elemSNr.addContent(snrChild.setText(netip+"~"+value));
			}
			RootEle.addContent(elemSNr);
		}
		
		XLog.debug("VDActivityPhyData","HLOG\u8f6c\u5316\u5f00\u59cb");
		if(mHLOG2List.size() > 0){
			for(int i=0;i<mHLOG2List.size();i++){
				Element hlogChild = new Element("hlog");
				HashMap<String, Object> hlogThreadmap1 = (HashMap<String, Object>)mHLOG2List.get(i);
				Attribute attr = new Attribute(nameKey, hlogThreadmap1.get(nameKey).toString());
				String value = hlogThreadmap1.get("Value").toString();
				String netip = hlogThreadmap1.get("Frequnce").toString();
				hlogChild.setAttribute(attr);
				elemHlog.addContent(hlogChild.setText(netip+"~"+value));
			}
			RootEle.addContent(elemHlog);
		}
		
		XLog.debug("VDActivityPhyData","QLN\u8f6c\u5316\u5f00\u59cb");
		if(mQLN2List.size() > 0){
			for(int i=0;i<mQLN2List.size();i++){
				Element qlnChild = new Element("qln");
				HashMap<String, Object> qlnThreadmap1 = (HashMap<String, Object>)mQLN2List.get(i);
				Attribute attr = new Attribute(nameKey, qlnThreadmap1.get(nameKey).toString());
				String value = qlnThreadmap1.get("Value").toString();
				String netip = qlnThreadmap1.get("Frequnce").toString();
				qlnChild.setAttribute(attr);
				elemQln.addContent(qlnChild.setText(netip+"~"+value));
			}
			RootEle.addContent(elemQln);
		}
		
		XLog.debug("VDActivityPhyData","CONFIG\u8f6c\u5316\u5f00\u59cb");
		Attribute attr3 = null;
		// Indexes 0 to 4 each get a fixed label. Every element must be non-null for equals to run.
		// Empty strings are replaced by the text null in the caller's own array, so the change is
		// visible after return.
		for(int i =0;i< str_att.length;i++){
			Element cfgChild = new Element("config");
			if(i == 0)
				attr3 = new Attribute(nameKey, "\u5f53\u524d\u72b6\u6001");
			if(i == 1)
				attr3 = new Attribute(nameKey, "\u8fde\u63a5\u6a21\u5f0f");
			if(i == 2)
				attr3 = new Attribute(nameKey, "\u6fc0\u6d3b\u6b21\u6570");
			if(i == 3)
				attr3 = new Attribute(nameKey, "\u6d4b\u8bd5\u65f6\u957f");
			if(i == 4)
				attr3 = new Attribute(nameKey, "\u5b58\u50a8\u7248\u672c");
			if(str_att[i].equals(""))
				str_att[i] = "null";
			String cfgValue = str_att[i];
			cfgChild.setAttribute(attr3);
			elemConfig.addContent(cfgChild.setText(cfgValue));
		}
		RootEle.addContent(elemConfig);
		return aDoc;
	}
	
	/**
	 * Renders one entry line with an eight-space indent and a CRLF ending, with text up~down.
	 * Throws NullPointerException if any of the three keys is missing. The nameKey parameter
	 * shadows the static field of the same name.
	 */
	public static String formatEntry(Map<String, Object> m, String tag,
			String nameKey, String upKey, String downKey) {
		String name = m.get(nameKey).toString();
		String up = m.get(upKey).toString();
		String down = m.get(downKey).toString();
		return "        <" + tag + " name=\"" + name + "\">" + up + "~" + down + "</" + tag + ">\r\n";
	}

	/**
	 * Three-value form of formatEntry producing one~two~three; used for pb entries as
	 * BandAttenuation~BandSNR~TxPower.
	 */
	public static String formatEntryWide(Map<String, Object> m, String tag,
			String nameKey, String one, String two, String three) {
		String name = m.get(nameKey).toString();
		String twoV = m.get(two).toString();
		String threeV = m.get(three).toString();
		return "        <" + tag + " name=\"" + name + "\">" + m.get(one).toString() + "~" + twoV + "~" + threeV + "</" + tag + ">\r\n";
	}

	/**
	 * Writes the report without JDOM. Unlike buildInfoDoc, it always writes the snr, hlog and qln
	 * wrappers even when their lists are empty, keeps empty config strings as they are, and writes
	 * no line for config indexes above 4. The pb and dslam sections still depend on non-empty
	 * lists.
	 */
	public static void writeXmlFile(List<Map<String, Object>> mNetList, List<Map<String, Object>> mErroList,
									List<Map<String, Object>> mBitList, List<Map<String, Object>> mPbList,
									List<Map<String, Object>> mDSLAM2Show, List<Map<String, Object>> mSNR2List,
									List<Map<String, Object>> mHLOG2List, List<Map<String, Object>> mQLN2List,
									String[] str_att,String filePath){
		BufferedWriter bw=null;
		try{
			File f=new File(filePath);
			if(!f.exists()){
				f.createNewFile();
			}
			// FileOutputStream truncates an existing file, so earlier content is replaced rather
			// than appended.
			OutputStreamWriter writer=new OutputStreamWriter(new FileOutputStream(f),"gb2312");
			bw=new BufferedWriter(writer);
		    bw.write("<?xml version=\"1.0\" encoding=\"gb2312\"?>" + "\r\n");
			bw.write("<info>" + "\r\n");
			bw.write("    <netinfo>" + "\r\n");
			for(int i=0;i<mNetList.size();i++){
				bw.write(formatEntry(mNetList.get(i), "net", "phy_name", "phy_up", "phy_down"));
			}
			bw.write("   </netinfo>" + "\r\n");
			bw.write("    <erroinfo>" + "\r\n");
			for(int i=0;i<mErroList.size();i++){
				bw.write(formatEntry(mErroList.get(i), "erro", "phy_name", "phy_up", "phy_down"));
			}
			bw.write("   </erroinfo>" + "\r\n");
			bw.write("    <bitinfo>" + "\r\n");
			for(int i=0;i<mBitList.size();i++){
				// bit, snr, hlog and qln pass Frequnce as up and Value as down, matching the
				// Frequnce~Value text that buildInfoDoc produces.
				bw.write(formatEntry(mBitList.get(i), "bit", nameKey, "Frequnce", "Value"));
			}
			bw.write("   </bitinfo>" + "\r\n");
			
			if (mPbList.size() > 0) {
			bw.write("    <netPbinfo>" + "\r\n");
			for(int i=0;i<mPbList.size();i++){
				bw.write(formatEntryWide(mPbList.get(i), "pb", nameKey, "BandAttenuation", "BandSNR", "TxPower"));
			}
			bw.write("   </netPbinfo>" + "\r\n");
			}
			
			if (mDSLAM2Show.size() > 0) {
			bw.write("    <dslaminfo>" + "\r\n");
			for(int i=0;i<mDSLAM2Show.size();i++){
				// A missing KeyName or KeyValue throws NullPointerException, which the IOException
				// handler below does not catch.
				bw.write("        <dslam name=\""+mDSLAM2Show.get(i).get("KeyName").toString()+"\">"+mDSLAM2Show.get(i).get("KeyValue").toString()+"</dslam>" + "\r\n");
			}
			bw.write("   </dslaminfo>" + "\r\n");
			}
			
			bw.write("    <snrinfo>" + "\r\n");
			for(int i=0;i<mSNR2List.size();i++){
				bw.write(formatEntry(mSNR2List.get(i), "snr", nameKey, "Frequnce", "Value"));
			}
			bw.write("   </snrinfo>" + "\r\n");
			
			bw.write("    <hloginfo>" + "\r\n");
			for(int i=0;i<mHLOG2List.size();i++){
				bw.write(formatEntry(mHLOG2List.get(i), "hlog", nameKey, "Frequnce", "Value"));
			}
			bw.write("   </hloginfo>" + "\r\n");
			
			bw.write("    <qlninfo>" + "\r\n");
			for(int i=0;i<mQLN2List.size();i++){
				bw.write(formatEntry(mQLN2List.get(i), "qln", nameKey, "Frequnce", "Value"));
			}
			bw.write("   </qlninfo>" + "\r\n");
			
			bw.write("    <configInfo>" + "\r\n");
			for(int i =0;i< str_att.length;i++){
				if(i == 0)
					bw.write("      <config name=\""+"\u5f53\u524d\u72b6\u6001"+"\">" + str_att[i] + "</config>" + "\r\n");
				if(i == 1)
					bw.write("      <config name=\""+"\u8fde\u63a5\u6a21\u5f0f"+"\">" + str_att[i] + "</config>" + "\r\n");
				if(i == 2)
					bw.write("      <config name=\""+"\u6fc0\u6d3b\u6b21\u6570"+"\">" + str_att[i] + "</config>" + "\r\n");
				if(i == 3)
					bw.write("      <config name=\""+"\u6d4b\u8bd5\u65f6\u957f"+"\">" + str_att[i] + "</config>" + "\r\n");
				if(i == 4)
					bw.write("      <config name=\""+"\u5b58\u50a8\u7248\u672c"+"\">" + str_att[i] + "</config>" + "\r\n");
			}
			bw.write("   </configInfo>" + "\r\n");
			bw.write("</info>" + "\r\n");
			bw.close();
			System.out.println("Done");
		}catch(IOException e){
				e.printStackTrace();
		}
	}
	
	/**
	 * Static holders shared across the program for the lists that buildInfoDoc and writeXmlFile
	 * take, plus config slots for the five labelled indexes.
	 */
	public static class ReportLists{
		public static List<Map<String, Object>> netList = new ArrayList<Map<String, Object>>();
		public static List<Map<String, Object>> erroList = new ArrayList<Map<String, Object>>();
		public static List<Map<String, Object>> bitList = new ArrayList<Map<String, Object>>();
		public static List<Map<String, Object>> pbList = new ArrayList<Map<String, Object>>();
		public static List<Map<String, Object>> dslamList = new ArrayList<Map<String, Object>>();
		public static List<Map<String, Object>> snrList = new ArrayList<Map<String, Object>>();
		public static List<Map<String, Object>> hlogList = new ArrayList<Map<String, Object>>();
		public static List<Map<String, Object>> qlnList = new ArrayList<Map<String, Object>>();

		/**
		 * Both arrays hold references to the list objects above, not copies, so changes made
		 * through either reach the same lists; allLists orders them net, pb, dslam, erro, bit,
		 * snr, hlog, qln.
		 */
		public static Object[] listHolders = { netList, erroList, bitList };
		public static Object[] allLists = { netList, pbList, dslamList, erroList, bitList, snrList, hlogList, qlnList };
		/**
		 * All five elements start as null and must be filled before buildInfoDoc calls equals on
		 * them.
		 */
		public static String[] configValues = new String[5];
	}
}
