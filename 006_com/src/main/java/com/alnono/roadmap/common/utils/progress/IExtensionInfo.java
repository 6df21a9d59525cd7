/*
 * Version check on the host application; StatusTools uses it to choose how a status is classified
 * as done.
 */
package com.alnono.roadmap.common.utils.progress;

public interface IExtensionInfo {

	double REQUIRED_VERSION_FOR_STATUS_CATEGORY = 6.2d;

	boolean meetsVersionRequirements(double majorVersion);

}
