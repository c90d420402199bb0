/*
 * Turns numeric codes into enum settings for one measurement: whichPM 1 to 4 selects Range0 to
 * Range3, any other value falls back to Range0, and wavelengthType 0 to 4 selects 1310, 1490,
 * 1550, 1270 or 1577 in that order.
 */
package com.ralvivan.support.newpon;

import com.ralvivan.support.newpon.PonController.AttenuationRange;
import com.ralvivan.support.openapi.WavelengthDevice.Wavelength;

public class PonMeasureConfig {
    public Wavelength wave;
    public AttenuationRange range;
    public long duration;

    public PonMeasureConfig(int whichPM, int wavelengthType, long duration) {
        switch (whichPM) {
            case 1:
                this.range = AttenuationRange.Range0;
                break;
            case 2:
                this.range = AttenuationRange.Range1;
                break;
            case 3:
                this.range = AttenuationRange.Range2;
                break;
            case 4:
                this.range = AttenuationRange.Range3;
                break;
            default:
                this.range = AttenuationRange.Range0;
        }

        // There is no default case here, so a wavelengthType outside 0 to 4 leaves wave null and
        // it matches none of the wavelength checks in PonPresenter.
        switch (wavelengthType) {
            case 0:
                this.wave = Wavelength.Wave1310;
                break;
            case 1:
                this.wave = Wavelength.Wave1490;
                break;
            case 2:
                this.wave = Wavelength.Wave1550;
                break;
            case 3:
                this.wave = Wavelength.Wave1270;
                break;
            case 4:
                this.wave = Wavelength.Wave1577;
        }

        this.duration = duration;
    }
}
