package com.netease.frxy;

import android.app.NativeActivity;

/**
 * The game activity: hosts the native engine. Skeleton; its engine, Channel and plug-in wiring
 * come with the game-activity work.
 */
public class Client extends NativeActivity {
	private static long s_cancelAllTime = 0;

	public static long getCancelAllTime() {
		return s_cancelAllTime;
	}
}
