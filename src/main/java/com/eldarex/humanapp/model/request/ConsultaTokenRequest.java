/*
 * Holds the employee number, token string and company number sent in a token lookup request; Gson
 * reads the private fields directly by reflection, using the keys in @SerializedName.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class ConsultaTokenRequest {

    @SerializedName("numEmpleado")
    private int numEmpleado;

    @SerializedName("token")
    private String token;

    /**
     * An int, so a company number that was never set is sent as 0.
     */
    @SerializedName("claveCia")
    private int claveCia;


    public int getClaveCia() {
        return claveCia;
    }

    public void setClaveCia(int claveCia) {
        this.claveCia = claveCia;
    }

    public int getNumEmpleado() {
        return numEmpleado;
    }

    public void setNumEmpleado(int numEmpleado) {
        this.numEmpleado = numEmpleado;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
