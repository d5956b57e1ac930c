/*
 * Stand-in for the channel SDK's share listener (NetEase UniSDK; the SDK can't be had).
 */
package com.netease.ntunisdk.base;

public interface OnShareListener {
  void onShareFinished(boolean success);
}
