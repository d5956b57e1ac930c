/*
 * Stand-in for the Play APK expansion downloader library (not served here): what the app's
 * client of the download service receives, through the IStub that
 * DownloaderClientMarshaller.CreateStub makes for it.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
  /** Failed: the licence check refused the download (the service's only outcome here). */
  int STATE_FAILED_UNLICENSED = 15;

  /** The service is bound; m talks to it (see DownloaderServiceMarshaller.CreateProxy). */
  void onServiceConnected(Messenger m);

  void onDownloadStateChanged(int newState);

  void onDownloadProgress(DownloadProgressInfo progress);
}
