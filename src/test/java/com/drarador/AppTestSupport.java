package com.drarador;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarador.Model.Constants;
import com.drarador.standin.Regulator;
import com.silabs.bgxpress.BGXpressService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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

    /** A new Constants, the regulator answering from replyFile (e.g. "stubs/regulator-v2.txt"), the service bindable. */
    public static void start(String replyFile) {
        try {
            Field instance = Constants.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Regulator.get().load(new String(Files.readAllBytes(Paths.get(replyFile)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ZentriOSBLEManagerSingleton.connectedTrueOrFaluse = false;
        Application app = app();
        ZentriOSBLEService service = Robolectric.setupService(ZentriOSBLEService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ZentriOSBLEService.class),
                service.onBind(new Intent(app, ZentriOSBLEService.class)));
    }

    /**
     * Leaves the app connected as the connect page does with quick connect, without going through
     * it: a name with the BGX token through BGXpressService, any other through the Zentri manager.
     */
    public static void connect() {
        String name = Regulator.get().names().get(0);
        Constants constants = Constants.getInstance();
        if (name.contains("LSolarSR")) {
            constants.solarRegulatorVersion = "BGX";
            constants.deviceAddress = Regulator.get().address(name);
            BGXpressService.startActionBGXConnect(app(), constants.deviceAddress);
        } else {
            constants.solarRegulatorVersion = "AMS";
            ZentriOSBLEManagerSingleton.zentriOSBLEManager.connect(name);
        }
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

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(app(), screen));
    }

    /** The next screen the app started (from any activity), checked to be of the given class, then started. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent next = Shadows.shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    /** The texts of the visible TextViews (buttons included) of a screen, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
}
