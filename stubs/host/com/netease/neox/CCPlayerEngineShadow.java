/*
 * The engine's stand-in receiving CCPlayer's native callbacks (the engine is native and not here):
 * a Robolectric shadow of CCPlayer, registered in robolectric.properties, that keeps each call
 * that reaches the engine as "name handle arguments" in calls, for a test or the example to read.
 */
package com.netease.neox;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CCPlayer.class)
public class CCPlayerEngineShadow {
  public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

  private static void keep(String name, long handle, Object args) {
    calls.add((name + " " + handle + " " + args).trim());
  }

  @Implementation
  protected static void nativeOnBufferUpdate(long handle, ByteBuffer yBuffer, int yStride,
                                             ByteBuffer uBuffer, int uStride,
                                             ByteBuffer vBuffer, int vStride,
                                             int cropLeft, int cropTop, int cropWidth, int cropHeight) {
    keep("bufferUpdate", handle, cropWidth + "x" + cropHeight);
  }

  @Implementation
  protected static void nativeOnFreeFlow(long handle, boolean isFreeFlow) {
    keep("freeFlow", handle, isFreeFlow);
  }

  @Implementation
  protected static void nativeOnGetVbrList(long handle, String curVbr, String[] vbrList) {
    keep("vbrList", handle, curVbr + " " + Arrays.toString(vbrList));
  }

  @Implementation
  protected static void nativeOnVideoReady(long handle, int width, int height) {
    keep("videoReady", handle, width + "x" + height);
  }

  @Implementation
  protected static void nativeOnSeekComplete(long handle) {
    keep("seekComplete", handle, "");
  }

  @Implementation
  protected static void nativeOnError(long handle) {
    keep("error", handle, "");
  }

  @Implementation
  protected static void nativeOnReportStat(long handle, String stat) {
    keep("reportStat", handle, stat);
  }

  @Implementation
  protected static void nativeOnVideoComplete(long handle) {
    keep("videoComplete", handle, "");
  }
}
