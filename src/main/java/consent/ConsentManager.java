package consent;

import android.app.Activity;
import android.content.Context;

/**
 * Gathers ads consent at start and offers the privacy options form afterwards.
 */
public class ConsentManager {
    public final ConsentInformation consentInformation;

    public ConsentManager(Context context) {
        consentInformation = ConsentHelper.getConsentInformation(context);
    }

    /**
     * Updates the consent information, then loads and shows the consent form when one is needed.
     * The listener gets the error of whichever step failed, or null.
     */
    public void gatherConsent(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentSettings settings = new ConsentSettings.Builder(activity).build();
        ConsentRequestParameters parameters = new ConsentRequestParameters.Builder()
                .setDebugSettings(settings)
                .build();
        consentInformation.requestConsentInfoUpdate(activity, parameters,
                () -> ConsentHelper.loadConsentForm(activity, listener),
                listener::onConsentFormDismissed);
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentHelper.showConsentForm(activity, listener);
    }
}
