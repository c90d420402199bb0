/*
 * Callback pair for a wavelength reading and a measurement config; PonPresenter passes one to
 * processQueue.
 */
package com.ralvivan.support.newpon;

import com.ralvivan.support.openapi.WavelengthDevice.WavelengthReading;

public abstract class PonListener {
    public abstract void onStateChange(WavelengthReading reading);
    public abstract void onPonData(PonMeasureConfig config);
}
