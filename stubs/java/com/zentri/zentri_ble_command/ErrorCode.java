/* Stand-in for the Zentri BLE serial library's error codes (not served by any registry): the one
 * the app tests for. */
package com.zentri.zentri_ble_command;

public enum ErrorCode {
    CONNECT_FAILED
}
