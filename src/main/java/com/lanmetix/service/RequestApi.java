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
        final Random rand = new Random();
        int randomNum = rand.nextInt((2 - 0) + 1) + 0;
        final String endPoint = System.getProperty("iptv.endpoint", END_POINTS[randomNum]);

        final OkHttpClient okClient = new OkHttpClient();
        final RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(endPoint)
                .setClient(new OkClient(okClient))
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
