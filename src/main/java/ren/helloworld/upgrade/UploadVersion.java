/*
 * Posts the phone and version strings, plus a fixed system value of "android", as form parameters
 * in a fire-and-forget request whose outcome never reaches the caller.
 */
package ren.helloworld.upgrade;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.utils.L;

/**
 * Uploads current version and phone
 */
public class UploadVersion {
    public static void upload(String phone,String versions){
        OkHttpUtils
                .post()
                .url("http://app.example/upload_info/v1")
                .addParams("phone", phone)
                .addParams("versions", versions)
                .addParams("system", "android")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Failure only logs a row of asterisks and drops the exception, so the log
                        // tells it apart from success by the separator character alone.
                        L.e("*********************************************");
                    }

                    @Override
                    public void onResponse(String response) {
                        L.e("______________________________________________");
                    }
                });
    }
}
