/*
 * Five POST calls of the NIP service. Each path is relative to the base URL from ApiUtils, and
 * each request object is sent as a Gson JSON body. Callers enqueue the returned Call.
 */
package com.eldarex.humanapp.services;

import com.eldarex.humanapp.model.request.AddNipRequest;
import com.eldarex.humanapp.model.request.GetParametrosRequest;
import com.eldarex.humanapp.model.request.LoginRequest;
import com.eldarex.humanapp.model.request.OlvideNipRequest;
import com.eldarex.humanapp.model.request.UpdateNipRequest;
import com.eldarex.humanapp.model.response.AddNipResponse;
import com.eldarex.humanapp.model.response.GetParametrosResponse;
import com.eldarex.humanapp.model.response.LoginResponse;
import com.eldarex.humanapp.model.response.OlvideNipResponse;
import com.eldarex.humanapp.model.response.UpdateNipResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIServiceNip {

    /**
     * Used by LoginActivity; the answer carries a code and a company number.
     */
    @POST("Login")
    Call<LoginResponse> Login(@Body LoginRequest request);

    @POST("GetParametros")
    Call<GetParametrosResponse> GetParametros(@Body GetParametrosRequest request);

    @POST("OlvideNip")
    Call<OlvideNipResponse> OlvideNip(@Body OlvideNipRequest request);

    /**
     * AddNipActivity's call; only the answer's code is read.
     */
    @POST("AddNip")
    Call<AddNipResponse> AddNip(@Body AddNipRequest request);

    @POST("UpdateNip")
    Call<UpdateNipResponse> UpdateNip(@Body UpdateNipRequest request);
}
