/*
 * Decides whether a work item status counts as done. On host versions that meet the
 * status-category requirement, it checks the status category key. On older versions, it checks a
 * fixed set of status ids instead.
 */
package com.alnono.roadmap.common.utils.progress;

import com.alnono.roadmap.common.extensions.workitems.StatusData;

public class StatusTools {

	public static boolean isDone(IExtensionInfo jiraInfo, StatusData statusData) {
		if (jiraInfo.meetsVersionRequirements(IExtensionInfo.REQUIRED_VERSION_FOR_STATUS_CATEGORY)) {
			return "done".equals(statusData.getCategoryKey());
		} else {
			// Below the required version, the category key is not consulted; only these literal
			// status ids, compared as strings, count as done.
			return "5".equals(statusData.getId())
					|| "6".equals(statusData.getId())
					|| "10000".equals(statusData.getId());
		}
	}

}
