/*
 * Declares the presenter and view roles for a wavelength power test: the presenter adjusts values
 * per wavelength, handles calibration parameters and display, and starts or stops tests, and the
 * view receives readings and a result message with a success flag.
 */
package com.ralvivan.function.newpon;

import com.ralvivan.support.openapi.WavelengthDevice;

public final class Contract {

    public interface Presenter {
        void adjustPonValue(WavelengthDevice.Wavelength wavelength, float setValue);

        void darkPonValue();

        boolean deleteCalibraParam();

        boolean getCalibraDisplay();

        void setCalibrationDisplay(boolean flag);

        boolean startTest();

        boolean stopTest();
    }

    public interface View {
        void onDeviceSelected(WavelengthDevice.WavelengthReading wavelengthReading);

        void showResult(String message, boolean ok);
    }
}
