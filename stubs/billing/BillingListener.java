// Part of the billing stand-in (see BillingHelper): told when the purchase state changes.
package billing;

public interface BillingListener {
    void onPurchaseStateChanged();
}
