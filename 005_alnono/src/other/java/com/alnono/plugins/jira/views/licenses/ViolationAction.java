/*
 * License violation page action; it adds no behaviour and only passes the license manager to the
 * authenticated base view.
 */
package com.alnono.plugins.jira.views.licenses;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.plugins.jira.views.BaseAutheticatedRoadmapsView;

public class ViolationAction extends BaseAutheticatedRoadmapsView
{
    public ViolationAction(PluginLicenseManager licenseManager)
    {
        super(licenseManager);
    }
}
