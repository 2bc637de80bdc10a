/*
 * Robolectric tests for the v2 inverter control page, run against "stubs/regulator-v2.txt" with
 * Constants forced to v2 and passcode 1234 stored. A local receiver on "ACTION_STRING_DATA_READ"
 * appends each reply's text to replies, so tests can check the exact order of regulator replies.
 * openWithTable launches the page and waits for the first status. list measures and lays out the
 * RecyclerView on every call so view holders reflect the latest data. row and rows read switches
 * and labels through those holders.
 */
package com.drarador.FourthTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarador.AppTestSupport;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.drarador.ZentriOSBLEService;
import com.drarador.standin.Regulator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Inverter control (v2): SetupInverters with setupInverterFragment1 and its row adapter. */
@RunWith(RobolectricTestRunner.class)
public class SetupInvertersTest {

    /**
     * Collects every reply for the whole test; tests that care only about later traffic clear it
     * with setLength(0).
     */
    private final StringBuilder replies = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start("stubs/regulator-v2.txt");
        AppTestSupport.connect();
        Constants.getInstance().v2orv3 = "v2";
        // Stored by the utility passcode page when the user unlocked earlier.
        PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app()).edit().putString("passcode", "1234").commit();
        // Registered with LocalBroadcastManager, so only local broadcasts of this action reach it,
        // and ZentriOSBLEService.getData pulls out the reply text.
        LocalBroadcastManager.getInstance(AppTestSupport.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.append(ZentriOSBLEService.getData(intent));
            }
        }, new IntentFilter("ACTION_STRING_DATA_READ"));
    }

    @Test
    public void rowsShowEachStateAndSwitchOneOrAllOnAndOff() {
        SetupInverters screen = openWithTable();
        // Opening the page entered configuration mode and unlocked with the stored passcode.
        assertTrue(replies.toString(), replies.toString().contains("CONFIGURATION MODE\r\n>Unlocking: Done"));
        assertEquals("[ 1A2B on,  2C3D on,  3E4F off]", rows(screen));
        // Binding sets each switch's starting state; this check makes sure that is not taken as a
        // user toggle that sends a command.
        assertFalse("showing the rows sent a command", replies.toString().contains("Turning"));

        // Row 2 goes from off to on and row 0 from on to off. Replies use the zero-based index
        // ("Inverter2", "Inverter0"), leaving the status list at 0, 1, 1.
        row(screen, 2).performClick();
        AppTestSupport.idle();
        row(screen, 0).performClick();
        AppTestSupport.idle();
        assertTrue(replies.toString(), replies.toString().contains("Turning On Inverter2: DONE"));
        assertTrue(replies.toString(), replies.toString().contains("Turning Off Inverter0: DONE"));
        assertEquals(Arrays.asList("0", "1", "1"), Constants.getInstance().thirdPageAndFourthPageInverterStatusArray);
        assertEquals("[ 1A2B off,  2C3D on,  3E4F on]", rows(screen));

        screen.findViewById(R.id.inverter_control_page_turn_all_off_button).performClick();
        AppTestSupport.idle();
        assertEquals("[ 1A2B off,  2C3D off,  3E4F off]", rows(screen));
        assertEquals(Arrays.asList("0", "0", "0"), Constants.getInstance().thirdPageAndFourthPageInverterStatusArray);
        screen.findViewById(R.id.inverter_control_page_turn_all_on_button).performClick();
        AppTestSupport.idle();
        assertEquals("[ 1A2B on,  2C3D on,  3E4F on]", rows(screen));
        // Both bulk replies must appear back to back, in the order pressed.
        assertTrue(replies.toString(), replies.toString().contains("Turning Off All Inverters: DONE\r\n>Turning On All Inverters: DONE"));
        // Row 1 was never toggled on its own, so this reply would mean a redraw fired its switch
        // listener.
        assertFalse("redrawing the rows sent a command", replies.toString().contains("Turning Off Inverter1"));
    }

    @Test
    public void aTurnOnTimeoutReportsTheFailureAndShowsTheRowsRealState() {
        // The turn-on times out, and the follow-up single read reports row 2 as 0.
        Regulator.get().rule("set inverteron 02", "Turning On Inverter2: Timeout\r\n>");
        Regulator.get().rule("get singleinvoffonarray 02", "inverteroffon array[2] is 0>");
        SetupInverters screen = openWithTable();

        row(screen, 2).performClick();
        AppTestSupport.idle();

        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Failed to turn on inverter.", Shadows.shadowOf(failure).getMessage().toString());
        // The row is shown with the state read back, off, rather than the state the user asked
        // for.
        assertEquals("[ 1A2B on,  2C3D on,  3E4F off]", rows(screen));
    }

    @Test
    public void aLockedRegulatorIsUnlockedAgainWithTheStoredPasscode() {
        Regulator.get().rule("set inverteron 02", "Locked: Invalid command\r\n>");
        SetupInverters screen = openWithTable();
        // Clearing replies here leaves only the toggle's own exchange: the locked reply, then an
        // unlock with the stored passcode.
        replies.setLength(0);

        row(screen, 2).performClick();
        AppTestSupport.idle();

        assertEquals("Locked: Invalid command\r\n>Unlocking: Done\r\n>", replies.toString());
    }

    /** The screen as the settings tab opens it, after the regulator's first status frame. */
    private static SetupInverters openWithTable() {
        SetupInverters screen = AppTestSupport.launch(SetupInverters.class);
        // 3000 ms lets the regulator's first status frame fill the table.
        AppTestSupport.advance(3000);
        return screen;
    }

    private static RecyclerView list(SetupInverters screen) {
        // findViewHolderForAdapterPosition returns only bound rows, so the list is laid out again
        // at 1080 by 1920 px, enough for three rows, on every call.
        RecyclerView list = screen.findViewById(R.id.setup_inverter_one_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static Switch row(SetupInverters screen, int position) {
        return list(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.inverter_control_page_switch_button);
    }

    /** Each row's id label and switch state, as shown. */
    private static String rows(SetupInverters screen) {
        RecyclerView list = list(screen);
        // One entry per adapter item, each the id label followed by " on" or " off", so three rows
        // print as "[ 1A2B on,  2C3D on,  3E4F off]".
        String[] out = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < out.length; i++) {
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            out[i] = ((TextView) card.findViewById(R.id.setup_inverter_id_textview)).getText()
                    + (((Switch) card.findViewById(R.id.inverter_control_page_switch_button)).isChecked() ? " on" : " off");
        }
        return Arrays.toString(out);
    }
}
