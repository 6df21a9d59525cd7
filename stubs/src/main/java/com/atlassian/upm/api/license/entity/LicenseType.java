/*
 * Stand-in for the host's API (com.atlassian.upm.api.license.entity.LicenseType), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.upm.api.license.entity;

public enum LicenseType {
    ACADEMIC, COMMERCIAL, COMMUNITY, DEMONSTRATION, DEVELOPER, NON_PROFIT, OPEN_SOURCE, PERSONAL, STARTER, HOSTED, TESTING
}
