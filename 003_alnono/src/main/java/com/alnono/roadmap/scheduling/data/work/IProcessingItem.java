package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.util.IIdentifiable;

import java.util.List;

/**
 * A container for work that has to be processed. Such items can be activities, activity sets or unstructured work.
 * These work containers are used for roadmap planning on the respective levels.
 * 
 */
public interface IProcessingItem extends IIdentifiable, IHasResourceTypes, ISortable
{

    /**
     * Returns the type of this processing item.
     * 
     * @return the proessing item type
     */
    ProcessingItemType getProcessingItemType();

    /**
     * Returns the total work demand of this work package.
     * 
     * @return the total aggregated work package
     */
    IAggregatedWorkPackage getWorkDemand();

    /**
     * Returns any potential assignement restrictions.
     * 
     * @return the assignment restriction
     */
    AssignmentRestriction getAssignmentRestriction();

    /**
     * Returns the allowed episodes to which this processing item may be assigned.
     * 
     * @return the temporal restriction
     */
    TimePlanRestriction getTemporalRestriction();

    /**
     * Returns the priority of this processing item.
     * 
     * @return the processing item priority
     */
    int getPriority();

    /**
     * Returns the number of time units after which this element may be processed.
     * 
     * @return the earliest start time
     */
    int getReleaseTime();

    /**
     * Returns a optional string title of this processing item.
     * 
     * @return the title if available or an absent value otherwise
     */
    Optional<String> getTitle();

    /**
     * Returns the specified processing stages for which this processing item demands work.
     * 
     * @return the specified stages
     */
    List<IProcessingStage> getSpecifiedStages();

    /**
     * Returns the work demand for the specified processing stage.
     * 
     * @param stage the processing stage of interest
     * @return the demand for this stage or an absent value if it is not demanded
     */
    Optional<IProcessingStageWorkPackage> getWorkPackageForStage(IProcessingStage stage);


    /**
     * Returns the stream of this item's temporal restriction.
     */
    String getStreamId();

    /**
     * Returns the episode that this item is fixed to, absent if it is not fixed to one.
     */
    Optional<String> getFixedEpisodeId();

    /**
     * Returns the episode that this work item is fixed to, if any.
     */
    Optional<IEpisode> getFixedEpisode();

    /**
     * Returns if the episode or stream that this work item is assigned to is fixed.
     */
    boolean isStrictlyAssigned();

    List<IEpisode> getPossibleEpisodes();

}
