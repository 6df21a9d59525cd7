/*
 * Serves the roadmap page for one plan chosen by the id request parameter. execute records that id
 * in the logged-in user's recent plans before the parent renders. The plan getters load the plan
 * lazily, once per action instance, and each applies one function to it; the other getters read
 * JIRA date and time-tracking properties.
 */
package com.alnono.plugins.jira.views.roadmap;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserPropertyManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.opensymphony.module.propertyset.PropertySet;
import com.alnono.plugins.jira.utils.RecentPlans;
import com.alnono.plugins.jira.views.BaseAutheticatedRoadmapsView;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;

import org.apache.commons.lang.StringEscapeUtils;

public class RoadmapAction extends BaseAutheticatedRoadmapsView
{

    private final PropertySet propertySet;
    /**
     * Filled by the first plan getter through fetchPlan; while it stays null, each getter tries
     * fetching again.
     */
    private IPlan currentPlan = null;

    public RoadmapAction(PluginLicenseManager licenseManager, UserPropertyManager userPropertyManager, JiraAuthenticationContext authenticationContext)
    {
        super(licenseManager);
        ApplicationUser user = authenticationContext.getUser();
        // Anonymous requests get no property set, which makes execute skip recording a recent
        // plan.
        this.propertySet = (user != null) ? userPropertyManager.getPropertySet(user) : null;
    }

    @Override
    public String execute() throws Exception
    {
        if (propertySet != null)
        {
            String planId = getHttpRequest().getParameter("id");
            if (planId != null)
            {
                RecentPlans.addPlan(propertySet, planId);
            }
        }

        return super.execute();
    }

    public String getPlanId()
    {
        return getPlanString(new Function<IPlan, String>()
        {
            @Override
            public String apply(final IPlan plan)
            {
                return plan.getId();
            }
        });
    }

    public String getPlanTitle()
    {
        return getPlanString(new Function<IPlan, String>()
        {
            @Override
            public String apply(final IPlan plan)
            {
                return plan.getTitle();
            }
        }, "(Untitled Plan)");
    }

    public String getPlanDetails()
    {
        return getPlanString(new Function<IPlan, String>()
        {
            @Override
            public String apply(final IPlan plan)
            {
                return plan.getDetails();
            }
        });
    }

    public String getDateFormat()
    {
        return JiraPropertyUtil.getValueOrDefault("jira.lf.date.dmy");
    }

    public String getDaysPerWeek()
    {
        return JiraPropertyUtil.getValueOrDefault("jira.timetracking.days.per.week");
    }

    public String getHoursPerDay()
    {
        return JiraPropertyUtil.getValueOrDefault("jira.timetracking.hours.per.day");
    }

    /**
     * The one-argument form uses an empty string as the default.
     */
    private String getPlanString(Function<IPlan, String> planStringFunction)
    {
        return getPlanString(planStringFunction, "");
    }

    private String getPlanString(Function<IPlan, String> planStringFunction, String defaultString)
    {
        if (currentPlan == null)
        {
            currentPlan = fetchPlan();
        }

        // A plan that could not be loaded gives an empty string, not the caller's default.
        if (currentPlan == null)
        {
            return "";
        }

        String retVal = planStringFunction.apply(currentPlan);

        // The default replaces only a null result; getPlanTitle passes its own, and the other
        // getters pass an empty string.
        return Objects.firstNonNull(retVal, defaultString);
    }

    private IPlan fetchPlan()
    {
        try
        {
            final String planId = getHttpRequest().getParameter("id");
            // Any exception here, including a null result that makes getTitle throw, ends in the
            // catch and yields null.
            final IPlan plan = Context.getPersistenceLayer().plans().getPlanWithCustomQuery(planId, false);

            if (plan.getTitle() == null)
            {
                plan.setTitle("(Untitled Roadmap)");
            }
            if (plan.getDetails() == null)
            {
                plan.setDetails("");
            }

            // Details are escaped for JavaScript string literals, so a double quote in them
            // becomes \"; this runs only once because the fetched plan is cached.
            plan.setDetails(StringEscapeUtils.escapeJavaScript(plan.getDetails()));


            return plan;
        }
        catch (final Exception ex)
        {
            return null;
        }
    }

}
