/*
 * Robolectric tests of Channel, the bridge between the game engine and the SDK. Each test calls
 * Channel and checks either what it sent back through NativeInterface.calls, recorded as
 * "Name[args]" strings, or what it left on SdkMgr's GamerInterface: features, lastShare and
 * properties. setUp builds a fresh Client activity, takes the Channel singleton and clears the
 * recorded calls, so each test sees only its own answers. Features are switched on mid-test by
 * adding their names to sdk.features, which lets one test exercise both branches.
 */
package com.netease.frxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;

import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

// Channel as the game activity makes it. The activity is never destroyed here: Channel.on_destroy
// ends the process.
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	private Client client;
	private Channel channel;
	private GamerInterface sdk;

	@Before
	public void setUp() {
		// setup() takes the activity through its start-up, so Client's own initialisation has run
		// before Channel is fetched.
		client = Robolectric.buildActivity(Client.class).setup().get();
		channel = Channel.getInstance();
		sdk = SdkMgr.getInst();
		// Clearing after setup drops whatever the activity's start-up sent to the engine.
		NativeInterface.calls.clear();
	}

	private static List<String> engine() {
		return NativeInterface.calls;
	}

	private static String lastToEngine() {
		// Throws IndexOutOfBoundsException if nothing reached the engine.
		return engine().get(engine().size() - 1);
	}

	@Test
	public void loginIsAnsweredAndRepeatedWithinASecondIsDropped() throws Exception {
		channel.login();
		// The second login falls within a second of the first and gets no answer.
		channel.login();
		assertEquals(Arrays.asList("NativeOnLogin[0]"), engine());
		// 1001 ms is just past the one-second window, so the third login is answered again.
		Thread.sleep(1001);
		channel.login();
		assertEquals(2, engine().size());
	}

	@Test
	public void logoutFallsBackToSwitchingAccount() {
		// With neither logout feature present, logout sends nothing.
		channel.logout();
		assertTrue(engine().isEmpty());
		channel.login();
		sdk.features.add("FEATURE_HAS_SWITCH_ACCOUNT");
		channel.logout();
		// the new account's login answer comes within a second of the last one: dropped
		assertEquals(Arrays.asList("NativeOnLogin[0]", "NativeOnLogout[0]"), engine());
		// Once FEATURE_HAS_LOGOUT is present it is used, and the channel ends up logged out.
		sdk.features.add("FEATURE_HAS_LOGOUT");
		channel.logout();
		assertEquals("NativeOnLogout[0]", lastToEngine());
		assertFalse(channel.hasLogin());
	}

	@Test
	public void orderOfARegisteredProductIsAnsweredUnpaid() {
		// An unregistered product is refused and nothing reaches the engine.
		assertFalse(channel.orderProduct("gem60", "o1", 1, "60 gems", ""));
		channel.regProduct("gem60", "60 gems", 6.0f, 10, new String[]{"tier", "2"});
		assertTrue(channel.orderProduct("gem60", "o2", 1, "60 gems", ""));
		// The order check carries the order id, the 1 and "not paid".
		assertEquals(Arrays.asList("NativeOnOrderCheckDone[o2, 1, not paid]"), engine());
	}

	@Test
	public void uidIsKeptAsUin() {
		// UID is written to and read from the SDK's UIN property. Unset properties read as "".
		channel.setPropStr("UID", "u42");
		assertEquals("u42", sdk.getPropStr("UIN"));
		assertEquals("u42", channel.getPropStr("UID"));
		assertEquals("", channel.getPropStr("NICKNAME"));
	}

	@Test
	public void shareTypeIsTheExplicitOneThenLinkThenImage() {
		String[] types = new String[4];
		// An image URL alone gives TYPE_IMAGE. With a link as well, the link wins. An explicit
		// type beats both. Platform 301 with these arguments leaves no type at all.
		channel.ngShare(1, "t", "x", "d", "", "http://example.com/a.png", "", "");
		types[0] = sdk.lastShare.getType();
		channel.ngShare(1, "t", "x", "d", "http://example.com", "a.png", "", "");
		types[1] = sdk.lastShare.getType();
		channel.ngShare(1, "t", "x", "d", "http://example.com", "", "", "TYPE_TEXT");
		types[2] = sdk.lastShare.getType();
		channel.ngShare(301, "t", "user", "pages/index", "0", "", "", "");
		types[3] = sdk.lastShare.getType();
		assertArrayEquals(new String[]{"TYPE_IMAGE", "TYPE_LINK", "TYPE_TEXT", null}, types);
		// Only the answer to the last share is checked.
		assertEquals("NativeOnShareFinished[true]", lastToEngine());
	}

	@Test
	public void tryExitShowsTheExitDialogWhoseConfirmExits() {
		// Without FEATURE_EXIT_VIEW, tryExit returns false and shows nothing.
		assertFalse(channel.tryExit());
		assertNull(ShadowDialog.getLatestDialog());
		sdk.features.add("FEATURE_EXIT_VIEW");
		assertTrue(channel.tryExit());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper; idling runs it before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("NativeOnExitApp[]"), engine());
		assertTrue(client.isFinishing());
	}

	@Test
	public void extendCallBindsSocketOrPassesThrough() {
		// The bind waits for a network. The test plays the system's part by handing every
		// registered callback a network made with id 7.
		channel.callExtendFunc("{\"methodId\":\"bindSocketToNetWork\",\"network\":\"cellular\"}");
		ConnectivityManager manager = client.getSystemService(ConnectivityManager.class);
		Network cellular = ShadowNetwork.newInstance(7);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks())
			callback.onAvailable(cellular);
		assertEquals(cellular, manager.getBoundNetworkForProcess());
		channel.callExtendFunc("{\"methodId\":\"openGift\"}");
		channel.callExtendFunc("not json");
		// A handled call is answered with its request plus "result":true. Unknown methodIds and
		// text that is not JSON are passed on unchanged.
		assertEquals(Arrays.asList(
				"NativeonExtendFuncCall[{\"methodId\":\"bindSocketToNetWork\",\"network\":\"cellular\",\"result\":true}]",
				"NativeonExtendFuncCall[{\"methodId\":\"openGift\"}]", "NativeonExtendFuncCall[not json]"), engine());
	}

	@Test
	public void downloadReportsProgressAndFinish() throws Exception {
		final byte[] body = new byte[20000];
		Arrays.fill(body, (byte) 'x');
		// Port 0 makes the server pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pack.bin", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.bin";
			channel.downloadFile("{\"url\":\"" + url + "\",\"path\":\"dl/pack.bin\"}");
			// Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper so posted
			// answers reach the engine. It stops at the first answer, which is then taken as the
			// finish.
			for (int i = 0; i < 100 && engine().isEmpty(); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			server.stop(0);
		}
		String finish = lastToEngine();
		// Strips "Name[" and the closing "]" to leave the JSON argument.
		JSONObject result = new JSONObject(finish.substring(finish.indexOf('[') + 1, finish.length() - 1));
		assertEquals(0, result.getInt("code"));
		assertEquals(20000, new JSONObject(channel.getOrbitProgress()).getLong("size"));
		// The path is relative to the files directory, and the whole 20000-byte body must arrive
		// intact.
		assertArrayEquals(body, Files.readAllBytes(new File(client.getFilesDir(), "dl/pack.bin").toPath()));
	}

	@Test
	public void productPriceIsQueriedOnlyWithTheFeature() throws Exception {
		channel.regProduct("gem30", "30 gems", 3.0f, 10);
		// Product ids are separated by a space. Without FEATURE_HAS_QUERYSKUDETAILS no query is
		// made and nothing is sent.
		channel.queryProductPrice("gem30 gem1000");
		assertTrue(engine().isEmpty());
		sdk.features.add("FEATURE_HAS_QUERYSKUDETAILS");
		channel.queryProductPrice("gem30 gem1000");
		String answer = lastToEngine();
		JSONObject prices = new JSONObject(answer.substring(answer.indexOf('[') + 1, answer.length() - 1))
				.getJSONObject("prices");
		// Only the registered gem30 is priced and the unknown gem1000 is left out. Its price of
		// 3.0 is printed by JSONObject as 3.
		assertEquals("{\"gem30\":3}", prices.toString());
	}

	@Test
	public void platformIsAnInstalledAppOrAskedOfTheSdk() {
		assertFalse(channel.hasPlatform("Facebook"));
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(client.getPackageManager()).installPackage(facebook);
		// Facebook counts as present once com.facebook.katana is installed. Weibo, with nothing
		// installed for it, stays false.
		assertTrue(channel.hasPlatform("Facebook"));
		assertFalse(channel.hasPlatform("Weibo"));
	}
}
