package com.mivaza.wai;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The host's part of starting the app: launches the manifest's launcher activity with the stand-in
 * server running, lets the session check finish, and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Wait.server();
        final SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Wait.until(() -> a.findViewById(R.id.login_act_wrap).getVisibility() == View.VISIBLE || a.isFinishing());
        View root = UI.layOut(a);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
