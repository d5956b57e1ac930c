/*
 * Drives the SDK's share calls against a plain Robolectric activity and checks what each one
 * starts. Facebook shares open FacebookActivity for a result. That answer is fed back through
 * SDKApi.handleActivityResult, or through the game activity's own onActivityResult. Instagram,
 * Twitter and LINE shares start intents that carry the image as a file-provider content Uri. An
 * app counts as installed once its PackageInfo is added to the shadow package manager; when it is
 * missing, the SDK shows the not-installed toast. Before a second feed or Instagram share in the
 * same test, SDKTxwyPassport.lastClick is set to 0.
 */
package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.brirotix.SDKApi;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.netease.frxy.Client;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Sharing to Facebook (its share screen answers through handleActivityResult), Instagram, Twitter
 * and LINE; the shared image goes to the other app through the app's file provider.
 */
public class ShareTest extends TrackTestBase {

    /**
     * Toast text the share calls show when the target package is absent; it is compared exactly,
     * so any change to the SDK's wording must be copied here.
     */
    private static final String NOT_INSTALLED = "Sharing failed: the app is not installed.";

    /**
     * The feed callbacks append their result strings here in call order, so a test can assert a
     * sequence such as success then cancel.
     */
    private final List<String> feeds = new ArrayList<>();
    /**
     * An 8x8 bitmap is enough, because the tests only check that the shared Uri reads back at
     * least one byte, never the pixels.
     */
    private final Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    /** FileProvider keeps each authority's folders for the process; each test has its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // sCache is a private static field of FileProvider, reachable only by reflection; if it is
        // not found, getDeclaredField throws and every test here fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A bare PackageInfo with only packageName set is enough for the SDK's installed-app check to
     * see the package as present.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Facebook's share screen, started for its result. */
    private ShadowActivity.IntentForResult facebookScreen() {
        // Takes the next activity started for a result, so call it after exactly one share that
        // opened Facebook; if nothing was started, screen is null and the next line throws.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", screen.intent.getComponent().getClassName());
        return screen;
    }

    /** The image's content: Uri, as the file provider gives it, and that it reads back. */
    private void assertSharedImage(Uri uri) throws Exception {
        assertEquals("com.netease.frxy.fileprovider", uri.getAuthority());
        // read() returns -1 at end of stream, so >= 0 proves the provider served at least one byte
        // of the written image.
        assertTrue(activity.getContentResolver().openInputStream(uri).read() >= 0);
    }

    @Test
    public void feedWithLinkAnswersThroughHandleActivityResult() {
        // The reply is built by createProtocolResultIntent from the started intent, so it matches
        // what the share screen expects; true from handleActivityResult means the SDK claimed the
        // result and told the callback success.
        SDKTxwyPassport.feedWithLink(activity, "https://game.example/event", feeds::add);
        ShadowActivity.IntentForResult first = facebookScreen();
        Bundle posted = new Bundle();
        posted.putString("postId", "10_20");
        assertTrue(SDKApi.handleActivityResult(activity, first.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(first.intent, posted, null)));

        // Zeroed so the second feedWithLink, made straight after the first, is not held back by
        // the click time the first call left.
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.feedWithLink(activity, "Join me", "https://game.example/event", feeds::add);
        ShadowActivity.IntentForResult second = facebookScreen();
        // RESULT_CANCELED with FacebookOperationCanceledException reaches the callback as cancel,
        // which gives the final list success, cancel.
        assertTrue(SDKApi.handleActivityResult(activity, second.requestCode, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(second.intent, null, new FacebookOperationCanceledException())));

        assertEquals(Arrays.asList("success", "cancel"), feeds);
    }

    @Test
    public void theGameActivityHandsFacebooksResultOn() {
        // Here the result goes through the shadow's receiveResult, and so through Client's
        // onActivityResult, instead of a direct handleActivityResult call, and it still ends in
        // success.
        Client game = Robolectric.buildActivity(Client.class).setup().get();
        SDKTxwyPassport.feedWithLink(game, "https://game.example/event", feeds::add);
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(screen.intent, new Bundle(), null));

        assertEquals(Arrays.asList("success"), feeds);
    }

    @Test
    public void handleActivityResultLeavesOtherResults() {
        // With no Facebook share pending, request code 140 is not claimed, both before and after a
        // kakao_app_key setting exists.
        assertFalse(SDKApi.handleActivityResult(activity, 140, Activity.RESULT_OK, null));
        PassportTestBase.setSetting("kakao_app_key", "kakao-key");
        assertFalse(SDKApi.handleActivityResult(activity, 140, Activity.RESULT_OK, null));
    }

    @Test
    public void feedWithImageFailsWithoutTheFacebookApp() throws Exception {
        // Without the Facebook app, both overloads report error through the callback and start no
        // activity; the second overload takes a URL, an empty string and the image.
        SDKTxwyPassport.feedWithImage(activity, image, feeds::add);
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.feedWithImage(activity, new URL("https://game.example"), "", image, feeds::add);

        assertEquals(Arrays.asList("error", "error"), feeds);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareWithInstagramNeedsTheInstagramApp() throws Exception {
        SDKTxwyPassport.shareWithInstagram(activity, image);
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());

        // After install, the same call starts an intent addressed to the Instagram package, whose
        // EXTRA_STREAM is the provider Uri.
        install("com.instagram.android");
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.shareWithInstagram(activity, image);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", share.getPackage());
        assertSharedImage(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void twitterFeedGoesToTwitterOrWithTheMarkerToFacebook() throws Exception {
        SDKTxwyPassport.twitterFeed(activity, "Join me", new URL("https://game.example/e"), image);
        assertEquals(NOT_INSTALLED, ShadowToast.getTextOfLatestToast());

        install("com.twitter.android");
        // Once Twitter is installed, EXTRA_TEXT is the message and the URL joined by one space.
        SDKTxwyPassport.twitterFeed(activity, "Join me", new URL("https://game.example/e"), image);
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Join me https://game.example/e", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertSharedImage(tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        // A URL whose fragment is FEED_WITH_FACEBOOK sends the share to Facebook's screen even
        // though Twitter is installed.
        SDKTxwyPassport.twitterFeed(activity, "Join me", new URL("https://game.example/e#FEED_WITH_FACEBOOK"), image);
        facebookScreen();
    }

    @Test
    public void shareImageToLineOpensLinesPicker() throws Exception {
        SDKTxwyPassport.shareImageToLine(activity, image);

        // LINE's share comes wrapped in a chooser: the started intent carries the real share
        // intent in EXTRA_INTENT, whose component lies in LINE's package.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jp.naver.line.android", share.getComponent().getPackageName());
        assertSharedImage(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
