// Stand-in for the news feed server (the RSS feed NewsFeedLoader reads, with its article pages and
// images): registers its contexts on the stand-in server (StandInServer.start calls register).
// /news answers news.rss beside this file with the items of the asked topic (its <category>, all
// items when no topic is asked), {host} set to this server and {ago:N} to the date N seconds ago;
// /news/img/ answers news.png and /news/article/ a small page.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsStandIn {
    private static final String DIR = "stubs/server/";

    public static void register(HttpServer server) {
        server.createContext("/news", NewsStandIn::feed);
        server.createContext("/news/img/", ex -> send(ex, "image/png", Files.readAllBytes(Paths.get(DIR + "news.png"))));
        server.createContext("/news/article/", ex -> send(ex, "text/html",
                ("<html><body><h1>" + ex.getRequestURI().getPath() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    private static void feed(HttpExchange ex) throws IOException {
        String topic = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("topic=")) {
                topic = pair.substring(6);
            }
        }
        String rss = StandInServer.read("news.rss")
                .replace("{host}", ex.getRequestHeaders().getFirst("Host"));
        if (topic != null) {
            StringBuffer kept = new StringBuffer();
            Matcher item = Pattern.compile("\\s*<item>.*?</item>", Pattern.DOTALL).matcher(rss);
            while (item.find()) {
                item.appendReplacement(kept, item.group().contains("<category>" + topic + "</category>")
                        ? Matcher.quoteReplacement(item.group()) : "");
            }
            item.appendTail(kept);
            rss = kept.toString();
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuffer dated = new StringBuffer();
        Matcher ago = Pattern.compile("\\{ago:(\\d+)\\}").matcher(rss);
        while (ago.find()) {
            ago.appendReplacement(dated, format.format(new Date(System.currentTimeMillis() - Long.parseLong(ago.group(1)) * 1000)));
        }
        ago.appendTail(dated);
        send(ex, "application/rss+xml; charset=UTF-8", dated.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
