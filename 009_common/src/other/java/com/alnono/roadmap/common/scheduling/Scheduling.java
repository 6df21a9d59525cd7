/*
 * Keeps at most one calculation per plan id. It reuses an in-memory calculation or a solution
 * persisted in the database, and otherwise starts a new background calculation whose result is
 * stored through the persistence layer. The public methods are synchronized on this component, so
 * lookups and triggers are serialised. The solving itself runs on the executor and doesn't hold
 * that monitor.
 */
package com.alnono.roadmap.common.scheduling;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSolutionPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Scheduling {

	private final static Log LOGGER = Log.with(Scheduling.class);

	private final CalculationExecutor calculationExecutor;
	private final SchedulingPlanFactory schedulingPlanFactory;
	private final CalculationVitalityHandler vitalityHandler;

	private final PluginCalculationProcessProvider calculationProcessProvider;
	private final AnalyticsExtension analyticsExtension;
	private final PortfolioSolutionPersistence solutionPersistence;
	
	/**
	 * Entries are evicted after 12 hours without access or when more than 100 plans are cached; an
	 * evicted entry can be rebuilt from the database.
	 */
	private final Cache<String, Calculation> calculationCache = CacheBuilder.newBuilder().maximumSize(100).expireAfterAccess(12, TimeUnit.HOURS).build();

	@Autowired
	public Scheduling(ThreadPoolExtension threadPoolExtension, SchedulingPlanFactory schedulingPlanFactory, FeatureExtension featureExtension, 
			AnalyticsExtension analyticsExtension, CalculationVitalityHandler vitalityHandler,
			MetaDataUtils metaDataUtils, ActiveObjectsUtilities activeObjectsUtilities, PortfolioSolutionPersistence solutionPersistence) {
		this.analyticsExtension = analyticsExtension;
		this.solutionPersistence = solutionPersistence;
		// The executor and process provider are built here from the injected extensions rather
		// than injected themselves.
		this.calculationExecutor = new LocalCalculationExecutor(threadPoolExtension);
		
		this.schedulingPlanFactory = schedulingPlanFactory;
		this.vitalityHandler = vitalityHandler;
		this.calculationProcessProvider = new PluginCalculationProcessProvider(featureExtension, metaDataUtils, activeObjectsUtilities);
	}

	public synchronized Optional<Calculation> getSolutionForPlan(String planId) {
		// A null version accepts a cached or stored solution of any scheduling version.
		return getSpecificSolutionForPlan(planId, null);
	}

	private synchronized Optional<Calculation> getSpecificSolutionForPlan(String planId, Long schedulingVersion) {
		Calculation inMemory = (Calculation) calculationCache.getIfPresent(planId);
		// A cancelled cached calculation is never returned, while one in progress or in ERROR is,
		// which stops triggerSolution() from starting a duplicate for the same version. Example:
		// when the cache holds version 5 and the plan is at version 6, the entry is skipped and
		// the database is asked for version 6.
		if (inMemory != null && !inMemory.isCancelled() && (schedulingVersion == null || schedulingVersion.equals(inMemory.getSchedulingVersion()))) {
			return Optional.fromNullable(inMemory);
		} 
		
		Optional<RestSchedulingSolution> inDb;
		try {
			inDb = solutionPersistence.get(planId, schedulingVersion);
		} catch (SQLException ex) {
			LOGGER.error("Failed to query solution persistence.", ex);
			inDb = Optional.absent();
		}
		
		if (inDb.isPresent()) {
			LOGGER.info("Found solution in database. Storing to cache.");
			// Wraps the stored solution in a calculation so callers treat database and freshly
			// computed results alike.
			Calculation calculation = new DatabaseCalculation(inDb.get());
			calculationCache.put(planId, calculation);
			return Optional.<Calculation> of(calculation);
		}

		return Optional.absent();
	}

	public synchronized void triggerSolution(String planId) throws Exception {
		FullContentSchedulingPlan plan = schedulingPlanFactory.create(planId);

		// Checked against the plan's current version, so a plan edited since the last calculation
		// gets a fresh one.
		Optional<Calculation> previous = getSpecificSolutionForPlan(planId, plan.getSchedulingVersion());
		if (!previous.isPresent()) {
			Calculation calculation = new Calculation(calculationExecutor, calculationProcessProvider, vitalityHandler, analyticsExtension, plan);
			calculation.calculate(new CalculationListener() {
				@Override
				public void completedWithResult(String planId, RestSchedulingSolution solution) {
					try {
						// Runs on the executor thread when the task finishes. A failed store is
						// only logged, and the solution stays available from the cached
						// calculation.
						solutionPersistence.store(planId, solution);
					} catch (SQLException ex) {
						LOGGER.warn("Failed to persist solution to database.", ex);
					}
				}
			});
			
			// Replaces any cached entry for the plan, such as one for an older version or a
			// cancelled calculation.
			calculationCache.put(planId, calculation);
		}
	}

}
