package app.packages;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppDetails {
    public String label;
    public String packageName;
    public String installer;
    public String versionName;
    public String category;
    public Bitmap icon;
    public ApplicationInfo appInfo;
    public boolean enabled;
    public boolean favorite;
    public int uid;

    public String getLabel() {
        return label;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public String getCategory() {
        return category;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getInstaller() {
        return installer;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getUid() {
        return uid;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * The drawable must be non-null. A BitmapDrawable that has a bitmap is stored directly rather
     * than redrawn.
     */
    public void setIconFromDrawable(Drawable ico) {
        Bitmap bitmap;
        if (ico instanceof BitmapDrawable && ((BitmapDrawable) ico).getBitmap() != null) {
            this.icon = ((BitmapDrawable) ico).getBitmap();
            return;
        }
        // Drawables with no intrinsic size, such as plain colours, report -1 here, hence the 1x1
        // fallback.
        if (ico.getIntrinsicWidth() <= 0 || ico.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        } else {
            // Example: a 48x48 drawable gives a 48x48 ARGB_8888 bitmap of 48*48*4 = 9216 bytes.
            bitmap = Bitmap.createBitmap(ico.getIntrinsicWidth(), ico.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // The drawable paints into its bounds, so without this it could draw at an old or empty
        // size. This also changes the bounds of the caller's drawable.
        ico.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        ico.draw(canvas);
        this.icon = bitmap;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

}
