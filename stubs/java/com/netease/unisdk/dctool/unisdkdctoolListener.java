/*
 * Stand-in for the diagnostics uploader's listener (NetEase's dctool can't be had).
 */
package com.netease.unisdk.dctool;

public interface unisdkdctoolListener {
  void onUploadID(String uploadID);
}
