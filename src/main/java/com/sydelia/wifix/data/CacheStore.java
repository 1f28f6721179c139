package com.sydelia.wifix.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Key/value cache on disk, one file per key under the app's cache dir. An entry may carry an
 * expiry time (putStringExpiring in seconds, putJson in milliseconds, as their callers pass it);
 * an expired entry reads as absent and is deleted.
 */
public class CacheStore {

    private static CacheStore instance;

    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized CacheStore getInstance(Context context) {
        File dir = new File(context.getCacheDir(), "CacheStore");
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new CacheStore(dir);
        }
        return instance;
    }

    public void putString(String key, String value) {
        write(key, value, 0);
    }

    public void putStringExpiring(String key, String value, int seconds) {
        write(key, value, seconds * 1000L);
    }

    public String getString(String key) {
        Object value = read(key);
        return value instanceof String ? (String) value : null;
    }

    public void put(String key, JSONObject value) {
        write(key, value.toString(), 0);
    }

    public void putJson(String key, JSONObject value, int millis) {
        write(key, value.toString(), millis);
    }

    public JSONObject getJson(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public void putList(String key, ArrayList<?> value) {
        write(key, value, 0);
    }

    public ArrayList<?> getList(String key) {
        Object value = read(key);
        return value instanceof ArrayList ? (ArrayList<?>) value : null;
    }

    public synchronized void remove(String key) {
        new File(dir, key).delete();
    }

    private synchronized void write(String key, Serializable value, long millis) {
        long expiresAt = millis > 0 ? System.currentTimeMillis() + millis : 0;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeLong(expiresAt);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized Object read(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            long expiresAt = in.readLong();
            if (expiresAt != 0 && System.currentTimeMillis() > expiresAt) {
                file.delete();
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
