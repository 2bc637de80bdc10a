/* Stand-in for the app-store update checker library (com.mf.library, not served by any
 * registry). A store stand-in: there is no store to ask, so every check answers "no update"
 * (success, no update, the installed version) to the OnCallBack on the main thread. Only a test's
 * own call to setStoreVersionForTests may make it report a newer version. The labels, remind days
 * and force-close setting shape the store's update dialog, which this stand-in never shows. Only
 * the members the app calls. */
package com.mf.library;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UpdateChecker {

    private static volatile String storeVersionForTests;

    private final Activity activity;
    private OnCallBack onCallBack;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the version the "store" offers (null: none, the default). */
    public static void setStoreVersionForTests(String version) {
        storeVersionForTests = version;
    }

    public UpdateChecker setUpdateLabel(String label) {
        return this;
    }

    public UpdateChecker setRemindLabel(String label) {
        return this;
    }

    public UpdateChecker setRemindDays(int days) {
        return this;
    }

    public UpdateChecker setForceCloseOnSkip(boolean forceClose) {
        return this;
    }

    public UpdateChecker setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
        return this;
    }

    public void checkUpdate() {
        final String installed = installedVersion();
        final String offered = storeVersionForTests;
        final boolean updateAvailable = offered != null && !offered.equals(installed);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCallBack != null) {
                    onCallBack.Done(true, updateAvailable, updateAvailable ? offered : installed);
                }
            }
        });
    }

    private String installedVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
