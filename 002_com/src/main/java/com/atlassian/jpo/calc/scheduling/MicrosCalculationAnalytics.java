/*
 * Implements the calculation analytics callbacks by writing them to the application log. Each
 * lifecycle event becomes an info line tagged "[analytics]" with the event name, calculation id
 * and scheduling mode. Plan properties and result figures are written only when debug logging is
 * enabled.
 */
package com.atlassian.jpo.calc.scheduling;

import com.google.gson.Gson;
import com.alnono.roadmap.common.extensions.analytics.CalculationAnalytics;
import com.alnono.roadmap.common.extensions.analytics.PlanProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MicrosCalculationAnalytics implements CalculationAnalytics
{

    private static final Logger LOGGER = LoggerFactory.getLogger(MicrosCalculationAnalytics.class);

    @Override
    public void publishCalculationStarted(final String calculationId, final String schedulingMode, final PlanProperties planProperties)
    {
        LOGGER.info(String.format("[analytics] [started] [%s] [%s]", calculationId, schedulingMode));

        // The guard keeps the plan properties from being serialised to JSON when debug output
        // would be discarded anyway.
        if (LOGGER.isDebugEnabled())
        {
            // Any failure while serialising, including Errors, is caught and logged, so announcing
            // a started calculation never throws into the caller.
            try
            {
                final Gson gson = new Gson();
                LOGGER.debug(gson.toJson(planProperties));
            }
            catch (final Throwable t)
            {
                LOGGER.debug("Unable to print plan properties.", t);
            }

        }
    }

    @Override
    public void publishCalculationCancelled(final String calculationId, final String schedulingMode, final PlanProperties planProperties)
    {
        LOGGER.info(String.format("[analytics] [cancelled] [%s] [%s]", calculationId, schedulingMode));
    }

    @Override
    public void publishCalculationFinished(final String calculationId, final String schedulingMode, final PlanProperties planProperties, final Long planLength, final Long calculationTime, final Long numberResultEntries)
    {
        LOGGER.info(String.format("[analytics] [finished] [%s] [%s]", calculationId, schedulingMode));
        if (LOGGER.isDebugEnabled())
        {
            // String.format prints a null Long as "null" under %d, so missing figures still
            // produce a line.
            LOGGER.debug(String.format("Length: %d, Time: %d, NumberResultEntries: %d", planLength, calculationTime, numberResultEntries));
        }
    }
}
