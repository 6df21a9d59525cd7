/*
 * Immutable pool of work resources from one resource group, either all of the group's resources or
 * a chosen subset, with the resource types they offer computed once at construction. Its id is the
 * group's id, so pools over different subsets of one group share an id, while equals and hashCode,
 * computed by reflection over all three fields, tell them apart.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Implementation of an resource pool.
 * 
 */
@Immutable
public class ResourcePool implements IResourcePool {

    private final IResourceGroup resourceGroup;
    private final Set<IWorkResource> resources;
    private final Set<IResourceType> availableTypes;

    /**
     * Takes every resource the group reports at the moment of construction.
     */
    public ResourcePool(IResourceGroup resourceGroup) {
        this(resourceGroup, resourceGroup.getResources());
    }

    /**
     * Neither argument may be null, and the resource set is kept as given.
     */
    public ResourcePool(IResourceGroup resourceGroup, Set<IWorkResource> selectedResources) {
        Preconditions.checkNotNull(resourceGroup, "resourceGroup must not be null");
        Preconditions.checkNotNull(selectedResources, "resource set must not be null");

        this.resourceGroup = resourceGroup;
        this.resources = selectedResources;
        this.availableTypes = RmSchedulingUtils.getMergedResourceTypes(selectedResources);
    }

    @Override
    public String getId() {
        return resourceGroup.getId();
    }

    @Override
    public Set<IWorkResource> getResources() {
        return resources;
    }

    @Override
    public IResourceGroup getResourceGroup() {
        return resourceGroup;
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        return availableTypes;
    }

    /**
     * Final, like equals, so subclasses cannot override either of them.
     */
    @Override
    public final int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public final boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public String toString() {
        return "ResourcePool [resourceGroup=" + resourceGroup + ", resources=" + Joiner.on(",").join(resources) + "]";
    }

}
