/*
 * Loads the device function configuration, preferring a locally stored copy and falling back to a
 * form POST to an update server, then acts on the outcome on an Activity. ConfigLoader is the
 * MessageTaskCallback: runTask does the loading and hands a response to onResult through either
 * the ok or the fail Message. onResult then either saves the config, re-initialises FuncRegistry
 * and shows a restart dialog, or shows an error alert and notifies the LoadCallback. Because
 * ConfigLoader is an inner (non-static) class, it can only be created through an instance of
 * FunctionConfigUpdater.
 */
package com.ralvivan.function.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import io.text.util.config.DeviceConfig;
import io.text.util.config.bean.ConfigResponse;
import app.device.DeviceInfo;

import com.ralvivan.function.testFrame.FuncRegistry;
import com.ralvivan.function.testFrame.SenterApplication;
import com.ralvivan.function.util.task.MessageTaskCallback;
import com.ralvivan.support.util.DeviceIdUtil;
import com.ralvivan.support.util.Logger;
import com.ralvivan.watermelon.R;

import java.util.HashMap;
import java.util.Map;

public final class FunctionConfigUpdater {

	/**
	 * Notified when a load attempt ends without the restart dialog: after the failure handling, or
	 * when saving or initialising the loaded config throws.
	 */
	public interface LoadCallback{
		void onLoadDone();
	}

	public class ConfigLoader implements MessageTaskCallback {


		private Activity activity;
		/**
		 * Stays null with the one-argument constructor, in which case onResult skips the
		 * notification.
		 */
		private LoadCallback callback= null;

		public ConfigLoader(Activity act) {
			activity = act;
		}
		public ConfigLoader(Activity act,LoadCallback callback) {
			activity = act;
			this.callback = callback;
		}
		@Override
		public void onStart(Message message) {
		}

		@Override
		public void onProgress(Integer... values) {
		}

		@Override
		public Message runTask(Message okMsg, Message failMsg, Message spareMsg) {
            ConfigResponse api = DeviceConfig.loadLocal();
            if (api != null) {
                okMsg.obj = api;
                return okMsg;
            }
            else {
                Logger.warn("test","本地文件不存在");
            }
            Logger.info("test","开始下载配置文件");
            try {
                api = fetchRemoteConfig();
                if (api != null && api.getCode() == 1) {
                    okMsg.obj = api;
                    return okMsg;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            failMsg.obj = api;// 可能存在错误码
			return failMsg;
		}

		@Override
		public void onResult(Message message) {
			ConfigResponse api = (ConfigResponse) message.obj;
			if (message.what == 256) {	//下载成功
                try {
                    DeviceConfig.save(api);	//保存下载的文件
                    FuncRegistry.init();	//调用初始化接口
                    showRestartDialog(activity);
                    return;
                } catch (Exception e) {
                    e.toString();
                }
            }
            // Only codes -1 and 0 raise an alert; any other code, such as a code 1 response whose
            // save threw, ends with just the callback.
            if(api != null) {//失败
                switch (api.getCode()) {
                    case -1:
					StorageUtils.showAlert(activity, activity.getResources().getString(
							R.string.strLoadFunConfigFail));
                        break;
                    case 0:
					StorageUtils.showAlert(activity,
							activity.getResources().getString(R.string.strLoadFunConfigFailNoRegister));
                        DeviceConfig.clear();
                        break;
                }
            }else{	//下载不成功
				StorageUtils.showAlert(activity,activity.getResources().getString(R.string.strLoadFunConfigFail));
            }
            if (callback != null){
            	callback.onLoadDone();
			}

        }
    }

    /**
     * Sends meid and deviceName as form fields to the URL in the watermelon.update.url system
     * property, or the built-in default. Returns null when the server is unreachable or the reply
     * is not a JSON object, since HttpPoster.post and JsonUtil.fromJson both yield null then.
     */
    private static ConfigResponse fetchRemoteConfig()
    {
        String url = System.getProperty("watermelon.update.url", "http://update.vendor.example:8080/AppMarket/phone/phone_getFunctionParam.action");
        Map<String, String> parms = new HashMap<String, String>(0);
        parms.put("meid", DeviceIdUtil.getMeid());
        parms.put("deviceName", DeviceInfo.getInstance().getDeviceModel().name());
        String jsonString = SenterApplication.utils.post(url, parms);
        ConfigResponse bean = (ConfigResponse)JsonUtil.fromJson(jsonString, ConfigResponse.class);
        return bean;
    }
	/**
	 * The dialog cannot be cancelled; its only button ends the whole process with System.exit(0).
	 */
	private static void showRestartDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.strRestFunction);
		builder.setMessage(R.string.strLoadFunConfigRestSuccess);
		builder.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		builder.setCancelable(false);
		builder.show();

	}
	
}
