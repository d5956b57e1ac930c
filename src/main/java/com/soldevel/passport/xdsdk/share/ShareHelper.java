package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.net.URL;

/**
 * Sharing to other apps.
 */
public class ShareHelper {

    public static Uri getImgUri(Activity activity, Bitmap bitmap) throws IOException {
        // TODO(issue 8)
        return null;
    }

    public static void shareToTwitter(Activity activity, String msg, URL url, Bitmap image) {
        // TODO(issue 8)
    }
}
