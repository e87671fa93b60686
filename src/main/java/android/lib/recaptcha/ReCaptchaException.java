/*
 * Defines a checked exception for ReCaptcha failures: because it extends Exception rather than
 * RuntimeException, callers must catch or declare it. Each of its four constructors only forwards
 * to the matching Exception constructor, so the message and the cause behave as they do for any
 * Java exception.
 */
package android.lib.recaptcha;

/**
 * A generic ReCaptcha error.
 */
public class ReCaptchaException extends Exception {

    /**
     * Default empty constructor.
     */
    public ReCaptchaException() {
    }

    /**
     * Simple constructor.
     * @param detailMessage the detail message to set
     */
    public ReCaptchaException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Simple constructor.
     * @param detailMessage the detail message to set
     * @param throwable the cause (which is saved for later retrieval by the getCause() method)
     */
    public ReCaptchaException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Simple constructor.
     * @param throwable the cause (which is saved for later retrieval by the getCause() method)
     */
    public ReCaptchaException(Throwable throwable) {
        super(throwable);
    }

}
