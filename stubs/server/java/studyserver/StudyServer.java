// Stand-in for the app's server (com.sylavex.study.resources), whose real one can't be had: a JDK HttpServer on
// 127.0.0.1 answering every request the app sends to its server, from data/*.json and the state below.
// Paid access stays in force: nobody is subscribed unless a test calls grantSubscription(...), a Java method only.
// Run: java -cp <classes> [-Dstudyserver.data=<dir>] studyserver.StudyServer [port]
package studyserver;

import static studyserver.Catalogue.map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.imageio.ImageIO;
import studyserver.Json.Obj;

/**
 * Answers the app's HTTP calls from in-memory state seeded from the Catalogue's user rows.
 * exchange reads the method, path, query and a form or JSON body into a Req. Then, under the
 * server's lock, dispatch runs the first route whose pattern matches "METHOD path", checking HTTP
 * Basic auth first where the route needs it. Handlers return an Obj, sent as JSON 200, or a Resp.
 * A Fail becomes its status and message, and any other error becomes 500. port, baseUrl and
 * hostUrl work only after start, since they read the bound HttpServer.
 */
public final class StudyServer {
    static final String SECURITY_TOKEN = "YOUR_SECURITY_TOKEN"; // the literal the app sends on sign-up
    static final Duration SUBSCRIPTION_LENGTH = Duration.ofDays(180), CODE_LIFE = Duration.ofMinutes(15);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final java.nio.charset.Charset UTF8 = java.nio.charset.StandardCharsets.UTF_8;

    private static final class User {
        String id, name, email, phone, salt, hash, picture, productId;
        final Map<String, String> bookmarks = new LinkedHashMap<>(); // question id -> note or null
    }

    private static final class Subscription {
        final String id, userId, productId;
        final Instant start;
        String device; // the md5 device id it is bound to, after its first download
        int moves;

        Subscription(String id, String userId, String productId, Instant start) { this.id = id; this.userId = userId; this.productId = productId; this.start = start; }

        boolean active() { return !start.isAfter(Instant.now()) && Instant.now().isBefore(start.plus(SUBSCRIPTION_LENGTH)); }
    }

    private static final class ResetCode {
        String code;
        Instant expires = Instant.now().plus(CODE_LIFE);
        int misses;
    }

    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException { // answered as {"message": ...} with this status
        final int status;

        Fail(int status, String message) { super(message); this.status = status; }
    }

    private static final class Resp { // a reply that is not JSON 200
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static final class Req {
        String method, path, body, authKey;
        Matcher match;
        User user;
        final Map<String, String> params = new HashMap<>();

        String arg() { return match.group(1); }

        String p(String key) { return params.get(key); }

        String need(String key) {
            if (p(key) == null || p(key).trim().isEmpty()) throw new Fail(400, key + " is required");
            return p(key).trim();
        }
    }

    private interface Handler { Object handle(Req r) throws IOException; }

    private static final class Route {
        final Pattern pattern; // "(?:METHODS) path", matched against "METHOD path"
        final boolean auth;
        final Handler handler;

        Route(Pattern pattern, boolean auth, Handler handler) { this.pattern = pattern; this.auth = auth; this.handler = handler; }
    }

    private final int requestedPort;
    private final Catalogue cat;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();     // by id
    private final Map<String, String> authKeys = new HashMap<>();      // auth key -> user id
    private final Map<String, ResetCode> resetCodes = new HashMap<>(); // user id -> code
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Map<String, Map<String, String>> installs = new LinkedHashMap<>(); // "user id|device id" -> form
    private final List<Map<String, String>> contactMessages = new ArrayList<>();
    private final List<String> mailLog = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int nextUserId, nextSubscriptionId = 900;
    private HttpServer http;
    private ExecutorService pool;

    public StudyServer(int port) { this(port, defaultDataDir()); }

    public StudyServer(int port, Path dataDir) {
        requestedPort = port;
        try {
            cat = new Catalogue(dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Obj row : cat.all("users")) {
            User u = addUser(row.s("id"), row.s("name"), row.s("email"), row.s("phone"), row.s("password"));
            u.picture = row.s("profile_picture");
            u.productId = row.s("product_id");
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
        }
        defineRoutes();
    }

    /** -Dstudyserver.data, else stubs/server/data under the working directory (the project root, as in Maven's tests). */
    static Path defaultDataDir() { return Paths.get(System.getProperty("studyserver.data", "stubs/server/data")); }

    // ---- life cycle and the Java API for tests

    public synchronized StudyServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 50);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.setExecutor(pool = Executors.newFixedThreadPool(4, run -> {
            Thread t = new Thread(run, "studyserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    public synchronized int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return hostUrl() + "/"; }

    /** The base URL without the trailing slash, for IMG, PIMG and the Retrofit endpoint (the app adds "/..."). */
    public String hostUrl() { return "http://127.0.0.1:" + port(); }

    /** Subscribes the user to the product from now on; returns the subscription id. */
    public String grantSubscription(String email, String productId) { return grantSubscription(email, productId, Instant.now()); }

    /** Subscribes the user to the product from {@code start}; it is active for 180 days from then, as the app reckons. */
    public synchronized String grantSubscription(String email, String productId, Instant start) {
        User u = userByEmail(email);
        if (u == null || cat.get("products", productId) == null) throw new IllegalArgumentException("no user " + email + " or product " + productId);
        subscriptions.add(new Subscription(String.valueOf(nextSubscriptionId++), u.id, productId, start));
        return subscriptions.get(subscriptions.size() - 1).id;
    }

    /** The mails "sent" (each also printed to System.out). */
    public synchronized List<String> mailLog() { return List.copyOf(mailLog); }

    /** Contact messages received: their form params (subject, message, email, user_id, device) plus id. */
    public synchronized List<Map<String, String>> contactMessages() { return copy(contactMessages); }

    /** Installs registered by mobileAppInstalls/add (one per user and device): their form params. */
    public synchronized List<Map<String, String>> appInstalls() { return copy(new ArrayList<>(installs.values())); }

    /** The user's synced bookmarks: question id -> note (null if none). */
    public synchronized Map<String, String> bookmarks(String email) {
        User u = userByEmail(email);
        return u == null ? Map.of() : new LinkedHashMap<>(u.bookmarks);
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> rows) { return rows.stream().map(LinkedHashMap::new).collect(Collectors.toList()); }

    public static void main(String[] args) throws InterruptedException {
        StudyServer server = new StudyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765).start();
        System.out.println("Study stand-in server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- routes

    private static Obj obj(Object... kv) { return Obj.of(kv); }

    private void on(String methods, String path, boolean auth, Handler h) { routes.add(new Route(Pattern.compile("(?:" + methods + ") " + path), auth, h)); }

    private void defineRoutes() {
        String id = "([^/]+)\\.json";
        on("POST", "users/add\\.json", false, this::signUp);
        on("POST", "users/login\\.json", false, r -> {
            User u = userByEmail(r.need("email"));
            if (u == null || !u.hash.equals(hash(u.salt, String.valueOf(r.p("password"))))) throw new Fail(401, "Wrong e-mail or password");
            return obj("user", signedIn(u));
        });
        on("POST", "users/forgot-password\\.json", false, this::forgotPassword);
        on("POST", "users/verify-otp\\.json", false, this::verifyCode);
        on("GET|POST", "users/me\\.json", true, r -> obj("user", userJson(r.user)));
        on("POST", "users/reset-password\\.json", true, r -> { // every other auth key of the user is revoked
            if (r.p("password") == null || r.p("password").trim().length() < 6)
                return obj("user", obj("status", false, "errors", obj("password", obj("minLength", "Use at least 6 characters"))));
            r.user.hash = hash(r.user.salt, r.p("password"));
            authKeys.values().removeIf(r.user.id::equals);
            return obj("user", obj("status", true, "id", r.user.id, "auth_token_plain_text", issueKey(r.user)));
        });
        on("POST", "users/mobileLogout\\.json", true, r -> obj("user", obj("logged_out", authKeys.remove(r.authKey) != null)));
        on("GET", "users/find\\.json", false, r -> obj("found", userByEmail(r.p("username")) != null)); // debug call, only logged
        on("POST", "mobileAppInstalls/add\\.json", true, this::appInstall);
        on("GET", "institutes\\.json", false, r -> // page 1 holds every institute
            obj("institutes", r.p("page") == null || r.p("page").equals("1") ? map(cat.all("institutes"), cat::institute) : List.of()));
        on("GET", "instituteCourses/findByInstitute/" + id, false, r ->
            obj("instituteCourses", map(cat.where("instituteCourses", "institute_id", found("institutes", r.arg()).s("id")), cat::instituteCourse)));
        on("GET", "products/findByInstituteCourse/" + id, false, r ->
            obj("products", map(cat.where("products", "institute_course_id", found("instituteCourses", r.arg()).s("id")), cat::product)));
        on("POST", "userProfiles/add\\.json", true, r -> { // institute_course_id follows from the product (the app may send "null")
            Obj p = cat.get("products", r.need("product_id"));
            if (p == null) return obj("userProfile", obj("saved", false, "errors", obj("product_id", obj("exists", "No such product"))));
            r.user.productId = p.s("id");
            return obj("userProfile", obj("saved", true, "user_id", r.user.id, "product_id", p.s("id"), "institute_course_id", p.get("institute_course_id")));
        });
        on("GET|POST", "products/view/" + id, false, r -> obj("product", cat.productView(found("products", r.arg()))));
        on("GET", "modules/listBySubject/" + id, true, r -> cat.modules(found("subjects", r.arg()),
            cat.questionsOfSubject(r.arg()).stream().filter(q -> r.user.bookmarks.containsKey(q.s("id"))).count()));
        on("GET", "books/listBySubject/" + id, true, r -> obj("books", map(cat.booksOf(found("subjects", r.arg()).s("id")), cat::book)));
        on("GET", "books/view/" + id, true, r -> obj("book", cat.bookView(found("books", r.arg()))));
        on("GET", "questionPapers/downloadSolved\\.json", true, this::downloadSolved);
        on("GET", "vivaAnswers/download/" + id, true, r -> {
            Obj device = verifyDevice(paid(r, found("subjects", r.arg())), deviceId(r));
            return obj("device", device, "vivaAnswers", deviceOk(device) ? map(cat.where("viva", "subject_id", r.arg()), cat::viva) : List.of());
        });
        on("GET", "questions/frequent/" + id, true, r -> {
            paid(r, found("subjects", r.arg()));
            return obj("questions", map(cat.questionsOfSubject(r.arg()), q -> obj("id", q.get("id"), "repetition_count", q.get("repetition"))));
        });
        on("GET", "bookmarks/important/" + id, true, r -> {
            paid(r, found("subjects", r.arg()));
            return obj("bookmarks", cat.questionsOfSubject(r.arg()).stream().filter(q -> q.flag("important"))
                .map(q -> obj("question_id", q.get("id"))).collect(Collectors.toList()));
        });
        on("POST", "bookmarks/set-bookmark/" + id, true, this::setBookmark);
        on("GET|POST", "question-papers/view-sample\\.json", true, this::viewSample);
        on("GET|POST", "questions/view-answer/" + id, true, r -> { // a sample's answer is free, any other needs a subscription
            Obj q = found("questions", r.arg()), p = cat.productOf(q);
            if (r.p("product_id") != null && !r.p("product_id").equals(p.s("id"))) throw new Fail(404, "Question not in product " + r.p("product_id"));
            if (!q.flag("sample")) paid(r, p);
            return obj("question", obj("id", q.get("id"), "answer", obj("id", "a" + q.get("id"), "content", q.get("answer"))));
        });
        on("GET", "subscriptions/check-device/" + id, true, r -> { // match is false once expired or bound to another device
            Subscription sub = ownSubscription(r);
            String device = deviceId(r);
            return obj("subscription", obj("id", sub.id, "match", sub.active() && (sub.device == null || sub.device.equals(device))));
        });
        on("GET", "subscriptions/update-device/" + id, true, r -> { // moves the subscription to this device, once
            Subscription sub = ownSubscription(r);
            String device = deviceId(r);
            boolean saved = sub.active() && (sub.device == null || sub.device.equals(device) || sub.moves++ == 0);
            if (saved) sub.device = device;
            return obj("subscription", obj("id", sub.id, "saved", saved));
        });
        on("GET", "subscriptions/refreshDownload/" + id, true, this::refreshDownload);
        on("GET", "subscriptions\\.json", true, r -> obj("subscriptions", List.of())); // Retrofit: the change-product sheet
        // adds these, unmerged, to the subscriptions the app stored from users/me; every grant here is in users/me already
        on("POST", "contactMessages/add\\.json", false, this::contactMessage);
        on("GET", "solved-question-papers/(.+)", false, this::buyPage);
        on("GET", "(papers/.+)\\.jpg", false, r -> image(cat.all("papers"), "url", "/" + r.arg() + ".pdf", "jpg", 600, 850));
        on("GET", "images/products/(.+)", false, r -> image(cat.all("products"), "image_url", r.arg(), "png", 200, 200));
        on("GET", "images/users/profile_pictures/(.+)", false, r -> image(cat.all("users"), "profile_picture", r.arg(), "png", 160, 160));
    }

    // ---- HTTP plumbing

    private void exchange(HttpExchange ex) {
        Resp resp;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceFirst("^/", "");
            r.body = new String(ex.getRequestBody().readAllBytes(), UTF8);
            parseForm(r.params, ex.getRequestURI().getRawQuery());
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).contains("json") && r.body.trim().startsWith("{"))
                ((Obj) Json.parse(r.body)).forEach((k, v) -> r.params.putIfAbsent(k, v == null ? null : v.toString()));
            else
                parseForm(r.params, r.body);
            synchronized (this) {
                resp = dispatch(ex.getRequestHeaders().getFirst("Authorization"), r);
            }
        } catch (Fail f) {
            resp = json(f.status, obj("message", f.getMessage()));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            resp = json(500, obj("message", "Server error: " + e));
        }
        System.out.println("[studyserver] " + r.method + " /" + r.path + " -> " + resp.status);
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            if (resp.status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"study\"");
            ex.sendResponseHeaders(resp.status, resp.body.length);
            ex.getResponseBody().write(resp.body);
        } catch (IOException e) {
            System.out.println("[studyserver] reply failed: " + e);
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(String authorization, Req r) throws IOException {
        for (Route route : routes) {
            if (!(r.match = route.pattern.matcher(r.method + " " + r.path)).matches()) continue;
            if (route.auth) authenticate(authorization, r);
            Object out = route.handler.handle(r);
            return out instanceof Resp ? (Resp) out : json(200, out);
        }
        throw new Fail(404, "No such endpoint: " + r.method + " /" + r.path);
    }

    private static void parseForm(Map<String, String> into, String text) {
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.putIfAbsent(decode(pair.substring(0, eq)).trim(), decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF8);
        } catch (IllegalArgumentException e) {
            return s; // a value the app sent unencoded
        }
    }

    private static Resp json(int status, Object body) { return new Resp(status, "application/json; charset=utf-8", Json.write(body).getBytes(UTF8)); }

    /** HTTP Basic: base64(user e-mail ":" auth key). */
    private void authenticate(String header, Req r) {
        String pair = "";
        try {
            if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF8);
        } catch (IllegalArgumentException e) { /* stays empty */ }
        int colon = pair.indexOf(':');
        r.authKey = pair.substring(colon + 1);
        r.user = colon < 0 ? null : users.get(authKeys.get(r.authKey));
        if (r.user == null || !r.user.email.equals(normEmail(pair.substring(0, colon)))) throw new Fail(401, "Unknown e-mail or auth key: sign in again");
    }

    private Obj found(String table, String id) {
        Obj row = cat.get(table, id);
        if (row == null) throw new Fail(404, "No such " + table + " " + id);
        return row;
    }

    // ---- accounts

    private static String normEmail(String email) { return email == null ? null : email.trim().toLowerCase(); }

    private User userByEmail(String email) { return users.values().stream().filter(u -> u.email.equals(normEmail(email))).findFirst().orElse(null); }

    private User addUser(String id, String name, String email, String phone, String password) {
        User u = new User();
        u.id = id;
        u.name = name.trim();
        u.email = normEmail(email);
        u.phone = phone;
        u.salt = token(8);
        u.hash = hash(u.salt, password);
        users.put(id, u);
        return u;
    }

    private static String hash(String salt, String password) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(UTF8), 10000, 256);
            return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private String issueKey(User u) {
        String key = token(16);
        authKeys.put(key, u.id);
        return key;
    }

    /** The users/me user: user_profile is JSON null until a product is chosen; every grant is listed. */
    private Obj userJson(User u) {
        Obj product = cat.get("products", u.productId);
        List<Object> subs = new ArrayList<>();
        for (Subscription sub : subscriptions)
            if (sub.userId.equals(u.id))
                subs.add(obj("id", sub.id, "user_id", u.id, "product_id", sub.productId, "subscribed_at", STAMP.format(sub.start),
                    "status", sub.active() ? "active" : "expired", "product", cat.product(cat.get("products", sub.productId))));
        return obj("id", u.id, "name", u.name, "email", u.email, "phone", u.phone, "profile_picture", u.picture, "user_profile", product == null ? null
            : obj("user_id", u.id, "product_id", u.productId, "institute_course_id", product.get("institute_course_id"), "product", cat.product(product)),
            "subscriptions", subs);
    }

    /** users/me's user plus a fresh auth key, as auth_token_plain_text (the app's name) and auth_key. */
    private Obj signedIn(User u) {
        String key = issueKey(u);
        return obj("authenticated", true).with(userJson(u)).with("auth_token_plain_text", key, "auth_key", key);
    }

    private Object signUp(Req r) {
        String email = normEmail(r.p("email")), name = String.valueOf(r.p("name")).trim(), password = r.p("password");
        String phone = String.valueOf(r.p("phone")).replaceAll("[\\s-]", "");
        Obj errors = new Obj();
        if (!SECURITY_TOKEN.equals(r.p("security_token"))) errors.put("security_token", obj("invalid", "Unknown client"));
        if (email == null || !EMAIL.matcher(email).matches()) errors.put("email", obj("email", "Enter a valid e-mail address"));
        else if (userByEmail(email) != null) errors.put("email", obj("unique", "This e-mail is already registered"));
        if (name.isEmpty() || name.equals("null")) errors.put("name", obj("notBlank", "Enter your name"));
        if (password == null || password.trim().length() < 6) errors.put("password", obj("minLength", "Use at least 6 characters"));
        if (!phone.matches("\\+?\\d{10,15}")) errors.put("phone", obj("phone", "Enter a valid mobile number"));
        else if (users.values().stream().anyMatch(u -> u.phone.equals(phone))) errors.put("phone", obj("unique", "Mobile number already registered"));
        if (!errors.isEmpty()) return obj("user", obj("saved", false, "errors", errors));
        User u = addUser(String.valueOf(nextUserId++), name, email, phone, password);
        return obj("user", obj("saved", true).with(userJson(u)).with("auth_token_plain_text", issueKey(u)));
    }

    /** Issues a 4-digit code (or re-sends the one still valid) and "mails" it. */
    private Object forgotPassword(Req r) {
        User u = userByEmail(r.need("email"));
        if (u == null) return obj("user", obj("send_password_reset_code", false, "message", "No account uses this e-mail"));
        ResetCode code = resetCodes.get(u.id);
        if (code == null || Instant.now().isAfter(code.expires)) {
            resetCodes.put(u.id, code = new ResetCode());
            code.code = String.format("%04d", random.nextInt(10000));
        }
        String mail = "To: " + u.name + " <" + u.email + ">\nSubject: Your password reset code\n\nYour code is " + code.code
            + ". It is valid until " + STAMP.format(code.expires) + ".";
        mailLog.add(mail);
        System.out.println("[studyserver] mail\n" + mail);
        return obj("user", obj("send_password_reset_code", true, "name", u.name, "email", u.email));
    }

    /** The code is single-use; five wrong guesses void it. */
    private Object verifyCode(Req r) {
        User u = userByEmail(r.need("email"));
        ResetCode code = u == null ? null : resetCodes.get(u.id);
        if (code == null || Instant.now().isAfter(code.expires)) return obj("user", obj("authenticated", false));
        if (!code.code.equals(String.valueOf(r.p("verification_code")).trim())) {
            if (++code.misses >= 5) resetCodes.remove(u.id);
            return obj("user", obj("authenticated", false));
        }
        resetCodes.remove(u.id);
        return obj("user", signedIn(u));
    }

    private Object appInstall(Req r) { // one row per user and device; user_id must be the signed-in user
        String key = r.user.id + "|" + r.need("mobile_device_id");
        r.need("registration_token");
        if (!r.user.id.equals(r.p("user_id"))) return obj("mobileAppInstall", obj("saved", false, "errors", obj("user_id", obj("mismatch", "Not you"))));
        installs.put(key, new TreeMap<>(r.params));
        return obj("mobileAppInstall", obj("saved", true));
    }

    // ---- paid content

    /** The user's active subscription to the product of {@code row} (a product, subject or paper), else 403. */
    private Subscription paid(Req r, Obj row) {
        String productId = (row.containsKey("term") ? row : cat.productOf(row)).s("id");
        Subscription found = null;
        for (Subscription sub : subscriptions)
            if (sub.userId.equals(r.user.id) && sub.productId.equals(productId) && sub.active()) found = sub;
        if (found == null) throw new Fail(403, "Not subscribed to product " + productId);
        return found;
    }

    private static String deviceId(Req r) {
        try {
            String id = ((Obj) Json.parse(r.need("device_info"))).s("device_id");
            if (id != null && !id.isEmpty()) return id;
        } catch (RuntimeException e) { /* answered below */ }
        throw new Fail(400, "device_info must be {\"device_id\":\"...\"}");
    }

    /** device.device_verification.status: 1 device bound now, 2 same device, 3 another device (may move), 4 moved once already. */
    private static Obj verifyDevice(Subscription sub, String device) {
        int status = sub.device == null ? 1 : sub.device.equals(device) ? 2 : sub.moves == 0 ? 3 : 4;
        if (sub.device == null) sub.device = device;
        return obj("device_verification", obj("status", status, "subscription_id", sub.id));
    }

    private static boolean deviceOk(Obj device) { return ((Obj) device.get("device_verification")).num("status") < 3; }

    private Object downloadSolved(Req r) {
        if (r.p("id") != null) { // one paper by id; the app sends no device_info here
            Obj paper = found("papers", r.p("id"));
            paid(r, paper);
            return obj("questionPapers", List.of(cat.solvedPaper(paper)));
        }
        String subjectId = r.need("subject_id");
        Obj device = verifyDevice(paid(r, found("subjects", subjectId)), deviceId(r));
        return obj("device", device, "questionPapers", deviceOk(device) ? map(cat.solvedPapers(subjectId), cat::solvedPaper) : List.of());
    }

    /** All paid content of the product; the data has no change dates, so lastSyncAt narrows nothing. */
    private Object refreshDownload(Req r) {
        Obj device = verifyDevice(paid(r, found("products", r.arg())), deviceId(r));
        List<Object> papers = new ArrayList<>(), viva = new ArrayList<>();
        for (Obj sub : deviceOk(device) ? cat.where("subjects", "product_id", r.arg()) : List.<Obj>of()) {
            papers.addAll(map(cat.solvedPapers(sub.s("id")), cat::solvedPaper));
            viva.addAll(map(cat.where("viva", "subject_id", sub.s("id")), cat::viva));
        }
        return obj("device", device, "questionPapers", papers, "vivaAnswers", viva, "lastSyncAt", DateTimeFormatter.ofPattern("dd-MM-yyyy").format(LocalDate.now()));
    }

    /** Form body "bookmark=<0|1>&note=<url-encoded note>"; the note "null" means none. */
    private Object setBookmark(Req r) {
        Map<String, String> form = new HashMap<>();
        for (String pair : r.body.split("&"))
            if (pair.indexOf('=') > 0) form.put(pair.substring(0, pair.indexOf('=')).trim(), decode(pair.substring(pair.indexOf('=') + 1)));
        if (form.isEmpty()) form.putAll(r.params);
        String flag = String.valueOf(form.get("bookmark")), note = form.get("note");
        boolean ok = cat.get("questions", r.arg()) != null && flag.matches("[01]");
        if (ok && flag.equals("1")) r.user.bookmarks.put(r.arg(), note == null || note.isEmpty() || note.equals("null") ? null : note);
        if (ok && flag.equals("0")) r.user.bookmarks.remove(r.arg());
        return obj("bookmark", obj("saved", ok, "question_id", r.arg()));
    }

    /** The free sample of a product: the first paper holding questions marked "sample", without their answers. */
    private Object viewSample(Req r) {
        Obj first = null;
        for (Obj sub : cat.where("subjects", "product_id", found("products", r.need("product_id")).s("id")))
            for (Obj paper : cat.where("papers", "subject_id", sub.s("id"))) {
                List<Obj> samples = cat.where("questions", "paper_id", paper.s("id")).stream().filter(q -> q.flag("sample")).collect(Collectors.toList());
                if (!samples.isEmpty()) return obj("questionPaper", cat.samplePaper(paper, samples));
                if (first == null) first = paper;
            }
        return obj("questionPaper", first == null ? obj("id", null, "subject", null, "questions", List.of()) : cat.samplePaper(first, List.of()));
    }

    private Subscription ownSubscription(Req r) {
        for (Subscription sub : subscriptions)
            if (sub.id.equals(r.arg()) && sub.userId.equals(r.user.id)) return sub;
        throw new Fail(404, "No such subscription " + r.arg());
    }

    // ---- contact messages, pages, images

    /** Needs a message and a valid e-mail, or the user_id of an account when the app sends no e-mail. */
    private Object contactMessage(Req r) {
        String email = normEmail(r.p("email")), message = r.p("message");
        Obj errors = new Obj();
        if (message == null || message.trim().isEmpty()) errors.put("message", obj("notBlank", "Write a message"));
        if (email != null && !email.isEmpty() ? !EMAIL.matcher(email).matches() : !users.containsKey(r.p("user_id")))
            errors.put("email", obj("email", "Enter a valid e-mail address"));
        if (!errors.isEmpty()) return obj("contactMessage", obj("saved", false, "errors", errors));
        Map<String, String> row = new TreeMap<>(r.params);
        row.put("id", String.valueOf(contactMessages.size() + 1));
        contactMessages.add(row);
        return obj("contactMessage", obj("saved", true, "id", row.get("id")));
    }

    /** The external buy page (slug = institute-course-product id). It sells nothing: only a test's grant subscribes. */
    private Object buyPage(Req r) {
        Obj p = cat.productView(found("products", r.arg().substring(r.arg().lastIndexOf('-') + 1)));
        String html = "<!doctype html><meta charset=\"utf-8\"><title>" + p.get("term_title") + "</title><h1>" + p.get("term_title") + "</h1><p>"
            + p.get("solved_question_papers_count_text") + ", " + (p.get("price") == null ? "free" : "Rs. " + p.get("price")) + ". Not sold here.</p>";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(UTF8));
    }

    /** A plain one-colour image for a name that some row of {@code rows} holds in {@code column}, else 404. */
    private Resp image(List<Obj> rows, String column, String name, String format, int w, int h) throws IOException {
        if (rows.stream().noneMatch(row -> name.equals(row.get(column)))) throw new Fail(404, "No such image");
        if (!images.containsKey(name)) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.3f, 0.95f);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            images.put(name, out.toByteArray());
        }
        return new Resp(200, format.equals("png") ? "image/png" : "image/jpeg", images.get(name));
    }
}
