/*
 * Immutable pool pairing a resource group with a chosen set of its work resources. The merged
 * resource types of those resources are computed once in the constructor and then served from a
 * field. The pool's id is the group's id, so two pools over the same group share an id even when
 * their resource selections differ. Equality and hash code compare every field by reflection.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Immutable
public class ResourcePool implements IResourcePool {

    private final IResourceGroup resourceGroup;
    private final Set<IWorkResource> resources;
    private final Set<IResourceType> availableTypes;

    public ResourcePool(IResourceGroup resourceGroup) {
        // The group's getResources() is called before the null checks run, so a null group fails
        // here with a NullPointerException instead of the precondition message.
        this(resourceGroup, resourceGroup.getResources());
    }

    public ResourcePool(IResourceGroup resourceGroup, Set<IWorkResource> selectedResources) {
        Preconditions.checkNotNull(resourceGroup, "resourceGroup must not be null");
        Preconditions.checkNotNull(selectedResources, "resource set must not be null");
        this.resourceGroup = resourceGroup;
        // The passed set is stored by reference, and getResources hands back that same reference.
        this.resources = selectedResources;

        // The types are merged once, here; a later change to the passed set would not update them.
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

    @Override
    public final int hashCode() {
        // Reflection includes availableTypes, which is derived from resources, so in effect the
        // group and the resource set decide both equality and the hash.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @Override
    public final boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public String toString() {
        // Resources are joined with commas; the cached resource types are not printed.
        return "ResourcePool [resourceGroup=" + resourceGroup + ", resources=" + Joiner.on(",").join(resources) + "]";
    }
}
