/*
 * Robolectric tests of CCPlayer, made by PluginCCLive.createCCPlayer. Each test checks what the
 * player reports to the engine through CCPlayerEngineShadow.calls, as strings of event, handle and
 * detail. Videos are played from a URL, a file path, an entry of the main obb and an asset. Live
 * play needs a login and a stream rate (vbr). setUp builds a fresh plugin on a fresh activity, and
 * engine() idles the main looper and drains the recorded calls, so each assertion sees only what
 * came since the previous drain.
 */
package com.netease.neox;

import static com.netease.neox.PluginCCLiveTest.MP4;
import static com.netease.neox.PluginCCLiveTest.URL;
import static com.netease.neox.PluginCCLiveTest.writeZip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCPlayerTest {
  private static final String LIVE = "rtmp://live.example/room/1";

  private Activity activity;
  private PluginCCLive plugin;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    CCPlayerEngineShadow.calls.clear();
    plugin = new PluginCCLive();
    plugin.onCreate(activity, null);
  }

  /** Lets the player report, then takes what reached the engine. */
  static List<String> engine() {
    shadowOf(Looper.getMainLooper()).idle();
    // Copies the calls and then clears them, so anything reported later lands in the next engine()
    // result.
    List<String> calls = new ArrayList<String>(CCPlayerEngineShadow.calls);
    CCPlayerEngineShadow.calls.clear();
    return calls;
  }

  private static List<String> live(String vbr) {
    // One handle, 7: the chosen rate out of the three listed, then readiness at 1280x720.
    return Arrays.asList("vbrList 7 " + vbr + " [ultra, high, standard]", "videoReady 7 1280x720");
  }

  @Test
  public void playVodFromUrlFileObbEntryAndAsset() throws Exception {
    File file = new File(activity.getFilesDir(), "intro.mp4");
    Files.write(file.toPath(), MP4.getBytes(StandardCharsets.ISO_8859_1));
    writeZip(PluginCCLiveTest.obb(activity, "main"), "notes.txt", "no video", "obb.mp4", MP4);
    File apk = writeZip(new File(activity.getCacheDir(), "videos.apk"), "assets/asset.mp4", MP4);
    // addAssetPath is called through reflection, adding the zip as an asset source so "asset.mp4"
    // resolves from assets/.
    AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.getAssets(), apk.getPath());
    // Rebuilt because the plugin from setUp was made before the obb and the asset zip existed.
    plugin = new PluginCCLive();
    plugin.onCreate(activity, null);

    for (String url : new String[] {URL, file.getPath(), "obb.mp4", "asset.mp4"}) {
      CCPlayer player = plugin.createCCPlayer();
      player.setHandle(7);
      player.playVOD(url);
      // Each source, whether URL, absolute path, obb entry name or asset name, reports ready and
      // then complete.
      assertEquals(url, Arrays.asList("videoReady 7 1280x720", "videoComplete 7"), engine());
    }
  }

  @Test
  public void playVodOfUnknownSourceReportsErrorOnlyWithHandleAndNoFrame() {
    CCPlayer player = plugin.createCCPlayer();
    player.playVOD("missing.mp4");
    // Without a handle nothing is reported, not even the error.
    assertEquals(Collections.emptyList(), engine());
    player.setHandle(7);
    player.playVOD("missing.mp4");
    assertEquals(Arrays.asList("error 7"), engine());
    // A missing absolute path also reports an error.
    player.playVOD(new File(activity.getFilesDir(), "missing.mp4").getPath());
    assertEquals(Arrays.asList("error 7"), engine());
    // a video that never played has no frame when the game comes back
    plugin.onPause(activity);
    plugin.onResume(activity);
    assertEquals(Collections.emptyList(), engine());
  }

  @Test
  public void rawFramesReachTheEngineOnlyWithAHandle() {
    CCPlayer player = plugin.createCCPlayer();
    player.setDecodeRawData(true);
    player.playVOD(URL);
    engine();
    ByteBuffer plane = ByteBuffer.allocate(16);
    // One 16-byte buffer stands in for all three planes. Only the 1280x720 size appears in the
    // reports.
    player.onRawImageAvailable(plane, 4, plane, 2, plane, 2, 0, 0, 1280, 720);
    assertEquals(Collections.emptyList(), engine());
    player.setHandle(7);
    player.onRawImageAvailable(plane, 4, plane, 2, plane, 2, 0, 0, 1280, 720);
    // With a handle, the frame gives bufferUpdate followed by videoReady.
    assertEquals(Arrays.asList("bufferUpdate 7 1280x720", "videoReady 7 1280x720"), engine());
  }

  @Test
  public void stopWaitsWhileTheTextureIsUpdated() throws Exception {
    CCPlayer player = plugin.createCCPlayer();
    player.playVOD(URL);
    Thread stop = new Thread(player::stop);
    // updateExternal holds the player's lock while it uses the player
    synchronized (player) {
      stop.start();
      // stop waits on its thread for up to a second while the test holds the player's monitor. The
      // player must still exist, which shows stop needs the same lock.
      stop.join(1000);
      assertNotNull(PluginCCLiveTest.playerOf(player));
    }
    stop.join();
    // Once the lock is released, stop finishes and m_player becomes null.
    assertNull(PluginCCLiveTest.playerOf(player));
  }

  @Test
  public void playLiveStartsOnlyWithLoginsAppKey() {
    CCPlayer player = plugin.createCCPlayer();
    player.setHandle(7);
    player.playLive(LIVE);
    // Without a login, playLive reports an error.
    assertEquals(Arrays.asList("error 7"), engine());
    player.login("appkey", "player@mail.example", "token");
    player.playLive(LIVE);
    // Without a choice, the first listed rate, ultra, is used.
    assertEquals(live("ultra"), engine());
  }

  @Test
  public void setVbrTakesAnyValueBeforeTheListAndThenOnlyANewOneInIt() {
    CCPlayer player = plugin.createCCPlayer();
    player.setHandle(7);
    player.login("appkey", "player@mail.example", "token");
    player.playLive(LIVE);
    player.setVbr("standard");
    // the first stream, replaced before its list came, reports nothing
    assertEquals(live("standard"), engine());

    // Once the list has come, an unknown value and the current value change nothing, and only a
    // different listed rate restarts the stream.
    player.setVbr("bogus");
    player.setVbr("standard");
    assertEquals(Collections.emptyList(), engine());
    player.setVbr("high");
    assertEquals(live("high"), engine());
  }
}
