/*
 * Process-wide record of the instrument's hardware state behind one eagerly built singleton.
 * Power, light, peripheral and service switches are booleans guarded by the instance lock; the
 * running test functions sit in an EnumSet that the phone and xDSL power calls also update, and
 * every query of that set returns a copy. Model, serial paths and baud rates are read from system
 * properties on each call, so a changed property applies at once. Only readTraffic reads the host,
 * taking interface byte counters from sysfs.
 */
package app.device;

import com.ralvivan.support.openapi.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the instrument platform (module power, GPIO lights, laser, serial ports, Ethernet,
 * the active test function). Hardware calls only record their state. What callers treat as logic
 * is real: the set of active functions and their conflicts, model and type codes, serial paths.
 * <p>
 * Settings (Java system properties): {@code watermelon.model} (device model, default ST327),
 * {@code watermelon.root} (folder put in front of absolute device paths, default ""),
 * {@code watermelon.serial.<name>} and {@code watermelon.serial.<name>.baud} (serial ports
 * "module", "dmm", "phone").
 */
public final class DeviceInfo {

	/** Test functions. The ordinal travels over the xDSL binder: keep this order. */
	public enum DeviceType {
		/**
		 * Appending a value at the end keeps the existing ordinals; Onu stays 6.
		 */
		Xdsl, Pon, Lookfor, Dmm, CableTester, Telephone, Onu, Tdr, Barcode, DuplexPon
	}

	public enum DeviceModel {
		ST306B, ST307, ST317, ST327, ST327A, ST327V2, ST327V3, ST327V4, ST327V5, ST327V6
	}

	public enum Peripheral {
		ONU3Pin
	}

	/** getPoweredType values: nothing, Ethernet only, the xDSL modem (a vendor-powered card). */
	public static final int POWERED_NONE = 0;
	public static final int POWERED_ETH = 1;
	public static final int POWERED_MODEM = 2;

	private static final String DEFAULT_SERIAL = "/dev/ttyHSL1";
	private static final int DEFAULT_BAUD = 115200;

	/**
	 * Created when the class loads; getInstance and get both return this one object.
	 */
	private static final DeviceInfo instance = new DeviceInfo();

	/**
	 * Guarded by the instance lock; handed out only as copies.
	 */
	private final Set<DeviceType> active = EnumSet.noneOf(DeviceType.class);
	private final Set<Peripheral> enabled = EnumSet.noneOf(Peripheral.class);
	/**
	 * True from the start, so getPoweredType reports POWERED_ETH before any call.
	 */
	private boolean ethPowered = true;
	private boolean modemPowered;
	private boolean modulePowered;
	private boolean phonePowered;
	private boolean lightOn;
	private boolean serviceStarted;
	private boolean prepared;

	private DeviceInfo() {
	}

	public static DeviceInfo getInstance() {
		return instance;
	}

	public static DeviceInfo get() {
		return instance;
	}

	/** Passes: this stand-in is the supported platform. */
	public static void check() {
	}

	/** An absolute device path (/sdcard, /data2, ...) under the {@code watermelon.root} folder. */
	public static String path(String devicePath) {
		// Plain concatenation, so the root takes no trailing slash: root /tmp/dev with /sdcard
		// gives /tmp/dev/sdcard. With the property unset, the path comes back as given.
		return System.getProperty("watermelon.root", "") + devicePath;
	}

	/** Serial device path named {@code watermelon.serial.<name>}, else the given default. */
	public static String serialPath(String name, String defaultPath) {
		return System.getProperty("watermelon.serial." + name, defaultPath);
	}

	public static int serialBaud(String name, int defaultBaud) {
		// Integer.parseInt throws NumberFormatException when the property is not a whole number.
		return Integer.parseInt(System.getProperty("watermelon.serial." + name + ".baud",
				String.valueOf(defaultBaud)));
	}

	// ---- model ----

	public DeviceModel getDeviceModel() {
		// Read on every call; a name that is no DeviceModel constant makes valueOf throw
		// IllegalArgumentException.
		return DeviceModel.valueOf(System.getProperty("watermelon.model", DeviceModel.ST327.name()));
	}

	public DeviceModel getModel() {
		return getDeviceModel();
	}

	// ---- test functions ----

	public synchronized void startFunction(DeviceType type) {
		// EnumSet holds each type once, so starting a running function again changes nothing.
		active.add(type);
	}

	public synchronized void stopFunction(DeviceType type) {
		active.remove(type);
	}

	/** Every other running function blocks a new one; a function does not conflict with itself. */
	public synchronized Set<DeviceType> getConflictingFunctions(DeviceType type) {
		// The conflicts are exactly the other running functions: with Onu and Dmm running, asking
		// for Onu yields {Dmm}.
		return getActiveFunctions(type);
	}

	public Set<DeviceType> getSubTypes(DeviceType type) {
		return getConflictingFunctions(type);
	}

	/** The running functions other than the given one. */
	public synchronized Set<DeviceType> getActiveFunctions(DeviceType type) {
		// A new set on each call, so callers may change it without touching the running set.
		Set<DeviceType> others = EnumSet.noneOf(DeviceType.class);
		others.addAll(active);
		others.remove(type);
		return others;
	}

	/** Stops every function and switches off what they powered. */
	public synchronized void stopAll() {
		// Ethernet power, enabled peripherals and the service flag are left as they are.
		active.clear();
		modemPowered = false;
		modulePowered = false;
		phonePowered = false;
		lightOn = false;
	}

	// ---- module power and serial port (cable tester, PON meter, FSM) ----

	public synchronized void powerOn() {
		modulePowered = true;
	}

	public synchronized void powerOff() {
		modulePowered = false;
	}

	/** Power-cycles the module before its port is opened; it ends powered. */
	public void reset() {
		// Only the final powered state is recorded.
		powerOn();
	}

	public void release() {
		powerOff();
	}

	public synchronized boolean isModulePowered() {
		return modulePowered;
	}

	public String getSerialPath() {
		return serialPath("module", DEFAULT_SERIAL);
	}

	public int getSerialBaudRate() {
		return serialBaud("module", DEFAULT_BAUD);
	}

	// ---- multimeter ----

	public String getDmmSerialPort() {
		return serialPath("dmm", DEFAULT_SERIAL);
	}

	public int getDmmBaudRate() {
		return serialBaud("dmm", DEFAULT_BAUD);
	}

	public void releaseDmm() {
		// Only removes Dmm from the running functions; module power is untouched.
		stopFunction(DeviceType.Dmm);
	}

	public void closeDmm() {
		releaseDmm();
	}

	/** The platform cuts module power while the screen is off. */
	public boolean isPowerManaged() {
		return true;
	}

	public boolean releasesOnScreenOff() {
		return isPowerManaged();
	}

	// ---- telephone board ----

	public synchronized void powerUpPhone() {
		phonePowered = true;
		// Powering the phone board also marks Telephone as running, so it conflicts with other
		// functions until powerDownPhone.
		active.add(DeviceType.Telephone);
	}

	public synchronized void powerDownPhone() {
		phonePowered = false;
		active.remove(DeviceType.Telephone);
	}

	/** Re-applies the phone board settings; the recorded power state stays as it is. */
	public void refreshPhone() {
	}

	public synchronized boolean isPhonePowered() {
		return phonePowered;
	}

	public String getPhoneSerialPort() {
		return serialPath("phone", DEFAULT_SERIAL);
	}

	public int getPhoneBaudRate() {
		return serialBaud("phone", DEFAULT_BAUD);
	}

	/** The platform records call audio internally. */
	public boolean isInnerRecordEnabled() {
		return true;
	}

	// ---- xDSL modem ----

	public synchronized void prepare() {
		prepared = true;
	}

	public synchronized void powerOnXdsl() {
		modemPowered = true;
		// The modem is paired with Xdsl in the same way; powerOffCurrent undoes both.
		active.add(DeviceType.Xdsl);
	}

	/** Switches off the vendor-powered card, the xDSL modem. */
	public synchronized void powerOffCurrent() {
		modemPowered = false;
		active.remove(DeviceType.Xdsl);
	}

	public synchronized boolean isModemPowered() {
		return modemPowered;
	}

	public boolean isAvailable() {
		return isModemPowered();
	}

	public synchronized int getPoweredType() {
		// The modem wins over Ethernet: with both powered the result is POWERED_MODEM (2).
		return modemPowered ? POWERED_MODEM : ethPowered ? POWERED_ETH : POWERED_NONE;
	}

	// ---- Ethernet card ----

	public synchronized void init() {
		ethPowered = true;
	}

	public synchronized void powerOffEth() {
		ethPowered = false;
	}

	public void powerOffNetCard() {
		powerOffEth();
	}

	public synchronized boolean isEthPowered() {
		return ethPowered;
	}

	public boolean isNetCardOn() {
		return isEthPowered();
	}

	public boolean isEthernetOpen() {
		return isEthPowered();
	}

	public boolean isStarted() {
		return isEthPowered();
	}

	public boolean isFeatureEnabled() {
		return isEthPowered();
	}

	public boolean isReady() {
		return isEthPowered();
	}

	public int getNetworkState() {
		return isEthPowered() ? 1 : 0;
	}

	/** rx and tx byte counters of the host interface, or null when it has none. */
	public long[] readTraffic(NetworkUtils.NetInterface dest) {
		// Reads the kernel's per-interface statistics, using the enum constant's name as the
		// interface name.
		File dir = new File("/sys/class/net/" + dest.name() + "/statistics");
		try {
			return new long[]{readLong(new File(dir, "rx_bytes")), readLong(new File(dir, "tx_bytes"))};
		} catch (IOException | NumberFormatException e) {
			// A missing file or a non-numeric value yields null instead of an exception.
			return null;
		}
	}

	public long[] readLegacyTraffic() {
		return readTraffic(NetworkUtils.NetInterface.eth0);
	}

	/** No paired interface on this platform. */
	public String[] readNetworkPair() {
		return null;
	}

	private static long readLong(File file) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			// Expects one decimal number on the first line; surrounding whitespace is allowed.
			return Long.parseLong(reader.readLine().trim());
		}
	}

	// ---- lights, GPIO, platform service ----

	public synchronized void lightOn() {
		lightOn = true;
	}

	public synchronized void lightOff() {
		lightOn = false;
	}

	public synchronized boolean isLightOn() {
		return lightOn;
	}

	/**
	 * EnumSet, so enabling twice or disabling an absent peripheral changes nothing.
	 */
	public synchronized void enable(Peripheral p) {
		enabled.add(p);
	}

	public synchronized void disable(Peripheral p) {
		enabled.remove(p);
	}

	public synchronized boolean isEnabled(Peripheral p) {
		return enabled.contains(p);
	}

	public synchronized void startService() {
		serviceStarted = true;
	}

	public synchronized void stopService() {
		serviceStarted = false;
	}

	// ---- the ONU in use (operator, link type, id, version), as the ONU init screen reports it ----

	private String onuOperator = "", onuLinkType = "", onuId = "", onuVersion = "";

	public synchronized void setOperator(String operator) {
		onuOperator = operator;
	}

	public synchronized void setLinkType(String linkType) {
		onuLinkType = linkType;
	}

	public synchronized void setOnuId(String id) {
		onuId = id;
	}

	public synchronized void setOnuVersion(String version) {
		onuVersion = version;
	}
}
