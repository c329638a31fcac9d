/*
 * Holds the body of a request that registers an employee's NIP: company key, employee number, the
 * NIP typed twice and two free fields. Gson writes each field under the key named in its
 * @SerializedName.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class AddNipRequest {

    @SerializedName("claveCompania")
    String claveCompania;
    @SerializedName("numEmp")
    int numEmp;
    /**
     * Stored as int, so an unset value serializes as 0 and leading zeros are lost; an entry of
     * 0123 is sent as 123. nipConfirmacion behaves the same way.
     */
    @SerializedName("nip")
    int nip;
    @SerializedName("nipConfirmacion")
    int nipConfirmacion;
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

    public int getNip() {
        return nip;
    }

    public void setNip(int nip) {
        this.nip = nip;
    }

    public int getNipConfirmacion() {
        return nipConfirmacion;
    }

    public void setNipConfirmacion(int nipConfirmacion) {
        this.nipConfirmacion = nipConfirmacion;
    }

    public String getCampo1() {
        return campo1;
    }

    public void setCampo1(String campo1) {
        this.campo1 = campo1;
    }

    public String getCampo2() {
        return campo2;
    }

    public void setCampo2(String campo2) {
        this.campo2 = campo2;
    }

}
