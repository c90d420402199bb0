/*
 * Picks the calibration bean for a frequency, stores it in the shared static current field and
 * returns it. Below 48.5 or above 962 it builds a new bean with fixed offsets. In between it scans
 * the shared BaseLogic.calibratorBeans list.
 */
package com.ralvivan.function.fsm.calibrator;

import com.ralvivan.function.fsm.autotest.BaseLogic;
import com.ralvivan.function.fsm.calibrator.calibratorDb.CalibratorBean;

public class CalibratorLogic {
    private static String TAG = "NewCalibratorLogic";
    public static boolean enabled = true;
    public static CalibratorBean current = new CalibratorBean();

    /**
     * A null f throws when it is unboxed. Within 48.5–962 the returned bean is an element of the
     * shared list, so changing it changes that list.
     */
    public static CalibratorBean findByFrequency(Double f) {
        if (f < 48.5) {
            current = new CalibratorBean();
            current.setCaliPower(3);
            current.setCaliMer(3);
            current.setCaliBer(0);
            current.setCaliFlt(0);
        } else if (f >= 48.5 && f <= 962) {
            for (int i = 0; i < BaseLogic.calibratorBeans.size(); i++) {
                current = BaseLogic.calibratorBeans.get(i);
                // Each range excludes its start and includes its end: for a 100–108 row, 108
                // matches but 100 does not. With no match, current is left as the last row. With
                // an empty list, current keeps its previous value.
                if (f <= current.endFre && f > current.startFre) {
                    break;
                }
            }
        } else {
            current = new CalibratorBean();
            if (f > 962) {
                current.setCaliPower(6);
            } else {
                String msg = "else" + current.toString();
                current.setCaliPower(3);
            }
            // current is a fresh bean here, so these setters leave the shared list untouched.
            current.setCaliMer(3);
            current.setCaliBer(0);
            current.setCaliFlt(0);
        }
        String msg = current.toString();
        return current;
    }
}
