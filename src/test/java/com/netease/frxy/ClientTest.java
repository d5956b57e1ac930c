/*
 * Robolectric tests of the Client game activity. Start-up initialises Channel, so its listeners
 * answer the engine at once. Notices are scheduled through AlarmManager and posted with
 * NotificationManager when the alarm fires, unless they were cancelled in between. Calls are
 * cleared before the activity is built, so its start-up answers stay in the list.
 */
package com.netease.frxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.os.Looper;

import com.netease.neox.NativeInterface;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

// The game activity is never destroyed here: Channel.on_destroy ends the process.
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
	private Client client;

	@Before
	public void setUp() {
		// Unlike ChannelTest, the list is cleared before setup, so NativeOnInitSdk from start-up
		// is the first entry.
		NativeInterface.calls.clear();
		client = Robolectric.buildActivity(Client.class).setup().get();
	}

	@Test
	public void startInitialisesChannelAndRegistersItsListeners() {
		Channel channel = Channel.getInstance();
		assertTrue(channel.isInitialized());
		channel.openWebView("https://example.com/notice");
		channel.callPharosExtendFunc("{\"methodId\":\"probe\"}");
		// Only the first two calls are compared exactly. The Pharos answer is checked by its name
		// alone.
		assertEquals(Arrays.asList("NativeOnInitSdk[0]", "NativeOnWebViewCallback[close, https://example.com/notice]"),
				NativeInterface.calls.subList(0, 2));
		assertTrue(NativeInterface.calls.get(2).startsWith("NativeonPharosResult"));
	}

	@Test
	public void noticeIsPostedUnlessAllAreCancelledAfterItWasScheduled() throws Exception {
		NotificationManager notices = client.getSystemService(NotificationManager.class);
		ShadowAlarmManager alarms = shadowOf(client.getSystemService(AlarmManager.class));
		client.scheduleNotice(7, "Energy", "Your energy is full", 60);
		// Firing the next scheduled alarm directly skips the 60 delay.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The title is read from the notification extras under "android.title".
		assertEquals("Energy", shadowOf(notices).getNotification(7).extras.getString("android.title"));

		client.scheduleNotice(8, "Boss", "The boss is back", 60);
		// The 5 ms pause makes cancelAllNotices come strictly after the moment notice 8 was
		// scheduled.
		Thread.sleep(5);
		client.cancelAllNotices();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notices).size());
	}
}
