// Stand-in for the Kakao SDK's Session (com.kakao.sdk:usermgmt), which no registry reachable here
// serves: the Kakao sign-in session, which takes the activity results of the sign-ins it opened.
// This app opens none through it, so it takes no result. See the README.
package com.kakao.auth;

import android.content.Intent;

public class Session {
    private static final Session current = new Session();

    public static Session getCurrentSession() {
        return current;
    }

    /** True when the result belongs to a Kakao sign-in this session opened. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, while the SDK claims the results of its own sign-ins.
        return false;
    }
}
