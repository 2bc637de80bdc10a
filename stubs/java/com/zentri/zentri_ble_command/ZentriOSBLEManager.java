/* Stand-in for the Zentri BLE serial library's manager (not served by any registry): scans for,
 * connects to and exchanges text with the stand-in regulator (com.drarador.standin.Regulator),
 * reporting through the BLECallbacks set by the app's ZentriOSBLEService, on the main looper. */
package com.zentri.zentri_ble_command;

import android.os.Handler;
import android.os.Looper;

import com.drarador.standin.Regulator;
import com.zentri.zentri_ble.BLECallbacks;

public class ZentriOSBLEManager implements Regulator.Link {

    private BLECallbacks callbacks;
    private boolean scanning;
    private BLECallbacks.ReceiveMode receiveMode = BLECallbacks.ReceiveMode.STRING;

    public ZentriOSBLEManager() {
    }

    public void setCallbacks(BLECallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Ready once the service has set its callbacks. */
    public boolean isInitialised() {
        return callbacks != null;
    }

    /** The stand-in passes text the same way in every mode. */
    public void setMode(int mode) {
    }

    public void setReceiveMode(BLECallbacks.ReceiveMode receiveMode) {
        this.receiveMode = receiveMode;
    }

    /** Reports every name the regulator advertises (once per scan) while the scan runs. */
    public boolean startScan() {
        scanning = true;
        for (final String name : Regulator.get().names()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (scanning && callbacks != null) {
                        callbacks.onScanResult(name);
                    }
                }
            });
        }
        return true;
    }

    public boolean stopScan() {
        scanning = false;
        return true;
    }

    public boolean connect(final String deviceName) {
        final boolean ok = Regulator.get().connect(deviceName, this);
        post(new Runnable() {
            @Override
            public void run() {
                if (callbacks == null) {
                    return;
                }
                if (ok) {
                    callbacks.onConnected(deviceName);
                } else {
                    callbacks.onError(ErrorCode.CONNECT_FAILED);
                }
            }
        });
        return ok;
    }

    public boolean disconnect(boolean disableTxNotification) {
        if (!isConnected()) {
            return false;
        }
        Regulator.get().disconnect(this);
        post(new Runnable() {
            @Override
            public void run() {
                if (callbacks != null) {
                    callbacks.onDisconnected();
                }
            }
        });
        return true;
    }

    public boolean isConnected() {
        return Regulator.get().isConnected(this);
    }

    /** Sends text to the regulator; false when no link is open. */
    public boolean writeData(String data) {
        if (!isConnected()) {
            return false;
        }
        Regulator.get().write(this, data);
        return true;
    }

    @Override
    public void receive(String chunk) {
        if (callbacks != null && receiveMode == BLECallbacks.ReceiveMode.STRING) {
            callbacks.onStringDataRead(chunk);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
