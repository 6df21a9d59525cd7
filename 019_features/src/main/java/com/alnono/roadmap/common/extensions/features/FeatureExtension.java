package com.alnono.roadmap.common.extensions.features;

import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;

/**
 * Extension point to configure plugin features.
 */
public interface FeatureExtension extends SchedulingFeatureSettings {

	/**
	 * Returns whether the local calculation is enabled.
	 * 
	 * @return whether the local calculation is enabled
	 */
	public abstract boolean isLocalCalculationEnabled();

	/**
	 * Returns whether the option for the automatic calculation on/off is available.
	 * 
	 * @return whether the option for the automatic calculation on/off is available
	 */
	public abstract boolean isAutomaticCalculationOptionEnabled();

	/**
	 * Returns whether the feedback button is visible.
	 * 
	 * @return whether the feedback button is visible
	 */
	public abstract boolean isFeedbackButtonEnabled();

	/**
	 * Returns whether error messages should contain detailed server-side information in some cases.
	 * 
	 * @return whether error messages should contain detailed server-side information in some cases
	 */
	public abstract boolean isErrorServerDetailsEnabled();

	/**
	 * Returns whether the creation of dependency links will create them in the inverted direction (i.e. from target to source).
	 * 
	 * @return whether the creation of dependency links will create them in the inverted direction
	 */
	public abstract boolean isInvertedDependencyCreationEnabled();

	/**
	 * Returns whether the item names on the timeline should be anonymised.
	 * 
	 * @return whether the item names on the timeline should be anonymised
	 */
	public abstract boolean isTimeLineAnonymized();

	public abstract boolean isClientSideExceptionsBummerEnabled();

	public abstract boolean isBusinessValueColumnEnabled();
}
