package com.ralvivan.function.eNet;

import com.ralvivan.function.util.StorageUtils;

import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Orders by the last octet of "listIp" only, so ".2" sorts before ".10". Values that aren't IPs
 * sort after IPs; returns 0 when neither value is an IP, or when last octets match across different subnets.
 */
public class IpComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // Every element must be a LinkedHashMap.
        LinkedHashMap lah1 = (LinkedHashMap)o1;
        LinkedHashMap lah2 = (LinkedHashMap)o2;
        String ip1 = (String) lah1.get("listIp");
        String ip2 = (String) lah2.get("listIp");
        int r1 = 0;
        if (StorageUtils.isIpAddress(ip1)) {
            if(StorageUtils.isIpAddress(ip2)) {
                String sub1 = ip1.substring(ip1.lastIndexOf('.') + 1);
                String sub2 = ip2.substring(ip2.lastIndexOf('.') + 1);
                int i_sub1= Integer.parseInt(sub1);
                int i_sub2 = Integer.parseInt(sub2);
                if(i_sub1!=i_sub2){
                    if (i_sub1 < i_sub2) {
                        r1 = -1;
                    } else if (i_sub1 > i_sub2) {
                        r1 = 1;
                    }
                }
            } else {
                r1 = -1;
            }
        } else if (StorageUtils.isIpAddress(ip2)) {
            r1 = 1;
        }
        return r1;
    }

}
