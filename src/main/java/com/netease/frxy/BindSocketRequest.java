/*
 * Binds the process to a Wi-Fi or cellular network when the engine asks, and reports back through
 * NativeInterface with the engine's own JSON. Only one ConnectivityManager request is live at a
 * time. Each call first unregisters the previous callback. It then either answers false at once or
 * registers a new callback, and that callback's availability or timeout sends the answer.
 */
package com.netease.frxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.netease.neox.NativeInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's "bindSocketToNetWork" extend call: asks ConnectivityManager for the network that
 * the call's "network" names ("wifi" or "cellular") and binds the process to it. The engine is
 * answered as extend calls are, with the call's JSON and "result": true once bound, false for an
 * unknown name or a network that does not come within the timeout.
 */
public class BindSocketRequest {
	/**
	 * The timeout given to requestNetwork. When no matching network turns up within it,
	 * onUnavailable answers false.
	 */
	private static final int TIMEOUT_MS = 10000;

	private ConnectivityManager m_manager;
	private ConnectivityManager.NetworkCallback m_callback = null;

	public BindSocketRequest(Context context) {
		m_manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * A new call releases the network that the previous one asked for.
	 */
	public void bindSocketToNetWork(final JSONObject json) {
		if (m_callback != null)
			m_manager.unregisterNetworkCallback(m_callback);
		m_callback = null;
		// optString gives "" for a missing key. That falls through to the unknown-name branch,
		// which answers false without a request.
		String name = json.optString("network");
		int transport;
		if (name.equals("wifi")) {
			transport = NetworkCapabilities.TRANSPORT_WIFI;
		} else if (name.equals("cellular")) {
			transport = NetworkCapabilities.TRANSPORT_CELLULAR;
		} else {
			answer(json, false);
			return;
		}
		m_callback = new ConnectivityManager.NetworkCallback() {
			public void onAvailable(Network network) {
				// The answer is whatever bindProcessToNetwork returns, so a bind the system
				// refuses reports false.
				answer(json, m_manager.bindProcessToNetwork(network));
			}

			public void onUnavailable() {
				answer(json, false);
			}
		};
		NetworkRequest request = new NetworkRequest.Builder().addTransportType(transport)
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
		m_manager.requestNetwork(request, m_callback, TIMEOUT_MS);
	}

	private static void answer(JSONObject json, boolean bound) {
		try {
			// The call's own object comes back with result added, so every field the engine sent
			// is returned to it.
			json.put("result", bound);
		} catch (JSONException e) {
		}
		NativeInterface.NativeonExtendFuncCall(json.toString());
	}
}
