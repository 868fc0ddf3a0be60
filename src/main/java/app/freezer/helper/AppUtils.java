/*
 * Static helpers for the freezer screens. They open store, web-search and uninstall intents with
 * fallbacks, and build the app list and a per-app detail record from MyApplication's cached lists.
 * They also list a package's manifest services with their running and enabled state, and copy an
 * APK out as a backup. detectAccessLevel writes PackageManagerUtils.accessLevel, which
 * isPackageEnabled reads, so it must run before getAppDetails can report a frozen state. Many
 * helpers catch every exception and log it or show a toast, so callers get a partial result, an
 * empty list or null instead of an exception.
 */
package app.freezer.helper;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.torvedor.appfreezer.R;
import com.torvedor.appfreezer.configs.MyApplication;

import androidx.appcompat.app.AppCompatActivity;

import app.packages.AccessLevel;
import app.packages.AppDetails;
import app.packages.AppEntry;
import app.packages.AppFlags;
import app.packages.AppIdentity;
import app.packages.AppNameOverrides;
import app.packages.DescriptionLookup;
import app.packages.FreezeList;

import androidx.biometric.BiometricManager;
import root.RootChecker;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Several helpers here cast context to AppCompatActivity and rely on that cast.
 */
public abstract class AppUtils {
    /**
     * Shared Glide request options. They show the progress drawable while loading and the empty
     * drawable on error, use automatic disk caching with the memory cache left on, load at
     * immediate priority and skip animation.
     */
    public static final RequestOptions imageOptions;

    static {
        imageOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_empty)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.IMMEDIATE)
                .dontAnimate()
                .dontTransform();

    }

    /**
     * Tries the store app's URI scheme first. startActivity throws when no activity can handle it,
     * which falls through to the web store page, and a second failure is only logged.
     */
    public static void openDeveloperPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://apps/developer?id=ExampleDeveloper"));
            ((AppCompatActivity) context).startActivity(intent);
        } catch (Exception ex) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                ((AppCompatActivity) context).startActivity(intent);
            } catch (Exception ex1) {
                Log.e("Utils", "Exception: ", ex1);
            }
        }
    }

    /**
     * Copies the installed APK from ApplicationInfo.sourceDir into the application's backup folder
     * and reports the result with a toast.
     */
    public static void extractApk(Context context, PackageManager pm, AppEntry item) {
        try {
            MyApplication application = MyApplication.getInstance();
            PackageInfo packInfo = pm.getPackageInfo(item.getPackageName(), 0);
            // The file name is package, underscore, versionName and ".apk". For example, package
            // com.example.notes at version 2.1 becomes com.example.notes_2.1.apk.
            String backupFile = application.getBackupPath() + item.getPackageName() + "_" + packInfo.versionName + ".apk";
            if (FileUtils.copyFile(item.getAppInfo().sourceDir, backupFile)) {
                Toast.makeText(context, context.getString(R.string.extractor_success)+": Storage/"+application.getBackupRelativePath() + item.getPackageName() + "_" + packInfo.versionName + ".apk", Toast.LENGTH_LONG).show();
                // Returning here skips the failure toast. A false copy result or any exception,
                // such as a package that is no longer installed, ends at the failure toast below.
                return;
            }
        } catch (Exception ex) {
            Log.e("Utils", "Exception: ", ex);
        }
        Toast.makeText(context, context.getString(R.string.extractor_unsucces), Toast.LENGTH_LONG).show();
    }

    /**
     * True only when the platform reports BIOMETRIC_SUCCESS for either strong biometrics or the
     * device PIN, pattern or password, meaning one of them is available and set up.
     */
    public static boolean canAuthenticate(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Builds an AppEntry for each package that is not frozen, then sorts the list by label.
     */
    public static List<AppEntry> getInstalledApps(PackageManager pm, List<PackageInfo> packagesList) {
        ArrayList<AppEntry> data = new ArrayList<>();
        for (PackageInfo p : packagesList) {
            try {
                // A package is left out when FreezeList.isFrozen returns true for its process
                // name.
                if (FreezeList.isFrozen(p.applicationInfo.processName)) {
                    continue;
                }
                AppEntry item = new AppEntry();
                item.setPackageName(p.packageName);
                item.setLabel(p.applicationInfo.loadLabel(pm).toString());
                item.setAppInfo(p.applicationInfo);
                // getAppDetails reads bit 0 of the flags (FLAG_SYSTEM) into setSystem.
                item.setFlags(p.applicationInfo.flags);
                data.add(item);
            } catch (Exception ex) {
                Log.e("Utils", "Exception: ", ex);
            }
        }
        try {
            // Sorts case-insensitively by lower-casing both labels, so "camera" and "Calendar"
            // sort as "calendar" before "camera". A failed sort returns the list in input order.
            Collections.sort(data, (obj1, obj2) -> obj1.getLabel().toLowerCase().compareTo(obj2.getLabel().toLowerCase()));
        } catch (Exception ex) {
            Log.e("Utils", "Exception: ", ex);
        }
        return data;
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity, so this is
     * false for background-only packages.
     */
    public static boolean hasLaunchIntent(PackageManager pm, String packageName) {
        Intent launcher = pm.getLaunchIntentForPackage(packageName);
        return launcher != null;
    }

    public static void searchWeb(Context context, String title, String type) {
        // For example, title "Gmail" and type "app" give the query "What is Gmail app Android".
        String query = "What is " + title + " " + type + " Android";
        try {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
            ((AppCompatActivity) context).startActivity(intent);
        } catch (Exception ex) {
            try {
                // Fallback when no app handles ACTION_WEB_SEARCH: the query is URL-encoded, so
                // spaces become '+', and opened as a search-page URL in a browser.
                query = "https://www.google.com/?gws_rd=ssl#q=" + URLEncoder.encode(query, "utf-8");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(query));
                ((AppCompatActivity) context).startActivity(intent);
            } catch (Exception ex1) {
                ex1.printStackTrace();
                // Reached only when neither the search intent nor the browser intent could start.
                Toast.makeText(context, "Enable package [com.google.android.googlequicksearchbox] before using Google Search function!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Root is checked before device-owner status, so a rooted device that is also device owner
     * gets ROOT. The result is stored in the shared PackageManagerUtils.accessLevel as well as
     * returned.
     */
    public static AccessLevel detectAccessLevel(Context context) {
        if (RootChecker.isRooted()) {
            PackageManagerUtils.accessLevel = AccessLevel.ROOT;
        } else if (DevicePolicyHelper.isDeviceOwnerApp(context)) {
            PackageManagerUtils.accessLevel = AccessLevel.DEVICE_OWNER;
        } else {
            PackageManagerUtils.accessLevel = AccessLevel.NORMAL;
        }
        return PackageManagerUtils.accessLevel;
    }

    public static String getTimestamp() {
        String TIME_STAMP_FORMAT = "MMddyyyyHHmmss";
        // Gives 14 digits: month, day, four-digit year, then 24-hour hours, minutes and seconds,
        // in the default locale and time zone.
        DateFormat df = new SimpleDateFormat(TIME_STAMP_FORMAT);
        Calendar cal = Calendar.getInstance();
        return df.format(cal.getTime());
    }

    public static AppDetails getAppDetails(Context context, MyApplication application, String packageName) {
        // Find the app entry in the list of all apps
        AppEntry appObj = null;
        // Only the list of all apps is searched, with a case-insensitive match. If none matches,
        // the method returns null.
        for (int i = 0; i < application.getAllApps().size(); ++i) {
            // The search is linear and stops at the first match.
            if (application.getAllApps().get(i).getPackageName().equalsIgnoreCase(packageName)) {
                appObj = application.getAllApps().get(i);
                break;
            }
        }
        if (appObj == null) {
            return null;
        }
        AppDetails p = new AppDetails();
        try {
            p.setLabel(appObj.getLabel());
            p.setPackageName(packageName);
            p.setIcon(appObj.getIcon());
            p.setSourceDir(appObj.getAppInfo().sourceDir);
            // The size in megabytes comes from FileUtils based on the ApplicationInfo.
            double apk_size_mb = FileUtils.getApkSizeMb(appObj.getAppInfo());
            // The APK size text: 12.345 becomes "12.35 MB". The default locale may print a comma
            // as the decimal separator.
            p.setApkSize(String.format("%.2f", apk_size_mb) + " MB");
            p.setAppInfo(appObj.getAppInfo());
            // Prefer the override name when there is one
            String resolved = DescriptionLookup.getDescription(packageName);
            String overrideName = AppNameOverrides.getOverride(packageName);
            // DescriptionLookup is always queried, even when an override name exists.
            p.setDescription(overrideName != null ? overrideName : resolved);
            p.setCategory(AppUtils.getAppCategory(application, packageName));
            p.setSystem((appObj.getFlags() & ApplicationInfo.FLAG_SYSTEM) == 1);
            // A failure part way through returns p with only the fields set before it.
            p.setFrozen(!PackageManagerUtils.isPackageEnabled(context, packageName));
        } catch (Exception ex) {
            Log.e("Utils", "Exception: ", ex);
        }
        return p;
    }

    /**
     * Returns 1 if the package is in the user list, 2 if it is in the Bloatware list, and 3
     * otherwise. The user list is checked first.
     */
    public static int getAppCategory(MyApplication application, String packageName) {
        int i;
        for (i = 0; i < application.getUserApps().size(); ++i) {
            if (application.getUserApps().get(i).getPackageName().equalsIgnoreCase(packageName)) {
                return 1;
            }
        }
        for (i = 0; i < application.getBloatwareApps().size(); ++i) {
            if (application.getBloatwareApps().get(i).getPackageName().equalsIgnoreCase(packageName)) {
                return 2;
            }
        }
        return 3;
    }

    /**
     * Reads the package's manifest services (component type 0) and marks each one as running or
     * frozen.
     */
    public static ArrayList getServicesOfPackage(Context context, String packageName) {
        ArrayList<AppFlags> serviceItemDataList = new ArrayList();
        try {
            AppFlags serviceItemData;
            List<AppIdentity> list = ServiceUtils.getManifestComponents(context, packageName, 0);
            // The running-services list is fetched once, before the loop, and every component is
            // checked against that one snapshot.
            List runningServices = ServiceUtils.getRunningServices(context);
            for (AppIdentity componentData : list) {
                serviceItemData = new AppFlags();
                serviceItemData.title = componentData.title;
                serviceItemData.className = componentData.className;
                serviceItemData.packageName = componentData.packageName;
                // Both checks pass the fully qualified name in title, not the short className,
                // because they compare against or build full component names.
                serviceItemData.running = ServiceUtils.isServiceRunning(componentData.packageName, componentData.title, runningServices);
                serviceItemData.frozen = !ServiceUtils.isComponentEnabled(context, componentData.packageName, componentData.title);
                serviceItemDataList.add(serviceItemData);
            }
            try {
                Collections.sort(serviceItemDataList, new Comparator<AppFlags>() {
                    @Override
                    public int compare(AppFlags obj1, AppFlags obj2) {
                        // Sorts case-insensitively by the short class name. If sorting throws, the
                        // list stays in manifest order, because the inner catch does not drop the
                        // entries.
                        return obj1.className.toLowerCase().compareTo(obj2.className.toLowerCase());
                    }
                });
            } catch (Exception ex) {
                Log.e("Utils", "Exception: ", ex);
            }
        } catch (Exception ex) {
            Log.e("Utils", "Exception: ", ex);
        }
        return serviceItemDataList;
    }

    /**
     * Calls startActivity on the plain Context with no cast. If both the store scheme and the web
     * page fail, nothing is shown or logged.
     */
    public static void openMarketPage(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Uninstall this app using ACTION_UNINSTALL_PACKAGE, falling back to ACTION_DELETE.
     */
    public static void uninstallApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            // The target is always this app's own package, not an app chosen in the list.
            intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
            ((AppCompatActivity) context).startActivity(intent);
        } catch (Exception ex) {
            try {
                Log.e("Utils", "Exception: ", ex);
                // Fallback to ACTION_DELETE
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
                ((AppCompatActivity) context).startActivity(intent);
            } catch (Exception ex2) {
                Toast.makeText(context, R.string.error_uninstall_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Removes device admin first, then uninstalls this app.
     */
    public static void uninstallWithFallback(Context context) {
        try {
            // This runs in its own try block, so a failure to remove admin rights still goes on to
            // the uninstall attempt. Android does not uninstall an app while it is an active
            // device admin.
            DevicePolicyHelper.removeDeviceAdmin(context);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.error_uninstall_failed, Toast.LENGTH_LONG).show();
        }
        try {
            uninstallApp(context);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.error_uninstall_failed, Toast.LENGTH_LONG).show();
        }
    }

}
