/*
 * Binds a list of HealthInverter records to cards in a RecyclerView. onCreateViewHolder inflates
 * the card layout, and the holder looks up its text views once. onBindViewHolder then reads the
 * record at the bound position and shows each measurement with one decimal. It also tints the
 * status circle and labels the temperature with the unit held in the shared Constants singleton.
 * getItemCount reads the size of the caller's list, since the adapter keeps a reference to that
 * list rather than a copy.
 */
package com.drarador.ThirdTab;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarador.Model.Constants;
import com.drarador.R;

import java.util.List;

public class RVAdapter1 extends RecyclerView.Adapter<RVAdapter1.InverterViewHolder> {

    public static class InverterViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView inverterID;
        TextView producing;
        TextView potential;
        TextView leftCurrent;
        TextView grid;
        TextView rightCurrent;
        TextView inverterStatus;
        TextView temperature;

        /**
         * Each lookup runs once per holder, so binding avoids repeated findViewById calls; an id
         * missing from the inflated card leaves its field null.
         */
        InverterViewHolder(View itemView){
            super(itemView);
            cv = itemView.findViewById(R.id.cv);
            inverterID = itemView.findViewById(R.id.inverter_id_textview);
            producing = itemView.findViewById(R.id.producing_textview);
            potential = itemView.findViewById(R.id.potential_textview);
            leftCurrent = itemView.findViewById(R.id.left_current_textview);
            grid = itemView.findViewById(R.id.grid_textview);
            rightCurrent = itemView.findViewById(R.id.right_current_textview);
            inverterStatus = itemView.findViewById(R.id.inverter_status_circle);
            temperature = itemView.findViewById(R.id.temperature_textview);
        }
    }

    List<HealthInverter> healthInverters;

    RVAdapter1(List<HealthInverter> healthInverters){
        this.healthInverters = healthInverters;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public InverterViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        // Passing false for attachToRoot lets the RecyclerView attach the view itself; the view
        // type argument is ignored, so every row uses the same card.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.health_fragment_cardview, viewGroup, false );
        InverterViewHolder ivh = new InverterViewHolder(v) ;
        return ivh;
    }

    @Override
    public void onBindViewHolder(InverterViewHolder inverterViewHolder, final int i) {
        inverterViewHolder.inverterID.setText("INVERTER ID: " + healthInverters.get(i).inverterID);
        // %.1f rounds to one decimal, so 12.35 shows as 12.4; it follows the default locale, so
        // the separator may be a comma, and a null value prints as null.
        inverterViewHolder.producing.setText("Producing: " + String.format("%.1f", healthInverters.get(i).producing));
        inverterViewHolder.potential.setText("Potential: " + String.format("%.1f", healthInverters.get(i).potential));
        inverterViewHolder.leftCurrent.setText("Current: " + String.format("%.1f", healthInverters.get(i).leftCurrent));
        inverterViewHolder.grid.setText("Grid: " + String.format("%.1f", healthInverters.get(i).grid));
        inverterViewHolder.rightCurrent.setText("Current: " + String.format("%.1f", healthInverters.get(i).rightCurrent));

        // Set the color of the circle
        GradientDrawable shapeDrawable = (GradientDrawable) inverterViewHolder.inverterStatus.getBackground().getCurrent().mutate();
        // mutate() gives this row its own drawable state, so the tint does not spread to other
        // views that share the background. The status must not be null, and any value other than
        // "0" or "1" leaves a reused holder showing its previous color.
        if(healthInverters.get(i).inverterStatus.equals("0")){
            // Inverter Status is 0 so set the color to Red
            shapeDrawable.setColor(Color.parseColor("#ff0000"));
        }
        else if(healthInverters.get(i).inverterStatus.equals("1")){
            // Inverter Status is 1 so set the color to Green
            shapeDrawable.setColor(Color.parseColor("#00ff00"));
        }

        // Putting the literal first keeps a null unit from throwing; any other unit, null
        // included, is labeled Celsius, and the stored value is shown without conversion.
        if("˚F".equals(Constants.getInstance().getTemperatureUnits()))
            inverterViewHolder.temperature.setText("Temp: " + String.format("%.1f", healthInverters.get(i).temperature) + " ˚F");
        else
            inverterViewHolder.temperature.setText("Temp: " + String.format("%.1f", healthInverters.get(i).temperature) + " ˚C");
    }

    @Override
    public int getItemCount() {
        return healthInverters.size();
    }

    @Override
    public long getItemId(int position) {
        return System.currentTimeMillis();
    }
}
