/*
 * The host's start: runs the app under Robolectric as a device would, from the launcher icon on,
 * and prints what the app did and what reached the engine. The device runs the services the app
 * starts or binds and the activities it starts. Run with: mvn -B -q test -Dtest=StartApp
 */
package com.netease.frxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.netease.neox.NativeInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    // the host's own log tags, left out of what the app did
    private static final Set<String> HOST_TAGS = new HashSet<String>(java.util.Arrays.asList(
            "LifecycleMonitor", "OverlayConfig", "WindowOnBackDispatcher"));
    private final Set<Dialog> seen = new HashSet<Dialog>();
    private final Set<ComponentName> running = new HashSet<ComponentName>();
    private int logged = 0;

    @Test
    public void start() throws Exception {
        ServiceController<SampleDownloaderService> downloader =
                Robolectric.buildService(SampleDownloaderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SampleDownloaderService.class), downloader.get().onBind(null));

        Intent icon = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        say("device", "launcher icon tapped: " + icon.getComponent().getShortClassName());
        Activity top = Robolectric.buildActivity(Launcher.class, icon).setup().get();
        for (int i = 0; i < 1000 && !(top instanceof Client); i++) {
            // a bind with BIND_AUTO_CREATE is kept as a start too: the service runs once
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && running.add(service.getComponent())) {
                say("device", "service started: " + service.getComponent().getShortClassName());
                downloader.withIntent(service).startCommand(0, 1);
            }
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                say("device", "activity started: " + next.getComponent().getShortClassName());
                top = Robolectric.buildActivity(Client.class, next).setup().get();
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            Thread.sleep(10);
        }
        say("device", "in front: " + top.getClass().getSimpleName());
        for (String call : NativeInterface.calls) {
            say("engine", call);
        }
    }

    // prints what the app logged and the dialogs it showed since the last line, then the line
    private void say(String who, String what) {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem item = logs.get(logged);
            if (!HOST_TAGS.contains(item.tag)) {
                System.out.println("[app] " + item.tag + ": " + item.msg);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && seen.add(dialog)) {
            System.out.println("[app] dialog: " + shadowOf(dialog).getTitle());
        }
        System.out.println("[" + who + "] " + what);
    }
}
