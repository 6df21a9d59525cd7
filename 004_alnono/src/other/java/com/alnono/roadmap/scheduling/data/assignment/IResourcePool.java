/*
 * Read-only view of the resources a task may use: a set of work resources drawn from one resource
 * group, the resource types they offer, and an id.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;

import java.util.Set;

public interface IResourcePool extends IIdentifiable {

    public abstract Set<IWorkResource> getResources();

    public abstract IResourceGroup getResourceGroup();

    public abstract Set<IResourceType> getResourceTypes();

}
