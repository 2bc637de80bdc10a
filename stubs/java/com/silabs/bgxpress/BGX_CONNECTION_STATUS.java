/* Stand-in for the BGXpress library's connection states (not served by any registry), carried as
 * extra "bgx-connection-status" of the com.silabs.bgx.intent.connection-status-change broadcast. */
package com.silabs.bgxpress;

public enum BGX_CONNECTION_STATUS {
    DISCONNECTED,
    CONNECTING,
    INTERROGATING,
    CONNECTED,
    DISCONNECTING
}
