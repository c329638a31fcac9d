/*
 * Declares the BusquedaEmpleado POST, whose JSON body and answer are the BusquedaEmpleado request
 * and response models.
 */
package com.eldarex.humanapp.services;

import com.eldarex.humanapp.model.request.BusquedaEmpleadoRequest;
import com.eldarex.humanapp.model.response.BusquedaEmpleadoResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIServiceChat {

    @POST("BusquedaEmpleado")
    Call<BusquedaEmpleadoResponse> BusquedaEmpleado(@Body BusquedaEmpleadoRequest request);
}
