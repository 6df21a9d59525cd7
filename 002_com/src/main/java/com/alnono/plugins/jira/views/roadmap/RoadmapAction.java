/*
 * Serves the roadmap plan page and feeds its Velocity template. execute checks the caller's
 * explicit permissions for the plan named by the "id" request parameter and records that plan as
 * recently used. It then runs the base view, and on "success" publishes a page-load analytics
 * event. The template getters read the plan through getPlanString, which loads it once into
 * currentPlan, and getAccessMode, which computes the mode once into accessMode. The two
 * explicit-authorization fields are set only in execute, so skipPluginLevelAuthentication and the
 * access-mode rules see Denied unless execute has run with an id.
 */
package com.alnono.plugins.jira.views.roadmap;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserPropertyManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.opensymphony.module.propertyset.PropertySet;
import com.alnono.plugins.jira.utils.RecentPlans;
import com.alnono.plugins.jira.views.BaseAutheticatedRoadmapsView;
import com.alnono.plugins.jira.views.VelocityAccess;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.settings.SettingsExtension;
import com.alnono.roadmap.common.permissions.PlanPermission;
import com.alnono.roadmap.common.permissions.PlanPermissionAuthentication;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermission;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.scheduling.remote.MicrosLocation;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;
import com.alnono.roadmap.jira.common.analytics.PlanPageLoadEvent;
import com.alnono.roadmap.jira.common.components.agile.JiraAgileAccessor;
import com.alnono.roadmap.jira.common.components.extension.info.JiraInfoExtension;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.StringEscapeUtils;

public class RoadmapAction extends BaseAutheticatedRoadmapsView {

    /**
     * These three strings are the only values getAccessModeNonCached returns, and one of them is
     * also passed to PlanPageLoadEvent.
     */
    public static final String ACCESS_EDITOR_FULL = "editor-full";
    public static final String ACCESS_EDITOR_NONPUB = "editor-nonpub";
    public static final String ACCESS_VIEWER = "viewer";

    private final PluginPermissions pluginPermissionHandler;
    private final PlanPermissions planPermissionHandler;
    private final PortfolioPlanPersistence planPersistence;
    private final EventPublisher eventPublisher;
    private final SettingsExtension settingsExtension;
    private final PropertySet propertySet;
    private final ApplicationUser applicationUser;

    /**
     * A failed fetch leaves this null, so the next plan getter tries to load the plan again.
     */
    private IPlan currentPlan = null;
    private String accessMode = null;
    /**
     * Both fields stay Denied when the request has no "id" parameter, because only execute changes
     * them.
     */
    private PlanPermissionAuthentication explicitPlanAuthEditor = PlanPermissionAuthentication.Denied;
    private PlanPermissionAuthentication explicitPlanAuthViewer = PlanPermissionAuthentication.Denied;

    public RoadmapAction(PluginLicenseManager licenseManager,
                         FeatureManager featureManager,
                         UserPropertyManager userPropertyManager,
                         JiraAuthenticationContext authenticationContext,
                         ApplicationProperties applicationProperties,
                         EventPublisher eventPublisher,
                         PortfolioPlanPersistence planPersistence,
                         PluginPermissions pluginPermissionsHandler,
                         PlanPermissions planPermissionHandler,
                         PortfolioCustomWordingPersistence customWordingPersistence,
                         FeatureExtension featureExtension,
                         SettingsExtension settingsExtension,
                         JiraAgileAccessor agileAccessor,
                         MetaDataUtils metaDataUtils) {
        // The base view gets a plugin-level requirement built with pluginPermissionsHandler.or
        // from the full-editor, non-publishing-editor and viewer permissions.
        super(pluginPermissionsHandler.or(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor, PluginPermission.Viewer),
                authenticationContext, licenseManager, featureManager, featureExtension, applicationProperties, pluginPermissionsHandler,
                customWordingPersistence, agileAccessor, metaDataUtils);
        this.eventPublisher = eventPublisher;
        this.planPersistence = planPersistence;
        this.pluginPermissionHandler = pluginPermissionsHandler;
        this.planPermissionHandler = planPermissionHandler;
        this.settingsExtension = settingsExtension;
        // The user may be null, and then propertySet is null too, which execute checks before
        // recording recent plans.
        this.applicationUser = authenticationContext.getUser();
        this.propertySet = applicationUser != null ? userPropertyManager.getPropertySet(applicationUser) : null;
    }

    @Override
    public String execute() throws Exception {
        // Without an id no plan-level checks run, and control goes straight to the base view.
        String planId = getHttpRequest().getParameter("id");
        if (planId != null) {
            // A request for a specific plan with no logged-in user is rejected before any
            // permission lookup.
            if (applicationUser == null) {
                return "permissionviolation";
            }

            // Both levels are evaluated, and the request is refused only when neither is granted.
            // For example, Viewer Authorized with Editor Denied still proceeds.
            explicitPlanAuthEditor = PlanPermissionAuthentication.of(planPermissionHandler, planId, PlanPermission.Editor);
            explicitPlanAuthViewer = PlanPermissionAuthentication.of(planPermissionHandler, planId, PlanPermission.Viewer);

            if (explicitPlanAuthEditor == PlanPermissionAuthentication.Denied &&
                    explicitPlanAuthViewer == PlanPermissionAuthentication.Denied) {
                return "permissionviolation";
            }


            if (propertySet != null) {
                RecentPlans.addPlan(planPersistence, propertySet, planId);
            }
        }

        // The base view runs only after the explicit-authorization fields are set for this
        // request.
        String retVal = super.execute();

        JiraInfoExtension jiraInfoExtension = new JiraInfoExtension(applicationProperties);
        // The event is sent only on a supported Jira version and a "success" result. getAccessMode
        // may compute and cache the mode here.
        if (jiraInfoExtension.meetsVersionRequirements(JiraInfoExtension.REQUIRED_VERSION_FOR_ANALYTICS)) {
            if ("success".equals(retVal)) {
                eventPublisher.publish(new PlanPageLoadEvent(getAccessMode(), getJiraAgileVersion() != null));
            }
        }

        return retVal;
    }

    @VelocityAccess
    public String getPlanId() {
        // The result is "" rather than null when the plan cannot be loaded or has no id.
        return getPlanString(new Function<IPlan, String>() {
            @Override
            public String apply(IPlan plan) {
                return plan.getId();
            }
        });
    }

    @VelocityAccess
    public String getPlanTitle() {
        // "(Untitled Plan)" applies only to a loaded plan whose title is null; an unloadable plan
        // gives "".
        return getPlanString(new Function<IPlan, String>() {
            @Override
            public String apply(IPlan plan) {
                return plan.getTitle();
            }
        }, "(Untitled Plan)");
    }

    @VelocityAccess
    public String getPlanDetails() {
        return getPlanString(new Function<IPlan, String>() {
            @Override
            public String apply(IPlan plan) {
                return plan.getDetails();
            }
        });
    }

    /**
     * The mode is computed at most once per action instance, and later calls return the cached
     * string.
     */
    @VelocityAccess
    public String getAccessMode() throws Exception {
        if (accessMode == null) {
            accessMode = getAccessModeNonCached();
        }
        return accessMode;
    }

    @VelocityAccess
    @Override
    public String getDateFormat() {
        return JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.lf.date.dmy");
    }

    @VelocityAccess
    public String getDaysPerWeek() {
        return JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.timetracking.days.per.week");
    }

    @VelocityAccess
    public String getHoursPerDay() {
        return settingsExtension.getHoursPerDaySetting();
    }

    @VelocityAccess
    public String getAutomaticCalculationEnabled() {
        // The feature getters turn the extension flags into strings through toBooleanString for
        // the template.
        return toBooleanString(featureExtension.isAutomaticCalculationOptionEnabled());
    }

    @VelocityAccess
    public String getFeedbackButtonEnabled() {
        return toBooleanString(featureExtension.isFeedbackButtonEnabled());
    }

    @VelocityAccess
    public String getLocalCalculationEnabled() {
        return toBooleanString(featureExtension.isLocalCalculationEnabled());
    }

    public String getTimeLineAnonymized() {
        return toBooleanString(featureExtension.isTimeLineAnonymized());
    }

    public String getBusinessValueColumnEnabled() {
        return toBooleanString(featureExtension.isBusinessValueColumnEnabled());
    }

    @VelocityAccess
    public String getMicrosCalculationUri() {
        return MicrosLocation.get();
    }

    private String getPlanString(Function<IPlan, String> planStringFunction) {
        return getPlanString(planStringFunction, "");
    }

    /**
     * Returns "" when no plan can be loaded, ignoring defaultString. defaultString is used only
     * when the function returns null for a loaded plan.
     */
    private String getPlanString(Function<IPlan, String> planStringFunction, String defaultString) {
        if (currentPlan == null) {
            currentPlan = fetchPlan();
        }
        if (currentPlan == null) {
            return "";
        }
        String retVal = planStringFunction.apply(currentPlan);
        return Objects.firstNonNull(retVal, defaultString);
    }

    /**
     * Any exception while loading, such as a missing id or a null plan failing at getTitle, is
     * swallowed and yields null.
     */
    private IPlan fetchPlan() {
        try {
            String planId = getHttpRequest().getParameter("id");
            IPlan plan = planPersistence.getPlanWithCustomQuery(planId, false);
            // Filling in null title and details here means template getters see non-null strings
            // for a loaded plan.
            if (plan.getTitle() == null) {
                plan.setTitle("(Untitled Plan)");
            }

            if (plan.getDetails() == null) {
                plan.setDetails("");
            }

            // Details are escaped with JavaScript string rules; the title is left as stored.
            plan.setDetails(StringEscapeUtils.escapeJavaScript(plan.getDetails()));
            return plan;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean skipPluginLevelAuthentication() {
        // This is true when either explicit plan check in execute came back Authorized, and false
        // when no id was given.
        return explicitPlanAuthEditor == PlanPermissionAuthentication.Authorized ||
                explicitPlanAuthViewer == PlanPermissionAuthentication.Authorized;
    }

    private String getAccessModeNonCached() throws Exception {
        // getPlanId falls back to "", so it does not return null and this branch is entered even
        // when the plan failed to load.
        String planId = getPlanId();
        if (planId != null) {
            // Wrapping the single permission in a singleton makes contains a plain equality test
            // against it.
            Collection<PlanPermission> planPermissions = Collections.singleton(planPermissionHandler.getPlanPermission(planId));
            // For plan editors the strongest plugin permission wins. For example, explicit editor
            // Denied with only NonPublishingEditor held returns "editor-nonpub", and with none of
            // the three it falls through to the final "viewer".
            if (planPermissions.contains(PlanPermission.Editor)) {
                if (explicitPlanAuthEditor == PlanPermissionAuthentication.Authorized ||
                        pluginPermissionHandler.check(PluginPermission.FullEditor)) {
                    return ACCESS_EDITOR_FULL;
                }
                if (pluginPermissionHandler.check(PluginPermission.NonPublishingEditor)) {
                    return ACCESS_EDITOR_NONPUB;
                }
                if (pluginPermissionHandler.check(PluginPermission.Viewer)) {
                    return ACCESS_VIEWER;
                }
            } else if (planPermissions.contains(PlanPermission.Viewer) &&
                    (explicitPlanAuthViewer == PlanPermissionAuthentication.Authorized ||
                            pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor, PluginPermission.Viewer))) {
                return ACCESS_VIEWER;
            }
        }
        // Every remaining case, including plan Viewer without the required authorization, ends as
        // viewer mode.
        return ACCESS_VIEWER;
    }
}
