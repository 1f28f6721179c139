package open.lib.supplies.param;

import java.util.Map;

import open.lib.supplies.api.natv.NativeReq;

/**
 * A native ad request: the unit id per network for the third-party networks, and as a
 * NativeReq the OP request, whose ad count is the request count.
 */
public class NativeParameter extends NativeReq implements AdParameter {
    /**
     * Key is the network name, value that network's unit id. The map is kept as given, not copied
     * here.
     */
    private Map<String, String> agencyAdUnitIDs;
    private String testDeviceHash;
    private int metaType;
    private int adContainerWidth;
    private int adContainerHeight;
    private long waitingTime;

    /**
     * The count is stored in NativeReq.adCount, so the OP request and getReqCount() always agree.
     */
    public void setReqCount(int reqCount) {
        adCount = reqCount;
    }

    @Override
    public int getReqCount() {
        return adCount;
    }

    public void setMetaType(int metaType) {
        this.metaType = metaType;
    }

    @Override
    public int getMetaType() {
        return metaType;
    }

    public void setAdContainerWidth(int adContainerWidth) {
        this.adContainerWidth = adContainerWidth;
    }

    @Override
    public int getAdContainerWidth() {
        return adContainerWidth;
    }

    public void setAdContainerHeight(int adContainerHeight) {
        this.adContainerHeight = adContainerHeight;
    }

    @Override
    public int getAdContainerHeight() {
        return adContainerHeight;
    }

    public void setAgencyAdUnitIDs(Map<String, String> agencyAdUnitIDs) {
        this.agencyAdUnitIDs = agencyAdUnitIDs;
    }

    @Override
    public Map<String, String> getAgencyAdUnitIDs() {
        return agencyAdUnitIDs;
    }

    @Override
    public String getTestDeviceHash() {
        return testDeviceHash;
    }

    /**
     * 0 keeps the default timeout of TimeoutHandler.
     */
    public long getWaitingTime() {
        return waitingTime;
    }

    @Override
    public String toString() {
        // Leaves out testDeviceHash and waitingTime.
        return "NativeParameter{reqCount=" + adCount + ", metaType=" + metaType + ", size=" + adContainerWidth
                + "x" + adContainerHeight + ", agencyAdUnitIDs=" + agencyAdUnitIDs + "}";
    }
}
