/*
 * Stand-in for the channel SDK's extend-call listener (NetEase UniSDK; the SDK can't be had).
 */
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
  void onExtendFuncCall(String json);
}
