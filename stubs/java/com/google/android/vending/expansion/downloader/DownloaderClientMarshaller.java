/*
 * Stand-in for the Play APK expansion downloader library (not served here): starts the download
 * service, and makes the client's stub that binds to it and hears its state changes.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
  /** Service to client: the state changed; arg1 is the new state. */
  public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

  public static final int NO_DOWNLOAD_REQUIRED = 0;
  public static final int LVL_CHECK_REQUIRED = 1;

  /**
   * Starts the download service unless the main expansion file of the installed version is
   * there already. The service checks the licence first.
   */
  public static int startDownloadServiceIfRequired(Context context,
      PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
    int versionCode = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), 0).versionCode;
    File main = new File(Helpers.getSaveFilePath(context),
        Helpers.getExpansionAPKFileName(context, true, versionCode));
    if (main.isFile()) {
      return NO_DOWNLOAD_REQUIRED;
    }
    // notificationClient is dropped here, while the library passes the pending intent on to the
    // service in its intent.
    context.startService(new Intent(context, serviceClass));
    return LVL_CHECK_REQUIRED;
  }

  public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
    final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(),
        new Handler.Callback() {
          @Override
          public boolean handleMessage(Message msg) {
            // Only state changes get through, so the client's onDownloadProgress is never called,
            // while the library's stub also delivers progress.
            if (msg.what != MSG_ONDOWNLOADSTATE_CHANGED) {
              return false;
            }
            client.onDownloadStateChanged(msg.arg1);
            return true;
          }
        }));
    final ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        client.onServiceConnected(new Messenger(service));
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
      }
    };
    return new IStub() {
      @Override
      public void connect(Context c) {
        c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
      }

      @Override
      public void disconnect(Context c) {
        c.unbindService(connection);
      }

      @Override
      public Messenger getMessenger() {
        return messenger;
      }
    };
  }
}
