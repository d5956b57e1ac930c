/*
 * Stand-in for the Play APK expansion downloader library (not served here): the client's proxy
 * of the download service, and the service's end that hands the requests on to it.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
  private static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 1;
  /** arg1: the flags. */
  private static final int MSG_SET_DOWNLOAD_FLAGS = 2;
  /** replyTo: the client's messenger. */
  private static final int MSG_REQUEST_CLIENT_UPDATE = 3;

  public static IDownloaderService CreateProxy(final Messenger service) {
    return new IDownloaderService() {
      @Override
      public void requestContinueDownload() {
        send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
      }

      @Override
      public void setDownloadFlags(int flags) {
        send(Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
      }

      @Override
      public void onClientUpdated(Messenger clientMessenger) {
        Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
        msg.replyTo = clientMessenger;
        send(msg);
      }

      private void send(Message msg) {
        try {
          service.send(msg);
        } catch (RemoteException e) {
          Log.e("DownloaderService", "the download service is gone", e);
        }
      }
    };
  }

  /** The service's messenger: the proxy's messages become calls on service. */
  public static Messenger CreateStub(final IDownloaderService service) {
    return new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
      @Override
      public boolean handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_REQUEST_CONTINUE_DOWNLOAD:
            service.requestContinueDownload();
            return true;
          case MSG_SET_DOWNLOAD_FLAGS:
            service.setDownloadFlags(msg.arg1);
            return true;
          case MSG_REQUEST_CLIENT_UPDATE:
            service.onClientUpdated(msg.replyTo);
            return true;
          // Pause, abort and state requests, which the library's service handles, go unhandled
          // here.
          default:
            return false;
        }
      }
    }));
  }
}
