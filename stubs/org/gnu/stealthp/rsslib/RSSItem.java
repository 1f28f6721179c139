// Stand-in for RSSLib4J's RSSItem: one <item> of the feed. NewsFeedLoader reads its title,
// description (HTML), link and date (as written in the feed); a missing element reads as "".
package org.gnu.stealthp.rsslib;

public class RSSItem {

    String title = "";
    String description = "";
    String link = "";
    String date = "";

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }
}
