/*
 * Declares the contract between the factory configuration screen and its presenter, along with the
 * ConfigData holder passed between them.
 */
package com.ralvivan.function.newonu.indexConfig;

import com.ralvivan.function.newonu.OnuView;
import com.ralvivan.function.newonu.Startable;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.trello.rxlifecycle3.android.ActivityEvent;

final class IndexConfigContract {
  /**
   * A mutable holder that the presenter fills, the view edits in place, and save reads back. Its
   * fields are package-private and accessed directly.
   */
  static class ConfigData {
    //地区配置
    AreaCodeInfo onuConfig;
    LoidAuthInfo tr069Account;
    EponAuthInfo lanConfig;
    GponAuthInfo wlanConfig;

    ItmsConfig deviceInfo;
    ItmsAuthInfo opticalConfig;
    Wan wan;

  }

  interface ConfigView extends OnuView<ConfigPresenter, ActivityEvent> {
    /**
     * Called on the main thread with the freshly built defaults.
     */
    void showConfig(ConfigData data);

    /**
     * Returns null when required input is missing, and the presenter turns that into a failed
     * save.
     */
    ConfigData collectConfig();
  }

  interface ConfigPresenter extends Startable {
    /**
     * Both lookups read the device's settings for the given area code and operator; save calls
     * them with the edited area info.
     */
    ItmsConfig getDeviceInfo(AreaCodeInfo areaCodeInfo);

    Wan getWan(AreaCodeInfo areaCodeInfo);

    void save();
  }
}
