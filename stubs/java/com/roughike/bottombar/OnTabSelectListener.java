/* Stand-in for the BottomBar library (com.roughike.bottombar, not served by any registry):
 * the listener BottomBar calls with the id of the tab that got selected. */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
