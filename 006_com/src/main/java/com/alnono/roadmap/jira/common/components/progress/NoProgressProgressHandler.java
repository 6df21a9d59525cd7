/*
 * Implements both the full-hierarchy and the self-progress roles by returning a new empty map on
 * every call. The factory returns it when story points are configured but the agile add-on is
 * unavailable.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;

import java.util.Map;

public class NoProgressProgressHandler implements FullProgressCalculator, SelfProgressExtractor {

	@Override
	public Map<String, IExtensionLinkProgress> calculate() {
		return Maps.newHashMap();
	}

	@Override
	public Map<String, IExtensionLinkProgress> getProgressData(Map<String,
			IExtensionLinkStatusData> statusData) {
		return Maps.newHashMap();
	}

}
