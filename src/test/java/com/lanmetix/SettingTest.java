/*
 * Drives the Setting features through both places that offer them: the Setting row of
 * MainActivity, which opens a page in the detail fragment, and the separate SettingActivity
 * screen. Tests log in and click real views, then wait with idleUntil for the test backend's
 * answers. Results are read from toasts, started intents and a fresh LoginManager. The static
 * helpers hold the steps both places share: opening the page, reading a TextView, checking a
 * downloaded APK, running a top-up and answering the password dialog.
 */
package com.lanmetix;

import static com.lanmetix.ItemDetailFragmentTest.detailFragment;
import static com.lanmetix.ItemDetailFragmentTest.nextStarted;
import static com.lanmetix.MainActivityTest.clickRow;
import static com.lanmetix.MainActivityTest.daysLeft;
import static com.lanmetix.MainActivityTest.find;
import static com.lanmetix.MainActivityTest.openList;
import static com.lanmetix.MainActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.lanmetix.utils.LoginManager;

import dev.obsalix.iptv.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTestBase {

  /**
   * Clicking the Setting row shows the page inside MainActivity's detail fragment, and that
   * fragment's view is the root for later lookups.
   */
  static View openSettingPage(MainActivity main) {
    clickRow(main, "Setting");
    return detailFragment(main).getView();
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  /**
   * The installer intent must carry the APK MIME type and a file path. The file's text has to
   * equal what the backend serves for /apk/<name>, which shows the download reached disk before
   * the installer was started.
   */
  static void assertDownloaded(String name) throws Exception {
    Intent installer = nextStarted();
    assertEquals("application/vnd.android.package-archive", installer.getType());
    assertEquals("stand-in APK " + name,
        new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath()), "UTF-8"));
  }

  /** Tops up with an empty serial, an unknown one, and one that the stand-in holds. */
  static void assertTopup(View root) {
    EditText serial = (EditText) root.findViewById(R.id.topup_serial);
    // An empty serial is refused without waiting, so its toast is read at once; the two later
    // cases need the backend's answer and are polled.
    click(root.findViewById(R.id.topup_serial_send));
    assertEquals(root.getContext().getString(R.string.require_serial), ShadowToast.getTextOfLatestToast());
    serial.setText("UNKNOWN");
    click(root.findViewById(R.id.topup_serial_send));
    // An unknown serial gets the backend's rejection, shown in Thai as the toast.
    idleUntil(() -> "Serial Number ไม่ถูกต้อง".equals(ShadowToast.getTextOfLatestToast()));
    // The backend removes a serial once it is used, so it is added again on every call; this lets
    // the helper run twice in one test.
    backend.addSerial("SERIAL-30", 30);
    serial.setText("SERIAL-30");
    click(root.findViewById(R.id.topup_serial_send));
    idleUntil(() -> "Serial Number ถูกต้อง, ระบบทำการเพิ่มอายุการใช้งานเรียบร้อยแล้ว".equals(ShadowToast.getTextOfLatestToast()));
  }

  /**
   * The password prompt is a support-library AlertDialog rather than the framework one, so it is
   * fetched through ShadowDialog. The first EditText found in its window gets the password, and
   * idling the main looper runs the click's work before the dialog is returned.
   */
  static android.support.v7.app.AlertDialog passwordDialog(String password) {
    android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return dialog;
  }

  @Test public void settingPageShowsAccountInstallsApksAndSavesSwitches() throws Exception {
    MainActivity main = openList(R.id.layout_iptv);
    View root = openSettingPage(main);
    // The page shows the logged-in account. The expiry reads as the date followed by the days left
    // in brackets, e.g. 2030-01-01[n] with n from daysLeft().
    assertEquals("DEMO", text(root, R.id.setting_username));
    assertEquals("ทั่วไป", text(root, R.id.setting_user_package));
    assertEquals("2030-01-01[" + daysLeft() + "]", text(root, R.id.setting_user_exp));
    assertEquals("1.1.3 build 333", text(root, R.id.setting_user_app_version));
    GridView apks = (GridView) root.findViewById(R.id.setting_apk);
    // The APK grid fills asynchronously, so the test waits for its three entries before clicking;
    // the item at position 2 must be the YouTube download.
    idleUntil(() -> apks.getAdapter().getCount() == 3);
    apks.performItemClick(null, 2, 2);
    assertDownloaded("youtube.apk");

    // Switch changes are written to the LoginManager settings at once, so a fresh instance reads
    // them without any idling.
    LoginManager loginManager = new LoginManager(main);
    ((Switch) root.findViewById(R.id.system_hw_mode)).setChecked(false);
    ((Switch) root.findViewById(R.id.system_mp4)).setChecked(true);
    ((Switch) root.findViewById(R.id.system_custom_player)).setChecked(true);
    ((Switch) root.findViewById(R.id.system_mx_videozoom)).setChecked(true);
    assertFalse(loginManager.isHWMode());
    assertTrue(loginManager.isOverrideMP4() && loginManager.isCustomPlayer() && loginManager.isMXVideoZoom());
    ((Switch) root.findViewById(R.id.system_tv_thailand)).setChecked(false);
    assertFalse(loginManager.isEnableTVThailand());
    // Turning TV Thailand off reloads the list, whose rows read as 'NAME:display'. The wait needs
    // the list back, marked by the BACK row, with the TV Thailand row gone.
    idleUntil(() -> rows(main).contains("BACK:ย้อนกลับ") && !rows(main).contains("TVTHAILAND:TV Thailand"));
  }

  @Test public void clearDefaultsAndSystemSettingsOnSettingPageAndScreen() {
    MainActivity main = openList(R.id.layout_iptv);
    View root = openSettingPage(main);
    click(root.findViewById(R.id.system_clear_default));
    assertEquals(main.getString(R.string.system_clear_default), ShadowToast.getTextOfLatestToast());
    click(root.findViewById(R.id.system_setting));
    // The system button opens the platform Settings screen.
    assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
    // The reset stops the next assertion from passing on the toast left by the Setting page.
    ShadowToast.reset();
    // The same button on the separate SettingActivity has to give the same toast.
    SettingActivity setting = start(SettingActivity.class, SettingActivity.newInstance(main));
    click(setting.findViewById(R.id.system_clear_default));
    assertEquals(main.getString(R.string.system_clear_default), ShadowToast.getTextOfLatestToast());
  }

  @Test public void topupOnSettingPageAndSettingScreen() {
    // Logs in as OLD, so both top-ups below add days to that account.
    MainMenuActivity menu = start(MainMenuActivity.class, logIn("OLD", "0000"));
    // On SettingActivity the top-up views sit inside R.id.container, which serves as the root.
    assertTopup(start(SettingActivity.class, SettingActivity.newInstance(menu)).findViewById(R.id.container));
    MainActivity main = start(MainActivity.class, MainActivity.newInstance(menu, MainActivity.GROUP_IPTV));
    // The page is opened only once the list has loaded, marked by the BACK row.
    idleUntil(() -> rows(main).contains("BACK:ย้อนกลับ"));
    assertTopup(openSettingPage(main));
  }

  @Test public void logoutFromSettingPageAndLogoutRow() {
    MainActivity main = openList(R.id.layout_iptv);
    // The Logout row and the page's logout button each ask for the password in a dialog of the
    // same kind.
    clickRow(main, "Logout");
    passwordDialog("wrong");
    // A wrong password is refused with a toast and the session stays, so the logout below can
    // still run.
    assertEquals(main.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());

    click(openSettingPage(main).findViewById(R.id.system_logout));
    passwordDialog("1234");
    // The right password finishes MainActivity, clears the session and starts SplashActivity.
    idleUntil(main::isFinishing);
    assertFalse(new LoginManager(main).isLoggedIn());
    assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test public void logoutErrors() {
    Context app = RuntimeEnvironment.getApplication();
    // The session is made directly rather than by logging in through the splash, and MainActivity
    // opens on the movies group.
    new LoginManager(app).createLoginSession("DEMO", "1234", null);
    MainActivity main = start(MainActivity.class, MainActivity.newInstance(app, MainActivity.GROUP_MOVIES));
    idleUntil(() -> rows(main).contains("BACK:ย้อนกลับ"));
    // Changing the saved password after the list has loaded makes the dialog accept 'changed'. The
    // backend finds no account for DEMO with that password and answers 0 to logout, so the app
    // shows its failure toast and keeps the session.
    new LoginManager(app).createLoginSession("DEMO", "changed", null);
    clickRow(main, "Logout");
    passwordDialog("changed");
    idleUntil(() -> "Logout failed!! Pls, try again.".equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(new LoginManager(app).isLoggedIn());
  }

  @Test public void settingScreenLogsOut() {
    MainMenuActivity menu = start(MainMenuActivity.class, logIn("DEMO", "1234"));
    SettingActivity setting = start(SettingActivity.class, SettingActivity.newInstance(menu));
    // This screen's logout is a framework AlertDialog confirmed with its positive button alone; no
    // password is typed.
    click(setting.findViewById(R.id.system_logout));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleUntil(setting::isFinishing);
    assertFalse(new LoginManager(setting).isLoggedIn());
    assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test public void settingScreenOffersUpdate() throws Exception {
    new LoginManager(RuntimeEnvironment.getApplication()).createLoginSession("DEMO", "1234", null);
    SettingActivity setting = start(SettingActivity.class, SettingActivity.newInstance(RuntimeEnvironment.getApplication()));
    Button update = (Button) setting.findViewById(R.id.system_update_app);
    // Once the version request answers, the button names the installed and offered version codes;
    // 333 matches the build shown on the Setting page.
    idleUntil(() -> update.getText().toString().equals("Update app (installed 333, offered 334)"));
    click(update);
    // Clicking downloads the address from the version answer and hands the file to the installer.
    assertDownloaded("update.apk");
    leaveBeforeAnswer(() -> start(SettingActivity.class, SettingActivity.newInstance(setting)));

    System.setProperty("iptv.endpoint", "http://127.0.0.1:1/bigapp");
    SettingActivity offline = start(SettingActivity.class, SettingActivity.newInstance(setting));
    Button disabled = (Button) offline.findViewById(R.id.system_update_app);
    idleUntil(() -> !disabled.isEnabled());
  }
}
