// Stand-in for RSSLib4J's RSSParser: NewsFeedLoader calls parseXmlFile(feed URL, RSSHandler,
// validate) to read the news feed. It fetches the URL and runs the platform's SAX parser with
// the given handler; any failure becomes an RSSException.
package org.gnu.stealthp.rsslib;

import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

public class RSSParser {

    public static void parseXmlFile(URL url, DefaultHandler handler, boolean validate) throws RSSException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(validate);
            InputStream in = url.openStream();
            try {
                factory.newSAXParser().parse(in, handler);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RSSException(e.toString());
        }
    }
}
