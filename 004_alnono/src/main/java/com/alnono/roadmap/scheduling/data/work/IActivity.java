/*
 * A stage work package that also has an id, the stage tasks it groups, and the overall demand per
 * resource type.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.alnono.util.IIdentifiable;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IActivity extends IIdentifiable, IProcessingStageWorkPackage {
	List<IStageTask> getStageTasks();

	PositivePrimitivesMap<IResourceType> getOverallDemand();
}
