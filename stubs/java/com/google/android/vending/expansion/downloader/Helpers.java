/*
 * Stand-in for the Play APK expansion downloader library (not served here): expansion file
 * names and places, and the texts the client shows.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
  /** Gives main.<versionCode>.<package>.obb, or patch.<versionCode>.<package>.obb. */
  public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
    return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
  }

  /** <external storage>/Android/obb/<package>, where the expansion files are delivered. */
  public static String getSaveFilePath(Context c) {
    return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator
        + "obb" + File.separator + c.getPackageName();
  }

  /** The app's string resource downloader_state_<state> (0 when the app has none). */
  public static int getDownloaderStringResourceIDFromState(Context c, int state) {
    // Looks the name up in the app's resources and gives 0 when none matches, while the library
    // maps each state to its own strings.
    return c.getResources().getIdentifier("downloader_state_" + state, "string",
        c.getPackageName());
  }

  /** Milliseconds as h:mm:ss. */
  public static String getTimeRemaining(long durationInMilliseconds) {
    long seconds = durationInMilliseconds / 1000;
    return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
        seconds % 60);
  }
}
