/*
 * The game activity passes each lifecycle and result callback, after the super call, to three
 * receivers in order. First the Channel it creates, then the static SDKApi hooks (on resume, stop,
 * activity results and permission results only), then each plug-in in its list. It also schedules
 * delayed notices as AlarmManager broadcasts to AlarmReceiver. Each notice carries the time it was
 * scheduled, which AlarmReceiver can set against the stamp cancelAllNotices leaves.
 */
package com.netease.frxy;

import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.brirotix.SDKApi;
import com.netease.neox.PluginBase;
import com.netease.neox.PluginCCLive;

import java.util.ArrayList;

/**
 * The game activity: hosts the native engine, creates Channel and the engine's plug-ins and hands
 * each lifecycle call on to them, and the results the account SDK needs on to SDKApi. Also
 * schedules the notices that AlarmReceiver posts.
 */
public class Client extends NativeActivity {
	private static final String NOTICE_CHANNEL = "notice";
	/**
	 * Static so AlarmReceiver can read it without an activity. It lives only in memory, so a new
	 * process starts again from 0.
	 */
	private static long s_cancelAllTime = 0;

	private Channel m_channel;
	/**
	 * Filled once in onCreate. Every callback below walks it in insertion order.
	 */
	private ArrayList<PluginBase> m_plugins = new ArrayList<PluginBase>();

	/**
	 * The time of the last cancelAllNotices; AlarmReceiver drops notices scheduled before it.
	 */
	public static long getCancelAllTime() {
		return s_cancelAllTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Channel is created and initialized before any plug-in is added or gets onCreate.
		m_channel = new Channel(this);
		m_channel.initialize();
		m_plugins.add(new PluginCCLive());
		for (PluginBase plugin : m_plugins)
			plugin.onCreate(this, savedInstanceState);
	}

	/**
	 * The engine reaches its plug-ins by their names.
	 */
	public PluginBase getPlugin(String name) {
		// A linear search by getName. The first match wins, and an unknown name gives null.
		for (PluginBase plugin : m_plugins)
			if (plugin.getName().equals(name))
				return plugin;
		return null;
	}

	/**
	 * After delay seconds AlarmReceiver posts the notice under id, unless cancelAllNotices runs
	 * first. Scheduling the same id again replaces the pending one.
	 */
	public void scheduleNotice(int id, String title, String text, int delay) {
		Notification.Builder builder = new Notification.Builder(this);
		// Notification channels exist from API 26 on. The same channel id is created and set on
		// every call.
		if (Build.VERSION.SDK_INT >= 26) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(NOTICE_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(NOTICE_CHANNEL);
		}
		Notification notice = builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setContentText(text).setAutoCancel(true).build();
		// now is sent in the intent as well as used for the alarm time, so the receiver knows when
		// the notice was scheduled. For example, delay 90 sets the alarm for now + 90000 ms, and
		// the 1000L keeps the product in long arithmetic.
		long now = System.currentTimeMillis();
		Intent intent = new Intent(this, AlarmReceiver.class).setAction("ScheduleNotice")
				.putExtra("notice", notice).putExtra("id", id).putExtra("now", now);
		// The request code is the notice id, so a second schedule of the same id yields a matching
		// PendingIntent. FLAG_UPDATE_CURRENT then puts the new notice and time in its extras, and
		// the alarm is reset to the new time.
		PendingIntent pending = PendingIntent.getBroadcast(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, now + delay * 1000L, pending);
	}

	/**
	 * Removes the notices shown and drops every one scheduled so far.
	 */
	public void cancelAllNotices() {
		// The pending alarms themselves stay set. Dropping them rests on AlarmReceiver comparing
		// each notice's scheduling time with this stamp.
		s_cancelAllTime = System.currentTimeMillis();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart reaches Channel only; neither SDKApi nor the plug-ins get a start call.
		m_channel.on_start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		m_channel.on_restart();
		for (PluginBase plugin : m_plugins)
			plugin.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_channel.on_resume();
		// SDKApi sits between Channel and the plug-ins. The same order holds in onStop,
		// onActivityResult and onRequestPermissionsResult.
		SDKApi.onResume(this);
		for (PluginBase plugin : m_plugins)
			plugin.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_channel.on_pause();
		for (PluginBase plugin : m_plugins)
			plugin.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		m_channel.on_stop();
		SDKApi.onStop(this);
		for (PluginBase plugin : m_plugins)
			plugin.onStop(this);
	}

	/**
	 * Channel.on_destroy ends the process.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Channel's call comes after super.onDestroy, and the plug-ins get no destroy call.
		m_channel.on_destroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_channel.on_activityResult(requestCode, resultCode, data);
		// No receiver here filters by request code. Each is handed every result, including request
		// code 1, which showSignIn uses for the sign-in screen.
		SDKApi.handleActivityResult(this, requestCode, resultCode, data);
		for (PluginBase plugin : m_plugins)
			plugin.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		m_channel.on_newIntent(intent);
		for (PluginBase plugin : m_plugins)
			plugin.onNewIntent(this, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_channel.on_saveInstanceState(outState);
		for (PluginBase plugin : m_plugins)
			plugin.onSaveInstanceState(this, outState);
	}

	/**
	 * The game leaves through Channel.tryExit, so back does not finish the activity here.
	 */
	@Override
	public void onBackPressed() {
		m_channel.on_backPressed();
		for (PluginBase plugin : m_plugins)
			plugin.onBackPressed(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_channel.on_configChanged(newConfig);
		for (PluginBase plugin : m_plugins)
			plugin.onConfigurationChanged(this, newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		m_channel.on_requestPermissionsResult(requestCode, permissions, grantResults);
		SDKApi.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		// Unlike their other callbacks, the plug-ins get this one without the activity.
		for (PluginBase plugin : m_plugins)
			plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes go to the plug-ins only; Channel has no focus hook here.
		for (PluginBase plugin : m_plugins)
			plugin.onWindowFocusChanged(this, hasFocus);
	}
}
