/*
 * run prepares the app, then loops through three steps: act performs a user's taps, next waits on
 * the clock for the following started activity, and open builds that activity, prints it and saves
 * its picture. The field shown is shared by open and run and numbers every printed screen and
 * picture file in order. The loop stops at the first main screen, which gets one more picture
 * after more clock time, or stops when no screen opens.
 */
package com.drarador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.drarador.SetupPages.ConnectPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start example (not a test: it asserts nothing, and its name keeps it out of the default test
 * run). It runs the app from its launcher under Robolectric with the stand-in regulator answering
 * from the reply file -Dregulator=FILE (default stubs/regulator-v3.txt):
 *
 *   mvn -B test -Dtest=AppStart -Dregulator=stubs/regulator-v2.txt
 *
 * It starts SplashActivity as the launcher does, moves the clock on, taps what a user taps (scrolls
 * the disclaimer and agrees, leaves quick connect on, taps Connect), and follows each screen the app
 * opens until a main screen, printing the screen's class and visible texts and saving a picture of
 * it as target/screens/NN-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * A relative path, resolved against the working directory of the run.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Starts at 0 and is raised before each print, so the first picture is numbered 01.
     */
    private int shown;

    @Test
    public void run() {
        // The reply file falls back to the default when the system property is absent.
        String replyFile = System.getProperty("regulator", "stubs/regulator-v3.txt");
        System.out.println("Regulator reply file: " + replyFile);
        AppTestSupport.start(replyFile);
        // Granted before any activity starts, so screens that check the location permission find
        // it already held.
        Shadows.shadowOf(AppTestSupport.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // mkdirs makes any missing parent folders and leaves existing ones as they are.
        SCREENS.mkdirs();

        // Built like a launcher intent so the splash screen receives the same action, category and
        // flag it would on a device.
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppTestSupport.app(), SplashActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<? extends Activity> screen = open(SplashActivity.class, launcher);
        // next returns null when no screen opened in its wait, which ends the loop.
        while (screen != null) {
            Activity activity = screen.get();
            if (activity instanceof MainActivity || activity instanceof MainLegionThreeActivity) {
                System.out.println("Reached the main screen " + activity.getClass().getSimpleName() + ".");
                // The latest dialog may belong to an earlier screen, so it is answered only while
                // still showing, always with its negative button.
                android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                if (ask != null && ask.isShowing()) {
                    System.out.println("> answers \"" + Shadows.shadowOf(ask).getTitle() + "\" with "
                            + ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).getText());
                    ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
                }
                // Four seconds of clock let the screen update before the second picture.
                AppTestSupport.advance(4000);
                shown++;
                System.out.println();
                System.out.println("== Screen " + shown + ": the same, after the regulator's next status frame");
                System.out.print(AppTestSupport.texts(activity));
                // The "-live" suffix and the raised counter keep this picture apart from the one
                // open already saved for the same screen.
                System.out.println("(picture: " + save(activity, new File(SCREENS,
                        String.format("%02d-%s-live.png", shown, activity.getClass().getSimpleName()))) + ")");
                return;
            }
            act(activity);
            screen = next(screen);
        }
        System.out.println("No further screen opened.");
    }

    /** What a user does on each screen before the next one opens. */
    private void act(Activity activity) {
        if (activity instanceof DisclaimerActivity) {
            ScrollView text = activity.findViewById(R.id.disclaimer_page_scoll_view);
            // Scrolls so the view's bottom meets the content's end: a child bottom of 3000 and a
            // height of 1200 give scrollY 1800. idle then runs the work queued by the scroll
            // before the tap.
            text.scrollTo(0, text.getChildAt(0).getBottom() - text.getHeight());
            AppTestSupport.idle();
            System.out.println("> scrolls the disclaimer to its end, taps AGREE");
            activity.findViewById(R.id.disclaimer_page_agree_button).performClick();
        } else if (activity instanceof ConnectPageActivity) {
            CheckBox quick = activity.findViewById(R.id.connect_page_quick_connect);
            Button connect = activity.findViewById(R.id.connect_page_connect_button);
            // The checkbox is reported as found and never toggled.
            System.out.println("> leaves \"" + quick.getText() + "\" " + (quick.isChecked() ? "on" : "off")
                    + ", taps " + connect.getText());
            connect.performClick();
        } else {
            System.out.println("> waits");
        }
    }

    /** Moves the clock on until the app opens a screen (at most 60 s); the screen left stops under it. */
    private ActivityController<? extends Activity> next(ActivityController<? extends Activity> current) {
        // The started-activity queue is checked every 500 ms of clock, 121 times for waited values
        // 0 through 60000.
        for (int waited = 0; waited <= 60000; waited += 500) {
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // handled once.
            Intent intent = Shadows.shadowOf(AppTestSupport.app()).getNextStartedActivity();
            if (intent != null) {
                // The old screen is paused and stopped as in a real transition, and destroyed only
                // if it finished itself; otherwise it stays stopped, as if in the back stack.
                current.pause().stop();
                if (current.get().isFinishing()) {
                    current.destroy();
                }
                // Needs an explicit intent, because classOf reads the class name from the intent's
                // component.
                return open(classOf(intent), intent);
            }
            AppTestSupport.advance(500);
        }
        return null;
    }

    private ActivityController<? extends Activity> open(Class<? extends Activity> cls, Intent intent) {
        // setup drives the activity through create, start, resume and becoming visible. idle then
        // runs whatever those steps queued.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        AppTestSupport.idle();
        Activity activity = controller.get();
        shown++;
        // For example, shown 3 and DisclaimerActivity give "03-DisclaimerActivity.png".
        String file = String.format("%02d-%s.png", shown, cls.getSimpleName());
        System.out.println();
        System.out.println("== Screen " + shown + ": " + cls.getName());
        System.out.print(AppTestSupport.texts(activity));
        System.out.println("(picture: " + save(activity, new File(SCREENS, file)) + ")");
        return controller;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked so callers need not declare it; the run then stops.
            throw new IllegalStateException(e);
        }
    }

    /** Draws the screen's window into a PNG. */
    private static String save(Activity activity, File file) {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A window that has not been laid out yet is measured and laid out at the display's exact
        // size, so the bitmap is never zero-sized.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first so transparent areas of the window come out white instead of
        // clear.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A write failure is returned as text instead of thrown, so the walk through the
            // screens continues.
            return "not saved: " + e.getMessage();
        }
        // Runs any main-looper work queued while drawing before the caller goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return file.getPath();
    }
}
