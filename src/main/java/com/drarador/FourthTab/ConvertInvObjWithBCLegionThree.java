package com.drarador.FourthTab;

//
// This class is part of Convert inverter process for Legion Three
//
class ConvertInvObjWithBCLegionThree {
    public String inverterId;
    public String bcId;

    ConvertInvObjWithBCLegionThree(String inverterId, String bcId){
        this.inverterId = inverterId;
        // An empty bcId shows as "N/A". A null bcId throws NullPointerException here.
        if (bcId.equals("")) {
            this.bcId = "N/A";
        } else {
            this.bcId = bcId;
        }
    }
}
