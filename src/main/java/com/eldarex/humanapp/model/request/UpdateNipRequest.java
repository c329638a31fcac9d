/*
 * Body of the UpdateNip call: the account keys Login also uses, the current and new NIP as
 * strings, and the two campo fields. It has setters only; default Gson leaves out unset Strings,
 * while numEmp goes as 0.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class UpdateNipRequest {

    @SerializedName("claveCompania")
    String claveCompania;
    @SerializedName("numEmp")
    int numEmp;
    @SerializedName("nipActual")
    String nipActual;
    @SerializedName("nipNuevo")
    String nipNuevo;
    @SerializedName("campo1")
    String campo1;
    @SerializedName("campo2")
    String campo2;

    public void setClaveCompania(String claveCompania) {
        this.claveCompania = claveCompania;
    }

    public void setNumEmp(int numEmp) {
        this.numEmp = numEmp;
    }

    public void setNipActual(String nipActual) {
        this.nipActual = nipActual;
    }

    public void setNipNuevo(String nipNuevo) {
        this.nipNuevo = nipNuevo;
    }

    public void setCampo1(String campo1) {
        this.campo1 = campo1;
    }

    public void setCampo2(String campo2) {
        this.campo2 = campo2;
    }
}
