/*
 * Receives an employee search result: a result code string and the list of matching employees,
 * each mapped by Gson into an EmpleadoItem.
 */
package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BusquedaEmpleadoResponse {

    @SerializedName("codigo")
    @Expose
    private String codigo;
    /**
     * Stays null when the JSON has no empleado key, so callers need a null check before iterating.
     */
    @SerializedName("empleado")
    @Expose
    private List<EmpleadoItem> empleado = null;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public List<EmpleadoItem> getEmpleado() {
        return empleado;
    }

    public void setEmpleado(List<EmpleadoItem> empleado) {
        this.empleado = empleado;
    }
}
