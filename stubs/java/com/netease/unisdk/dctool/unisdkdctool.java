/*
 * Stand-in for the diagnostics uploader (NetEase's dctool and its server can't be had). It keeps
 * what is set, in document under the names Dctool reads them by, and on ntStart answers
 * onUploadID with an id made from that document.
 */
package com.netease.unisdk.dctool;

import android.content.Context;

import java.util.TreeMap;
import java.util.UUID;

public class unisdkdctool {
  public static final TreeMap<String, Object> document = new TreeMap<String, Object>();

  private static unisdkdctoolListener s_listener;

  public static void ntInitConfigOfdctool(Context context, unisdkdctoolListener listener) {
    s_listener = listener;
  }

  public static void ntResetDocument() {
    document.clear();
  }

  public static void ntStart() {
    s_listener.onUploadID("dc-" + UUID.nameUUIDFromBytes(document.toString().getBytes()));
  }

  public static void ntSetLogOpen(boolean open) { document.put("OpenLog", open); }

  public static void ntSetProduct(String value) { document.put("ProductName", value); }

  public static void ntSetChannelName(String value) { document.put("ChannelName", value); }

  public static void ntSetGroupId(String value) { document.put("GroupId", value); }

  public static void ntSetUserName(String value) { document.put("UserName", value); }

  public static void ntSetUserId(String value) { document.put("UserId", value); }

  public static void ntSetServerName(String value) { document.put("ServerName", value); }

  public static void ntSetServerIP(String value) { document.put("ServerIP", value); }

  public static void ntSetServerPort(int value) { document.put("ServerPort", value); }

  public static void ntSetServerListURL(String value) { document.put("ServerListURL", value); }

  public static void ntSetPatchListURL(String value) { document.put("PatchListURL", value); }

  public static void ntSetPatchURL(String value) { document.put("PatchURL", value); }

  public static void ntSetStartType(String value) { document.put("StartType", value); }

  public static void ntSetChannelSDKInitial(boolean value) { document.put("ChannelSDKInitial", value); }

  public static void ntSetChannelSDKSignIn(boolean value) { document.put("ChannelSDKSignIn", value); }

  public static void ntSetChannelSDKPayment(boolean value) { document.put("ChannelSDKPayment", value); }

  public static void ntSetScene(int value) { document.put("Scene", value); }

  public static void ntSetManualURL1(String value) { document.put("customize_host1", value); }

  public static void ntSetManualURL2(String value) { document.put("customize_host2", value); }

  public static void ntSetManualURL3(String value) { document.put("customize_host3", value); }

  public static void ntSetProp(String key, String value) { document.put(key, value); }
}
