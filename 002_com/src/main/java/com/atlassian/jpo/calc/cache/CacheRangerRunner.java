/*
 * Runs the CacheRanger on one background thread, first at startup and then hourly, and stops that
 * thread when Spring destroys the bean.
 */
package com.atlassian.jpo.calc.cache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CacheRangerRunner implements DisposableBean
{

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheRangerRunner.class);

    private final ScheduledExecutorService scheduler;

    @Autowired
    public CacheRangerRunner(CacheRanger cacheRanger)
    {
        LOGGER.info("Starting cache cleanup thread...");
        scheduler = Executors.newScheduledThreadPool(1);
        // With a fixed-rate schedule, a run that throws an uncaught exception cancels all later
        // runs.
        scheduler.scheduleAtFixedRate(cacheRanger, 0, 1, TimeUnit.HOURS);

    }

    @Override
    public void destroy()
    {
        // Interrupts a sweep in progress rather than waiting for it.
        scheduler.shutdownNow();
    }
}
