/*
 * Loads images by url into Bitmaps, keeping them in a shared in-memory LRU cache and reporting
 * through ImageCallback. A cache hit and a network fetch both end in a message to a Handler made
 * on the calling thread, which stores the bitmap and calls onLoaded or onError there. Each fetch
 * runs on its own new thread through openStream and readBytes.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {

    /**
     * The budget is an eighth of the runtime's max memory, counted in bytes because sizeOf returns
     * bitmap bytes. Example: a 256 MB max gives 32 MB, and a 1000 by 500 bitmap at 4 bytes per
     * pixel weighs 4000 × 500 = 2,000,000 bytes.
     */
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Runtime.getRuntime().maxMemory() / 8) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return bytesOf(key, value);
        }

        protected int bytesOf(String url, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    public static Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    public static void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    /**
     * onStart runs at once on the caller's thread, and the Handler binds to that thread's Looper,
     * so the caller needs one. Even a cache hit is delivered later through the Handler, not
     * inline.
     */
    public static void loadImage(final String url, final ImageCallback callback) {
        callback.onStart();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    putBitmap(url, bitmap);
                    callback.onLoaded(bitmap, url);
                } else {
                    callback.onError();
                }
                super.handleMessage(msg);
            }
        };
        if (getBitmap(url) != null) {
            Bitmap bitmap = getBitmap(url);
            Message msg = Message.obtain();
            msg.obj = bitmap;
            handler.sendMessage(msg);
            DLog.info("Load Image From Cache");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (url != null) {
                        try {
                            byte[] bytes = fetchBytes(url);
                            // A failed decode yields a null bitmap, which the Handler turns into
                            // onError.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            Message msg = Message.obtain();
                            msg.obj = bitmap;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            DLog.error(e.getMessage(), e);
                            callback.onError();
                        }
                    } else {
                        DLog.error("Image Url is NULL!");
                    }
                }
            }).start();
        }
    }

    public static byte[] fetchBytes(String url) throws Exception {
        return readBytes(openStream(url));
    }

    /**
     * A status other than 200 returns null, which makes readBytes throw, so loadImage reports it
     * through onError.
     */
    public static InputStream openStream(String url) throws Exception {
        URL imgUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(15 * 1000);
        int resultCode = conn.getResponseCode();
        DLog.info("image:" + resultCode);
        if (resultCode == 200) {
            return conn.getInputStream();
        } else {
            return null;
        }
    }

    /**
     * Reads in 128-byte chunks and closes the input stream even when reading fails.
     */
    public static byte[] readBytes(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.close();
        } finally {
            inputStream.close();
        }
        return outputStream.toByteArray();
    }


    public interface ImageCallback {
        void onStart();

        void onLoaded(Bitmap bitmap, String url);

        void onError();
    }

}
