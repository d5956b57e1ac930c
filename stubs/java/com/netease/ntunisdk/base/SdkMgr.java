/*
 * Stand-in for the channel SDK's entry point (NetEase UniSDK; the SDK can't be had): makes the
 * SDK instance and hands out the downloader.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.download.downloader.DownloadProxy;

public class SdkMgr {
  private static GamerInterface s_inst;

  public static void init(Context context) {
    s_inst = new GamerInterface(context);
  }

  public static GamerInterface getInst() {
    return s_inst;
  }

  public static DownloadProxy getDLInst() {
    return DownloadProxy.getInstance();
  }

  public static void destroyInst() {
    s_inst = null;
  }
}
