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
    public List<AppEntry> frozenApps = new ArrayList<>();
    /** User apps (Installed tab). */
    public List<AppEntry> disabledApps = new ArrayList<>();
    /** Bloatware tab. */
    public List<AppEntry> hiddenApps = new ArrayList<>();
    /** System tab. */
    public List<AppEntry> selectedApps = new ArrayList<>();
    /** Favorite tab. */
    public List<AppEntry> backupApps = new ArrayList<>();
    /** Search tab: search and filter results. */
    public List<AppEntry> restoredApps = new ArrayList<>();
    /** Services of the package last opened in the details dialog. */
    public ArrayList<AppFlags> selectedPackages = new ArrayList<>();
    /** Package name and label of the package last opened in the details dialog. */
    public String selectedPackage;
    public String exportPath;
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

    public List<AppEntry> getFrozenApps() { return frozenApps; }
    public void setFrozenApps(List<AppEntry> apps) { frozenApps = apps; }
    public List<AppEntry> getDisabledApps() { return disabledApps; }
    public void setDisabledApps(List<AppEntry> apps) { disabledApps = apps; }
    public List<AppEntry> getHiddenApps() { return hiddenApps; }
    public void setHiddenApps(List<AppEntry> apps) { hiddenApps = apps; }
    public List<AppEntry> getSelectedApps() { return selectedApps; }
    public void setSelectedApps(List<AppEntry> apps) { selectedApps = apps; }
    public List<AppEntry> getBackupApps() { return backupApps; }
    public void setBackupApps(List<AppEntry> apps) { backupApps = apps; }
    public List<AppEntry> getRestoredApps() { return restoredApps; }
    public void setRestoredApps(List<AppEntry> apps) { restoredApps = apps; }
    public ArrayList<AppFlags> getSelectedPackages() { return selectedPackages; }
    public void setSelectedPackages(ArrayList<AppFlags> services) { selectedPackages = services; }
    public String getSelectedPackage() { return selectedPackage; }
    public void setBackupName(String packageName) { selectedPackage = packageName; }
    public String getExportPath() { return exportPath; }
    public void setExportPath(String label) { exportPath = label; }
    public boolean isPremium() { return premium; }
    public void setPremium(boolean premium) { this.premium = premium; }
    public int getSortMode() { return sortMode; }
    public void setSortMode(int sortMode) { this.sortMode = sortMode; }
    public boolean isAutoRefresh() { return autoRefresh; }
    public void setAutoRefresh(boolean autoRefresh) { this.autoRefresh = autoRefresh; }
}
