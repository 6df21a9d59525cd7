/*
 * Turns an LP solution into an AssignmentCandidateSolutionImpl for one candidate. createInstance
 * checks both inputs for null. createAssignmentsMap then regroups the LP variable values by
 * resource and type id and wraps each per-resource map with
 * ImmutableNonEmptyPosDoublesHashMap.tryCreate. The resulting map and the candidate go into a new
 * solution object, and debug logging records both the input and the instance built.
 */
package com.alnono.roadmap.scheduling.math.search;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.lp.LpAssignmentVariable;
import com.alnono.roadmap.scheduling.math.lp.LpSolution;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;
import com.alnono.util.ImmutableNonEmptyPosDoublesHashMap;
import com.alnono.util.RmUtils;
import com.alnono.util.SortableId;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
class AssignmentSolutionCreator {

	private static final Logger LOGGER = LoggerFactory.getLogger(AssignmentSolutionCreator.class);

	/**
	 * Throws NullPointerException with the given message when either argument is null, before any
	 * logging or work happens.
	 */
	AssignmentCandidateSolutionImpl createInstance(LpSolution lpSolution, AssignmentCandidate candidate) {
		Preconditions.checkNotNull(lpSolution, "lp solution must not be null");
		Preconditions.checkNotNull(candidate, "solution candidate. must not be null");

		LOGGER.debug("create instance for lp solution: {}", lpSolution);
		Map<AssignmentResource, IImmutableNonEmptyPosDoubleMap<SortableId>> assignmentsMap = createAssignmentsMap(lpSolution);
		AssignmentCandidateSolutionImpl instance = new AssignmentCandidateSolutionImpl(assignmentsMap,
				candidate);
		LOGGER.debug("created instance: {}", instance);

		return instance;
	}

	private static Map<AssignmentResource, IImmutableNonEmptyPosDoubleMap<SortableId>> createAssignmentsMap(
			LpSolution lpSolution) {
		Map<AssignmentResource, Map<SortableId, Double>> assignmentsMap = Maps.newHashMap();

		IImmutableNonEmptyPosDoubleMap<LpAssignmentVariable> lpAssignments = lpSolution.getAssignments();
		// Each LP variable names a resource and a type id, and its value goes into that resource's
		// inner map under the type id through RmUtils.addDoublesKeywise. For example, (r1,t1)=2.0
		// and (r1,t2)=1.5 give r1 -> {t1:2.0, t2:1.5}.
		for (Map.Entry<LpAssignmentVariable, Double> lpEntry : lpAssignments.entrySet()) {
			LpAssignmentVariable lpVariable = lpEntry.getKey();
			AssignmentResource resourceId = lpVariable.getResource();
			// Creates the inner map the first time a resource appears, so the get below never
			// returns null.
			if (!assignmentsMap.containsKey(resourceId)) {
				Map<SortableId, Double> emtpy = Maps.newHashMap();
				assignmentsMap.put(resourceId, emtpy);
			}

			Map<SortableId, Double> resourceAssignments = assignmentsMap.get(resourceId);
			RmUtils.addDoublesKeywise(resourceAssignments, lpVariable.getTypeId(), lpEntry.getValue());
		}

		// make all immutable
		Map<AssignmentResource, IImmutableNonEmptyPosDoubleMap<SortableId>> immutableAssignmentsMap = Maps
				.newHashMap();
		for (Map.Entry<AssignmentResource, Map<SortableId, Double>> mutableEntry : assignmentsMap.entrySet()) {
			Optional<IImmutableNonEmptyPosDoubleMap<SortableId>> immutableMap = ImmutableNonEmptyPosDoublesHashMap
					.tryCreate(mutableEntry.getValue());
			// A resource whose map tryCreate leaves absent is dropped, so the result can name
			// fewer resources than the LP assignments do.
			if (immutableMap.isPresent()) {
				immutableAssignmentsMap.put(mutableEntry.getKey(), immutableMap.get());
			}
		}
		return immutableAssignmentsMap;
	}
}
