package com.lanmetix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.BackendStub;

import dev.obsalix.iptv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app against the backend stand-in, which starts once and is shared by the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  /**
   * Static, so one BackendStub serves every test in the run.
   */
  protected static BackendStub backend;
  /**
   * Every activity started through start(), in order, so each test can close them all.
   */
  private static final List<ActivityController<?>> controllers = new ArrayList<>();

  @Before public void pointAtBackend() throws Exception {
    if (backend == null) {
      backend = BackendStub.start(0);
    }
    // Set before each test, since the app reads its endpoint from this property.
    System.setProperty("iptv.endpoint", backend.baseUrl());
  }

  /** Closes the test's activities, so that none stays on the app's one bus for the next test. */
  @After public void closeActivities() {
    // A test may point the endpoint elsewhere; this restores it before the activities close.
    System.setProperty("iptv.endpoint", backend.baseUrl());
    for (ActivityController<?> controller : controllers) {
      controller.close();
    }
    controllers.clear();
  }

  /** Runs the main looper until the condition holds, as the answers arrive on it. */
  public static void idleUntil(BooleanSupplier done) {
    // 15 seconds of wall time, then the test fails.
    long end = System.currentTimeMillis() + 15000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      try {
        // The short sleep gives the backend and worker threads time to answer between idles.
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Waits for an alert dialog other than a progress dialog, and answers it. */
  public static AlertDialog latestAlert() {
    // ProgressDialog extends AlertDialog, so loading dialogs must be excluded explicitly.
    idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Clicks, then lets ButterKnife's click debouncing settle before the next click. */
  public static void click(View view) {
    // performClick is true only when a click listener is attached.
    assertTrue(view.performClick());
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static SplashActivity startSplash() {
    SplashActivity splash = start(SplashActivity.class, null);
    // A splash either finishes on its own or shows its login button; either ends the wait.
    idleUntil(() -> splash.isFinishing() || splash.findViewById(R.id.splash_login) != null);
    return splash;
  }

  /** Logs in through the login form and answers the activity it starts. */
  protected static Intent logIn(String username, String password) {
    SplashActivity splash = startSplash();
    ((EditText) splash.findViewById(R.id.splash_username)).setText(username);
    ((EditText) splash.findViewById(R.id.splash_password)).setText(password);
    click(splash.findViewById(R.id.splash_login));
    idleUntil(splash::isFinishing);
    return shadowOf(splash).getNextStartedActivity();
  }

  protected static <T extends Activity> T start(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent);
    controllers.add(controller);
    // setup() takes the activity through create, start and resume.
    return controller.setup().get();
  }

  /** The controller that started the activity. */
  private static ActivityController<?> controllerOf(Activity activity) {
    for (ActivityController<?> controller : controllers) {
      if (controller.get() == activity) {
        return controller;
      }
    }
    throw new AssertionError(activity);
  }

  /** Turns the activity, as a rotation does, and gives the new one. */
  @SuppressWarnings("unchecked")
  protected static <T extends Activity> T recreate(T activity) {
    // The controller stays the same but now holds the new activity, so later controllerOf calls
    // still find it.
    return (T) controllerOf(activity).recreate().get();
  }

  /**
   * Takes the step and leaves the activity that it gives while the stand-in holds back its answers,
   * then runs what reaches the main looper in the second after.
   */
  protected static void leaveBeforeAnswer(Supplier<Activity> step) {
    // While this lock is held, the backend answers nothing, so the activity is gone before any
    // reply.
    synchronized (backend) {
      controllerOf(step.get()).pause().stop().destroy();
      shadowOf(Looper.getMainLooper()).idle();
    }
    long end = System.currentTimeMillis() + 1000;
    // A second of wall time lets late answers reach the destroyed activity; they must not crash
    // it.
    idleUntil(() -> System.currentTimeMillis() > end);
  }

  protected static void pause(Activity activity) {
    controllerOf(activity).pause();
  }
}
