package com.lanmetix;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application subclass; it owns the single Analytics tracker, so every screen reports through one
 * instance.
 */
public class MainApplication extends Application {

  /** A placeholder: the app's real Analytics tracking id is not known. */
  private static final String TRACKING_ID = "UA-00000000-0";

  private Tracker mTracker;

  /**
   * Gets the default {@link Tracker} for this {@link Application}, made once.
   */
  synchronized public Tracker getDefaultTracker() {
    if (mTracker == null) {
      mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
    }
    return mTracker;
  }
}
