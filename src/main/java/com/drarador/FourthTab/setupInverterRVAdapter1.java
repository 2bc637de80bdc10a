/*
 * Shows one card per setupInverter1 entry, each with that inverter's ID and an on/off switch, and
 * turns a user's toggle into a text command for that row's index. onCreateViewHolder inflates the
 * card layout, the view holder looks up its three views once, and onBindViewHolder fills them from
 * the list and installs the toggle handler. A toggle creates a setupInverterFragment1, shows its
 * progressHUD, passes a carriage-return-terminated command to its writeData, and then records a
 * command code and a two-digit index in the Constants singleton. The constructor supplies the list
 * and the ZentriOSBLEManager, and the adapter reads the list by position without copying it.
 */
package com.drarador.FourthTab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.List;

/**
 * Only row positions 0 through 31 have a command. The list may hold more rows, but toggling their
 * switches sends nothing and leaves the Constants fields unchanged.
 */
public class setupInverterRVAdapter1 extends RecyclerView.Adapter<setupInverterRVAdapter1.SetupInverterViewHolder>{

    /**
     * Each onBindViewHolder call builds a new HUD and stores it here, replacing the previous one.
     * The field therefore holds the HUD from the most recent bind, not one per row.
     */
    KProgressHUD progressHUD;
    /**
     * The constructor keeps the caller's reference, so the caller and the adapter share one list.
     * After the caller changes it, the rows on screen are refreshed only when the adapter is
     * notified.
     */
    List<setupInverter1> setupInverter1s;
    public ZentriOSBLEManager mZentriOSBLEManager;

    /**
     * The constructor is package-private, so only classes in this package can create the adapter.
     * Neither argument is checked, and a null list fails at the first getItemCount call.
     */
    setupInverterRVAdapter1(List<setupInverter1> setupInverter1s, ZentriOSBLEManager mZentriOSBLEManager){
        this.setupInverter1s = setupInverter1s;
        this.mZentriOSBLEManager = mZentriOSBLEManager;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    /**
     * The int argument is the view type returned by getItemViewType. Here that equals the row's
     * position, so each row gets a holder created for it alone.
     */
    @Override
    public SetupInverterViewHolder onCreateViewHolder(final ViewGroup viewGroup, int position) {
        // Inflating with attachToRoot set to false lets the RecyclerView add the card itself,
        // while the parent still supplies the layout parameters.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setup_inverters_cardview,viewGroup,false);

        return new SetupInverterViewHolder(v);
        }
    /**
     * Binds the row at position in three steps: set the label, set the switch from inverterStatus
     * (with no listener, so no command is sent), then install a toggle listener tied to that
     * position. The listener captures position as it
     * was at bind time, so a toggle sends the index the row had when it was bound, not when it was
     * tapped.
     */
    @Override
    public void onBindViewHolder(final SetupInverterViewHolder setupInverterViewHolder, final int position) {

        // The HUD spins indefinitely, shows a fixed label, cannot be cancelled by the user and
        // dims the screen behind it by half. It uses the context of the row being bound.
        progressHUD = KProgressHUD.create(setupInverterViewHolder.inverterID.getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Processing").setCancellable(false).setAnimationSpeed(2).setDimAmount(0.5f);
        // inverterId is set as the text unchanged; a null ID leaves the TextView empty.
        setupInverterViewHolder.inverterID.setText(setupInverter1s.get(position).inverterId);

        // A holder that is bound again still carries the listener from its previous bind. Clearing
        // that listener first stops the setChecked calls below from firing it and sending a
        // command for a state that was only read from the list.
        setupInverterViewHolder.inverterStatusSwitch.setOnCheckedChangeListener(null);
        // Only a status whose string is exactly "1" turns the switch on; "0", "01", " 1" or an
        // empty string all leave it off. inverterStatus must not be null, because toString is
        // called on it.
        if (setupInverter1s.get(position).inverterStatus.toString().equals("1")){
            // Both branches call setChecked explicitly, so a reused switch never keeps the state
            // from an earlier bind.
            setupInverterViewHolder.inverterStatusSwitch.setChecked(true);
        } else {
            setupInverterViewHolder.inverterStatusSwitch.setChecked(false);
        }

        // Sends the on/off command for the inverter at this position and records which switch is being changed
        setupInverterViewHolder.inverterStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // This runs on user taps and also on any later setChecked call made while the listener
            // is attached, so a change made in code sends a command too.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is the bound position boxed as an Integer, the same value the holder's
                // own listener casts back with (int).
                buttonView.setTag(position);
                // A new setupInverterFragment1 is built on every toggle. The progressHUD and
                // writeData used below belong to this new instance, not to any fragment already on
                // screen.
                final setupInverterFragment1 setupInverterFragment1 = new setupInverterFragment1();
                // By the time this runs, buttonView.isChecked() already holds the new state and
                // matches isChecked, so this branch runs when the switch has just been turned on.
                if (buttonView.isChecked()) {
                    // The position selects a two-digit, zero-padded index. For position 7 the
                    // command is "set inverteron 07\r", the code is "ton07" and the switch index
                    // is "07". A position outside 0 to 31 matches no case, so nothing is shown,
                    // sent or recorded.
                    switch (position) {
                        // Every case uses the same order: show the HUD, write the command, then
                        // set the two Constants fields. The HUD is therefore visible before
                        // writeData runs, and the fields still hold the previous toggle's values
                        // while it runs.
                        case 0:
                            // progressHUD is read from the new fragment instance, so that instance
                            // must have it set as soon as construction returns. The adapter's own
                            // progressHUD field is not the HUD shown here.
                            setupInverterFragment1.progressHUD.show();
                            // The trailing \r ends the command, and every command in both branches
                            // carries it.
                            setupInverterFragment1.writeData("set inverteron 00\r");
                            // turnOnOrOffInverters holds a three-letter prefix followed by the
                            // same two digits as the command. The prefix is "ton" in this branch
                            // and "tof" in the off branch.
                            Constants.getInstance().turnOnOrOffInverters = "ton00";
                            // modifingWhichSwitch takes only the two digits, so it is the same
                            // whether a row is turned on or off; after either toggle of row 0 it
                            // is "00".
                            Constants.getInstance().modifingWhichSwitch = "00";
                            break;
                        case 1:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 01\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton01";
                            Constants.getInstance().modifingWhichSwitch = "01";
                            break;
                        case 2:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 02\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton02";
                            Constants.getInstance().modifingWhichSwitch = "02";
                            break;
                        case 3:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 03\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton03";
                            Constants.getInstance().modifingWhichSwitch = "03";
                            break;
                        case 4:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 04\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton04";
                            Constants.getInstance().modifingWhichSwitch = "04";
                            break;
                        case 5:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 05\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton05";
                            Constants.getInstance().modifingWhichSwitch = "05";
                            break;
                        case 6:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 06\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton06";
                            Constants.getInstance().modifingWhichSwitch = "06";
                            break;
                        case 7:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 07\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton07";
                            Constants.getInstance().modifingWhichSwitch = "07";
                            break;
                        case 8:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 08\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton08";
                            Constants.getInstance().modifingWhichSwitch = "08";
                            break;
                        // Positions 0 to 9 get a leading zero in all three strings, so position 9
                        // gives "set inverteron 09\r", "ton09" and "09".
                        case 9:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 09\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton09";
                            Constants.getInstance().modifingWhichSwitch = "09";
                            break;
                        // From position 10 upward the index already has two digits, so no padding
                        // is added; position 10 gives "set inverteron 10\r" and "ton10".
                        case 10:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 10\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton10";
                            Constants.getInstance().modifingWhichSwitch = "10";
                            break;
                        case 11:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 11\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton11";
                            Constants.getInstance().modifingWhichSwitch = "11";
                            break;
                        case 12:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 12\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton12";
                            Constants.getInstance().modifingWhichSwitch = "12";
                            break;
                        case 13:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 13\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton13";
                            Constants.getInstance().modifingWhichSwitch = "13";
                            break;
                        case 14:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 14\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton14";
                            Constants.getInstance().modifingWhichSwitch = "14";
                            break;
                        case 15:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 15\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton15";
                            Constants.getInstance().modifingWhichSwitch = "15";
                            break;
                        case 16:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 16\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton16";
                            Constants.getInstance().modifingWhichSwitch = "16";
                            break;
                        case 17:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 17\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton17";
                            Constants.getInstance().modifingWhichSwitch = "17";
                            break;
                        case 18:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 18\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton18";
                            Constants.getInstance().modifingWhichSwitch = "18";
                            break;
                        case 19:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 19\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton19";
                            Constants.getInstance().modifingWhichSwitch = "19";
                            break;
                        // Position 20 gives "set inverteron 20\r", "ton20" and "20". The digits
                        // always repeat the position written as two characters.
                        case 20:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 20\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton20";
                            Constants.getInstance().modifingWhichSwitch = "20";
                            break;
                        case 21:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 21\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton21";
                            Constants.getInstance().modifingWhichSwitch = "21";
                            break;
                        case 22:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 22\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton22";
                            Constants.getInstance().modifingWhichSwitch = "22";
                            break;
                        case 23:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 23\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton23";
                            Constants.getInstance().modifingWhichSwitch = "23";
                            break;
                        case 24:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 24\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton24";
                            Constants.getInstance().modifingWhichSwitch = "24";
                            break;
                        case 25:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 25\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton25";
                            Constants.getInstance().modifingWhichSwitch = "25";
                            break;
                        case 26:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 26\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton26";
                            Constants.getInstance().modifingWhichSwitch = "26";
                            break;
                        case 27:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 27\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton27";
                            Constants.getInstance().modifingWhichSwitch = "27";
                            break;
                        case 28:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 28\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton28";
                            Constants.getInstance().modifingWhichSwitch = "28";
                            break;
                        case 29:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 29\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton29";
                            Constants.getInstance().modifingWhichSwitch = "29";
                            break;
                        case 30:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 30\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton30";
                            Constants.getInstance().modifingWhichSwitch = "30";
                            break;
                        // Position 31 is the last case in this branch. A row at position 32 falls
                        // through the switch with no command and no change to Constants.
                        case 31:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteron 31\r");
                            Constants.getInstance().turnOnOrOffInverters = "ton31";
                            Constants.getInstance().modifingWhichSwitch = "31";
                            break;
                    }
                } else {
                    // The off branch mirrors the on branch case by case, using inverteroff instead
                    // of inverteron and tof instead of ton. For position 12 it sends "set
                    // inverteroff 12\r" and stores "tof12" and "12".
                    switch (position) {
                        case 0:
                            // Turning a row off also shows the HUD before writing, so the spinner
                            // appears for both directions.
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 00\r");
                            // "tof00" differs from "ton00" only in its prefix, so code that reads
                            // turnOnOrOffInverters can tell the direction, while
                            // modifingWhichSwitch stays "00" either way.
                            Constants.getInstance().turnOnOrOffInverters = "tof00";
                            Constants.getInstance().modifingWhichSwitch = "00";
                            break;
                        case 1:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 01\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof01";
                            Constants.getInstance().modifingWhichSwitch = "01";
                            break;
                        case 2:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 02\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof02";
                            Constants.getInstance().modifingWhichSwitch = "02";
                            break;
                        case 3:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 03\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof03";
                            Constants.getInstance().modifingWhichSwitch = "03";
                            break;
                        case 4:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 04\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof04";
                            Constants.getInstance().modifingWhichSwitch = "04";
                            break;
                        case 5:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 05\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof05";
                            Constants.getInstance().modifingWhichSwitch = "05";
                            break;
                        case 6:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 06\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof06";
                            Constants.getInstance().modifingWhichSwitch = "06";
                            break;
                        case 7:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 07\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof07";
                            Constants.getInstance().modifingWhichSwitch = "07";
                            break;
                        case 8:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 08\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof08";
                            Constants.getInstance().modifingWhichSwitch = "08";
                            break;
                        case 9:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 09\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof09";
                            Constants.getInstance().modifingWhichSwitch = "09";
                            break;
                        case 10:
                            setupInverterFragment1.progressHUD.show();
                            // Position 10 switched off sends "set inverteroff 10\r", whose command
                            // word is one letter longer than in the on branch. The stored code,
                            // "tof10", keeps the same five-character length as "ton10".
                            setupInverterFragment1.writeData("set inverteroff 10\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof10";
                            Constants.getInstance().modifingWhichSwitch = "10";
                            break;
                        case 11:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 11\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof11";
                            Constants.getInstance().modifingWhichSwitch = "11";
                            break;
                        case 12:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 12\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof12";
                            Constants.getInstance().modifingWhichSwitch = "12";
                            break;
                        case 13:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 13\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof13";
                            Constants.getInstance().modifingWhichSwitch = "13";
                            break;
                        case 14:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 14\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof14";
                            Constants.getInstance().modifingWhichSwitch = "14";
                            break;
                        case 15:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 15\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof15";
                            Constants.getInstance().modifingWhichSwitch = "15";
                            break;
                        case 16:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 16\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof16";
                            Constants.getInstance().modifingWhichSwitch = "16";
                            break;
                        case 17:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 17\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof17";
                            Constants.getInstance().modifingWhichSwitch = "17";
                            break;
                        case 18:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 18\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof18";
                            Constants.getInstance().modifingWhichSwitch = "18";
                            break;
                        case 19:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 19\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof19";
                            Constants.getInstance().modifingWhichSwitch = "19";
                            break;
                        case 20:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 20\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof20";
                            Constants.getInstance().modifingWhichSwitch = "20";
                            break;
                        case 21:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 21\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof21";
                            Constants.getInstance().modifingWhichSwitch = "21";
                            break;
                        case 22:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 22\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof22";
                            Constants.getInstance().modifingWhichSwitch = "22";
                            break;
                        case 23:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 23\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof23";
                            Constants.getInstance().modifingWhichSwitch = "23";
                            break;
                        case 24:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 24\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof24";
                            Constants.getInstance().modifingWhichSwitch = "24";
                            break;
                        case 25:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 25\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof25";
                            Constants.getInstance().modifingWhichSwitch = "25";
                            break;
                        case 26:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 26\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof26";
                            Constants.getInstance().modifingWhichSwitch = "26";
                            break;
                        case 27:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 27\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof27";
                            Constants.getInstance().modifingWhichSwitch = "27";
                            break;
                        case 28:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 28\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof28";
                            Constants.getInstance().modifingWhichSwitch = "28";
                            break;
                        case 29:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 29\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof29";
                            Constants.getInstance().modifingWhichSwitch = "29";
                            break;
                        case 30:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 30\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof30";
                            Constants.getInstance().modifingWhichSwitch = "30";
                            break;
                        // Switching off position 31 stores "tof31". As in the on branch, positions
                        // beyond 31 leave both Constants fields at their previous values.
                        case 31:
                            setupInverterFragment1.progressHUD.show();
                            setupInverterFragment1.writeData("set inverteroff 31\r");
                            Constants.getInstance().turnOnOrOffInverters = "tof31";
                            Constants.getInstance().modifingWhichSwitch = "31";
                            break;
                    }
                }
            }
        });

    }
        /**
         * The shared list is counted on every call, so rows added to it appear once the adapter is
         * notified; a null list throws here.
         */
        @Override
        public int getItemCount() {
        return setupInverter1s.size();
        }
        /**
         * i is ignored and the current wall-clock time in milliseconds is returned, so the same
         * row gets a different ID on each call.
         */
        @Override
        public long getItemId(int i) {
        return System.currentTimeMillis();
        }
        /**
         * Each position is its own view type, so RecyclerView reuses a holder only for the
         * position it was created for, and onCreateViewHolder receives that position as its view
         * type.
         */
        @Override
        public int getItemViewType(int position) {
        return position;
        }

    /**
     * The card, the ID label and the switch are looked up once when the holder is created, so each
     * bind reuses these references instead of searching the item view again.
     */
    public static class SetupInverterViewHolder extends RecyclerView.ViewHolder{
        CardView cv;
        TextView inverterID;
        Switch inverterStatusSwitch;
        SetupInverterViewHolder(View itemView){
            super(itemView);
            cv = itemView.findViewById(R.id.setup_cv);
            inverterID = itemView.findViewById(R.id.setup_inverter_id_textview);
            inverterStatusSwitch = itemView.findViewById(R.id.inverter_control_page_switch_button);
            // This listener lasts only until the first bind. A CompoundButton keeps a single
            // checked-change listener, and onBindViewHolder replaces this one first with null and
            // then with the command-sending handler.
            inverterStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int aa = (int)buttonView.getTag();
                }
            });
        }
    }
}
