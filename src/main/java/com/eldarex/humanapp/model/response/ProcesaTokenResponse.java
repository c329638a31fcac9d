/*
 * Answer of ProcesaToken; its one code field is public and has no getter.
 */
package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.SerializedName;

public class ProcesaTokenResponse {

    @SerializedName("codigo")
    public String codigo;
}
