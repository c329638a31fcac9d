/*
 * Body of the Login call, filled by LoginActivity. Default Gson skips null Strings, but numEmp is
 * an int, so it is sent as 0 when its setter never ran.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("claveCompania")
    String claveCompania;
    @SerializedName("numEmp")
    int numEmp;
    @SerializedName("nip")
    String nip;
    @SerializedName("idioma")
    String idioma;

    public void setClaveCompania(String claveCompania) {
        this.claveCompania = claveCompania;
    }

    public void setNumEmp(int numEmp) {
        this.numEmp = numEmp;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }
}
