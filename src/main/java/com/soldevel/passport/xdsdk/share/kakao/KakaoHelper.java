package com.soldevel.passport.xdsdk.share.kakao;

import android.app.Activity;
import android.content.Intent;

/**
 * Kakao sign-in's activity results.
 */
public class KakaoHelper {

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // TODO(issue 8)
    }
}
