/*
 * Stand-in for the channel SDK downloader's listener (NetEase's downloader can't be had).
 */
package com.netease.download.listener;

import org.json.JSONObject;

public interface DownloadListener {
  void onProgress(JSONObject progress);

  void onFinish(JSONObject result);
}
