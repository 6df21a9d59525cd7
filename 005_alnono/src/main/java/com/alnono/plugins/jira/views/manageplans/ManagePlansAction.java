/*
 * Declares the plan-management page action, which contributes only a constructor. It builds the
 * permission requirement and hands it to the authenticated base view, together with the JIRA,
 * licensing, wording, agile and metadata services it receives.
 */
package com.alnono.plugins.jira.views.manageplans;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.plugins.jira.views.BaseAutheticatedRoadmapsView;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.permissions.PluginPermission;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;

/**
 * Adds nothing beyond its parent; any plug-in role opens the plan list.
 */
public class ManagePlansAction extends BaseAutheticatedRoadmapsView
{
    public ManagePlansAction(PluginLicenseManager licenseManager,
                             FeatureManager featureManager,
                             FeatureExtension featureExtension,
                             JiraAuthenticationContext authenticationContext,
                             ApplicationProperties applicationProperties,
                             PluginPermissions pluginPermissionsHandler,
                             PortfolioCustomWordingPersistence customWordingPersistence,
                             JiraAgileAccessor agileAccessor,
                             MetaDataUtils metaDataUtils)
    {
        // The requirement comes from calling or on the permissions handler with FullEditor,
        // NonPublishingEditor and Viewer, so editing this list changes which roles the base view
        // is given. The same handler is passed again as a separate argument, so the base view
        // receives both the combined requirement and the handler itself.
        super(pluginPermissionsHandler.or(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor, PluginPermission.Viewer),
                authenticationContext, licenseManager, featureManager, featureExtension, applicationProperties,
                pluginPermissionsHandler, customWordingPersistence, agileAccessor, metaDataUtils);
    }
}
