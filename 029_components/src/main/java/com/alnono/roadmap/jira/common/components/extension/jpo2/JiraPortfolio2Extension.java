/*
 * Connects the roadmap code to the Portfolio 2 plugin as a Spring component: it decides whether
 * the integration is usable for the current user, lists the plugin's plans as roadmap plan
 * objects, and deletes plans by id. Listing and deletion each fetch a fresh bridge from their
 * proxy on every call, so no bridge reference outlives a single operation. Availability combines a
 * Jira global permission check with the plugin's own availability service.
 */
package com.alnono.roadmap.jira.common.components.extension.jpo2;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jpo.apis.plugins.PluginNotAvailableException;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.jpo2.DefaultPortfolio2Plan;
import com.alnono.roadmap.common.extensions.jpo2.Portfolio2Extension;
import com.alnono.roadmap.common.extensions.jpo2.Portfolio2Plan;
import com.alnono.roadmap.jpo2.api.Portfolio2Exception;
import com.alnono.roadmap.jpo2.api.availability.Portfolio2AvailabilityService;
import com.alnono.roadmap.jpo2.api.plans.Plan;
import com.alnono.roadmap.jpo2.api.plans.PlanDeletionServiceBridge;
import com.alnono.roadmap.jpo2.api.plans.PlanDeletionServiceBridgeProxy;
import com.alnono.roadmap.jpo2.api.plans.PlanListingServiceBridge;
import com.alnono.roadmap.jpo2.api.plans.PlanListingServiceBridgeProxy;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraPortfolio2Extension implements Portfolio2Extension
{
	/**
	 * Global permission held by the current user that gates the integration; only read in
	 * isPortfolio2Available.
	 */
	private final GlobalPermissionKey GLOBAL_PERMISSION_KEY = GlobalPermissionKey
			.of( "com.atlassian.rm.jpo.integration.enabled" );

	private final Portfolio2AvailabilityService availabilityService;
	private final JiraAuthenticationContext jiraAuthenticationContext;
	private final GlobalPermissionManager globalPermissionManager;
	private final PlanListingServiceBridgeProxy planListingServiceBridgeProxy;
	private final PlanDeletionServiceBridgeProxy planDeletionServiceBridgeProxy;

	@Autowired
	public JiraPortfolio2Extension( final Portfolio2AvailabilityService availabilityService,
			final JiraAuthenticationContext jiraAuthenticationContext,
			final GlobalPermissionManager globalPermissionManager,
			final PlanListingServiceBridgeProxy planListingServiceBridgeProxy,
			final PlanDeletionServiceBridgeProxy planDeletionServiceBridgeProxy )
	{
		this.availabilityService = availabilityService;
		this.jiraAuthenticationContext = jiraAuthenticationContext;
		this.globalPermissionManager = globalPermissionManager;
		this.planListingServiceBridgeProxy = planListingServiceBridgeProxy;
		this.planDeletionServiceBridgeProxy = planDeletionServiceBridgeProxy;
	}

	@Override
	public boolean isPortfolio2Available()
	{
		// Both conditions must hold; because && short-circuits, the availability service is
		// queried only when the user has the permission.
		return globalPermissionManager.hasPermission( GLOBAL_PERMISSION_KEY, jiraAuthenticationContext.getUser() )
				&& availabilityService.isAvailable();
	}

	@Override
	public Set<Portfolio2Plan> getPlans() throws PluginNotAvailableException, Portfolio2Exception
	{
		// The bridge is resolved per call rather than stored, so each listing goes through the
		// proxy at the time it runs.
		PlanListingServiceBridge planListingServiceBridge = planListingServiceBridgeProxy.get();
		Set<Plan> allPlans = planListingServiceBridge.getAllPlans();
		// Iterables.transform gives a lazy view; copying it into a new HashSet runs the conversion
		// once, here, and returns a set independent of the plugin's set.
		return Sets.newHashSet( Iterables.transform( allPlans, new Function<Plan, Portfolio2Plan>()
		{
			public Portfolio2Plan apply( Plan plan )
			{
				// Each plan keeps only its id and title; the third argument is always false for
				// plans from this source.
				return new DefaultPortfolio2Plan( plan.getId(), plan.getTitle(), false );
			}
		} ) );
	}

	@Override
	public void deletePlan( final long planId ) throws Exception
	{
		// Resolved per call like the listing bridge; any exception from the lookup or the deletion
		// reaches the caller through the declared throws Exception.
		PlanDeletionServiceBridge planDeletionServiceBridge = planDeletionServiceBridgeProxy.get();
		planDeletionServiceBridge.deletePlan( planId );
	}
}
