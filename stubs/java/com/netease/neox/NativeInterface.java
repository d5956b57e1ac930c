/*
 * Stand-in for the NeoX engine's native callbacks (the engine is native and not here). Channel
 * tells the engine of SDK results through these; the stand-in logs each call and keeps it, in
 * order, as "Name[arg, ...]", so the start and the tests can show what reached the engine.
 */
package com.netease.neox;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NativeInterface {
  public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

  private static void call(String name, Object... args) {
    String call = name + Arrays.toString(args);
    Log.i("NativeInterface", call);
    calls.add(call);
  }

  public static void NativeonPharosResult(String json) { call("NativeonPharosResult", json); }

  public static void NativeonPharosPolicy(String json) { call("NativeonPharosPolicy", json); }

  public static void NativeonPharosQos(String json) { call("NativeonPharosQos", json); }

  public static void NativeonPharosServer(String json) { call("NativeonPharosServer", json); }

  public static void NativeOnInitSdk(int code) { call("NativeOnInitSdk", code); }

  public static void NativeOnExitApp() { call("NativeOnExitApp"); }

  public static void NativeOnWebViewCallback(String action, String data) { call("NativeOnWebViewCallback", action, data); }

  public static void NativeOnLeaveSdk(int code) { call("NativeOnLeaveSdk", code); }

  public static void NativeOnLogout(int code) { call("NativeOnLogout", code); }

  public static void NativeOnOrderCheckDone(String orderId, int status, String errReason) {
    call("NativeOnOrderCheckDone", orderId, status, errReason);
  }

  public static void NativeOnLogin(int code) { call("NativeOnLogin", code); }

  public static void NativeonExtendFuncCall(String json) { call("NativeonExtendFuncCall", json); }

  public static void NativeOnShareFinished(boolean success) { call("NativeOnShareFinished", success); }

  public static void NativeOnCodeScannerFinish(int code, String result) { call("NativeOnCodeScannerFinish", code, result); }

  public static void NativeOnIsDarenUpdated(boolean updated) { call("NativeOnIsDarenUpdated", updated); }

  public static void NativeOnDownloadUpdate(String json) { call("NativeOnDownloadUpdate", json); }
}
