/*
 * Stand-in for the channel SDK's order listener (NetEase UniSDK; the SDK can't be had).
 */
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
  void orderCheckDone(OrderInfo orderInfo);
}
