/*
 * Static helpers: Base64 both ways, with standard encoding for what is sent and default or
 * URL-safe decoding for stream addresses, percent-encoding of urls, a YouTube url test, an
 * installed-package probe, an interface's MAC address, and an APK download handed to the package
 * installer. All but doUpdateApk return at once. doUpdateApk downloads on an AsyncTask and
 * finishes on the main thread, where it dismisses its dialog and either toasts an error or starts
 * the installer.
 */
package com.lanmetix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import com.lanmetix.model.SettingModel;

import dev.obsalix.iptv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;

public class Utils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** The form credentials and the box id travel in. */
    public static String ENCODE(String text) {
        // NO_WRAP keeps the result on one line with no trailing newline; for example, "DEMO"
        // encodes to "REVNTw==".
        return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
    }

    /** A channel's url is its stream address in Base64. */
    public static String Base64Decode(String text) {
        // DEFAULT decoding expects the standard alphabet; input that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException, which reaches the caller.
        return new String(Base64.decode(text, Base64.DEFAULT), UTF_8);
    }

    /** The signed stream address that getSignature answers, in URL-safe Base64. */
    public static String Base64WMSDecode(String text) {
        // URL_SAFE expects '-' and '_' where the standard alphabet has '+' and '/'.
        return new String(Base64.decode(text, Base64.URL_SAFE), UTF_8);
    }

    /** An address with non-ASCII characters made loadable. */
    public static String UTF8(String url) {
        // Characters in the allow set stay as they are, so separators and existing %XX escapes
        // survive; anything else, such as spaces or non-ASCII letters, becomes UTF-8 percent
        // escapes.
        return Uri.encode(url, ":/?&=#%@+,;~");
    }

    public static boolean isYoutubeUrl(String url) {
        // A plain substring test, so the host may appear anywhere in the string.
        return url.contains("youtube.com/") || url.contains("youtu.be/");
    }

    /** 1 installed, 0 not installed, -1 installed but disabled. */
    public static int isPackageExists(Context context, String packageName) {
        // getApplicationInfo throws NameNotFoundException for an unknown package, which the catch
        // turns into 0.
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled ? 1 : -1;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The MAC address of the named interface, "" where there is none. */
    public static String getMACAddress(String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Names match without regard to case; an interface that matches but has no
                // hardware address gives null, and the loop moves on.
                byte[] mac = intf.getName().equalsIgnoreCase(interfaceName) ? intf.getHardwareAddress() : null;
                if (mac != null) {
                    StringBuilder buf = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte prints as two upper-case hex digits with colons between; for
                        // example, bytes 0x0A and 0x1B give "0A:1B". A negative byte still gives
                        // two digits, because Formatter prints a byte unsigned for %X.
                        buf.append(buf.length() > 0 ? ":" : "").append(String.format("%02X", b));
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface matches, when the matching ones have no address, or when
        // listing the interfaces throws.
        return "";
    }

    /** Downloads the APK at the setting's url and opens the package installer on it. */
    public static void doUpdateApk(final Context context, final SettingModel setting, boolean showProgress) {
        // The dialog is built even when showProgress is false, so onPostExecute can dismiss it on
        // every path.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading));
        if (showProgress) {
            dialog.show();
        }
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                // The file sits in the external cache and is named after the setting, so
                // downloading the same setting again overwrites it.
                File file = new File(context.getExternalCacheDir(), setting.getName() + ".apk");
                try (InputStream in = new URL(setting.getUrl()).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return file;
                } catch (Exception e) {
                    // Any failure, of the network or of the file, becomes null, which
                    // onPostExecute shows as a network-error toast.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                dialog.dismiss();
                if (file == null) {
                    Toast.makeText(context, R.string.network_error_message, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // NEW_TASK lets the install screen start from a Context that is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }.execute();
    }
}
