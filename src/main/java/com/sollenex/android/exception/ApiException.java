package com.sollenex.android.exception;

/**
 * A call of the app's API failed: the server answered with an error, or the answer could not be
 * read. The message is what the user is shown.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private String errorCode;

    public ApiException(String message) {
        super(message);
    }

    /**
     * An error the server named with its code (e.g. "403", "23002").
     */
    public ApiException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
