/*
 * Keeps scheduling calculations per plan in an in-memory cache keyed by plan id, falling back to
 * solutions stored in the database when the cache has nothing usable. getSolutionForPlan looks in
 * the cache, then in the database. triggerSolution builds the plan, reuses any result at least as
 * new as the plan's scheduling version, and otherwise caches a new Calculation and starts it, with
 * a listener that stores the finished solution. Every cache read and write happens under the same
 * lock object, and the cache is checked again after slower steps so that concurrent callers keep
 * whichever entry was placed first.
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

    private static final Log LOGGER = Log.with(Scheduling.class);

    private final Object lock = new Object();
    private final CalculationExecutor calculationExecutor;
    private final SchedulingPlanFactory schedulingPlanFactory;
    private final CalculationVitalityHandler vitalityHandler;
    private final PluginCalculationProcessProvider calculationProcessProvider;
    private final AnalyticsExtension analyticsExtension;
    private final PortfolioSolutionPersistence solutionPersistence;

    /**
     * At most 100 plans are held, and entries not read for 12 hours are dropped; after an
     * eviction, a lookup falls back to the database.
     */
    private final Cache<String, Calculation> calculationCache = CacheBuilder.newBuilder().maximumSize(100).expireAfterAccess(12, TimeUnit.HOURS).build();

    @Autowired
    public Scheduling(final ThreadPoolExtension threadPoolExtension,
                      final SchedulingPlanFactory schedulingPlanFactory,
                      final FeatureExtension featureExtension,
                      final AnalyticsExtension analyticsExtension,
                      final CalculationVitalityHandler vitalityHandler,
                      final MetaDataUtils metaDataUtils,
                      final ActiveObjectsUtilities activeObjectsUtilities,
                      final PortfolioSolutionPersistence solutionPersistence) {

        this.analyticsExtension = analyticsExtension;
        this.solutionPersistence = solutionPersistence;
        // One executor is built here and handed to every Calculation this class creates.
        this.calculationExecutor = new LocalCalculationExecutor(threadPoolExtension);
        this.schedulingPlanFactory = schedulingPlanFactory;
        this.vitalityHandler = vitalityHandler;

        this.calculationProcessProvider = new PluginCalculationProcessProvider(
                featureExtension,
                metaDataUtils,
                activeObjectsUtilities);
    }

    public Optional<Calculation> getSolutionForPlan(String planId) {
        // A null version drops the minimum-version check, so any cached calculation that has a
        // version and is not cancelled is returned.
        return getSpecificSolutionForPlan(planId, null);
    }

    private Optional<Calculation> getSpecificSolutionForPlan(final String planId,
                                                             final Long schedulingVersion) {
        Calculation inMemory;
        synchronized (lock) {
            inMemory = calculationCache.getIfPresent(planId);
        }

        // For example, a cached calculation at version 5 is returned when version 5 or null is
        // requested, but a request for 7 moves on to the database.
        if (isCalculationValid(inMemory, schedulingVersion)) {
            return Optional.fromNullable(inMemory);
        }

        // the solution is not available but may be present within the database
        Optional<RestSchedulingSolution> inDb;

        try {
            inDb = solutionPersistence.get(planId, schedulingVersion);
        } catch (SQLException ex) {
            LOGGER.error("Failed to query solution persistence.", ex);
            inDb = Optional.absent();
        }

        if (inDb.isPresent()) {
            LOGGER.info("Found solution in database. Storing to cache.");

            synchronized (lock) {
                // Another thread may have cached a valid calculation while the database was
                // queried, so that entry is kept and returned instead of being replaced.
                final Calculation fromCache = calculationCache.getIfPresent(planId);

                if (isCalculationValid(fromCache, schedulingVersion)) {
                    return Optional.of(fromCache);
                }

                final Calculation calculation = new DatabaseCalculation(inDb.get());
                calculationCache.put(planId, calculation);
                return Optional.of(calculation);
            }
        }

        return Optional.absent();
    }

    public void triggerSolution(String planId) throws Exception {
        FullContentSchedulingPlan plan = schedulingPlanFactory.create(planId);
        // A usable cached or stored result with a version at or above the plan's means there is
        // nothing to compute.
        Optional<Calculation> previous = getSpecificSolutionForPlan(planId, plan.getSchedulingVersion());

        if (previous.isPresent()) {
            return;
        }

        final Calculation calculation = new Calculation(calculationExecutor,
                calculationProcessProvider,
                vitalityHandler,
                analyticsExtension,
                plan);


        synchronized (lock) {
            final Calculation fromCache = calculationCache.getIfPresent(planId);
            // A concurrent trigger may have cached a calculation since the lookup above; in that
            // case the one just built is dropped without being started.
            if (isCalculationValid(fromCache, plan.getSchedulingVersion())) {
                return;
            }

            // It is cached before calculate is called, so later lookups and triggers can find it
            // instead of creating another.
            calculationCache.put(planId, calculation);
        }

        // This is called after the lock is released, so the calculation work never holds the lock.
        calculation.calculate(new CalculationListener() {

            @Override
            public void completedWithResult(String planId, RestSchedulingSolution solution) {
                try {
                    solutionPersistence.store(planId, solution);
                } catch (SQLException ex) {
                    LOGGER.warn("Failed to persist solution to database.", ex);
                }
            }
        });
    }

    public void clearAllResults() {
        synchronized (lock) {
            // Stored solutions are untouched, so the next lookup reloads them from the database.
            calculationCache.invalidateAll();
        }
    }

    // usable if it has a version, is not cancelled and is not older than the requested version
    private static boolean isCalculationValid(final Calculation calculation, final Long schedulingVersion) {
        // For example, a calculation at version 4 is valid for requested versions 3, 4 or null,
        // but not for 5.
        return calculation != null
                && calculation.getSchedulingVersion() != null
                && !calculation.isCancelled()
                && (schedulingVersion == null || schedulingVersion <= calculation.getSchedulingVersion());
    }
}
