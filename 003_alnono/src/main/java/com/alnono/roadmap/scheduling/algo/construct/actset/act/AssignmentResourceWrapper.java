/*
 * Adapts a mutable scheduling resource to the AssignmentResource view used by the assignment math.
 * Id, sort key and per-slot work queries are delegated to the resource. A caller-supplied cost and
 * the resource's type set are fixed at creation through createInstance. The work-slot definition
 * serves only to map the resource's first regular time step to a work-slot index.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;

import java.util.Set;

public class AssignmentResourceWrapper implements AssignmentResource {

  private final IMutableResource resource;
  private final WorkSlotsDefinition workSlotsDefinition;
  private final Set<IResourceType> types;
  private final float cost;

  private AssignmentResourceWrapper(IMutableResource resource, WorkSlotsDefinition workSlotsDefinition, Set<IResourceType> types, float cost) {
    this.resource = resource;
    this.workSlotsDefinition = workSlotsDefinition;
    this.types = types;
    this.cost = cost;
  }

  @Override
  public String getId() {
    return resource.getId();
  }

  @Override
  public String getSortKey() {
    return resource.getSortKey();
  }

  @Override
  public float getUnassignedWorkInWorkSlot(int timeIndex) {
    return resource.getUnassignedWorkInWorkSlot(timeIndex);
  }

  /**
   * A resource is available in a slot when it has any work there, assigned or not.
   */
  @Override
  public boolean isAvailableInWorkSlot(int timeIndex) {
    // Example: 0 assigned and 0 unassigned work means unavailable, while 2 assigned and 0
    // unassigned still counts as available, so fully booked slots are not treated as absence.
    return resource.getAssignedWorkInWorkSlot(timeIndex) + resource.getUnassignedWorkInWorkSlot(timeIndex) > 0;
  }

  @Override
  public boolean isWorkScheduled(int timeIndex) {
    // True when some work is already assigned in the slot, regardless of how much capacity
    // remains.
    return resource.getAssignedWorkInWorkSlot(timeIndex) > 0;
  }

  @Override
  public Set<IResourceType> getTypes() {
    return types;
  }

  @Override
  public float getCost() {
    return cost;
  }

  public static AssignmentResourceWrapper createInstance(WorkSlotsDefinition workSlotsDefinition, IMutableResource resource, float cost) {
    // The type set is read from the resource once, here; the cost is whatever the caller computed,
    // such as the weight from BoundActivitySchedulingProblem.
    AssignmentResourceWrapper instance = new AssignmentResourceWrapper(resource, workSlotsDefinition, resource.getResourceTypes(), cost);
    return instance;
  }

  @Override
  public boolean isLimitedAvailable() {
    // Inverts the resource's unlimited flag, so unlimited resources report false.
    return !resource.isUnlimitedAvailable();
  }

  @Override
  public int getFirstRegularTimeIndex() {
    // Moves the resource's first regular time step forward to the next slot with full presence and
    // returns that slot's index rather than the time step.
    return workSlotsDefinition.getNextWorkSlotWithFullPresence(resource.getFirstRegularTimeStep()).getIndex();
  }
}
