// Stand-in for RSSLib4J's RSSException: what RSSParser.parseXmlFile throws when the feed cannot
// be read or parsed; NewsFeedLoader reports its message through NewsCallback.onError.
package org.gnu.stealthp.rsslib;

public class RSSException extends Exception {

    public RSSException(String message) {
        super(message);
    }
}
