/*
 * Sets up shared measurement state at startup and holds a FrameAnalyzer link to the instrument.
 * The context constructor reads the calibration switch into AppConfig.offsetEnabled and, when it
 * is on, loads saved calibration numbers into static AppConfig fields. It then seeds default limit
 * preferences on first run. Only after the database file installer reports success does it mark
 * the database ready and load channel tables and calibrators. The other constructor skips all of
 * this, binding only the database helper and a dispatcher; the remaining methods send the stop
 * frame or drop and reacquire the link.
 */
package com.ralvivan.function.fsm.autotest;

import android.content.Context;

import com.ralvivan.function.fsm.analysis.FrameAnalyzer;
import com.ralvivan.function.fsm.database.ChannelDbFileInstaller;
import com.ralvivan.function.fsm.database.FieldStrengthDbHelper;
import com.ralvivan.function.fsm.util.AppConfig;
import com.ralvivan.function.fsm.util.EventCallback;
import com.ralvivan.function.fsm.util.ResultCallback;

public class MainLogic extends BaseLogic implements ResultCallback {
    /**
     * Runs before either constructor body, so every instance gets an analyzer, passing itself as
     * the ResultCallback.
     */
    public FrameAnalyzer connection = FrameAnalyzer.getInstance(this);
    /**
     * 抽象成接口，利用分发器任意分发数据到指定的Activity
     */
    public EventCallback dispatcher;

    public MainLogic(Context ctx) {
        ChannelDbFileInstaller dbFileInstaller = new ChannelDbFileInstaller(ctx);
        // 加载参数表
        String ifUsedCalib = AppConfig.loadPreference(ctx, AppConfig.ifUsedCalibKeyName);
        // A missing value or "0" turns the flag off and "1" turns it on; any other stored string
        // leaves the static flag at whatever it already held.
        if (ifUsedCalib == null || ifUsedCalib.equals("0")) {
            AppConfig.offsetEnabled = false;
        } else if (ifUsedCalib.equals("1")) {
            AppConfig.offsetEnabled = true;
        }
        // 优先加载校准数值
        if (AppConfig.offsetEnabled) {// 默认并不进行校准
            // Runs before initDefaults and the database work, so the calibration statics are set
            // even when the install below fails.
            loadCalibration(ctx);
        }
        initDefaults(ctx);
        // 复制文件成功后再进行数据库操作
        if (dbFileInstaller.install()) {// 复制成功的基础上继续进行数据库的操作
            dbReady = true;
            database = FieldStrengthDbHelper.getInstance(ctx);
            loadSystemChannelTables(ctx);// 在复制完数据库的基础上再进行操作
            // 校准定制
            loadCalibrators(ctx);
        }
    }

    /**
     * No preference reading, calibration loading, default seeding or file install happens here,
     * and dbReady is left untouched.
     */
    public MainLogic(Context ctx, EventCallback dispatcher) {

        database = FieldStrengthDbHelper.getInstance(ctx);
        this.dispatcher = dispatcher;
    }

    /**
     * Every result the analyzer reports to this instance is discarded; the dispatcher is never
     * called from here.
     */
    @Override
    public void onResult(int cmd, int what, int error, Object arg) {
    }

    /**
     * 构造函数中进行加载
     */
    public void loadCalibration(Context ctx) {
        String loadPreference = AppConfig.loadPreference(ctx, AppConfig.dcCalibrationKeyName);
        // The DC key is the marker for the whole set: when it is blank nothing is loaded and the
        // AppConfig values keep their current contents.
        if (!loadPreference.trim().equals("")) {// 已经校准
            AppConfig.dcCalibrationValue = Double
                    .parseDouble(AppConfig.loadPreference(ctx, AppConfig.dcCalibrationKeyName).trim());
            // The other keys have no blank check, so a blank or non-numeric entry makes
            // Double.parseDouble throw NumberFormatException, leaving earlier fields already
            // updated.
            AppConfig.acCalibrationValue = Double
                    .parseDouble(AppConfig.loadPreference(ctx, AppConfig.acCalibrationKeyName).trim());
            AppConfig.dataLevelValue = Double.parseDouble(AppConfig.loadPreference(ctx, AppConfig.dataLevelKeyName).trim());
            AppConfig.moniLevelValue = Double.parseDouble(AppConfig.loadPreference(ctx, AppConfig.moniLevelKeyName).trim());
            AppConfig.moniYinpinValue = Double
                    .parseDouble(AppConfig.loadPreference(ctx, AppConfig.moniYinpinLevelKeyName).trim());
            AppConfig.moniZaiboValue = Double.parseDouble(AppConfig.loadPreference(ctx, AppConfig.moniZaiboLevelKeyName).trim());
            AppConfig.pinlvLevelValue = Double.parseDouble(AppConfig.loadPreference(ctx, AppConfig.pinlvLevelKeyName).trim());
            AppConfig.snrDataValue = Double.parseDouble(AppConfig.loadPreference(ctx, AppConfig.snrDataKeyName).trim());
            AppConfig.zaiSnrValue = Double.parseDouble(AppConfig.loadPreference(ctx, AppConfig.zaiSnrKeyName).trim());
        }
    }

    public void sendStop() {
        // Requires connection to be non-null, so call it before releaseConnection or disconnect.
        connection.sendBytes(AppConfig.syncFrame);
    }

    /**
     * 填默认值
     */
    public void initDefaults(Context ctx) {
        String loadPreference = AppConfig.loadPreference(ctx, AppConfig.minImageKey);
        // Only minImageKey is tested; once it holds a value, none of the eleven defaults are
        // rewritten, so later edits to any of them persist.
        if (loadPreference.trim().equals("")) {// 说明参数没有配置过——初始化
            AppConfig.savePreference(ctx, AppConfig.minImageKey, "40.0");
            AppConfig.savePreference(ctx, AppConfig.maxImageKey, "110.0");
            AppConfig.savePreference(ctx, AppConfig.minVaKey, "6.0");
            AppConfig.savePreference(ctx, AppConfig.maxVaKey, "20.0");
            AppConfig.savePreference(ctx, AppConfig.minPowerKey, "40.0");
            AppConfig.savePreference(ctx, AppConfig.maxPowerKey, "110.0");
            AppConfig.savePreference(ctx, AppConfig.maxSlopeKey, "15.0");
            AppConfig.savePreference(ctx, AppConfig.maxPingtanduKey, "3.0");
            AppConfig.savePreference(ctx, AppConfig.minMerKey, "20.0");
            AppConfig.savePreference(ctx, AppConfig.maxBerKey, "1.0E-5");
            AppConfig.savePreference(ctx, AppConfig.maxLinPinChaKey, "1.0");
        }
    }

    public void releaseConnection() {
        if (connection != null) {
            connection.release();
            connection = null;
        }
    }

    public void connect() {
        // Does not release an existing analyzer first; reconnect is the path that releases before
        // reacquiring.
        connection = FrameAnalyzer.getInstance(this);
    }

    public void reconnect() {
        // With a null connection this returns at once, so connect must be used instead.
        if (connection != null) {
            this.connection.release();
            connection = null;

            try {
                // Blocks the caller for three seconds between release and reacquire; an interrupt
                // is only printed and the new analyzer is still obtained.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            connection = FrameAnalyzer.getInstance(this);
        }
    }

    public void disconnect() {
        if (connection != null) {// 断开连接
            connection.release();
            connection = null;
        }
    }
}
