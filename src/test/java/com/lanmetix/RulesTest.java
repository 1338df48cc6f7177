/*
 * Checks rules that need no screen. It tests how LoginManager reads the stored exp string back
 * into an Exp, and when EndlessScrollListener asks for another page. It also tests the three
 * answers of Utils.isPackageExists, and the Utils helpers that turn encoded or non-ASCII addresses
 * into loadable ones.
 */
package com.lanmetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.AbsListView;

import com.lanmetix.model.Exp;
import com.lanmetix.utils.LoginManager;
import com.lanmetix.utils.Utils;
import com.lanmetix.widget.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the exp string, page counting, package states, addresses. */
public class RulesTest extends AppTestBase {

  @Test public void expStringReadsBackIntoExp() {
    LoginManager loginManager = new LoginManager(RuntimeEnvironment.getApplication());
    // Before any session exists, all three parts of the Exp are empty strings rather than null.
    Exp none = loginManager.getExp();
    assertEquals(Arrays.asList("", "", ""), Arrays.asList(none.getUserId(), none.getDateExp(), none.getDateDiff()));
    // The user id in the Exp comes from the login session and not from the exp string, so the
    // session is created first.
    loginManager.createLoginSession("DEMO", "1234", null);
    // The exp string is 'date|days': '2030-01-01|12' splits into dateExp 2030-01-01 and dateDiff
    // 12.
    loginManager.setExp("2030-01-01|12");
    Exp exp = loginManager.getExp();
    assertEquals(Arrays.asList("DEMO", "2030-01-01", "12"), Arrays.asList(exp.getUserId(), exp.getDateExp(), exp.getDateDiff()));
    // A day count of -1 is not passed through: getDateDiff gives the Thai word for expired
    // instead.
    loginManager.setExp("2020-01-01|-1");
    assertEquals("หมดอายุ", loginManager.getExp().getDateDiff());
  }

  @Test public void endlessScrollAsksEachNextPageOnce() {
    List<Integer> pages = new ArrayList<>();
    EndlessScrollListener listener = new EndlessScrollListener() {
      @Override public void onLoadMore(int page, int totalItemsCount) {
        pages.add(page);
      }
    };
    AbsListView view = null;
    // Arguments follow AbsListView.OnScrollListener: first visible item, visible count and total
    // count. The view is null, so onScroll has to work without it.
    listener.onScroll(view, 0, 0, 0);
    listener.onScroll(view, 0, 10, 20);
    listener.onScroll(view, 0, 20, 20);
    listener.onScroll(view, 10, 10, 20);
    // Repeating the previous scroll position must not ask again: after these five calls, exactly
    // one request has been made, for page 2.
    listener.onScroll(view, 10, 10, 20);
    assertEquals(Arrays.asList(2), pages);
    // Once the list has grown to 30 and the view reaches item 20 + 10 = 30, the next page, 3, is
    // requested.
    listener.onScroll(view, 20, 10, 30);
    assertEquals(Arrays.asList(2, 3), pages);
  }

  @Test public void packageExistsAnswersInstalledMissingDisabled() {
    Application app = RuntimeEnvironment.getApplication();
    // 0 means no such package is installed, and 1 below means installed and enabled.
    assertEquals(0, Utils.isPackageExists(app, "com.example.player"));
    PackageInfo info = new PackageInfo();
    info.packageName = "com.example.player";
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = info.packageName;
    shadowOf(app.getPackageManager()).installPackage(info);
    assertEquals(1, Utils.isPackageExists(app, "com.example.player"));
    // Installing the same info again with enabled false replaces the record, and a disabled
    // package answers -1.
    info.applicationInfo.enabled = false;
    shadowOf(app.getPackageManager()).installPackage(info);
    assertEquals(-1, Utils.isPackageExists(app, "com.example.player"));
  }

  @Test public void addressesAreDecodedAndMadeLoadable() {
    String stream = "http://127.0.0.1/live/ch1.m3u8";
    assertEquals(stream, Utils.Base64Decode(java.util.Base64.getEncoder().encodeToString(stream.getBytes())));
    // The input contains '-', which only the URL-safe Base64 alphabet uses, so Base64WMSDecode has
    // to read that alphabet.
    assertEquals(stream + "?sig=~~~", Utils.Base64WMSDecode("aHR0cDovLzEyNy4wLjAuMS9saXZlL2NoMS5tM3U4P3NpZz1-fn4="));
    // UTF8 percent-encodes each non-ASCII character as its UTF-8 bytes and each space as %20,
    // leaving the scheme, host and slashes as they are.
    assertEquals("http://127.0.0.1/img/%E0%B8%82%E0%B9%88%E0%B8%B2%E0%B8%A7 1.png".replace(" ", "%20"),
        Utils.UTF8("http://127.0.0.1/img/ข่าว 1.png"));
  }
}
