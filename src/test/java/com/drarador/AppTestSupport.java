/*
 * Gives the screen tests one fixed starting point and a few drivers over Robolectric. start resets
 * the app's singletons, loads the regulator's replies, starts the local weather server and makes
 * bindService hand out one ZentriOSBLEService binder, so it must run before connect or launch.
 * connect then marks the app connected. launch and follow chain screens through the shared current
 * controller, idle and advance drive the main looper, and texts and hudShowing read what is on
 * screen.
 */
package com.drarador;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.Model.Constants;
import com.drarador.standin.Regulator;
import com.drarador.standin.WeatherServer;
import com.silabs.bgxpress.BGXpressService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * What the screen tests share: a fresh app state, the stand-in regulator loaded from a reply file,
 * the app's ZentriOSBLEService ready for the screens' bindService, and the main looper's clock.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A local weather server, a new Constants and LocalBroadcastManager, the regulator answering from replyFile (e.g. "stubs/regulator-v2.txt"), the service bindable. */
    public static void start(String replyFile) {
        // Any failure here, such as a missing mInstance field or an unreadable reply file, is
        // rethrown unchecked so the test stops in setup.
        try {
            // singletons outlive a test: a new Constants, and no receivers of earlier tests' screens
            for (Class<?> singleton : new Class<?>[] {Constants.class, LocalBroadcastManager.class}) {
                // Nulling the static mInstance makes the next getInstance build a new object, so
                // values and receivers from an earlier test cannot carry over.
                Field instance = singleton.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // The reply file is read whole as UTF-8, and its relative path is resolved against the
            // working directory of the test run.
            Regulator.get().load(new String(Files.readAllBytes(Paths.get(replyFile)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ZentriOSBLEManagerSingleton.connectedTrueOrFaluse = false;
        // Dropping the last controller keeps launch from pausing a screen left over from a
        // previous test.
        current = null;
        // the Home tabs ask the weather at once: never the real service from a test
        WeatherServer.start(293.15, 0, 43200);
        Application app = app();
        // Only one service instance is created, and every screen that binds later gets the binder
        // of this same instance.
        ZentriOSBLEService service = Robolectric.setupService(ZentriOSBLEService.class);
        // a screen's unbindService does not tell it the service was lost, as on a device
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ZentriOSBLEService.class),
                service.onBind(new Intent(app, ZentriOSBLEService.class)));
    }

    /**
     * Leaves the app connected as the connect page does with quick connect, without going through
     * it: a name with the BGX token through BGXpressService, any other through the Zentri manager.
     */
    public static void connect() {
        // Takes the first name the regulator offers; an empty name list throws here.
        String name = Regulator.get().names().get(0);
        Constants constants = Constants.getInstance();
        if (name.contains("LSolarSR")) {
            constants.solarRegulatorVersion = "BGX";
            // The address is looked up by the same name, kept in Constants and passed to the
            // connect action.
            constants.deviceAddress = Regulator.get().address(name);
            BGXpressService.startActionBGXConnect(app(), constants.deviceAddress);
        } else {
            constants.solarRegulatorVersion = "AMS";
            ZentriOSBLEManagerSingleton.zentriOSBLEManager.connect(name);
        }
        // Marked connected whatever the connect calls did; idle then runs what they posted.
        constants.connectedOrNot = true;
        idle();
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The controller of the last screen that launch started, so the next launch can pause and stop
     * it; it is null after start.
     */
    private static ActivityController<? extends Activity> current;

    /** Starts a screen over the last one that launch or follow started, which is paused and stopped first, as Android does (unless it finished itself). */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // A screen that already called finish is not paused or stopped, and no screen is ever
        // destroyed here.
        if (current != null && !current.get().isFinishing()) {
            current.pause().stop();
        }
        // setup takes the new screen through create, start and resume and makes it visible, and
        // idle then runs what it posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        current = controller;
        idle();
        return controller.get();
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(app(), screen));
    }

    /** The next screen the app started (from any activity), or null. */
    public static Intent nextStarted() {
        // Each call takes the intent off the queue, so a second call returns the next one or null.
        return Shadows.shadowOf(app()).getNextStartedActivity();
    }

    /**
     * The next screen the app started (from any activity), checked to be of the given class, then
     * launched.
     */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent next = nextStarted();
        assertNotNull("no screen was started", next);
        // Compared by class name, so a wrong target fails with both names in the message; the same
        // intent, extras included, then launches the screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    /** The texts of the visible TextViews (buttons included) of a screen, one a line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The same for one view and what it holds, such as a dialog's window or a list's card. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with everything it holds.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line; the others are appended depth-first, children in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A progress overlay (a plain Dialog, not an AlertDialog) is on screen. */
    public static boolean hudShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Both the framework and the AndroidX AlertDialog are excluded, so only other dialogs
            // that are still showing count.
            if (d.isShowing() && !(d instanceof android.app.AlertDialog) && !(d instanceof androidx.appcompat.app.AlertDialog)) {
                return true;
            }
        }
        return false;
    }
}
