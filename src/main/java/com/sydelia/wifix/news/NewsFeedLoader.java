/*
 * Fetches a news RSS feed for the device language and an optional topic, and converts each entry
 * into a ListItem. loadNews is synchronous: the feed is parsed inside the call, and the callback
 * runs before it returns. It calls onSuccess with the parsed list, or onError for a bad URL or a
 * parse failure. The helpers split an entry title into headline and source, pull an image URL and
 * plain text from the HTML description, and turn the publish date into a relative age.
 */
package com.sydelia.wifix.news;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.sydelia.wifix.WifixApplication;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.request.ServerConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.gnu.stealthp.rsslib.RSSChannel;
import org.gnu.stealthp.rsslib.RSSException;
import org.gnu.stealthp.rsslib.RSSHandler;
import org.gnu.stealthp.rsslib.RSSItem;
import org.gnu.stealthp.rsslib.RSSParser;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NewsFeedLoader {

    public static void loadNews(String topic, NewsCallback callback) {

        Configuration config = WifixApplication.getInstance().getResources().getConfiguration();
        config.locale.getCountry().toLowerCase();
        String language = config.locale.getLanguage();

        // Only three languages are remapped. An empty language becomes "en"; "in" becomes "id";
        // "pt" becomes "pt-BR" with edition "pt-BR_pt". Every other language keeps its own code
        // with edition "us".
        String ned = "us";
        if (TextUtils.isEmpty(language)) {
            AppLog.error("ned lang " + language);
            language = "en";
            ned = "us";
        } else if (language.equals("in")) {
            language = "id";
            ned = "us";
        } else if (language.equals("pt")) {
            language = "pt-BR";
            ned = "pt-BR_pt";
        }
        if (TextUtils.isEmpty(ned)) {
            AppLog.error("ned lang " + ned);
            ned = "us";
        }

        // The base address passes through ServerConfig.url before use; a non-empty topic is then
        // appended as a topic parameter.
        String url = ServerConfig.url("https://news.google.com/news?cf=all&pz=1&zx=anx27gfvjnyr&ned="+ned+"&hl="+language+"&scoring=n&output=Rss&num=30");
        if (!TextUtils.isEmpty(topic)) {
            url += "&topic="+topic;
        }

        AppLog.error(url);
        List<ListItem> items = new ArrayList<ListItem>();
        try {
            // Exceptions other than the two caught below, including any thrown from onSuccess,
            // propagate to the caller without onError being called.
            items = parseFeed(url);
            callback.onSuccess(topic, items);
        } catch (MalformedURLException | RSSException e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }

    private static List<ListItem> parseFeed(String feedUrl) throws MalformedURLException, RSSException {
        List<ListItem> items = new ArrayList<ListItem>();

        URL url = new URL(feedUrl);

        RSSHandler handler = new RSSHandler();
        RSSParser.parseXmlFile(url, handler, false);

        RSSChannel channel = handler.getRSSChannel();
        // Entries are kept in feed order, one ListItem per RSS item.
        for (int i = 0; i < channel.getItems().size(); i++) {
            RSSItem rssItem = (RSSItem) channel.getItems().get(i);
            ListItem item = new ListItem();
            item.setTitle(extractTitle(rssItem.getTitle()));
            item.setSource(extractSource(rssItem.getTitle()));
            item.setDescription(extractDescription(rssItem.getDescription()));
            item.setLink(rssItem.getLink());
            item.setImageUrl(extractImageUrl(rssItem.getDescription()));
            item.setTime(formatDate(rssItem.getDate()));
            AppLog.error(item.toString());
            items.add(item);
        }

        return items;
    }

    private static String extractSource(String title) {
        String source = "";
        if (!TextUtils.isEmpty(title) && title.contains("-")) {
            // The split is at the last hyphen. "Markets rally - Reuters" gives source " Reuters"
            // and title "Markets rally ", with the spaces kept. A title without a hyphen yields an
            // empty source and stays whole.
            source = title.substring(title.lastIndexOf("-") + 1);
        }

        return source;
    }

    private static String extractTitle(String title) {
        String eTitle = title;
        if (!TextUtils.isEmpty(title) && title.contains("-")) {
            eTitle = title.substring(0, title.lastIndexOf("-"));
        }

        return eTitle;
    }

    private static String extractImageUrl(String description) {
        String imgURL = "";
        // The first pattern finds an img tag, case-insensitively. The second pulls the src value
        // and stops at a quote, '>' or whitespace, so quoted and unquoted values both work.
        String tag = "<img.*src\\s*=\\s*(.*?)[^>]*?>";
        Pattern p = Pattern.compile(tag, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(description);
        while (m.find()) {
            String urlTag = m.group();
            Pattern urlPattern = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)");
            Matcher matcher = urlPattern.matcher(urlTag);
            if (matcher.find()) {
                imgURL = matcher.group(1);
                // protocol-relative URLs get an explicit scheme
                if (!imgURL.contains("http")) {
                    imgURL =  "https:" + imgURL;
                }
                // Only the first tag with a src is used; an empty string is returned when none
                // matches.
                break;
            }
        }

        return imgURL;
    }

    private static String extractDescription(String description) {
        String descriptionStr = description;
        Document document = Jsoup.parse(description);
        // Jsoup joins the text of every td element with class j. When that text is empty, the raw
        // HTML description is kept instead.
        Elements elements = document.select("td.j");
        String tdj = elements.text();
        if (!TextUtils.isEmpty(tdj)) {
            descriptionStr = tdj;
            AppLog.error("td.j " + tdj);
        }

        return descriptionStr;
    }

    private static String formatDate(String date) {
        String dateStr = "";
        try {
            // Locale.US lets English day and month names parse whatever the device locale. The
            // pattern expects day name, date, time and zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            Date d = simpleDateFormat.parse(date);
            long startTime = d.getTime();
            long endTime = System.currentTimeMillis();

            // A date that fails to parse, or is not earlier than now, yields an empty string.
            if (endTime > startTime) {
                Date stime = new Date(startTime);
                Date etime = new Date(endTime);

                if (stime.compareTo(etime) == -1) {
                    dateStr = timeAgo(stime, etime);
                } else if (stime.compareTo(etime) == 1) {
                    dateStr = timeAgo(etime, stime);
                } else {
                    dateStr = "current";
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    private static String timeAgo(Date stime, Date etime) {

        // Each unit is taken modulo the next larger one, and the first non-zero unit from days
        // down is reported. 3700 s gives 1 hour 1 min, shown as "1 hour ago"; 90061 s gives "1 day
        // ago"; 45 s gives "45 secs ago". A gap under one second falls through to the start time
        // in GMT text.
        long diff = etime.getTime() - stime.getTime();
        long diffSeconds = diff / 1000;
        long diffMinutes = diffSeconds % 3600 / 60;
        long diffHours = diffSeconds % 86400 / 3600;
        long diffDays = diffSeconds / 86400;
        diffSeconds = diffSeconds % 60;

        if (diffDays > 0) {
            if (diffDays > 1) {
                return diffDays + " days ago";
            }
            return diffDays + " day ago";
        } else if (diffHours > 0) {
            if (diffHours > 1) {
                return diffHours + " hours ago";
            }
            return diffHours + " hour ago";
        } else if (diffMinutes > 0) {
            if (diffMinutes > 1) {
                return diffMinutes + " mins ago";
            }
            return diffMinutes + " min ago";
        } else if (diffSeconds > 0) {
            if (diffSeconds > 1) {
                return diffSeconds + " secs ago";
            }
            return diffSeconds + " sec ago";
        } else {
            return stime.toGMTString();
        }
    }
}
