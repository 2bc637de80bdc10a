/*
 * Binds a list of inverter health records to cards in a RecyclerView, using one of two card
 * layouts for each row. getItemViewType picks the layout from the length of the inverter ID stored
 * at the same position in the shared Constants singleton. onCreateViewHolder inflates the matching
 * layout and caches its views in a holder, and onBindViewHolder fills those views from the
 * combined record list. The row count comes only from the combined list, so the singleton's ID
 * array must hold at least as many entries, in the same order. Bound values become signal-bar
 * colors, status colors, mode text and formatted readings, with temperatures in the units set in
 * Constants.
 */
package com.drarador.ThirdTab;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarador.Model.Constants;
import com.drarador.R;

import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter type, so holders arrive as the base ViewHolder class and
 * onBindViewHolder must tell the two kinds apart with instanceof checks.
 */
public class  RVAdapterLegionThree extends RecyclerView.Adapter {
    List<HealthInverterWithBCLegionThree> healthInvertersWithBC;
    Context mContext;
    List<HealthInverterWithoutBCLegionThree> healthInvertersWithoutBC;
    /**
     * Source of every row this adapter binds and counts; each record carries both inverter and
     * battery commander fields, and which of them are shown depends only on the holder type.
     */
    List<HealthInverterWithOrWithoutBCLegionThree> healthInverterWithOrWithoutBCLegionThree;
    /**
     * Declared final with constant initializers, which makes both compile-time constants that can
     * serve as case labels in onCreateViewHolder; without final that switch would not compile.
     */
    final int VIEW_TYPE_WITHOUTBC = 0;
    final int VIEW_TYPE_WITHBC = 1;

    /**
     * Keeps the three lists by reference, so changes the caller later makes to them are seen on
     * the next count or bind after the RecyclerView is told to refresh. A null combined list makes
     * getItemCount throw.
     */
    public RVAdapterLegionThree(List<HealthInverterWithBCLegionThree> healthInverters,
                                List<HealthInverterWithoutBCLegionThree> healthInverterWithoutBC,
                                List<HealthInverterWithOrWithoutBCLegionThree>
                                        healthInverterWithOrWithoutBCLegionThree) {
        this.healthInvertersWithBC = healthInverters;
        this.healthInvertersWithoutBC = healthInverterWithoutBC;
        this.healthInverterWithOrWithoutBCLegionThree = healthInverterWithOrWithoutBCLegionThree;
    }

    /**
     * Only delegates to the base class and adds no behavior of its own.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * RecyclerView calls this when no recycled holder of the requested type is free. Passing the
     * parent to inflate gives the card the parent's layout parameters, and false keeps the card
     * unattached here because RecyclerView attaches it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;

        switch (viewType) {

            case VIEW_TYPE_WITHBC:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.health_fragment_type1_cardview_legionthree, parent, false);
                holder = new withBCTypeViewHolder(v);
                break;

            case VIEW_TYPE_WITHOUTBC:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.health_fragment_type0_cradview_legionthree, parent, false);
                holder = new withoutBCTypeViewHolder(v);
                break;

            // getItemViewType returns only 0 or 1, so this branch is reached only if a view type
            // comes from somewhere other than this adapter.
            default:
                holder = null; //Shouldn't actually get here
                break;
        }

        return holder;
    }

    /**
     * Reads the position from Constants' inverterIDArray rather than from the record list. A
     * position past the end of that array throws IndexOutOfBoundsException, and a null entry
     * throws NullPointerException. For example, a seven-character ID gives type 1 and a
     * six-character ID gives type 0.
     */
    @Override
    public int getItemViewType(int position){
        // Logs the whole ID array each time RecyclerView asks for a row's type.
        Log.d("Model Inverter ID Array","is =====  "+Constants.getInstance().inverterIDArray);
        // IDs longer than 6 characters use the battery commander card layout
        if(Constants.getInstance().inverterIDArray.get(position).length()>6)
        {
            return VIEW_TYPE_WITHBC;
        }
        else
        {
            return VIEW_TYPE_WITHOUTBC;
        }
    }

    /**
     * Chooses the branch by the holder's class, so the record at this position must carry the
     * fields that holder's layout shows. Every field tested with equals or switch must be
     * non-null, or the bind throws NullPointerException. Codes outside the handled values leave
     * the views as a recycled holder last set them.
     */
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof withBCTypeViewHolder) {

            withBCTypeViewHolder vh = (withBCTypeViewHolder) holder;

            // Resets all six signal bars to the border drawable first, so a code other than 0 to 3
            // shows bordered bars instead of colors left over from the row this recycled holder
            // showed before. Any matched code then replaces that drawable with a plain color
            // background.
            vh.inverterSignalSmallWithBC.setBackgroundResource(R.drawable.signal_border);
            vh.inverterSignalMediumWithBC.setBackgroundResource(R.drawable.signal_border);
            vh.inverterSignalLargeWithBC.setBackgroundResource(R.drawable.signal_border);
            vh.bcSignalSmallWithBC.setBackgroundResource(R.drawable.signal_border);
            vh.bcSignalMediumWithBC.setBackgroundResource(R.drawable.signal_border);
            vh.bcSignalLargeWithBC.setBackgroundResource(R.drawable.signal_border);

            // Signal code n makes the top n bars transparent and paints the rest white. Code 0
            // gives three white bars, 2 leaves only the small bar white, and 3 leaves none. The
            // codes are compared as strings, so a value such as "02" or " 2" matches nothing.
            if (healthInverterWithOrWithoutBCLegionThree.get(position).signalStrengthInv.equals("0")) {
                vh.inverterSignalSmallWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.inverterSignalMediumWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.inverterSignalLargeWithBC.setBackgroundColor(Color.parseColor("#ffffff"));

            } else if (healthInverterWithOrWithoutBCLegionThree.get(position).
                    signalStrengthInv.equals("1")) {
                vh.inverterSignalSmallWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.inverterSignalMediumWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.inverterSignalLargeWithBC.setBackgroundColor(Color.parseColor("#00000000"));

            } else if (healthInverterWithOrWithoutBCLegionThree.get(position).
                    signalStrengthInv.equals("2")) {
                vh.inverterSignalSmallWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.inverterSignalMediumWithBC.setBackgroundColor(Color.parseColor("#00000000"));
                vh.inverterSignalLargeWithBC.setBackgroundColor(Color.parseColor("#00000000"));

            } else if (healthInverterWithOrWithoutBCLegionThree.get(position).
                    signalStrengthInv.equals("3")) {
                vh.inverterSignalSmallWithBC.setBackgroundColor(Color.parseColor("#00000000"));
                vh.inverterSignalMediumWithBC.setBackgroundColor(Color.parseColor("#00000000"));
                vh.inverterSignalLargeWithBC.setBackgroundColor(Color.parseColor("#00000000"));

            }

            // Applies the same mapping to the battery commander bars. A switch on a String throws
            // NullPointerException for a null value, and code 3 is handled by the separate check
            // below.
            switch (healthInverterWithOrWithoutBCLegionThree.get(position).signalStrengthBC) {
                case "0":
                    vh.bcSignalSmallWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                    vh.bcSignalMediumWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                    vh.bcSignalLargeWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
                case "1":
                    vh.bcSignalSmallWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                    vh.bcSignalMediumWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                    vh.bcSignalLargeWithBC.setBackgroundColor(Color.parseColor("#00000000"));
                    break;
                case "2":
                    vh.bcSignalSmallWithBC.setBackgroundColor(Color.parseColor("#ffffff"));
                    vh.bcSignalMediumWithBC.setBackgroundColor(Color.parseColor("#00000000"));
                    vh.bcSignalLargeWithBC.setBackgroundColor(Color.parseColor("#00000000"));
                    break;
            }
            if (healthInverterWithOrWithoutBCLegionThree.get(position).signalStrengthBC.equals("3")) {
                vh.bcSignalSmallWithBC.setBackgroundColor(Color.parseColor("#00000000"));
                vh.bcSignalMediumWithBC.setBackgroundColor(Color.parseColor("#00000000"));
                vh.bcSignalLargeWithBC.setBackgroundColor(Color.parseColor("#00000000"));
            }

            vh.inverterIDWithBC.setText("INVERTER ID: " + healthInverterWithOrWithoutBCLegionThree.get(position).inverterID);
            // %.0f rounds half up to a whole number, so a producing value of 1234.5 shows as 1235.
            // The field must be float or double, because %f throws
            // IllegalFormatConversionException for an integer type. String.format uses the default
            // locale, so the %.1f and %.2f readings below may show a comma as the decimal
            // separator.
            String tempProducingValue = "Producing: " + String.format("%.0f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).producing);
            vh.producingWithBC.setText(tempProducingValue);
            vh.bcIDWithBC.setText("BATTERY COMMANDER ID: " + healthInverterWithOrWithoutBCLegionThree.get(position).bcID);
            String tempChargingValue = "Charging: " + String.format("%.0f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).charging);
            vh.chargingWithBC.setText(tempChargingValue);
            // Status 0 paints the circle red and 1 paints it green; any other value keeps the
            // color the holder already had.
            if (healthInverterWithOrWithoutBCLegionThree.get(position).inverterStatus.equals("0")) {
                vh.inverterStatusWithBC.setBackgroundColor((Color.parseColor("#ff0000")));
            } else if (healthInverterWithOrWithoutBCLegionThree.get(position).inverterStatus.equals("1")) {
                vh.inverterStatusWithBC.setBackgroundColor((Color.parseColor("#00ff00")));
            }

            String tempPotentialValue = "Potential: " + String.format("%.1f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).potential);
            vh.potentialWithBC.setText(tempPotentialValue);

            // Two decimal places, so a DC current of 3.456 shows as 3.46.
            String tempCurrentValue = ("DC Current: " + String.format("%.2f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).leftDCCurrent));
            vh.dcCurrentWithBC.setText(tempCurrentValue);

            String tempGridValue = ("Grid: " + String.format("%.1f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).leftGrid));
            vh.gridWithBC.setText(tempGridValue);
            String tempAcCurrent = "AC Current: " + String.format("%.2f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).leftACCurrent);
            vh.acCurrentWithBC.setText(tempAcCurrent);

            // Mode codes 0 to 3 map to four text labels; any other code leaves the previous label
            // in place.
            if (healthInverterWithOrWithoutBCLegionThree.get(position).bcMode.equals("0")) {
                vh.bcModeWithBC.setText("Mode: Sleeping");
            } else if (healthInverterWithOrWithoutBCLegionThree.get(position).bcMode.equals("1")) {
                vh.bcModeWithBC.setText("Mode: Solar to Inverter");
            } else if (healthInverterWithOrWithoutBCLegionThree.get(position).bcMode.equals("2")) {
                vh.bcModeWithBC.setText("Mode: Battery to Inverter");
            } else if (healthInverterWithOrWithoutBCLegionThree.get(position).bcMode.equals("3")) {
                vh.bcModeWithBC.setText("Mode: Solar to Battery");
            }

            // This current reading is filled from rightCurrent, while the inverter currents above
            // come from the left fields.
            String tempPanelReading = "Current: " + String.format("%.2f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).rightCurrent);
            vh.bcCurrentWithBC.setText(tempPanelReading);

            // Charge level and battery potential are concatenated unformatted, so they appear in
            // Java's default string form for their type instead of with fixed decimal places.
            vh.bcChargeLevelWithBC.setText("Charge Level: " + healthInverterWithOrWithoutBCLegionThree.get(position).bcChargeLevel + "%");

            vh.bcPotentialWithBC.setText("Potential: " + healthInverterWithOrWithoutBCLegionThree.get(position).bcPotential);

            // With the literal on the left, a null unit setting falls through to the Celsius
            // branch instead of throwing, and any value other than exactly "˚F" is shown as
            // Celsius on this card.
            if ("˚F".equals(Constants.getInstance().getTemperatureUnits())) {
                // A battery temperature of exactly 0 gets a fixed string. Otherwise Celsius is
                // converted with c * 9 / 5 + 32, so 25.0 gives 77.0 and prints as 77, while 21.5
                // gives 70.7 and prints as 71.
                if (healthInverterWithOrWithoutBCLegionThree.get(position).bcTemperature == 0) {
                    vh.bcTemperatureWithBC.setText("Temp: 32˚ F");
                } else {
                    String tempValueInF = "Temp: " + String.format("%.0f", healthInverterWithOrWithoutBCLegionThree.get(position).bcTemperature * 9 / 5 + 32) + "˚ F";
                    vh.bcTemperatureWithBC.setText(tempValueInF);
                }
                // The inverter temperature has no zero case of its own, but converting 0 produces
                // the same "Temp: 32˚ F" text.
                String invertertempEC = "Temp: " + String.format("%.0f", healthInverterWithOrWithoutBCLegionThree.get(position).inverterTemperature * 9 / 5 + 32) + "˚ F";
                vh.invertertemperatureWithBC.setText(invertertempEC);

            } else {
                if (healthInverterWithOrWithoutBCLegionThree.get(position).bcTemperature == 0) {
                    vh.bcTemperatureWithBC.setText("Temp: 0˚ C");
                } else {
                    String tempValueInC = String.format("%.0f", healthInverterWithOrWithoutBCLegionThree.get(position).bcTemperature);
                    vh.bcTemperatureWithBC.setText("Temp:" + tempValueInC + "˚ C");
                }

                String invertertempEC = "Temp:" + String.format("%.0f", healthInverterWithOrWithoutBCLegionThree.get(position).inverterTemperature) + "˚ C";
                vh.invertertemperatureWithBC.setText(invertertempEC);

            }

        } else if (holder instanceof withoutBCTypeViewHolder) {

            // Binds the card without battery commander fields and reads only the inverter fields
            // of the combined record.
            withoutBCTypeViewHolder vh = (withoutBCTypeViewHolder) holder;

            // Uses the same reset-then-color scheme as the inverter bars on the other card, so
            // unmatched codes show bordered bars.
            vh.signalSmallWithoutBC.setBackgroundResource(R.drawable.signal_border);
            vh.signalMediumWithoutBC.setBackgroundResource(R.drawable.signal_border);
            vh.signalLargeWithoutBC.setBackgroundResource(R.drawable.signal_border);

            if (healthInverterWithOrWithoutBCLegionThree.get(position).signalStrengthInv.equals("0")) {
                vh.signalSmallWithoutBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.signalMediumWithoutBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.signalLargeWithoutBC.setBackgroundColor(Color.parseColor("#ffffff"));

            } else if (healthInverterWithOrWithoutBCLegionThree.
                    get(position).signalStrengthInv.equals("1")) {
                vh.signalSmallWithoutBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.signalMediumWithoutBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.signalLargeWithoutBC.setBackgroundColor(Color.parseColor("#00000000"));

            } else if (healthInverterWithOrWithoutBCLegionThree.
                    get(position).signalStrengthInv.equals("2")) {
                vh.signalSmallWithoutBC.setBackgroundColor(Color.parseColor("#ffffff"));
                vh.signalMediumWithoutBC.setBackgroundColor(Color.parseColor("#00000000"));
                vh.signalLargeWithoutBC.setBackgroundColor(Color.parseColor("#00000000"));

            } else if (healthInverterWithOrWithoutBCLegionThree.get(position).signalStrengthInv.equals("3")) {
                vh.signalSmallWithoutBC.setBackgroundColor(Color.parseColor("#00000000"));
                vh.signalMediumWithoutBC.setBackgroundColor(Color.parseColor("#00000000"));
                vh.signalLargeWithoutBC.setBackgroundColor(Color.parseColor("#00000000"));

            }

            vh.inverterIDWithoutBC.setText("INVERTER ID: " + healthInverterWithOrWithoutBCLegionThree.get(position).inverterID);
            String tempProducingValue = "Producing: " + String.format("%.0f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).producing);
            vh.producingWithoutBC.setText(tempProducingValue);
            String tempPotential = "Potential: " + String.format("%.1f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).potential);
            vh.potentialWithoutBC.setText(tempPotential);
            String tempCurrent = "Current: " + String.format("%.2f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).leftDCCurrent);
            vh.leftCurrentWithoutBC.setText(tempCurrent);
            // Only this card appends a VAC unit to the grid reading.
            String tempGrid = "Grid: " + String.format("%.1f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).leftGrid) + " VAC";
            vh.gridWithoutBC.setText(tempGrid);
            // The right-hand current view is filled from the record's leftACCurrent value.
            String tempCurrentRight = "Current: " + String.format("%.2f",
                    healthInverterWithOrWithoutBCLegionThree.get(position).leftACCurrent);
            vh.rightCurrentWithoutBC.setText(tempCurrentRight);

            if (healthInverterWithOrWithoutBCLegionThree.get(position).inverterStatus.equals("0")) {
                vh.inverterStatusWithoutBC.setBackgroundColor((Color.parseColor("#ff0000")));
            } else if (healthInverterWithOrWithoutBCLegionThree.get(position).inverterStatus.equals("1")) {
                vh.inverterStatusWithoutBC.setBackgroundColor((Color.parseColor("#00ff00")));
            }

            // Unlike the other card, the check is for "˚C" and is called on the returned value. A
            // null unit setting therefore throws NullPointerException here, and any value other
            // than exactly "˚C" is shown as Fahrenheit. For example, an inverter temperature of 30
            // shows as 86.
            if (Constants.getInstance().getTemperatureUnits().equals("˚C")) {
                String temperatureC = "Temp: " + String.format("%.0f", healthInverterWithOrWithoutBCLegionThree.get(position).inverterTemperature) + " ˚C";
                vh.temperatureWithoutBC.setText(temperatureC);
            } else {
                String temperatureF = "Temp: " + String.format("%.0f", healthInverterWithOrWithoutBCLegionThree.get(position).inverterTemperature * 9 / 5 + 32) + " ˚F";
                vh.temperatureWithoutBC.setText(temperatureF);
            }
        }
    }
    /**
     * Returns the current clock time in milliseconds, so the id for a position changes between
     * calls and does not identify a record.
     */
    @Override
    public long getItemId(int position) {
        return System.currentTimeMillis();
    }

    /**
     * Counts only the combined list; the other two lists have no effect on how many rows appear.
     */
    @Override
    public int getItemCount() {

        return healthInverterWithOrWithoutBCLegionThree.size();
    }

    /**
     * Holds the views of the card that has a battery commander, looked up once when the card is
     * inflated so that each bind can set them directly. Every ID must exist in that layout;
     * otherwise the field stays null and binding it throws NullPointerException.
     */
    public static class withBCTypeViewHolder extends RecyclerView.ViewHolder {


        CardView cvWithBC;
        TextView inverterSignalSmallWithBC;
        TextView inverterSignalMediumWithBC;
        TextView inverterSignalLargeWithBC;
        TextView bcSignalSmallWithBC;
        TextView bcSignalMediumWithBC;
        TextView bcSignalLargeWithBC;
        TextView inverterIDWithBC;
        TextView producingWithBC;
        TextView bcIDWithBC;
        TextView chargingWithBC;
        TextView potentialWithBC;
        TextView dcCurrentWithBC;
        TextView gridWithBC;
        TextView acCurrentWithBC;
        TextView inverterStatusWithBC;
        TextView invertertemperatureWithBC;
        TextView bcModeWithBC;
        TextView bcCurrentWithBC;
        TextView bcChargeLevelWithBC;
        TextView bcPotentialWithBC;
        TextView bcTemperatureWithBC;

        public withBCTypeViewHolder(View itemView) {
            super(itemView);

            cvWithBC = itemView.findViewById(R.id.cv_type1);
            inverterSignalSmallWithBC = itemView.findViewById(R.id.cv_type1_inverter_signal_small);
            inverterSignalMediumWithBC = itemView.findViewById(R.id.cv_type1_inverter_signal_medium);
            // This ID uses a capital L, unlike the other bar IDs, and has to match the layout
            // exactly.
            inverterSignalLargeWithBC = itemView.findViewById(R.id.cv_type1_inverter_signal_Large);
            bcSignalSmallWithBC = itemView.findViewById(R.id.cv_type1_bc_signal_small);
            bcSignalMediumWithBC = itemView.findViewById(R.id.cv_type1_bc_signal_medium);
            bcSignalLargeWithBC = itemView.findViewById(R.id.cv_type1_bc_signal_large);
            inverterIDWithBC = itemView.findViewById(R.id.type1_inverter_id_textview_legionthree);
            producingWithBC = itemView.findViewById(R.id.type1_producing_textview_legionthree);
            bcIDWithBC = itemView.findViewById(R.id.type1_battery_commander_id_textview_legionthree);
            chargingWithBC = itemView.findViewById(R.id.type1_charging_textview_legionthree);
            potentialWithBC = itemView.findViewById(R.id.type1_potential_textview_legionthree);
            dcCurrentWithBC = itemView.findViewById(R.id.type1_left_dccurrent_textview_legionthree);
            gridWithBC = itemView.findViewById(R.id.type1_left_grid_textview_legionthree);
            acCurrentWithBC = itemView.findViewById(R.id.type1_left_accurrent_textview_legionthree);
            inverterStatusWithBC = itemView.findViewById(R.id.type1_inverter_status_circle_legionthree);
            invertertemperatureWithBC = itemView.findViewById(R.id.type1_left_temp_textview_legionthree);
            bcModeWithBC = itemView.findViewById(R.id.type1_bc_mode_textview_legionthree);
            bcCurrentWithBC = itemView.findViewById(R.id.type1_right_current_textview_legionthree);
            bcChargeLevelWithBC = itemView.findViewById(R.id.type1_right_chargelevel_textview_legionthree);
            bcPotentialWithBC = itemView.findViewById(R.id.type1_right_Potential_textview_legionthree);
            bcTemperatureWithBC = itemView.findViewById(R.id.type1_right_temperature_textview_legionthree);


        }
    }

    /**
     * Holds the views of the card without a battery commander, looked up once for each inflated
     * card. These IDs come from the type0 layout, so a missing one leaves its field null and makes
     * the bind throw.
     */
    public static class withoutBCTypeViewHolder extends RecyclerView.ViewHolder {

        TextView signalSmallWithoutBC;
        TextView signalMediumWithoutBC;
        TextView signalLargeWithoutBC;
        TextView inverterIDWithoutBC;
        TextView producingWithoutBC;
        TextView potentialWithoutBC;
        TextView leftCurrentWithoutBC;
        TextView gridWithoutBC;
        TextView rightCurrentWithoutBC;
        CardView cvWithoutBC;
        TextView inverterStatusWithoutBC;
        TextView temperatureWithoutBC;

        public withoutBCTypeViewHolder(View itemView) {
            super(itemView);

            cvWithoutBC = itemView.findViewById(R.id.cv_type0);
            signalSmallWithoutBC = itemView.findViewById(R.id.type0_inverter_signal_small);
            signalMediumWithoutBC = itemView.findViewById(R.id.type0_inverter_signal_medium);
            signalLargeWithoutBC = itemView.findViewById(R.id.type0_inverter_signal_large);
            inverterIDWithoutBC = itemView.findViewById(R.id.type0_inverter_id_textview_legionthree);
            producingWithoutBC = itemView.findViewById(R.id.type0_producing_textview_legionthree);
            potentialWithoutBC = itemView.findViewById(R.id.type0_potential_textview_legionthree);
            leftCurrentWithoutBC = itemView.findViewById(R.id.type0_left_current_textview_legionthree);
            gridWithoutBC = itemView.findViewById(R.id.type0_grid_textview_legionthree);
            rightCurrentWithoutBC = itemView.findViewById(R.id.type0_right_current_textview_legionthree);
            inverterStatusWithoutBC = itemView.findViewById(R.id.type0_inverter_status_circle_legionthree);
            temperatureWithoutBC = itemView.findViewById(R.id.type0_right_temp_textview_legionthree);
        }
    }

}
