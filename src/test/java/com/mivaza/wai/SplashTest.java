/*
 * Exercises the splash start against StandInServer. A clean first start must store a session id
 * and show the login area. Server faults must bring up a retry dialog again on every failed
 * attempt, and with no active network a retry-or-exit dialog must appear at once. Wait.server
 * clears StandInServer.faults before each server test, so entries put here do not carry into the
 * next one.
 */
package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void firstStartGetsSessionAndOffersLogin() throws Exception {
        Wait.server();
        final SplashActivity a = UI.start(SplashActivity.class, null);
        // Wait.until idles the main looper between checks, so server answers reach the activity
        // while the test waits for the login area.
        Wait.until(() -> UI.shown(a.findViewById(R.id.login_act_wrap)));
        assertFalse(MyApplication.getPreferences(a).getString("session_id", "").isEmpty());
    }

    @Test
    public void serverTroubleOffersRetryEachTime() throws Exception {
        Wait.server();
        // Registering this path in faults is what makes the first attempt end in the failure
        // dialog checked below.
        StandInServer.faults.put("/session/get_id", 200);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = nextDialog(null);
        assertEquals("操作失败，请选择操作：", shadowOf(dialog).getMessage().toString());
        StandInServer.faults.clear();
        // With a 503 on the check path, each retry in the loop fails again.
        StandInServer.faults.put("/session/check", 503);
        for (int i = 0; i < 4; i++) {
            // Each click must raise a new dialog, because nextDialog compares by reference and
            // would time out if the old instance were shown again.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            dialog = nextDialog(dialog);
        }
        // Clearing the faults lets the fifth retry succeed and reveal the login area.
        StandInServer.faults.clear();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SplashActivity a = controller.get();
        Wait.until(() -> UI.shown(a.findViewById(R.id.login_act_wrap)));
        // Four pause and resume cycles after success must not produce any toast.
        for (int i = 0; i < 4; i++) UI.resume(controller);
        assertNull(UI.toast());
    }

    /**
     * Returns the next showing alert dialog that is not the given one; passing null accepts the
     * first that appears.
     */
    private static AlertDialog nextDialog(AlertDialog last) throws Exception {
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != last && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void noNetworkOffersRetryOrExit() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network puts the activity offline; no server is started here, and the
        // dialog is read right after setup without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity a = UI.start(SplashActivity.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前没有网络，请选择操作：", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("重试", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(UI.shown(a.findViewById(R.id.login_act_wrap)));
    }
}
