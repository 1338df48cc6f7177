/*
 * Covers SplashActivity. With no session it saves the APK download addresses and shows a login
 * form; with a saved session it checks the token and moves on to MainMenuActivity. The tests drive
 * the form's validation and error toasts, the dialogs shown when the token check fails, and the
 * clear-defaults and system-settings buttons. Results are checked through a fresh LoginManager and
 * the intents the activity starts.
 */
package com.lanmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.lanmetix.utils.LoginManager;

import dev.obsalix.iptv.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTestBase {

  @Test public void startStoresApkAddressesAndShowsLoginForm() {
    SplashActivity splash = startSplash();
    assertFalse(splash.isFinishing());
    LoginManager loginManager = new LoginManager(splash);
    // Each address is the backend base URL plus /apk/<name>.apk, as the backend's settings answer
    // for type 0 builds them.
    assertEquals(backend.baseUrl() + "/apk/mxplayer.apk", loginManager.getMXPlayerAPK());
    assertEquals(backend.baseUrl() + "/apk/tvthailand.apk", loginManager.getTVThailandAPK());
    assertEquals(backend.baseUrl() + "/apk/youtube.apk", loginManager.getYoutubeAPK());
    View root = splash.findViewById(R.id.layout_splash);
    // The background loads late, so each poll advances the main looper by 100 ms to let delayed
    // posts run, until the view holds a bitmap.
    idleUntil(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return root.getBackground() instanceof BitmapDrawable;
    });
  }

  @Test public void startWithSessionChecksTokenAndOpensMainMenu() {
    LoginManager loginManager = new LoginManager(RuntimeEnvironment.getApplication());
    loginManager.createLoginSession("DEMO", "1234", null);
    SplashActivity splash = startSplash();
    // A saved session skips the form: the splash starts MainMenuActivity right away and stores a
    // non-empty token.
    assertEquals(MainMenuActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertFalse(loginManager.getToken().isEmpty());
  }

  @Test public void logInSavesSessionAndTokenAndOpensMainMenu() {
    // logIn returns the intent the splash starts after logging in. The session is saved under DEMO
    // even though demo was typed.
    Intent next = logIn("demo", "1234");
    assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
    LoginManager loginManager = new LoginManager(RuntimeEnvironment.getApplication());
    assertTrue(loginManager.isLoggedIn());
    assertEquals("DEMO", loginManager.getUserName());
    assertFalse(loginManager.getToken().isEmpty());
  }

  @Test public void logInErrors() {
    SplashActivity splash = startSplash();
    EditText username = (EditText) splash.findViewById(R.id.splash_username);
    EditText password = (EditText) splash.findViewById(R.id.splash_password);
    click(splash.findViewById(R.id.splash_login));
    // The checks run in order: an empty username is marked on its own field first, and only then
    // an empty password on its field.
    assertEquals(splash.getString(R.string.require_username), username.getError().toString());

    username.setText("demo");
    click(splash.findViewById(R.id.splash_login));
    assertEquals(splash.getString(R.string.require_password), password.getError().toString());

    password.setText("wrong");
    click(splash.findViewById(R.id.splash_login));
    // Wrong credentials come back from the backend as a toast, so the test polls for it.
    idleUntil(() -> "Username or Password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));

    // With an unreachable endpoint the login gives the network-error toast and saves no session.
    System.setProperty("iptv.endpoint", "http://127.0.0.1:1/bigapp");
    password.setText("1234");
    click(splash.findViewById(R.id.splash_login));
    idleUntil(() -> splash.getString(R.string.network_error_message).equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(new LoginManager(splash).isLoggedIn());
  }

  @Test public void refusedTokenOffersRetryAndLogout() {
    LoginManager loginManager = new LoginManager(RuntimeEnvironment.getApplication());
    // A saved password the backend no longer accepts makes the token check fail, so the splash
    // shows an alert instead of moving on.
    loginManager.createLoginSession("DEMO", "changed", null);
    SplashActivity splash = start(SplashActivity.class, null);
    AlertDialog dialog = latestAlert();

    // The neutral button retries, which shows a new alert; the wait compares identity to tell that
    // alert from the first one.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
    // The negative button on the second alert logs out: the session and token are cleared, and the
    // splash finishes and starts itself again.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idleUntil(splash::isFinishing);
    assertFalse(loginManager.isLoggedIn());
    assertNull(loginManager.getToken());
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    // The restarted splash, now without a session, shows the login form.
    SplashActivity restarted = start(SplashActivity.class, next);
    idleUntil(() -> restarted.findViewById(R.id.splash_login) != null);
  }

  @Test public void clearDefaultsAndSystemSettings() {
    SplashActivity splash = startSplash();
    click(splash.findViewById(R.id.splash_clear_default));
    assertEquals(splash.getString(R.string.system_clear_default), ShadowToast.getTextOfLatestToast());
    click(splash.findViewById(R.id.splash_setting));
    // The system-settings button opens the platform Settings screen, as it does on the Setting
    // page.
    assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
  }
}
