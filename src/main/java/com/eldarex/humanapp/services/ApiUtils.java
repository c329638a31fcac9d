/*
 * Each getter builds a new Retrofit client and returns a proxy for one service interface, so every
 * call re-reads the base-URL property.
 */
package com.eldarex.humanapp.services;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the HR web service. Its address is the setting "humanapp.api.url"; callbacks
 * run on the main thread.
 */
public class ApiUtils {

    public static final String API_URL_SETTING = "humanapp.api.url";
    /**
     * Used when the property is unset; Retrofit needs a base URL that ends with "/".
     */
    public static final String DEFAULT_API_URL = "http://127.0.0.1:8089/";

    private ApiUtils() {
    }

    public static APIService getAPIService() {
        return getClient().create(APIService.class);
    }

    public static APIServiceNip getAPIServiceNip() {
        return getClient().create(APIServiceNip.class);
    }

    public static APIServiceEnroll getAPIServiceEnroll() {
        return getClient().create(APIServiceEnroll.class);
    }

    public static APIServiceChat getAPIServiceChat() {
        return getClient().create(APIServiceChat.class);
    }

    private static Retrofit getClient() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        // Built on every call, so a changed property takes effect on the next getter; posting
        // callbacks to the main Looper lets them update views directly.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_SETTING, DEFAULT_API_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
