/*
 * Serves the plan-creation view and admits only users who hold the full-editor or the
 * non-publishing-editor plugin permission. When the request asks for the dialog decorator, it
 * returns a dialog-specific result instead of running the base view's normal execution.
 */
package com.alnono.plugins.jira.views.create;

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
 * Create plan view of the plugin.
 */
public class CreateAction extends BaseAutheticatedRoadmapsView {
    /**
     * The value of the "decorator" request parameter that switches this view to its dialog
     * rendering.
     */
    private static final String DIALOG_DECORATOR = "dialog";

    public CreateAction(PluginLicenseManager licenseManager,
	    FeatureManager featureManager,
	    FeatureExtension featureExtension,
	    JiraAuthenticationContext authenticationContext,
	    ApplicationProperties applicationProperties,
	    PluginPermissions pluginPermissionHandler,
	    PortfolioCustomWordingPersistence customWordingPersistence,
	    JiraAgileAccessor agileAccessor,
	    MetaDataUtils metaDataUtils) {
        // Either permission is enough, since they are combined with or; the combined check is
        // handed to the base view along with the collaborators it needs.
        super(pluginPermissionHandler.or(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor),
                authenticationContext, licenseManager, featureManager, featureExtension, applicationProperties,
                pluginPermissionHandler, customWordingPersistence, agileAccessor, metaDataUtils);
    }

    @Override
    public String execute() throws Exception {
	String decorator = getHttpRequest().getParameter("decorator");
	// Calling equals on the constant means a missing parameter, which yields null, simply falls
	// through to the base execution instead of failing.
	if (DIALOG_DECORATOR.equals(decorator)) {
	    return "dialog-create-plan";
	} else {
	    return super.execute();
	}
    }
}
