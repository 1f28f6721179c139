package open.lib.supplies.param;

import java.util.Map;

/**
 * What the networks' parameter builders read from a request.
 */
public interface AdParameter {
    /**
     * Ad unit id per network name; the tests use the key "AN".
     */
    Map<String, String> getAgencyAdUnitIDs();

    String getTestDeviceHash();

    int getReqCount();

    int getAdContainerWidth();

    int getAdContainerHeight();

    int getMetaType();
}
