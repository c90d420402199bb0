/*
 * Decodes a channel list from a received frame. Byte 6 divided by 3 gives the channel count, and
 * each channel takes three 4-byte fields starting at index 7. Each channel becomes one map with
 * channeltype, fre and level. The results field is replaced with a new list on every call.
 */
package com.ralvivan.function.fsm.analysis;

import com.ralvivan.function.fsm.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChannelParser {
    public ArrayList<Map<String, Object>> results ;

    public ArrayList<Map<String, Object>> parse(byte[] data) {
        results = new ArrayList<Map<String, Object>>();
        if (data == null || data.length <= 6) {
            return results;
        }
        // A byte 6 below 3, including any negative byte, gives zero channels, so the loop does not
        // run. For example, byte 6 = 6 gives two channels: the first reads indexes 7 to 18 and the
        // second reads 19 to 30.
        int channelCount = data[6]/3;
        int k = 0;
        for(int i = 0; i < channelCount; i ++){
            // 10 + (k + 2) * 4 is the last index this channel reads, for example 18 for the first
            // channel. A frame too short for a whole channel ends the list there instead of
            // throwing.
            if (10 + (k + 2) * 4 >= data.length) {
                break;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // channeltype is the first field divided by 1000, while fre and level keep thousandths
            // because they are divided by 1000 as a double.
            map.put("channeltype", (AppConfig.bytesToInt(new byte[]{data[7+k*4], data[8+k*4], data[9+k*4], data[10+k*4]}) / 1000));
            map.put("fre", Math.round(AppConfig.bytesToInt(new byte[]{data[7+(k+1)*4], data[8+(k+1)*4], data[9+(k+1)*4], data[10+(k+1)*4]})) / Double.valueOf(1000));
            map.put("level", Math.round(AppConfig.bytesToInt(new byte[]{data[7+(k+2)*4], data[8+(k+2)*4], data[9+(k+2)*4], data[10+(k+2)*4]})) / Double.valueOf(1000));
            results.add(map);
            k += 3;
        }
        return results;
    }
}
