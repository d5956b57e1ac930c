/*
 * Stand-in for the Play APK expansion downloader library (not served here): the download
 * service's requests, as the client sends them through DownloaderServiceMarshaller.CreateProxy.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
  void requestContinueDownload();

  void setDownloadFlags(int flags);

  /** Tells the service where to send state changes; it answers with its current state. */
  void onClientUpdated(Messenger clientMessenger);
}
