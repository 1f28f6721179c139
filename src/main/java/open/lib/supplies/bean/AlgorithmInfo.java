package open.lib.supplies.bean;

import java.util.List;

/**
 * A named algorithm of ScheduleInfo. toString prints its agencies through AgencyInfo.toString.
 */
public class AlgorithmInfo {

    public String name;

    public List<AgencyInfo> agencyList;

    @Override
    public String toString() {
        return "AlgorithmInfo{name=" + name + ", agencyList=" + agencyList + "}";
    }
}
