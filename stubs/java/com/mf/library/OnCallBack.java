/* Stand-in for the app-store update checker library (com.mf.library, not served by any
 * registry): what UpdateChecker calls with the result of its check. The store's update dialog
 * would follow when it returns true; this stand-in shows none. */
package com.mf.library;

public interface OnCallBack {
    boolean Done(boolean is_success, boolean is_update_available, String new_version);
}
