// Stand-in for the HTTP wrapper's form fields: AdRequest and ScheduleRequest build one with
// new HttpParams() and add(name, value); AsyncPostClient sends them URL-encoded as a form.
package com.manco.net.wrapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HttpParams {

    private final List<String[]> fields = new ArrayList<String[]>();

    public void add(String name, String value) {
        fields.add(new String[]{name, value});
    }

    String encode() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (String[] field : fields) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                    .append(field[1] == null ? "" : URLEncoder.encode(field[1], "UTF-8"));
        }
        return body.toString();
    }
}
