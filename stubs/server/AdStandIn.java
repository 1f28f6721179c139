// Stand-in for the ad SDK's servers: the schedule server (POST /config), the ad server (POST /data,
// Base64-encoded JSON both ways) and the ads' tracking, image (/img/: ad.png) and landing urls. It answers
// from ad-schedule.json and ads.json beside this file; "{base}" in ads.json becomes this server's address.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdStandIn {
    /** The tracking calls received, as "event:ad". */
    public static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());

    public static void register(HttpServer server) {
        server.createContext("/config", ex -> StandInServer.answer(ex, StandInServer.read("ad-schedule.json")));
        server.createContext("/data", ex -> {
            String json = new String(Base64.getDecoder().decode(StandInServer.form(StandInServer.readBody(ex)).getOrDefault("data", "")), StandardCharsets.UTF_8);
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            int num = request.has("declare") ? request.getAsJsonObject("declare").get("num").getAsInt() : 1;
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            JsonObject answer = JsonParser.parseString(StandInServer.read("ads.json").replace("{base}", base)).getAsJsonObject();
            JsonArray ads = answer.getAsJsonArray("ads");
            while (ads.size() > Math.max(num, 0)) {
                ads.remove(ads.size() - 1);
            }
            StandInServer.answer(ex, Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8)));
        });
        server.createContext("/track", ex -> {
            Map<String, String> fields = StandInServer.form(ex.getRequestURI().getQuery());
            tracked.add(fields.getOrDefault("e", "") + ":" + fields.getOrDefault("ad", ""));
            StandInServer.answer(ex, "");
        });
        server.createContext("/img/", ex -> NewsStandIn.send(ex, "image/png", Files.readAllBytes(Paths.get("stubs/server/ad.png"))));
        server.createContext("/landing", ex -> StandInServer.answer(ex, "<html><body>Ad landing page</body></html>"));
    }
}
