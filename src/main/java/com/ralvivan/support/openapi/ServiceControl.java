/*
 * Eager singleton that starts and stops the device service through DeviceInfo; its one instance is
 * created when the class loads, and the constructor is private.
 */
package com.ralvivan.support.openapi;

import app.device.DeviceInfo;

public final class ServiceControl {

    public void start(){
        DeviceInfo.getInstance().startService();
    }
    public void stop(){
        DeviceInfo.getInstance().stopService();
    }

    private static final ServiceControl instance=new ServiceControl();



    private ServiceControl(){

    }


    /**
     * 单例获取实例
     * @return ServiceControl Obj
     */
    public static final ServiceControl getInstance(){
        return instance;
    }

}
