// Stand-in for the app's own server (token, password query, password share, ap_info, ap list, assist,
// report check, update check, recommended apps and ad switches), on 127.0.0.1. It answers from what it
// was sent and what it kept: tokens it handed out, shared passwords (stored encrypted as the app sent
// them), feedback and reports (the gzipped `devs` unpacked), and the version data in update.json and the
// app lists in apps.json beside this file. The ad SDK's servers (AdStandIn) and the news feed
// (NewsStandIn) register on the same server. Point the app at it with the system property
// "wifix.server" = "http://127.0.0.1:<port>" (com.sydelia.wifix.request.ServerConfig).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class StandInServer {
    private static final String DIR = "stubs/server/";
    /** The "cmd" of the token request (com.sydelia.wifix.data.ApiCommands.TOKEN_CMD), sent to ap_info. */
    private static final String TOKEN_CMD = "1";

    /** Tokens handed out, to the device id they were given to. */
    public static final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    /** Shared passwords by bssid: ssid, pwd (as the app encrypted it), pwdSource, shareState, dev. */
    public static final Map<String, JsonObject> shares = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    /** ap_info password feedback (the requestInfo objects). */
    public static final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** assist/feedback forms. */
    public static final List<Map<String, String>> assists = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Hotspot reports: the form with `devs` unpacked. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wifi/ap_info", StandInServer::apInfo);
        server.createContext("/ap_info", StandInServer::apInfo);
        server.createContext("/wifi/query", ex -> {
            Map<String, String> form = form(readBody(ex));
            if (!tokens.containsKey(form.get("token"))) {
                answer(ex, code(501, "token invalid").toString());
                return;
            }
            JsonArray known = new JsonArray();
            for (JsonElement ap : JsonParser.parseString(form.get("aps")).getAsJsonArray()) {
                addShare(known, ap.getAsJsonObject().get("bssid").getAsString());
            }
            JsonObject answer = code(200, "ok");
            answer.add("aps", known);
            answer(ex, answer.toString());
        });
        server.createContext("/wifi/ap_list", ex -> {
            Map<String, String> form = form(readBody(ex));
            if (!tokens.containsKey(form.get("token"))) {
                answer(ex, code(501, "token invalid").toString());
                return;
            }
            JsonArray known = new JsonArray();
            addShare(known, form.get("bssid"));
            JsonObject answer = code(200, "ok");
            answer.add("aps", known);
            answer(ex, answer.toString());
        });
        server.createContext("/wifi/share", ex -> {
            Map<String, String> form = form(readBody(ex));
            if (!tokens.containsKey(form.get("token"))) {
                answer(ex, code(501, "token invalid").toString());
                return;
            }
            JsonObject share = new JsonObject();
            for (String key : new String[]{"ssid", "pwd", "pwdSource", "shareState", "dev_id"}) {
                share.addProperty(key, form.get(key));
            }
            shares.put(form.get("bssid"), share);
            answer(ex, code(200, "ok").toString());
        });
        server.createContext("/assist", ex -> {
            assists.add(form(readBody(ex)));
            answer(ex, "ok");
        });
        server.createContext("/wf_report_check", ex -> {
            Map<String, String> form = form(readBody(ex));
            try {
                form.put("devs", gunzip(form.get("devs")));
            } catch (Exception e) {
                answer(ex, "400");
                return;
            }
            reports.add(form);
            answer(ex, "200");
        });
        server.createContext("/wifi/check_update", StandInServer::checkUpdate);
        server.createContext("/apk/", ex -> {
            byte[] apk = apk(JsonParser.parseString(read("update.json")).getAsJsonObject());
            ex.sendResponseHeaders(200, apk.length);
            OutputStream out = ex.getResponseBody();
            out.write(apk);
            out.close();
        });
        server.createContext("/app_recomment", ex ->
                answer(ex, JsonParser.parseString(read("apps.json")).getAsJsonObject().get("app_recomment").toString()));
        server.createContext("/al_ad", ex -> {
            JsonObject switches = JsonParser.parseString(read("apps.json")).getAsJsonObject().getAsJsonObject("al_ad");
            String app = form(ex.getRequestURI().getRawQuery()).get("app");
            answer(ex, (switches.has(app) ? switches.get(app) : switches.get("default")).toString());
        });
        AdStandIn.register(server);
        NewsStandIn.register(server);
        server.start();
        return server;
    }

    // ap_info: the token request (cmd TOKEN_CMD) or password feedback.
    private static void apInfo(HttpExchange ex) throws IOException {
        Map<String, String> form = form(readBody(ex));
        JsonObject info = JsonParser.parseString(form.get("requestInfo")).getAsJsonObject();
        if (TOKEN_CMD.equals(form.get("cmd"))) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, info.has("aid") ? info.get("aid").getAsString() : "");
            JsonObject answer = new JsonObject();
            answer.add("resultInfo", code(200, "ok"));
            answer.addProperty("userToken", token);
            answer(ex, answer.toString());
        } else if (info.has("userToken") && tokens.containsKey(info.get("userToken").getAsString())) {
            feedback.add(info);
            answer(ex, code(200, "ok").toString());
        } else {
            answer(ex, code(501, "token invalid").toString());
        }
    }

    // 100 and the upgrade when update.json holds a newer version than the local_version sent, else 200.
    private static void checkUpdate(HttpExchange ex) throws IOException {
        Map<String, String> form = form(readBody(ex));
        JsonObject data = JsonParser.parseString(read("update.json")).getAsJsonObject();
        String local = form.get("local_version");
        String version = data.get("version").getAsString();
        JsonObject answer = new JsonObject();
        if (newer(version, local.contains("_") ? local.substring(0, local.indexOf('_')) : local)) {
            answer.add("rlt_info", rlt(100, "new version"));
            JsonObject upgrade = new JsonObject();
            upgrade.addProperty("version", version);
            upgrade.addProperty("type", data.get("type").getAsString());
            upgrade.addProperty("head", data.get("head").getAsString());
            upgrade.addProperty("content", data.get("content").getAsString());
            upgrade.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/apk/" + data.get("file").getAsString());
            upgrade.addProperty("md5", md5(apk(data)));
            answer.add("upgradeInfo", upgrade);
        } else {
            answer.add("rlt_info", rlt(200, "latest version"));
        }
        answer(ex, answer.toString());
    }

    private static boolean newer(String version, String local) {
        String[] a = version.split("\\.");
        String[] b = local.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // The stand-in APK of the version in update.json.
    private static byte[] apk(JsonObject data) {
        return ("stand-in apk " + data.get("file").getAsString() + " " + data.get("version").getAsString()).getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addShare(JsonArray known, String bssid) {
        JsonObject share = bssid == null ? null : shares.get(bssid);
        if (share != null) {
            JsonObject ap = new JsonObject();
            ap.addProperty("bssid", bssid);
            ap.addProperty("ssid", share.get("ssid").getAsString());
            JsonArray pwds = new JsonArray();
            pwds.add(share.get("pwd").getAsString());
            ap.add("pwds", pwds);
            ap.addProperty("pwdSource", share.get("pwdSource").getAsString());
            ap.addProperty("shareState", share.get("shareState").getAsString());
            known.add(ap);
        }
    }

    // `devs` as the app packs it: gzip, then Base64.
    private static String gunzip(String packed) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(packed)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static JsonObject code(int retCode, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("retCode", retCode);
        result.addProperty("msg", msg);
        return result;
    }

    private static JsonObject rlt(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return result;
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DIR + name)), StandardCharsets.UTF_8);
    }

    static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static Map<String, String> form(String form) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : (form == null ? "" : form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && !fields.containsKey(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
