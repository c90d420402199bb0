/*
 * Gathers speed figures for one FTP transfer at a time and, when it completes, adds a formatted
 * summary to the static savedRecords list. The expected order is prepare for each file, then
 * started, repeated transferred calls and completed. started resets the byte count and the clock,
 * transferred tracks the current, highest and lowest chunk speeds, and completed works out the
 * average. Every constructor clears the shared savedRecords, so creating any new listener erases
 * the records of all earlier ones.
 */
package app.ftp.browser;

import com.ralvivan.function.ftp.vo.FtpSaveVo;
import com.ralvivan.support.util.TimeUtil;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.util.ArrayList;

public class FtpSpeedListener implements FTPDataTransferListener {

    private long fileSize = 0l;
    private String tag = FtpSpeedListener.class.getSimpleName();
    private long bytesTransferred = 0l;
    private float averageSpeed = 0.0f;// 平均速率
    private float maxSpeed = 0.00f;
    /**
     * Starts high so the first chunk sets the minimum; if no chunk arrives it stays 1000000000,
     * which formatSpeed shows as "953.67G/s".
     */
    private float minSpeed = 1000000000f;
    private long currentSpeed = 0l;

    private long startTime = 0l;
    private String startTimeText = "";
    private String fileName = "";
    private String upOrDown = "";
    private long elapsedTime = 0l;
    private long lastTime = 0l;

    public static ArrayList<FtpSaveVo> savedRecords = new ArrayList<FtpSaveVo>();

    public FtpSpeedListener() {
        savedRecords.clear();
    }

    /**
     * 格式化输出 B/KB/MB/GB
     */
    public String formatSize(float size) {
        // size is a float, so the bytes case prints a decimal: 1536 gives "1.5KB", but 1000 gives
        // "1000.0B".
        if (size > (1024 * 1024 * 1024)) {
            return Math.round(size / (1024 * 1024 * 1024.0f) * 100) / 100f
                    + "GB";
        }
        if (size > (1024 * 1024)) {
            return Math.round(size / (1024 * 1024.0f) * 100) / 100f + "MB";
        }
        if (size > 1024) {
            return Math.round(size / (1024.0f) * 100) / 100f + "KB";
        } else {
            return size + "B";
        }
    }

    @Override
    public void aborted() {
    }

    @Override
    public void transferred(int length) {

        bytesTransferred += length;
        // Speed is whole bytes per millisecond since the previous chunk, and the +1 keeps the
        // divisor above zero when chunks arrive in the same millisecond; for example, 4096 bytes
        // arriving 3 ms after the last chunk give 4096 / 4 = 1024.
        currentSpeed = (length
                / (System.currentTimeMillis() - lastTime + 1) * 100)
                / 100;

        lastTime = System.currentTimeMillis();

        if (maxSpeed < currentSpeed) {
            maxSpeed = currentSpeed;
        }
        if (minSpeed > currentSpeed)
            minSpeed = currentSpeed;

        String str = "最大" + maxSpeed;
        str = "最小" + minSpeed;
    }

    /**
     * Resets only the per-file peaks and current speed. bytesTransferred and the start time are
     * reset in started().
     */
    public void prepare(String fileName, String upOrDown, long fileLength) {
        fileSize = fileLength;
        this.fileName = fileName;
        this.upOrDown = upOrDown;
        maxSpeed = 0.0F;
        minSpeed = 1000000000F;
        averageSpeed = 0.0F;
        currentSpeed = 0;
        lastTime = 0;
    }

    protected String formatSpeed(long speed) {

        // Speed is bytes per millisecond, about K/s: 1024 is not above 1024, so
        // "1024K/s".
        long s = speed;

        String strSpeed = "";
        if (s > (1024 * 1024 * 1024)) {/* T */
            strSpeed = Math.round(s / (1024 * 1024 * 1024.0f) * 100) / 100f
                    + "T/s";
        } else if (s > (1024 * 1024)) {/* G */
            strSpeed = Math.round(s / (1024 * 1024.0f) * 100) / 100f + "G/s";
        } else if (s > 1024) {/* M */
            strSpeed = Math.round(s / (1024.0f) * 100) / 100f + "M/s";
        } else {
            strSpeed = s + "K/s";
        }

        String str = "当前速率" + strSpeed;

        return strSpeed;

    }

    @Override
    public void completed() {

        elapsedTime = System.currentTimeMillis() - startTime;

        // elapsedTime is in milliseconds, so this is bytes per second: 2048000 bytes in 2000 ms
        // gives 1024000, which is stored as "1000.0KB".
        averageSpeed = bytesTransferred
                / (elapsedTime / 1000f) * 100f / 100f;
        minSpeed = getMinSpeed();
        maxSpeed = getMaxSpeed();

        FtpSaveVo vo = new FtpSaveVo();
        vo.avgSpeed = formatSize(averageSpeed);
        vo.continueTime = elapsedTime + "ms";
        vo.fileName = fileName;
        vo.fStartTime = startTimeText;
        vo.upOrDown = upOrDown;
        // The peaks are bytes per millisecond and go through formatSpeed, while the average is
        // bytes per second and goes through formatSize.
        vo.maxSpeed = formatSpeed((long) maxSpeed);
        vo.minSpeed = formatSpeed((long) minSpeed);
        vo.fileSize = formatSize(fileSize);

        savedRecords.add(vo);
    }

    @Override
    public void failed() {
    }

    @Override
    public void started() {
        bytesTransferred = 0;
        startTimeText = TimeUtil.getCurrentTime();
        startTime = System.currentTimeMillis();
        lastTime = startTime;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public float getProgress() {
        // Both operands are longs, so the percentage is truncated before it becomes a float (512
        // of 1000 bytes gives 51), and a fileSize of 0 throws ArithmeticException.
        return (getBytesTransferred() * 100) / fileSize;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getMinSpeed() {
        return minSpeed;
    }

    public long getCurrentSpeed() {
        return currentSpeed;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

}
