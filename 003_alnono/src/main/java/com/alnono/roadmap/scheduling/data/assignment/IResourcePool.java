/*
 * Read-only view of a set of work resources drawn from one resource group, identifiable by an id,
 * together with the resource types those resources provide.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;

import java.util.Set;

public interface IResourcePool extends IIdentifiable {

    Set<IWorkResource> getResources();

    IResourceGroup getResourceGroup();

    Set<IResourceType> getResourceTypes();
}
