/*
 * Builds the link list for the plans dropdown. It loads the plans the active user may access,
 * keyed by id, and adds one link per id from the user's recent-plans list that is still in that
 * map, in recent-list order. A link to the plan management page is appended when the number of
 * links differs from the number of permitted plans. Load times are logged at debug level, and on
 * any exception the links built so far are returned. The ApplicationUser overload converts the
 * user and delegates.
 */
package com.alnono.plugins.jira.websections;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.user.UserPropertyManager;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.sal.api.ApplicationProperties;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.opensymphony.module.propertyset.PropertySet;
import com.alnono.plugins.jira.utils.RecentPlans;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.permissions.PlanPermissions;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.time.StopWatch;

public class PlansLinkFactory implements SimpleLinkFactory {

    private static final Log LOGGER = Log.with(PlansLinkFactory.class);
    private final UserPropertyManager userPropertyManager;
    private final PortfolioPlanPersistence planPersistence;
    private final PlanPermissions planPermissionsHandler;
    private final ApplicationProperties applicationProperties;
    private final UserExtension userExtension;

    public PlansLinkFactory(UserPropertyManager userPropertyManager,
                            ApplicationProperties applicationProperties,
                            PortfolioPlanPersistence planPersistence,
                            PlanPermissions planPermissionsHandler,
                            UserExtension userExtension) {
        this.applicationProperties = applicationProperties;
        this.userPropertyManager = userPropertyManager;
        this.planPersistence = planPersistence;
        this.planPermissionsHandler = planPermissionsHandler;
        this.userExtension = userExtension;
    }

    @Override
    public void init(SimpleLinkFactoryModuleDescriptor simpleLinkFactoryModuleDescriptor) {
    }

    @Nonnull
    @Override
    public List<SimpleLink> getLinks(User user, Map<String, Object> stringObjectMap) {
        StopWatch overallTimer = new StopWatch();
        overallTimer.start();

        // With no user there is no property set and so no recent plans, leaving at most the "View
        // All Plans" link.
        PropertySet propertySet = user != null ? userPropertyManager.getPropertySet(ApplicationUsers.from(user)) : null;
        String baseUrl = applicationProperties.getBaseUrl();
        List<SimpleLink> retVal = Lists.newArrayList();
        try {
            StopWatch listPlansTimer = new StopWatch();
            listPlansTimer.start();
            // The permission lookup uses the user from userExtension's active user data, not the
            // user argument.
            Map<String, IPlan> plansWithPermission = planPersistence.listPlansWithPermission(userExtension.getActiveUserData());
            listPlansTimer.stop();
            LOGGER.debug("List plans with custom query:" + listPlansTimer.getTime() + "ms");
            // Recent ids that are missing from the permitted map, whether deleted or not
            // accessible, are skipped.
            List<String> recentPlans = propertySet != null ? RecentPlans.getPlans(propertySet) : Lists.<String>newArrayList();
            for (String recentPlan : recentPlans) {
                IPlan plan = plansWithPermission.get(recentPlan);
                if (plan != null) {
                    retVal.add(createLink(plan, baseUrl));
                }
            }
            // ensure that there is a link to the plan manager page
            if (retVal.size() != plansWithPermission.size()) {
                // Example: 5 permitted plans and 2 matched recent plans give 2 links plus
                // "more...". With 0 matched the only link is "View All Plans". With no permitted
                // plans and no links both sizes are 0, and nothing is added.
                retVal.add(
                        new SimpleLinkImpl("plugins-jira-webitem-plan-more",
                                retVal.size() > 0 ? "more..." : "View All Plans", null, null, null,
                                baseUrl + "/secure/PortfolioManagePlans.jspa", null));
            }
        } catch (Exception e) {
            // The exception is logged, and the links added before the failure are still returned.
            LOGGER.error("Failed to create plan dropdown links.");
            LOGGER.exception(e, Log.LogLevel.ERROR);
        }
        overallTimer.stop();
        LOGGER.debug("overall time for getLinks method:" + overallTimer.getTime() + "ms");
        return retVal;
    }

    @Nonnull
    public List<SimpleLink> getLinks(ApplicationUser user, Map<String, Object> stringObjectMap) {
        // Converts to the directory user so both overloads share one implementation.
        return getLinks(ApplicationUsers.toDirectoryUser(user), stringObjectMap);
    }

    /**
     * The link id is unique per plan, the URL opens the plan at its "#backlog" fragment, and a
     * null title shows as "(Untitled Roadmap)".
     */
    private static SimpleLinkImpl createLink(IPlan plan, String baseUrl) {
        return new SimpleLinkImpl("plugins-jira-webitem-plan-" + plan.getId(),
                Objects.firstNonNull(plan.getTitle(), "(Untitled Roadmap)"), null, null, null,
                baseUrl + "/secure/PortfolioPlan.jspa?id=" + plan.getId() + "#backlog", null);
    }
}
