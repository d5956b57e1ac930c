/*
 * Configures the expansion-file downloader service for this app: it supplies the salt, public key
 * and alarm receiver class that the base DownloaderService asks for. It logs each lifecycle and
 * intent callback under the "ObbHelper" tag, then passes the call to the base implementation
 * unchanged.
 */
package com.netease.frxy;

import android.content.Intent;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SampleDownloaderService extends DownloaderService {
	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		// The fully qualified class name is returned, so the receiver can be renamed or moved
		// without changing this string.
		return SampleAlarmReceiver.class.getName();
	}

	@Override
	public void onCreate() {
		Log.i("ObbHelper", "onCreate downloader service");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("ObbHelper", "onDestroy downloader service");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ObbHelper", "onStartCommand downloader service" + flags
				+ " " + startId);
		// The system can deliver a null intent when it restarts a sticky service, so the intent is
		// printed only when present.
		if (intent != null) {
			Log.i("ObbHelper", "onStartCommand " + intent.toString());
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("ObbHelper", "onHandleIntent downloader service");
		if (intent != null) {
			Log.i("ObbHelper", "onHandleIntent " + intent.toString());
		}
		super.onHandleIntent(intent);
	}

	// You must use the public key belonging to your publisher account
	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	// You should also modify this salt
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
}
