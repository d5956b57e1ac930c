/*
 * Checks that each language set through SDKApi.setLanguage reaches three things: the guest
 * button's text on the sign-in screen, the title of the prompt that button opens, and the toast a
 * user center shows before sign-in. The game is activated once. Then, for each row, the language
 * is set, the screen is opened and closed, and the user center is called without an account.
 */
package com.soldevel.passport.xdsdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.brirotix.SDKApi;
import com.soldevel.passport.PassportTestBase;
import com.soldevel.passport.host.SignInHandlers;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The SDK's screens, dialogs and toasts in the language the game sets with SDKApi.setLanguage.
 */
public class LanguageTest extends PassportTestBase {

    @Test
    public void theSignInScreenThePromptAndToastsFollowSetLanguage() throws Exception {
        // The app registered here has the id and key that setAppInfo sends. The wait below holds
        // until SHOW_TERMS_BY_SERVER has been kept, which shows that activation's answer arrived.
        new SignInHandlers().register(server).app("100001", "app-key");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.setAppInfo(game, "100001", "app-key", "fuid-1", "en");
        waitOnMain(() -> SP.getString(game, Constants.SHOW_TERMS_BY_SERVER, null) != null);
        // the language, then the guest button, the guest-binding prompt's title and the toast of a user center before sign-in
        String[][] languages = {{"ko", "게스트로 플레이", "게스트 계정", "먼저 로그인해 주세요."},
                {"zh", "游客登录", "游客账号", "请先登录。"},
                {"vi", "Chơi với tư cách khách", "Tài khoản khách", "Vui lòng đăng nhập trước."},
                {"jp", "ゲストでプレイ", "ゲストアカウント", "先にログインしてください。"},
                {"en", "Play as guest", "Guest account", "Please sign in first."},
                {"", "Play as guest", "Guest account", "Please sign in first."}};
        // The last row, an empty code, must give the same English texts as en. Each row's code is
        // also the failure message of its asserts, naming the language that failed.
        for (String[] language : languages) {
            SDKApi.setLanguage(game, language[0]);
            SDKApi.signIn(game, () -> { });
            XDWayLoginActivity login = screen(game);
            assertEquals(language[0], language[1], ((TextView) login.findViewById(104104)).getText().toString());
            login.findViewById(XDHelper.getIdentifier(login, "iv_guest_login", "id")).performClick();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(language[0], language[2], shadowOf(prompt).getTitle().toString());
            prompt.dismiss();
            // The screen is finished before the user center is called. Idling one second runs what
            // the call left on the main looper before the latest toast is read.
            login.finish();
            SDKApi.userCenter(game, "s1", "hero", "3");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(language[0], language[3], ShadowToast.getTextOfLatestToast());
        }
    }
}
