package consent;

/**
 * An error reported while gathering consent or showing a consent form.
 */
public class ResultMessage {
    public final int errorCode;
    public final String message;

    public ResultMessage(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
