/*
 * Identifiable description of a resource type, with a flag telling whether it was generated.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.alnono.util.IIdentifiable;

public interface IResourceTypeDescription extends IIdentifiable {

    boolean isGenerated();

}
