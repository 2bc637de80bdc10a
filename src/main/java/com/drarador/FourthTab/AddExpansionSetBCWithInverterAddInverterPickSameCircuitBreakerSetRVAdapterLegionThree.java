/*
 * Shows a list of candidate sets, one card each with an inverter ID and a bc ID, and lets the user
 * pick the set that shares a circuit breaker with the newly added one. The adapter reads its rows
 * straight from the list passed to its constructor, and the nested view holder caches each card's
 * two text views. Tapping a card opens a confirmation dialog. On Yes, the row's position is
 * written as a two-digit code into a field of the shared Constants singleton, and only then is a
 * "get number inverters" command passed to writeData on a new
 * AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree. On No, the dialog
 * just closes.
 */
package com.drarador.FourthTab;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarador.Model.Constants;
import com.drarador.R;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.List;

/**
 * Every row uses the same view type and the same holder class, built in onCreateViewHolder.
 */
public class AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetRVAdapterLegionThree extends RecyclerView.Adapter {
    String TAG = "AddExpansionSetBCWithInverter adapter";
    public ZentriOSBLEManager mZentriOSBLEManager;
    /**
     * The adapter holds the caller's list object itself, not a copy, so getItemCount and
     * onBindViewHolder always read whatever that list contains at the moment.
     */
    List<AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThree> addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList;

    /**
     * Both arguments are stored as given, with no null checks; a null list would fail only later,
     * on the first getItemCount call.
     */
    public AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetRVAdapterLegionThree(List<AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThree> addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThrees, ZentriOSBLEManager mZentriOSBLEManager) {
        this.addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList = addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThrees;
        this.mZentriOSBLEManager = mZentriOSBLEManager;
    }

    /**
     * Only defers to the base class, with no setup of its own when the adapter is attached.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself. The
        // parent is passed only so the card's layout parameters are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.
                add_expansionset_bcwithinveter_picksamecircuitbreaker_cardview, parent, false);
        addExpansionSetBCWithInverterPickSameCircuitBreakerSetViewHolder pvh = new addExpansionSetBCWithInverterPickSameCircuitBreakerSetViewHolder(v);
        return pvh;
    }

    /**
     * Runs each time a position comes into view, including when a recycled holder is reused for a
     * different row, so both the texts and the click listener are reassigned on every call.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int i) {
        // set the inverterID and bcID
        if (holder instanceof addExpansionSetBCWithInverterPickSameCircuitBreakerSetViewHolder) {
            // onCreateViewHolder only ever creates this holder type, so the cast succeeds for
            // every row this adapter makes.
            addExpansionSetBCWithInverterPickSameCircuitBreakerSetViewHolder ivh = (addExpansionSetBCWithInverterPickSameCircuitBreakerSetViewHolder) holder;

            // The index comes straight from the bind call; for example, i = 3 shows the fourth
            // list entry's inverterId and bcId.
            ivh.inverterIdTextView.setText(addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList.get(i).inverterId);
            ivh.bcIdTextView.setText(addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList.get(i).bcId);
        }

        // Setting a new listener replaces any listener left over from the holder's previous row,
        // so a tap always acts on the row currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the context of the tapped row's root view, looked up at
                // tap time.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getRootView().getContext());

                builder.setMessage("Are you sure this set is in the same circuit break with the new added one? Are you sure you want to proceed?");

                // With cancelable set to false, back presses and taps outside do not close the
                // dialog, so it ends only through Yes or No.
                builder.setCancelable(false);

                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A new instance is created on every Yes and is used only for the
                                // writeData call below.
                                AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree = new AddExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree();
                                // the two-digit switch code is the row position
                                switch (holder.getAdapterPosition()){
                                    // The position is read when Yes is pressed, not when the row
                                    // was bound, so it reflects the row's current place in the
                                    // adapter. Positions 0 to 31 map to "00" through "31"; for
                                    // example, 7 gives "07". Any other value, including
                                    // RecyclerView.NO_POSITION (-1) for a row no longer in the
                                    // adapter, matches no case, and the shared field keeps its
                                    // earlier value.
                                    case 0:
                                        // The code is stored on the Constants singleton, so the
                                        // choice stays available after this dialog and adapter are
                                        // gone.
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "00";
                                        break;
                                    case 1:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "01";
                                        break;
                                    case 2:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "02";
                                        break;
                                    case 3:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "03";
                                        break;
                                    case 4:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "04";
                                        break;
                                    case 5:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "05";
                                        break;
                                    case 6:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "06";
                                        break;
                                    case 7:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "07";
                                        break;
                                    case 8:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "08";
                                        break;
                                    case 9:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "09";
                                        break;
                                    // From 10 onward the position already has two digits, so the
                                    // code is just the position written out, e.g. 12 gives "12".
                                    case 10:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "10";
                                        break;
                                    case 11:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "11";
                                        break;
                                    case 12:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "12";
                                        break;
                                    case 13:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "13";
                                        break;
                                    case 14:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "14";
                                        break;
                                    case 15:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "15";
                                        break;
                                    case 16:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "16";
                                        break;
                                    case 17:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "17";
                                        break;
                                    case 18:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "18";
                                        break;
                                    case 19:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "19";
                                        break;
                                    case 20:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "20";
                                        break;
                                    case 21:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "21";
                                        break;
                                    case 22:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "22";
                                        break;
                                    case 23:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "23";
                                        break;
                                    case 24:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "24";
                                        break;
                                    case 25:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "25";
                                        break;
                                    case 26:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "26";
                                        break;
                                    case 27:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "27";
                                        break;
                                    case 28:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "28";
                                        break;
                                    case 29:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "29";
                                        break;
                                    case 30:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "30";
                                        break;
                                    // 31 is the highest position handled, and the switch has no
                                    // default branch.
                                    case 31:
                                        Constants.getInstance().modifingWhichSwitchForAddExpansionSetBCWithInverterPickSameCircuitBreaker = "31";
                                        break;
                                }

                                // This runs after the switch, so the singleton field already holds
                                // this row's code when the command is sent. The command text ends
                                // with a carriage return, and the context is the root-view context
                                // of the row that was clicked.
                                addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetLegionThree.writeData(v.getRootView().getContext(), "get number inverters" + "\r");
                                // Closes the dialog once the command has been handed to writeData.
                                dialog.cancel();
                            }
                        });

                // No sends nothing and leaves the shared switch code as it was.
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });

                // The dialog is built only after both buttons are set, and it does not appear
                // until show is called.
                AlertDialog alert = builder.create();

                alert.show();
            }

        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, so no holders are created or bound.
        return addExpansionSetBCWithInverterAddInverterPickSameCircuitBreakerSetObjLegionThreeList.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the current clock time in milliseconds instead of a value tied to the position,
        // so two calls for the same row can return different IDs.
        return System.currentTimeMillis();
    }

    /**
     * The holder is a static nested class, so it keeps no reference to the adapter and only caches
     * views from one inflated card.
     */
    public static class addExpansionSetBCWithInverterPickSameCircuitBreakerSetViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView inverterIdTextView;
        TextView bcIdTextView;

        /**
         * The three lookups run once per inflated card, so binding a recycled holder reuses them
         * instead of searching the layout again. findViewById returns null for any ID the inflated
         * layout does not contain.
         */
        public addExpansionSetBCWithInverterPickSameCircuitBreakerSetViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.addexpansionset_bcwithinverter_picksamecircuitbreaker_cv);
            inverterIdTextView = itemView.findViewById(R.id.textview_addexpansionset_bcwithinverter_picksamecircuitbreaker_inverterid_legionthree);
            bcIdTextView = itemView.findViewById(R.id.textview_addexpansionset_bcwithinverter_picksamecircuitbreaker_bcid_legionthree);
        }
    }
}
