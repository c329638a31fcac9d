/*
 * Describes one employee as sent in search and chat list replies: name parts, a full name,
 * employee number and a photo string, all filled by Gson from their @SerializedName keys.
 */
package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmpleadoItem {

    @SerializedName("nombre")
    @Expose
    private String nombre;
    @SerializedName("apellidoPat")
    @Expose
    private String apellidoPat;
    @SerializedName("apellidoMat")
    @Expose
    private String apellidoMat;
    /**
     * Read from its own key rather than built from nombre, apellidoPat and apellidoMat, so it can
     * differ from them if the server sends different values.
     */
    @SerializedName("nombreCompleto")
    @Expose
    private String nombreCompleto;
    /**
     * A boxed Long, so a missing numEmp leaves null, and unboxing that value throws
     * NullPointerException.
     */
    @SerializedName("numEmp")
    @Expose
    private Long numEmp;
    @SerializedName("foto")
    @Expose
    private String foto;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellidoPat() {
        return apellidoPat;
    }

    public void setApellidoPat(String apellidoPat) {
        this.apellidoPat = apellidoPat;
    }

    public String getApellidoMat() {
        return apellidoMat;
    }

    public void setApellidoMat(String apellidoMat) {
        this.apellidoMat = apellidoMat;
    }

    public String getNombreCompleto() {
        return nombreCompleto;
    }

    public void setNombreCompleto(String nombreCompleto) {
        this.nombreCompleto = nombreCompleto;
    }

    public Long getNumEmp() {
        return numEmp;
    }

    public void setNumEmp(Long numEmp) {
        this.numEmp = numEmp;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }
}
