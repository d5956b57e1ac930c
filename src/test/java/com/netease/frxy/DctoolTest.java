/*
 * Checks how Dctool.startDctool turns a JSON string of arguments into unisdkdctool.document, and
 * whether it starts the tool, judged by the last "DcTool" log line. A run with a numeric
 * ServerPort logs a line starting "dc-". A run with a non-numeric ServerPort logs a failure
 * instead.
 */
package com.netease.frxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.unisdk.dctool.unisdkdctool;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DctoolTest {
	private static String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DcTool");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void argumentsAreAppliedAndToolStartedUnlessServerPortIsNotANumber() {
		Dctool dctool = new Dctool(RuntimeEnvironment.getApplication());
		dctool.startDctool("{\"ProductName\":\"frxy\",\"OpenLog\":\"true\",\"ServerPort\":4000,"
				+ "\"ChannelSDKSignIn\":1,\"ChannelSDKPayment\":2,\"gas_result\":\"ok\",\"fps\":\"30\"}");
		// The numbers 1 and 2 become true and false, strings are kept as given, and ServerPort
		// stays 4000. The printed map lists its keys in sorted order.
		assertEquals("{ChannelSDKPayment=false, ChannelSDKSignIn=true, OpenLog=true, ProductName=frxy, "
				+ "ServerPort=4000, fps=30, gas_result=ok}", unisdkdctool.document.toString());
		assertTrue(lastLog().startsWith("dc-"));

		dctool.startDctool("{\"UserId\":\"u1\",\"ServerPort\":\"p\",\"UserName\":\"n\"}");
		// The document is replaced, not merged: the first run's keys are gone, UserName is dropped
		// and only UserId is left.
		assertEquals("{UserId=u1}", unisdkdctool.document.toString());
		assertTrue(lastLog().startsWith("DCTOOL call neox fail"));
	}
}
