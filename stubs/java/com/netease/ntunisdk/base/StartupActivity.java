/*
 * Stand-in for the channel SDK's startup screen (NetEase UniSDK; the SDK can't be had). The
 * stand-in has no startup art of its own, so it shows nothing.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

public class StartupActivity {
  public static void popStartup(Context context, Object callback) {
  }
}
