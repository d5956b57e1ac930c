/*
 * Stand-in for the Play APK expansion downloader library (not served here): a download's
 * progress as the client hears it.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
  /** Bytes in all files, and bytes downloaded so far. */
  public long mOverallTotal;
  public long mOverallProgress;
  /** Milliseconds left. */
  public long mTimeRemaining;
  /** Kilobytes a second. */
  public float mCurrentSpeed;
}
