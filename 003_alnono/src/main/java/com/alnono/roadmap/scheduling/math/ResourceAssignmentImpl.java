/*
 * Holds one immutable record that pairs a resource and a type id with a float value at one time
 * index, exposing each field through the TemporalResourceAssignment getters.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.util.SortableId;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ResourceAssignmentImpl implements TemporalResourceAssignment {

    private final AssignmentResource resource;
    private final SortableId typeId;
    private final float value;
    private final int timeIndex;

    /**
     * Stores the arguments as given; nothing is checked, so a null resource or type id passes
     * straight through to the getters.
     */
    public ResourceAssignmentImpl(AssignmentResource resource, SortableId typeId, float value, int timeIndex) {
        this.resource = resource;
        this.typeId = typeId;
        this.value = value;
        this.timeIndex = timeIndex;
    }

    @Override
    public AssignmentResource getResource() {
        return resource;
    }

    @Override
    public SortableId getTypeId() {
        return typeId;
    }

    @Override
    public float getValue() {
        return value;
    }

    @Override
    public int getTimeIndex() {
        return timeIndex;
    }
}
