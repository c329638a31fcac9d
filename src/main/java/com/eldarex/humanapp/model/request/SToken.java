/*
 * One token record as returned by the token lookup: company number, employee number, token and a
 * detail text, deserialized by Gson from the keys in @SerializedName.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SToken {

    @SerializedName("numCia")
    @Expose
    private String numCia;
    /**
     * Boxed, so a record without this key leaves null rather than 0.
     */
    @SerializedName("numEmpleado")
    @Expose
    private Integer numEmpleado;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("detalle")
    @Expose
    private String detalle;

    public String getNumCia() {
        return numCia;
    }

    public void setNumCia(String numCia) {
        this.numCia = numCia;
    }

    public Integer getNumEmpleado() {
        return numEmpleado;
    }

    public void setNumEmpleado(Integer numEmpleado) {
        this.numEmpleado = numEmpleado;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

}
