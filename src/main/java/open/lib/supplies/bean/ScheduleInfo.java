package open.lib.supplies.bean;

import java.util.List;

/**
 * The root of the schedule: algorithms, each holding its agencies. toString nests both levels.
 */
public class ScheduleInfo {

    public List<AlgorithmInfo> algorithms;

    @Override
    public String toString() {
        return "ScheduleInfo{algorithms=" + algorithms + "}";
    }
}
