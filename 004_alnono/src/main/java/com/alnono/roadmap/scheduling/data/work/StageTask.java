/*
 * Task with final fields that ties an id to a processing-stage work package and an optional set of
 * resource ids; every demand query delegates to the work package, and equality depends on id and
 * work package only.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Set;

public class StageTask implements IStageTask {

    private final String id;
    private final IProcessingStageWorkPackage workDemand;
    private final Optional<Set<String>> assignmentRestriction;

    public StageTask(String id, IProcessingStageWorkPackage workDemand,
                     Optional<Set<String>> assignmentRestriction) {
        // Checks run in this order: a null restriction or id fails with NullPointerException
        // before the work demand is touched, a null work demand fails on the call below, and an
        // empty amount map raises IllegalArgumentException.
        this.assignmentRestriction = Preconditions.checkNotNull(assignmentRestriction);
        this.id = Preconditions.checkNotNull(id);
        Preconditions.checkArgument(!workDemand.getPositiveTypeAmounts().isEmpty());
        this.workDemand = workDemand;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getPositiveTypeAmounts() {
        return workDemand.getPositiveTypeAmounts();
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        // The types are the keys of the work package's amount map, which the constructor check
        // required to be non-empty.
        return workDemand.getPositiveTypeAmounts().keySet();
    }

    @Override
    public IProcessingStage getProcessingStage() {
        return workDemand.getProcessingStage();
    }

    @Override
    public float getAmount() {
        return workDemand.getAmount();
    }

    @Override
    public Optional<Set<String>> getResourceIds() {
        return assignmentRestriction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StageTask stageTask = (StageTask) o;

        // The assignment restriction is not compared, so two tasks with the same id and work
        // package are equal even if they limit resources differently; hashCode uses the same two
        // fields.
        if (id != null ? !id.equals(stageTask.id) : stageTask.id != null) return false;
        return workDemand != null ? workDemand.equals(stageTask.workDemand) : stageTask.workDemand == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (workDemand != null ? workDemand.hashCode() : 0);
        return result;
    }
}
