/*
 * Stand-in for the app's own servers (session, sign-in and account service, licence check,
 * portal page, push message, version upload and upgrade check), which cannot be had here. It is
 * not the real service: it keeps its state in memory and works out every answer from what the app
 * sends. The licence check always refuses. It listens on 127.0.0.1:80; stubs/hosts points the
 * app's host names there. The push message and newest version come from the data files beside it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    private static HttpServer server;
    private static final SecureRandom random = new SecureRandom();
    /** session id → logged-in phone, or "" while not logged in */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** phone → password */
    public static final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** phone → the text code last sent to it */
    public static final Map<String, String> textCodes = new ConcurrentHashMap<>();
    /** phone → version last uploaded from it */
    public static final Map<String, String> uploads = new ConcurrentHashMap<>();
    /** path → HTTP status it answers with, and a FAIL status, as a server in trouble would; set by tests */
    public static final Map<String, Integer> faults = new ConcurrentHashMap<>();
    public static String pushMessage = readData("push_message.json", "{}");
    public static String upgrade = readData("upgrade.json", "{}");

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static String readData(String name, String none) {
        File file = new File("stubs/standin", name);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : none;
        } catch (IOException e) {
            return none;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        p.putAll(params(body.toString("UTF-8")));
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        String type = "application/json; charset=utf-8";
        String answer;
        Integer fault = faults.get(ex.getRequestURI().getPath());
        int code = fault == null ? 200 : fault;
        try {
            if (fault != null) {
                answer = fail("err_msg", "服务繁忙").toString();
            } else if (host.startsWith("html.portal.example")) {
                type = "text/html; charset=utf-8";
                answer = portal(p.get("session_id"));
            } else {
                answer = answer(ex.getRequestURI().getPath(), p).toString();
            }
        } catch (JSONException e) {
            answer = "{}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "SUCCESS");
    }

    private static JSONObject fail(String key, String msg) throws JSONException {
        return new JSONObject().put("status", "FAIL").put(key, msg);
    }

    private static String newSession() {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, "");
        return id;
    }

    static JSONObject answer(String path, Map<String, String> p) throws JSONException {
        String session = p.get("session_id");
        String phone = p.get("phone_num");
        switch (path) {
            case "/session/get_id":
                return ok().put("session_id", newSession());
            case "/session/check":
                if (session != null && sessions.containsKey(session)) {
                    return ok().put("is_login", sessions.get(session).isEmpty() ? 0 : 1);
                }
                return fail("err_msg", "会话无效").put("new_session_id", newSession());
            case "/index/send_text_code": {
                if (phone == null || !phone.matches("^1\\d{10}$")) return fail("err_msg", "手机号不正确");
                String code = String.valueOf(100000 + random.nextInt(900000));
                textCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": 验证码 " + code);
                return ok();
            }
            case "/index/register": {
                String code = phone == null ? null : textCodes.get(phone);
                if (code == null || !code.equals(p.get("verify_msg_code"))) return fail("err_msg", "验证码错误");
                textCodes.remove(phone);
                accounts.put(phone, String.valueOf(p.get("password")));
                return ok();
            }
            case "/index/login": {
                String psw = phone == null ? null : accounts.get(phone);
                if (psw == null) return fail("err_msg", "该手机号未注册");
                if (!psw.equals(p.get("password"))) return fail("err_msg", "密码错误");
                if (session == null || !sessions.containsKey(session)) return fail("err_msg", "会话无效");
                sessions.put(session, phone);
                return ok();
            }
            case "/index/info":
                if (session == null || sessions.getOrDefault(session, "").isEmpty()) return fail("err_msg", "请先登录");
                return ok().put("data", new JSONObject().put("level", 0).put("grand", 0));
            case "/index/logout":
                if (session == null || !sessions.containsKey(session)) return fail("err_msg", "会话无效");
                sessions.put(session, "");
                return ok();
            case "/index/check_grand":
                return fail("msg", "授权码无效");
            case "/public_api/config/push_message":
                return ok().put("data", new JSONObject(pushMessage));
            case "/public_api/config/upgrade":
                return ok().put("data", new JSONObject(upgrade));
            case "/upload_info/v1":
                uploads.put(String.valueOf(p.get("phone")), String.valueOf(p.get("versions")));
                return ok();
            default:
                return fail("err_msg", "unknown api " + path);
        }
    }

    private static String portal(String session) {
        String phone = session == null ? "" : sessions.getOrDefault(session, "");
        return "<html><body><h3>" + (phone.isEmpty() ? "未登录" : "账号 " + phone) + "</h3>"
                + "<p><a href=\"pg://query_vip\">查询授权</a></p>"
                + "<p><a href=\"pg://quit\">退出</a></p></body></html>";
    }
}
