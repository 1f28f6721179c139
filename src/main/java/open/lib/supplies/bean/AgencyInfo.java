package open.lib.supplies.bean;

/**
 * One entry of AlgorithmInfo.agencyList, printed in full by toString.
 */
public class AgencyInfo {

    public int idx;

    public String name;

    public int numOnce;

    @Override
    public String toString() {
        return "AgencyInfo{idx=" + idx + ", name=" + name + ", numOnce=" + numOnce + "}";
    }
}
