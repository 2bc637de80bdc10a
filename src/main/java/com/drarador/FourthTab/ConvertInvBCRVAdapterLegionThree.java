/*
 * Shows one card per Inv+BC entry and, after the user confirms a tap, asks the connected device
 * for the inverter ID of that row's slot. RecyclerView calls onCreateViewHolder to inflate a card
 * and build a convertInvBCViewHolder, then onBindViewHolder to copy the entry's inverterId and
 * bcId into it and attach a click listener. The listener opens a Yes/No dialog. On Yes, the row's
 * current position (0 to 31) becomes a two-digit slot string, which is stored in the Constants
 * singleton's modifingWhichSwitchForReplaceInverter field and then sent through
 * ConvertInvBCActivity.writeData as a "get inverterid" command. The list and the BLE manager come
 * from the constructor and are kept by reference.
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
 * Raw RecyclerView.Adapter with no type parameter, so the framework hands back the base ViewHolder
 * type, and binding has to cast it to convertInvBCViewHolder before it can reach the text views.
 */
public class ConvertInvBCRVAdapterLegionThree extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied. Changes the caller makes to this list are what getItemCount
     * and onBindViewHolder read once the adapter is notified.
     */
    List<ConvertInvBCObjWithBCLegionThree> convertInvBCObjLegionThreeList;
    public ZentriOSBLEManager mZentriOSBLEManager;

    //instantiate object list passed in, for binding each view
    public ConvertInvBCRVAdapterLegionThree(List<ConvertInvBCObjWithBCLegionThree> convertInvBCObjLegionThreeList, ZentriOSBLEManager mZentriOSBLEManager){
        this.convertInvBCObjLegionThreeList = convertInvBCObjLegionThreeList;
        this.mZentriOSBLEManager = mZentriOSBLEManager;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to itself. Passing parent
        // still lets the card's root layout params be resolved against the list.
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.convert_invbc_cardview,parent, false);
        // Every view type gets the same holder, so viewType is ignored, and any holder made here
        // passes the instanceof check in onBindViewHolder.
        convertInvBCViewHolder convertInvBCViewHolder = new convertInvBCViewHolder(view);
        return convertInvBCViewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int i) {

        // Guard needed because of the raw adapter type. The texts come from the item at the bound
        // index i, while the click handler below reads the row's position again when it is tapped.
        if (holder instanceof convertInvBCViewHolder) {
            final convertInvBCViewHolder convertInvBCViewHolder = (convertInvBCViewHolder) holder;

            // Both texts come from the same list element. The layout manager only binds indexes
            // below getItemCount(), so get(i) stays inside the list while its size is unchanged.
            convertInvBCViewHolder.inverterIdTextView.setText(convertInvBCObjLegionThreeList.get(i).inverterId);
            convertInvBCViewHolder.bcIdTextView.setText(convertInvBCObjLegionThreeList.get(i).bcId);
        }

        // A new listener is set on every bind and replaces the old one, so a recycled card never
        // keeps the action of the row it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The root view's context is used both for this dialog and for the writeData calls
                // below, so they share one context.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                builder.setMessage("Are you sure you want to convert this Inv+BC set to Inv set?");
                // Not cancelable: a back press or an outside tap does not close it, so the dialog
                // ends only through Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                new ConvertInvBCActivity();

                                // Uses the position at the moment Yes is pressed, not the bound i,
                                // so a row that moved after binding still sends its current slot.
                                // Positions 0 to 31 each map to their zero-padded two-digit
                                // number. For example, position 7 stores "07" and writes "get
                                // inverterid 07" plus a carriage return. A position above 31, or
                                // RecyclerView.NO_POSITION (-1) when the holder has left the
                                // layout, matches no case, so nothing is stored or sent.
                                switch (holder.getAdapterPosition()) {
                                    case 0:
                                        // The slot string is stored in the shared Constants
                                        // instance before the command is written, so the field
                                        // already holds this row's index when writeData starts.
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "00";
                                        // Adding the char '\r' to a String appends the carriage
                                        // return character itself, not its numeric code, because
                                        // the left operand is already a String.
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 00" + '\r');
                                        break;
                                    case 1:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "01";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 01" + '\r');
                                        break;
                                    case 2:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "02";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 02" + '\r');
                                        break;
                                    case 3:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "03";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 03" + '\r');
                                        break;
                                    case 4:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "04";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 04" + '\r');
                                        break;
                                    case 5:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "05";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 05" + '\r');
                                        break;
                                    case 6:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "06";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 06" + '\r');
                                        break;
                                    case 7:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "07";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 07" + '\r');
                                        break;
                                    case 8:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "08";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 08" + '\r');
                                        break;
                                    case 9:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "09";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 09" + '\r');
                                        break;
                                    case 10:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "10";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 10" + '\r');
                                        break;
                                    case 11:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "11";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 11" + '\r');
                                        break;
                                    case 12:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "12";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 12" + '\r');
                                        break;
                                    case 13:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "13";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 13" + '\r');
                                        break;
                                    case 14:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "14";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 14" + '\r');
                                        break;
                                    case 15:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "15";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 15" + '\r');
                                        break;
                                    case 16:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "16";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 16" + '\r');
                                        break;
                                    case 17:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "17";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 17" + '\r');
                                        break;
                                    case 18:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "18";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 18" + '\r');
                                        break;
                                    case 19:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "19";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 19" + '\r');
                                        break;
                                    case 20:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "20";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 20" + '\r');
                                        break;
                                    case 21:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "21";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 21" + '\r');
                                        break;
                                    case 22:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "22";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 22" + '\r');
                                        break;
                                    case 23:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "23";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 23" + '\r');
                                        break;
                                    case 24:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "24";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 24" + '\r');
                                        break;
                                    case 25:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "25";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 25" + '\r');
                                        break;
                                    case 26:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "26";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 26" + '\r');
                                        break;
                                    case 27:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "27";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 27" + '\r');
                                        break;
                                    case 28:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "28";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 28" + '\r');
                                        break;
                                    case 29:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "29";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 29" + '\r');
                                        break;
                                    case 30:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "30";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 30" + '\r');
                                        break;
                                    case 31:
                                        Constants.getInstance().modifingWhichSwitchForReplaceInverter = "31";
                                        ConvertInvBCActivity.writeData(view.getRootView().getContext(), "get inverterid 31" + '\r');
                                        break;
                                }
                                // Runs after the switch whether or not a case matched, so the
                                // dialog closes even when no command was sent.
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No leaves the Constants field unchanged and writes nothing to
                                // the device.
                                dialog.cancel();
                            }
                        });
                // A new dialog is built and shown on each tap; nothing from an earlier tap is
                // reused.
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size. An empty list shows no cards, so no dialog can
        // open.
        return convertInvBCObjLegionThreeList.size();
    }

    @Override
    public long getItemId(int i) {
        return System.currentTimeMillis();
    }

    /**
     * Holds the card's views, looked up once when the card is inflated, so later binds reuse them
     * instead of searching the view tree again.
     */
    public static class convertInvBCViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView inverterIdTextView;
        TextView bcIdTextView;

        public convertInvBCViewHolder(@NonNull View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.convert_invbc_cv);
            // These IDs must exist in convert_invbc_cardview. Otherwise findViewById returns null
            // and the setText calls in onBindViewHolder throw NullPointerException.
            inverterIdTextView = itemView.findViewById(R.id.textview_convert_invbc_inverterid_legionthree);
            bcIdTextView = itemView.findViewById(R.id.textview_convert_invbc_bcid_legionthree);
        }
    }
}
