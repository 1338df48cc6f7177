/*
 * Robolectric tests of the channel pane beside the category list in MainActivity: paging the
 * channel grid, playing a channel in an outside player, the detail dialog, the home web page and
 * search. Each test logs in and opens a group through MainActivityTest's helpers. It then picks
 * grid items by title and idles the main looper until the test backend's answers land. Changing
 * the saved token or password mid-test makes the next request fail, and the test reads the result
 * from the latest dialog's message.
 */
package com.lanmetix;

import static com.lanmetix.MainActivityTest.clickRow;
import static com.lanmetix.MainActivityTest.daysLeft;
import static com.lanmetix.MainActivityTest.openList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetix.model.ChanelModel;
import com.lanmetix.ui.ItemDetailFragment;
import com.lanmetix.utils.LoginManager;

import dev.obsalix.iptv.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ItemDetailFragmentTest extends AppTestBase {

  /**
   * Casts whatever fragment sits in chanel_container, so it is only valid while an
   * ItemDetailFragment is shown there.
   */
  static ItemDetailFragment detailFragment(MainActivity main) {
    return (ItemDetailFragment) main.getSupportFragmentManager().findFragmentById(R.id.chanel_container);
  }

  static GridView grid(MainActivity main) {
    return (GridView) detailFragment(main).getView().findViewById(R.id.chanel_grid);
  }

  /** Opens a category's channel grid and waits for its channels. */
  static GridView openChannels(MainActivity main, String category, int count) {
    clickRow(main, category);
    GridView grid = grid(main);
    // Waits for exactly count channels, so a page that never brings the count fails on idleUntil's
    // 15-second timeout.
    idleUntil(() -> grid.getAdapter().getCount() == count);
    return grid;
  }

  static void clickChannel(GridView grid, String title) {
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      if (((ChanelModel) grid.getAdapter().getItem(i)).getTitle().equals(title)) {
        // performItemClick with no row view still fires the grid's item click listener for that
        // position, with the position also given as the id.
        grid.performItemClick(null, i, i);
        return;
      }
    }
    // A title that is not in the grid fails the test instead of clicking nothing.
    throw new AssertionError(title);
  }

  static String dialogMessage() {
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Reads the message view of the latest dialog; the cast fails if that dialog is not a support
    // AlertDialog.
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  static void installMxPlayer() {
    PackageInfo info = new PackageInfo();
    // Registers a package named ItemDetailFragment.MXVP with the shadow package manager, so the
    // app finds that player installed.
    info.packageName = ItemDetailFragment.MXVP;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  static Intent nextStarted() {
    Application app = RuntimeEnvironment.getApplication();
    // Waits until a start is queued on the application, then takes it off the queue, so the next
    // call waits for the next start.
    idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    return shadowOf(app).getNextStartedActivity();
  }

  @Test public void channelGridPagesInAndUpdatesToolbar() {
    MainActivity main = openList(R.id.layout_iptv);
    // The expiry field is empty until the first channel page answers; after that it shows the days
    // left.
    assertEquals("", ((TextView) main.findViewById(R.id.toolbar_exp)).getText().toString());
    GridView grid = openChannels(main, "News", 6);
    assertEquals("News Six", ((ChanelModel) grid.getAdapter().getItem(5)).getTitle());
    assertEquals(daysLeft(), ((TextView) main.findViewById(R.id.toolbar_exp)).getText().toString());
    assertEquals("News One", ((TextView) grid.getAdapter().getView(0, null, grid)
        .findViewById(R.id.chanel_title)).getText().toString());

    GridView live = openChannels(main, "Live", 2);
    assertTrue(live.getAdapter().getView(0, null, live) instanceof ImageView);
    // A category with small icons shows image-only cells in six columns.
    assertEquals(6, live.getNumColumns());

    // A token that no longer matches makes the next category request fail with the message checked
    // below.
    new LoginManager(main).setToken("stale");
    clickRow(main, "News");
    idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertEquals("Account ของท่านถูกใช้อยู่, กรุณา Login ใหม่", dialogMessage());
  }

  @Test public void playOpensMxPlayerOnSignedStream() {
    MainActivity main = openList(R.id.layout_iptv);
    installMxPlayer();
    new LoginManager(main).setMxVideoZoom(true);
    GridView grid = openChannels(main, "News", 6);
    clickChannel(grid, "News One (HD)");
    Intent play = nextStarted();
    // With the player installed, a stream channel opens the player's playback class on a signed
    // address: the backend's stream path with a wmsAuthSign query.
    assertEquals(ItemDetailFragment.MXVP_PLAYBACK_CLASS, play.getComponent().getClassName());
    assertTrue(play.getDataString().startsWith(backend.baseUrl() + "/live/n1.m3u8?wmsAuthSign="));
    // Decode mode is 1 with default settings; after setOverrideMP4(true) the next channel gets 2.
    assertEquals(1, play.getByteExtra(ItemDetailFragment.EXTRA_DECODE_MODE, (byte) 0));
    assertEquals("IPTV : News One (HD)", play.getStringExtra(ItemDetailFragment.EXTRA_TITLE));
    assertArrayEquals(new String[] {"User-Agent", "IPTV", "Extra-Header", "911"},
        play.getStringArrayExtra(ItemDetailFragment.EXTRA_HEADERS));
    assertEquals(0, play.getIntExtra(ItemDetailFragment.EXTRA_VIDEO_ZOOM, -1));

    new LoginManager(main).setOverrideMP4(true);
    clickChannel(grid, "News Four");
    assertEquals(2, nextStarted().getByteExtra(ItemDetailFragment.EXTRA_DECODE_MODE, (byte) 0));
  }

  @Test public void detailAndPlayBranches() {
    MainActivity main = openList(R.id.layout_iptv);
    LoginManager loginManager = new LoginManager(main);
    GridView grid = openChannels(main, "News", 6);

    clickChannel(grid, "News Two");
    // A channel with a story opens a detail dialog instead of playing. Its play button, with no
    // player installed, leads to the require-player dialog.
    View detail = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.layout_channel_detail);
    assertEquals("The day's news.", ((TextView) detail.findViewById(R.id.textview_channel_detail_story)).getText());
    Button play = (Button) detail.findViewById(R.id.button_channel_detail_play);
    assertEquals(View.VISIBLE, play.getVisibility());
    play.performClick();
    assertEquals(main.getString(R.string.title_require_player), titleOf((AlertDialog) ShadowDialog.getLatestDialog()));

    clickChannel(grid, "Music Clip");
    // A YouTube address goes to the YouTube app's package with the address unchanged.
    Intent youtube = nextStarted();
    assertEquals("com.google.android.youtube", youtube.getPackage());
    assertEquals("https://www.youtube.com/watch?v=standin", youtube.getDataString());

    loginManager.setCustomPlayer(true);
    clickChannel(grid, "News Five");
    Intent custom = nextStarted();
    assertEquals("video/*", custom.getType());
    assertTrue(custom.getDataString().startsWith(backend.baseUrl() + "/live/n5.m3u8?wmsAuthSign="));

    // A second MainActivity on the series group: its one series opens a detail with a grid of two
    // sub-items and no play button.
    MainActivity series = start(MainActivity.class, MainActivity.newInstance(main, MainActivity.GROUP_SERIES));
    idleUntil(() -> detailFragment(series) != null && grid(series).getAdapter().getCount() == 1);
    clickChannel(grid(series), "Series One");
    View seriesDetail = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.layout_channel_detail);
    GridView subMovies = (GridView) seriesDetail.findViewById(R.id.gridview_sub_channel);
    assertEquals(2, subMovies.getAdapter().getCount());
    assertEquals(View.GONE, seriesDetail.findViewById(R.id.button_channel_detail_play).getVisibility());

    // The good token is kept so it can be put back after the stale-token check.
    String token = loginManager.getToken();
    loginManager.setToken("stale");
    clickChannel(grid, "News Five");
    idleUntil(() -> "Account ของท่านถูกใช้อยู่, กรุณา Login ใหม่".equals(dialogMessage()));

    loginManager.setToken(token);
    // Clicks a channel, then destroys the screen before the backend answers; the test passes only
    // if nothing the late answer triggers throws.
    leaveBeforeAnswer(() -> {
      clickChannel(grid, "News Five");
      return main;
    });
  }

  static CharSequence titleOf(AlertDialog dialog) {
    // The support AlertDialog's title view sits under appcompat's alertTitle id.
    return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText();
  }

  @Test public void homeLoadsHomePageAddress() {
    MainActivity main = openList(R.id.layout_iptv);
    WebView webView = (WebView) detailFragment(main).getView().findViewById(R.id.home_webview);
    idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
    // The home page's address is built on the iptv.endpoint property that AppTestBase sets to the
    // backend's base url.
    assertEquals(backend.baseUrl() + "/home.html", shadowOf(webView).getLastLoadedUrl());
  }

  @Test public void searchListsMatchingChannels() {
    MainActivity main = openList(R.id.layout_movies);
    clickRow(main, "Search");
    SearchView searchView = (SearchView) detailFragment(main).getView().findViewById(R.id.chanel_search);
    // Submitting "one" lists five matching channels, and item 2 checks the order they come back
    // in.
    searchView.setQuery("one", true);
    GridView grid = grid(main);
    idleUntil(() -> grid.getAdapter().getCount() == 5);
    assertEquals("Movie One", ((ChanelModel) grid.getAdapter().getItem(2)).getTitle());

    // An empty query is still reported as handled.
    assertTrue(detailFragment(main).onQueryTextSubmit(""));
    // Replacing the saved password makes the next search fail with the password-changed message
    // and leave the grid empty.
    new LoginManager(main).createLoginSession("DEMO", "changed", null);
    clickRow(main, "Search");
    ((SearchView) detailFragment(main).getView().findViewById(R.id.chanel_search)).setQuery("one", true);
    idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertEquals("You password was change, pls logout and re-login", dialogMessage());
    assertFalse(grid(main).getAdapter().getCount() > 0);
  }
}
