// Stand-in for RSSLib4J's RSSChannel: the parsed feed RSSHandler.getRSSChannel() returns.
// NewsFeedLoader reads only getItems(), a list of RSSItem.
package org.gnu.stealthp.rsslib;

import java.util.LinkedList;

public class RSSChannel {

    final LinkedList<RSSItem> items = new LinkedList<RSSItem>();

    public LinkedList getItems() {
        return items;
    }
}
