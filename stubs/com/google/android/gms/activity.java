// Stand-in for the ads SDK's activity hook: there is no ads SDK here, so it does nothing.
package com.google.android.gms;

import android.app.Activity;

public class activity {
    public static void onCreate(Activity activity) {
    }
}
