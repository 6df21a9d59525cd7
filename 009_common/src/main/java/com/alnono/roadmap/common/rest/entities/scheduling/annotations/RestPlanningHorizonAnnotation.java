/*
 * A JAXB-mapped scheduling annotation that reports a work item reaching the planning horizon,
 * carrying the unscheduled amount, the horizon length in days and a "long" or "short" label;
 * create maps a scheduler PlanningHorizonReachedAnnotation into it.
 */
package com.alnono.roadmap.common.rest.entities.scheduling.annotations;

import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAnnotation;
import com.alnono.roadmap.scheduling.data.solution.PlanningHorizonReachedAnnotation;
import com.alnono.roadmap.scheduling.data.solution.WarningType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="annotation")
@XmlAccessorType(XmlAccessType.NONE)
public class RestPlanningHorizonAnnotation extends RestSchedulingAnnotation {

    private static final String LONG_HORIZON_TYPE = "long";
    private static final String SHORT_HORIZON_TYPE = "short";

    @XmlElement
    Float unscheduledAmount;

    @XmlElement
    Integer planningHorizonInDays;

    @XmlElement
    String type;

    @Deprecated // for serialization
    protected RestPlanningHorizonAnnotation() {}

    public RestPlanningHorizonAnnotation(String workitemId, Float unscheduledAmount, int planningHorizonInDays) {
        super(workitemId, WarningType.PlanningHorizonReached.toString());
        this.unscheduledAmount = unscheduledAmount;
        this.planningHorizonInDays = planningHorizonInDays;
        // The label is "long" only when the horizon is exactly 10950 days; any other value, for
        // example 365, gives "short".
        this.type = (planningHorizonInDays == 10950) ? LONG_HORIZON_TYPE : SHORT_HORIZON_TYPE;
    }

    public static RestPlanningHorizonAnnotation create(PlanningHorizonReachedAnnotation warning) {
        // An absent unscheduled amount becomes a null Float through orNull.
        return new RestPlanningHorizonAnnotation(warning.getId(), warning.getUnscheduledWorkAmount().orNull(), warning.getPlanningHorizon());
    }
}
