/*
 * Stand-in for the Play APK expansion downloader library (not served here): the client's end of
 * the messaging with the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
  /** Binds to the download service; the client hears onServiceConnected once bound. */
  void connect(Context c);

  void disconnect(Context c);

  /** Where the service sends the client's callbacks. */
  Messenger getMessenger();
}
