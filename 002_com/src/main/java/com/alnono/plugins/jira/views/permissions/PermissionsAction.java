/*
 * Serves the plugin's permissions administration view, which only users with the plugin Admin
 * permission may use. The class adds no behaviour of its own: access rules and rendering all come
 * from the base authenticated view, which receives the permission requirement through its
 * constructor.
 */
package com.alnono.plugins.jira.views.permissions;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.plugins.jira.views.BaseAutheticatedRoadmapsView;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.permissions.PluginPermission;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;

/**
 * The SAL WebSudoRequired annotation makes the platform require a secure administrator session
 * before this action is served, on top of the plugin permission check.
 */
@WebSudoRequired
public class PermissionsAction extends BaseAutheticatedRoadmapsView {

    public PermissionsAction(PluginLicenseManager licenseManager,
                             FeatureManager featureManager, FeatureExtension featureExtension,
                             JiraAuthenticationContext authenticationContext,
                             ApplicationProperties applicationProperties,
                             PluginPermissions pluginPermissionsHandler,
                             PortfolioCustomWordingPersistence customWordingPersistence,
                             JiraAgileAccessor agileAccessor, MetaDataUtils metaDataUtils) {
        // Only Admin is passed to or, so unlike the editor views no editor permission grants
        // access here.
        super(pluginPermissionsHandler.or(PluginPermission.Admin), authenticationContext, licenseManager, featureManager,
                featureExtension, applicationProperties, pluginPermissionsHandler,
                customWordingPersistence, agileAccessor, metaDataUtils);
    }

}
