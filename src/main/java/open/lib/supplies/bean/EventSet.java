package open.lib.supplies.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracking urls of one ad, by event, with the response it came in.
 */
public class EventSet {

    public String responseData;

    public Map<String, List<String>> urls;

    public long lastDownloadTime;

    public EventSet(ADInfo.AD ad) {
        // The ad's own map is kept, not copied. A missing map becomes an empty one, so urls is
        // non-null after construction.
        urls = ad.events != null ? ad.events : new HashMap<String, List<String>>();
    }
}
