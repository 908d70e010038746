// Stand-in for the brand's web server (https://msecure.brandshop.example:8448) over the small data
// set in stubs/data/brand.json: members logged in by session cookie, app versions or a notice,
// goods by barcode, stores, cities and districts, and the push and login info the app saves. It
// also serves the message box (https://messagebox.store.example) from the pushes that PushServer
// sent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BrandWebServer {
    public static final String SESSION_COOKIE = "LECSSESSIONID";

    private final PushServer push;
    private JsonObject data;
    private JsonObject notice;
    private final Set<String> loggedOut = new HashSet<String>();
    /** The last form that /app/savePushInfo.lecs and /app/loginInfoSave.lecs got, by device (APP_2). */
    public final Map<String, Map<String, String>> savedPushInfo = new ConcurrentHashMap<String, Map<String, String>>();
    public final Map<String, Map<String, String>> savedLoginInfo = new ConcurrentHashMap<String, Map<String, String>>();
    /** Every request to /app/, as path and query, in order. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();

    private HttpServer web;
    private HttpServer box;

    BrandWebServer(PushServer push) throws Exception {
        this.push = push;
        reset();
        start();
    }

    void start() throws Exception {
        if (web != null) return;
        web = Http.server(8448, true);
        web.createContext("/app/", this::handle);
        web.start();
        box = Http.server(443, true);
        box.createContext("/msg-api-store/newMsg.m", this::newMsg);
        box.start();
    }

    void stop() {
        web.stop(0);
        box.stop(0);
        web = null;
    }

    /** Back to the shipped data set: everyone logged in who has a session, no notice, nothing saved. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(StandIns.file("stubs/data/brand.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        notice = null;
        loggedOut.clear();
        savedPushInfo.clear();
        savedLoginInfo.clear();
        requests.clear();
    }

    /** Sets the app version that the server offers for an OS code ("A" is Android). */
    public synchronized void setAppVersion(String osCode, String version) {
        for (JsonElement entry : data.getAsJsonArray("appVersions")) {
            if (text(entry, "mblOsSctCd").equals(osCode)) entry.getAsJsonObject().addProperty("mblAppVerVal", version);
        }
    }

    /** Makes the version check answer with a notice (code 9999) instead of the versions. */
    public synchronized void setNotice(String title, String message, String redirectUrl) {
        JsonObject instruction = new JsonObject();
        instruction.addProperty("instruction_title", title);
        instruction.addProperty("instruction_message", message);
        instruction.addProperty("instruction_redirect_url", redirectUrl);
        notice = new JsonObject();
        notice.addProperty("code", "9999");
        notice.add("data", instruction);
    }

    private static String text(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsString();
    }

    private JsonElement member(HttpExchange exchange) {
        String session = Http.cookie(exchange, SESSION_COOKIE);
        if (session == null || loggedOut.contains(session)) return null;
        for (JsonElement member : data.getAsJsonArray("members")) {
            if (text(member, "session").equals(session)) return member;
        }
        return null;
    }

    /** A member's login info as key/value entries (what the login page hands the app); none for null. */
    private static JsonArray loginData(JsonElement member) {
        JsonArray entries = new JsonArray();
        if (member == null) return entries;
        for (String key : new String[]{"loginid", "cust_id", "membersNm", "memberNo"}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", key);
            entry.addProperty("value", text(member, key));
            entries.add(entry);
        }
        return entries;
    }

    /** The login info of the member with this session, as the login page passes it to the app. */
    public synchronized String loginData(String session) {
        for (JsonElement member : data.getAsJsonArray("members")) {
            if (text(member, "session").equals(session)) return loginData(member).toString();
        }
        return "[]";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> params = Http.params(exchange);
        switch (path) {
            case "/app/getAppVerInfo.lecs":
                Http.reply(exchange, 200, notice != null ? notice.toString() : data.getAsJsonArray("appVersions").toString(), "EUC-KR");
                return;
            case "/app/loginInfo.lecs": {
                JsonElement member = member(exchange);
                JsonObject reply = new JsonObject();
                if (member != null) {
                    JsonObject memberBase = new JsonObject();
                    memberBase.addProperty("autoLoginSetYn", text(member, "autoLoginSetYn"));
                    reply.add("memberBase", memberBase);
                }
                reply.add("data", loginData(member));
                Http.reply(exchange, 200, reply.toString(), "EUC-KR");
                return;
            }
            case "/app/logout.lecs": {
                String session = Http.cookie(exchange, SESSION_COOKIE);
                if (session != null) loggedOut.add(session);
                Http.reply(exchange, 200, "{\"data\":[]}", "EUC-KR");
                return;
            }
            case "/app/savePushInfo.lecs":
                savedPushInfo.put(String.valueOf(params.get("APP_2")), params);
                Http.reply(exchange, 200, "{\"result\":\"success\"}", "UTF-8");
                return;
            case "/app/loginInfoSave.lecs":
                savedLoginInfo.put(String.valueOf(params.get("APP_2")), params);
                Http.reply(exchange, 200, "{\"result\":\"success\"}", "UTF-8");
                return;
            case "/app/getGoodsUrl.lecs": {
                JsonObject reply = new JsonObject();
                for (JsonElement goods : data.getAsJsonArray("goods")) {
                    if (text(goods, "barcode").equals(params.get("goodsNo"))) {
                        reply.addProperty("goodsNo", text(goods, "goodsNo"));
                        reply.addProperty("optValCd", text(goods, "optValCd"));
                    }
                }
                Http.reply(exchange, 200, reply.toString(), "UTF-8");
                return;
            }
            case "/app/postDateList.lecs": {
                Set<String> names = new LinkedHashSet<String>();
                String city = params.get("searchText");
                for (JsonElement store : data.getAsJsonArray("stores")) {
                    if (city == null) names.add(text(store, "sido"));
                    else if (text(store, "sido").equals(city)) names.add(text(store, "gugun"));
                }
                JsonArray reply = new JsonArray();
                for (String name : names) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty(city == null ? "sidoName" : "gugunName", name);
                    reply.add(entry);
                }
                Http.reply(exchange, 200, reply.toString(), "UTF-8");
                return;
            }
            case "/app/storeInfoList.lecs": {
                JsonArray reply = new JsonArray();
                for (JsonElement store : data.getAsJsonArray("stores")) {
                    if (params.containsKey("jiyeok") && !text(store, "gugun").equals(params.get("jiyeok"))) continue;
                    if (params.containsKey("storeName") && !text(store, "storeName").contains(params.get("storeName"))) continue;
                    if (params.containsKey("gubun") && !text(store, "gubun").equals(params.get("gubun"))) continue;
                    reply.add(store);
                }
                Http.reply(exchange, 200, reply.toString(), "UTF-8");
                return;
            }
            default:
                Http.reply(exchange, 404, "{}", "UTF-8");
        }
    }

    /** The message box: the pushes sent to the device whose uuid the d parameter names. */
    private void newMsg(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(Http.params(exchange).getOrDefault("d", "{}")).getAsJsonObject();
        JsonArray msgs = new JsonArray();
        String maxUserMsgId = "-1";
        for (JsonObject msg : push.messagesOf(request.has("uuid") ? request.get("uuid").getAsString() : "")) {
            msgs.add(msg);
            maxUserMsgId = msg.get("userMsgId").getAsString();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "000");
        reply.addProperty("msg", "success");
        reply.addProperty("maxUserMsgId", maxUserMsgId);
        reply.add("msgs", msgs);
        Http.reply(exchange, 200, reply.toString(), "UTF-8");
    }
}
