/*
 * Receives a parameters reply: a code string and one sParametros object read from the sParametros
 * key.
 */
package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetParametrosResponse {

    @SerializedName("codigo")
    @Expose
    private String codigo;
    /**
     * The field shares its name with its type, which Java allows because type names and variable
     * names are looked up separately.
     */
    @SerializedName("sParametros")
    @Expose
    private sParametros sParametros;


    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public sParametros getSParametros() {
        return sParametros;
    }

    public void setSParametros(sParametros sParametros) {
        this.sParametros = sParametros;
    }
}
