// Stand-in for the hosts the Listam app talks to, which cannot be reached here:
//  - the app's PHP server (UserManager.php, PriceListManager.php, ItemsManager.php,
//    PremiumCost.php and uploaded images), served under /api/;
//  - the billing service's `send` payment request (/api/send), which always answers unpaid;
//  - the SMS message host (AutoSendCode.ashx, CheckSendCode.ashx), served under /sms/,
//    which "sends" login codes by printing them to System.out.
// Everything is kept in memory and every answer is computed from that data and the request.
// The contract is ../shared/SERVER-API.md. JDK only; runs with
//   java stubs/server/stub/StubServer.java [port]
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** Rows keyed by the JSON key names of SERVER-API.md; users also hold "password". */
    public final List<Map<String, Object>> users = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> lists = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> items = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> uploads = new CopyOnWriteArrayList<>();
    /** Newest app version, answered by UserManager operator 11. */
    public volatile int versionCode = 5;
    public volatile String premiumCost = "50000";

    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong userSeq = new AtomicLong(), listSeq = new AtomicLong(),
            itemSeq = new AtomicLong(), uploadSeq = new AtomicLong(), smsSeq = new AtomicLong();
    private final Random random = new SecureRandom();
    private HttpServer http;
    private ExecutorService pool;

    private StubServer() {}

    // ---------------------------------------------------------------- lifecycle

    /** Binds 127.0.0.1:port (0 = a free port), loads the seed file if present and starts. */
    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.loadSeed(Path.of(System.getProperty("stub.seed", "stubs/server/seed.tsv")));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String apiUrl() { return "http://127.0.0.1:" + port() + "/api/"; }
    public String smsUrl() { return "http://127.0.0.1:" + port() + "/sms/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for that mobile, or null. */
    public String lastCode(String mobile) { return codes.get(mobile); }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub] app server: " + s.apiUrl());
        System.out.println("[stub] sms host:   " + s.smsUrl());
    }

    /** Seed rows: phone, Username, Name, email, password (tab separated; # starts a comment). */
    private void loadSeed(Path file) throws IOException {
        if (!Files.isRegularFile(file)) return;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            if (f.length < 5) continue;
            Map<String, Object> u = newUser(f[0].trim(), f[1].trim(), f[2].trim(), "1");
            u.put("email", f[3].trim());
            u.put("password", f[4].trim());
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private record Upload(String fileName, byte[] bytes) {}

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/uploads/")) {
                serveFile(ex, path.substring("/api/uploads/".length()));
                return;
            }
            Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            Upload file = null;
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/"))
                file = parseMultipart(ct, body, p);
            else if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))
                parseQuery(new String(body, StandardCharsets.UTF_8)).forEach(p::putIfAbsent);
            Object answer;
            synchronized (this) {
                answer = switch (path) {
                    case "/api/UserManager.php" -> userManager(p, file);
                    case "/api/PriceListManager.php" -> priceListManager(p, file);
                    case "/api/ItemsManager.php" -> itemsManager(p, file);
                    case "/api/PremiumCost.php" -> answer(1, "data", premiumCost);
                    case "/api/send" -> answer(0, "message", "پرداخت انجام نشد (stand-in billing)");
                    case "/sms/AutoSendCode.ashx" -> sendCode(p);
                    case "/sms/CheckSendCode.ashx" -> {
                        String last = codes.get(p.getOrDefault("Mobile", ""));
                        yield last != null && last.equals(p.get("Code"));
                    }
                    default -> null;
                };
            }
            if (answer == null) reply(ex, 404, fail("مسیر یافت نشد: " + path));
            else reply(ex, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, fail("خطای سرور: " + e));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, Object answer) throws IOException {
        byte[] out = json(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = files.get(name);
        if (data == null) {
            reply(ex, 404, fail("فایل یافت نشد"));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".png") ? "image/png" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : data.length);
        if (!head) ex.getResponseBody().write(data);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> p = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Text parts go into p (query values win); the part with a filename is returned. */
    private static Upload parseMultipart(String contentType, byte[] body, Map<String, String> p) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Upload file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            for (String h : headers.split("\r\n")) {
                if (!h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                Matcher n = NAME.matcher(h), f = FILENAME.matcher(h);
                String name = n.find() ? n.group(1) : "";
                if (f.find()) {
                    if (file == null || name.equals("file")) file = new Upload(f.group(1), data);
                } else {
                    p.putIfAbsent(name, new String(data, StandardCharsets.UTF_8).trim());
                }
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON

    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) sb.append("null");
        else if (o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, l.get(i));
            }
            sb.append(']');
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                    }
                }
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- answers and rows

    private static Map<String, Object> answer(int status, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Text answers carry the text under both `message` and `data`: callers read one or the other. */
    private static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = answer(1, kv);
        m.put("message", msg);
        m.putIfAbsent("data", msg);
        return m;
    }

    private static Map<String, Object> fail(String msg) { return answer(0, "message", msg, "data", msg); }

    private static Map<String, Object> find(List<Map<String, Object>> table, String key, String value) {
        if (value == null) return null;
        for (Map<String, Object> row : table) if (value.equals(row.get(key))) return row;
        return null;
    }

    private static List<Map<String, Object>> where(List<Map<String, Object>> table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table) if (test.test(row)) out.add(row);
        return out;
    }

    private static String text(Map<String, String> p, String key) { return p.getOrDefault(key, ""); }

    private static int operator(Map<String, String> p) {
        try {
            return Integer.parseInt(p.getOrDefault("operator", "").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Map<String, Object> newUser(String phone, String username, String name, String type) {
        Map<String, Object> u = new ConcurrentHashMap<>();
        u.put("id", String.valueOf(userSeq.incrementAndGet()));
        u.put("phone", phone);
        u.put("Name", name);
        u.put("email", "");
        u.put("Username", username);
        u.put("premium", "0");
        u.put("Type", type);
        u.put("expire", "");
        u.put("ListPrivate", "0");
        u.put("ListPass", "");
        u.put("about", "");
        u.put("image", "");
        users.add(u);
        return u;
    }

    private static final String[] USER_KEYS = {"id", "phone", "Name", "email", "Username", "premium",
            "Type", "expire", "ListPrivate", "ListPass", "about", "image"};

    /** A user as sent to the client: every key, never the password. */
    private static Map<String, Object> userView(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : USER_KEYS) m.put(k, u.getOrDefault(k, ""));
        return m;
    }

    private Map<String, Object> listView(Map<String, Object> l) {
        Map<String, Object> m = new LinkedHashMap<>(l);
        m.put("items", where(items, i -> l.get("id").equals(i.get("PriceList"))).size());
        m.put("image", listImage((String) l.get("id")));
        return m;
    }

    private Map<String, Object> itemView(Map<String, Object> i) {
        Map<String, Object> m = new LinkedHashMap<>(i);
        m.put("image", uploadsOf("item", (String) i.get("id")).size());
        return m;
    }

    private List<Map<String, Object>> uploadsOf(String type, String belong) {
        return where(uploads, u -> type.equals(u.get("type")) && belong.equals(u.get("belong")));
    }

    /** The URL of the list's first shown upload, or "". */
    private String listImage(String listId) {
        for (Map<String, Object> u : uploadsOf("list", listId))
            if ("0".equals(u.get("display"))) return (String) u.get("image");
        return "";
    }

    private void refreshListImages() {
        for (Map<String, Object> l : lists) l.put("image", listImage((String) l.get("id")));
    }

    private Map<String, Object> addUpload(String type, String belong, Upload file) {
        String id = String.valueOf(uploadSeq.incrementAndGet());
        String fn = file.fileName();
        int dot = fn.lastIndexOf('.');
        String ext = dot >= 0 && dot < fn.length() - 1 ? fn.substring(dot + 1).toLowerCase(Locale.ROOT) : "jpg";
        if (!ext.matches("[a-z0-9]{1,8}")) ext = "jpg";
        String name = id + "." + ext;
        files.put(name, file.bytes());
        Map<String, Object> u = new ConcurrentHashMap<>();
        u.put("id", id);
        u.put("type", type);
        u.put("belong", belong);
        u.put("image", apiUrl() + "uploads/" + name);
        u.put("display", "0");
        uploads.add(u);
        refreshListImages();
        return u;
    }

    private void removeUploads(List<Map<String, Object>> gone) {
        for (Map<String, Object> u : gone) {
            uploads.remove(u);
            String url = (String) u.get("image");
            files.remove(url.substring(url.lastIndexOf('/') + 1));
        }
        refreshListImages();
    }

    private void removeItems(List<Map<String, Object>> gone) {
        for (Map<String, Object> i : gone) {
            items.remove(i);
            removeUploads(uploadsOf("item", (String) i.get("id")));
        }
    }

    // ---------------------------------------------------------------- UserManager.php

    private Object userManager(Map<String, String> p, Upload file) {
        int op = operator(p);
        Map<String, Object> byId = find(users, "id", p.get("id"));
        switch (op) {
            case 0:
                return answer(1, "data", find(users, "phone", text(p, "phone")) != null ? 1 : 0);
            case 1:
                if (p.containsKey("email") && !p.containsKey("username")) return passwordRecovery(text(p, "email"));
                return register(p);
            case 2: {
                Map<String, Object> u = find(users, "phone", text(p, "phone"));
                return u == null ? fail("کاربر یافت نشد") : answer(1, "data", List.of(userView(u)));
            }
            case 3:
                if (byId == null) return fail("کاربر یافت نشد");
                byId.put("Name", text(p, "Name"));
                byId.put("about", text(p, "about"));
                return ok("اطلاعات با موفقیت ذخیره شد");
            case 4:
                if (byId == null) return fail("کاربر یافت نشد");
                byId.put("ListPass", text(p, "ListPass"));
                return ok("رمز لیست با موفقیت ذخیره شد");
            case 5: {
                if (byId == null) return fail("کاربر یافت نشد");
                String v = text(p, "ListPrivate");
                if (!v.equals("0") && !v.equals("1")) return fail("مقدار نامعتبر است");
                byId.put("ListPrivate", v);
                return ok(v.equals("1") ? "لیست خصوصی شد" : "لیست عمومی شد");
            }
            case 6: {
                if (byId == null) return fail("کاربر یافت نشد");
                String old = (String) byId.getOrDefault("password", "");
                if (old.isEmpty() || !old.equals(text(p, "OldPassword"))) return fail("رمز عبور فعلی اشتباه است");
                if (text(p, "NewPassword").isEmpty()) return fail("رمز عبور جدید خالی است");
                byId.put("password", text(p, "NewPassword"));
                return ok("رمز عبور با موفقیت تغییر یافت");
            }
            case 7: {
                String q = text(p, "username").toLowerCase(Locale.ROOT);
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> u : users)
                    if (((String) u.get("Username")).toLowerCase(Locale.ROOT).contains(q)) found.add(userView(u));
                return answer(1, "data", found);
            }
            case 9: {
                if (byId == null) return fail("کاربر یافت نشد");
                if (file == null) return fail("فایلی ارسال نشد");
                removeUploads(uploadsOf("profile", (String) byId.get("id")));
                Map<String, Object> up = addUpload("profile", (String) byId.get("id"), file);
                byId.put("image", up.get("image"));
                return answer(1, "photo", up.get("image"), "message", "تصویر پروفایل ذخیره شد");
            }
            case 10:
                if (byId == null) return fail("کاربر یافت نشد");
                removeUploads(uploadsOf("profile", (String) byId.get("id")));
                byId.put("image", "");
                return answer(1, "photo", "", "message", "تصویر پروفایل حذف شد");
            case 11:
                return answer(1, "data", versionCode);
            default:
                return fail("عملیات نامعتبر: " + op);
        }
    }

    private Object register(Map<String, String> p) {
        String username = text(p, "username").trim(), phone = text(p, "phone").trim();
        if (username.isEmpty() || phone.isEmpty()) return fail("نام کاربری و شماره تلفن لازم است");
        for (Map<String, Object> u : users)
            if (((String) u.get("Username")).equalsIgnoreCase(username)) return fail("این نام کاربری قبلا ثبت شده است");
        if (find(users, "phone", phone) != null) return fail("این شماره تلفن قبلا ثبت شده است");
        Map<String, Object> u = newUser(phone, username, text(p, "name"), text(p, "type"));
        return answer(1, "data", List.of(userView(u)));
    }

    private Object passwordRecovery(String email) {
        for (Map<String, Object> u : users) {
            String e = (String) u.get("email");
            if (!e.isEmpty() && e.equalsIgnoreCase(email.trim())) {
                System.out.println("[stub-mail] password recovery mail for user " + u.get("Username") + " to " + e);
                return ok("رمز عبور به ایمیل شما ارسال شد");
            }
        }
        return fail("حسابی با این ایمیل یافت نشد");
    }

    // ---------------------------------------------------------------- PriceListManager.php

    private Object priceListManager(Map<String, String> p, Upload file) {
        int op = operator(p);
        Map<String, Object> list = find(lists, "id", p.get("id"));
        switch (op) {
            case 0: {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> l : where(lists, l -> text(p, "userId").equals(l.get("UserID")))) out.add(listView(l));
                return answer(1, "data", out);
            }
            case 1: {
                if (find(users, "id", p.get("UserID")) == null) return fail("کاربر یافت نشد");
                Map<String, Object> l = new ConcurrentHashMap<>();
                l.put("id", String.valueOf(listSeq.incrementAndGet()));
                fillList(l, p);
                lists.add(l);
                return ok("لیست قیمت ساخته شد", "id", l.get("id"));
            }
            case 2:
                if (list == null) return fail("لیست یافت نشد");
                fillList(list, p);
                return ok("لیست قیمت ویرایش شد");
            case 3:
                if (list == null) return fail("لیست یافت نشد");
                lists.remove(list);
                removeItems(where(items, i -> list.get("id").equals(i.get("PriceList"))));
                removeUploads(uploadsOf("list", (String) list.get("id")));
                return ok("لیست قیمت حذف شد");
            case 4: {
                if (list == null) return fail("لیست یافت نشد");
                String column = text(p, "column"), cost = text(p, "cost");
                if (!column.matches("PriceNames[1-6]") || !cost.matches("cost[1-6]")) return fail("ستون نامعتبر است");
                list.put(column, "na");
                for (Map<String, Object> i : where(items, i -> list.get("id").equals(i.get("PriceList")))) i.put(cost, "-1");
                list.put("PriceCount", String.valueOf(Math.max(0, parseInt(list.get("PriceCount")) - 1)));
                return ok("قیمت حذف شد");
            }
            case 6:
                if (list == null) return fail("لیست یافت نشد");
                if (file == null) return fail("فایلی ارسال نشد");
                addUpload("list", (String) list.get("id"), file);
                return ok("تصویر با موفقیت بارگذاری شد");
            case 7: {
                Map<String, Object> up = find(uploads, "id", p.get("id"));
                if (up == null) return fail("فایل یافت نشد");
                removeUploads(List.of(up));
                if ("profile".equals(up.get("type"))) {
                    Map<String, Object> owner = find(users, "id", (String) up.get("belong"));
                    if (owner != null && up.get("image").equals(owner.get("image"))) owner.put("image", "");
                }
                return ok("فایل حذف شد");
            }
            case 8:
                return answer(1, "data", uploadsOf("list", text(p, "id")));
            default:
                return fail("عملیات نامعتبر: " + op);
        }
    }

    private static void fillList(Map<String, Object> l, Map<String, String> p) {
        int named = 0;
        for (int n = 1; n <= 6; n++) {
            String v = p.getOrDefault("PriceNames" + n, "na");
            if (v.isBlank()) v = "na";
            if (!v.equals("na")) named++;
            l.put("PriceNames" + n, v);
        }
        l.put("Name", text(p, "Name"));
        l.put("PriceCount", p.getOrDefault("PriceCount", String.valueOf(named)));
        l.put("UserID", p.getOrDefault("UserID", (String) l.getOrDefault("UserID", "")));
        l.put("about", text(p, "about"));
        l.putIfAbsent("image", "");
    }

    private static int parseInt(Object o) {
        try {
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- ItemsManager.php

    private Object itemsManager(Map<String, String> p, Upload file) {
        int op = operator(p);
        Map<String, Object> item = find(items, "id", p.get("id"));
        switch (op) {
            case 0: {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> i : where(items, i -> text(p, "PriceList").equals(i.get("PriceList")))) out.add(itemView(i));
                return answer(1, "data", out);
            }
            case 1: {
                if (find(lists, "id", p.get("PriceList")) == null) return fail("لیست قیمت یافت نشد");
                Map<String, Object> i = new ConcurrentHashMap<>();
                i.put("id", String.valueOf(itemSeq.incrementAndGet()));
                fillItem(i, p);
                items.add(i);
                return ok("کالا اضافه شد", "id", i.get("id"));
            }
            case 2:
                if (item == null) return fail("کالا یافت نشد");
                if (p.containsKey("PriceList") && find(lists, "id", p.get("PriceList")) == null) return fail("لیست قیمت یافت نشد");
                fillItem(item, p);
                return ok("کالا ویرایش شد");
            case 3:
                if (item == null) return fail("کالا یافت نشد");
                removeItems(List.of(item));
                return ok("کالا حذف شد");
            case 4:
                if (find(lists, "id", p.get("id")) == null) return fail("لیست قیمت یافت نشد");
                removeItems(where(items, i -> text(p, "id").equals(i.get("PriceList"))));
                return ok("همه کالاها حذف شدند");
            case 5:
                if (item == null) return fail("کالا یافت نشد");
                if (file == null) return fail("فایلی ارسال نشد");
                addUpload("item", (String) item.get("id"), file);
                return ok("تصویر با موفقیت بارگذاری شد");
            case 7:
                return answer(1, "data", uploadsOf("item", text(p, "id")));
            case 8: {
                Map<String, Object> up = find(uploads, "id", p.get("id"));
                if (up == null) return fail("فایل یافت نشد");
                String d = text(p, "display");
                if (!d.equals("0") && !d.equals("1")) return fail("مقدار نامعتبر است");
                up.put("display", d);
                refreshListImages();
                return ok(d.equals("0") ? "تصویر نمایش داده می‌شود" : "تصویر پنهان شد");
            }
            default:
                return fail("عملیات نامعتبر: " + op);
        }
    }

    private static void fillItem(Map<String, Object> i, Map<String, String> p) {
        i.put("Name", text(p, "Name"));
        i.put("Code", text(p, "Code"));
        i.put("PriceList", p.getOrDefault("PriceList", (String) i.getOrDefault("PriceList", "")));
        for (int n = 1; n <= 6; n++) {
            String v = p.getOrDefault("cost" + n, "-1");
            i.put("cost" + n, v.isBlank() ? "-1" : v);
        }
        i.put("about", text(p, "about"));
        i.put("available", p.getOrDefault("available", "1"));
    }

    // ---------------------------------------------------------------- SMS host

    private Object sendCode(Map<String, String> p) {
        String mobile = text(p, "Mobile").trim();
        if (mobile.isEmpty()) return false;
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(mobile, code);
        System.out.println("[stub-sms] code for " + mobile + " : " + code);
        return smsSeq.incrementAndGet();
    }
}
