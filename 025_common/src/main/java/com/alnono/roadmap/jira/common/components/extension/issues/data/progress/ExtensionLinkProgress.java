/*
 * An immutable progress value made of three parts: a done fraction where 1 means complete, a
 * weight (sum) used when progresses are averaged together, and a done flag. Its factories build an
 * issue's own progress from status data in one of three ways: from tracked time, from resolution
 * alone, or from a numeric value such as an estimate.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
class ExtensionLinkProgress implements ProgressData {

	private final double percentage;
	private final double sum;
	private final boolean done;

	ExtensionLinkProgress(double percentage, double sum, boolean done) {
		this.percentage = percentage;
		this.sum = sum;
		this.done = done;
	}

	@Override
	public double getDonePercentage() {
		return percentage;
	}

	@Override
	public double getSum() {
		return sum;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	static ExtensionLinkProgress createTimeBasedSelfProgress(JiraLinkEnrichmentData status,
			boolean handleDoneAs100Percent) {
		boolean statusDone = status.isDone();
		double donePercentage = status.getTimeDonePercentage();
		if (statusDone) {
			// Normally 2 hours spent and 6 remaining give 0.25; with this flag a done issue gives
			// 1.
			if (handleDoneAs100Percent) {
				donePercentage = 1;
			}
		}
		return new ExtensionLinkProgress(donePercentage, status.getTimeSumOrZero(), statusDone);
	}

	static ProgressData createResolutionSelfProgress(JiraLinkEnrichmentData status) {
		boolean itemDone = status.isDone();
		if (itemDone) {
			// Every issue weighs 1 here, so averaging these counts issues.
			return new ExtensionLinkProgress(1, 1, true);
		} else {
			return new ExtensionLinkProgress(0, 1, false);
		}
	}

	static ProgressData createValueBasedSelfProgress(JiraLinkEnrichmentData status, @Nullable Double value) {
		double percentage = 0D;
		if (status.isDone()) {
			percentage = 1D;
		}
		// A missing or non-positive value gives weight 0, so the issue drops out of weighted
		// averages.
		if (value == null || value <= 0) {
			value = 0D;
		}
		return new ExtensionLinkProgress(percentage, value, status.isDone());
	}

}
