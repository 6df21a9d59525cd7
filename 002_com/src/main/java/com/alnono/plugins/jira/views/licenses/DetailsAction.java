/*
 * Feeds a license details view with the plugin version, licensee, purchase and maintenance dates,
 * license type, and Jira and agile availability. It requires the Admin plugin permission and a
 * WebSudo session, and it overrides skipLicenceCheck to answer true. Each getter queries the
 * license manager again instead of caching. getValueOrUnknown turns null into "Unknown", and
 * formatDate yields null when its formatter or date is missing, so the two compose. The two date
 * getters and getJiraVersion catch any exception, log it at warn level and fall back to "Unknown".
 */
package com.alnono.plugins.jira.views.licenses;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.sal.api.websudo.WebSudoRequired;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.alnono.plugins.jira.views.BaseAutheticatedRoadmapsView;
import com.alnono.plugins.jira.views.VelocityAccess;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.permissions.PluginPermission;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;

import org.joda.time.DateTime;

@WebSudoRequired
public class DetailsAction extends BaseAutheticatedRoadmapsView
{
    private static final Log LOGGER = Log.with(DetailsAction.class);

    public DetailsAction(   PluginLicenseManager licenseManager,
                            FeatureManager featureManager,
                            FeatureExtension featureExtension,
                            ApplicationProperties applicationProperties,
                            JiraAuthenticationContext authenticationContext,
                            PluginPermissions pluginPermissionHandler,
                            PortfolioCustomWordingPersistence customWordingPersistence,
                            MetaDataUtils metaDataUtils,
                            JiraAgileAccessor agileAccessor)
    {
        // Access is granted through or() over Admin alone. The base receives the same
        // collaborators as the other actions, although this constructor takes them in its own
        // order.
        super(pluginPermissionHandler.or(PluginPermission.Admin),
                authenticationContext, licenseManager, featureManager, featureExtension, applicationProperties, pluginPermissionHandler, customWordingPersistence, agileAccessor, metaDataUtils);
    }

    @Override
    protected boolean skipLicenceCheck()
    {
        // Answers true regardless of whether licenseManager holds a license.
        return true;
    }

    /**
     * @return true if a license is defined
     */
    @VelocityAccess
    public boolean getIsLicensed()
    {
        return licenseManager.getLicense().isDefined();
    }

    @VelocityAccess
    public String getPluginVersion()
    {
        // Same value as the inherited getRoadmapsVersion: the string form of
        // metaDataUtils.getVersion().
        return metaDataUtils.getVersion().toString();
    }

    @VelocityAccess
    public String getLicensedTo()
    {
        // Organisation name from the installed license, or "Unknown" when that name is null.
        return getValueOrUnknown(licenseManager.getLicense().get().getOrganization().getName());
    }

    @VelocityAccess
    public String getPurchaseDate()
    {
        // A null purchase date skips formatting and falls through to "Unknown".
        if (licenseManager.getLicense().get().getPurchaseDate() != null) {
            try {
                // If getDmyDateFormatter() gives no formatter, formatDate returns null, and
                // getValueOrUnknown then turns that into "Unknown".
                return getValueOrUnknown(formatDate(getDmyDateFormatter(), licenseManager.getLicense().get().getPurchaseDate()));
            } catch (Exception ex) {
                LOGGER.warn("Could not retrieve purchase date.");
                // A formatting failure is logged together with its exception, and the method falls
                // through to "Unknown".
                LOGGER.exception(ex, Log.LogLevel.WARN);
            }
        }
        return  "Unknown";
    }

    @VelocityAccess
    public boolean isAgileAvailable(){
        // Both agile checks delegate to the accessor on every call and keep no result.
        return agileAccessor.isAvailable();
    }

    @VelocityAccess
    public boolean isAgileAvailableAndLicensed(){
        return agileAccessor.isAvailableAndLicensed();
    }

    @Override
    @VelocityAccess
    public String getJiraVersion()
    {
        try
        {
            // Reads the raw properties instead of the base class's
            // JiraPropertyUtil.getValueOrDefault and combines them: version "v" with edition "abc"
            // gives "v (ABC)".
            String jiraVersion = applicationProperties.getString("jira.version");
            String edition = applicationProperties.getString("jira.edition");

            if (edition == null)
            {
                // With no edition the bare version is returned, which may itself be null.
                return jiraVersion;
            }
            else
            {
                return String.format("%s (%s)", jiraVersion, edition.toUpperCase());
            }
        }
        catch (Exception ex)
        {
            LOGGER.warn("Could not retrieve JIRA version.");
            LOGGER.exception(ex, Log.LogLevel.WARN);
            // Any exception from the property lookups or the formatting is logged and mapped to
            // "Unknown".
            return "Unknown";
        }
    }

    @VelocityAccess
    public String getLicenseType()
    {
        // Uses the enum constant's name(), so the view shows the license type identifier exactly
        // as declared.
        return getValueOrUnknown(licenseManager.getLicense().get().getLicenseType().name());
    }

    @VelocityAccess
    public String getMaintenanceExpiryDate()
    {
        try
        {
            // An undefined expiry option yields "Unknown" without any formatting.
            if (licenseManager.getLicense().get().getMaintenanceExpiryDate().isDefined())
            {
                return getValueOrUnknown(formatDate(getDmyDateFormatter(), licenseManager.getLicense().get().getMaintenanceExpiryDate().get()));
            }
            else
            {
                return "Unknown";
            }
        }
        catch (Exception ex)
        {
            LOGGER.warn("Could not retrieve maintenance expiry date.");
            LOGGER.exception(ex, Log.LogLevel.WARN);
            return "Unknown";
        }
    }

    private static String getValueOrUnknown(String value)
    {
        if (value != null)
        {
            return value;
        }
        else
        {
            return "Unknown";
        }
    }

    private static String formatDate(DateTimeFormatter formatter, DateTime date)
    {
        // Returns null when either argument is null, which is why both callers pass the result
        // through getValueOrUnknown.
        if (formatter != null && date != null)
        {
            // Converts the Joda DateTime to a java.util.Date because the Jira formatter is given a
            // Date here.
            return formatter.format(date.toDate());
        }
        else
        {
            return null;
        }
    }
}
