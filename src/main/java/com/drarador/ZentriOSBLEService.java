/*
 * Each library callback is wrapped in an intent named by one of the public action constants and
 * sent through LocalBroadcastManager. The device name or text rides in EXTRA_DATA and the error in
 * EXTRA_ERROR. Receivers read them back through the static getters rather than the private keys.
 * The manager is a static field shared across the app, so each call to initCallbacks gives that
 * one manager a fresh callback object.
 */
package com.drarador;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

/**
 * Owns the Bluetooth library's callbacks and turns them into the local broadcasts the screens
 * listen for. Screens start and bind it, take the shared manager from getManager(), and read the
 * broadcasts with getData / getErrorCode.
 */
public class ZentriOSBLEService extends Service {

    public static final String ACTION_SCAN_RESULT = "ACTION_SCAN_RESULT";
    public static final String ACTION_CONNECTED = "ACTION_CONNECTED";
    public static final String ACTION_DISCONNECTED = "ACTION_DISCONNECTED";
    public static final String ACTION_ERROR = "ACTION_ERROR";
    public static final String ACTION_STRING_DATA_READ = "ACTION_STRING_DATA_READ";

    /**
     * Private keys: receivers must use getData and getErrorCode, which read exactly these names.
     */
    private static final String EXTRA_DATA = "EXTRA_DATA";
    private static final String EXTRA_ERROR = "EXTRA_ERROR";

    private final IBinder mBinder = new LocalBinder();

    /**
     * Hands in-process clients a direct reference to this service, so they can call getManager on
     * it.
     */
    public class LocalBinder extends Binder {
        public ZentriOSBLEService getService() {
            return ZentriOSBLEService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // scan results must reach the screens before any connection exists
        initCallbacks();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Always returns the same static field, so every screen and this service act on one shared
     * manager.
     */
    public ZentriOSBLEManager getManager() {
        return ZentriOSBLEManagerSingleton.zentriOSBLEManager;
    }

    /** Points the manager's callbacks at this service. */
    public void initCallbacks() {
        getManager().setCallbacks(new BLECallbacks() {
            @Override
            public void onScanResult(String deviceName) {
                send(new Intent(ACTION_SCAN_RESULT).putExtra(EXTRA_DATA, deviceName));
            }

            @Override
            public void onConnected(String deviceName) {
                send(new Intent(ACTION_CONNECTED).putExtra(EXTRA_DATA, deviceName));
            }

            @Override
            public void onDisconnected() {
                // Carries no extra, so getData on this intent returns null.
                send(new Intent(ACTION_DISCONNECTED));
            }

            @Override
            public void onError(ErrorCode error) {
                // The error is stored as a Serializable extra, which is why getErrorCode reads it
                // back with getSerializableExtra and a cast.
                send(new Intent(ACTION_ERROR).putExtra(EXTRA_ERROR, error));
            }

            @Override
            public void onStringDataRead(String data) {
                send(new Intent(ACTION_STRING_DATA_READ).putExtra(EXTRA_DATA, data));
            }
        });
    }

    /**
     * The application context is used, and delivery reaches only receivers registered with the
     * same in-process LocalBroadcastManager.
     */
    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /** The device name (scan result, connected) or the received text chunk. */
    public static String getData(Intent intent) {
        return intent.getStringExtra(EXTRA_DATA);
    }

    /**
     * Returns null for intents without the error extra, that is, for any action other than
     * ACTION_ERROR.
     */
    public static ErrorCode getErrorCode(Intent intent) {
        return (ErrorCode) intent.getSerializableExtra(EXTRA_ERROR);
    }
}
