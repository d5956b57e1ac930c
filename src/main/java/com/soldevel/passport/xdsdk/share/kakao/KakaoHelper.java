/*
 * Passes an activity result to the current Kakao session, whose answer tells the caller whether
 * the result belonged to Kakao's sign-in and needs no handling of its own.
 */
package com.soldevel.passport.xdsdk.share.kakao;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.Session;

/**
 * Kakao sign-in's activity results.
 */
public class KakaoHelper {

    /**
     * Hands the result to Kakao's session; true when it was a Kakao sign-in's.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
    }
}
