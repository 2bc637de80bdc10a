/* Stand-in for the BGXpress serial library's service (not served by any registry): its static
 * helpers scan for, connect to and write text to the stand-in regulator
 * (com.drarador.standin.Regulator), and report by app broadcasts as the library does:
 * com.silabs.bgx.intent.scan-device-discovered (extra "DeviceRecord", a HashMap with "uuid" and
 * "name"), ...connection-status-change (extra "bgx-connection-status") and ...data-received
 * (extra "data", one chunk per reply). The class is a Service only because the manifest declares it. */
package com.silabs.bgxpress;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.drarador.standin.Regulator;

import java.util.HashMap;

public class BGXpressService extends Service {

    private static Link link;

    /** The open connection to one device address. */
    private static final class Link implements Regulator.Link {
        final Context context;
        final String address;

        Link(Context context, String address) {
            this.context = context;
            this.address = address;
        }

        @Override
        public void receive(String chunk) {
            broadcast(context, new Intent("com.silabs.bgx.intent.data-received").putExtra("data", chunk));
        }
    }

    public static void startActionStartScan(Context context) {
        Regulator regulator = Regulator.get();
        for (String name : regulator.names()) {
            HashMap<String, String> record = new HashMap<>();
            record.put("uuid", regulator.address(name));
            record.put("name", name);
            broadcast(context, new Intent("com.silabs.bgx.intent.scan-device-discovered").putExtra("DeviceRecord", record));
        }
    }

    public static void startActionStopScan(Context context) {
        // the scan above reports once, so there is nothing left to stop
    }

    public static void startActionBGXConnect(Context context, String deviceAddress) {
        if (link != null && link.address.equalsIgnoreCase(deviceAddress) && Regulator.get().isConnected(link)) {
            return;
        }
        Link newLink = new Link(context.getApplicationContext(), deviceAddress);
        // These statuses are broadcast at once on the caller's thread, and INTERROGATING is never
        // sent; the library reports INTERROGATING between CONNECTING and CONNECTED while it reads
        // the device.
        status(context, BGX_CONNECTION_STATUS.CONNECTING);
        if (Regulator.get().connect(deviceAddress, newLink)) {
            link = newLink;
            status(context, BGX_CONNECTION_STATUS.CONNECTED);
        } else {
            status(context, BGX_CONNECTION_STATUS.DISCONNECTED);
        }
    }

    // The stand-in link delivers every read and write; there is nothing to acknowledge.
    public static void setBGXAcknowledgedReads(String deviceAddress, boolean acknowledged) {
    }

    public static void setBGXAcknowledgedWrites(String deviceAddress, boolean acknowledged) {
    }

    public static void startActionBGXWriteMessage(Context context, String message, String deviceAddress) {
        if (link != null && link.address.equalsIgnoreCase(deviceAddress)) {
            Regulator.get().write(link, message);
        }
    }

    private static void status(Context context, BGX_CONNECTION_STATUS status) {
        broadcast(context, new Intent("com.silabs.bgx.intent.connection-status-change").putExtra("bgx-connection-status", status));
    }

    private static void broadcast(Context context, Intent intent) {
        context.getApplicationContext().sendBroadcast(intent.setPackage(context.getPackageName()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
