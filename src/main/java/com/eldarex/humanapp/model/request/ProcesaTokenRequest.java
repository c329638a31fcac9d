/*
 * Body of the ProcesaToken call. Its keys differ from those of the NIP requests, numEmpleado and
 * claveCia instead of numEmp and claveCompania, so the two kinds of body are not interchangeable.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class ProcesaTokenRequest {

    @SerializedName("numEmpleado")
    int numEmpleado;
    @SerializedName("claveCia")
    String claveCia;
    @SerializedName("detalle")
    String detalle;
    @SerializedName("token")
    String token;

    public void setNumEmpleado(int numEmpleado) {
        this.numEmpleado = numEmpleado;
    }

    public void setClaveCia(String claveCia) {
        this.claveCia = claveCia;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
