/*
 * Runs Facebook, Google and Twitter sign-in, and guest binding, through XDWayLoginActivity against
 * the test server, which @Before sets up for app 100001 with SignInHandlers. answer plays each
 * service's part: it takes the screen's next activity started for a result and replies RESULT_OK
 * with data shaped as that service replies. The screen's onActivityResult turns that reply into a
 * sign-in or bind request. Each test then waits on the main thread until the signIn callback count
 * or the SP state changes, and reads username, INTYPE, UID and ids back from SP.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.brirotix.SDKApi;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.netease.frxy.R;
import com.soldevel.passport.host.SignInHandlers;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in screen's Facebook, Google and Twitter buttons, and a guest's binding to each from a
 * web page's command: each asks its service for the player's account, the answer comes back
 * through the screen's onActivityResult, and the account signs in with (or is bound to the guest
 * by) the sign-in server stand-in.
 */
public class ThirdPartySignInTest extends TrackTestBase {

    /**
     * Counts calls to the signIn callback; each loop round waits until it is one more than the
     * rounds already recorded.
     */
    private int told;

    @Before
    public void activate() {
        new SignInHandlers().register(server).app("100001", "app-key");
        SDKApi.setAppInfo(activity, "100001", "app-key", "fuid-1", "en");
    }

    /** The service of way (facebook, google, twitter), asked from screen, answers with the player's account. */
    private static void answer(XDWayLoginActivity screen, String way) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Google's reply is only an account name; the twitter and facebook branches replace it.
        Intent data = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com");
        if (way.equals("twitter")) {
            // Twitter's request uses code 140 and targets the Twitter package; its reply carries a
            // token, a secret and a long user_id.
            assertEquals(140, asked.requestCode);
            assertEquals("com.twitter.android", asked.intent.getComponent().getPackageName());
            data = new Intent().putExtra("tk", "token").putExtra("ts", "secret").putExtra("user_id", 42L);
        } else if (way.equals("facebook")) {
            assertEquals("com.facebook.FacebookActivity", asked.intent.getComponent().getClassName());
            // The Facebook reply echoes the LoginClient.Request taken from the started intent, and
            // the token is granted exactly that request's permissions. The SDK therefore sees the
            // login it asked for, with user id fb-7.
            LoginClient.Request request = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-7", request.getPermissions(),
                    null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
            data = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
        }
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void eachButtonSignsInWithTheAccountItsServiceGivesAfterACancelledBinding() throws Exception {
        SDKTxwyPassport.navigate(activity, "https://" + server.host() + "/page/account");
        XDWayLoginActivity screen = screen(activity);
        // The page's bind command starts Facebook login and sets FacebookHelper.islogin; the
        // cancelled result below clears it again before the sign-in rounds.
        follow(screen, "comet://sdk_guest_bind_facebook");
        assertTrue(FacebookHelper.islogin);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(FacebookHelper.islogin);

        List<String> signedIn = new ArrayList<>();
        for (String way : new String[]{"facebook", "google", "twitter"}) {
            // The setting picks which third-party button the screen offers, so it is set before
            // signIn builds the screen; signOut makes each round a fresh sign-in.
            setSetting("txwy_login_facebook_or_twitter", way);
            SDKApi.signOut(activity);
            SDKApi.signIn(activity, () -> told++);
            screen = screen(activity);
            // Button ids are found by name through XDHelper.getIdentifier: iv_fb_login,
            // iv_gg_login or iv_twitter_login.
            screen.findViewById(XDHelper.getIdentifier(screen, way.equals("facebook") ? "iv_fb_login" : way.equals("google")
                    ? "iv_gg_login" : "iv_twitter_login", "id")).performClick();
            answer(screen, way);
            // After the callback count rises, the screen must be finishing. The round then records
            // the username and INTYPE, e.g. facebook10001 facebook, then email10002 google, then
            // twitter10003 twitter.
            waitOnMain(() -> told == signedIn.size() + 1);
            assertTrue(screen.isFinishing());
            signedIn.add(SDKApi.getPassportInfo(activity).username + " " + SP.getString(activity, Constants.INTYPE, ""));
        }
        assertEquals(List.of("facebook10001 facebook", "email10002 google", "twitter10003 twitter"), signedIn);
        assertEquals("fb-7", SP.getString(activity, Constants.FACEBOOK_ID, ""));
        // The Google account name is kept as EMAIL, and the Facebook user id from the token as
        // FACEBOOK_ID.
        assertEquals("player@example.com", SP.getString(activity, Constants.EMAIL, ""));
    }

    @Test
    public void aGuestBindsGoogleTwitterOrFacebookFromAPageAndKeepsItsAccount() throws Exception {
        // Set to twitter for every round; the google and facebook page binds still succeed with
        // this value.
        setSetting("txwy_login_facebook_or_twitter", "twitter");
        for (String way : new String[]{"google", "twitter", "facebook"}) {
            // Each round first signs in as a new guest and waits for IS_GUEST_LOGIN, then keeps
            // that guest's UID.
            CometPassport.model().signWithGuest(activity, "", "");
            waitOnMain(() -> SP.getBoolean(activity, Constants.IS_GUEST_LOGIN, false));
            int guest = SP.getInt(activity, Constants.UID, 0);
            SDKTxwyPassport.navigate(activity, "https://" + server.host() + "/page/account");
            XDWayLoginActivity page = screen(activity);
            follow(page, "comet://sdk_guest_bind_" + way);
            answer(page, way);
            // Binding clears IS_GUEST_LOGIN but keeps the same UID, sets INTYPE to the way, and
            // makes /api2/bind the last server call.
            waitOnMain(() -> !SP.getBoolean(activity, Constants.IS_GUEST_LOGIN, true));
            assertEquals(guest, SP.getInt(activity, Constants.UID, 0));
            assertEquals(way, SP.getString(activity, Constants.INTYPE, ""));
            assertEquals("/api2/bind", server.calls().get(server.calls().size() - 1).path);
        }
        assertEquals("fb-7", SP.getString(activity, Constants.FACEBOOK_ID, ""));
    }
}
