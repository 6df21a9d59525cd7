/*
 * Base JIRA web action that exposes page metadata to templates through getters: a developer-mode
 * flag from the request, the plug-in build number, the JIRA title, edition and version properties,
 * the license's support entitlement number, custom wording and the JIRA Agile version. Only custom
 * wording is cached, in a field filled on the first call; every other getter reads its source
 * again on each call.
 */
package com.alnono.plugins.jira.views;

import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileAPIAccessor;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;

import java.sql.SQLException;
import java.util.Map;

import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseMetaAwareView extends JiraWebActionSupport
{

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseMetaAwareView.class);
    protected final PluginLicenseManager licenseManager;
    /**
     * Null until getCustomWording first runs; after that it holds the loaded map or an empty one
     * and is never reloaded for this action instance.
     */
    private Map<String, String> customWording;

    public BaseMetaAwareView(final PluginLicenseManager licenseManager)
    {
        this.licenseManager = licenseManager;
    }

    /**
     * Read the get request parameter "devmode" and return its value. If the parameter
     * is set, it returns "true", otherwise it returns "false".
     *
     * @return a String representing the setting of the dev mode flag
     */
    public String getDevelopmentMode()
    {
        final String devmode = getHttpRequest().getParameter("devmode");
        // Only presence is tested, so ?devmode=false or an empty devmode value still gives "true".
        return devmode != null ? "true" : "false";

    }


    public String getRoadmapsVersion()
    {
        return MetaDataUtils.getBuildNumber();
    }

    public String getJiraTitle()
    {
        return JiraPropertyUtil.getValueOrDefault("jira.title");
    }

    public String getJiraEdition()
    {
        return JiraPropertyUtil.getValueOrDefault("jira.edition");
    }

    public String getJiraVersion()
    {
        return JiraPropertyUtil.getValueOrDefault("jira.version");
    }

    public String getSupportEntitlementNumber()
    {
        // Gives "Unknown" when no license is installed or the license carries no entitlement
        // number; the license is requested from the manager up to three times.
        return (licenseManager.getLicense().isDefined() && ((PluginLicense) licenseManager.getLicense().get()).getSupportEntitlementNumber().isDefined()) ? (String) ((PluginLicense) licenseManager.getLicense().get()).getSupportEntitlementNumber().get() : "Unknown";
    }

    public Map<String, String> getCustomWording()
    {
        if (customWording == null)
        {
            try
            {
                customWording = Objects.firstNonNull(Context.getPersistenceLayer().customWording().getCustomWordings(), Maps.<String, String>newHashMap());
            }
            catch (SQLException exception)
            {
                // A failed load is logged and cached as an empty map, so later calls on this
                // instance do not retry.
                LOGGER.error("Failed to load custom wording.", exception);
                customWording = Maps.newHashMap();
            }
        }
        return customWording;
    }

    public Version getJiraAgileVersion() throws Exception {
        JiraAgileAPIAccessor jiraAgileAPIAccessor = new JiraAgileAPIAccessor();
        Optional<Version> version = jiraAgileAPIAccessor.getVersion();
        if (version.isPresent()) {
            return version.get();
        }
        // Returns null when the agile accessor reports no version; a new accessor is built on each
        // call.
        return null;
    }
}
