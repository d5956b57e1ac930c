/*
 * Stand-in for the CC video player's (a native ijkplayer fork's) player interface and its
 * listener interfaces.
 */
package tv.danmaku.cc.media.player;

import java.nio.ByteBuffer;
import java.util.List;

public interface IMediaPlayer {
  interface OnCompletionListener {
    void onCompletion(IMediaPlayer mp);
  }

  interface OnErrorListener {
    boolean onError(IMediaPlayer mp, int what, int extra);
  }

  interface OnRawDecodeListener {
    void onRawImageAvailable(ByteBuffer yBuffer, int yStride, ByteBuffer uBuffer, int uStride,
        ByteBuffer vBuffer, int vStride, int cropLeft, int cropTop, int cropWidth, int cropHeight);
  }

  interface OnRequestUpdateTexture {
    void onRequestUpdateTexture();
  }

  interface OnSeekCompleteListener {
    void onSeekComplete(IMediaPlayer mp);
  }

  interface onGetVbrListListener {
    void setVbrList(List<String> vbrList, String curVbr);
  }

  interface onNotifyIsFreeStreamListener {
    void notifyIsFreeStream(int isFree);
  }

  interface onReportStatics {
    void reportHttpStatics(String stat);
  }
}
