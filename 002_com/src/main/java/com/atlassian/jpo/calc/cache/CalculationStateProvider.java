/*
 * Hands out MicrosCalculationState wrappers, keeping one per id in a local Guava cache so that
 * callers share its removed flag. The backing CalculationCache is the source of truth: a wrapper
 * is returned only when that cache holds the id. A removed state's listener evicts its wrapper.
 * Wrappers idle for five minutes are dropped, which discards only the wrapper, not the stored
 * data.
 */
package com.atlassian.jpo.calc.cache;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CalculationStateProvider
{
    private final CalculationCache calculationCache;
    private final Cache<String, MicrosCalculationState> localStateCache = CacheBuilder.newBuilder().expireAfterAccess(5, TimeUnit.MINUTES).build();

    @Autowired
    public CalculationStateProvider(CalculationCache calculationCache)
    {
        this.calculationCache = calculationCache;
    }

    public Optional<MicrosCalculationState> forId(final String calculationId)
    {
        // Checked before the local cache so that a wrapper whose data was removed elsewhere is not
        // returned.
        if (!calculationCache.contains(calculationId))
        {
            return Optional.absent();
        }

        // The lock makes lookup and creation one step, so two threads asking for the same id get
        // the same wrapper.
        synchronized (localStateCache)
        {
            MicrosCalculationState locallyCachedState = localStateCache.getIfPresent(calculationId);
            if (locallyCachedState != null)
            {
                return Optional.of(locallyCachedState);
            }
            return Optional.of(createNewWrapper(calculationId));
        }
    }

    public MicrosCalculationState create(final String calculationId, final String instance)
    {
        // Throws IllegalArgumentException if the id already exists; init then writes the instance
        // and both heartbeats.
        Preconditions.checkArgument(!forId(calculationId).isPresent(), String.format("Calculation state for %s already exists.", calculationId));

        MicrosCalculationState state = createNewWrapper(calculationId);
        state.init(instance);

        return state;
    }

    private MicrosCalculationState createNewWrapper(final String calculationId)
    {
        MicrosCalculationState state = new MicrosCalculationState(calculationId, calculationCache, new MicrosCalculationStateListener()
        {
            @Override
            public void removed()
            {
                localStateCache.invalidate(calculationId);
            }
        });

        localStateCache.put(calculationId, state);

        return state;
    }

}
