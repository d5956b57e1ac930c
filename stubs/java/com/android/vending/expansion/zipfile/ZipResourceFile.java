/*
 * Stand-in for the Play APK expansion zip library (not served here): the entries of an
 * expansion file, read from the zip itself.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class ZipResourceFile {
  private final List<ZipEntryRO> mEntries = new ArrayList<ZipEntryRO>();

  public ZipResourceFile(String zipFileName) throws IOException {
    try (ZipFile zip = new ZipFile(zipFileName)) {
      for (int i = 0; i < zip.size(); i++) {
        // Each entry keeps only the zip's path, while the library's entries also carry their own
        // name and offsets.
        mEntries.add(new ZipEntryRO(zipFileName));
      }
    }
  }

  /** One for each entry of the zip. */
  public ZipEntryRO[] getAllEntries() {
    return mEntries.toArray(new ZipEntryRO[0]);
  }

  public static class ZipEntryRO {
    /** The path of the zip file that holds the entry. */
    public final String mZipFileName;

    ZipEntryRO(String zipFileName) {
      mZipFileName = zipFileName;
    }
  }
}
