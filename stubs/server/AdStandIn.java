// Stand-in for the ad SDK's servers: the schedule server (POST /config), the ad server (POST /data,
// Base64-encoded JSON both ways) and the ads' tracking and landing urls. It answers from
// ad-schedule.json and ads.json beside this file; "{base}" in ads.json becomes this server's address.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class AdStandIn {
    private static final String DIR = "stubs/server/";

    /** The tracking calls received, as "event:ad". */
    public static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());

    public static void register(HttpServer server) {
        server.createContext("/config", ex -> answer(ex, read("ad-schedule.json")));
        server.createContext("/data", ex -> {
            String json = new String(Base64.getDecoder().decode(formField(readBody(ex), "data")), StandardCharsets.UTF_8);
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            int num = request.has("declare") ? request.getAsJsonObject("declare").get("num").getAsInt() : 1;
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            JsonObject answer = JsonParser.parseString(read("ads.json").replace("{base}", base)).getAsJsonObject();
            JsonArray ads = answer.getAsJsonArray("ads");
            while (ads.size() > Math.max(num, 0)) {
                ads.remove(ads.size() - 1);
            }
            answer(ex, Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8)));
        });
        server.createContext("/track", ex -> {
            String query = ex.getRequestURI().getQuery();
            tracked.add(formField(query, "e") + ":" + formField(query, "ad"));
            answer(ex, "");
        });
        server.createContext("/landing", ex -> answer(ex, "<html><body>Ad landing page</body></html>"));
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DIR + name)), StandardCharsets.UTF_8);
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
