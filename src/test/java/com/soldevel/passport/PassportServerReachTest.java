package com.soldevel.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The passport host the settings give is reached over HTTPS, and its answer comes back on the
 * main thread: a JSON body as a JSONObject, a missing page as an error.
 */
public class PassportServerReachTest extends PassportTestBase {

    @Test
    public void answersReachTheListenersOnTheMainThread() throws Exception {
        server.handle("/api2/echo", call -> "{\"ret\":0,\"msg\":\"" + call.param("appid") + "\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String host = "https://" + CometOptions.getHost(activity);
        Object[] answers = new Object[2];
        Thread[] threads = new Thread[1];

        HttpUrlConnectioHelper.doPost(activity, host + "/" + CometOptions.getApi(activity) + "/echo", "appid=163814",
                new HttpCallbackModelListener() {
                    @Override
                    public void onFinish(Object response) {
                        answers[0] = response;
                        threads[0] = Thread.currentThread();
                    }

                    @Override
                    public void onError(Exception e) {
                        answers[0] = e;
                    }
                });
        HttpUrlConnectioHelper.doGet(activity, host + "/missing", new HttpCallbackStringListener() {
            @Override
            public void onFinish(String response) {
                answers[1] = response;
            }

            @Override
            public void onError(Exception e) {
                answers[1] = e;
            }
        });
        waitOnMain(() -> answers[0] != null && answers[1] != null);

        assertTrue(String.valueOf(answers[0]), answers[0] instanceof JSONObject);
        assertEquals("163814", ((JSONObject) answers[0]).getString("msg"));
        assertSame(Looper.getMainLooper().getThread(), threads[0]);
        assertTrue(String.valueOf(answers[1]), answers[1] instanceof Exception);
    }
}
