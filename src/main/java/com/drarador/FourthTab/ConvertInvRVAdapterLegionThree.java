/*
 * Shows one card per inverter entry with its BC ID and, after the user confirms a tap, asks the
 * connected device for the BC ID of that row's slot. Each entry is a
 * ConvertInvObjWithBCLegionThree, whose constructor turns an empty bcId into "N/A", so a card
 * never shows a blank BC ID. RecyclerView inflates a card into a convertInvViewHolder, and binding
 * fills its two text views and attaches a click listener that opens a Yes/No dialog. On Yes, the
 * row's current position (0 to 31) becomes a two-digit slot string, which is stored in the
 * Constants singleton's modifingWhichSwitchForReplaceBC field and then sent through
 * ConvertInverterActivity.writeData as a "get bcid" command.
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

//
// This class is part of Convert inverter process for Legion Three
//

public class ConvertInvRVAdapterLegionThree extends RecyclerView.Adapter {

    /**
     * Kept by reference, not copied. getItemCount and onBindViewHolder read the caller's list as
     * it stands at each call.
     */
    List<ConvertInvObjWithBCLegionThree> convertInvObjWithBCLegionThreeList;
    public ZentriOSBLEManager mZentriOSBLEManager;

    //instantiate object list passed in, for binding each view
    public ConvertInvRVAdapterLegionThree(List<ConvertInvObjWithBCLegionThree> convertInvObjWithBCLegionThreeList, ZentriOSBLEManager mZentriOSBLEManager){
        this.convertInvObjWithBCLegionThreeList = convertInvObjWithBCLegionThreeList;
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
        // attachToRoot is false because RecyclerView attaches the card itself. The parent is
        // passed only so the card's layout params are resolved against the list.
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.convert_inv_cardview,parent, false);
        // One holder type serves every row, so viewType is ignored, and holders made here always
        // pass the instanceof test during binding.
        convertInvViewHolder convertInvViewHolder = new convertInvViewHolder(view);
        return convertInvViewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int i) {

        // The cast is needed because the adapter is declared without a type parameter. The texts
        // come from the bound index i, while the tap handler reads the position again later.
        if (holder instanceof convertInvViewHolder) {
            final convertInvViewHolder convertInvViewHolder = (convertInvViewHolder) holder;

            // A null inverterId is not replaced here; only bcId gets the "N/A" default in the
            // entry's constructor.
            convertInvViewHolder.inverterIdTextView.setText(convertInvObjWithBCLegionThreeList.get(i).inverterId);

            // An entry built with an empty bcId shows "N/A" here. A null bcId could never reach
            // this line, because the constructor's bcId.equals call would already have thrown.
            convertInvViewHolder.bcIdTextView.setText(convertInvObjWithBCLegionThreeList.get(i).bcId);
        }

        // The listener is replaced on each bind, so a recycled card acts for the row it currently
        // shows, not the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The dialog and the later writeData calls share the context taken from the tapped
                // view's root.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                builder.setMessage("Convert MI to Inv+BC is an advanced feature, please prepare your new Battery Commander ID, Are you ready to proceed?");
                // Not cancelable, so only the Yes or No buttons close the dialog; a back press or
                // an outside tap does not.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Uses the position when Yes is pressed rather than the bound i,
                                // so a row that moved after binding still sends its current slot.
                                // Positions 0 to 31 map to their zero-padded two-digit number. For
                                // example, position 12 stores "12" and writes "get bcid 12" plus a
                                // carriage return. A position of 32 or more, or
                                // RecyclerView.NO_POSITION (-1) for a holder that has left the
                                // layout, falls through every case and nothing is stored or
                                // written.
                                switch (holder.getAdapterPosition()) {
                                    case 0:
                                        // The slot string is written to the shared Constants field
                                        // before the command goes out, so the field already names
                                        // this row when writeData runs.
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "00";
                                        // Adding '\r' to the String appends a carriage return
                                        // character, because once the left operand is a String the
                                        // char is added as text, not as a number.
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 00" + '\r');
                                        break;
                                    case 1:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "01";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 01" + '\r');
                                        break;
                                    case 2:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "02";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 02" + '\r');
                                        break;
                                    case 3:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "03";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 03" + '\r');
                                        break;
                                    case 4:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "04";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 04" + '\r');
                                        break;
                                    case 5:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "05";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 05" + '\r');
                                        break;
                                    case 6:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "06";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 06" + '\r');
                                        break;
                                    case 7:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "07";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 07" + '\r');
                                        break;
                                    case 8:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "08";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 08" + '\r');
                                        break;
                                    case 9:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "09";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 09" + '\r');
                                        break;
                                    case 10:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "10";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 10" + '\r');
                                        break;
                                    case 11:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "11";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 11" + '\r');
                                        break;
                                    case 12:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "12";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 12" + '\r');
                                        break;
                                    case 13:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "13";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 13" + '\r');
                                        break;
                                    case 14:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "14";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 14" + '\r');
                                        break;
                                    case 15:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "15";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 15" + '\r');
                                        break;
                                    case 16:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "16";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 16" + '\r');
                                        break;
                                    case 17:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "17";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 17" + '\r');
                                        break;
                                    case 18:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "18";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 18" + '\r');
                                        break;
                                    case 19:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "19";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 19" + '\r');
                                        break;
                                    case 20:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "20";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 20" + '\r');
                                        break;
                                    case 21:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "21";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 21" + '\r');
                                        break;
                                    case 22:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "22";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 22" + '\r');
                                        break;
                                    case 23:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "23";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 23" + '\r');
                                        break;
                                    case 24:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "24";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 24" + '\r');
                                        break;
                                    case 25:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "25";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 25" + '\r');
                                        break;
                                    case 26:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "26";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 26" + '\r');
                                        break;
                                    case 27:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "27";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 27" + '\r');
                                        break;
                                    case 28:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "28";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 28" + '\r');
                                        break;
                                    case 29:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "29";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 29" + '\r');
                                        break;
                                    case 30:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "30";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 30" + '\r');
                                        break;
                                    case 31:
                                        Constants.getInstance().modifingWhichSwitchForReplaceBC = "31";
                                        ConvertInverterActivity.writeData(view.getRootView().getContext(), "get bcid 31" + '\r');
                                        break;
                                }
                                // Reached whether or not a case matched, so Yes always closes the
                                // dialog, even for a position with no case.
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining stores nothing in Constants and sends no command.
                                dialog.cancel();
                            }
                        });
                // A fresh dialog is created and shown on each tap; an earlier dialog is not
                // reused.
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // The number of cards equals the list size when RecyclerView asks. With an empty list no
        // card exists, so the dialog cannot be reached.
        return convertInvObjWithBCLegionThreeList.size();
    }

    @Override
    public long getItemId(int i) {
        return System.currentTimeMillis();
    }

    /**
     * Caches the card's view lookups, done once at inflation, so each later bind only sets text.
     */
    public static class convertInvViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView inverterIdTextView;
        TextView bcIdTextView;

        public convertInvViewHolder(@NonNull View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.convert_inv_cv);
            // These IDs must be present in convert_inv_cardview. If one is missing, findViewById
            // returns null and the matching setText call in onBindViewHolder throws
            // NullPointerException.
            inverterIdTextView = itemView.findViewById(R.id.textview_convert_inv_inverterid_legionthree);
            bcIdTextView = itemView.findViewById(R.id.textview_convert_inv_bcid_legionthree);

        }
    }
}
