/*
 * Keeps a per-user, most-recent-first list of plan ids in one text property of a PropertySet,
 * joined with semicolons. addPlan reads the list through getPlans, drops ids that plan persistence
 * no longer lists, moves the given id to the front and writes back at most LIMIT ids.
 */
package com.alnono.plugins.jira.utils;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.opensymphony.module.propertyset.PropertySet;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentPlans
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RecentPlans.class);

    private static final String USER_PROPERTY_KEY = "com.alnono.roadmaps-jira.plans.recent";
    private static final String SEPARATOR = ";";
    private static final int LIMIT = 10;

    /**
     * Example: with p1;p2;p3 stored and p1, p3, p4 available, adding p3 filters the list to [p1,
     * p3], removes p3, inserts it at index 0 and stores p3;p1.
     */
    public static void addPlan(final PortfolioPlanPersistence planPersistence, final PropertySet propertySet, final String planId)
    {
        final List<String> recentPlans = getPlans(propertySet);

        try
        {
            final List<String> availablePlans = planPersistence.listAllAvailablePlanIds();
            Iterables.removeIf(recentPlans, new Predicate<String>()
            {
                @Override
                public boolean apply(final String input)
                {
                    return !availablePlans.contains(input);
                }
            });
        }
        catch (Exception ex)
        {
            // If listing fails, the unfiltered list is kept, so stale ids may survive until a
            // later call succeeds.
            LOGGER.warn("Failed to read available plan ids. Recent plans might be non-ideal.");
        }
        recentPlans.remove(planId);
        recentPlans.add(0, planId);

        final String adaptedPlanIds = Joiner.on(SEPARATOR).join(Iterables.limit(recentPlans, LIMIT));

        propertySet.setText(USER_PROPERTY_KEY, adaptedPlanIds);
    }

    public static List<String> getPlans(final PropertySet propertySet)
    {
        if (propertySet.exists(USER_PROPERTY_KEY))
        {
            final String recentPlansString = propertySet.getText(USER_PROPERTY_KEY);
            // The growable copy is needed because addPlan removes from the returned list and
            // inserts into it.
            return Lists.newArrayList(recentPlansString.split(SEPARATOR));
        }

        // return a (mutable) empty list
        return Lists.newArrayList();
    }
}
