/*
 * Holds the body of an employee search request: company key, requesting employee number, search
 * text and page number, each serialized by Gson under its @SerializedName key.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class BusquedaEmpleadoRequest {

    @SerializedName("claveCompania")
    String claveCompania;
    @SerializedName("numEmp")
    Long numEmp;
    @SerializedName("buscar")
    String buscar;
    @SerializedName("pagina")
    Integer pagina;

    public String getClaveCompania() {
        return claveCompania;
    }

    public void setClaveCompania(String claveCompania) {
        this.claveCompania = claveCompania;
    }

    /**
     * Unboxes the Long field into a primitive, so calling this before setNumEmp, or after setting
     * null, throws NullPointerException.
     */
    public long getNumEmp() {
        return numEmp;
    }

    public void setNumEmp(Long numEmp) {
        this.numEmp = numEmp;
    }

    public String getBuscar(String buscar) {
        return this.buscar;
    }

    public void setBuscar(String buscar) {
        this.buscar = buscar;
    }

    public Integer getPagina() {
        return pagina;
    }

    public void setPagina(Integer pagina) {
        this.pagina = pagina;
    }
}
