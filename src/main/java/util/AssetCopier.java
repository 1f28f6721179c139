/*
 * Copies a bundled asset into a named private app directory and returns the copy's absolute path,
 * or null when opening, reading or writing fails, with the error logged.
 */
package util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {

    public static String copyAsset(Context context, String fileName, String dir) {
        String apkPath = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            // The copy keeps the asset's name, so an existing file of that name in the directory
            // is overwritten.
            File file = new File(context.getDir(dir, Context.MODE_PRIVATE), fileName);
            outputStream = new FileOutputStream(file);
            // Copies in 1 KB chunks, flushing after each write.
            byte[] bytes = new byte[1024];
            while (true) {
                int read = inputStream.read(bytes, 0, bytes.length);
                if (read == -1) {
                    break;
                }
                outputStream.write(bytes, 0, read);
                outputStream.flush();
            }
            // Set only after the whole stream is copied, so a copy that fails midway returns null.
            apkPath = file.getAbsolutePath();
        } catch (Exception e) {
            DLog.error(e.getMessage(), e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return apkPath;
    }
}
