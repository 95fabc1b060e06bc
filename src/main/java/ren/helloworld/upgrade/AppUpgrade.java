/*
 * Requests upgrade info for the app named on the shared instance. On a JSON reply it compares the
 * server's version_code with the caller's and shows an alert on the given activity. Call name()
 * before checkUpgrade, because both the request parameter and the dialog title use that name.
 */
package ren.helloworld.upgrade;

import android.app.Activity;
import android.app.AlertDialog;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version and, only when it is newer than the running one, shows a
 * dialog naming the app.
 */
public class AppUpgrade {
    private static final AppUpgrade instance = new AppUpgrade();
    private String name;

    public static AppUpgrade getInstance() {
        return instance;
    }

    public AppUpgrade name(String name) {
        this.name = name;
        return this;
    }

    public void checkUpgrade(final Activity activity, final int versionCode, int type) {
        // Captured once, so the request and the later title use the same name even if name() is
        // called again before the reply arrives.
        final String appName = name;
        OkHttpUtils.get().url("http://app.example/public_api/config/upgrade").addParams("name", appName)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    // optInt gives 0 when version_code is missing. For example, server 2 against
                    // running 1 shows the dialog, while 1 against 1 does not; a finishing activity
                    // gets no dialog.
                    if (data.optInt("version_code") > versionCode && !activity.isFinishing()) {
                        new AlertDialog.Builder(activity)
                                .setTitle(appName + " 有新版本 " + data.optString("version_name"))
                                .setMessage(data.optString("describe"))
                                .setPositiveButton("知道了", null)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
