/*
 * Stand-in for the Play APK expansion downloader library (not served here): the download service
 * that the app's SampleDownloaderService extends. A download needs Google Play's licence server,
 * which can't be had: the licence check always refuses, so the service reports
 * STATE_FAILED_UNLICENSED to its client and downloads nothing.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

public abstract class DownloaderService extends IntentService implements IDownloaderService {
  private static final String TAG = "DownloaderService";

  private Messenger mServiceMessenger;
  private Messenger mClient;
  /** The last state reported; 0 before the licence check. */
  private int mState;
  private int mFlags;

  public DownloaderService() {
    super(TAG);
  }

  /** The app's licensing key (Base64), for the licence check. */
  public abstract String getPublicKey();

  public abstract byte[] getSALT();

  /** The receiver whose alarm starts this service again to resume a download. */
  public abstract String getAlarmReceiverClassName();

  @Override
  public void onCreate() {
    super.onCreate();
    mServiceMessenger = DownloaderServiceMarshaller.CreateStub(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mServiceMessenger.getBinder();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Only the failure is reported: getPublicKey, getSALT and getAlarmReceiverClassName are never
    // called, while the library checks the licence with them.
    if (!isLicensed()) {
      Log.w(TAG, "licence check refused: no download");
      setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }
  }

  /** Google Play's licence server can't be reached: always refuses. */
  private boolean isLicensed() {
    return false;
  }

  private synchronized void setState(int state) {
    mState = state;
    sendState();
  }

  private synchronized void sendState() {
    if (mClient == null || mState == 0) {
      return;
    }
    try {
      mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
          mState, 0));
    } catch (RemoteException e) {
      Log.e(TAG, "the client is gone", e);
      mClient = null;
    }
  }

  @Override
  public synchronized void onClientUpdated(Messenger clientMessenger) {
    mClient = clientMessenger;
    sendState();
  }

  /** Runs the check again (with the flags set). */
  @Override
  public void requestContinueDownload() {
    Log.d(TAG, "continue download, flags " + mFlags);
    startService(new Intent(this, getClass()));
  }

  @Override
  public void setDownloadFlags(int flags) {
    // Only logged here, while the library's flags decide whether downloads may go over cellular.
    mFlags = flags;
  }
}
