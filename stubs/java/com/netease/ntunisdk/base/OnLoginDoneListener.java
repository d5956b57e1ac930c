/*
 * Stand-in for the channel SDK's login listener (NetEase UniSDK; the SDK can't be had).
 */
package com.netease.ntunisdk.base;

public interface OnLoginDoneListener {
  void loginDone(int code);
}
