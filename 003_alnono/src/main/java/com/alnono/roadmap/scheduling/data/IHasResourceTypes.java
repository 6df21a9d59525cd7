/*
 * Declares one accessor for types that can report the set of resource types they offer.
 */
package com.alnono.roadmap.scheduling.data;

import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Set;

public interface IHasResourceTypes {

    Set<IResourceType> getResourceTypes();

}
