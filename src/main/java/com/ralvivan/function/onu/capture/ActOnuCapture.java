/*
 * Lets a user switch packet capture for three ONU protocols (TR069, OAM, OMCI) on and off, and
 * shows ONU status plus per-capture packet and byte counts. onCreate wires the three toggles to
 * onCheckedChanged, binds the status and statistics lists to backing ArrayLists that refreshStatus
 * and refreshStatistics later refill, and connects a CaptureSession built on the same
 * CaptureManager that holds the open capture files. The first toggle change starts capture on the
 * ONU endpoint. Each toggle then opens or closes a .cap file through setCaptureEnabled, keyed by a
 * type code, around the CaptureController start or stop call for that protocol. onDestroy closes
 * the session and, if capture was started, stops every protocol, closes every file and stops
 * capture before releasing the controller.
 */
package com.ralvivan.function.onu.capture;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralvivan.function.onu.status.OnuStatusAdapter;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import app.device.DeviceInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ActOnuCapture extends Activity implements android.widget.CompoundButton.OnCheckedChangeListener {

    /**
     * buildCaptureFileName appends the file name straight after this value and adds no separator.
     */
    public static final String CAPTURE_DIR = DeviceInfo.path("/storage/sdcard0/");

    /**
     * The ONU's capture endpoint (settings watermelon.onu.capture.host / .port).
     */
    static final String CAPTURE_HOST = System.getProperty("watermelon.onu.capture.host", "192.168.2.2");
    /**
     * Host and port are read once, when the class loads, from system properties, falling back to
     * the defaults; both strings are passed unchanged to startCapture and stopCapture.
     */
    static final String CAPTURE_PORT = System.getProperty("watermelon.onu.capture.port", "35567");

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;

    private static final String TAG = ActOnuCapture.class.getSimpleName();

    /**
     * Each toggle reports to onCheckedChanged, which tells them apart by view id.
     */
    private ToggleButton tr069Toggle = null;
    private ToggleButton oamToggle = null;
    private ToggleButton omciToggle = null;

    /**
     * The controller and the session both get the same CaptureAdapter instance.
     */
    private CaptureController captureController = null;
    private CaptureAdapter captureAdapter = null;

    /**
     * onuStatusList shows statusData and captureStatList shows statisticsData, through the
     * adapters below.
     */
    private ListView onuStatusList = null;
    private ListView captureStatList = null;
    ///////////////////// status /////////////////////////
    private List<Map<String, Object>> statusData = null;
    private OnuStatusAdapter statusAdapter = null;
    //////////////////////////////////////////////////////
    ///////////////////// statistic //////////////////////
    private List<CaptureStatistic> statisticsData = null;
    private CaptureStatisticsAdapter statisticsAdapter = null;
    //////////////////////////////////////////////////////

    private CaptureManager captureManager = null;
    /**
     * Built on captureManager, the same object setCaptureEnabled adds capture files to and removes
     * them from; connected in onCreate and closed in onDestroy.
     */
    private CaptureSession captureSession = null;

    /**
     * Set by the first toggle change and never cleared; it decides whether onDestroy runs the full
     * stop sequence.
     */
    private boolean captureStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_onu_capture);

        tr069Toggle = (ToggleButton) findViewById(R.id.tb_onu_capture_tr069);
        tr069Toggle.setOnCheckedChangeListener(this);
        oamToggle = (ToggleButton) findViewById(R.id.tb_onu_capture_oam);
        oamToggle.setOnCheckedChangeListener(this);
        omciToggle = (ToggleButton) findViewById(R.id.tb_onu_capture_omci);
        omciToggle.setOnCheckedChangeListener(this);

        onuStatusList = (ListView) findViewById(R.id.lv_onustatus_state);
        captureStatList = (ListView) findViewById(R.id.lv_onu_capture_statistc);

        /////////////////////////////////////////////////////////////
        captureAdapter = new CaptureAdapter(this);
        // The controller must exist before any toggle can fire, because onCheckedChanged calls it
        // without a null check.
        captureController = new CaptureController(this, captureAdapter);
        /////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////
        statusData = new ArrayList<>();
        statusAdapter = new OnuStatusAdapter(this, statusData);
        if (null != statusAdapter) {
            onuStatusList.setAdapter(statusAdapter);
        }
        /////////////////////////////////////////////////////
        statisticsData = new ArrayList<>();
        statisticsAdapter = new CaptureStatisticsAdapter(this, statisticsData);
        if (null != statisticsAdapter) {
            captureStatList.setAdapter(statisticsAdapter);
        }
        ////////////////////////////////////////////////////
        captureManager = new CaptureManager();
        // startReceiving runs only when connect returns true; a failed connect is only logged and
        // an exception is only printed, so the screen still opens without a session.
        captureSession = new CaptureSession(captureManager, captureAdapter);
        try {
            if (captureSession.connect()) {
                captureSession.startReceiving();
            } else {
                Logger.error(TAG, "与ONU建立udp连接失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != captureController) {
            // The session is closed first. The stop sequence below runs only if a toggle ever
            // started capture, and release runs even when a stop step throws.
            captureSession.close();
            try {
                if (captureStarted) {
                    Logger.info(TAG, "停止抓包");
                    // Order matters: every protocol is stopped on the controller, then each file
                    // is flushed, closed and removed, and only then is capture stopped on the
                    // endpoint.
                    captureController.stopTr069Capture();
                    captureController.stopOamCapture();
                    captureController.stopOmciCapture();
                    // For a type with no registered file this only calls removeCaptureFile, so it
                    // is harmless for toggles that were never switched on.
                    setCaptureEnabled(false, 0x66666666);
                    setCaptureEnabled(false, 0x11111111);
                    setCaptureEnabled(false, 0x22222222);
                    captureController.stopCapture(CAPTURE_HOST, CAPTURE_PORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            captureController.release();
        }
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////
    // capture types: 0x11111111 OAM, 0x22222222 OMCI, 0x66666666 TR069
    private String buildCaptureFileName(int capType) {
        String filePath = null;
        String capTag = null;
        switch (capType) {
            case 0x11111111:
                capTag = "OAM";
                break;
            case 0x22222222:
                capTag = "OMCI";
                break;
            case 0x66666666:
                capTag = "TR069";
                break;
            default:
                break;
        }
        if (null != capTag) {
            // EPON links give the X460 prefix; any other link type gives X660.
            String modeTag = (PonType.EPON == OnuManager.getInstance().getLinkType()) ? "X460" : "X660";
            filePath = new String(CAPTURE_DIR + modeTag + "_" + capTag + "_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".cap");
        }
        return filePath;
    }

    /**
     * Rebuilds the statistics list from scratch in the fixed order TR069, OAM, OMCI and skips any
     * type with no open file. Each row is named after its file with ".cap" removed and carries
     * that file's packet and byte counts. It ends with notifyDataSetChanged, so it must run on the
     * UI thread.
     */
    final void refreshStatistics() {
        Logger.info(TAG, "抓包统计更新...");
        statisticsData.clear();
        if (null != captureManager) {
            CaptureFile capfile = null;

            capfile = captureManager.getCaptureFile(0x66666666);
            if (null != capfile) {
                CaptureStatistic statistic = new CaptureStatistic();
                statistic.setName(capfile.getFile().getName().replace(".cap", ""));
                statistic.setPacketCount(capfile.getPacketCount());
                statistic.setByteCount(capfile.getByteCount());
                statisticsData.add(statistic);
            }

            capfile = captureManager.getCaptureFile(0x11111111);
            if (null != capfile) {
                CaptureStatistic statistic = new CaptureStatistic();
                statistic.setPacketCount(capfile.getPacketCount());
                statistic.setName(capfile.getFile().getName().replace(".cap", ""));
                statistic.setByteCount(capfile.getByteCount());
                statisticsData.add(statistic);
            }

            capfile = captureManager.getCaptureFile(0x22222222);
            if (null != capfile) {
                CaptureStatistic statistic = new CaptureStatistic();
                statistic.setName(capfile.getFile().getName().replace(".cap", ""));
                statistic.setPacketCount(capfile.getPacketCount());
                statistic.setByteCount(capfile.getByteCount());
                statisticsData.add(statistic);
            }
        }
        statisticsAdapter.notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the old status stays on screen. Otherwise the entries are copied
     * into the adapter's own list instead of replacing it.
     */
    void refreshStatus(List<Map<String, Object>> newStatusData) {
        Logger.info(TAG, "状态刷新...");
        if (null != newStatusData && null != statusData) {
            int items = newStatusData.size();
            statusData.clear();
            statusData.addAll(newStatusData);
            statusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Accepts only the three known type codes and throws for any other. Switching on builds a
     * timestamped file name, opens a FileOutputStream on it (creating or truncating the file) and
     * registers it in captureManager if canAdd allows; otherwise it shows a toast. Switching off
     * flushes and closes the registered stream, if any, and removes the entry.
     */
    private void setCaptureEnabled(boolean isOn, int capType) throws Exception {
        boolean isValid = true;
        switch (capType) {
            case 0x11111111:
                break;
            case 0x22222222:
                break;
            case 0x66666666:
                break;
            default:
                isValid = false;
                break;
        }
        if (isValid) {

            if (isOn) {

                /////////////////////////////////////////////////////////////////////////////
                File captureFile = null;
                CaptureFile capturefile = null;
                try {
                    String fileName = buildCaptureFileName(capType);
                    if (null != fileName) {
                        captureFile = new File(fileName);
                    } else {
                        // Not reached for the three valid types, since each of them maps to a tag
                        // in buildCaptureFileName.
                        return;
                    }

                    try {
                        capturefile = new CaptureFile(capType, captureFile, new FileOutputStream(captureFile));
                        if (captureManager.canAdd(capturefile)) {
                            captureManager.addCaptureFile(capturefile);
                        } else {
                            Toast.makeText(this, "抓包文件创建失败：" + capturefile.getFile().getName(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // An output stream that cannot be opened ends only in a toast; no file is
                        // registered, so the protocol still starts with nothing recording it.
                        Toast.makeText(this, "无法创建输出流/抓包文件未找到 ：" + captureFile.getName(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    CaptureFile cf = captureManager.getCaptureFile(capType);
                    if (null != cf) {
                        cf.getOutputStream().flush();
                        cf.getOutputStream().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if flush or close threw, so the manager never keeps an entry for a
                // type that was switched off.
                captureManager.removeCaptureFile(capType);

            }

        } else {
            throw new Exception("抓包类型未找到");
        }
    }
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any toggle's first change starts capture on the endpoint. The flag is set whether or not
        // startCapture threw, so startCapture is called at most once per activity.
        if (captureStarted == false) {
            try {
                captureController.startCapture(CAPTURE_HOST, CAPTURE_PORT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            captureStarted = true;
        }

        // Switching on opens the file before the protocol starts. Switching off closes the file
        // before the protocol stops.
        switch (buttonView.getId()) {
            case R.id.tb_onu_capture_tr069:
                // The toast joins the name and the boolean directly, for example "TR069true".
                Toast.makeText(this, "TR069" + isChecked, Toast.LENGTH_SHORT).show();
                try {
                    if (isChecked) { // open
                        setCaptureEnabled(true, 0x66666666);
                        captureController.startTr069Capture();
                    } else { // close
                        setCaptureEnabled(false, 0x66666666);
                        captureController.stopTr069Capture();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tb_onu_capture_oam:
                Toast.makeText(this, "OAM" + isChecked, Toast.LENGTH_SHORT).show();
                try {
                    if (isChecked) { // open
                        setCaptureEnabled(true, 0x11111111);
                        captureController.startOamCapture();
                    } else { // close
                        setCaptureEnabled(false, 0x11111111);
                        captureController.stopOamCapture();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tb_onu_capture_omci:
                Toast.makeText(this, "OMCI" + isChecked, Toast.LENGTH_SHORT).show();
                try {
                    if (isChecked) { // open
                        setCaptureEnabled(true, 0x22222222);
                        captureController.startOmciCapture();
                    } else { // close
                        setCaptureEnabled(false, 0x22222222);
                        captureController.stopOmciCapture();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }
}
