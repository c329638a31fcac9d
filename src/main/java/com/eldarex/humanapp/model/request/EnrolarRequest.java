/*
 * Write-only body of the Enrolar call: Gson writes each field under its @SerializedName key, and
 * leaves out any field whose setter never ran, since default Gson skips null values.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class EnrolarRequest {

    @SerializedName("cia")
    String cia;
    @SerializedName("empleado")
    String empleado;
    @SerializedName("imagen")
    String imagen;
    @SerializedName("idioma")
    String idioma;

    public void setCia(String cia) {
        this.cia = cia;
    }

    public void setEmpleado(String empleado) {
        this.empleado = empleado;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }
}
