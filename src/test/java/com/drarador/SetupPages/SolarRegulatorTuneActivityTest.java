package com.drarador.SetupPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarador.AppTestSupport;
import com.drarador.MainActivity;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEService;
import com.drarador.standin.Regulator;
import com.etiennelawlor.discreteslider.library.ui.DiscreteSlider;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Regulation tune (v2): the margin slider read back from and written to the regulator. */
@RunWith(RobolectricTestRunner.class)
public class SolarRegulatorTuneActivityTest {

    /**
     * JUnit creates a new instance for each test, so this log starts empty every time. Tests clear
     * it when only later traffic matters.
     */
    private final StringBuilder replies = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        // Nulling the private singleton field makes the next getInstance build a new manager.
        // Receivers left by screens of earlier tests would otherwise still see this test's
        // broadcasts.
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null); // drops receivers of earlier tests' screens
        AppTestSupport.start("stubs/regulator-v2.txt");
        AppTestSupport.connect();
        Constants.getInstance().v2orv3 = "v2";
        LocalBroadcastManager.getInstance(AppTestSupport.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast payload is appended in arrival order, without separators.
                replies.append(ZentriOSBLEService.getData(intent));
            }
        }, new IntentFilter("ACTION_STRING_DATA_READ"));
    }

    @Test
    public void tuneRowShowsTheMarginAndWritesTheSliderToBothPhases() {
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        // Path in: setup tab, then the tune row, then confirming its dialog with the positive
        // button.
        main.findViewById(R.id.tab_setup).performClick();
        AppTestSupport.idle();
        main.findViewById(R.id.ragulation_tune_row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();

        SolarRegulatorTuneActivity tune = AppTestSupport.follow(SolarRegulatorTuneActivity.class);
        DiscreteSlider slider = tune.findViewById(R.id.regulation_tune_slider);
        // By these assertions each slider step is 5 percent lower: position 5 is 115 % and
        // position 10 is 90 %.
        assertEquals(5, slider.getPosition()); // 115 %

        slider.setPosition(10);
        // Clearing here leaves only the submit's traffic to compare.
        replies.setLength(0);
        tune.findViewById(R.id.regulation_tune_submit_button).performClick();
        AppTestSupport.idle();
        assertEquals("invphaseatotalproducingmarginpercent set to 90\r\n>"
                + "invphasebtotalproducingmarginpercent set to 90\r\n>"
                + "invphasebtotalproducingmarginpercent is 115>", replies.toString());
    }

    @Test
    public void marginsOfTwoDigitsSetTheSliderToo() {
        // 90 has only two digits, unlike 115, so this checks that the read-back is parsed at
        // either length.
        Regulator.get().rule("get invertercurrentmargina", "invphaseatotalproducingmarginpercent is 90>");

        SolarRegulatorTuneActivity tune = AppTestSupport.launch(SolarRegulatorTuneActivity.class);

        assertEquals(10, ((DiscreteSlider) tune.findViewById(R.id.regulation_tune_slider)).getPosition());
    }

    @Test
    public void aLockedRegulatorAsksForThePasscodeThenReturnsToTheTune() {
        Regulator.get().rule("get invertercurrentmargina", "Locked: Invalid command\r\n>");
        AppTestSupport.launch(SolarRegulatorTuneActivity.class);

        SecurityUtilityEnterPasscodeActivity passcode = AppTestSupport.follow(SecurityUtilityEnterPasscodeActivity.class);
        // The value 2 in utilityOrTune is what sends the passcode page back to the tune page
        // rather than elsewhere.
        assertEquals(2, Constants.getInstance().utilityOrTune);
        ((FloatLabeledEditText) passcode.findViewById(R.id.utility_page_enterpasscode_page_edittext)).getEditText().setText("1234");
        passcode.findViewById(R.id.enterpasscode_uitility_page_submit_button).performClick();
        AppTestSupport.idle();

        AppTestSupport.follow(SolarRegulatorTuneActivity.class);
        // The lock rule is still in place, so the page's first command after "Unlocking: Done" is
        // answered with the lock again. The log therefore ends with both replies.
        assertTrue(replies.toString(), replies.toString().endsWith("Unlocking: Done\r\n>Locked: Invalid command\r\n>"));
    }
}
