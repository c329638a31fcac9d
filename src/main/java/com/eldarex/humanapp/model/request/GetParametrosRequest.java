/*
 * Holds the company key, employee number and language sent when requesting parameters. All three
 * are Strings, so the employee number goes out as a JSON string, and an unset field stays null,
 * which a default Gson leaves out of the output.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class GetParametrosRequest {

    @SerializedName("claveCompania")
    String claveCompania;
    @SerializedName("numEmp")
    String numEmp;
    @SerializedName("idioma")
    String idioma;

    public String getClaveCompania() {
        return claveCompania;
    }

    public void setClaveCompania(String claveCompania) {
        this.claveCompania = claveCompania;
    }

    public String getNumEmp() {
        return numEmp;
    }

    public void setNumEmp(String numEmp) {
        this.numEmp = numEmp;
    }

    public String getIdioma() {
        return idioma;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }
}
