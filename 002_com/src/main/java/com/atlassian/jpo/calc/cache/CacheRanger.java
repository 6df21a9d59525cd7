/*
 * Sweeps the calculation cache for states that no longer show signs of life and removes them. For
 * each id it gets the shared wrapper from CalculationStateProvider. It deletes the state only when
 * both the calculation heartbeat and the polling heartbeat have gone stale.
 */
package com.atlassian.jpo.calc.cache;

import com.google.common.base.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CacheRanger implements Runnable
{

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheRanger.class);

    private final CalculationCache calculationCache;
    private final CalculationStateProvider stateProvider;

    @Autowired
    public CacheRanger(CalculationCache calculationCache, CalculationStateProvider stateProvider)
    {
        this.calculationCache = calculationCache;
        this.stateProvider = stateProvider;
    }

    @Override
    public void run()
    {
        LOGGER.info("Searching for dead calculation states...");

        int killCount = 0;

        for (String calculationId : calculationCache.calculationKeys())
        {
            try
            {
                Optional<MicrosCalculationState> state = stateProvider.forId(calculationId);
                if (state.isPresent())
                {
                    // Both must be stale: with timeouts of 60 s and 5 s, a state whose calculation
                    // beat 70 s ago but whose poller beat 2 s ago survives.
                    if (!state.get().isCalculationAlive() && !state.get().isPollingAlive())
                    {
                        LOGGER.info("Removing dead state {}", calculationId);
                        state.get().remove();
                        killCount++;
                    }
                }
            }
            catch (RuntimeException e)
            {
                // Catching per id means one failing lookup, such as a missing heartbeat that fails
                // to parse, does not abort the rest of the sweep.
                LOGGER.warn("Could not check calculation state " + calculationId, e);
            }
        }

        LOGGER.info("{} dead states have been removed from the cache.", killCount);
    }
}
