package com.torvedor.appfreezer.configs;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.util.Log;

import app.packages.AppEntry;
import app.packages.AppFlags;
import consent.ConsentManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the package lists that the tabs show, the package last opened in the details dialog and
 * the app-wide flags. Every list starts empty and is never null.
 */
public class MyApplication extends Application {
    public static MyApplication instance;

    /** All packages. */
    public List<AppEntry> allApps = new ArrayList<>();
    /** User apps (Installed tab). */
    public List<AppEntry> userApps = new ArrayList<>();
    /** Bloatware tab. */
    public List<AppEntry> bloatwareApps = new ArrayList<>();
    /** System tab. */
    public List<AppEntry> systemApps = new ArrayList<>();
    /** Favorite tab. */
    public List<AppEntry> favoriteApps = new ArrayList<>();
    /** Search tab: search and filter results. */
    public List<AppEntry> searchResults = new ArrayList<>();
    /** Services of the package last opened in the details dialog. */
    public ArrayList<AppFlags> selectedServices = new ArrayList<>();
    /** Package name and label of the package last opened in the details dialog. */
    public String selectedPackage;
    public String selectedLabel;
    public boolean premium;
    public int sortMode = -1;
    public boolean autoRefresh = true;
    public ConsentManager consentManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        consentManager = new ConsentManager(this);
    }

    /** Gathers ads consent once per start of the main screen; a form error is only logged. */
    public void requestConsent(Activity activity) {
        consentManager.gatherConsent(activity, error -> {
            if (error != null) {
                Log.w("MyApplication", error.getMessage());
            }
        });
    }

    public ConsentManager getConsentManager() {
        return consentManager;
    }

    /** Folder for extracted APKs, below external storage, ending with a separator. */
    public String getBackupPath() {
        File folder = new File(Environment.getExternalStorageDirectory(), getBackupRelativePath());
        folder.mkdirs();
        return folder.getPath() + File.separator;
    }

    public String getBackupRelativePath() {
        return "AppFreezer/";
    }

    public List<AppEntry> getAllApps() { return allApps; }
    public void setAllApps(List<AppEntry> apps) { allApps = apps; }
    public List<AppEntry> getUserApps() { return userApps; }
    public void setUserApps(List<AppEntry> apps) { userApps = apps; }
    public List<AppEntry> getBloatwareApps() { return bloatwareApps; }
    public void setBloatwareApps(List<AppEntry> apps) { bloatwareApps = apps; }
    public List<AppEntry> getSystemApps() { return systemApps; }
    public void setSystemApps(List<AppEntry> apps) { systemApps = apps; }
    public List<AppEntry> getFavoriteApps() { return favoriteApps; }
    public void setFavoriteApps(List<AppEntry> apps) { favoriteApps = apps; }
    public List<AppEntry> getSearchResults() { return searchResults; }
    public void setSearchResults(List<AppEntry> apps) { searchResults = apps; }
    public ArrayList<AppFlags> getSelectedServices() { return selectedServices; }
    public void setSelectedServices(ArrayList<AppFlags> services) { selectedServices = services; }
    public String getSelectedPackage() { return selectedPackage; }
    public void setSelectedPackage(String packageName) { selectedPackage = packageName; }
    public String getSelectedLabel() { return selectedLabel; }
    public void setSelectedLabel(String label) { selectedLabel = label; }
    public boolean isPremium() { return premium; }
    public void setPremium(boolean premium) { this.premium = premium; }
    public int getSortMode() { return sortMode; }
    public void setSortMode(int sortMode) { this.sortMode = sortMode; }
    public boolean isAutoRefresh() { return autoRefresh; }
    public void setAutoRefresh(boolean autoRefresh) { this.autoRefresh = autoRefresh; }
}
