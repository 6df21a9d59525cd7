/*
 * Checked exception for license failures. Besides the message passed to Exception, it carries an
 * error type and an error details string, both fixed at construction and read through getters.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.permissions;

public class RoadmapsLicenseException extends Exception {

    private final String errorType;
    private final String errorDetails;

    public RoadmapsLicenseException(String message, String errorType, String errorDetails) {
        super(message);
        this.errorType = errorType;
        this.errorDetails = errorDetails;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
