package com.soldevel.passport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * The sign-in screen's Facebook, Google and Twitter buttons, as far as each service goes here:
 * each asks its service for the player's account, and its answer comes back through the screen's
 * onActivityResult. (What signWithFb, signWithGoogle and signWithTwitter then do is the sign-in's.)
 */
public class ThirdPartySignInTest extends TrackTestBase {

    /** Opens the sign-in screen and presses the button (past the double-click guard). */
    private static XDWayLoginActivity press(String button) throws Exception {
        XDWayLoginActivity screen = Robolectric.buildActivity(XDWayLoginActivity.class).setup().get();
        Field lastClick = XDHelper.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
        screen.findViewById(XDHelper.getIdentifier(screen, button, "id")).performClick();
        return screen;
    }

    @Test
    public void facebookButtonSignsInThroughFacebooksLoginScreen() throws Exception {
        XDWayLoginActivity screen = press("iv_fb_login");
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        assertTrue(FacebookHelper.islogin);

        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(FacebookHelper.islogin);
    }

    @Test
    public void googleButtonPicksAGoogleAccount() throws Exception {
        XDWayLoginActivity screen = press("iv_gg_login");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("google", SP.getString(screen, Constants.LOGIN_TYPE, ""));
        assertArrayEquals(new String[]{"com.google"}, pick.intent.getStringArrayExtra("allowableAccountTypes"));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
    }

    @Test
    public void twitterButtonSignsInThroughTheTwitterApp() throws Exception {
        PassportTestBase.setSetting("txwy_login_facebook_or_twitter", "twitter");
        XDWayLoginActivity screen = press("iv_twitter_login");
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(140, login.requestCode);
        assertEquals("com.twitter.android", login.intent.getComponent().getPackageName());
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("tk", "token").putExtra("ts", "secret").putExtra("user_id", 42L));
    }
}
