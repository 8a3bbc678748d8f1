/*
 * Stand-in for the shop-and-blog site: WordPress with WooCommerce and the app's plug-in. It answers the
 * plug-in's SoorinApp endpoint (the 22 actions), the CheckoutApp page, the payment page and the wallet and
 * account pages (billing stand-ins: nothing is ever paid), the download links and the images, for any demo
 * target (http://<host>/<target>/...). Data comes from stubs/site/seed.json (or the folder named by the
 * system property demo.site.dir); accounts, profiles, addresses, comments and orders are kept in memory while
 * it runs. The SMS gateway is a stand-in too: a code is written to System.out and kept for lastSmsCode.
 */
package demo.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class SiteServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private final HttpServer server;
    private final File dir;
    private final JSONObject seed, terms;
    private final JSONArray posts, products, pages, comments, users, orders;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Comments, users and orders all take their ids from this one counter, 5001 upwards, in the
     * order they are made; WordPress numbers comments and users in tables of their own.
     */
    private int lastId = 5000;
    // Site root of the request being answered (e.g. http://demo-host.example/shop/), and its host part.
    private String root, hostRoot;

    /** Starts the site on 127.0.0.1 at the given port (0 picks a free one). */
    public static SiteServer start(int port) throws IOException {
        return new SiteServer(port, new File(System.getProperty("demo.site.dir", "stubs/site")));
    }

    private SiteServer(int port, File dir) throws IOException {
        this.dir = dir;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8));
            terms = seed.getJSONObject("terms");
            posts = typed(seed.getJSONArray("posts"), "post");
            products = typed(seed.getJSONArray("products"), "product");
            pages = typed(seed.getJSONArray("pages"), "page");
            comments = seed.getJSONArray("comments");
            users = seed.getJSONArray("users");
            orders = seed.getJSONArray("orders");
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sends this JVM's plain-http requests (the app's, Glide's) through this server. */
    public void pointProxyHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port());
    }

    /** The last SMS code made for a number, as sent in sendRegisterSms; null if none is pending. */
    public synchronized String lastSmsCode(String number) {
        return smsCodes.get(number);
    }

    /** A copy of the orders as held: id, user, status, date, items [{product, variation?, qty, price}]. */
    public synchronized JSONArray orders() throws JSONException {
        return new JSONArray(orders.toString());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "demo-host.example";
            String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            String page = p.substring(p.lastIndexOf('/') + 1);
            hostRoot = "http://" + host;
            root = hostRoot + p.substring(0, p.lastIndexOf('/') + 1);
            Map<String, String> q = form(uri.getRawQuery());
            if (path.startsWith("/img/") && page.matches("[a-z0-9_-]+\\.png") && new File(dir, "img/" + page).isFile()) {
                send(ex, 200, "image/png", Files.readAllBytes(new File(dir, "img/" + page).toPath()));
            } else if (page.equals("SoorinApp")) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                try (InputStream in = ex.getRequestBody()) {
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                }
                q.putAll(form(new String(body.toByteArray(), StandardCharsets.UTF_8)));
                send(ex, 200, JSON, action(q).toString().getBytes(StandardCharsets.UTF_8));
            } else if (page.equals("CheckoutApp")) {
                html(ex, checkout(q));
            } else if (page.equals("pay")) {
                html(ex, payPage(q));
            } else if (page.equals("my-account")) {
                html(ex, accountPage(q));
            } else if (page.equals("download") && download(q) != null) {
                // Sends one line of text naming the file, where WooCommerce sends the stored file
                // itself.
                send(ex, 200, "application/octet-stream", download(q).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object action(Map<String, String> q) throws Exception {
        String a = p(q, "action");
        JSONObject u = user(p(q, "userId"));
        switch (a) {
            case "getIndex":
                return index();
            case "getUserAvatar":
                return obj("url", u != null && u.has("avatar") ? u.getString("avatar") : hostRoot + "/img/avatar.png");
            case "getListingPosts":
                return obj("response", page(query(q), q), "categories", tree(terms.optJSONArray(p(q, "taxonomy")), p(q, "taxonomy")));
            case "getArchivePosts":
                return page(query(q), q);
            case "getShopCategories":
                return obj("categories", tree(terms.optJSONArray(p(q, "taxonomy")), p(q, "taxonomy")));
            case "getSinglePost":
                return singlePost(p(q, "postId"));
            case "getComment":
                return commentsOf(p(q, "postId"), p(q, "isWoo").equals("true"));
            case "insertComment":
                return insertComment(q, u);
            case "loginWithEmail":
                return loginWithEmail(q);
            case "lostPassword":
                return obj("url", root + "my-account?ref=lost-password");
            case "sendRegisterSms":
                return sendSms(p(q, "username"));
            case "checkTokenValidation":
                return obj("status", "" + codeOk(p(q, "number"), p(q, "code")));
            case "loginUser":
                return loginUser(p(q, "username"), p(q, "code"));
            case "registerUser":
                return registerUser(q);
            case "getProfileDetails":
                if (u == null) return obj("status", "false");
                return obj("status", "true", "email", u.optString("email"), "name", u.optString("name"),
                        "family", u.optString("family"), "display_name", u.optString("display_name"));
            case "setProfileDetails":
                return setProfile(q, u);
            case "getAddress":
                return address(u, p(q, "type"));
            case "setAddresses":
                return setAddress(u, new JSONObject(p(q, "json")));
            case "getUserOrders":
                return userOrders(u);
            case "goPay": {
                JSONObject o = byId(orders, p(q, "orderId"));
                if (o == null || !o.getString("status").equals("pending"))
                    return obj("status", "false", "msg", "این سفارش در انتظار پرداخت نیست");
                return obj("status", "true", "redirect", root + "pay?order=" + o.getString("id"));
            }
            case "downloadProducts":
                return downloads(u);
            case "getWalletData":
                if (u == null) return obj("status", "false");
                return obj("amount", u.optString("wallet", "0"), "myaccount", root + "my-account");
            default:
                return obj("status", "false", "state", "false", "msg", "unknown action: " + a);
        }
    }

    // ---- home, lists, categories

    private JSONObject index() throws JSONException {
        JSONObject r = new JSONObject(seed.getJSONObject("settings").toString());
        JSONArray rows = new JSONArray(seed.getJSONArray("index").toString());
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String type = row.optString("item_type"), tax = row.optString("selected_taxonomy");
            if (type.equals("blog_list")) {
                Map<String, String> q = new HashMap<>();
                q.put("post_type", row.optString("post_type"));
                q.put("taxonomy", tax);
                q.put("terms", join(row.optJSONArray("checked_terms")));
                q.put("sort", row.optString("sort", "default"));
                row.put("posts", page(query(q), q));
            } else if (type.equals("blog_category")) {
                row.put("categories", tree(terms.optJSONArray(tax), tax));
            }
        }
        r.put("index", rows);
        return r;
    }

    /** The items of a post type that pass the listing's filters, in the asked order. */
    private List<JSONObject> query(Map<String, String> q) throws JSONException {
        String type = p(q, "post_type"), tax = p(q, "taxonomy"), sort = p(q, "sort");
        String search = p(q, "search").toLowerCase(Locale.ROOT), author = p(q, "author_id");
        JSONArray src = type.equals("product") ? products : type.equals("post") ? posts : new JSONArray();
        Set<String> slugs = null;
        if (!p(q, "terms").isEmpty()) {
            slugs = new HashSet<>();
            if (type.equals(typeOf(tax)))
                for (String s : p(q, "terms").split(",")) collect(find(terms.optJSONArray(tax), s.trim()), slugs);
        }
        long low = num(p(q, "low_price"), -1), high = num(p(q, "high_price"), -1);
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < src.length(); i++) {
            JSONObject o = src.getJSONObject(i);
            if (slugs != null && !any(o.optJSONArray(field(tax)), slugs)) continue;
            // The search text must appear whole in the title or content, ignoring case.
            // WordPress's search splits it into words and asks for each word, so "red shirt" also
            // finds "shirt, red" there but not here.
            if (!search.isEmpty() && !(o.optString("title") + " " + o.optString("content")).toLowerCase(Locale.ROOT).contains(search))
                continue;
            if (!author.isEmpty() && !author.equals(o.optString("author"))) continue;
            if (type.equals("product")) {
                if (p(q, "in_stock").equals("true") && !prices(o)[2].equals("true")) continue;
                if (low >= 0 && price(o) < low || high >= 0 && price(o) > high) continue;
            }
            r.add(o);
        }
        Comparator<JSONObject> byDate = Comparator.comparing(o -> o.optString("date"));
        if (sort.equals("date_asc")) r.sort(byDate);
        else if (sort.equals("cheap")) r.sort(Comparator.comparingLong(this::price));
        else if (sort.equals("expensive")) r.sort(Comparator.comparingLong(this::price).reversed());
        else if (!(sort.equals("default") && type.equals("product"))) r.sort(byDate.reversed()); // shop default: catalogue order
        return r;
    }

    private JSONArray page(List<JSONObject> list, Map<String, String> q) throws JSONException {
        int n = Math.max(1, (int) num(p(q, "page"), 1));
        JSONArray r = new JSONArray();
        for (int i = (n - 1) * PAGE_SIZE; i < Math.min(n * PAGE_SIZE, list.size()); i++) r.put(item(list.get(i)));
        return r;
    }

    /** A post/product list item as the home rows, archives and listings read it. */
    private JSONObject item(JSONObject o) throws JSONException {
        JSONObject r = obj("id", o.getString("id"), "title", o.getString("title"), "date", o.optString("date"),
                "human_diff", ago(o.optString("date")), "image", o.optString("image"), "post_type", o.getString("post_type"));
        if (o.getString("post_type").equals("product")) {
            String[] pr = prices(o);
            r.put("regular_price", pr[0]).put("sale_price", pr[1]).put("special_offer", "" + onSale(pr[0], pr[1])).put("in_stock", pr[2]);
        }
        return r;
    }

    /** Term nodes {id,title,slug,image,count,children} of a taxonomy (count: items in the term or its children). */
    private JSONArray tree(JSONArray nodes, String tax) throws JSONException {
        JSONArray r = new JSONArray();
        JSONArray src = "product".equals(typeOf(tax)) ? products : posts;
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject t = nodes.getJSONObject(i);
            Set<String> slugs = new HashSet<>();
            collect(t, slugs);
            int count = 0;
            for (int j = 0; j < src.length(); j++) if (any(src.getJSONObject(j).optJSONArray(field(tax)), slugs)) count++;
            r.put(obj("id", t.getString("id"), "title", t.getString("title"), "slug", t.getString("slug"),
                    "image", t.optString("image"), "count", "" + count, "children", tree(t.optJSONArray("children"), tax)));
        }
        return r;
    }

    private static String typeOf(String tax) {
        return tax.equals("category") || tax.equals("post_tag") ? "post"
                : tax.equals("product_cat") || tax.equals("product_tag") ? "product" : "";
    }

    private static String field(String tax) {
        return tax.endsWith("_tag") ? "tags" : "cats";
    }

    private static JSONObject find(JSONArray nodes, String slug) throws JSONException {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject t = nodes.getJSONObject(i);
            if (t.getString("slug").equals(slug)) return t;
            JSONObject c = find(t.optJSONArray("children"), slug);
            if (c != null) return c;
        }
        return null;
    }

    /** A term with all its descendants (a category archive includes its children, as in WordPress). */
    private static void collect(JSONObject t, Set<String> slugs) throws JSONException {
        if (t == null) return;
        slugs.add(t.getString("slug"));
        JSONArray c = t.optJSONArray("children");
        for (int i = 0; c != null && i < c.length(); i++) collect(c.getJSONObject(i), slugs);
    }

    private static boolean any(JSONArray a, Set<String> slugs) {
        for (int i = 0; a != null && i < a.length(); i++) if (slugs.contains(a.optString(i))) return true;
        return false;
    }

    // ---- prices: a variable product shows its cheapest variation in stock

    /** {regular, sale, in_stock} of a product. */
    private String[] prices(JSONObject p) {
        JSONArray vs = p.optJSONArray("variations");
        if (vs == null || vs.length() == 0)
            return new String[]{p.optString("regular_price"), p.optString("sale_price"), "" + p.optBoolean("in_stock")};
        JSONObject best = null;
        for (int i = 0; i < vs.length(); i++) {
            JSONObject v = vs.optJSONObject(i);
            if (v.optBoolean("in_stock") && (best == null || charged(v) < charged(best))) best = v;
        }
        if (best == null) return new String[]{vs.optJSONObject(0).optString("regular_price"), vs.optJSONObject(0).optString("sale_price"), "false"};
        return new String[]{best.optString("regular_price"), best.optString("sale_price"), "true"};
    }

    private long price(JSONObject p) {
        String[] pr = prices(p);
        return onSale(pr[0], pr[1]) ? num(pr[1], 0) : num(pr[0], 0);
    }

    /** The price a product (simple) or a variation is sold at. */
    private static long charged(JSONObject v) {
        String reg = v.optString("regular_price"), sale = v.optString("sale_price");
        return onSale(reg, sale) ? num(sale, 0) : num(reg, 0);
    }

    private static boolean onSale(String reg, String sale) {
        return !sale.isEmpty() && num(sale, 0) < num(reg, 0);
    }

    // ---- single post, product or page

    private JSONArray singlePost(String id) throws JSONException {
        JSONObject o = byId(posts, id);
        if (o == null) o = byId(products, id);
        if (o == null) o = byId(pages, id);
        if (o == null) return new JSONArray();
        String type = o.getString("post_type");
        JSONObject r = obj("id", id, "title", o.getString("title"), "post_type", type, "content", o.optString("content"),
                "link", root + "?p=" + id);
        if (type.equals("page")) return new JSONArray().put(r);
        r.put("image", o.optString("image")).put("content_gallery", arr(o, "gallery"))
                .put("date", o.optString("date")).put("human_diff", ago(o.optString("date")));
        String catTax = type.equals("product") ? "product_cat" : "category", tagTax = type.equals("product") ? "product_tag" : "post_tag";
        JSONObject cat = find(terms.optJSONArray(catTax), arr(o, "cats").optString(0));
        if (cat != null) r.put("cat", cat.getString("title")).put("cat_id", cat.getString("id")).put("cat_slug", cat.getString("slug"));
        JSONArray tags = new JSONArray();
        for (int i = 0; i < arr(o, "tags").length(); i++) {
            JSONObject t = find(terms.optJSONArray(tagTax), arr(o, "tags").getString(i));
            if (t != null) tags.put(obj("name", t.getString("title"), "slug", t.getString("slug"), "id", t.getString("id")));
        }
        r.put("post_tags", tags);
        JSONArray related = new JSONArray();
        Map<String, String> q = new HashMap<>();
        q.put("post_type", type);
        q.put("taxonomy", catTax);
        q.put("terms", join(arr(o, "cats")));
        q.put("sort", "date_desc");
        // Related items are the first six, newest first, among items sharing a category; tags play
        // no part. WooCommerce picks related products from shared categories and tags and shuffles
        // them, so its list changes between views.
        for (JSONObject x : query(q)) if (!x.getString("id").equals(id) && related.length() < 6) related.put(item(x));
        if (type.equals("post")) {
            JSONObject author = user(o.optString("author"));
            r.put("comments_open", "" + o.optBoolean("comments_open", true)).put("show_author_blog", "enable")
                    .put("author_id", o.optString("author")).put("author_name", author == null ? "" : author.optString("display_name"))
                    .put("audio_gallery", media(arr(o, "audio"))).put("audio_gallery_extra", arr(o, "audio_extra"))
                    .put("video_gallery", media(arr(o, "video"))).put("video_gallery_extra", arr(o, "video_extra"))
                    .put("related_blog", related);
            return new JSONArray().put(r);
        }
        String[] pr = prices(o);
        r.put("comments_open", "" + o.optBoolean("reviews", true)).put("regular_price", pr[0]).put("sale_price", pr[1])
                .put("special_offer", "" + onSale(pr[0], pr[1])).put("in_stock", pr[2]).put("related_products", related);
        JSONArray vars = new JSONArray();
        for (int i = 0; i < arr(o, "variations").length(); i++) {
            JSONObject v = arr(o, "variations").getJSONObject(i);
            if (!v.optBoolean("in_stock")) continue;
            JSONArray attr = new JSONArray();
            JSONObject at = v.getJSONObject("attrs");
            for (Iterator<String> k = at.keys(); k.hasNext(); ) {
                String key = k.next();
                attr.put(obj("key", "attribute_" + enc(key), "value", enc(at.getString(key)))); // url-encoded, as WooCommerce keeps them
            }
            String reg = v.optString("regular_price"), sale = v.optString("sale_price");
            vars.put(obj("variation_id", v.getString("id"), "regular_price", reg, "sale_price", sale,
                    "isOnSale", "" + onSale(reg, sale), "attr", attr));
        }
        r.put("variations", vars);
        JSONArray attrs = new JSONArray();
        for (int i = 0; i < arr(o, "attributes").length(); i++) {
            JSONObject a = arr(o, "attributes").getJSONObject(i);
            JSONArray opts = arr(a, "options");
            if (a.getString("name").startsWith("pa_")) { // a global attribute: its terms
                JSONArray ts = new JSONArray();
                for (int j = 0; j < opts.length(); j++) ts.put(obj("name", opts.getString(j)));
                attrs.put(obj("name", a.getString("name"), "terms", ts));
            } else { // a custom attribute of this product: its options
                attrs.put(obj("name", a.getString("name"), "data", obj("options", opts)));
            }
        }
        r.put("attributes", attrs);
        int n = 0, sum = 0;
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            if (c.getString("post").equals(id) && num(c.optString("rating"), 0) > 0) {
                n++;
                sum += num(c.optString("rating"), 0);
            }
        }
        JSONObject rr = seed.getJSONObject("review_rating");
        r.put("rating_count", "" + n).put("average", n == 0 ? "0" : String.format(Locale.US, "%.2f", sum / (double) n))
                .put("rating_open", rr.optString("rating_open")).put("rating_required", rr.optString("rating_required"));
        return new JSONArray().put(r);
    }

    /** Audio or video attachments as the plug-in sends them: an object keyed by attachment id. */
    private JSONObject media(JSONArray list) throws JSONException {
        JSONObject r = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            r.put("" + (9000 + i), obj("guid", m.getString("url"), "post_title", m.getString("title")));
        }
        return r;
    }

    // ---- comments and reviews

    private JSONArray commentsOf(String postId, boolean woo) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < comments.length(); i++)
            if (comments.getJSONObject(i).getString("post").equals(postId)) list.add(comments.getJSONObject(i));
        list.sort(Comparator.comparing((JSONObject c) -> c.optString("date")).reversed());
        JSONArray r = new JSONArray();
        for (JSONObject c : list) {
            JSONObject u = user(c.optString("user"));
            JSONObject o = obj("id", c.getString("id"), "date", c.getString("date").substring(0, 16), "text", c.getString("text"),
                    "username", u != null ? u.optString("display_name", u.optString("username")) : c.optString("author"));
            if (woo && c.has("rating")) o.put("rating", c.getString("rating"));
            r.put(o);
        }
        return r;
    }

    private JSONObject insertComment(Map<String, String> q, JSONObject u) throws JSONException {
        String id = p(q, "postId"), text = p(q, "comment"), rating = p(q, "rating");
        JSONObject post = byId(posts, id), product = byId(products, id);
        if (u == null) return obj("status", "false", "msg", "برای نوشتن دیدگاه وارد حساب خود شوید");
        if (post == null && product == null || text.length() < 2
                || (post != null ? !post.optBoolean("comments_open", true) : !product.optBoolean("reviews", true)))
            return obj("status", "false", "msg", "دیدگاه پذیرفته نشد");
        JSONObject rr = seed.getJSONObject("review_rating");
        if (product != null && rr.optString("rating_required").equals("yes") && num(rating, 0) < 1)
            return obj("status", "false", "msg", "امتیاز را انتخاب کنید");
        // The comment is stored and shown at once, with every <, > and & escaped, so no tag
        // survives. WordPress keeps the tags its comment filter allows and refuses the same
        // comment posted twice, while here duplicates are stored.
        JSONObject c = obj("id", "" + (++lastId), "post", id, "user", u.getString("id"), "date", now(),
                "text", text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        if (product != null && num(rating, 0) > 0) c.put("rating", "" + Math.min(5, num(rating, 0)));
        comments.put(c);
        return obj("status", "true");
    }

    // ---- accounts

    private JSONObject loginWithEmail(Map<String, String> q) throws JSONException {
        JSONObject u = byName(p(q, "username"));
        if (u == null) return fail("کاربری با این نام کاربری یا ایمیل پیدا نشد");
        String pass = q.getOrDefault("password", "");
        if (pass.isEmpty() || !pass.equals(u.optString("password"))) return fail("رمز عبور نادرست است");
        return obj("state", "true", "userId", u.getString("id"), "email", u.optString("email"));
    }

    private JSONObject sendSms(String number) throws JSONException {
        if (!number.matches("\\d{9,11}")) return fail("شماره موبایل معتبر نیست");
        String code = "" + (1000 + random.nextInt(9000));
        smsCodes.put(number, code);
        System.out.println("[demo-site sms] code for " + number + ": " + code);
        return obj("state", "true", "exist", "" + (byPhone(number) != null));
    }

    private boolean codeOk(String number, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(number));
    }

    private JSONObject loginUser(String number, String code) throws JSONException {
        if (!codeOk(number, code)) return fail("کد تایید نادرست است");
        JSONObject u = byPhone(number);
        if (u == null) return fail("کاربری با این شماره ثبت نشده است");
        smsCodes.remove(number);
        return obj("state", "true", "userId", u.getString("id"));
    }

    /** Sign-up by SMS (username = the number, a code, password "") or by e-mail (username, email, password). */
    private JSONObject registerUser(Map<String, String> q) throws JSONException {
        String name = p(q, "username"), code = p(q, "code"), email = p(q, "email"), pass = q.getOrDefault("password", "");
        if (!code.isEmpty()) {
            if (!codeOk(name, code)) return fail("کد تایید نادرست است");
            if (byPhone(name) != null || byName(name) != null) return fail("این شماره پیش‌تر ثبت شده است");
            smsCodes.remove(name);
            email = "";
        } else {
            if (name.isEmpty()) return fail("نام کاربری را وارد کنید");
            if (byName(name) != null) return fail("این نام کاربری پیش‌تر گرفته شده است");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("ایمیل معتبر نیست");
            if (byName(email) != null) return fail("این ایمیل پیش‌تر ثبت شده است");
            if (pass.length() < 6) return fail("رمز عبور باید دست‌کم ۶ نویسه باشد");
        }
        JSONObject u = obj("id", "" + (++lastId), "username", name, "email", email, "phone", code.isEmpty() ? "" : name,
                "password", code.isEmpty() ? pass : "", "name", "", "family", "", "display_name", name, "wallet", "0");
        users.put(u);
        return obj("state", "true", "userId", u.getString("id"), "email", email);
    }

    private JSONObject setProfile(Map<String, String> q, JSONObject u) throws JSONException {
        String email = p(q, "email");
        if (u == null) return obj("status", "false");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return obj("status", "false", "msg", "ایمیل معتبر نیست");
        JSONObject other = byName(email);
        if (!email.isEmpty() && other != null && other != u) return obj("status", "false", "msg", "این ایمیل پیش‌تر ثبت شده است");
        // Every field may be left empty here, even the e-mail, whereas WooCommerce's account form
        // requires first name, last name, display name and e-mail. An empty display name falls
        // back to the user name.
        u.put("name", p(q, "name")).put("family", p(q, "family")).put("email", email)
                .put("display_name", p(q, "display_name").isEmpty() ? u.getString("username") : p(q, "display_name"));
        return obj("status", "true");
    }

    /**
     * Billing and shipping both keep these ten fields; WooCommerce's addresses also hold a
     * country, and its shipping address has no e-mail.
     */
    private static final String[] ADDRESS = {"first_name", "last_name", "company", "address_1", "address_2", "city", "state", "postcode", "phone", "email"};

    private JSONObject address(JSONObject u, String type) throws JSONException {
        if (u == null || !type.equals("billing") && !type.equals("shipping")) return obj("status", "false");
        JSONObject a = u.optJSONObject(type), r = new JSONObject();
        for (String k : ADDRESS) r.put(k, a == null ? "" : a.optString(k));
        if (type.equals("billing") && r.getString("email").isEmpty()) r.put("email", u.optString("email"));
        return r;
    }

    private JSONObject setAddress(JSONObject u, JSONObject j) throws JSONException {
        String type = j.optString("type");
        if (u == null || !type.equals("billing") && !type.equals("shipping")) return obj("status", "false");
        JSONObject a = new JSONObject();
        for (String k : ADDRESS) a.put(k, j.optString(k).trim());
        u.put(type, a);
        return obj("status", "true");
    }

    // ---- orders, payment, downloads

    private JSONArray userOrders(JSONObject u) throws JSONException {
        JSONArray r = new JSONArray();
        for (int i = orders.length() - 1; u != null && i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if (!o.getString("user").equals(u.getString("id"))) continue;
            JSONArray items = new JSONArray();
            boolean downloadable = false;
            for (int j = 0; j < o.getJSONArray("items").length(); j++) {
                JSONObject it = o.getJSONArray("items").getJSONObject(j), pr = byId(products, it.getString("product"));
                downloadable |= arr(pr, "downloads").length() > 0;
                items.put(obj("name", lineName(it, pr), "count", it.getString("qty"),
                        "price", "" + num(it.getString("price"), 0) * num(it.getString("qty"), 0), "image", pr.optString("image")));
            }
            r.put(obj("order_id", o.getString("id"), "order_name", "سفارش شماره " + o.getString("id"), "total", "" + total(o),
                    "status", o.getString("status"), "is_downloadable", "" + downloadable, "items", items));
        }
        return r;
    }

    private static String lineName(JSONObject it, JSONObject pr) throws JSONException {
        JSONObject v = byId(arr(pr, "variations"), it.optString("variation"));
        if (v == null) return pr.getString("title");
        StringBuilder s = new StringBuilder(pr.getString("title"));
        JSONObject at = v.getJSONObject("attrs");
        for (Iterator<String> k = at.keys(); k.hasNext(); ) {
            String key = k.next();
            s.append(" - ").append(key.replace("pa_", "")).append(':').append(at.getString(key));
        }
        return s.toString();
    }

    /**
     * The total is only the sum of price × quantity over the items, e.g. 2 × 15000 + 1 × 8000 =
     * 38000; WooCommerce's order total also adds shipping, fees and tax, none of which exist here.
     */
    private static long total(JSONObject o) throws JSONException {
        long t = 0;
        for (int j = 0; j < o.getJSONArray("items").length(); j++) {
            JSONObject it = o.getJSONArray("items").getJSONObject(j);
            t += num(it.getString("price"), 0) * num(it.getString("qty"), 0);
        }
        return t;
    }

    private JSONArray downloads(JSONObject u) throws JSONException {
        JSONArray r = new JSONArray();
        for (int i = 0; u != null && i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            String st = o.getString("status");
            if (!o.getString("user").equals(u.getString("id")) || !st.equals("completed") && !st.equals("processing")) continue;
            for (int j = 0; j < o.getJSONArray("items").length(); j++) {
                JSONObject pr = byId(products, o.getJSONArray("items").getJSONObject(j).getString("product"));
                JSONArray d = arr(pr, "downloads");
                for (int k = 0; k < d.length(); k++)
                    r.put(obj("download_name", d.getJSONObject(k).getString("name"), "product_name", pr.getString("title"),
                            "product_id", pr.getString("id"), "url", root + "download?order=" + o.getString("id")
                                    + "&file=" + enc(d.getJSONObject(k).getString("file"))));
            }
        }
        return r;
    }

    /** The file of a download link, if the order is paid and holds a product with that file. */
    private String download(Map<String, String> q) throws JSONException {
        JSONObject o = byId(orders, p(q, "order"));
        if (o == null || !o.getString("status").equals("completed") && !o.getString("status").equals("processing")) return null;
        for (int j = 0; j < o.getJSONArray("items").length(); j++) {
            JSONObject pr = byId(products, o.getJSONArray("items").getJSONObject(j).getString("product"));
            JSONArray d = arr(pr, "downloads");
            for (int k = 0; k < d.length(); k++)
                if (d.getJSONObject(k).getString("file").equals(p(q, "file")))
                    return "Stand-in file " + p(q, "file") + " of product " + pr.getString("id") + ", order " + o.getString("id") + "\n";
        }
        return null;
    }

    /** CheckoutApp?ids=<std base64 of [{id,quantity[,variation_slug,variation_id]}]>&&userId=<id or 0>: a pending order. */
    private String checkout(Map<String, String> q) throws JSONException {
        String uid = p(q, "userId");
        JSONObject u = user(uid);
        if (u == null && !(uid.equals("0") && seed.getJSONObject("settings").optString("guest_checkout").equals("yes")))
            return "<p>برای ثبت سفارش وارد حساب خود شوید.</p>";
        JSONArray lines;
        try {
            lines = new JSONArray(new String(Base64.getMimeDecoder().decode(p(q, "ids").replace(' ', '+')), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return "<p>سبد خرید نامعتبر است.</p>";
        }
        JSONArray items = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i), pr = byId(products, l.optString("id"));
            long qty = num(l.optString("quantity"), 0);
            if (pr == null || qty < 1) return "<p>محصول " + l.optString("id") + " پیدا نشد.</p>";
            JSONObject it = obj("product", pr.getString("id"), "qty", "" + qty);
            if (arr(pr, "variations").length() > 0) {
                JSONObject v = byId(arr(pr, "variations"), l.optString("variation_id"));
                if (v == null || !v.optBoolean("in_stock")) return "<p>گزینه انتخاب‌شده از «" + pr.getString("title") + "» موجود نیست.</p>";
                it.put("variation", v.getString("id")).put("price", "" + charged(v));
            } else {
                if (!pr.optBoolean("in_stock")) return "<p>«" + pr.getString("title") + "» موجود نیست.</p>";
                it.put("price", "" + charged(pr));
            }
            items.put(it);
        }
        if (items.length() == 0) return "<p>سبد خرید خالی است.</p>";
        JSONObject o = obj("id", "" + (++lastId), "user", u == null ? "0" : uid, "status", "pending", "date", now(), "items", items);
        orders.put(o);
        StringBuilder s = new StringBuilder("<h3>سفارش شماره " + o.getString("id") + " ثبت شد</h3><ul>");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            s.append("<li>").append(lineName(it, byId(products, it.getString("product")))).append(" × ").append(it.getString("qty"))
                    .append(": ").append(it.getString("price")).append("</li>");
        }
        return s.append("</ul><p>مبلغ کل: ").append(total(o)).append(' ').append(currency()).append("</p><p><a href=\"")
                .append(root).append("pay?order=").append(o.getString("id")).append("\">پرداخت</a></p>").toString();
    }

    /** The payment gateway stand-in: nothing is paid, the order stays pending. */
    private String payPage(Map<String, String> q) throws JSONException {
        JSONObject o = byId(orders, p(q, "order"));
        if (o == null) return "<p>سفارش پیدا نشد.</p>";
        return "<h3>پرداخت سفارش شماره " + o.getString("id") + "</h3><p>مبلغ: " + total(o) + " " + currency()
                + "</p><p>درگاه پرداخت در دسترس نیست؛ پرداخت انجام نشد و سفارش در وضعیت «" + o.getString("status") + "» ماند.</p>";
    }

    /** The my-account pages the app opens: the wallet (view, top-up: unpaid) and the lost-password form. */
    private String accountPage(Map<String, String> q) {
        String ref = p(q, "ref");
        // This page has no form and sends no mail, unlike WooCommerce's lost-password page, which
        // asks for a user name or e-mail and mails a reset link.
        if (ref.equals("lost-password"))
            return "<h3>بازیابی رمز عبور</h3><p>نام کاربری یا ایمیل خود را وارد کنید تا پیوند بازیابی فرستاده شود.</p>";
        JSONObject u = user(p(q, "verify-token-xda"));
        if (u == null) return "<p>برای دیدن کیف پول وارد حساب خود شوید.</p>";
        String balance = "<p>موجودی کیف پول: " + u.optString("wallet", "0") + " " + currency() + "</p>";
        if (ref.equals("add")) return "<h3>افزایش موجودی</h3>" + balance + "<p>درگاه پرداخت در دسترس نیست؛ موجودی افزایش نیافت.</p>";
        return "<h3>کیف پول</h3>" + balance;
    }

    // ---- helpers

    private String currency() {
        return seed.optJSONObject("settings").optString("currency");
    }

    private JSONObject user(String id) {
        return id.isEmpty() ? null : byId(users, id);
    }

    /** A user by user name or e-mail. */
    private JSONObject byName(String s) {
        for (int i = 0; !s.isEmpty() && i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (s.equalsIgnoreCase(u.optString("username")) || s.equalsIgnoreCase(u.optString("email"))) return u;
        }
        return null;
    }

    /** A user by phone number; the leading 0 is optional (digits_sync sends the number without it). */
    private JSONObject byPhone(String number) {
        String n = number.replaceFirst("^0", "");
        for (int i = 0; !n.isEmpty() && i < users.length(); i++)
            if (n.equals(users.optJSONObject(i).optString("phone").replaceFirst("^0", ""))) return users.optJSONObject(i);
        return null;
    }

    private static JSONObject byId(JSONArray a, String id) {
        for (int i = 0; a != null && i < a.length(); i++)
            if (a.optJSONObject(i).optString("id").equals(id)) return a.optJSONObject(i);
        return null;
    }

    private static JSONArray typed(JSONArray a, String type) throws JSONException {
        for (int i = 0; i < a.length(); i++) a.getJSONObject(i).put("post_type", type);
        return a;
    }

    private static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o == null ? null : o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static String join(JSONArray a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; a != null && i < a.length(); i++) s.append(i > 0 ? "," : "").append(a.optString(i));
        return s.toString();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject fail(String msg) throws JSONException {
        return obj("state", "false", "msg", msg);
    }

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static long num(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String now() {
        return dateFormat.format(new Date());
    }

    /** WordPress's human_time_diff with " ago", in Persian. */
    private String ago(String date) {
        try {
            // Each unit is floored, so 90 seconds gives 1 minute and 47 hours gives 1 day, where
            // WordPress's human_time_diff rounds to 2 minutes and 2 days. A date in the future
            // gives 1 second here, while WordPress measures the distance either way.
            long s = Math.max(1, (System.currentTimeMillis() - dateFormat.parse(date).getTime()) / 1000);
            String[] unit = {"ثانیه", "دقیقه", "ساعت", "روز", "هفته", "ماه", "سال"};
            long[] size = {1, 60, 3600, 86400, 604800, 2592000, 31536000};
            int i = size.length - 1;
            while (i > 0 && s < size[i]) i--;
            return s / size[i] + " " + unit[i] + " پیش";
        } catch (ParseException e) {
            return "";
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        String page = "<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"utf-8\"><title>demo site</title></head><body>"
                + body + "</body></html>";
        send(ex, 200, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
