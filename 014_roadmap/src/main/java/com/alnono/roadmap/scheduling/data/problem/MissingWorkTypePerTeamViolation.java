/*
 * Records, for one work item, which required work types each team lacks, and reports it as the
 * MissingTeamSkills violation type. The map is copied once at construction and is only handed out
 * after that.
 */
package com.alnono.roadmap.scheduling.data.problem;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * 
 * Violation for missing work types per team (identifier) reference.
 *
 */
@Immutable
public class MissingWorkTypePerTeamViolation extends AbstractViolation {

	private final Map<String, Set<String>> missingResourceTypeMap;

	public MissingWorkTypePerTeamViolation(final String workItemId,	final Map<String, Set<String>> missingResourceTypeMap) {
		super(workItemId);
		Preconditions.checkNotNull(missingResourceTypeMap, "missing resource type map must not be null");
		// A null map fails here with the given message. The copy also rejects null keys or values,
		// and later changes to the caller's map don't reach it; the inner sets are shared, not
		// copied.
		this.missingResourceTypeMap = ImmutableMap.copyOf(missingResourceTypeMap);
	}

	@Override
	public ViolationType getViolationType() {
		return ViolationType.MissingTeamSkills;
	}
	
	
	public Map<String, Set<String>> getMissingResourceTypeMap() {
		return missingResourceTypeMap;
	}
}
