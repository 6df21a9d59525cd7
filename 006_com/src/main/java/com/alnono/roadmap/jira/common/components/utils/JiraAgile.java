/*
 * Reports whether the Agile plugin's services can be resolved and whether its license verifies,
 * using a JiraAgileAPIAccessor for both checks. Availability needs only the managed custom field
 * service, while the licensed check also needs the license manager and a verify() that does not
 * throw LicenseException. The no-argument variants build a new accessor on every call.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.extras.common.LicenseException;
import com.atlassian.greenhopper.api.customfield.ManagedCustomFieldsService;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.pyxis.greenhopper.jira.license.GreenHopperLicenseManager;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileAPIAccessor;

/**
 * Checks whether JIRA Agile is available and licensed.
 */
public class JiraAgile {

    private static final Log LOGGER = Log.with(JiraAgile.class);

    public static boolean isAvailable(JiraAgileAPIAccessor jiraAgileAccessor) {
        // JIRA Agile counts as available when its custom field service can be resolved
        Optional<ManagedCustomFieldsService> managedCustomFieldsService = jiraAgileAccessor.managedCustomFieldService();
        return managedCustomFieldsService.isPresent();
    }

    public static boolean isAvailableAndLicensed(JiraAgileAPIAccessor jiraAgileAccessor) {
        Optional<GreenHopperLicenseManager> licenseManager = jiraAgileAccessor.licenseManger();
        Optional<ManagedCustomFieldsService> gadgetSpecService = jiraAgileAccessor.managedCustomFieldService();
        // If either service is missing, the method returns false without calling verify.
        if (!gadgetSpecService.isPresent() || !licenseManager.isPresent()) {
            return false;
        } else {
            try {
                // verify signals an invalid license by throwing; only LicenseException is caught
                // here, so other exceptions reach the caller.
                licenseManager.get().verify();
            } catch (LicenseException licenseException) {
                LOGGER.debug("Agile license exception:" + licenseException.getMessage());
                return false;
            }
            return true;
        }
    }

    /**
     * A fresh accessor is built on each call, so nothing is cached between checks.
     */
    public static boolean isAvailable() {
        return isAvailable(new JiraAgileAPIAccessor());
    }

    public static boolean isAvailableAndLicensed() {
        return isAvailableAndLicensed(new JiraAgileAPIAccessor());
    }

}
