package constants;

/**
 * Tab indices of MyWidgetConfigureActivity, set by its initTabIds, and the tab codes shared with
 * MainActivity's refreshFragments.
 */
public abstract class TabIds {
    public static int INSTALLED;
    public static int BLOATWARE;
    public static int SYSTEM;
    public static int SEARCH;
    /** Refreshes every tab. */
    public static final int ALL = 9;
    /** Sort mode set by AppWidgetListAdapter: MainActivity refreshes no tab for it. */
    public static final int WIDGET = 10;
}
