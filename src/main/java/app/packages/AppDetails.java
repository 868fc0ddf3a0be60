/*
 * Mutable record of one installed app: its label, package name, source path, size text,
 * description, icon, ApplicationInfo and flags, read and written through plain accessors. Only
 * setIconFromDrawable does real work, turning any Drawable into the Bitmap kept in icon.
 */
package app.packages;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppDetails {
    public String label;
    public String packageName;
    public String sourceDir;
    public String apkSize;
    public String description;
    public Bitmap icon;
    public ApplicationInfo appInfo;
    public boolean frozen;
    public boolean system;
    public int category;

    public String getLabel() {
        return label;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public String getDescription() {
        return description;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public String getApkSize() {
        return apkSize;
    }

    public int getCategory() {
        return category;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public boolean isSystem() {
        return system;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * Reuses a BitmapDrawable's own bitmap when it has one. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size. A null drawable fails with NullPointerException at
     * getIntrinsicWidth.
     */
    public void setIconFromDrawable(Drawable ico) {
        Bitmap bitmap;
        if (ico instanceof BitmapDrawable && ((BitmapDrawable) ico).getBitmap() != null) {
            this.icon = ((BitmapDrawable) ico).getBitmap();
            return;
        }
        // Drawables without an intrinsic size report zero or negative values, e.g. -1 by -1, which
        // createBitmap rejects with IllegalArgumentException.
        if (ico.getIntrinsicWidth() <= 0 || ico.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            bitmap = Bitmap.createBitmap(ico.getIntrinsicWidth(), ico.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the canvas or draw paints only into the drawable's earlier bounds; a
        // 48x48 icon gets 0..48 on both axes.
        ico.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        ico.draw(canvas);
        this.icon = bitmap;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setCategory(int category) {
        this.category = category;
    }

}
