package com.mivaza.wai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test helper: starts the stand-in server and runs the main looper until a condition holds. */
public class Wait {
    public static void server() throws Exception {
        StandInServer.start();
        StandInServer.faults.clear();
    }

    /** Runs the main looper until the app has handled every answer that came through okhttp. */
    public static void answered() throws Exception {
        java.lang.reflect.Field client = com.zhy.http.okhttp.OkHttpUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        com.squareup.okhttp.Dispatcher calls = ((com.squareup.okhttp.OkHttpClient) client.get(null)).getDispatcher();
        until(() -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
