package core;

/**
 * The app's analytics settings: whether data collection is on by default, when it says so.
 */
public class AnalyticsSettings {
    /** Null when the app sets no default. */
    public final Boolean dataCollectionDefaultEnabled;

    public AnalyticsSettings(Boolean dataCollectionDefaultEnabled) {
        this.dataCollectionDefaultEnabled = dataCollectionDefaultEnabled;
    }

    public boolean hasDefaultDataCollection() {
        return dataCollectionDefaultEnabled != null;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return Boolean.TRUE.equals(dataCollectionDefaultEnabled);
    }
}
