/*
 * Maps issues' status data to progress data keyed by issue key. The implementation shown here
 * returns an empty map.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;

import java.util.Map;

public interface SelfProgressExtractor {

    Map<String, ProgressData> getProgressData(Map<String, JiraLinkEnrichmentData> statusData);
}
