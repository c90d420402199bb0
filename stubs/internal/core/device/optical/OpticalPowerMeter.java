package internal.core.device.optical;

import io.text.device.optical.ChartView;
import io.text.device.optical.Globals;
import io.text.device.optical.PowerMeter;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the platform SDK's optical power meter: the same stand-in meter as
 * io.text.device.optical.PowerMeter under the SDK's names.
 */
public final class OpticalPowerMeter {
	public interface Listener {
		void onSample(PowerSample sample);
	}

	private static final OpticalPowerMeter instance = new OpticalPowerMeter();
	private final PowerMeter meter = PowerMeter.getInstance();

	public static OpticalPowerMeter getInstance() {
		return instance;
	}

	public boolean isOpened() {
		return meter.isOpen();
	}

	public void open() throws IOException, TimeoutException {
		meter.open();
	}

	/** The stand-in meter is powered while open. */
	public void powerOn() {
	}

	public void setWaveLength(WaveSource source) throws IOException, TimeoutException {
		meter.setWaveLength(Globals.valueOf(source.name()));
	}

	public void startMeasure() throws IOException, TimeoutException {
		meter.start();
	}

	public void setListener(final Listener listener) {
		meter.setOnPowerListener(new PowerMeter.OnPowerListener() {
			@Override
			public void onPowerReceived(ChartView reading) {
				listener.onSample(new PowerSample(WaveSource.valueOf(reading.getWaveLength().name()), reading.getDbm()));
			}
		});
	}

	public void close() {
		try {
			meter.close();
		} catch (IOException | TimeoutException e) {
			e.printStackTrace();
		}
	}
}
