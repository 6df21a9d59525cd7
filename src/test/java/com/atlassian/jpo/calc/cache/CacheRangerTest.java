/*
 * Drives calculation states over a LocalCalculationCache whose synced clock is the field now, so
 * tests move time forward by adding to it. The first test shows that the polling heartbeat lives
 * for less than 5,000 ms and the calculation heartbeat for less than 60,000 ms after creation:
 * alive at 4,999 and 59,999, dead at 5,000 and 60,000. A CacheRanger sweep removes a state only
 * when both heartbeats are dead, and it passes over entries that have no heartbeats.
 */
package com.atlassian.jpo.calc.cache;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The heartbeat rules of a calculation state and the ranger's sweep of dead states.
 */
public class CacheRangerTest
{
    /**
     * The cache override below reads this field, and JUnit creates a new test object for each
     * test, so each test starts at the same time.
     */
    private long now = 1_000_000;

    private final LocalCalculationCache cache = new LocalCalculationCache()
    {
        @Override
        public long getCurrentSyncedTime()
        {
            return now;
        }
    };

    private final CalculationStateProvider provider = new CalculationStateProvider(cache);

    @Test
    public void heartbeatsDieAfterTheirTimeouts()
    {
        final MicrosCalculationState state = provider.create("c", "instance");

        // At 4,999 ms after creation the poll heartbeat is alive, and one more millisecond reaches
        // 5,000 and kills it.
        now += 4_999;
        assertTrue(state.isPollingAlive());
        now += 1;
        assertFalse(state.isPollingAlive());

        // Elapsed time is now 5,000 + 54,999 = 59,999 ms, so the calculation heartbeat lives until
        // the next step reaches 60,000.
        now += 54_999;
        assertTrue(state.isCalculationAlive());
        now += 1;
        assertFalse(state.isCalculationAlive());

        // A fresh calculation heartbeat takes the current time and makes the state alive again.
        state.updateCalculationHeartbeat();
        assertTrue(state.isCalculationAlive());
    }

    @Test
    public void sweepRemovesOnlyStatesWithBothHeartbeatsDead()
    {
        final MicrosCalculationState dead = provider.create("dead", "instance");
        final MicrosCalculationState polled = provider.create("polled", "instance");
        final MicrosCalculationState running = provider.create("running", "instance");

        // At 60,000 ms all three states have both heartbeats dead until the updates below.
        now += 60_000;
        // Each update renews only one heartbeat, and that is enough to keep the state.
        polled.updatePollingHeartbeat();
        running.updateCalculationHeartbeat();

        new CacheRanger(cache, provider).run();

        assertFalse(cache.contains("dead"));
        assertTrue(cache.contains("polled"));
        assertTrue(cache.contains("running"));
        assertEquals(2, cache.calculationKeys().size());
    }

    @Test
    public void aStateWithoutHeartbeatsDoesNotStopTheSweep()
    {
        provider.create("dead", "instance");
        // A raw entry with only an owner field and no heartbeats. The sweep must keep it and still
        // go on to remove dead.
        cache.set("starting", "instance", "instance");
        now += 60_000;

        new CacheRanger(cache, provider).run();

        assertFalse(cache.contains("dead"));
        assertTrue(cache.contains("starting"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aRemovedStateCannotBeUsed()
    {
        final MicrosCalculationState state = provider.create("c", "instance");
        // After remove, any further call on the state throws IllegalArgumentException.
        state.remove();
        state.hasResult();
    }
}
