/*
 * Exercises ZentriOSBLEService through a real bindService, as the screens use it, with broadcasts
 * caught on LocalBroadcastManager. bindAsTheScreensDo loads a small rule set with one advertised
 * name and a "set clock year" reply. It then hands Robolectric the service's binder and binds, and
 * the connection callback takes the manager from the service. Tests call the manager, run the main
 * looper, and read the received intents in order. unbind disconnects before unregistering and
 * unbinding.
 */
package com.drarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.standin.Regulator;
import com.zentri.zentri_ble.BLECallbacks;
import com.zentri.zentri_ble_command.ErrorCode;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The app's Bluetooth service, bound as the screens bind it, talking to the stand-in regulator. */
@RunWith(RobolectricTestRunner.class)
public class ZentriOSBLEServiceTest {

    private Application app;
    private ZentriOSBLEManager manager;
    private ZentriOSBLEService service;
    private final List<Intent> received = new ArrayList<>();
    /**
     * Collects every matching broadcast in arrival order; the tests index into this list, so an
     * extra broadcast moves the expected positions.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The manager comes from the bound service, so it stays null until the main looper has
            // delivered this callback.
            service = ((ZentriOSBLEService.LocalBinder) binder).getService();
            manager = service.getManager();
            manager.setMode(1);
            // String receive mode is what makes replies arrive as ACTION_STRING_DATA_READ with
            // text that getData can read back.
            manager.setReceiveMode(BLECallbacks.ReceiveMode.STRING);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Before
    public void bindAsTheScreensDo() {
        // load replaces all rules, including any read from a file, so only this name is advertised
        // and no frame is ever sent.
        Regulator.get().load("@name -> Kiwi Test Regulator\n"
                + "get ver -> Test Regulator V3.0\\r\\n>\n"
                + "set clock year -> year set to {arg}\\r\\n>\n");
        app = RuntimeEnvironment.getApplication();
        ZentriOSBLEService created = Robolectric.setupService(ZentriOSBLEService.class);
        // Robolectric does not call onBind by itself; registering its binder here makes
        // bindService deliver that binder to connection.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ZentriOSBLEService.class),
                created.onBind(new Intent(app, ZentriOSBLEService.class)));
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SCAN_RESULT");
        filter.addAction("ACTION_CONNECTED");
        filter.addAction("ACTION_DISCONNECTED");
        filter.addAction("ACTION_ERROR");
        filter.addAction("ACTION_STRING_DATA_READ");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        app.bindService(new Intent(app, ZentriOSBLEService.class), connection, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted on the main looper, so this idle is what sets service and
        // manager before any test runs.
        idle();
    }

    @After
    public void unbind() {
        // The disconnect runs before unregistering so that its broadcasts still reach the
        // receiver, and idle delivers them.
        manager.disconnect(true);
        idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        app.unbindService(connection);
    }

    @Test
    public void scanReportsTheAdvertisedNameAndConnectConnects() {
        manager.startScan();
        idle();
        assertEquals("ACTION_SCAN_RESULT", received.get(0).getAction());
        // getData reads the advertised name from the scan intent, and that name is passed straight
        // to connect below.
        String name = ZentriOSBLEService.getData(received.get(0));
        assertEquals("Kiwi Test Regulator", name);

        manager.stopScan();
        manager.connect(name);
        idle();
        assertEquals("ACTION_CONNECTED", received.get(1).getAction());
        assertEquals(name, ZentriOSBLEService.getData(received.get(1)));
        assertTrue(manager.isConnected());
    }

    @Test
    public void aCommandComesBackWithTheRegulatorsReply() {
        manager.connect("Kiwi Test Regulator");
        idle();
        // The callbacks are set up only after the connect, and clearing received leaves only what
        // the write produces.
        service.initCallbacks();
        received.clear();

        // The trailing '\r' ends the command; it is trimmed to "set clock year 26", which matches
        // the prefix "set clock year" with {arg} = "26", giving the reply below.
        manager.writeData("set clock year 26 \r");
        idle();
        // A reply without {after} markers is one chunk, so exactly one broadcast is expected.
        assertEquals(1, received.size());
        assertEquals("ACTION_STRING_DATA_READ", received.get(0).getAction());
        assertEquals("year set to 26\r\n>", ZentriOSBLEService.getData(received.get(0)));
    }

    @Test
    public void connectingToANameNobodyAdvertisesFails() {
        // No @name rule gives "Nobody", so the connect is expected to fail.
        manager.connect("Nobody");
        idle();
        assertEquals("ACTION_ERROR", received.get(0).getAction());
        assertEquals(ErrorCode.CONNECT_FAILED, ZentriOSBLEService.getErrorCode(received.get(0)));
    }

    private static void idle() {
        // idle runs only tasks already due and does not move the clock; with no @frame rule
        // loaded, nothing repeats.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
