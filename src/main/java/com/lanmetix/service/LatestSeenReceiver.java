/*
 * Drives the hourly background call: setAlarm registers a repeating alarm that broadcasts back to
 * this receiver, and each broadcast starts LatestSeenService while holding a wake lock. alarmMgr
 * and alarmIntent are per-instance fields, so cancelAlarm acts only after setAlarm ran on the same
 * object.
 */
package com.lanmetix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

public class LatestSeenReceiver extends WakefulBroadcastReceiver {

    private static final int INTERVAL = 1000 * 60 * 60; //1 hr

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, LatestSeenService.class);
        // The wake lock stays held until LatestSeenService calls completeWakefulIntent with this
        // intent.
        startWakefulService(context, service);
    }

    public void setAlarm(Context context) {
        Intent threadIntent = new Intent(context, LatestSeenReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, threadIntent, 0);
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // First trigger is now; RTC does not wake a sleeping device, and inexact timing lets the
        // system shift each firing.
        alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                INTERVAL, alarmIntent);
    }

    public void cancelAlarm() {
        if (alarmMgr != null)
            alarmMgr.cancel(alarmIntent);
    }
}
