/*
 * Stand-in for the channel SDK's front of the Pharos network probe (NetEase UniSDK; the SDK and
 * its probe servers can't be had). Each request is answered at once as unavailable.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.pharos.PharosListener;

import java.util.HashMap;

import org.json.JSONObject;

public class SDKPharos {
  private static final SDKPharos INSTANCE = new SDKPharos();

  private PharosListener listener;

  public static SDKPharos getInstance() {
    return INSTANCE;
  }

  public void setContext(Context context) {
  }

  public void setPharosListener(PharosListener listener) {
    this.listener = listener;
  }

  public void extendFunc(String json) {
    HashMap<String, Object> answer = new HashMap<String, Object>();
    answer.put("request", json);
    answer.put("result", "unavailable");
    listener.onResult(new JSONObject(answer));
  }
}
