/*
 * Counts lost ping replies by parsing ping output one line per call. The last icmp_seq is kept
 * across calls, so a gap in sequence numbers adds the missing count. A line with a sequence number
 * but no "time=" counts as one more loss.
 */
package com.ralvivan.function.netlayerTest;

/**
 * Ping结果分析类
 */
public class PingStatistic {
    private final static String TAG = "PingStatistic";
    private int lastSeq = 0;
    private int loss = 0;

    public int getLoss() {
        return loss;
    }

    /**
     * Example: with lastSeq 3, "icmp_seq=6 ttl=64 time=1.2" adds 6-3-1 = 2 to loss, and without
     * "time=" it adds 3. The return value is always 0, so read the total through getLoss. A value
     * after "=" that is not numeric makes parseInt throw NumberFormatException.
     */
    public int parse(String logInfo) {
        if (logInfo != null) {
            String[] msg = logInfo.split(" ");
            boolean containSeq = false;
            boolean containTime = false;
            int count = 0;
            for (String s : msg) {
                if (s.contains("icmp_seq=")) {
                    containSeq = true;
                    String[] sq = s.split("=");
                    if (sq != null) {
                        if (sq.length > 1) {
                            int s1 = Integer.parseInt(sq[1].trim());
                            // A lastSeq of 0 means no baseline yet, so the first sequence number
                            // seen counts no gap.
                            if (lastSeq == 0) {
                                lastSeq = s1;
                            } else {

                                if (s1 > (lastSeq + 1)) {
                                    int loss = s1 - lastSeq - 1;
                                    count = loss;
                                }
                            }
                            lastSeq = s1;

                        }
                    }
                } else if (s.contains("time=")) {
                    containTime = true;
                }
            }
            if (containSeq) {
                if (containTime) {
                    loss += count;
                } else {
                    loss += 1 + count;
                }
            }
        }

        return 0;
    }
}
