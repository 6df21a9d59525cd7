/*
 * Writes remaining and original time estimates onto a Jira issue's input parameters, converting
 * each value with FormattingUtils.toJiraMinuteString using the planning unit and hours per day;
 * which fields are set depends on legacy time tracking mode and alwaysSyncAll.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.sync;

import com.atlassian.jira.issue.IssueInputParameters;
import com.google.common.base.Optional;

public class EstimateSyncUtils {
	public static void setEstimatesOnJiraIssue(IssueInputParameters params,
			Optional<Double> estimate, Optional<Double> originalEstimate,
			String planningUnit, Double hoursPerDay, boolean timetrackingIsLegacyMode,
			boolean alwaysSyncAll) {
		// Non-legacy mode can hold original and remaining estimates as separate fields.
		if (!timetrackingIsLegacyMode) {
			if (estimate.isPresent() && originalEstimate.isPresent()) {
				params.setOriginalAndRemainingEstimate(FormattingUtils.toJiraMinuteString(originalEstimate.get(), planningUnit, hoursPerDay), FormattingUtils.toJiraMinuteString(estimate.get(), planningUnit, hoursPerDay));
			} else if (estimate.isPresent()) {
				if (alwaysSyncAll) {
					// With alwaysSyncAll, a lone estimate fills both fields, so original and
					// remaining end equal.
					params.setOriginalAndRemainingEstimate(FormattingUtils.toJiraMinuteString(estimate.get(), planningUnit, hoursPerDay), FormattingUtils.toJiraMinuteString(estimate.get(), planningUnit, hoursPerDay));
				} else {
					params.setRemainingEstimate(FormattingUtils.toJiraMinuteString(estimate.get(), planningUnit, hoursPerDay));
				}
			} else if (originalEstimate.isPresent()) {
				params.setOriginalEstimate(FormattingUtils.toJiraMinuteString(originalEstimate.get(), planningUnit, hoursPerDay));
			}
		} else {
			// legacy time tracking: only the remaining estimate is written
			if (estimate.isPresent() && originalEstimate.isPresent()) {
				// The original estimate is ignored here even when present.
				params.setRemainingEstimate(FormattingUtils.toJiraMinuteString(estimate.get(), planningUnit, hoursPerDay));
			} else if (estimate.isPresent()) {
				params.setRemainingEstimate(FormattingUtils.toJiraMinuteString(estimate.get(), planningUnit, hoursPerDay));
			} else if (originalEstimate.isPresent() && alwaysSyncAll) {
				// A lone original estimate clears remaining to zero only when alwaysSyncAll is
				// set; otherwise nothing is written.
				params.setRemainingEstimate("0m");
			}
		}
	}
}
