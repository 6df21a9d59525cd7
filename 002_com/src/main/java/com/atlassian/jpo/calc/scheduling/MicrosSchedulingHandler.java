/*
 * Turns the calculation parameters of a request into a Calculation. The constructor keeps the
 * vitality handler and analytics and creates one executor provider, which every trigger on this
 * bean shares. trigger binds these to a fresh process provider and passes the id and plan from the
 * request.
 */
package com.atlassian.jpo.calc.scheduling;

import com.alnono.roadmap.common.scheduling.Calculation;
import com.alnono.roadmap.common.scheduling.CalculationExecutor;
import com.alnono.roadmap.common.scheduling.CalculationVitalityHandler;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferableCalculationParameters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MicrosSchedulingHandler
{

    private final CalculationVitalityHandler vitalityHandler;
    private final MicrosCalculationAnalytics analytics;
    private final CalculationExecutor calculationExecutor;

    @Autowired
    public MicrosSchedulingHandler(final CalculationVitalityHandler vitalityHandler, final MicrosCalculationAnalytics analytics)
    {
        this.vitalityHandler = vitalityHandler;
        this.analytics = analytics;

        this.calculationExecutor = new MicrosCalculationExecutor();
    }

    public Calculation trigger(final TransferableCalculationParameters parameters)
    {
        // The process provider is built per trigger because the feature settings arrive with each
        // request's parameters.
        final MicrosCalculationProcessProvider processProvider = new MicrosCalculationProcessProvider(parameters.getFeatureSettings());


        return new Calculation(parameters.getCalculationId(), calculationExecutor, processProvider, vitalityHandler, analytics, parameters.getPlan());
    }
}
