/*
 * Stand-in for the CC live-stream data service's client (the service can't be had). control keeps
 * the app key and answers 0; the host hands the service's latest data to receive, and getData
 * returns it.
 */
package com.netease.cc.cclivedatasdk;

public class CCLiveDataSdk {
  private static String s_app_key = null;
  private static String s_data = "";

  public static synchronized int control(String appKey) {
    s_app_key = appKey;
    return 0;
  }

  public static synchronized String appKey() {
    return s_app_key;
  }

  public static synchronized void receive(String data) {
    s_data = data;
  }

  public static synchronized String getData() {
    return s_data;
  }
}
