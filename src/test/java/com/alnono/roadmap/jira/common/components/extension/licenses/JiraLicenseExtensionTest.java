/*
 * Builds the licence extension on a licence manager that holds no licence, and expects license
 * data that is not valid, with the "UNLICENSED" error type.
 */
package com.alnono.roadmap.jira.common.components.extension.licenses;

import com.atlassian.upm.api.license.UnlicensedPluginLicenseManager;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Without an installed licence the host reports the plug-in as unlicensed.
 */
public class JiraLicenseExtensionTest {

    @Test
    public void noLicenceIsReportedAsUnlicensed() {
        LicenseData licenseData = new JiraLicenseExtension(new UnlicensedPluginLicenseManager()).getLicenseData();

        assertFalse(licenseData.isValid());
        assertEquals("UNLICENSED", licenseData.getErrorType());
    }
}
