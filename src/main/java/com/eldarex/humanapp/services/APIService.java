/*
 * Declares one POST to ProcesaToken that sends a ProcesaTokenRequest as JSON and parses a
 * ProcesaTokenResponse.
 */
package com.eldarex.humanapp.services;

import com.eldarex.humanapp.model.request.ProcesaTokenRequest;
import com.eldarex.humanapp.model.response.ProcesaTokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIService {

    @POST("ProcesaToken")
    Call<ProcesaTokenResponse> procesaToken(@Body ProcesaTokenRequest request);
}
