package consent;

import android.app.Activity;

/**
 * Manages consent information.
 */
public interface ConsentInformation {

    /**
     * Returns whether ads can be requested.
     */
    boolean canRequestAds();


    /**
     * Requests an update of the consent information, based on the
     * {@link ConsentRequestParameters} specified.
     *
     * @param activity The activity the request is made from.
     */
    void requestConsentInfoUpdate(
            Activity activity,
            ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener);

    /**
     * Returns the privacy options requirement status.
     */
    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

    /**
     * Callback listener for successful consent information updates.
     */
    interface OnConsentInfoUpdateSuccessListener {
        /**
         * Called when consent information is successfully updated.
         */
        void onConsentInfoUpdateSuccess();
    }

    /**
     * Callback listener for unsuccessful consent information updates.
     */
    interface OnConsentInfoUpdateFailureListener {
        /**
         * Called when consent information fails to be updated.
         *
         * @param formError The error that occurred.
         */
        void onConsentInfoUpdateFailure(ResultMessage formError);
    }

    /**
     * Status telling whether a privacy options entry point is required.
     */
    enum PrivacyOptionsRequirementStatus {

        /** Status is unknown. */
        UNKNOWN,

        /** Privacy options entry point is not required. */
        NOT_REQUIRED,

        /** Privacy options entry point is required. */
        REQUIRED;
    }
}
