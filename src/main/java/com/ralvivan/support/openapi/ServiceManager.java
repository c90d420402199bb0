/*
 * Starts or stops the service held by Globals.getInstance(context); ServiceLifecycleListener
 * declares start and stop callbacks.
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import io.text.core.service.control.Globals;

/**
 * 服务管理
 */
public class ServiceManager {
	public static void start(Context context) {
		Globals.getInstance(context).start();
	}

	public static void stop(Context context) {
		Globals.getInstance(context).stop();
	}

	public interface ServiceLifecycleListener {
		void onStart();

		void onStop();
	}
}
