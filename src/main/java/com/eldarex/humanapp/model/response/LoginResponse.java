/*
 * Answer of Login: a status code, and the company number that LoginActivity saves in the session
 * when the code is "0".
 */
package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("codigo")
    String codigo;
    @SerializedName("numCompania")
    String numCompania;

    public String getCodigo() {
        return codigo;
    }

    public String getNumCompania() {
        return numCompania;
    }
}
