package com.alnono.plugins.jira.views.manageplans;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.plugins.jira.views.BaseAutheticatedRoadmapsView;

/**
 * Adds nothing beyond its parent; it only passes the license manager on.
 */
public class ManagePlansAction extends BaseAutheticatedRoadmapsView
{
    public ManagePlansAction(PluginLicenseManager licenseManager)
    {
        super(licenseManager);
    }
}
