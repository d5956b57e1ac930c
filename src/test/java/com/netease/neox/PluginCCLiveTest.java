/*
 * Robolectric tests of PluginCCLive and shared helpers (MP4, URL, writeZip, obb, playerOf) that
 * CCPlayerTest also uses. The plugin indexes mp4 entries of the app's main and patch obb files by
 * obbPath, offset and length. read() reads exactly that byte range of the obb, so the tests prove
 * the index points at each entry's raw data. The plugin also makes and releases CCPlayers, pauses
 * and resumes them, and passes message and live data calls to CCMsgSdk and CCLiveDataSdk.
 */
package com.netease.neox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.cc.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PluginCCLiveTest {
  /** The head of an mp4 file: its "ftyp" box. */
  static final String MP4 = "\0\0\0\u0010ftypisom\0\0\0\0";
  /**
   * Stands for a remote video source, played as a plain URL.
   */
  static final String URL = "https://cdn.example/intro.mp4";

  private Activity activity;
  private PluginCCLive plugin;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    CCPlayerEngineShadow.calls.clear();
    plugin = new PluginCCLive();
    plugin.onCreate(activity, null);
  }

  /** Writes a zip of stored entries, given as name and content pairs. */
  static File writeZip(File zip, String... entries) throws IOException {
    zip.getParentFile().mkdirs();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // Arguments alternate name and content, so an odd count throws
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < entries.length; i += 2) {
        // ISO-8859-1 maps each char to one byte, so "\0" and "é" in test strings come through as
        // single bytes.
        byte[] data = entries[i + 1].getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(data);
        ZipEntry entry = new ZipEntry(entries[i]);
        // A stored entry keeps its bytes uncompressed, so an offset and length into the file read
        // it directly. STORED requires the size and CRC before the entry is written.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(data);
        out.closeEntry();
      }
    }
    return zip;
  }

  static File obb(Context context, String kind) throws Exception {
    String pkg = context.getPackageName();
    // Builds Android/obb/<package>/<kind>.<versionCode>.<package>.obb from the test app's package
    // and version.
    int version = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
    return new File(Environment.getExternalStorageDirectory(),
        "Android/obb/" + pkg + "/" + kind + "." + version + "." + pkg + ".obb");
  }

  static IjkMediaPlayer playerOf(CCPlayer player) throws Exception {
    // Reads the private field m_player through reflection. It is null once the player was stopped.
    Field field = CCPlayer.class.getDeclaredField("m_player");
    field.setAccessible(true);
    return (IjkMediaPlayer) field.get(player);
  }

  private static String read(ObbVideoEntry entry) throws IOException {
    try (RandomAccessFile file = new RandomAccessFile(entry.obbPath, "r")) {
      // intValue limits a read to int range, which these small entries stay within.
      byte[] data = new byte[entry.length.intValue()];
      // The offset must point at the entry's data, past its local header.
      file.seek(entry.offset);
      file.readFully(data);
      return new String(data, StandardCharsets.ISO_8859_1);
    }
  }

  @Test
  public void indexesObbMp4sOfMainThenPatch() throws Exception {
    File main = writeZip(obb(activity, "main"), "a.mp4", MP4 + "main a", "b.mp4", MP4 + "main b");
    // The patch holds a non-mp4 file, a folder, and an a.mp4 that also exists in main.
    File patch = writeZip(obb(activity, "patch"), "notes.txt", "no video", "videos/", "",
        "a.mp4", MP4 + "patch a");
    plugin = new PluginCCLive();
    plugin.onCreate(activity, null);

    // Entries that are not mp4 are not indexed.
    assertFalse(plugin.hasObbVideo("notes.txt"));
    assertEquals(main.getPath(), plugin.getObbVideo("b.mp4").obbPath);
    assertEquals(MP4 + "main b", read(plugin.getObbVideo("b.mp4")));
    // The patch copy of a.mp4 wins over main's, while b.mp4, found only in main, points into main.
    assertEquals(patch.getPath(), plugin.getObbVideo("a.mp4").obbPath);
    assertEquals(MP4 + "patch a", read(plugin.getObbVideo("a.mp4")));
  }

  @Test
  public void indexesObbMp4sAfterDeflatedEntriesAndOfNonAsciiNames() throws Exception {
    File main = obb(activity, "main");
    main.getParentFile().mkdirs();
    byte[] video = (MP4 + "vid\u00e9o").getBytes(StandardCharsets.ISO_8859_1);
    CRC32 crc = new CRC32();
    crc.update(video);
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(main))) {
      // deflated entries, a folder's too, are followed by a data descriptor
      out.putNextEntry(new ZipEntry("notes.txt"));
      out.write("no video".getBytes(StandardCharsets.ISO_8859_1));
      out.putNextEntry(new ZipEntry("vid\u00e9os/"));
      // names are written in UTF-8, here one byte longer than in chars
      ZipEntry entry = new ZipEntry("vid\u00e9os/intro.mp4");
      // Stored so its bytes can be read in place at the indexed offset.
      entry.setMethod(ZipEntry.STORED);
      entry.setSize(video.length);
      entry.setCrc(crc.getValue());
      out.putNextEntry(entry);
      out.write(video);
    }
    plugin = new PluginCCLive();
    plugin.onCreate(activity, null);

    // The name is 16 chars but 17 bytes in UTF-8, so the offset is right only if the index counts
    // bytes.
    assertEquals(MP4 + "vid\u00e9o", read(plugin.getObbVideo("vid\u00e9os/intro.mp4")));
  }

  @Test
  public void pauseAndResumeReachEveryPlayerAndDestroyReleasesOne() throws Exception {
    CCPlayer first = plugin.createCCPlayer();
    CCPlayer second = plugin.createCCPlayer();
    // Only the first player has a handle, yet pause and resume must reach both.
    first.setHandle(7);
    first.playVOD(URL);
    second.playVOD(URL);
    IjkMediaPlayer a = playerOf(first);
    IjkMediaPlayer b = playerOf(second);

    plugin.onPause(activity);
    // onPause pauses the display and mutes each player; onResume undoes both.
    assertTrue(a.isDisplayPaused() && a.isMuted() && b.isDisplayPaused() && b.isMuted());
    plugin.onResume(activity);
    assertFalse(a.isDisplayPaused() || a.isMuted() || b.isDisplayPaused() || b.isMuted());

    plugin.destroyCCPlayer(first);
    // Destroying a player releases its IjkMediaPlayer.
    assertTrue(a.isReleased());
    // what the player still had to report reaches nobody
    assertEquals(Collections.emptyList(), CCPlayerTest.engine());
  }

  @Test
  public void controlsAndFetchesMessagesAndLiveData() {
    // controlMsg passes the key and value to CCMsgSdk's setting and returns 0.
    assertEquals(0, plugin.controlMsg("room", 42));
    assertEquals(Integer.valueOf(42), CCMsgSdk.shareInstance().setting("room"));
    assertNull(plugin.fetchMsg());
    CCMsgSdk.shareInstance().receive("hello");
    CCMsgSdk.shareInstance().receive("bye");
    // fetchMsg returns every message received since the last fetch, in order, and null when there
    // are none.
    assertArrayEquals(new String[] {"hello", "bye"}, plugin.fetchMsg());
    assertNull(plugin.fetchMsg());

    assertEquals(0, plugin.controlLiveData("appkey"));
    assertEquals("appkey", CCLiveDataSdk.appKey());
    CCLiveDataSdk.receive("{\"viewers\":3}");
    // controlLiveData sets CCLiveDataSdk's app key, and fetchLiveData returns the received string
    // as it is.
    assertEquals("{\"viewers\":3}", plugin.fetchLiveData());
  }
}
