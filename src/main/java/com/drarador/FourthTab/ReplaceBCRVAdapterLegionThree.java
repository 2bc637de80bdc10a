/*
 * Lists inverter and BC ID pairs as cards and turns a tap on a card into a BC ID request for that
 * card's slot. onCreateViewHolder inflates the same card layout for every row. onBindViewHolder
 * fills the card's two text views from the list entry at that position and attaches a click
 * listener. The click opens a confirmation dialog that only Yes or No can close. Yes maps the
 * card's current adapter position, 0 to 31, to a two-digit slot string, stores it in the shared
 * Constants singleton, then sends a "get bcid" command through ReplaceBCActivity.writeData; No
 * just closes the dialog.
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

import com.drarador.Model.Constants;
import com.drarador.R;
import com.zentri.zentri_ble_command.ZentriOSBLEManager;

import java.util.List;

public class ReplaceBCRVAdapterLegionThree extends RecyclerView.Adapter{

    /**
     * Holds the card and its two ID text views, which are looked up once when a card is inflated;
     * RecyclerView reuses the holder for other rows, so each bind only has to set text.
     */
    public static class replaceBCViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView inverterIdTextView;
        TextView bcIdTextView;

        public replaceBCViewHolder(View itemView){
            super(itemView);
            cv = itemView.findViewById(R.id.replace_bc_cv);
            inverterIdTextView = itemView.findViewById(R.id.textview_replace_bc_inverterid_legionthree);
            bcIdTextView = itemView.findViewById(R.id.textview_replace_bc_bcid_legionthree);
        }
    }

    /**
     * Rows to display, kept by reference rather than copied, so changes the caller makes appear
     * once the RecyclerView is notified; positions index straight into this list, so it must not
     * shrink without notifying the adapter.
     */
    List<ReplaceBCObjWithBCLegionThree> replaceBCObjWithBCLegionThreeList;
    public ZentriOSBLEManager mZentriOSBLEManager;

    /**
     * Both arguments are stored as given with no checks; a null list is not caught here and only
     * fails once getItemCount or a bind reads it.
     */
    public ReplaceBCRVAdapterLegionThree(List<ReplaceBCObjWithBCLegionThree> replaceBCObjWithBCLegionThreeList, ZentriOSBLEManager mZentriOSBLEManager){
        this.replaceBCObjWithBCLegionThreeList = replaceBCObjWithBCLegionThreeList;
        this.mZentriOSBLEManager = mZentriOSBLEManager;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The view type i is ignored, so every row gets the same card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        // Inflating with attachToRoot false lets the parent supply the layout params while
        // RecyclerView attaches the view itself; attaching it here would give RecyclerView a child
        // that already has a parent, which it rejects.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.replace_bc_cardview, viewGroup, false);
        return new replaceBCViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position){
        // onCreateViewHolder only builds replaceBCViewHolder, so this check passes for every
        // holder this adapter creates; the click listener below is set outside it and is attached
        // either way.
        if(holder instanceof replaceBCViewHolder){
            final replaceBCViewHolder replaceBCViewHolder = (replaceBCViewHolder)holder;
            // position lies within 0 to getItemCount() minus one; the entry's two ID strings are
            // shown exactly as stored, with no formatting.
            replaceBCViewHolder.inverterIdTextView.setText(replaceBCObjWithBCLegionThreeList.get(position).inverterId);
            replaceBCViewHolder.bcIdTextView.setText(replaceBCObjWithBCLegionThreeList.get(position).bcId);
        }

        // A fresh listener is set on every bind and replaces the one left from the row this
        // recycled view showed before, so a click always acts on the row currently bound.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view)
            {
                // The root view's context serves both the dialog builder and, on Yes, the
                // writeData call.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                builder.setMessage("Replace Battery Commander function is used to replace an existing Battery Commander that is currently setup in your Legion Solar system with a new or different Battery Commander. This function is typically used to replace a known defective Battery Commander. Disconnect the Battery Commander that matches the Battery Commander ID that you’ve just selected and swap in the Battery Commander in your Legion Solar system. Make all the necessary hardware connections to your new Battery Commander and note the new Battery Commander ID before proceeding. Are you ready to proceed?");
                // With cancelable false, a back press or a tap outside does not dismiss the
                // dialog, so it only closes through the Yes or No handlers.
                builder.setCancelable(false);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // The position is read with getAdapterPosition when Yes is tapped, not taken
                    // from the position captured at bind time, so a row that has moved since it
                    // was bound still maps to its current slot. Position p from 0 to 31 becomes p
                    // written with two digits: position 3 stores "03" and writes "get bcid 03\r".
                    // Any other value, including -1 (RecyclerView.NO_POSITION) when the holder has
                    // no adapter position, matches no case, so nothing is stored or sent.
                    public void onClick(DialogInterface dialog, int id){
                        // Remember the selected slot and request its BC ID
                        switch(holder.getAdapterPosition()){
                            case 0:
                                // The slot goes into one field of the shared Constants singleton,
                                // which each Yes overwrites. It is set before writeData runs, so
                                // the field already names the requested slot when the command goes
                                // out.
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "00";
                                // Each command ends in a carriage return, and the slot number
                                // inside it is the same two-digit string just stored.
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 00\r");
                                break;
                            case 1:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "01";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 01\r");
                                break;
                            case 2:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "02";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 02\r");
                                break;
                            case 3:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "03";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 03\r");
                                break;
                            case 4:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "04";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 04\r");
                                break;
                            case 5:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "05";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 05\r");
                                break;
                            case 6:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "06";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 06\r");
                                break;
                            case 7:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "07";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 07\r");
                                break;
                            case 8:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "08";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 08\r");
                                break;
                            case 9:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "09";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 09\r");
                                break;
                            case 10:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "10";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 10\r");
                                break;
                            case 11:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "11";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 11\r");
                                break;
                            case 12:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "12";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 12\r");
                                break;
                            case 13:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "13";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 13\r");
                                break;
                            case 14:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "14";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 14\r");
                                break;
                            case 15:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "15";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 15\r");
                                break;
                            case 16:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "16";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 16\r");
                                break;
                            case 17:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "17";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 17\r");
                                break;
                            case 18:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "18";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 18\r");
                                break;
                            case 19:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "19";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 19\r");
                                break;
                            case 20:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "20";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 20\r");
                                break;
                            case 21:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "21";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 21\r");
                                break;
                            case 22:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "22";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 22\r");
                                break;
                            case 23:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "23";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 23\r");
                                break;
                            case 24:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "24";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 24\r");
                                break;
                            case 25:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "25";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 25\r");
                                break;
                            case 26:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "26";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 26\r");
                                break;
                            case 27:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "27";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 27\r");
                                break;
                            case 28:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "28";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 28\r");
                                break;
                            case 29:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "29";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 29\r");
                                break;
                            case 30:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "30";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 30\r");
                                break;
                            // Slot 31 is the last case. With more than 32 rows, the extra cards
                            // still open the dialog, but their Yes stores and sends nothing.
                            case 31:
                                Constants.getInstance().modifingWhichSwitchForReplaceBC = "31";
                                ReplaceBCActivity.writeData(view.getRootView().getContext(), "get bcid 31\r");
                                break;
                        }
                        // cancel() runs after the switch whatever the position, so Yes closes the
                        // dialog whether or not a command was sent.
                        dialog.cancel();
                    }
                });

                // No only closes the dialog: nothing is stored in Constants and no command is
                // sent.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                // A new dialog is built and shown on every click; the builder itself is never
                // reused.
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public int getItemCount(){
        // The count is the list's size at the moment of each call, so it follows changes made to
        // the shared list.
        return replaceBCObjWithBCLegionThreeList.size();
    }

    @Override
    public long getItemId(int position) {
        return System.currentTimeMillis();
    }

}
