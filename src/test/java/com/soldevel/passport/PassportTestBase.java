package com.soldevel.passport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingStore;
import com.soldevel.passport.host.PassportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Base of the passport tests: starts the passport server stand-in on a free port and points the
 * app's host settings at it; the billing stand-in starts empty. A test class registers the
 * handlers it needs in its own @Before: server.handle("/api2/...", new SignInHandler(...)).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PassportTestBase {

    /** The app's settings that name the passport and pay servers' hosts. */
    protected static final String[] HOST_SETTINGS = {"txwy_passport_domain", "txwysdk_pay_host",
            "txwysdk_third_pay_host", "txwysdk_user_center_host", "txwysdk_service_center_host",
            "txwysdk_forget_password_host"};

    protected PassportServer server;
    private SSLSocketFactory savedFactory;
    private HostnameVerifier savedVerifier;

    @Before
    public void startPassportServer() throws Exception {
        BillingStore.reset();
        server = new PassportServer(0);
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        savedVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(PassportServer.clientContext().getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> PassportServer.NAMES.contains(host));
        for (String key : HOST_SETTINGS) {
            setSetting(key, server.host());
        }
    }

    @After
    public void stopPassportServer() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(savedVerifier);
    }

    /** Sets one of the app's settings (the manifest's meta-data, which XDHelper.getThirdParty reads). */
    protected static void setSetting(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper, where the servers' answers arrive, until done holds (10 s at most). */
    protected static void waitOnMain(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
