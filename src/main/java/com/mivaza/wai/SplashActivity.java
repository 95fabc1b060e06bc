/*
 * A launch screen that resolves a server session and then routes the user. It picks a device
 * identifier (the IMEI, or a timestamp if none) and caches it in preferences. On each resume it
 * fetches a session id through getSessionId or checks the stored one through checkSession.
 * checkSession then stores the server's login flag, and judgeLogin either opens IndexActivity or
 * shows the login and register buttons. Network or parse failures show a retry-or-exit dialog that
 * repeats the failed step. The activity listens on EventBus, and LoginActivity's exit event closes
 * it.
 */
package com.mivaza.wai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivaza.wai.bean.MyEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页面
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    //获取sessionId
    public static final int ACTION_GET_SESSION = 0x0100;
    /**
     * These codes tell showOperationDialog which step its retry button should repeat.
     */
    public static final int ACTION_CHECK_SESSION = 0x0299;

    private LinearLayout loginWrap;
    private Button regBtn, loginBtn;
    /**
     * Set by onEvent just before finish so that the next onResume skips one session check and
     * clears the flag.
     */
    public boolean autoClose = false;
    public static final String API_IS_LOGIN = "is_login";
    // 检测登录成功的key
    private String prefIsLogin;
    public static final String CLIENT_ID = "client_id";
    private String sessionId, imei;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //注册事件
        EventBus.getDefault().register(this);

        loginWrap = (LinearLayout) findViewById(R.id.login_act_wrap);
        regBtn = (Button) findViewById(R.id.reg_btn);
        loginBtn = (Button) findViewById(R.id.login_btn);

        regBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        // The cached identifier keeps the same client id across launches, and the phone service is
        // only asked when none is stored.
        imei = MyApplication.getPreferences(this).getString("imei", "");
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager telephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
            imei = telephonyMgr.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                // Millisecond timestamp fallback when no device id is available; once saved below,
                // it stays fixed for later launches.
                imei = "" + System.currentTimeMillis();
            }
            MyApplication.setPreferences(this, "imei", imei);
        }

        prefIsLogin = imei + API_IS_LOGIN;
    }

    @Override
    public void onClick(View v) {
        // The login button sends no extra, so LoginActivity opens in its default login mode; only
        // the register button adds ACT_REGISTER.
        Intent intent = new Intent(this, LoginActivity.class);
        if (v == regBtn) {
            intent.putExtra(LoginActivity.LOGIN_ACT_INTENT, LoginActivity.ACT_REGISTER);
        }
        startActivity(intent);
    }

    private void toast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    private void getSessionId() {
        if (!isNetworkAvailable()) {
            showOperationDialog("当前没有网络，请选择操作：", ACTION_GET_SESSION);
        } else {
            RequestParams params = new RequestParams();
            params.put(CLIENT_ID, imei);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(5000);
            client.get("http://api.server.example/session/get_id", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject json = new JSONObject(content);
                        String status = json.getString("status");
                        if ("SUCCESS".equals(status)) {
                            sessionId = json.getString("session_id");
                            // Saved under "session_id", the key LoginActivity reads in onCreate,
                            // before the new session is checked.
                            MyApplication.setPreferences(getApplicationContext(), "session_id", sessionId);
                            checkSession();
                        } else {
                            showOperationDialog("操作失败，请选择操作：", ACTION_GET_SESSION);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showOperationDialog("操作失败，请选择操作：", ACTION_GET_SESSION);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    showOperationDialog("操作失败，请选择操作：", ACTION_GET_SESSION);
                }
            });
        }
    }

    //检测sessionid是否合法并是否已经登录
    private int checkTimes = 0;

    /**
     * checkTimes caps checks per cycle. onResume and the dialog's retry reset it, and each call,
     * including re-checks after the server hands out a new session id, counts toward the limit.
     */
    private void checkSession() {
        if (!isNetworkAvailable()) {
            showOperationDialog("当前没有网络，请选择操作：", ACTION_CHECK_SESSION);
        } else if (++checkTimes > 3) {
            toast("验证超时，请退出重试");
        } else {
            RequestParams params = new RequestParams();
            params.put("session_id", sessionId);
            params.put(CLIENT_ID, imei);
            // The current time in milliseconds goes in as t, so each check request has a different
            // query string.
            params.put("t", System.currentTimeMillis());
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(5000);
            client.get("http://api.server.example/session/check", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    try {
                        JSONObject json = new JSONObject(content);
                        String status = json.getString("status");
                        if ("SUCCESS".equals(status)) {

                            int loginFlag = json.getInt(API_IS_LOGIN);
                            // The server's login flag is cached under the per-device key, and
                            // judgeLogin reads it back from preferences rather than from the
                            // response.
                            MyApplication.setPreferences(getApplicationContext(), prefIsLogin, loginFlag);
                            judgeLogin();
                        } else {
                            // On a non-success status, the server may provide a replacement
                            // session, which is saved and checked again. If this key is missing,
                            // getString throws and the catch shows the retry dialog.
                            String newSession = json.getString("new_session_id");
                            if (!TextUtils.isEmpty(newSession)) {
                                sessionId = newSession;
                                MyApplication.setPreferences(SplashActivity.this, "session_id", sessionId);
                                checkSession();
                            } else {
                                toast(json.getString("err_msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showOperationDialog("操作失败，请选择操作：", ACTION_CHECK_SESSION);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    showOperationDialog("操作失败，请选择操作：", ACTION_CHECK_SESSION);
                }
            });
        }
    }


    private void judgeLogin() {
        // Only a stored flag of exactly 1 counts as logged in; a missing key reads as 0 and shows
        // the buttons.
        if (MyApplication.getPreferences(this).getInt(prefIsLogin, 0) == 1) {
            finish();
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
        } else {
            loginWrap.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 恢复时校验会话，自动关闭时跳过
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag starts false, so the first resume after launch always runs the session flow.
        if (autoClose) {
            autoClose = false;
        } else {
            checkTimes = 0;
            sessionId = MyApplication.getPreferences(this).getString("session_id", "");
            // A missing or empty stored session leads to fetching a new one; otherwise the stored
            // one is validated.
            if (TextUtils.isEmpty(sessionId)) {
                getSessionId();
            } else {
                checkSession();
            }
        }
    }

    /**
     * 自销毁
     */
    public void onEvent(MyEvent event) {
        // Only the exit flag is handled; events with any other flag are ignored.
        if (event.getFlag() == MyEvent.FLAG_EXIT_SPLASH) {
            autoClose = true;
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁
        EventBus.getDefault().unregister(this);

    }

    private void showOperationDialog(String msg, final int type) {
        // Skipped once the activity is finishing, because network callbacks may still arrive after
        // exit or the index screen has started.
        if (isFinishing()) return;
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(msg);
        // The dialog cannot be dismissed, so the user must choose exit or retry.
        ab.setCancelable(false);
        ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        ab.setPositiveButton("重试", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry resets the counter, so the user gets a fresh three attempts from
                // checkSession.
                checkTimes = 0;
                if (type == ACTION_GET_SESSION)
                    getSessionId();
                else
                    checkSession();
            }
        });
        ab.show();
    }

    /**
     * Reports no network when the connectivity service or the active network is missing; otherwise
     * it returns the active network's isAvailable.
     */
    private Boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        Boolean result;
        if (cm == null) {
            result = false;
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            result = ni != null ? ni.isAvailable() : false;
        }
        return result;
    }
}
