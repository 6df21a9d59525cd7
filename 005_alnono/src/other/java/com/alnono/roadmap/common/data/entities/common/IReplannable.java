package com.alnono.roadmap.common.data.entities.common;

import net.java.ao.schema.Ignore;

/**
 * Represents items that can contain parts that refer to replanning mode.
 */
public interface IReplannable {

	/**
	 * Resets replanning alterations.
	 */
	@Ignore
	public void clearReplanning();

	/**
	 * Applies replanning alterations to the original/default properties.
	 */
	@Ignore
	public void applyReplanning();

}
