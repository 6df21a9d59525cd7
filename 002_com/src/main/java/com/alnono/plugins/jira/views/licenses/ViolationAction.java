/*
 * Declares a view action open to users holding the FullEditor, NonPublishingEditor, Viewer or
 * Admin plugin permission. Unlike the details and custom wording actions, it carries no
 * @WebSudoRequired, so no WebSudo session is demanded. All displayed data comes from inherited
 * getters, and the class adds no state or methods of its own.
 */
package com.alnono.plugins.jira.views.licenses;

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

public class ViolationAction extends BaseAutheticatedRoadmapsView
{
    public ViolationAction( PluginLicenseManager licenseManager,
                            FeatureManager featureManager,
                            FeatureExtension featureExtension,
                            JiraAuthenticationContext authenticationContext,
                            ApplicationProperties applicationProperties,
                            PluginPermissions pluginPermissionsHandler,
                            PortfolioCustomWordingPersistence customWordingPersistence,
                            JiraAgileAccessor agileAccessor,
                            MetaDataUtils metaDataUtils)
    {
        // The or() call receives the four permissions listed; how they combine is decided by
        // PluginPermissions, so check it before adding or removing entries. The remaining
        // collaborators pass to the base unchanged, with pluginPermissionsHandler supplied again
        // on its own.
        super(  pluginPermissionsHandler.or(PluginPermission.FullEditor,
                                            PluginPermission.NonPublishingEditor,
                                            PluginPermission.Viewer,
                                            PluginPermission.Admin),
                authenticationContext, licenseManager, featureManager, featureExtension, applicationProperties, pluginPermissionsHandler, customWordingPersistence, agileAccessor, metaDataUtils);
    }
}
