/*
 * Answer of AddNip; its caller treats the single code "0" as success.
 */
package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.SerializedName;

public class AddNipResponse {

    @SerializedName("codigo")
    String codigo;

    public String getCodigo() {
        return codigo;
    }
}
