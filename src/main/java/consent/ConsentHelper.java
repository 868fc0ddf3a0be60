package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzbm;
import com.google.android.gms.internal.consent_sdk.zzbo;
import com.google.android.gms.internal.consent_sdk.zzcs;

/**
 * Loads and shows consent forms.
 */
public abstract class ConsentHelper {

    /**
     * Returns consent information specific to this consent manager.
     *
     * @param context Context used to look up the consent information.
     */
    public static ConsentInformation getConsentInformation(Context context) {
        // Each call looks the information up again through zza.zza(context); nothing is cached in
        // this class.
        return zza.zza(context).zzb();
    }

    /**
     * Loads a consent form unless ads can already be requested. The result is passed to the callback.
     *
     * @param activity Activity to load the consent form.
     */
    public static void loadConsentForm(
            final Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation consentInformation = zza.zza(activity).zzb();
        // When ads can already be requested, no form is loaded. The listener is called at once
        // with null, so callers must accept a null argument.
        if (consentInformation.canRequestAds()) {
            listener.onConsentFormDismissed(null);
            return;
        }
        // The same listener is handed in twice: once inside zzbm and once as a method reference,
        // as the second argument to zzb.
        final zzbo consentFormManager = zza.zza(activity).zzc();
        zzcs.zza();
        consentFormManager.zzb(
                new zzbm(
                        activity,
                        listener),
                listener::onConsentFormDismissed);
    }

    /**
     * Shows a consent form. Callback runs after the form has been dismissed.
     */
    public static void showConsentForm(
            final Activity activity,
            final ConsentForm.OnConsentFormDismissedListener callback) {
        // Unlike loadConsentForm, there is no canRequestAds() check here. The callback goes
        // straight to zze.
        zza.zza(activity).zzc().zze(activity, callback);
    }


    /**
     * Callback listener for a successful consent form load.
     */
    public interface OnConsentFormLoadSuccessListener {

        /**
         * Called when you have successfully loaded the consent form.
         *
         * @param consentForm The consent form that has been loaded.
         */
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    /**
     * Callback listener for an unsuccessful consent form load.
     */
    public interface OnConsentFormLoadFailureListener {

        /**
         * Called when you encounter an error while loading the consent form.
         *
         * @param formError The error that occurred.
         */
        void onConsentFormLoadFailure(ResultMessage formError);
    }
}
