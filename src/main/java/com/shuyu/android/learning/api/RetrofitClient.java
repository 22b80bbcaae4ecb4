package com.shuyu.android.learning.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the service on the inner server while that one answers (see IOCheck), else on the outer
 * one. The base URLs are the settings sy.inner.url and sy.outer.url.
 */
public class RetrofitClient {

    private static final RetrofitClient INSTANCE = new RetrofitClient();

    private boolean inner;

    public static RetrofitClient getInstance() {
        return INSTANCE;
    }

    public static String getInnerUrl() {
        return System.getProperty("sy.inner.url", "http://127.0.0.1:8080/");
    }

    public static String getOuterUrl() {
        return System.getProperty("sy.outer.url", "http://localhost:8080/");
    }

    public void setInner(boolean inner) {
        this.inner = inner;
    }

    public SYService getSYService() {
        return new Retrofit.Builder()
                .baseUrl(inner ? getInnerUrl() : getOuterUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(SYService.class);
    }
}
