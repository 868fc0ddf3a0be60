package analyticsutil;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

/**
 * Checks events before they reach the measurement SDK.
 */
public abstract class EventValidator {
    /** Origins of the SDKs that log through AnalyticsManager: messaging, in-app messaging, crashes. */
    public static final List<String> ORIGINS = Arrays.asList("fcm", "fiam", "clx");
    public static final int MAX_NAME_LENGTH = 40;
    public static final int MAX_STRING_LENGTH = 100;

    public static boolean isValidOrigin(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }

    /** A name is 1 to 40 letters, digits and underscores, not starting with a digit. */
    public static boolean isValidName(String name, Bundle params) {
        return name != null && name.length() <= MAX_NAME_LENGTH && name.matches("[A-Za-z_][A-Za-z0-9_]*");
    }

    /** Every key must be a valid name and every value a number, boolean or short string. */
    public static boolean isValidParams(String origin, String name, Bundle params) {
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (!isValidName(key, params)) {
                return false;
            }
            if (value instanceof String) {
                if (((String) value).length() > MAX_STRING_LENGTH) {
                    return false;
                }
            } else if (!(value instanceof Number) && !(value instanceof Boolean)) {
                return false;
            }
        }
        return true;
    }
}
