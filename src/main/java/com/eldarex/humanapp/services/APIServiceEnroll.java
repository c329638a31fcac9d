/*
 * Declares the Enrolar POST, sending an EnrolarRequest as JSON and parsing an EnrolarResponse.
 */
package com.eldarex.humanapp.services;

import com.eldarex.humanapp.model.request.EnrolarRequest;
import com.eldarex.humanapp.model.response.EnrolarResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIServiceEnroll {

    @POST("Enrolar")
    Call<EnrolarResponse> Enrolar(@Body EnrolarRequest request);
}
