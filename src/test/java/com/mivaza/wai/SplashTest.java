package com.mivaza.wai;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void firstStartGetsSessionAndOffersLogin() throws Exception {
        Wait.server();
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        final SplashActivity a = c.get();
        Wait.until(() -> a.findViewById(R.id.login_act_wrap).getVisibility() == View.VISIBLE);
        assertEquals(false, MyApplication.getPreferences(a).getString("session_id", "").isEmpty());
    }
}
