// Stand-in for the HTTP wrapper's request: AdRequest extends it and supplies the form fields
// through buildHttpParams(); AsyncPostClient.getRequest() hands it to the client.
package com.manco.net.wrapper;

public abstract class BaseHttpRequest {

    public abstract HttpParams buildHttpParams();
}
