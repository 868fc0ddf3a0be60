// Stand-in for the ads consent SDK's entry point, answering as on a device where privacy options
// are required: the information update succeeds, and forms show nothing and report dismissal.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;
import android.content.Context;

import consent.ConsentInformation;
import consent.ConsentRequestParameters;

public class zza {
    public static final zza instance = new zza();
    public final Information information = new Information();
    public final zzbo forms = new zzbo();

    public static zza zza(Context context) {
        return instance;
    }

    public ConsentInformation zzb() {
        return information;
    }

    public zzbo zzc() {
        return forms;
    }

    public static class Information implements ConsentInformation {
        public boolean updated;

        @Override
        public boolean canRequestAds() {
            return updated;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
            updated = true;
            successListener.onConsentInfoUpdateSuccess();
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return updated ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
        }
    }
}
