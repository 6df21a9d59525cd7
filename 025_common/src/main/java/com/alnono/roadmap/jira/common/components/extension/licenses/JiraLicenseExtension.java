/*
 * Supplies the plugin's license data by passing the injected plugin license manager to
 * JiraLicenses, which builds the LicenseData returned to callers.
 */
package com.alnono.roadmap.jira.common.components.extension.licenses;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.jira.common.components.utils.license.JiraLicenses;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraLicenseExtension implements LicenseExtension
{

	private final PluginLicenseManager licenseManager;

	@Autowired
	public JiraLicenseExtension(PluginLicenseManager licenseManager)
	{
		this.licenseManager = licenseManager;
	}

	@Override
	public LicenseData getLicenseData()
	{
		// Nothing is stored in this class between calls; each call delegates to JiraLicenses with
		// the same manager.
		return JiraLicenses.getLicenseData(licenseManager);
	}
}
