package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.alnono.util.SortableId;

import javax.annotation.concurrent.Immutable;

/**
 * A resource type specifies work characteristics (such as used work skills) for a certain stage. The percentage
 * reflects the amount of work (in relation to the total effort demanded by the processing stage) in this category.
 * 
 */
@Immutable
public interface IResourceType extends SortableId
{

    /**
     * Returns the percentage of total work within the processing stage for which this resource tyep was specified.
     * 
     * @return a fraction representing the percentage use of the processing stage work
     */
    float getPercentageWithinProcessingStage();

    /**
     * Returns whether this type has been generated.
     * 
     * @return {@code true} if the entry was added as a default value (because the work package did not provide a type
     * for the respective stage), {@code false} otherwise (if the work amount was actually specified); and an absent
     * value if the flag was not set
     */
    Optional<Boolean> isGenerated();

    /**
     * Returns the ID of the processing stage for which this resource tyep was specified.
     * 
     * @return the ID of the respective resource stage
     */
    String getStageId();
}
