// Stand-in for the crash reporting service: reported errors are only logged.
package reporting;

import android.util.Log;

public class ErrorReporter {
    public static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(Throwable error) {
        Log.e("ErrorReporter", "Reported: ", error);
    }
}
