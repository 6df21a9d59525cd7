/*
 * Stand-in for the host's API (com.atlassian.upm.api.license.entity.LicenseError), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.upm.api.license.entity;

public enum LicenseError {
    EXPIRED, TYPE_MISMATCH, USER_MISMATCH, VERSION_MISMATCH, EDITION_MISMATCH, ROLE_EXCEEDED, ROLE_UNDEFINED, APPLICATION_LICENSE_INVALID
}
