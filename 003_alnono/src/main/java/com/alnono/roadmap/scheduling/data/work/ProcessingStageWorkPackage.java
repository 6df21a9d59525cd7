package com.alnono.roadmap.scheduling.data.work;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.util.LogUtil;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Represents a work package restricted to a single stage with at least one type specification (i.e. the amounts map
 * must not be empty).
 * 
 */
@Immutable
public class ProcessingStageWorkPackage extends BaseStageWorkPackage
{

    private static final Log LOGGER = Log.with(ProcessingStageWorkPackage.class);

    /**
     * Package-private. It expects an already filtered, non-empty map, which tryCreateFromDemandMap
     * provides.
     */
    ProcessingStageWorkPackage(IProcessingStage processingStage,
            ImmutableNonEmptyPositivePrimitivesMap<IResourceType> positiveWorkAmountMap)
    {
        super(processingStage, positiveWorkAmountMap);
    }

    /**
     * Creates an instance for a map that maps (certain) types to work amounts. Zero amounts are automatically removed
     * from the map.
     * <p>
     * Since it should not be assumed, that resource types have to be explicitly specified for all stages, work amounts
     * of {@code 0.0} can be provided. These are silently ignored and are not contained in the map. However,
     * <b>positive</b> amounts must only be assigned to resource types that are associated with the specified processing
     * stage.
     * 
     * @param processingStage the respective processing stage
     * @param workAmountMap a map that maps resource types to positive work amounts
     * @return a work package for the provided demand map or an absent value if no positive demands have been specified
     */
    public static Optional<IProcessingStageWorkPackage> tryCreateFromDemandMap(IProcessingStage processingStage,
            PositivePrimitivesMap<IResourceType> workAmountMap)
    {
        // A null stage fails here, before logging or filtering.
        Preconditions.checkNotNull(processingStage, "processing stage must not be null");
        LogUtil.debug(LOGGER, "create instance for stage %s for map: %s", processingStage, workAmountMap);

        // Absent when no positive amount remains after filtering. That case returns absent rather
        // than throwing.
        Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> filteredWorkAmount = ImmutableNonEmptyPositiveTroveMap.tryCreate(workAmountMap);

        if (!filteredWorkAmount.isPresent())
        {
            LogUtil.debug(LOGGER, "no positive demands");
            return Optional.absent();
        }

        // check whether an undefined stage is added
        Set<IResourceType> stageSkills = processingStage.getResourceTypes();
        // Checked only after filtering, so zero amounts for types outside the stage are accepted.
        // A positive amount for such a type throws IllegalArgumentException.
        Preconditions.checkArgument(stageSkills.containsAll(filteredWorkAmount.get().keySet()),
                "work amount map contains illegal argument types");

        IProcessingStageWorkPackage instance = new ProcessingStageWorkPackage(processingStage,
                filteredWorkAmount.get());
        LogUtil.debug(LOGGER, "created instance: %s", instance);
        return Optional.of(instance);
    }

}
