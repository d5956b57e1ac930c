/*
 * Stand-in for the CC live-stream data service's client (can't be had).
 * Compile-level skeleton: the behaviour is filled in with the video plug-in's work.
 */
package com.netease.cc.cclivedatasdk;

public class CCLiveDataSdk {
  public static int control(String appKey) {
    return 0;
  }

  public static String getData() {
    return "";
  }
}
