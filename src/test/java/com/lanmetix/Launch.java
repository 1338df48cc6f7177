/*
 * A JUnit entry point rather than a check. It starts a fresh test backend, finds the launcher
 * activity that the app declares and builds it through its lifecycle. It then prints the
 * activity's class and every visible text on its screen. It has no asserts, so it passes unless
 * startup or the lookup throws.
 */
package com.lanmetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app as a launcher would (the README's start command), against the backend
 * stand-in, and prints the activity in front and the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test public void launch() throws Exception {
    // Port 0 lets the system choose a free port, and the property points the app at it.
    System.setProperty("iptv.endpoint", BackendStub.start(0).baseUrl());
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(intent, 0).get(0).activityInfo;
    intent.setClassName(info.packageName, info.name);
    Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
        .setup().get();
    List<String> texts = new ArrayList<>();
    // Reads the screen every 50 ms after idling the looper, and stops once 20 reads in a row give
    // the same texts, about a second without change; any change sets the count back to 0.
    for (int stable = 0; stable < 20; ) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
      List<String> now = new ArrayList<>();
      collect(activity.getWindow().getDecorView(), now);
      stable = now.equals(texts) ? stable + 1 : 0;
      texts = now;
    }
    System.out.println("Activity in front: " + activity.getClass().getName());
    for (String text : texts) {
      System.out.println("  " + text);
    }
  }

  private static void collect(View view, List<String> texts) {
    // A view that is not visible is skipped together with everything under it.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView textView = (TextView) view;
      // An empty TextView, such as a blank input, prints its hint in brackets instead, and
      // "[null]" when it has no hint.
      texts.add(textView.getText().length() > 0 ? textView.getText().toString() : "[" + textView.getHint() + "]");
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
