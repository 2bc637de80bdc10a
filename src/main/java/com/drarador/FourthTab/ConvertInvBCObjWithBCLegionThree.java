/*
 * Holds one list row: an inverter id and its battery commander id, shown as "N/A" when empty.
 */
package com.drarador.FourthTab;

public class ConvertInvBCObjWithBCLegionThree {
    public String inverterId;
    public String bcId;
    ConvertInvBCObjWithBCLegionThree(String in_model, String bc_serial){
        inverterId = in_model;
        if(bc_serial.equals("")) bcId = "N/A";
        else bcId = bc_serial;
    }
}
