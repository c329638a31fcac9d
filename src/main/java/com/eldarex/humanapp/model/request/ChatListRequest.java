/*
 * Holds the company key and employee number sent when asking for a chat list, serialized by Gson
 * under the keys in @SerializedName.
 */
package com.eldarex.humanapp.model.request;

import com.google.gson.annotations.SerializedName;

public class ChatListRequest {

    @SerializedName("claveCompania")
    String claveCompania;
    @SerializedName("numEmp")
    Long numEmp;

    public String getClaveCompania() {
        return claveCompania;
    }

    public void setClaveCompania(String claveCompania) {
        this.claveCompania = claveCompania;
    }

    /**
     * Unboxes numEmp, so a null value throws NullPointerException.
     */
    public long getNumEmp() {
        return numEmp;
    }

    public void setNumEmp(Long numEmp) {
        this.numEmp = numEmp;
    }
}
