/*
 * Restarts SampleDownloaderService whenever the broadcast arrives, with a new intent that carries
 * nothing from the alarm's intent.
 */
package com.netease.frxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The expansion downloader's alarm receiver: starts the download service again when its alarm
 * fires.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, SampleDownloaderService.class));
    }
}
