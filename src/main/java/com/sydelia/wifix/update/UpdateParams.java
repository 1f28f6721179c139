/*
 * Builds the form body for the update check: the parent's base parameters plus id, dev_id,
 * local_version, national and lang.
 */
package com.sydelia.wifix.update;

import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.request.BaseRequest;

public class UpdateParams extends BaseRequest {

    private String id;
    private String devId;
    private String localVersion;
    private String national;
    private String language;

    public UpdateParams(String id, String devId, String localVersion, String national, String language) {
        this.devId = devId;
        this.id = id;
        this.localVersion = localVersion;
        this.national = national;
        this.language = language;
    }


    public FormParams buildParams() {
        // A null id makes this method return null instead of a parameter set. No other field is
        // checked before being added.
        if (id == null) {
            return null;
        }
        FormParams params = buildBaseParams();
        params.add("id", id);
        params.add("dev_id", devId);
        params.add("local_version", localVersion);
        params.add("national", national);
        params.add("lang", language);

        return params;
    }
}
