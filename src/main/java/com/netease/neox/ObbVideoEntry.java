/*
 * Locates one .mp4 entry's data inside an OBB file: byte offset, compressed length and file path.
 */
package com.netease.neox;

class ObbVideoEntry {
  public final Long offset;
  public final Long length;
  public final String obbPath;

  public ObbVideoEntry(Long offset, Long length, String obbPath) {
    this.offset = offset;
    this.length = length;
    this.obbPath = obbPath;
  }
}
