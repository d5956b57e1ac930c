/*
 * Stand-in for the CC video player (a native ijkplayer fork that decodes into a GL texture; the
 * renderer can't be had). StartPlay checks its source (a URL's form; that a file, an OBB byte
 * range or an asset begins with an mp4 "ftyp" box; a live stream's app key) and answers 0 or
 * ERROR. Playback then reports on the main looper as the player would: for live play the vbr list,
 * a frame (a texture update of WIDTH x HEIGHT; none while the display is paused, or before a
 * source started), and for a file its completion after the loop count (0 loops forever). No
 * frame is decoded. Pause, start, seek, volume, speed, loop and mute are kept; a seek reports its
 * completion.
 */
package tv.danmaku.cc.media.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class IjkMediaPlayer implements IMediaPlayer {
  public static final int ERROR = -1;
  public static final int WIDTH = 1280;
  public static final int HEIGHT = 720;
  /** The qualities a live stream offers, the first by default. */
  public static final List<String> VBRS = Arrays.asList("ultra", "high", "standard");

  private interface Source {
    InputStream open() throws IOException;
  }

  private final Handler m_events = new Handler(Looper.getMainLooper());
  private onGetVbrListListener m_vbr_listener;
  private OnRequestUpdateTexture m_texture_listener;
  private OnCompletionListener m_completion_listener;
  private OnSeekCompleteListener m_seek_listener;

  private boolean m_live, m_playing, m_released, m_display_paused;
  private int m_width, m_height, m_loops = 1, m_muted;
  private float m_volume = 1.0f, m_speed = 1.0f;
  private long m_position;
  private String m_vbr = "";

  public IjkMediaPlayer() {}

  public void setOnGetVbrListListener(onGetVbrListListener l) { m_vbr_listener = l; }
  public void setOnErrorListener(OnErrorListener l) {}
  public void setOnReUpdateTextureListener(OnRequestUpdateTexture l) { m_texture_listener = l; }
  public void setOnCompletionListener(OnCompletionListener l) { m_completion_listener = l; }
  public void setOnReportStatics(Context context, onReportStatics l) {}
  public void setOnSeekCompleteListener(OnSeekCompleteListener l) { m_seek_listener = l; }
  public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener l) {}
  public void setRawDecoderListener(OnRawDecodeListener l) {}

  public void stop() { m_playing = false; }
  public void release() { m_playing = false; m_released = true; }
  public void pause() { m_playing = false; }

  public void start() {
    if (!m_playing && m_width > 0) {
      m_playing = true;
      playOn();
    }
  }

  public void seekTo(long msec) {
    m_position = msec;
    m_events.post(() -> {
      if (m_seek_listener != null) {
        m_seek_listener.onSeekComplete(this);
      }
    });
  }

  public void setDevMode(boolean devMode) {}
  public void setMediaCodecEnabled(boolean enabled) {}
  public void setRenderSurfaceEnabled(boolean enabled) {}
  public void setLoopLocalFileNumber(int count) { m_loops = count; }
  public void setDecodeRawData(int decode) {}
  public void setAvFormatOption(String name, String value) {}
  public void setVolume(float left, float right) { m_volume = left; }
  public void setSpeed(float speed) { m_speed = speed; }
  public void setMuted(int muted) { m_muted = muted; }

  public int StartPlay(String url, String appKey, String urs, int gameUid, String deviceId, String vbr, String extraInfo, boolean freeFlow) {
    if (appKey == null || appKey.isEmpty() || !isUrl(url)) {
      return ERROR;
    }
    m_vbr = VBRS.contains(vbr) ? vbr : VBRS.get(0);
    m_events.post(() -> {
      if (m_vbr_listener != null) {
        m_vbr_listener.setVbrList(VBRS, m_vbr);
      }
    });
    return begin(true);
  }

  public int StartPlay(String url) {
    File file = new File(url);
    if (file.isFile()) {
      return play(() -> new FileInputStream(file), 0);
    }
    return isUrl(url) ? begin(false) : ERROR;
  }

  public int StartPlay(String path, long offset, long length) {
    File file = new File(path);
    if (offset < 0 || length < 8 || offset + length > file.length()) {
      return ERROR;
    }
    return play(() -> new FileInputStream(file), offset);
  }

  public int StartPlayFromAssets(AssetManager assets, String name) {
    return play(() -> assets.open(name), 0);
  }

  /** The CC app is not installed here. */
  public int OpenCCAppWithRoomId(Context context, int roomId, int uid) { return ERROR; }

  private static boolean isUrl(String url) {
    try {
      return new URI(url).getHost() != null;
    } catch (URISyntaxException e) {
      return false;
    }
  }

  private int play(Source source, long offset) {
    byte[] head = new byte[8];
    try (InputStream in = source.open()) {
      if (in.skip(offset) != offset || in.readNBytes(head, 0, 8) != 8) {
        return ERROR;
      }
    } catch (IOException e) {
      return ERROR;
    }
    return "ftyp".equals(new String(head, 4, 4, StandardCharsets.US_ASCII)) ? begin(false) : ERROR;
  }

  private int begin(boolean live) {
    m_live = live;
    m_playing = true;
    m_width = WIDTH;
    m_height = HEIGHT;
    m_events.post(this::frame);
    playOn();
    return 0;
  }

  private void playOn() {
    if (!m_live && m_loops > 0) {
      m_events.post(() -> {
        if (m_playing) {
          m_playing = false;
          if (m_completion_listener != null) {
            m_completion_listener.onCompletion(this);
          }
        }
      });
    }
  }

  private void frame() {
    if (!m_display_paused && m_texture_listener != null) {
      m_texture_listener.onRequestUpdateTexture();
    }
  }

  public int getTextureName() { return 0; }
  public boolean isPlaying() { return m_playing; }
  public float[] getTransformMatrixFlipV() { return new float[] {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1}; }
  public long getDuration() { return 0; }
  public long getCurrentPosition() { return m_position; }
  public String getCurrentPlayVbr() { return m_vbr; }
  public int getVideoWidth() { return m_width; }
  public int getVideoHeight() { return m_height; }
  public boolean isMuted() { return m_muted != 0; }
  public boolean isDisplayPaused() { return m_display_paused; }
  public boolean isReleased() { return m_released; }

  public void updateTextureContent() {}

  /** Only a player whose source started has a frame to show. */
  public void resumeVideoDisplay() {
    m_display_paused = false;
    if (m_width > 0) {
      m_events.post(this::frame);
    }
  }

  public void pauseVideoDisplay() { m_display_paused = true; }
}
