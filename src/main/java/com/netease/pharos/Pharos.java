/*
 * Bridges Java to a native library named pharos. A singleton gathers device, locale and network
 * facts and passes them as string key/value pairs through setProperty, and it forwards QoS, harbor
 * and diagnose requests as JSON strings to native methods. init sets up NetworkStatus, calls
 * nativeInit, pushes the properties and schedules receiver handling. Network properties are pushed
 * again before QoS requests and diagnosis, since local addresses can change. The isNetworkAware
 * and hasRegisterReceiver fields, shared by startHarbor and startRegisterReceiver, decide whether
 * a network-change receiver is registered or unregistered.
 */
package com.netease.pharos;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.pharos.network.NetworkStatus;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Pharos input class.
 */

public class Pharos {
    static {
        // The library is loaded when the class is initialised, so every native method declared
        // below can be bound before any instance exists.
        System.loadLibrary("pharos");
    }

    // Pharos Singleton
    private static Pharos sInstance;

    private Pharos() {
    }

    /**
     * The instance is created on the first call. The null check is repeated under the class lock
     * so that two threads racing on that first call still build only one instance.
     */
    public static Pharos getInstance() {
        if (sInstance == null) {
            synchronized (Pharos.class) {
                if (sInstance == null) {
                    sInstance = new Pharos();
                }
            }
        }
        return sInstance;
    }

    /**
     * Pharos init
     */
    public void init(Context context, String appChannel) {
        // NetworkStatus is initialised before setNetworkProperty, which reads its network and VPN
        // state.
        NetworkStatus.getInstance().init();
        nativeInit();

        // network
        setNetworkProperty(context);

        // country_code
        setProperty("country_code", Utils.getCountryCode());
        //timezone
        setProperty("timezone", Utils.getTimeZone());
        //areazone
        setProperty("areazone", Utils.getAreaZone());
        //unisdk udid
        setProperty("udid", Utils.getUnisdkDeviceId());
        //unisdk transid
        setProperty("transid" , Utils.getTransId());

        // os_name
        setProperty("os_name", "android");
        // os_ver
        setProperty("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        // mobile_type
        setProperty("mobile_type", Build.MODEL);
        // channel
        setProperty("app_channel", appChannel);
        // unisdk_ver
        setProperty("unisdk_ver", "3.5.0");
        // cache_dir
        try {
            // getCanonicalPath can throw an IOException. In that case the absolute path is used
            // instead, and if that also fails, cache_dir is simply left unset.
            setProperty("cache_dir", context.getFilesDir().getCanonicalPath());
        } catch (Exception e) {
            try {
                setProperty("cache_dir", context.getFilesDir().getAbsolutePath());
            } catch (Throwable ignore) {
            }
        }

        // Runs with isNetworkAware still at its current value, which is false unless startHarbor
        // set it earlier. The delayed task therefore unregisters the receiver in the default case.
        startRegisterReceiver(context);
    }

    private void setNetworkProperty(final Context context) {
        // ips
        String[] ips = Utils.getLocalIpAddress();
        LogUtil.d("ips", "ips:" + Arrays.toString(ips));
        // network
        String network = NetworkStatus.getInstance().getNetwork();
        setProperty("network", network);

        // is_vpn
        setProperty("is_vpn", NetworkStatus.getInstance().getVPNStatus(context));
        // Matching ignores case, so "WIFI" and "wifi" take the same branch. Wi-Fi reads IPv4 from
        // ips[0] and IPv6 from ips[1], while mobile reads IPv6 from ips[2] and IPv4 from ips[3].
        // Any other network value sends empty strings for both.
        if ("wifi".equalsIgnoreCase(network)) {
            // ipv6
            setProperty("ip_local_v6", ips[1]);
            // ipv4
            setProperty("ip_local", ips[0]);
        } else if ("mobile".equalsIgnoreCase(network)) {
            // ipv6
            setProperty("ip_local_v6", ips[2]);
            // ipv4
            setProperty("ip_local", ips[3]);
        } else {
            // ipv6
            setProperty("ip_local_v6", "");
            // ipv4
            setProperty("ip_local", "");
        }

        // mcc_code
        setProperty("mcc_code", Utils.getMCC(context));
    }

    // start QoS send event
    public synchronized void startQos(final Context context, String json) {
        // fetch network info via Utils.getNetworkInfoJson() before reqQos
        Utils.getNetworkInfoJson(new ModulesCallback() {
            @Override
            public void extendFuncCallback(String s, String s1, String result) {
                Log.i("Pharos", "result:" + result);
                // ips will change, need to query
                NetworkStatus.getInstance().onChanged();
                // The network is marked as changed before the properties are rebuilt, so the
                // network, VPN and IP values sent next reflect the latest state.
                setNetworkProperty(context);

                reqQos();
            }
        });

        // The native QoS start is called as soon as the callback is handed over, without waiting
        // for it. The callback's refresh and reqQos follow whenever Utils invokes it.
        startQos(json);
    }

    public synchronized void startQos(final Context context, String json, Callback cbk) {
        // The callback is installed before starting, so results from this start can reach cbk.
        setQosCallback(cbk);
        startQos(context, json);
    }

    public void stopQos(Context context, String json) {
        stopQos(json);
    }

    public void startHarbor(final Context context, String json, HarborCallback harborCbk) {
        // A null context or an empty json logs an error and returns. Nothing is registered and no
        // callback is set in that case.
        if (context == null || TextUtils.isEmpty(json)) {
            Log.e("Pharos", "params error!!!");
            return;
        }

        try {
            JSONObject jobj = new JSONObject(json);
            // Only the exact string "true" enables awareness. If the JSON fails to parse, the
            // previous value of isNetworkAware is kept.
            isNetworkAware = "true".equals(jobj.optString("network_aware"));
        } catch (Exception e) {
            //
        }

        startRegisterReceiver(context);
        setHarborCallback(harborCbk);
        harbor(json);
    }

    private boolean isNetworkAware = false;
    private boolean hasRegisterReceiver = false;

    private synchronized void startRegisterReceiver(final Context context) {
        if (context == null) {
            return;
        }

        // 已经注册过了，且isNetworkAware为true
        if (hasRegisterReceiver && isNetworkAware) {
            return;
        }
        // After this line, hasRegisterReceiver is true only when awareness is on. Once a
        // registration has been scheduled with awareness on, later calls return early, while calls
        // with awareness off keep scheduling an unregister.
        hasRegisterReceiver = isNetworkAware;

        // in main thread
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // isNetworkAware is read when the task runs, one second after posting, not when it
                // was posted. A change made during that delay decides between register and
                // unregister.
                if (isNetworkAware) {
                    // need register Receiver
                    NetworkStatus.getInstance().registerReceiver(context);
                } else {
                    NetworkStatus.getInstance().unregisterReceiver(context);
                }
            }
        }, 1000);
    }

    // diagnose
    public synchronized void startDiagnose(final Context context, String json) {
        //ips will change, need to query
        setNetworkProperty(context);

        // setNetworkProperty is called just before this, so diagnosis runs on up-to-date local
        // addresses and network type.
        diagnose(json);
    }

    /**
     * native pharos init
     */
    public native void nativeInit();

    /**
     * set property.
     *
     * @param key
     * @param val
     */
    public native void setProperty(String key, String val);

    /**
     * set network
     *
     * @param info
     */
    public native void onNetWorkChanged(String info);

    /**
     * request QoS.
     */
    public native void reqQos();

    /**
     * start QoS send event
     */
    public native void startQos(String json);

    /**
     * stop QoS send event
     */
    public native void stopQos(String json);

    /**
     * Pharos callback.
     *
     * @param callback
     */
    public native void setCallback(Callback callback);

    public native void setQosCallback(Callback callback);

    public native void netlag(String json);

    public native void cancelNetlag();

    public native void netlags(String json);

    public native void setNetlagsCallback(Callback callback);

    public native void cancelNetlags(String json);

    public native void setNetlagCallback(NetLagCallback callback);

    public native void harbor(String json);

    public native void setHarborCallback(HarborCallback callback);

    public native void diagnose(String json);

    public native String getVersion();

    public native void setNetWorkChangedCallback(NetworkChangedCallback callback);

}
