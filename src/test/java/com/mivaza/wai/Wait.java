package com.mivaza.wai;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test helper: starts the stand-in server and runs the main looper until a condition holds. */
public class Wait {
    public static void server() throws Exception {
        StandInServer.start();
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
