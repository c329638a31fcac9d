package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The labels of the fields a company asks for; etiqueta2 is null when it asks for one only.
 */
public class sParametros {

    @SerializedName("etiqueta1")
    @Expose
    private String etiqueta1;
    @SerializedName("etiqueta2")
    @Expose
    private String etiqueta2;

    public String getEtiqueta1() {
        return etiqueta1;
    }

    public String getEtiqueta2() {
        return etiqueta2;
    }
}
