/*
 * Supplies the shared page metadata that view actions in this package build on: environment flags,
 * product and plugin versions, license details, a per-call client id and the custom wording map.
 * Collaborators arrive through the constructor and are kept in fields that subclasses can read,
 * except the wording persistence, which only getCustomWording uses. Each getter is marked
 * @VelocityAccess and computes its value on demand. Custom wording alone is cached: it is loaded
 * on the first call and reused for the life of the action instance. Flags are returned as the
 * strings "true" or "false" through the toBooleanString helpers.
 */
package com.alnono.plugins.jira.views;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;
import com.alnono.roadmap.jira.common.components.utils.Distribution;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;

public class BaseMetaAwareView extends JiraWebActionSupport
{
    private static final Log LOGGER = Log.with(BaseMetaAwareView.class);
    protected final PluginLicenseManager licenseManager;
    protected final FeatureManager featureManager;
    protected final ApplicationProperties applicationProperties;
    protected final FeatureExtension featureExtension;
    protected final JiraAgileAccessor agileAccessor;
    protected final MetaDataUtils metaDataUtils;
    private final PortfolioCustomWordingPersistence customWordingPersistence;
    /**
     * Null until getCustomWording first runs; after that it always holds a non-null map, which is
     * empty when nothing was stored or loading failed.
     */
    private Map<String, String> customWording;

    public BaseMetaAwareView(PluginLicenseManager licenseManager,
                             FeatureManager featureManager,
                             FeatureExtension featureExtension,
                             ApplicationProperties applicationProperties,
                             PortfolioCustomWordingPersistence customWordingPersistence,
                             JiraAgileAccessor agileAccessor,
                             MetaDataUtils metaDataUtils)
    {
        this.licenseManager = licenseManager;
        this.featureManager = featureManager;
        this.featureExtension = featureExtension;
        this.applicationProperties = applicationProperties;
        this.customWordingPersistence = customWordingPersistence;
        this.agileAccessor = agileAccessor;
        this.metaDataUtils = metaDataUtils;
    }

    @VelocityAccess
    public String getDevelopmentMode()
    {
        // Uses the Object overload, so presence is all that counts: ?devmode=false still yields
        // "true", and only an absent parameter yields "false".
        return toBooleanString(getHttpRequest().getParameter("devmode"));
    }

    @VelocityAccess
    public String getDistribution()
    {
        return Distribution.isOnDemand(featureManager) ? "od" : "btf";
    }

    @VelocityAccess
    public String getRoadmapsVersion()
    {
        return metaDataUtils.getVersion().toString();
    }

    @VelocityAccess
    public String getClientId()
    {
        // A new random UUID on every call, never stored, so two reads in the same request return
        // different values.
        return UUID.randomUUID().toString();
    }

    @VelocityAccess
    public String getJiraTitle()
    {
        return JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.title");
    }

    @VelocityAccess
    public String getJiraEdition()
    {
        return JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.edition");
    }

    @VelocityAccess
    public String getJiraVersion()
    {
        return JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.version");
    }

    @VelocityAccess
    public String getSupportEntitlementNumber()
    {
        // Answers "Unknown" when no license is installed or the license carries no support
        // entitlement number; otherwise it returns the number itself.
        return (licenseManager.getLicense().isDefined() && licenseManager.getLicense().get().getSupportEntitlementNumber().isDefined())
                ? licenseManager.getLicense().get().getSupportEntitlementNumber().get() : "Unknown";
    }

    @VelocityAccess
    public Map<String, String> getCustomWording()
    {
        // The store is queried at most once per action instance, because after the first call the
        // field is non-null whether the load succeeded or not.
        if (customWording == null)
        {
            try
            {
                // A null result from the store is replaced by an empty map so callers never
                // receive null.
                customWording = Objects.firstNonNull(customWordingPersistence.getCustomWordings(), Maps.<String, String>newHashMap());
            }
            catch (SQLException exception)
            {
                LOGGER.error("Failed to load custom wording.");
                LOGGER.exception(exception, Log.LogLevel.ERROR);
                // Caching the empty map means later calls on this instance do not retry a failed
                // load.
                customWording = Maps.newHashMap();
            }
        }
        return customWording;
    }

    @VelocityAccess
    public String isRenaissanceEnabled()
    {
        return toBooleanString(agileAccessor.isRenaissanceEnabled());
    }

    @VelocityAccess
    public boolean isAgileUsable()
    {
        return agileAccessor.isUsable();
    }

    @VelocityAccess
    public String getJiraAgileVersion() throws Exception
    {
        Optional<String> version = agileAccessor.getVersion();

        if (version.isPresent())
        {
            return version.get();
        }
        // Returns null, not an empty string, when the agile accessor reports no version.
        return null;
    }

    @VelocityAccess
    public String isClientExceptionsEnabled()
    {
        return toBooleanString(featureExtension.isClientSideExceptionsBummerEnabled());
    }

    protected static final String toBooleanString(boolean bool)
    {
        return bool ? "true" : "false";
    }

    protected static final String toBooleanString(Object val)
    {
        // Tests presence only: any non-null argument, including Boolean.FALSE or the string
        // "false", gives "true"; only null gives "false".
        return toBooleanString(val != null);
    }
}
