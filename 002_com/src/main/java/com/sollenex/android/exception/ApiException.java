package com.sollenex.android.exception;

/**
 * A call of the app's API failed: the server answered with an error, or the answer could not be
 * read. The message is what the user is shown.
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
