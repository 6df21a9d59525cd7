/*
 * Custom wording admin page. Web sudo is required, and false is handed to the admin check's
 * license-violation flag.
 */
package com.alnono.plugins.jira.views.customwording;

import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.plugins.jira.views.AdminAuthenticatedRoadmapsView;

@WebSudoRequired
public class CustomWordingAction extends AdminAuthenticatedRoadmapsView
{
    public CustomWordingAction(final PluginLicenseManager licenseManager)
    {
        super(false, licenseManager);
    }
}
