/*
 * getInstance creates a shared instance on first use, and its constructor and every later load
 * rebuild the feature set and model code from the saved JSON. save and clear write
 * SharedPreferences synchronously and then reload the shared instance, so supports and
 * getModelCode reflect the change at once. Instances built separately with the constructor are not
 * reloaded by save or clear.
 */
package io.text.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.DeviceInfo;
import io.text.util.config.bean.ConfigResponse;

import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.function.testFrame.vo.FunctionListVo;
import com.ralvivan.function.util.JsonUtil;
import com.ralvivan.support.openapi.DeviceFactory;

import java.util.EnumSet;
import java.util.Set;

/**
 * The function configuration (the licence check): the model code and feature set that
 * FunctionConfigUpdater downloads and saves. It is kept as JSON in the app's SharedPreferences
 * "device_config". With nothing saved no feature is enabled and the model code is "".
 */
public class DeviceConfig implements DeviceFactory.Device {

	private static final String PREFS_NAME = "device_config";
	private static final String CONFIG_KEY = "function_config";

	private static DeviceConfig instance;

	/**
	 * Guarded by this instance's monitor together with modelCode; load rebuilds both.
	 */
	private final Set<DeviceFeature> features = EnumSet.noneOf(DeviceFeature.class);
	private String modelCode = "";

	public DeviceConfig() {
		load();
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized DeviceConfig getInstance() {
		if (instance == null) {
			instance = new DeviceConfig();
		}
		return instance;
	}

	public static DeviceConfig instance() {
		return getInstance();
	}

	public static DeviceConfig getCurrent() {
		return getInstance();
	}

	/** The saved configuration, or null when none is saved. */
	public static ConfigResponse loadLocal() {
		SharedPreferences prefs = preferences();
		// Returns null when SenterApplication has no context yet. Otherwise the stored JSON
		// string, or null when none is stored, goes to JsonUtil.fromJson.
		return prefs == null ? null : JsonUtil.fromJson(prefs.getString(CONFIG_KEY, null), ConfigResponse.class);
	}

	public static void save(ConfigResponse config) {
		SharedPreferences prefs = preferences();
		if (prefs == null) {
			// Without a context nothing can be stored, so this throws instead of dropping the
			// config.
			throw new IllegalStateException("no application context");
		}
		// commit writes synchronously, so the reload on the next line reads the new value.
		prefs.edit().putString(CONFIG_KEY, JsonUtil.toJson(config)).commit();
		getInstance().load();
	}

	public static void clear() {
		SharedPreferences prefs = preferences();
		if (prefs != null) {
			prefs.edit().remove(CONFIG_KEY).commit();
		}
		getInstance().load();
	}

	private static SharedPreferences preferences() {
		Context context = SenterApplication.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Reads the saved configuration again. */
	public synchronized void load() {
		// Clearing first means a missing or partial config leaves no old features or model code
		// behind.
		features.clear();
		modelCode = "";
		ConfigResponse config = loadLocal();
		if (config == null) {
			return;
		}
		if (config.getModelCode() != null) {
			modelCode = config.getModelCode();
		}
		if (config.getData() != null) {
			for (FunctionListVo function : config.getData()) {
				for (DeviceFeature feature : DeviceFeature.values()) {
					// A feature is on when its enum name exactly equals a function code. Unknown
					// codes are ignored, and repeated codes collapse in the set.
					if (feature.name().equals(function.getFunction_encode())) {
						features.add(feature);
					}
				}
			}
		}
	}

	@Override
	public synchronized boolean supports(DeviceFeature feature) {
		return features.contains(feature);
	}

	public boolean hasFeature(DeviceFeature feature) {
		return supports(feature);
	}

	@Override
	public String getName() {
		// The name comes from DeviceInfo's model, not from the saved config.
		return DeviceInfo.getInstance().getDeviceModel().name();
	}

	@Override
	public void connect() {
		// Connecting only rereads the saved configuration.
		load();
	}

	/** The model (region) code, "" when none is saved: "01", "03", "98", "99"... */
	public synchronized String getModelCode() {
		return modelCode;
	}

	/**
	 * This and the getters below all return the same model code under other names.
	 */
	public String getTypeCode() {
		return getModelCode();
	}

	public String getDeviceCode() {
		return getModelCode();
	}

	public String getType() {
		return getModelCode();
	}

	public String getDeviceType() {
		return getModelCode();
	}

	public String getRegion() {
		return getModelCode();
	}
}
