/*
 * Answers whether a running calculation has been cancelled, and forwards its heartbeats to the
 * shared calculation state. Both methods are keyed by calculation id and backed by the calculation
 * state provider. Each method keeps a short-lived cache of when it last consulted the provider, so
 * repeated calls within 200 ms skip the lookup.
 */
package com.atlassian.jpo.calc.scheduling;

import com.atlassian.jpo.calc.cache.CalculationStateProvider;
import com.atlassian.jpo.calc.cache.MicrosCalculationState;
import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.alnono.roadmap.common.scheduling.CalculationVitalityHandler;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MicrosCalculationVitalityHandler implements CalculationVitalityHandler
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MicrosCalculationVitalityHandler.class);

    private final CalculationStateProvider stateProvider;

    static final long MIN_CONCURRENT_CANCELLATION_CHECK_INTERVAL = 200;
    static final long MIN_HEARTBEAT_UPDATE_INTERVAL = 200;

    /**
     * Entries expire 5 seconds after their last access (getIfPresent counts as access), so ids of
     * finished calculations drop out without explicit cleanup.
     */
    private final Cache<String, Long> cancellationCache = CacheBuilder.newBuilder().expireAfterAccess(5, TimeUnit.SECONDS).build();
    private final Cache<String, Long> heartbeatCache = CacheBuilder.newBuilder().expireAfterAccess(5, TimeUnit.SECONDS).build();

    @Autowired
    public MicrosCalculationVitalityHandler(final CalculationStateProvider stateProvider)
    {
        this.stateProvider = stateProvider;
    }

    @Override
    public boolean cancelled(final String calculationId)
    {
        // An interrupted thread counts as cancelled without any lookup; the interrupt flag is left
        // set for the caller.
        if (Thread.currentThread().isInterrupted())
        {
            return true;
        }

        final long now = System.currentTimeMillis();
        final Long cachedCancellationCheck = cancellationCache.getIfPresent(calculationId);

        // only check for cancellations every x milliseconds
        if (cachedCancellationCheck != null && ((now - cachedCancellationCheck) < MIN_CONCURRENT_CANCELLATION_CHECK_INTERVAL))
        {
            // Example: a real check at 1000 ms stores 1000; a call at 1150 ms is 150 ms later,
            // below 200, so it returns false here; a call at 1250 ms falls through to the
            // provider.
            return false;
        }

        // Missing state, as after the DELETE endpoint removes it, counts as cancelled; the
        // timestamp is dropped so any later call consults the provider again.
        if (!stateProvider.forId(calculationId).isPresent())
        {
            cancellationCache.invalidate(calculationId);
            return true;
        }

        cancellationCache.put(calculationId, now);
        return false;
    }

    @Override
    public void heartbeat(final String calculationId)
    {
        final long now = System.currentTimeMillis();
        final Long cachedHeartbeatCheck = heartbeatCache.getIfPresent(calculationId);

        if (cachedHeartbeatCheck != null && ((now - cachedHeartbeatCheck) < MIN_HEARTBEAT_UPDATE_INTERVAL))
        {
            return;
        }

        // The timestamp is stored before the lookup, so heartbeats for unknown ids are also
        // limited to one lookup and one warning per 200 ms window.
        heartbeatCache.put(calculationId, now);

        LOGGER.debug("Received scheduling heartbeat for '{}'", calculationId);
        final Optional<MicrosCalculationState> state = stateProvider.forId(calculationId);

        if (state.isPresent())
        {
            state.get().updateCalculationHeartbeat();
        }
        else
        {
            LOGGER.warn("Received heartbeat for unknown calculation id '{}'", calculationId);
        }
    }


}
