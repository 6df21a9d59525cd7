/*
 * Yields progress data keyed by issue key, all in one call.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.alnono.roadmap.common.extensions.workitems.ProgressData;

import java.util.Map;

public interface FullProgressCalculator {

	Map<String, ProgressData> calculate();

}
