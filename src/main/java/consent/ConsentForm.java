package consent;

/**
 * A consent form shown to the user.
 */
public interface ConsentForm {

    /**
     * Callback run when the consent form has been dismissed.
     */
    interface OnConsentFormDismissedListener {
        /**
         * @param formError the error that occurred, or null when the form closed without one.
         */
        void onConsentFormDismissed(ResultMessage formError);
    }
}
