/*
 * Lists inverter and BC ID pairs as cards and turns a tap on a card into an inverter ID request
 * for that card's slot. Rows come from ReplaceInverterObjWithBCLegionThree, so an empty BC ID
 * already reads "N/A". onCreateViewHolder inflates one card layout for every row, and
 * onBindViewHolder fills its two text views and attaches a click listener. The click opens a
 * confirmation dialog that only Yes or No can close. Yes maps the card's current adapter position,
 * 0 to 31, to a two-digit slot string, records it in the shared Constants singleton, then sends a
 * "get inverterid" command through ReplaceInverterActivity.writeData; No just closes the dialog.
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

public class ReplaceInverterRVAdapterLegionThree extends RecyclerView.Adapter {
    String TAG = "Replace InverterRVAdapter";

    /**
     * Holds the card and its two ID text views, found once per inflated card so that later binds
     * of recycled cards only change text.
     */
    public static class replaceInverterViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView inverterIdTextView;
        TextView bcIdTextView;

        public replaceInverterViewHolder(View itemView){
            super(itemView);
            cv = itemView.findViewById(R.id.replace_inverter_cv);
            inverterIdTextView = itemView.findViewById(R.id.textview_replace_inverter_inverterid_legionthree);
            bcIdTextView = itemView.findViewById(R.id.textview_replace_inverter_bcid_legionthree);
        }
    }

    /**
     * Rows to display, held by reference rather than copied; positions index directly into this
     * list, so the RecyclerView must be notified before it shrinks. Each entry's bcId is never an
     * empty string, because the row constructor swaps an empty one for "N/A".
     */
    List<ReplaceInverterObjWithBCLegionThree> replaceInverterObjLegionThreeList;
    public ZentriOSBLEManager mZentriOSBLEManager;

    /**
     * Both arguments are stored without checks; a null list is only noticed when getItemCount or a
     * bind first reads it.
     */
    public ReplaceInverterRVAdapterLegionThree(List<ReplaceInverterObjWithBCLegionThree> replaceInverterObjLegionThreeList, ZentriOSBLEManager mZentriOSBLEManager){
        this.replaceInverterObjLegionThreeList = replaceInverterObjLegionThreeList;
        this.mZentriOSBLEManager = mZentriOSBLEManager;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView){
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The view type i is not used, so every row shares the same card layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        // attachToRoot is false so the parent's layout params apply while RecyclerView stays in
        // charge of adding the view; adding it here would leave RecyclerView a child that already
        // has a parent.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.replace_inverter_cardview, viewGroup, false);
        return new replaceInverterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position){
        // Only replaceInverterViewHolder is ever created by onCreateViewHolder, so this test holds
        // for every holder here; the click listener is set outside it regardless.
        if(holder instanceof replaceInverterViewHolder){
            final replaceInverterViewHolder replaceInverterViewHolder = (replaceInverterViewHolder)holder;
            // position is within 0 to getItemCount() minus one. For a row built with an empty BC
            // ID, the second text view shows "N/A".
            replaceInverterViewHolder.inverterIdTextView.setText(replaceInverterObjLegionThreeList.get(position).inverterId);
            replaceInverterViewHolder.bcIdTextView.setText(replaceInverterObjLegionThreeList.get(position).bcId);
        }

        // Each bind sets a new listener, replacing whatever listener the recycled view carried for
        // its previous row, so a tap always refers to the row bound now.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view)
            {
                // The root view's context backs both the dialog and, on Yes, the writeData call.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getRootView().getContext());
                builder.setMessage("Replace Inverter function is used to replace an existing Inverter that is currently setup in your Legion Solar system with a new or different Inverter. This function is typically used to replace a known defective Inverter. Disconnect the Inverter that matches the Inverter ID that you’ve just selected and swap in the Inverter in your Legion Solar system. Make all the necessary hardware connections to your new Inverter and note the new Inverter ID before proceeding. Are you ready to proceed?");
                // Not cancelable, so back presses and taps outside are ignored; the dialog closes
                // only through Yes or No.
                builder.setCancelable(false);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    // The slot comes from getAdapterPosition at the moment Yes is pressed rather
                    // than from the bind-time position, so it follows a row that has moved since
                    // binding. Position p from 0 to 31 becomes p in two digits: position 5 stores
                    // "05" and sends "get inverterid 05\r". Any other value, such as -1
                    // (RecyclerView.NO_POSITION) for a holder with no adapter position, hits no
                    // case and nothing is stored or sent.
                    public void onClick(DialogInterface dialog, int id){
                        new ReplaceInverterActivity();
                        // Remember the selected slot and request its inverter ID
                        switch(holder.getAdapterPosition()){
                            case 0:
                                // One shared field in the Constants singleton holds the chosen
                                // slot, and every Yes overwrites it. It is assigned before
                                // writeData, so it already names the requested slot by the time
                                // the command is sent.
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "00";
                                // The command carries the same two-digit slot just stored and ends
                                // in a carriage return.
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 00\r");
                                break;
                            case 1:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "01";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 01\r");
                                break;
                            case 2:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "02";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 02\r");
                                break;
                            case 3:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "03";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 03\r");
                                break;
                            case 4:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "04";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 04\r");
                                break;
                            case 5:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "05";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 05\r");
                                break;
                            case 6:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "06";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 06\r");
                                break;
                            case 7:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "07";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 07\r");
                                break;
                            case 8:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "08";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 08\r");
                                break;
                            case 9:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "09";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 09\r");
                                break;
                            case 10:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "10";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 10\r");
                                break;
                            case 11:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "11";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 11\r");
                                break;
                            case 12:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "12";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 12\r");
                                break;
                            case 13:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "13";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 13\r");
                                break;
                            case 14:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "14";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 14\r");
                                break;
                            case 15:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "15";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 15\r");
                                break;
                            case 16:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "16";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 16\r");
                                break;
                            case 17:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "17";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 17\r");
                                break;
                            case 18:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "18";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 18\r");
                                break;
                            case 19:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "19";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 19\r");
                                break;
                            case 20:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "20";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 20\r");
                                break;
                            case 21:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "21";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 21\r");
                                break;
                            case 22:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "22";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 22\r");
                                break;
                            case 23:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "23";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 23\r");
                                break;
                            case 24:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "24";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 24\r");
                                break;
                            case 25:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "25";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 25\r");
                                break;
                            case 26:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "26";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 26\r");
                                break;
                            case 27:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "27";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 27\r");
                                break;
                            case 28:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "28";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 28\r");
                                break;
                            case 29:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "29";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 29\r");
                                break;
                            case 30:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "30";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 30\r");
                                break;
                            // 31 is the highest case. Cards past the 32nd row still open the
                            // dialog, but pressing Yes on them stores and sends nothing.
                            case 31:
                                Constants.getInstance().modifingWhichSwitchForReplaceInverter = "31";
                                ReplaceInverterActivity.writeData(view.getRootView().getContext(), "get inverterid 31\r");
                                break;
                        }
                        // The dialog is cancelled after the switch for every position, matched or
                        // not, so Yes always closes it.
                        dialog.cancel();
                    }
                });

                // No closes the dialog without touching Constants or sending any command.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                // Each click builds and shows its own dialog from a fresh builder.
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    public int getItemCount(){
        // Returns the list's size as it is at each call, so the count tracks changes to the list
        // the caller passed in.
        return replaceInverterObjLegionThreeList.size();
    }

    @Override
    public long getItemId(int postion) {
        return System.currentTimeMillis();
    }

}
