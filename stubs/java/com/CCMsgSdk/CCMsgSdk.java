/*
 * Stand-in for the CC live-stream message service's client (can't be had).
 * Compile-level skeleton: the behaviour is filled in with the video plug-in's work.
 */
package com.CCMsgSdk;

import java.util.ArrayList;
import java.util.List;

public class CCMsgSdk {
  private static final CCMsgSdk INSTANCE = new CCMsgSdk();

  public static CCMsgSdk shareInstance() {
    return INSTANCE;
  }

  public int control(String key, int value) {
    return 0;
  }

  public List<String> fetchMessage() {
    return new ArrayList<String>();
  }
}
