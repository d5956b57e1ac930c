/*
 * Stand-in for the channel SDK's web view listener (NetEase UniSDK; the SDK can't be had).
 */
package com.netease.ntunisdk.base;

public interface OnWebViewListener {
  void OnWebViewNativeCall(String action, String data);
}
