/*
 * Turns the plugin license reported by the license manager into a LicenseData result.
 * getLicenseData first checks whether any license exists, then whether it carries an error, and
 * maps each error to a readable message. getLicenseErrorDetails appends a tab-indented summary of
 * the license's fields to that message. Both methods are static and keep no state.
 */
package com.alnono.roadmap.jira.common.components.utils.license;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.jira.common.components.utils.Distribution;

public class JiraLicenses {


    /**
     * There are three outcomes: with no license the result is invalid with code UNLICENSED, a
     * license without an error is valid, and a license with an error is invalid unless the
     * exemption below applies.
     */
    public static LicenseData getLicenseData(PluginLicenseManager licenseManager,
                                             FeatureManager featureManager) {
        if (licenseManager.getLicense().isDefined()) {
            PluginLicense license = licenseManager.getLicense().get();
            if (license.getError().isDefined()) {
                LicenseError licenseError = license.getError().get();
                // an expired non-evaluation license is treated as valid on BTF installations
                if (licenseError == LicenseError.EXPIRED && !license.isEvaluation() && Distribution.isBTF(featureManager)) {
                    return LicenseData.createValid();
                }                
                
                // This default stays in place for any LicenseError value that the switch does not
                // name, so the result always has some details text.
                String details = "No detail information available.";
                switch (licenseError) {
                    case EXPIRED:
                        details = getLicenseErrorDetails(license, "Your license for JIRA Portfolio has expired.");
                        break;
                    case TYPE_MISMATCH:
                        details = getLicenseErrorDetails(
                                license,
                                "Invalid license: Your JIRA Portfolio license does not match the license type on this JIRA installation.");
                        break;
                    case USER_MISMATCH:
                        details = getLicenseErrorDetails(license,
                                "Your JIRA Portfolio is only licensed for a limited number of users that has been exceeded.");
                        break;
                    case VERSION_MISMATCH:
                        details = getLicenseErrorDetails(license,
                                "Your license for maintenance of JIRA Portfolio is not valid for the installed add-on version.");
                        break;
                }
                // The error's enum name fills both of the first two arguments, whereas the
                // unlicensed case below passes a sentence and a separate code.
                return LicenseData.createInvalid(licenseError.name(), licenseError.name(), details);
            }
            return LicenseData.createValid();
        }
        return LicenseData
                .createInvalid("Your JIRA Portfolio add-on is not licensed.", "UNLICENSED", "Please purchase a license or get an evaluation license if you want to use this add-on.");
    }

    private static String getLicenseErrorDetails(PluginLicense license, String customMessage) {
        StringBuffer retVal = new StringBuffer();
        retVal.append(customMessage + "\n");
        // Each optional field falls back to "Unknown" when it is undefined, so the summary always
        // has the same seven lines after the custom message.
        retVal.append("\tLicense SEN: " + (license.getSupportEntitlementNumber().isDefined() ? license.getSupportEntitlementNumber().get() : "Unknown")
                + "\n");
        retVal.append("\tLicense version: " + (license.getLicenseVersion().isDefined() ? license.getLicenseVersion().get() : "Unknown") + "\n");
        // The error is read again from the license itself; from getLicenseData it is always
        // defined here, so "Unknown" does not appear on this line.
        retVal.append("\tLicense violation: " + (license.getError().isDefined() ? license.getError().get().name() : "Unknown") + "\n");
        // The license type is not optional and is appended directly, followed by a marker for
        // evaluation or standard.
        retVal.append("\tLicense type: " + license.getLicenseType().name() + (license.isEvaluation() ? " (EVALUATION)" : " (STANDARD)") + "\n");
        retVal.append("\tMax. users: " + (license.getMaximumNumberOfUsers().isDefined() ? license.getMaximumNumberOfUsers().get() : "Unknown") + "\n");
        retVal.append("\tExpiry date: " + (license.getExpiryDate().isDefined() ? license.getExpiryDate().get() : "Unknown") + "\n");
        retVal.append("\tMaintenance expiry date: " + (license.getMaintenanceExpiryDate().isDefined() ? license.getMaintenanceExpiryDate().get() : "Unknown")
                + "\n");
        return retVal.toString();
    }
}
