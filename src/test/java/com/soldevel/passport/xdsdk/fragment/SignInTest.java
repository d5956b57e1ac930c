/*
 * Tests the game's sign-in through SDKApi and SDKTxwyPassport, the sign-in screen
 * XDWayLoginActivity and its fragments, against SignInHandlers on the test server. activate
 * registers an app with third-pay and payment settings, activates it in Korean, and waits until
 * the server's answer is kept. Each test then opens the screen with open, which counts every run
 * of the sign-in callback in told, and drives it with click, submit, guest or follow. Results are
 * read from values kept through SP, from SDKApi.getPassportInfo, from the fragment in fl_content
 * and from toasts.
 */
package com.soldevel.passport.xdsdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirotix.SDKApi;
import com.brirotix.SDKInfo;
import com.soldevel.passport.PassportTestBase;
import com.soldevel.passport.host.PassportServer;
import com.soldevel.passport.host.SignInHandlers;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyStopServiceLayout;
import com.soldevel.passport.xdsdk.utils.SP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's sign-in through SDKApi and the sign-in screen, against the sign-in server stand-in.
 */
public class SignInTest extends PassportTestBase {

    private SignInHandlers handlers;
    private SignInHandlers.App app;
    private Activity game;
    /**
     * How many times the callback given at open has run. Tests wait on it, and they assert it
     * stays 0 where a page or overlay must come first.
     */
    private int told;

    @Before
    public void activate() throws Exception {
        handlers = new SignInHandlers().register(server);
        app = handlers.app("100001", "app-key");
        // These five values are what the first test finds kept under THIRD_PAY, THIRD_PAY_LEVEL,
        // WEB_PAYMENT_LEVEL, PAY_HOST and STORE_REVIEW_SDK after activation.
        app.thirdPay = 3;
        app.thirdPayLevel = 30;
        app.webPaymentLevel = 60;
        app.payHost = "pay.example";
        app.storeReviewSdk = true;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // "ko" is passed here, and the first test finds "kr" kept under Constants.LANGUAGE. The
        // network-error toast the account-form test expects is in this language.
        SDKApi.setAppInfo(game, "100001", "app-key", "fuid-1", "ko");
        // Every test starts only after activation's answer has been kept, which shows as
        // SHOW_TERMS_BY_SERVER being set.
        waitOnMain(() -> SP.getString(game, Constants.SHOW_TERMS_BY_SERVER, null) != null);
    }

    @Test
    public void activationKeepsTheServerSettingsAndItsTermsOpenTheScreen() throws Exception {
        assertEquals("kr", SP.getString(game, Constants.LANGUAGE, ""));
        assertEquals("fuid-1", SP.getString(game, Constants.FUID, ""));
        assertFalse(SP.getString(game, Constants.DEVICEID, "").isEmpty());
        // The first-use time is kept in seconds, so it is compared with the current time in
        // seconds, allowing a difference of up to 5.
        assertEquals(System.currentTimeMillis() / 1000, SP.getLong(game, Constants.FIRST_USED_TIME, 0), 5);
        assertEquals(3, SP.getInt(game, Constants.THIRD_PAY, 0));
        assertEquals(30, SP.getInt(game, Constants.THIRD_PAY_LEVEL, 0));
        assertEquals(60, SP.getInt(game, Constants.WEB_PAYMENT_LEVEL, 0));
        assertEquals("pay.example", SP.getString(game, Constants.PAY_HOST, ""));
        assertTrue(SP.getBoolean(game, Constants.STORE_REVIEW_SDK, false));

        // With showTerms on, a second activation keeps "1" under SHOW_TERMS_BY_SERVER. Opening the
        // screen then shows the terms first and resets the setting to "".
        app.showTerms = true;
        SDKApi.setAppInfo(game, "100001", "app-key", "fuid-1", "en");
        waitOnMain(() -> SP.getString(game, Constants.SHOW_TERMS_BY_SERVER, "").equals("1"));
        XDWayLoginActivity login = open(false);
        assertTrue(content(login) instanceof XDTermsFragment);
        assertEquals("", SP.getString(game, Constants.SHOW_TERMS_BY_SERVER, null));
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the back key does not pass the terms", content(login) instanceof XDTermsFragment);
        ((ViewGroup) content(login).getView()).getChildAt(1).performClick();
        // After the click on the terms view's second child, idling lets the removal run:
        // fl_content ends empty and the sign-in callback has still not run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(content(login));
        assertEquals(0, told);
    }

    @Test
    public void guestSignsInAfterTheBindPromptThenWithoutIt() throws Exception {
        XDWayLoginActivity login = open(false);
        click(login, "iv_guest_login");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The prompt's positive button goes on as guest. The sign-in then finishes the screen and
        // keeps a uid above 0 with intype guest.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitOnMain(() -> told == 1);
        assertTrue(login.isFinishing());
        int uid = SP.getInt(game, Constants.UID, 0);
        assertTrue(uid > 0);
        assertEquals("guest", SP.getString(game, Constants.INTYPE, ""));
        assertTrue(SP.getBoolean(game, Constants.IS_GUEST_LOGIN, false));

        // After signOut, the second tap signs in without the prompt and must get back the uid kept
        // the first time.
        SDKApi.signOut(game);
        click(open(false), "iv_guest_login");
        waitOnMain(() -> told == 2);
        assertEquals("the device's guest account", uid, SP.getInt(game, Constants.UID, 0));
    }

    @Test
    public void signOutClearsThePassportInfo() throws Exception {
        guest(open(false));
        waitOnMain(() -> told == 1);
        SDKInfo info = SDKApi.getPassportInfo(game);
        assertEquals(SP.getString(game, Constants.TOKEN, ""), info.token);
        // uid, token and guid must all be set, and the token must equal the one kept under
        // Constants.TOKEN.
        assertTrue(info.uid > 0 && !info.token.isEmpty() && !info.guid.isEmpty());

        SDKApi.signOut(game);
        info = SDKApi.getPassportInfo(game);
        assertEquals(0, info.uid);
        assertEquals("", info.token);
        assertEquals("", info.username);
        // A signIn after signOut starts the screen with no autologin extra, unlike WebPagesTest's
        // close-reiap command, which sets it to "true".
        SDKApi.signIn(game, () -> told++);
        assertFalse(shadowOf(game).getNextStartedActivity().hasExtra("autologin"));
    }

    @Test
    public void accountFormSignsInAndAWrongPasswordOrNoServerIsToldByToast() throws Exception {
        // The wrong password must come back as the server's message in a toast, with uid still 0
        // and the screen left open.
        handlers.account("alice", "secret");
        XDWayLoginActivity login = open(false);
        XDLoginFragment form = submit(login, "alice", "wrong");
        waitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong account name or password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SP.getInt(game, Constants.UID, 0));
        assertFalse(login.isFinishing());
        // With the passport domain pointed at port 1 of the host, the resend must end in the
        // network-error toast. The domain is set back before the right password is sent.
        setSetting("txwy_passport_domain", PassportServer.HOST + ":1");
        click(form.btnSubmit);
        waitOnMain(() -> "네트워크 오류입니다. 다시 시도해 주세요.".equals(ShadowToast.getTextOfLatestToast()));

        setSetting("txwy_passport_domain", server.host());
        form.etPassword.setText("secret");
        click(form.btnSubmit);
        waitOnMain(() -> told == 1);
        assertEquals("alice", SDKApi.getPassportInfo(game).username);
        // An account sign-in keeps intype txwy and keeps the typed name under LOGIN_UNAME.
        assertEquals("txwy", SP.getString(game, Constants.INTYPE, ""));
        assertEquals("alice", SP.getString(game, Constants.LOGIN_UNAME, ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void theHtmlLoginSignsInByPhoneTokenPasswordAndGuestInReviewMode() throws Exception {
        // With this setting, the account entry iv_login opens a WebViewsShow page, and the sign-in
        // links below are followed on that page.
        setSetting("txwy_open_login_html", "true");
        handlers.account("carol", "pw");
        String[] links = {"comet://sdk_web_login?type=phone&phone=5550100&captcha=" + handlers.textCode("5550100"),
                "comet://sdk_web_login?type=token&userid=%d&token=%s", "comet://sdk_web_login?type=pwd&name=carol&pwd=pw",
                "comet://sdk_web_login?type=guest"};
        List<String> signedIn = new ArrayList<>();
        for (String link : links) {
            // Only the token link has %d and %s. They are filled with the uid and token the phone
            // sign-in kept in the round before, so that link signs in again as phone10002 with
            // intype txwy. The other links have no specifiers, so String.format returns them
            // unchanged and ignores the extra arguments.
            link = String.format(link, SP.getInt(game, Constants.UID, 0), SP.getString(game, Constants.TOKEN, ""));
            // Each round signs out first. Otherwise opening the screen would sign in again with
            // the kept token, as reopeningSignsInWithTheKeptToken shows.
            SDKApi.signOut(game);
            XDWayLoginActivity login = open(true);
            click(login, "iv_login");
            assertTrue(content(login) instanceof WebViewsShow);
            follow(login, link);
            // told grows by one per round, so round n waits for told == n.
            waitOnMain(() -> told == signedIn.size() + 1);
            signedIn.add(SDKApi.getPassportInfo(game).username + " " + SP.getString(game, Constants.INTYPE, ""));
        }
        // Phone sign-in keeps intype phonenumber and also keeps the phone number, which is checked
        // next.
        assertEquals(List.of("phone10002 phonenumber", "phone10002 txwy", "carol txwy", "guest10003 guest"), signedIn);
        assertEquals("5550100", SP.getString(game, Constants.PHONENUMBER, ""));
    }

    @Test
    public void theAccountEntrysPhonePageSendsTheCodeThatSignsInByPhone() throws Exception {
        setSetting("txwy_open_login_html", "true");
        XDWayLoginActivity login = open(false);
        click(login, "iv_login");
        // The page's first link, with the number added as its query, sends a code to 5550100. The
        // second link, with the query built here, signs in by phone.
        follow(login, links(loaded(login)).get(0) + "?phone=5550100");
        String signIn = links(loaded(login)).get(1) + "?type=phone&phone=5550100&captcha=";
        // 000000 is rejected with the "Wrong code" toast and no sign-in.
        follow(login, signIn + "000000");
        waitOnMain(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        // The code the handlers recorded for 5550100 is the one that signs in.
        follow(login, signIn + handlers.texts.get("5550100"));
        waitOnMain(() -> told == 1);
        assertEquals("phonenumber", SP.getString(game, Constants.INTYPE, ""));
        assertEquals("5550100", SP.getString(game, Constants.PHONENUMBER, ""));
    }

    @Test
    public void reopeningSignsInWithTheKeptToken() throws Exception {
        guest(open(false));
        waitOnMain(() -> told == 1);
        String token = SP.getString(game, Constants.TOKEN, "");

        // With a token kept, opening the screen signs in without a tap. The last server call is
        // /api2/token, and a new token replaces the old one.
        XDWayLoginActivity login = open(false);
        waitOnMain(() -> told == 2);
        assertTrue(login.isFinishing());
        assertEquals("/api2/token", server.calls().get(server.calls().size() - 1).path);
        assertFalse(token.equals(SP.getString(game, Constants.TOKEN, "")));
    }

    @Test
    public void aNewGuestPassesTheCaptchaPageFirst() throws Exception {
        // With captchaForGuests, the guest tap first shows a captcha page in WebViewsShow, and
        // told stays 0 until the captcha is passed.
        handlers.captchaForGuests = true;
        XDWayLoginActivity login = open(false);
        guest(login);
        waitOnMain(() -> content(login) instanceof WebViewsShow);
        Fragment first = content(login);
        // code=0 is a wrong code: a new captcha page replaces the first one, and the back stack
        // holds one entry.
        follow(login, "comet://sdk_web_captcha?code=0");
        waitOnMain(() -> content(login) != first && content(login) instanceof WebViewsShow);
        assertEquals("a wrong code's page closes", 1, login.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0, told);
        // The new page's first link passes the captcha and completes the guest sign-in.
        follow(login, links(loaded(login)).get(0));
        waitOnMain(() -> told == 1);
        assertEquals("guest", SP.getString(game, Constants.INTYPE, ""));
    }

    @Test
    public void theQueuePageReplaysTheGuestSignIn() throws Exception {
        // queue = 1 makes the guest sign-in stop at a queue page. Its first link must redo that
        // sign-in and end with a uid kept.
        handlers.queue = 1;
        XDWayLoginActivity login = open(false);
        guest(login);
        waitOnMain(() -> content(login) instanceof WebViewsShow);
        follow(login, links(loaded(login)).get(0));
        waitOnMain(() -> told == 1);
        assertTrue(SP.getInt(game, Constants.UID, 0) > 0);
    }

    @Test
    public void theQueuePageReplaysTheAccountSignInWithWhatWasTyped() throws Exception {
        handlers.account("dave", "pw");
        handlers.queue = 1;
        XDWayLoginActivity login = open(false);
        // The account sign-in is redone from the queue page with the name and password typed in
        // the form, dave and pw, so the username checked at the end is dave.
        submit(login, "dave", "pw");
        waitOnMain(() -> content(login) instanceof WebViewsShow);
        follow(login, links(loaded(login)).get(0));
        waitOnMain(() -> told == 1);
        assertEquals("dave", SDKApi.getPassportInfo(game).username);
    }

    @Test
    public void stopServiceShowsTheServerMessage() throws Exception {
        handlers.maintenance = "Back at 10:00";
        XDWayLoginActivity login = open(false);
        guest(login);
        ViewGroup root = login.findViewById(android.R.id.content);
        // The overlay is the last child of the activity's content view. The wait covers the
        // server's answer arriving after the tap, and the overlay's first child must show the
        // maintenance text while told stays 0.
        TxwyStopServiceLayout overlay = (TxwyStopServiceLayout) root.getChildAt(root.getChildCount() - 1);
        waitOnMain(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals("Back at 10:00", ((TextView) overlay.getChildAt(0)).getText().toString());
        assertEquals(0, told);
    }

    @Test
    public void aNoticePageComesBeforeTheSignInIsDone() throws Exception {
        // notice on bob's account puts a notice page between the server's answer and the callback.
        // told stays 0 and LOGIN_MSG holds the notice until the page's first link is followed;
        // that link calls back, clears LOGIN_MSG and finishes the screen.
        handlers.account("bob", "pw").notice = true;
        XDWayLoginActivity login = open(false);
        submit(login, "bob", "pw");
        waitOnMain(() -> content(login) instanceof WebViewsShow);
        assertEquals(0, told);
        assertFalse(SP.getString(game, Constants.LOGIN_MSG, "").isEmpty());
        follow(login, links(loaded(login)).get(0));
        assertEquals(1, told);
        assertEquals("bob", SDKApi.getPassportInfo(game).username);
        assertEquals("", SP.getString(game, Constants.LOGIN_MSG, ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void closeAndBackTellTheDelegate() throws Exception {
        // With txwy_back_need_did set, the callback also runs on leaving. Back from the account
        // form empties fl_content and counts 1, and the close button counts 2 and finishes the
        // screen.
        setSetting("txwy_back_need_did", "true");
        XDWayLoginActivity login = open(false);
        click(login, "iv_login");
        assertTrue(content(login) instanceof XDLoginFragment);
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(content(login));
        assertEquals(1, told);
        click(login, "btn_close");
        assertEquals(2, told);
        assertTrue(login.isFinishing());
    }

    /** The game opens the sign-in screen (in review mode or not); the screen as it starts. */
    private XDWayLoginActivity open(boolean reviewMode) {
        if (reviewMode) {
            // Both entries count every callback run in told. Neither waits for a result, so
            // screen(game) gets the screen that was just started.
            SDKTxwyPassport.signInWithReviewMode(game, () -> told++);
        } else {
            SDKApi.signIn(game, () -> told++);
        }
        return screen(game);
    }

    /**
     * Found by resource name, and null when fl_content is empty.
     */
    private static Fragment content(XDWayLoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(login, "fl_content", "id"));
    }

    /**
     * Looks the id up by resource name and taps it with the one-second gap.
     */
    private static void click(Activity activity, String id) {
        click(activity.findViewById(XDHelper.getIdentifier(activity, id, "id")));
    }

    /** A tap, a second after the last one (the screen drops double taps). */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account entry's form, filled in and sent. */
    private static XDLoginFragment submit(XDWayLoginActivity login, String name, String password) {
        // The account entry opens XDLoginFragment. Its fields are set directly and the submit
        // button is tapped; the form is returned so a test can change a field and send it again.
        click(login, "login_account_btn_layout_id");
        XDLoginFragment form = (XDLoginFragment) content(login);
        form.etName.setText(name);
        form.etPassword.setText(password);
        click(form.btnSubmit);
        return form;
    }

    /** The guest button, and the bind prompt's "play as guest" where it shows. */
    private static void guest(XDWayLoginActivity login) {
        click(login, "iv_guest_login");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be null, or an earlier prompt that is already closed, when the
        // bind prompt does not show. So only a prompt that is showing is answered.
        if (prompt != null && prompt.isShowing()) {
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }
}
