/*
 * Body of the OlvideNip call, with the same company and employee keys as Login plus two free
 * fields, campo1 and campo2. Only company and employee can be read back, and a campo left unset is
 * omitted by default Gson.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class OlvideNipRequest {

    @SerializedName("claveCompania")
    String claveCompania;
    @SerializedName("numEmp")
    int numEmp;
    @SerializedName("campo1")
    String campo1;
    @SerializedName("campo2")
    String campo2;

    public String getClaveCompania() {
        return claveCompania;
    }

    public void setClaveCompania(String claveCompania) {
        this.claveCompania = claveCompania;
    }

    public int getNumEmp() {
        return numEmp;
    }

    public void setNumEmp(int numEmp) {
        this.numEmp = numEmp;
    }

    public void setCampo1(String campo1) {
        this.campo1 = campo1;
    }

    public void setCampo2(String campo2) {
        this.campo2 = campo2;
    }
}
