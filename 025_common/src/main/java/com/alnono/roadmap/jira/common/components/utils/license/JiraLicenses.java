/*
 * Turns the add-on license held by the plugin license manager into a LicenseData result. Three
 * outcomes are possible: no license, a license with an error, or a license without one. For most
 * errors, a detailed text is built from the license's own fields and returned with the error name.
 * An expired non-evaluation license counts as valid.
 */
package com.alnono.roadmap.jira.common.components.utils.license;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;

/**
 * Provides utility methods for accessing Jira licenses
 */
public class JiraLicenses {

    /**
     * Each branch returns at once, so callers always get a LicenseData and never null from this
     * method; the license Option is read again rather than cached.
     */
    public static LicenseData getLicenseData(PluginLicenseManager licenseManager) {
        if (licenseManager.getLicense().isDefined()) {
            final PluginLicense license = licenseManager.getLicense().get();
            if ((license.getError().isDefined())) {
                // if a license is found but not valid
                final LicenseError licenseError = license.getError().get();

                // an expired non-evaluation license is still treated as valid
                if (licenseError == LicenseError.EXPIRED && !license.isEvaluation()) {
                    return LicenseData.createValid();
                }
                // Error kinds not named in the switch below keep this generic text, since the
                // switch has no default branch.
                String errorDescription = "No detail information available.";

                // let's create a more userfriendly error message...
                switch (licenseError) {
                    // Only evaluation licenses reach this case, because an expired non-evaluation
                    // license already returned as valid above.
                    case EXPIRED:
                        errorDescription = getLicenseErrorDetails(license,
                                "Your evaluation license for JIRA Portfolio has expired.");
                        break;
                    case TYPE_MISMATCH:
                        errorDescription = getLicenseErrorDetails(license,
                                "Invalid license: Your JIRA Portfolio license does not match the license type on this JIRA installation.");
                        break;
                    case USER_MISMATCH:
                        errorDescription = getLicenseErrorDetails(license,
                                "Your JIRA Portfolio is only licensed for a limited number of users that has been exceeded.");
                        break;
                    case VERSION_MISMATCH:
                        errorDescription = getLicenseErrorDetails(license,
                                "Your license for maintenacne of JIRA Portfolio is not valid for the installed add-on version.");
                        break;
                }
                // The error's enum name fills both of the first two fields, so a user-limit breach
                // yields "USER_MISMATCH" twice plus the multi-line details.
                return LicenseData.createInvalid(licenseError.name(), licenseError.name(), errorDescription);
            } else {
                // license is present and valid
                return LicenseData.createValid();
            }
        } else {
            // no license found
            return LicenseData.createInvalid("Your JIRA Portfolio add-on is not licensed.",
                    "UNLICENSED",
                    "Please purchase a license or get an evaluation license if you want to use this add-on.");
        }
    }

    // formats some license details
    private static String getLicenseErrorDetails(PluginLicense license, String customMessage) {
        // Each optional field falls back to "Unknown" when absent, so the text always has the same
        // eight lines.
        StringBuffer retVal = new StringBuffer();
        retVal.append(customMessage + "\n");
        retVal.append("\tLicense SEN: " + (license.getSupportEntitlementNumber().isDefined() ?
                license.getSupportEntitlementNumber().get() : "Unknown") + "\n");
        retVal.append("\tLicense version: " + (license.getLicenseVersion().isDefined() ?
                license.getLicenseVersion().get() : "Unknown") + "\n");
        // The only caller runs this after finding an error, so this line shows that error's name
        // rather than "Unknown".
        retVal.append("\tLicense violation: " + (license.getError().isDefined() ?
                license.getError().get().name() : "Unknown") + "\n");
        // The license type is not optional and is used directly, for example "COMMERCIAL
        // (STANDARD)".
        retVal.append("\tLicense type: " + license.getLicenseType().name() + (license.isEvaluation() ?
                " (EVALUATION)" : " (STANDARD)") + "\n");
        retVal.append("\tMax. users: " + (license.getMaximumNumberOfUsers().isDefined() ?
                license.getMaximumNumberOfUsers().get() : "Unknown") + "\n");
        retVal.append("\tExpiry date: " + (license.getExpiryDate().isDefined() ?
                license.getExpiryDate().get() : "Unknown") + "\n");
        retVal.append("\tMaintenance expiry date: " + (license.getMaintenanceExpiryDate().isDefined() ?
                license.getMaintenanceExpiryDate().get() : "Unknown") + "\n");

        // The result starts with the custom message and then lists the seven tab-indented detail
        // lines, each ending in a newline.
        return retVal.toString();
    }
}
