/*
 * Immutable result of a licence check, built only through two factories. A valid result leaves
 * message, error type and details null, so read those only when isValid is false.
 */
package com.alnono.roadmap.common.extensions.licenses;

public class LicenseData {

    private final boolean valid;

    private final String message;

    private final String errorType;

    private final String errorDetails;

    /**
     * Private, so only the factories set the valid flag, and always together with the fields that
     * match it.
     */
    private LicenseData(boolean valid, String message, String errorType, String errorDetails) {
        this.valid = valid;
        this.message = message;
        this.errorType = errorType;
        this.errorDetails = errorDetails;
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public static final LicenseData createValid() {
        return new LicenseData(true, null, null, null);
    }

    public static final LicenseData createInvalid(String message, String errorType, String errorDetails) {
        return new LicenseData(false, message, errorType, errorDetails);
    }
}
