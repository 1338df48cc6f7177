/*
 * Robolectric tests of the main menu and the group screen: which tile opens which group, the VIP
 * password prompt, the rows each group lists, error dialogs, the TVTHAILAND install row and the
 * latest-seen alarm. The static helpers log in through the splash form, open a group from the menu
 * and read list rows as "TYPE:title" strings, where TYPE is the PageType name.
 * ItemDetailFragmentTest shares these helpers. Answers come from the test backend and are awaited
 * with idleUntil on the main looper.
 */
package com.lanmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.lanmetix.bus.BusProvider;
import com.lanmetix.bus.ReloadCategoryEvent;
import com.lanmetix.model.CategoryModel;
import com.lanmetix.model.PageType;
import com.lanmetix.service.LatestSeenReceiver;
import com.lanmetix.service.LatestSeenService;
import com.lanmetix.ui.ItemListFragment;
import com.lanmetix.utils.LoginManager;

import dev.obsalix.iptv.R;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

  /** Logs in, opens the main menu, and opens a group through its tile. */
  static MainActivity openGroup(int tile) {
    // The menu is built from the intent that the splash started after the login.
    MainMenuActivity menu = start(MainMenuActivity.class, logIn("DEMO", "1234"));
    click(menu.findViewById(tile));
    // The tile click only queues an intent; starting it through AppTestBase.start puts the screen
    // under the test's controllers, so it is closed after the test.
    return start(MainActivity.class, shadowOf(menu).getNextStartedActivity());
  }

  /** Opens a group after a login and waits for its list. */
  static MainActivity openList(int tile) {
    MainActivity main = openGroup(tile);
    // The back row comes last in every list asserted below, so its arrival means the whole list is
    // in.
    idleUntil(() -> rows(main).contains("BACK:ย้อนกลับ"));
    return main;
  }

  static ListView list(MainActivity main) {
    return ((ItemListFragment) main.getSupportFragmentManager().findFragmentById(R.id.category_list)).getListView();
  }

  static List<String> rows(MainActivity main) {
    List<String> rows = new ArrayList<>();
    ListView list = list(main);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      CategoryModel row = (CategoryModel) list.getAdapter().getItem(i);
      // getType falls back to URL when a category names no type, so such rows read "URL:title".
      rows.add(row.getType() + ":" + row.getTitle());
    }
    return rows;
  }

  /** The category that the detail pane shows. */
  static CategoryModel detail(MainActivity main) {
    // The pane's fragment carries its category under the "category" argument.
    return (CategoryModel) main.getSupportFragmentManager().findFragmentById(R.id.chanel_container)
        .getArguments().getSerializable("category");
  }

  /** Clicks the list row with this title. */
  static void clickRow(MainActivity main, String title) {
    ListView list = list(main);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (((CategoryModel) list.getAdapter().getItem(i)).getTitle().equals(title)) {
        list.performItemClick(null, i, i);
        // Idles once so the fragment change from the click runs before the caller looks at the
        // pane.
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError(title);
  }

  static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    // Searches depth-first in child order, checking the view itself first; the first match wins.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  static String daysLeft() {
    // Days from today to 2030-01-01, the expiry date the backend answers; for example, 100 days
    // before that date it reads "100", as the toolbar shows.
    return String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2030-01-01")));
  }

  @Test public void mainMenuTilesOpenTheirScreens() {
    MainMenuActivity menu = start(MainMenuActivity.class, logIn("DEMO", "1234"));
    click(menu.findViewById(R.id.layout_setting));
    assertEquals(SettingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    int[] tiles = {R.id.layout_iptv, R.id.layout_movies, R.id.layout_series, R.id.layout_vip};
    String[] groups = {MainActivity.GROUP_IPTV, MainActivity.GROUP_MOVIES, MainActivity.GROUP_SERIES, MainActivity.GROUP_VIP};
    for (int i = 0; i < tiles.length; i++) {
      click(menu.findViewById(tiles[i]));
      Intent next = shadowOf(menu).getNextStartedActivity();
      Intent expected = MainActivity.newInstance(menu, groups[i]);
      assertEquals(expected.getComponent(), next.getComponent());
      // The group is read under the first extra key of the expected intent, so the test does not
      // name the key.
      String key = expected.getExtras().keySet().iterator().next();
      assertEquals(groups[i], next.getStringExtra(key));
    }
  }

  @Test public void vipAsksAdultPasswordThenOpensList() {
    MainActivity main = openGroup(R.id.layout_vip);
    android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    // The first EditText in the dialog's view tree is the password field.
    find(dialog.getWindow().getDecorView(), EditText.class).setText("9777");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idleUntil(() -> rows(main).contains("BACK:ย้อนกลับ"));
    // VIP lists search, its one category and setting, with no logout row, unlike IPTV and movies.
    assertEquals(Arrays.asList("SEARCH:Search", "URL:VIP", "SETTING:Setting", "BACK:ย้อนกลับ"), rows(main));
  }

  @Test public void vipWrongPasswordOrCancelClosesScreen() {
    // Built before the login and reused for both screens below.
    Intent vip = MainActivity.newInstance(RuntimeEnvironment.getApplication(), MainActivity.GROUP_VIP);
    logIn("DEMO", "1234");
    MainActivity main = start(MainActivity.class, vip);
    android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    find(dialog.getWindow().getDecorView(), EditText.class).setText("1234");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // A wrong password closes the screen with the incorrect-password toast; the cancel button
    // below closes it too.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(main.isFinishing());
    assertEquals(main.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());

    MainActivity cancelled = start(MainActivity.class, vip);
    ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(cancelled.isFinishing());
  }

  @Test public void groupScreenShowsMenuRowsCategoriesAndBack() {
    MainActivity main = openList(R.id.layout_iptv);
    // The IPTV rows in order are home, the TVTHAILAND row, two categories from the backend,
    // setting, logout and back.
    assertEquals(Arrays.asList("HOME:Home", "TVTHAILAND:TV Thailand", "URL:News", "URL:Live", "SETTING:Setting",
        "LOGOUT:Logout", "BACK:ย้อนกลับ"), rows(main));
    assertEquals("ID : DEMO", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    // IPTV opens on its home page, while movies opens on its first category.
    assertEquals(PageType.HOME, detail(main).getType());
    assertEquals("2030-01-01", new LoginManager(main).getExp().getDateExp());

    MainActivity movies = start(MainActivity.class,
        MainActivity.newInstance(main, MainActivity.GROUP_MOVIES));
    idleUntil(() -> rows(movies).contains("BACK:ย้อนกลับ"));
    assertEquals(Arrays.asList("SEARCH:Search", "URL:Movies", "SETTING:Setting", "LOGOUT:Logout", "BACK:ย้อนกลับ"),
        rows(movies));
    assertEquals("Movies", detail(movies).getTitle());
    assertEquals(daysLeft(), ((TextView) movies.findViewById(R.id.toolbar_exp)).getText().toString());

    // After a rotation, the loading ProgressDialog must belong to the new activity, not the
    // destroyed one.
    MainActivity turned = recreate(movies);
    ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertSame(turned, ((ContextWrapper) loading.getContext()).getBaseContext());
  }

  @Test public void groupScreenErrors() {
    Context app = RuntimeEnvironment.getApplication();
    LoginManager loginManager = new LoginManager(app);
    // A session whose password the backend rejects, so opening the group shows the
    // password-changed offer.
    loginManager.createLoginSession("DEMO", "changed", null);
    MainActivity rejected = start(MainActivity.class, MainActivity.newInstance(app, MainActivity.GROUP_IPTV));
    AlertDialog offer = latestAlert();
    assertEquals("You password was change, pls logout and re-login", shadowOf(offer).getMessage().toString());
    // Presses the negative button and destroys the screen while the backend holds its answers,
    // then runs a second of looper work to check that nothing throws.
    leaveBeforeAnswer(() -> {
      offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      return rejected;
    });
    // Clears the recorded dialogs, so latestAlert below cannot return the earlier one.
    ShadowAlertDialog.reset();

    // An address where no backend answers, so the group's request fails.
    System.setProperty("iptv.endpoint", "http://127.0.0.1:1/bigapp");
    start(MainActivity.class, MainActivity.newInstance(app, MainActivity.GROUP_IPTV));
    idleUntil(() -> "กำลังเชื่อมต่อกรุณารอสักครู่ ...".equals(
        shadowOf((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    // The progress dialog is still up after four seconds of looper time, and the retry dialog
    // appears within the fifth.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    AlertDialog retry = latestAlert();
    assertEquals(app.getString(R.string.network_error), shadowOf(retry).getMessage().toString());
    assertNotNull(retry.getButton(DialogInterface.BUTTON_POSITIVE));
    assertNotNull(retry.getButton(DialogInterface.BUTTON_NEGATIVE));

    System.setProperty("iptv.endpoint", backend.baseUrl());
    loginManager.createLoginSession("DEMO", "1234", null);
    MainActivity main = start(MainActivity.class, MainActivity.newInstance(app, MainActivity.GROUP_IPTV));
    idleUntil(() -> rows(main).contains("TVTHAILAND:TV Thailand"));
    // Turning the TVTHAILAND switch off and posting a reload on the shared bus rebuilds the list
    // without that row.
    loginManager.setTVThailand(false);
    BusProvider.getInstance().post(new ReloadCategoryEvent(true));
    idleUntil(() -> rows(main).contains("BACK:ย้อนกลับ") && !rows(main).contains("TVTHAILAND:TV Thailand"));
  }

  @Test public void rowsOpenTvThailandInstallBackAndDetail() throws Exception {
    MainActivity main = openList(R.id.layout_iptv);
    clickRow(main, "TV Thailand");
    AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
    // Accepting the install dialog downloads the APK, which SettingTest checks by its file name.
    install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    SettingTest.assertDownloaded("tvthailand.apk");

    clickRow(main, "News");
    assertEquals("News", detail(main).getTitle());
    clickRow(main, "ย้อนกลับ");
    // The back row finishes the activity.
    assertTrue(main.isFinishing());
  }

  @Test public void latestSeenAlarmSavesIpAddress() {
    MainActivity main = openList(R.id.layout_iptv);
    AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
    // Opening the group schedules the latest-seen alarm; pausing the screen at the end cancels it.
    assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

    // Calls the receiver directly, as the alarm would. It starts LatestSeenService, which
    // buildIntentService then runs by hand.
    new LatestSeenReceiver().onReceive(main, new Intent(main, LatestSeenReceiver.class));
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(LatestSeenService.class.getName(), service.getComponent().getClassName());
    Robolectric.buildIntentService(LatestSeenService.class, service).handleIntent();
    LoginManager loginManager = new LoginManager(main);
    idleUntil(() -> "127.0.0.1".equals(loginManager.getIPAddress()));

    clickRow(main, "Setting");
    idleUntil(() -> main.findViewById(R.id.setting_user_ip) != null);
    assertEquals("127.0.0.1", ((TextView) main.findViewById(R.id.setting_user_ip)).getText().toString());

    pause(main);
    assertNull(shadowOf(alarms).getNextScheduledAlarm());
  }
}
