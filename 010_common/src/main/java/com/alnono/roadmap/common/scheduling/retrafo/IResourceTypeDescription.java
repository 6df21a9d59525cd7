/*
 * Identifiable resource type that reports whether it was generated.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.util.IIdentifiable;

public interface IResourceTypeDescription extends IIdentifiable
{

	boolean isGenerated();

}
