/*
 * Describes the scheduling problem for one processing stage of an item by wrapping a time-bound
 * stage work package together with an id, project statistics and a project episode. All
 * work-related queries and the plus and minus arithmetic are passed to the wrapped package
 * unchanged; only the id, statistics and episode are held here. The scheduler reads
 * getMinimumWorkLoad to rank candidate schedules and getProcessingStage to take the stage's work
 * from the winner. All four fields are final and set once in the constructor.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import java.util.Set;

public class PartialUnstructuredItemStageProblem implements IPartialUnstructuredItemStageProblem {

    private final String id;
    private final ITimeBoundProcessingStageWorkPackage constrainedWorkPackage;
    private final IRoadmapProblemStatistics projectStatistics;
    private final IEpisode legacyProjectEpisode;

    public PartialUnstructuredItemStageProblem(String id, ITimeBoundProcessingStageWorkPackage workPackage,
            IRoadmapProblemStatistics projectStatistics, IEpisode legacyProjectEpisode) {
        this.id = id;
        this.constrainedWorkPackage = workPackage;
        this.projectStatistics = projectStatistics;
        this.legacyProjectEpisode = legacyProjectEpisode;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getLowerTimeBound() {
        return constrainedWorkPackage.getLowerTimeBound();
    }

    @Override
    public double getMinimumWorkLoad() {
        // Maps to the wrapped package's getMinWorkAmount; EnforcedUnstructuredScheduler compares
        // each candidate's summed positive amounts against this value.
        return constrainedWorkPackage.getMinWorkAmount();
    }

    @Override
    public IProcessingStage getProcessingStage() {
        return constrainedWorkPackage.getProcessingStage();
    }

    @Override
    public Optional<IProcessingStageWorkPackage> minus(IProcessingStageWorkPackage minuend) {
        // The result comes straight from the wrapped package, including any absent Optional.
        return constrainedWorkPackage.minus(minuend);
    }

    @Override
    public IProcessingStageWorkPackage plus(IProcessingStageWorkPackage summand) {
        return constrainedWorkPackage.plus(summand);
    }

    @Override
    public double getAmount() {
        return constrainedWorkPackage.getAmount();
    }

    @Override
    public IImmutableNonEmptyPosDoubleMap<IResourceType> getPositiveTypeAmounts() {
        return constrainedWorkPackage.getPositiveTypeAmounts();
    }

    @Override
    public Set<IResourceType> getResourceTypes() {
        return constrainedWorkPackage.getResourceTypes();
    }

    @Override
    public int getUpperTimeBound() {
        return constrainedWorkPackage.getUpperTimeBound();
    }

    @Override
    public IRoadmapProblemStatistics getProjectStatistics() {
        return projectStatistics;
    }

    @Override
    public double getEligibleWorkAmount() {
        return constrainedWorkPackage.getEligibleWorkAmount();
    }

    @Override
    public IEpisode getProjectEpisode() {
        // Returns the episode passed to the constructor as legacyProjectEpisode.
        return legacyProjectEpisode;
    }

}
