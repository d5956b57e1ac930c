/*
 * Stand-in for the channel SDK's logout listener (NetEase UniSDK; the SDK can't be had).
 */
package com.netease.ntunisdk.base;

public interface OnLogoutDoneListener {
  void logoutDone(int code);
}
