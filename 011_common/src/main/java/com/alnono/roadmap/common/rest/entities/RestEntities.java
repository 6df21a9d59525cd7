/*
 * Supplies, through a single static call, a fixed catalogue of class objects gathered from across
 * the common module. The catalogue covers REST entity types for people, work items, plans,
 * releases, scheduling solutions and annotations, permissions, exceptions and system requests. It
 * also includes request and result types from the services packages and one persistence-package
 * type. No state is kept between calls: each call assembles a new list from class literals, so
 * there is no initialisation or call order to respect. The classes appear only as literals, so
 * nothing here creates instances of them or reads their members.
 */
package com.alnono.roadmap.common.rest.entities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.port.PortProgress;
import com.alnono.roadmap.common.rest.entities.assignment.RestBulkTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.assignment.RestTeamResourceAssignment;
import com.alnono.roadmap.common.rest.entities.async.RestLongRunningTaskId;
import com.alnono.roadmap.common.rest.entities.async.RestLongRunningTaskState;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestDate;
import com.alnono.roadmap.common.rest.entities.common.RestIdList;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestKey;
import com.alnono.roadmap.common.rest.entities.common.RestPercentage;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.RestVersion;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedIdList;
import com.alnono.roadmap.common.rest.entities.common.RestWorkItemMoveData;
import com.alnono.roadmap.common.rest.entities.common.Result;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.configuration.RestCustomWording;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinkRequest;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.people.BaseRestInterval;
import com.alnono.roadmap.common.rest.entities.people.BaseRestPersonInterval;
import com.alnono.roadmap.common.rest.entities.people.RestAbility;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;
import com.alnono.roadmap.common.rest.entities.people.RestAvailability;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.entities.people.RestSprint;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;
import com.alnono.roadmap.common.rest.entities.people.RestVelocitySettings;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermissionModificationResult;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;
import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;
import com.alnono.roadmap.common.rest.entities.releases.RestStreamCreationResult;
import com.alnono.roadmap.common.rest.entities.releases.RestStreamTeamAssignment;
import com.alnono.roadmap.common.rest.entities.releases.links.RestReleaseExtensionLinkResponse;
import com.alnono.roadmap.common.rest.entities.releases.links.RestReleaseExtensionLinks;
import com.alnono.roadmap.common.rest.entities.scheduling.BaseErrorAwareSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestPlanningEpisode;
import com.alnono.roadmap.common.rest.entities.scheduling.RestReleaseEntry;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionInterval;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSprintSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestStageEntry;
import com.alnono.roadmap.common.rest.entities.scheduling.RestStreamEntry;
import com.alnono.roadmap.common.rest.entities.scheduling.RestTeamEntry;
import com.alnono.roadmap.common.rest.entities.scheduling.TeamStageIntervals;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.MissingTeamWorktype;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingTeamWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestNotFullyScheduledAnnotation;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;
import com.alnono.roadmap.common.rest.entities.skills.RestStage;
import com.alnono.roadmap.common.rest.entities.system.RestCommonRoadmapUser;
import com.alnono.roadmap.common.rest.entities.system.RestCreateIssueResult;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterDescription;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterSearchResult;
import com.alnono.roadmap.common.rest.entities.system.RestUserSearchResult;
import com.alnono.roadmap.common.rest.entities.themes.RestTheme;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependencies;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependency;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.RestProgress;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItemFilterResult;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulk;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkStatus;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestDependencyWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestWorkItemDependencies;
import com.alnono.roadmap.common.rest.entities.workitems.links.RestWorkItemExtensionLinkResponse;
import com.alnono.roadmap.common.rest.entities.workitems.links.RestWorkItemExtensionLinks;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestBulkWorkItemStatus;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestBulkWorkItemStatusEntry;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;
import com.alnono.roadmap.common.rest.exceptions.ExceptionWrapper;
import com.alnono.roadmap.common.rest.exceptions.RestException;
import com.alnono.roadmap.common.rest.exceptions.RestServerInfo;
import com.alnono.roadmap.common.rest.exceptions.RestStackTraceElement;
import com.alnono.roadmap.common.rest.services.replanning.RestModificationResult;
import com.alnono.roadmap.common.rest.services.sync.RestReleaseSyncConfiguration;
import com.alnono.roadmap.common.rest.services.sync.RestSyncConfiguration;
import com.alnono.roadmap.common.rest.services.sync.RestSyncResult;
import com.alnono.roadmap.common.rest.services.sync.RestWorkItemSyncConfiguration;
import com.alnono.roadmap.common.rest.entities.system.RestImportRequest;
import com.alnono.roadmap.common.rest.entities.system.RestImportResult;
import com.alnono.roadmap.common.rest.entities.system.RestIssueType;
import com.alnono.roadmap.common.rest.entities.system.RestProject;
import com.alnono.roadmap.common.rest.entities.system.RestProjectIssueType;
import com.alnono.roadmap.common.rest.entities.system.RestProjectSearchResult;
import com.alnono.roadmap.common.rest.services.system.versions.RestVersionListRequest;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListResult;
import com.alnono.roadmap.common.rest.services.system.issuelinks.RestCreateIssueLinkResult;
import com.alnono.roadmap.common.rest.services.system.versions.RestCreateVersionResult;
import com.alnono.roadmap.common.rest.services.system.versions.RestListVersionResponse;
import com.alnono.roadmap.common.rest.services.system.versions.RestCreateVersionRequest;
import com.alnono.roadmap.common.rest.services.system.projects.RestProjectListRequest;
import com.alnono.roadmap.common.rest.services.system.issuelinks.RestCreateIssueLinksForDependenciesRequest;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListConfiguration;
import com.alnono.roadmap.common.rest.entities.system.RestCreateIssueRequest;

import java.util.List;

/**
 * Declared final so it cannot be subclassed. Its only member is static, so it is reached through
 * the class name rather than through an instance.
 */
public final class RestEntities {

	/**
	 * Returns the types in the exact order they are written below, because Guava's
	 * Lists.newArrayList copies its varargs into a new ArrayList in argument order. The result is
	 * mutable and belongs to the caller alone, so adding or removing entries changes only that
	 * copy, and the next call starts again from the full list. Entries are not deduplicated, so
	 * the list is longer than the number of distinct classes. For example, RestWorkItem appears
	 * four times and RestProgress twice, and anything iterating the list meets each repeat.
	 */
	public static List<Class<?>> getEntityTypes() {

		// The explicit <Class<?>> type argument fixes the element type to exactly Class<?>,
		// matching the declared return type, rather than leaving it to be inferred from the mix of
		// argument classes. RestDoubleArray has no import, so it resolves from this same package.
		// PortProgress comes from the persistence package rather than the rest entities. Adding a
		// type means adding both its import, unless it shares this package, and a literal here. A
		// literal without a resolvable class fails compilation rather than failing at runtime.
		return Lists.<Class<?>> newArrayList(
				RestDoubleArray.class, 
				Result.class, 
				ModificationResult.class, 
				RestRank.class, 
				RestVersion.class,
				RestDate.class,  
				RestPercentage.class, 
				RestMessage.class, 
				RestIdList.class, 
				RestVersionedIdList.class, 
				RestVersionedId.class, 
				RestLongRunningTaskId.class, 
				RestLongRunningTaskState.class,
				RestKey.class, 
				PortProgress.class, 
				RestCommonRoadmapUser.class, 
				RestUserSearchResult.class, 
				RestSkill.class, 
				RestStage.class, 
				RestPerson.class, 
				RestAbility.class, 
				RestTeam.class, 
				RestVelocitySettings.class, 
				RestResource.class, 
				RestSprint.class,
				BaseRestInterval.class, 
				RestAvailability.class,
				BaseRestPersonInterval.class, 
				RestPresence.class, 
				RestAbsence.class, 
				RestBulkItemResult.class, 
				RestItemResult.class, 
				RestWorkItem.class, 
				RestWorkItem.class, 
				RestWorkItem.class, 
				RestDependency.class, 
				RestDependencies.class, 
				RestWorkItemBulk.class, 
				RestWorkItemMoveData.class, 
				RestWorkItemBulkStatus.class,
				RestDependencyWorkItem.class, 
				RestWorkItemDependencies.class,
				RestTeamResourceAssignment.class,
				RestBulkTeamResourceAssignment.class,
				RestProgress.class,
				RestWorkItemFilterResult.class,
				RestWorkItemStatus.class,
				RestBulkWorkItemStatusEntry.class,
				RestBulkWorkItemStatus.class,
				RestEstimate.class,
				RestPlan.class,
				RestPlanConfiguration.class,
				RestStream.class,
				RestStreamCreationResult.class,
				RestRelease.class,
				RestTheme.class,
				RestIssueFilterDescription.class,
				RestIssueFilterSearchResult.class,
				RestProject.class,
				RestIssueType.class,
				RestProjectIssueType.class,
				RestProjectSearchResult.class,
				RestImportRequest.class,
				RestImportResult.class,
				RestStatusInfo.class,
				RestWorkItem.class, 
				RestPermission.class, 
				RestPermissionModificationResult.class,
				RestSchedulingSolution.class, 
				BaseErrorAwareSolution.class,
				RestReleaseEntry.class,
				RestStreamEntry.class,
				RestTeamEntry.class,
				RestStageEntry.class,
				RestSolutionInterval.class,
				RestSprintSolution.class,
				RestPlanningEpisode.class,
				RestSolutionState.class,
				TeamStageIntervals.class,
				RestSchedulingAnnotation.class,
				RestMissingTeamWorktypeAnnotation.class,
				RestMissingWorktypeAnnotation.class,
				RestNotFullyScheduledAnnotation.class,
				MissingTeamWorktype.class,
				ExceptionWrapper.class,
				RestException.class,
				RestServerInfo.class,
				RestStackTraceElement.class,
				RestCustomWording.class,
				RestWorkInfo.class,
				RestWorkItemExtensionLinkResponse.class,
				RestWorkItemExtensionLinks.class,
				RestReleaseExtensionLinkResponse.class,
				RestReleaseExtensionLinks.class,
				RestProgress.class,
				RestProgressConfiguration.class,
				RestExtensionLinkRequest.class,
				RestCreateIssueResult.class,
				RestModificationResult.class,
				RestWorkItemFilter.class,
				RestStreamTeamAssignment.class,
				RestVersionListRequest.class,
				RestGroupAndUserListResult.class,
				RestGroupAndUserListItem.class,
				RestCreateVersionResult.class,
				RestCreateIssueLinkResult.class,
				RestListVersionResponse.class,
				RestCreateVersionRequest.class,
				RestProjectListRequest.class,
				RestCreateIssueLinksForDependenciesRequest.class,
				RestGroupAndUserListConfiguration.class,
				RestCreateIssueRequest.class,
				RestWorkItemSyncConfiguration.class,
				RestReleaseSyncConfiguration.class,
				RestSyncConfiguration.class,
				RestSyncResult.class);
	}
}
