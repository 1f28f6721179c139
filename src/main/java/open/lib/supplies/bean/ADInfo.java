package open.lib.supplies.bean;

import java.util.List;
import java.util.Map;

/**
 * The ad server's answer: its ads, and the decoded body they came in.
 */
public class ADInfo {

    public List<AD> ads;

    // set after parsing, not a key of the answer
    public transient String responseData;

    /**
     * The field names match the keys of the answer's JSON, so renaming one changes what is parsed.
     */
    public static class AD {
        public String title;
        public String desc;
        public String ad_url;
        public double rank;
        public long expire;
        public Image icon;
        public List<Image> screenshots;
        // tracking urls by event: show, load, click, close
        public Map<String, List<String>> events;
    }

    public static class Image {
        public String url;
    }
}
