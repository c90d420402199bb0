/*
 * Launches the browser chosen in settings, or a default one, then closes itself. It reads a
 * package name from stored config and asks the package manager for that package's launcher
 * activities. If there is no match, it retries with the default package. If that also fails, it
 * shows an error dialog whose OK button opens the settings screen. Otherwise it starts the first
 * matching activity and finishes, so this activity does not stay on screen after a launch.
 */
package com.ralvivan.function.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvivan.function.base.BaseActivity;
import com.ralvivan.function.testFrame.ActivitySoftSetting;
import com.ralvivan.watermelon.R;

import java.util.List;

public class ActivityOpenSysWebBrowser extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packageName = StorageUtils.getConfigString(this, getString(R.string.key_browser_switcher));
        // A blank stored value means no choice was saved, so the default package is queried first;
        // in that case a failed first query is repeated with the same package.
        packageName = StorageUtils.isBlank(packageName) ? getString(R.string.default_browser_package) : packageName;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0x1);
        if (0 == resolveInfos.size()) {
            // 若用户自定义的浏览器包名都查不到，则使用默认的浏览器包名
            intent.setPackage(getString(R.string.default_browser_package));
            resolveInfos = getPackageManager().queryIntentActivities(intent, 0x1);
            if (0 == resolveInfos.size()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.cannot_find_browser_fatal)
                        .setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Activity activity = ActivityOpenSysWebBrowser.this;
                                activity.startActivity(new Intent(activity, ActivitySoftSetting.class));
                                ActivityOpenSysWebBrowser.this.finish();
                            }
                        }).create().show();
                // Returning here keeps the activity open behind the dialog and skips the launch
                // below, which reads index 0 of the list.
                return;
            }
            Toast.makeText(this, getString(R.string.cannot_find_browser_customed), Toast.LENGTH_LONG).show();
        }

        // Only the first resolved activity is used when a package exposes several launchers.
        ComponentName componentName = new ComponentName(
                resolveInfos.get(0).activityInfo.packageName,
                resolveInfos.get(0).activityInfo.name
        );
        intent.setComponent(componentName);
        startActivity(intent);
        finish();
    }
}
