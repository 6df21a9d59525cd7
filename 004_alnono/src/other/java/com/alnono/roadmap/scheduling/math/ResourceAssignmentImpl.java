/*
 * Value record of one resource assignment: which resource, under which type id, how much, at which
 * time index, and with which id. Every field is set once in the constructor and returned unchanged
 * by its getter.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.util.SortableId;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ResourceAssignmentImpl
    implements TemporalResourceAssignment
{

    /**
     * References are stored as given, so this object stays unchanged only as long as the resource
     * and type id objects do.
     */
    private final AssignmentResource resource;
    private final SortableId typeId;
    private final float value;
    private final int timeIndex;
    private final String id;

    public ResourceAssignmentImpl( String id, AssignmentResource resource, SortableId typeId, float value, int timeIndex )
    {
        this.id = id;
        this.resource = resource;
        this.typeId = typeId;
        this.value = value;
        this.timeIndex = timeIndex;
    }

    @Override
    public AssignmentResource getResource()
    {
        return resource;
    }

    @Override
    public SortableId getTypeId()
    {
        return typeId;
    }

    @Override
    public float getValue()
    {
        return value;
    }

    @Override
    public int getTimeIndex()
    {
        return timeIndex;
    }

    @Override
    public String getId()
    {
        return id;
    }

}
