/*
 * Logs to Logcat under one default tag, but only when forceDebug is set or a properties file on
 * external storage sets debug to allow. That file is read once, when the class loads. Each message
 * is prefixed with process and thread ids and the first caller outside DLog, found by walking a
 * fresh stack trace.
 */
package util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class DLog {

    private static boolean enabled = true;
    /**
     * Loaded during class initialisation; null when storage is unmounted or the file is absent or
     * unreadable, which leaves logging off unless forceDebug is true.
     */
    private static Properties properties = loadProperties();
    private static String tag = "ADSDK";
    private static boolean forceDebug = false;

    public static void info(String message) {
        info(tag, message);
    }

    public static void info(String tag, String message) {
        info(tag, message, null);
    }

    public static void info(String tag, String message, Throwable throwable) {
        if (isDebugEnabled()) {
            Log.i(tag, formatMessage(message), throwable);
        }
    }

    public static void error(String message) {
        error(tag, message);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (isDebugEnabled()) {
            Log.e(tag, formatMessage(message), throwable);
        }
    }

    /**
     * Runs on every call, but properties is never reloaded, so a changed file takes effect only in
     * a new process.
     */
    private static boolean isDebugEnabled() {
        boolean debug = properties != null && "allow".equals(properties.getProperty("debug"));
        return forceDebug || debug;
    }

    private static boolean isEnabled() {
        return enabled;
    }

    // prefixes the message with pid, tid, line and the first caller outside DLog
    private static String formatMessage(String message) {
        if (!isEnabled()) {
            return message;
        } else {
            // Frames whose simple class name is DLog are skipped; an inner class such as
            // AdLoader$1 keeps its dollar suffix, since only the part up to the last dot is cut.
            StackTraceElement[] stackTrace = (new Throwable()).fillInStackTrace().getStackTrace();

            String className = "<unknown>";
            String lineNumber = "<unknown>";

            for (int i = 0; i < stackTrace.length; ++i) {
                StackTraceElement stack = stackTrace[i];
                String simpleName = stack.getClassName();
                simpleName = simpleName.substring(simpleName.lastIndexOf('.') + 1);
                if (!simpleName.equals("DLog")) {
                    className = simpleName + "." + stack.getMethodName();
                    lineNumber = stack.getLineNumber() + "";
                    break;
                }
            }

            int pid = android.os.Process.myPid();
            int tid = android.os.Process.myTid();
            // Example output: [1234-5678-42] AdData.download: Downloading  url=...
            String formatted = String.format(Locale.CHINA, "[%d-%d-%s] %s: %s", pid, tid, lineNumber, className, message);
            return formatted;
        }
    }

    private static Properties loadProperties() {
        Properties loaded = null;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // Looks for adsdks.properties at the root of external storage.
            String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "adsdks.properties";
            File file = new File(filepath);
            if (file.exists()) {
                try (FileInputStream inputStream = new FileInputStream(filepath)) {
                    Properties fileProperties = new Properties();
                    fileProperties.load(inputStream);
                    loaded = fileProperties;
                } catch (FileNotFoundException e) {

                } catch (IOException e) {

                }
            }
        }

        return loaded;
    }
}
