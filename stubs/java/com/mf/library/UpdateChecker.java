/* Stand-in for the app-store update checker library (com.mf.library, not served by any
 * registry). A store stand-in: there is no store to ask, so every check answers "no update"
 * (success, no update, the installed version). Only a test's own call to
 * setStoreVersionForTests may make it report a newer version; then the checker shows a dialog
 * with the update and remind labels: the update button opens the app's store page, the remind
 * button skips the dialog for the set number of days (and closes the activity when
 * setForceCloseOnSkip(true)). The result goes to the OnCallBack on the main thread; the dialog
 * shows only if the callback returns true. Only the members the app calls. */
package com.mf.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UpdateChecker {

    private static final String PREFS = "update_checker";
    private static final String KEY_SKIPPED_AT = "skipped_at";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** The version the "store" offers; null (the default) means the store has nothing newer. */
    private static volatile String storeVersionForTests;

    private final Activity activity;
    private String updateLabel = "Update";
    private String remindLabel = "Not now";
    private int remindDays = 1;
    private boolean forceCloseOnSkip;
    private OnCallBack onCallBack;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the version the store stand-in offers (null: no update, the default). */
    public static void setStoreVersionForTests(String version) {
        storeVersionForTests = version;
    }

    public UpdateChecker setUpdateLabel(String label) {
        this.updateLabel = label;
        return this;
    }

    public UpdateChecker setRemindLabel(String label) {
        this.remindLabel = label;
        return this;
    }

    public UpdateChecker setRemindDays(int days) {
        this.remindDays = days;
        return this;
    }

    public UpdateChecker setForceCloseOnSkip(boolean forceClose) {
        this.forceCloseOnSkip = forceClose;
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
        final String newVersion = updateAvailable ? offered : installed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean showDialog = true;
                if (onCallBack != null) {
                    showDialog = onCallBack.Done(true, updateAvailable, newVersion);
                }
                if (updateAvailable && showDialog && !remindedRecently()) {
                    showUpdateDialog(newVersion);
                }
            }
        });
    }

    private String installedVersion() {
        try {
            return activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    private boolean remindedRecently() {
        long skippedAt = prefs().getLong(KEY_SKIPPED_AT, 0);
        return skippedAt != 0 && System.currentTimeMillis() - skippedAt < remindDays * DAY_MS;
    }

    private void showUpdateDialog(String newVersion) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("Version " + newVersion + " of this app is available.")
                .setCancelable(false)
                .setPositiveButton(updateLabel, (dialog, which) -> openStorePage())
                .setNegativeButton(remindLabel, (dialog, which) -> {
                    prefs().edit().putLong(KEY_SKIPPED_AT, System.currentTimeMillis()).apply();
                    if (forceCloseOnSkip) {
                        activity.finish();
                    }
                })
                .show();
    }

    private void openStorePage() {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
