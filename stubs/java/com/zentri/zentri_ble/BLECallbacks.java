/* Stand-in for the Zentri BLE serial library's callback type (not served by any registry): what the
 * manager (com.zentri.zentri_ble_command.ZentriOSBLEManager) reports back, called on the main
 * looper, and the receive mode the app selects. */
package com.zentri.zentri_ble;

import com.zentri.zentri_ble_command.ErrorCode;

public interface BLECallbacks {

    /** How received bytes are handed over: the app only uses text. */
    enum ReceiveMode { STRING }

    void onScanResult(String deviceName);

    void onConnected(String deviceName);

    void onDisconnected();

    void onError(ErrorCode error);

    void onStringDataRead(String data);
}
