/*
 * Stand-in for the channel SDK's downloader (NetEase's downloader can't be had): a small working
 * replacement. extendFunc's JSON names a "url" and the "path" to write it to (a relative path is
 * under the app's files folder); the file is fetched over HTTP on a worker thread, and the
 * listener hears on the main thread onProgress {"url", "size", "total"} after each block and
 * onFinish {"url", "path", "size", "code"} with code 0, or code -1 and an "error".
 */
package com.netease.download.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.download.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class DownloadProxy {
  private static final DownloadProxy INSTANCE = new DownloadProxy();

  private final Handler main = new Handler(Looper.getMainLooper());
  private Context context;
  private DownloadListener listener;

  public static DownloadProxy getInstance() {
    return INSTANCE;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public void setDownloadCallback(DownloadListener listener) {
    this.listener = listener;
  }

  public void extendFunc(final String json) {
    new Thread(() -> download(json)).start();
  }

  private void download(String json) {
    HashMap<String, Object> result = new HashMap<String, Object>();
    try {
      JSONObject args = new JSONObject(json);
      String url = args.getString("url");
      File file = new File(args.getString("path"));
      if (!file.isAbsolute())
        file = new File(context.getFilesDir(), file.getPath());
      result.put("url", url);
      result.put("path", file.getPath());
      file.getParentFile().mkdirs();
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
      long size = 0;
      long total = connection.getContentLengthLong();
      try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
          out.write(buffer, 0, n);
          size += n;
          HashMap<String, Object> progress = new HashMap<String, Object>();
          progress.put("url", url);
          progress.put("size", size);
          progress.put("total", total);
          final JSONObject report = new JSONObject(progress);
          main.post(() -> listener.onProgress(report));
        }
      }
      result.put("size", size);
      result.put("code", 0);
    } catch (Exception e) {
      result.put("code", -1);
      result.put("error", String.valueOf(e));
    }
    final JSONObject report = new JSONObject(result);
    main.post(() -> listener.onFinish(report));
  }
}
