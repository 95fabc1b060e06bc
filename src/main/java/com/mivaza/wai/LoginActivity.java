/*
 * One screen serves login, registration and password reset, picked by the LOGIN_ACT_INTENT extra
 * that onPostCreate reads. onClick routes each tap. The code button calls sendVcode, which posts
 * the phone number and starts a once-per-second countdown through doTimer. The main button checks
 * the fields and then calls login. In registration or reset mode, login posts to the register
 * endpoint with the code, and on success calls itself with autoLogin true to do a plain login. A
 * finished login stores the phone number, opens IndexActivity, finishes and posts an exit event
 * for the splash screen.
 */
package com.mivaza.wai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaza.wai.bean.MyEvent;
import com.mivaza.wai.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import ren.helloworld.upgrade.UploadVersion;

/**
 * 登录/注册/找回密码
 *
 */
public class LoginActivity extends SwipeBackActivity implements View.OnClickListener {

    //登陆类别设置
    public static final int ACT_LOGIN = 1;
    /**
     * These values are the ones accepted for the LOGIN_ACT_INTENT extra; when the extra is absent,
     * onPostCreate falls back to ACT_LOGIN.
     */
    public static final int ACT_REGISTER = 2;
    public static final String LOGIN_ACT_INTENT = "login_act_intent";
    public static final int ACT_FORGET = 3;

    private EditText phoneEdit, vcodeEdit, pswEdit;
    private Button loginBtn;
    private TextView forgetPswTv, sendVcodeBtn;
    private RelativeLayout vcodeWrap;

    private String vcode, phone, psw, sessionId;
    /**
     * matches() must cover the whole string, so only 11 digits starting with 1 pass: "13800000000"
     * matches, while "+8613800000000" or 10 digits do not.
     */
    private String REG_PHONE = "^1\\d{10}$";


    //操作类型常量
    private int loginMode;//1登录 2注册 3忘记密码

    private Handler handler = new Handler();
    private final String PHONE_NUM_KEY = "phone_num";
    /**
     * Seconds left before another code may be requested; set to 60 after a successful send and
     * counted down by doTimer.
     */
    private int vcodeRestSec;
    private MyProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressDialog = new MyProgressDialog(this);

        phoneEdit = (EditText) findViewById(R.id.login_mobile);
        vcodeEdit = (EditText) findViewById(R.id.login_vcode);
        pswEdit = (EditText) findViewById(R.id.login_psw);
        forgetPswTv = (TextView) findViewById(R.id.forget_psw);
        forgetPswTv.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.login);
        vcodeWrap = (RelativeLayout) findViewById(R.id.vcode_wrap);
        sendVcodeBtn = (TextView) findViewById(R.id.vcode_btn);


        loginBtn.setOnClickListener(this);
        sendVcodeBtn.setOnClickListener(this);

        // Session id stored by the splash screen under "session_id"; when nothing is stored, the
        // literal "no" is what every request sends.
        sessionId = MyApplication.getPreferences(this).getString("session_id", "no");

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra defaults to login mode, which is how the splash screen's plain login
        // button opens this screen.
        loginMode = intent.getIntExtra(LOGIN_ACT_INTENT, ACT_LOGIN);
        //隐藏掉
        if (loginMode == ACT_LOGIN) {
            // Only login mode hides the code row and shows the forgot link; the other modes keep
            // the layout's defaults and only change the title.
            vcodeWrap.setVisibility(View.GONE);
            loginBtn.setText(R.string.title_activity_login);
            titleTv.setText(R.string.title_activity_login);
            forgetPswTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setText(loginMode == ACT_FORGET ? R.string.title_activity_forget_psw : R.string.title_activity_reg);
        }
    }

    @Override
    public void onClick(View v) {
        // The phone field is re-read on every click, so sendVcode and login both use the current
        // text.
        phone = phoneEdit.getText().toString();
        if (v == forgetPswTv) {
            // Forgot-password starts a new instance of this activity in reset mode and leaves this
            // one on the stack.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(LOGIN_ACT_INTENT, ACT_FORGET);
            startActivity(intent);
        } else if (v == sendVcodeBtn) {
            sendVcode();
            vcodeEdit.requestFocus();
        } else if (v == loginBtn) {
            vcode = vcodeEdit.getText().toString();
            psw = pswEdit.getText().toString();

            String warning = null;

            // The first failing check wins. The code is only checked outside login mode and must
            // be 4 to 6 digits, so "12345" passes and "12a4" fails.
            if (!phone.matches(REG_PHONE)) {
                warning = "手机号填写有误";
            } else if (loginMode != ACT_LOGIN && !vcode.matches("^\\d{4,6}$")) {
                warning = "验证码填写有误";
            } else if (!psw.matches("^\\S{4,16}$")) {
                warning = "密码需为4-16位的非空字符";
            }

            if (warning != null) {
                Toast.makeText(this, warning, Toast.LENGTH_SHORT).show();
            } else {
                login(false);
            }
        }
    }

    private void toast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    private void login(boolean autoLogin) {
        RequestParams params = new RequestParams();
        params.put("session_id", sessionId);
        params.put(PHONE_NUM_KEY, phone);
        params.put("password", psw);

        String act = "login";

        // Only a user-started submit in registration or reset mode is true here. The automatic
        // follow-up passes autoLogin true, so it uses the login endpoint even though loginMode
        // still says register or forget.
        final boolean notLogin = !autoLogin && loginMode != ACT_LOGIN;
        if (notLogin) {
            //注册或找回密码时走注册接口并校验验证码
            act = "register";
            // Registration and reset send the same request, including reset=1 and the entered
            // code.
            params.put("reset", 1);
            params.put("verify_msg_code", vcode);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        progressDialog.show();
        client.post("http://api.server.example/index/" + act, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(content);
                    String status = json.getString("status");
                    if ("SUCCESS".equals(status)) {
                        if (notLogin) {
                            toast("验证成功，自动登录中");
                            // The follow-up login reuses the phone and psw fields captured on the
                            // original submit.
                            login(true);
                        } else {
                            toast("登录成功");
                            startActivity(new Intent(getApplicationContext(), IndexActivity.class));
                            MyApplication.setPreferences(LoginActivity.this, "PHONE_NUM", phone);
                            UploadVersion.upload(phone, MyApplication.getVersionName());
                            finish();
                            // SplashActivity handles this event by setting autoClose and
                            // finishing, so pressing back from the index screen does not return to
                            // the splash screen.
                            EventBus.getDefault().post(new MyEvent(MyEvent.FLAG_EXIT_SPLASH));
                        }
                    } else {
                        String msg = json.getString("err_msg");
                        Log.e("err_msg", msg);
                        // When the server says the number is already registered, loginMode
                        // switches to ACT_FORGET. Any mode other than login still builds the same
                        // register request on the next submit.
                        if ("ALEADY_REGISTER_ERROR".equals(msg)) {
                            loginMode = ACT_FORGET;
                            toast("该手机号已注册");
                        } else {
                            toast(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                progressDialog.dismiss();
                toast("操作失败，请重试");
            }
        });
    }

    /**
     * Guards against repeated sends. It is set before the request and cleared on network failure,
     * on a server error, or when the countdown reaches zero.
     */
    private boolean sended = false;

    private void sendVcode() {
        if (!sended) {
            if (!phone.matches(REG_PHONE)) {
                toast("手机号不正确");
            } else {
                RequestParams params = new RequestParams();
                params.put("session_id", sessionId);
                params.put(PHONE_NUM_KEY, phone);
                AsyncHttpClient client = new AsyncHttpClient();
                // It is set before the post, so taps while the request is in flight are ignored.
                sended = true;
                sendVcodeBtn.setText("正在发送");
                client.post("http://api.server.example/index/send_text_code", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {
                            JSONObject json = new JSONObject(content);
                            String status = json.getString("status");
                            if ("SUCCESS".equals(status)) {
                                vcodeRestSec = 60;
                                sendVcodeBtn.setText("已发送");
                                doTimer();
                            } else {
                                sended = false;
                                sendVcodeBtn.setText(R.string.send_vcode);
                                toast(json.getString("err_msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        sended = false;
                        sendVcodeBtn.setText(R.string.send_vcode);
                    }
                });
            }
        }
    }

    /**
     * 发送验证码之后的计时器
     */
    private void doTimer() {
        // Each tick reschedules at most one further tick, so a send drives a single chain. From
        // 60, the button shows 59 down to 1, and about 60 s after the send it resets and allows
        // another request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                vcodeRestSec--;
                if (vcodeRestSec <= 0) {
                    sendVcodeBtn.setText(R.string.send_vcode);
                    sended = false;
                } else {
                    sendVcodeBtn.setText(vcodeRestSec + "秒后可重发");
                    doTimer();
                }
            }
        }, 1000);
    }
}
