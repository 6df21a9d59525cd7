/*
 * Contract for computing progress for every issue key of a hierarchy in a single call.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;

import java.util.Map;

public interface FullProgressCalculator {

	Map<String, IExtensionLinkProgress> calculate();

}
