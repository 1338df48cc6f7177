/*
 * Refreshes the stored IP address in the background: reads saved login details, encodes them,
 * posts them to getIPAddress and stores the returned value. The call is asynchronous, so
 * onHandleIntent returns before the reply, and both callback branches finish the wakeful intent so
 * the wake lock is released either way.
 */
package com.lanmetix.service;

import android.app.IntentService;
import android.content.Intent;

import com.lanmetix.utils.LoginManager;
import com.lanmetix.utils.Utils;

import dev.obsalix.iptv.BuildConfig;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LatestSeenService extends IntentService {

    public LatestSeenService() {
        super("LatestSeenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sendUpdateLatestSeen(intent);
    }

    private void sendUpdateLatestSeen(final Intent intent) {
        final LoginManager loginManager = new LoginManager(getApplicationContext());
        final String userId = loginManager.getUserName();
        final String noHashPassword = loginManager.getPassword();
        // boxId encodes the joined user name and password, so "ann" plus "pw" encodes "annpw",
        // while userId is also sent unencoded.
        final String boxId = Utils.ENCODE(userId + noHashPassword);
        final String user = Utils.ENCODE(userId);
        final String pass = Utils.ENCODE(noHashPassword);
        final String mac = loginManager.getMacAddress();

        RequestApi.getService().getIPAddress(user, pass, BuildConfig.VERSION_CODE, mac, boxId, userId, new Callback<String>() {
            @Override
            public void success(String ip, Response response) {
                loginManager.setIPAddress(ip);
                LatestSeenReceiver.completeWakefulIntent(intent);
            }

            @Override
            public void failure(RetrofitError error) {
                // Without this a failed request would leave the wake lock held; the stored IP
                // stays as it was.
                LatestSeenReceiver.completeWakefulIntent(intent);
            }
        });
    }


}
