/*
 * Stateless helpers that read each resource's unassigned work at one time index and scale such
 * availabilities into shares summing to one, keeping the input's iteration order through linked
 * hash maps.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.collect.Maps;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RmMathUtils {
    public static Map<AssignmentResource, Double> getAvailabilities(Collection<AssignmentResource> resources, int timeIndex) {
        LinkedHashMap<AssignmentResource, Double> availabilities = Maps.newLinkedHashMap();
        for (AssignmentResource assignmentResource : resources) {
            availabilities.put(assignmentResource, assignmentResource.getUnassignedWorkInWorkSlot(timeIndex));
        }
        return availabilities;
    }

    public static LinkedHashMap<AssignmentResource, Double> getNormalizedValues(LinkedHashMap<AssignmentResource, Double> availableResources) {
        LinkedHashMap<AssignmentResource, Double> normalizedMap = Maps.newLinkedHashMap();
        double availabilitySum = RmUtils.sum(availableResources.values());
        for (Map.Entry<AssignmentResource, Double> entry : availableResources.entrySet()) {
            // When the availabilities sum to zero, every resource gets an equal share instead of a
            // division by zero, e.g. three resources at 0 each get 1/3; an empty input yields an
            // empty map.
            if (availabilitySum == 0.) {
                normalizedMap.put(entry.getKey(), 1. / availableResources.size());
            } else {
                normalizedMap.put(entry.getKey(), entry.getValue() / availabilitySum);
            }
        }
        return normalizedMap;
    }
}
