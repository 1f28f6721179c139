package com.sydelia.wifix.network;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import util.ImageLoader;

/**
 * Gzips UTF-8 text into a Base64 string (no line breaks) so it can travel as a form field, and
 * back.
 */
public class GzipUtil {

    public static String compress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes("UTF-8"));
        // close writes the gzip trailer. Reading the bytes before it would give a truncated
        // stream.
        gzip.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Throws on text that is not Base64, or not gzip once decoded.
     */
    public static String decompress(String encoded) throws Exception {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
        return new String(ImageLoader.readBytes(gzip), "UTF-8");
    }
}
