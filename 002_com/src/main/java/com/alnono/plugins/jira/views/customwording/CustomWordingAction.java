/*
 * Declares a view action that adds no behaviour of its own and only narrows access: it requires
 * the Admin plugin permission, and SAL's @WebSudoRequired additionally demands a WebSudo session.
 * The custom wording data the view shows comes from the inherited getCustomWording, backed by the
 * persistence passed up through this constructor.
 */
package com.alnono.plugins.jira.views.customwording;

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

@WebSudoRequired
public class CustomWordingAction extends BaseAutheticatedRoadmapsView
{
    public CustomWordingAction(PluginLicenseManager licenseManager,
                               FeatureManager featureManager,
                               FeatureExtension featureExtension,
                               JiraAuthenticationContext authenticationContext,
                               ApplicationProperties applicationProperties,
                               PluginPermissions pluginPermissionHandler,
                               PortfolioCustomWordingPersistence customWordingPersistence,
                               JiraAgileAccessor agileAccessor,
                               MetaDataUtils metaDataUtils)
    {
        // The first argument is built by or() over Admin alone; the remaining collaborators go to
        // the base unchanged, with pluginPermissionHandler passed a second time on its own. This
        // parameter order differs from the base call, so a new dependency must be placed correctly
        // in both lists.
        super(pluginPermissionHandler.or(PluginPermission.Admin),
                authenticationContext, licenseManager, featureManager, featureExtension, applicationProperties, pluginPermissionHandler, customWordingPersistence, agileAccessor, metaDataUtils);
    }


}
