package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The "return" object of an enrolment answer: error is false when the photo was stored.
 */
public class ReturnItemEnrol {

    @SerializedName("error")
    private boolean error;

    public boolean isError() {
        return error;
    }
}
