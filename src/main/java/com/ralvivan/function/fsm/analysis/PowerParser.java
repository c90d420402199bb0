/*
 * Turns a power frame into a two-map list: the power type from byte 5, then a power value averaged
 * over the most recent readings this instance has parsed. The readings are kept across calls in
 * powerHistory.
 */
package com.ralvivan.function.fsm.analysis;

import com.ralvivan.function.fsm.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PowerParser {
    public ArrayList<Map<String, Object>> results ;
    /**
     * DC and AC readings share this one window, which holds at most ten values and drops the
     * oldest first.
     */
    public ArrayList<Double> powerHistory = new ArrayList<Double>();
    public ArrayList<Map<String, Object>> parse(byte[] data) {
        results = new ArrayList<Map<String, Object>>();
        byte pwtype = data[5];
        Double pregain = 0d;
        Map<String, Object> map = new HashMap<String, Object>();
        // Subtype 1 is DC and any other value is AC. The matching calibration value is added only
        // when AppConfig.offsetEnabled is set.
        if(pwtype == 1){
            map.put("powertype", "DC");
            pregain = AppConfig.dcCalibrationValue;
        }else{
            map.put("powertype", "AC");
            pregain = AppConfig.acCalibrationValue;
        }
        results.add(map);

        // Bytes 7 to 10 are passed to AppConfig.bytesToInt, and the rounded result is divided by
        // 1000 as a double.
        Double origin = Double.valueOf(Math.round(AppConfig.bytesToInt(new byte[]{data[7], data[8], data[9],data[10]}) * 100 / 100 )/Double.valueOf(1000));
        if(AppConfig.offsetEnabled)
            origin = Double.valueOf(origin+pregain) * 100/100;

        // 保留最近10次的值,输出其平均值
        if(powerHistory.size()>=10)
            powerHistory.remove(0);

        powerHistory.add(origin);
        Double tempPower = 0d;
        for (int i = 0 ; i < powerHistory.size(); i++)
            tempPower += powerHistory.get(i);

        // For example, readings of 1.0, 2.0 and 3.0 give 2.0. On the eleventh call the first
        // reading is removed before the new one is added. The size is never zero here because the
        // add comes first.
        tempPower /= powerHistory.size();

        Map<String, Object> powerMap = new HashMap<String, Object>();
        powerMap.put("powerValue",tempPower);
        results.add(powerMap);

        return results;
    }
}
