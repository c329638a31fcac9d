/*
 * Receives a token lookup result: a code string and a list of SToken records read from the sToken
 * key.
 */
package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.eldarex.humanapp.model.request.SToken;

import java.util.List;

public class ConsultaTokenResponse {

    @SerializedName("codigo")
    @Expose
    private String codigo;
    /**
     * Null when sToken is missing from the JSON; getSToken returns this same list object.
     */
    @SerializedName("sToken")
    @Expose
    private List<SToken> sToken = null;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public List<SToken> getSToken() {
        return sToken;
    }

    public void setSToken(List<SToken> sToken) {
        this.sToken = sToken;
    }

}
