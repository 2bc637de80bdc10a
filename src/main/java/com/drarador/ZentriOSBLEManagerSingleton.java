/*
 * Builds one ZentriOSBLEManager and a false connection flag eagerly, when the class is first
 * initialized. Both are exposed as public static fields that callers read directly after calling
 * getInstance.
 */
package com.drarador;

import com.zentri.zentri_ble_command.ZentriOSBLEManager;

public class ZentriOSBLEManagerSingleton {

    public static ZentriOSBLEManager zentriOSBLEManager;
    public static Boolean connectedTrueOrFaluse;

    // private constructor
    private ZentriOSBLEManagerSingleton() {
        zentriOSBLEManager = new ZentriOSBLEManager();
        connectedTrueOrFaluse = false;
    }

    private static final ZentriOSBLEManagerSingleton zentriOSBLEManagerSingleton = new ZentriOSBLEManagerSingleton();

    public static ZentriOSBLEManagerSingleton getInstance() {
        return zentriOSBLEManagerSingleton;
    }
}
