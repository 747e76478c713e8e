// Stand-in for the app's API server (the novel backend), on loopback: catalogue, accounts, SMS codes, cookie
// sessions, balance, purchases, shelf, rewards, and the pictures it names (one plain colour each).
// login/wxlogin is a sign-in stand-in; appwxpay/prepay and appwxpay/orderquery are a billing stand-in
// (orders are never paid).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

public final class ApiServer {

    static final String DEMO_PHONE = "13800138000", DEMO_PASSWORD = "123456", COOKIE = "QMSESSION";
    static final int SIGN_REWARD = 10, SHARE_REWARD = 30, COINS_PER_YUAN = 100, SMS_PER_DAY = 10;

    private static final class Account {
        String name, password;
        int balance;
        LocalDate signed, shared;
        final Set<Integer> shelf = new LinkedHashSet<>(), bought = new HashSet<>();
        final List<Map<String, Object>> buys = new ArrayList<>(), recharges = new ArrayList<>();
    }

    private final HttpServer http;
    private final Catalogue cat = new Catalogue();
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(), smsCodes = new HashMap<>();
    private final Map<String, Integer> smsSent = new HashMap<>(), hotWords = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, String> nextBodies = new HashMap<>();
    private String base; // http://host:port/ of the request being answered, for the picture URLs

    private ApiServer(int port) throws Exception {
        List<Catalogue.Book> rank = cat.tab("0", null);
        for (int i = 0; i < 8; i++) hotWords.put(rank.get(i).name, 80 - 5 * i);
        Account demo = account(DEMO_PHONE, DEMO_PASSWORD);
        long day = 86400000L, start = System.currentTimeMillis() - 60 * day;
        for (int i = 0; i < 23; i++) recharge(demo, 5 + 5 * (i % 4), new Date(start + i * day));
        for (int i = 0; i < 12; i++) {
            Catalogue.Chapter c = cat.chapterById.get((103 + 3 * (i / 4)) * 100 + Catalogue.FIRST_VIP + i % 4);
            buy(demo, c, new Date(start + (30 + i) * day));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Test hook: the last SMS code sent to the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Test hook: the account's balance in reading coins, -1 for no such account. */
    public synchronized int balance(String account) {
        Account a = accounts.get(account);
        return a == null ? -1 : a.balance;
    }

    /** Test hook: an account as the register page would make it. */
    public synchronized void addAccount(String phone, String password) {
        account(phone, password);
    }

    /** Test hook: the next request to the path gets this body as it stands, as a reply the app can't read would come. */
    public synchronized void answerNext(String path, String body) {
        nextBodies.put(path, body);
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[apiserver] listening on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- protocol: GET [/v2/qm]/<path>?ver=5&par=URLENC(DES(URLENC(json))), reply Base64(DES(json))

    private void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "").replaceFirst("^v2/qm/", "");
            if (path.matches("(banner|cover|sort|head)/\\w+\\.png")) {
                picture(ex, path);
                return;
            }
            String next;
            synchronized (this) {
                next = nextBodies.remove(path);
            }
            if (next != null) {
                byte[] body = next.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
                return;
            }
            Map<String, String> p;
            try {
                p = params(ex.getRequestURI().getRawQuery());
            } catch (Exception e) {
                p = null; // not the app's encoding: 400
            }
            String reply = p == null ? null : route(path, p, session(ex), ex);
            byte[] body = (reply == null ? "bad request" : des(Cipher.ENCRYPT_MODE, reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(reply != null ? 200 : p == null ? 400 : 404, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** A plain picture of one colour, sized for its kind, its hue set by the name so that pictures tell apart. */
    private static void picture(HttpExchange ex, String path) throws Exception {
        String kind = path.substring(0, path.indexOf('/'));
        boolean wide = kind.equals("banner"), small = kind.equals("sort") || kind.equals("head");
        BufferedImage img = new BufferedImage(wide ? 480 : small ? 64 : 90, wide ? 200 : small ? 64 : 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(path.hashCode(), 360) / 360f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private Map<String, String> params(String query) throws Exception {
        String par = null;
        for (String kv : query == null ? new String[0] : query.split("&")) if (kv.startsWith("par=")) par = kv.substring(4);
        if (par == null) return null;
        // The Base64 text has no '%', so decode (keeping '+') until none is left: once or twice encoded alike.
        do {
            par = URLDecoder.decode(par.replace("+", "%2B"), "UTF-8");
        } while (par.contains("%"));
        String json = des(Cipher.DECRYPT_MODE, par);
        if (!json.trim().startsWith("{")) json = URLDecoder.decode(json, "UTF-8");
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : gson.fromJson(json, JsonObject.class).entrySet())
            map.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        return map;
    }

    static String des(int mode, String text) throws Exception {
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("dwmread8".getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private String session(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        return null;
    }

    // ---- the API

    private synchronized String route(String path, Map<String, String> p, String user, HttpExchange ex) {
        Account me = user == null ? null : accounts.get(user);
        base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        switch (path) {
            case "banner": {
                List<Object> list = new ArrayList<>();
                for (Catalogue.Book b : cat.tab("0", null).subList(0, 5))
                    list.add(obj("bookId", b.id, "obookname", b.name, "picUrl", base + "banner/" + b.id + ".png"));
                return ok(obj("result", list));
            }
            case "sort": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < Catalogue.SORTS.length; i++)
                    list.add(obj("sortId", i + 1, "sortName", Catalogue.SORTS[i], "sortPicUrl", base + "sort/" + (i + 1) + ".png"));
                return ok(list);
            }
            case "keyword": {
                List<Map.Entry<String, Integer>> words = new ArrayList<>(hotWords.entrySet());
                words.sort((x, y) -> y.getValue() - x.getValue());
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, Integer> w : words.subList(0, Math.min(10, words.size()))) list.add(obj("wordName", w.getKey()));
                return ok(list);
            }
            case "obook/book_list": {
                String word = str(p, "keyword").trim();
                List<Catalogue.Book> found = cat.search(word);
                if (!found.isEmpty()) hotWords.merge(word, 1, Integer::sum);
                return ok(obj("result", books(found)));
            }
            case "obook/book_market": {
                List<Catalogue.Book> all = cat.tab(str(p, "tab_id"), str(p, "sort_name"));
                return ok(obj("bookPage", page(books(all), p, Catalogue.PAGE)));
            }
            case "obook/book_info": {
                Catalogue.Book b = cat.bookById.get(num(p, "book_id"));
                return b == null ? fail("-1") : ok(book(b));
            }
            case "obook/book_chapter_list": {
                Catalogue.Book b = cat.bookById.get(num(p, "book_id"));
                if (b == null) return fail("-1");
                List<Object> list = new ArrayList<>();
                for (Catalogue.Chapter c : cat.chapters(b))
                    list.add(obj("chapterId", c.id, "chaptername", c.name, "isvip", c.price > 0 ? "1" : "0", "saleprice", String.valueOf(c.price)));
                return ok(obj("bookId", b.id, "result", list));
            }
            case "obook/chapter_content": {
                Catalogue.Chapter c = cat.chapterById.get(num(p, "chapter_id"));
                if (c == null) return fail("-1");
                Map<String, Object> data = obj("chapterId", c.id, "chaptername", c.name, "saleprice", String.valueOf(c.price));
                if (c.price == 0 || me != null && me.bought.contains(c.id)) {
                    data.put("content", cat.text(c));
                    return ok(data);
                }
                data.put("content", cat.preview(c));
                return reply(me == null ? "-10" : "-11", data);
            }
            case "login/getmvcode": {
                String phone = str(p, "mobile"), key = phone + "@" + LocalDate.now();
                if (!phone.matches("1\\d{10}")) return fail("-3");
                if (smsSent.getOrDefault(key, 0) >= SMS_PER_DAY) return fail("-8");
                smsSent.merge(key, 1, Integer::sum);
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[apiserver] SMS code for " + phone + ": " + code);
                return ok(obj());
            }
            case "login/register": {
                String phone = str(p, "mobile");
                if (!phone.matches("1\\d{10}")) return fail("-3");
                if (!checkCode(phone, str(p, "mvcode"))) return fail("-7");
                if (accounts.containsKey(phone)) return fail("-14");
                if (str(p, "password").isEmpty()) return fail("-1");
                smsCodes.remove(phone);
                account(phone, str(p, "password"));
                return ok(obj("username", phone));
            }
            case "login/forget_pwd": {
                String phone = str(p, "username"), pw = str(p, "new_password");
                if (!phone.matches("1\\d{10}")) return fail("-3");
                if (!checkCode(phone, str(p, "mvcode"))) return fail("-7");
                if (!accounts.containsKey(phone)) return fail("-16");
                if (pw.isEmpty() || !pw.equals(str(p, "confirm_password"))) return fail("-1");
                smsCodes.remove(phone);
                accounts.get(phone).password = pw;
                sessions.values().removeIf(phone::equals);
                return ok(obj("username", phone));
            }
            case "login/dologin": {
                Account a = accounts.get(str(p, "username"));
                if (a == null) return fail("-16");
                if (a.password == null || !a.password.equals(str(p, "password"))) return fail("-9");
                signIn(ex, a);
                return ok(obj("username", a.name, "asset_amt", a.balance));
            }
            case "login/wxlogin": {
                String code = str(p, "code");
                if (code.isEmpty()) return fail("-1");
                // No exchange with WeChat happens here. WeChat's OAuth turns a one-time code into
                // an openid, but this code builds the openid and the nickname from the code
                // itself, so the same code always signs in to the same account.
                String openid = "o" + code, nick = "微信用户" + code;
                Account a = accounts.containsKey(nick) ? accounts.get(nick) : account(nick, null);
                signIn(ex, a);
                return ok(obj("wxuserinfo", obj("openid", openid, "nikeName", nick, "sex", 0, "province", "",
                        "country", "", "headimgurl", base + "head/" + openid + ".png")));
            }
            default:
                break;
        }
        if (!path.startsWith("user/") && !path.startsWith("appwxpay/")) return null;
        if (me == null) return path.endsWith("_history") ? reply("-10", page(new ArrayList<>(), p, 10))
                : path.equals("user/book_shelf") ? reply("-10", new ArrayList<>()) : fail("-10");
        switch (path) {
            case "user/info":
                return ok(obj("username", me.name, "buy_record", String.valueOf(me.buys.size()),
                        "recharge_record", String.valueOf(me.recharges.size()), "asset_amt", me.balance));
            case "user/recharge":
                return fail("-1"); // billing stand-in: no payment ever completes, so nothing is booked
            case "user/confirm_buy": {
                Catalogue.Chapter c = cat.chapterById.get(num(p, "chapterid"));
                if (c == null) return fail("-1");
                if (c.price > 0 && !me.bought.contains(c.id)) {
                    if (me.balance < c.price) return fail("-12");
                    buy(me, c, new Date());
                }
                return ok(obj("asset_amt", me.balance));
            }
            case "user/feedback": {
                String text = str(p, "content").trim();
                if (text.isEmpty()) return fail("-1");
                feedback.add(me.name + ": " + text);
                System.out.println("[apiserver] feedback from " + me.name + ": " + text);
                return ok(obj());
            }
            case "user/book_shelf":
                return ok(shelf(me));
            case "user/shelf_add": {
                Catalogue.Book b = cat.bookById.get(num(p, "book_id"));
                if (b == null) return fail("-1");
                me.shelf.add(b.id);
                return ok(shelf(me));
            }
            case "user/shelf_remove":
                me.shelf.remove(num(p, "book_id"));
                return ok(shelf(me));
            case "user/shelf_sync":
                for (String id : str(p, "mul_book_id").split("\\|"))
                    if (cat.bookById.containsKey(num(id))) me.shelf.add(num(id));
                return ok(shelf(me));
            case "user/action": {
                String type = str(p, "act_type");
                if (!type.equals("1") && !type.equals("2")) return fail("-1");
                LocalDate today = LocalDate.now();
                if (today.equals(type.equals("1") ? me.signed : me.shared)) return fail("-20");
                int reward = type.equals("1") ? SIGN_REWARD : SHARE_REWARD;
                if (type.equals("1")) me.signed = today;
                else me.shared = today;
                me.balance += reward;
                return ok(obj("reward", reward, "asset_amt", me.balance));
            }
            case "user/purchase_history":
                return ok(page(reversed(me.buys), p, 10));
            case "user/recharge_history":
                return ok(page(reversed(me.recharges), p, 10));
            case "appwxpay/prepay": {
                int fee = num(p, "total_fee");
                if (fee <= 0) return fail("-1");
                String trade = "QM" + System.currentTimeMillis() + random.nextInt(1000);
                Map<String, Object> order = obj("prepay_id", "wx" + Long.toHexString(random.nextLong()), "out_trade_no", trade,
                        "nonce_str", Long.toHexString(random.nextLong()), "total_fee", fee);
                orders.put(trade, obj("account", me.name, "order", order));
                return ok(order);
            }
            case "appwxpay/orderquery": {
                Map<String, Object> order = orders.get(str(p, "out_trade_no"));
                if (order == null || !me.name.equals(order.get("account"))) return fail("-1");
                return ok(obj("out_trade_no", str(p, "out_trade_no"), "tradeState", "NOTPAY"));
            }
            default:
                return null;
        }
    }

    // ---- state helpers

    private Account account(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        accounts.put(name, a);
        return a;
    }

    private boolean checkCode(String phone, String code) {
        return smsCodes.containsKey(phone) && smsCodes.get(phone).equals(code);
    }

    private void signIn(HttpExchange ex, Account a) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, a.name);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
    }

    private void recharge(Account a, int yuan, Date when) {
        a.balance += yuan * COINS_PER_YUAN;
        a.recharges.add(obj("cashAmtString", yuan + ".00", "coins", yuan * COINS_PER_YUAN, "createDtString", time(when)));
    }

    private void buy(Account a, Catalogue.Chapter c, Date when) {
        a.balance -= c.price;
        a.bought.add(c.id);
        a.buys.add(obj("bookName", c.book.name, "chapterName", c.name, "payAmtString", String.valueOf(c.price), "createDtString", time(when)));
    }

    private List<Object> shelf(Account a) {
        List<Catalogue.Book> list = new ArrayList<>();
        for (int id : a.shelf) list.add(cat.bookById.get(id));
        return books(list);
    }

    // ---- JSON helpers

    private String reply(String code, Object data) {
        return gson.toJson(obj("code", code, "data", data == null ? "" : data));
    }

    private String ok(Object data) {
        return reply("0", data);
    }

    private String fail(String code) {
        return reply(code, null);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private Map<String, Object> book(Catalogue.Book b) {
        return obj("bookId", b.id, "obookname", b.name, "author", b.author, "picUrl", base + "cover/" + b.id + ".png",
                "intro", b.intro, "keywords", b.keywords, "bookSort", b.sort, "fullflag", b.full);
    }

    private List<Object> books(List<Catalogue.Book> list) {
        List<Object> out = new ArrayList<>();
        for (Catalogue.Book b : list) out.add(book(b));
        return out;
    }

    /** One page (page_index from 1, page_size or the default) with the paging fields the app reads. */
    private static Map<String, Object> page(List<?> all, Map<String, String> p, int size) {
        int n = Math.max(1, num(p, "page_index")), s = num(p, "page_size") > 0 ? num(p, "page_size") : size;
        int from = Math.min(all.size(), (n - 1) * s), to = Math.min(all.size(), from + s);
        boolean more = to < all.size();
        return obj("result", new ArrayList<>(all.subList(from, to)), "pageNumber", n, "pageSize", s, "totalCount", all.size(),
                "hasNextPage", more, "nextPageNumber", more ? n + 1 : n);
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static int num(Map<String, String> p, String key) {
        return num(str(p, key));
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }
}
