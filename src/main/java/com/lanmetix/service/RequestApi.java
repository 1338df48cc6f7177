/*
 * Builds a fresh Retrofit client for Request on every getService call, adding a fixed User-Agent
 * header to each request.
 */
package com.lanmetix.service;

import com.squareup.okhttp.OkHttpClient;

import java.util.Random;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RequestApi {

    private static final String[] END_POINTS = {
            "https://big1.media-api.example/bigapp", "https://big1.media-api.example/bigapp", "https://big2.media-api.example/bigapp"
    };

    public static Request getService() {
        // The iptv.endpoint system property wins if set; otherwise one of three entries is drawn
        // at random, and since the first two are equal that URL is picked two times in three.
        final String endPoint = System.getProperty("iptv.endpoint", END_POINTS[new Random().nextInt(END_POINTS.length)]);

        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(endPoint)
                .setClient(new OkClient(new OkHttpClient()))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("User-Agent", USER_AGENT);
                    }
                });

        return builder.build().create(Request.class);
    }

    private static final String USER_AGENT = "IPTV365103";
}
