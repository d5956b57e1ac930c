/*
 * Wraps one IjkMediaPlayer per instance so native code, identified by a handle, can play live
 * streams and on-demand video into an external texture or as raw frames. Settings such as loop
 * count, decode mode and free flow are cached in fields. initPlayer applies them when it builds a
 * player on demand in playLive or playVOD, so they survive a stop and restart. Player callbacks
 * land on this object and are forwarded to static native methods only while the handle is nonzero.
 * setHandle, the callbacks, texture updates and clearPlayer's release all share this object's
 * monitor.
 */
package com.netease.neox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import tv.danmaku.cc.media.player.IMediaPlayer;
import tv.danmaku.cc.media.player.IjkMediaPlayer;

/**
 * Every handler calls native code only inside a block synchronized on this object, and only when
 * m_handle is nonzero.
 */
public class CCPlayer implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnRawDecodeListener,
    IMediaPlayer.OnRequestUpdateTexture, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.onGetVbrListListener,
    IMediaPlayer.onNotifyIsFreeStreamListener, IMediaPlayer.onReportStatics {
  /**
   * Created by initPlayer and set back to null by clearPlayer, so a stopped instance can start
   * again with a fresh player.
   */
  private IjkMediaPlayer m_player = null;

  /**
   * Set by login; playLive refuses to start and reports an error when it is null or empty.
   */
  private String m_src = null;
  /**
   * playLive substitutes a guest placeholder when this is null or empty.
   */
  private String m_urs = null;
  private int m_game_uid = 0;
  /**
   * When this is empty, playLive tries the telephony device id instead.
   */
  private String m_device_id = null;
  private String m_extra_info = "";

  /**
   * Refreshed from the player on each texture or raw-frame callback; 0 until the first frame
   * arrives.
   */
  private int m_width = 0;
  private int m_height = 0;
  /**
   * Passed to StartPlay; once a vbr list arrives it is overwritten with the player's
   * getCurrentPlayVbr result.
   */
  private String m_curVbr = "";
  /**
   * Null until the player reports its list; setVbr then accepts only values found in it.
   */
  private List<String> m_vbrList = null;
  /**
   * Last URL given to playLive or playVOD, reused by setVbr to restart.
   */
  private String m_url = null;
  /**
   * Set when the player signals a new frame, cleared when that frame is uploaded or consumed; read
   * and written under this object's lock.
   */
  private boolean m_update_texture = false;
  /**
   * 0 means no native listener, and every native callback is skipped.
   */
  private long m_handle = 0;
  /**
   * Keeps nativeOnVideoReady to at most one call until clearPlayer; onCompletion also sets it.
   */
  private boolean m_is_video_ready = false;

  private boolean m_is_free_flow = false;
  private int m_loop_count = 1;
  private float m_play_rate = 1.0f;

  /**
   * Applied as 1 or 0 by initPlayer and by setDecodeRawData.
   */
  private boolean m_is_decode_raw_data = false;

  private PluginCCLive m_manager = null;
  private Activity m_context = null;

  public CCPlayer(Activity context) {
    m_context = context;
  }

  public void setManager(PluginCCLive manager) {
    m_manager = manager;
  }

  /**
   * Listeners are detached before stop and release, so teardown cannot call back into this object.
   * The player is released and cleared under this object's lock, which the callbacks and texture
   * updates hold while they use it. Clearing the ready flag lets the next player report video
   * ready again.
   */
  void clearPlayer() {
    m_is_video_ready = false;
    if (m_player != null) {
      m_player.setOnGetVbrListListener(null);
      m_player.setOnErrorListener(null);
      m_player.setOnReUpdateTextureListener(null);
      m_player.setOnCompletionListener(null);
      m_player.setOnReportStatics(null, null);
      m_player.setOnSeekCompleteListener(null);
      m_player.setNotifyIsFreeStreamListener(null);
      m_player.setRawDecoderListener(null);
      synchronized (this) {
        m_player.stop();
        m_player.release();
        m_player = null;
      }
    }
  }

  /**
   * The handle is zeroed first, so any callback racing with the release skips its native call.
   */
  void destroy() {
    setHandle(0);
    clearPlayer();
    m_manager = null;
  }

  /**
   * Returns 0 when no player exists.
   */
  public synchronized int getTextureName() {
    if (m_player != null) {
      return m_player.getTextureName();
    }
    return 0;
  }

  /**
   * Does nothing if a player already exists, so later setting changes reach it only through their
   * own setters.
   */
  private void initPlayer() {
    if (m_player == null) {
      m_player = new IjkMediaPlayer();
      m_player.setDevMode(false);
      m_player.setMediaCodecEnabled(true);
      m_player.setRenderSurfaceEnabled(true);
      m_player.setOnGetVbrListListener(this);
      m_player.setOnErrorListener(this);
      m_player.setOnReUpdateTextureListener(this);
      m_player.setOnCompletionListener(this);
      m_player.setOnReportStatics(m_context, this);
      m_player.setOnSeekCompleteListener(this);
      m_player.setNotifyIsFreeStreamListener(this);
      m_player.setLoopLocalFileNumber(m_loop_count);
      m_player.setRawDecoderListener(this);
      m_player.setDecodeRawData(m_is_decode_raw_data ? 1 : 0);
    }
  }

  public void playLive(String url) {
    m_url = url;
    initPlayer();
    // A play call while already playing is ignored, even with a different URL, though m_url has
    // already been replaced.
    if (m_player.isPlaying()) {
      return;
    }
    // Without an app key from login, live playback cannot start, so the failure goes to native
    // code instead.
    if (m_src == null || m_src.isEmpty()) {
      synchronized (this) {
        if (m_handle != 0) {
          nativeOnError(m_handle);
        }
      }
      return;
    }
    String urs = m_urs;
    if (urs == null || urs.isEmpty()) {
      urs = "guest@mail.example";
    }
    String deviceId = m_device_id;
    if (deviceId == null || deviceId.isEmpty()) {
      // The telephony id is read only when READ_PHONE_STATE is granted, or on releases before M;
      // otherwise deviceId stays null or empty.
      boolean allow = true;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
      m_context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
        allow = false;
      }
      if (allow) {
        try {
          TelephonyManager tm = (TelephonyManager)m_context.getSystemService(Context.TELEPHONY_SERVICE);
          deviceId = tm.getDeviceId();
        } catch (Exception e) {
          deviceId = null;
          Log.e("NeoXCCPlayer", "getDeviceId failed");
        }
        // A null id or an exception is replaced by a fixed placeholder so StartPlay gets a
        // non-null value.
        if (deviceId == null) {
          deviceId = "whatever";
        }
      }
    }
    int retCode = m_player.StartPlay(url, m_src, urs, m_game_uid, deviceId, m_curVbr, m_extra_info, m_is_free_flow);
    // Any nonzero StartPlay result is reported once as an error, with no retry.
    if (retCode != 0) {
      synchronized (this) {
        if (m_handle != 0) {
          nativeOnError(m_handle);
        }
      }
    }
  }

  public void enableFreeFlow(boolean isEnable) {
    this.m_is_free_flow = isEnable;
  }

  public boolean isFreeFlowEnabled() {
    return m_is_free_flow;
  }

  /**
   * Sources are tried in order: scheme URL, existing file, OBB entry, then asset for relative
   * paths. An absolute path found as none of these is an error.
   */
  public void playVOD(String url) {
    m_url = url;
    initPlayer();
    if (m_player.isPlaying()) {
      return;
    }
    Log.d("NeoXCCPlayer", "PlayVOD: url: = " + url);
    m_player.setAvFormatOption("user-agent", "ccplayersdk");
    int retCode = 0;
    if (url.matches("^\\w+://.*")) {
      retCode = m_player.StartPlay(url);
      Log.d("NeoXCCPlayer", "PlayVOD: from network" + "ret = " + retCode);
    } else {
      File file = new File(url);
      if (file.exists()) {
        retCode = m_player.StartPlay(url);
        Log.d("NeoXCCPlayer", "PlayVOD: from local" + "res" + "ret = " + retCode);
      } else if (m_manager.hasObbVideo(url)) {
        ObbVideoEntry entry = m_manager.getObbVideo(url);
        // Plays a byte range of the OBB file: offset is where the entry's stored data starts and
        // length its compressed size.
        retCode = m_player.StartPlay(entry.obbPath, entry.offset, entry.length);
        Log.d("NeoXCCPlayer", "PlayVOD: from obb" + "files" + "ret = " + retCode);
      } else {
        if (!file.isAbsolute()) {
          retCode = m_player.StartPlayFromAssets(m_context.getAssets(), url);
          Log.d("NeoXCCPlayer", "PlayVOD: from asset" + "files" + "ret = " + retCode);
        } else {
          // -1 only triggers the error report below.
          retCode = -1;
        }
      }
    }
    if (retCode != 0) {
      synchronized (this) {
        if (m_handle != 0) {
          nativeOnError(m_handle);
        }
      }
    }
  }

  /**
   * Stores the app key and user name for the next playLive call.
   */
  public void login(String ccAppKey, String ccUrs, String ccToken) {
    m_src = ccAppKey;
    m_urs = ccUrs;
  }

  public void setUserInfo(int userId, String deviceId) {
    m_game_uid = userId;
    m_device_id = deviceId;
  }

  /**
   * Null is stored as an empty string so StartPlay receives non-null extra info.
   */
  public void setExtraInfo(String info) {
    if (info == null) {
      m_extra_info = "";
    } else {
      m_extra_info = info;
    }
  }

  public void stop() {
    clearPlayer();
  }
  public void setVolume(float volume) {
    if (m_player != null) {
      m_player.setVolume(volume, volume);
    }
  }
  /**
   * Switches bit rate by clearing the player and, if one existed and a URL is known, starting
   * again through playLive. Before any list arrives any non-empty value is accepted. Afterwards it
   * must be in the list and differ from the current one. With list [high, low] and current high,
   * "low" restarts and "high" does nothing.
   */
  public void setVbr(String vbr) {
    if (vbr == null || vbr.isEmpty()) {
      return;
    }
    boolean stop = false;
    boolean restart = false;
    if (m_vbrList == null) {
      this.m_curVbr = vbr;
      stop = true;
      if (m_player == null) {
        restart = false;
      } else {
        restart = true;
      }
    } else if (!m_curVbr.equals(vbr) &&
               m_vbrList.contains(vbr)) {
      m_curVbr = vbr;
      stop = true;
      if (m_player == null) {
        restart = false;
      } else {
        restart = true;
      }
    }

    if (stop) {
      clearPlayer();
    }
    // The restart goes through playLive, so it uses the stored login, user info and the new
    // m_curVbr.
    if (restart && m_url != null && !m_url.isEmpty()) {
      playLive(m_url);
    }
  }

  public int getWidth() {
    return m_width;
  }

  public int getHeight() {
    return m_height;
  }

  public float[] getTransformMatrix() {
    return m_player.getTransformMatrixFlipV();
  }
  /**
   * Uploads only when a new frame was signalled, consuming the flag under the lock so each frame
   * is uploaded once.
   */
  public void updateExternal() {
    synchronized (this) {
      if (m_update_texture && m_player != null) {
        m_update_texture = false;
        m_player.updateTextureContent();
      }
    }
  }

  /**
   * Returns true at most once per signalled frame without uploading; doUpdateExternal then
   * uploads.
   */
  public boolean needUpdateExternal() {
    synchronized (this) {
      if (m_update_texture && m_player != null) {
        m_update_texture = false;
        return true;
      }
      return false;
    }
  }

  /**
   * Uploads whether or not a frame is pending, then clears the flag.
   */
  public void doUpdateExternal() {
    synchronized (this) {
      if (m_player != null) {
        m_player.updateTextureContent();
        m_update_texture = false;
      }
    }
  }

  /**
   * Taking the lock means a callback already inside its synchronized block finishes with the old
   * handle first.
   */
  public void setHandle(long handle) {
    synchronized (this) {
      m_handle = handle;
    }
  }

  public long getDuration() {
    return m_player != null ? m_player.getDuration() : 0l;
  }

  public long getCurrentPosition() {
    return m_player != null ? m_player.getCurrentPosition() : 0l;
  }

  /**
   * An IllegalStateException from the player is printed and reported to native code as an error
   * instead of propagating. resume, seekTo and openCCLiveApp do the same.
   */
  public void pause() {
    if (m_player != null) {
      try {
        m_player.pause();
      } catch (IllegalStateException e) {
        e.printStackTrace();
        synchronized (this) {
          if (m_handle != 0) {
            nativeOnError(m_handle);
          }
        }
      }
    }
  }

  public void resume() {
    if (m_player != null) {
      try {
        m_player.start();
      } catch (IllegalStateException e) {
        e.printStackTrace();
        synchronized (this) {
          if (m_handle != 0) {
            nativeOnError(m_handle);
          }
        }
      }
    }
  }

  public void seekTo(long pos) {
    if (m_player != null) {
      try {
        m_player.seekTo(pos);
      } catch (IllegalStateException e) {
        e.printStackTrace();
        synchronized (this) {
          if (m_handle != 0) {
            nativeOnError(m_handle);
          }
        }
      }
    }
  }
  /**
   * Returns the player's result, or -1 when no player exists or the call throws.
   */
  public int openCCLiveApp(int roomid, int uid) {
    if (m_player != null) {
      try { return m_player.OpenCCAppWithRoomId(m_context, roomid, uid); } catch (IllegalStateException e) {
        e.printStackTrace();
        synchronized (this) {
          if (m_handle != 0) {
            nativeOnError(m_handle);
          }
        }
      }
    }
    return -1;
  }
  /**
   * Stored for future players and applied at once to the current one.
   */
  public void setLoopCount(int loopCount) {
    m_loop_count = loopCount;
    if (m_player != null) {
      m_player.setLoopLocalFileNumber(loopCount);
    }
  }

  public void setDecodeRawData(boolean isDecodeRawData) {
    m_is_decode_raw_data = isDecodeRawData;
    if (m_player != null) {
      m_player.setDecodeRawData(isDecodeRawData ? 1 : 0);
    }
  }

  public int getLoopCount() {
    return m_loop_count;
  }

  public void setPlayRate(float rate) {
    m_play_rate = rate;
    if (m_player != null) {
      m_player.setSpeed(rate);
    }
  }

  public float getPlayRate() {
    return m_play_rate;
  }

  public void onResume() {
    if (m_player != null) {
      m_player.resumeVideoDisplay();
      m_player.setMuted(0);
    }
  }

  /**
   * Only the display is paused and audio muted; onResume reverses both.
   */
  public void onPause() {
    if (m_player != null) {
      m_player.pauseVideoDisplay();
      m_player.setMuted(1);
    }
  }

  public void onDestroy() {
    destroy();
  }

  /**
   * Stores the list even with no player. Native code then receives getCurrentPlayVbr's value
   * rather than the curVbr argument.
   */
  @Override
  public void setVbrList(List<String> vbrList, String curVbr) {
    m_vbrList = vbrList;
    if (m_player != null) {
      m_curVbr = m_player.getCurrentPlayVbr();
      synchronized (this) {
        if (m_handle != 0) {
          String[] vbrArray = new String[vbrList.size()];
          nativeOnGetVbrList(m_handle, m_curVbr, vbrList.toArray(vbrArray));
        }
      }
    }
  }

  /**
   * Every player error is reported to native code once; what and extra are only logged.
   */
  @Override
  public boolean onError(IMediaPlayer mp, int what, int extra) {
    Log.e("NeoXCCPlayer", "Error: " + what + "," + extra);
    synchronized (this) {
      if (m_handle != 0) {
        nativeOnError(m_handle);
      }
    }
    return true;
  }

  /**
   * Marks a frame pending and, on a player's first frame with a handle set, sends the size just
   * read from the player with nativeOnVideoReady.
   */
  @Override
  public void onRequestUpdateTexture() {
    synchronized (this) {
      if (m_player != null) {
        m_width = m_player.getVideoWidth();
        m_height = m_player.getVideoHeight();
      }
      m_update_texture = true;
      if (!m_is_video_ready && m_player != null && m_handle != 0) {
        m_is_video_ready = true;
        nativeOnVideoReady(m_handle, m_width, m_height);
      }
    }
  }

  /**
   * Each frame is forwarded before the ready check. oldVideoReady keeps the flag's value from
   * before this frame, so nativeOnVideoReady follows the first buffer rather than preceding it.
   */
  @Override
  public void onRawImageAvailable(ByteBuffer yBuffer, int yStride, ByteBuffer uBuffer, int uStride,
                                  ByteBuffer vBuffer, int vStride, int cropLeft, int cropTop,
                                  int cropWidth, int cropHeight) {
    synchronized (this) {
      if (m_player != null) {
        m_width = m_player.getVideoWidth();
        m_height = m_player.getVideoHeight();
      }
      boolean oldVideoReady = m_is_video_ready;
      if (!m_is_video_ready && m_player != null && m_handle != 0) {
        m_is_video_ready = true;
      }
      if (m_player != null && m_handle != 0) {
        nativeOnBufferUpdate(m_handle, yBuffer, yStride, uBuffer, uStride, vBuffer, vStride,
            cropLeft, cropTop, cropWidth, cropHeight);
      }
      if (!oldVideoReady && m_player != null && m_handle != 0) {
        nativeOnVideoReady(m_handle, m_width, m_height);
      }
    }
  }

  /**
   * The size check means a flag set by onCompletion before any frame arrived does not count as
   * ready.
   */
  public boolean isVideoReady() {
    return m_is_video_ready && m_width > 0 && m_height > 0;
  }

  /**
   * Setting the flag here also stops a later texture callback on this player from sending
   * nativeOnVideoReady.
   */
  @Override
  public void onCompletion(IMediaPlayer mp) {
    synchronized (this) {
      if (m_player != null && m_handle != 0) {
        m_is_video_ready = true;
        nativeOnVideoComplete(m_handle);
      }
    }
  }

  /**
   * Sent even when no player exists, as long as a handle is set.
   */
  @Override
  public void reportHttpStatics(String message) {
    synchronized (this) {
      if (m_handle != 0) {
        nativeOnReportStat(m_handle, message);
      }
    }
  }

  @Override
  public void onSeekComplete(IMediaPlayer mp) {
    synchronized (this) {
      if (m_player != null && m_handle != 0) {
        nativeOnSeekComplete(m_handle);
      }
    }
  }

  /**
   * While a player and handle exist, the result replaces m_is_free_flow. Native code is told only
   * if free flow was on before: previous true and result 0 sends false, while previous false and
   * result 1 sends nothing.
   */
  @Override
  public void notifyIsFreeStream(int result) {
    synchronized (this) {
      if (m_player != null && m_handle != 0) {
        boolean isFreeFlow = m_is_free_flow;
        m_is_free_flow = result != 0;
        if (isFreeFlow) {
          nativeOnFreeFlow(m_handle, result != 0);
        }
      }
    }
  }

  /**
   * Implemented in native code; the handle passed is the one set through setHandle.
   */
  public static native void nativeOnBufferUpdate(long handle, ByteBuffer yBuffer, int yStride,
                                      ByteBuffer uBuffer, int uStride,
                                      ByteBuffer vBuffer, int vStride,
                                      int cropLeft, int cropTop, int cropWidth, int cropHeight);
  public static native void nativeOnFreeFlow(long handle, boolean isFreeFlow);
  public static native void nativeOnGetVbrList(long handle, String curVbr, String[] vbrList);
  public static native void nativeOnVideoReady(long handle, int width, int height);
  public static native void nativeOnSeekComplete(long handle);
  public static native void nativeOnError(long handle);
  public static native void nativeOnReportStat(long handle, String stat);
  public static native void nativeOnVideoComplete(long handle);

}
