/*
 * Stand-in for the host's API (com.atlassian.upm.api.license.entity.PluginLicense), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

public interface PluginLicense {

    Option<LicenseError> getError();

    boolean isEvaluation();

    LicenseType getLicenseType();

    Organization getOrganization();

    DateTime getPurchaseDate();

    Option<DateTime> getExpiryDate();

    Option<DateTime> getMaintenanceExpiryDate();

    Option<Integer> getLicenseVersion();

    Option<Integer> getMaximumNumberOfUsers();

    Option<String> getSupportEntitlementNumber();
}
