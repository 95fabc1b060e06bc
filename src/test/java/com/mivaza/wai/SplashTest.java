package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void firstStartGetsSessionAndOffersLogin() throws Exception {
        Wait.server();
        final SplashActivity a = UI.start(SplashActivity.class, null);
        Wait.until(() -> UI.shown(a.findViewById(R.id.login_act_wrap)));
        assertFalse(MyApplication.getPreferences(a).getString("session_id", "").isEmpty());
    }

    @Test
    public void noNetworkOffersRetryOrExit() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity a = UI.start(SplashActivity.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前没有网络，请选择操作：", shadowOf(dialog).getMessage().toString());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("重试", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(UI.shown(a.findViewById(R.id.login_act_wrap)));
    }
}
