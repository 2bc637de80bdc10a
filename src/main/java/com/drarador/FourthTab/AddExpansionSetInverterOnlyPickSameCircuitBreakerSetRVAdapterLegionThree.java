/*
 * A RecyclerView adapter that lists sets as cards showing each element's inverterId and bcId,
 * taken from the list given to the constructor. Tapping a card opens a confirmation dialog. On
 * "Yes", the card's position is written into a field of the Constants singleton as a two-digit
 * string. After that, a newly built
 * AddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree sends the "get number inverters"
 * command through writeData. "No" closes the dialog and leaves that shared field untouched.
 */
package com.drarador.FourthTab;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.drarador.Model.Constants;
import com.drarador.R;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.List;

public class AddExpansionSetInverterOnlyPickSameCircuitBreakerSetRVAdapterLegionThree extends RecyclerView.Adapter {

    List<AddExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThree> addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList;
    String TAG = "AddExpansionSetInverterOnly adapter";
    KProgressHUD progressHUD;
    public ZentriOSBLEManager mZentriOSBLEManager;

    /**
     * Both arguments are kept by reference exactly as passed, with no null check. Row i is always
     * element i of this list, so changes made to the list by its owner show up here once the
     * adapter is notified.
     */
    public AddExpansionSetInverterOnlyPickSameCircuitBreakerSetRVAdapterLegionThree(List<AddExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThree> addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList, ZentriOSBLEManager mZentriOSBLEManager) {
        this.addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList = addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList;
        this.mZentriOSBLEManager = mZentriOSBLEManager;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Every viewType gets the same card layout and holder type. The layout is inflated with
     * attachToRoot false because RecyclerView attaches item views itself; passing the parent still
     * lets the card's layout params resolve against it.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_expansionset_inverteronly_picksamecircuitbreaker_cardview, parent, false);
        RecyclerView.ViewHolder vh = new AddExpansionSetInverterOnlyPickSameCircuitBreakerSetRVAdapterLegionThree.addExpansionSetInverterOnlyPickSameCurcuitBreakerSetViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        // onCreateViewHolder only ever builds this holder type, so for this adapter the guard
        // always passes. It still protects the cast if another holder type were ever supplied.
        if (holder instanceof AddExpansionSetInverterOnlyPickSameCircuitBreakerSetRVAdapterLegionThree.addExpansionSetInverterOnlyPickSameCurcuitBreakerSetViewHolder) {
            addExpansionSetInverterOnlyPickSameCurcuitBreakerSetViewHolder holder1 = (AddExpansionSetInverterOnlyPickSameCircuitBreakerSetRVAdapterLegionThree.addExpansionSetInverterOnlyPickSameCurcuitBreakerSetViewHolder) holder;
            holder1.inverterIdTextView.setText(addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList.get(i).inverterId);
            holder1.bcIdTextView.setText(addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList.get(i).bcId);
        }

        // A new listener replaces the old one on every bind, so a recycled card never keeps a
        // listener from its previous row. The listener reads the position from the captured holder
        // when Yes is pressed, not from i, so a card that has moved since binding reports its
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The builder uses the context of the view's root rather than the item view
                // directly; the dialog needs a context that can host a window.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                builder.setMessage("Please confirm that this Set is connected to the same circuit breaker as the new Expansion Set you are adding. Are you sure you want to proceed?");
                // With the dialog not cancelable, back presses and outside taps do not dismiss it,
                // so the user must answer Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A fresh instance is created for each Yes and used only for its
                                // writeData call below; no state is carried over between taps.
                                AddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree mAddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree = new AddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree();

                                // The adapter position is turned into a zero-padded two-digit
                                // string, for example position 7 becomes "07" and position 12
                                // becomes "12". Only positions 0 to 31 are mapped. Any other
                                // position, including RecyclerView.NO_POSITION (-1) for a card
                                // already removed from the adapter, matches no case and leaves the
                                // previous value in the shared field unchanged.
                                switch(holder.getAdapterPosition()){
                                    case 0: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "00";
                                        break;
                                    case 1: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "01";
                                        break;
                                    case 2: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "02";
                                        break;
                                    case 3: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "03";
                                        break;
                                    case 4: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "04";
                                        break;
                                    case 5: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "05";
                                        break;
                                    case 6: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "06";
                                        break;
                                    case 7: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "07";
                                        break;
                                    case 8: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "08";
                                        break;
                                    case 9: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "09";
                                        break;
                                    case 10: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "10";
                                        break;
                                    case 11: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "11";
                                        break;
                                    case 12: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "12";
                                        break;
                                    case 13: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "13";
                                        break;
                                    case 14: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "14";
                                        break;
                                    case 15: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "15";
                                        break;
                                    case 16: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "16";
                                        break;
                                    case 17: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "17";
                                        break;
                                    case 18: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "18";
                                        break;
                                    case 19: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "19";
                                        break;
                                    case 20: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "20";
                                        break;
                                    case 21: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "21";
                                        break;
                                    case 22: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "22";
                                        break;
                                    case 23: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "23";
                                        break;
                                    case 24: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "24";
                                        break;
                                    case 25: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "25";
                                        break;
                                    case 26: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "26";
                                        break;
                                    case 27: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "27";
                                        break;
                                    case 28: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "28";
                                        break;
                                    case 29: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "29";
                                        break;
                                    case 30: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "30";
                                        break;
                                    case 31: Constants.getInstance().modifingWhichSwitchForAddExpansionSetInverterOnlyPickSameCircuitBreaker = "31";
                                        break;
                                }

                                // This runs after the switch, so the shared Constants field
                                // already holds this card's code when writeData is called. Adding
                                // the char '\r' to the String gives the command text ending in a
                                // carriage return.
                                mAddExpansionSetInverterOnlyPickSameCircuitBreakerSetLegionThree.writeData(view.getRootView().getContext(),"get number inverters" + '\r');
                                // The dialog is closed only after the command has been handed to
                                // writeData, on the same click.
                                dialog.cancel();
                            }
                        });

                // Declining only closes the dialog: no Constants field is set and no command is
                // written.
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // The dialog is rebuilt on every tap, because a new builder is made inside the
                // click listener.
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


    }

    /**
     * The count is read from the list on every call, so an empty list shows no cards and a null
     * list would throw here.
     */
    @Override
    public int getItemCount() {
        return addExpansionSetInverterOnlyPickSameCircuitBreakerSetObjLegionThreeList.size();
    }

    /**
     * The returned id is the current clock time in milliseconds, and the position is ignored. Two
     * calls for the same row can therefore return different values.
     */
    @Override
    public long getItemId(int postion) {
        return (long) System.currentTimeMillis();
    }


    /**
     * The holder looks up the card and its two text views once, when it is created. Binding then
     * only sets text and the click listener.
     */
    public static class addExpansionSetInverterOnlyPickSameCurcuitBreakerSetViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView inverterIdTextView;
        TextView bcIdTextView;

        public addExpansionSetInverterOnlyPickSameCurcuitBreakerSetViewHolder(View itemView) {
            super(itemView);

            cv = itemView.findViewById(R.id.addexpansionset_inverteronly_picksamecircuitbreaker_cv);
            inverterIdTextView = itemView.findViewById(R.id.textview_addexpansionset_inverteronly_picksamecircuitbreaker_inverterid_legionthree);
            bcIdTextView = itemView.findViewById(R.id.textview_addexpansionset_inverteronly_picksamecircuitbreaker_bcid_legionthree);

        }
    }
}
