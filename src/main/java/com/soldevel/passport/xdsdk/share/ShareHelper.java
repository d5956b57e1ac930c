/*
 * Shares text and an optional image to the Twitter app. shareToTwitter builds the send intent and,
 * when there is an image, uses getImgUri to write it to a cache file and turn it into a content
 * Uri.
 */
package com.soldevel.passport.xdsdk.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sharing to other apps.
 */
public class ShareHelper {

    private static final String TAG = "ShareHelper";

    /**
     * Saves the image as a JPEG in the app's cache and gives the content: Uri other apps read it by
     * (the file provider named by the twitter_provider_authorities setting).
     */
    public static Uri getImgUri(Activity activity, Bitmap bitmap) throws IOException {
        File dir = new File(activity.getCacheDir(), "share");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can not make " + dir);
        }
        // The file name carries the current time in milliseconds.
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        // The stream is closed before the Uri is made, and a false from compress is turned into an
        // IOException.
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("can not write " + file);
            }
        }
        String authority = XDHelper.getThirdParty(activity, ThirdParty.CONFIG_TWITTER_PROVIDER_AUTHORITIES);
        // FileProvider gives a Uri only for files under paths that the provider with this
        // authority declares, so those paths must cover the cache's share folder.
        return FileProvider.getUriForFile(activity, authority, file);
    }

    /**
     * Opens the Twitter app's tweet screen with the message, the link and the image.
     */
    public static void shareToTwitter(Activity activity, String msg, URL url, Bitmap image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.twitter.android");
        // With a link, the text is the message, a space, then the link.
        intent.putExtra(Intent.EXTRA_TEXT, url == null ? msg : msg + " " + url);
        intent.setType("text/plain");
        if (image != null) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, getImgUri(activity, image));
                intent.setType("image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                LogUtil.e(TAG, "shareToTwitter: " + e);
            }
        }
        // Because setPackage is set, startActivity throws ActivityNotFoundException when that app
        // is not installed.
        activity.startActivity(intent);
    }
}
