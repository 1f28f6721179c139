package com.sydelia.wifix.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered form fields of a request, sent as an application/x-www-form-urlencoded body.
 * A value is sent as its string form (a JSON object or array as its JSON text), null as "".
 */
public class FormParams {

    /**
     * A list, not a map, so the order is kept and a name may appear more than once.
     */
    private final List<String[]> fields = new ArrayList<String[]>();

    public void add(String name, Object value) {
        fields.add(new String[]{name, value == null ? "" : String.valueOf(value)});
    }

    /**
     * Returns "" when no field was added.
     */
    public String encode() {
        StringBuilder body = new StringBuilder();
        try {
            for (String[] field : fields) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Both names and values are encoded as UTF-8, with a space becoming '+' as form
                // bodies expect.
                body.append(URLEncoder.encode(field[0], "UTF-8")).append('=').append(URLEncoder.encode(field[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Cannot happen, since every Java platform supports UTF-8.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
