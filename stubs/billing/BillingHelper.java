// Stand-in for the Play billing service: no store is reachable here. It answers unpaid: a purchase
// flow never completes. Only a test's own call to recordPurchase stores a purchase, which sets
// the premium preference and tells the listener.
package billing;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.torvedor.appfreezer.configs.MyApplication;

public class BillingHelper {
    public final Context context;
    public final BillingListener listener;
    public boolean connected;

    public BillingHelper(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startConnection() {
        connected = true;
    }

    public void release() {
        connected = false;
    }

    /** The pro upgrade as the store lists it, or null while not connected. */
    public String getProductDetails() {
        return connected ? "App Freezer Pro: no ads, every feature." : null;
    }

    /** Returns whether the purchase completed: never, for the stand-in. */
    public boolean launchPurchaseFlow(Activity activity) {
        return false;
    }

    /** For tests only: records a completed purchase. */
    public void recordPurchase() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("app_freezer_premium", true).commit();
        MyApplication.getInstance().setPremium(true);
        listener.onPurchaseStateChanged();
    }
}
