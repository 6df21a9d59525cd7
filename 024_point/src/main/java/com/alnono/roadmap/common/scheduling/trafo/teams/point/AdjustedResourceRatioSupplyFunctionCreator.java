/*
 * Builds one work-slot supply function per team resource, scaling each resource's own availability
 * against the whole team's default availability and a linear team velocity.
 * getResourceSupplyFunctions first creates the velocity function, then a per-slot sum of default
 * availability over all resources, then each resource's availability function via
 * WorkFunctionCreator. It wraps each availability function in
 * AdjustedGroupPointsResourceSupplyFunction together with the shared sum and velocity. The team
 * overload derives the increment from the team's incremental adjustment. Resources whose
 * availability function cannot be created get no entry in the result.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.PersonMapping;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkFunctionCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.util.function.IImmutableDiscreteStepFunction;

import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
public class AdjustedResourceRatioSupplyFunctionCreator {

    private final WorkFunctionCreator workFunctionCreator;

    private final WorkDayPresenceFunction workDayPresenceFunction;

    /**
     * Package-private so a WorkFunctionCreator can be passed in directly; the public constructor
     * builds one from the time transformer and the same presence function, so work-day checks
     * agree between the creator and the availability sum.
     */
    AdjustedResourceRatioSupplyFunctionCreator(WorkFunctionCreator workFunctionCreator,
                                               WorkDayPresenceFunction workDayPresenceFunction) {
        this.workFunctionCreator = workFunctionCreator;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    public AdjustedResourceRatioSupplyFunctionCreator(ITimeTransformer timeTransformer,
                                                      WorkDayPresenceFunction workDayPresenceFunction) {
        this(new WorkFunctionCreator(timeTransformer, workDayPresenceFunction), workDayPresenceFunction);
    }

    public Map<SchedulingResource, IWorkSlotFunction> getResourceSupplyFunctions(List<? extends SchedulingResource> resources,
                                                                                 PersonMapping plan,
                                                                                 WorkSlotsDefinition workSlotsDefinition,
                                                                                 float velocity, float increment) {
        LinearTeamVelocityFunction fixedTeamVelocity =
            LinearTeamVelocityFunction.createInstance(velocity, increment, workSlotsDefinition,
                                                      workDayPresenceFunction);
        Map<SchedulingResource, IWorkSlotFunction> supplies = Maps.newHashMap();
        // A null list fails with NullPointerException and an empty list with
        // IllegalArgumentException, so the sum below always covers at least one resource.
        Preconditions.checkNotNull(resources, "resources must not be null");
        Preconditions.checkArgument(!resources.isEmpty(), "resources must be available");
        // The sum is recomputed on every getAt call rather than cached, and it counts every listed
        // resource, including those later left out of the availabilities map.
        IImmutableDiscreteStepFunction teamDefaultAvailability =
            getDefaultAvailabilitySum(resources, workSlotsDefinition);

        Map<SchedulingResource, IWorkSlotFunction> availabilities =
            getSupplies(resources, workSlotsDefinition, plan);
        // Only resources that received an availability function are iterated, so the returned map
        // can hold fewer entries than the input list.
        for (Map.Entry<SchedulingResource, IWorkSlotFunction> entry : availabilities.entrySet()) {
            IWorkSlotFunction availability =
                new AdjustedGroupPointsResourceSupplyFunction(entry.getValue(), teamDefaultAvailability,
                                                              fixedTeamVelocity);
            supplies.put(entry.getKey(), availability);
        }

        return supplies;
    }

    // Sums the daily availability of all resources over the work days of each slot
    private IImmutableDiscreteStepFunction getDefaultAvailabilitySum(final List<? extends SchedulingResource> resources,
                                                                     final WorkSlotsDefinition slotsDefinition) {
        // Example: a slot spanning steps 0 to 4, all work days, with 5 weekly work days, and two
        // resources, one with availability 40 and one with null and default weekly hours 40, adds
        // 40/5 + 40/5 = 16 per step, giving 80 for the slot. The slot end is inclusive, and
        // non-work steps add nothing.
        return new IImmutableDiscreteStepFunction() {
            @Override
            public float getAt(int x) {
                IWorkSlot slot = slotsDefinition.getWorkSlotWithIndex(x);
                float sum = 0;
                for (int i = slot.getStart(); i <= slot.getEnd(); i++) {
                    if (workDayPresenceFunction.isWorkTimeStep(i)) {
                        for (SchedulingResource resource : resources) {
                            Double availability = resource.getAvailability();
                            if (availability == null) {
                                // A missing availability falls back to the default weekly hours,
                                // spread evenly over the weekly work days.
                                sum += workDayPresenceFunction.getDefaultWeeklyHours() /
                                       workDayPresenceFunction.getWeeklyWorkDays();
                            } else {
                                // Availability is read as weekly hours; the double quotient is
                                // narrowed to float by the compound assignment.
                                sum += availability / workDayPresenceFunction.getWeeklyWorkDays();
                            }
                        }
                    }
                }
                return sum;
            }
        };
    }

    private Map<SchedulingResource, IWorkSlotFunction> getSupplies(List<? extends SchedulingResource> resources,
                                                                   WorkSlotsDefinition workSlotsDefinition,
                                                                   PersonMapping personMapping) {
        Map<SchedulingResource, IWorkSlotFunction> availabilities = Maps.newHashMap();
        for (SchedulingResource resource : resources) {
            // Requires every resource's person id to be present in the mapping, since the result
            // is unwrapped with get() and not checked.
            SchedulingPerson person = personMapping.getPerson(resource.getPersonId()).get();
            IWorkSlotFunction resourceAvailabilityFunction =
                workFunctionCreator.tryCreateWorkSlotAvailability(resource, person, workSlotsDefinition).orNull();
            if (resourceAvailabilityFunction != null) {
                availabilities.put(resource, resourceAvailabilityFunction);
            }
        }
        return availabilities;
    }

    Map<SchedulingResource, IWorkSlotFunction> getResourceSupplyFunctions(SchedulingTeam team,
                                                                          PersonMapping personMapping,
                                                                          WorkSlotsDefinition workSlotsDefinition,
                                                                          float velocity) {
        return getResourceSupplyFunctions(team.getResources(), personMapping, workSlotsDefinition, velocity,
                                          getIncrement(team.getIncrementalAdjustment()));
    }

    /**
     * A null incremental adjustment means no increment, so the velocity function gets 0.
     */
    private float getIncrement(Double increment) {
        if (increment != null) {
            return increment.floatValue();
        }
        return 0;
    }

}
