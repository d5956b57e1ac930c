/*
 * Plugin that creates the video players, forwards activity pause and resume to each live one, and
 * answers OBB lookups from playVOD. At onCreate it scans the main and patch OBB files for the
 * installed package version. It maps each .mp4 entry name to its file, data offset and length, so
 * those videos can be played in place. The player list is guarded by this object's lock. The
 * remaining public methods pass control and fetch calls straight to the message and live-data
 * SDKs.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class PluginCCLive extends PluginBase {
  private static final String EXP_PATH = "/Android/obb/";

  private Activity m_context = null;
  /**
   * Holds each player from createCCPlayer until destroyCCPlayer; every access is under this
   * object's lock.
   */
  private ArrayList<CCPlayer> m_players = new ArrayList<CCPlayer>();
  /**
   * Keys are entry names as stored in the zip. The patch file is scanned second, so its entry
   * replaces a main entry of the same name.
   */
  private HashMap<String, ObbVideoEntry> m_obb_video_map = new HashMap<String, ObbVideoEntry>();

  @Override
  public String getName() {
    return "cclive";
  }

  @Override
  public void onCreate(Activity context, Bundle bundle) {
    // Must be stored before analyzeObbFiles, which reads it for the application context.
    m_context = context;
    analyzeObbFiles();
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

  @Override
  public void onBackPressed(Activity activity) {}

  @Override
  public void onConfigurationChanged(Activity activity, Configuration newConfig) {}

  @Override
  public void onNewIntent(Activity activity, Intent intent) {}

  @Override
  public void onPause(Activity activity) {
    synchronized(this) {
      for (CCPlayer player : m_players) {
        player.onPause();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {}

  @Override
  public void onResume(Activity activity) {
    synchronized(this) {
      for (CCPlayer player : m_players) {
        player.onResume();
      }
    }
  }

  @Override
  public void onRestart(Activity activity) {}

  @Override
  public void onSaveInstanceState(Activity activity, Bundle outState) {}

  @Override
  public void onStop(Activity activity) {}

  @Override
  public void onWindowFocusChanged(Activity activity, boolean hasFocus) {}

  /**
   * The player gets this plugin as manager so playVOD can reach the OBB map.
   */
  public CCPlayer createCCPlayer() {
    synchronized(this) {
      CCPlayer player = new CCPlayer(m_context);
      player.setManager(this);
      m_players.add(player);
      return player;
    }
  }

  /**
   * The player is destroyed, handle zeroed and player released, before it leaves the list; null is
   * ignored.
   */
  public void destroyCCPlayer(CCPlayer player) {
    synchronized(this) {
      if (player != null) {
        player.destroy();
        m_players.remove(player);
      }
    }
  }

  /**
   * Returns the message SDK's status unchanged.
   */
  public int controlMsg(String key, int value) {
    return CCMsgSdk.shareInstance().control(key, value);
  }

  /**
   * Returns null rather than an empty array when there are no messages.
   */
  public String[] fetchMsg() {
    List<String> res = CCMsgSdk.shareInstance().fetchMessage();
    if (res == null || res.isEmpty()) {
      return null;
    }
    String[] resArray = new String[res.size()];
    return res.toArray(resArray);
  }

  public int controlLiveData(String ccAppKey) {
    return CCLiveDataSdk.control(ccAppKey);
  }

  public String fetchLiveData() {
    return CCLiveDataSdk.getData();
  }

  /**
   * Walks local headers in the order ZipFile lists entries, starting at byte 0. This requires
   * entries laid out back to back in that order, with nothing before the first. Names and sizes
   * come from the central directory; only the fixed header is read here.
   */
  private void analyzeObbMp4(String name) {
    // If the file is absent or unreadable, or a local file header is not where the entries put
    // it, the IOException is swallowed and this file adds no further entries.
    try (ZipFile zfile = new ZipFile(name); RandomAccessFile file = new RandomAccessFile(name, "r")) {
      Enumeration zList = zfile.entries(); //代表 zip 文件对象的所有条目集合
      ZipEntry ze = null;
      long currentPosition = 0;
      // Fixed part of a local file header; the name and extra field follow it.
      byte[] header = new byte[30];
      while(zList.hasMoreElements()){ //遍历所有条目，包括文件和目录等
        ze = (ZipEntry) zList.nextElement();
        // the entry's local file header gives the name's and extra field's lengths in bytes as
        // they are in the file
        file.seek(currentPosition);
        file.readFully(header);
        ByteBuffer local = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        if (local.getInt(0) != 0x04034b50) {
          throw new ZipException("no local file header at " + currentPosition + " in " + name);
        }
        long extraLength = local.getShort(28) & 0xffff;
        String entryName = ze.getName();
        // data starts after the 30-byte local file header, the name and the extra field
        long offset = currentPosition + 30 + extraLength + (local.getShort(26) & 0xffff);
        // Directories get 0. Compressed size equals the file's real size only for entries stored
        // without compression.
        long length = ze.isDirectory() ? 0 : ze.getCompressedSize();
        // For example, a first entry "a.mp4" with no extra field gets offset 0+30+0+5 = 35. The
        // next header starts at 35 plus its compressed size, plus the data descriptor (16 bytes
        // with its signature, else 12) that follows the data when flag bit 3 is set.
        currentPosition = offset + ze.getCompressedSize();
        if ((local.getShort(6) & 8) != 0) {
          file.seek(currentPosition);
          currentPosition += Integer.reverseBytes(file.readInt()) == 0x08074b50 ? 16 : 12;
        }
        // The match is case-sensitive, so ".MP4" entries are not mapped.
        if (entryName.endsWith(".mp4")) {
          Log.d("NeoXCCPlayer", "addVideoFileMapping " + entryName + " " + name + " " + String.valueOf(offset) + " " + String.valueOf(length));
          m_obb_video_map.put(entryName, new ObbVideoEntry(offset, length, name));
        }
      }
    } catch (IOException e) {

    }
  }

  /**
   * Builds the standard OBB paths on external storage from the package name and current
   * versionCode, e.g. main.12.com.example.game.obb for version 12. Main is scanned before patch,
   * and a missing file adds nothing.
   */
  private void analyzeObbFiles() {
    Context context = m_context.getApplicationContext();
    PackageManager pm = context.getPackageManager();
    String pkgName = context.getPackageName();
    Log.d("NeoXCCPlayer", "analyzeObbFiles: packageName: = " + pkgName);
    try {
      File expFile = Environment.getExternalStorageDirectory();
      int versionCode = pm.getPackageInfo(pkgName, 0).versionCode;
      String mainObb = String.format("%s/Android/obb/%s/main.%d.%s.obb",
                                     expFile.toString(), pkgName, versionCode, pkgName);
      String patchObb = String.format("%s/Android/obb/%s/patch.%d.%s.obb",
                                     expFile.toString(), pkgName, versionCode, pkgName);
      Log.d("NeoXCCPlayer", "analyzeObbFiles: mainObb: = " + mainObb);
      Log.d("NeoXCCPlayer", "analyzeObbFiles: patchObb: = " + patchObb);

      analyzeObbMp4(mainObb);
      analyzeObbMp4(patchObb);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  public boolean hasObbVideo(String url) {
    return m_obb_video_map.containsKey(url);
  }

  /**
   * Returns null for an unknown name; playVOD checks hasObbVideo first.
   */
  public ObbVideoEntry getObbVideo(String url) {
    return m_obb_video_map.containsKey(url) ? m_obb_video_map.get(url) : null;
  }

  /**
   * Returns true without checking the device.
   */
  public boolean supportHardwareDecoder() {
    return true;
  }

}
