/*
 * Spring component that supplies license data by passing the injected plugin license manager and
 * feature manager to a shared utility. It holds no state beyond those two references.
 */
package com.alnono.roadmap.jira.common.components.extension.licenses;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.jira.common.components.utils.license.JiraLicenses;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraLicenseExtension implements LicenseExtension {

    private final PluginLicenseManager licenseManager;
    private final FeatureManager featureManager;

    @Autowired
    public JiraLicenseExtension(PluginLicenseManager licenseManager, FeatureManager featureManager) {
        this.licenseManager = licenseManager;
        this.featureManager = featureManager;
    }

    @Override
    public LicenseData getLicenseData() {
        // The utility is called again on every request, so nothing is cached here, and its result
        // is returned as it is.
        return JiraLicenses.getLicenseData(licenseManager, featureManager);
    }
}
