// Stand-in for the app's backend (API server on 127.0.0.1:80/:443 + match socket server on :9000) for local runs and tests.
// Run from the repo root: java -Djdk.net.hosts.file=stubs/hosts stubs/server/StubServer.java  (JDK 17, JDK classes only;
// needs the key store target/stub/server.p12 that stubs/with-server.sh makes). All state is in memory and starts empty.
// Every API answer is {"error":"0","errmsg":"","result":...}; SMS codes are printed as "SMS <phone> <type> <code>".

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;

public class StubServer {
    static final String DIR = System.getProperty("stub.dir", "target/stub");
    static final Path UPLOADS = Path.of(DIR, "uploads");
    static final byte[] KEY = "selvolin.cijian!".getBytes(StandardCharsets.US_ASCII);
    static final String CONFIG_PATH = "/tunshu/config/get_config.php";
    /** Endpoint groups and fields exactly as the URL_*_config classes name them; path = /tunshu/<group>/<field>.php */
    static final Map<String, List<String>> GROUPS = new LinkedHashMap<>();
    static {
        GROUPS.put("register", List.of("register", "login", "get_captcha", "verify_captcha_register", "verify_captcha_reset", "reset_password", "txlogin"));
        GROUPS.put("friend", List.of("auto_add_friend", "delete_friend", "get_friends", "pull_black"));
        GROUPS.put("user", List.of("add_backimage", "delete_backimage", "update_headimage", "update_password", "update_phone_number",
                "update_user_detail", "get_userinfo", "get_backimage", "get_name_headimage", "get_call_record", "delete_call_record", "get_match_total_info"));
        GROUPS.put("match", List.of("get_image", "get_remaining_like_count", "photo_match_get_cards", "photo_match_record", "add_like_available"));
        GROUPS.put("im", List.of("get_token", "push_tmp_image"));
        GROUPS.put("admin", List.of("feedback", "report"));
    }
    static final Map<String, String> ROUTES = new HashMap<>(); // path -> "group.field"
    static { GROUPS.forEach((g, fs) -> fs.forEach(f -> ROUTES.put(path(g, f), g + "." + f))); }
    static String path(String group, String field) { return "/tunshu/" + group + "/" + field + ".php"; }

    static final Store S = new Store();

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Files.createDirectories(UPLOADS);
        Path ks = Path.of(DIR, "server.p12");
        if (!Files.exists(ks)) {
            System.out.println("missing " + ks + " (bash stubs/with-server.sh makes it)");
            System.exit(2);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
        http.createContext("/", ex -> Api.handle(ex, "http"));
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl(ks)));
        https.createContext("/", ex -> Api.handle(ex, "https"));
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        ServerSocket match = new ServerSocket();
        match.setReuseAddress(true);
        match.bind(new InetSocketAddress("127.0.0.1", 9000));
        Thread t = new Thread(() -> {
            while (true) {
                try { Socket s = match.accept(); new Thread(new Conn(s)).start(); }
                catch (IOException e) { log("SOCK accept failed: " + e); }
            }
        }, "match-accept");
        t.start();
        log("STUB READY http://127.0.0.1:80 https://127.0.0.1:443 match 127.0.0.1:9000 (config " + CONFIG_PATH + ")");
    }

    static SSLContext ssl(Path ks) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------- small helpers ----------
    static synchronized void log(String s) { System.out.println(s); }
    static String cut(String s) { return s == null ? "" : s.length() > 300 ? s.substring(0, 300) + "..." : s; }

    /** sign = lowercase hex of AES/ECB/PKCS5Padding(KEY, q as UTF-8). */
    static String sign(String q) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            StringBuilder b = new StringBuilder();
            for (byte x : c.doFinal(q.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
    /** raw = query (HTTP, raw form) or socket line: q is the part before "&sign=", the sign runs to the next '&' or the end. */
    static boolean signOk(String raw) {
        if (raw == null) return false;
        int i = raw.indexOf("&sign=");
        String q, rest;
        if (i >= 0) { q = raw.substring(0, i); rest = raw.substring(i + 6); }
        else if (raw.startsWith("sign=")) { q = ""; rest = raw.substring(5); }
        else return false;
        int amp = rest.indexOf('&');
        return sign(q).equals(amp < 0 ? rest : rest.substring(0, amp));
    }
    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            try { m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8)); }
            catch (IllegalArgumentException bad) { m.put(k, v); }
        }
        return m;
    }
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static String json(Object o) { StringBuilder b = new StringBuilder(); json(b, o); return b.toString(); }
    static void json(StringBuilder b, Object o) {
        if (o == null) b.append("null");
        else if (o instanceof Number || o instanceof Boolean) b.append(o);
        else if (o instanceof Map<?, ?> m) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) b.append(',');
                first = false;
                json(b, String.valueOf(e.getKey()));
                b.append(':');
                json(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Collection<?> c) {
            b.append('[');
            boolean first = true;
            for (Object x : c) { if (!first) b.append(','); first = false; json(b, x); }
            b.append(']');
        } else {
            b.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"' -> b.append("\\\"");
                    case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n");
                    case '\r' -> b.append("\\r");
                    case '\t' -> b.append("\\t");
                    default -> { if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch)); else b.append(ch); }
                }
            }
            b.append('"');
        }
    }

    /** A refused call: the envelope's error code and its (Chinese) reason. */
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    /** The parameters and upload of one API call. */
    static class Req {
        final Map<String, String> p;
        final byte[] image;
        final String base; // scheme://host the call came in on, for upload URLs
        Req(Map<String, String> p, byte[] image, String base) { this.p = p; this.image = image; this.base = base; }
        String get(String k) { String v = p.get(k); return v == null || v.isEmpty() || v.equals("null") ? null : v; }
        String req(String k) { String v = get(k); if (v == null) throw new Fail("1", "缺少参数: " + k); return v; }
        String phone(String k) {
            String v = req(k);
            if (!v.matches("\\d{11}")) throw new Fail("1", "手机号格式不正确");
            return v;
        }
        String password(String k) {
            String v = req(k);
            if (v.length() < 6 || v.length() > 16) throw new Fail("1", "密码长度应为6至16位");
            return v;
        }
        int number(String k, int dflt, int min, int max) {
            String v = get(k);
            if (v == null) return dflt;
            try { int n = Integer.parseInt(v.trim()); if (n >= min && n <= max) return n; } catch (NumberFormatException ignored) { }
            throw new Fail("1", "参数错误: " + k);
        }
    }

    // ---------- HTTP ----------
    static class Api {
        static void handle(HttpExchange ex, String scheme) {
            try {
                URI uri = ex.getRequestURI();
                String path = uri.getRawPath(), raw = uri.getRawQuery();
                String host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1");
                byte[] body = ex.getRequestBody().readAllBytes();
                log("HTTP " + ex.getRequestMethod() + " " + scheme + "://" + host + path + (raw == null ? "" : "?" + cut(raw))
                        + (body.length > 0 ? " [" + body.length + " bytes]" : ""));
                if (path.equals(CONFIG_PATH)) { send(ex, 200, "application/json; charset=utf-8", json(config()).getBytes(StandardCharsets.UTF_8)); return; }
                if (path.startsWith("/uploads/")) { serveUpload(ex, path.substring(9)); return; }
                String ep = ROUTES.get(path);
                String out;
                int status = 200;
                if (ep == null) { status = 404; out = json(envelope("3", "接口不存在: " + path, null)); }
                else {
                    try {
                        if (!signOk(raw)) throw new Fail("2", "签名错误");
                        Map<String, String> p = params(raw);
                        byte[] image = upload(ex.getRequestHeaders().getFirst("Content-Type"), body, p);
                        Object result;
                        synchronized (S) { result = S.call(ep, new Req(p, image, scheme + "://" + host)); }
                        out = json(envelope("0", "", result));
                    } catch (Fail f) { out = json(envelope(f.code, f.getMessage(), null)); }
                }
                log("  -> " + cut(out));
                send(ex, status, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
            } catch (Throwable e) {
                log("HTTP handler failed: " + e);
                e.printStackTrace(System.out);
                try { send(ex, 500, "application/json; charset=utf-8", json(envelope("500", "服务器内部错误", null)).getBytes(StandardCharsets.UTF_8)); }
                catch (IOException ignored) { }
            } finally { ex.close(); }
        }
        static Map<String, Object> envelope(String error, String errmsg, Object result) { return obj("error", error, "errmsg", errmsg, "result", result); }
        static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        }
        static Map<String, Object> config() {
            Map<String, Object> q = new LinkedHashMap<>();
            GROUPS.forEach((g, fs) -> {
                Map<String, Object> m = new LinkedHashMap<>();
                fs.forEach(f -> m.put(f, path(g, f)));
                q.put(g, m);
            });
            return obj("queryurl", q, "global", obj("frontpage_refresh_interval", "60", "disable_advertisement", "1"));
        }
        static void serveUpload(HttpExchange ex, String name) throws IOException {
            Path f = null;
            if (name.matches("[A-Za-z0-9_]+\\.jpg")) {
                f = UPLOADS.resolve(name);
                if (!Files.exists(f)) f = UPLOADS.resolve(name.replace("_thumb.jpg", ".jpg"));
            }
            if (f == null || !Files.exists(f)) { log("  -> 404"); send(ex, 404, "text/plain", "not found".getBytes()); return; }
            byte[] b = Files.readAllBytes(f);
            log("  -> image/jpeg " + b.length + " bytes");
            send(ex, 200, "image/jpeg", b);
        }
        /** The "image" part of a multipart body (its text parts join the params when absent there); a non-multipart body counts as the image. */
        static byte[] upload(String ct, byte[] body, Map<String, String> p) {
            if (body.length == 0) return null;
            if (ct == null || !ct.toLowerCase().startsWith("multipart/")) {
                return ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded") ? null : body;
            }
            int bi = ct.indexOf("boundary=");
            if (bi < 0) return null;
            String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] image = null, first = null;
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (hdrEnd < 0 || hdrEnd > next) { pos = next; continue; }
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                String name = m.find() ? m.group(1) : "";
                boolean isFile = headers.contains("filename=");
                if (name.equals("image")) image = content;
                else if (isFile) { if (first == null) first = content; }
                else p.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
                pos = next;
            }
            return image != null ? image : first;
        }
        static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    // ---------- state ----------
    static class User {
        String id, phone, password, name = "", gender = "", birthday = "", location = "", signature = "", label = "",
                headimage = "", headimageThumb = "", token, rongToken;
        final List<List<String>> backimage = new ArrayList<>();
        final Set<String> friends = new LinkedHashSet<>(), black = new HashSet<>();
        final Map<String, String> rated = new HashMap<>(); // target uid -> "like" / "dislike"
        int likes = 30;
        LocalDate bonusDay;
    }
    static class Code { String code; long issued; boolean verified; }
    static class CallRecord { int id; String from, to; long start, duration; boolean connected; final Set<String> hiddenFor = new HashSet<>(); }
    static class Call { String id, from, to; long start, built; int room; String other(String uid) { return uid.equals(from) ? to : from; } }
    static class Pair { String a, b; boolean accA, accB, succ; int room; String other(String uid) { return uid.equals(a) ? b : a; } }

    static class Store {
        final SecureRandom rnd = new SecureRandom();
        final Map<String, User> users = new LinkedHashMap<>(), byPhone = new HashMap<>(), byToken = new HashMap<>();
        final Map<String, Code> codes = new HashMap<>();
        final List<CallRecord> records = new ArrayList<>();
        final List<Map<String, Object>> reports = new ArrayList<>(), feedback = new ArrayList<>();
        int nextUser = 100001, nextUpload = 1, nextRecord = 1, nextCall = 1, nextRoom = 10001;
        // socket side
        final Map<String, Conn> online = new HashMap<>();
        final Set<String> waiting = new LinkedHashSet<>();
        final Map<String, Pair> pairs = new HashMap<>();
        final Map<String, Call> calls = new LinkedHashMap<>();

        String hex(int bytes) { byte[] b = new byte[bytes]; rnd.nextBytes(b); StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }
        static long now() { return System.currentTimeMillis() / 1000; }

        User user(String id) { User u = id == null ? null : users.get(id); if (u == null) throw new Fail("106", "用户不存在"); return u; }
        /** The caller, by token; the id parameter (when the call names one) must be the same user. */
        User auth(Req r, String idParam) {
            User u = byToken.get(r.get("token") == null ? "" : r.get("token"));
            if (u == null) throw new Fail("8", "登录已失效，请重新登录");
            if (idParam != null && r.get(idParam) != null && !r.get(idParam).equals(u.id)) throw new Fail("8", "登录信息不符，请重新登录");
            return u;
        }
        void login(User u) {
            if (u.token != null) byToken.remove(u.token);
            u.token = hex(16);
            u.rongToken = "rong_" + u.id + "_" + hex(8);
            byToken.put(u.token, u);
        }
        static String gender(String g, boolean allowAny) {
            if (g == null) { if (allowAny) return null; throw new Fail("1", "缺少参数: gender"); }
            switch (g.trim().toLowerCase()) {
                case "男": case "male": case "m": case "1": return "男";
                case "女": case "female": case "f": case "2": return "女";
                case "all": case "any": case "": if (allowAny) return null;
                default: throw new Fail("1", "性别参数错误");
            }
        }
        Map<String, Object> detail(User u) {
            return obj("user_id", u.id, "name", u.name, "gender", u.gender, "birthday", u.birthday, "location", u.location,
                    "signature", u.signature, "label", u.label, "headimage", u.headimage, "headimage_thumb", u.headimageThumb,
                    "backimage", copy(u.backimage));
        }
        static List<List<String>> copy(List<List<String>> l) { List<List<String>> c = new ArrayList<>(); l.forEach(x -> c.add(new ArrayList<>(x))); return c; }
        Map<String, Object> me(User u) {
            Map<String, Object> m = detail(u);
            Map<String, Object> r = obj("user_id", u.id, "token", u.token, "rongyun_token", u.rongToken, "phone_number", u.phone);
            m.forEach(r::putIfAbsent);
            return r;
        }
        String[] store(Req r) {
            if (r.image == null || r.image.length == 0) throw new Fail("107", "没有收到图片");
            String id = "img" + (nextUpload++) + "_" + hex(4);
            try { Files.write(UPLOADS.resolve(id + ".jpg"), r.image); } catch (IOException e) { throw new Fail("500", "图片保存失败"); }
            return new String[]{r.base + "/uploads/" + id + ".jpg", r.base + "/uploads/" + id + "_thumb.jpg"};
        }
        Code checkCode(String phone, String type, String captcha) {
            Code c = codes.get(phone + "|" + type);
            if (c == null) throw new Fail("104", "请先获取验证码");
            if (now() - c.issued > 1800) throw new Fail("104", "验证码已过期，请重新获取");
            if (!c.code.equals(captcha)) throw new Fail("103", "验证码错误");
            c.verified = true;
            return c;
        }
        void requireVerified(String phone, String type) {
            Code c = codes.get(phone + "|" + type);
            if (c == null || !c.verified || now() - c.issued > 1800) throw new Fail("104", "请先验证手机验证码");
        }
        void setField(User u, String type, String value) {
            switch (type) {
                case "name" -> { if (value == null || value.isBlank()) throw new Fail("1", "昵称不能为空"); u.name = value; }
                case "gender" -> u.gender = gender(value, false);
                case "birthday" -> u.birthday = value == null ? "" : value;
                case "location" -> u.location = value == null ? "" : value;
                case "signature" -> u.signature = value == null ? "" : value;
                case "label" -> u.label = value == null ? "" : value;
                default -> throw new Fail("1", "不支持的资料类型: " + type);
            }
        }
        void befriend(User a, User b) { a.friends.add(b.id); b.friends.add(a.id); }

        Object call(String ep, Req r) {
            switch (ep) {
                // ----- register -----
                case "register.get_captcha": {
                    String type = r.req("type"), phone = r.phone("phone_number");
                    switch (type) {
                        case "register" -> { if (byPhone.containsKey(phone)) throw new Fail("101", "该手机号已注册"); }
                        case "change_password" -> { if (!byPhone.containsKey(phone)) throw new Fail("102", "该手机号未注册"); }
                        case "change_phone" -> { if (byPhone.containsKey(phone)) throw new Fail("101", "该手机号已被使用"); }
                        default -> throw new Fail("1", "验证码类型错误");
                    }
                    Code c = new Code();
                    c.code = String.format("%06d", rnd.nextInt(1_000_000));
                    c.issued = now();
                    codes.put(phone + "|" + type, c);
                    log("SMS " + phone + " " + type + " " + c.code);
                    return null;
                }
                case "register.verify_captcha_register": checkCode(r.phone("phone_number"), "register", r.req("captcha")); return null;
                case "register.verify_captcha_reset": checkCode(r.phone("phone_number"), "change_password", r.req("captcha")); return null;
                case "register.reset_password": {
                    String phone = r.phone("phone_number");
                    User u = byPhone.get(phone);
                    if (u == null) throw new Fail("102", "该手机号未注册");
                    String pw = r.password("password");
                    requireVerified(phone, "change_password");
                    u.password = pw;
                    codes.remove(phone + "|change_password");
                    return null;
                }
                case "register.register": {
                    String phone = r.phone("account");
                    if (byPhone.containsKey(phone)) throw new Fail("101", "该手机号已注册");
                    String pw = r.password("password");
                    requireVerified(phone, "register");
                    User u = new User();
                    setField(u, "name", r.get("name"));
                    u.gender = gender(r.get("gender"), false);
                    for (String f : List.of("birthday", "location", "signature", "label")) setField(u, f, r.get(f));
                    String[] img = store(r);
                    u.id = String.valueOf(nextUser++);
                    u.phone = phone;
                    u.password = pw;
                    u.headimage = img[0];
                    u.headimageThumb = img[1];
                    users.put(u.id, u);
                    byPhone.put(phone, u);
                    codes.remove(phone + "|register");
                    login(u);
                    log("USER " + u.id + " registered " + phone);
                    return me(u);
                }
                case "register.login": {
                    User u = byPhone.get(r.phone("phone_number"));
                    if (u == null) throw new Fail("102", "该手机号未注册");
                    if (!u.password.equals(r.req("password"))) throw new Fail("105", "密码错误");
                    login(u);
                    return me(u);
                }
                case "register.txlogin": {
                    User u = user(r.req("user_id"));
                    return obj("account_type", "0", "user_identifier", u.id, "sdk_appid", "1400000000", "appid_at_3rd", "1400000000",
                            "tx_signature", sign("tx|" + u.id));
                }
                // ----- friend -----
                case "friend.get_friends": {
                    User u = auth(r, "user_id");
                    List<Object> l = new ArrayList<>();
                    u.friends.forEach(id -> l.add(detail(users.get(id))));
                    return obj("friend_list", l);
                }
                case "friend.delete_friend": {
                    User u = auth(r, "from_uid"), t = user(r.req("to_uid"));
                    if (!u.friends.contains(t.id)) throw new Fail("120", "你们还不是好友");
                    u.friends.remove(t.id);
                    t.friends.remove(u.id);
                    return null;
                }
                case "friend.auto_add_friend": {
                    User u = auth(r, "from_uid"), t = user(r.req("to_uid"));
                    if (t == u) throw new Fail("1", "不能添加自己为好友");
                    befriend(u, t);
                    return null;
                }
                case "friend.pull_black": {
                    User u = auth(r, "from_uid"), t = user(r.req("to_uid"));
                    u.black.add(t.id);
                    u.friends.remove(t.id);
                    t.friends.remove(u.id);
                    return null;
                }
                // ----- user -----
                case "user.get_userinfo": auth(r, null); return detail(user(r.req("user_id")));
                case "user.update_user_detail": {
                    User u = auth(r, "user_id");
                    if (r.get("type") != null) setField(u, r.get("type"), r.p.getOrDefault("value", ""));
                    else {
                        boolean any = false;
                        for (String f : List.of("name", "gender", "birthday", "location", "signature", "label"))
                            if (r.p.containsKey(f)) { setField(u, f, r.p.get(f)); any = true; }
                        if (!any) throw new Fail("1", "缺少参数: type");
                    }
                    return detail(u);
                }
                case "user.update_headimage": {
                    User u = auth(r, "user_id");
                    String[] img = store(r);
                    u.headimage = img[0];
                    u.headimageThumb = img[1];
                    return obj("headimage", img[0], "headimage_thumb", img[1]);
                }
                case "user.add_backimage": {
                    User u = auth(r, "user_id");
                    if (u.backimage.size() >= 4) throw new Fail("108", "最多只能上传4张图片");
                    String[] img = store(r);
                    u.backimage.add(new ArrayList<>(List.of(img[0], img[1])));
                    return obj("image", img[0], "image_thumb", img[1]);
                }
                case "user.delete_backimage": {
                    User u = auth(r, "user_id");
                    String url = r.req("image_url");
                    if (!u.backimage.removeIf(e -> e.contains(url))) throw new Fail("109", "图片不存在");
                    return obj("backimage", copy(u.backimage));
                }
                case "user.update_password": {
                    User u = auth(r, "user_id");
                    if (!u.password.equals(r.req("old_value"))) throw new Fail("105", "原密码错误");
                    u.password = r.password("new_value");
                    return null;
                }
                case "user.update_phone_number": {
                    User u = auth(r, "user_id");
                    String phone = r.phone("value");
                    if (byPhone.containsKey(phone)) throw new Fail("101", "该手机号已被使用");
                    checkCode(phone, "change_phone", r.req("captcha"));
                    byPhone.remove(u.phone);
                    u.phone = phone;
                    byPhone.put(phone, u);
                    codes.remove(phone + "|change_phone");
                    return null;
                }
                case "user.get_backimage": {
                    User u = auth(r, null);
                    return obj("backimage", copy(r.get("user_id") == null ? u.backimage : user(r.get("user_id")).backimage));
                }
                case "user.get_name_headimage": {
                    auth(r, null);
                    String ids = r.get("user_ids") != null ? r.get("user_ids") : r.req("user_id");
                    List<Object> l = new ArrayList<>();
                    for (String id : ids.split("[,_\\s]+")) if (users.containsKey(id)) l.add(detail(users.get(id)));
                    return obj("user_detailInfos", l);
                }
                case "user.get_call_record": {
                    User u = auth(r, "user_id");
                    List<Object> l = new ArrayList<>();
                    for (int i = records.size() - 1; i >= 0; i--) {
                        CallRecord c = records.get(i);
                        if ((c.from.equals(u.id) || c.to.equals(u.id)) && !c.hiddenFor.contains(u.id))
                            l.add(obj("id", String.valueOf(c.id), "uid_from", c.from, "uid_to", c.to, "call_type", "call",
                                    "video_duration", String.valueOf(c.duration), "audio_duration", String.valueOf(c.duration),
                                    "start_time", String.valueOf(c.start)));
                    }
                    return l;
                }
                case "user.delete_call_record": {
                    User u = auth(r, "user_id");
                    records.forEach(c -> { if (c.from.equals(u.id) || c.to.equals(u.id)) c.hiddenFor.add(u.id); });
                    return null;
                }
                case "user.get_match_total_info": {
                    User u = auth(r, "user_id");
                    long total = 0;
                    Set<String> people = new HashSet<>();
                    for (CallRecord c : records)
                        if (c.connected && (c.from.equals(u.id) || c.to.equals(u.id))) { total += c.duration; people.add(c.from.equals(u.id) ? c.to : c.from); }
                    return obj("total_duration", String.valueOf(total), "total_times", String.valueOf(people.size()));
                }
                // ----- match -----
                case "match.get_image": {
                    User u = auth(r, null);
                    int count = r.number("count", 20, 1, 200);
                    List<List<String>> l = new ArrayList<>();
                    for (User o : users.values()) {
                        if (o == u) continue;
                        if (l.size() < count && !o.headimage.isEmpty()) l.add(new ArrayList<>(List.of(o.headimage, o.headimageThumb)));
                        for (List<String> b : o.backimage) if (l.size() < count) l.add(new ArrayList<>(b));
                    }
                    return obj("backimage", l);
                }
                case "match.get_remaining_like_count": return String.valueOf(auth(r, "user_id").likes);
                case "match.photo_match_get_cards": {
                    User u = auth(r, "user_id");
                    String g = gender(r.get("gender"), true);
                    int count = r.number("count", 50, 1, 200);
                    List<Object> l = new ArrayList<>();
                    for (User o : users.values()) {
                        if (l.size() >= count) break;
                        if (o == u || u.rated.containsKey(o.id) || u.friends.contains(o.id) || u.black.contains(o.id)) continue;
                        if (g == null || g.equals(o.gender)) l.add(detail(o));
                    }
                    return l;
                }
                case "match.photo_match_record": {
                    User u = auth(r, "user_id"), t = user(r.req("target_user_id"));
                    if (t == u) throw new Fail("1", "不能对自己操作");
                    String status = r.req("like_status");
                    if (!status.equals("like") && !status.equals("dislike")) throw new Fail("1", "参数错误: like_status");
                    boolean mutual = false;
                    if (status.equals("like")) {
                        if (!"like".equals(u.rated.get(t.id))) {
                            if (u.likes <= 0) throw new Fail("110", "今天的喜欢次数已用完，分享可获得更多");
                            u.likes--;
                        }
                        mutual = "like".equals(t.rated.get(u.id));
                        if (mutual) befriend(u, t);
                    }
                    u.rated.put(t.id, status);
                    return obj("status", mutual, "like_available", String.valueOf(u.likes), "target_user_info", mutual ? detail(t) : null);
                }
                case "match.add_like_available": {
                    User u = auth(r, "user_id");
                    int n = r.number("count", -1, 1, 100);
                    if (n < 0) throw new Fail("1", "缺少参数: count");
                    if (LocalDate.now().equals(u.bonusDay)) throw new Fail("113", "今天已经分享过了");
                    u.bonusDay = LocalDate.now();
                    u.likes += n;
                    return String.valueOf(u.likes);
                }
                // ----- im -----
                case "im.get_token": return auth(r, "user_id").rongToken;
                case "im.push_tmp_image": {
                    auth(r, "user_id");
                    String[] img = store(r);
                    return obj("image", img[0], "image_thumb", img[1], "imgurl", img[0]);
                }
                // ----- admin -----
                case "admin.feedback": {
                    User u = auth(r, "user_id");
                    Map<String, Object> f = obj("user_id", u.id, "content", r.req("content"), "contact", r.p.getOrDefault("contact", ""), "time", now());
                    feedback.add(f);
                    log("FEEDBACK " + json(f));
                    return null;
                }
                case "admin.report": {
                    User u = auth(r, "from_uid"), t = user(r.req("to_uid"));
                    Map<String, Object> f = obj("from_uid", u.id, "to_uid", t.id, "time", now());
                    reports.add(f);
                    log("REPORT " + json(f));
                    return null;
                }
                default: throw new Fail("3", "接口不存在");
            }
        }

        // ----- match socket -----
        static final Map<String, String> ACK = Map.ofEntries(
                Map.entry("login", "SocketReceiveType_Login"), Map.entry("heartbeat", "SocketReceiveType_Heartbeat"),
                Map.entry("apply_match", "SocketReceiveType_Apply_Match"), Map.entry("stop_match", "SocketReceiveType_Stop_Match"),
                Map.entry("match_accept", "SocketReceiveType_Accept_Peer"), Map.entry("match_reject", "SocketReceiveType_Match_Reject"),
                Map.entry("open_video", "SocketReceiveType_Begin_Video"), Map.entry("close_video", "SocketReceiveType_Close_Video"),
                Map.entry("send_image", "SocketReceiveType_Send_Image"), Map.entry("apply_call", "SocketReceiveType_Apply_Call"),
                Map.entry("cancel_call", "SocketReceiveType_Cancel_Call"), Map.entry("reject_call", "SocketReceiveType_Reject_Call"),
                Map.entry("accept_call", "SocketReceiveType_Accept_Call"), Map.entry("start_call", "SocketReceiveType_Start_Call"));

        static Map<String, Object> ok(String type, Object... kv) {
            Map<String, Object> m = obj("type", type, "error", "0", "errmsg", "");
            m.putAll(obj(kv));
            return m;
        }
        void push(String uid, Map<String, Object> msg) { Conn c = online.get(uid); if (c != null) c.send(msg); }

        void line(Conn conn, String line) {
            Map<String, String> p = params(line);
            String cmd = p.getOrDefault("cmd", "");
            String ack = ACK.getOrDefault(cmd, "SocketReceiveType_Unknown");
            try {
                if (!signOk(line)) throw new Fail("2", "签名错误");
                if (!ACK.containsKey(cmd)) throw new Fail("3", "未知命令: " + cmd);
                String uid = p.get("uid");
                if (cmd.equals("login")) {
                    User u = byToken.get(p.getOrDefault("sig", ""));
                    if (u == null || !u.id.equals(uid)) throw new Fail("8", "登录已失效，请重新登录");
                    if (conn.uid != null && !conn.uid.equals(uid)) gone(conn);
                    Conn old = online.put(uid, conn);
                    conn.uid = uid;
                    if (old != null && old != conn) { old.uid = null; old.close(); }
                    conn.send(ok(ack, "uid", uid));
                    return;
                }
                if (conn.uid == null || !conn.uid.equals(uid)) throw new Fail("8", "请先登录");
                Req r = new Req(p, null, "");
                switch (cmd) {
                    case "heartbeat" -> conn.send(ok(ack));
                    case "apply_match" -> {
                        Pair old = pairs.get(uid);
                        if (old != null) dropPair(old, uid, !old.succ, false);
                        waiting.add(uid);
                        conn.send(ok(ack));
                        pairWaiting();
                    }
                    case "stop_match" -> { waiting.remove(uid); conn.send(ok(ack)); }
                    case "match_accept" -> {
                        Pair pr = pairs.get(uid);
                        if (pr == null || pr.succ) throw new Fail("130", "当前没有待接受的匹配");
                        if (uid.equals(pr.a)) pr.accA = true; else pr.accB = true;
                        conn.send(ok(ack, "peer", pr.other(uid)));
                        if (pr.accA && pr.accB) {
                            pr.succ = true;
                            pr.room = nextRoom++;
                            push(pr.a, obj("type", "SocketType_Match_Succ", "room_id", String.valueOf(pr.room), "txuid", pr.b, "peer", pr.b));
                            push(pr.b, obj("type", "SocketType_Match_Succ", "room_id", String.valueOf(pr.room), "txuid", pr.a, "peer", pr.a));
                        }
                    }
                    case "match_reject" -> {
                        waiting.remove(uid);
                        Pair pr = pairs.get(uid);
                        conn.send(ok(ack, "peer", pr == null ? null : pr.other(uid)));
                        if (pr != null) dropPair(pr, uid, true, false);
                    }
                    case "open_video", "close_video", "send_image" -> {
                        String peer = r.get("peer") != null ? r.get("peer") : pairs.containsKey(uid) ? pairs.get(uid).other(uid) : null;
                        if (peer == null) throw new Fail("1", "缺少参数: peer");
                        if (!online.containsKey(peer)) throw new Fail("131", "对方不在线");
                        Map<String, Object> m = cmd.equals("open_video") ? obj("type", "SocketType_Turnon_Video", "peer", uid)
                                : cmd.equals("close_video") ? obj("type", "SocketType_Turnoff_Video", "peer", uid)
                                : obj("type", "SocketType_Recv_Image", "peer", uid, "imgurl", r.req("imgurl"));
                        push(peer, m);
                        conn.send(ok(ack, "peer", peer));
                    }
                    case "apply_call" -> {
                        User callee = user(r.req("peer"));
                        if (callee.id.equals(uid)) throw new Fail("1", "不能呼叫自己");
                        Call c = new Call();
                        c.id = String.valueOf(nextCall++);
                        c.from = uid;
                        c.to = callee.id;
                        c.start = now();
                        calls.put(c.id, c);
                        boolean on = online.containsKey(callee.id);
                        conn.send(ok(ack, "callid", c.id, "peer", callee.id, "online", on));
                        push(callee.id, obj("type", "SocketType_Recv_Call", "user_id", uid, "peer", uid, "callid", c.id));
                    }
                    case "cancel_call", "reject_call", "accept_call", "start_call" -> {
                        Call c = calls.get(r.req("callid"));
                        if (c == null || !(uid.equals(c.from) || uid.equals(c.to))) throw new Fail("132", "通话不存在或已结束");
                        String other = c.other(uid);
                        switch (cmd) {
                            case "cancel_call" -> {
                                conn.send(ok(ack, "callid", c.id));
                                endCall(c);
                                push(other, obj("type", "SocketType_Call_Canceled", "callid", c.id, "peer", uid));
                            }
                            case "reject_call" -> {
                                if (c.built != 0) throw new Fail("133", "通话已接通");
                                conn.send(ok(ack, "callid", c.id));
                                endCall(c);
                                push(other, obj("type", "SocketType_Call_Rejected", "callid", c.id, "peer", uid));
                            }
                            case "accept_call" -> {
                                if (c.built != 0) throw new Fail("133", "通话已接通");
                                if (!uid.equals(c.to)) throw new Fail("134", "只有被呼叫方可以接听");
                                c.built = now();
                                c.room = nextRoom++;
                                conn.send(ok(ack, "callid", c.id));
                                for (String side : List.of(c.from, c.to))
                                    push(side, obj("type", "SocketType_Call_Build", "callid", c.id, "txrid", String.valueOf(c.room),
                                            "txuid", c.other(side), "peer", c.other(side)));
                            }
                            default -> {
                                if (c.built == 0) throw new Fail("135", "通话尚未接通");
                                conn.send(ok(ack, "callid", c.id, "txrid", String.valueOf(c.room)));
                            }
                        }
                    }
                    default -> throw new Fail("3", "未知命令: " + cmd);
                }
            } catch (Fail f) {
                conn.send(obj("type", ack, "error", f.code, "errmsg", f.getMessage()));
            }
        }
        void pairWaiting() {
            List<String> ready = new ArrayList<>();
            for (String w : waiting) if (online.containsKey(w) && !pairs.containsKey(w)) ready.add(w);
            for (int i = 0; i + 1 < ready.size(); i += 2) {
                Pair pr = new Pair();
                pr.a = ready.get(i);
                pr.b = ready.get(i + 1);
                waiting.remove(pr.a);
                waiting.remove(pr.b);
                pairs.put(pr.a, pr);
                pairs.put(pr.b, pr);
                push(pr.a, obj("type", "SocketType_Match_Result", "peer", pr.b, "user_info", detail(users.get(pr.b))));
                push(pr.b, obj("type", "SocketType_Match_Result", "peer", pr.a, "user_info", detail(users.get(pr.a))));
            }
        }
        /** Ends a pair that uid leaves; the other side hears Match_Exit (and Peer_Gone when uid's connection dropped). */
        void dropPair(Pair pr, String uid, boolean tell, boolean gone) {
            pairs.remove(pr.a, pr);
            pairs.remove(pr.b, pr);
            String other = pr.other(uid);
            if (gone) push(other, obj("type", "SocketType_Peer_Gone", "peer", uid));
            if (tell) push(other, obj("type", "SocketType_Match_Exit", "peer", uid));
        }
        void endCall(Call c) {
            calls.remove(c.id);
            CallRecord rec = new CallRecord();
            rec.id = nextRecord++;
            rec.from = c.from;
            rec.to = c.to;
            rec.start = c.start;
            rec.connected = c.built != 0;
            rec.duration = c.built != 0 ? Math.max(0, now() - c.built) : 0;
            records.add(rec);
            log("CALL " + c.id + " " + c.from + "->" + c.to + " ended, " + rec.duration + " s");
        }
        void gone(Conn conn) {
            String uid = conn.uid;
            if (uid == null || online.get(uid) != conn) return;
            online.remove(uid);
            waiting.remove(uid);
            Pair pr = pairs.get(uid);
            if (pr != null) dropPair(pr, uid, true, true);
            for (Call c : new ArrayList<>(calls.values()))
                if (uid.equals(c.from) || uid.equals(c.to)) {
                    endCall(c);
                    push(c.other(uid), obj("type", "SocketType_Call_Canceled", "callid", c.id, "peer", uid));
                }
        }
    }

    /** One match-socket client: UTF-8 lines in, one JSON line per message out. */
    static class Conn implements Runnable {
        final Socket s;
        volatile String uid;
        Writer out;
        Conn(Socket s) { this.s = s; }
        public void run() {
            String who = s.getRemoteSocketAddress().toString();
            log("SOCK open " + who);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.strip();
                    if (line.isEmpty()) continue;
                    log("SOCK < " + (uid == null ? who : uid) + " " + cut(line));
                    synchronized (S) { S.line(this, line); }
                }
            } catch (IOException e) {
                log("SOCK " + who + " " + e.getMessage());
            } finally {
                synchronized (S) { S.gone(this); }
                close();
                log("SOCK closed " + (uid == null ? who : uid));
            }
        }
        void send(Map<String, Object> msg) {
            String line = json(msg);
            log("SOCK > " + (uid == null ? "?" : uid) + " " + cut(line));
            synchronized (this) {
                try { out.write(line + "\n"); out.flush(); } catch (IOException e) { log("SOCK send failed: " + e.getMessage()); }
            }
        }
        void close() { try { s.close(); } catch (IOException ignored) { } }
    }
}
