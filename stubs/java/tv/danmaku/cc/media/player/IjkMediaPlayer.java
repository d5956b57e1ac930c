/*
 * Stand-in for the CC video player (a native ijkplayer fork, a renderer that can't be had).
 * Compile-level skeleton: the behaviour is filled in with the video plug-in's work.
 */
package tv.danmaku.cc.media.player;

import android.content.Context;
import android.content.res.AssetManager;

public class IjkMediaPlayer implements IMediaPlayer {
  public IjkMediaPlayer() {}

  public void setOnGetVbrListListener(onGetVbrListListener l) {}
  public void setOnErrorListener(OnErrorListener l) {}
  public void setOnReUpdateTextureListener(OnRequestUpdateTexture l) {}
  public void setOnCompletionListener(OnCompletionListener l) {}
  public void setOnReportStatics(Context context, onReportStatics l) {}
  public void setOnSeekCompleteListener(OnSeekCompleteListener l) {}
  public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener l) {}
  public void setRawDecoderListener(OnRawDecodeListener l) {}

  public void stop() {}
  public void release() {}
  public void pause() {}
  public void start() {}
  public void seekTo(long msec) {}

  public void setDevMode(boolean devMode) {}
  public void setMediaCodecEnabled(boolean enabled) {}
  public void setRenderSurfaceEnabled(boolean enabled) {}
  public void setLoopLocalFileNumber(int count) {}
  public void setDecodeRawData(int decode) {}
  public void setAvFormatOption(String name, String value) {}
  public void setVolume(float left, float right) {}
  public void setSpeed(float speed) {}
  public void setMuted(int muted) {}

  public int StartPlay(String url, String appKey, String urs, int gameUid, String deviceId, String vbr, String extraInfo, boolean freeFlow) { return 0; }
  public int StartPlay(String url) { return 0; }
  public int StartPlay(String path, long offset, long length) { return 0; }
  public int StartPlayFromAssets(AssetManager assets, String name) { return 0; }
  public int OpenCCAppWithRoomId(Context context, int roomId, int uid) { return 0; }

  public int getTextureName() { return 0; }
  public boolean isPlaying() { return false; }
  public float[] getTransformMatrixFlipV() { return new float[16]; }
  public long getDuration() { return 0; }
  public long getCurrentPosition() { return 0; }
  public String getCurrentPlayVbr() { return null; }
  public int getVideoWidth() { return 0; }
  public int getVideoHeight() { return 0; }

  public void updateTextureContent() {}
  public void resumeVideoDisplay() {}
  public void pauseVideoDisplay() {}
}
