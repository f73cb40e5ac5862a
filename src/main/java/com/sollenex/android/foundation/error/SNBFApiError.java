package com.sollenex.android.foundation.error;

import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * An error the server answered with: its code, its description and, when the response carried
 * one, the raw JSON text of its payload.
 */
public class SNBFApiError extends SNBFClientException {

    private String errorCode;
    private String errorDescription;
    private String data;

    public SNBFApiError() {
    }

    public SNBFApiError(String errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The server's description is the message shown to the user.
     */
    @Override
    public String getMessage() {
        return errorDescription != null ? errorDescription : super.getMessage();
    }

    @Override
    public String toString() {
        return "SNBFApiError{errorCode=" + errorCode + ", errorDescription=" + errorDescription + "}";
    }
}
