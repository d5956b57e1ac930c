/*
 * Stand-in for the channel SDK's QR scanner listener (NetEase UniSDK; the SDK can't be had).
 */
package com.netease.ntunisdk.base;

public interface OnCodeScannerListener {
  void codeScannerFinish(int code, String result);
}
