/*
 * Stand-in for the channel SDK's share request (NetEase UniSDK; the SDK can't be had): holds
 * what the game shares.
 */
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

public class ShareInfo {
  private int shareChannel;
  private String title, text, desc, link, image, type, userName, path, miniProgramType;
  private Bitmap shareBitmap, shareThumb;

  public void setShareChannel(int shareChannel) { this.shareChannel = shareChannel; }

  public void setTitle(String title) { this.title = title; }

  public void setText(String text) { this.text = text; }

  public void setDesc(String desc) { this.desc = desc; }

  public void setLink(String link) { this.link = link; }

  public void setImage(String image) { this.image = image; }

  public void setType(String type) { this.type = type; }

  public String getType() { return type; }

  public void setUserName(String userName) { this.userName = userName; }

  public void setPath(String path) { this.path = path; }

  public void setMiniProgramType(String miniProgramType) { this.miniProgramType = miniProgramType; }

  public void setShareBitmap(Bitmap shareBitmap) { this.shareBitmap = shareBitmap; }

  public void setShareThumb(Bitmap shareThumb) { this.shareThumb = shareThumb; }
}
