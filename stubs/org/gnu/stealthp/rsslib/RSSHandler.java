// Stand-in for RSSLib4J's RSSHandler: the SAX handler NewsFeedLoader gives to
// RSSParser.parseXmlFile, then asks for the result with getRSSChannel(). It collects every
// <item> of the feed with its title, description, link and date (pubDate, or dc:date).
package org.gnu.stealthp.rsslib;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {

    private final RSSChannel channel = new RSSChannel();
    private final StringBuilder text = new StringBuilder();
    private RSSItem item;

    public RSSChannel getRSSChannel() {
        return channel;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("item".equals(name(localName, qName))) {
            item = new RSSItem();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = name(localName, qName);
        if (item == null) {
            return;
        }
        String value = text.toString().trim();
        if ("item".equals(name)) {
            channel.items.add(item);
            item = null;
        } else if ("title".equals(name)) {
            item.title = value;
        } else if ("description".equals(name)) {
            item.description = value;
        } else if ("link".equals(name)) {
            item.link = value;
        } else if ("pubDate".equals(name) || "dc:date".equals(name)) {
            item.date = value;
        }
        text.setLength(0);
    }

    private static String name(String localName, String qName) {
        return qName != null && qName.length() > 0 ? qName : localName;
    }
}
