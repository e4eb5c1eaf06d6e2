package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (a stub, not the service): a small HTTP server on 127.0.0.1 that
 * the app reaches when URLConfig.baseUrl points at getBaseUrl(). It answers in the envelope that
 * AbsAsyncTask reads, {"code": 0, "msg": "", "data": ...}, and keeps what the app sends: accounts
 * and their tokens, the SMS codes it "sends" (printed on its log, as an SMS gateway's stand-in
 * would), uploaded files, the versions offered to the app and every request. Each account it
 * creates gets a head image that it serves (head.png beside this file, a plain placeholder). A path
 * under /authorize/ needs a live access token (header or query "access_token"), else HTTP 401.
 * Each part adds the endpoints that its own jobs call with route().
 */
public class StandInBackend {

    /** One request as the app sent it: path, query and form fields, files and the account. */
    public static class Request {
        public String path;
        public Map<String, String> params = new LinkedHashMap<String, String>();
        public Map<String, UploadedFile> files = new LinkedHashMap<String, UploadedFile>();
        public String accountId;

        /** The "data" field as JSON, empty when absent. */
        public JSONObject data() {
            String data = params.get("data");
            return data == null || data.isEmpty() ? new JSONObject() : JSON.parseObject(data);
        }
    }

    public static class UploadedFile {
        public String name;
        public byte[] bytes;
    }

    /** An answer with an error code and message instead of data. */
    public static class Failure extends Exception {
        public final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public interface Handler {
        /** Returns the envelope's data. */
        Object handle(Request request) throws Failure;
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** The last code sent to each mobile number or email. */
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final java.util.Random random = new java.util.Random();
    private final Map<String, UploadedFile> stored = new ConcurrentHashMap<String, UploadedFile>();
    private final List<JSONObject> versions = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    /** Best game score of each account, keyed by "gameId/gameLevel". */
    private final Map<String, Map<String, Integer>> gameBoards = new ConcurrentHashMap<String, Map<String, Integer>>();
    /** Downloadable modules: config.prop and zip under "name/". */
    private final Map<String, byte[]> modules = new ConcurrentHashMap<String, byte[]>();
    private int nextAccountId = 10001;
    private final byte[] headImage;
    private static StandInBackend shared;

    private StandInBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        headImage = Files.readAllBytes(Paths.get("stubs/backend/head.png"));
        addDefaultRoutes();
    }

    private void addDefaultRoutes() {
        route("/im/register", this::register);
        route("/im/login", this::login);
        route("/im/unauthorize/service/sendVerifyCode", this::sendVerifyCode);
        route("/im/unauthorize/service/validateVerifyCode", request -> {
            checkCode(request.data().getString("mobile"), request.data().getString("verifyCode"));
            return new JSONObject();
        });
        route("/im/unauthorize/service/checkExistMobile", request -> {
            JSONObject result = new JSONObject();
            result.put("flag", accounts.containsKey(String.valueOf(request.data().getString("mobile"))) ? "1" : "0");
            return result;
        });
        route("/im/unauthorize/service/checkAccountNumberStatus", this::accountNumberStatus);
        route("/im/unauthorize/service/forgetPassword", this::forgetPassword);
        route("/im/authorize/system/querySystemConfigList", this::systemConfigs);
        route("/im/authorize/system/uploadFile", this::upload);
        route("/im/unauthorize/system/uploadFile", this::upload);
        route("/im/unauthorize/system/queryAndroidVersion", request -> latestVersion());
        route("/im/authorize/game/createGamePlayInfo", this::createGamePlayInfo);
        route("/im/authorize/game/queryMyRanking", this::myGameRanking);
        route("/im/authorize/game/queryTopPlayInfo", this::topPlayInfo);
        route("/im/authorize/game/queryTotalPlayer", this::totalPlayer);
    }

    /** Starts on the port (0 picks a free one). */
    public static StandInBackend start(int port) throws IOException {
        StandInBackend backend = new StandInBackend(port);
        backend.server.start();
        return backend;
    }

    /** Forgets what the app sent and the routes added since it started, as a new server would (a new app). */
    public synchronized void reset() {
        routes.clear();
        accounts.clear();
        tokens.clear();
        codes.clear();
        stored.clear();
        versions.clear();
        received.clear();
        gameBoards.clear();
        modules.clear();
        nextAccountId = 10001;
        addDefaultRoutes();
    }

    /** The one backend that the app of this process reaches (see TestYixinApplication), started on first use. */
    public static synchronized StandInBackend shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stand-in backend at " + backend.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<Request>(received);
        }
    }

    /** Offers a version to the app: versionCode, mainVersion, majorVersion, minorVersion, updateUrl... */
    public void publishVersion(JSONObject version) {
        versions.add(version);
    }

    /** Ends the access token, as its expiry would. */
    public void expireToken(String token) {
        tokens.remove(token);
    }

    /** Stores a file to be downloaded from the returned url. */
    public String storeFile(String name, byte[] bytes) {
        UploadedFile file = new UploadedFile();
        file.name = name;
        file.bytes = bytes;
        String id = UUID.randomUUID().toString();
        stored.put(id, file);
        return getBaseUrl() + "/files/" + id + "/" + name;
    }

    /**
     * Publishes a module zip (entries under "name/") at /module/name/name.zip, with the
     * config.prop that LibDynamicLoader checks it against (SHA-1 under the key it reads).
     */
    public void publishModule(String name, byte[] zip) {
        try {
            StringBuilder sha1 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(zip)) {
                sha1.append(String.format("%02x", b));
            }
            modules.put(name + "/" + name + ".zip", zip);
            modules.put(name + "/config.prop", ("=" + sha1 + "\nsize=" + (zip.length / 1024 + 1) + "K\n").getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public UploadedFile storedFile(String url) {
        String[] parts = url.split("/");
        return stored.get(parts[parts.length - 2]);
    }

    /** The last code sent to the number or email, as its owner would read it; null when none was sent. */
    public String sentCode(String mobile) {
        return codes.get(mobile);
    }

    private Object sendVerifyCode(Request request) throws Failure {
        String mobile = request.data().getString("mobile");
        if (mobile == null || mobile.isEmpty()) {
            throw new Failure(1, "号码为空");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("stand-in SMS to " + mobile + ": " + code);
        return new JSONObject();
    }

    private void checkCode(String mobile, String code) throws Failure {
        if (code == null || !code.equals(codes.get(mobile))) {
            throw new Failure(1, "验证码错误");
        }
    }

    /** doctorFlag and userFlag: "1" when the account of the mobile or email is of that role. */
    private Object accountNumberStatus(Request request) {
        JSONObject data = request.data();
        JSONObject account = accounts.get(String.valueOf(data.containsKey("mobile") ? data.getString("mobile") : data.getString("email")));
        JSONObject result = new JSONObject();
        result.put("doctorFlag", account != null && account.getIntValue("accountType") == 1 ? "1" : "0");
        result.put("userFlag", account != null && account.getIntValue("accountType") == 0 ? "1" : "0");
        return result;
    }

    private Object forgetPassword(Request request) throws Failure {
        JSONObject data = request.data();
        JSONObject account = accounts.get(String.valueOf(data.getString("mobile")));
        if (account == null) {
            throw new Failure(1, "账号未注册");
        }
        checkCode(data.getString("mobile"), data.getString("verifyCode"));
        account.put("password", data.getString("password"));
        return new JSONObject();
    }

    /** The configs whose module, catalog and name match those the app sends: the trusted host (sys/auth/host) is this server's. */
    private Object systemConfigs(Request request) {
        JSONObject host = new JSONObject();
        host.put("module", "sys");
        host.put("catalog", "auth");
        host.put("name", "host");
        host.put("value", server.getAddress().getHostString());
        JSONObject data = request.data();
        boolean asked = host.entrySet().stream().allMatch(e -> !data.containsKey(e.getKey()) || e.getValue().equals(data.get(e.getKey())));
        JSONObject result = new JSONObject();
        result.put("dataList", asked ? Collections.singletonList(host) : new ArrayList<JSONObject>());
        return result;
    }

    private Object register(Request request) throws Failure {
        JSONObject data = request.data();
        String number = data.getString("accountNumber");
        if (number == null || number.isEmpty() || accounts.containsKey(number)) {
            throw new Failure(1, "账号已存在或为空");
        }
        if (data.getString("verifyCode") != null && !data.getString("verifyCode").isEmpty()) {
            checkCode(number, data.getString("verifyCode"));
        }
        JSONObject account = new JSONObject();
        synchronized (this) {
            account.put("accountId", String.valueOf(nextAccountId++));
        }
        account.put("accountNumber", number);
        account.put("password", data.getString("password"));
        account.put("accountName", data.getString("accountName"));
        account.put("accountType", 0);
        account.put("accountImage", storeFile("head.png", headImage));
        accounts.put(number, account);
        return signedIn(account);
    }

    private JSONObject accountById(String accountId) {
        for (JSONObject account : accounts.values()) {
            if (account.getString("accountId").equals(accountId)) {
                return account;
            }
        }
        return null;
    }

    private JSONObject newToken(String accountId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, accountId);
        JSONObject result = new JSONObject();
        result.put("accountId", accountId);
        result.put("access_token", token);
        result.put("expires_in", 7200);
        return result;
    }

    /** A new token with the account's basic info, whose password is the secret that /im/getToken checks. */
    private JSONObject signedIn(JSONObject account) {
        JSONObject result = newToken(account.getString("accountId"));
        JSONObject basicInfo = new JSONObject();
        basicInfo.put("accountId", account.getString("accountId"));
        basicInfo.put("accountName", account.getString("accountName"));
        basicInfo.put("accountType", account.getIntValue("accountType"));
        basicInfo.put("mobile", account.getString("accountNumber"));
        basicInfo.put("accountImage", account.getString("accountImage"));
        basicInfo.put("password", account.getString("password"));
        result.put("basicInfo", basicInfo);
        return result;
    }

    /** By password, or by the code last sent to the number when no password is given. */
    private Object login(Request request) throws Failure {
        JSONObject data = request.data();
        String number = String.valueOf(data.getString("accountNumber"));
        JSONObject account = accounts.get(number);
        if (data.getString("password") == null && account != null) {
            checkCode(number, data.getString("verifyCode"));
        } else if (account == null || !account.getString("password").equals(data.getString("password"))) {
            throw new Failure(1, "账号或密码错误");
        }
        return signedIn(account);
    }

    /** The account's password, or after a code login "code,password" with the code last sent to its number. */
    private boolean isSecret(JSONObject account, String secret) {
        String password = account.getString("password");
        return password.equals(secret) || (codes.get(account.getString("accountNumber")) + "," + password).equals(secret);
    }

    private Object upload(Request request) throws Failure {
        if (request.files.isEmpty()) {
            throw new Failure(1, "没有文件");
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        List<String> urls = new ArrayList<String>();
        for (UploadedFile file : request.files.values()) {
            JSONObject item = new JSONObject();
            item.put("fileName", file.name);
            item.put("fileSize", file.bytes.length);
            item.put("url", storeFile(file.name, file.bytes));
            list.add(item);
            urls.add(item.getString("url"));
        }
        JSONObject result = new JSONObject(list.get(0));
        result.put("fileList", list);
        result.put("urlList", urls);
        return result;
    }

    private Object latestVersion() {
        JSONObject latest = null;
        synchronized (versions) {
            for (JSONObject version : versions) {
                if (latest == null || version.getIntValue("versionCode") > latest.getIntValue("versionCode")) {
                    latest = version;
                }
            }
        }
        return latest;
    }

    private Map<String, Integer> gameBoard(JSONObject data) {
        String key = data.getString("gameId") + "/" + data.getString("gameLevel");
        Map<String, Integer> board = gameBoards.get(key);
        if (board == null) {
            gameBoards.putIfAbsent(key, new ConcurrentHashMap<String, Integer>());
            board = gameBoards.get(key);
        }
        return board;
    }

    /** score (the best, as text), myRanking (1 + players with a higher best), perent (share of the other players below score), maxScore. */
    private JSONObject ranking(Map<String, Integer> board, String accountId, int score) {
        int best = board.get(accountId);
        int higher = 0;
        int lower = 0;
        for (Map.Entry<String, Integer> entry : board.entrySet()) {
            if (!entry.getKey().equals(accountId)) {
                higher += entry.getValue() > best ? 1 : 0;
                lower += entry.getValue() < score ? 1 : 0;
            }
        }
        JSONObject ranking = new JSONObject();
        ranking.put("score", String.valueOf(best));
        ranking.put("myRanking", higher + 1);
        ranking.put("perent", String.valueOf(board.size() == 1 ? 100 : lower * 100 / (board.size() - 1)));
        ranking.put("maxScore", best);
        return ranking;
    }

    private Object createGamePlayInfo(Request request) throws Failure {
        JSONObject data = request.data();
        int score;
        try {
            score = Integer.parseInt(data.getString("score"));
        } catch (NumberFormatException e) {
            throw new Failure(1, "成绩无效");
        }
        Map<String, Integer> board = gameBoard(data);
        synchronized (board) {
            Integer best = board.get(request.accountId);
            board.put(request.accountId, best == null ? score : Math.max(best, score));
            JSONObject result = new JSONObject();
            result.put("ranking", ranking(board, request.accountId, score));
            return result;
        }
    }

    private Object myGameRanking(Request request) {
        Map<String, Integer> board = gameBoard(request.data());
        Integer best = board.get(request.accountId);
        return best == null ? null : ranking(board, request.accountId, best);
    }

    private Object topPlayInfo(Request request) {
        JSONObject data = request.data();
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(gameBoard(data).entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        int start = Math.min(data.getIntValue("start"), entries.size());
        int end = Math.min(start + data.getIntValue("limit"), entries.size());
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Map.Entry<String, Integer> entry : entries.subList(start, end)) {
            JSONObject account = accountById(entry.getKey());
            JSONObject accountInfo = new JSONObject();
            accountInfo.put("accountId", entry.getKey());
            accountInfo.put("accountName", account == null ? null : account.getString("accountName"));
            JSONObject player = new JSONObject();
            player.put("accountInfo", accountInfo);
            player.put("score", entry.getValue());
            list.add(player);
        }
        JSONObject result = new JSONObject();
        result.put("dataList", list);
        return result;
    }

    private Object totalPlayer(Request request) {
        String prefix = request.data().getString("gameId") + "/";
        java.util.Set<String> players = new java.util.HashSet<String>();
        for (Map.Entry<String, Map<String, Integer>> board : gameBoards.entrySet()) {
            if (board.getKey().startsWith(prefix)) {
                players.addAll(board.getValue().keySet());
            }
        }
        JSONObject result = new JSONObject();
        result.put("playerCount", players.size());
        return result;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/module/")) {
                byte[] file = modules.get(path.substring("/module/".length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            if (path.startsWith("/files/")) {
                UploadedFile file = storedFile(path);
                if (file == null) {
                    send(exchange, 404, new byte[0]);
                } else {
                    send(exchange, 200, file.bytes);
                }
                return;
            }
            Request request = parse(exchange);
            received.add(request);
            if (path.equals("/im/getToken")) {
                JSONObject data = request.data();
                JSONObject account = accountById(data.getString("accountId"));
                if (account == null || !isSecret(account, data.getString("secret"))) {
                    send(exchange, 401, new byte[0]);
                } else {
                    reply(exchange, 0, "", newToken(account.getString("accountId")));
                }
                return;
            }
            if (path.contains("/authorize/") && !path.contains("/unauthorize/")) {
                String token = exchange.getRequestHeaders().getFirst("access_token");
                if (token == null) {
                    token = request.params.get("access_token");
                }
                request.accountId = token == null ? null : tokens.get(token);
                if (request.accountId == null) {
                    send(exchange, 401, new byte[0]);
                    return;
                }
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, new byte[0]);
                return;
            }
            try {
                reply(exchange, 0, "", handler.handle(request));
            } catch (Failure failure) {
                reply(exchange, failure.code, failure.getMessage(), null);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void reply(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        JSONObject envelope = new JSONObject();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", data);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, JSON.toJSONString(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int partStart = start + marker.length + 2;
            int next = indexOf(body, marker, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                UploadedFile file = new UploadedFile();
                file.name = fileName;
                file.bytes = content;
                request.files.put(name, file);
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
