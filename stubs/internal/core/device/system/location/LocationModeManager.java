package internal.core.device.system.location;

import android.content.Context;
import android.provider.Settings;

import com.ralvivan.support.openapi.LocationMode;

/**
 * Stand-in for the platform's location mode service: it writes the secure setting
 * {@code location_mode} (the platform app holds WRITE_SECURE_SETTINGS).
 */
public final class LocationModeManager implements LocationMode.LocationModeController {

	private final Context context;

	private LocationModeManager(Context context) {
		this.context = context;
	}

	public static LocationModeManager getInstance(Context context) {
		return new LocationModeManager(context);
	}

	@Override
	public void setMode(LocationPriority priority) {
		int mode;
		switch (priority) {
		case HighAccuracy:
			mode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
			break;
		case BatterySaving:
			mode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
			break;
		case SensorsOnly:
			mode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
			break;
		default:
			mode = Settings.Secure.LOCATION_MODE_OFF;
			break;
		}
		Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
	}
}
