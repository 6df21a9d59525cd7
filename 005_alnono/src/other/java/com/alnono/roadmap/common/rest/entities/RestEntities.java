/*
 * Builds the full list of classes that make up the REST data model, grouped by area: common
 * wrappers, users, people, bulk results, work items and their status and estimates, plans, streams
 * and releases, themes, issues, import, epics, permissions, scheduling solution types, exception
 * types and custom wording. The list covers the Rest-prefixed classes and also base classes next
 * to their subclasses, such as BaseRestInterval with RestAvailability, a persistence type,
 * PortProgress, and exception wrapper types. Result keeps its payload in fields declared as Object
 * and Object[], so the concrete types that travel inside it cannot be reached from Result's own
 * declared fields.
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
import com.alnono.roadmap.common.rest.entities.people.BaseRestInterval;
import com.alnono.roadmap.common.rest.entities.people.BaseRestPersonInterval;
import com.alnono.roadmap.common.rest.entities.people.RestAbility;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;
import com.alnono.roadmap.common.rest.entities.people.RestAvailability;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;
import com.alnono.roadmap.common.rest.entities.releases.RestStreamCreationResult;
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
import com.alnono.roadmap.common.rest.entities.system.RestAgileEpicTypeResult;
import com.alnono.roadmap.common.rest.entities.system.RestCommonRoadmapUser;
import com.alnono.roadmap.common.rest.entities.system.RestImportRequest;
import com.alnono.roadmap.common.rest.entities.system.RestImportResult;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterDescription;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterSearchResult;
import com.alnono.roadmap.common.rest.entities.system.RestIssueType;
import com.alnono.roadmap.common.rest.entities.system.RestProject;
import com.alnono.roadmap.common.rest.entities.system.RestProjectIssueType;
import com.alnono.roadmap.common.rest.entities.system.RestProjectSearchResult;
import com.alnono.roadmap.common.rest.entities.system.RestUserSearchResult;
import com.alnono.roadmap.common.rest.entities.themes.RestTheme;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependencies;
import com.alnono.roadmap.common.rest.entities.workitems.RestDependency;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItemFilterResult;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItemProgress;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorklog;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulk;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkStatus;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestDependencyWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.dependencies.RestWorkItemDependencies;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestBulkWorkItemStatus;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestBulkWorkItemStatusEntry;
import com.alnono.roadmap.common.rest.entities.workitems.status.RestWorkItemStatus;
import com.alnono.roadmap.common.rest.exceptions.ExceptionWrapper;
import com.alnono.roadmap.common.rest.exceptions.RestException;
import com.alnono.roadmap.common.rest.exceptions.RestServerInfo;
import com.alnono.roadmap.common.rest.exceptions.RestStackTraceElement;

import java.util.List;

/**
 * Holds only a static method, so callers use it as RestEntities.getEntityTypes() with no instance
 * or shared state; a new entity class is added by putting its class literal into the list below.
 */
public final class RestEntities {

    // all REST entity types to be registered
    public static List<Class<?>> getEntityTypes() {

        // Lists.newArrayList copies the varargs into a fresh ArrayList on every call, so a caller
        // may add to or change its list without touching what other callers get. The explicit type
        // argument Class<?> makes the call produce List<Class<?>>, which matches the return type
        // even though the arguments are class literals of unrelated types. Entries keep the order
        // written here, and the comment labels only group them for readers, with no effect on the
        // result.
        return Lists.<Class<?>> newArrayList(
                // common:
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

                // users:
                RestCommonRoadmapUser.class,
                RestUserSearchResult.class,

                // people:
                RestSkill.class,
                RestStage.class,
                RestPerson.class,
                RestAbility.class,
                RestTeam.class,
                RestResource.class,
                BaseRestInterval.class,
                RestAvailability.class,
                BaseRestPersonInterval.class,
                RestPresence.class,
                RestAbsence.class,

                // bulk:
                RestBulkItemResult.class,
                RestItemResult.class,

                // work items:
                RestWorkItem.class,
                RestWorkItem.class, RestWorkItem.class,
                RestDependency.class,
                RestDependencies.class,
                RestWorkItemBulk.class,
                RestWorkItemMoveData.class,
                RestWorkItemBulkStatus.class,
                RestDependencyWorkItem.class,
                RestWorkItemDependencies.class,
                RestTeamResourceAssignment.class,
                RestBulkTeamResourceAssignment.class,
                RestWorkItemProgress.class,
                RestWorkItemFilterResult.class,

                // work item status:
                RestWorkItemStatus.class,
                RestBulkWorkItemStatusEntry.class,
                RestBulkWorkItemStatus.class,

                // work item estimates:
                RestEstimate.class,

                // plans:
                RestPlan.class,
                RestPlanConfiguration.class,

                // streams/releases:
                RestStream.class,
                RestStreamCreationResult.class,
                RestRelease.class,

                // themes
                RestTheme.class,

                // issues:
                RestIssueFilterDescription.class,
                RestIssueFilterSearchResult.class,
                RestProject.class,
                RestIssueType.class,
                RestProjectIssueType.class,
                RestProjectSearchResult.class,

                // sync and import:
                RestImportRequest.class,
                RestImportResult.class,

                // epics:
                RestAgileEpicTypeResult.class,

                RestStatusInfo.class,
                RestWorklog.class,

                // permissions:
                RestPermission.class,

                // scheduling solution:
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
                RestCustomWording.class);
    }
}
