/*
 * Stand-in for the channel SDK's continue listener (NetEase UniSDK; the SDK can't be had).
 * Only a marker: the stand-in never asks the game to continue.
 */
package com.netease.ntunisdk.base;

public interface OnContinueListener {
}
