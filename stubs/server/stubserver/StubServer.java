/*
 * Stand-in for the app's backend: the server behind http://203.0.113.1 and http://203.0.113.10
 * (paths /plp/yk/plp/..., files under /plp/files/ and /plp/upload/), and for its SMS gateway (codes go to stdout).
 * It is reached as the JVM's HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=N) and answers whatever the host name.
 * State lives in memory, seeded from seed.json beside this class; every answer is computed from that state and the request.
 * Test control calls live under /stub/ on http://127.0.0.1:N directly.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final String UPLOAD = "http://203.0.113.1/plp/upload/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    private static HttpServer server;
    private static JsonObject seed;
    private static String files;
    private static int seq = 1000;
    private static final Map<String, JsonObject> users = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();          // token -> user ids
    private static final Map<String, String[]> smsPending = new HashMap<>();    // phone -> {sms id, code}
    private static final Map<String, String> smsLog = new HashMap<>();          // phone -> last code sent
    private static final List<JsonObject> records = new ArrayList<>();          // user, kind, comment, time
    private static final Map<String, Set<String>> opened = new HashMap<>();     // user -> video ids
    private static final Map<String, Set<String>> liked = new HashMap<>();      // user -> video ids
    private static final Set<String> enjoyed = new LinkedHashSet<>();           // user:video
    private static final Map<String, JsonObject> histories = new HashMap<>();
    private static final Map<String, JsonObject> entries = new LinkedHashMap<>();
    private static final Map<String, JsonObject> bills = new LinkedHashMap<>();
    private static final List<JsonObject> displays = new ArrayList<>();
    private static final Map<String, byte[]> uploads = new HashMap<>();
    private static String down;                                                 // the next call of this path fails

    public static synchronized void start() {
        try {
            start(port());
        } catch (BindException e) {
            // already started in this JVM (another class loader): nothing to do
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : port());
        System.out.println("[stubserver] listening on 127.0.0.1:" + server.getAddress().getPort());
        Thread.currentThread().join();
    }

    /** HTTP GET to http://127.0.0.1:PORT/stub/... (pathAndQuery with or without the leading "/stub/"), returning the body. */
    public static String control(String pathAndQuery) {
        String path = pathAndQuery.startsWith("/") ? pathAndQuery : "/stub/" + pathAndQuery;
        try {
            // Proxy.NO_PROXY keeps this call off http.proxyHost, which points back at this same
            // server. Without it the /stub/ request would be proxied to itself.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path).openConnection(Proxy.NO_PROXY);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            try {
                return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int port() {
        // The server and control() both read the port from http.proxyPort, with 18089 as the
        // fallback, so they agree as long as that property is set before start().
        return Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
    }

    private static void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        load();
        // A single context takes every path, because a proxied request arrives with any host name
        // and only its path is routed on.
        s.createContext("/", StubServer::handle);
        s.start();
        server = s;
    }

    private static void load() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        files = seed.get("files").getAsString();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(s(e.getAsJsonObject(), "ids"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("records")) {
            records.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("displays")) {
            displays.add(e.getAsJsonObject());
        }
    }

    // ---- HTTP plumbing ----

    private static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonObject user;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json;charset=UTF-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req();
            form(ex.getRequestURI().getRawQuery(), r);
            byte[] in = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                multipart(in, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
            } else if (in.length > 0) {
                form(new String(in, StandardCharsets.UTF_8), r);
            }
            Object out;
            // The state maps are plain collections, and this lock serializes every request's work
            // on them, /stub/ calls included.
            synchronized (StubServer.class) {
                if (path.startsWith("/stub/")) {
                    out = control(path.substring(6), r);
                    type = out instanceof JsonObject ? type : "text/plain;charset=UTF-8";
                } else if (path.startsWith("/plp/files/") || path.startsWith("/plp/upload/")) {
                    String name = path.substring(path.lastIndexOf('/') + 1);
                    out = path.startsWith("/plp/files/") ? resource(name) : uploads.get(name);
                    type = contentType(name);
                } else if (path.contains("/plp/yk/plp/")) {
                    // The op is the path after /plp/yk/plp/ with trailing slashes cut off; for
                    // example, .../plp/yk/plp/user/login/ gives user/login.
                    String op = path.substring(path.indexOf("/plp/yk/plp/") + 12).replaceAll("/+$", "");
                    // A failure set by /stub/down fires once: the first call of exactly that op
                    // answers 404 and clears it, and later calls are served again.
                    if (op.equals(down)) {
                        down = null;
                        out = null;
                    } else {
                        out = api(op, r);
                    }
                } else {
                    out = null;
                }
            }
            // A null from any route (an unknown path, a missing file or upload, or an unknown
            // /stub/ op or target) becomes a plain-text 404.
            if (out == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain;charset=UTF-8";
            } else if (out instanceof byte[]) {
                body = (byte[]) out;
            } else {
                body = (out instanceof JsonObject ? GSON.toJson(out) : out.toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain;charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body, whereas 0 would announce a chunked
        // one.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void form(String s, Req r) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            r.p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            // A delimiter followed by -- is the closing one, and input cut off right after a
            // delimiter also ends the parse. The += 2 below then skips the CRLF that ends the
            // delimiter line.
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) {
                break;
            }
            start += 2;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String headers = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            // A part's content runs from just after the blank line to just before the CRLF that
            // precedes the next delimiter, hence next - 2.
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (fileName != null) {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".html")) return "text/html;charset=UTF-8";
        return "application/octet-stream";
    }

    // ---- test control ----

    private static Object control(String op, Req r) {
        switch (op) {
            case "sms":
                return smsLog.get(r.get("phone"));
            case "user": {
                JsonObject u = findUser(r);
                return u == null ? null : fullUser(u);
            }
            case "set": {
                JsonObject u = findUser(r);
                if (u == null) {
                    return null;
                }
                // The phone and user keys only pick the user. Keys like pieces.X and cards.X write
                // the user's nested counters as int and double. Any other key overwrites that user
                // property as a string; for example, set?user=3&user_golds=50 gives user 3 fifty
                // golds.
                for (Map.Entry<String, String> e : r.p.entrySet()) {
                    String k = e.getKey();
                    if (k.startsWith("pieces.")) {
                        u.getAsJsonObject("pieces").addProperty(k.substring(7), Integer.parseInt(e.getValue()));
                    } else if (k.startsWith("cards.")) {
                        u.getAsJsonObject("cards").addProperty(k.substring(6), Double.parseDouble(e.getValue()));
                    } else if (!k.equals("phone") && !k.equals("user")) {
                        u.addProperty(k, e.getValue());
                    }
                }
                return fullUser(u);
            }
            case "ad": {
                for (JsonElement e : seed.getAsJsonArray("ads")) {
                    JsonObject a = e.getAsJsonObject();
                    if (s(a, "ids").equals(r.get("ids"))) {
                        // This edits the seed ad in place, so later advertise/rand answers carry
                        // the change. The ids parameter is written back too, unchanged.
                        for (Map.Entry<String, String> p : r.p.entrySet()) {
                            a.addProperty(p.getKey(), p.getValue());
                        }
                        return a;
                    }
                }
                return null;
            }
            case "down":   // the next call of that path (e.g. op=video/qindex) can't be served: it answers 404
                down = r.get("op");
                return down;
            case "paid": {
                // Bills paid online stay unpaid because no payment service is here; this marks one
                // paid and credits it, and repeat calls credit nothing more.
                JsonObject bill = bills.get(r.get("bill"));
                if (bill == null) {
                    return null;
                }
                credit(bill);
                return bill;
            }
            default:
                return null;
        }
    }

    private static JsonObject findUser(Req r) {
        for (JsonObject u : users.values()) {
            boolean byPhone = !r.get("phone").isEmpty() && r.get("phone").equals(s(u, "user_phone"));
            if (byPhone || r.get("user").equals(s(u, "ids"))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject fullUser(JsonObject u) {
        JsonObject o = userJson(u);
        o.add("pieces", u.getAsJsonObject("pieces"));
        o.add("cards", u.getAsJsonObject("cards"));
        return o;
    }

    // ---- the backend's calls ----

    private static JsonObject api(String op, Req r) throws IOException {
        switch (op) {
            case "user/sendSms":
                return sendSms(r, false);
            case "user/sendRestPwd":
                return sendSms(r, true);
            case "user/reg":
                return reg(r);
            case "user/login": {
                JsonObject u = byPhone(r.get("phone"));
                if (u == null || r.get("pwd").isEmpty() || !r.get("pwd").equals(s(u, "user_password"))) {
                    return fail("300", "手机号或密码错误");
                }
                return login(u, "登录成功");
            }
            case "user/thirdLoginOrReg":
                return thirdLogin(r);
            case "user/resetPw": {
                JsonObject u = byPhone(r.get("phone"));
                if (u == null) {
                    return fail("300", "该手机号未注册");
                }
                if (!checkCode(r)) {
                    return fail("300", "验证码错误");
                }
                if (r.get("user_password").isEmpty()) {
                    return fail("300", "请输入密码");
                }
                u.addProperty("user_password", r.get("user_password"));
                return login(u, "密码重置成功");
            }
            case "videotype/qindex": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("channels")) {
                    if (r.get("_query.isfirst").isEmpty() || r.get("_query.isfirst").equals(s(e.getAsJsonObject(), "isfirst"))) {
                        list.add(e);
                    }
                }
                return page(list, r);
            }
            default:
                break;
        }
        // From here on, each op needs user and token, with the token mapped to that user id; any
        // other token, including one of another user, gets 401.
        JsonObject u = users.get(r.get("user"));
        if (u == null || !r.get("user").equals(tokens.get(r.get("token")))) {
            return fail("401", "登录已失效，请重新登录");
        }
        r.user = u;
        String uid = s(u, "ids");
        switch (op) {
            case "user/qview":
                return ok("", userJson(u));
            case "user/qupdate":
                return update(r);
            case "user/quploadupdate": {
                String url = store(r, "user.user_pic");
                if (url == null) {
                    return fail("300", "请选择头像图片");
                }
                u.addProperty("user_pic", url);
                JsonObject data = new JsonObject();
                data.addProperty("user_pic", url);
                return ok("头像上传成功", data);
            }
            case "video/qindex": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("videos")) {
                    JsonObject v = e.getAsJsonObject();
                    if (r.get("_query.videotype").isEmpty() || r.get("_query.videotype").equals(s(v, "videotype"))) {
                        list.add(videoRow(v, uid));
                    }
                }
                return page(list, r);
            }
            case "advertise/rand":
                return ads(r);
            case "video/qview":
                return viewVideo(r);
            case "video/getGolds": {
                JsonObject h = histories.get(r.get("videohistory"));
                if (h == null || !uid.equals(s(h, "user"))) {
                    return fail("300", "观看记录不存在");
                }
                int golds = 0;
                // The taken flag limits the reward to one per view history. A second call with the
                // same videohistory answers golds 0 and changes nothing.
                if (!h.get("taken").getAsBoolean()) {
                    h.addProperty("taken", true);
                    JsonObject v = video(s(h, "video"));
                    golds = coins(s(v, "video_type"));
                    add(u, "user_golds", golds);
                    record(uid, "golds", "观看《" + s(v, "video_text") + "》 +" + golds + "金币");
                }
                JsonObject o = ok(golds > 0 ? "恭喜获得" + golds + "枚金币" : "已领取过该奖励", null);
                o.addProperty("golds", golds);
                return o;
            }
            case "videolike/like":
            case "videolike/dislike": {
                if (video(r.get("video")) == null) {
                    return fail("300", "视频不存在");
                }
                Set<String> set = set(liked, uid);
                if (op.endsWith("/like")) {
                    set.add(r.get("video"));
                    return ok("收藏成功", null);
                }
                set.remove(r.get("video"));
                return ok("已取消收藏", null);
            }
            case "videolike/qindex": {
                JsonArray list = new JsonArray();
                for (String id : set(liked, uid)) {
                    list.add(videoRow(video(id), uid));
                }
                return page(list, r);
            }
            case "moviesee/enjoy": {
                JsonObject v = video(r.get("video"));
                if (v == null) {
                    return fail("300", "视频不存在");
                }
                if (!enjoyed.add(uid + ":" + s(v, "ids"))) {
                    return fail("300", "该视频已领取过分享奖励");
                }
                int golds = seed.get("share_golds").getAsInt();
                add(u, "user_golds", golds);
                record(uid, "golds", "分享《" + s(v, "video_text") + "》 +" + golds + "金币");
                return ok("分享成功，获得" + golds + "枚金币", null);
            }
            case "moviesee/qindex":
                return page(records(uid, "moviesee", "moviesee_comment", "createtime"), r);
            case "times/getChest":
                return chest(r);
            case "challenges/qindex": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("challenges")) {
                    list.add(challengeRow(e.getAsJsonObject(), u));
                }
                return page(list, r);
            }
            case "challenges/qview": {
                JsonObject c = byIds("challenges", r.get("challenges"));
                return c == null ? fail("300", "挑战不存在") : ok("", challengeRow(c, u));
            }
            case "userchallenge/checkAccessUpload": {
                JsonObject entry = entry(uid, r.get("challenges"));
                if (entry == null) {
                    return fail("300", "请先上传挑战资料");
                }
                if (entry.has("video")) {
                    return fail("301", "您已上传过挑战视频，请等待审核");
                }
                return ok("", new JsonPrimitive(s(entry, "ids")));
            }
            case "userchallenge/qsave":
                return r.get("c.ids").isEmpty() ? challengePapers(r) : challengeVideo(r);
            case "displays/qindex": {
                JsonArray list = new JsonArray();
                for (int i = displays.size() - 1; i >= 0; i--) {
                    JsonObject d = displays.get(i);
                    JsonObject poster = users.get(s(d, "user"));
                    JsonObject row = new JsonObject();
                    row.addProperty("user", s(poster, "user_name"));
                    row.addProperty("displays_text", s(d, "displays_text"));
                    row.addProperty("createtime", s(d, "createtime"));
                    row.addProperty("user_pic", url(s(poster, "user_pic")));
                    row.addProperty("pic1", url(s(d, "pic1")));
                    list.add(row);
                }
                return page(list, r);
            }
            case "displays/qsave": {
                if (r.get("displays_text").isEmpty()) {
                    return fail("300", "请输入晒单内容");
                }
                JsonObject d = new JsonObject();
                d.addProperty("user", uid);
                d.addProperty("displays_text", r.get("displays_text"));
                d.addProperty("pic1", r.files.containsKey("pic1") ? store(r, "pic1") : "");
                d.addProperty("createtime", now());
                displays.add(d);
                return ok("晒单成功", null);
            }
            case "invitehistory/qindex":
                return page(records(uid, "invite", "invite_comment", "invite_time"), r);
            case "pay/qindex":
                return page(records(uid, "pay", "pay_comment", "pay_time"), r);
            case "pay/createBill":
                return createBill(r);
            case "usersixcards/getByUser": {
                String kind = r.get("sixcards");
                if (!limits().has(kind)) {
                    return fail("300", "电子卡类型错误");
                }
                JsonObject card = new JsonObject();
                card.addProperty("sixcards", kind);
                card.addProperty("card_num", card(u, kind));
                JsonObject data = new JsonObject();
                data.add("sixcards", card);
                data.addProperty("xiane", limits().get(kind).getAsDouble());
                return ok("", data);
            }
            case "sixcards/qindex":
                return page(records(uid, r.get("sixcards"), "sixcards_comment", "createtime"), r);
            case "usersixcards/duihuan":
                return exchange(r);
            case "otherapps/qindex": {
                JsonArray list = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("apps")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    if (r.get("_query.app_type").isEmpty() || r.get("_query.app_type").equals(s(a, "app_type"))) {
                        a.addProperty("app_pic", url(s(a, "app_pic")));
                        a.addProperty("app_url", url(s(a, "app_url")));
                        a.addProperty("ison", 1);
                        list.add(a);
                    }
                }
                return page(list, r);
            }
            default:
                return fail("404", "未知接口: " + op);
        }
    }

    private static JsonObject sendSms(Req r, boolean reset) {
        String phone = r.get("phone");
        if (phone.isEmpty()) {
            return fail("300", "请输入手机号");
        }
        if (reset && byPhone(phone) == null) {
            return fail("300", "该手机号未注册");
        }
        if (!reset && byPhone(phone) != null) {
            return fail("300", "该手机号已注册");
        }
        String id = String.valueOf(++seq);
        // No SMS gateway is here: the code is six random digits, zero-padded, such as 004217. It
        // is printed and also kept in smsLog, where /stub/sms?phone= reads it back.
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        smsPending.put(phone, new String[]{id, code});
        smsLog.put(phone, code);
        System.out.println("[stubserver] SMS to " + phone + ": code " + code + " (sms id " + id + ")");
        return ok("验证码已发送", new JsonPrimitive(id));
    }

    private static boolean checkCode(Req r) {
        String[] sent = smsPending.get(r.get("phone"));
        // The smsids value is only compared when the request sends one. A matched code is removed
        // from smsPending, so each code works once, though smsLog still shows it.
        if (sent == null || !sent[1].equals(r.get("code"))
                || (!r.get("smsids").isEmpty() && !sent[0].equals(r.get("smsids")))) {
            return false;
        }
        smsPending.remove(r.get("phone"));
        return true;
    }

    private static JsonObject reg(Req r) {
        String phone = r.get("phone");
        if (byPhone(phone) != null) {
            return fail("300", "该手机号已注册");
        }
        if (!checkCode(r)) {
            return fail("300", "验证码错误");
        }
        if (r.get("user_password").isEmpty()) {
            return fail("300", "请输入密码");
        }
        JsonObject u = newUser("开心" + phone.substring(Math.max(0, phone.length() - 4)));
        u.addProperty("user_phone", phone);
        u.addProperty("user_password", r.get("user_password"));
        for (JsonObject owner : users.values()) {
            if (owner != u && !r.get("invite_code").isEmpty() && r.get("invite_code").equalsIgnoreCase(s(owner, "invite_code"))) {
                int golds = seed.get("invite_golds").getAsInt();
                add(owner, "user_golds", golds);
                String masked = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                record(s(owner, "ids"), "invite", "邀请好友" + masked + "注册成功，获得" + golds + "枚金币");
                record(s(owner, "ids"), "golds", "邀请好友注册 +" + golds + "金币");
            }
        }
        return login(u, "注册成功");
    }

    private static JsonObject thirdLogin(Req r) {
        String type = r.get("keyType");
        String value = r.get("keyValue");
        if (type.isEmpty() || value.isEmpty()) {
            return fail("300", "第三方登录信息缺失");
        }
        for (JsonObject u : users.values()) {
            if ((type + ":" + value).equals(s(u, "third_key"))) {
                return login(u, "登录成功");
            }
        }
        String name = type.equals("qq") ? "QQ用户" : type.equals("weibo") ? "微博用户" : "微信用户";
        JsonObject u = newUser(name + value.substring(Math.max(0, value.length() - 4)));
        u.addProperty("third_key", type + ":" + value);
        return login(u, "登录成功");
    }

    private static JsonObject newUser(String name) {
        int id = 0;
        for (String ids : users.keySet()) {
            // A new id is one more than the largest id so far (users 1, 2 and 7 give 8), so every
            // key in users has to parse as an int.
            id = Math.max(id, Integer.parseInt(ids));
        }
        id++;
        JsonObject u = new JsonObject();
        u.addProperty("ids", String.valueOf(id));
        u.addProperty("user_name", name);
        u.addProperty("user_phone", "");
        u.addProperty("user_password", "");
        u.addProperty("user_pic", "");
        u.addProperty("user_sign", "");
        u.addProperty("user_money", "0");
        u.addProperty("allcount", "0");
        u.addProperty("user_golds", "0");
        u.addProperty("invite_code", String.format(Locale.ROOT, "PLB%04d", id));
        u.add("pieces", new JsonObject());
        u.add("cards", new JsonObject());
        users.put(String.valueOf(id), u);
        return u;
    }

    private static JsonObject login(JsonObject u, String message) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime());
        // Each login adds a token and never drops older ones, so earlier tokens of the same user
        // keep working.
        tokens.put(token, s(u, "ids"));
        u.addProperty("user_token", token);
        String today = LocalDate.now().toString();
        // Only the first login of a day, by the server's local date, grants login_tickets; a
        // second login on that day only refreshes the token.
        if (!today.equals(s(u, "login_day"))) {
            u.addProperty("login_day", today);
            int tickets = seed.get("login_tickets").getAsInt();
            add(u, "allcount", tickets);
            record(s(u, "ids"), "moviesee", "每日登陆奖励 +" + tickets + "张观影券");
            message += "，获得登陆奖励" + tickets + "张观影券";
        }
        return ok(message, userJson(u));
    }

    private static JsonObject update(Req r) {
        JsonObject u = r.user;
        String phone = r.get("user.user_phone");
        if (!phone.isEmpty()) {
            JsonObject holder = byPhone(phone);
            if (holder != null && holder != u) {
                return fail("300", "该手机号已被其他账号绑定");
            }
            u.addProperty("user_phone", phone);
        }
        if (!r.get("user.user_name").isEmpty()) {
            u.addProperty("user_name", r.get("user.user_name"));
        }
        if (!r.get("user.user_sign").isEmpty()) {
            u.addProperty("user_sign", r.get("user.user_sign"));
        }
        return ok("修改成功", userJson(u));
    }

    private static JsonObject ads(Req r) {
        String type = r.get("advertise_type").isEmpty() ? "pic" : r.get("advertise_type");
        String posi = r.get("_query.advertise_posi");
        List<JsonObject> pool = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            JsonObject a = e.getAsJsonObject();
            if (type.equals(s(a, "advertise_type")) && (posi.isEmpty() || posi.equals(s(a, "advertise_posi")))) {
                pool.add(a);
            }
        }
        Collections.shuffle(pool, RANDOM);
        int n = r.get("pageSize").isEmpty() ? 1 : Integer.parseInt(r.get("pageSize"));
        JsonArray data = new JsonArray();
        for (JsonObject a : pool.subList(0, Math.min(n, pool.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("ids", s(a, "ids"));
            row.addProperty("advertise_type", type);
            row.addProperty("advertise_url", url(s(a, "advertise_url")));
            row.addProperty("advertise_clickurl", url(s(a, "advertise_clickurl")));
            data.add(row);
        }
        return ok("", data);
    }

    private static JsonObject viewVideo(Req r) {
        JsonObject u = r.user;
        String uid = s(u, "ids");
        JsonObject v = video(r.get("video"));
        if (v == null) {
            return fail("300", "视频不存在");
        }
        Set<String> seen = set(opened, uid);
        // A video whose type contains _money_ costs one ticket on the user's first open only.
        // Replays are free, and a user with 0 tickets is refused before anything is recorded.
        if (s(v, "video_type").contains("_money_") && !seen.contains(s(v, "ids"))) {
            if (getD(u, "allcount") < 1) {
                return fail("300", "观影券不足，请先购买观影券");
            }
            add(u, "allcount", -1);
            record(uid, "moviesee", "观看《" + s(v, "video_text") + "》 -1张观影券");
        }
        seen.add(s(v, "ids"));
        String hid = String.valueOf(++seq);
        JsonObject h = new JsonObject();
        h.addProperty("user", uid);
        h.addProperty("video", s(v, "ids"));
        h.addProperty("taken", false);
        histories.put(hid, h);
        JsonObject video = new JsonObject();
        video.addProperty("ids", s(v, "ids"));
        video.addProperty("video_url", url(s(v, "video_url")));
        video.addProperty("video_shortcut", url(s(v, "video_shortcut")));
        JsonObject data = new JsonObject();
        data.add("video", video);
        data.addProperty("videohistory", hid);
        return ok("", data);
    }

    private static JsonObject chest(Req r) {
        JsonObject u = r.user;
        String uid = s(u, "ids");
        String type = r.get("chesttype");
        JsonObject cost = seed.getAsJsonObject("chest_cost");
        int index;
        try {
            index = Integer.parseInt(r.get("times_ids"));
        } catch (NumberFormatException e) {
            index = -1;
        }
        // The value of times_ids picks a slot from 0 to 8. The prizes are reshuffled on every
        // call, so which prize that slot holds is random, and the golds are taken before the draw.
        if (!cost.has(type) || index < 0 || index > 8) {
            return fail("300", "宝箱参数错误");
        }
        int price = cost.get(type).getAsInt();
        if (getD(u, "user_golds") < price) {
            return fail("300", "金币不足，开启该宝箱需要" + price + "枚金币");
        }
        add(u, "user_golds", -price);
        record(uid, "golds", "开启宝箱 -" + price + "金币");
        List<JsonObject> prizes = new ArrayList<>();
        JsonArray all = seed.getAsJsonObject("chests").getAsJsonArray(type);
        for (int i = 0; i < all.size(); i++) {
            JsonObject g = all.get(i).getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("ids", type + "-" + (i + 1));
            t.addProperty("goods_name", s(g, "goods_name"));
            t.addProperty("goods_pic", url(s(g, "goods_pic")));
            t.addProperty("goods_type", s(g, "goods_type"));
            t.addProperty("goods_value", g.get("goods_value").getAsDouble());
            t.addProperty("times_type", type);
            t.addProperty("times_number", g.get("goods_value").getAsDouble());
            t.addProperty("ison", 1);
            t.addProperty("createtime", now());
            if (g.has("challenge")) {
                t.addProperty("challenge", s(g, "challenge"));
            }
            prizes.add(t);
        }
        Collections.shuffle(prizes, RANDOM);
        JsonObject won = prizes.get(index);
        double value = won.get("goods_value").getAsDouble();
        String kind = s(won, "goods_type");
        String comment = "宝箱奖励" + s(won, "goods_name");
        if (kind.equals("golds")) {
            add(u, "user_golds", value);
            record(uid, "golds", comment + " +" + num(value) + "金币");
        } else if (kind.equals("allcount")) {
            add(u, "allcount", value);
            record(uid, "moviesee", comment + " +" + num(value) + "张观影券");
        } else if (kind.equals("suipian")) {
            JsonObject pieces = u.getAsJsonObject("pieces");
            String c = s(won, "challenge");
            pieces.addProperty(c, (pieces.has(c) ? pieces.get(c).getAsInt() : 0) + (int) value);
        } else if (kind.equals("money")) {
            add(u, "user_money", value);
            record(uid, "pay", comment + " +" + num(value) + "元");
        } else {
            u.getAsJsonObject("cards").addProperty(kind, card(u, kind) + value);
            record(uid, kind, comment + " +" + num(value) + "元");
        }
        JsonArray times = new JsonArray();
        for (int i = 0; i < prizes.size(); i++) {
            JsonObject t = new JsonObject();
            t.addProperty("pxh", i);
            t.add("times", prizes.get(i));
            times.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("time", won);
        data.add("times", times);
        return ok("恭喜获得" + s(won, "goods_name"), data);
    }

    private static JsonObject challengeRow(JsonObject c, JsonObject u) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"ids", "challenge_name", "challenge_money", "challenge_num", "challenge_content"}) {
            row.addProperty(k, s(c, k));
        }
        JsonObject pieces = u.getAsJsonObject("pieces");
        row.addProperty("cou", String.valueOf(pieces.has(s(c, "ids")) ? pieces.get(s(c, "ids")).getAsInt() : 0));
        for (String k : new String[]{"challenge_pic", "cards", "cards_url"}) {
            if (!s(c, k).isEmpty()) {
                row.addProperty(k, url(s(c, k)));   // a picture field without a value is left out
            }
        }
        return row;
    }

    private static JsonObject entry(String uid, String challenge) {
        for (JsonObject e : entries.values()) {
            if (uid.equals(s(e, "user")) && challenge.equals(s(e, "challenges"))) {
                return e;
            }
        }
        return null;
    }

    private static JsonObject challengePapers(Req r) {
        String uid = s(r.user, "ids");
        JsonObject c = byIds("challenges", r.get("c.challenges"));
        if (c == null) {
            return fail("300", "挑战不存在");
        }
        if (entry(uid, s(c, "ids")) != null) {
            return fail("300", "您已提交过该挑战的资料");
        }
        if (!"1".equals(r.get("c.isagree"))) {
            return fail("300", "请先同意挑战协议");
        }
        JsonObject pieces = r.user.getAsJsonObject("pieces");
        int have = pieces.has(s(c, "ids")) ? pieces.get(s(c, "ids")).getAsInt() : 0;
        if (have < Integer.parseInt(s(c, "challenge_num"))) {
            return fail("300", "碎片不齐");
        }
        JsonObject e = new JsonObject();
        e.addProperty("ids", String.valueOf(++seq));
        e.addProperty("user", uid);
        e.addProperty("challenges", s(c, "ids"));
        for (String k : new String[]{"quan", "user_name", "user_phone", "idcard", "wx", "zhifubao", "creditcard", "credit"}) {
            e.addProperty(k, r.get("c." + k));
        }
        for (String f : new String[]{"idacard_o", "idacard_iso", "creditcard_pic"}) {
            if (r.files.containsKey(f)) {
                e.addProperty(f, store(r, f));
            }
        }
        e.addProperty("createtime", now());
        entries.put(s(e, "ids"), e);
        return ok("资料上传成功", null);
    }

    private static JsonObject challengeVideo(Req r) {
        JsonObject e = entries.get(r.get("c.ids"));
        if (e == null || !s(r.user, "ids").equals(s(e, "user"))) {
            return fail("300", "挑战记录不存在");
        }
        if (e.has("video")) {
            return fail("300", "您已上传过挑战视频");
        }
        if (!r.files.containsKey("video")) {
            return fail("300", "请上传挑战视频");
        }
        e.addProperty("video", store(r, "video"));
        if (r.files.containsKey("pic")) {
            e.addProperty("pic", store(r, "pic"));
        }
        e.addProperty("user_text", r.get("c.user_text"));
        return ok("视频上传成功，请等待审核", null);
    }

    private static JsonObject createBill(Req r) {
        JsonObject u = r.user;
        String paytype = r.get("paytype");
        String way = r.get("payway");
        // A cash purchase (payway XIANJIN or isxianjin=1) is paid from user_money and credited at
        // once below. Any other way only creates an unpaid bill, which /stub/paid completes.
        boolean cash = "XIANJIN".equals(way) || "1".equals(r.get("isxianjin"));
        JsonObject bill = new JsonObject();
        bill.addProperty("ids", "PLB" + (++seq));
        bill.addProperty("user", s(u, "ids"));
        bill.addProperty("paytype", paytype);
        bill.addProperty("payway", way);
        bill.addProperty("paid", false);
        if ("guanying".equals(paytype)) {
            JsonObject pkg = null;
            for (JsonElement e : seed.getAsJsonArray("packages")) {
                if (r.get("taocan").equals(s(e.getAsJsonObject(), "taocan"))) {
                    pkg = e.getAsJsonObject();
                }
            }
            if (pkg == null) {
                return fail("300", "请选择套餐");
            }
            bill.addProperty("pay_name", s(pkg, "name"));
            bill.addProperty("pay_num", pkg.get("price").getAsInt());
            bill.addProperty("tickets", pkg.get("tickets").getAsInt());
        } else if ("cz".equals(paytype)) {
            int value;
            try {
                value = Integer.parseInt(r.get("value"));
            } catch (NumberFormatException e) {
                value = 0;
            }
            if (value <= 0) {
                return fail("300", "请输入正确的充值金额");
            }
            if (cash) {
                return fail("300", "充值不能使用余额支付");
            }
            bill.addProperty("pay_name", "账户充值" + value + "元");
            bill.addProperty("pay_num", value);
        } else {
            return fail("300", "支付类型错误");
        }
        if (way.isEmpty()) {
            return fail("300", "请选择支付方式");
        }
        int price = bill.get("pay_num").getAsInt();
        if (cash) {
            if (getD(u, "user_money") < price) {
                return fail("300", "余额不足，请先充值");
            }
            add(u, "user_money", -price);
            record(s(u, "ids"), "pay", "余额购买" + s(bill, "pay_name") + " -" + price + "元");
        }
        bills.put(s(bill, "ids"), bill);
        if (cash) {
            credit(bill);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ids", s(bill, "ids"));
        data.addProperty("pay_name", s(bill, "pay_name"));
        data.addProperty("pay_num", price);
        return ok(cash ? "购买成功" : "订单已创建", data);
    }

    /** The bill is paid: credit what it buys (once). */
    private static void credit(JsonObject bill) {
        if (bill.get("paid").getAsBoolean()) {
            return;
        }
        bill.addProperty("paid", true);
        JsonObject u = users.get(s(bill, "user"));
        String uid = s(u, "ids");
        int num = bill.get("pay_num").getAsInt();
        if ("cz".equals(s(bill, "paytype"))) {
            add(u, "user_money", num);
            record(uid, "pay", "充值" + num + "元");
        } else {
            int tickets = bill.get("tickets").getAsInt();
            add(u, "allcount", tickets);
            record(uid, "moviesee", "购买" + s(bill, "pay_name") + " +" + tickets + "张观影券");
            if (!"XIANJIN".equals(s(bill, "payway"))) {
                record(uid, "pay", "在线支付购买" + s(bill, "pay_name") + " " + num + "元");
            }
        }
    }

    private static JsonObject exchange(Req r) {
        JsonObject u = r.user;
        String kind = r.get("sixcard");
        if (!limits().has(kind)) {
            return fail("300", "电子卡类型错误");
        }
        if (r.get("user_phone").isEmpty() || r.get("user_name").isEmpty()) {
            return fail("300", "请填写姓名和手机号");
        }
        double limit = limits().get(kind).getAsDouble();
        if (card(u, kind) < limit) {
            return fail("300", "累计金额未满" + num(limit) + "元，暂不能兑换");
        }
        u.getAsJsonObject("cards").addProperty(kind, card(u, kind) - limit);
        String name = seed.getAsJsonObject("card_names").get(kind).getAsString();
        record(s(u, "ids"), kind, "兑换" + num(limit) + "元" + name + " -" + num(limit) + "元（" + r.get("user_name") + " " + r.get("user_phone") + "）");
        return ok("兑换申请已提交", null);
    }

    // ---- state helpers ----

    private static JsonObject userJson(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"ids", "user_token", "user_name", "user_sign", "user_phone", "user_money", "allcount", "user_golds", "invite_code"}) {
            o.addProperty(k, s(u, k));
        }
        o.addProperty("user_pic", url(s(u, "user_pic")));
        int pieces = 0;
        for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("pieces").entrySet()) {
            pieces += e.getValue().getAsInt();
        }
        o.addProperty("suipian", String.valueOf(pieces));
        return o;
    }

    private static JsonObject videoRow(JsonObject v, String uid) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"ids", "video_type", "video_from", "video_text", "video_timer"}) {
            row.addProperty(k, s(v, k));
        }
        row.addProperty("video_url", url(s(v, "video_url")));
        row.addProperty("video_shortcut", url(s(v, "video_shortcut")));
        row.addProperty("isyue", set(opened, uid).contains(s(v, "ids")) ? 1 : 0);
        if (set(liked, uid).contains(s(v, "ids"))) {
            row.addProperty("islike", "true");
        }
        return row;
    }

    /** The coins a video's type names: the number between underscores (me_adv_money_10_tan gives 10). */
    private static int coins(String videoType) {
        Matcher m = Pattern.compile("_(\\d+)_").matcher(videoType);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static JsonObject video(String ids) {
        return byIds("videos", ids);
    }

    private static JsonObject byIds(String table, String ids) {
        for (JsonElement e : seed.getAsJsonArray(table)) {
            if (ids.equals(s(e.getAsJsonObject(), "ids"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (!phone.isEmpty() && phone.equals(s(u, "user_phone"))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject limits() {
        return seed.getAsJsonObject("card_limits");
    }

    private static double card(JsonObject u, String kind) {
        JsonObject cards = u.getAsJsonObject("cards");
        return cards.has(kind) ? cards.get(kind).getAsDouble() : 0;
    }

    private static Set<String> set(Map<String, Set<String>> map, String uid) {
        return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private static void record(String uid, String kind, String comment) {
        JsonObject o = new JsonObject();
        o.addProperty("user", uid);
        o.addProperty("kind", kind);
        o.addProperty("comment", comment);
        o.addProperty("time", now());
        records.add(o);
    }

    /** The user's records of a kind, newest first, under the field names the app's bean reads. */
    private static JsonArray records(String uid, String kind, String commentField, String timeField) {
        JsonArray list = new JsonArray();
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject o = records.get(i);
            if (uid.equals(s(o, "user")) && kind.equals(s(o, "kind"))) {
                JsonObject row = new JsonObject();
                row.addProperty(commentField, s(o, "comment"));
                row.addProperty(timeField, s(o, "time"));
                list.add(row);
            }
        }
        return list;
    }

    private static String store(Req r, String field) {
        byte[] data = r.files.get(field);
        if (data == null) {
            return null;
        }
        String name = (++seq) + "_" + r.fileNames.get(field).replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, data);
        return UPLOAD + name;
    }

    private static JsonObject page(JsonArray all, Req r) {
        // Without pageSize the whole list is one page. For example, pageSize=10 and pageNumber=2
        // over 25 rows give rows 10 to 19, totalPage (25+9)/10 = 3, and last false. An empty list
        // gives size 1, totalPage 0 and last true.
        int size = r.get("pageSize").isEmpty() ? Math.max(all.size(), 1) : Math.max(Integer.parseInt(r.get("pageSize")), 1);
        int number = r.get("pageNumber").isEmpty() ? 1 : Math.max(Integer.parseInt(r.get("pageNumber")), 1);
        JsonArray list = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) {
            list.add(all.get(i));
        }
        int totalPage = (all.size() + size - 1) / size;
        JsonObject o = ok("", null);
        o.add("list", list);
        o.addProperty("pageNumber", number);
        o.addProperty("pageSize", size);
        o.addProperty("currentPageCount", list.size());
        o.addProperty("totalRow", all.size());
        o.addProperty("totalPage", totalPage);
        o.addProperty("first", number == 1);
        o.addProperty("last", number >= totalPage);
        return o;
    }

    private static JsonObject ok(String message, JsonElement data) {
        JsonObject o = fail("200", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double getD(JsonObject u, String k) {
        return s(u, k).isEmpty() ? 0 : Double.parseDouble(s(u, k));
    }

    private static void add(JsonObject u, String k, double delta) {
        // Numbers are stored back as strings through num(): 10 + 2.5 gives "12.5", and 10 - 10
        // gives "0" rather than "0.0".
        u.addProperty(k, num(getD(u, k) + delta));
    }

    private static String num(double d) {
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    private static String url(String name) {
        // A seed name that does not start with http gets the seed's files prefix, and an empty
        // name stays empty.
        return name.isEmpty() || name.startsWith("http") ? name : files + name;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
