/*
 * An identifiable stage work package with an optional set of resource ids.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;

import java.util.Set;

public interface IStageTask extends IIdentifiable, IProcessingStageWorkPackage {
	Optional<Set<String>> getResourceIds();
}
