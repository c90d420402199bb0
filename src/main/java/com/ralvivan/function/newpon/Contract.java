package com.ralvivan.function.newpon;

import com.ralvivan.support.openapi.WavelengthDevice;

/**
 * Contracts between the new PON screen and its presenter.
 */
public final class Contract {

    public interface Presenter {
        /**
         * Called with each power reading in dBm for one wavelength.
         */
        void onPowerUpdated(WavelengthDevice.Wavelength wavelength, float dBm);

        void setRunning(boolean ck);

        boolean isRunning();

        boolean isConnected();

        boolean isReady();

        void stop();

        boolean isValid();
    }

    public interface View {
        void onDeviceSelected(WavelengthDevice.WavelengthReading wavelengthReading);

        void showResult(String message, boolean ok);
    }
}
