/* Stand-in for the app-store update checker library (com.mf.library, not served by any
 * registry): what UpdateChecker calls with the result of its check. The return value says
 * whether UpdateChecker may then show its own update dialog (only when an update exists). */
package com.mf.library;

public interface OnCallBack {
    boolean Done(boolean is_success, boolean is_update_available, String new_version);
}
