/*
 * Stand-in for the channel SDK's init listener (NetEase UniSDK; the SDK can't be had).
 */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
  void finishInit(int code);
}
