/*
 * The example: the game's scripts run inside the native engine and call the Java side. This does
 * that part as the engine would, in the game activity under Robolectric, and prints what came
 * back. Run with: mvn -B -q test -Dtest=EngineExample
 */
package com.netease.frxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.brirotix.SDKApi;
import com.brirotix.SDKInfo;
import com.netease.neox.CCPlayer;
import com.netease.neox.CCPlayerEngineShadow;
import com.netease.neox.NativeInterface;
import com.netease.neox.PluginCCLive;
import com.soldevel.passport.PassportTestBase;
import com.soldevel.passport.host.SignInHandlers;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Drives each Java entry point the engine uses, in one test. Sign-in comes first because the
 * diagnostics call at the end puts the signed-in uid into its JSON.
 */
public class EngineExample extends PassportTestBase {
    /**
     * Set by the sign-in delegate and given to waitOnMain as the condition to wait for.
     */
    private boolean signedIn;

    @Test
    public void engineCallsTheJavaSide() throws Exception {
        // Registers the server's sign-in handlers with the same app id and key that setAppInfo
        // stores below, so the two agree.
        new SignInHandlers().register(server).app("100001", "app-key");
        // setup() takes Client through create, start and resume, so Channel and the plug-ins exist
        // before anything below calls them.
        Client game = Robolectric.buildActivity(Client.class).setup().get();

        // the account SDK: activation, then the player signs in as a guest on its screen
        SDKApi.setAppInfo(game, "100001", "app-key", "fuid-1", "en");
        SDKApi.signIn(game, () -> signedIn = true);
        // The sign-in screen is started for a result rather than shown directly, so it is built
        // here from the intent the game started.
        XDWayLoginActivity screen = Robolectric.buildActivity(XDWayLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Lets a second of main-looper time pass so that work the screen posted runs before the
        // button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The guest button is found by its resource name and tapped to start the guest sign-in.
        screen.findViewById(XDHelper.getIdentifier(screen, "iv_guest_login", "id")).performClick();
        // A dialog may appear after the tap; when one shows, its positive button is pressed so the
        // sign-in can go on.
        AlertDialog bindPrompt = ShadowAlertDialog.getLatestAlertDialog();
        if (bindPrompt != null && bindPrompt.isShowing()) {
            bindPrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitOnMain(() -> signedIn);
        // Read after the delegate ran, so uid and token are the values loginSuccess stored.
        SDKInfo info = SDKApi.getPassportInfo(game);
        print("SDKApi.signIn", "didPassport; uid " + info.uid + ", " + info.inType + ", token " + info.token);

        // the channel SDK: login, then an order
        Channel channel = Channel.getInstance();
        channel.login();
        // The product is registered before it is ordered, and the order names it by the same id.
        channel.regProduct("gem60", "60 gems", 6.0f, 10);
        channel.orderProduct("gem60", "order-1", 1, "60 gems", "");
        // Runs the main-thread work the channel calls posted, so NativeInterface.calls holds their
        // answers before they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : NativeInterface.calls) {
            print("Channel", call);
        }

        // the video plug-in: a player plays a video from a URL
        CCPlayer player = ((PluginCCLive) game.getPlugin("cclive")).createCCPlayer();
        player.setHandle(1);
        player.playVOD("https://video.example/intro.mp4");
        // As for the channel, posted work runs before the recorded engine calls are printed.
        shadowOf(Looper.getMainLooper()).idle();
        for (String call : CCPlayerEngineShadow.calls) {
            print("CCPlayer", call);
        }

        // the diagnostics tool
        new Dctool(game).startDctool("{\"ProductName\":\"frxy\",\"UserId\":\"" + info.uid + "\"}");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DcTool")) {
            print("Dctool", "upload id " + item.msg);
        }
    }

    private static void print(String who, String what) {
        System.out.println("[" + who + "] " + what);
    }
}
