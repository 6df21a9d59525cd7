/*
 * Contract for storing a generator configuration together with a PlanTemplate as an IPlan;
 * implementations may throw any exception.
 */
package com.alnono.roadmap.common.data.generator;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;

/**
 * Stores a generated plan.
 */
public interface IPlanPersistency {

    IPlan persistPlan(IPlanGeneratorConfiguration configuration, PlanTemplate template) throws Exception;
}
