/*
 * Gates every screen action that extends it: execute first checks the plug-in licence, then checks
 * that a user is logged in and holds the required plug-in permissions, and only when both pass
 * hands over to the parent's execute. Each failed check returns a result name of its own instead
 * of the parent's result. A subclass opts out of either check by overriding one of the two skip
 * methods. The licence check runs first, so an unlicensed instance reports the licence problem
 * even to a user without permissions.
 */
package com.alnono.plugins.jira.views;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;
import com.alnono.roadmap.jira.common.components.utils.license.JiraLicenses;

/**
 * Base of the plug-in's screens: a screen opens only with a valid licence and for a logged-in user
 * who holds one of the plug-in permissions the screen asks for. Otherwise it answers with the
 * result that names the problem.
 */
public abstract class BaseAutheticatedRoadmapsView extends BaseMetaAwareView
{
    private static final Log LOGGER = Log.with(BaseAutheticatedRoadmapsView.class);

    /**
     * Result names returned in place of the parent's result when a check fails; getLicenceResult
     * chooses among the five licence ones.
     */
    static final String UNLICENSED = "unlicensed";
    static final String LICENSE_EXPIRATION = "licenseexpiration";
    static final String LICENSE_USER_MISMATCH = "licenseusermismatch";
    static final String LICENSE_TYPE_MISMATCH = "licensetypemismatch";
    static final String LICENSE_VERSION_MISMATCH = "licenseversionmismatch";
    static final String PERMISSION_VIOLATION = "permissionviolation";

    /**
     * Checked by pluginPermissions on every execute, not at construction, so permission changes
     * take effect on the next request.
     */
    private final PluginPermissions.Or requiredPermissions;
    private final JiraAuthenticationContext authenticationContext;
    private final PluginPermissions pluginPermissions;

    public BaseAutheticatedRoadmapsView(PluginPermissions.Or requiredPermissions,
                                        JiraAuthenticationContext authenticationContext,
                                        PluginLicenseManager licenseManager,
                                        FeatureManager featureManager,
                                        FeatureExtension featureExtension,
                                        ApplicationProperties applicationProperties,
                                        PluginPermissions pluginPermissions,
                                        PortfolioCustomWordingPersistence customWordingPersistence,
                                        JiraAgileAccessor agileAccessor,
                                        MetaDataUtils metaDataUtils)
    {
        super(licenseManager, featureManager, featureExtension, applicationProperties, customWordingPersistence,
                agileAccessor, metaDataUtils);
        this.requiredPermissions = requiredPermissions;
        this.authenticationContext = authenticationContext;
        this.pluginPermissions = pluginPermissions;
    }

    @Override
    public String execute() throws Exception
    {
        // The licence comes first; a licence failure returns before any user or permission lookup
        // is made.
        if (!skipLicenceCheck())
        {
            LicenseData licenseData = JiraLicenses.getLicenseData(licenseManager);
            if (!licenseData.isValid())
            {
                // The error details go only to the log; the caller sees nothing but the mapped
                // result name.
                LOGGER.warn(licenseData.getErrorDetails());
                return getLicenceResult(licenseData.getErrorType());
            }
        }

        if (!skipPluginLevelAuthentication())
        {
            try
            {
                // The null user is tested first and the OR short-circuits, so the permission check
                // never runs for an anonymous request.
                if (authenticationContext.getUser() == null || !pluginPermissions.check(requiredPermissions))
                {
                    return PERMISSION_VIOLATION;
                }
            }
            catch (Exception ex)
            {
                // Any failure while checking counts as a denial, so the screen never opens when
                // the permission check itself breaks.
                LOGGER.warn("Could not check the plug-in permissions.");
                LOGGER.exception(ex, Log.LogLevel.WARN);
                return PERMISSION_VIOLATION;
            }
        }

        // Both checks passed or were skipped, so the parent builds the normal result.
        return super.execute();
    }

    /**
     * Screens that must open without a licence (e.g. the licence details) skip the check.
     */
    protected boolean skipLicenceCheck()
    {
        return false;
    }

    /**
     * Screens whose own check has already granted access skip the plug-in permission check.
     */
    public boolean skipPluginLevelAuthentication()
    {
        return false;
    }

    /**
     * Read by the template: the date format property's value, or the default that JiraPropertyUtil
     * supplies for it.
     */
    @VelocityAccess
    public String getDateFormat()
    {
        return JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.lf.date.dmy");
    }

    /**
     * Maps a licence error type to a result name. "UNLICENSED" is matched as a plain string before
     * valueOf is tried. For example, "USER_MISMATCH" parses to LicenseError.USER_MISMATCH and
     * yields licenseusermismatch.
     */
    private static String getLicenceResult(String errorType)
    {
        if ("UNLICENSED".equals(errorType))
        {
            return UNLICENSED;
        }
        LicenseError licenseError;
        try
        {
            licenseError = LicenseError.valueOf(errorType);
        }
        catch (RuntimeException ex)
        {
            // A null error type, or one that names no LicenseError constant, makes valueOf throw
            // and lands here.
            return LICENSE_EXPIRATION;
        }
        switch (licenseError)
        {
            case USER_MISMATCH:
                return LICENSE_USER_MISMATCH;
            case TYPE_MISMATCH:
                return LICENSE_TYPE_MISMATCH;
            case VERSION_MISMATCH:
                return LICENSE_VERSION_MISMATCH;
            // Every LicenseError constant without a case of its own is reported as an expiry.
            default:
                return LICENSE_EXPIRATION;
        }
    }
}
