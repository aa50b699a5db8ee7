/*
 * Stands in for the publisher's server (not rebuilt here): a small working JSON server for the
 * CedarKiosk app and its tests, on com.sun.net.httpserver with Gson. It reads the catalogue, the
 * accounts and the purchases from stubs/server/data/kiosk.json, keeps them in memory, and serves
 * that folder's placeholder covers and issue PDF under /files/. Answers use the envelope
 * {"Identity":1,"Msg":"","Data":"<JSON text>"}; a refusal is Identity 0 with a Msg. Billing is a
 * stand-in: the payment response answers unpaid unless test code calls setBillingPaid(true); test
 * code may also take it down (setDown(true): every request answered 503).
 * Run alone from the project root:
 *   java -cp target/test-classes:<gson jar> com.selnenia.kioskserver.KioskServer [port] [dataDir]
 */
package com.selnenia.kioskserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class KioskServer implements HttpHandler {

    private static final long DAY = 86400000L;
    private static final String[] PROFILE = {"FirstName", "LastName", "MobileNumber", "Email", "Password"};

    private static final String CONTROL = "com.selnenia.kioskserver.control";
    private static KioskServer sInstance;

    private final Gson mGson = new Gson();
    private final Path mDataDir;
    private final String mBase;
    private boolean mBillingPaid;
    private volatile boolean mDown;
    private long mNextId;

    // State read from the data file; the maps index issues and subscriptions by id.
    private JsonObject mData, mPack;
    private final List<JsonObject> mUsers = new ArrayList<>(), mBuys = new ArrayList<>();
    private final Map<Long, JsonObject> mIssues = new HashMap<>(), mIssuePub = new HashMap<>(),
            mSubs = new HashMap<>(), mSubPub = new HashMap<>(), mPubs = new LinkedHashMap<>();

    /** A refusal: answered as Identity 0 with this message. */
    static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private KioskServer(int port, Path dataDir) {
        mDataDir = dataDir;
        mBase = "http://localhost:" + port;
        load();
    }

    /**
     * Starts the server once per JVM; later calls return the same instance. Robolectric may load
     * this class once per sandbox: only the first copy serves, and reset, setBillingPaid and
     * setDown of any copy reach it through a control kept in the system properties.
     */
    public static synchronized KioskServer start(int port, Path dataDir) {
        if (sInstance == null) {
            sInstance = new KioskServer(port, dataDir);
            if (!System.getProperties().containsKey(CONTROL)) {
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
                    http.createContext("/", sInstance);
                    http.start();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                System.getProperties().put(CONTROL, (Consumer<String>) sInstance::control);
            }
        }
        return sInstance;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Publisher's server stand-in on http://localhost:" + port);
    }

    /** For tests: makes the billing stand-in answer paid (true) or unpaid (false, the default). */
    public void setBillingPaid(boolean paid) {
        control().accept(paid ? "paid" : "unpaid");
    }

    /** For tests: while down (true), every request is answered 503, as by a server out of service. */
    public void setDown(boolean down) {
        control().accept(down ? "down" : "up");
    }

    /**
     * For tests: brings catalogue, accounts and purchases back to the data file's, billing unpaid,
     * server up.
     */
    public void reset() {
        control().accept("reset");
    }

    @SuppressWarnings("unchecked")
    private static Consumer<String> control() {
        return (Consumer<String>) System.getProperties().get(CONTROL);
    }

    private synchronized void control(String command) {
        if (command.equals("reset")) load();
        else if (command.endsWith("paid")) mBillingPaid = command.equals("paid");
        else mDown = command.equals("down");
    }

    private void load() {
        try {
            mData = JsonParser.parseString(Files.readString(mDataDir.resolve("kiosk.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mBillingPaid = false;
        mDown = false;
        mPubs.clear();
        mNextId = 100;
        mPack = mData.getAsJsonObject("Package");
        mUsers.clear();
        mData.getAsJsonArray("Users").forEach(e -> mUsers.add(e.getAsJsonObject()));
        mBuys.clear();
        mData.getAsJsonArray("Purchases").forEach(e -> mBuys.add(e.getAsJsonObject()));
        for (JsonObject b : mBuys) b.addProperty("Identity", mNextId++);
        // Index the catalogue and turn /files/ paths into this server's addresses.
        for (JsonElement pe : mData.getAsJsonArray("Publications")) {
            JsonObject pub = pe.getAsJsonObject();
            mPubs.put(id(pub), pub);
            pub.addProperty("DefaultImage", mBase + str(pub, "DefaultImage"));
            for (JsonElement se : pub.getAsJsonArray("Subscriptions")) {
                mSubs.put(id(se.getAsJsonObject()), se.getAsJsonObject());
                mSubPub.put(id(se.getAsJsonObject()), pub);
            }
            for (JsonElement ie : pub.getAsJsonArray("Issues")) {
                JsonObject issue = ie.getAsJsonObject();
                issue.addProperty("IssueImage", mBase + str(issue, "IssueImage"));
                issue.addProperty("IssueLink", mBase + str(issue, "IssueLink"));
                mIssues.put(id(issue), issue);
                mIssuePub.put(id(issue), pub);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (mDown) {
            send(ex, 503, "text/plain", "Service unavailable".getBytes(UTF_8));
            return;
        }
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Placeholder covers and PDFs.
        Path file = mDataDir.resolve(name);
        if (path.startsWith("/files/") && name.matches("[\\w.-]+\\.(png|pdf)") && Files.isRegularFile(file)) {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "application/pdf", Files.readAllBytes(file));
            return;
        }
        if (!path.startsWith("/api/")) {
            send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            return;
        }
        Map<String, String> p = params(ex);
        JsonObject env = new JsonObject();
        synchronized (this) {
            try {
                // The payment page is the only HTML answer.
                if (name.equals("PurchaseItem") && ex.getRequestMethod().equals("GET")) {
                    send(ex, 200, "text/html; charset=utf-8", paymentPage(p).getBytes(UTF_8));
                    return;
                }
                Object data = api(name, p);
                env.addProperty("Identity", 1);
                env.addProperty("Msg", "");
                if (data != null) env.addProperty("Data", mGson.toJson(data));
            } catch (RuntimeException e) {
                env.addProperty("Identity", 0);
                env.addProperty("Msg", e instanceof Refusal ? e.getMessage() : "Bad request: " + e);
            }
        }
        send(ex, 200, "application/json; charset=utf-8", mGson.toJson(env).getBytes(UTF_8));
    }

    /** Runs one API call; returns the result for Data, or null for none. */
    private Object api(String name, Map<String, String> p) {
        switch (name) {
            case "Login": {
                JsonObject user = userByEmail(p.get("Email"));
                if (user == null || !str(user, "Password").equals(p.get("Password")))
                    throw new Refusal("Wrong email or password");
                JsonObject profile = new JsonObject();
                for (String key : new String[]{"Identity", "FirstName", "LastName", "MobileNumber"})
                    profile.add(key, user.get(key));
                return profile;
            }
            case "Register": {
                if (empty(p.get("Email")) || empty(p.get("Password")))
                    throw new Refusal("Email and password are required");
                if (userByEmail(p.get("Email")) != null)
                    throw new Refusal("This email is already registered");
                JsonObject user = new JsonObject();
                user.addProperty("Identity", mNextId++);
                for (String key : PROFILE) user.addProperty(key, p.get(key));
                mUsers.add(user);
                return id(user);
            }
            case "EditProfile": {
                JsonObject user = user(opt(p, "UserId"));
                JsonObject other = userByEmail(p.get("Email"));
                if (other != null && other != user) throw new Refusal("This email is already registered");
                for (String key : PROFILE) if (!empty(p.get(key))) user.addProperty(key, p.get(key));
                return null;
            }
            case "GetCategories":
                return mData.get("Categories");
            case "GetPublications":
            case "Search":
            case "GetPurchasedPublications": {
                // Publications of a category, matching a name, or holding an issue the user owns.
                JsonArray list = new JsonArray();
                String query = p.getOrDefault("query", "").trim().toLowerCase();
                for (JsonObject pub : mPubs.values()) {
                    boolean match = name.equals("GetPublications") ? num(p, "categoryId") == l(pub, "CategoryId")
                            : name.equals("Search") ? str(pub, "Name").toLowerCase().contains(query)
                            : pub.getAsJsonArray("Issues").asList().stream()
                                    .anyMatch(e -> owns(opt(p, "userId"), id(e.getAsJsonObject())));
                    if (match) list.add(publication(pub));
                }
                return list;
            }
            case "GetPublication":
            case "GetPurchasedIssues": {
                JsonObject pub = mPubs.get(num(p, "publicationId"));
                if (pub == null) throw new Refusal("Unknown publication");
                long user = opt(p, "userId");
                JsonArray issues = new JsonArray();
                for (JsonElement ie : pub.getAsJsonArray("Issues")) {
                    long issueId = id(ie.getAsJsonObject());
                    if (name.equals("GetPublication") || owns(user, issueId)) issues.add(issue(issueId, user));
                }
                if (name.equals("GetPurchasedIssues")) return issues;
                JsonObject info = new JsonObject();
                info.add("Subscriptions", pub.get("Subscriptions"));
                info.add("Issues", issues);
                return info;
            }
            case "GetPackage":
                return pack(opt(p, "userId"));
            case "IncludeItem":
                return include(p);
            case "PurchaseItem": {
                // Free issues only; the others go through the payment page.
                long user = id(user(opt(p, "userId")));
                List<JsonObject> items = items(p);
                for (JsonObject item : items)
                    if (l(item, "itemType") != 1 || price(item) != 0)
                        throw new Refusal("Paid items need the payment page");
                List<Long> ids = new ArrayList<>();
                for (JsonObject item : items)
                    if (!owns(user, l(item, "itemId"))) ids.add(record(user, 1, l(item, "itemId"), null, null));
                return ids.toString();
            }
            case "PaymentResponse": {
                if (!mBillingPaid) throw new Refusal("Payment was not completed");
                long user = id(user(opt(p, "userId")));
                List<JsonObject> items = items(p);
                for (JsonObject item : items) price(item);
                for (JsonObject item : items)
                    record(user, (int) l(item, "itemType"), l(item, "itemId"),
                            item.has("metaIssueId") ? l(item, "metaIssueId") : null, null);
                return null;
            }
            default:
                throw new Refusal("Unknown call " + name);
        }
    }

    /** The HTML payment page: the items with their prices and a link to the payment response. */
    private String paymentPage(Map<String, String> p) {
        StringBuilder html = new StringBuilder("<html><head><title>Payment</title></head><body><h1>Payment</h1>");
        try {
            List<JsonObject> items = items(p);
            html.append("<ul>");
            for (JsonObject item : items) html.append("<li>").append(label(item)).append("</li>");
            String href = mBase + "/api/PaymentResponse?userId=" + num(p, "userId")
                    + "&purchasedItems=" + URLEncoder.encode(p.get("purchasedItems"), UTF_8);
            html.append("</ul><a id=\"pay\" href=\"").append(href).append("\">Pay</a>");
        } catch (RuntimeException e) {
            html.append("<p>").append(e instanceof Refusal ? e.getMessage() : "Bad request").append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** Adds an issue (1) or a subscription issue (2) to the user's bought package; 0 when refused. */
    private long include(Map<String, String> p) {
        long user = num(p, "userId"), item = num(p, "itemId");
        int type = (int) num(p, "itemType");
        JsonObject bought = bought(user);
        if (bought == null || !p.containsKey("purchasedPackageId") || num(p, "purchasedPackageId") != id(bought)
                || remainingDays(bought) <= 0 || remaining(bought, type) <= 0) return 0;
        long issueId = type == 2 && p.containsKey("metaIssueId") ? num(p, "metaIssueId") : item;
        boolean allowed = type == 1 ? has(mPack, "SingleIssues", issueId)
                : type == 2 && has(mPack, "SubscriptionIssues", issueId) && item == firstSub(issueId);
        if (!allowed || owns(user, issueId)) return 0;
        return record(user, type, item, type == 2 ? issueId : null, id(bought));
    }

    /** The package with its issues, marked for the user. */
    private JsonObject pack(long user) {
        JsonObject pk = mPack.deepCopy(), bought = bought(user);
        pk.addProperty("Purchased", bought != null ? 1 : 0);
        if (bought != null) {
            pk.addProperty("PurchasedPackageID", id(bought));
            pk.addProperty("RemainingDuration", remainingDays(bought));
        }
        pk.addProperty("RemainingIssuePurchases", remaining(bought, 1));
        pk.addProperty("RemainingSubscriptions", remaining(bought, 2));
        for (String list : new String[]{"SingleIssues", "SubscriptionIssues"}) {
            JsonArray issues = new JsonArray();
            for (JsonElement e : mPack.getAsJsonArray(list)) {
                long issueId = e.getAsLong();
                JsonObject issue = mIssues.get(issueId).deepCopy();
                issue.addProperty("IssueType", (int) l(mIssuePub.get(issueId), "IssueType"));
                issue.addProperty("Purchased", owns(user, issueId) ? 1 : 0);
                if (list.equals("SubscriptionIssues")) {
                    issue.addProperty("SubscriptionId", firstSub(issueId));
                    issue.add("SubscriptionDuration", mSubs.get(firstSub(issueId)).get("Duration"));
                }
                issues.add(issue);
            }
            pk.remove(list);
            pk.add(list.equals("SingleIssues") ? "SingleIssuePurchases" : "SubscriptionIssue", issues);
        }
        return pk;
    }

    /** An issue marked Purchased for the user, with the package info. */
    private JsonObject issue(long issueId, long user) {
        JsonObject issue = mIssues.get(issueId).deepCopy(), pk = mPack, bought = bought(user), info = new JsonObject();
        issue.addProperty("Purchased", owns(user, issueId) ? 1 : 0);
        info.add("PackageId", pk.get("Identity"));
        if (bought != null) info.addProperty("PurchasedPackageID", id(bought));
        info.addProperty("PackagePurchased", bought != null ? 1 : 0);
        info.addProperty("PackageIssuePurchase", has(pk, "SingleIssues", issueId));
        info.addProperty("PackageSubscriptionPurchase", has(pk, "SubscriptionIssues", issueId));
        if (has(pk, "SubscriptionIssues", issueId)) info.addProperty("PackageSubscriptionId", firstSub(issueId));
        info.add("PackagePrice", pk.get("Price"));
        info.add("PackageCurrency", pk.get("Currency"));
        info.addProperty("PackageRemainingIssues", remaining(bought, 1));
        info.addProperty("PackageRemainingSubscriptions", remaining(bought, 2));
        issue.add("Package", info);
        return issue;
    }

    /** True when the user bought the issue, alone or through a subscription covering its date. */
    private boolean owns(long user, long issueId) {
        for (JsonObject b : mBuys) {
            if (l(b, "UserId") != user) continue;
            int type = (int) l(b, "ItemType");
            long item = l(b, "ItemId");
            if (type == 1 && item == issueId) return true;
            if (type == 2 && mSubPub.get(item) == mIssuePub.get(issueId)) {
                long from = date(l(b, "MetaIssueId")), at = date(issueId);
                if (at >= from && at < from + l(mSubs.get(item), "Duration") * DAY) return true;
            }
        }
        return false;
    }

    /** The user's latest package purchase, or null. */
    private JsonObject bought(long user) {
        JsonObject found = null;
        for (JsonObject b : mBuys) if (l(b, "UserId") == user && l(b, "ItemType") == 3) found = b;
        return found;
    }

    /** Issue purchases (1) or subscriptions (2) left in a bought package; the totals when none. */
    private int remaining(JsonObject bought, int type) {
        int left = (int) l(mPack, type == 1 ? "NbIssuePurchases" : "NbSubscriptions");
        if (bought != null)
            for (JsonObject b : mBuys)
                if (b.has("PurchasedPackageId") && l(b, "PurchasedPackageId") == id(bought)
                        && l(b, "ItemType") == type) left--;
        return left;
    }

    private long remainingDays(JsonObject bought) {
        long used = (System.currentTimeMillis() - l(bought, "Time")) / DAY;
        return l(mPack, "Duration") - used;
    }

    /** Records a purchase and returns its new id. */
    private long record(long user, int type, long item, Long metaIssueId, Long packageId) {
        JsonObject b = new JsonObject();
        b.addProperty("Identity", mNextId++);
        b.addProperty("UserId", user);
        b.addProperty("ItemType", type);
        b.addProperty("ItemId", item);
        if (metaIssueId != null) b.addProperty("MetaIssueId", metaIssueId);
        if (packageId != null) b.addProperty("PurchasedPackageId", packageId);
        b.addProperty("Time", System.currentTimeMillis());
        mBuys.add(b);
        return id(b);
    }

    /** An item's price; refuses unknown items, issues sold only by subscription, and mismatched issues. */
    private double price(JsonObject item) {
        long id = l(item, "itemId");
        switch ((int) l(item, "itemType")) {
            case 1:
                JsonObject pub = mIssuePub.get(id);
                if (pub == null || !pub.get("AllowIssuePurchase").getAsBoolean())
                    throw new Refusal("This issue can't be bought alone");
                return pub.get("IssuePrice").getAsDouble();
            case 2:
                long meta = item.has("metaIssueId") ? l(item, "metaIssueId") : 0;
                if (mSubPub.get(id) == null || mSubPub.get(id) != mIssuePub.get(meta))
                    throw new Refusal("Unknown subscription");
                return mSubs.get(id).get("Price").getAsDouble();
            case 3:
                if (id != id(mPack)) throw new Refusal("Unknown package");
                return mPack.get("Price").getAsDouble();
        }
        throw new Refusal("Unknown item type");
    }

    /** An item's line on the payment page, e.g. "World Weekly 22: 2.99 USD". */
    private String label(JsonObject item) {
        double price = price(item);
        long id = l(item, "itemId");
        int type = (int) l(item, "itemType");
        JsonObject pk = mPack, pub = type == 1 ? mIssuePub.get(id) : mSubPub.get(id);
        String name = type == 1 ? str(mIssues.get(id), "IssueName") : type == 3 ? str(pk, "Name")
                : str(pub, "Name") + ", " + mSubs.get(id).get("Duration") + " days from "
                + str(mIssues.get(l(item, "metaIssueId")), "IssueName");
        return name + ": " + price + " " + str(type == 3 ? pk : pub, "Currency");
    }

    // Small helpers.

    private JsonObject publication(JsonObject pub) {
        JsonObject out = pub.deepCopy();
        for (String key : new String[]{"CategoryId", "Subscriptions", "Issues"}) out.remove(key);
        return out;
    }

    private long firstSub(long issueId) {
        return id(mIssuePub.get(issueId).getAsJsonArray("Subscriptions").get(0).getAsJsonObject());
    }

    private long date(long issueId) {
        return Long.parseLong(str(mIssues.get(issueId), "DatePublished").replaceAll("\\D+", ""));
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject u : mUsers) if (str(u, "Email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private JsonObject user(long id) {
        for (JsonObject u : mUsers) if (id(u) == id) return u;
        throw new Refusal("Please log in first");
    }

    private static boolean has(JsonObject o, String list, long id) {
        for (JsonElement e : o.getAsJsonArray(list)) if (e.getAsLong() == id) return true;
        return false;
    }

    private static long id(JsonObject o) {
        return l(o, "Identity");
    }

    private static long l(JsonObject o, String key) {
        return o.get(key).getAsLong();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isBlank();
    }

    private static List<JsonObject> items(Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        JsonParser.parseString(p.get("purchasedItems")).getAsJsonArray().forEach(e -> items.add(e.getAsJsonObject()));
        return items;
    }

    private static long num(Map<String, String> p, String key) {
        if (p.get(key) == null) throw new Refusal("Missing " + key);
        return Long.parseLong(p.get(key).trim());
    }

    private static long opt(Map<String, String> p, String key) {
        return p.containsKey(key) ? num(p, key) : 0;
    }

    /** Query and form parameters together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String part : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (part == null) continue;
            for (String pair : part.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) params.put(URLDecoder.decode(pair.substring(0, at), UTF_8),
                        URLDecoder.decode(pair.substring(at + 1), UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
