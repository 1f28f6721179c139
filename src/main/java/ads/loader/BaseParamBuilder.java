package ads.loader;

import java.util.Map;

import open.lib.supplies.param.AdParameter;

public abstract class BaseParamBuilder {

    interface ParamBuilder {
        Map<String, String> build(AdParameter adParameter);
    }

    /**
     * The result may be null, for example from EmptyParamBuilder. Callers pass it on as is.
     */
    public Map<String, String> buildParams(AdPlatform type, AdParameter adParameter) {
        ParamBuilder paramBuilder = createBuilder(type);
        return paramBuilder.build(adParameter);
    }

    protected abstract ParamBuilder createBuilder(AdPlatform type);
}
