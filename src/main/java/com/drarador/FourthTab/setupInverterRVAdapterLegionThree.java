/*
 * Fills a RecyclerView with one card per inverter set and turns the user's edits on those cards
 * into text commands for the device. getItemViewType picks a card with or without
 * battery-commander views from whether the row's bcId is empty, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder writes the row's values into the card and attaches
 * listeners. A switch toggle goes through bindInverterSwitch and a discharge-limit pick through
 * switchForDischargeLimit. Both record what is being changed in the shared Constants singleton,
 * show the fragment's static progressHUD and then pass the command string to a static write method
 * on setupInverterFragment1LegionThree. The listeners also write the new value back into the row
 * object, so a later rebind shows it.
 */
package com.drarador.FourthTab;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.reginald.editspinner.EditSpinner;

import java.util.List;

/**
 * Holders come in two classes, so the adapter is declared over the base RecyclerView.ViewHolder
 * and onBindViewHolder tells them apart with instanceof.
 */
public class setupInverterRVAdapterLegionThree extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Backing rows, shared with whoever passed them in; the adapter never adds or removes items
     * itself, so a caller that changes the list must notify the adapter for the count and view
     * types to follow.
     */
    List<setupInverterWithOrWithoutLegionThree> setupInverterWithOrWithoutLegionThree;

    /**
     * Reads the shared list's size at each call, so the count follows whatever the caller's list
     * holds at that moment.
     */
    @Override
    public int getItemCount() { return setupInverterWithOrWithoutLegionThree.size();
        }

    /**
     * The id comes from the clock, not from the row or position, so two calls for the same
     * position can return different values.
     */
    @Override
    public long getItemId(int postion) { return System.currentTimeMillis();}

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; any value
     * other than ROW_WITH_BC gets the card without BC views.
     */
    static final int ROW_WITHOUT_BC = 0;
    static final int ROW_WITH_BC = 1;

    /**
     * The caller's list is kept as given, not copied: position N drives set NN.
     */
    setupInverterRVAdapterLegionThree(List<setupInverterWithOrWithoutLegionThree> setupInverterWithOrWithoutLegionThree){
        // Nothing is checked here; binding later dereferences bcId and inverterStatus on every row
        // and bcStatus on BC rows, so those fields must not be null.
        this.setupInverterWithOrWithoutLegionThree = setupInverterWithOrWithoutLegionThree;
    }

    /**
     * A set without a Battery Commander has an empty BC id.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: bcId "" gives ROW_WITHOUT_BC (0), while any non-empty id such as "7" gives
        // ROW_WITH_BC (1); a null bcId throws NullPointerException here.
        return setupInverterWithOrWithoutLegionThree.get(position).bcId.isEmpty() ? ROW_WITHOUT_BC : ROW_WITH_BC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The holder class chosen here is what onBindViewHolder checks with instanceof, so each
        // layout stays paired with the set of view ids looked up for it.
        if (viewType == ROW_WITH_BC) {
            return new withSetupBCTypeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setup_inverters_withbc_cardview_legionthree, viewGroup, false));
        }
        return new withoutSetupBCTypeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setup_inverters_withoutbc_cardview_legionthree, viewGroup, false));
    }

    /**
     * The holders keep their views in static fields (the last holder built), so the row's own
     * views are looked up from holder.itemView here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row object is captured by the listeners below and updated by them, so after a toggle
        // or pick, a later rebind of this position shows the user's value rather than the one
        // first loaded.
        final setupInverterWithOrWithoutLegionThree row = setupInverterWithOrWithoutLegionThree.get(position);
        View itemView = holder.itemView;

        // Cards without a BC have only the id label and the switch; returning early keeps the BC
        // lookups below from running on a layout that lacks those ids.
        if (holder instanceof withoutSetupBCTypeViewHolder) {
            ((TextView) itemView.findViewById(R.id.setup_inverter_id_textview_setup_inverters_withoutbc)).setText(row.inverterId);
            bindInverterSwitch((Switch) itemView.findViewById(R.id.inverter_control_page_switch_button_setup_inverters_withoutbc), row, position);
            return;
        }
        ((TextView) itemView.findViewById(R.id.setup_inverter_id_textview_legionthree_setup_inverters_withbc)).setText(row.inverterId);
        ((TextView) itemView.findViewById(R.id.setup_bc_id_textview_legionthree_setup_inverters_withbc)).setText(row.bcId);
        bindInverterSwitch((Switch) itemView.findViewById(R.id.inverter_control_page_switch_button_legionthree_setup_inverters_withbc), row, position);

        // The mode is the number the status frame gives, shown as its bc_mode_array entry.
        String[] modes = itemView.getResources().getStringArray(R.array.bc_mode_array);
        // Only a single digit from 0 to 3 is used as an index: "2" shows modes[2], while "12", ""
        // or "x" fail the regex and are shown as the raw status text.
        int mode = row.bcStatus.matches("[0-3]") ? Integer.parseInt(row.bcStatus) : -1;
        ((EditSpinner) itemView.findViewById(R.id.setup_bc_id_textfield_legionthree_setup_inverters_withbc)).setText(mode >= 0 ? modes[mode] : row.bcStatus);

        // A pick from bcdischargelimit_array ("N %") is sent as three digits for set NN.
        final EditSpinner dischargeLimit = itemView.findViewById(R.id.setup_bc_dischargelimit_textfield_legionthree_setup_inverters_withbc);
        // A recycled card still carries the watcher from its previous binding in its tag. It is
        // removed before setText so that filling in this row's stored value does not send a
        // command for the row the card showed before.
        dischargeLimit.removeTextChangedListener((TextWatcher) dischargeLimit.getTag());
        // Setting the text before the new watcher is added means binding by itself triggers no
        // send; only a later change does.
        dischargeLimit.setText(row.bcbattdischargelimit);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is stored first, then parsed: "45 %" loses its " %" to become "45", and
                // %03d turns 45 into "045". A text that is not digits after that removal makes
                // Integer.valueOf throw NumberFormatException, after the row field has already
                // been updated.
                row.bcbattdischargelimit = s.toString();
                // The position captured at bind time is passed as the set number, and the context
                // is taken from the spinner's own view.
                switchForDischargeLimit(position, String.format("%03d", Integer.valueOf(s.toString().replace(" %", ""))), dischargeLimit.getContext());
            }
        };
        // The watcher is also kept as the view's tag, which is the only place the next bind can
        // find it in order to remove it.
        dischargeLimit.addTextChangedListener(watcher);
        dischargeLimit.setTag(watcher);
    }

    /**
     * Shows the set's state ("1" is on), then sends "set inverteron NN\r" / "set inverteroff NN\r"
     * when the user toggles it, recording the switch in Constants as the fragment's reply
     * handling reads it ("tonNN"/"tofNN", "NN").
     */
    private void bindInverterSwitch(Switch inverterSwitch, final setupInverterWithOrWithoutLegionThree row, final int position) {
        // The old listener is cleared before setChecked, because on a recycled card setChecked
        // would otherwise fire the previous row's listener and send an on/off command for that
        // row.
        inverterSwitch.setOnCheckedChangeListener(null);
        inverterSwitch.setChecked(row.inverterStatus.equals("1"));
        inverterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: position 5 gives "05", so turning it on stores "ton05" and "05" and
                // sends "set inverteron 05\r"; positions of 100 or more give three digits, since
                // %02d only pads.
                String setNumber = String.format("%02d", position);
                row.inverterStatus = isChecked ? "1" : "0";
                Constants.getInstance().turnOnOrOffInverters = (isChecked ? "ton" : "tof") + setNumber;
                Constants.getInstance().modifingWhichSwitch = setNumber;
                // The progress indicator is shown before the write, so it is up while the command
                // is outstanding; this adapter never hides it.
                setupInverterFragment1LegionThree.progressHUD.show();
                setupInverterFragment1LegionThree.writeData(buttonView.getContext(), (isChecked ? "set inverteron " : "set inverteroff ") + setNumber + "\r");
            }
        });
    }

    // Sends the discharge limit command, prefixed with the two-digit spinner index.
    private void switchForDischargeLimit(int spinnerPosition, String dischargeLimitText, Context context){
        // temp is a newly built fragment instance used only to supply a context to the write calls
        // in cases 31 down to 3. Cases 2 and 1 pass the given context's application context, and
        // case 0 passes the given context itself.
        setupInverterFragment1LegionThree temp = new setupInverterFragment1LegionThree();

        // Every case from 0 to 31 does the same four steps with its own two-digit prefix: show the
        // progress indicator, build "NN <limit>\r", record NN in
        // Constants.modifingWhichSpinnerForDischargeLimit, then write. Example: position 7 with
        // "045" sends "07 045\r" and records "07".
        switch (spinnerPosition) {

            case 31:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn = String.format("31 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "31";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(), dischargeLimitCn);
                break;

            case 30:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn3 = String.format("30 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "30";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn3);
                break;

            case 29:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn4 = String.format("29 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "29";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn4);
                break;

            case 28:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn5 = String.format("28 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "28";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn5);
                break;

            case 27:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn6 = String.format("27 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "27";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn6);
                break;
            case 26:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn7 = String.format("26 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "26";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn7);
                break;
            case 25:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn8 = String.format("25 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "25";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn8);
                break;

            case 24:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn9 = String.format("24 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "24";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn9);
                break;

            case 23:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn10 = String.format("23 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "23";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn10);
                break;

            case 22:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn11 = String.format("22 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "22";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn11);
                break;

            case 21:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn12 = String.format("21 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "21";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn12);
                break;

            case 20:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn13 = String.format("20 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "20";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn13);
                break;

            case 19:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn14 = String.format("19 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "19";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn14);
                break;

            case 18:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn15 = String.format("18 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "18";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn15);
                break;

            case 17:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn16 = String.format("17 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "17";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn16);
                break;

            case 16:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn17 = String.format("16 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "16";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn17);
                break;

            case 15:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn18 = String.format("15 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "15";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn18);
                break;

            case 14:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn19 = String.format("14 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "14";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn19);
                break;

            case 13:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn20 = String.format("13 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "13";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn20);
                break;

            case 12:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn21 = String.format("12 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "12";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn21);
                break;

            case 11:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn22 = String.format("11 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "11";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn22);
                break;

            case 10:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn23 = String.format("10 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "10";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn23);
                break;

            case 9:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn24 = String.format("09 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "09";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn24);
                break;

            case 8:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn25 = String.format("08 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "08";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn25);
                break;

            case 7:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn26 = String.format("07 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "07";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn26);
                break;

            case 6:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn27 = String.format("06 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "06";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn27);
                break;

            case 5:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn28 = String.format("05 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "05";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn28);
                break;

            case 4:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn29 = String.format("04 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "04";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn29);
                break;

            case 3:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn30 = String.format("03 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "03";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(temp.getContext(),dischargeLimitCn30);
                break;

            case 2:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn31 = String.format("02 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "02";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(context.getApplicationContext(),dischargeLimitCn31);
                break;

            case 1:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn32 = String.format("01 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "01";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(context.getApplicationContext(),dischargeLimitCn32);
                break;

            case 0:
                setupInverterFragment1LegionThree.progressHUD.show();
                String dischargeLimitCn33 = String.format("00 %s\r", dischargeLimitText);
                Constants.getInstance().modifingWhichSpinnerForDischargeLimit = "00";
                setupInverterFragment1LegionThree.writeDataForDischargeLimit(context,dischargeLimitCn33);
                break;

            // A position outside 0 to 31 falls here: nothing is recorded, no indicator is shown
            // and no command is written, although the watcher has already updated the row's text.
            default:
                break;
        }

    }
    /**
     * Holder for rows with an empty bcId; binding relies only on its itemView, from which the
     * label and switch are looked up again.
     */
    public static class withoutSetupBCTypeViewHolder extends RecyclerView.ViewHolder {
        CardView cvWithoutBC;
        static Switch inverterStatusSwitch;
        static TextView inverterIdTextView;

        public withoutSetupBCTypeViewHolder(View itemView) {
            super(itemView);
            cvWithoutBC = itemView.findViewById(R.id.setup_cv_without_bc);
            inverterIdTextView = itemView.findViewById(R.id.setup_inverter_id_textview_setup_inverters_withoutbc);
            inverterStatusSwitch = itemView.findViewById(R.id.inverter_control_page_switch_button_setup_inverters_withoutbc);

        }
    }

    /**
     * Holder for rows with a non-empty bcId. Besides the view lookups, its constructor sets up the
     * two drop-downs once per card, and those settings stay with the card through every later
     * rebind.
     */
    public static class withSetupBCTypeViewHolder extends RecyclerView.ViewHolder {
        CardView cvWithBC;
        static Switch inverterStatusSwitch;
        static TextView inverterIdTextView;
        static TextView bcIdTextView;
        static EditSpinner bcModeEditSpinner;
        static EditSpinner bcDischargeLimitEditSpinner;

        public withSetupBCTypeViewHolder(View itemView) {
            super(itemView);

            cvWithBC = itemView.findViewById(R.id.setup_cv_withbc);
            inverterIdTextView = itemView.findViewById(R.id.setup_inverter_id_textview_legionthree_setup_inverters_withbc);
            inverterStatusSwitch = itemView.findViewById(R.id.inverter_control_page_switch_button_legionthree_setup_inverters_withbc);
            bcIdTextView = itemView.findViewById(R.id.setup_bc_id_textview_legionthree_setup_inverters_withbc);

            bcModeEditSpinner = itemView.findViewById(R.id.setup_bc_id_textfield_legionthree_setup_inverters_withbc);
            // Made read-only and filled from bc_mode_array, the same array onBindViewHolder
            // indexes into. This adapter attaches no listener to the mode spinner and sends
            // nothing when it changes.
            bcModeEditSpinner.setEditable(false);
            ArrayAdapter AdapterForChargeMode = new ArrayAdapter(itemView.getContext(),
                    android.R.layout.simple_spinner_dropdown_item, itemView.getContext().getResources().getStringArray(R.array.bc_mode_array));
            bcModeEditSpinner.setAdapter(AdapterForChargeMode);

            bcDischargeLimitEditSpinner = itemView.findViewById(R.id.setup_bc_dischargelimit_textfield_legionthree_setup_inverters_withbc);
            // Read-only, so its text comes either from a pick among the bcdischargelimit_array
            // entries or from setText during binding. That limits what the watcher has to parse to
            // those entries and the stored row values.
            bcDischargeLimitEditSpinner.setEditable(false);
            ArrayAdapter AdapterForDischargeLimit = new ArrayAdapter(itemView.getContext(),
                    android.R.layout.simple_spinner_dropdown_item, itemView.getContext().getResources().getStringArray(R.array.bcdischargelimit_array));
            bcDischargeLimitEditSpinner.setAdapter(AdapterForDischargeLimit);


        }
    }
}
