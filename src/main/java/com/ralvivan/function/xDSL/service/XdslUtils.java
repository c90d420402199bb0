/*
 * Static helpers for an xDSL feature: screen and Wi-Fi gateway checks, table converters that turn
 * lists of row maps into display rows, a small logger, a preference-backed settings store, and a
 * modem-mode label mapper. Each table converter follows the pipeline in BaseTable.convert: copy
 * rows while renaming keys, replace cell values found in a value map with localized text, then let
 * the subclass put a header row first. XdslSettings keeps every value as a string in one
 * multi-process SharedPreferences file and writes a sentinel for null, so a stored null reads back
 * as null.
 */
package com.ralvivan.function.xDSL.service;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.watermelon.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class XdslUtils {
	
	public static boolean isScreenOn2(Context context)
	{
		PowerManager powerManager;
		powerManager=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}
	
	/**
	 * Returns false when Wi-Fi is not enabled or DHCP info is missing, and true only when the DHCP
	 * gateway equals the fixed value below; any exception is printed and gives false.
	 */
	public static boolean isWifiGatewayAvailable(Context context)
	{
		try{
		WifiManager wifiManager;
		wifiManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(wifiManager.getWifiState()!=WifiManager.WIFI_STATE_ENABLED)
			return false;
		DhcpInfo dhcpInfo=wifiManager.getDhcpInfo();
		// 16885952 is 192.168.1.1 in DhcpInfo's little-endian byte order
		if(dhcpInfo!=null&&dhcpInfo.gateway==16885952)
		return true;
		
		}catch(Exception e){e.printStackTrace();}
		return false;
	}
	
	public static class ResultTables
	{
		/**
		 * Subclasses supply the key map, value map and header row; a null map from either getter
		 * skips that step in convert.
		 */
		static public abstract class BaseTable{
			protected  abstract List<Map<String,Object>> addHeaderRow(List<Map<String,Object>>  inList);
			protected abstract Map<String,String> getKeyMap() ;
			protected abstract Map<String,String> getValueMap();
			Map<String,String> keyMapping;
			Map<String,String> valueMapping;
			Context context=null;
			public BaseTable(Context context){this.context=context;}
			
			
			/**
			 * With a null key map the source rows are added by reference, so the later value step
			 * edits the caller's own maps. With a key map each row is copied into a new HashMap
			 * whose keys are renamed when present in the map.
			 */
			private List<Map<String,Object>> copyWithKeyMap(List<Map<String,Object>>  destRows,List<Map<String,Object>>  sourceRows)
			{
				
				Map<String,String> keyMap=getKeyMap();
				if(keyMap==null){
					destRows.addAll(sourceRows);
					return destRows;
				}
				
				for(int i=0;i<sourceRows.size();i++)
				{
					Map<String,Object> sourceRow=sourceRows.get(i);
					HashMap<String,Object> destRow=new HashMap<String,Object>();
					for(Entry<String,Object> entry:sourceRow.entrySet())
					{
						destRow.put(keyMap.containsKey(entry.getKey())?keyMap.get(entry.getKey()):entry.getKey(), entry.getValue());				
					}
					
					destRows.add(destRow);
				}
				return destRows;
				
			}
			
			/**
			 * Values are replaced in place through Entry.setValue, in every column. For example a
			 * row {phy_name=NameVl_Bi, phy_up=0} gets phy_name replaced by the capacity-ratio
			 * string, while "0" is left alone because it is not a key. The list returned is the
			 * same list passed in.
			 */
			private List<Map<String,Object>> applyValueMap(List<Map<String,Object>>  inRows)
			{
				Map<String,String> valueMap=getValueMap();
				if(valueMap==null){return inRows;}
				
				for(int i=0;i<inRows.size();i++)
				{
					Map<String,Object> row=inRows.get(i);
					HashMap<String,Object> newRow=new HashMap<String,Object>();
				
					Iterator<Entry<String,Object>> iterEntries=row.entrySet().iterator();
					while(iterEntries.hasNext())
					{
						Entry<String,Object> entry=iterEntries.next();
						if( valueMap.containsKey(entry.getValue()) )
						{
							entry.setValue(valueMap.get(entry.getValue()));
						}
					}
				}
				
				return inRows;
				
			}
			
			
			
			/**
			 * A null input yields an empty list with no header row; otherwise the result always
			 * has the subclass's header at index 0.
			 */
			public List<Map<String, Object>> convert(List<Map<String, Object>> baseInfoTaleRows)
			{
				if(baseInfoTaleRows==null)
				{
					return new ArrayList<Map<String, Object>>();
				}
				//执行一级翻译
				List<Map<String,Object>> tempTableRows=new ArrayList<Map<String,Object>>();
				List<Map<String,Object>> convertedTableRows=copyWithKeyMap(tempTableRows, baseInfoTaleRows);
				
				//执行二级翻译
				convertedTableRows=applyValueMap(convertedTableRows);
				
				//增加栏目表头
				return addHeaderRow(convertedTableRows);
			

			}
			
		}
		
		public static class LineParameterTable extends BaseTable{
			
			/**
			 * These names double as cell values in createDefaultRows and as keys in getValueMap,
			 * which is how the default rows get their localized labels.
			 */
			static String fastChannelRateKey=  "NameVl_FastChannelRate";
			static String interleavedRateKey=  "NameVl_InterleavedRate";
			static String maxSpeedKey= "NameVl_MaxSpeed";
			static String biKey= "NameVl_Bi";
			static String snrMarginKey= "NameVl_SnrMargin";
			static String lineAttnKey= "NameVl_LineAttn";
			static String txPowerKey= "NameVl_TxPower";
			
			static String linkModeKey=  "NAMEVL_LINKMODE";
			static String vdsl2ProfileKey= "NameVl_VDSL2profile";
			static String ywzlKey= "NameVl_YWZL";
			
			static String phyNameKey="phy_name";
			static String phyUpKey="phy_up";
			static String phyDownKey="phy_down";
			
			
			/**
			 * Builds ten rows keyed by phy_name, phy_up and phy_down: the first seven are numeric
			 * parameters with "0" in both directions, and the last three (link mode, VDSL2
			 * profile, service quality) have "-" up and an empty string down.
			 */
			public static ArrayList<Map<String,Object>> createDefaultRows(){
				ArrayList<Map<String,Object>> defaultRows=new ArrayList<Map<String,Object>>();
				
				
				
				//-----
				HashMap<String,Object> row=null;
				
				row=new HashMap<String,Object>();
				row.put(phyNameKey, fastChannelRateKey);
				row.put(phyUpKey, "0");
				row.put(phyDownKey, "0");
				defaultRows.add(row);
				
				
				
				row=new HashMap<String,Object>();
				row.put(phyNameKey, interleavedRateKey);
				row.put(phyUpKey, "0");
				row.put(phyDownKey, "0");
				defaultRows.add(row);
				
				row=new HashMap<String,Object>();
				row.put(phyNameKey, maxSpeedKey);
				row.put(phyUpKey, "0");
				row.put(phyDownKey, "0");
				defaultRows.add(row);
				
				row=new HashMap<String,Object>();
				row.put(phyNameKey, biKey);
				row.put(phyUpKey, "0");
				row.put(phyDownKey, "0");
				defaultRows.add(row);
				
				row=new HashMap<String,Object>();
				row.put(phyNameKey, snrMarginKey);
				row.put(phyUpKey, "0");
				row.put(phyDownKey, "0");
				defaultRows.add(row);
				
				row=new HashMap<String,Object>();
				row.put(phyNameKey, lineAttnKey);
				row.put(phyUpKey, "0");
				row.put(phyDownKey, "0");
				defaultRows.add(row);
				
				row=new HashMap<String,Object>();
				row.put(phyNameKey, txPowerKey);
				row.put(phyUpKey, "0");
				row.put(phyDownKey, "0");
				defaultRows.add(row);
				
				//------
				row=new HashMap<String,Object>();
				row.put(phyNameKey, linkModeKey);
				row.put(phyUpKey, "-");
				row.put(phyDownKey, "");
				defaultRows.add(row);
				
				//------
				row=new HashMap<String,Object>();
				row.put(phyNameKey, vdsl2ProfileKey);
				row.put(phyUpKey, "-");
				row.put(phyDownKey, "");
				defaultRows.add(row);
							
				row=new HashMap<String,Object>();
				row.put(phyNameKey, ywzlKey);
				row.put(phyUpKey, "-");
				row.put(phyDownKey, "");
				defaultRows.add(row);
				
				return defaultRows;
			}
			
			static LineParameterTable instance;
			/**
			 * Lazily creates one shared table that keeps the Context it was first given;
			 * resetInstance drops it so the next call builds a new one with the Context passed
			 * then.
			 */
			public static LineParameterTable getInstance(Context context)
			{
				if(instance==null){instance=new LineParameterTable(context);}
				return instance;
			}
			
			public LineParameterTable(Context context) {
				super(context);
			}
			
			
			public static void resetInstance(){instance=null;}
			@Override
			protected Map<String, String> getKeyMap() {
				return null;
			}

			@Override
			protected Map<String, String> getValueMap() {
				// A fresh map is built on each convert call from the held Context's strings.
				// Besides the parameter names it maps the four keyUpStream_Qos_* values, so a
				// quality grade stored in the up or down column is localized too.
				HashMap<String, String> valueMap=new HashMap<String, String>();
				valueMap.put(LineParameterTable.biKey, context.getString(R.string.idCapacityRatio));
				valueMap.put(LineParameterTable.fastChannelRateKey,context.getString(R.string.idFastRate));
				valueMap.put(LineParameterTable.interleavedRateKey,context.getString(R.string.idInterweavedRate));
				valueMap.put(LineParameterTable.lineAttnKey, context.getString(R.string.idLineAttenuation));
				valueMap.put(LineParameterTable.maxSpeedKey,context.getString(R.string.idMaximumSpeedRate));
				valueMap.put(LineParameterTable.snrMarginKey,context.getString(R.string.idNoiseMargin));
				valueMap.put(LineParameterTable.txPowerKey, context.getString(R.string.idOutputPower));
				valueMap.put(LineParameterTable.ywzlKey,  context.getString(R.string.idServiceQuality));
				valueMap.put("keyUpStream_Qos_Perfect", context.getString(R.string.idXdslQosExcellent));
				valueMap.put("keyUpStream_Qos_Good",  context.getString(R.string.idXdslQosGood));
				valueMap.put("keyUpStream_Qos_Normal", context.getString(R.string.idXdslQosOK));
				valueMap.put("keyUpStream_Qos_Bad", context.getString(R.string.idXdslQosPoor));
				valueMap.put(LineParameterTable.vdsl2ProfileKey,  context.getString(R.string.idVDSL2Profile));
				valueMap.put(LineParameterTable.linkModeKey,  context.getString(R.string.idLingMode));
					
				return valueMap;
			}

			@Override
			protected List<Map<String, Object>> addHeaderRow(List<Map<String, Object>>inList) {
				Map<String,Object>title=new HashMap<String,Object>();
				title.put(phyNameKey, context.getString(R.string.idParameter));
				title.put(phyUpKey, context.getString(R.string.idUpDirection));
				title.put(phyDownKey, context.getString(R.string.idDownDirection));
				inList.add(0,title);
				return inList;
			}
			
		
		
		}
		
		public static class ErrorCounterTable extends BaseTable{
			
			static ErrorCounterTable instance;
			public ErrorCounterTable(Context context) {
				super(context);
			}
			
			public static BaseTable getInstance(Context context)
			{
				if(instance==null){instance=new ErrorCounterTable(context);}
				return instance;
			}
			
			public static void resetInstance(){instance=null;}
			
			@Override
			protected List<Map<String, Object>> addHeaderRow(List<Map<String, Object>> inList) {
				Map<String,Object>title=new HashMap<String,Object>();
				
				title.put("phy_name", context.getString(R.string.idParameter));
				title.put("phy_up", context.getString(R.string.idUpDirection));
				title.put("phy_down", context.getString(R.string.idDownDirection));
				inList.add(0,title);
				return inList;
			}

			@Override
			protected Map<String, String> getKeyMap() {
				return null;
			}

			@Override
			protected Map<String, String> getValueMap() {
				// Maps each error-counter name that appears as a cell value to its localized
				// label; names not listed are shown unchanged.
				HashMap<String, String> valueMap=new HashMap<String, String>();
				valueMap.put("NameVl_CRC",  context.getString(R.string.idCrcErrorCode));
				valueMap.put("NameVl_FEC",  context.getString(R.string.idFecErrorCode));
				valueMap.put("NameVl_HEC",  context.getString(R.string.idHecErrorCode));
				valueMap.put("NameVl_NCD",  context.getString(R.string.idNcdErrorCode));
				valueMap.put("NameVl_OCD",  context.getString(R.string.idOcdErrorCode));
				valueMap.put("NameVl_SFERR", context.getString(R.string.idSFErrErrorCode));
				valueMap.put("NameVl_INP",   context.getString(R.string.idINPErrorCode));
				valueMap.put("NameVl_ES",   context.getString(R.string.idESErrorCode));
				valueMap.put("NameVl_SES",   context.getString(R.string.idSESErrorCode));
				valueMap.put("NameVl_UAS",   context.getString(R.string.idUASErrorCode));
				valueMap.put("NameVl_LOS",   context.getString(R.string.idLOSErrorCode));
				valueMap.put("NameVl_LOF",   context.getString(R.string.idLOFErrorCode));
				valueMap.put("NameVl_LCD", context.getString(R.string.idLCDErrorCode));
                return valueMap;
			}

		}
		
		public static class ChannelTable extends BaseTable{
			
			static ChannelTable instance;
			public ChannelTable(Context context) {
				super(context);
			}
			
			public static BaseTable getInstance(Context context)
			{
				if(instance==null){instance=new ChannelTable(context);}
				return instance;
			}
			
			public static void resetInstance(){instance=null;}

			@Override
			protected List<Map<String, Object>> addHeaderRow(List<Map<String, Object>> inList) {
				Map<String,Object>title=new HashMap<String,Object>();
				
				title.put("name",context.getString(R.string.idChannel));
				title.put("Frequnce",context.getString(R.string.idFrequency));
				title.put("Value",context.getString(R.string.idValue));
				inList.add(0,title);
				
				// After the header is added, a size of 3 or less means at most two data rows, and
				// a zero row is appended; for example an empty input ends as header plus one zero
				// row, two rows in total.
				if(inList.size()<=3)
				{
				Map<String,Object>emptyRow=new HashMap<String,Object>();
				emptyRow.put("name","0");
				emptyRow.put("Frequnce","0");
				emptyRow.put("Value","0");
				inList.add(emptyRow);
				}
				return inList;
			}

			@Override
			protected Map<String, String> getKeyMap() {
				return null;
			}

			@Override
			protected Map<String, String> getValueMap() {
				return null;
			}
		}
		
		
		public static class BandTable extends BaseTable{
			static BandTable instance;
			public static BaseTable getInstance(Context context)
			{
				if(instance==null){instance=new BandTable(context);}
				return instance;
			}
			
			public static void resetInstance(){instance=null;}

			/**
			 * Produces eight placeholder rows with "-" in every measurement: upstream bands U0 to
			 * U4 (i from 0 to 4), then downstream bands D1 to D3 (i from 1 to 3).
			 */
			public static ArrayList<Map<String,Object>> createDefaultRows(){
				ArrayList<Map<String,Object>> defaultRows=new ArrayList<Map<String,Object>>();
				HashMap<String,Object> row=null;
				for(int i=0;i<5;i++)
				{
				
				row=new HashMap<String,Object>();
				row.put("BandAttenuation", "-");
				row.put("BandSNR", "-");
				row.put("TxPower", "-");
				row.put("name", "U"+i);			
				defaultRows.add(row);	
				}
				
				
				for(int i=1;i<4;i++)
				{
				
				row=new HashMap<String,Object>();
				row.put("BandAttenuation", "-");
				row.put("BandSNR", "-");
				row.put("TxPower", "-");
				row.put("name", "D"+i);			
				defaultRows.add(row);	
				}
				return defaultRows;
			}
			
			
			public BandTable(Context context) {
				super(context);
			}
			
			@Override
			protected List<Map<String, Object>> addHeaderRow(List<Map<String, Object>> inList) {
				Map<String,Object>title=new HashMap<String,Object>();
				
				title.put("name",context.getString(R.string.idBandName));
				title.put("BandAttenuation",context.getString(R.string.idBandAtt));
				title.put("BandSNR",context.getString(R.string.idBandSNR));
				title.put("TxPower",context.getString(R.string.idBandPoewr));
				inList.add(0,title);
				return inList;
			}

			@Override
			protected Map<String, String> getKeyMap() {
				return null;
			}

			@Override
			protected Map<String, String> getValueMap() {
				return null;
			}

		}
		

		
	}
	
	public static class XLog {
		
		private static boolean logFlag = true;

		static {
			// String.equals is case-sensitive, so logging is enabled only when the simple class
			// name is exactly "xLog".
			logFlag = XLog.class.getSimpleName().equals("xLog");
		}

		public static void verbose(String TAG, String msg) {
			if (logFlag) {
				// Writes at ASSERT priority, prefixing the message with the current date string
				// and no separator.
				Log.println(Log.ASSERT, TAG, new Date().toString() + msg);
			}
		}

		public static void debug(String TAG, String msg) {

			if (logFlag) {
				String line = new Date().toString() + msg;
			}
		}

		public static void info(String TAG, String msg) {

			if (logFlag) {
				String line = new Date().toString() + msg;
			}
		}

		public static void print(String TAG, String msg) {

			if (logFlag) {
				String line = new Date().toString() + msg;
			}
		}

		public static void error(String TAG, String msg) {

			if (logFlag) {
				String line = new Date().toString() + msg;
			}
		}

		public static void warn(String TAG, String msg) {

			if (logFlag) {
				String line = new Date().toString() + msg;
			}
		}
	}
	
	
	public static class XdslSettings{
		/**
		 * Stored in place of null by putProperty and turned back into null by getProperty, so
		 * putProperty(k, null) followed by getProperty(k, "x") returns null, not "x".
		 */
		public static final String NULL_SENTINEL="Acme_SpecialKeyValueInSysPpty_BBB93EF26E3C101FF11CDD21CAB08A94";
		/**
		 * Returns defaultValue only when the key was never stored (or after clearProperties).
		 */
		public String getProperty(String key,String defaultValue){
			String rtnValue=	PrefsStore.getString2(key, defaultValue);
			if(NULL_SENTINEL.equals(rtnValue))
			{
				return null;
			}
			else
			{
				return rtnValue;
			}
		}
		
		public void saveNetConfig(StNetCfgInfo netCfgInfo)
		{
			// A null argument is replaced by an empty StNetCfgInfo, so each of the five keys is
			// written with whatever its getter returns, likely overwriting older values.
			if(netCfgInfo==null)netCfgInfo=new StNetCfgInfo();
			putProperty(eth0IpKey,netCfgInfo.getIp());
			putProperty(eth0MaskKey,netCfgInfo.getNetmask());
			putProperty(eth0GatewayKey,netCfgInfo.getGateway());
			putProperty(eth0Dns1Key,netCfgInfo.getDns1());
			putProperty(eth0Dns2Key,netCfgInfo.getDns2());
		}
		
		
		public void setEth0Power(boolean isOn){
			putProperty(eth0PowerKey,isOn?powerOnValue:powerOffValue);
		}
		
		
		public void putProperty(String key,String value)
		{
			PrefsStore.putString2(key, (value==null)?(NULL_SENTINEL):value);
		}
		
		
		public void setModemPower(boolean isOn){
			putProperty(modemPowerKey,isOn?powerOnValue:powerOffValue);
		}
		
		
		

		
		static private class PrefsStore {
			

			public static void clear2() {
				// MODE_MULTI_PROCESS with commit() writes synchronously to the file every process
				// reads, so the other process sees the change when it opens the preferences again.
				SenterApplication.getAppContext().getSharedPreferences(PREFS_NAME,
						 Context.MODE_MULTI_PROCESS).edit().clear().commit();
			}
			public static String getString2(final String key,final String defValue) {
				return SenterApplication.getAppContext().getSharedPreferences(PREFS_NAME,
						 Context.MODE_MULTI_PROCESS).getString(key, defValue);
			}
			
			static public void putString2(final String key, final String value) {
				SenterApplication.getAppContext().getSharedPreferences(PREFS_NAME,
						 Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
				
			}

			public static final String PREFS_NAME = "XdslProperty";

			
		}


		
		
		
		
		
		public final String modeKey="XdslMode_Key";
		public final String modeInValue="XdslMode_Vl_In";
		public final String modeOutValue="XdslMode_Vl_Out";
		public final String modeStandoffValue="XdslMode_Vl_Standoff";
		
		
		public final String  	eth0IpKey="OrgEth0Ip_Key";
		public final String 	eth0MaskKey="OrgEth0Ip_Mask";
		public final String 	eth0GatewayKey="OrgEth0Ip_Gateway";
		public final String	eth0Dns1Key="OrgEth0Ip_Dns1";
		public final String eth0Dns2Key="OrgEth0Ip_Dns2";
		public final String 	eth0PowerKey="OrgPowerKey_Eth0";
		public final String 	modemPowerKey="OrgPowerKey_Modem";
		public final String 	powerOnValue="OrgPowerVl_On";
		public final String 	powerOffValue="OrgPowerVl_Off";
		public final String 	indexCounterKey="SystemMapKey_XdslSeriviceIndexCounter";
		
		
		
			
		public boolean isEth0PowerOn()
		{
			// The stored value is used as a regex against powerOnValue; since these constants are
			// only letters and underscores, this is an exact whole-string match. A missing value
			// counts as off.
			String vl=getProperty(eth0PowerKey, null);
			if(vl==null)
			{
				return false;
			}
			else
			if(vl.matches(XdslSettings.this.powerOnValue))
			{
				return(true);
			}
			else
			{
				return(false);
			}
		}
		public boolean isModemPowerOn()
		{
			String vl=getProperty(XdslSettings.this.modemPowerKey, null);
			if(vl==null)
				return false;
			else
			if(vl.matches(powerOnValue))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		public StNetCfgInfo loadNetConfig()
		{
			// Each field read back is null when it was never saved or was saved as null.
			StNetCfgInfo orgCfgInfo=new StNetCfgInfo();
			orgCfgInfo.setIp(getProperty(eth0IpKey, null));
			orgCfgInfo.setNetmask(getProperty(eth0MaskKey, null));
			orgCfgInfo.setGateway(getProperty(eth0GatewayKey, null));
			orgCfgInfo.setDns1(getProperty(eth0Dns1Key,null));
			orgCfgInfo.setDns2(getProperty(eth0Dns2Key, null));
			return orgCfgInfo;
		}
		
		public StNetCfgInfo defaultNetConfig()
		{
			StNetCfgInfo defCfgInfo=new StNetCfgInfo();
			// The gateway and the first DNS server come from the same system property with the
			// same fallback, and the netmask is fixed.
			defCfgInfo.setIp(System.getProperty("watermelon.xdsl.eth0.ip", "192.168.1.28"));
			defCfgInfo.setGateway(System.getProperty("watermelon.modem.host", "192.168.1.1"));
			defCfgInfo.setNetmask("255.255.255.0");
			defCfgInfo.setDns1(System.getProperty("watermelon.modem.host", "192.168.1.1"));
			defCfgInfo.setDns2(null);
			return defCfgInfo;
		}
		
		
		
			
		public void setModeIn()
		{
			putProperty(XdslSettings.this.modeKey, modeInValue);
		}
		
		public void setModeOut()
		{
			putProperty(XdslSettings.this.modeKey, modeOutValue);

		}
		
		
		public void setModeStandoff()
		{
			putProperty(XdslSettings.this.modeKey, modeStandoffValue);

		}
		
		/**
		 * Both the in and standoff modes count as active; the out mode or no stored mode counts as
		 * inactive.
		 */
		public boolean isActiveMode()
		{
			return isModeIn() || isModeStandoff();
		}
		
		public boolean isInactive()
		{
			return !isActiveMode();
		}
		
		public boolean isModeIn()
		{
			String vl=getProperty(XdslSettings.this.modeKey,null);
			if(vl==null)
				return false;
			else
			if(vl.matches(XdslSettings.this.modeInValue))
			{return(true);}
			else
			{return false;}
		}
		public boolean isModeStandoff()
		{
			String vl=getProperty(XdslSettings.this.modeKey,null);
			if(vl==null)
				return false;
			else
			if(vl.matches(XdslSettings.this.modeStandoffValue))
			{return(true);}
			else
			{return false;}
		}
		
	
		
		public Integer getIndexCounter()
		{
			Integer conuter=0;
			String cnterString=getProperty(XdslSettings.this.indexCounterKey, null);
			// A missing counter reaches Integer.valueOf as null, which throws
			// NumberFormatException, so it reads as 0 like any unparsable value.
			try{conuter=Integer.valueOf(cnterString);}
			catch(NumberFormatException e){e.printStackTrace();conuter=0;}
			return conuter;
		
		}
		
		
		
		/**
		 * Reads, adds one and stores; a stored 4 becomes 5, and a missing counter becomes 1.
		 */
		public Integer incrementIndex()
		{
			Integer index;
			index=getIndexCounter();
			index+=1;
			
			putProperty(XdslSettings.this.indexCounterKey, index.toString());
			return index;
		}
		public Integer decrementIndex()
		{
			Integer index;
			index=getIndexCounter();
			// Never goes below zero: 0 stays 0 and 3 becomes 2.
			index=(index.intValue()>0)?(index-1):index;
			putProperty(XdslSettings.this.indexCounterKey, index.toString());
			return index;
		}

		
		
		
		
		/**
		 * Each non-null argument is a regex that must match the whole stored mode; the first match
		 * returns true, and a null or empty stored mode always gives false.
		 */
		public boolean matchesMode(String pattern_in, String pattern_out,
				String pattern_standoff) {
			String mode=getProperty(XdslSettings.this.modeKey, null);
			if(mode==null)
			{ return false;}

			if(pattern_in!=null &&mode.matches(pattern_in)&&mode.length()!=0)
			{ return true;}
			else
			if(pattern_out!=null&&mode.matches(pattern_out)&&mode.length()!=0)
			{return true;}
			else
			if(pattern_standoff!=null&&(mode.matches(pattern_standoff)&&mode.length()!=0))
			{return true;}
			else
			{return false;}
		}

		 public void clearProperties()
		{
			PrefsStore.clear2();
		}
		 
		
	}
	
	public static class ModemModeMapper
	{
		public static String[] modeKeyArray=new String[]{"Adsl2PlusAuto","Multimode"};
		/**
		 * Loaded when the class is first used, so the application context must exist by then; its
		 * entries are paired by index with modeKeyArray.
		 */
		public static String[] modeShowStrArray=SenterApplication.getAppContext().getResources().getStringArray(R.array.idArray_ModemMode2ShowArray);

		
		/**
		 * Replaces the mode with the display string of the first key it contains as a substring,
		 * checking keys in array order up to the shorter array's length; a mode containing both
		 * keys gets the first key's label, and an unmatched mode is returned unchanged.
		 */
		public static String toDisplayMode(String modemMode)
		{
			if(modemMode==null){return null;}
			for(int i=0,j=Math.min(modeKeyArray.length, modeShowStrArray.length);i<j;i++)
			{
				if(modemMode.contains(modeKeyArray[i]))
				{
					modemMode=modeShowStrArray[i];
					break;
				}
			}
			return modemMode;
		}
	}
	
	
	
}
