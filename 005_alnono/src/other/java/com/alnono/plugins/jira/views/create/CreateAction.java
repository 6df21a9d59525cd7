/*
 * Create page action with no logic of its own; its constructor only passes the license manager to
 * the authenticated base view.
 */
package com.alnono.plugins.jira.views.create;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.plugins.jira.views.BaseAutheticatedRoadmapsView;

public class CreateAction extends BaseAutheticatedRoadmapsView
{

    public CreateAction(final PluginLicenseManager licenseManager)
    {
        super(licenseManager);
    }


}
