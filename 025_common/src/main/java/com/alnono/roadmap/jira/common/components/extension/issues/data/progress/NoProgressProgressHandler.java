/*
 * Supplies no progress at all: both as a full calculator and as a self extractor, it returns a
 * new, empty, mutable map and ignores any status data passed in.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;

import java.util.Map;

public class NoProgressProgressHandler implements FullProgressCalculator, SelfProgressExtractor {

	@Override
	public Map<String, ProgressData> calculate() {
		return Maps.newHashMap();
	}

	@Override
	public Map<String, ProgressData> getProgressData(Map<String,
			JiraLinkEnrichmentData> statusData) {
		return Maps.newHashMap();
	}

}
