/*
 * Eager singleton that fetches the OnuHelper on every call and reaches the device through it. init
 * and destroy run the helper's channel and ONU steps in order, and the state queries depend on
 * isPrepared. The device reads catch every exception and return a fallback, so no exception
 * reaches the caller.
 */
package com.ralvivan.support.onu;

import com.ralvivan.function.newonu.boot.BootOnuConfig;
import com.ralvivan.function.newonu.boot.BootOnuConfigStore;
import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.openapi.onucontrol.OnuHelper;
import com.ralvivan.support.util.Logger;

import app.onu.state.OnuState;
import onu.command2.OnuController;

/**
 * The older screens' view of the ONU, on the current ONU layer (OnuHelper and its device).
 * Reads that fail answer the "unknown" value.
 */
public final class OnuManager {
	private static final String TAG = "OnuManager";
	private static final OnuManager instance = new OnuManager();

	public static OnuManager getInstance() {
		return instance;
	}

	public OnuHelper getHelper() {
		return OnuHelper.getInstance(SenterApplication.getAppContext());
	}

	/** The ONU's command device; needs an initialised ONU. */
	public OnuController getDevice() {
		// The cast needs the helper's device to be an OnuController.
		return (OnuController) getHelper().getOnuDevice();
	}

	/** Powers up and initialises the ONU as the ONU home screen does, in the stored PON type. */
	public OnuEnums.InitResult init() {
		OnuHelper helper = getHelper();
		// Each step needs the one before it: a failed channel or power-up returns its failure
		// result at once and skips the rest.
		if (!helper.createChannel()) return OnuEnums.InitResult.FAIL_CHANNEL_ERROR;
		if (!helper.initTestChannel()) return OnuEnums.InitResult.FAIL_POWER_ON_ERROR;
		BootOnuConfig config = BootOnuConfigStore.getInstance().getConfig();
		// Without a stored boot config the ONU starts as GPON.
		return helper.initOnu(config == null ? OnuEnums.PonType.GPON : config.getPonType(), false);
	}

	/** Ends the ONU session and its channel, as the ONU home screen does on power-off. */
	public void destroy() {
		OnuHelper helper = getHelper();
		// Tears down in the reverse order of init: the ONU session before its channel.
		helper.destroyOnu();
		helper.destroyChannel();
	}

	public OnuInitState getInitState() {
		return getHelper().isPrepared() ? OnuInitState.INITED : OnuInitState.UNINIT;
	}

	public OnuEnums.PonType getLinkType() {
		// Returns UNKNOWN whenever the helper is not prepared, without asking OnuState.
		return getHelper().isPrepared() ? OnuState.getInstance().getMode() : OnuEnums.PonType.UNKNOWN;
	}

	public AreaCodeInfo.Operator getOperator() {
		try {
			AreaCodeInfo.Operator operator = getDevice().getRegisterInfo();
			// A null operator, like a thrown exception, falls through to UNKNOWN; only the
			// exception is logged.
			if (operator != null) return operator;
		} catch (Exception e) {
			Logger.warn(TAG, "operator: " + e);
		}
		return AreaCodeInfo.Operator.UNKNOWN;
	}

	/** The ONU's serial number (GPON SN). */
	public String getOnuId() {
		try {
			return getDevice().getDeviceInfo().getSn();
		} catch (Exception e) {
			// Any exception on the way, including from getDevice, yields an empty string.
			return "";
		}
	}

	public String getOnuVersion() {
		try {
			return getDevice().getOnuSettings().softwareVersion;
		} catch (Exception e) {
			return "";
		}
	}

	/** Registered with the OLT: the registration state of the ONU's link status. */
	public boolean isRegisted() {
		RegisterInfo info = linkStatus();
		return info != null && info.getAuthStatus() != null
				&& info.getAuthStatus() != RegisterInfo.OnuRegistrationState.ONU_UNREGISTERED_UNAUTHENTICATED;
	}

	public boolean isAuthed() {
		RegisterInfo info = linkStatus();
		return info != null && info.getAuthStatus() == RegisterInfo.OnuRegistrationState.ONU_REGISTERED_AUTHENTICATED;
	}

	private RegisterInfo linkStatus() {
		try {
			return getDevice().getLinkStatus();
		} catch (Exception e) {
			// Null on failure, which both callers treat as neither registered nor authenticated.
			return null;
		}
	}

	@Override
	public String toString() {
		return "OnuManager{init=" + getInitState() + ", link=" + getLinkType() + "}";
	}
}
