/*
 * Contract for turning per-issue status data into one self progress per issue key, without any
 * hierarchy rollup.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;

import java.util.Map;

public interface SelfProgressExtractor {

    Map<String, IExtensionLinkProgress> getProgressData(Map<String, IExtensionLinkStatusData> statusData);
}
