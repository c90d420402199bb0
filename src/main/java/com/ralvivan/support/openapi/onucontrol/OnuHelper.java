/*
 * Single shared entry point for driving an ONU module. It wraps one controller created for a
 * device type and device names. Callers obtain the instance and open a channel (createChannel,
 * initChannel or initTestChannel). Then initOnu, which also switches power on, and getOnuDevice
 * send commands. Teardown goes through destroyOnu, destroyChannel, release or releaseOnu. A failed
 * channel start, a channel error, and the destroy and release calls clear the static instance, so
 * the next getInstance builds a new controller.
 */
package com.ralvivan.support.openapi.onucontrol;

import android.content.Context;

import com.ralvivan.support.newonu.beans.ConnectionInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.InitResult;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.PonType;
import com.ralvivan.support.util.Logger;
import com.ralvivan.support.util.Utils;

import base.device.hw.onu.auth.process.state.AuthProgress;
import app.onu.helper.OnuController;
import app.onu.state.OnuState;
import base.device.hw.onu.protocol.command.CommandOnuDevice;
import base.device.hw.power.PowerController;

public final class OnuHelper {
    private static final String TAG = "OnuHelper";
    /**
     * Null means the next getInstance creates a new helper and controller.
     */
    private static OnuHelper instance;
    private OnuController onuChannel;
    private Context context;

    private OnuHelper(Context context, DeviceType type, String... devices) {
        Logger.log(TAG, "新创建ONU工具类");
        onuChannel = app.onu.helper.OnuHelper.create(context, type, devices);
    }

    /**
     * Uses DeviceType.Pda with no device names.
     */
    public synchronized static OnuHelper getInstance(Context context) {
        return getInstance(context, DeviceType.Pda);
    }

    /**
     * Once an instance exists, all arguments are ignored: after a Pda instance is built, asking
     * for Box113 still returns the Pda one.
     */
    public synchronized static OnuHelper getInstance(Context context, DeviceType type, String... devices) {
        if (instance != null) return instance;
        return (instance = new OnuHelper(context, type, devices));
    }

    /**
     * 初始化光猫
     *
     * @param ponType PON模式
     * @return 初始化状态
     */
    public InitResult initOnu(PonType ponType) {
        // enable is false, so the stored configuration is not restored.
        return initOnu(ponType, false);
    }

    /**
     * 初始化光猫
     *
     * @param ponType PON模式
     * @param enable  是否恢复参数
     * @return 初始化状态
     */
    public InitResult initOnu(PonType ponType, boolean enable) {
        Logger.log(TAG, "初始化ONU,是否恢复配置-->" + enable);
        InitResult code = onuChannel.initialize(ponType, enable);
        // Without this null check, code.name() below would throw.
        if (code == null)
            code = InitResult.FAIL;
        handleInitResult(code);
        // Power is enabled whatever the result; FAIL_INIT_TIMEOUT still turns it on.
        setChannelEnabled(true);
        Logger.log(TAG, "ONU初始化结果-->" + code.name());
        return code;
    }

    private void handleInitResult(InitResult result) {
        try {
            // This runs only on SUCCESS when Utils.needsPostInit() is true. Any exception,
            // including a failed cast, is dropped, so initOnu still returns its code.
            if (Utils.needsPostInit() && result == InitResult.SUCCESS) {
                CommandOnuDevice us920Controller = (CommandOnuDevice) getOnuDevice();
                us920Controller.prepareAfterInit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置光猫通道连接
     *
     * @param enable 是否连接
     */
    private void setChannelEnabled(boolean enable) {
        // Exceptions from the power controller are dropped, so callers never see a power failure.
        try {
            if (enable) {
                PowerController.getInstance().enable();
            } else
                PowerController.getInstance().disable();
        } catch (Exception e) {
        }
    }

    /**
     * 注册监听
     *
     * @param listener 监听接口
     */
    public void registerListener(ResultCallback listener) {
        onuChannel.setStatusListener(listener);
    }

    /**
     * 设置错误监听
     *
     * @param errorCallback 错误监听类
     */
    public void setErrorListener(ErrorCallback errorCallback) {
        // The caller's callback runs before the instance is cleared, so a getInstance inside it
        // still returns this helper.
        onuChannel.setChannelListener(new ErrorCallback() {
            @Override
            public void onError(Exception e, int code) {
                if (errorCallback != null)
                    errorCallback.onError(e, code);
                OnuHelper.instance = null;
            }
        });
    }

    /**
     * 尝试连接光猫模块
     *
     * @return 是否成功
     */
    public boolean createChannel() {
        Logger.log(TAG, "createChannel");
        boolean isSuccess = onuChannel.createChannel();
        // Existing references still hold this helper, but getInstance will build a new one.
        if (!isSuccess)
            instance = null;
        return isSuccess;
    }

    /**
     * 应用配置
     *
     * @param item 配置信息
     * @return 是否成功
     */
    public boolean applyConfig(ConnectionInfo item) {
        return onuChannel.upgrade(item);
    }

    /**
     * 按指定模式启动光猫通道
     *
     * @return 是否成功
     */
    public boolean initChannel(OnuMode mode) {
        boolean isSuccess = onuChannel.runTest(mode);
        if (!isSuccess)
            instance = null;
        return isSuccess;
    }

    /**
     * 销毁光猫
     *
     * @return 是否成功
     */
    public boolean destroyOnu() {
        boolean isSuccess = onuChannel.destroyOnu();
        Logger.log(TAG, "销毁ONU-->" + isSuccess);
        instance = null;
        setChannelEnabled(false);
        return isSuccess;
    }

    /**
     * 销毁连接
     *
     * @return 是否成功
     */
    public boolean destroyChannel() {
        Logger.log(TAG, "destroyChannel");
        onuChannel.destroyChannel();
        instance = null;
        return true;
    }

    /**
     * 获取ONU模块信息
     */
    public OnuDevice getOnuDevice() {
        // isNetworkReady sends its heartbeat through this same protocol object.
        return onuChannel.getProtocol();
    }

    /**
     * 获取光猫是否就绪
     */
    public boolean isOnuReady() {
        return onuChannel.isChannelConnected();
    }

    /**
     * 释放光猫
     */
    public boolean releaseOnu() {
        // The instance is cleared before closeLink runs, even if closing fails.
        instance = null;
        return onuChannel.closeLink();
    }

    /**
     * 以测试模式启动光猫通道
     */
    public boolean initTestChannel() {
        // Unlike initChannel, a failure here keeps the instance.
        return onuChannel.runTest(OnuMode.test);
    }

    /**
     * 开启设备
     */
    public boolean openChannel() {
        return onuChannel.startDevice();
    }

    /**
     * 重启光猫
     */
    public boolean resetOnu() {
        return onuChannel.reset();
    }

    /**
     * 停止测试: leaves test mode, the channel stays.
     */
    public boolean stopTest() {
        // Makes the same closeLink call as releaseOnu but keeps the instance.
        return onuChannel.closeLink();
    }

    /**
     * 关闭光猫电源
     */
    public void powerOff() {
        setChannelEnabled(false);
    }

    /**
     * 释放光猫: destroys the ONU session and the channel.
     */
    public boolean release() {
        // Only destroyOnu's result is returned. destroyChannel runs regardless, and power stays
        // on, unlike destroyOnu.
        boolean isSuccess = onuChannel.destroyOnu();
        onuChannel.destroyChannel();
        instance = null;
        return isSuccess;
    }

    /**
     * The ONU was initialised.
     */
    public boolean isPrepared() {
        // Reads the global OnuState rather than this helper's controller.
        return OnuState.getInstance().isRunning();
    }

    /**
     * The channel to the ONU is connected.
     */
    public boolean isReady() {
        return onuChannel.isChannelConnected();
    }

    /**
     * The ONU answers on its channel.
     */
    public boolean isNetworkReady() {
        try {
            // Any exception from the heartbeat, or a NullPointerException from a null protocol,
            // yields false.
            return onuChannel.getProtocol().heartbeat();
        } catch (Exception e) {
            return false;
        }
    }

    /** After a configuration is written: the ONU was initialised. */
    public boolean commitConfig() {
        // Same result as isPrepared.
        return isPrepared();
    }

    /** After a configuration is written: the channel is connected. */
    public boolean saveConfig() {
        // Same result as isReady.
        return isReady();
    }

    /** After a configuration is written: the ONU still answers. */
    public boolean finishConfig() {
        // Same result as isNetworkReady.
        return isNetworkReady();
    }

    /**
     * 通道错误回调
     */
    public interface ErrorCallback {
        void onError(Exception e, int code);
    }

    /**
     * 状态回调
     */
    public interface ResultCallback {
        /**
         * Receives progress steps set through registerListener.
         */
        void onResult(AuthProgress.Step obj);
    }

    public enum DeviceType {
        Box113, Box116, Pda
    }

    /**
     * initChannel passes either mode; initTestChannel always passes test.
     */
    public enum OnuMode {
        simulate, test
    }
}
