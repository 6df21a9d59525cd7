/*
 * An immutable status snapshot for one linked issue, holding the status's id, name, icon and
 * category, the issue's time-tracking figures and a done flag. createStatusData builds it from an
 * IssueInfo, taking the done flag from StatusTools. Progress figures are derived on demand.
 * getDonePercentage builds on getTimeSumOrZero, so both use the same fallback order between time
 * spent, remaining estimate and original estimate.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.common.extensions.workitems.IssueInfo;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.common.utils.progress.IExtensionInfo;
import com.alnono.roadmap.common.utils.progress.StatusTools;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ExtensionLinkStatusData implements IExtensionLinkStatusData {

	private final String id;
	private final String iconUrl;
	private final String categoryKey;
	private final String categoryColor;
	private final Long remainingEstimate;
	private final Long originalEstimate;
	private final boolean done;
	private final String name;
	private final Long timeSpent;

	public ExtensionLinkStatusData(String id, String name, String iconUrl, String categoryKey, String categoryColor,
			Long remainingEstimate, Long originalEstimate, Long timeSpent, boolean done) {

		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
		this.categoryKey = categoryKey;
		this.categoryColor = categoryColor;
		this.remainingEstimate = remainingEstimate;
		this.originalEstimate = originalEstimate;
		this.timeSpent = timeSpent;
		this.done = done;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getIconUrl() {
		return iconUrl;
	}

	@Override
	public String getCategoryKey() {
		return categoryKey;
	}

	@Override
	public String getCategoryColor() {
		return categoryColor;
	}

	@Override
	public Long getRemainingEstimate() {
		return remainingEstimate;
	}

	@Override
	public Long getOriginalEstimate() {
		return originalEstimate;
	}

	@Override
	public Long getTimeSpent() {
		return timeSpent;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	/**
	 * Time spent plus remaining estimate; falls back to the original estimate if both are missing, otherwise 0
	 */
	@Override
	public long getTimeSumOrZero() {
		// If either time spent or remaining estimate is present, the original estimate is ignored.
		// For example, spent 3600 with no remaining estimate gives 3600, even when the original is
		// 7200. When both are missing, the original estimate of 7200 is returned.
		if (timeSpent != null || remainingEstimate != null) {
			long sum = 0;
			if (timeSpent != null) {
				sum += timeSpent;
			}
			if (remainingEstimate != null) {
				sum += remainingEstimate;
			}
			return sum;
		}
		else if (originalEstimate != null) {
			return originalEstimate;
		}

		return 0;
	}

	/**
	 * Share of the time sum that has been spent, or 0 if no time sum or time spent is available.
	 */
	@Override
	public double getDonePercentage() {
		long sum = getTimeSumOrZero();

		// avoiding division by zero
		if (sum == 0) {
			return 0.0;
		}
		// A sum can come only from the original estimate while time spent is null, so time spent
		// is checked separately rather than treated as zero.
		Long timeSpent = getTimeSpent();
		if (timeSpent == null) {
			return 0.0;
		}
		// For example, 3600 spent plus 1200 remaining gives a sum of 4800, and 3600 / 4800 = 0.75.
		return ((double) timeSpent) / ((double) sum);
	}

	/**
	 * The value is 1.0 if no remaining estimate was provided, otherwise 0.0
	 */
	@Override
	public double getUnestimatedPercentage() {
		// A remaining estimate of 0 still counts as estimated and yields 0.0.
		if (remainingEstimate == null) {
			return 1.0;
		}
		return 0.0;
	}

	public static IExtensionLinkStatusData createStatusData(IssueInfo issueInfo, IExtensionInfo jiraInfo) {
		StatusData statusData = issueInfo.getStatus();
		// The done flag depends on both the status and the extension info, so it cannot be read
		// from the status alone. Absent optional category values become null fields.
		boolean done = StatusTools.isDone(jiraInfo, statusData);
		return new ExtensionLinkStatusData(statusData.getId(), statusData.getName(),
				statusData.getIconUrl(), statusData.getCategoryKey().orNull(), statusData.getCategoryColor().orNull(),
				issueInfo.getRemainingEstimate(), issueInfo.getOriginalEstimate(), issueInfo.getTimeSpent(), done);
	}

}
