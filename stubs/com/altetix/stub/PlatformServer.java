// A plain stand-in for the game-platform server (passport / open / customer-service APIs) on
// 127.0.0.1, for runs and tests; not the real service. JDK only. Every answer is computed from the
// request and the state kept here: users with their tokens, sms codes, orders, scan-login codes.
// Answers: {"meta":{"code":200,"message":"ok"},"data":...}, or another code with meta.message saying why.
// Bases (set the system property altetix.api.base to baseUrl() before ApiUrls loads):
// passport BASE/passport/api, passport mobile BASE/passport/m, open BASE/open/api, cs BASE/cs/api.
// Pages on BASE itself: /pay/page/{order}, /pay/qr/{order}/{type}, /auth/qrcode/scan?code= (the
// phone's scan), /img/{name}.png. Orders stay unpaid until a test calls markPaid.
package com.altetix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PlatformServer implements HttpHandler {
    /** The system property ApiUrls reads when it loads. */
    public static final String BASE_PROPERTY = "altetix.api.base";
    private static final String P = "/passport/api/", O = "/open/api/";
    private static final Pattern PAYMENT = Pattern.compile(P + "pay/order/([^/]+)/payment/(\\d+)");
    private static final Pattern PAY_STATUS = Pattern.compile(P + "pay/order/([^/]+)/status");
    private static final Pattern EXPLAIN = Pattern.compile(O + "games/([^/]+)/start_explain");
    private static final Pattern PAY_PAGE = Pattern.compile("/pay/(page|qr)/([^/]+)(?:/(\\d+))?");

    private static class User {
        String id, openId, deviceId = "", mobile = "", password, nickName, realName, idNumber;
        int idVerify;
        long ctime = now();
    }

    private static class Order {
        String id, appOrderId, appId, appUserId, subject, body, ext;
        int amount, payType;
        long ctime = now(), paidTime;
        boolean paid;
    }

    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    // All state below is guarded by this server's lock (every request and test method holds it).
    private final Map<String, User> users = new LinkedHashMap<String, User>();      // id -> user
    private final Map<String, User> tokens = new HashMap<String, User>();           // access token -> user
    private final Map<String, String> smsCodes = new HashMap<String, String>();     // purpose:mobile -> code
    private final Map<String, String> lastSms = new HashMap<String, String>();      // mobile -> code
    private final Map<String, User> verifyTokens = new HashMap<String, User>();     // mobile_verify token -> user
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();   // order id -> order
    private final Map<String, String[]> qrLogins = new HashMap<String, String[]>(); // code -> {access, refresh, open_id} once scanned
    private final List<String> requests = new ArrayList<String>();
    private int nextUser = 10001, nextOrder = 1;
    private String clientSecret;

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "platform-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on any free port. */
    public static PlatformServer start() throws IOException { return start(0); }

    /** Starts a server on the given port (0: any free port). */
    public static PlatformServer start(int port) throws IOException {
        PlatformServer s = new PlatformServer(port);
        s.server.start();
        System.out.println("[PlatformServer] listening on " + s.base);
        return s;
    }

    /** Starts a server and sets altetix.api.base to it; ApiUrls must not have loaded yet. */
    public static PlatformServer startAndConfigure() throws IOException {
        PlatformServer s = start();
        System.setProperty(BASE_PROPERTY, s.base);
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** e.g. http://127.0.0.1:41234 */
    public String baseUrl() { return base; }

    // ---- for tests ----

    /** Marks an order paid, found by the server's order id or the game's app_order_id. */
    public synchronized boolean markPaid(String orderOrAppOrderId) {
        Order o = findOrder(orderOrAppOrderId);
        if (o == null) return false;
        o.paid = true;
        o.paidTime = now();
        return true;
    }

    /** The server's order id for a game's app_order_id, or null. */
    public synchronized String orderIdFor(String appOrderId) {
        Order o = findOrder(appOrderId);
        return o == null ? null : o.id;
    }

    /** The last sms code "sent" to a mobile, or null. */
    public synchronized String lastSmsCode(String mobile) { return lastSms.get(mobile); }

    /** Gives the device's user (made if new) a bound mobile and a password; returns its open_id. */
    public synchronized String bindMobileForDevice(String deviceId, String mobile, String password) {
        User u = userFor(deviceId);
        u.mobile = mobile;
        u.password = password;
        return u.openId;
    }

    /** When set, order and pay-result signs are checked: md5(sorted k=v joined by & + secret). */
    public synchronized void setClientSecret(String secret) { clientSecret = secret; }

    /** "METHOD path" of every request so far. */
    public synchronized List<String> requests() { return new ArrayList<String>(requests); }

    // ---- HTTP ----

    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        System.out.println("[PlatformServer] " + method + " " + path);
        Reply reply;
        try {
            Map<String, String> p = params(ex);
            synchronized (this) {
                requests.add(method + " " + path);
                reply = route(method, path, p, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Fail f) {
            reply = answer(f.code, f.getMessage(), null, null);
        } catch (RuntimeException e) {
            reply = answer(500, "server error: " + e, null, null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String method, String path, Map<String, String> p, String authHeader) {
        boolean post = "POST".equals(method);
        Matcher m;
        if (path.equals(P + "oauth2/ticket")) {
            need(p, "sdk_id");
            need(p, "sdk_secret");
            return ok(obj("ticket", "tk" + hex(16), "expires", 7200));
        }
        if (path.equals(P + "oauth2/token")) return token(p);
        if (path.equals(P + "users/info")) return ok(userJson(auth(p, authHeader)));
        if (path.equals(P + "oauth2/sms_code")) return sendSms("login", mobile(p));
        if (path.equals(P + "users/password/sms_code")) {
            if (byMobile(mobile(p)) == null) throw new Fail(404, "no account has this mobile");
            return sendSms("password", mobile(p));
        }
        if (path.equals(P + "users/password")) {
            String mobile = mobile(p);
            User u = byMobile(mobile);
            if (u == null) throw new Fail(404, "no account has this mobile");
            String password = need(p, "password");
            checkSms("password", mobile, p);
            u.password = password;
            return ok(userJson(u));
        }
        if (path.equals(P + "users/mobile_verify/sms_code")) {
            User u = auth(p, authHeader);
            if (u.mobile.isEmpty() || !u.mobile.equals(mobile(p))) throw new Fail(400, "not the bound mobile");
            return sendSms("mobile_verify", u.mobile);
        }
        if (path.equals(P + "users/mobile_verify")) {
            User u = auth(p, authHeader);
            if (u.mobile.isEmpty() || !u.mobile.equals(mobile(p))) throw new Fail(400, "not the bound mobile");
            checkSms("mobile_verify", u.mobile, p);
            String t = "mv" + hex(16);
            verifyTokens.put(t, u);
            return ok(t);
        }
        if (path.equals(P + "users/bind_mobile/sms_code")) {
            User u = auth(p, authHeader);
            String mobile = mobile(p);
            notTaken(mobile, u);
            return sendSms("bind_mobile", mobile);
        }
        if (path.equals(P + "users/bind_mobile")) return bindMobile(auth(p, authHeader), p);
        if (path.equals(P + "users/id_verify")) {
            User u = auth(p, authHeader);
            String name = need(p, "real_name"), number = need(p, "id_number");
            if (!idNumberOk(number)) throw new Fail(400, "invalid id_number");
            u.realName = name;
            u.idNumber = number;
            u.idVerify = 1;
            return ok(userJson(u));
        }
        if (path.equals(P + "pay/order") && post) return submitOrder(p);
        if (path.equals(P + "pay/order")) {
            Order o = findOrder(need(p, "app_order_id"));
            if (o == null) throw new Fail(404, "no such order");
            checkSign(p);
            return ok(obj("order_id", o.id, "app_order_id", o.appOrderId, "amount", o.amount,
                    "status", o.paid ? "STATUS_SUCCESS" : "STATUS_WAIT"));
        }
        if (path.equals(P + "pay/order/history")) return history(auth(p, authHeader), p);
        if ((m = PAYMENT.matcher(path)).matches()) {
            Order o = order(m.group(1));
            int type = Integer.parseInt(m.group(2));
            if (type != 16 && type != 17) throw new Fail(400, "unsupported payment type " + type);
            o.payType = type;
            return ok(obj("order_id", o.id, "payment", type, "qrcode", base + "/pay/qr/" + o.id + "/" + type));
        }
        if ((m = PAY_STATUS.matcher(path)).matches()) return ok(order(m.group(1)).paid ? 1 : 0);
        if (path.equals(P + "auth/qrcode/init")) {
            String code = "qr" + hex(12);
            qrLogins.put(code, null);
            return ok(obj("code", code, "login_url", base + "/auth/qrcode/scan?code=" + code, "expires", 300));
        }
        if (path.equals(P + "auth/qrcode/status")) {
            String code = need(p, "code");
            if (!qrLogins.containsKey(code)) throw new Fail(404, "unknown qrcode");
            String[] t = qrLogins.get(code);
            if (t == null) throw new Fail(202, "qrcode not scanned yet");
            return ok(obj("access_token", t[0], "refresh_token", t[1], "open_id", t[2]));
        }
        if (path.equals("/auth/qrcode/scan")) return scan(p);
        if ((m = EXPLAIN.matcher(path)).matches()) {
            String id = m.group(1);
            return ok(obj("game_id", id, "gamepad_img_src", base + "/img/gamepad_" + id + ".png",
                    "control_img_src", base + "/img/control_" + id + ".png"));
        }
        if (path.equals(O + "games/download/report")) {
            return ok(obj("client_id", p.get("client_id"), "channel_id", p.get("channel_id"), "reported", true));
        }
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", png(64, 48, path.hashCode() & 0xffffff));
        }
        if ((m = PAY_PAGE.matcher(path)).matches()) {
            Order o = order(m.group(2));
            String how = m.group(3) == null ? "" : ("16".equals(m.group(3)) ? " by WeChat" : " by Alipay");
            return html(200, "Pay order " + o.id + how, o.subject + ", " + (o.amount / 100.0) + " yuan, "
                    + (o.paid ? "paid" : "not paid"));
        }
        if (path.equals("/passport/m/tv/sync/download")) {
            return html(200, "Download", "app " + p.get("app_id") + ", channel " + p.get("channel_id"));
        }
        throw new Fail(404, "no such api: " + method + " " + path);
    }

    // ---- endpoints ----

    private Reply token(Map<String, String> p) {
        String grant = need(p, "grant_type");
        User u;
        if ("device".equals(grant)) u = userFor(need(p, "device_id"));
        else if ("client_user".equals(grant)) u = userFor("client_user:" + need(p, "client_user_id"));
        else throw new Fail(400, "unsupported grant_type " + grant);
        String access = "at" + hex(16);
        tokens.put(access, u);
        return ok(obj("access_token", access, "refresh_token", "rt" + hex(16), "open_id", u.openId,
                "expires_in", 7200, "token_type", "Bearer"));
    }

    private Reply bindMobile(User u, Map<String, String> p) {
        String mobile = mobile(p);
        notTaken(mobile, u);
        String token = p.get("token");
        if (!u.mobile.isEmpty()) {
            // changing the bound phone needs the token users/mobile_verify gave this user
            if (token == null || verifyTokens.get(token) != u) throw new Fail(400, "verify the bound mobile first");
        } else {
            String password = need(p, "password");
            if (u.password != null && !u.password.equals(password)) throw new Fail(400, "wrong password");
            u.password = password;
        }
        checkSms("bind_mobile", mobile, p);
        if (token != null) verifyTokens.remove(token);
        u.mobile = mobile;
        return ok(userJson(u));
    }

    private Reply submitOrder(Map<String, String> p) {
        String appOrderId = need(p, "app_order_id");
        need(p, "subject");
        need(p, "notify_url");
        int amount;
        try {
            amount = Integer.parseInt(need(p, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) throw new Fail(400, "amount must be a positive number of cents");
        checkSign(p);
        Order o = findOrder(appOrderId);
        if (o == null) {
            o = new Order();
            o.id = "" + (System.currentTimeMillis() / 1000) + (1000 + nextOrder++);
            orders.put(o.id, o);
        }
        o.appOrderId = appOrderId;
        o.appId = p.get("app_id");
        o.appUserId = p.get("app_user_id");
        o.subject = p.get("subject");
        o.body = p.get("body");
        o.ext = p.get("ext");
        o.amount = amount;
        return ok(obj("order_id", o.id, "app_order_id", o.appOrderId, "amount", o.amount,
                "pay_url", base + "/pay/page/" + o.id, "status", o.paid ? "STATUS_SUCCESS" : "STATUS_WAIT"));
    }

    private Reply history(User u, Map<String, String> p) {
        List<Order> mine = new ArrayList<Order>();
        for (Order o : orders.values()) if (u.openId.equals(o.appUserId)) mine.add(o);
        Collections.reverse(mine);
        int limit = intParam(p, "limit", 10), offset = Math.min(intParam(p, "offset", 0), mine.size());
        List<Object> page = new ArrayList<Object>();
        for (Order o : mine.subList(offset, Math.min(mine.size(), offset + Math.max(limit, 0)))) {
            String name = !o.paid ? "未支付" : o.payType == 17 ? "支付宝" : "微信支付";
            page.add(obj("order_id", o.id, "app_order_id", o.appOrderId, "subject", o.subject, "amount", o.amount,
                    "status", o.paid ? "STATUS_SUCCESS" : "STATUS_WAIT", "ctime", o.ctime,
                    "payment_time", o.paid ? o.paidTime : o.ctime, "payment", obj("id", o.payType, "name", name)));
        }
        // pagination.offset is where the next page starts
        return answer(200, "ok", page, obj("rows_found", mine.size(), "offset", offset + page.size(), "limit", limit));
    }

    private Reply scan(Map<String, String> p) {
        String code = p.get("code");
        if (code == null || !qrLogins.containsKey(code)) return html(404, "Unknown code", "This login code is unknown.");
        if (qrLogins.get(code) != null) return html(200, "Already scanned", "This code was already used.");
        User u = null;
        String openId = p.get("open_id");
        for (User x : users.values()) if (x.openId.equals(openId)) u = x;
        if (u == null) { // the phone's own account: a user with a bound mobile
            u = newUser();
            u.mobile = "139" + (10000000 + Integer.parseInt(u.id));
            u.nickName = "用户" + u.id;
        }
        String access = "at" + hex(16);
        tokens.put(access, u);
        qrLogins.put(code, new String[] {access, "rt" + hex(16), u.openId});
        return html(200, "Logged in", "The TV is now logged in as " + u.nickName + " (" + u.openId + ").");
    }

    // ---- helpers ----

    private User newUser() {
        User u = new User();
        u.id = "" + nextUser++;
        u.openId = "op" + hex(12);
        u.nickName = "游客" + u.id;
        users.put(u.id, u);
        return u;
    }

    /** The user of a device id (or client_user:...) key; same key, same user. */
    private User userFor(String key) {
        for (User u : users.values()) if (key.equals(u.deviceId)) return u;
        User u = newUser();
        u.deviceId = key;
        return u;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private void notTaken(String mobile, User u) {
        User owner = byMobile(mobile);
        if (owner != null && owner != u) throw new Fail(400, "mobile already bound to another account");
    }

    private User auth(Map<String, String> p, String header) {
        String t = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        if (t.isEmpty()) t = p.containsKey("access_token") ? p.get("access_token") : p.get("authorization");
        if (t == null || t.isEmpty()) throw new Fail(401, "access_token missing");
        User u = tokens.get(t);
        if (u == null) throw new Fail(401, "invalid access_token");
        return u;
    }

    private Order findOrder(String id) {
        if (orders.containsKey(id)) return orders.get(id);
        for (Order o : orders.values()) if (o.appOrderId.equals(id)) return o;
        return null;
    }

    private Order order(String id) {
        Order o = orders.get(id);
        if (o == null) throw new Fail(404, "no such order " + id);
        return o;
    }

    private Reply sendSms(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + mobile, code);
        lastSms.put(mobile, code);
        System.out.println("[PlatformServer] sms code for " + mobile + " (" + purpose + "): " + code);
        return ok(obj("mobile", mobile, "expires", 300));
    }

    private void checkSms(String purpose, String mobile, Map<String, String> p) {
        String sent = smsCodes.get(purpose + ":" + mobile);
        if (sent == null) throw new Fail(400, "no sms code was sent to " + mobile);
        if (!sent.equals(need(p, "sms_code"))) throw new Fail(400, "wrong sms code");
        smsCodes.remove(purpose + ":" + mobile);
    }

    private void checkSign(Map<String, String> p) {
        String sign = need(p, "sign");
        if (clientSecret == null) return;
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (e.getKey().equals("sign") || e.getKey().equals("sign_type")) continue;
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(s + clientSecret).equalsIgnoreCase(sign)) throw new Fail(400, "bad sign");
    }

    private static String mobile(Map<String, String> p) {
        String m = need(p, "mobile").trim();
        if (!m.matches("1\\d{10}")) throw new Fail(400, "invalid mobile " + m);
        return m;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail(400, key + " is missing");
        return v;
    }

    private static int intParam(Map<String, String> p, String key, int dflt) {
        try {
            return p.containsKey(key) ? Integer.parseInt(p.get(key).trim()) : dflt;
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " is not a number");
        }
    }

    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "open_id", u.openId, "device_id", u.deviceId.startsWith("client_user:") ? "" : u.deviceId,
                "mobile", u.mobile, "mobile_zone", u.mobile.isEmpty() ? "" : "86", "nick_name", u.nickName,
                "name", u.realName == null ? "" : u.realName, "avatar_url", base + "/img/avatar_" + u.id + ".png",
                "sex", 0, "email", "", "ctime", u.ctime, "completed", u.mobile.isEmpty() ? 0 : 1,
                "id_verify", u.idVerify, "is_guest", u.mobile.isEmpty());
    }

    /** Mainland resident ID: 17 digits and a check digit. */
    private static boolean idNumberOk(String s) {
        if (!s.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
        return Character.toUpperCase(s.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte x : d) out.append(String.format("%02x", x & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    // ---- request parsing: query string, form body, flat JSON body ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        decodePairs(ex.getRequestURI().getRawQuery(), false, p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") || body.startsWith("{")) new JsonReader(body).readObject(p);
        else decodePairs(body, true, p);
        return p;
    }

    private static void decodePairs(String s, boolean plusIsSpace, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(decode(k, plusIsSpace), decode(v, plusIsSpace));
        }
    }

    /** %XX decoding; OkHttp leaves '+' as is in a query but a form encodes it, so '+' is a space only in forms. */
    private static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as text below
                }
            }
            byte[] b = (c == '+' && plusIsSpace ? " " : String.valueOf(c)).getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Reads the top level of a JSON object into strings; nested values are kept as their JSON text, null drops the key. */
    private static class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) { this.s = s; }

        void readObject(Map<String, String> into) {
            if (!next('{')) throw new Fail(400, "body is not a JSON object");
            if (next('}')) return;
            do {
                skipWs();
                String key = readString();
                if (!next(':')) throw new Fail(400, "bad JSON body");
                String value = readValue();
                if (value != null) into.put(key, value);
            } while (next(','));
            if (!next('}')) throw new Fail(400, "bad JSON body");
        }

        private String readValue() {
            skipWs();
            if (i >= s.length()) throw new Fail(400, "bad JSON body");
            char c = s.charAt(i);
            if (c == '"') return readString();
            int start = i;
            if (c == '{' || c == '[') { // skip the nested value, minding strings
                boolean inString = false;
                for (int depth = 0; i < s.length(); i++) {
                    char d = s.charAt(i);
                    if (inString) {
                        if (d == '\\') i++;
                        else if (d == '"') inString = false;
                    } else if (d == '"') inString = true;
                    else if (d == '{' || d == '[') depth++;
                    else if ((d == '}' || d == ']') && --depth == 0) { i++; break; }
                }
            } else {
                while (i < s.length() && s.charAt(i) != ',' && s.charAt(i) != '}') i++;
            }
            String v = s.substring(start, i).trim();
            return v.equals("null") ? null : v;
        }

        private String readString() {
            if (i >= s.length() || s.charAt(i) != '"') throw new Fail(400, "bad JSON body");
            StringBuilder out = new StringBuilder();
            for (i++; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"') { i++; return out.toString(); }
                if (c != '\\') { out.append(c); continue; }
                char e = s.charAt(++i);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 't': out.append('\t'); break;
                    case 'r': out.append('\r'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: out.append(e);
                }
            }
            throw new Fail(400, "bad JSON body");
        }

        private boolean next(char c) {
            skipWs();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void skipWs() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }

    // ---- answers ----

    private static Reply ok(Object data) { return answer(200, "ok", data, null); }

    private static Reply answer(int code, String message, Object data, Object pagination) {
        Map<String, Object> root = obj("meta", obj("code", code, "message", message), "data", data);
        if (pagination != null) root.put("pagination", pagination);
        int status = code == 202 ? 200 : code; // "waiting" is a normal answer with a meta code other than 200
        return new Reply(status, "application/json; charset=utf-8", json(root).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) o).size(); i++) {
                if (i > 0) sb.append(',');
                writeJson(sb, ((List<?>) o).get(i));
            }
            sb.append(']');
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** A small valid PNG of one colour, made in code. */
    private static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0); // no filter
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z);
            d.write(raw.toByteArray());
            d.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
            pngChunk(out, "IHDR", ihdr.toByteArray());
            pngChunk(out, "IDAT", z.toByteArray());
            pngChunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    /** Runs a server until killed: java com.altetix.stub.PlatformServer [port] */
    public static void main(String[] args) throws Exception {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[PlatformServer] run the app with -D" + BASE_PROPERTY + "=" + s.baseUrl());
        Thread.currentThread().join();
    }
}
