package app.freezer.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileUtils {

    /**
     * Copies src to dst, creating dst's folder. Returns false on any failure.
     */
    public static boolean copyFile(String src, String dst) {
        File target = new File(dst);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception ex) {
            Log.e("FileUtils", "Exception: ", ex);
            return false;
        }
    }

    /** Size of the package's APK in MB (1024 * 1024 bytes); 0 when it cannot be read. */
    public static double getApkSizeMb(ApplicationInfo appInfo) {
        return new File(appInfo.sourceDir).length() / (1024.0 * 1024.0);
    }

    /**
     * Deletes a file of the system partition through the root shell, remounting it writable
     * first.
     */
    public static void deleteSystemFile(Context context, String path) {
        PackageManagerUtils.runShellCommand("mount -o rw,remount /system");
        PackageManagerUtils.runShellCommand("rm -f " + path);
    }
}
