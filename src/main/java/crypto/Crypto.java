package crypto;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The transport encoding of the ad server's request and answer bodies: Base64 of the UTF-8 JSON.
 */
public class Crypto {

    public static String encode(Context context, String text) {
        // NO_WRAP gives one line with no newlines, and decoding with DEFAULT also accepts input
        // that has line breaks.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(Context context, String text) {
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
