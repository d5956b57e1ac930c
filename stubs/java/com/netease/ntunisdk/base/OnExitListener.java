/*
 * Stand-in for the channel SDK's exit listener (NetEase UniSDK; the SDK can't be had).
 */
package com.netease.ntunisdk.base;

public interface OnExitListener {
  void onOpenExitViewFailed();
}
