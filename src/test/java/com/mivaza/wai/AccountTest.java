/*
 * Robolectric tests drive the account flows from SplashActivity: registration with a text code,
 * password reset, login, the next start, the home screen, licence entry, push messages and the
 * upgrade dialog. Each test begins after Wait.server() and once the splash login area is visible.
 * StandInServer's static maps are read for issued codes, uploads and sessions. They are written
 * with accounts, faults keyed by request path, and push and upgrade payloads to steer each reply.
 */
package com.mivaza.wai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private SplashActivity splash;

    @Before
    public void startApp() throws Exception {
        Wait.server();
        splash = UI.start(SplashActivity.class, null);
        Wait.until(() -> UI.shown(splash.findViewById(R.id.login_act_wrap)));
    }

    /**
     * Starts LoginActivity from the intent the splash screen recorded after the given button, so
     * register and login share one entry path.
     */
    private LoginActivity openLogin(int button) {
        UI.click(splash, button);
        return UI.start(LoginActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Entering through login_btn lands on the login form, so forget_psw opens the reset form on a
     * second LoginActivity; reg_btn goes straight to registration. Both then fill the same fields,
     * and success requires the screen to finish with IndexActivity as the next activity started.
     */
    private void register(String phone, String psw, int button) throws Exception {
        LoginActivity reg = openLogin(button);
        if (button == R.id.login_btn) {
            UI.click(reg, R.id.forget_psw);
            reg = UI.start(LoginActivity.class, shadowOf(reg).getNextStartedActivity());
        }
        UI.type(reg, R.id.login_mobile, phone);
        UI.click(reg, R.id.vcode_btn);
        // The code is read back from StandInServer.textCodes, so the test first waits until the
        // server has recorded one for this phone.
        Wait.until(() -> StandInServer.textCodes.containsKey(phone));
        // reg may be reassigned above, so the lambdas need this final copy.
        final LoginActivity r = reg;
        Wait.until(() -> "已发送".contentEquals(((android.widget.TextView) r.findViewById(R.id.vcode_btn)).getText()));
        UI.type(reg, R.id.login_vcode, StandInServer.textCodes.get(phone));
        UI.type(reg, R.id.login_psw, psw);
        UI.click(reg, R.id.login);
        Wait.until(r::isFinishing);
        assertEquals(IndexActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The wait ends when the screen finishes or when a toast appears that does not start with
     * "登录". A success toast with that prefix therefore never ends it alone, and callers read the
     * toast afterwards to tell outcomes apart.
     */
    private void login(String phone, String psw) throws Exception {
        LoginActivity login = openLogin(R.id.login_btn);
        UI.type(login, R.id.login_mobile, phone);
        UI.type(login, R.id.login_psw, psw);
        UI.click(login, R.id.login);
        Wait.until(() -> login.isFinishing() || UI.toast() != null && !UI.toast().startsWith("登录"));
    }

    @Test
    public void registerLogsInAndClosesSplash() throws Exception {
        register("13800000001", "secret1", R.id.reg_btn);
        Wait.until(splash::isFinishing);
        Wait.until(() -> "1.0".equals(StandInServer.uploads.get("13800000001")));
    }

    /**
     * Fields are checked in turn: a 5-digit phone, a 2-character code and a 2-character password
     * each give their own toast. Only once all pass does the request go out, and the code 1234 was
     * never issued, so the screen stays open.
     */
    @Test
    public void registerRejectsBadInputAndWrongCode() throws Exception {
        LoginActivity reg = openLogin(R.id.reg_btn);
        UI.type(reg, R.id.login_mobile, "12345");
        UI.click(reg, R.id.login);
        assertEquals("手机号填写有误", UI.toast());
        UI.type(reg, R.id.login_mobile, "13800000002");
        UI.type(reg, R.id.login_vcode, "12");
        UI.click(reg, R.id.login);
        assertEquals("验证码填写有误", UI.toast());
        UI.type(reg, R.id.login_vcode, "1234");
        UI.type(reg, R.id.login_psw, "ab");
        UI.click(reg, R.id.login);
        assertEquals("密码需为4-16位的非空字符", UI.toast());
        UI.type(reg, R.id.login_psw, "abcd");
        UI.click(reg, R.id.login);
        Wait.until(() -> "验证码错误".equals(UI.toast()));
        assertFalse(reg.isFinishing());
    }

    /**
     * A fault value of 200 gives the busy toast and leaves the label unchanged. A value of 503
     * also ends with the initial label. With no fault the code is sent, one idle second shows 59
     * remaining, and 60 more seconds restore the initial label.
     */
    @Test
    public void codeButtonCountsDown() throws Exception {
        LoginActivity reg = openLogin(R.id.reg_btn);
        UI.type(reg, R.id.login_mobile, "13800000003");
        android.widget.TextView btn = reg.findViewById(R.id.vcode_btn);
        StandInServer.faults.put("/index/send_text_code", 200);
        UI.click(reg, R.id.vcode_btn);
        Wait.until(() -> "服务繁忙".equals(UI.toast()));
        assertEquals("获取验证码", btn.getText().toString());
        StandInServer.faults.put("/index/send_text_code", 503);
        UI.click(reg, R.id.vcode_btn);
        Wait.until(() -> "获取验证码".contentEquals(btn.getText()));
        // Faults are static and outlive each call, so they must be cleared before the successful
        // send.
        StandInServer.faults.clear();
        UI.click(reg, R.id.vcode_btn);
        Wait.until(() -> "已发送".contentEquals(btn.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后可重发", btn.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", btn.getText().toString());
    }

    /**
     * The second register goes through login_btn and resets the password, after which only the new
     * one logs in. A 503 on login must give the retry toast and leave no loading state behind.
     */
    @Test
    public void forgotPasswordChangesIt() throws Exception {
        register("13800000004", "oldpass", R.id.reg_btn);
        register("13800000004", "newpass", R.id.login_btn);
        login("13800000004", "oldpass");
        assertEquals("密码错误", UI.toast());
        login("13800000004", "newpass");
        assertEquals("登录成功", UI.toast());
        StandInServer.faults.put("/index/login", 503);
        login("13800000004", "newpass");
        assertEquals("操作失败，请重试", UI.toast());
        assertFalse(UI.loading());
    }

    @Test
    public void nextStartGoesStraightHome() throws Exception {
        StandInServer.accounts.put("13800000005", "pass5");
        login("13800000005", "pass5");
        SplashActivity again = UI.start(SplashActivity.class, null);
        Wait.until(again::isFinishing);
        assertEquals(IndexActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Logs in, opens IndexActivity, and waits until it starts nothing else, stays open and
     * preferences hold "grant". Tests use the result as the ready home screen.
     */
    private IndexActivity home() throws Exception {
        StandInServer.accounts.put("13800000006", "pass6");
        login("13800000006", "pass6");
        IndexActivity home = UI.start(IndexActivity.class, null);
        Wait.until(() -> shadowOf(home).getNextStartedActivity() == null && !home.isFinishing()
                && MyApplication.getPreferences(home).contains("grant"));
        return home;
    }

    /**
     * An info fault on a second IndexActivity must still clear loading, and the first home keeps
     * its lock icon. The me tab loads the portal with the stored session id appended, and the web
     * view client claims the quit scheme. Logging out returns to SplashActivity and empties that
     * server session.
     */
    @Test
    public void homeLockPortalAndLogout() throws Exception {
        IndexActivity home = home();
        StandInServer.faults.put("/index/info", 503);
        UI.start(IndexActivity.class, null);
        Wait.until(() -> !UI.loading());
        StandInServer.faults.clear();
        assertEquals(R.drawable.index_lock, shadowOf(((android.widget.ImageView) home.findViewById(R.id.lock_icon)).getDrawable()).getCreatedFromResId());
        UI.click(home, R.id.tab_me);
        WebView web = home.findViewById(R.id.index_webview);
        String session = MyApplication.getPreferences(home).getString("session_id", "");
        assertEquals("http://html.portal.example/?session_id=" + session, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pg://quit"));
        UI.choose("注销登录");
        Wait.until(home::isFinishing);
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", StandInServer.sessions.get(session));
    }

    /**
     * A code the server rejects leaves the editor open with the invalid toast and keeps
     * MyApplication.zyydGrant at 0. The edit box must also span more than half its parent.
     */
    @Test
    public void licenceIsRefused() throws Exception {
        IndexActivity home = home();
        UI.click(home, R.id.lock_icon);
        WxEditActivity editor = UI.edit(home, "ANY-CODE");
        Wait.until(() -> "授权码无效".equals(UI.toast()));
        android.view.View box = editor.findViewById(R.id.wx_single_edit);
        assertTrue(box.getWidth() > ((android.view.View) box.getParent()).getWidth() / 2);
        assertFalse(editor.isFinishing());
        assertEquals(0, MyApplication.zyydGrant);
    }

    /**
     * Push id 7 gives a dialog whose neutral button puts copy.content "abc" on the clipboard. A
     * later IndexActivity start must show nothing for the same id.
     */
    @Test
    public void pushMessageShowsOncePerId() throws Exception {
        StandInServer.pushMessage = "{\"id\":7,\"describe\":\"新功能上线\",\"view\":{\"check\":0},\"copy\":{\"check\":1,\"text\":\"复制\",\"content\":\"abc\"},\"know\":{\"check\":1,\"text\":\"知道了\"}}";
        IndexActivity home = home();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新功能上线", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abc", ((android.text.ClipboardManager) home.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        ShadowAlertDialog.reset();
        UI.start(IndexActivity.class, null);
        Wait.answered();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Server code 1 shows nothing but code 2 does, which means the running versionCode is 1. The
     * title must follow AppUpgrade's name, phrase and version format.
     */
    @Test
    public void upgradeDialogOnlyForNewerVersion() throws Exception {
        StandInServer.pushMessage = "{}";
        StandInServer.upgrade = "{\"version_code\":1,\"version_name\":\"1.0\"}";
        home();
        Wait.answered();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StandInServer.upgrade = "{\"version_code\":2,\"version_name\":\"1.1\",\"describe\":\"修复问题\"}";
        UI.start(IndexActivity.class, null);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("再歪一点 有新版本 1.1"));
    }
}
