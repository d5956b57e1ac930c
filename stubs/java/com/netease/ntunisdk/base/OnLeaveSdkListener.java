/*
 * Stand-in for the channel SDK's leave-SDK listener (NetEase UniSDK; the SDK can't be had).
 * Only a marker: the stand-in has no view of its own to leave.
 */
package com.netease.ntunisdk.base;

public interface OnLeaveSdkListener {
}
