/*
 * Maps the enrollment reply's return key, a Java keyword, onto returnItemEnrol through
 * @SerializedName; Gson fills the field by reflection.
 */
package com.eldarex.humanapp.model.response;

import com.google.gson.annotations.SerializedName;

public class EnrolarResponse {

    @SerializedName("return")
    private ReturnItemEnrol returnItemEnrol ;

    public ReturnItemEnrol getReturnItemEnrol() {
        return returnItemEnrol;
    }

}
