/*
 * Reads a package's binary AndroidManifest.xml directly and lists its services, receivers or
 * activities as AppIdentity records with a full name and a short class name. The remaining helpers
 * fetch running services and a component's enabled state, and AppUtils.getServicesOfPackage
 * combines all three.
 */
package app.freezer.helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import app.packages.AppIdentity;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceUtils {
    // Reads the components of the given type (0 service, 1 receiver, 2 activity) from the package's manifest
    public static List getManifestComponents(Context context, String appPackage, int type) {
        ArrayList<AppIdentity> components = new ArrayList();
        XmlResourceParser xmlResourceParser = null;
        try {
            Context packageContext = context.createPackageContext(appPackage, 0);
            AssetManager assetManager = packageContext.getAssets();
            // addAssetPath, called by reflection, adds the package's APK to this AssetManager and
            // returns a cookie that names that APK. The next line uses it to open that APK's
            // manifest.
            Integer number = (Integer) AssetManager.class.getMethod("addAssetPath", new Class[]{String.class}).invoke(assetManager, new Object[]{context.getPackageManager().getApplicationInfo(appPackage, 0).sourceDir});
            xmlResourceParser = assetManager.openXmlResourceParser(number.intValue(), "AndroidManifest.xml");
            // These Resources over the same assets are needed only to turn an attribute's resource
            // id back into its name in the fallback below.
            Resources resources = new Resources(assetManager, packageContext.getResources().getDisplayMetrics(), null);
            while (true) {
                int event = xmlResourceParser.next();
                // The scan runs to END_DOCUMENT, and only START_TAG events are looked at.
                if (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        // Skips any tag that is not the requested kind. For example, with type 0 a
                        // "receiver" tag is skipped and only "service" tags go on.
                        if ((type != 0 || !xmlResourceParser.getName().equals("service")) && (type != 1 || !xmlResourceParser.getName().equals("receiver")) && (type != 2 || !xmlResourceParser.getName().equals("activity")))
                            continue;
                        String componentName = xmlResourceParser.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
                        if (componentName == null)
                            try {
                                // Fallback when the namespaced lookup finds nothing. Only the
                                // first attribute is used, and only when its name string is empty
                                // and its resource id resolves to the entry "name".
                                if (xmlResourceParser.getAttributeCount() > 0) {
                                    if (!TextUtils.isEmpty(xmlResourceParser.getAttributeName(0)))
                                        continue;
                                    int nameResource = xmlResourceParser.getAttributeNameResource(0);
                                    if (nameResource == 0 || !resources.getResourceEntryName(nameResource).equals("name"))
                                        continue;
                                    componentName = xmlResourceParser.getAttributeValue(0);
                                }
                            } catch (Exception exception) {
                                componentName = null;
                            }
                        if (componentName == null)
                            break;
                        AppIdentity appService = new AppIdentity();
                        // Turns the manifest name into a full name. In package com.ex, ".Sync" and
                        // "Sync" both become com.ex.Sync, and "org.lib.Sync" is kept as is.
                        if (componentName.contains(".")) {
                            if (componentName.startsWith("."))
                                appService.title = appPackage + componentName;
                            else
                                appService.title = componentName;
                        } else {
                            appService.title = appPackage + "." + componentName;
                        }
                        appService.packageName = appPackage;
                        // className is the part after the last dot, for example "Sync" from
                        // com.ex.Sync. It stays unset when there is no dot after the first
                        // character.
                        int lastDot = appService.title.lastIndexOf(".");
                        if (lastDot > 0)
                            appService.className = appService.title.substring(lastDot + 1);
                        components.add(appService);
                        continue;
                    }
                    continue;
                }
                break;
            }
            return components;
        } catch (Exception exception) {
            Log.e("ServicePackage", "Exception: ", exception);
            // After an exception, the components collected before the failure are still returned.
            // The finally block closes the parser on every path.
            return components;
        } finally {
            if (xmlResourceParser != null)
                xmlResourceParser.close();
        }
    }

    public static List getRunningServices(Context context) {
        // Integer.MAX_VALUE asks for every entry the platform will report.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
    }

    public static boolean isComponentEnabled(Context context, String package_name, String class_name) {
        int state = context.getPackageManager().getComponentEnabledSetting(new ComponentName(package_name, class_name));
        // Only DEFAULT (0) and ENABLED (1) count as enabled. DISABLED, DISABLED_USER and
        // DISABLED_UNTIL_USED are all greater than 1, so they give false.
        return !(state > PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static boolean isServiceRunning(String package_name, String class_name, List services) {
        // A match needs both the package and the fully qualified class name to be equal.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : (List<ActivityManager.RunningServiceInfo>) services) {
            if (runningServiceInfo.service.getPackageName().equals(package_name) && runningServiceInfo.service.getClassName().equals(class_name))
                return true;
        }
        return false;
    }
}
