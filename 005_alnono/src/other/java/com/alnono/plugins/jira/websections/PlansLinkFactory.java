/*
 * Builds the links for a Jira dropdown of plans. It loads every plan through the persistence layer
 * held in Context, so that layer must be set before the first call, and indexes the plans by id.
 * It then adds one link per recent plan id stored in the user's property set, provided that plan
 * still exists. When the number of links differs from the number of plans, it appends a final link
 * to the plan management page. Any exception inside the try is logged, and the links built up to
 * that point are returned.
 */
package com.alnono.plugins.jira.websections;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl;
import com.atlassian.jira.user.UserPropertyManager;
import com.atlassian.sal.api.ApplicationProperties;
import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.opensymphony.module.propertyset.PropertySet;
import com.alnono.plugins.jira.utils.RecentPlans;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlansLinkFactory implements SimpleLinkFactory {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(PlansLinkFactory.class);

	private final UserPropertyManager userPropertyManager;
	private final ApplicationProperties applicationProperties;

	public PlansLinkFactory(UserPropertyManager userPropertyManager,
			ApplicationProperties applicationProperties) {
		this.applicationProperties = applicationProperties;
		this.userPropertyManager = userPropertyManager;
	}

	@Override
	public void init(SimpleLinkFactoryModuleDescriptor initParams) {

	}

	@Override
	@Nonnull
	public List<SimpleLink> getLinks(final User user, Map<String, Object> params) {
		// An anonymous user has no property set, so the recent-plan list further down becomes
		// empty.
		final PropertySet propertySet = user != null ? userPropertyManager
				.getPropertySet(user) : null;
		String baseUrl = applicationProperties.getBaseUrl();

		List<SimpleLink> retVal = Lists.newArrayList();
		try {
			final List<IPlan> plans = Context.getPersistenceLayer().plans()
					.listPlansWithCustomQuery(false);

			// Guava's uniqueIndex throws on a duplicate or null id; the catch below then logs the
			// error and the dropdown is empty.
			Map<String, IPlan> indexedPlans = Maps.uniqueIndex(plans,
					new Function<IPlan, String>() {

						@Override
						public String apply(IPlan plan) {
							return plan.getId();
						}

					});

			List<String> recentPlans = propertySet != null ? RecentPlans
					.getPlans(propertySet) : Lists.<String> newArrayList();

			// Links follow the order of the stored recent list, and ids of plans that no longer
			// exist are skipped.
			for (String recentPlan : recentPlans) {
				IPlan plan = indexedPlans.get(recentPlan);
				if (plan != null) {
					retVal.add(createLink(plan, baseUrl));
				}
			}

			// For example, 5 plans with 2 recent ones give 2 links plus "more..."; with no recent
			// plans the only link is "View All Plans".
			if (retVal.size() != plans.size()) {
				retVal.add(new SimpleLinkImpl("plugins-jira-webitem-plan-more",
						retVal.size() > 0 ? "more..." : "View All Plans", null,
						null, null, baseUrl
								+ "/secure/PortfolioManagePlans.jspa", null));
			}

		} catch (Exception e) {
			// Nothing is rethrown, so the menu still renders with whatever links were added before
			// the failure.
			LOGGER.error("Failed to create plan dropdown links.", e);
		}

		return retVal;
	}

	/**
	 * The key is unique per plan id, a null title falls back to "(Untitled Roadmap)", and the URL
	 * opens the plan on its backlog tab.
	 */
	private static SimpleLinkImpl createLink(IPlan plan, String baseUrl) {
		return new SimpleLinkImpl("plugins-jira-webitem-plan-" + plan.getId(),
				(String) Objects.firstNonNull(plan.getTitle(),
						"(Untitled Roadmap)"), null, null, null, baseUrl
						+ "/secure/PortfolioPlan.jspa?id=" + plan.getId()
						+ "#backlog", null);
	}
}
